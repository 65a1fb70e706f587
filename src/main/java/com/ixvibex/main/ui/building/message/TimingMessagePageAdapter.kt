/*
 * Shows one reminder-settings card per item and posts the user's choice to the server. setData
 * fills mList. onBindViewHolder maps each item's msgType to fixed texts, sets the day switch from
 * remindDay, and restores the two channel options from SharedPreferences keys built from the
 * position. The day picker writes the chosen day straight back into mList. The save button reads
 * the switch, the chosen channel and that day, and calls setRemind, which posts them with the
 * building id and token and finishes the activity on success.
 */
package com.ixvibex.main.ui.building.message

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.SharedPreferencesUtil
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.building.message.data.TimeRemindData
import com.ixvibex.main.utils.Toast

class TimingMessagePageAdapter(private val mActivity: Activity) :
    RecyclerView.Adapter<TimingMessagePageAdapter.PageTimingRentHolder>() {

    /**
     * Owned by the adapter and replaced only by setData; the picker changes its items' remindDay
     * in place, and the save button later reads that value.
     */
    private val mList = ArrayList<TimeRemindData.DataBean>()

    companion object {
        private const val TAG = "TimingPageAdapter"
        // Picker index i stands for i + 1 days, so these labels give 1 to 6 days.
        private val DAY_6 = mutableListOf(
            "1天", "2天", "3天", "4天", "5天", "6天"
        )
        // Used only for the last item in the list, giving 1 to 30 days.
        private val DAY_30 = mutableListOf(
            "1天", "2天", "3天", "4天", "5天", "6天", "7天", "8天", "9天", "10天",
            "11天", "12天", "13天", "14天", "15天", "16天", "17天", "18天", "19天", "20天",
            "21天", "22天", "23天", "24天", "25天", "26天", "27天", "28天", "29天", "30天"
        )
    }

    /**
     * Looks up each view of page_timing_rent once per holder.
     */
    class PageTimingRentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        val tv_tips: TextView = itemView.findViewById(R.id.tv_tips)
        val ib_switch: ImageButton = itemView.findViewById(R.id.ib_switch)
        val tv_remind_day: TextView = itemView.findViewById(R.id.tv_remind_day)
        val tv_body: TextView = itemView.findViewById(R.id.tv_body)
        val rl_check_1: RelativeLayout = itemView.findViewById(R.id.rl_check_1)
        val iv_check_1: ImageButton = itemView.findViewById(R.id.iv_check_1)
        val rl_check_2: RelativeLayout = itemView.findViewById(R.id.rl_check_2)
        val iv_check_2: ImageButton = itemView.findViewById(R.id.iv_check_2)
        val btn_save_and_use: Button = itemView.findViewById(R.id.btn_save_and_use)
        val rl_deadline: RelativeLayout = itemView.findViewById(R.id.rl_deadline)
        val rl_remind_content: RelativeLayout = itemView.findViewById(R.id.rl_remind_content)
        val msg_price: TextView = itemView.findViewById(R.id.msg_price)
    }

    /**
     * Inflates without attaching, because RecyclerView adds the view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageTimingRentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.page_timing_rent, parent, false)
        return PageTimingRentHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: PageTimingRentHolder, position: Int) {
        // 提醒类型
        val msgType = mList[position].msgType

        // A msgType outside these three leaves the texts as the layout set them.
        when (msgType) {
            "remind_fee" -> {
                holder.tv_title.text = "交租提醒"
                holder.tv_tips.text = "交租截止日前"
                holder.tv_body.text = "交租日临近，请准备好租金，按时交租"
            }
            "call_fee" -> {
                holder.tv_title.text = "催租提醒"
                holder.tv_tips.text = "交租截止日后"
                holder.tv_body.text = "交租日已过，请尽快交租"
            }
            "go_on" -> {
                holder.tv_title.text = "续租提醒"
                holder.tv_tips.text = "租期结束前"
                holder.tv_body.text = "租约即将结束，请与房东联系续租事宜，谢谢合作"
            }
        }

        // 发送提醒，提醒天数
        val remindDay = mList[position].remindDay
        holder.msg_price.text = "(${LoginUtils.MSG_FEE}积分/条)"
        // A remindDay of 0 or less counts as off, so the content row is hidden and tv_remind_day
        // keeps its layout text.
        holder.ib_switch.isSelected = remindDay > 0
        if (holder.ib_switch.isSelected) {
            holder.rl_remind_content.visibility = View.VISIBLE
        } else {
            holder.rl_remind_content.visibility = View.GONE
        }
        if (remindDay > 0) holder.tv_remind_day.text = "${mList[position].remindDay}天"

        // Keys join the position, a space and the view name, for example "0 rl_check_1", so a
        // stored choice belongs to a position and not to an item. A missing preferences instance
        // gives null, which the == true checks below turn into false.
        val savedCheck1 = SharedPreferencesUtil.getInstance()?.getBoolean("$position rl_check_1", false)
        val savedCheck2 = SharedPreferencesUtil.getInstance()?.getBoolean("$position rl_check_2", false)
        holder.rl_check_1.isSelected = savedCheck1 == true
        holder.rl_check_2.isSelected = savedCheck2 == true
        // A selected save button marks that a channel has been chosen; its click handler checks
        // this.
        holder.btn_save_and_use.isSelected = holder.rl_check_1.isSelected or
                holder.rl_check_2.isSelected

        // Writes both keys so that at most one option per position is stored as true.
        holder.rl_check_1.setOnClickListener {
            SharedPreferencesUtil.getInstance()?.putBoolean("$position rl_check_1", true)
            SharedPreferencesUtil.getInstance()?.putBoolean("$position rl_check_2", false)
            holder.iv_check_1.isSelected = true
            holder.iv_check_2.isSelected = false
            holder.btn_save_and_use.isSelected = true
        }
        // This is the mirror of the first option. Choosing it makes the save send "sms".
        holder.rl_check_2.setOnClickListener {
            SharedPreferencesUtil.getInstance()?.putBoolean("$position rl_check_1", false)
            SharedPreferencesUtil.getInstance()?.putBoolean("$position rl_check_2", true)
            holder.iv_check_1.isSelected = false
            holder.iv_check_2.isSelected = true
            holder.btn_save_and_use.isSelected = true
        }

        holder.btn_save_and_use.setOnClickListener {
            if (it.isSelected) {
                // Reads the inner iv_check_1 state, which the click listeners set and a selected
                // row passes on to, so the channel is "min" when the first option is chosen, now
                // or stored, and "sms" otherwise.
                val terminalType = if (holder.iv_check_1.isSelected) "min" else "sms"
                // Each item sends its own day, as loaded or picked, or 0 while its switch is off.
                setRemind(msgType, terminalType, if (holder.ib_switch.isSelected) mList[position].remindDay else 0)
            } else {
                // Nothing is sent until the user picks one of the two channels.
                Toast.makeText(it.context, "请选择发送通道", Toast.LENGTH_SHORT).show()
            }
        }

        holder.ib_switch.setOnClickListener {
            // Switching off makes the next save send 0 days; switching back on sends the day shown.
            it.isSelected = !it.isSelected
            if (holder.ib_switch.isSelected) {
                holder.rl_remind_content.visibility = View.VISIBLE
            } else {
                holder.rl_remind_content.visibility = View.GONE
            }
        }

        // 提醒截止日
        holder.rl_deadline.setOnClickListener {
            // Days can only be picked while the switch is on, which keeps a picked day from being
            // sent as 0 by mistake.
            if (holder.ib_switch.isSelected) {
                showPickerView(holder.tv_remind_day, position)
            } else {
                Toast.makeText(it.context, "需要开启交租提醒才能进行选择", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showPickerView(textView: TextView, position: Int) {
        // 提醒天数
        val dayPickerView = OptionsPickerBuilder(mActivity, OnOptionsSelectListener { i, _, _, _ ->
            mList[position].remindDay = i + 1
            // Index i from the picker becomes i + 1 days. For example, index 0 shows "1天" and
            // stores 1, which the next save sends.
            textView.text = "${i + 1}天"
        })
            .setTitleText("提醒时间")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<Any>()
        // The last position gets the 30-day list and every other position gets the 6-day list, so
        // the same index gives the same day in both lists.
        if (position == mList.size - 1) {
            dayPickerView.setNPicker(DAY_30, null, null)
        } else {
            dayPickerView.setNPicker(DAY_6, null, null)
        }
        // Preselects index 3, which shows "4天". The item's day changes only when a choice is
        // confirmed.
        dayPickerView.setSelectOptions(3, 0, 0)
        dayPickerView.show()
    }

    /**
     * 设置提醒
     */
    private fun setRemind(msgType: String, terminalType: String, remindDay: Int = 3) {
        // Both callbacks close this loading dialog, so it never stays open after a reply or an
        // error.
        IxviBexDialogUtils.showLoadingDialog(mActivity)
        val params = HashMap<String, Any?>()
        params["buildingId"] = LoginUtils.BUILDING_ID
        params["msgType"] = msgType
        // The only call in this class always passes a day, so the default of 3 is never used here.
        params["remindDay"] = remindDay
        params["terminalType"] = terminalType
        IxviBexHttpRequest.postJson(
            UrlConstants.HANDLE_SET_REMIND_MSG,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "setRemind body = $body")
                    // The TypeToken keeps the generic Result<EmptyData> type, so Gson can parse
                    // the nested data.
                    val dataType = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, dataType)
                    // Success is decided by the code "Success". It closes the whole activity, not
                    // just this page.
                    if (result.code == "Success") {
                        mActivity.finish()
                    } else {
                        // On any other code the server's message is shown and the page stays open,
                        // so the user can try again.
                        Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // Errors are only logged. The dialog closes and the page stays as it is.
                    Log.e(TAG, "setRemind onError = $throwable")
                }
            }
        )
    }

    /**
     * An empty list is ignored and the current items are kept. A non-empty list replaces all items
     * and redraws every row.
     */
    fun setData(data: ArrayList<TimeRemindData.DataBean>) {
        if (data.isNotEmpty()) {
            mList.clear()
            mList.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same position and a
     * row's listeners and views never carry over to another item.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
