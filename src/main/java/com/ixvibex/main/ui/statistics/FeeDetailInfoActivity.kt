/*
 * Shows a bill's fee breakdown as up to three sections in one RecyclerView. onCreate reads the
 * bill id and three fee totals from the intent, starts a request for the bill's extra details and
 * attaches a sectioned adapter that starts empty. When the response succeeds, a section is added
 * for each total that was passed, and the adapter is told to redraw.
 */
package com.ixvibex.main.ui.statistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log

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
import com.ixvibex.main.ui.statistics.data.BillExtraDetailData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import kotlinx.android.synthetic.main.activity_fee_info_detail.*

class FeeDetailInfoActivity : ImmersionAppCompatActivity() {

    // These hold the fee totals from the intent; a null value means that section is skipped when
    // the response arrives.
    private var mBaseFee: String? = null
    private var mExtraFee: String? = null
    private var mRentFee: String? = null
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    companion object {
        private val TAG = "FeeDetailInfoActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_info_detail)
        val billId = intent.getStringExtra("billId")
        mRentFee = intent.getStringExtra("rentFee")
        mBaseFee = intent.getStringExtra("baseFee")
        mExtraFee = intent.getStringExtra("extraFee")
        // Without a bill id, no request is made, so the list stays empty and no loading dialog
        // appears.
        if(null != billId){
            requestBillExtraDetail(billId)
        }

        rv_fee_detail.layoutManager = LinearLayoutManager(this)
        rv_fee_detail.adapter = mSectionedRecyclerViewAdapter

        rv_fee_detail.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(15f).toInt(),ScreenUtils.dp2px(
            15f
        ).toInt(), 0))

    }

    private fun requestBillExtraDetail(billId :String){
        // Both onSuccess and onError dismiss this dialog, so any completed request closes it.
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, String>()
        params.put("billId", billId)
        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_BILL_EXTRA_DETAIL, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            @SuppressLint("LongLogTag")
            override fun onSuccess(body: String) {
                Log.i(TAG, "requestBillExtraDetail body = $body")
                // The anonymous TypeToken subclass gives Gson BillExtraDetailData as the target
                // type.
                val typeBillExtraDetailData = object : TypeToken<BillExtraDetailData>() {

                }.type
                val data = Gson().fromJson<BillExtraDetailData>(body, typeBillExtraDetailData)
                IxviBexDialogUtils.dismissLoadingDialog()
                // Only the exact code Success counts as success; any other code shows the server's
                // message and adds no sections.
                if (data.code == "Success") {

                    // Sections are added in a fixed order: house rent, basic fees, then other
                    // fees. Rent is given a null list, while the other two take their rows from
                    // the response.
                    mRentFee?.let { FeeDetailSection("房屋租金", it, null) }?.let { mSectionedRecyclerViewAdapter.addSection(it) }
                    mBaseFee?.let { FeeDetailSection("基础费用", it, data.data.bases) }?.let { mSectionedRecyclerViewAdapter.addSection(it) }
                    mExtraFee?.let { ExtraFeeDetailSection("其他费用", it, data.data.extras) }?.let { mSectionedRecyclerViewAdapter.addSection(it) }
                    // This is needed because the sections are added after the adapter is already
                    // attached to the list.
                    mSectionedRecyclerViewAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(this@FeeDetailInfoActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }

            @SuppressLint("LongLogTag")
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "requestBillExtraDetail onError $throwable")
            }
        })
    }
}
