/*
 * Shows a building's monthly bill summary: fee totals, the four fee categories with their shares
 * of the total, a collection-progress donut, and two itemised lists. Each refresh goes through
 * requestSumBill, which posts the building ID and a month number and then fills every view from
 * the parsed SumBillData response. The first request uses the "month" extra from the launching
 * intent, and later ones use the month picked in showPickerView. A successful response stores the
 * month and year in mMonth and mYear, which the picker's preselection and the overdue-detail
 * button then read. The save button renders the scrollable bill into a bitmap for
 * IxviBexDialogUtils.saveBitmap.
 */
package com.ixvibex.main.ui.statistics

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.github.lzyzsd.circleprogress.DonutProgress
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.statistics.data.SumBillData
import com.ixvibex.main.utils.Toast

class StatisticsBillActivity : BaseBuildingsActivity() {

    /**
     * Lists the bill's otherExtras in rv_other_fee.
     */
    private val mSumBillAdapter = SumBillAdapter()
    /**
     * A second instance of the same adapter, holding baseExtras for rv_base_fee.
     */
    private val mSumBaseBillAdapter = SumBillAdapter()
    /**
     * These keep 1 and "" until a successful response replaces them with the bill's month and
     * year.
     */
    private var mMonth = 1
    private var mYear = ""

    /**
     * Reloads the bill only when the launching intent carries a "month" extra. Without it nothing
     * is requested and the views keep their layout defaults.
     */
    override fun switchBuilding(buildingId: Int) {

        intent.getStringExtra("month")?.let {
            requestSumBill(it)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics_bill)
        // Runs right after setContentView, so requestSumBill's callback can find the views it
        // fills.
        switchBuilding(LoginUtils.BUILDING_ID)

        findViewById<TextView>(R.id.tv_overdue_detail).setOnClickListener {
            startActivity(Intent(this, OverdueDetailActivity::class.java).apply {
                // Both values go out as strings, taken from the last successful response or the
                // defaults.
                putExtra("month", mMonth.toString())
                putExtra("year", mYear)
            })
        }


        findViewById<RecyclerView>(R.id.rv_other_fee).run {
            layoutManager = LinearLayoutManager(this@StatisticsBillActivity)
            adapter = mSumBillAdapter
        }

        findViewById<RecyclerView>(R.id.rv_base_fee).run {
            layoutManager = LinearLayoutManager(this@StatisticsBillActivity)
            adapter = mSumBaseBillAdapter
        }

        // 切换账单
        findViewById<TextView>(R.id.tv_switch_bill).setOnClickListener {
            showPickerView()
        }


        // 保存账单
        findViewById<TextView>(R.id.btn_save_bill).setOnClickListener {

            // Passes rl_main, the NestedScrollView that wraps the bill content, so the whole
            // content is captured.
            loadBitmapFromView(findViewById(R.id.rl_main))?.let {
                IxviBexDialogUtils.saveBitmap(
                    it,
                    this@StatisticsBillActivity
                )
            }

        }
    }

    /**
     * Sizes the bitmap to the children's full height rather than the visible viewport, so
     * off-screen parts of the bill are drawn as well. For example, two children of 800 and 1200
     * pixels give 90 + 2000 = 2090 pixels at the view's width.
     */
    @SuppressLint("ResourceAsColor")
    private fun loadBitmapFromView(v: NestedScrollView): Bitmap? {
        var h = 90
        for (i in 0 until v.childCount) {
            h += v.getChildAt(i).height
            // Setting each child's background to white means transparent regions come out white in
            // the saved image instead of transparent.
            v.getChildAt(i).setBackgroundColor(Color.WHITE)
        }
        val bitmap = Bitmap.createBitmap(v.width, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // Draws the view and its children onto the canvas, which fills the bitmap.
        v.draw(c)
        return bitmap
    }

    /**
     * Opens a single-column month picker whose selection triggers a new bill request. The selected
     * index becomes the month number, so picking the first entry (index 0) requests month "1".
     */
    private fun showPickerView() {
        // 条件选择器
        val pvOptions =
            OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, _, _, _ ->
                    //返回的分别是三个级别的选中位置
                    requestSumBill((options1 + 1).toString())
                })
                .setTitleText("切换账单")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build()

