/*
 * RecyclerView adapter for a picture picker. Positions 0 and 1 are fixed header rows, then one
 * ImageView per Uri in pics, then an add tile. Every row reports clicks by position, and the
 * caller maps positions back to the list.
 */
package solvivan.org.homeba_cn.view.adapter

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.image.ImageLoader

/**
 * 分享家申请的图片：两行头部（题图、说明），已选的图片，最后是添加图片；点击时回调位置
 */
class SxjPicListAdapter(val pics: MutableList<Uri>, private val onClick: (Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Two header rows, one row per picture and the add tile: 2 pictures give 5 items.
     */
    override fun getItemCount() = pics.size + 3

    /**
     * Layout ids double as view types, so onCreateViewHolder inflates the type it is given.
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 -> R.layout.item_sxj_header
        position == 1 -> R.layout.item_sxj_tip
        else -> R.layout.item_sxj_pic
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // Header rows need no binding beyond the click listener.
        if (position >= 2) {
            // With 2 pictures, positions 2 and 3 show pics[0] and pics[1], and position 4 is the
            // add tile.
            if (position < pics.size + 2) {
                // The root view of the pic layout must be an ImageView for this cast.
                ImageLoader.displayFile(view.context, view as ImageView, pics[position - 2])
            } else {
                (view as ImageView).setImageResource(R.drawable.icon_add_pic)
            }
        }
        // adapterPosition is read on click, so the caller gets the current position; header rows
        // report 0 and 1 as well.
        view.setOnClickListener { onClick(holder.adapterPosition) }
    }
}
