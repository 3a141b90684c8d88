/*
 * Binds each Discovery entry of a mixed feed to one of five row layouts, chosen by its itemType.
 * The base multi-item adapter inflates the layout registered in init for that type and then calls
 * convert. convert fills texts and images through ImageLoader, sets visibility, and attaches click
 * handlers that route through Navigator using the fragment passed in. Share-home rows show either
 * a cover image or an AVideoPlayer, goods rows fill up to three fixed slots, and date-title rows
 * format their release date through date. Because row views are recycled, several branches clear
 * or reset state left behind by the entry a view showed before.
 */
package solvivan.org.homeba_cn.view.adapter

import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Discovery
import solvivan.org.homeba_cn.data.domain.ShareHome
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.DateFormatter
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.utils.PriceFormatter
import solvivan.org.homeba_cn.view.base.SupportFragment
import solvivan.org.homeba_cn.view.widgets.AVideoPlayer
import solvivan.org.homeba_cn.view.widgets.ImageView43ForWidth
import solvivan.org.homeba_cn.view.widgets.SquareImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.textColor

/**
 * data is the list the base adapter renders. Every entry's itemType should be one of the numbers
 * registered in init, because convert has branches only for 0 to 4 and does nothing for any other
 * value.
 */
class DiscoveryAdapter(data: MutableList<Discovery>, val fragment: SupportFragment, val activity: AppCompatActivity) : BaseMultiItemListAdapter<Discovery, BaseViewHolder>(data) {


    companion object {
        /**
         * Passed to every AVideoPlayer.setUpVideo call as its tag argument.
         */
        val TAG = "DiscoveryAdapter"
    }

    //for video
    private var imageView: ImageView? = null
    private val gsyVideoOptionBuilder = GSYVideoOptionBuilder()
    private var videoBuilder = GSYVideoOptionBuilder()
    /**
     * Each addItemType call maps an itemType to a layout. The when branches in convert use the
     * same numbers, so a new type needs both a registration here and a branch there.
     */
    init {
        // Item types: 0 share home, 1 goods, 2 scene, 4 date title, 3 magazine
        addItemType(0, R.layout.item_explore_share_home)
        addItemType(1, R.layout.item_explore_goods)
        addItemType(2, R.layout.item_explore_scene)
        addItemType(4, R.layout.item_explore_date_title)
        addItemType(3, R.layout.item_explore_magazine)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // Replaces the imageView field with a new ImageView built from the parent's context each
        // time a holder is created. The holder itself still comes from the base implementation.
        imageView = ImageView(parent?.context)
        return super.onCreateDefViewHolder(parent, viewType)
    }


