// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter, which no registry here serves:
// a RecyclerView adapter that shows each added Section, in order, as its header then its items.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID

class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = LinkedHashMap<String, Section>()

    // A view type per (section class, layout, header or item), so recycled holders only ever go
    // back to sections that made the same kind of holder.
    private val viewTypes = HashMap<Triple<Class<*>, Int, Boolean>, Int>()
    private val typeOwners = HashMap<Int, Pair<Section, Boolean>>()

    /** Adds [section] after the existing ones and returns the key it is stored under. */
    fun addSection(section: Section): String {
        val key = UUID.randomUUID().toString()
        sections[key] = section
        return key
    }

    fun removeAllSections() = sections.clear()

    /** The sections by key, in display order; a copy, so changing it leaves the adapter as is. */
    val copyOfSectionsMap: Map<String, Section> get() = LinkedHashMap(sections)

    /** [VIEW_TYPE_HEADER] or [VIEW_TYPE_ITEM] for the row at [position]. */
    fun getSectionItemViewType(position: Int): Int =
        if (locate(position).second < 0) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM

    override fun getItemCount(): Int = sections.values.sumOf { it.sectionItemsTotal }

    override fun getItemViewType(position: Int): Int {
        val (section, index) = locate(position)
        val header = index < 0
        val layout = if (header) section.headerResourceId!! else section.itemResourceId
        val type = viewTypes.getOrPut(Triple(section.javaClass, layout, header)) { viewTypes.size }
        typeOwners[type] = section to header
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val (section, header) = typeOwners.getValue(viewType)
        val inflater = LayoutInflater.from(parent.context)
        return if (header) {
            section.getHeaderViewHolder(inflater.inflate(section.headerResourceId!!, parent, false))
        } else {
            section.getItemViewHolder(inflater.inflate(section.itemResourceId, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, index) = locate(position)
        if (index < 0) section.onBindHeaderViewHolder(holder) else section.onBindItemViewHolder(holder, index)
    }

    /** The section holding [position] and the item index in it, or -1 for its header. */
    private fun locate(position: Int): Pair<Section, Int> {
        var start = 0
        for (section in sections.values) {
            val total = section.sectionItemsTotal
            if (position < start + total) {
                val offset = position - start
                return section to if (section.hasHeader) offset - 1 else offset
            }
            start += total
        }
        throw IndexOutOfBoundsException("position $position, item count $start")
    }

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }
}
