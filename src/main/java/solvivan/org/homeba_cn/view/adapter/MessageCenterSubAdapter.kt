/*
 * Binds each Message into a message-center row whose views depend on mType. The value "system"
 * fills the system title, date and content views. Any other value fills the type, date and content
 * views, with a fixed ship-info label as the type. Tapping a row passes its url_schema and the
 * row's context to Navigator.
 */
package solvivan.org.homeba_cn.view.adapter

import android.text.TextUtils
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Message
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class MessageCenterSubAdapter(data: MutableList<Message>, item: Int, val mType: String, val frag: SupportFragment) : BaseListAdapter<Message, BaseViewHolder>(item, data) {
    override fun convert(helper: BaseViewHolder?, msg: Message?) {
        val view = helper?.itemView
        if (view != null && msg != null) {
            // The layout passed as item must contain the ids of the branch that mType selects. A
            // missing id makes the cast of findViewById's result fail.
            if (TextUtils.equals("system", mType)) {
                (view.findViewById(R.id.tvSysTitle) as TextView).text = msg.title
                (view.findViewById(R.id.tvSysDate) as TextView).text = msg.created_at
                (view.findViewById(R.id.tvSysContent) as TextView).text = msg.content
            } else {
                (view.findViewById(R.id.tvType) as TextView).text = view.context.resources.getString(R.string.ship_info)
                (view.findViewById(R.id.tvDate) as TextView).text = msg.created_at
                (view.findViewById(R.id.tvContent) as TextView).text = msg.content
            }
            view.setOnClickListener {
                Navigator.openUrlSchema(frag, msg.url_schema, view.context)
            }
        }
    }
}
