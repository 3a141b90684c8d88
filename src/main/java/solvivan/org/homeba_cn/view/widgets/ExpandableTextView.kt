/*
 * A TextView that switches between a four-line cap and no cap on each click. isExpanded can be
 * read from outside, but only the click handler changes it.
 */
package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * 收起时只显示前几行，点击展开全部，再点击收起
 */
class ExpandableTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val collapsedLines = 4
    var isExpanded = false
        private set

    init {
        maxLines = collapsedLines
        setOnClickListener {
            isExpanded = !isExpanded
            // Int.MAX_VALUE lifts the line limit. Setting another click listener replaces this
            // toggle.
            maxLines = if (isExpanded) Int.MAX_VALUE else collapsedLines
        }
    }
}
