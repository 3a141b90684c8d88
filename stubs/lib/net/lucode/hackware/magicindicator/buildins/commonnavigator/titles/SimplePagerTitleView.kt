// Stand-in for MagicIndicator 1.5.0 (net.lucode.hackware.magicindicator), which no registry serves: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** A text title in the normal colour, or the selected colour while its page is selected. */
open class SimplePagerTitleView(context: Context) : TextView(context), IPagerTitleView {
    private var mSelectedColor = 0
    private var mNormalColor = 0

    init {
        gravity = Gravity.CENTER
        setSingleLine()
    }

    fun setSelectedColor(selectedColor: Int) {
        mSelectedColor = selectedColor
    }

    fun setNormalColor(normalColor: Int) {
        mNormalColor = normalColor
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(mSelectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(mNormalColor)
    }
}
