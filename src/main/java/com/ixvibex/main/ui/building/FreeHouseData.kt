package com.ixvibex.main.ui.building

/**
 * The vacant houses of the building, as DATA_FREE_HOUSE_LIST returns them: grouped by house type,
 * then by floor.
 */
class FreeHouseData(var houses: List<HousesBean> = listOf()) {

    /**
     * Every parameter has a default, so Kotlin gives a no-arg constructor and Gson leaves fields
     * the reply omits at these values.
     */
    class HousesBean(var houseType: String = "", var floors: List<FloorsBean> = listOf()) {

        /**
         * One floor: fn is the floor number and list holds its houses.
         */
        class FloorsBean(var fn: Int = 0, var list: List<ListBean> = listOf()) {

            /**
             * One house: s is its state (free, rented, end, limit).
             */
            class ListBean(
                var id: String = "",
                var num: String = "",
                var fee: Float = 0f,
                var s: String = ""
            )
        }
    }
}
