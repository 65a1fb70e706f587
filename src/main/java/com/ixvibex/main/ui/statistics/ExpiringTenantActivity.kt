/*
 * Lists the houses of the current building whose leases are near their end, and shows an
 * empty-state view when the server returns none. requestExpiringTenant posts the building id and
 * hands the list in the reply to ExpiringTenantAdapter. It runs on every onStart and on each
 * building switch. Tapping a row opens a screen chosen by the row's status. When a screen opened
 * for a result returns result code 4, this activity returns 4 to its own caller and closes.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.statistics.data.ExpiringTenantData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

class ExpiringTenantActivity : BaseBuildingsActivity() {

    companion object {
        private const val TAG = "ExpiringTenantActivity"
    }

    /**
     * Routes a tapped row by its status. "go_on_ing" opens LeaseRenewActivity with no result
     * expected. "back_ing" and any other status open a detail screen with request code 4, which
     * onActivityResult handles.
     */
    private val mExpiringTenantAdapter = ExpiringTenantAdapter(object : ExpiringTenantAdapter.OnExpiringItemClickListener {
        override fun onExpiringItemClick(data: ExpiringTenantData.DataBean) {
            when (data.status) {
                "go_on_ing" -> { //续租办理中
                    val intent = Intent(this@ExpiringTenantActivity, LeaseRenewActivity::class.java)
                    intent.putExtra("houseId", data.houseId)
                    startActivity(intent)
                }
                "back_ing" -> { //退租办理中
                    val intent = Intent(this@ExpiringTenantActivity, LeasebackDetailActivity::class.java)
                    intent.putExtra("houseId", data.houseId)
                    intent.putExtra("houseNumber", data.houseNumber)
                    startActivityForResult(intent, 4)
                }
                else -> { //其他状态
                    val intent = Intent(this@ExpiringTenantActivity, LeaseDetailActivity::class.java)
                    val bundle = Bundle()
                    intent.putExtra("houseId", data.houseId)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 4)
                }
            }

        }
    })

    override fun switchBuilding(buildingId: Int) {
        // Reloads for whatever LoginUtils.BUILDING_ID holds when this is called.
        requestExpiringTenant()
    }

    override fun onStart() {
        super.onStart()
        // Loading here rather than in onCreate refreshes the list each time the screen becomes
        // visible, including on return from the detail screens.
        requestExpiringTenant()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expiring_tenant)
        findViewById<RecyclerView>(R.id.rv_expiring).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_expiring).adapter = mExpiringTenantAdapter
        val itemDecoration = SpacesItemDecoration(ScreenUtils.dp2px(0f).toInt(), ScreenUtils.dp2px(1f).toInt(), 0)
        findViewById<RecyclerView>(R.id.rv_expiring).addItemDecoration(itemDecoration)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code. A child finishing with 4 closes
        // this screen too and passes 4 up the chain.
        if (resultCode == 4) {
            setResult(4)
            finish()
        }
    }

    private fun requestExpiringTenant() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val body: MutableMap<String, Any> = HashMap()
        body["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_LIMIT_HOUSE_LIST, body, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "requestExpiringTenant body = $body")
                val type = object : TypeToken<ExpiringTenantData>() {}.type
                val data: ExpiringTenantData = Gson().fromJson(body, type)
                IxviBexDialogUtils.dismissLoadingDialog()
                if (data.code == "Success") {
                    // The empty-state layout is shown for a null or empty list and hidden
                    // otherwise.
                    if (data.data != null && data.data!!.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                    }
                    // The list is passed even when null, and the adapter ignores a null list.
                    mExpiringTenantAdapter.setData(data.data)
                } else {
                    // Any code other than Success shows the server's message and leaves the list
                    // as it was.
                    Toast.makeText(this@ExpiringTenantActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                // Errors are only logged after the dialog is closed, and the list is left as it
                // was.
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "requestExpiringTenant onError $throwable")
            }
        })
    }
}
