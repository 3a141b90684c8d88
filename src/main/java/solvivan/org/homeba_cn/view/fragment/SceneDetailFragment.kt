/*
 * Shows one scene: a header with a two-page before/after image pager, title, tags and HTML
 * content, a list of related goods, a footer with a cart badge and an add-all button, a comment
 * box, and a bottom dialog for adding one goods to the cart. `instance` stores the id,
 * `handleArguments` reads it back, `initView` builds the views, and `initData` asks the presenter
 * for the scene and related goods. The presenter answers through the `SceneDetailView` callbacks
 * (`refreshData`, `refreshRelatedGoods`, `likeSuccess`, `showCartDialog`, and others). Those
 * callbacks fill the shared state `mScene`, `mPics`, `mCount`, `mCurrSelectedColor` and
 * `mPreView`, which the click handlers read. Comment submit and the like icon depend on `mScene`,
 * which `refreshData` sets.
 */
package solvivan.org.homeba_cn.view.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetDialog
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.domain.Color
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.Scene
import solvivan.org.homeba_cn.data.event.CartUnreadEvent
import solvivan.org.homeba_cn.data.event.DeleteCartEvent
import solvivan.org.homeba_cn.data.event.CommentCountEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.adapter.BasePagerAdapter
import solvivan.org.homeba_cn.view.adapter.SceneDetailAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.widgets.SwitchScenePageTransformer
import solvivan.org.homeba_cn.view.widgets.MyDialog
import solvivan.org.homeba_cn.view.interfaces.SceneDetailView
import solvivan.org.homeba_cn.presenter.SceneDetailPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.umeng.analytics.MobclickAgent
import com.zhy.autolayout.utils.AutoUtils

import java.util.ArrayList

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_scene_detail.*
import kotlinx.android.synthetic.main.header_scene_detail.*
import kotlinx.android.synthetic.main.header_scene_detail.view.*
import kotlinx.android.synthetic.main.footer_scene_detail.view.*
import kotlinx.android.synthetic.main.item_image.view.*
import kotlinx.android.synthetic.main.item_pre_buy.view.*
import kotlinx.android.synthetic.main.item_color.view.*

