/*
 * Carries a house detail response, made of a code, a message and an optional DataBean payload, and
 * flattens it into an Android Parcel so it can be passed between components. HouseDetailData
 * writes its two strings and a presence int, then hands the parcel to DataBean. DataBean writes
 * its scalar fields in a fixed order, followed by two count-prefixed fee lists whose entries each
 * write themselves. Reading runs through each CREATOR and must consume values in exactly the order
 * they were written. Adding, removing or reordering a field therefore means changing the
 * constructor arguments, the Parcel constructor and writeToParcel together.
 */
package com.ixvibex.main.ui.building.data

import android.os.Parcel
import android.os.Parcelable

class HouseDetailData(
    var code: String = "",
    var message: String = "",
    var data: DataBean? = null
) : Parcelable {

    class DataBean(

        var  isFrist: Boolean = false,

        //房间号
        var houseLocation: String = "",

        //房间id
        var houseCode: String = "",

        //开始出租时间
        var startTime: String = "",

        //出租到期时间
        var endTime: String = "",

        //房间状态
        var liveStatus: String = "",

        //额外费用
        var extraFee: Float = 0f,

        //最后结算时间
        var lastTime: String = "",

        //合同链接
        var contractPath: String = "",

        //逾期次数
        var sumDelayTimes: String = "",

        //总申报次数
        var sumApplyTimes: String = "",

        //计费模式
        var feeDayType: String = "",

        //门牌号
        var houseNumber: String = "",

        //房间参考租金
        var rentFee: Float = 0f,

        //多付金额
        var extraCount: Int = 0,

        //房子类型
        var houseType: String = "",

        //房间面积
        var area: Float = 0f,

        //支付方式
        var payType: String = "",

        //租客总数
        var renterCount: Int = 0,

        //组客签名
        var isRenterSign: Boolean = false,

        var baseFees: MutableList<BaseFeesBean> = ArrayList(),

        var extraFees: MutableList<ExtraFeesBean> = ArrayList()
    ) : Parcelable {
        /**
         * Rebuilds a bean by reading values positionally, in the same order writeToParcel emits
         * them. Booleans come back as any nonzero int meaning true. Each !! holds because
         * writeToParcel only writes the non-null string fields.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt()!=0,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readFloat(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readFloat(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt()!=0,
            ArrayList<BaseFeesBean>().apply {
                // Each list is preceded by its size. For two base fees this reads 2, then two
                // name, amount and unit triples, before reading the extra fee count. A count of 0
                // leaves the list empty.
                repeat(parcel.readInt()) {
                    add(BaseFeesBean.CREATOR.createFromParcel(parcel))
                }
            },
            ArrayList<ExtraFeesBean>().apply {
                repeat(parcel.readInt()) {
                    add(ExtraFeesBean.CREATOR.createFromParcel(parcel))
                }
            }

        )

        /**
         * The flags argument is not used, and nested fee beans are always written with flags 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if(isFrist) 1 else 0)
            parcel.writeString(houseLocation)
            parcel.writeString(houseCode)
            parcel.writeString(startTime)
            parcel.writeString(endTime)
            parcel.writeString(liveStatus)
            parcel.writeFloat(extraFee)
            parcel.writeString(lastTime)
            parcel.writeString(contractPath)
            parcel.writeString(sumDelayTimes)
            parcel.writeString(sumApplyTimes)
            parcel.writeString(feeDayType)
            parcel.writeString(houseNumber)
            parcel.writeFloat(rentFee)
            parcel.writeInt(extraCount)
            parcel.writeString(houseType)
            parcel.writeFloat(area)
            parcel.writeString(payType)
            parcel.writeInt(renterCount)
            parcel.writeInt(if (isRenterSign) 1 else 0)
            // Writing the size before the elements lets the reader know where the base fee list
            // ends and the extra fee list begins.
            parcel.writeInt(baseFees.size)
            baseFees.forEach {
                    fee -> fee.writeToParcel(parcel,0)
            }
            parcel.writeInt(extraFees.size)
            extraFees.forEach {
                    fee -> fee.writeToParcel(parcel,0)
            }
        }

        /**
         * No file descriptors are written, so the content flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that Kotlin emits a static CREATOR field on DataBean, which Android's
         * Parcelable mechanism requires to rebuild instances.
         */
        companion object CREATOR : Parcelable.Creator<DataBean> {
            override fun createFromParcel(parcel: Parcel): DataBean {
                return DataBean(parcel)
            }

            override fun newArray(size: Int): Array<DataBean?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * One fee line holding a name, an amount and a unit, parcelled as string, float, string.
         */
        data class BaseFeesBean(
            var feeName: String = "",
            var fee: Float = 0f,
            var unit: String = ""
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readString()!!
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(feeName)
                parcel.writeFloat(fee)
                parcel.writeString(unit)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<BaseFeesBean> {
                override fun createFromParcel(parcel: Parcel): BaseFeesBean {
                    return BaseFeesBean(parcel)
                }

                override fun newArray(size: Int): Array<BaseFeesBean?> {
                    return arrayOfNulls(size)
                }
            }
        }


        /**
         * Same fields and parcel layout as BaseFeesBean, kept as a separate type for the extra
         * fees list.
         */
        data class ExtraFeesBean(
            var feeName: String = "",
            var fee: Float = 0f,
            var unit: String = ""
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readString()!!
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(feeName)
                parcel.writeFloat(fee)
                parcel.writeString(unit)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<ExtraFeesBean> {
                override fun createFromParcel(parcel: Parcel): ExtraFeesBean {
                    return ExtraFeesBean(parcel)
                }

                override fun newArray(size: Int): Array<ExtraFeesBean?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(message)
        // presence flag, then the nested bean inline
        val data = this.data
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HouseDetailData> {
        /**
         * Reads the two strings and then the presence int. A nonzero value means a DataBean
         * follows inline, while 0 leaves data null and reads nothing more, matching writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): HouseDetailData {
            return HouseDetailData(
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) DataBean.CREATOR.createFromParcel(parcel) else null
            )
        }

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * expects.
         */
        override fun newArray(size: Int): Array<HouseDetailData?> {
            return arrayOfNulls(size)
        }
    }


}
