/*
 * A RecyclerView adapter that shows one page per fee-type string, where each page edits one
 * service-fee setting (a name, a fee number and a calculation type) and posts it to the server.
 * The constructor's fee types fix the page count, and setData supplies the saved settings, which
 * bind matches to pages by remark. onBindViewHolder fills the views and attaches listeners for
 * input dialogs, an options picker and the save button. These listeners share the bind's local fee
 * and the holder's serviceType, and they recompute the save button's selected state after every
 * edit. whenChangeServiceType draws the type-dependent labels from whatever serviceType currently
 * holds.
 */
package com.ixvibex.main.ui.building

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.building.data.ServiceFeeData
import com.ixvibex.main.utils.Toast

/**
 * The page count comes from the fee types, not from the saved data, so a fee type with no saved
 * bean still gets a page filled with defaults.
 */
class ServiceFeeSettingAdapter(
    private val mActivity: FragmentActivity,
    feeTypes: ArrayList<String>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "SFPageAdapter"
        private var PAGE_LAYOUT = R.layout.page_service_fee_setting
        /**
         * These are the picker's labels, and the picker listener maps index 0 to "static_use" and
         * index 1 to "acturally_use".
         */
        private val CALCULATE_TYPES = mutableListOf("固定数量", "实际使用量(N)")
    }

    /**
     * This list is empty until setData runs, so pages bound before then show only placeholders.
     */
    private var mData = arrayListOf<ServiceFeeData.DataBean>()
    var mFeeTypes = ArrayList<String>()

    init {
        // The caller's list object itself is kept, so later changes to it change getItemCount.
        mFeeTypes = feeTypes
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate: View =
            LayoutInflater.from(parent.context).inflate(PAGE_LAYOUT, parent, false)
        return PageServiceFeeSettingHolder(inflate)
    }

    override fun getItemCount(): Int {
        return mFeeTypes.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This guard returns early if bind is asked for a position beyond the current fee types.
        if (position >= mFeeTypes.size) {
            return
        }
        val feeType = mFeeTypes[position]

        if (holder is PageServiceFeeSettingHolder) {
            // The saved setting for this page is the one whose remark equals the fee type
            val bean = mData.find {
                it.remark == feeType
            }
            with(holder) {
                tvName.text = bean?.name
                // baseFee only feeds the static_use text; for example, 3.5 becomes "* 3.50 / 月".
                var baseFee = bean?.baseFee ?: 0.0f
                // A missing bean or null caculateType leaves the type empty, so the type label
                // falls to "选择方式" and the save button stays unselected.
                serviceType = bean?.caculateType ?: ""
                // This local is captured by the dialog, picker and save listeners, so an edit
                // lives only until the next bind, which creates fresh locals from the bean.
                var fee = bean?.fee ?: 0.0f
                // Only a positive fee is shown as a number, so 12.5 shows as "12.50" in blue,
                // while 0 or a missing bean shows the grey prompt.
                if (fee > 0.0f) {
                    tvNumber.text = String.format("%.2f", fee)
                    tvNumber.setTextColor(Color.parseColor("#3587FE"))
                } else {
                    tvNumber.text = "请输入数量"
                    tvNumber.setTextColor(Color.parseColor("#999999"))
                }
                // serviceType is set just above, so the labels drawn here reflect the saved type.
                whenChangeServiceType(this, baseFee)
                // The entered name replaces the label text, and an empty entry makes the name
                // empty, which leaves save unselected.
                rlName.setOnClickListener { v ->
                    IxviBexDialogUtils.showInputDialog(
                        v.context, "设置配置名称", "请输入配置名称", "在此输入配置名称",
                        true, "保存", object : IxviBexDialogUtils.OnInputContentListener {
                            override fun onInputContent(inputContent: String) {
                                holder.tvName.text = inputContent
                                // Save is selected only when all three are present: a positive
                                // fee, a non-empty name and a chosen type.
                                btnSave.isSelected = fee > 0.0f && tvName.text.isNotEmpty() && serviceType.isNotEmpty();
                            }
                        })
                }
                rlValue.setOnClickListener { v ->
                    IxviBexDialogUtils.showInputDialog(
                        v.context, "设置费用", "请输入费用", "在此输入费用",
                        false, "保存", object : IxviBexDialogUtils.OnInputContentListener {
                            override fun onInputContent(inputContent: String) {
                                // Input that is not a number, such as "12,5", is ignored.
                                val value = inputContent.toFloatOrNull() ?: return
                                holder.tvNumber.text = inputContent
                                // The new value is captured in this bind's local fee, which the
                                // save listener also reads.
                                fee = value
                                if (fee > 0.0f) {
                                    tvNumber.setTextColor(Color.parseColor("#3587FE"))
                                } else {
                                    tvNumber.setTextColor(Color.parseColor("#999999"))
                                }
                                btnSave.isSelected = fee > 0.0f && tvName.text.isNotEmpty() && serviceType.isNotEmpty();
                            }
                        })
                }
                // A new picker is built on each click, and it writes the choice into this holder's
                // serviceType before redrawing the labels.
                rlType.setOnClickListener {
                    val picker: OptionsPickerView<Any> =
                        OptionsPickerBuilder(mActivity, OnOptionsSelectListener { options1, _, _, _ ->
                            // Picker index follows the order of CALCULATE_TYPES
                            serviceType = when (options1) {
                                0 -> "static_use"
                                1 -> "acturally_use"
                                else -> ""
                            }
                            whenChangeServiceType(this, baseFee)
                            btnSave.isSelected = fee > 0 && tvName.text.isNotEmpty() && serviceType.isNotEmpty();
                        }).setTitleText("选择结算方式")
                            .setDividerColor(Color.BLACK)
                            .setTextColorCenter(Color.BLACK)
                            .setContentTextSize(20)
                            .build<Any>()
                    picker.setNPicker(CALCULATE_TYPES, null, null)
                    // The picker always opens on index 1, "实际使用量(N)", whatever type is currently
                    // set.
                    picker.setSelectOptions(1, 0, 0)
                    picker.show()
                }
                // The request is built from the values current at click time: the captured fee,
                // the label text and the holder's serviceType.
                btnSave.setOnClickListener {
                    IxviBexDialogUtils.showLoadingDialog(mActivity)
                    val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
                    // BUILDING_ID is read when the button is clicked, not when the page is bound.
                    params["buildingId"] = LoginUtils.BUILDING_ID
                    params["fee"] = fee
                    // remark carries the page's fee type, which is the same key bind uses to find
                    // the saved bean.
                    params["remark"] = feeType
                    // Sends the TextView's CharSequence rather than a String; how it is serialized
                    // depends on IxviBexHttpRequest.
                    params["name"] = tvName.text
                    params["caculateType"] = serviceType
                    IxviBexHttpRequest.postJson(UrlConstants.SETTING_SERVICE_FEE, params,
                        LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                            // The loading dialog is dismissed before parsing, so it closes
                            // whatever the parse and result turn out to be.
                            override fun onSuccess(body: String) {
                                IxviBexDialogUtils.dismissLoadingDialog()
                                val type =
                                    object : TypeToken<Result<EmptyData>>() {}.type

                                val result = Gson().fromJson<Result<EmptyData>>(
                                    body, type
                                )
                                // Any code other than exactly "Success" shows the message to the
                                // user as the error text.
                                if (result.code == "Success") {
                                    Toast.makeText(mActivity, "设置成功", Toast.LENGTH_SHORT)
                                        .show()
                                } else {
                                    Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }

                            // On failure the error is only logged, and the user sees no message
                            // beyond the dialog closing.
                            override fun onError(throwable: Throwable) {
                                IxviBexDialogUtils.dismissLoadingDialog()
                                Log.e(TAG, "requestRemind onError = $throwable")
                            }
                        })
                }
                // This sets the initial state from the bound values, so a bean with fee 10, a
                // non-empty name and type static_use starts out selected.
                btnSave.isSelected = fee > 0 && tvName.text.isNotEmpty() && serviceType.isNotEmpty();
            }


        }
    }

    /**
     * This reads holder.serviceType, so callers must set it first; the fee argument is the base
     * fee, and only the static_use branch uses it.
     */
    private fun whenChangeServiceType(holder: PageServiceFeeSettingHolder, fee: Float) {
        when (holder.serviceType) {
            "static_use" -> {
                holder.tvValue.text = "* " + String.format("%.2f", fee) + " / 月"
                holder.tvType.text = "固定值"
                holder.tvType.setTextColor(Color.parseColor("#3587FE"))
                // For example, a base fee of 2 gives "服务费用 = 数量（1） X  2.00(表费用) / 月".
                holder.tvTipResult.text = "服务费用 = 数量（1） X  " + String.format("%.2f", fee) + "(表费用) / 月"
            }
            "acturally_use" -> {
                holder.tvType.text = "实际使用量(N)"
                holder.tvValue.text = "* N / 月"
                holder.tvType.setTextColor(Color.parseColor("#3587FE"))
                holder.tvTipResult.text = "服务费用 = 数量（1） X  实际使用量(N) / 月"
            }
            else -> {
                holder.tvType.text = "选择方式"
                holder.tvValue.text = "* ? / 月"
                holder.tvType.setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: ArrayList<ServiceFeeData.DataBean>) {
        this.mData = data
        notifyDataSetChanged()
    }

    /**
     * The holder looks up its views once, and each bind overwrites its serviceType, so a recycled
     * holder does not carry over the previous page's type.
     */
    class PageServiceFeeSettingHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var rlName = itemView.findViewById<RelativeLayout>(R.id.rl_service_fee_name)
        var tvName = itemView.findViewById<TextView>(R.id.tv_service_fee_name)
        var rlType = itemView.findViewById<RelativeLayout>(R.id.rl_service_fee_type)
        var tvType = itemView.findViewById<TextView>(R.id.tv_service_fee_type)
        var rlValue = itemView.findViewById<RelativeLayout>(R.id.rl_service_fee_value)
        var tvNumber = itemView.findViewById<TextView>(R.id.tv_service_fee_number)
        var tvValue = itemView.findViewById<TextView>(R.id.tv_service_fee_value)
        var tvTipResult = itemView.findViewById<TextView>(R.id.tv_tip_result)
        var btnSave = itemView.findViewById<Button>(R.id.btn_service_fee_save)
        // This page's calculation type, so a choice made on one page is not saved for another.
        var serviceType = ""
    }
}