class SceneDetailFragment : BaseFragment<HomeActivity, SceneDetailPresenter>(), SceneDetailView {
    companion object {
        /**
         * Puts the id under the "id" key, the same key `handleArguments` reads, so the fragment
         * must be created through this method to get a scene id.
         */
        fun instance(id: Int): SceneDetailFragment {
            val bundle = Bundle()
            bundle.putInt("id", id)
            val fragment = SceneDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override val resId: Int
        get() = R.layout.fragment_scene_detail

    override fun initPresenter() = SceneDetailPresenter(this)
    private lateinit var mHeader: View
    internal lateinit var mFooter: View
    // Holds -1 until `handleArguments` runs. If the arguments have no "id" key, `Bundle.getInt`
    // yields 0 instead.
    internal var mId = -1
    private lateinit var mAdapter: SceneDetailAdapter
    // Kept as a field so `onDestroy` can dismiss it if it is still showing.
    internal var mShareDialog: BottomSheetDialog? = null

    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        mId = args.getInt("id")
    }

    // Order matters: `initHeader` must run before `initRecycler`, because `initRecycler` attaches
    // `mHeader` to the adapter. `initFooter` must also run before `initData`, whose cart event
    // handlers touch `mFooter`.
    override fun initView(view: View, savedInstanceState: Bundle?) {
        title.visibility = View.INVISIBLE
        back.setOnClickListener {
            closeKeyBoard()
            back()
        }
        share.visibility = View.VISIBLE
        share.setOnClickListener(ShareClickListener(this))
        like.visibility = View.VISIBLE
        // Logs an analytics event on every tap, but calls the presenter only if `checkLogin`
        // passes. The outcome comes back through `likeSuccess`.
        like.setOnClickListener {
            MobclickAgent.onEvent(mActivity, "event_08")
            if (checkLogin()) {
                mPresenter.like(mId)
            }
        }
        initHeader()
        initFooter()
        initRecycler()
        initCommentView()
    }

    private fun initHeader() {
        // Inflated without a parent because it is later added as the list header rather than into
        // the fragment layout.
        mHeader = View.inflate(context, R.layout.header_scene_detail, null)
        AutoUtils.autoSize(mHeader)

        // `tvContent` is a WebView (`refreshData` loads HTML into it). Turning off focus in touch
        // mode stops touches on the content from taking focus.
        mHeader.tvContent.isFocusableInTouchMode = false
        // 设置切换动画
        mHeader.viewPager.setPageTransformer(false, SwitchScenePageTransformer())
        // 设置滚动动画时长
        mHeader.viewPager.setScrollAnimDuration(3000);
        // The adapter wraps `mPics`, which is empty here and filled with two URLs by
        // `refreshData`. Each page shows the placeholder until its bitmap arrives.
        mHeader.viewPager.adapter = BasePagerAdapter(mPics) { pic, pos ->
            val view = View.inflate(context, R.layout.item_image, null)
            AutoUtils.autoSize(view)
            view.iv.setImageResource(R.mipmap.img_placeholder_690)
            view.iv.scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader.loadBitmap(context, pic, object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    view.iv.setImageBitmap(resource)
                    // Once the second (after) image has loaded, the pager moves to it after 200
                    // ms. The safe call covers the case where the fragment view is gone by then.
                    if (pos == 1) {
                        Handler().postDelayed({ viewPager?.currentItem = 1 }, 200L)
                    }
                }
            })
            view
        }
        mHeader.viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Page 0 shows the "before" switcher icon, and every other page shows the "after"
            // icon.
            override fun onPageSelected(page: Int) {
                if (page == 0) {
                    switcher.setImageResource(R.mipmap.icon_switcher_before)
                } else {
                    switcher.setImageResource(R.mipmap.icon_switcher_after)
                }
            }
        })
        mHeader.switcher.isSelected = false
        mHeader.switcher.setOnClickListener {
            // Only toggles between pages 0 and 1, and only when at least two pictures exist.
            // `refreshData` always supplies exactly two.
            if (mPics.size >= 2) {
                LogUtils.info("currentItem:" + viewPager.currentItem)
                if (viewPager.currentItem == 0) {
                    viewPager.currentItem = 1
                } else if (viewPager.currentItem == 1) {
                    viewPager.currentItem = 0
                }
            }
        }
    }

    // A count of 0 clears the text as well as hiding the badge. This matters because the
    // `DeleteCartEvent` handler parses the text: an empty string parses as 0.
    internal fun bindCartCount(count: Int) {
        if (count == 0) {
            mFooter.tvCartCount.text = ""
            mFooter.tvCartCount.visibility = View.GONE
        } else {
            mFooter.tvCartCount.text = count.toString()
            mFooter.tvCartCount.visibility = View.VISIBLE
        }
    }

    private fun initFooter() {
        mFooter = View.inflate(context, R.layout.footer_scene_detail, null)
        AutoUtils.autoSize(mFooter)
        // Starts from the local cart list. Later changes arrive through the `CartUnreadEvent` and
        // `DeleteCartEvent` subscriptions in `initData`.
        bindCartCount(DataManager.carts.size)
        mFooter.cartContainer.setOnClickListener {
            if (checkLogin()) {
                Navigator.toCart(this)
            }
        }
        mFooter.tvAddAll2Cart.setOnClickListener {
            if (checkLogin()) {
                mPresenter.addAllToCart(mId)
            }
        }
    }


    private fun initRecycler() {
        // Starts with an empty list that `refreshRelatedGoods` replaces. Tapping an item opens
        // that goods through the presenter, but only after the login check.
        mAdapter = SceneDetailAdapter(R.layout.item_scene_related_goods, ArrayList(), this) {
            if (checkLogin()) {
                mPresenter.openGoods(it.id)
            }
        }
        mAdapter.setEnableLoadMore(false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        mAdapter.addHeaderView(mHeader)
    }

    private fun initCommentView() {
        // While the comment field has focus, the comment-count label is replaced by the submit
        // button. Losing focus restores the label.
        etCommentContent.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvComment.visibility = View.GONE
                tvCommentSubmit.visibility = View.VISIBLE
            } else {
                tvComment.visibility = View.VISIBLE
                tvCommentSubmit.visibility = View.GONE
            }
        }
        recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Dragging the list clears the field's focus, which brings back the count label
                // through the focus listener, and hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    etCommentContent.clearFocus()
                    closeKeyBoard()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }

        })
        tvComment.setOnClickListener {
            closeKeyBoard()
            // Does nothing until `refreshData` has set `mScene`.
            mScene?.let {
                Navigator.toComments(this, it.id, CommentsFragment.TYPE_SCENE)
            }

        }
        // Empty input only shows a toast. Otherwise the comment goes to the presenter, which
        // requires `mScene` to have been set by `refreshData`.
        tvCommentSubmit.setOnClickListener {
            closeKeyBoard()
            if (checkLogin()) {
                val commentContent = etCommentContent.text.toString()
                if (TextUtils.isEmpty(commentContent)) {
                    ToastUtils.toast(R.string.please_input_comment_content)
                } else {
                    closeKeyBoard()
                    mPresenter.addComment(mScene!!.id, commentContent)
                }
            }

        }
    }

    // Empties the input, then opens the comment list for this scene so the new comment can be
    // seen.
    override fun addCommentSuccess() {
        etCommentContent.setText("")
        ToastUtils.toast(R.string.comment_success)
        Navigator.toComments(this, mScene!!.id, CommentsFragment.TYPE_SCENE)
    }

    override fun onResume() {
        super.onResume()
        DialogUtils.hideProgress()
    }

    // Starts both fetches and registers three event-bus subscriptions through `addSubscription`.
    // `bindCommentCount` is called only for comment counts whose type is `TYPE_SCENE`.
    override fun initData() {
        mPresenter.fetchScene(mId)
        mPresenter.fetchRelatedGoods(mId)
        addSubscription(EventBus.toObservable(CartUnreadEvent::class.java).subscribe {
            bindCartCount(it.carts.size)
        })
        addSubscription(EventBus.toObservable(CommentCountEvent::class.java).subscribe {
            if (it.type == CommentsFragment.TYPE_SCENE) {
                bindCommentCount(it.count)
            }
        })
        addSubscription(EventBus.toObservable(DeleteCartEvent::class.java).subscribe {
            // Decrements the badge by parsing its current text. For example, "3" becomes 2. An
            // empty badge gives 0 - 1, which is clamped to 0 and keeps the badge hidden.
            bindCartCount(maxOf(0, (mFooter.tvCartCount.text.toString().toIntOrNull() ?: 0) - 1))
        })
        DialogUtils.hideProgress()
    }

    // Zero shows an empty label; any other value is shown as its string form.
    internal fun bindCommentCount(count: Int?) {
        if (count == 0) {
            tvComment.text = ""
        } else {
            tvComment.text = count.toString()
        }
    }

    internal var mScene: Scene? = null
    private var mMessageDialog: AlertDialog? = null
    internal var mBottomDialog: MyDialog? = null
    // Dismisses any of the three dialogs that may still be showing and hides a leftover progress
    // indicator.
    override fun onDestroy() {
        super.onDestroy()
        mShareDialog?.dismiss()
        mMessageDialog?.dismiss()
        mBottomDialog?.dismiss()
        DialogUtils.hideProgress()
    }

    // Shared with the header pager adapter. `refreshData` clears it, refills it with the before
    // and after images, and then notifies the adapter.
    internal var mPics = ArrayList<String>()
    // A null scene is ignored, which leaves `mScene` and the header as they were.
    override fun refreshData(data: Scene?) {
        data?.apply {
            mScene = this
            bindCommentCount(mScene?.comment_count)
            mPics.clear()
            mPics.add(img_before)
            mPics.add(img_after)
            mHeader.tvTitle.text = title
            mHeader.viewPager.adapter.notifyDataSetChanged()
            tags?.forEach {
                // Each tag becomes a small white-text chip. Its padding and right margin are raw
                // pixel values, not auto-scaled.
                val tag = TextView(context)
                tag.text = it
                tag.textSize = 10f
                tag.setTextColor(resources.getColor(R.color.white))
                tag.setPadding(24, 10, 24, 10)
                tag.background = context.resources.getDrawable(R.drawable.shape_rectangle_fill)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.rightMargin = 20
                tag.layoutParams = params
                mHeader.tagsContainer.addView(tag)
            }
            mHeader.tvContent.settings.defaultTextEncodingName = "UTF -8"
            // The style makes every image in the HTML fit the page width, and the zero body margin
            // and padding keep the content flush with the header.
            val head = "<head>" + "<style>img{width:100% !important;}</style>" + "</head>"
            val data = "<html>$head<body style='margin:0;padding:0'>" + content + "</body></html>"
            mHeader.tvContent.loadData(data, "text/html; charset=UTF-8", null)
            // Runs after `mScene` is assigned above, which `refreshLikeStatus` requires.
            refreshLikeStatus()
        }

    }


    override fun refreshRelatedGoods(data: List<Goods>?) {
        // A null or empty list hides the related-goods title and never adds the footer, so the
        // cart badge and the add-all button appear only when related goods exist.
        if (data == null || data.isEmpty()) {
            mHeader.relatedGoodsTitle.visibility = View.GONE
        } else {
            mHeader.relatedGoodsTitle.visibility = View.VISIBLE
            mAdapter.setNewData(data)
            mAdapter.addFooterView(mFooter)
        }
    }

    override fun addAll2CartSuccess() {
        DialogUtils.hideProgress()
        // The dialog is built on the first success and then reused. "Go to cart" opens the cart,
        // and the other button only closes the dialog.
        if (mMessageDialog == null) {
            mMessageDialog = DialogUtils.alertDialog(mActivity, getString(R.string.add_2_cart_success_desc),
                    getString(R.string.go_2_carts), getString(R.string.known),
                    { Navigator.toCart(this) }, {}, getString(R.string.add_2_cart_success))
        }
        mMessageDialog?.show()
    }

    override fun likeSuccess() {
        // Flips the local like flag instead of refetching the scene. It then posts the scene on
        // the event bus so other listeners see the new state.
        mScene?.let {
            it.is_liked = !it.is_liked
            refreshLikeStatus()
            EventBus.post(mScene!!)
        }
    }

    private fun refreshLikeStatus() {
        // Requires `mScene`, so it must only be called after `refreshData` or `likeSuccess` has a
        // scene.
        if (mScene!!.is_liked) {
            like.setImageResource(R.drawable.icon_like_hil)
        } else {
            like.setImageResource(R.drawable.icon_like_nor)
        }
    }

    // Set to the first color by `addColor`, changed by taps on the color items, and reset to null
    // when the dialog is dismissed.
    internal var mCurrSelectedColor: Color? = null
    override fun showCartDialog(data: Goods?) {
        showDialog(data)
    }

    // Purchase quantity, never below 1. It is reset to 1 after a successful add to cart.
    internal var mCount = 1
    // `Delegates.notNull` throws if this is read before assignment. It is only assigned on the
    // first `showDialog` call, so `updateCount` must not run before then.
    private var mPreView: View by Delegates.notNull()
    private fun showDialog(mGoods: Goods?) {
        // A null goods shows nothing. Otherwise the same dialog and content view are rebound, with
        // fresh listeners, on every call.
        mGoods?.let { data ->
            // the pre-buy dialog and its content view are created once and reused
            if (mBottomDialog == null) {
                mBottomDialog = MyDialog(mActivity)
                mPreView = View.inflate(mActivity, R.layout.item_pre_buy, null)
                AutoUtils.autoSize(mPreView)
                mBottomDialog?.setContentView(mPreView)
            }


            mPreView.preBuyTitle.text = getString(R.string.add_to_cart)
            mPreView.preTitle.text = data.title
            var url = data.picture
            // Uses the first entry of `pictures` when that list is non-empty and its first element
            // is non-null; otherwise it falls back to `picture`.
            if (data.pictures != null && !data.pictures!!.isEmpty()) {
                if (data.pictures!![0] != null) {
                    url = data.pictures!![0].picture
                }
            }

            ImageLoader.load(context, mPreView.preIv, url)
            var date = data.delivery_date
            var price = PriceFormatter.format(data.sale_price)
            mPreView.preDivider3.visibility = View.VISIBLE
            // Status 1 drops the delivery date and hides its divider. Status 2 prefixes the date
            // with the presale label, and a zero price shows the "price uncertain" text. Any other
            // status keeps the raw date and the formatted price.
            when (data.status) {
                1 -> {
                    date = ""
                    mPreView.preDivider3.visibility = View.INVISIBLE
                }
                2 -> {
                    date = "预售商品，" + data.delivery_date
                    if (data.sale_price == 0f)
                        price = getString(R.string.price_uncertain)
                }
                else -> {

                }
            }
            // Shows the unit price times one. `updateCount` below overwrites this with the real
            // quantity, except when the price is uncertain.
            mPreView.prePrice.text = PriceFormatter.format(data.sale_price) + "x1"
            mPreView.preDeliveryDate.text = date
            mPreView.preBuyPrice.text = price

            mPreView.preCount.text = mCount.toString()
            updateCount(data)
            addColor(mPreView.preColorContainer, data)
            mPreView.preMinus.setOnClickListener {
                // Decreasing from 1 would give 0, so the count is clamped back to 1.
                mCount -= 1
                if (mCount <= 0) {
                    mCount = 1
                }
                updateCount(data)
            }
            mPreView.prePlus.setOnClickListener {
                mCount += 1
                updateCount(data)
            }

            mPreView.preActionBuy.setOnClickListener {
                // Offline users are sent to login. If the goods has colors but none is selected,
                // only a toast is shown.
                if (!App.isOnLine()) {
                    Navigator.toLogin(this@SceneDetailFragment)
                } else {
                    if (data.colors != null && mCurrSelectedColor == null) {
                        ToastUtils.toast(R.string.please_select_color)
                    } else {
                        val cart = Cart()
                        // Without a selected color, the cart gets an empty color and color id 0.
                        cart.color = mCurrSelectedColor?.color ?: ""
                        cart.color_id = mCurrSelectedColor?.id ?: 0
                        cart.count = mCount
                        cart.goods = data
                        data.color = mCurrSelectedColor?.title
                        cart.goods_id = data.id
                        mBottomDialog?.dismiss()
                        DataManager.add2cart(cart)
                        // After the add, the quantity goes back to 1 and the view is refreshed, so
                        // the next opening starts from one item.
                        mCount = 1
                        updateCount(data)
                    }
                }
            }
            // Clearing the color on dismiss means the next `showDialog` starts again from the
            // default first color that `addColor` picks.
            mBottomDialog?.setOnDismissListener {
                mCurrSelectedColor = null
            }
            mBottomDialog?.show()
        }
    }

    // Rebuilds the color list from scratch on each call. The first color is selected by default,
    // and `mCurrSelectedColor` is set to it.
    private fun addColor(colorContainer: ViewGroup, goods: Goods?) {
        colorContainer.removeAllViews()
        goods?.apply {
            colors?.let {
                for ((index, color) in it.withIndex()) {
                    val item = View.inflate(context, R.layout.item_color, null)
                    AutoUtils.autoSize(item)
                    ImageLoader.load(context, item.ivColor, color.color)
                    item.tvColorTitle.text = color.title
                    item.tag = color
                    item.setOnClickListener {
                        // Deselects every item before selecting the tapped one. The tapped view's
                        // tag holds its `Color`, which becomes the current selection.
                        for (i in 0..colorContainer.childCount - 1) {
                            val child = colorContainer.getChildAt(i)
                            child.isSelected = false
                            mCurrSelectedColor = null
                        }
                        it.isSelected = true
                        mCurrSelectedColor = it.tag as Color?
                    }
                    item.isSelected = index == 0
                    if (index == 0)
                        mCurrSelectedColor = color
                    colorContainer.addView(item)
                }
            }
        }
    }


    // Throws when the goods is null. For a presale item (status 2) with price 0, it shows the
    // uncertain-price text. Otherwise it shows the total: a count of 3 at 12.5 formats 37.5, and
    // the unit line ends in "x3".
    internal fun updateCount(data: Goods?) {
        mPreView.preCount.text = mCount.toString()
        if (data == null) {
            throw NullPointerException()
        } else {
            if (data.status == 2 && data.sale_price == 0f) {
                mPreView.preBuyPrice.text = getString(R.string.price_uncertain)
            } else {
                mPreView.preBuyPrice.text = PriceFormatter.format(mCount * data.sale_price)
                mPreView.prePrice.text = PriceFormatter.format(data.sale_price) + "x" + mCount
            }
        }
    }
}
