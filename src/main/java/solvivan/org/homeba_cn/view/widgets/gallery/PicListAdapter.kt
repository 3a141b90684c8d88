/*
 * Shows a take-picture cell at position 0 followed by one cell per photo, so adapter position p
 * maps to pics[p - 1]. The layout resource id doubles as the view type, so onCreateViewHolder
 * inflates it directly. Taps go to the optional listener. The first cell asks for a new picture, a
 * photo's check mark reports its index in pics, and the rest of a photo cell asks for a preview.
 */
package solvivan.org.homeba_cn.view.widgets.gallery

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import solvivan.org.homeba_cn.R
import solvivan.org.homeba_cn.data.image.ImageLoader
import java.io.File

/**
 * 相册图片网格：第一格拍照，之后是图片；点图片预览，点右上角选中
 */
class PicListAdapter(private val context: Context, private val pics: List<PhotoInfo>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onTakePicture()
        fun onItemClick(position: Int)
        fun onPhotoPreview(photoInfo: PhotoInfo)
    }

    var listener: Listener? = null

    /**
     * One extra row for the camera cell, so an empty pics list still shows it.
     */
    override fun getItemCount() = pics.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) R.layout.item_take_picture else R.layout.item_pic

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position == 0) {
            view.setOnClickListener { listener?.onTakePicture() }
            // The camera cell has no image or check mark to bind.
            return
        }
        val photo = pics[position - 1]
        ImageLoader.displayFile(context, view.findViewById<ImageView>(R.id.ivPic), Uri.fromFile(File(photo.path)))
        // Selection is shown from the PhotoInfo flag at bind time; this adapter never changes the
        // flag itself.
        view.findViewById<View>(R.id.ivCheck).isSelected = photo.isSelected
        // adapterPosition is read at click time, so the index matches the current row; subtracting
        // one turns it into an index into pics.
        view.findViewById<View>(R.id.ivCheck).setOnClickListener { listener?.onItemClick(holder.adapterPosition - 1) }
        view.setOnClickListener { listener?.onPhotoPreview(photo) }
    }
}
