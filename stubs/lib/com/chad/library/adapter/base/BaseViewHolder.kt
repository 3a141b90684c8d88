// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves: only the members this app calls.
package com.chad.library.adapter.base

import android.support.v7.widget.RecyclerView
import android.view.View

// the app reads only itemView and the positions of RecyclerView.ViewHolder
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
