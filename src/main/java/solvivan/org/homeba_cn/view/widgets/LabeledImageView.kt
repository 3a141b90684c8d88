/*
 * Draws the image as usual, then paints the contentDescription on top of it in the middle, using
 * an 11sp horizontally centred paint.
 */
package solvivan.org.homeba_cn.view.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import solvivan.org.homeba_cn.R

/**
 * 只靠图片表示的按钮（返回、分享、喜欢等）：在图片上居中写出它的 contentDescription
 */
class LabeledImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = resources.getColor(R.color.text_dark)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no description, only the image is drawn.
        val word = contentDescription ?: return
        // Baseline that centres the glyphs vertically. Ascent is negative, so subtracting half of
        // ascent plus descent puts the baseline below mid-height by half the text box.
        val baseline = height / 2f - (paint.ascent() + paint.descent()) / 2
        canvas.drawText(word, 0, word.length, width / 2f, baseline, paint)
    }
}