    override fun convert(helper: BaseViewHolder?, discovery: Discovery?) {
        // Both arguments are asserted non-null, so a null holder or entry throws
        // NullPointerException here instead of skipping the row.
        val view = helper!!.itemView
        val context = view.context
        when (discovery!!.itemType) {
            // Share home
            0 -> {
                // The main title and subtitle come from the Discovery wrapper, so they are set
                // even when shareHome is null and the rest of the row is left as it was.
                view.findViewById<TextView>(R.id.tvShareHomeMainTitle).text = discovery.title
                view.findViewById<TextView>(R.id.tvShareHomeMainSubTitle).text = discovery.sub_title
                val shareHome = discovery.shareHome
                if (shareHome != null) {
                    //Default image or video
                    ImageLoader.load(context, view.findViewById<ImageView>(R.id.shareHomeCover), shareHome.picture)
                    view.findViewById<TextView>(R.id.tvShareHomeTitle).text = shareHome.title
                    view.findViewById<TextView>(R.id.tvShareHomeSubTitle).text = shareHome.sub_title
                    val container = view.findViewById<LinearLayout>(R.id.tagsContainer)
                    // Without this, a recycled row would keep the tag views of its previous entry
                    // and the new tags would be appended after them.
                    container.removeAllViews()
                    if (shareHome.tags != null) {
                        for (tag in shareHome.tags!!) {
                            val textView = TextView(context)
                            textView.text = tag
                            textView.textSize = 10f
                            // setPadding and rightMargin take raw pixels, while textSize 10f is
                            // read as sp, so the chips scale differently on different screen
                            // densities.
                            textView.setPadding(24, 10, 24, 10)
                            textView.textColor = context.resources.getColor(R.color.white)
                            textView.background = context.resources.getDrawable(R.drawable.shape_rectangle_fill)
                            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            layoutParams.rightMargin = 20
                            textView.layoutParams = layoutParams
                            container.addView(textView)
                        }
                    }
                    // The whole row opens shareHome.url_schema. The video branch below passes the
                    // same navigation as its callback, so tapping either the row or the player
                    // leads to the same place.
                    view.setOnClickListener { Navigator.openUrlSchema(fragment, shareHome.url_schema, context) }

                    // Show the cover image for image items, the video player otherwise
                    if (TextUtils.equals(shareHome.picture_type, ShareHome.TYPE_IMG)) {
                        view.findViewById<ImageView>(R.id.shareHomeCover).visibility = View.VISIBLE
                        view.findViewById<AVideoPlayer>(R.id.video).visibility = View.GONE
                    } else {
                        view.findViewById<ImageView>(R.id.shareHomeCover).visibility = View.GONE
                        view.findViewById<AVideoPlayer>(R.id.video).visibility = View.VISIBLE
                        // Hands the player the video URL, this row's layoutPosition, the cover
                        // picture, TAG, and a callback that repeats the row's url_schema
                        // navigation.
                        view.findViewById<AVideoPlayer>(R.id.video).setUpVideo(shareHome.video_url, helper.layoutPosition, shareHome.picture, TAG, { Navigator.openUrlSchema(fragment, shareHome.url_schema, context) })
                    }
                }
            }
            // Goods
            1 -> {
                view.findViewById<TextView>(R.id.tvGoodCategoryName).text = discovery.title
                view.findViewById<TextView>(R.id.tvGoodsDesc).text = discovery.sub_title
                val goods = discovery.goods
                // Slots this row has no goods for stay empty, whatever row the recycled view showed before
                val goodsCount = goods?.size ?: 0
                // INVISIBLE keeps each slot's space, so the filled slots stay in place. For
                // example, with two goods, containers 1 and 2 are visible and container 3 is
                // hidden but still takes its width. Null goods counts as zero, which hides all
                // three slots.
                view.findViewById<LinearLayout>(R.id.goodsContainer1).visibility = if (goodsCount > 0) View.VISIBLE else View.INVISIBLE
                view.findViewById<LinearLayout>(R.id.goodsContainer2).visibility = if (goodsCount > 1) View.VISIBLE else View.INVISIBLE
                view.findViewById<LinearLayout>(R.id.goodsContainer3).visibility = if (goodsCount > 2) View.VISIBLE else View.INVISIBLE
                if (goods != null) {
                    if (goods.size>0){
                        view.findViewById<TextView>(R.id.tvGoodsName1).text = goods[0].title
                        // An exact float comparison: only a price of exactly 0.0f shows the
                        // price_uncertain text in the light color. The text color is set in both
                        // branches because a recycled TextView keeps whatever color it had last.
                        if(goods[0].price==0.0f){
                            view.findViewById<TextView>(R.id.tvGoodsPrice1).text = context.resources.getString(R.string.price_uncertain)
                            view.findViewById<TextView>(R.id.tvGoodsPrice1).textColor = context.resources.getColor(R.color.text_light)
                        }
                        else{
                            view.findViewById<TextView>(R.id.tvGoodsPrice1).text = PriceFormatter.format(goods[0].price)
                            view.findViewById<TextView>(R.id.tvGoodsPrice1).textColor = context.resources.getColor(R.color.text_dark1)
                        }

                        ImageLoader.load(context, view.findViewById<SquareImageView>(R.id.iv1), goods[0].picture, R.mipmap.img_placeholder_square)
                        // The listener captures this row's goods list. It opens the detail page
                        // for goods[0].id and logs an Umeng analytics event through MobclickAgent.
                        // Slots 2 and 3 below repeat the same pattern with index 1 and 2.
                        view.findViewById<LinearLayout>(R.id.goodsContainer1).setOnClickListener {
                            Navigator.toGoodsDetail(fragment, goods[0].id)
                            MobclickAgent.onEvent(fragment.activity,"event_02")
                        }
                    }
                    if (goods.size>1){
                        view.findViewById<TextView>(R.id.tvGoodsName2).text = goods[1].title
                        if(goods[1].price==0.0f){
                            view.findViewById<TextView>(R.id.tvGoodsPrice2).text = context.resources.getString(R.string.price_uncertain)
                            view.findViewById<TextView>(R.id.tvGoodsPrice2).textColor = context.resources.getColor(R.color.text_light)
                        }
                        else{
                            view.findViewById<TextView>(R.id.tvGoodsPrice2).text = PriceFormatter.format(goods[1].price)
                            view.findViewById<TextView>(R.id.tvGoodsPrice2).textColor = context.resources.getColor(R.color.text_dark1)
                        }
                        ImageLoader.load(context, view.findViewById<SquareImageView>(R.id.iv2), goods[1].picture, R.mipmap.img_placeholder_square)
                        view.findViewById<LinearLayout>(R.id.goodsContainer2).setOnClickListener {
                            Navigator.toGoodsDetail(fragment, goods[1].id)
                            MobclickAgent.onEvent(fragment.activity,"event_02")
                        }
                    }
                    if (goods.size>2){
                        view.findViewById<TextView>(R.id.tvGoodsName3).text = goods[2].title
                        if(goods[2].price==0.0f){
                            view.findViewById<TextView>(R.id.tvGoodsPrice3).text = context.resources.getString(R.string.price_uncertain)
                            view.findViewById<TextView>(R.id.tvGoodsPrice3).textColor = context.resources.getColor(R.color.text_light)
                        }
                        else{
                            view.findViewById<TextView>(R.id.tvGoodsPrice3).text = PriceFormatter.format(goods[2].price)
                            view.findViewById<TextView>(R.id.tvGoodsPrice3).textColor = context.resources.getColor(R.color.text_dark1)
                        }
                        ImageLoader.load(context, view.findViewById<SquareImageView>(R.id.iv3), goods[2].picture, R.mipmap.img_placeholder_square)
                        view.findViewById<LinearLayout>(R.id.goodsContainer3).setOnClickListener {
                            Navigator.toGoodsDetail(fragment, goods[2].id)
                            MobclickAgent.onEvent(fragment.activity,"event_02")
                        }
                    }
                    // Set only when goods is non-null. It opens the Discovery-level url_schema
                    // through the two-argument openUrlSchema overload, without a context.
                    view.findViewById<TextView>(R.id.tvMoreGoods).setOnClickListener { Navigator.openUrlSchema(fragment, discovery.url_schema) }
                }
            }
            // Scene
            2 -> {
                val scene = discovery.scene
                if (scene != null) {
                    val sb = StringBuilder()
                    // Each tag is followed by a slash, so the text always ends with one extra
                    // separator.
                    if (scene.tags != null) for (tag in scene.tags!!) {
                        sb.append(tag).append("/")
                    }
                    val tagsStr = sb.toString()
                    // Cleared first, so a scene with no tags does not show the tags of the entry
                    // this view held before.
                    view.findViewById<TextView>(R.id.tvTags).text = ""
                    if (!TextUtils.isEmpty(tagsStr) && tagsStr.length > 0) {
                        // Drops the trailing slash: tags [kitchen, bath] build "kitchen/bath/",
                        // and the view shows "kitchen/bath".
                        view.findViewById<TextView>(R.id.tvTags).text = tagsStr.substring(0, tagsStr.length - 1)
                    }
                    view.findViewById<TextView>(R.id.tvTitle).text = scene.title
                    view.findViewById<TextView>(R.id.tvSubTitle).text = scene.sub_title
                    ImageLoader.load(context, view.findViewById<ImageView>(R.id.ivAfter), scene.img_after)
                    ImageLoader.load(context, view.findViewById<ImageView>(R.id.ivBefore), scene.img_before)
                    view.setOnClickListener {
                        // A non-empty scene url_schema takes priority. When it is null or empty,
                        // the scene detail page is opened by scene id instead, and the title
                        // TextView is passed along with it.
                        if (!TextUtils.isEmpty(scene.url_schema)) {
                            Navigator.openUrlSchema(fragment, scene.url_schema, context)
                        } else {
                            Navigator.openSceneDetail(fragment, scene.id, view.findViewById<TextView>(R.id.tvTitle))
                        }
                    }
                    // The More button uses the Discovery entry's url_schema, not the scene's own
                    // url_schema.
                    view.findViewById<TextView>(R.id.tvSceneMore).setOnClickListener {
                        Navigator.openUrlSchema(fragment, discovery.url_schema, context)
                    }
                }
            }
            // Magazine
            3 -> {
                view.findViewById<TextView>(R.id.tvMagazineMainTitle).text = discovery.title
                view.findViewById<TextView>(R.id.tvMagazineSubTitle).text = discovery.sub_title
                val magazine = discovery.magazine
                if (magazine != null) {
                    ImageLoader.load(context, view.findViewById<ImageView43ForWidth>(R.id.ivMagazine), magazine.picture)
                    view.findViewById<TextView>(R.id.tvMagazineTitle).text = magazine.title
                    view.findViewById<TextView>(R.id.tvMagazineDesc).text = magazine.sub_title

                    //Append tags
                    val buffer = StringBuffer()
                    // Each tag becomes "#tag " with a trailing space, so tags [a, b] give "#a #b
                    // ".
                    if (magazine.tags != null) for (tag in magazine.tags!!) {
                        buffer.append("#").append(tag).append(" ")
                    }
                    // The visibility is set on both paths, so a recycled row hides the tags line
                    // when the list is null or empty.
                    if (magazine.tags != null && magazine.tags!!.size != 0) {
                        view.findViewById<TextView>(R.id.tvMagazineTags).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tvMagazineTags).text = buffer.toString()
                    } else {
                        view.findViewById<TextView>(R.id.tvMagazineTags).visibility = View.GONE
                    }
                    //Navigation
                    view.setOnClickListener { Navigator.openUrlSchema(fragment, magazine.url_schema) }
                }
            }
            // Date title
            4 -> {
                // date returns null when released_at is null or empty, which leaves tvDate blank.
                view.findViewById<TextView>(R.id.tvDate).text = date(discovery.released_at)
                view.findViewById<TextView>(R.id.tvWeek).text = discovery.week
            }
        }
    }
    /**
     * Returns null for null or empty input. Otherwise it runs DateFormatter.format and sizes fixed
     * character ranges in dp, because the second AbsoluteSizeSpan argument is true. Indices 0 to 1
     * are set to 20dp, and indices 3 to 4 and 6 to 7 to 15dp. The characters at indices 2 and 5
     * keep the TextView's size. The spans require the formatted string to have at least eight
     * characters; setSpan throws IndexOutOfBoundsException for a shorter one.
     */
    fun date(str: String?): SpannableString? {
        if (TextUtils.isEmpty(str)){
            return null
        }else{
            val result = DateFormatter.format(str!!)
            val spannableString = SpannableString(result)
            spannableString.setSpan(AbsoluteSizeSpan(20, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(15, true), 3, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(15, true), 6, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            return spannableString
        }

    }
}
