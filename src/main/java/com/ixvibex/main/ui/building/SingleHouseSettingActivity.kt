/*
 * Shows and edits the settings of one house: its number, rent fee, layout type, area, and the
 * occupant and property counts. onCreate reads the house id, number and floor from the launching
 * intent and wires each row to an input dialog, a picker or another screen. onStart then reloads
 * the details from the server each time the screen becomes visible. Each edit posts houseId,
 * BUILDING_ID and the new value with TOKEN, and writes the value into the matching TextView only
 * when the reply code is "Success". onBack hands the id, floor, fee and number back to the caller
 * through setResult.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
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
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined
import java.lang.reflect.Type

class SingleHouseSettingActivity : ImmersionAppCompatActivity() {
    /**
     * Server id of the house. Every request method returns early while it is null, so a launch
     * without an "id" extra never reaches the server.
     */
    private var mHouseId:String? = null
    /**
     * Floor taken from the launch intent, or -1 when the extra is absent. It is only passed on to
     * SettingHouseNumberActivity and returned to the caller.
     */
    private var mFloor:Int = 0
    /**
     * Choices shown by the layout picker. The picker's selected index maps straight into this
     * list, and showPickerView preselects index 2.
     */
    internal val mHouseTypes:MutableList<String> = mutableListOf("单间", "1房1厅", "2房1厅", "3房1厅","4房2厅",
            "5房2厅", "6房1厅", "7房1厅")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_house_setting)
        findViewById<TextView>(R.id.tv_house_num).text = intent.getStringExtra("houseNum")
        mHouseId = intent.getStringExtra("id")
        mFloor = intent.getIntExtra("floor", -1)
        // Copies the number into the settings row so both views agree until the server reply
        // overwrites them.
        findViewById<TextView>(R.id.tv_setting_house_num).text = findViewById<TextView>(R.id.tv_house_num).text
        findViewById<RelativeLayout>(R.id.rl_setting_house_fee).setOnClickListener{
            // A fee still shown as "0.00" counts as never set and opens input directly. Any other
            // value first asks for confirmation, and the input button then carries a different
            // label.
            if (findViewById<TextView>(R.id.tv_fee_money).text.toString() == "0.00") {
                showInputFeeDialog("保存")
            } else {
                IxviBexDialogUtils.showTipsDialog(this, "是否设置新租金",
                        "新的租金在结算日生效", "确定",
                        "取消", object :IxviBexDialogUtils.OnDialogBtnListener{
                    override fun ok() {
                        showInputFeeDialog("保存并启用")
                    }

                    override fun cancel() {
                    }

                })
            }
        }
        findViewById<TextView>(R.id.tv_overall_setting).setOnClickListener {
            val intent = Intent(this, SingleHouseAdjustRecordActivity::class.java)
            intent.putExtra("id", mHouseId)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.rl_setting_house_type).setOnClickListener{
            showPickerView(mHouseTypes, "户型类型", object :OnOptionsSelectListener{
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    // options1 indexes mHouseTypes. options2 and options3 are ignored because the
                    // picker has only one column.
                    settingHouseType(mHouseTypes[options1])
                }
            })
        }
        findViewById<RelativeLayout>(R.id.rl_setting_house_area).setOnClickListener{
            // The entered text is sent unchanged. No numeric check happens before
            // settingHouseArea.
            IxviBexDialogUtils.showInputDialog(this, "户型面积㎡", 
                    "请输入本户型的实际面积", "在此输入面积", 
                    "保存并启用", object :IxviBexDialogUtils.OnInputContentListener{
                override fun onInputContent(inputContent: String) {
                    settingHouseArea(inputContent)
                }

            })
        }
        findViewById<RelativeLayout>(R.id.rl_setting_house_num).setOnClickListener {
            val intent = Intent(this, SettingHouseNumberActivity::class.java)
            intent.putExtra("houseNum", findViewById<TextView>(R.id.tv_house_num).text.toString())
            intent.putExtra("id", mHouseId)
            intent.putExtra("floor", mFloor)
            // Request code 1 pairs with onActivityResult, which acts only when this request comes
            // back with result code 1.
            startActivityForResult(intent, 1)
        }
        //房屋配置
        findViewById<RelativeLayout>(R.id.rl_property_config).setOnClickListener {
            // Opens the config screen unless tv_person_info holds the given placeholder text.
            if (findViewById<TextView>(R.id.tv_person_info).text != "暂无配置") {
                val intent = Intent(this, PropertyConfigActivity::class.java)
                intent.putExtra("houseId", mHouseId)
                startActivity(intent)
            }
        }
        //人员信息设置点击事件
        findViewById<RelativeLayout>(R.id.rl_setting_person_record).setOnClickListener{
            // Compares against the placeholder that requestHouseBaseDetail writes when renterCount
            // is 0. While that placeholder is shown, the occupant screen does not open.
            if (findViewById<TextView>(R.id.tv_person_info).text != "暂无记录") {
                val intent = Intent(this, PersonMessageActivity::class.java)
                intent.putExtra("id", mHouseId)
                intent.putExtra("houseNum",
                        findViewById<TextView>(R.id.tv_house_num).text.toString())
                startActivity(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloading here instead of in onCreate refreshes the page after returning from the
        // number, config or occupant screens, which may have changed the data.
        requestHouseBaseDetail()
    }

    //房屋基础详情
    private fun requestHouseBaseDetail() {
        if (mHouseId == null) {
            return
        }
        // The loading dialog is dismissed at the top of onSuccess, before the body is parsed.
        IxviBexDialogUtils.showLoadingDialog(this)
        val params:HashMap<String, Any?> = HashMap()
        params.put("houseId", mHouseId)
        params.put("buildingId", LoginUtils.BUILDING_ID)
        IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_BASE_DETAIL, params, LoginUtils.TOKEN,
                object :IxviBexHttpRequest.IxviBexRequestCallback{
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.i(TAG, "requestHouseBaseDetail body = "+body)
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson can
                        // build Result<HouseBaseDetailData> rather than an untyped structure.
                        val type: Type = object :TypeToken<Result<HouseBaseDetailData>>(){}.type
                        val result:Result<HouseBaseDetailData> = Gson().fromJson(body, type)
                        // Only the exact code "Success" updates the views. Any other code shows
                        // the server message as a toast and leaves every field as it was.
                        if (result.code == "Success") {
                            findViewById<TextView>(R.id.tv_house_num).text = result.data.houseNumber
                            findViewById<TextView>(R.id.tv_setting_house_num).text = result.data.houseNumber
                            findViewById<TextView>(R.id.tv_house_type).text = result.data.houseType
                            findViewById<TextView>(R.id.tv_fee_money).text = result.data.rentFee
                            // Area arrives as text and gets the unit appended, so "45" is shown as
                            // "45 ㎡". settingHouseArea uses the same format.
                            findViewById<TextView>(R.id.tv_house_area).text = result.data.area + " ㎡"
                            // A count of 0 shows the placeholder that the click handlers test for.
                            // A renterCount of 3, for example, shows "3" and lets the occupant row
                            // open its screen.
                            if (result.data.renterCount == 0) {
                                findViewById<TextView>(R.id.tv_person_info).text = "暂无记录"
                            } else {
                                findViewById<TextView>(R.id.tv_person_info).text = result.data.renterCount.toString()
                            }
                            if (result.data.extraCount == 0) {
                                findViewById<TextView>(R.id.tv_property_config).text = "暂无记录"
                            } else {
                                findViewById<TextView>(R.id.tv_property_config).text = result.data.extraCount.toString()
                            }
                        } else {
                            Toast.makeText(this@SingleHouseSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        // Failures are only logged. The user sees no message.
                        Log.i(TAG, "requestHouseBaseDetail onError = "+throwable)
                    }

                })
    }

    /*****************设置租金start*********************************************************/
    internal fun showInputFeeDialog(btnBottomText: String) {
        // btnBottomText lets one dialog serve both the first-time save and the confirmed
        // replacement of an existing fee.
        IxviBexDialogUtils.showInputDialog(this, "设置租金", "新输入新租金",
                "在此输入租金", btnBottomText, object : IxviBexDialogUtils.OnInputContentListener {
            override fun onInputContent(inputContent: String) {
                settingHouseFee(inputContent)
            }
        })
    }

    //设置房屋租金
    private fun settingHouseFee(rentFee:String) {
        if (mHouseId == null) {
            return
        }
        IxviBexDialogUtils.showLoadingDialog(this)
        val params: HashMap<String, Any?> = HashMap()
        params.put("houseId", mHouseId)
        params.put("buildingId", LoginUtils.BUILDING_ID)
        // The fee goes to the server as the raw input string.
        params.put("rentFee", rentFee)
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_HOUSE_RENT_FEE, params, LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.i(TAG, "settingHouseFee body = " + body)
                        val type: Type = object : TypeToken<Result<EmptyData>>() {}.type
                        val result: Result<EmptyData> = Gson().fromJson(body, type)
                        if (result.code == "Success") {
                            // Writing the input back replaces "0.00", so a later tap on the fee
                            // row asks for confirmation first.
                            findViewById<TextView>(R.id.tv_fee_money).text = rentFee
                        } else {
                            Toast.makeText(this@SingleHouseSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Log.i(TAG, "settingHouseFee onError = " + throwable)
                    }

                })
    }
    /*****************设置租金end***********************************************************/

    //设置房屋面积
    internal fun settingHouseArea(area:String) {
        if (mHouseId == null) {
            return
        }
        IxviBexDialogUtils.showLoadingDialog(this)
        val params:HashMap<String, Any?> = HashMap()
        params.put("houseId", mHouseId)
        params.put("buildingId", LoginUtils.BUILDING_ID)
        // Sent as typed. On success the same string is shown with the unit appended.
        params.put("area", area)
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_HOUSE_AREA, params, LoginUtils.TOKEN,
                object :IxviBexHttpRequest.IxviBexRequestCallback{
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.i(TAG, "settingHouseArea body = "+body)
                        val type: Type = object :TypeToken<Result<EmptyData>>(){}.type
                        val result:Result<EmptyData> = Gson().fromJson(body, type)
                        if (result.code == "Success") {
                            findViewById<TextView>(R.id.tv_house_area).text = "$area ㎡"
                        } else {
                            Toast.makeText(this@SingleHouseSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Log.i(TAG, "settingHouseArea onError = "+throwable)
                    }

                })
    }


    //设置户型
    internal fun settingHouseType(houseType:String) {
        if (mHouseId == null) {
            return
        }
        IxviBexDialogUtils.showLoadingDialog(this)
        var params:HashMap<String, Any?> = HashMap()
        params.put("houseId", mHouseId)
        params.put("buildingId", LoginUtils.BUILDING_ID)
        params.put("houseType", houseType)
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_HOUSE_TYPE, params, LoginUtils.TOKEN,
                object :IxviBexHttpRequest.IxviBexRequestCallback{
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.i(TAG, "settingHouseType body = "+body)
                        val type: Type = object :TypeToken<Result<EmptyData>>(){}.type
                        val result:Result<EmptyData> = Gson().fromJson(body, type)
                        if (result.code == "Success") {
                            // Shows the chosen entry from mHouseTypes without reloading from the
                            // server.
                            findViewById<TextView>(R.id.tv_house_type).text = houseType
                        } else {
                            Toast.makeText(this@SingleHouseSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        Log.i(TAG, "settingHouseType onError = "+throwable)
                    }

                })
    }

    /**
     * Builds a single-column options picker. The listener passed in receives the chosen indices
     * when a choice is confirmed.
     */
    internal fun showPickerView(optionsList1:MutableList<String>, title:String, listener: OnOptionsSelectListener) {
        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(this, listener)
                .setTitleText(title)//标题
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)//设置字体大小
                .build()

        // Null second and third lists leave only the first column, filled from optionsList1.
        pvOptions.setNPicker(optionsList1, null, null)
        // Preselects the third entry of the first column. With mHouseTypes that is "2房1厅", and any
        // list passed in needs at least three items.
        pvOptions.setSelectOptions(2, 0, 0)
        pvOptions.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must be 1. A null data intent yields a null houseNum, which is written into
        // both views.
        if (requestCode == 1 && resultCode == 1) {
            var houseNum = data?.getStringExtra("houseNum")
            findViewById<TextView>(R.id.tv_house_num).text = houseNum
            findViewById<TextView>(R.id.tv_setting_house_num).text = houseNum
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes through onBack, so the caller still receives the result extras.
        // Returning false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
        }
        return false
    }

    override fun onBack() {
        var intent = Intent()
        // These keys differ from the "id", "floor" and "houseNum" extras read in onCreate. The
        // caller must read the "house_" names.
        intent.putExtra("house_id", mHouseId)
        intent.putExtra("house_fn", mFloor)
        // Fee and number come from the views, so they reflect the last successful edit or reload,
        // not the values sent at launch.
        intent.putExtra("house_fee", findViewById<TextView>(R.id.tv_fee_money).text.toString())
        intent.putExtra("house_num", findViewById<TextView>(R.id.tv_house_num).text.toString())
        // The result code is TranferBackDefined.toBuildingSetting rather than RESULT_OK, so the
        // caller has to compare against that value.
        setResult(TranferBackDefined.toBuildingSetting, intent)
        finish()
    }

    companion object {
        /**
         * Tag used by every Log.i call in this activity.
         */
        private const val TAG = "SHSettingActivity"
    }
}
