package com.ixvibex.main

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays its children out left to right and starts a new line when the next one does not fit in the
 * row, like the search-history chips. It does not scroll; the RecyclerView wraps its content.
 */
class AutoLineFeedLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Auto-measure lets a wrap_content RecyclerView size itself from the laid-out children.
     */
    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Each pass places every item from scratch, since this manager never scrolls.
        detachAndScrapAttachedViews(recycler)
        val right = width - paddingRight
        var left = paddingLeft
        var top = paddingTop
        var lineHeight = 0
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Widths include decorations and margins, e.g. a 100px chip with 8px margins each side
            // takes 116px.
            val childWidth = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin
            val childHeight = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin
            // A child that does not fit goes to the next line, unless it is the first of its line.
            if (left + childWidth > right && left > paddingLeft) {
                left = paddingLeft
                // The new line starts below the tallest child of the line above.
                top += lineHeight
                lineHeight = 0
            }
            layoutDecoratedWithMargins(child, left, top, left + childWidth, top + childHeight)
            left += childWidth
            lineHeight = maxOf(lineHeight, childHeight)
        }
    }
}
