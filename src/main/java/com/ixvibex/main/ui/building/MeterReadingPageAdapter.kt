/*
 * Drives a two-page RecyclerView: page 0 is a manual meter-reading screen and page 1 an
 * automatic-reading screen that offers a call to customer service. setData stores a
 * MeterReadingData and rebinds, after which the manual page shows only the fee types present, the
 * current time and the reminder-day state. Checking a fee type in the radio group records it in
 * mFeeType, which the start button later uses to open either the record screen or the settings
 * screen. Reminder changes go through requestRemind, which posts to the server and, once accepted,
 * writes the new day into mData and rebinds.
 */
package com.ixvibex.main.ui.building

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.building.message.MeterReadingData
import com.ixvibex.main.utils.Toast
import com.permissionx.guolindev.PermissionX

/**
 * getItemCount is fixed at 2 and getItemViewType returns the position, so the view type equals the
 * page index, which both indexes PAGE_LAYOUT and chooses the holder class.
 */
class MeterReadingPageAdapter(private val mActivity: FragmentActivity, buildingId: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * noRoot and yesRoot are alternatives on the manual page: binding makes exactly one of them
     * visible, depending on whether any fee types exist.
     */
    class PagerManualMeterReadingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var noRoot: RelativeLayout = itemView.findViewById(R.id.rl_page_manual_no)
        var yesRoot: RelativeLayout = itemView.findViewById(R.id.rl_page_manual_yes)

        var btnStartMeterReading: Button = itemView.findViewById(R.id.btn_start_meter_reading)
        var goToSet: Button = itemView.findViewById(R.id.btn_go)

        /**
         * These four views are also the radio options of rg_type, whose listener maps the same ids
         * back to fee-type strings.
         */
        var tv_cold_water: TextView = itemView.findViewById(R.id.tv_cold_water)
        var tv_hot_water: TextView = itemView.findViewById(R.id.tv_hot_water)
        var tv_electricity: TextView = itemView.findViewById(R.id.tv_electricity)
        var tv_gas: TextView = itemView.findViewById(R.id.tv_gas)
        var rg_type: RadioGroup = itemView.findViewById(R.id.rg_type)

        var tv_current_time: TextView = itemView.findViewById(R.id.tv_current_time)
        var rl_remind_day: RelativeLayout = itemView.findViewById(R.id.rl_remind_day)
        var tv_remind_day: TextView = itemView.findViewById(R.id.tv_remind_day)
        var ib_switch: ImageButton = itemView.findViewById(R.id.ib_switch)

        var tv_building_info: TextView = itemView.findViewById(R.id.tv_building_info)
    }

    /**
     * The automatic page has a single action, which dials LoginUtils.PHONE_NUMBER through
     * callPhone.
     */
    class PagerAutoMeterReadingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var btn_contact_customer_service: Button =
            itemView.findViewById(R.id.btn_contact_customer_service)
    }

    /**
     * Set only by the rg_type listener and empty until an option is checked; setData does not
     * reset it, so a choice survives rebinding.
     */
    private var mFeeType: String = ""

    /**
     * Null until setData is called; while null the manual page takes the no-fee-types branch
     * because the size falls back to 0.
     */
    private var mData: MeterReadingData? = null

    /**
     * The view type must be 0 or 1, since it indexes the two-entry PAGE_LAYOUT; 0 gets the manual
     * holder and anything else the auto holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(PAGE_LAYOUT[viewType], parent, false)
        var holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            holder = PagerManualMeterReadingHolder(itemView)
        } else {
            holder = PagerAutoMeterReadingHolder(itemView)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PagerManualMeterReadingHolder) {
            holder.tv_building_info.text = "楼栋：${LoginUtils.BUILDING_INFO}"
            holder.btnStartMeterReading.setOnClickListener {
                // The button's selected flag is set by the rg_type listener, so it is true only
                // after the user has checked a type.
                if (it.isSelected && mFeeType.isNotEmpty()) {
                    // A matching entry with isSetLen true opens the record screen; a false flag or
                    // no matching entry (null) opens the settings screen, and both receive the fee
                    // type as the "feeType" extra.
                    val feeType = mData?.feeTypes?.firstOrNull { it.feeType == mFeeType }
                    if (feeType?.isSetLen == true) {
                        val intent = Intent(mActivity, MeterReadingRecordActivity::class.java)
                        intent.putExtra("feeType", mFeeType)
                        mActivity.startActivity(intent)
                    } else {
                        val intent = Intent(mActivity, MeterAllSettingActivity::class.java)
                        intent.putExtra("feeType", mFeeType)
                        mActivity.startActivity(intent)
                    }

                } else {
                    Toast.makeText(it.context, "请选择抄表的类型", Toast.LENGTH_SHORT).show()
                }
            }
            // A null mData, a null list and an empty list all count as zero fee types.
            if ((mData?.feeTypes?.size ?: 0) == 0) {
                holder.noRoot.visibility = View.VISIBLE
                holder.yesRoot.visibility = View.GONE
                holder.goToSet.setOnClickListener {
                    val intent = Intent(mActivity, OverallSettingActivity::class.java)
                    mActivity.startActivity(intent)
                }
            } else {
                holder.noRoot.visibility = View.GONE
                holder.yesRoot.visibility = View.VISIBLE
                mData?.feeTypes?.forEach {
                    if (it.feeType == "hot_water") {

                    }
                }
                // Each fee type toggles its own radio view; for example feeTypes [cold_water, gas]
                // shows cold water and gas and hides hot water and electricity.
                if (mData?.feeTypes?.any { it.feeType == "hot_water" }!!) {
                    holder.tv_hot_water.visibility = View.VISIBLE
                } else {
                    holder.tv_hot_water.visibility = View.GONE
                }
                if (mData?.feeTypes?.any { it.feeType == "cold_water" }!!) {
                    holder.tv_cold_water.visibility = View.VISIBLE
                } else {
                    holder.tv_cold_water.visibility = View.GONE
                }
                if (mData?.feeTypes?.any { it.feeType == "electricity" }!!) {
                    holder.tv_electricity.visibility = View.VISIBLE
                } else {
                    holder.tv_electricity.visibility = View.GONE
                }
                if (mData?.feeTypes?.any { it.feeType == "gas" }!!) {
                    holder.tv_gas.visibility = View.VISIBLE
                } else {
                    holder.tv_gas.visibility = View.GONE
                }
                holder.tv_current_time.text = mData?.currentTime
                // A null or non-positive remindDay means reminders are off; for example 3 shows
                // the row with the text "前3日" and selects the switch.
                val remindDays = mData?.remindDay ?: 0
                if (remindDays > 0) {
                    holder.rl_remind_day.visibility = View.VISIBLE
                    holder.ib_switch.isSelected = true
                    holder.tv_remind_day.text = "前" + mData?.remindDay.toString() + '日'
                } else {
                    holder.rl_remind_day.visibility = View.GONE
                    holder.ib_switch.isSelected = false
                }
                // The switch flips locally before the server answers. Turning it on shows the row
                // and requests the default 3 days, and turning it off requests 0. Only a
                // successful reply rebinds from mData.
                holder.ib_switch.setOnClickListener {
                    it.isSelected = !it.isSelected
                    if (it.isSelected) {
                        holder.rl_remind_day.visibility = View.VISIBLE
                        requestRemind()
                    } else {
                        requestRemind(0)
                    }
                }
                // Checking any option marks the start button selected, which lets its click
                // listener navigate instead of showing the prompt.
                holder.rg_type.setOnCheckedChangeListener { group, checkedId ->
                    holder.btnStartMeterReading.isSelected = true
                    when (checkedId) {
                        R.id.tv_cold_water -> mFeeType = "cold_water"
                        R.id.tv_hot_water -> mFeeType = "hot_water"
                        R.id.tv_electricity -> mFeeType = "electricity"
                        R.id.tv_gas -> mFeeType = "gas"
                    }
                }
                // Tapping the reminder row lets the user pick a specific day count in place of the
                // default.
                holder.rl_remind_day.setOnClickListener {
                    showPickerView()
                }
            }
        } else if (holder is PagerAutoMeterReadingHolder) {
            holder.btn_contact_customer_service.setOnClickListener {
                callPhone(LoginUtils.PHONE_NUMBER, mActivity)
            }
        }
    }

    /**
     * Returns silently for an empty number. The call intent is started only when CALL_PHONE is
     * granted, and a denial does nothing.
     */
    private fun callPhone(phoneNum: String, activity: FragmentActivity) {
        if (phoneNum.isEmpty()) return
        PermissionX.init(activity)
            .permissions(Manifest.permission.CALL_PHONE)
            .request { allGranted: Boolean, _, _ ->
                if (allGranted) {
                    val intent = Intent(Intent.ACTION_CALL);
                    val data = Uri.parse("tel:${phoneNum}");
                    intent.data = data;
                    mActivity.startActivity(intent);
                }
            }
    }

    private fun showPickerView() {
        val pickerView = OptionsPickerBuilder(mActivity, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // Picker indexes start at 0, so adding 1 gives the day count; for example picking
                // "前2天" at index 1 sends requestRemind(2).
                requestRemind(options1 + 1)
            }
        }).setTitleText("提醒时间")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<Any>()
        // Only the first wheel is used; the second and third get no data.
        pickerView.setNPicker(REMIND_TIMES, null, null)
        // Index 3 preselects the fourth entry, "前4天".
        pickerView.setSelectOptions(3, 0, 0)
        pickerView.show()
    }

    /**
     * A remindDay of 0 switches reminders off. The loading dialog shown here is dismissed in both
     * callbacks, so it never outlives the request.
     */
    private fun requestRemind(remindDay: Int = 3) {
        IxviBexDialogUtils.showLoadingDialog(mActivity)
        // The building comes from LoginUtils.BUILDING_ID, and the constant message type and
        // terminal type mark this as the app's fee-record reminder.
        val map = HashMap<String, Any>().apply {
            put("buildingId", LoginUtils.BUILDING_ID)
            put("msgType", "fee_record")
            put("remindDay", remindDay)
            put("terminalType", "app")
        }
        IxviBexHttpRequest.postJson(
            UrlConstants.HANDLE_SET_REMIND_MSG,
            map,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestRemind body = $body")
                    val result = Gson().fromJson<Result<EmptyData>>(
                        body,
                        object : TypeToken<Result<EmptyData>>() {}.type
                    )
                    // Only the code "Success" counts as success. Otherwise the message is shown to
                    // the user, and remindDay is left unchanged.
                    if (result.code == "Success") {
                        // mData changes only after the server accepts. The rebind then redraws the
                        // row, its text and the switch state from the stored value.
                        mData?.remindDay = remindDay
                        notifyDataSetChanged()
                    } else {
                        Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // Failures are only logged: mData is unchanged, and the user sees no message
                    // beyond the dialog closing.
                    Log.e(TAG, "requestRemind onError = $throwable")
                }

            })
    }

    /**
     * Replaces the whole data object and rebinds both pages, so the visibility of fee types and
     * reminders is recomputed.
     */
    fun setData(data: MeterReadingData) {
        mData = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The pager always has exactly the manual and the automatic page, whatever the data holds.
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    companion object {
        private const val TAG = "MRPageAdapter"
        /**
         * The order must match the view types: index 0 is the manual layout and index 1 the
         * automatic one.
         */
        private val PAGE_LAYOUT = intArrayOf(
            R.layout.page_manual_meter_reading,
            R.layout.page_auto_meter_reading
        )

        /**
         * 抄表提醒的时间
         */
        private val REMIND_TIMES: MutableList<String> =
            mutableListOf("前1天", "前2天", "前3天", "前4天", "前5天", "前6天")
    }
}
