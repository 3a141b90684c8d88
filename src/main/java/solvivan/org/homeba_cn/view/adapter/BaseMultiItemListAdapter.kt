/*
 * Base for multi-type list adapters from BaseRecyclerViewAdapterHelper that runs AutoLayout
 * scaling on each item view before the library wraps it in a view holder.
 */
package solvivan.org.homeba_cn.view.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class BaseMultiItemListAdapter<T : MultiItemEntity, K : BaseViewHolder> : BaseMultiItemQuickAdapter<T, K>  {
    constructor(data: List<T>) : super(data)

    /**
     * Scaling comes before super so the holder is built around the already-resized view.
     */
    protected override fun createBaseViewHolder(view: View?): K {
        // Applies AutoLayout sizing to the item view
        com.zhy.autolayout.utils.AutoUtils.auto(view)
        return super.createBaseViewHolder(view)
    }
}
