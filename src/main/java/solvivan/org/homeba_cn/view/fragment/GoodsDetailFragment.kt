/*
 * Shows one goods item's detail page: a picture banner with a sold-out overlay, sale state and
 * prices, a design story, feature rows with FAQ, scene pictures, up to three related goods, and a
 * bottom dialog for buying or adding to the cart. initData asks the presenter for five separate
 * pieces keyed by goodsId. The bind* overrides of GoodsDetailView receive the results, keep them
 * in fields and fill their sections, and the click handlers read those fields later, so most of
 * them do nothing until the matching bind has run. The purchase dialog is built once and then
 * reused. It shares count and selectedColor with addColor and updatePreBuyView. The cart badge
 * follows EventBus cart events.
 */
package solvivan.org.homeba_cn.view.fragment

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.view.ViewPager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Cart
import solvivan.org.homeba_cn.data.domain.Color
import solvivan.org.homeba_cn.data.domain.DesignStory
import solvivan.org.homeba_cn.data.domain.Goods
import solvivan.org.homeba_cn.data.domain.GoodsMeta
import solvivan.org.homeba_cn.data.domain.GoodsScene
import solvivan.org.homeba_cn.data.domain.Picture
import solvivan.org.homeba_cn.data.event.CartUnreadEvent
import solvivan.org.homeba_cn.data.event.DeleteCartEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.GoodsDetailPresenter
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.interfaces.GoodsDetailView
import solvivan.org.homeba_cn.view.adapter.BasePagerAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.widgets.ExpandableTextView
import solvivan.org.homeba_cn.view.widgets.MBanner.MBanner
import solvivan.org.homeba_cn.view.widgets.SquareImageView
import solvivan.org.homeba_cn.view.widgets.MyDialog

import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import io.reactivex.functions.Consumer

import java.util.ArrayList

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.item_color.view.*
import kotlinx.android.synthetic.main.item_goods_meta.view.*
import kotlinx.android.synthetic.main.item_image.view.*

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

class GoodsDetailFragment : BaseFragment<HomeActivity, GoodsDetailPresenter>(), GoodsDetailView {
    override val resId: Int
        get() = R.layout.fragment_goods_detail
    override fun initPresenter(): GoodsDetailPresenter = GoodsDetailPresenter(this)


    /**
     * Overlay centred over the main banner; it starts INVISIBLE and only bindGoodsDetail shows it,
     * when status is 3.
     */
    private var soldOutTag: ImageView? = null

    /**
     * Stays -1 until handleArguments reads the "id" argument that instance() stores; Bundle.getInt
     * gives 0 if the key is absent.
     */
    private var goodsId = -1

    /**
     * Quantity shown in the purchase dialog; the minus handler keeps it at least 1, and it is
     * reset to 1 after each confirmed purchase.
     */
    private var count = 1

    /**
     * notNull delegate: reading it before the first showDialog assigns it throws
     * IllegalStateException, so updatePreBuyView may only run after showDialog has started.
     */
    private var preView by Delegates.notNull<View>()

    private var banner by Delegates.notNull<MBanner<Picture>>()

    /**
     * Rebuilt each time bindGoodsMeta receives pictures; it lives inside goodsMetaImgContainer.
     */
    private var goodsMetaBanner: MBanner<Picture>? = null

    /**
     * Created on the first showDialog and reused for both buy and add-to-cart; onDestroy dismisses
     * it.
     */
    private var bottomDialog: MyDialog? = null
    private var shareDialog: BottomSheetDialog? = null
    /**
     * Colour chosen for the cart entry. addColor sets it to the first colour, a tap sets it to
     * that colour, and dismissing the dialog clears it.
     */
    private var selectedColor: Color? = null

    /**
     * These lists are cleared and refilled in place, never reassigned, so the goodsScenePics
     * instance given to the pager adapter in initView is the same one that bindGoodsScene fills.
     */
    private var goodsPics = arrayListOf<Picture>()
    private var goodsMetaPics = arrayListOf<Picture>()
    private var goodsScenePics = arrayListOf<Picture>()

