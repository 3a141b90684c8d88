/*
 * A screen where the user gathers three to twelve pictures in a two-column grid and uploads them
 * through the presenter. Pictures arrive on the event bus: a list event appends them, and an
 * image-selected event removes the entry with the same path. Scrolling keeps a running offset that
 * fades the title bar in and blends the back and forward tint from text_red to black. The progress
 * and confirm dialogs are kept in fields so that the presenter callbacks and the lifecycle methods
 * can dismiss them.
 */
package solvivan.org.homeba_cn.view.fragment

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.event.ImageSelectedEvent
import solvivan.org.homeba_cn.data.event.PicListEvent
import solvivan.org.homeba_cn.data.net.DataManager
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.SxjApply2Presenter
import solvivan.org.homeba_cn.utils.DialogUtils
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.activity.HomeActivity
import solvivan.org.homeba_cn.view.adapter.SxjPicListAdapter
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.SxjApply2View
import solvivan.org.homeba_cn.view.widgets.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.fragment_apply_two.*
import org.jetbrains.anko.textColor

class SxjApply2Fragment : BaseFragment<HomeActivity, SxjApply2Presenter>(), SxjApply2View {

    override val resId: Int
        get() = R.layout.fragment_apply_two

    override fun initView(view: View, savedInstanceState: Bundle?) {
        back.setOnClickListener { showConfirmDialog() }
        forward.setOnClickListener {
            when {
                // Uploading starts only when the count is between 3 and 12 inclusive; otherwise
                // the user gets a toast and nothing is sent.
                mAdapter.pics.size < 3 -> ToastUtils.toast(R.string.please_at_least_three_pics)
                mAdapter.pics.size > 12 -> ToastUtils.toast(R.string.please_at_moset_twelve_pics)
                else -> {
                    // Kept in a field because onApplySuccess, onUploadFail and onDestroy each
                    // dismiss it.
                    mProgress = DialogUtils.progressDialog(mActivity, getString(R.string.uploading))
                    mProgress?.show()
                    mPresenter.uploadPics2oss(mAdapter.pics)
                }
            }
        }
        initRecycler()
    }

