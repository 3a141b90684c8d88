/*
 * Shows each PhotoFolderInfo as one TextView row formatted from its name and photo count. When a
 * row is tapped, its folder is reported to the listener, if one is set.
 */
package solvivan.org.homeba_cn.view.widgets.gallery

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import solvivan.org.homeba_cn.R

/**
 * 相册文件夹列表：名称和图片数，点击选择
 */
class PhotoFolderAdapter(private val context: Context, private val folders: List<PhotoFolderInfo>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onFolderSelected(photoFolderInfo: PhotoFolderInfo)
    }

    var listener: Listener? = null

    override fun getItemCount() = folders.size

    /**
     * The root of item_photo_folder must be a TextView, because onBindViewHolder casts itemView to
     * one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_folder, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A folder whose photos list is null is shown with a count of 0.
        val folder = folders[position]
        (holder.itemView as TextView).text = context.getString(R.string.photo_folder, folder.name, folder.photos?.size ?: 0)
        // The listener is read when the click happens, so one set after binding still receives
        // taps; while it is null, taps do nothing.
        holder.itemView.setOnClickListener { listener?.onFolderSelected(folder) }
    }
}
