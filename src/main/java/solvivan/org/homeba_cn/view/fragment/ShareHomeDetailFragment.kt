/*
 * Shows the detail of one shared-home item: a list of its pictures, with a header for title, tags,
 * date and an HTML description, an optional video header, a footer with the view count, a title
 * bar with like and share, and a comment bar. The id arrives through instance and handleArguments.
 * initView builds the views, and initData asks the presenter to fetch the item. The presenter
 * answers through refreshData, which stores shareHome and rebuilds the header and footer. Likes,
 * new comments and comment-count events update the same views later, and lifecycle calls are
 * forwarded to the GSY video manager.
 */
package solvivan.org.homeba_cn.view.fragment

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.event.CommentCountEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.ShareHomeDetailPresenter
import solvivan.org.homeba_cn.utils.DeviceUtils
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.ShareHomeDetailAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.ShareHomeDetailView
import solvivan.org.homeba_cn.view.widgets.AVideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.umeng.analytics.MobclickAgent
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.fragment_share_home_detail.*
import org.jetbrains.anko.textColor

/**
 * 案例详情
 */
class ShareHomeDetailFragment : BaseFragment<HomeActivity, ShareHomeDetailPresenter>(), ShareHomeDetailView {

    /**
     * Null until refreshData receives data, so click handlers and likeSuccess check it before use.
     */
    internal var shareHome: ShareHome? = null
    private lateinit var header1: View
    private lateinit var header2: View
    private lateinit var footer: View
    private lateinit var adapter: ShareHomeDetailAdapter
    /**
     * Stays -1 until handleArguments reads it; Bundle.getInt returns 0 when the "id" key is
     * absent.
     */
    internal var id: Int = -1
    /**
     * Holds the last value passed to toggleTitleBar; the animator reads it on every frame to
     * choose its formula, and the video callbacks flip it.
     */
    internal var full: Boolean = false
    private var landscape: Boolean = false
    /**
     * Dismissed in onDestroy so an open share sheet does not outlive the fragment.
     */
    internal var shareDialog: BottomSheetDialog? = null

