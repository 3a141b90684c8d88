/*
 * Shows one magazine article and lets the user share it, like it and comment on it. `initView`
 * builds the title bar, the article header, the list and the comment bar, in that order.
 * `initData` asks the presenter for the article and for suggested articles. The presenter's
 * answers arrive through the view callbacks: `refreshMagazine` fills the header, and
 * `refreshSuggests` fills the list below it. `mMagazine` stays null until `refreshMagazine` runs.
 * For video articles, a player header is put above the article, and the title bar slides in and
 * out as the list is dragged or the player is tapped.
 */
package solvivan.org.homeba_cn.view.fragment

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Magazine
import solvivan.org.homeba_cn.data.domain.ShareBean
import solvivan.org.homeba_cn.data.event.CommentCountEvent
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.MagazineDetailPresenter
import solvivan.org.homeba_cn.utils.DeviceUtils
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.MagazineSuggestAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.MagazineDetailView
import solvivan.org.homeba_cn.view.widgets.AVideoPlayer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.umeng.analytics.MobclickAgent
import com.zhy.autolayout.utils.AutoUtils
import org.jetbrains.anko.imageResource

class MagazineDetailFragment : BaseFragment<HomeActivity, MagazineDetailPresenter>(), MagazineDetailView {

    companion object {
        /**
         * The id is stored under "id", which is the key `handleArguments` reads back into `mId`.
         */
        fun instance(id: Int): MagazineDetailFragment {
            val fragment = MagazineDetailFragment()
            val bundle = Bundle()
            bundle.putInt("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The article id from the arguments. It is used to fetch, like and comment.
     */
    private var mId: Int = 0
    /**
     * Built on the first share tap from the magazine loaded at that time, then reused for every
     * later tap.
     */
    private var mShareDialog: BottomSheetDialog? = null
    /**
     * Created once in `toggleTitleBar`. It always runs from 0 to minus the bar height, and the
     * update listener picks the direction from `mFull`.
     */
    private var mTitleBarSlideAnim: ValueAnimator? = null
    /**
     * Set to the last `show` value passed to `toggleTitleBar`. True makes the animation slide the
     * bar into view, and false slides it out.
     */
    private var mFull = false
    private lateinit var mAdapter: MagazineSuggestAdapter
    private lateinit var mHeader: View
    private lateinit var mHeader1: View
    /**
     * Null until `refreshMagazine` gets data, so the share button and the comment-count button do
     * nothing before then.
     */
    private var mMagazine: Magazine? = null
    /**
     * Updated on each configuration change to record whether the screen is landscape.
     */
    private var landscape: Boolean = false

    private var gsyVideoOptionBuilder: GSYVideoOptionBuilder = GSYVideoOptionBuilder()

    override val resId: Int
        get() = R.layout.fragment_magazine_detail

    override fun handleArguments(args: Bundle) {
        mId = args.getInt("id")
    }

    override fun initView(view: View, savedInstanceState:
    Bundle?) {
        // `initHeader` must run before `initRecycler`, because `initRecycler` adds the lateinit
        // `mHeader` to the adapter.
        initTitleBar()
        initHeader()
        initRecycler()
        initCommentView()
    }

    private fun initTitleBar() {
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            closeKeyBoard()
            back()
        }
        requireView().findViewById<TextView>(R.id.title).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.share).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.like).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.share).setOnClickListener {
            MobclickAgent.onEvent(activity, "event_09")
            mMagazine?.let {
                if (mShareDialog == null) {
                    // The share link is a relative path built from the article id. A missing
                    // picture or title is replaced by an empty string.
                    val share = ShareBean(it.sub_title, "h5/magazines/${it.id}", it.picture ?: "", it.title ?: "", "magazine", it.id)
                    // The callback shows a progress dialog, which `onResume` and `onDestroy` hide
                    // again.
                    mShareDialog = DialogUtils.shareDialog(mActivity, share) {
                        DialogUtils.showProgress(mActivity, getString(R.string.please_wait))
                    }
                }
                mShareDialog?.show()
            }
        }

