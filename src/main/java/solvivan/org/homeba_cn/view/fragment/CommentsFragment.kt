/*
 * Shows a paged list of comments for one item, picked by an id and a type, lets the user post a
 * comment, and offers delete or report on a tapped comment. Every network action goes through
 * CommentsPresenter, and results come back through the CommentsView callbacks: refreshListData
 * replaces the list, loadMoreSuccess appends to it and deleteCommentSuccess removes one row. While
 * one of pull-to-refresh and load-more runs, the other is switched off. Changes in the loaded
 * comment count are posted on EventBus as CommentCountEvent for any listener.
 */
package solvivan.org.homeba_cn.view.fragment

import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import solvivan.org.homeba_cn.App
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Comment
import solvivan.org.homeba_cn.data.event.CommentCountEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.CommentsPresenter
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.CommentsListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.CommentsView
import solvivan.org.homeba_cn.view.widgets.CommentLoadMoreView
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.fragment_comments.*
import java.util.concurrent.TimeUnit

class CommentsFragment : BaseFragment<HomeActivity, CommentsPresenter>(), CommentsView {

    private lateinit var mBottomDialogView: View
    /**
     * Stays -1 until handleArguments reads the "type" value from the arguments bundle.
     */
    internal var mType = -1
    internal var mId = 0

    val mData: MutableList<Comment> = ArrayList()
    internal lateinit var adapter: CommentsListAdapter
    /**
     * mTempCommentId and mTempPos record the comment id and row last chosen in showDialog.
     */
    internal var mTempCommentId = 0
    internal var mTempPos = 0
    internal var mBottomDialog: BottomSheetDialog? = null
    internal var mDeleteConfirmDialog: AlertDialog? = null

    companion object {

        val TYPE_MAGAZINE = 0
        val TYPE_SCENE = 1
        val TYPE_SHARE_HOME = 2

        /**
         * The "type" and "id" keys must match the ones handleArguments reads back.
         */
        fun instance(id: Int, type: Int): CommentsFragment {
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("id", id)
            val fragment = CommentsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val resId: Int
        get() = R.layout.fragment_comments

    override fun initPresenter(): CommentsPresenter {
        return CommentsPresenter(this)
    }

    override fun handleArguments(args: Bundle) {
        mType = args.getInt("type")
        mId = args.getInt("id")
    }

    /**
     * Both dialogs were built against the activity, so they are dismissed here rather than left
     * showing after the fragment detaches.
     */
    override fun onDetach() {
        super.onDetach()
        mBottomDialog?.dismiss()
        mDeleteConfirmDialog?.dismiss()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        back.setOnClickListener { back() }
        title.text = getString(R.string.comments)

        adapter = CommentsListAdapter(R.layout.item_comment, mData, this) { comment, pos ->
            if (checkLogin()) {
                // Comments written by someone else can only be reported, own comments can be deleted
                val isReport = comment.user == null || comment.user.id != App.getCurrentUser()!!.id
                // The !! on the current user relies on checkLogin having returned true just above.
                showDialog(isReport, comment, pos)
            }
        }
        adapter.setLoadMoreView(CommentLoadMoreView())
        // Refresh is turned off while a page loads, so a pull cannot replace the list halfway
        // through an append; loadMoreSuccess and loadMoreFail turn it back on.
        adapter.setOnLoadMoreListener {
            swipeRefresh.setEnableRefresh(false)
            mPresenter.fetchListData(mId, mType, false)
        }
        recyclerView.adapter = adapter
        swipeRefresh.setEnableLoadmore(false)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Load-more stays off until the first refreshListData turns it on, so no page is requested
        // before the first page has arrived.
        adapter.setEnableLoadMore(false)

        swipeRefresh.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            // Load-more is turned off during a refresh and turned on again in refreshListData.
            // This call leaves out the third argument, which the load-more listener passes as
            // false.
            adapter.setEnableLoadMore(false)
            mPresenter.fetchListData(mId, mType)
        })

        initCommentView()
    }

