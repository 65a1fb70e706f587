/*
 * Holds one fee item with an id that defaults to -1, a name and a fee, and can travel in a Parcel.
 * Equality and hashing rest on the name alone.
 */
package com.ixvibex.main.ui.building

import android.os.Parcel
import android.os.Parcelable

data class FeeTypeData(
    var id: Int = -1,
    var name: String,
    var fee: Float
) : Parcelable {

    /**
     * Lets callers pass name and fee positionally without an id.
     */
    constructor(name: String, fee: Float) : this(-1, name, fee)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes id, name and fee in this order; createFromParcel must read them back in the same
        // order.
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeFloat(fee)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other is FeeTypeData) {
            return other.name.equals(name)
        }
        return false
    }

    companion object CREATOR : Parcelable.Creator<FeeTypeData> {
        override fun createFromParcel(parcel: Parcel): FeeTypeData {
            // name is always written non-null, so the !! holds for parcels this class wrote.
            return FeeTypeData(parcel.readInt(), parcel.readString()!!, parcel.readFloat())
        }

        override fun newArray(size: Int): Array<FeeTypeData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Uses the name only, as equals does, so items equal by name share a hash code.
     */
    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "FeeTypeData(id=$id, name=$name, fee=$fee)"
    }
}
