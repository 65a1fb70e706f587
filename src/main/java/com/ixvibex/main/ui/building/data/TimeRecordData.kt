/*
 * Models a response envelope with a code, a message and a list of fee entries, where each entry is
 * Parcelable so it can be passed between Android components.
 */
package com.ixvibex.main.ui.building.data

import android.os.Parcel
import android.os.Parcelable

class TimeRecordData {
    var code: String? = null
    var message: String? = null
    var data = ArrayList<DataBean>()

    data class DataBean(
        var fee: Float = 0f,
        var name: String = "",
        var type: String = "",
        var id: Int = 0,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        // Fields are written in the order fee, name, type, id, and createFromParcel reads them in
        // the same order, so both must change together.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeFloat(fee)
            parcel.writeString(name)
            parcel.writeString(type)
            parcel.writeInt(id)
        }

        companion object CREATOR : Parcelable.Creator<DataBean> {
            override fun createFromParcel(parcel: Parcel): DataBean {
                // A null string read back becomes an empty string.
                return DataBean(
                    parcel.readFloat(),
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<DataBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
