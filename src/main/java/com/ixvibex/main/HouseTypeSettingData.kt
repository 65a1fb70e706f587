/*
 * A house type entry with a count, a name and a default flag, parcelable so it can be passed
 * between components. Equality compares houseType alone, so two entries with different counts or
 * flags count as equal. The parcel form holds count, houseType and the flag as an int, in that
 * order, and createFromParcel reads them back in the same order.
 */
package com.ixvibex.main

import android.os.Parcel
import android.os.Parcelable

data class HouseTypeSettingData(
    var count: Int,
    var houseType: String?,
    var default: Boolean = false
) : Parcelable {
    /**
     * Count and default are ignored when comparing.
     */
    override fun equals(other: Any?): Boolean {
        return this.houseType == (other as HouseTypeSettingData).houseType
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeString(houseType)
        // The boolean is stored as 1 or 0.
        parcel.writeInt(if (default) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<HouseTypeSettingData> {
        override fun createFromParcel(parcel: Parcel): HouseTypeSettingData {
            // The read order must match the order used in writeToParcel.
            return HouseTypeSettingData(parcel.readInt(), parcel.readString(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<HouseTypeSettingData?> {
            return arrayOfNulls(size)
        }
    }
}
