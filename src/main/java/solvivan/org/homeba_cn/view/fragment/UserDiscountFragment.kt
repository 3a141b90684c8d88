/*
 * Shows the user's coupons in one of three modes, chosen by an integer type: the current coupons,
 * the expired coupons, or a picker for applying a coupon. The factory packs the type, a goods id
 * and a count into the arguments. handleArguments reads them back before initView sets the title,
 * list and empty view for the mode. initData passes all three values to the presenter, which
 * answers through refresh. In picker mode, choosing a usable coupon or tapping the no-discount
 * label posts a CouponEvent on the event bus and closes the screen.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.data.event.CouponEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.UserDiscountPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.UserDiscountAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.UserDiscountView
import solvivan.org.homeba_cn.view.widgets.CommentLoadMoreView
import kotlinx.android.synthetic.main.fragment_user_discount.*

class UserDiscountFragment : BaseFragment<HomeActivity, UserDiscountPresenter>(), UserDiscountView {
    private var mType: Int = 0
    private var mGoodsId = ""
    private var mCount = ""

    private lateinit var mAdapter: UserDiscountAdapter

    companion object {
        val TYPE_DISCOUNT = 0
        val TYPE_EXPIRATION_DISCOUNT = 1
        val TYPE_USE_DISCOUNT = 2
        /**
         * The goods id and count default to empty strings; this class only forwards them to the
         * presenter.
         */
        fun instance(type: Int = TYPE_DISCOUNT, goods_id: String = "", count: String = ""): UserDiscountFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("id", goods_id)
            bundle.putString("count", count)
            val newFragment = UserDiscountFragment()
            newFragment.arguments = bundle
            return newFragment
        }
    }

    override val resId: Int
        get() = R.layout.fragment_user_discount

    // Reads the same keys that instance writes, so a key renamed in one place must be renamed in
    // both.
    override fun handleArguments(args: Bundle) {
        mType = args.getInt("type")
        mGoodsId = args.getString("id")
        mCount = args.getString("count")
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.back).setOnClickListener { _ ->
            back()
        }
        // Any type other than 0 or 1 falls to the else branch, so an unknown value gives the
        // picker title and the no-discount label.
        if (mType == TYPE_DISCOUNT) {
            view.findViewById<TextView>(R.id.title).text = getString(R.string.my_discount)
        } else if (mType == TYPE_EXPIRATION_DISCOUNT) {
            view.findViewById<TextView>(R.id.title).text = getString(R.string.expirated_discount)
        } else {
            view.findViewById<TextView>(R.id.title).text = getString(R.string.use_discount)
            view.findViewById<TextView>(R.id.tvDonotUseDiscount).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvDonotUseDiscount).setOnClickListener { _ ->
                // An event without a coupon means no discount is applied
                EventBus.post(CouponEvent(null))
                back()
            }
        }
        initRecycler()
        initEmptyView()
    }

    private fun initRecycler() {
        // The click callback acts only in picker mode and only for a usable coupon; a tap in the
        // other modes, or on an unusable coupon, does nothing here.
        mAdapter = UserDiscountAdapter(ArrayList(), R.layout.item_coupon, this, mType, {
            if (mType == TYPE_USE_DISCOUNT && it.is_usable) {
                EventBus.post(CouponEvent(it))
                back()
            }
        })
        // Load-more is off, so the presenter's one refresh call supplies the whole list.
        mAdapter.setEnableLoadMore(false)
        mAdapter.setLoadMoreView(CommentLoadMoreView())
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
        // Only the current-coupon mode gets a footer, and it opens a new instance of this screen
        // in expired mode.
        if (mType == TYPE_DISCOUNT) {
            val footer = View.inflate(context, R.layout.item_user_discount_footer, null)
            com.zhy.autolayout.utils.AutoUtils.auto(footer)
            footer.setOnClickListener { _ ->
                Navigator.toUserDiscount(this, TYPE_EXPIRATION_DISCOUNT)
            }
            mAdapter.addFooterView(footer)
        }
    }

    private fun initEmptyView() {
        // The empty view starts hidden; only refresh makes it visible.
        emptyView.visibility = View.GONE
        if (mType == TYPE_DISCOUNT) {
            tvSeeExpiredCoupon.visibility = View.VISIBLE
            emptyContent.text = getString(R.string.empty_coupons)
            tvSeeExpiredCoupon.setOnClickListener { _ ->
                Navigator.toUserDiscount(this, TYPE_EXPIRATION_DISCOUNT)
            }
        } else if (mType == TYPE_USE_DISCOUNT) {
            tvSeeExpiredCoupon.visibility = View.GONE
            emptyContent.text = getString(R.string.empty_coupons)
        } else {
            emptyContent.text = getString(R.string.empty_expired_coupons)
            tvSeeExpiredCoupon.visibility = View.GONE
        }
    }

    override fun initPresenter(): UserDiscountPresenter {
        return UserDiscountPresenter(this)
    }

    override fun initData() {
        mPresenter.fetchData(mType, mGoodsId, mCount)
    }

    override fun refresh(list: List<Coupon>?) {
        // For a null or empty list, the footer is removed, so the empty view's own expired-coupon
        // link is the only one left in current-coupon mode.
        if (list == null || list.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            mAdapter.removeAllFooterView()
        }
        mAdapter.setNewData(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
