/*
 * Shows the breakdown of one historical bill. The activity reads a bill id from its launching
 * intent, posts it with the login token to the history-detail endpoint, and fills the screen from
 * the parsed response. A loading dialog is shown before the request and dismissed in both callback
 * paths. On a "Success" code, the bill type picks the first section's title and which rows appear;
 * three fee sections are then appended to the shared sectioned adapter, and each remaining row is
 * filled or hidden depending on whether its value is present. Any other code shows the server
 * message as a toast.
 */
package com.ixvibex.main.ui.statistics

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.statistics.data.HistoryBillDetailData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import kotlinx.android.synthetic.main.activity_bill_detail.*

import java.lang.reflect.Type

class BillDetailActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "BillDetailActivity"
    }

    /**
     * Kept for the activity's lifetime so the request callback can add sections to the same
     * adapter the list displays; sections are only ever appended, so every successful response
     * adds three more.
     */
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_detail)
        // Without a "billId" extra no request is sent, and the list is still set up but stays
        // empty.
        val billId = intent.getStringExtra("billId")
        if (billId != null) {
            queryBillDetail(billId)
        }
        rv_fee_detail.layoutManager = LinearLayoutManager(this)
        rv_fee_detail.adapter = mSectionedRecyclerViewAdapter
        // Both spacing arguments are 10dp converted to whole pixels; the third spacing argument is
        // zero.
        rv_fee_detail.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(),ScreenUtils.dp2px(10f).toInt(),0))
    }

    /**
     * Sends the bill id as the only JSON parameter, authenticated with LoginUtils.TOKEN, and
     * builds the whole detail screen inside the success callback.
     */
    private fun queryBillDetail(billId: String) {
        Log.i(TAG, "billId = $billId")
        IxviBexDialogUtils.showLoadingDialog(this@BillDetailActivity)
        val params = HashMap<String, String?>()
        params["billId"] = billId
        IxviBexHttpRequest.postJson(
            UrlConstants.API_SUM_HISTORY_DETAIL,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    val type: Type = object : TypeToken<HistoryBillDetailData>() {}.type
                    val historyBillDetailData: HistoryBillDetailData = Gson().fromJson(body, type)
                    // Dismissed before the code is checked, so the dialog closes whether the
                    // screen is filled or a toast is shown.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    if (historyBillDetailData.code == "Success") {

                        var name: String = ""
                        val billType = historyBillDetailData.data.billType
                        // "normal" shows the monthly-received and confirm-pay rows, while the
                        // deposit types "start" and "end" hide both and relabel the confirm-time
                        // title; any other type only takes the rent title and leaves the rows and
                        // label as laid out.
                        when(billType){
                            "normal" -> {
                                name = "房屋租金"
                                tv_comfirm_time_title.text = "确认收租"
                                rl_month_got.visibility = View.VISIBLE
                                rl_confirm_pay.visibility = View.VISIBLE

                            }
                            "start" -> {
                                name = "收取押金"
                                tv_comfirm_time_title.text = "确认时间"
                                rl_month_got.visibility = View.GONE
                                rl_confirm_pay.visibility = View.GONE
                            }
                            "end" -> {
                                name = "退还押金"
                                tv_comfirm_time_title.text = "确认时间"
                                rl_month_got.visibility = View.GONE
                                rl_confirm_pay.visibility = View.GONE
                            }
                            else -> {
                                name = "房屋租金"
                            }
                        }

                        // The first section passes null for its items, so it carries only a name
                        // and an amount; the base and extra sections pass their item lists.
                        mSectionedRecyclerViewAdapter.addSection(FeeDetailSection(name,historyBillDetailData.data.rentFee,null))
                        mSectionedRecyclerViewAdapter.addSection(FeeDetailSection("基础费用",historyBillDetailData.data.baseFee,historyBillDetailData.data.bases))
                        mSectionedRecyclerViewAdapter.addSection(ExtraFeeDetailSection("其他费用",historyBillDetailData.data.extraFee,historyBillDetailData.data.extras))
                        // Notified once, after all three sections are added, so the list redraws a
                        // single time.
                        mSectionedRecyclerViewAdapter.notifyDataSetChanged()

                        tv_money.text = historyBillDetailData.data.total.toString()
                        // An empty or null payTime marks the bill unpaid and hides the confirm-pay
                        // row, overriding any visibility the bill-type branch set for a "normal"
                        // bill.
                        if(TextUtils.isEmpty(historyBillDetailData.data.payTime)){
                            tv_recv_title.text = "未支付"
                            rl_confirm_pay.visibility = View.GONE
                        }else{
                            tv_pay_time.text = historyBillDetailData.data.payTime
                            tv_recv_title.text = "本月应收"
                        }
                        if(TextUtils.isEmpty(historyBillDetailData.data.comfirmTime)){
                            rl_confirm_time.visibility = View.GONE
                        }else{
                            tv_comfirm_time.text = historyBillDetailData.data.comfirmTime
                        }
                        // A day count of zero hides its row; any other count is shown with the 天
                        // suffix, so 3 becomes "3天".
                        if(historyBillDetailData.data.applyDays == 0){
                            rl_delay_days.visibility = View.GONE
                        }else{
                            tv_delay_days.text = historyBillDetailData.data.applyDays.toString() + "天"
                        }
                        if(historyBillDetailData.data.delayDays == 0){
                            rl_apply_days.visibility = View.GONE
                        }else{
                            tv_apply_days.text = historyBillDetailData.data.delayDays.toString() + "天"
                        }
                        // Each known gotType sets both a label and an icon; a value outside these
                        // cases leaves both as laid out.
                        when(historyBillDetailData.data.gotType){
                            "" -> {
                                // 无支付方式：按是否有支付时间区分未支付与现金支付
                            if(TextUtils.isEmpty(historyBillDetailData.data.payTime)){
                                tv_pay_type.text = "未支付"
                                iv_pay_type.visibility = View.GONE
                            }else{
                                tv_pay_type.text = "现金支付"
                                iv_pay_type.setImageResource(R.mipmap.ic_bill_pay_four)
                            }

                        }
                            "wechat" -> {
                            tv_pay_type.text = "微信支付"
                            iv_pay_type.setImageResource(R.mipmap.ic_bill_pay_one)
                        }
                            "alipay" -> {
                            tv_pay_type.text = "支付宝支付"
                            iv_pay_type.setImageResource(R.mipmap.ic_bill_pay_two)
                        }
                            "bank" -> {
                            tv_pay_type.text = "银行卡支付"
                            iv_pay_type.setImageResource(R.mipmap.ic_bill_pay_three)
                        }
                            "cash" -> {
                            tv_pay_type.text = "现金支付"
                            iv_pay_type.setImageResource(R.mipmap.ic_bill_pay_four)
                        }
                        }
                    } else {
                        // The server's own message is shown, and the sections and rows keep their
                        // layout defaults.
                        Toast.makeText(this@BillDetailActivity, historyBillDetailData.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Failures are only logged, with no message to the user, so the screen stays empty
                // apart from its layout defaults.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "onError = $throwable")
                }
            })
    }
}
