/*
 * Shows and edits the extra property configuration of one house, taken from the "houseId" intent
 * extra. Each time the screen becomes visible it posts the house and building ids and hands the
 * returned rows to PropertyConfigAdapter. A text toggle switches the adapter between read-only and
 * edit mode. The bottom button then either opens AddPropertyConfigActivity with the current rows
 * or, in edit mode, posts those rows and closes on success. Edit mode is tracked only by the
 * toggle's label text, so both click handlers depend on those exact strings. Leaving by the back
 * key returns the row count to the caller.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.ixvibex.main.ui.building.data.CustomDetailPropertyData
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined

class PropertyConfigActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "PropertyConfigActivity"
    }

    private var mHouseId: String? = null
    private val mAdapter: PropertyConfigAdapter = PropertyConfigAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_property_config)

        // If no "houseId" extra is given, both requests below skip silently and the list stays
        // empty.
        mHouseId = this.intent.getStringExtra("houseId")
        // An absent extra counts as editable. Hiding the button removes both the add path and the
        // save path, but the toggle still switches the adapter's mode.
        val canEdit = this.intent.getBooleanExtra("canEdit", true)

        if (canEdit) {
            findViewById<Button>(R.id.btn_add_config).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btn_add_config).visibility = View.GONE
        }

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_property_config).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_property_config).adapter = mAdapter

        // The adapter starts read-only. The first tap on the toggle decides what to do by
        // comparing the label, not by reading the adapter's state.
        mAdapter.setIsEdit(false)
        findViewById<TextView>(R.id.tv_edit_config).setOnClickListener {
            val text = findViewById<TextView>(R.id.tv_edit_config).text.toString()
            // The label is trimmed so that surrounding whitespace does not break the match. Any
            // label other than this one is treated as leaving edit mode.
            if (text.trim() == "编辑配置") {
                mAdapter.setIsEdit(true)
                findViewById<TextView>(R.id.tv_edit_config).text = "退出编辑"
                findViewById<Button>(R.id.btn_add_config).text = "保存并启用"
            } else {
                mAdapter.setIsEdit(false)
                findViewById<TextView>(R.id.tv_edit_config).text = "编辑配置"
                findViewById<Button>(R.id.btn_add_config).text = "添加配置"
            }
        }
        findViewById<Button>(R.id.btn_add_config).setOnClickListener {
            // In edit mode the button reads 保存并启用 and saves the edited rows.
            if (findViewById<TextView>(R.id.tv_edit_config).text.toString().trim() == "退出编辑") {
                addHouseExtra()
                return@setOnClickListener
            }
            val intent = Intent(this, AddPropertyConfigActivity::class.java)
            val bundle = Bundle()
            // The rows travel as a parcelable ArrayList under "data", so the row type returned by
            // getPropertyConfigData must be Parcelable.
            bundle.putParcelableArrayList("data", mAdapter.getPropertyConfigData())
            // The house id goes under the key "id" here, not "houseId".
            intent.putExtra("id", mHouseId)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Reports how many rows the adapter holds under "extra_count", with result code
     * TranferBackDefined.extraSetting. For example, three rows give extra_count = 3.
     */
    override fun onBack() {
        val intent = Intent()
        intent.putExtra("extra_count", mAdapter.itemCount)
        setResult(TranferBackDefined.extraSetting, intent)
        finish()
    }

    /**
     * The back key goes through onBack so that the count result is set before finishing. Returning
     * false leaves every key event, back included, marked as unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
        }
        return false
    }

    /**
     * Reloading in onStart rather than onCreate also runs the request again after returning from
     * AddPropertyConfigActivity.
     */
    override fun onStart() {
        super.onStart()

        requestHouseExtra()
    }

    private fun requestHouseExtra() {
        if (null != mHouseId) {
            IxviBexDialogUtils.showLoadingDialog(this)

            val map = HashMap<String, Any?>()
            map["houseId"] = mHouseId
            // The building id is read from LoginUtils at call time, together with the token passed
            // below.
            map["buildingId"] = LoginUtils.BUILDING_ID
            IxviBexHttpRequest.postJson(
                UrlConstants.DATA_HOUSE_EXTRA,
                map,
                LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        // A network failure arrives here too, as the canned error reply; onError
                        // below comes only after this has dismissed the dialog.
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.i(TAG, "requestHouseExtra body = $body")
                        val customDetailPropertyData: CustomDetailPropertyData =
                            Gson().fromJson<CustomDetailPropertyData>(
                                body,
                                object :
                                    TypeToken<CustomDetailPropertyData?>() {}.type
                            )
                        // Only the exact code "Success" counts. Any other code shows the server's
                        // message in a toast, and the adapter is left unchanged.
                        if (customDetailPropertyData.code == "Success") {
                            // The button label reflects the load result: with no rows it invites
                            // adding, with rows it offers adding or changing. The no-record panel
                            // is shown only in the empty case.
                            if (customDetailPropertyData.data.isEmpty()) {
                                findViewById<LinearLayout>(R.id.ll_no_record).visibility =
                                    View.VISIBLE
                                findViewById<Button>(R.id.btn_add_config).text = "添加配置"
                            } else {
                                findViewById<LinearLayout>(R.id.ll_no_record).visibility =
                                    View.GONE
                                findViewById<Button>(R.id.btn_add_config).text = "添加/修改配置"
                            }
                            // The loaded rows, even an empty list, are passed to the adapter only
                            // after the panel and label have been updated.
                            mAdapter.addPropertyConfigData(customDetailPropertyData.data)
                        } else {
                            Toast.makeText(
                                this@PropertyConfigActivity,
                                customDetailPropertyData.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        // Failures are only logged; the user sees no message.
                        Log.e(TAG, "requestHouseExtra onError = $throwable")
                    }
                })
        }
    }

    private fun addHouseExtra() {
        if (null != mHouseId) {
            IxviBexDialogUtils.showLoadingDialog(this)

            val map = HashMap<String, Any?>()
            map["houseId"] = mHouseId
            map["buildingId"] = LoginUtils.BUILDING_ID
            // The adapter's current rows are sent, including any changes made in edit mode.
            map["list"] = mAdapter.getPropertyConfigData()
            IxviBexHttpRequest.postJson(
                UrlConstants.SETTING_CREATE_EXTRA,
                map,
                LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.i(TAG, "addHouseExtra body = $body")
                        val result: Result<EmptyData> = Gson().fromJson<Result<EmptyData>>(
                            body,
                            object :
                                TypeToken<Result<EmptyData>?>() {}.type
                        )
                        // Success closes the screen with finish() directly, not through onBack, so
                        // no "extra_count" result is set on this path.
                        if (result.code == "Success") {
                            finish()
                        } else {
                            Toast.makeText(
                                this@PropertyConfigActivity,
                                result.message,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        // Only logged, like the load failure; the screen stays open in edit mode.
                        Log.e(TAG, "addHouseExtra onError = $throwable")
                    }
                })
        }
    }
}
