/*
 * Lets the user set a house number made of the floor label followed by custom text, saves it to
 * the server and returns it to the calling screen. The current number, house id and floor come
 * from intent extras, and the floor is shown only when one was passed. A text watcher sets the
 * save button's selected state, and a click sends the request only while the button is selected.
 * On a "Success" code the new number goes back under "houseNum" with result code 1 and the screen
 * closes; otherwise the server message is toasted.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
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
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

//设置房源房号
class SettingHouseNumberActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "SHouseNumberActivity"
    }

    private var mHouseNum: String? = null
    private var mHouseId: String? = null
    /**
     * getIntExtra returns -1 when no "floor" extra was passed, and the floor label then keeps its
     * layout text.
     */
    private var mFloor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_house_number)

        mHouseNum = intent.getStringExtra("houseNum")
        mHouseId = intent.getStringExtra("id")
        mFloor = intent.getIntExtra("floor", -1)

        findViewById<TextView>(R.id.tv_cur_house_num).setText(mHouseNum)
        if (mFloor != -1) {
            findViewById<TextView>(R.id.tv_floor).setText("" + mFloor)
        }
        EditTextUtils.setHint(findViewById<EditText>(R.id.et_custom_house_number), "请输入自定义房号", ScreenUtils.sp2px(15f).toInt())
        findViewById<EditText>(R.id.et_custom_house_number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The selected state acts as the enabled flag: any non-empty custom text selects
                // the button, and clearing the text deselects it.
                findViewById<Button>(R.id.btn_save_and_use).setSelected(s.length > 0)
            }
        })

        findViewById<Button>(R.id.btn_save_and_use).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<Button>(R.id.btn_save_and_use).isSelected) {
                    // The number is the floor label text joined to the custom text, so floor 3 and
                    // "05" give "305".
                    settingHouseNumber(findViewById<TextView>(R.id.tv_floor).getText().toString() + findViewById<EditText>(R.id.et_custom_house_number).getText().toString())
                }
            }
        })
    }

    private fun settingHouseNumber(houseNumber: String) {
        // Without an "id" extra the whole save is skipped, with no dialog, request or message.
        mHouseId?.let {
            IxviBexDialogUtils.showLoadingDialog(this)

            val map = HashMap<String, Any>()
            map.put("houseId", it)
            map.put("buildingId", LoginUtils.BUILDING_ID)
            map.put("houseNumber", houseNumber)

            IxviBexHttpRequest.postJson(UrlConstants.SETTING_HOUSE_NUMBER, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(SettingHouseNumberActivity.TAG, "settingHouseNumber body = " + body)

                    // With EmptyData as the payload type, only the reply's code and message are
                    // used.
                    val type = object : TypeToken<Result<EmptyData>>() {}.getType()
                    val result = Gson().fromJson<Result<EmptyData>>(body, type)
                    if (result.code == "Success") {
                        findViewById<TextView>(R.id.tv_cur_house_num).setText(houseNumber)
                        val intent = Intent()
                        intent.putExtra("houseNum", houseNumber)
                        // The caller receives result code 1 and the new number in the "houseNum"
                        // extra.
                        setResult(1, intent)
                        finish()
                    } else {
                        Toast.makeText(this@SettingHouseNumberActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Only the loading dialog is closed and the error is logged; the user sees no
                    // message and can tap save again.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "settingHouseNumber onError = " + throwable)
                }
            })
        }
    }
}
