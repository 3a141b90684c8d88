package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Message
import solvivan.org.homeba_cn.data.event.MsgEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.MessageCenterSubPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.MessageCenterSubAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.MessageCenterSubView
import solvivan.org.homeba_cn.view.widgets.CommentLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_message_sub.*
import kotlin.properties.Delegates

class MessageCenterSubFragment : BaseFragment<HomeActivity, MessageCenterSubPresenter>(), MessageCenterSubView {

    override val resId: Int
        get() = R.layout.fragment_message_sub


    private var mType: String = "system"



    val mData = mutableListOf<Message>()


    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        mType = args.getString("more_type")
    }

    private var adapter: MessageCenterSubAdapter by Delegates.notNull()


    override fun initPresenter(): MessageCenterSubPresenter {
        return MessageCenterSubPresenter(this)
    }


    companion object {
        fun instance(type: String): MessageCenterSubFragment {
            val args = Bundle()
            args.putString("more_type", type)
            val fragment = MessageCenterSubFragment()
            fragment.arguments = args
            return fragment
        }
    }



    override fun initView(view: View, savedInstanceState: Bundle?) {
        val res = if (TextUtils.equals(mType, "system")) R.layout.item_message_sys else R.layout.item_message
        adapter = MessageCenterSubAdapter(mData, res, mType, this)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                this@MessageCenterSubFragment.swipeRefresh.setEnableRefresh(false)
                mPresenter.fetchListData(mType, false)
            }
        })
        adapter.setLoadMoreView(CommentLoadMoreView())
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        swipeRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                swipeRefresh.finishRefresh()
                adapter.setEnableLoadMore(false)
                mPresenter.fetchListData(mType)
            }

        })


        back.setOnClickListener { back() }

        ivEmpty.setImageResource(R.mipmap.placeholder_empty_sys_msg)

        if (TextUtils.equals(mType, "system")) {
            title.text = getString(R.string.sys_notification)
            tvEmpty.text = getString(R.string.empty_sys_msg)
        } else {
            title.text = getString(R.string.order_notification)
            tvEmpty.text = getString(R.string.empty_order_msg)
        }

    }


    override fun initData() {
        mPresenter.fetchListData(mType)
        swipeRefresh.finishRefresh()
    }


    override fun loadMoreFail() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }

    override fun refreshListData(arrayList: List<Message>) {

        if (arrayList.isNotEmpty()) {
            emptyView?.visibility = View.GONE
            bg.setBackgroundColor(resources.getColor(R.color.divider))
        } else {
            emptyView?.visibility = View.VISIBLE
            bg.setBackgroundColor(resources.getColor(R.color.white))
        }

        swipeRefresh.finishRefresh()
        adapter.setEnableLoadMore(true)
        adapter.setNewData(arrayList)
        adapter.notifyDataSetChanged()


    }

    override fun loadMoreSuccess(arrayList: List<Message>?) {
        swipeRefresh?.setEnableRefresh(true)
        if (arrayList != null) {
            adapter.addData(arrayList)
            recyclerView.post { adapter.loadMoreComplete() }
        } else {
            recyclerView.post { adapter.loadMoreEnd() }
        }
    }

    override fun error() {
        swipeRefresh.finishRefresh()
    }


    override fun onResume() {
        super.onResume()
        // Reset the unread count for this message type
        if (mType == "system") {
            App.getMsgUnreadCount()["system"] = 0
        } else if (mType == "order") {
            App.getMsgUnreadCount()["order"] = 0
        }
        EventBus.post(MsgEvent(null))
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
