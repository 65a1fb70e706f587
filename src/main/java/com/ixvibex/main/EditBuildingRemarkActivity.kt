/*
 * Lets the user edit an alias for one building and save it to the server. The building id and any
 * existing remark arrive as intent extras, and the remark is shown for editing. A text watcher
 * keeps the clear icon in step with whether the field has text. Confirm posts the trimmed text
 * with the login token while a loading dialog is up. On a "Success" code the screen finishes and
 * hands the saved remark back to the caller.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_edit_building_remark.*

class EditBuildingRemarkActivity : ImmersionAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_building_remark)

        // 获取buildingId
        val buildingId = intent.getIntExtra("buildingId", -1)

        btn_confirm.isSelected = true

        tv_remark_tips.text = "房产别名最多为20个字符，可以由中英文、数字、'_'、'-'、组成，不输入则为楼栋地址"
        EditTextUtils.setHint(
            et_input_building_remark,
            "在此输入房产别名",
            ScreenUtils.sp2px(15f).toInt()
        )

        // 判断是否需要回显
        val remark = intent.getStringExtra("remark").toString().trim()
        // The clear icon is shown by hand here because the text watcher is attached only
        // afterwards and does not see this setText.
        if (!TextUtils.isEmpty(remark)) {
            iv_input_delete.visibility = View.VISIBLE
            et_input_building_remark.setText(remark)
            et_input_building_remark.requestFocus()
        }

        et_input_building_remark.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Moves the caret to the end after every change, so an edit in the middle of the
                // text also leaves the caret at the end.
                et_input_building_remark.setSelection(s.toString().length)
                iv_input_delete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // 点击确定提交数据
        btn_confirm.setOnClickListener {
            // The request is only started here. Result code 1 and the trimmed remark are returned
            // once the server has saved it.
            editBuildingRemark(buildingId)
        }

        // 点击图标清除数据
        iv_input_delete.setOnClickListener {
            et_input_building_remark.setText("")
            iv_input_delete.visibility = View.GONE
        }

    }

    // The text is trimmed when the request is built, so an all-space entry is sent as an empty
    // remark. This same map value is what goes back to the caller, even if the field changes while
    // the request runs.
    private fun editBuildingRemark(buildingId: Int) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, String>()
        params["buildingId"] = buildingId.toString()
        params["remark"] = et_input_building_remark.text.toString().trim()
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_EDIT_BUILDING_REMARK,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    val resultType = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, resultType)
                    // Success is decided by this exact string code. Any other code shows the
                    // server's message and leaves the screen open for another try.
                    if (result.code == "Success") {
                        // 保存成功后将数据回传给上个页面
                        val intent = Intent().apply {
                            putExtra("remark", params["remark"])
                        }
                        setResult(1, intent)
                        finish()
                        Toast.makeText(this@EditBuildingRemarkActivity, "修改成功", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(
                            this@EditBuildingRemarkActivity,
                            result.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A failed request only closes the loading dialog; no message is shown and the
                // input stays as it was.
                override fun onError(t: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
            })
    }
}
