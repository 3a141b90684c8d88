/*
 * Binds each ShareHome item into a recycled list row through convert, which the base list adapter
 * calls for each position. Every bind hides the main title, subtitle and both dividers, then fills
 * the cover, title, subtitle and a freshly rebuilt row of tag chips. The item's picture_type
 * decides whether the cover image or the AVideoPlayer is shown. A row click opens the share-home
 * detail for the item's id, and so does a click on the video player.
 */
package solvivan.org.homeba_cn.view.adapter

import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.widgets.AVideoPlayer

import com.chad.library.adapter.base.BaseViewHolder
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

import java.util.HashMap

import org.jetbrains.anko.textColor

class ShareHomeListAdapter(layoutResId: Int,
                           mData: MutableList<ShareHome>,
                           val fragment: SupportFragment,
                           val activity: AppCompatActivity,
                           val type: Int = 0) :
        BaseListAdapter<ShareHome, BaseViewHolder>(layoutResId, mData) {

    private lateinit var imageView: ImageView

    private val videoBuilder: GSYVideoOptionBuilder = GSYVideoOptionBuilder()

    var map = HashMap<Int, Long>()

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        imageView = ImageView(parent?.context)
        return super.onCreateDefViewHolder(parent, viewType)
    }

    /**
     * A null item returns early and leaves the row as the previous bind left it. Each visibility
     * is set on every call, because a row reused from an image item could otherwise keep its
     * player visible, and the reverse.
     */
    override fun convert(helper: BaseViewHolder?, shareHome: ShareHome?) {
        if (shareHome == null)
            return
        val view = helper!!.itemView
        val context = view.context

        view.findViewById<TextView>(R.id.tvShareHomeMainSubTitle).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvShareHomeMainTitle).visibility = View.GONE
        view.findViewById<View>(R.id.shareHomeTitledivider).visibility = View.GONE
        view.findViewById<View>(R.id.shareHomeTitledivider2).visibility = View.GONE

        view.findViewById<ImageView>(R.id.shareHomeCover).apply {
            ImageLoader.load(context, this, shareHome.picture)
        }

        view.findViewById<TextView>(R.id.tvShareHomeTitle).apply {
            text = shareHome.title
        }

        view.findViewById<TextView>(R.id.tvShareHomeSubTitle).apply {
            text = shareHome.sub_title
        }

        view.findViewById<LinearLayout>(R.id.tagsContainer).apply {
            // Clears the chips left by the row's previous item; without this a recycled row would
            // add the new tags after the old ones.
            removeAllViews()

            shareHome.tags?.forEach {
                TextView(context).apply {
                    text = it
                    textSize = 10f
                    // Padding and the right margin below are raw pixel values, since setPadding
                    // and LayoutParams take pixels, while the textSize of 10f is in sp.
                    setPadding(24, 10, 24, 10)
                    textColor = context.resources.getColor(R.color.white)
                    background = context.resources.getDrawable(R.drawable.shape_rectangle_fill)
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.rightMargin = 20
                    layoutParams = params
                }.also {
                    addView(it)
                }
            }

            // A null or empty tag list hides the whole container, so no empty strip takes up
            // space.
            visibility = if (shareHome.tags != null && shareHome.tags!!.isNotEmpty()) {
                View.VISIBLE
            } else View.GONE
        }
        // Hands the main title view and the tag container to the detail navigation along with the
        // item's id.
        view.setOnClickListener {
            Navigator.openShareHomeDetail(
                    fragment,
                    shareHome.id,
                    view.findViewById<TextView>(R.id.tvShareHomeMainTitle),
                    view.findViewById<LinearLayout>(R.id.tagsContainer)
            )
        }

        // Any picture_type other than TYPE_IMG takes the video branch, which hides the cover and
        // shows the player.
        if(TextUtils.equals(shareHome.picture_type,ShareHome.TYPE_IMG)){ //图片类型
            view.findViewById<ImageView>(R.id.shareHomeCover).apply { visibility=View.VISIBLE }
            view.findViewById<AVideoPlayer>(R.id.video).apply {visibility=View.GONE }
        } else{ //视频类型
            view.findViewById<ImageView>(R.id.shareHomeCover).apply { visibility=View.GONE }
            view.findViewById<AVideoPlayer>(R.id.video).apply {visibility=View.VISIBLE }


            // The player receives the video URL, the row's current layout position, the picture,
            // TAG and a callback that opens the same detail page as a click on the row.
            view.findViewById<AVideoPlayer>(R.id.video).setUpVideo(
                    shareHome.video_url,
                    helper.layoutPosition,
                    shareHome.picture,TAG
                    ,{Navigator.openShareHomeDetail( fragment,
                    shareHome.id)})

        }
    }

    companion object {
        /**
         * Passed to every setUpVideo call made by this adapter.
         */
        val TAG: String = "ShareHomeListAdapter"
    }
}
