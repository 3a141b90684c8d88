package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Message
import solvivan.org.homeba_cn.data.event.MsgEvent
import solvivan.org.homeba_cn.data.net.api.ApiClient
import solvivan.org.homeba_cn.presenter.MessageCenterSubPresenter
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.MessageCenterSubAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.MessageCenterSubView
import solvivan.org.homeba_cn.view.widgets.CommentLoadMoreView
import com.a.a.a.a.c_2
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.e.d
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
        adapter.a(object : c_2.b {
            override fun a() {
                this@MessageCenterSubFragment.swipeRefresh.b(false)
                mPresenter.fetchListData(mType, false)
            }
        })
        adapter.a(CommentLoadMoreView())
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        swipeRefresh.a(object : d {
            override fun a_(refreshlayout: RefreshLayout?) {
                swipeRefresh.n()
                adapter.d(false)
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
        swipeRefresh.n()
    }


    override fun loadMoreFail() {
        swipeRefresh.b(true)
        adapter.o()
    }

    override fun refreshListData(arrayList: List<Message>) {

        if (arrayList.isNotEmpty()) {
            emptyView?.visibility = View.GONE
            bg.setBackgroundColor(resources.getColor(R.color.divider))
        } else {
            emptyView?.visibility = View.VISIBLE
            bg.setBackgroundColor(resources.getColor(R.color.white))
        }

        swipeRefresh.n()
        adapter.d(true)
        adapter.a(arrayList)
        adapter.f()


    }

    override fun loadMoreSuccess(arrayList: List<Message>?) {
        swipeRefresh?.b(true)
        if (arrayList != null) {
            adapter.b(arrayList)
            recyclerView.post { adapter.n() }
        } else {
            recyclerView.post { adapter.m() }
        }
    }

    override fun error() {
        swipeRefresh.n()
    }


    override fun onResume() {
        super.onResume()
        // Reset the unread count for this message type
        if (mType == "system") {
            App.hasMsg["system"] = 0
        } else if (mType == "order") {
            App.hasMsg["order"] = 0
        }
        ApiClient.patch(MsgEvent(null))
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
