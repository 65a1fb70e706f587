/*
 * Lets the user edit their nickname and send it to the server, then hands the new name back to the
 * caller on success. A text watcher keeps the confirm button's selected state and the clear icon
 * in step with whether the field has text. Confirm rejects an empty field with a toast; otherwise
 * it posts the name while a loading dialog is shown. On a "Success" code the activity sets result
 * code 1 with the name in the "nickName" extra and finishes. Other codes show the server message,
 * and errors only dismiss the dialog and log.
 */
package com.ixvibex.main.ui.me

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.data.MeFragmentData
import com.ixvibex.main.utils.Toast
import java.lang.reflect.Type

class ModifyNicknameActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_nickname)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The text is sent as typed. Input made only of spaces is not empty, so it passes this
            // check.
            val nickName = findViewById<EditText>(R.id.et_nickname).text.toString()
            if (nickName.isEmpty()) {
                Toast.makeText(this, "输入的昵称不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            updateNickname(nickName)
        }
        findViewById<View>(R.id.iv_input_delete).setOnClickListener {
            // Clearing the field fires onTextChanged, which hides this icon and deselects the
            // button.
            findViewById<EditText>(R.id.et_nickname).setText("")
        }
        findViewById<EditText>(R.id.et_nickname).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int,
                count: Int, after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The selected state only changes how the button looks. Clicks still arrive when
                // the field is empty, which is why the click handler checks for emptiness itself.
                findViewById<Button>(R.id.btn_confirm).isSelected = s.isNotEmpty()
                findViewById<View>(R.id.iv_input_delete).visibility =
                    if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    private fun updateNickname(nickName: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, String>()
        // The name goes as the single "nickName" field of the JSON payload.
        map["nickName"] = nickName
        IxviBexHttpRequest.postJson(
            UrlConstants.USER_UPDATE_NICK_NAME,
            map,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "body = $body")
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // The response is parsed only to read code and message; its data is not used
                    // here.
                    val type: Type = object :
                        TypeToken<Result<MeFragmentData>>() {}.type
                    val result: Result<MeFragmentData> = Gson().fromJson(body, type)
                    if (result.code == "Success") {
                        val intent = Intent()
                        intent.putExtra("nickName", nickName)
                        // The caller can read the name from the "nickName" extra when it gets
                        // result code 1.
                        setResult(1, intent)
                        finish()
                    } else {
                        Toast.makeText(this@ModifyNicknameActivity, result.message, Toast.LENGTH_SHORT).show()
                    }

                }

                // On failure the user stays on this screen with the typed text and sees no
                // message.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError throwable = $throwable")
                }
            })
    }

    companion object {
        private const val TAG = "ModifyNicknameActivity"
    }
}
