/*
 * Binds each Scene to a row showing its tags, title, subtitle and before/after images, and opens
 * the scene detail screen through Navigator when the row is tapped.
 */
package solvivan.org.homeba_cn.view.adapter

import android.widget.TextView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.domain.Scene
import solvivan.org.homeba_cn.data.image.ImageLoader
import solvivan.org.homeba_cn.utils.Navigator
import solvivan.org.homeba_cn.view.base.SupportFragment
import com.chad.library.adapter.base.BaseViewHolder

class SceneListAdapter(
        item: Int,
        mData: MutableList<Scene>,
        val frag: SupportFragment
) : BaseListAdapter<Scene, BaseViewHolder>(item, mData) {

    override fun convert(helper: BaseViewHolder?, scene: Scene?) {
        if (scene == null) return
        val itemView = helper!!.itemView
        val context = itemView.context

        // join tags with "/" and drop the trailing separator
        val tagsBuilder = StringBuilder()
        scene.tags?.forEach {
            tagsBuilder.append(it).append("/")
        }
        val tags = tagsBuilder.toString()
        // The tags view is cleared first so a recycled row never keeps an earlier scene's tags
        // when this scene has none or a null list.
        itemView.findViewById<TextView>(R.id.tvTags).text = ""
        if (tags.isNotEmpty()) {
            // Example: tags [a, b] build "a/b/", and cutting the last character gives "a/b".
            itemView.findViewById<TextView>(R.id.tvTags).text =
                    tags.substring(0, tags.length - 1)
        }

        itemView.findViewById<TextView>(R.id.tvTitle).text = scene.title
        itemView.findViewById<TextView>(R.id.tvSubTitle).text = scene.sub_title

        ImageLoader.load(
                context,
                itemView.findViewById(R.id.ivAfter),
                scene.img_after
        )

        ImageLoader.load(
                context,
                itemView.findViewById(R.id.ivBefore),
                scene.img_before
        )

        itemView.setOnClickListener {
            // The click handler captures this scene, so each rebind replaces it with the current
            // item's id.
            Navigator.openSceneDetail(frag, scene.id)
        }
    }
}
