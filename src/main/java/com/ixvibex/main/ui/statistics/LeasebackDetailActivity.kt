/*
 * Runs a move-out settlement screen for one house, identified by the "houseId" and "houseNumber"
 * intent extras. queryLeaseBackDetail fills the base-fee list and sets the deposit (mAssurance),
 * the base total and mTotal. OtherFeeAdapter reports every change in extra fees through its
 * callback, which swaps the old extras sum in mTotal for the new one. updateTotal then applies the
 * deposit choice to the shown total without changing mTotal. finishBackHouse posts the deposit
 * choice and the extra fees, and deleteHandleHouse cancels the move-out; both set result 4 and
 * close the screen when the server answers "Success".
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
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
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.statistics.data.LeaseBackDetailData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

class LeasebackDetailActivity : ImmersionAppCompatActivity() {

    /**
     * Built along with the activity; onCreate binds it to rv_base_fee and gives it the house id,
     * and each successful query replaces its rows.
     */
    private val mBaseFeeAdapter = BaseFeeAdapter(this)
    /**
     * Created in onCreate because its callback reads views and fields of this activity, so code
     * that runs earlier must use safe calls on it.
     */
    private var mOtherFeeAdapter: OtherFeeAdapter? = null

    private var mBaseFee = 0f
    /**
     * Sum of base fees plus the current extras sum, with the deposit left out; updateTotal
     * subtracts or compares the deposit only for display.
     */
    private var mTotal = 0f
    /**
     * Deposit from the last query; while it is 0 the finish button needs no deposit choice, and
     * updateTotal leaves the total unchanged.
     */
    internal var mAssurance = 0f
    /**
     * Extras sum already counted in mTotal, removed before the next sum is added; with mTotal 500
     * holding 100 of extras, a callback of 150 gives 500 - 100 + 150 = 550.
     */
    private var mPreOtherExtrasFee = 0f
    /**
     * Id of the checked deposit radio button, 0 until the user picks one, because it is set only
     * in the RadioGroup change listener.
     */
    var mCheckId = 0
    /**
     * Sent as "backAssurance" when finishing; only updateTotal changes it, so it stays false if no
     * choice was made.
     */
    var backAssurance = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaseback_detail)

        // Starts unselected; updateTotal selects it the first time any total is computed,
        // including after the first query.
        findViewById<TextView>(R.id.tv_finish_back_house).isSelected = false

        val houseId = intent.getStringExtra("houseId")
        val houseNumber = intent.getStringExtra("houseNumber")

        // Without a house id nothing is loaded, the cancel button does nothing, and confirming the
        // finish dialog sends no request.
        houseId?.run {
            queryLeaseBackDetail(this)
        }

        houseNumber?.run {
            findViewById<TextView>(R.id.tv_house_number).text = this
        }

        findViewById<TextView>(R.id.tv_delete_handle).setOnClickListener {
            // Asks for confirmation, naming the house number shown on screen, before calling
            // deleteHandleHouse.
            houseId?.run {
                IxviBexDialogUtils.showTipsDialog(this@LeasebackDetailActivity,
                        "取消操作",
                        "是否取消 ${findViewById<TextView>(R.id.tv_house_number).text} 退租操作?",
                        "确定",
                        "取消",
                        object : IxviBexDialogUtils.OnDialogBtnListener {
                            override fun ok() {
                                deleteHandleHouse(houseId)
                            }

                            override fun cancel() {

                            }
                        })
            }
        }

        findViewById<RecyclerView>(R.id.rv_base_fee).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mBaseFeeAdapter
        }

        mBaseFeeAdapter.setHouseId(houseId)

        findViewById<RecyclerView>(R.id.rv_base_fee).addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(0f).toInt(), ScreenUtils.dp2px(1f).toInt(), 0))


        findViewById<RecyclerView>(R.id.rv_other_fee).also {
            it.layoutManager = LinearLayoutManager(this)
            mOtherFeeAdapter = OtherFeeAdapter(object : OtherFeeAdapter.OnExtrasFeeCallBack {
                override fun onExtrasFeeCallBack(total: Float) {
                    // Replace the previous extras sum in mTotal with the new one instead of adding
                    // on top, so repeated callbacks do not pile up.
                    mTotal -= mPreOtherExtrasFee
                    mTotal += total
                    findViewById<TextView>(R.id.tv_extras_fee).text = String.format("%.2f", total)
                    findViewById<TextView>(R.id.tv_total).text = String.format("%.2f", mTotal)
                    mPreOtherExtrasFee = total
                    // tv_total was just set to the raw mTotal, so the deposit choice has to be
                    // applied again to correct it.
                    updateTotal(mCheckId)
                }
            })
            it.adapter = mOtherFeeAdapter
        }
        findViewById<RecyclerView>(R.id.rv_other_fee).addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(0f).toInt(), ScreenUtils.dp2px(1f).toInt(), 0))

        findViewById<RadioGroup>(R.id.rg_deposit_back_or_not).run {
            // Keeps the choice in mCheckId so later total updates and the finish check can reuse
            // it.
            setOnCheckedChangeListener() { radioGroup, checkedId ->
                mCheckId = checkedId
                updateTotal(checkedId)
            }
        }

        // 完成

        findViewById<TextView>(R.id.tv_finish_back_house).run {
            setOnClickListener {

                // A choice is only needed when there is a deposit; with mAssurance at 0 the user
                // can finish without picking, and backAssurance stays false.
                if (mCheckId == 0 && mAssurance > 0) {
                    Toast.makeText(this@LeasebackDetailActivity, "请选择是否返还押金", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                IxviBexDialogUtils.showTipsDialog(context,
                        "是否完成退租",
                        "是否与租客协商完毕，立即退租？",
                        "确定",
                        "取消",
                        object : IxviBexDialogUtils.OnDialogBtnListener {
                            override fun ok() {
                                houseId?.run {
                                    // The request runs only after the user confirms that the terms
                                    // were agreed with the tenant.
                                    finishBackHouse(houseId)
                                }
                            }

                            override fun cancel() {

                            }
                        })
            }
        }

        // Each header toggles its own fee list and arrow icon independently.
        findViewById<RelativeLayout>(R.id.rl_base_fee).setOnClickListener {
            baseFee()
        }

        findViewById<RelativeLayout>(R.id.rl_temporary_fee).setOnClickListener {
            temporaryFee()
        }

    }


    /**
     * Works on a copy of mTotal, so switching the choice back and forth never drifts the stored
     * sum. "No" shows mTotal as the amount to collect. "Yes" with a positive deposit shows the
     * difference and its direction. Any other id, or "yes" with no deposit, leaves the title and
     * backAssurance as they were and shows mTotal.
     */
    private fun updateTotal(checkedId: Int) {
        findViewById<TextView>(R.id.tv_finish_back_house).isSelected = true
        var total = mTotal
        val assurance = mAssurance
        if (checkedId == R.id.rb_yes && assurance > 0) {
            backAssurance = true
            // If the deposit exceeds the fees, the tenant gets money back: deposit 500 against
            // fees 300 shows 200 to return, while fees 800 against deposit 500 show 300 to
            // collect.
            if (assurance > total) {
                total = assurance - total
                findViewById<TextView>(R.id.tv_total_title).text = "退租应返还"
            } else {
                total -= assurance
                findViewById<TextView>(R.id.tv_total_title).text = "退租应收取"
            }
        } else if (checkedId == R.id.rb_no) {
            backAssurance = false
            findViewById<TextView>(R.id.tv_total_title).text = "退租应收取"
        }
        findViewById<TextView>(R.id.tv_total).run {
            setText(String.format("%.2f", total))
        }
    }

    private fun baseFee() {
        // The arrow's selected state flips together with the list's visibility, so both stay in
        // step as long as they start in step.
        findViewById<ImageView>(R.id.iv_expand_base).setSelected(!findViewById<ImageView>(R.id.iv_expand_base).isSelected())
        if (findViewById<RecyclerView>(R.id.rv_base_fee).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_base_fee).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_base_fee).visibility = View.VISIBLE
        }
    }

    private fun temporaryFee() {
        findViewById<ImageView>(R.id.iv_expand_base2).setSelected(!findViewById<ImageView>(R.id.iv_expand_base2).isSelected())
        if (findViewById<RecyclerView>(R.id.rv_other_fee).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_other_fee).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_other_fee).visibility = View.VISIBLE
        }
    }


    /**
     * 完成退租
     */
    internal fun finishBackHouse(houseId: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, Any?>()
        map["houseId"] = houseId
        map["buildingId"] = LoginUtils.BUILDING_ID
        // The server receives the deposit choice as a flag, not the computed amount; it gets the
        // extra-fee rows as the adapter holds them.
        map["backAssurance"] = backAssurance

        // The "extras" key is left out entirely when the adapter or its data is null.
        mOtherFeeAdapter?.getData()?.let {
            map["extras"] = it
        }

        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_BACK_HOUSE, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "finishBackHouse body = $body")
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                if (result.code == "Success") {
                    // Result code 4 tells the calling screen that the house's state changed; on
                    // failure the server message is shown and the screen stays open.
                    setResult(4)
                    finish()
                } else {
                    Toast.makeText(this@LeasebackDetailActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                // A network error only closes the loading dialog and logs; the user gets no
                // message.
                Log.e(TAG, "finishBackHouse throwable = $throwable")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // When a screen started with request code 1 returns result 1, the details are fetched
        // again for the same house from the original intent.
        if (requestCode == 1 && resultCode == 1) {
            val houseId = intent.getStringExtra("houseId")
            houseId?.run {
                queryLeaseBackDetail(houseId)
            }
        }
    }

    private fun queryLeaseBackDetail(houseId: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, Any?>()
        map["houseId"] = houseId
        map["buildingId"] = LoginUtils.BUILDING_ID

        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_BACK_DETAIL, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "queryLeaseBackDetail body = $body")
                val type = object : TypeToken<Result<LeaseBackDetailData>>() {}.type
                val result = Gson().fromJson<Result<LeaseBackDetailData>>(body, type)
                if (result.code == "Success") {
                    mBaseFeeAdapter.setData(result.data.bases)
                    // The extras baseline is the adapter's current sum, which mTotal is rebuilt
                    // with below, so the next extras callback swaps out exactly that amount.
                    mPreOtherExtrasFee = mOtherFeeAdapter?.getTotalFee() ?: 0F
                    mAssurance = result.data.assurance
                    mBaseFee = result.data.baseFeeTotal
                    // Reset before rebuilding so that a reload after onActivityResult does not add
                    // the base fees a second time.
                    mTotal = 0f
                    mTotal += mBaseFee + (mOtherFeeAdapter?.getTotalFee() ?: 0F)
                    findViewById<TextView>(R.id.tv_total).text = String.format("%.2f", mTotal)
                    findViewById<TextView>(R.id.tv_money).text = String.format("%.2f", mAssurance)
                    findViewById<TextView>(R.id.tv_base_total).text = String.format("%.2f", mBaseFee)
                    findViewById<TextView>(R.id.tv_day).text = result.data.endTime
                    Log.i("================", mCheckId.toString())
                    // Applies the deposit choice made before the reload to the new figures.
                    updateTotal(mCheckId)
                } else {
                    Toast.makeText(this@LeasebackDetailActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "queryLeaseBackDetail throwable = $throwable")
            }
        })
    }

    internal fun deleteHandleHouse(houseId: String) {
        // Sends the same house and building ids as the query; success closes the screen with
        // result 4 just like finishing.
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, Any?>()
        map["houseId"] = houseId
        map["buildingId"] = LoginUtils.BUILDING_ID

        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_DELETE_HOUSE, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                if (result.code == "Success") {
                    setResult(4)
                    finish()
                } else {
                    Toast.makeText(this@LeasebackDetailActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            // Errors only close the loading dialog here; unlike the other requests, nothing is
            // logged.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })

    }

    companion object {
        private const val TAG = "LeasebackDetailActivity"
    }
}
