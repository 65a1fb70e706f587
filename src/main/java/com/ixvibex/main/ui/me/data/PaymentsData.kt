/*
 * Models a response whose data holds a list of payment accounts and an optional WeChat entry. Each
 * account entry is Parcelable: writeToParcel writes the id and then six strings, and CREATOR reads
 * them back in that same order, so the two must change together.
 */
package com.ixvibex.main.ui.me.data

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class PaymentsData {
    var code: String? = null
    var data: DataBean? = null
    var message: String? = null

    class DataBean {
        /**
         * Starts as an empty list rather than null, so callers can iterate without a null check.
         */
        var list: MutableList<ListBean> = ArrayList()

        var wechat: WechatBean? = null

        class WechatBean {
            var paymentId = 0
            var img: String = ""
            var name: String = ""
        }

        class ListBean(
            var paymentId: Int = 0,
            var name: String = "",
            var account: String = "",
            var remark: String = "",
            var paymentType: String = "",
            var openBank : String = "",
            var bankName : String = ""
        ) : Parcelable {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(paymentId)
                dest.writeString(name)
                dest.writeString(account)
                dest.writeString(remark)
                dest.writeString(paymentType)
                dest.writeString(openBank)
                dest.writeString(bankName)
            }

            /**
             * Returns 0 because no field is a file descriptor.
             */
            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ListBean> = object : Parcelable.Creator<ListBean> {
                    override fun createFromParcel(source: Parcel): ListBean {
                        // A null string here fails on the !! check; parcels written by
                        // writeToParcel never hold one, since each written string comes from a
                        // non-null field.
                        return ListBean(
                            source.readInt(),
                            source.readString()!!,
                            source.readString()!!,
                            source.readString()!!,
                            source.readString()!!,
                            source.readString()!!,
                            source.readString()!!
                        )
                    }

                    // Returns an array of the given size filled with nulls, for the framework to
                    // fill in.
                    override fun newArray(size: Int): Array<ListBean?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