        requireView().findViewById<ImageView>(R.id.like).setOnClickListener {
            MobclickAgent.onEvent(activity, "event_10")
            // The like request is sent only if `checkLogin` passes. On success `likeSuccess` flips
            // the local state.
            if (checkLogin()) {
                mPresenter.like(mId)
            }
        }
    }

    private fun hideTitleBar() {
        // Measuring with a zero (UNSPECIFIED) spec makes `measuredHeight` usable even before
        // layout. Moving the bar up by that height places it fully off screen.
        requireView().findViewById<RelativeLayout>(R.id.titleBar).measure(0, 0)
        val distance = -requireView().findViewById<RelativeLayout>(R.id.titleBar).measuredHeight.toFloat()
        requireView().findViewById<RelativeLayout>(R.id.titleBar).translationY =distance
    }

    private fun toggleTitleBar(show: Boolean) {
        // `mFull` must be set before starting, because the update listener reads it on every frame
        // to pick the direction.
        mFull = show
        requireView().findViewById<RelativeLayout>(R.id.titleBar).measure(0, 0)
        val distance = -requireView().findViewById<RelativeLayout>(R.id.titleBar).measuredHeight.toFloat()
        val currentY = requireView().findViewById<RelativeLayout>(R.id.titleBar).translationY
        // The distance is captured when the animator is first built, so later calls keep the first
        // measured height.
        if (mTitleBarSlideAnim == null) {
            mTitleBarSlideAnim = ValueAnimator.ofFloat(0f, distance)
            mTitleBarSlideAnim!!.duration = 200
            mTitleBarSlideAnim!!.addUpdateListener { animation ->
                if (!mFull) {
                    requireView().findViewById<RelativeLayout>(R.id.titleBar).translationY = animation.animatedValue as Float
                } else {
                    // Example with a bar height of 100, so distance is -100: the animated value
                    // runs from 0 to -100. The hide branch moves the bar from 0 to -100, and this
                    // branch moves it from -100 to 0.
                    requireView().findViewById<RelativeLayout>(R.id.titleBar).translationY = -(animation.animatedValue as Float) + distance
                }
            }
        }
        // Only animate when the title bar is not already at its target position
        if (show && currentY == 0f) {
        } else if (!show && currentY <= distance) {
        } else if (!mTitleBarSlideAnim!!.isRunning) {
            // A request made while the animation runs does not restart it. The running frames
            // simply follow the new `mFull` value.
            mTitleBarSlideAnim!!.start()
        }
    }

    override fun initPresenter(): MagazineDetailPresenter = MagazineDetailPresenter(this)

    private fun initCommentView() {
        // Focus swaps the comment-count button for the submit button, and losing focus swaps them
        // back.
        requireView().findViewById<EditText>(R.id.etCommentContent).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<TextView>(R.id.tvComment).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvCommentSubmit).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvComment).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvCommentSubmit).visibility = View.GONE
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

                // Starting a drag drops the input focus and closes the keyboard. Through the focus
                // listener, this brings back `tvComment`.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    val etCommentContent = view?.findViewById<EditText>(R.id.etCommentContent)
                    etCommentContent?.clearFocus()
                    closeKeyBoard()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Only video articles move the title bar, and only during a finger drag, not a
                // fling. Dragging with dy below 0 passes false, and any other dy passes true.
                if (TextUtils.equals(mMagazine?.picture_type, "video")) {
                    if (recyclerView != null) {
                        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (dy < 0)
                                toggleTitleBar(false)
                            else
                                toggleTitleBar(true)
                            super.onScrolled(recyclerView, dx, dy)
                        }
                    }
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tvComment).setOnClickListener {
            closeKeyBoard()
            if (mMagazine != null)
                Navigator.toComments(this, mMagazine!!.id, CommentsFragment.TYPE_MAGAZINE)
        }

        requireView().findViewById<TextView>(R.id.tvCommentSubmit).setOnClickListener {
            closeKeyBoard()
            if (checkLogin()) {
                // An empty input only shows a toast. Otherwise the text goes to the presenter, and
                // `addCommentSuccess` follows on success.
                val content = requireView().findViewById<EditText>(R.id.etCommentContent).text.toString()
                if (TextUtils.isEmpty(content))
                    ToastUtils.toast(R.string.please_input_comment_content)
                else {
                    closeKeyBoard()
                    mPresenter.addComment(mId, content)
                }
            }
        }
    }

    override fun addCommentSuccess() {
        // Clears the input, then opens the comment list for `mId`.
        requireView().findViewById<EditText>(R.id.etCommentContent).setText("")
        ToastUtils.toast(R.string.comment_success)
        Navigator.toComments(this, mId, CommentsFragment.TYPE_MAGAZINE)
    }

    private fun initRecycler() {
        // Starts empty, with the article header as its only content until `refreshSuggests`
        // supplies items.
        mAdapter = MagazineSuggestAdapter(ArrayList(), R.layout.item_magazine, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // No further page is requested. After 300 ms the adapter is told there is nothing
                // more to load.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).postDelayed({ mAdapter.loadMoreEnd() }, 300)
            }
        })
        mAdapter.addHeaderView(mHeader)
    }

    private fun initHeader1() {
        // A new video header is inflated on every video refresh. The old one is dropped by
        // `removeAllHeaderView`.
        mHeader1 = View.inflate(context, R.layout.header_video, null)
        AutoUtils.auto(mHeader1)
    }

    private fun initHeader() {
        mHeader = View.inflate(context, R.layout.header_magazine_detail, null)
        AutoUtils.auto(mHeader)
    }

    override fun initData() {
        // The two requests are sent together, and nothing here orders their answers.
        mPresenter.fechMagazine(mId)
        mPresenter.fetchSuggests(mId)
        // Count events are filtered only by type, not by magazine id. The subscription is handed
        // to `addSubscription`.
        addSubscription(EventBus.toObservable(CommentCountEvent::class.java).subscribe {
            if (it.type == CommentsFragment.TYPE_MAGAZINE) {
                bindCommentCount(it.count)
            }
        })
    }

    private fun bindCommentCount(count: Int?) {
        // A count of 0 shows blank text. Any other count, for example 5, shows "5".
        if (count == 0)
            requireView().findViewById<TextView>(R.id.tvComment).text = ""
        else
            requireView().findViewById<TextView>(R.id.tvComment).text = count.toString()
    }

    override fun refreshMagazine(data: Magazine?) {
        if (data == null)
            return
        // All headers are removed first, so refreshing again does not stack duplicate headers.
        mAdapter.removeAllHeaderView()
        mMagazine = data

        bindCommentCount(mMagazine?.comment_count)

        mHeader.findViewById<TextView>(R.id.tvTitle).text = data.title
        // Tags ["a", "b"] become "#a #b ". A null or empty list hides the tag view.
        val tags = StringBuilder()
        if (data.tags != null) {
            for (s in data.tags!!) {
                tags.append("#").append(s).append(" ")
            }
        }
        if (data.tags == null || data.tags?.size == 0) {
            mHeader.findViewById<TextView>(R.id.tvTags).visibility = View.GONE
        } else {
            mHeader.findViewById<TextView>(R.id.tvTags).visibility = View.VISIBLE
            mHeader.findViewById<TextView>(R.id.tvTags).text = tags.toString()
        }
        mHeader.findViewById<WebView>(R.id.webView).settings.defaultTextEncodingName = "UTF-8"
        // The content is wrapped in a page with zero margins, and images are stretched to the
        // WebView's full width.
        val str = "<html><head><style>img{width:100% !important;}</style></head><body " + "style='margin:0;padding:0'>" + data.content + "</body></html>"
        mHeader.findViewById<WebView>(R.id.webView).loadData(str, "text/html; charset=UTF-8", null)
        mHeader.findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
        // The cover bitmap loads asynchronously, and the callback sets it whenever it arrives.
        ImageLoader.loadBitmap(context, data.picture, object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap?, transition: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
            mHeader.findViewById<ImageView>(R.id.iv).setImageBitmap(resource)
            }
        })

        mAdapter.addHeaderView(mHeader)
        // `refreshLikeStatus` dereferences `mMagazine`, which is now set.
        refreshLikeStatus()
        if (TextUtils.equals(mMagazine!!.picture_type, "video")) {
            // The title bar is hidden without animation, so the video starts with the bar off
            // screen.
            hideTitleBar()
            mHeader.findViewById<ImageView>(R.id.iv).visibility = View.GONE
            initHeader1()
            // Index 0 places the player above the article header. Player taps toggle the title bar
            // through `!mFull`.
            mAdapter.addHeaderView(mHeader1, 0)
            mHeader1.findViewById<AVideoPlayer>(R.id.video).setUpVideo(mMagazine!!.video_url, 0, mMagazine!!.picture, tag, { toggleTitleBar(!mFull) }) { toggleTitleBar(!mFull) }
            val isWifiConnected = DeviceUtils.isWifiConnected(context)
            // When not on Wi-Fi, the player is paused right after setup.
            if (!isWifiConnected) {
                mHeader1.findViewById<AVideoPlayer>(R.id.video).pause()
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun refreshSuggests(data: List<Magazine>?) {
        // A non-empty list shows the suggestion heading and replaces the adapter data. Null or
        // empty only hides the heading and leaves the data as it was.
        if (data != null && !data.isEmpty()) {
            mHeader.findViewById<LinearLayout>(R.id.suggestTitle).visibility = View.VISIBLE
            mAdapter.setNewData(data)
        } else {
            mHeader.findViewById<LinearLayout>(R.id.suggestTitle).visibility = View.GONE
        }
    }

    override fun likeSuccess() {
        if (mMagazine != null) {
            // The like state is flipped locally only on success, and the toast matches the new
            // state. The updated magazine is then posted so `EventBus` subscribers to `Magazine`
            // receive it.
            mMagazine!!.is_liked = !mMagazine!!.is_liked
            if (mMagazine!!.is_liked) {
                ToastUtils.toast(R.string.like_success)
            } else {
                ToastUtils.toast(R.string.unlike_success)
            }
            refreshLikeStatus()
            EventBus.post(mMagazine!!)
        }
    }

    private fun refreshLikeStatus() {
        // Needs a non-null `mMagazine`. Both callers reach this point only after it is set.
        if (mMagazine!!.is_liked) {
            requireView().findViewById<ImageView>(R.id.like).imageResource = R.drawable.icon_like_hil
        } else
            requireView().findViewById<ImageView>(R.id.like).imageResource = R.drawable.icon_like_nor
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        landscape = newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onBackPressedSupport(): Boolean {
        // If the player is in full window, back leaves full window and consumes the event.
        if (StandardGSYVideoPlayer.backFromWindowFull(activity)) {
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the share dialog and hides any progress dialog it opened, then releases every
        // video player.
        mShareDialog?.dismiss()
        DialogUtils.hideProgress()
        GSYVideoPlayer.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        // Video playback pauses and resumes together with the fragment.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        DialogUtils.hideProgress()
        GSYVideoManager.onResume()
    }
}
