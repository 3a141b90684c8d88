/*
 * Shows the shopping cart as a refreshable, paged list where the user selects items, sees the
 * total of the selected ones, deletes items, edits an item's color and quantity in a bottom
 * dialog, and goes on to order confirmation with the selection. CartPresenter loads, updates and
 * deletes carts and answers through the CartView callbacks, which change the adapter's data list
 * in place and then call updateTotalPrice so the total and the select-all icon follow the
 * selection. Pull-to-refresh and adapter load-more each switch the other off while running, and
 * the result callbacks switch it back on. The edit dialog and its content view are built on first
 * use and reused, with mCount and mCurrSelectedColor holding the dialog's pending quantity and
 * color.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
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
import solvivan.org.homeba_cn.data.event.DeleteCartEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.CartPresenter
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.CartListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.CartView
import solvivan.org.homeba_cn.view.widgets.CommentLoadMoreView
import solvivan.org.homeba_cn.view.widgets.MyDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.view.RxView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.fragment_cart.*
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class CartFragment : BaseFragment<HomeActivity, CartPresenter>(), CartView {

    private var mConfirmDialog: AlertDialog? = null
    /**
     * Color picked in the edit dialog; null means none is picked, and the dismiss listener clears
     * it.
     */
    private var mCurrSelectedColor: Color? = null
    private lateinit var mAdapter: CartListAdapter
    private var mBottomDialog: MyDialog? = null
    /**
     * Pending quantity shown in the edit dialog; the minus button never lets it go below 1.
     */
    private var mCount: Int = 0
    /**
     * Content view of the edit dialog; the notNull delegate throws if it is read before
     * showGoodDetail first inflates it.
     */
    private var mPreView: View by Delegates.notNull()

    override val resId: Int
        get() = R.layout.fragment_cart

    override fun initPresenter(): CartPresenter {
        return CartPresenter(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.back).setOnClickListener { back() }
        view.findViewById<TextView>(R.id.title).text = getString(R.string.shopping_cart)

        // Retry reloads the first page and hides the error view at once; error() shows it again if
        // loading fails.
        view.findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            mPresenter.loadCarts()
            view.findViewById<LinearLayout>(R.id.errorView).visibility = View.GONE
        }
        // throttleFirst drops further taps within 300 ms, so a quick double tap opens order
        // confirmation only once.
        RxView.clicks(view.findViewById<LinearLayout>(R.id.actionBuy))
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe {
                    val selectedGoods = mAdapter.data.filter { it.isSelected }
                    val toBuyGoods = selectedGoods as ArrayList<Cart>
                    if (toBuyGoods.isEmpty()) {
                        ToastUtils.toast(R.string.please_select_goods)
                    } else {
                        Navigator.toOrderConfirm(this, toBuyGoods)
                    }
                }

        RxView.clicks(view.findViewById<ImageView>(R.id.ivCartSelectAll))
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe {
                    // The icon's selected state is flipped first and then copied to every item;
                    // updateTotalPrice recomputes it afterwards from the items.
                    val ivCartSelectAll = view.findViewById<ImageView>(R.id.ivCartSelectAll)
                    ivCartSelectAll.isSelected = !ivCartSelectAll.isSelected
                    val all = mAdapter.data
                    all.forEachIndexed { index, it ->
                        it.isSelected = ivCartSelectAll.isSelected
                        mAdapter.notifyItemChanged(index)
                    }
                    updateTotalPrice()
                }

        // The label only forwards to the icon, so both go through the same throttled handler.
        view.findViewById<TextView>(R.id.tvCartSelectAll).setOnClickListener {
            view.findViewById<ImageView>(R.id.ivCartSelectAll).performClick()
        }

        initRecycler(view)
    }

    private fun initRecycler(view: View) {
        // Callbacks in order: opening an item's edit flow through the presenter, recomputing the
        // total after a selection change, asking before deletion, and opening the goods detail
        // page.
        mAdapter = CartListAdapter(R.layout.item_cart, ArrayList(), this,
                { data, pos -> mPresenter.goodDetail(data, pos) },
                { data -> updateTotalPrice() },
                { id, pos -> showDeleteConfirmDialog(id, pos) },
                { id -> Navigator.toGoodsDetail(this, id) })

        view.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Load-more is off while a refresh runs; refreshData turns it back on.
                mAdapter.setEnableLoadMore(false)
                mPresenter.loadCarts()
            }
        })

        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter.setLoadMoreView(CommentLoadMoreView())
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Refresh is off during a load-more; loadMoreData and loadMoreFail turn it back
                // on.
                view.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(false)
                mPresenter.loadCarts(false)
            }
        })
        // Paging is handled by the adapter's load-more, not by the refresh layout.
        view.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableLoadmore(false)

        val recycler = view.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.adapter = mAdapter
    }

    /**
     * Sums count times price over items that are selected and have status 1, e.g. counts 2 and 1
     * at prices 10 and 5 give 25. A total of exactly 0 shows an empty label. Select-all is lit
     * when every status-1 item is selected, which also holds when there are no status-1 items.
     */
    private fun updateTotalPrice() {
        val carts = mAdapter.data

        val goods = carts.filter { it.isSelected }.filter { it.status == 1 }
        val total = goods.fold(0f) { total, next -> total + next.count * next.price }
        if (total != 0f) {
            tvCartTotal.text = PriceFormatter.format(total)
        } else {
            tvCartTotal.text = ""
        }

        val selectAll = goods.size == carts.count { it.status == 1 }
        ivCartSelectAll.isSelected = selectAll
    }

    override fun initData() {
        mPresenter.loadCarts()
    }

    override fun refreshData(data: List<Cart>?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).finishRefresh()
        mAdapter.setEnableLoadMore(true)
        // Both branches replace the adapter's data; only a non-empty result hides the empty and
        // error views.
        if (data == null || data.isEmpty()) {
            tvEmpty.visibility = View.VISIBLE
            mAdapter.setNewData(data)
        } else {
            tvEmpty.visibility = View.GONE
            errorView.visibility = View.GONE
            mAdapter.setNewData(data)
        }
        updateTotalPrice()
    }

    override fun updateSuccess(cart: Cart, pos: Int) {
        ToastUtils.toast(R.string.edit_success)
        // Replaces the item at the same position, so the cart the dialog edited is swapped for the
        // one the presenter returned.
        mAdapter.data.set(pos, cart)
        mAdapter.notifyItemChanged(pos)
        updateTotalPrice()
    }

    override fun error() {
        view!!.findViewById<LinearLayout>(R.id.errorView).visibility = View.VISIBLE
    }

    override fun loadMoreData(arrayList: List<Cart>?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(true)
        if (arrayList != null && arrayList.isNotEmpty()) {
            mAdapter.addData(arrayList)
            mAdapter.loadMoreComplete()
        } else {
            // Marking the end is posted to the RecyclerView's queue instead of running inside this
            // callback.
            view!!.findViewById<RecyclerView>(R.id.recyclerView).post { mAdapter.loadMoreEnd() }
        }
    }

    override fun loadMoreFail() {
        view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setEnableRefresh(true)
        mAdapter.loadMoreFail()
    }

    override fun deleteSuccess(pos: Int) {
        // Removing the last item redraws the whole list and shows the empty view; otherwise only
        // that row is animated out.
        mAdapter.run {
            data.removeAt(pos)
            if (data.size == 0) {
                notifyDataSetChanged()
                tvEmpty.visibility = View.VISIBLE
            } else {
                notifyItemRemoved(pos)
            }
        }
        updateTotalPrice()
        // Tells other subscribers of the event bus that a cart item was removed.
        EventBus.post(DeleteCartEvent())
    }

    override fun showGoodDetail(cart: Cart, data: Goods?, pos: Int) {
        if (data != null) {
            // Dialog quantity starts from the cart's own count.
            mCount = cart.count
            // The edit dialog is created once and reused afterwards
            if (mBottomDialog == null) {
                mBottomDialog = MyDialog(activity)
                mPreView = View.inflate(activity, R.layout.item_cart_edit, null)
                AutoUtils.auto(mPreView)
                mBottomDialog?.setContentView(mPreView)
            }
            // Preselects the goods color whose title equals the cart's color text; addColor
            // compares against this same object to mark its view.
            val currColor = data.colors?.firstOrNull { TextUtils.equals(it.title, cart.color) }
            mCurrSelectedColor = currColor
            mPreView.findViewById<TextView>(R.id.preTitle).text = data.title
            var url: String? = null
            val pictures = data.pictures
            // Uses the first picture when there is one; otherwise the image is loaded with a null
            // url.
            if (pictures != null && pictures.isNotEmpty()) {
                val picture = pictures[0]
                if (picture != null) url = picture.picture
            }

            ImageLoader.load(context, mPreView.findViewById(R.id.preIv), url)

            // Status 2 shows the divider and a line with the delivery date; any other status hides
            // the divider but keeps its space.
            if (data.status == 2) {
                mPreView.findViewById<View>(R.id.preDivider3).visibility = View.VISIBLE
                mPreView.findViewById<TextView>(R.id.preDeliveryDate).text = "预售商品，预计${data.delivery_date}发货"
            } else {
                mPreView.findViewById<View>(R.id.preDivider3).visibility = View.INVISIBLE
                mPreView.findViewById<TextView>(R.id.preDeliveryDate).text = ""
            }
            updateCount(data)
            mPreView.findViewById<TextView>(R.id.preCount).text = cart.count.toString()
            val container = mPreView.findViewById<LinearLayout>(R.id.preColorContainer)
            addColor(container, data)
            // These listeners are set again on each call because the dialog is reused; replacing
            // them makes them act on the current cart, goods and position.
            mPreView.findViewById<ImageView>(R.id.preMinus).setOnClickListener {
                if (--mCount <= 0) {
                    mCount = 1
                }
                updateCount(data)
            }
            mPreView.findViewById<ImageView>(R.id.prePlus).setOnClickListener {
                ++mCount
                updateCount(data)
            }
            mPreView.findViewById<LinearLayout>(R.id.preActionEdit).setOnClickListener { v ->
                if (!App.isOnLine()) {
                    Navigator.toLogin(this)
                    return@setOnClickListener
                }
                // A color is required only when the goods has a color list.
                if (data.colors != null) {
                    if (mCurrSelectedColor == null) {
                        ToastUtils.toast(R.string.please_select_color)
                        return@setOnClickListener
                    }
                }
                mBottomDialog?.dismiss()
                // Without a picked color the cart keeps its old color and color id.
                cart.color = mCurrSelectedColor?.title ?: cart.color
                cart.color_id = mCurrSelectedColor?.id ?: cart.color_id
                cart.count = mCount
                mPresenter.update(cart, pos)
                // Quantity goes back to 1 after the request is sent; the next showGoodDetail sets
                // it from the cart again.
                mCount = 1
                updateCount(data)
            }

            mBottomDialog?.setOnDismissListener({
                mCurrSelectedColor = null
            })
            mBottomDialog?.show()
        }
    }

    private fun updateCount(data: Goods) {
        mPreView.findViewById<TextView>(R.id.preCount).text = mCount.toString()
        // Shows the unit sale price followed by "x" and the pending quantity, not a multiplied
        // total.
        mPreView.findViewById<TextView>(R.id.prePrice).text = PriceFormatter.format(data.sale_price) + "x" + "$mCount"
    }

    private fun showDeleteConfirmDialog(id: Int, pos: Int) {
        // The first button does nothing; only the second deletes, and deleteSuccess updates the
        // list when the presenter reports success.
        mConfirmDialog = DialogUtils.alertDialog(
                activity,
                getString(R.string.confirm_delete_cart_item),
                getString(R.string.keep_it),
                getString(R.string.delete),
                {
                },
                {
                    mPresenter.delete(id, pos)
                })
        mConfirmDialog?.show()
    }

    private fun addColor(colorContainer: ViewGroup, goods: Goods?) {
        // Clears the views from the last opening of the reused dialog before adding the current
        // goods' colors.
        colorContainer.removeAllViews()
        if (goods == null) {
            return
        }
        val colors = goods.colors
        for (position in colors.orEmpty().indices) {
            val color = colors.orEmpty()[position]
            val colorView = View.inflate(context, R.layout.item_color, null)
            AutoUtils.auto(colorView)
            val ivColor = colorView.findViewById<ImageView>(R.id.ivColor)
            ImageLoader.load(context, ivColor, color.color)
            colorView.findViewById<TextView>(R.id.tvColorTitle).text = color.title
            colorView.tag = color
            // A tap deselects all color views, then selects the tapped one and keeps its Color
            // from the view's tag.
            colorView.setOnClickListener { v ->
                for (i in 0 until colorContainer.childCount) {
                    colorContainer.getChildAt(i).isSelected = false
                    mCurrSelectedColor = null
                }
                v.isSelected = true
                mCurrSelectedColor = v.tag as Color?
            }
            // The cart item's color starts out selected
            colorView.setSelected(color === mCurrSelectedColor)
            if (colorView.isSelected) mCurrSelectedColor = color
            colorContainer.addView(colorView)
        }
    }
}
