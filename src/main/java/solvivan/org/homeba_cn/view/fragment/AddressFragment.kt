/*
 * Shows the user's address list in a swipe-to-refresh recycler view and keeps it in step with
 * AddressPresenter's callbacks for loading, deleting and changing the default address. The "from"
 * argument set by instance decides whether tapping an address posts it on the EventBus as an
 * AddressEvent of type 2 and closes the screen. AddressEvent messages of type 0 or 1 reload the
 * list, and type 1 also shows the refresh indicator.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Address
import solvivan.org.homeba_cn.data.event.AddressEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.AddressPresenter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.AddressAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.AddressView
import kotlinx.android.synthetic.main.fragment_address.*

class AddressFragment :BaseFragment<HomeActivity, AddressPresenter>(),AddressView{

    companion object {

        fun instance(type:Int):AddressFragment{
            val args = Bundle()
            args.putInt("from",type)
            val fragment = AddressFragment()
            fragment.arguments = args
            return fragment
        }

    }

    private var mDialog: AlertDialog? = null

    // Holds -1 until handleArguments runs; Bundle.getInt gives 0 for a missing key, so only an
    // explicit 1 turns on pick-and-return.
    private var mType:Int = -1

    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        mType = args.getInt("from")
    }


    override val resId: Int get()= R.layout.fragment_address

    override fun initPresenter(): AddressPresenter=AddressPresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        title.text = getString(R.string.my_address)
        back.setOnClickListener {
            back()
        }
        swipeRefresh.setOnRefreshListener {
            mPresenter.loadData()
        }
        // Only pull-to-refresh is used, since loadData reloads the whole list.
        swipeRefresh.setEnableLoadmore(false)
        mAdapter = AddressAdapter(mutableListOf(),R.layout.item_address,{address ->
            // type 1: hand the tapped address on and close
            if (mType==1){
                EventBus.post(AddressEvent(address,2))
                back()
            }
        },fragment = this,changeDefaultListener = { lastPos, currPos, add->
            mPresenter.updateAddress(lastPos,currPos,add)
        })
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter.mPresenter = mPresenter
        recyclerView.adapter = mAdapter

        actionAddAddress.setOnClickListener {
            Navigator.toEditAddress(this,null)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    override fun initData() {
        swipeRefresh.autoRefresh()
        mPresenter.loadData()
        addSubscription(EventBus.toObservable(AddressEvent::class.java)
                .subscribe({event->
                    if (event.type==0){
                       mPresenter.loadData()
                    }else if (event.type==1){
                        swipeRefresh.autoRefresh()
                        mPresenter.loadData()
                    }
                }))


    }

    override fun refreshData(list: List<Address>?) {
         swipeRefresh?.finishRefresh()
        mAdapter.setNewData(list)
        for (address in mAdapter.getData()){
            LogUtils.debugDefaultTag("${address.is_default} qwe")
        }

    }

    override fun deleteAddressSuccess(id: Int,pos:Int) {
        // Removal is by position, so pos must still match the adapter's current list; later items
        // shift down by one.
        mAdapter.getData().removeAt(pos)
        mAdapter.notifyItemRemoved(pos)
    }

    override fun showDeleteDialog(builder: AlertDialog.Builder) {
        mDialog = builder.show()
    }



    override fun onDestroy() {
        super.onDestroy()
        // Closes any delete dialog opened through showDeleteDialog so it does not stay open after
        // the fragment is destroyed.
        mDialog?.dismiss()
    }

    override fun updateAddressSuccess(lastPos: Int, currPos: Int, address: Address) {
        // Every flag is cleared and then only currPos is set, so exactly one address is default
        // whatever lastPos is. For example, choosing item 3 when item 0 was default leaves only
        // item 3 with is_default = 1.
        mAdapter.getData().forEach { it.is_default = 0 }
        mAdapter.getData()[currPos].is_default = 1
        mAdapter.notifyDataSetChanged()
    }

    // Assigned in initView; a presenter callback that arrives before then throws, because the
    // property is lateinit.
    private lateinit var mAdapter:AddressAdapter


}
