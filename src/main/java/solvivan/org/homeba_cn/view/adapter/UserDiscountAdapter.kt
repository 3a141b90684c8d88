/*
 * Binds Coupon items into list rows, showing each coupon's title, price, condition and end time.
 * It grays out coupons that are expired, or unusable, for the list type it was given. Each bind
 * first resets the colors and hides the status tag, then applies the grayed state. A click on any
 * row hands its coupon to the listener the caller supplied.
 */
package solvivan.org.homeba_cn.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Coupon
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.fragment.UserDiscountFragment

import com.chad.library.adapter.base.BaseViewHolder

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class UserDiscountAdapter(data: MutableList<Coupon>,layoutResId: Int, val fragment: SupportFragment,
                          val type: Int,
                          val listener: (Coupon) -> Unit)
        : BaseListAdapter<Coupon, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, coupon: Coupon?) {
        val view = helper?.itemView
        if (view == null || coupon == null) return
        val context = view.context
        view.findViewById<TextView>(R.id.tvTitle).text = coupon.title
        // toInt drops any fractional part, so a price of 9.9 shows as 9.
        view.findViewById<TextView>(R.id.tvPrice).text = "${coupon.price.toInt()}"
        view.findViewById<TextView>(R.id.tvDesc).text = coupon.condition
        view.findViewById<TextView>(R.id.tvExpiration).text = coupon.end_time

        // Normal colors and a hidden tag are set on every bind, so a recycled row that last showed
        // a grayed coupon returns to normal.
        val color = context.resources.getColor(R.color.text_dark)
        view.findViewById<TextView>(R.id.tvTitle).textColor = color
        view.findViewById<TextView>(R.id.tvPrice).textColor = context.resources.getColor(R.color.text_orange)
        view.findViewById<View>(R.id.divider1).backgroundColor = color
        view.findViewById<View>(R.id.divider2).backgroundColor = color
        view.findViewById<ImageView>(R.id.ivExpiredTag).visibility = View.GONE

        // && binds tighter than ||, so an expiration list grays every coupon, while a discount
        // list grays only coupons whose is_usable is false.
        if (type == UserDiscountFragment.TYPE_EXPIRATION_DISCOUNT || type == UserDiscountFragment.TYPE_DISCOUNT && !coupon.is_usable) {
            val gray = context.resources.getColor(R.color.text_gray4)
            view.findViewById<TextView>(R.id.tvTitle).textColor = gray
            view.findViewById<TextView>(R.id.tvPrice).textColor = gray
            view.findViewById<View>(R.id.divider1).backgroundColor = gray
            view.findViewById<View>(R.id.divider2).backgroundColor = gray
            view.findViewById<ImageView>(R.id.ivExpiredTag).visibility = View.VISIBLE
        }

        // These two checks choose the tag image for a grayed row: the expired mark in the
        // expiration list, and the unavailable mark for unusable coupons in the discount list.
        if (type == UserDiscountFragment.TYPE_EXPIRATION_DISCOUNT) {
            view.findViewById<ImageView>(R.id.ivExpiredTag).setImageResource(R.mipmap.coupon_expired)
        }

        if (type == UserDiscountFragment.TYPE_DISCOUNT && !coupon.is_usable){
            view.findViewById<ImageView>(R.id.ivExpiredTag).setImageResource(R.mipmap.coupon_unavailable)
        }

        // Fires for every row, grayed or not, and passes the bound coupon to the caller's
        // listener.
        view.setOnClickListener {
            listener(coupon)
        }
    }
}