    private fun initRecycler() {
        val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val actionBarSize = typedArray.getDimension(0, 0f)
        typedArray.recycle()
        // This is the scroll distance over which the title bar goes fully opaque, e.g. a 200px
        // header with a 56px action bar gives 144.
        maxHeight = (resources.getDimension(R.dimen.sxj_apply_header_height) - actionBarSize).toInt()
        // With 3 pictures, positions 2 to 4 open the viewer at indices 0 to 2, and position 5
        // opens the picker.
        mAdapter = SxjPicListAdapter(ArrayList()) { position ->
            // The first two positions are headers; the one after the pictures opens the picker
            if (position !in 0..1) {
                when {
                    position < mAdapter.pics.size + 2 -> Navigator.navigateToPicture(this, mAdapter.pics, position - 2)
                    // The picker is limited to the remaining room, e.g. 9 more when 3 pictures are
                    // already chosen.
                    position == mAdapter.pics.size + 2 -> Navigator.navigateToImageSelect(mActivity, 12 - mAdapter.pics.size, true)
                }
            }

        }
        recyclerView.adapter = mAdapter
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                layoutManager.requestLayout()
                // Positions 0 and 1 and position pics.size + 3 take both columns; every other item
                // takes one.
                return if (position == 0 || position == 1 || position == mAdapter.pics.size + 3) 2 else 1
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GridSpacingItemDecoration())
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(view, dx, dy)
                setUI(calcFraction(dy))
            }
        })
    }

    private fun calcFraction(dy: Int): Float {
        // onScrolled gives only deltas, so the offset is summed here and reset by the
        // image-selected handler.
        scrollY += dy
        return if (scrollY >= maxHeight) {
            1f
        } else if (scrollY <= 0) {
            0f
        } else {
            // The Int maxHeight is promoted to Float, e.g. scrollY 72 with maxHeight 144 gives
            // 0.5.
            scrollY / maxHeight
        }
    }

    private fun setUI(fraction: Float) {
        // mutate() gives the background its own state, so the alpha change does not reach other
        // users of the same drawable.
        titleBar.background.mutate().alpha = (255 * fraction).toInt()
        // A fraction of 0 gives text_red and 1 gives black, and values in between blend the two.
        val color = ArgbEvaluator().evaluate(fraction, resources.getColor(R.color.text_red), Color.BLACK) as Int
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        back.colorFilter = colorFilter
        forward.textColor = color
    }


    private lateinit var mAdapter: SxjPicListAdapter
    override fun initData() {
        addSubscription(EventBus.toObservable(PicListEvent::class.java).subscribe {
            mAdapter.pics.addAll(it.pics)
            mAdapter.notifyDataSetChanged()
            forward.visibility = View.VISIBLE
        })
        addSubscription(EventBus.toObservable(ImageSelectedEvent::class.java).subscribe { event ->
            val uri: Uri = event.uri
            // The last entry whose path matches is removed, and the index is -1 when nothing
            // matches.
            val findIndex = mAdapter.pics.withIndex().findLast { e -> e.value.path == uri.path }?.index ?: -1
            if (findIndex != -1) {
                mAdapter.pics.removeAt(findIndex)
            }
            // An empty list hides forward and refreshes everything; otherwise only the removed
            // cell and the picker cell are updated.
            if (mAdapter.pics.size == 0) {
                forward.visibility = View.INVISIBLE
                mAdapter.notifyDataSetChanged()
            } else if (findIndex != -1) {
                // The +2 skips the two header positions; the picker cell now sits at the new
                // pics.size + 2.
                mAdapter.notifyItemRemoved(findIndex + 2)
                mAdapter.notifyItemChanged(mAdapter.pics.size + 2)
            }
            // At four pictures or fewer, the offset is reset and the title bar goes back to
            // transparent.
            if (mAdapter.pics.size <= 4) {
                scrollY = 0f
                setUI(0f)
            }
        })
    }

    override fun initPresenter(): SxjApply2Presenter = SxjApply2Presenter(this)


    override fun onApplySuccess() {
        mProgress?.dismiss()
        DataManager.fetchUserInfo()
        DialogUtils.alertDialog(mActivity, getString(R.string.apply_sxj2_success), getString(R.string.apply_sxj2_success_desc), {})
        // The page is popped straight after the success alert is shown.
        exitPage()
    }

    override fun onUploadFail() {
        mProgress?.dismiss()
    }

    override fun onApplyFail() {
        back()
    }

    override fun onDestroy() {
        super.onDestroy()
        mProgress?.dismiss()
    }

    private fun showConfirmDialog() {
        // With no pictures there is nothing to lose, so the page closes without asking.
        if (mAdapter.pics.size == 0) {
            exitPage()
        } else {
            // The dialog is built on first use and reused afterwards; onDetach dismisses it.
            if (mConfirmDialog == null) {
                mConfirmDialog = DialogUtils.alertDialog(mActivity, getString(R.string.give_up_sxj_apply2),
                        getString(R.string.keep_on), getString(R.string.give_up), {}, {
                    exitPage()
                })
            }
            mConfirmDialog?.show()
        }
    }

    override fun onBackPressedSupport(): Boolean {
        showConfirmDialog()
        // Returning true consumes the back press, so only the confirm dialog can close the page.
        return true
    }

    override fun onDetach() {
        super.onDetach()
        mConfirmDialog?.dismiss()
    }

    //离开本页
    private fun exitPage() {
        pop()
    }

    /**
     * Set in initRecycler before any scroll event reads it.
     */
    private var maxHeight = 0

    private var scrollY = 0f
    private var mProgress: AlertDialog? = null
    private var mConfirmDialog: AlertDialog? = null
}
