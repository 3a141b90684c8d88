/*
 * Shows a picker for device photos: a three-column grid of the photos in one folder, and a folder
 * list that slides down from above to switch folders. The caller picks single or multiple
 * selection and an optional cap through instance(), and handleArguments reads those flags back.
 * Grid taps, folder picks and PicSelectEvent messages from the preview screen all update the same
 * shared state: the isSelected flags in mPics, mSelectedPics, lasSelected and the enabled state of
 * tvFinish. The finish button passes the result to the activity's handleSelectResult.
 */
package solvivan.org.homeba_cn.view.widgets.gallery

import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.event.PicSelectEvent
import solvivan.org.homeba_cn.data.net.rx.EventBus
import solvivan.org.homeba_cn.presenter.BasePresenter
import solvivan.org.homeba_cn.utils.LogUtils
import solvivan.org.homeba_cn.utils.ToastUtils
import solvivan.org.homeba_cn.view.base.BaseFragment
import solvivan.org.homeba_cn.view.interfaces.BaseView
import kotlinx.android.synthetic.main.fragment_pic_list.*

class PicListFragment : BaseFragment<GalleryActivity, BasePresenter<BaseView>>() {

    // In multi-select mode, taps toggle photos in and out of mSelectedPics. Otherwise at most one
    // photo, tracked by lasSelected, stays selected.
    private var needsMultiSelect: Boolean = false

    override val resId: Int
        get() = R.layout.fragment_pic_list

    override fun handleArguments(args: Bundle) {
        needsMultiSelect = args.getBoolean("needs_multi_select")
        needsSum = args.getInt("needs_sum")
    }

