/*
 * Lets the user add, edit or delete one fee record for a house, using a parcelable "data" and a
 * "houseId" from the intent. onCreate copies an existing record into the four editable fields,
 * then wires the name, fee and duration rows so each change goes through updateView. updateView
 * redraws every row from those fields and uses the confirm button's selected state as its enabled
 * flag. Confirm calls edit when id is above 0 and create otherwise. Every request posts JSON with
 * the building id and token, closes the loading dialog in both callbacks and finishes the screen
 * only when the code is "Success".
 */
package com.ixvibex.main.ui.building

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.building.data.TimeRecordData
import com.ixvibex.main.utils.Toast
import java.util.HashMap

class TimeRecordEditActivity: ImmersionAppCompatActivity() {


    /**
     * May be null, in which case neither branch below runs: the title and delete button keep their
     * layout defaults and id stays 0, so confirm creates.
     */
    var data: TimeRecordData.DataBean? = null

    /**
     * Above 0 marks an existing record. It chooses edit over create and is the only record key
     * that delete sends.
     */
    var id: Int = 0
    var value: Float = 0f
    var name: String = ""
    var type: String = ""

    /**
     * Read with !!, so starting this screen without a "houseId" extra throws a
     * NullPointerException in onCreate.
     */
    var mHouseId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        data = intent.extras?.getParcelable("data")
        mHouseId = intent.getStringExtra("houseId")!!
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_record_edit)
        // Confirm starts unselected. Its selected state is later checked as the enabled flag, so
        // no request can be sent before updateView has seen all three fields set.
        findViewById<TextView>(R.id.tv_confirm_time).setSelected(false)

        if (data != null) {

            // For example, a record with id 12 opens in edit mode. A record with id 0 opens in add
            // mode without calling updateView, so the rows show their layout text until the first
            // change.
            if (data!!.id > 0) {
                id = data!!.id
                name = data!!.name
                type = data!!.type
                value = data!!.fee

                findViewById<TextView>(R.id.tv_time_delete).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_time_title).setText("编辑随手记")

                // Shows the copied values and turns on confirm straight away when the record
                // already has a name, a fee above 0 and a type.
                updateView()
            } else {
                findViewById<TextView>(R.id.tv_time_delete).setVisibility(View.INVISIBLE)
                findViewById<TextView>(R.id.tv_time_title).setText("添加随手记")
            }
        }

        findViewById<RelativeLayout>(R.id.rl_time_name).setOnClickListener {
            // Whatever the dialog returns replaces name, even an empty string, which brings back
            // the placeholder and turns confirm off again.
            IxviBexDialogUtils.showInputDialog(it.context, "随手账名称", "请输入随手账名称", "在此输入随手账名称", true, "保存", object : IxviBexDialogUtils.OnInputContentListener {
                override fun onInputContent(inputContent: String) {
                    name = inputContent
                    updateView()
                }
            })
        }

        findViewById<RelativeLayout>(R.id.rl_time_value).setOnClickListener {
            IxviBexDialogUtils.showInputDialog(it.context, "提示", "请输入随手账的费用", "请输入费用", "保存", object : IxviBexDialogUtils.OnInputContentListener {
                override fun onInputContent(inputContent: String) {
                    // Input that is not a number, such as "12,5", is ignored. A value of 0 or below
                    // is accepted here but keeps the confirm button disabled.
                    value = inputContent.toFloatOrNull() ?: return
                    updateView()
                }
            })
        }

        findViewById<RelativeLayout>(R.id.rl_time_type).setOnClickListener {
            // A new picker is built on every tap, so no picker state carries over between taps.
            val picker = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    // The picker index follows the order of DURATIONS. Index 0 ("本月生效") maps to
                    // "once", index 1 maps to "every", and any other index clears the type.
                    type = when(options1){
                        0 -> "once"
                        1 -> "every"
                        else -> ""
                    }
                    updateView()
                }
            })
                    .setTitleText("费用时长")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(20)
                    .build<String>()
            picker.setNPicker(DURATIONS, null, null)
            // Index 1 ("长期有效") is preselected on every open, whatever type already holds.
            picker.setSelectOptions(1, 0, 0)
            picker.show()
        }

        findViewById<TextView>(R.id.tv_confirm_time).setOnClickListener {
            if (!findViewById<TextView>(R.id.tv_confirm_time).isSelected) return@setOnClickListener
            // Chooses the request by id alone, so a record loaded with id above 0 is always
            // edited, never created again.
            if (id > 0) {
                edit()
            } else {
                create()
            }
        }

        findViewById<TextView>(R.id.tv_time_delete).setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(this, "确认删除该费用?", "是否确认删除费用?", "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener{
                override fun ok() {
                    delete()
                }

                override fun cancel() {
                }
            })
        }
    }

    /**
     * Draws each row from the fields, using blue text for a set value and grey placeholder text
     * otherwise. For example, value 12.5 shows as "¥12.50" and value 0 shows the placeholder.
     */
    fun updateView() {
        if (name.length > 0) {
            findViewById<TextView>(R.id.tv_time_name).setText(name)
            findViewById<TextView>(R.id.tv_time_name).setTextColor(Color.parseColor("#3587FE"))
        } else {
            findViewById<TextView>(R.id.tv_time_name).setText("设置费用名称")
            findViewById<TextView>(R.id.tv_time_name).setTextColor(Color.parseColor("#999999"))
        }

        if (value > 0f) {
            findViewById<TextView>(R.id.tv_time_value).setText("¥" + String.format("%.2f", value))
            findViewById<TextView>(R.id.tv_time_value).setTextColor(Color.parseColor("#3587FE"))
        } else {
            findViewById<TextView>(R.id.tv_time_value).setText("设置费用金额")
            findViewById<TextView>(R.id.tv_time_value).setTextColor(Color.parseColor("#999999"))
        }

        // Only "once" and "every" get labels. Any other non-empty type from a loaded record shows
        // the placeholder, yet it still counts as set for confirm below.
        if (type == "once") {
            findViewById<TextView>(R.id.tv_time_type).setText("本月生效")
            findViewById<TextView>(R.id.tv_time_type).setTextColor(Color.parseColor("#3587FE"))
        } else if (type == "every") {
            findViewById<TextView>(R.id.tv_time_type).setText("长期有效")
            findViewById<TextView>(R.id.tv_time_type).setTextColor(Color.parseColor("#3587FE"))
        } else {
            findViewById<TextView>(R.id.tv_time_type).setText("设置费用时长")
            findViewById<TextView>(R.id.tv_time_type).setTextColor(Color.parseColor("#999999"))
        }

        // Every condition must hold. For example, name "Water" with value 0 leaves confirm off
        // until a fee above 0 is saved.
        findViewById<TextView>(R.id.tv_confirm_time).setSelected(name.length > 0 && value > 0f && type.length > 0)
    }

    /**
     * Sends no id, so the server treats the request as a new record. On success it shows a toast
     * and closes the screen.
     */
    private fun create() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, Any>()
        // Reads BUILDING_ID and TOKEN at the moment of the call, not when the screen opened.
        params["buildingId"] =  LoginUtils.BUILDING_ID
        params["houseId"] =  mHouseId
        params["fee"] = value
        params["name"] = name
        params["feeType"] = type

        IxviBexHttpRequest.postJson(UrlConstants.DATA_CREATE_TIME_RECORD, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                // This local type is the Gson target type. Inside this callback it hides the
                // fee-type field of the same name.
                var type = object : TypeToken<Result<EmptyData>>() {}.type
                val result: Result<EmptyData> = Gson().fromJson(body, type)
                // Success is decided by the exact code "Success". Otherwise the message is shown
                // to the user, and the screen stays open so the user can retry.
                if (result.code == "Success") {
                    Toast.makeText(this@TimeRecordEditActivity, "设置成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this@TimeRecordEditActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }
            // Only logs the error. The user gets no message, and the screen stays open with its
            // fields unchanged, so confirm can be pressed again.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "create time record onError = " + throwable)
            }
        })
    }

    private fun edit() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, Any>()
        params["buildingId"] =  LoginUtils.BUILDING_ID
        params["houseId"] =  mHouseId
        params["fee"] = value
        params["name"] = name
        params["feeType"] = type
        // Matches create's parameters plus id, which tells the server which record to overwrite.
        params["id"] = id

        IxviBexHttpRequest.postJson(UrlConstants.DATA_EDIT_TIME_RECORD, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                var type = object : TypeToken<Result<EmptyData>>() {}.type
                val result: Result<EmptyData> = Gson().fromJson(body, type)
                // Uses the same "Success" rule as create, with its own toast text.
                if (result.code == "Success") {
                    Toast.makeText(this@TimeRecordEditActivity, "修改成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this@TimeRecordEditActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "edit time record onError = " + throwable)
            }
        })
    }

    /**
     * Reached only through the confirmation dialog's ok button in this screen. It sends just the
     * keys that identify the record, with no fee fields.
     */
    fun delete() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, Any>()
        params["buildingId"] =  LoginUtils.BUILDING_ID
        params["houseId"] =  mHouseId
        params["id"] = id

        IxviBexHttpRequest.postJson(UrlConstants.DATA_DELETE_TIME_RECORD, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                var type = object : TypeToken<Result<EmptyData>>() {}.type
                val result: Result<EmptyData> = Gson().fromJson(body, type)
                // Closes the screen without a toast, unlike create and edit.
                if (result.code == "Success") {
                    finish()
                } else {
                    Toast.makeText(this@TimeRecordEditActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }
            // As in create, a failure is only logged and the screen stays open.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "delete time record onError = " + throwable)
            }
        })
    }

    companion object {
        private val TAG = "TimeRecordEditActivity"
        /**
         * The order here must match the index-to-type mapping in the picker listener and the
         * labels in updateView. Reordering or adding entries needs matching changes in both
         * places.
         */
        val DURATIONS = mutableListOf("本月生效", "长期有效")
    }
}
