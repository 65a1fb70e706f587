/*
 * Shows the bill history of one house, taken from the "houseId" intent extra. onCreate starts the
 * request and wires up the list, whose adapter opens BillDetailActivity with the tapped bill's id.
 * The request posts the building id, house id and login token, and the JSON reply is parsed with
 * Gson. On success it either fills the adapter or swaps the list for the no-record view. A loading
 * dialog covers the request and is dismissed on both success and error.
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
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.statistics.data.HistoryBillData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

class HistoryBillActivity : ImmersionAppCompatActivity() {
    private var mHistoryBillAdapter: HistoryBillAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_bill)

        val houseId = intent.getStringExtra("houseId")

        // Without a houseId no request is made, so the list stays empty and the loading dialog
        // never appears.
        houseId?.let { queryHistoryBill(it) }

        val rvHistoryBill = findViewById<RecyclerView>(R.id.rv_history_bill)
        rvHistoryBill.layoutManager = LinearLayoutManager(this)

        // Each tapped row's billId is forwarded as the "billId" extra of the intent that opens the
        // detail screen.
        mHistoryBillAdapter = HistoryBillAdapter(object : HistoryBillAdapter.OnHistoryBillItemClickListener {
            override fun onHistoryBillItemClick(billId : String) {
                val intent = Intent(this@HistoryBillActivity, BillDetailActivity::class.java)
                intent.putExtra("billId", billId)
                startActivity(intent)
            }
        })
        findViewById<RecyclerView>(R.id.rv_history_bill).adapter = mHistoryBillAdapter
        // Both spacing values come from ScreenUtils.dp2px and are truncated to Int before being
        // handed to the decoration.
        findViewById<RecyclerView>(R.id.rv_history_bill).addItemDecoration(
            SpacesItemDecoration(
                ScreenUtils.dp2px(15F).toInt(),
                ScreenUtils.dp2px(10F).toInt(), 0
            )
        )
    }

    private fun queryHistoryBill(houseId : String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val hashMap: MutableMap<String, Any> = HashMap()
        hashMap["buildingId"] = LoginUtils.BUILDING_ID
        hashMap["houseId"] = houseId

        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_HOUSE_HISTORY_BILL, hashMap, LoginUtils.TOKEN, object :
            IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                val historyBillData =
                    Gson().fromJson<HistoryBillData>(
                        body,
                        object : TypeToken<HistoryBillData>() {}.type
                    )
                // The dialog is closed before the result is checked, so it goes away whether or
                // not the server reports success.
                IxviBexDialogUtils.dismissLoadingDialog()
                // Only the exact code "Success" counts as success; any other code shows the
                // server's message as a short toast and leaves the list as it was.
                if (historyBillData.code == "Success") {
                    // A null data list and an empty one both lead to the no-record view, with the
                    // RecyclerView hidden.
                    if (historyBillData.data == null || historyBillData.data!!.isEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_history_bill).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_history_bill).visibility = View.VISIBLE
                        mHistoryBillAdapter?.setData(historyBillData.data!!)
                    }
                }
                else {
                    Toast.makeText(this@HistoryBillActivity, historyBillData.message, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // Failures are only logged under TAG; the user sees the dialog close and gets no other
            // feedback.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "onError = $throwable")
            }

        })
    }

    companion object {
        private const val TAG = "HistoryBillActivity"
    }
}
