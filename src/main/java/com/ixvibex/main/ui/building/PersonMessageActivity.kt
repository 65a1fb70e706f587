/*
 * Shows one house's renter details for the house id passed in the intent, and fetches them from
 * the server in onStart, so the screen refreshes each time it comes back to the front, for example
 * after AddPersonActivity. A successful response fills the header texts, sets the status label,
 * its colour and which actions are visible from liveStatus, and hands the renter list to a
 * two-column grid adapter. Both that response and the reply to the rl_allow toggle set
 * mAllowEditSeconds and restart mRunnable on the main-looper handler, which counts it down. The
 * back key returns the house id, floor and renter count to the caller and then finishes.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.AllowSecondsData
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.message.data.HouseRenterData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined
import kotlinx.android.synthetic.main.activity_person_message.*

class PersonMessageActivity : ImmersionAppCompatActivity(), PersonListAdapter.OnPersonItemClickListener {

    companion object {
        private const val TAG = "PersonMessageActivity"
    }

    // Set only from a successful house response, so until then it is null and the call button does
    // nothing.
    private var mPhoneNumber: String? = null
    private var mHouseId: String? = null
    // Starts as the "houseNum" extra and is overwritten by the server's houseNumber on each
    // successful response.
    private var mHouseNum: String? = null

    private val mPersonListAdapter = PersonListAdapter()
    // 允许修改剩余时间
    private var mAllowEditSeconds: Long = 0

    // Bound to the main looper, so mRunnable updates views on the UI thread; onDestroy removes any
    // pending tick.
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    // mSecond, mMinute and mHour are scratch values recomputed on every tick and read only inside
    // mRunnable.
    private var mSecond = 0
    private var mMinute = 0
    private var mHour = 0
    // Read only by onBack, which returns it to the caller; it is 0 when the "floor" extra is
    // missing.
    private var mFloor = 0

    // Ticks once per second on the main looper while mAllowEditSeconds is positive, then reposts
    // itself; when the count reaches zero it hides the countdown, turns the switch off and stops,
    // since it only reposts inside the positive branch.
    private val mRunnable = object : Runnable {
        override fun run() {
            if (mAllowEditSeconds > 0) {
                // Example: 3725 seconds gives 3725 % 60 = 5, 3725 / 60 % 60 = 2 and 3725 / 3600 =
                // 1, shown as "01:02:05". Hours are not wrapped, so 100 hours or more shows three
                // digits.
                mSecond = (mAllowEditSeconds % 60).toInt()
                mMinute = (mAllowEditSeconds / 60 % 60).toInt()
                mHour = (mAllowEditSeconds / 60 / 60).toInt()
                var secondStr = if (mSecond < 10) "0$mSecond" else "$mSecond"
                val minuteStr = if (mMinute < 10) "0$mMinute" else "$mMinute"
                val hourStr = if (mHour < 10) "0$mHour" else "$mHour"
                tv_count_down.text = "$hourStr:$minuteStr:$secondStr"
                // The value is shown first and then lowered, so a start of 1 shows "00:00:01"
                // once, and the next tick finds 0 and takes the else branch.
                --mAllowEditSeconds
                mHandler.postDelayed(this, 1000)
            }else{
                tv_count_down.visibility = View.GONE
                ib_switch.isSelected = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_message)
        // If "id" is missing, mHouseId stays null and both requestHouseRenter and allow do
        // nothing.
        mHouseId = intent.getStringExtra("id")
        mHouseNum = intent.getStringExtra("houseNum")
        mFloor = intent.getIntExtra("floor", 0)
        tv_house_number.text = mHouseNum
        rv_persons.layoutManager = GridLayoutManager(this, 2)
        rv_persons.adapter = mPersonListAdapter
        // 10 dp is converted to pixels for the spacing between grid items.
        rv_persons.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(), ScreenUtils.dp2px(10f).toInt(), 0))
        mPersonListAdapter.setOnPersonItemClickListener(this)
        iv_call.setOnClickListener {
            mPhoneNumber?.let {
                callPhone(it)
            }
        }
        // The new screen gets the house id under "houseId"; the list here reloads through onStart
        // when it returns.
        tv_add_person.setOnClickListener {
            val intent = Intent(this, AddPersonActivity::class.java)
            intent.putExtra("houseId", mHouseId)
            startActivity(intent)
        }
        rl_allow.setOnClickListener {
            allow()
        }
    }

    override fun onStart() {
        super.onStart()
        requestHouseRenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown chain so no tick touches views after the activity is destroyed.
        mHandler.removeCallbacks(mRunnable)
    }

    // Posts building id, house id and token as JSON, parses the body as Result<HouseRenterData>,
    // and on "Success" rebinds every view on the screen.
    private fun requestHouseRenter() {
        mHouseId?.let {
            IxviBexDialogUtils.showLoadingDialog(this)
            val params = hashMapOf<String, Any>()
            params["buildingId"] = LoginUtils.BUILDING_ID
            params["houseId"] = it
            Log.i(TAG, "requestHouseRenter houseId = $it")
            Log.i(TAG, "requestHouseRenter buildingId = ${LoginUtils.BUILDING_ID}")
            IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_RENTER, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestHouseRenter body = $body")
                    val type = object : TypeToken<Result<HouseRenterData>>() {}.type
                    val result = Gson().fromJson<Result<HouseRenterData>>(body, type)
                    // The loading dialog is dismissed before the code check, so it closes on
                    // both success and server-side failure.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    if (result.code == "Success") {
                        // The switch is selected exactly when the server reports remaining seconds
                        // above zero.
                        ib_switch.isSelected = result.data.allowEditSeconds > 0
                        if (ib_switch.isSelected) {
                            tv_count_down.visibility = View.VISIBLE
                        }else{
                            tv_count_down.visibility = View.GONE
                        }
                        mAllowEditSeconds = result.data.allowEditSeconds
                        if (mAllowEditSeconds > 0) {
                            // Removing first keeps a single chain running; without it, repeated
                            // responses from onStart or allow would stack chains and count down
                            // faster.
                            mHandler.removeCallbacks(mRunnable)
                            mHandler.post(mRunnable)
                        }
                        // A null or empty setupTime shows the placeholder text instead.
                        if (TextUtils.isEmpty(result.data.setupTime)) {
                            tv_setup_time.text = "暂无记录"
                        } else {
                            tv_setup_time.text = result.data.setupTime
                        }
                        tv_start_time.text = result.data.startTime
                        // Without an end time the arrow iv_to is hidden, leaving only the start
                        // time.
                        if (TextUtils.isEmpty(result.data.endTime)) {
                            tv_end_time.text = "暂无记录"
                            iv_to.visibility = View.GONE
                        } else {
                            tv_end_time.text = result.data.endTime
                            iv_to.visibility = View.VISIBLE
                        }
                        mHouseNum = result.data.houseNumber
                        tv_house_number.text = mHouseNum
                        tv_name.text = result.data.name
                        tv_person_num.text = result.data.renterCount
                        mPhoneNumber = result.data.phoneNumber

                        // Only "rented" shows the add-person and allow controls. "free" hides
                        // add-person with INVISIBLE, so it keeps its space, while the other states
                        // use GONE. An unknown status leaves the previous label and visibility
                        // unchanged.
                        if (result.data.liveStatus == "free") {
                            tv_live_status.text = "空闲中"
                            tv_add_person.visibility = View.INVISIBLE
                            tv_live_status.setTextColor(Color.parseColor("#6DD400"))
                            rl_allow.visibility = View.GONE
                        } else if (result.data.liveStatus == "rented") {
                            tv_live_status.text = "出租中"
                            tv_add_person.visibility = View.VISIBLE
                            tv_live_status.setTextColor(Color.parseColor("#3587FE"))
                            rl_allow.visibility = View.VISIBLE
                        } else if (result.data.liveStatus == "limit") {
                            tv_live_status.text = "即将到期"
                            tv_add_person.visibility = View.GONE
                            tv_live_status.setTextColor(Color.parseColor("#F7B500"))
                            rl_allow.visibility = View.GONE
                        } else if (result.data.liveStatus == "end") {
                            tv_live_status.text = "已到期"
                            tv_add_person.visibility = View.GONE
                            tv_live_status.setTextColor(Color.parseColor("#436BED"))
                            rl_allow.visibility = View.GONE
                        } else if (result.data.liveStatus == "apply_back") {
                            tv_live_status.text = "退租申请中"
                            tv_add_person.visibility = View.GONE
                            tv_live_status.setTextColor(Color.parseColor("#333333"))
                            rl_allow.visibility = View.GONE
                        }else if (result.data.liveStatus == "back_ing") {
                            tv_live_status.text = "退租办理中"
                            tv_add_person.visibility = View.GONE
                            tv_live_status.setTextColor(Color.parseColor("#333333"))
                            rl_allow.visibility = View.GONE
                        }else if (result.data.liveStatus == "apply_go_on") {
                            tv_live_status.text = "续租申请中"
                            tv_add_person.visibility = View.GONE
                            tv_live_status.setTextColor(Color.parseColor("#ABB3CA"))
                            rl_allow.visibility = View.GONE
                        }else if (result.data.liveStatus == "go_on_ing") {
                            tv_live_status.text = "续租办理中"
                            tv_add_person.visibility = View.GONE
                            tv_live_status.setTextColor(Color.parseColor("#ABB3CA"))
                            rl_allow.visibility = View.GONE
                        }

                        // Replaces the grid's data with the renters from this response.
                        mPersonListAdapter.setData(result.data.renters)
                    } else {
                        // A non-"Success" code only shows the server's message; the views keep
                        // their earlier values.
                        Toast.makeText(this@PersonMessageActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // On a network error the dialog closes and the error is logged; nothing on screen
                // changes.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "requestHouseRenter onError = $throwable")
                }
            })
        }

    }

    // Asks the server to flip renter edit permission for this house and then syncs the switch and
    // countdown to the seconds it returns.
    private fun allow() {
        mHouseId?.let {
            IxviBexDialogUtils.showLoadingDialog(this)
            val params = hashMapOf<String, Any>()
            params["buildingId"] = LoginUtils.BUILDING_ID
            params["houseId"] = it
            // The flag is the inverse of the switch's current state; the switch itself changes
            // only once the reply arrives.
            params["flag"] = !ib_switch.isSelected
            IxviBexHttpRequest.postJson(UrlConstants.HANDLE_ALLOW_RENTER_EDIT, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "allow body = $body")
                    val type = object : TypeToken<Result<AllowSecondsData>>() {}.type
                    val result = Gson().fromJson<Result<AllowSecondsData>>(body, type)
                    IxviBexDialogUtils.dismissLoadingDialog()
                    if (result.code == "Success") {
                        // The UI follows the seconds the server returns, not the flag that was
                        // sent.
                        ib_switch.isSelected = result.data.allowEditSeconds > 0
                        tv_count_down.visibility = if (ib_switch.isSelected) View.VISIBLE else View.GONE
                        mAllowEditSeconds = result.data.allowEditSeconds
                        // When the reply is zero, no tick is posted; any tick still pending sees
                        // 0, hides the countdown and deselects the switch.
                        if (mAllowEditSeconds > 0) {
                            mHandler.removeCallbacks(mRunnable)
                            mHandler.post(mRunnable)
                        }
                    } else {
                        Toast.makeText(this@PersonMessageActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "requestHouseRenter onError = $throwable")
                }
            })
        }
    }

    // Opens the renter's detail screen. "mainRenter" carries the name only when it matches tv_name
    // (the main renter's name from the response), otherwise an empty string.
    override fun onPersonItemClick(renterId: Int, name: String) {
        val intent = Intent(this, PersonDetailMessageActivity::class.java)
        intent.putExtra("mainRenter", if (name == tv_name.text.toString()) name else "")
        intent.putExtra("houseId", mHouseId)
        intent.putExtra("renterId", renterId)
        startActivity(intent)
    }

    // Hands the house id, floor and the displayed renter count text back to the caller under
    // TranferBackDefined.toMyRenter, then finishes.
    override fun onBack() {
        val intent = Intent()
        intent.putExtra("house_id", mHouseId)
        intent.putExtra("house_fn", mFloor)
        intent.putExtra("house_renter", tv_person_num.text)
        setResult(TranferBackDefined.toMyRenter, intent)
        finish()
    }

    // The back key is routed to onBack. super.onKeyDown is never called, and false is returned for
    // every key.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
        }
        return false
    }


}