    companion object {
        /**
         * Stores the id under the "id" key, which handleArguments reads back.
         */
        fun instance(id: Int): ShareHomeDetailFragment {
            val bundle = Bundle()
            bundle.putInt("id", id)
            val fragment = ShareHomeDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initPresenter() = ShareHomeDetailPresenter(this)

    override fun handleArguments(args: Bundle) {
        super.handleArguments(args)
        id = args.getInt("id")
    }

    override val resId: Int
        get() = R.layout.fragment_share_home_detail

    /**
     * header2 and the footer are inflated here so they exist before bindHeader and bindFooter
     * attach them once data arrives.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initHeader2()
        initFooter()
        initTitleBar()
        initRecycler()
        initCommentView()
    }


    private fun initRecycler() {
        adapter = ShareHomeDetailAdapter(R.layout.item_share_home_detail, ArrayList(), this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The refresh indicator is stopped at once, and the same fetch as initData runs again;
        // refreshData rebinds everything.
        swipeRefresh.setOnRefreshListener {
            swipeRefresh.finishRefresh()
            mPresenter.fetchData(id)
        }
    }

    private fun initTitleBar() {
        title.visibility = View.INVISIBLE
        back.setOnClickListener {
            closeKeyBoard()
            back()
        }
        like.visibility = View.VISIBLE
        share.visibility = View.VISIBLE
        like.setOnClickListener {
            // The analytics event is logged even when checkLogin fails and no like request is
            // sent.
            MobclickAgent.onEvent(mActivity, "event_06")
            if (checkLogin()) mPresenter.like(id)
        }
        share.setOnClickListener(ShareHomeShareClickListener(this))
    }

    /**
     * measure(0, 0) gives an unspecified measure, so a height is available even before layout;
     * moving the bar up by that height places it fully above the screen.
     */
    private fun hideTitleBar() {
        titleBar.measure(0, 0)
        val height = -titleBar.measuredHeight.toFloat()
        titleBar.translationY = height
    }

    private fun initCommentView() {
        // While the input has focus, the comment-count label is swapped for the submit button.
        etCommentContent.setOnFocusChangeListener { _, b ->
            if (b) {
                tvComment.visibility = View.GONE
                tvCommentSubmit.visibility = View.VISIBLE
            } else {
                tvComment.visibility = View.VISIBLE
                tvCommentSubmit.visibility = View.GONE
            }
        }
        recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Once the user starts dragging the list, the input loses focus and the keyboard
                // closes, which brings the count label back.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    etCommentContent.clearFocus()
                    closeKeyBoard()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Only for video items, and only while the user drags: dy < 0 calls
                // toggleTitleBar(false), and any other dy calls toggleTitleBar(true).
                if (TextUtils.equals(shareHome?.picture_type, "video")
                        && recyclerView != null && recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (dy < 0) {
                        toggleTitleBar(false)
                    } else {
                        toggleTitleBar(true)
                    }
                    super.onScrolled(recyclerView, dx, dy)
                }
            }
        })
        tvComment.setOnClickListener {
            closeKeyBoard()
            if (shareHome != null) {
                // Opens the comments for the loaded item's own id, not for the fragment's id
                // field.
                Navigator.toComments(this@ShareHomeDetailFragment,
                        shareHome!!.id, CommentsFragment.TYPE_SHARE_HOME)
            }
        }
        tvCommentSubmit.setOnClickListener {
            closeKeyBoard()
            if (checkLogin()) {
                // The text is not trimmed, so whitespace-only content passes the empty check.
                val content = etCommentContent.text.toString()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toast(R.string.please_input_comment_content)
                } else {
                    closeKeyBoard()
                    mPresenter.addComment(id, content)
                }
            }
        }
    }

    /**
     * Created once on first toggle and reused; it animates from 0 to minus the bar height over 200
     * ms.
     */
    private var titleBarSlideAnim: ValueAnimator? = null

    /**
     * With a bar height of 100, the animator runs 0 to -100. If hide is false, translationY
     * follows that value and the bar slides up out of view. If hide is true, it is -value +
     * (-100), running -100 to 0, so the bar slides into view. A request made while the animation
     * runs does not restart it. Because full is read on every frame, the new formula applies to
     * the frames still left.
     */
    internal fun toggleTitleBar(hide: Boolean) {
        full = hide
        titleBar.measure(0, 0)
        val height = -titleBar.measuredHeight.toFloat()
        val offset = titleBar.translationY

        if (titleBarSlideAnim == null) {
            titleBarSlideAnim = ValueAnimator.ofFloat(0f, height)
            titleBarSlideAnim!!.duration = 200
            titleBarSlideAnim!!.addUpdateListener {
                if (!full) {
                    titleBar.translationY = it.animatedValue as Float
                } else {
                    titleBar.translationY = -(it.animatedValue as Float) + height
                }
            }
        }
        // skip when the bar is already in the requested position
        if (!((hide && offset == 0f) || (!hide && offset <= height))) {
            if (!titleBarSlideAnim!!.isRunning) {
                titleBarSlideAnim!!.start()
            }
        }
    }

    /**
     * Clears the input and opens the comment list for this id so the new comment can be seen.
     */
    override fun addCommentSuccess() {
        etCommentContent.setText("")
        ToastUtils.toast(R.string.comment_success)
        Navigator.toComments(this, id, CommentsFragment.TYPE_SHARE_HOME)
    }

    private fun initFooter() {
        footer = View.inflate(context, R.layout.item_share_home_detail_footer, null)
        AutoUtils.auto(footer)
    }

    /**
     * Inflated again on every bindHeader call for a video item, so each refresh gets a new player
     * view.
     */
    private fun initHeader1() {
        header1 = View.inflate(context, R.layout.header_video, null)
        AutoUtils.auto(header1)
    }

    private fun initHeader2() {
        header2 = View.inflate(context, R.layout.item_share_home_detail_header, null)
        // The description WebView cannot take focus through touch.
        header2.findViewById<WebView>(R.id.tvShareHomeDesc).setFocusableInTouchMode(false)
        AutoUtils.auto(header2)
    }

    internal fun bindCommentCount(count: Int?) {
        // A zero count shows an empty label instead of "0"; other values are shown as their text.
        if (count == 0) {
            tvComment.text = ""
        } else {
            tvComment.text = count.toString()
        }
    }

    /**
     * All headers are removed first, so repeated refreshes do not add the description header
     * twice. Tags are rebuilt as new TextViews, and the tag row is hidden when the list is null or
     * empty. The description is wrapped in HTML that forces images to full width and loads as
     * UTF-8. For video items, the picture placeholder is hidden, the title bar starts hidden, and
     * a new video header is inserted at index 0 above the description. Each of the player's two
     * callbacks flips the bar, and playback starts by itself only on non-tablet devices.
     */
    private fun bindHeader() {
        if (shareHome != null) {
            bindCommentCount(shareHome?.comment_count)
            adapter.removeAllHeaderView()
            header2.findViewById<TextView>(R.id.tvShareHomeTitle).text = shareHome!!.title
            header2.findViewById<LinearLayout>(R.id.tvTags).removeAllViews()
            shareHome?.tags?.forEach {
                val tag = TextView(context)
                tag.text = it
                tag.textSize = 10f
                tag.textColor = resources.getColor(R.color.white)
                tag.setPadding(24, 10, 24, 10)
                tag.background = context.resources.getDrawable(R.drawable.shape_rectangle_fill)
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT)
                layoutParams.rightMargin = 20
                tag.layoutParams = layoutParams
                header2.findViewById<LinearLayout>(R.id.tvTags).addView(tag)
            }
            if (shareHome?.tags == null || shareHome?.tags!!.isEmpty()) {
                header2.findViewById<LinearLayout>(R.id.tvTags).visibility = View.GONE
            } else {
                header2.findViewById<LinearLayout>(R.id.tvTags).visibility = View.VISIBLE
            }
            header2.findViewById<TextView>(R.id.tvDate).text = shareHome!!.created_date + "\n" + shareHome!!.created_year
            header2.findViewById<WebView>(R.id.tvShareHomeDesc).settings.defaultTextEncodingName = "UTF-8"
            val html = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0'>${shareHome!!.description}</body></html>"
            header2.findViewById<WebView>(R.id.tvShareHomeDesc).loadData(html, "text/html; charset=UTF-8", null)
            adapter.addHeaderView(header2)
            if (TextUtils.equals(shareHome!!.picture_type, "video")) {
                header2.findViewById<View>(R.id.placeHolder).visibility = View.GONE
                hideTitleBar()
                initHeader1()
                adapter.addHeaderView(header1, 0)
                header1.findViewById<AVideoPlayer>(R.id.video).setUpVideo(shareHome!!.video_url, 0, shareHome!!.picture, tag, {
                    toggleTitleBar(!full)
                }, {
                    toggleTitleBar(!full)
                })
                if (!DeviceUtils.isTablet(context)) {
                    header1.findViewById<AVideoPlayer>(R.id.video).startPlay()
                }
            }
        }
    }

    /**
     * Rebuilt on every refresh. The view count is joined directly to the read_count string and the
     * old footer is removed first.
     */
    private fun bindFooter() {
        if (shareHome != null) {
            adapter.removeAllFooterView()
            footer.findViewById<TextView>(R.id.tvShareHomeDetailCount).text = shareHome!!.view_count.toString() + getString(R.string.read_count)
            adapter.addFooterView(footer)
        }
    }

    /**
     * The subscription checks only the event type, so any share-home comment-count event updates
     * this label, whatever its item id.
     */
    override fun initData() {
        mPresenter.fetchData(id)
        addSubscription(EventBus.toObservable(CommentCountEvent::class.java).subscribe {
            if (it.type == CommentsFragment.TYPE_SHARE_HOME) {
                bindCommentCount(it.count)
            }
        })
    }

    /**
     * Null data is ignored. shareHome must be assigned before refreshLikeStatus and bindHeader,
     * which read it through non-null assertions.
     */
    override fun refreshData(data: ShareHome?) {
        if (data != null) {
            shareHome = data
            bindCommentCount(shareHome?.comment_count)
            swipeRefresh.finishRefresh()
            adapter.setNewData(data.pictures)
            refreshLikeStatus()
            bindHeader()
            bindFooter()
        }
    }

    /**
     * The like state is flipped locally instead of fetched again. The changed object is then
     * posted on the event bus for any other subscribers.
     */
    override fun likeSuccess() {
        if (shareHome != null) {
            shareHome!!.is_liked = !shareHome!!.is_liked
            refreshLikeStatus()
            EventBus.post(shareHome!!)
        }
    }

    private fun refreshLikeStatus() {
        // Must only run once shareHome is set; refreshData and likeSuccess both ensure this.
        if (shareHome!!.is_liked) {
            like.setImageResource(R.drawable.icon_like_hil)
        } else {
            like.setImageResource(R.drawable.icon_like_nor)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        landscape = newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onBackPressedSupport(): Boolean {
        // If a video is in full-window mode, back leaves that mode and the fragment stays open.
        if (StandardGSYVideoPlayer.backFromWindowFull(mActivity)) return true
        return super.onBackPressedSupport()
    }

    override fun onPause() {
        super.onPause()
        // Pauses video playback while the fragment is not visible; onResume resumes it.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
        // Hides any progress dialog left open, for example by a request started before the
        // fragment was paused.
        DialogUtils.hideProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        shareDialog?.dismiss()
        DialogUtils.hideProgress()
        // Releases all players, including the one created in header1, when the fragment is
        // destroyed.
        GSYVideoPlayer.releaseAllVideos()
    }

}
