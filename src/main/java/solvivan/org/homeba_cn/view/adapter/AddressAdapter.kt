/*
 * Binds each Address to a list row and wires its default toggle, delete, edit and row clicks to
 * the constructor callbacks, Navigator and mPresenter. lastPos remembers where the last bound
 * default row sits, so changeDefaultListener gets both the old and the new default position.
 */
package solvivan.org.homeba_cn.view.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.presenter.AddressPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class AddressAdapter(data: MutableList<Address>,
                     layoutResId:Int,
                     val listener:(Address)->Unit,
                     val fragment: SupportFragment,
                     val changeDefaultListener:(Int,Int,Address)->Unit):
        BaseListAdapter<Address,BaseViewHolder>(layoutResId,data){


    /**
     * Stays null until assigned from outside; while it is null, delete clicks do nothing.
     */
    var mPresenter:AddressPresenter?=null
    /**
     * Holds -1 until a row with is_default 1 has been bound. For example, if the default row is
     * bound at position 2, a later click on row 5 sends (2, 5, address).
     */
    var lastPos=-1
    override fun convert(holder: BaseViewHolder?, address: Address?) {
        val itemView=holder?.itemView
        if (itemView==null||address==null)return
        itemView.findViewById<TextView>(R.id.tvUserName).text=address.name
        itemView.findViewById<TextView>(R.id.tvPhone).text=address.phone
        val addressBuilder=StringBuilder()
        if (!TextUtils.isEmpty(address.province)){
            addressBuilder.append(address.province).append(" ")
        }
        // City is skipped when it equals province, so a province "A" with city "A" shows "A" only
        // once.
        if (!TextUtils.isEmpty(address.city)&&!TextUtils.equals(address.province,address.city)){
            addressBuilder.append(address.city).append(" ")
        }
        if (!TextUtils.isEmpty(address.area)){
            addressBuilder.append(address.area).append(" ")
        }
        if (!TextUtils.isEmpty(address.street)){
            addressBuilder.append(address.street).append(" ")
        }
        if (!TextUtils.isEmpty(address.address)){
            addressBuilder.append(address.address)
        }
        itemView.findViewById<TextView>(R.id.tvAddress).text=addressBuilder.toString()
        itemView.findViewById<ImageView>(R.id.cbDefaultAddress).isSelected=(address.is_default==1)
        if (address.is_default==1){
            lastPos=holder!!.adapterPosition
        }
        itemView.findViewById<ImageView>(R.id.cbDefaultAddress).setOnClickListener {
            if (address.is_default==0){//非默认地址触发回调
                // The position is read when the click happens, so it follows rows that have moved
                // since binding.
                changeDefaultListener(lastPos,holder!!.adapterPosition,address)//holder.adapterPosition获得位置
            }
        }
        itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener{
            mPresenter?.deleteAddress(address.id,holder!!.adapterPosition)
        }
        itemView.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            Navigator.toEditAddress(fragment,address)
        }
        itemView.setOnClickListener { listener(address) }
    }
}
