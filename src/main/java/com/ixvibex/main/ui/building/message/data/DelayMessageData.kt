/*
 * Carries a page of delayed-message entries, with page and count totals, across Android Parcel
 * boundaries. writeToParcel writes the list size, then each bean's nine strings, then totalPage
 * and totalCount. The Parcel constructor reads them back in that same order, so any change to the
 * fields must be made on both sides. Each level has a CREATOR that the Parcelable framework calls
 * to rebuild instances.
 */
package com.ixvibex.main.ui.building.message.data

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class DelayMessageData constructor(
    var list: List<DelayMessageDataBean>,
    var totalPage: Int,
    var totalCount: Int
) : Parcelable {

    /**
     * Reading totalPage before the beans would misalign every later value; a size of 0 skips the
     * loop and leaves an empty list.
     */
    constructor(parcel: Parcel) : this(
		// list is written as its size followed by each bean
		parcel.readInt().let { size ->
			ArrayList<DelayMessageDataBean>(size).also { beans ->
				repeat(size) {
					beans.add(DelayMessageDataBean.CREATOR.createFromParcel(parcel))
				}
			}
		},
		parcel.readInt(),
		parcel.readInt()
	) {
	}
	

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(list.size)
		list.forEach {
			// Beans are written inline with no separators, so the reader relies on the count
			// written just before them.
			it.writeToParcel(parcel,0)
		}
		
		parcel.writeInt(totalPage)
		parcel.writeInt(totalCount)
	}

	class DelayMessageDataBean constructor(
		var msgId:String,
		var reason: String,
		var status: String,
		var setupTime: String,
		var delayTime: String,
		var endTime: String,
		var delayDays : String,
		var houseNumber: String,
		var handleTime : String
	) : Parcelable {
		/**
		 * Reads the strings in the order writeToParcel writes them, msgId first and handleTime
		 * last.
		 */
		constructor(parcel: Parcel) : this(
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString()
		) {
		}

		override fun describeContents(): Int {
			return 0
		}

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeString(msgId)
			parcel.writeString(reason)
			parcel.writeString(status)
			parcel.writeString(setupTime)
			parcel.writeString(delayTime)
			parcel.writeString(endTime)
			parcel.writeString(delayDays)
			parcel.writeString(houseNumber)
			parcel.writeString(handleTime)
		}

		
		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<DelayMessageDataBean> =
				object : Parcelable.Creator<DelayMessageDataBean> {
					override fun createFromParcel(parcel: Parcel): DelayMessageDataBean {
						return DelayMessageDataBean(parcel)
					}

					override fun newArray(size: Int): Array<DelayMessageDataBean?> {
						return arrayOfNulls(size)
					}
				}
		}
	}

	

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<DelayMessageData> =
			object : Parcelable.Creator<DelayMessageData> {
				override fun createFromParcel(parcel: Parcel): DelayMessageData {
					return DelayMessageData(parcel)
				}

				override fun newArray(size: Int): Array<DelayMessageData?> {
					return arrayOfNulls(size)
				}
			}
	}
}
