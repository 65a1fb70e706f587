/*
 * Reserves a gap to the right of and below every item, including the last ones. When a colour is
 * set, it paints those gaps as strips so they look like dividers.
 */
package com.ixvibex.main.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves spaceH pixels right of and spaceV pixels below each item, painted in color when it is
 * not 0.
 */
class SpacesItemDecoration(
    private val spaceH: Int,
    private val spaceV: Int,
    color: Int = 0
) : RecyclerView.ItemDecoration() {

    private val mPaint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, spaceH, spaceV)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Colour 0 is fully transparent, so nothing is drawn.
        if (mPaint.color == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // For a child spanning 0–100 by 0–50 with spaceH 8 and spaceV 10, this paints 100–108
            // by 0–60, corner included, and the next call paints 0–100 by 50–60.
            c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + spaceH).toFloat(),
                (child.bottom + spaceV).toFloat(), mPaint)
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(),
                (child.bottom + spaceV).toFloat(), mPaint)
        }
    }
}