        // Only the first column is populated. The listener therefore reads only options1 and
        // ignores the other two positions.
        pvOptions.setNPicker(MONTH, null, null)
        // 选项下标从 0 开始，月份从 1 开始
        pvOptions.setSelectOptions((mMonth - 1).coerceAtLeast(0), 0, 0)
        // The picker starts at the current month. If mMonth is 5, index 4 ("5月") is preselected.
        pvOptions.show()
    }

    /**
     * Shows the loading dialog and posts the current building ID with the month string. The
     * callback either fills the bill views, switches to the no-record state, or shows the server
     * message as a toast.
     */
    private fun requestSumBill(month: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val paramsMap: MutableMap<String, Any> =
            HashMap()
        paramsMap["buildingId"] = LoginUtils.BUILDING_ID
        paramsMap["month"] = month
        IxviBexHttpRequest.postJson(
            UrlConstants.API_SUM_BILL,
            paramsMap,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestSumBill body = $body")
                    // The TypeToken gives Gson the full SumBillData type, so the nested data.bill
                    // structure is built from the JSON body.
                    val type = object : TypeToken<SumBillData>() {}.type
                    val sumBillData: SumBillData = Gson().fromJson(body, type)

                    // The dialog is closed before branching on the response code, so every branch
                    // of onSuccess leaves it closed.
                    IxviBexDialogUtils.dismissLoadingDialog()

                    if (sumBillData.code == "Success") {
                        // Turns the bill views back on, in case an earlier request had hidden them
                        // for a missing record.
                        switchState(false)
                        val bill = sumBillData.data.bill

                        // 计费小项
                        mSumBillAdapter.setData(bill.otherExtras)
                        mSumBaseBillAdapter.setData(bill.baseExtras)

                        //更新月份
                        findViewById<TextView>(R.id.tv_month).text =
                            bill.month.toString().padStart(2, '0')
                        // The month is shown zero-padded, so 3 becomes "03". The raw number is
                        // stored for the picker and the overdue screen.
                        mMonth = bill.month
                        mYear = bill.year.toString()

                        // 总额、已收、未收
                        findViewById<TextView>(R.id.tv_total).text =
                            String.format("%.2f", bill.total)
                        findViewById<TextView>(R.id.tv_received_money).text =
                            String.format("%.2f", bill.got)
                        // The uncollected amount is derived here rather than read from the
                        // response. A total of 1200 with 900 received shows "300.00".
                        findViewById<TextView>(R.id.tv_uncollected_money).text =
                            String.format("%.2f", bill.total - bill.got)

                        findViewById<TextView>(R.id.tv_rent_fee).text =
                            "¥${String.format("%.2f", bill.rentFee)}"
                        findViewById<TextView>(R.id.tv_extra_fee).text =
                            "¥${String.format("%.2f", bill.otherExtraFee)}"
                        findViewById<TextView>(R.id.tv_base_extra_fee).text =
                            "¥${String.format("%.2f", bill.baseExtraFee)}"
                        findViewById<TextView>(R.id.tv_time_fee).text =
                            "¥${String.format("%.2f", bill.timeExtraFee)}"

                        // Each share is a fee divided by the total, times 100, to two decimals. A
                        // rentFee of 300 out of a total of 1200 shows "25.00%".
                        findViewById<TextView>(R.id.tv_rent_proportion).text =
                            "${String.format("%.2f", bill.rentFee / bill.total * 100)}%"
                        findViewById<TextView>(R.id.tv_other_proportion).text =
                            "${String.format("%.2f", bill.otherExtraFee / bill.total * 100)}%"
                        findViewById<TextView>(R.id.tv_base_proportion).text =
                            "${String.format("%.2f", bill.baseExtraFee / bill.total * 100)}%"
                        findViewById<TextView>(R.id.tv_time_proportion).text =
                            "${String.format("%.2f", bill.timeExtraFee / bill.total * 100)}%"

                        // The collected share is truncated to an integer. A got of 450 out of 600
                        // gives 75, and 2/3 collected gives 66.
                        findViewById<DonutProgress>(R.id.donut_progress).progress =
                            (bill.got / bill.total * 100).toInt()

                    } else if (sumBillData.message.contains("记录不存在")) {
                        // A message containing "记录不存在" hides the bill and bottom bar and shows the
                        // no-record panel instead of a toast.
                        switchState(true)
                    } else {
                        // Any other failure code leaves the current views unchanged and shows only
                        // the server message.
                        Toast.makeText(this@StatisticsBillActivity, sumBillData.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // A request error only closes the dialog and logs. The screen keeps whatever it
                // displayed before.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "requestSumBill onError $throwable")
                }
            })

    }

    /**
     * Toggles between the no-record panel and the bill content plus bottom bar, so exactly one of
     * the two is visible.
     */
    private fun switchState(isShowNoRecord: Boolean) {

        if (isShowNoRecord) {
            findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.rl_main).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.rl_main).visibility = View.VISIBLE
        }

    }

    companion object {
        private const val TAG = "StatisticsBillActivity"
        /**
         * Twelve picker labels, in order. Index i stands for month i + 1, which is the mapping
         * showPickerView relies on in both directions.
         */
        private val MONTH =
            mutableListOf(
                "1月",
                "2月",
                "3月",
                "4月",
                "5月",
                "6月",
                "7月",
                "8月",
                "9月",
                "10月",
                "11月",
                "12月",
            )
    }
}
