/*
 * Runs a four-step building setup wizard on a ViewPager2 whose pages come from
 * SettingBuildingPageAdapter. The adapter reports each step's input through OnNextStepListener.
 * Each callback posts JSON with LoginUtils.TOKEN to a server endpoint, and a "Success" code moves
 * the wizard forward through nextPage. mCurrentItem is the shared step index read by nextPage,
 * onBack and the resume logic in onCreate. House types created on other screens come back through
 * onActivityResult or an EventBus event and are handed to the adapter.
 */
package com.ixvibex.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingBuildingActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "SettingBuildingActivity"
    }
    /**
     * Index of the page shown, from 0 to 3. nextPage increments it before showing the page, so any
     * starting value set elsewhere is one below the page that appears.
     */
    private var mCurrentItem = 0
    private var mSettingBuildingPageAdapter : SettingBuildingPageAdapter? = null
    /**
     * The three extras default to -1 when absent. A buildingId of -1 makes the onNext and
     * onEditBuildingFloor callbacks do nothing.
     */
    private var mBuildingId : Int = -1
    private var mFloorCount = -1
    private var mHouseCount = -1
    /**
     * Text colour of the current step's tab; mNormalColor is used for every other tab.
     */
    private val mSelectedColor = Color.parseColor("#3587FE")
    private val mNormalColor = Color.parseColor("#999999")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_building)
        setMIsNeedUnRegisterWhenStop(false)
        // Cleared on entry. onBack sets it to true only when the activity is left from page 3.
        LoginUtils.setBuildingSettingFlag(false);
        mBuildingId = intent.getIntExtra("buildingId",-1)
        mFloorCount = intent.getIntExtra("floorCount",-1)
        mHouseCount = intent.getIntExtra("houseCount",-1)

        Log.i(TAG, "mBuildingId = $mBuildingId")
        val pageHouseSetting = findViewById<ViewPager2>(R.id.page_house_setting)
        // 禁止手动滑动翻页
        pageHouseSetting.isUserInputEnabled = false
        // The adapter gets the building id and this listener; its pages call back here instead of
        // talking to the server themselves.
        mSettingBuildingPageAdapter = SettingBuildingPageAdapter(mBuildingId,this,
            object : OnNextStepListener{
                override fun onNext(baseBuildingInfo: HashMap<String, String>) {
                    // With no building id the step is silently ignored: no request is sent and the
                    // page does not change.
                    if (mBuildingId != -1) {
                        baseBuildingInfo["buildingId"] = mBuildingId.toString()
                        Log.i(TAG, "buildingId = $mBuildingId")
                        requestEditBuildingBase(baseBuildingInfo)
                    }
                }

                override fun onEditBuildingFloor(params: java.util.HashMap<String, Any>) {
                    if (mBuildingId != -1) {
                        // The id is stored as a String even though this map accepts Any values.
                        params["buildingId"] = mBuildingId.toString()
                        requestEditBuildingFloor(params)
                    }
                }

                // There is no id check here; requestEditHouseType adds buildingId to its own
                // parameter map.
                override fun onSubmitHouseType(houseType: String, houseNumber: String) {
                    requestEditHouseType(houseType,houseNumber,true)
                }
            })
        pageHouseSetting.adapter = mSettingBuildingPageAdapter

        // Resumes at the first unfinished step. Example: floorCount=5, houseCount=0 sets 0, and
        // nextPage shows page 1. Example: floorCount=5, houseCount=12 sets 1, nextPage shows page
        // 2, and the house type data is fetched. If both counts are -1, neither branch runs and
        // the pager stays on page 0.
        if (mFloorCount != 0 && mHouseCount == 0) {
            //STEP1 完成
            mCurrentItem = 0
            mSettingBuildingPageAdapter?.setFloorCount(mFloorCount)
            nextPage()
        } else if (mFloorCount > 0 && mHouseCount > 0) {
            //STEP2 完成
            mCurrentItem = 1
            nextPage()
            // 获取房型数据
            requestEditHouseType("","",true)
        }

        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Both branches finish the activity; they differ only in the flag they leave behind.
     */
    override fun onBack() {
        Log.i("--------------------","mCurrentItem" + mCurrentItem)
        if (mCurrentItem == 3) {
            LoginUtils.setBuildingSettingFlag(true)
            finish()
        } else {
            LoginUtils.setBuildingSettingFlag(false);
            finish()
        }
    }

    /**
     * Every back press is routed to onBack. super is never called, and false is returned for all
     * keys.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return false;
    }

    /**
     * Shows a loading dialog and posts the base info. On "Success" it advances one page; any other
     * code shows the server message and stays on the page. onError only closes the dialog and
     * logs, so the user sees no message.
     */
    private fun requestEditBuildingBase(baseBuildingInfo: java.util.HashMap<String, String>) {
        IxviBexDialogUtils.showLoadingDialog(this)
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_EDIT_BUILDING_BASE,
            baseBuildingInfo,LoginUtils.TOKEN,object : IxviBexHttpRequest.IxviBexRequestCallback{
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestEditBuildingBase body = $body")
                    // A TypeToken subclass keeps the generic Result<EmptyData> type at runtime so
                    // Gson can build the nested data type.
                    val typeResult = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, typeResult)
                    if (result.code == "Success") {
                        nextPage()
                    } else {
                        Toast.makeText(this@SettingBuildingActivity,result.message,Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestEditBuildingBase throwable = ${throwable.message}")
                }
            })
    }

    /**
     * On success it advances to the house type page and then fetches house type data without
     * showing a new dialog. The fetch's result decides whether the wizard stays on that page or
     * skips ahead.
     */
    private fun requestEditBuildingFloor(params: java.util.HashMap<String, Any>) {
        IxviBexDialogUtils.showLoadingDialog(this)
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_EDIT_BUILDING_FLOOR,
            params,LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback{
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestEditBuildingFloor body = $body")
                    val typeResult = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, typeResult)
                    if (result.code == "Success") {
                        nextPage()
                        // isShowDialog is false, but the dialog from this request has already been
                        // dismissed above. The fetch's onSuccess calls dismissLoadingDialog again.
                        requestEditHouseType("","",false)
                    } else {
                        Toast.makeText(this@SettingBuildingActivity,result.message,Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestEditBuildingFloor throwable = ${throwable.message}")
                }
            })
    }

    /**
     * Doubles as submit and fetch. Empty strings leave houseType or houseNumbers out of the
     * request, so ("", "") just asks for the current data. It is called from onCreate, after the
     * floor step, from the adapter's submit and after request code 4.
     */
    private fun requestEditHouseType(houseType: String, houseNumber: String, isShowDialog : Boolean = false) {
        if (isShowDialog) {
            IxviBexDialogUtils.showLoadingDialog(this)
        }
        val params = java.util.HashMap<String, String>()
        params["buildingId"] = mBuildingId.toString()
        if (!TextUtils.isEmpty(houseType)) {
            params["houseType"] = houseType
        }
        if (!TextUtils.isEmpty(houseNumber)) {
            params["houseNumbers"] = houseNumber
        }
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_EDIT_HOUSE_TYPE,
            params,LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback{
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestEditHouseType body = $body")
                    val typeResult = object : TypeToken<Result<HouseTypeData>>() {}.type
                    val result = Gson().fromJson<Result<HouseTypeData>>(body, typeResult)
                    if (result.code == "Success") {
                        // If floors is null, the safe call yields null, null == 0 is false, and
                        // the else branch runs. Only an empty list sends total, setCount and set
                        // to the finish page and advances.
                        if (result.data.floors?.size == 0) {
                            mSettingBuildingPageAdapter?.updateFinishData(result.data.total,result.data.setCount,result.data.set)
                            nextPage()
                        } else {
                            mSettingBuildingPageAdapter?.updateHouseType(result.data)
                        }
                    } else {
                        Toast.makeText(this@SettingBuildingActivity,result.message,Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestEditHouseType throwable = ${throwable.message}")
                }
            })
    }

    /**
     * Wraps from 3 back to 0 by setting -1 before the increment. Example: 3 becomes -1, then 0,
     * and page 0 is shown.
     */
    private fun nextPage() {
        if (mCurrentItem == 3) {
            mCurrentItem = -1
        }
        val pageHouseSetting = findViewById<ViewPager2>(R.id.page_house_setting)
        mCurrentItem++
        pageHouseSetting.currentItem = mCurrentItem
        // Every tab up to the current step gets a white background and later tabs are transparent.
        // Only the current tab's text uses the selected colour.
        when(mCurrentItem) {
            0 -> {
                findViewById<TextView>(R.id.tv_base).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_house_num).setBackgroundColor(Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_setting_house_type).setBackgroundColor(Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_finish_setting_house).setBackgroundColor(Color.TRANSPARENT)

                findViewById<TextView>(R.id.tv_base).setTextColor(mSelectedColor)
                findViewById<TextView>(R.id.tv_setting_house_num).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_setting_house_type).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_finish_setting_house).setTextColor(mNormalColor)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_base).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_house_num).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_house_type).setBackgroundColor(Color.TRANSPARENT)
                findViewById<TextView>(R.id.tv_finish_setting_house).setBackgroundColor(Color.TRANSPARENT)

                findViewById<TextView>(R.id.tv_base).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_setting_house_num).setTextColor(mSelectedColor)
                findViewById<TextView>(R.id.tv_setting_house_type).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_finish_setting_house).setTextColor(mNormalColor)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_base).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_house_num).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_house_type).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_finish_setting_house).setBackgroundColor(Color.TRANSPARENT)

                findViewById<TextView>(R.id.tv_base).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_setting_house_num).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_setting_house_type).setTextColor(mSelectedColor)
                findViewById<TextView>(R.id.tv_finish_setting_house).setTextColor(mNormalColor)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_base).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_house_num).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_house_type).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_finish_setting_house).setBackgroundColor(Color.WHITE)

                findViewById<TextView>(R.id.tv_base).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_setting_house_num).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_setting_house_type).setTextColor(mNormalColor)
                findViewById<TextView>(R.id.tv_finish_setting_house).setTextColor(mSelectedColor)
            }
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly. An event with a null
     * list is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateHouseType(event:UpdateHouseTypeEvent) {
        val list = event.list
        if (list != null) {
            mSettingBuildingPageAdapter?.addHouseType(list)
        }
    }


    /**
     * The request code and the result code must match as a pair: 1 is quick setting, 2 is a single
     * setting, 3 is batch setting and 4 is a reload. Any other combination is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 1) {
            // 快速设置返回结果
            mSettingBuildingPageAdapter?.onQuickSetHouseTypeCount( data?.getIntExtra("houseTypeCount",0) )
        } else if (requestCode == 2 && resultCode == 2) {
            // 单个设置返回结果
            val houseAndHall = data?.getStringExtra("houseAndHall")
            if (houseAndHall != null) {
                mSettingBuildingPageAdapter?.addHouseType(houseAndHall)
            }
            // A single-setting result may carry a name, a list, or both; each one present is added
            // on its own.
            val homeTypeList = data?.extras?.get("houseTypeList")
            if (homeTypeList != null) {
                // The extra is read untyped and cast to ArrayList<HouseTypeSettingData>. Any other
                // type stored under this key fails here.
                mSettingBuildingPageAdapter?.addHouseType(homeTypeList as ArrayList<HouseTypeSettingData>)
            }
        } else if (requestCode == 3 && resultCode == 3) {
            // 批量设置返回结果
            val homeTypeList = data?.extras?.get("houseTypeList")
            if (homeTypeList != null) {
                mSettingBuildingPageAdapter?.addHouseType(homeTypeList as ArrayList<HouseTypeSettingData>)
            }
        } else if (requestCode == 4 && resultCode == 4) {
            // Reloads house type data with a dialog, and the response is handled the same way as
            // in the other fetches.
            requestEditHouseType("","",true)
        }
    }

    /**
     * The contract the page adapter uses to send each step's input back to this activity. The
     * first two callbacks run only when a building id is present.
     */
    interface OnNextStepListener {
        fun onNext(baseBuildingInfo: java.util.HashMap<String, String>)
        fun onEditBuildingFloor(params: java.util.HashMap<String, Any>)
        fun onSubmitHouseType(houseType: String, houseNumber: String)
    }
}