    private fun initCommentView() {

        // Focusing the input swaps the count label for the submit button, and losing focus swaps
        // them back.
        etCommentContent.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvComment.visibility = View.GONE
                tvCommentSubmit.visibility = View.VISIBLE
            } else {
                tvComment.visibility = View.VISIBLE
                tvCommentSubmit.visibility = View.GONE
            }
        }

        recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Starting a drag clears focus, which through the focus listener brings back the
                // count label, and hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    etCommentContent?.clearFocus()
                    closeKeyBoard()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }

        })

        tvCommentSubmit.setOnClickListener {
            closeKeyBoard()
            if (checkLogin()) {

                val content = etCommentContent.text.toString()
                // isEmpty rejects only zero-length text, so text made only of spaces is still
                // sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toast(R.string.please_input_comment_content)
                } else {
                    closeKeyBoard()
                    mPresenter.addComment(mType, mId, content)
                }
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // The count is the number of rows loaded so far, not a server total.
        EventBus.post(CommentCountEvent(mType, adapter.data.size))
        closeKeyBoard()
        return super.onBackPressedSupport()
    }

    override fun addCommentSuccess() {

        etCommentContent.setText("")
        etCommentContent.clearFocus()

        ToastUtils.toast(R.string.comment_success)

        // initData starts autoRefresh, whose listener fetches the first page again, so the new
        // comment appears in a reloaded list and is not inserted locally.
        initData()
        EventBus.post(CommentCountEvent(mType, adapter.data.size))
    }

    override fun initData() {
        swipeRefresh.autoRefresh()
    }

    override fun refreshListData(arrayList: List<Comment>) {
        swipeRefresh?.finishRefresh()
        if (arrayList.isEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
        adapter.data.clear()
        adapter.data.addAll(arrayList)
        adapter.notifyDataSetChanged()
        // Turning load-more on is posted to the view's queue, so it takes effect after the change
        // notification above is handled.
        recyclerView.post { adapter.setEnableLoadMore(true) }

        bindCommentCount(arrayList.size)
    }

    /**
     * A count of zero shows an empty label. For example, 3 shows "3".
     */
    private fun bindCommentCount(count: Int?) {
        if (count == 0) {
            tvComment.text = ""
        } else {
            tvComment.text = count.toString()
        }
    }

    override fun loadMoreSuccess(arrayList: List<Comment>?) {
        swipeRefresh.setEnableRefresh(true)
        // A null list marks the last page. An empty but non-null list appends nothing and keeps
        // load-more open.
        if (arrayList == null) {
            recyclerView.post { adapter.loadMoreEnd() }
        } else {
            adapter.addData(arrayList)
            adapter.loadMoreComplete()
        }
        bindCommentCount(adapter.data.size)
    }

    override fun loadMoreFail() {
        swipeRefresh.setEnableRefresh(true)
        adapter.loadMoreFail()
    }

    override fun deleteCommentSuccess(pos: Int) {

        // pos must still be a valid index in adapter.data. When the last row goes, the whole list
        // is redrawn and the empty view is shown; otherwise only the removed row is notified.
        adapter.data.removeAt(pos)
        if (adapter.data.size == 0) {
            adapter.notifyDataSetChanged()
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
            adapter.notifyItemRemoved(pos)
        }

        ToastUtils.toast(R.string.delete_comment_success)
        bindCommentCount(adapter.data.size)
        EventBus.post(CommentCountEvent(mType, adapter.data.size))
    }

    override fun error() {
        swipeRefresh?.finishRefresh()
    }

    /**
     * The bottom sheet and its view are built on the first call and reused; each call only
     * relabels the action and sets the chosen comment.
     */
    internal fun showDialog(isReport: Boolean, comment: Comment, pos: Int) {
        if (mBottomDialog == null) {
            mBottomDialog = BottomSheetDialog(activity)
            mBottomDialogView = View.inflate(activity, R.layout.bottom_dialog_comments, null)
            AutoUtils.auto(mBottomDialogView)
            mBottomDialog?.setContentView(mBottomDialogView)
        }

        if (isReport) {
            mBottomDialogView.findViewById<TextView>(R.id.tvAction).text = getString(R.string.report)
        } else {
            mBottomDialogView.findViewById<TextView>(R.id.tvAction).text = getString(R.string.delete)
        }

        mTempCommentId = comment.id
        mTempPos = pos

        // throttleFirst passes the first tap and drops further taps within the next 500 ms. Each
        // call subscribes a new consumer to the same view.
        RxView.clicks(mBottomDialogView.findViewById<TextView>(R.id.tvAction))
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(CommentDeleteConsumer(this, isReport, comment))

        // Each call replaces the cancel listener, which only dismisses the sheet.
        mBottomDialogView.findViewById<TextView>(R.id.tvCancel).setOnClickListener { mBottomDialog?.dismiss() }

        mBottomDialog?.show()
    }
}