    // Finish starts disabled because nothing is selected yet. Every notifyItemChanged here uses
    // the mPics index plus one, because adapter positions are one past mPics indexes.
    override fun initView(view: View, savedInstanceState: Bundle?) {
        pics.layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        tvFinish.isEnabled = false
        picListAdapter = PicListAdapter(activity, mPics)
        picListAdapter.listener = object : PicListAdapter.Listener {
            override fun onTakePicture() {
                preTakePicture()
            }

            override fun onItemClick(position: Int) {
                if (needsMultiSelect) {
                    // The cap only blocks adding photos, never removing them. With needsSum 12 and
                    // 12 photos chosen, tapping an unselected photo shows a toast, but tapping a
                    // selected one still deselects it. needsSum -1 means no cap.
                    if (needsSum != -1 && mSelectedPics.size >= needsSum && !mPics[position].isSelected)
                        ToastUtils.toast(R.string.please_at_moset_twelve_pics)
                    else {
                        val photoInfo = mPics[position]
                        photoInfo.isSelected = !photoInfo.isSelected
                        picListAdapter.notifyItemChanged(position + 1)
                        if (photoInfo.isSelected)
                            mSelectedPics.add(photoInfo)
                        else
                            mSelectedPics.remove(photoInfo)

                        // The counter and both views are enabled only while at least one photo is
                        // chosen.
                        tvSelected.text = "(" + mSelectedPics.size.toString() + ")"

                        if (mSelectedPics.size > 0) {
                            tvFinish.isEnabled = true
                            tvSelected.isEnabled = true
                        } else {
                            tvFinish.isEnabled = false
                            tvSelected.isEnabled = false
                        }
                    }
                } else {
                    // Clears the previous single choice. Example: lasSelected 3 and a tap on 5
                    // unselects photo 3, refreshes adapter position 4, then toggles photo 5 and
                    // refreshes position 6.
                    if (lasSelected != -1 && lasSelected != position) {
                        mPics[lasSelected].isSelected = false
                        picListAdapter.notifyItemChanged(lasSelected + 1)
                    }

                    val photoInfo = mPics[position]
                    photoInfo.isSelected = !photoInfo.isSelected
                    picListAdapter.notifyItemChanged(position + 1)

                    lasSelected = position

                    // Tapping the chosen photo again toggles it off. lasSelected keeps its index,
                    // but finish becomes disabled, so the finish click never reads a deselected
                    // entry.
                    tvFinish.isEnabled = photoInfo.isSelected
                }
            }

            override fun onPhotoPreview(photoInfo: PhotoInfo) {
                start(PicPreviewFragment.newInstance(photoInfo))
            }
        }
        pics.adapter = picListAdapter
        pics.addItemDecoration(DividerGridItemDecoration(activity, R.drawable.divider_bg_white))
        pics.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView?, dx: Int, dy: Int) {
                // Dragging the grid while the folder list is open closes the list. Fling or idle
                // scroll states do not close it.
                if (view != null && view.scrollState == RecyclerView.SCROLL_STATE_DRAGGING && isShown)
                    toggleFolderView()
                super.onScrolled(view, dx, dy)
            }
        })
        folders.layoutManager = LinearLayoutManager(activity)
        val photoFolderAdapter = PhotoFolderAdapter(activity, mPicFolders)
        photoFolderAdapter.listener = object : PhotoFolderAdapter.Listener {
            override fun onFolderSelected(photoFolderInfo: PhotoFolderInfo) {
                // lasSelected indexes mPics: find the selected photo in the new list, or unselect it if the folder lacks it
                val selected = mPics.getOrNull(lasSelected)
                // photos must be non-null here, because the list is dereferenced with !!.
                mPics.clear()
                mPics.addAll(photoFolderInfo.photos!!)
                lasSelected = mPics.indexOf(selected)
                if (selected != null && lasSelected == -1) {
                    selected.isSelected = false
                    tvFinish.isEnabled = false
                }
                picListAdapter.notifyDataSetChanged()
                // Choosing a folder also closes the folder panel.
                toggleFolderView()
            }
        }
        folders.adapter = photoFolderAdapter
        cancel.setOnClickListener { back() }
        finish.setOnClickListener {
            // Finish acts only while tvFinish is enabled. In single mode this means lasSelected
            // points at a selected photo in mPics.
            if (tvFinish.isEnabled)
                if (needsMultiSelect)
                    mActivity.handleSelectResult(mSelectedPics)
                else
                    mActivity.handleSelectResult(listOf(mPics[lasSelected]))
            else
                ToastUtils.toast(R.string.please_choose_a_pic)
        }
        gallery.setOnClickListener { toggleFolderView() }

        // Once the folder list is measured, move its container up by that height to hide it
        folders.post {
            // measure(0, 0) passes unspecified size specs, so the list reports the full height of
            // all its rows. The container is then moved up by that height, which matches isShown
            // starting as false.
            folders.measure(0, 0)
            folderHeight = folders.measuredHeight
            LogUtils.info("folderHeight:" + folderHeight)
            folderContainer.translationY = (-folderHeight).toFloat()
        }
    }

    val mPics = ArrayList<PhotoInfo>()
    val mPicFolders = ArrayList<PhotoFolderInfo>()
    private lateinit var picListAdapter: PicListAdapter

    // Index into mPics of the single-mode choice, or -1 when none.
    var lasSelected = -1
    private var mSelectedPics = ArrayList<PhotoInfo>()

    // Opens the camera through the activity at once if CAMERA is already granted (or on SDK levels
    // below JELLY_BEAN). Otherwise it only asks the activity to request the permission.
    fun preTakePicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ContextCompat.checkSelfPermission(activity,
                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            mActivity.requestPermission(android.Manifest.permission.CAMERA,
                    getString(R.string.permission_camera_rationale), 102)
        else
            mActivity.doTakePicture()
    }

    override fun initData() {
        // Photos load here only when read access is already granted. Otherwise this call only
        // starts the permission request through the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            mActivity.requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale), 100)
        else
            getPhotos()


        // The write-storage request is independent of the read check above, and photo loading here
        // does not wait on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            mActivity.requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_write_storage_rationale), 101)

        addSubscription(EventBus.toObservable(PicSelectEvent::class.java)
                .subscribe { it ->
                    val photoInfo = it.photoInfo
                    // Matches by id, because the event may carry a different PhotoInfo instance
                    // than the one in mPics. If the photo is not in the current folder, index
                    // stays -1 and no grid row is refreshed.
                    val index = mPics.indexOfLast { picInfo -> photoInfo.id == picInfo.id }
                    if (index != -1) {
                        mPics[index].isSelected = photoInfo.isSelected
                        picListAdapter.notifyItemChanged(index + 1)
                    }

                    if (needsMultiSelect) {
                        if (photoInfo.isSelected)
                            mSelectedPics.add(photoInfo)
                        else
                            mSelectedPics.remove(photoInfo)

                        tvSelected.text = "(" + mSelectedPics.size.toString() + ")"

                        if (mSelectedPics.size > 0) {
                            tvFinish.isEnabled = true
                            tvSelected.isEnabled = true
                        } else {
                            tvFinish.isEnabled = false
                            tvSelected.isEnabled = false
                        }
                    } else {
                        // In single mode, an event for a photo outside the current list still
                        // clears the old choice and sets lasSelected to -1.
                        if (lasSelected != -1 && lasSelected != index) {
                            mPics[lasSelected].isSelected = false
                            picListAdapter.notifyItemChanged(lasSelected + 1)
                        }

                        lasSelected = index

                        tvFinish.isEnabled = photoInfo.isSelected
                    }
                })
    }

    // Fills mPics with the first folder's photos, or leaves it empty when no folders exist or that
    // folder has null photos. mPicFolders is appended to, not cleared, before the refresh runs on
    // the UI thread.
    fun getPhotos() {
        mPics.clear()
        val photoFolders = PhotoFolderLoader.load(activity)
        LogUtils.debugDefaultTag("---" + photoFolders.size)
        mPicFolders.addAll(photoFolders)
        if (photoFolders.size > 0 && photoFolders.get(0).photos != null)
            mPics.addAll(photoFolders.get(0).photos!!)
        activity.runOnUiThread(PostRefreshRunnable(this))
    }


    // -1 means no upper limit on multi-selection.
    private var needsSum: Int = -1

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var anim: ValueAnimator? = null
    // Set after the first layout pass in initView. Until then, toggling animates over a distance
    // of 0.
    private var folderHeight: Int = 0
    private var isShown: Boolean = false

    // Flips isShown first, so the update listener and the arrow icon both act on the new state.
    // Example with folderHeight 300: when opening, translationY runs from -300 at fraction 0 to 0
    // at fraction 1. When closing, it runs from 0 to -300.
    fun toggleFolderView() {
        isShown = !isShown
        if (anim == null) {
            anim = ValueAnimator.ofFloat(0f, 1f)
            anim!!.duration = 200
        }
        anim!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                if (isShown) {
                    folderContainer.translationY = (animator.animatedFraction - 1) * folderHeight
                } else {
                    folderContainer.translationY = (-animator.animatedFraction) * folderHeight
                }
            }
        })
        val drawable: Drawable
        // The up arrow marks the closed panel and the down arrow the open one.
        if (!isShown) {
            drawable = resources.getDrawable(R.drawable.icon_arrow_up)
        } else {
            drawable = resources.getDrawable(R.drawable.icon_arrow_down)
        }
        // Compound drawables need explicit bounds, so bounds are set from the drawable's intrinsic
        // minimum size.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        gallery.setCompoundDrawables(null, null, drawable, null)
        anim?.start()
    }


    companion object {
        /**
         * The bundle keys must match those read in handleArguments. Pass -1 as needsSum for no
         * selection cap.
         */
        fun instance(needsMultiSelect: Boolean, needsSum: Int): PicListFragment {
            val args = Bundle()
            args.putBoolean("needs_multi_select", needsMultiSelect)
            args.putInt("needs_sum", needsSum)
            val fragment = PicListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
