/*
 * Collects free-text feedback and posts it to the server along with the login token. The submit
 * button rejects an empty field and otherwise calls submit. submit shows a loading dialog and
 * sends the text under the "body" key. On a "Success" code it thanks the user and closes the
 * screen. Any other code shows the server message and keeps the screen open.
 */
package com.ixvibex.main.ui.me

import android.os.Bundle
import android.view.View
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
import com.ixvibex.main.utils.Toast

import java.lang.reflect.Type
import java.util.HashMap

class FeedbackActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // isEmpty rejects only zero-length text, so input made only of spaces passes and
                // is sent.
                if (findViewById<EditText>(R.id.et_feedback).text.toString().isEmpty()) {
                    Toast.makeText(this@FeedbackActivity, "输入的建议不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    submit(findViewById<EditText>(R.id.et_feedback).text.toString())
                }
            }

        })
    }

    private fun submit(feedback: String) {
        IxviBexDialogUtils.showLoadingDialog(this@FeedbackActivity)
        // The request carries a single entry, key "body", holding the text exactly as typed.
        val params: HashMap<String, String> = HashMap<String, String>()
        params.put("body", feedback)
        // LoginUtils.TOKEN is read when submit runs, so the request uses whatever token is stored
        // there at that moment.
        IxviBexHttpRequest.postJson(UrlConstants.USER_BIND_SUSGGEST, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()

                // EmptyData is used as the payload type because only code and message are read
                // from the response.
                val resultType: Type = object : TypeToken<Result<EmptyData>>() {}.type
                val result: Result<EmptyData> = Gson().fromJson(body, resultType)
                if (result.code.equals("Success")) {
                    Toast.makeText(this@FeedbackActivity, "反馈成功，感谢您的反馈", Toast.LENGTH_LONG).show()
                    // finish is reached only on success, so after a failed submission the typed
                    // text stays in the field for another try.
                    finish()
                } else {
                    Toast.makeText(this@FeedbackActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            // On a request error the dialog closes and nothing else happens: no message is shown
            // and the text remains.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()

            }

        })
    }
}
