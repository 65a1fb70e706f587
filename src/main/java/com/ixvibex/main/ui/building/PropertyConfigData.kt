package com.ixvibex.main.ui.building

data class PropertyConfigData(var list: List<PropertyConfigDataBean>) {
    /**
     * equals is overridden without hashCode, so hash-based collections may still treat two
     * equal-named entries as distinct.
     */
    class PropertyConfigDataBean(var id: Int, var name: String, var remark: String) {
        // Two entries are considered the same configuration when their names match
        override fun equals(other: Any?): Boolean {
            if (other is PropertyConfigDataBean) {
                return other.name == this.name
            }
            return false
        }
    }
}
