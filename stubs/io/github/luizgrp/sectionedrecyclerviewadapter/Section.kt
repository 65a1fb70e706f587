// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter, which no registry here serves:
// one block of a SectionedRecyclerViewAdapter, an optional header followed by its content items.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class Section(sectionParameters: SectionParameters) {
    internal val itemResourceId: Int = sectionParameters.itemResourceId
    internal val headerResourceId: Int? = sectionParameters.headerResourceId
    internal val hasHeader: Boolean get() = headerResourceId != null

    /** Property form of [getContentItemsTotal], as subclasses read it. */
    val contentItemsTotal: Int
        @JvmName("contentItemsTotalValue") get() = getContentItemsTotal()

    /** Rows this section takes in the adapter: the header, if any, plus the content items. */
    internal val sectionItemsTotal: Int get() = getContentItemsTotal() + if (hasHeader) 1 else 0

    abstract fun getContentItemsTotal(): Int

    abstract fun getItemViewHolder(view: View): RecyclerView.ViewHolder

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    open fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder =
        throw UnsupportedOperationException("${javaClass.name} has a header layout but no getHeaderViewHolder")

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {}
}
