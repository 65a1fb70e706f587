// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter, which no registry here serves:
// the layouts a Section inflates for its header (optional) and its items.
package io.github.luizgrp.sectionedrecyclerviewadapter

import androidx.annotation.LayoutRes

class SectionParameters private constructor(
    @LayoutRes val itemResourceId: Int,
    @LayoutRes val headerResourceId: Int?
) {
    class Builder internal constructor() {
        private var itemResourceId = 0
        private var headerResourceId: Int? = null

        fun itemResourceId(@LayoutRes id: Int) = apply { itemResourceId = id }

        fun headerResourceId(@LayoutRes id: Int) = apply { headerResourceId = id }

        fun build(): SectionParameters {
            require(itemResourceId != 0) { "itemResourceId is required" }
            return SectionParameters(itemResourceId, headerResourceId)
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
