package com.ixvibex.main.ui.building

/**
 * The houses of the building floor by floor, as DATA_HOUSE_LIST returns them; tip is a notice for
 * the user, empty when there is none.
 */
class HouseListData(var houses: List<HousesBean> = listOf(), var tip: String = "") {

    /**
     * One floor: fn is the floor number and list holds its houses in display order.
     */
    class HousesBean(var fn: Int = 0, var list: List<ListBean> = listOf()) {

        /**
         * One house: s is its state (free, rented, end, limit, apply_go_on, go_on_ing, apply_back,
         * back_ing) and r its renter count; num, fee, s and r are updated in place from the screens
         * a house opens.
         */
        class ListBean(
            var id: String = "",
            var num: String = "",
            var fee: Float = 0f,
            var s: String = "",
            var r: Int = 0
        )
    }
}
