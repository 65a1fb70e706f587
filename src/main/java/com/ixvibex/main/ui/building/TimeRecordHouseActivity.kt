/*
 * Shows the time records of one house and lets the user add or open them in
 * TimeRecordEditActivity. The house id, floor and number arrive as intent extras, and the id goes
 * with every query and every trip to the editor. queryTimeRecord runs on each onStart, and its
 * response decides whether the empty-state views or the list are shown. Back goes through onBack,
 * which returns the house id, floor and the adapter's totalValue() to the caller before finishing.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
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
import com.ixvibex.main.ui.building.data.TimeRecordData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined
import kotlinx.android.synthetic.main.activity_time_record_house.*

class TimeRecordHouseActivity : ImmersionAppCompatActivity() {
    private var mFloor: Int = 0
    // Tapping a row opens the editor with the row's bean under "data" plus the house id. mHouseId
    // is read at click time, so declaring it below this field causes no problem.
    private val mTimeRecordAdapter = TimeRecordAdapter(object : TimeRecordAdapter.OnItemClickListener {
        override fun onItemClick(data: TimeRecordData.DataBean) {
            val intent = Intent(this@TimeRecordHouseActivity, TimeRecordEditActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("data",data)
            intent.putExtra("houseId",mHouseId)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    })
    private var mHouseId: String = ""
    private var mHouseNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The house number is only shown in the title, while the id drives the query and the
        // editor.
        mHouseId = intent.getStringExtra("houseId")
        mFloor = intent.getIntExtra("floor",0)
        mHouseNumber = intent.getStringExtra("houseNumber")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_record_house)
        // 详情列表
        rv_time_list.layoutManager = LinearLayoutManager(this)
        rv_time_list.adapter = mTimeRecordAdapter
        // 设置间距
        rv_time_list.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(5f).toInt(),ScreenUtils.dp2px(5f).toInt(),0))
        // Both add buttons start the editor with only the house id and no "data" bundle.
        // queryTimeRecord decides which of the two is visible.
        tv_add_time_fee.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@TimeRecordHouseActivity, TimeRecordEditActivity::class.java)
                intent.putExtra("houseId",mHouseId)
                startActivity(intent)
            }
        })
        tv_time_add2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@TimeRecordHouseActivity, TimeRecordEditActivity::class.java)
                intent.putExtra("houseId",mHouseId)
                startActivity(intent)
            }
        })
        tv_house_num_title.text = mHouseNumber
    }

    // Querying here rather than in onCreate refetches the list each time the activity becomes
    // visible again, for example after the editor closes.
    override fun onStart() {
        queryTimeRecord()
        super.onStart()
    }

    private fun queryTimeRecord(){
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, Any?>()
        params["buildingId"] = LoginUtils.BUILDING_ID
        params["houseId"] = mHouseId
        IxviBexHttpRequest.postJson(UrlConstants.DATA_TIME_RECORD_HOUSE, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "queryTimeRecord body = $body")
                val type = object : TypeToken<TimeRecordData>() {

                }.type
                val data = Gson().fromJson<TimeRecordData>(body, type)
                // The dialog is dismissed before the code check, so it closes on both the success
                // branch and the message branch.
                IxviBexDialogUtils.dismissLoadingDialog()
                // Only the exact code "Success" is accepted. Any other code shows the server
                // message as a toast and leaves the views unchanged.
                if (data.code == "Success") {
                    // A null or empty list shows ll_no_record with tv_add_time_fee. Otherwise the
                    // list is shown with tv_time_add2.
                    if (data.data.isNullOrEmpty()){
                        ll_no_record.visibility = View.VISIBLE
                        tv_time_add2.visibility = View.GONE
                        tv_add_time_fee.visibility = View.VISIBLE
                        rv_time_list.visibility = View.GONE
                    }else{
                        ll_no_record.visibility = View.GONE
                        tv_time_add2.visibility = View.VISIBLE
                        tv_add_time_fee.visibility = View.GONE
                        rv_time_list.visibility = View.VISIBLE
                    }
                    mTimeRecordAdapter.setData(data.data)
                } else {
                    Toast.makeText(this@TimeRecordHouseActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }

            // A failure only closes the dialog and logs, so the screen keeps its previous state.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "queryTimeRecord onError $throwable")
            }
        })
    }

    // The result carries house_id, house_fn (the floor) and total under the code
    // TranferBackDefined.toMyBuilding.
    override fun onBack() {
        val intent = Intent()
        intent.putExtra("house_id", mHouseId)
        intent.putExtra("house_fn", mFloor)
        intent.putExtra("total",mTimeRecordAdapter.totalValue())
        setResult(TranferBackDefined.toMyBuilding, intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            onBack()
        }
        return false
    }


    companion object {
        private const val TAG = "TimeRecordHouseActivity"
    }
}
