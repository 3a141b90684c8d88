/*
 * Shows the newest system and order message with their unread badges, asking the presenter again
 * every time the fragment becomes visible. refreshData fills both rows from one list, copies each
 * returned type's unread count into App's shared count map, and posts a MsgEvent so that EventBus
 * subscribers can update their badges.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Message
import solvivan.org.homeba_cn.data.event.MsgEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.MessageCenterPresenter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.MessageCenterView
import kotlinx.android.synthetic.main.fragment_message_center.*

/**
 * 消息中心：系统通知、订单通知，各显示最新一条和未读数
 */
class MessageCenterFragment : BaseFragment<HomeActivity, MessageCenterPresenter>(), MessageCenterView {

    override val resId: Int
        get() = R.layout.fragment_message_center

    override fun initPresenter() = MessageCenterPresenter(this)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener { back() }
        sysMsg.setOnClickListener { Navigator.toMessages(this, "system") }
        orderMsg.setOnClickListener { Navigator.toMessages(this, "order") }
    }

    override fun initData() {}

    //打开时和看完一类消息回来时取未读数
    override fun onSupportVisible() {
        mPresenter.fetchData()
    }

    override fun refreshData(data: List<Message>?) {
        // Takes the first message of each type in list order; if there is none, or data is null,
        // show gets null and blanks the row.
        show(data?.firstOrNull { it.type == "system" }, tvSysMsg, tvSysUnread)
        show(data?.firstOrNull { it.type == "order" }, tvOrderMsg, tvOrderUnread)
        // Only types present in data are written, so a type missing from this answer keeps its
        // earlier count in the map.
        data?.forEach { App.getMsgUnreadCount()[it.type ?: ""] = it.unread }
        EventBus.post(MsgEvent(null))
    }

    private fun show(msg: Message?, content: TextView?, unread: TextView?) {
        content?.text = msg?.content
        unread?.text = msg?.unread?.toString()
        // The badge shows only for unread > 0. For example, unread 0 sets the text "0" but hides
        // the view, and a null message hides it with null text.
        unread?.visibility = if (msg != null && msg.unread > 0) View.VISIBLE else View.GONE
    }
}
