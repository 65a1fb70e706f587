/*
 * Parcelable model for a response with a code, a message and a list of DataBean entries, each
 * holding an optional id, a name and a remark. writeToParcel and the Parcel constructors must keep
 * the same field order. The list is written as a count, followed by each bean through its own
 * writeToParcel and CREATOR.
 */
package com.ixvibex.main.ui.building.data

import android.os.Parcel
import android.os.Parcelable

data class CustomDetailPropertyData(
    var code: String = "",
    var message: String = "",
    var data: ArrayList<DataBean> = arrayListOf()
):Parcelable{
    /**
     * Fields are read in write order: code, message, then the count that says how many beans to
     * rebuild. readString()!! throws if a null string comes back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        ArrayList<DataBean>().apply {
            repeat(parcel.readInt()) {
                add(DataBean.CREATOR.createFromParcel(parcel))
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(message)
        parcel.writeInt(data.size)
        for (bean in data) {
            bean.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    data class DataBean(
        var id: Int? = 0,
        var name: String = "",
        var remark: String = ""
    ):Parcelable {
        /**
         * The id is read only when the preceding flag is non-zero, matching writeToParcel. An id
         * of 7 is written as 1 then 7, and a null id as a single 0.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()!!,
            parcel.readString()!!
        ) {

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                // A leading flag marks whether an id follows
                val beanId = id
                if (beanId != null) {
                    writeInt(1)
                    writeInt(beanId)
                } else {
                    writeInt(0)
                }
                writeString(name)
                writeString(remark)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DataBean> {
            override fun createFromParcel(parcel: Parcel): DataBean {
                return DataBean(parcel)
            }

            override fun newArray(size: Int): Array<DataBean?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Equality looks only at name and remark, so beans that differ only in id compare equal.
         */
        override fun equals(other: Any?): Boolean {
            return other is DataBean && name == other.name && remark == other.remark
        }
    }

    companion object CREATOR : Parcelable.Creator<CustomDetailPropertyData> {
        override fun createFromParcel(parcel: Parcel): CustomDetailPropertyData {
            return CustomDetailPropertyData(parcel)
        }

        override fun newArray(size: Int): Array<CustomDetailPropertyData?> {
            return arrayOfNulls(size)
        }
    }
}
