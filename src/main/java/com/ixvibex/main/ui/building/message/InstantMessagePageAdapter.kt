/*
 * Builds a two-page message composer inside a RecyclerView. Position 0 is an outage notice form
 * with a start time, an end time, a send channel and an outage kind. Position 1 is a free-text
 * notice. The holders are cached as they are created, so the single time picker, built at
 * construction, and updateSendBtnState can later write into the outage page. Shared flags track
 * which time field is being filled and whether every required choice has been made. The send
 * button's selected state gates each send, which posts a JSON map and finishes the activity when
 * the reply code is "Success".
 */
package com.ixvibex.main.ui.building.message

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Adapter with a fixed set of pages, one per entry in PAGE_LAYOUT, each with its own holder class.
 */
class InstantMessagePageAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mActivity = activity
    /**
     * Set in onCreateViewHolder and null until then; if a page is recreated, the newest holder
     * replaces the old one.
     */
    private var mPageWithdrawNoticeHolder: PageWithdrawNoticeHolder? = null
    private var mPagePropertyNoticeHolder: PagePropertyNoticeHolder? = null
    private var mTimePickerView : TimePickerView? = null
    /**
     * Marks which text view the next picker selection is written to; set just before the picker is
     * shown and cleared once the value is applied.
     */
    private var mIsStartTime = false
    private var mIsEndTime = false
    private var mIsSetStartTime = false  // 是否设置了停电、停水、停燃气的开始时间
    private var mIsSetEndTime = false    // 是否设置了停电、停水、停燃气的结束时间
    /**
     * Set when either channel row is tapped and never reset afterwards.
     */
    private var mIsSelectSendType = false

    companion object {
        private const val TAG = "IMessagePageAdapter"

        /**
         * Indexed by view type, and its size is also the item count.
         */
        private val PAGE_LAYOUT = intArrayOf(
            R.layout.page_withdraw_notice, R.layout.page_property_notice
        )
    }

    /**
     * Property initializers run first, so mActivity is already assigned when the picker builder
     * receives it.
     */
    init {
        initTimePicker()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view type equals the position, so position 0 gets the outage holder and any other
        // type gets the free-text holder.
        val itemHolder : RecyclerView.ViewHolder = when(viewType) {
            0 -> {
                PageWithdrawNoticeHolder(inflater.inflate(PAGE_LAYOUT[viewType], parent, false)).also {
                    mPageWithdrawNoticeHolder = it
                }
            }
            else -> {
                PagePropertyNoticeHolder(inflater.inflate(PAGE_LAYOUT[viewType], parent, false)).also {
                    mPagePropertyNoticeHolder = it
                }
            }
        }
        return itemHolder
    }

    private fun initTimePicker() {
        // Exactly one flag is set when a field opens the picker; if neither is set, the selection
        // is ignored.
        mTimePickerView = TimePickerBuilder(mActivity, object : OnTimeSelectListener{
            override fun onTimeSelect(date: Date, v: View) {
                // Minute precision with no seconds, which matches the picker columns enabled
                // below.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val formatTime = simpleDateFormat.format(date)
                if (mIsStartTime) {
                    mIsSetStartTime = true
                    mPageWithdrawNoticeHolder?.tv_start_time?.text = formatTime
                    mIsStartTime = false
                    updateSendBtnState()
                } else if (mIsEndTime) {
                    mIsSetEndTime = true
                    mPageWithdrawNoticeHolder?.tv_end_time?.text = formatTime
                    mIsEndTime = false
                    updateSendBtnState()
                }
            }
        })
        .setTimeSelectChangeListener { Log.i("pvTime", "onTimeSelectChanged") }
        .setType(booleanArrayOf(true, true, true, true, true, false))
        .isDialog(true)
        .addOnCancelClickListener { Log.i("pvTime", "onCancelClickListener") }
        .setItemVisibleCount(4)
        .setLineSpacingMultiplier(2.0f)
        .isAlphaGradient(true)
        .build()

        // Stretches the picker container to full width at the bottom with no side margins, then
        // gives the window a slide animation and a light dim.
        mTimePickerView?.dialog?.run {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            mTimePickerView?.run {
                dialogContainerLayout?.run {
                    layoutParams = params
                }
            }
            window?.run {
                setWindowAnimations(R.style.picker_view_slide_anim)
                setGravity(Gravity.BOTTOM)
                setDimAmount(0.3f)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Listeners are attached on every bind; click listeners replace earlier ones.
        if (holder is PageWithdrawNoticeHolder) {
            holder.msg_price.text = "(${LoginUtils.MSG_FEE}积分/条)"
            holder.tv_start_time.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Setting one flag and clearing the other makes the pending selection land in
                    // exactly one field.
                    mIsStartTime = true
                    mIsEndTime = false
                    mTimePickerView?.show()
                }
            })

            holder.tv_end_time.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    mIsEndTime = true
                    mIsStartTime = false
                    mTimePickerView?.show()
                }
            })

            holder.rl_check_1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The two check marks are kept mutually exclusive, so iv_check_1 alone later
                    // decides the channel.
                    mIsSelectSendType = true
                    holder.iv_check_1.isSelected = true
                    holder.iv_check_2.isSelected = false
                    updateSendBtnState()
                }
            })

            holder.rl_check_2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mIsSelectSendType = true
                    holder.iv_check_1.isSelected = false
                    holder.iv_check_2.isSelected = true
                    updateSendBtnState()
                }
            })

            holder.btn_send.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    // The button is selected only after updateSendBtnState has seen both times and
                    // a channel chosen.
                    if (view!!.isSelected) {
                        // A checked first row gives "min"; because a row must have been tapped to
                        // enable the button, the else branch here means the second row.
                        var sendType = if (holder.iv_check_1.isSelected) {  // 发送方式，迷你管或者短信
                            "min"
                        } else {
                            "sms"
                        }

                        // Any id other than the three listed maps to "stop_hotwater", including
                        // -1, which RadioGroup returns when nothing is checked.
                        val msgType = when(holder.rg_type.checkedRadioButtonId) {  // 消息类型
                            R.id.tv_stop_electricity -> {
                                "stop_ele"
                            }
                            R.id.tv_stop_water -> {
                                "stop_water"
                            }
                            R.id.tv_stop_gas -> {
                                "stop_gas"
                            }
                            else -> {
                                "stop_hotwater"
                            }
                        }

                        // Both times are read back from the text views, so they carry the
                        // "yyyy-MM-dd HH:mm" strings written by the picker.
                        val startTime = holder.tv_start_time.text.toString()
                        val endTime = holder.tv_end_time.text.toString()

                        // 发送消息
                        sendMessage(sendType,msgType,startTime, endTime)
                    } else {
                        Toast.makeText(view.context, "请完善需要发送的信息", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        } else if (holder is PagePropertyNoticeHolder) {
            // The button stays selected only while the body is non-empty; deleting all the text
            // deselects it again.
            holder.et_body.addTextChangedListener(object: TextWatcher{
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    holder.btn_send.isSelected = s.isNotEmpty()
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })

            holder.btn_send.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    // As on the withdraw page, btn_send's selected state (a non-empty body) gates
                    // the send; otherwise only a hint is shown.
                    if (view!!.isSelected) {
                        // The text is sent exactly as typed, with no trimming.
                        sendOtherMessage(holder.et_body.text.toString())
                    } else {
                        Toast.makeText(view.context, "请完善需要发送的信息", Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }
    }

    /**
     * 发送消息，停电、停水、停燃气、停热水的消息
     *
     * terminalType    String    通知渠道，sms短信 ，min迷你管，
     * msgType    String    消息类型（stop_ele：停电，stop_water：停水，停气：stop_gas，stop_hotwater热水）
     * startTime    String    停止开始时间
     * endTime    String    停止结束时间
     * buildingId    String 参数表	楼栋ID
     */
    private fun sendMessage(terminalType: String, msgType: String, startTime: String, endTime: String) {
        // The loading dialog is shown before the request, and each callback dismisses it, whether
        // it succeeds or fails.
        IxviBexDialogUtils.showLoadingDialog(mActivity);
        val smsParams = HashMap<String, Any>();
        smsParams.put("terminalType", terminalType);
        smsParams.put("msgType", msgType);
        smsParams.put("startTime", startTime);
        smsParams.put("endTime", endTime);
        // The building id and token are read from LoginUtils each time a message is sent.
        smsParams.put("buildingId", LoginUtils.BUILDING_ID);
        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_CREATE_STOP_MSG, smsParams, LoginUtils.TOKEN,object :
            IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "sendMessage body = $body");
                IxviBexDialogUtils.dismissLoadingDialog();
                // TypeToken keeps the generic argument so Gson can build Result<EmptyData> rather
                // than a raw Result.
                val type: Type? = object : TypeToken<Result<EmptyData>>() {}.getType()
                val result = Gson().fromJson<Result<EmptyData>>(body, type);
                // On "Success" the activity is finished before the success toast, which uses the
                // activity as its context; any other code shows the server message and leaves the
                // form filled.
                if (result.code == "Success") {
                    mActivity.finish()
                    Toast.makeText(mActivity, "消息发送成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show();
                }
            }

            // Errors are only logged; no message is shown and the form stays as it was, so the
            // user can tap send again.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "sendMessage onError = $throwable")
            }
        });
    }

    /**
     * 发送其他消息
     *
     * body    String    消息内容
     * buildingId    String    楼栋ID
     */
    private fun sendOtherMessage(body: String) {
        IxviBexDialogUtils.showLoadingDialog(mActivity);
        val smsParams = HashMap<String, Any>();
        smsParams.put("body", body);
        smsParams.put("buildingId", LoginUtils.BUILDING_ID);
        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_CREATE_OTHER_MSG, smsParams, LoginUtils.TOKEN,object :
            IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "sendOtherMessage body = $body");
                IxviBexDialogUtils.dismissLoadingDialog();
                val type: Type? = object : TypeToken<Result<EmptyData>>() {}.getType()
                val result = Gson().fromJson<Result<EmptyData>>(body, type);
                if (result.code == "Success") {
                    // Unlike sendMessage, success here finishes without a toast.
                    mActivity.finish();
                } else {
                    Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "sendOtherMessage onError = $throwable")
            }
        });
    }

    /**
     * 更新发送按钮,只有属性都填充了，发送按钮才是选中状态
     */
    private fun updateSendBtnState() {
        // All three flags must be true, and none is ever cleared, so once the button is enabled it
        // stays enabled. For example, after both times are picked but no channel is chosen, this
        // evaluates to false.
        mPageWithdrawNoticeHolder?.btn_send?.isSelected = mIsSetStartTime && mIsSetEndTime && mIsSelectSendType
    }

    override fun getItemCount(): Int {
        // The count is fixed by the layout table, so the adapter always has two pages.
        return PAGE_LAYOUT.size
    }

    override fun getItemViewType(position: Int): Int {
        // Using the position as the view type gives each page its own holder class and layout.
        return position
    }

    /**
     * Views are looked up once, when the holder is created.
     */
    class PagePropertyNoticeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val et_body = itemView.findViewById<EditText>(R.id.et_body);
        val btn_send = itemView.findViewById<Button>(R.id.btn_send);
    }

    class PageWithdrawNoticeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_start_time = itemView.findViewById<TextView>(R.id.tv_start_time);
        val tv_end_time = itemView.findViewById<TextView>(R.id.tv_end_time);
        val rl_check_1 = itemView.findViewById<RelativeLayout>(R.id.rl_check_1);        // 选择发送方式的按钮
        val rl_check_2 = itemView.findViewById<RelativeLayout>(R.id.rl_check_2);        // 选择发送方式的按钮
        val iv_check_1 = itemView.findViewById<ImageButton>(R.id.iv_check_1);        // 发送方式的选中标记
        val iv_check_2 = itemView.findViewById<ImageButton>(R.id.iv_check_2);        // 发送方式的选中标记
        val btn_send = itemView.findViewById<Button>(R.id.btn_send);                  // 发送按钮
        /**
         * Its checked radio button id is mapped to msgType when the message is sent.
         */
        val rg_type = itemView.findViewById<RadioGroup>(R.id.rg_type);
        /**
         * Filled on bind with LoginUtils.MSG_FEE and the per-message unit.
         */
        val msg_price = itemView.findViewById<TextView>(R.id.msg_price);
    }
}