    private var goods: Goods? = null
    private var designStory: DesignStory? = null
    private var goodsMeta: GoodsMeta? = null
    private var goodsScene: GoodsScene? = null

    companion object {
        /**
         * The id goes under the "id" key, which handleArguments reads back into goodsId.
         */
        fun instance(id: Int): GoodsDetailFragment {
            val args = Bundle()
            args.putInt("id", id)
            val fragment = GoodsDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        goodsId = args.getInt("id")
    }


    /**
     * The five loads are issued together, and nothing here fixes the order in which their bind
     * callbacks arrive.
     */
    override fun initData() {
        mPresenter.apply {
            loadGoodsDetail(goodsId)
            loadDesignStory(goodsId)
            loadGoodsMeta(goodsId)
            loadGoodsScene(goodsId)
            loadRelatedGoods(goodsId)
        }

        DataManager.carts()

        // Sets the badge straight from the event's cart list size.
        addSubscription(EventBus.toObservable(CartUnreadEvent::class.java).subscribe(Consumer {
            updateCartCount(it.carts.size)
        }))

        // Decrements the number currently shown on the badge. Empty or unparsable text counts as
        // 0, and the result is clamped at 0: "3" becomes 2, and "" stays 0 with the badge hidden.
        addSubscription(EventBus.toObservable(DeleteCartEvent::class.java).subscribe(Consumer {
            LogUtils.debugDefaultTag("DeleteCartEvent...")
            val n = requireView().findViewById<TextView>(R.id.tvCartCount).text.toString().toIntOrNull() ?: 0
            updateCartCount(maxOf(0, n - 1))
        }))
    }


    /**
     * Builds the widgets that do not depend on loaded data. Sections are filled later by the bind
     * callbacks.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

        // A null listener makes taps on main banner pages do nothing.
        banner = initBanner(null)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            banner.transitionName = getString(R.string.img_transition)
        }

        // The banner and soldOutTag share a FrameLayout so the tag can sit centred on top of the
        // pictures. The frame is inserted at index 0, making it the first child of content.
        val bannerContainer = FrameLayout(context)
        val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER

        soldOutTag = ImageView(context)
        soldOutTag!!.setImageResource(R.mipmap.sold_out)
        soldOutTag!!.visibility = View.INVISIBLE
        soldOutTag!!.layoutParams = params

        bannerContainer.addView(banner)
        bannerContainer.addView(soldOutTag)

        requireView().findViewById<LinearLayout>(R.id.content).addView(bannerContainer, 0)

        //隐藏头部title
        requireView().findViewById<TextView>(R.id.title).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.like).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.share).visibility = View.VISIBLE



        // The adapter is created over the still-empty goodsScenePics, and bindGoodsScene later
        // fills that list and calls notifyDataSetChanged. Each page loads its picture
        // asynchronously into a SimpleTarget, and a tap opens the whole scene picture set.
        requireView().findViewById<ViewPager>(R.id.goodsSceneViewPager).adapter = BasePagerAdapter(goodsScenePics) { pic, _ ->
            val iv = ImageView(context).apply { this.scaleType = ImageView.ScaleType.CENTER_INSIDE }
            iv.setOnClickListener {
                Navigator.showPictures(this, goodsScenePics)
            }
            ImageLoader.loadInto(context, pic.picture, object : SimpleTarget<GlideDrawable>() {
                override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                    iv.setImageDrawable(resource)
                }
            })
            iv
        }


        // Opens the design story pictures only when at least one exists; the list is cast to
        // ArrayList for Navigator.
        requireView().findViewById<ImageView>(R.id.ivDesignStory).setOnClickListener {
            if (designStory?.pictures != null && designStory!!.pictures!!.size > 0) {
                Navigator.showPictures(this, designStory!!.pictures as ArrayList<Picture>)
            }
        }
        // The second argument to showMore picks the section: 0 for design story, 1 for goods meta,
        // 2 for goods scene.
        requireView().findViewById<TextView>(R.id.tvDesignStoryMore).setOnClickListener {
            if (null != designStory) {
                Navigator.showMore(this, 0, designStory!!)
            }
        }
        requireView().findViewById<TextView>(R.id.tvGoodsMetaMore).setOnClickListener {
            if (null != goodsMeta) {
                Navigator.showMore(this, 1, goodsMeta!!)
            }
        }
        requireView().findViewById<TextView>(R.id.tvGoodsSceneMore).setOnClickListener {
            if (null != goodsScene) {
                Navigator.showMore(this, 2, goodsScene!!)
            }
        }


        // A loaded item with sale_price 0 cannot be bought from here. If goods is still null, the
        // tap passes through, but showDialog returns at once.
        requireView().findViewById<LinearLayout>(R.id.actionBuy).setOnClickListener {
            val goods = this.goods
            if (goods != null && goods.sale_price == 0f) {
                return@setOnClickListener
            }
            if (!checkLogin()) return@setOnClickListener
            showDialog()
        }

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener { back() }


        requireView().findViewById<ImageView>(R.id.like).setOnClickListener {
            if (!checkLogin()) return@setOnClickListener
            mPresenter.like(goodsId)
        }

        // The sheet is created on the first tap and reused afterwards.
        requireView().findViewById<ImageView>(R.id.share).setOnClickListener {
            if (shareDialog == null) {
                shareDialog = BottomSheetDialog(context!!)
            }
            shareDialog?.show()
        }

        // Seeds the badge from the cart list already held by DataManager, before any cart event
        // arrives.
        updateCartCount(DataManager.carts.size)
    }

    /**
     * A count of 0 clears the text as well as hiding it, which is what the DeleteCartEvent handler
     * relies on when it reads the text back as 0.
     */
    private fun updateCartCount(n: Int) {
        if (n == 0) {
            requireView().findViewById<TextView>(R.id.tvCartCount).text = ""
            requireView().findViewById<TextView>(R.id.tvCartCount).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvCartCount).text = "$n"
            requireView().findViewById<TextView>(R.id.tvCartCount).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Refreshes the carts and hides any progress dialog each time this fragment becomes visible
     * again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        DataManager.carts()
        DialogUtils.hideProgress()
    }

    /**
     * A null result is ignored, leaving the page as it was. Status 1, 2 and 3 each get their own
     * branch, and any other status gets only the shared setup.
     */
    override fun bindGoodsDetail(data: Goods?) {
        if (null != data) {
            this.goods = data

            // The banner is refreshed only when pictures exist; otherwise it keeps its earlier
            // pages.
            if (null != data.pictures) {
                goodsPics.clear()
                goodsPics.addAll(data.pictures as ArrayList<Picture>)
                banner.refresh(goodsPics)
            }

            requireView().findViewById<TextView>(R.id.goodsTitle)?.text = data.title

            val saleState = data._status
            if (!TextUtils.isEmpty(saleState)) {
                requireView().findViewById<TextView>(R.id.goodsSaleState).text = saleState
                requireView().findViewById<TextView>(R.id.goodsSaleState).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.goodsSaleState).visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.tvGoodsDesc).text = data.sub_title
            requireView().findViewById<TextView>(R.id.tvBuy).text = getString(R.string.buy)

            // Status 2 first shows the uncertain-price text. updatePriceText below replaces it
            // whenever sale_price is non-zero, so the text stays only for a zero price.
            if (data.status == 2) {
                requireView().findViewById<TextView>(R.id.tvPrice).text = getString(R.string.price_uncertain)
                if (data.sale_price == 0f) {
                    requireView().findViewById<LinearLayout>(R.id.actionBuy).setBackgroundResource(R.color.bg_gray1)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.actionBuy).setBackgroundResource(R.color.dark)
                }
                requireView().findViewById<RelativeLayout>(R.id.originalPriceContainer).visibility = View.INVISIBLE

                requireView().findViewById<TextView>(R.id.tvBuy).setOnClickListener {
                    if (checkLogin() && data.sale_price != 0f) {
                        showDialog()
                    }
                }
            }

            //下架
            if (data.status == 3) {
                requireView().findViewById<LinearLayout>(R.id.actionBuy).setBackgroundResource(R.color.bg_gray1)
                soldOutTag?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvBuy).setOnClickListener { }
                requireView().findViewById<TextView>(R.id.tvBuy).text = getString(R.string.sold_out)
                requireView().findViewById<View>(R.id.divider).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvAdd2cart).visibility = View.GONE
            }

            //现货
            if (data.status == 1) {
                // For status 1 the delivery date is hidden; it is still filled below but stays
                // invisible.
                requireView().findViewById<LinearLayout>(R.id.actionBuy).setBackgroundResource(R.color.dark)
                requireView().findViewById<TextView>(R.id.tvDeliveryDate).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tvBuy).setOnClickListener {
                    if (!checkLogin()) return@setOnClickListener
                    showDialog()
                }
            }

            // Must run after this.goods is assigned above, because it reads the field rather than
            // the data argument.
            updateActionBuyVisibility()

            updatePriceText(data)


            requireView().findViewById<LinearLayout>(R.id.cartContainer).setOnClickListener {
                if (!checkLogin()) return@setOnClickListener
                Navigator.toCart(this)
            }

            requireView().findViewById<TextView>(R.id.tvAdd2cart)
                    .setOnClickListener {
                        if (!checkLogin()) return@setOnClickListener
                        // Re-checks price and status on each tap, because the button could have
                        // been set up for a different state.
                        if (data.sale_price == 0f) return@setOnClickListener
                        if (data.status == 3) return@setOnClickListener
                        showDialog(false)
                    }

            requireView().findViewById<TextView>(R.id.tvDeliveryDate).text = data.delivery_date

            val colorContainer = requireView().findViewById<LinearLayout>(R.id.colorContainer)
            // The page colour row has no titles. This call also preselects the first colour into
            // selectedColor.
            addColor(colorContainer, false)

            // Safe here only because goods was just assigned; refreshLikeStatus dereferences it
            // with !!.
            refreshLikeStatus()
        }
    }

    /**
     * With no goods loaded the button stays visible; once goods is loaded, a zero sale price hides
     * it.
     */
    private fun updateActionBuyVisibility() {
        if (goods == null) {
            requireView().findViewById<LinearLayout>(R.id.actionBuy).visibility = View.VISIBLE
        } else {
            if (goods!!.sale_price == 0f) {
                requireView().findViewById<LinearLayout>(R.id.actionBuy).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.actionBuy).visibility = View.VISIBLE
            }
        }
    }


    /**
     * A zero sale_price leaves the price text untouched. Otherwise the original price is shown
     * only when it differs: sale 80 with price 100 shows both, and sale 100 with price 100 hides
     * the original.
     */
    private fun updatePriceText(g: Goods) {
        if (g.sale_price != 0f) {
            requireView().findViewById<TextView>(R.id.tvPrice).text = PriceFormatter.format(g.sale_price)
            if (g.sale_price == g.price) {
                requireView().findViewById<RelativeLayout>(R.id.originalPriceContainer).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvOriginalPrice).text = PriceFormatter.format(g.price)
                requireView().findViewById<RelativeLayout>(R.id.originalPriceContainer).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each page inflates item_image with a fixed height from PriceFormatter.bannerHeight().
     * Looping is turned off. With a null listener the safe call turns taps into no-ops.
     */
    private fun initBanner(listener: ((Picture) -> Unit)?): MBanner<Picture> {
        val banner = MBanner<Picture>(context!!, { pic, _ ->
            val view = View.inflate(context, R.layout.item_image, null)
            com.zhy.autolayout.utils.AutoUtils.auto(view)
            view.iv.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PriceFormatter.bannerHeight())
            ImageLoader.load(context!!, view.iv, pic.picture, R.mipmap.img_placeholder_square)
            view.setOnClickListener { listener?.invoke(pic) }
            view
        })
        banner.isLoop = false
        return banner
    }


    /**
     * Used for both the page row and the dialog row, which write the same selectedColor field. The
     * container is emptied first so repeated calls do not stack views. With no goods or no
     * colours, it returns leaving the container empty and selectedColor unchanged.
     */
    private fun addColor(colorContainer: ViewGroup, showTitle: Boolean = true) {
        colorContainer.removeAllViews()
        if (goods == null) return
        if (goods!!.colors == null) return
        for ((index, c) in goods!!.colors!!.withIndex()) {
            val colorView = View.inflate(context, R.layout.item_color, null)
            com.zhy.autolayout.utils.AutoUtils.auto(colorView)
            ImageLoader.load(context!!, colorView.ivColor, c.color)
            if (showTitle) {
                colorView.tvColorTitle.visibility = View.VISIBLE
            } else {
                colorView.tvColorTitle.visibility = View.GONE
            }
            colorView.tvColorTitle.text = c.title
            // The Color is stored as the view tag so the click handler can read it back without an
            // index.
            colorView.setTag(c)
            // Clears selection on every child of this container, then marks only the tapped view,
            // so exactly one colour stays selected.
            colorView.setOnClickListener { v ->
                for (i in 0 until colorContainer.childCount) {
                    val child = colorContainer.getChildAt(i)
                    child.isSelected = false
                    selectedColor = null
                }
                v.isSelected = true
                selectedColor = v.tag as Color
            }

            // Preselects the first colour, so selectedColor is set whenever the list has at least
            // one entry.
            colorView.isSelected = index == 0
            if (index == 0) {
                selectedColor = c
            }
            colorContainer.addView(colorView)
        }
    }


    /**
     * The section is shown only when the content text is non-empty. The data is stored even when
     * it is hidden, so the "more" link still works.
     */
    override fun bindGoodsDesignStory(data: DesignStory?) {
        if (null != data && !TextUtils.isEmpty(data.content)) {
            requireView().findViewById<LinearLayout>(R.id.designStoryContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.designStoryContainer).visibility = View.GONE
        }

        if (null != data) {
            designStory = data
            requireView().findViewById<TextView>(R.id.tvDesignStoryContent).text = data.content
            val ivDesignStory = requireView().findViewById<ImageView>(R.id.ivDesignStory)
            // Loads the first picture URL; with no pictures, an empty string is passed instead.
            ImageLoader.loadInto(context, if (null != data.pictures) {
                if (data.pictures!!.size > 0) data.pictures!![0].picture else ""
            } else {
                ""
            }, object : SimpleTarget<GlideDrawable>() {
                override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                    ivDesignStory.setImageDrawable(resource)
                }
            })
        }
    }

    /**
     * The section is visible only when the feature list is non-empty.
     */
    override fun bindGoodsMeta(data: GoodsMeta?) {
        if (null != data && null != data.feature) {
            if (data.feature!!.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.goodsMetaContainer).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.goodsMetaContainer).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.goodsMetaContainer).visibility = View.GONE
        }

        if (null != data) {
            goodsMeta = data
            data.feature?.run {
                // Each feature becomes a name/value row appended to the goodsMeta layout.
                for (f in this) {
                    val view = View.inflate(context, R.layout.item_goods_meta, null)
                    com.zhy.autolayout.utils.AutoUtils.auto(view)
                    view.tvName.text = f.title
                    view.tvValue.text = f.content
                    requireView().findViewById<LinearLayout>(R.id.goodsMeta).addView(view)
                }
            }

            //缩略图
            requireView().findViewById<FrameLayout>(R.id.goodsMetaImgContainer).removeAllViews()
            // A new thumbnail banner is built on each call, and a tap on any page opens the full
            // goodsMetaPics set.
            if (null != data.pictures && data.pictures!!.isNotEmpty()) {
                goodsMetaPics.clear()
                goodsMetaPics.addAll(data.pictures as ArrayList<Picture>)
                goodsMetaBanner = initBanner {
                    Navigator.showPictures(this, goodsMetaPics)
                }
                requireView().findViewById<FrameLayout>(R.id.goodsMetaImgContainer).visibility = View.VISIBLE
                goodsMetaBanner?.refresh(goodsMetaPics)
                requireView().findViewById<FrameLayout>(R.id.goodsMetaImgContainer).addView(goodsMetaBanner)
            } else {
                requireView().findViewById<FrameLayout>(R.id.goodsMetaImgContainer).visibility = View.GONE
            }

            val faq = data.faq
            if (faq != null && faq.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.faqContainer).visibility = View.VISIBLE
                val content = requireView().findViewById<ExpandableTextView>(R.id.tvFaqContent)
                content.text = processFaq(faq)
            } else {
                requireView().findViewById<LinearLayout>(R.id.faqContainer).visibility = View.GONE
            }
        }
    }

    /**
     * Builds title, newline, content and a blank line for each entry, then bolds each title. The
     * second loop must advance exactly as the first one appends: the title length plus 1 for "\n",
     * plus the content length plus 2 for "\n\n". With titles "Size" (4) and content "Large" (5),
     * the first span is 0..4 and the next starts at 4+1+5+2=12.
     */
    private fun processFaq(list: List<GoodsMeta.Feature>): SpannableStringBuilder {
        val s = SpannableStringBuilder()
        for (f in list) {
            s.append(f.title)
            s.append("\n").append(f.content).append("\n\n")
        }
        var start = 0
        for (f in list) {
            s.setSpan(StyleSpan(Typeface.BOLD), start, start + f.title.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            start += f.title.length + 1 + f.content.length + 2
        }
        return s
    }

    /**
     * The indicator gets a new CircleNavigator on each call. Its circle count is set only when
     * pictures exist.
     */
    override fun bindGoodsScene(data: GoodsScene?) {
        if (data == null) {
            requireView().findViewById<LinearLayout>(R.id.sceneContainer).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.sceneContainer).visibility = View.VISIBLE
        }
        if (null != data) {
            goodsScene = data
            val commonNavigator = CircleNavigator(context)
            commonNavigator.setCircleColor(resources.getColor(R.color.indicator_color))
            requireView().findViewById<MagicIndicator>(R.id.goodsSceneIndicator).navigator = commonNavigator

            if (null != data.pictures) {
                goodsScenePics.clear()
                goodsScenePics.addAll(data.pictures as ArrayList<Picture>)
                commonNavigator.setCircleCount(data.pictures!!.size)
            }
            // Binds the indicator to the pager so it follows page changes. notifyDataSetChanged
            // then makes the adapter from initView pick up the refilled goodsScenePics.
            ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.goodsSceneIndicator), requireView().findViewById<ViewPager>(R.id.goodsSceneViewPager))

            requireView().findViewById<ViewPager>(R.id.goodsSceneViewPager).adapter.notifyDataSetChanged()
        }
    }

    /**
     * Fills at most three fixed slots, one per list entry; any further entries are ignored.
     */
    override fun bindRelatedGoods(list: List<Goods>?) {
        if (null != list && list.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.relatedGoodsContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.relatedGoodsContainer).visibility = View.GONE
        }
        if (null != list && list.isNotEmpty()) {
            if (list.size > 0) {
                bindRelatedItem(list[0], R.id.tvGoodsName1, R.id.tvGoodsPrice1, R.id.iv1, R.id.goodsContainer1)
            }
            if (list.size > 1) {
                bindRelatedItem(list[1], R.id.tvGoodsName2, R.id.tvGoodsPrice2, R.id.iv2, R.id.goodsContainer2)
            }
            if (list.size > 2) {
                bindRelatedItem(list[2], R.id.tvGoodsName3, R.id.tvGoodsPrice3, R.id.iv3, R.id.goodsContainer3)
            }

            requireView().findViewById<TextView>(R.id.tvMatchListMore).setOnClickListener {  }
            requireView().findViewById<TextView>(R.id.tvMatchListMore).visibility = View.GONE
        }
    }

    /**
     * The related item uses the list price (not sale_price); 0 shows the uncertain-price text in
     * the light colour. Tapping the item opens that goods' own detail page.
     */
    private fun bindRelatedItem(goods: Goods, nameId: Int, priceId: Int, ivId: Int, containerId: Int) {
        requireView().findViewById<TextView>(nameId).text = goods.title
        if (goods.price == 0f) {
            requireView().findViewById<TextView>(priceId).text = context!!.resources.getString(R.string.price_uncertain)
            requireView().findViewById<TextView>(priceId).setTextColor(context!!.resources.getColor(R.color.text_light))
        } else {
            requireView().findViewById<TextView>(priceId).text = PriceFormatter.format(goods.price)
            requireView().findViewById<TextView>(priceId).setTextColor(context!!.resources.getColor(R.color.text_dark1))
        }
        ImageLoader.load(context!!, requireView().findViewById<SquareImageView>(ivId), goods.picture, R.mipmap.img_placeholder_square)
        requireView().findViewById<LinearLayout>(containerId).setOnClickListener {
            Navigator.toGoodsDetail(this, goods.id)
        }
    }

    /**
     * Flips is_liked locally instead of reloading. Inside run, this is the Goods, so the goods
     * object itself is posted on the EventBus.
     */
    override fun likeSuccess() {
        goods?.run {
            goods!!.is_liked = !goods!!.is_liked
            refreshLikeStatus()
            EventBus.post(this)
        }
    }

    /**
     * Dereferences goods with !!, so it may only run after bindGoodsDetail has stored a non-null
     * goods.
     */
    private fun refreshLikeStatus() {
        if (goods!!.is_liked) {
            requireView().findViewById<ImageView>(R.id.like).setImageResource(R.drawable.icon_like_hil)
        } else {
            requireView().findViewById<ImageView>(R.id.like).setImageResource(R.drawable.icon_like_nor)
        }
    }

    /**
     * Closes both dialogs and any progress before the fragment is destroyed.
     */
    override fun onDestroy() {
        bottomDialog?.dismiss()
        shareDialog?.dismiss()
        DialogUtils.hideProgress()
        super.onDestroy()
    }

    /**
     * isBuy picks the dialog title and what confirming does: order confirmation or adding to the
     * cart. The dialog and preView are built once. Their texts, colours and listeners are reset on
     * every call, so the handler always captures the current isBuy.
     */
    private fun showDialog(isBuy: Boolean = true) {
        if (goods == null) return
        if (bottomDialog == null) {
            bottomDialog = MyDialog(activity!!)
            preView = View.inflate(activity, R.layout.item_pre_buy, null)
            com.zhy.autolayout.utils.AutoUtils.auto(preView)
            bottomDialog?.setContentView(preView)
        }

        if (isBuy) {
            preView.findViewById<TextView>(R.id.preBuyTitle).text = getString(R.string.buy)
        } else {
            preView.findViewById<TextView>(R.id.preBuyTitle).text = getString(R.string.add_to_cart)
        }

        // The dialog image uses the first picture's URL, or null when there are no pictures.
        var picUrl: String? = null
        val g = goods!!
        val pics = g.pictures
        if (pics != null && pics.isNotEmpty()) {
            if (pics[0] != null) {
                picUrl = pics[0].picture
            }
        }

        // Starts at "price x1"; updatePreBuyView below rewrites it with the current count.
        preView.findViewById<TextView>(R.id.prePrice).text = PriceFormatter.format(g.sale_price) + "x" + 1
        preView.findViewById<TextView>(R.id.preTitle).text = g.title
        ImageLoader.load(context, preView.findViewById<ImageView>(R.id.preIv), picUrl)

        var deliverDate = g.delivery_date
        var preBuyPrice: String? = PriceFormatter.format(g.sale_price)
        preView.findViewById<View>(R.id.preDivider3).visibility = View.VISIBLE

        // Status 1 hides the delivery date and its divider. Status 2 prefixes the date with a
        // presale label and shows uncertain text for a zero price. Any other status shows the raw
        // date.
        when (g.status) {
            1 -> {
                deliverDate = ""
                preView.findViewById<View>(R.id.preDivider3).visibility = View.INVISIBLE
            }
            2 -> {
                deliverDate = "预售商品，" + g.delivery_date
                if (g.sale_price == 0f) {
                    preBuyPrice = getString(R.string.price_uncertain)
                }
            }
        }
        preView.findViewById<TextView>(R.id.preDeliveryDate).text = deliverDate
        preView.findViewById<TextView>(R.id.preBuyPrice).text = preBuyPrice
        preView.findViewById<TextView>(R.id.preCount).text = count.toString()
        updatePreBuyView()

        val colorContainer = preView.findViewById<LinearLayout>(R.id.preColorContainer)
        // Titles are shown in the dialog row. This call again preselects the first colour, since
        // dismissing cleared it.
        addColor(colorContainer)


        // Floors the quantity at 1: from 1 a tap goes to 0, which is reset to 1.
        preView.findViewById<ImageView>(R.id.preMinus).setOnClickListener {
            count--
            if (count <= 0) {
                count = 1
            }
            updatePreBuyView()
        }
        preView.findViewById<ImageView>(R.id.prePlus).setOnClickListener {
            count++
            updatePreBuyView()
        }


        // Offline users go to login instead of buying. The colour check applies only when the
        // goods has a colours list.
        preView.findViewById<LinearLayout>(R.id.preActionBuy).setOnClickListener {
            if (!App.isOnLine()) {
                Navigator.toLogin(this)
                return@setOnClickListener
            }
            if (goods?.colors != null && selectedColor == null) {
                ToastUtils.toast(R.string.please_select_color)
                return@setOnClickListener
            }
            // The cart entry carries the unit sale_price and the quantity separately. With no
            // colour selected it gets an empty title and id 0.
            val cart = Cart()
            cart.color = selectedColor?.title ?: ""
            cart.color_id = selectedColor?.id ?: 0
            cart.count = count
            goods?.run {
                goods!!.color = selectedColor?.title
            }
            cart.goods = goods
            cart.goods_id = goods!!.id
            cart.title = goods!!.title!!
            cart.picture = picUrl
            cart.price = goods!!.sale_price

            // The dismiss listener clears selectedColor, so the cart must be fully built before
            // this point.
            bottomDialog?.dismiss()
            if (isBuy) {
                Navigator.toOrderConfirm(this, listOf(cart))
            } else {
                DataManager.add2cart(cart)
            }
            // Resets the quantity so the next opening starts at 1.
            count = 1
            updatePreBuyView()
        }

        // Clears the choice on close; the next showDialog reselects the first colour through
        // addColor.
        bottomDialog?.setOnDismissListener { selectedColor = null }
        bottomDialog?.show()
    }


    /**
     * Needs both preView and goods to be set. For status 2 with a zero price it shows uncertain
     * text and returns, leaving prePrice as it was. Otherwise the total is count times sale_price:
     * a sale price of 49.5 with count 3 gives 148.5, and prePrice reads the unit price followed by
     * "x3".
     */
    private fun updatePreBuyView() {
        preView.findViewById<TextView>(R.id.preCount).text = count.toString()

        val g = goods!!

        if (g.status == 2) {
            if (g.sale_price == 0f) {
                preView.findViewById<TextView>(R.id.preBuyPrice).text = getString(R.string.price_uncertain)
                return
            }
        }
        preView.findViewById<TextView>(R.id.preBuyPrice).text = PriceFormatter.format(count * g.sale_price)
        preView.findViewById<TextView>(R.id.prePrice).text = PriceFormatter.format(g.sale_price) + "x" + count
    }

}
