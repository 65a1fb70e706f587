/*
 * Runs a step-by-step rent setup for one house in a ViewPager2 whose adapter gets the house id and
 * the parcelable house detail from the launching intent. Swiping is off, so pages advance only
 * through the public onNext, which also highlights the matching step label. Picked pictures
 * (request 10), scanned QR codes from startCaptureActivity (request 11) and the extra-setting
 * screen all come back through onActivityResult and are passed to the adapter. A scanned code is
 * first looked up on the server in scan.
 */
package com.ixvibex.main.ui.building

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.HouseDetailData
import com.ixvibex.main.ui.building.data.IdCardData
import com.ixvibex.main.utils.AndroidQUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined
import com.luck.picture.lib.PictureSelector
import com.permissionx.guolindev.PermissionX
import com.yzq.zxinglibrary.android.CaptureActivity

class SettingRentBuildingActivity: ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "SettingBuildingActivity"
    }

    /**
     * Index of the page shown. Only onNext changes it, and nothing here resets it.
     */
    private var mCurrentItem = 0
    /**
     * Parcelable detail from the "data" extra. When it is absent the adapter gets no data and the
     * title keeps its layout text.
     */
    private var mHouseDetailData: HouseDetailData? = null
    private var mHouseId: String? = null
    private var mSettingBuildingPageAdapter: SettingRentBuildingPageAdapter? = null
    private val mSelectedColor = Color.parseColor("#3587FE")

    private val mNormalColor = Color.parseColor("#999999")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rent)
        mHouseId = intent.getStringExtra("houseId")
        mHouseDetailData = intent.extras?.getParcelable("data")

        val pageSettingRent = findViewById<ViewPager2>(R.id.page_house_rent_setting)
        // With input off, the page changes only when onNext sets currentItem.
        pageSettingRent.isUserInputEnabled = false
        mSettingBuildingPageAdapter = SettingRentBuildingPageAdapter(this, mHouseId)
        findViewById<ViewPager2>(R.id.page_house_rent_setting).adapter = mSettingBuildingPageAdapter
        if (mHouseDetailData != null) {
            mSettingBuildingPageAdapter?.setData(mHouseDetailData!!)
            findViewById<TextView>(R.id.tv_title).text = "${mHouseDetailData!!.data?.houseNumber}租房"
        }
    }

    /**
     * The counter is pre-incremented. The first call from page 0 shows page 1 and colours
     * tv_add_rent_person, and a second call shows page 2 and colours tv_setting_room_finish.
     * Earlier labels keep their highlight.
     */
    fun onNext() {
        val pageSettingRent = findViewById<ViewPager2>(R.id.page_house_rent_setting)
        pageSettingRent.currentItem = ++mCurrentItem
        when(mCurrentItem) {
            0 -> {
                findViewById<TextView>(R.id.tv_setting_room_info).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_room_info).setTextColor(mSelectedColor)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_add_rent_person).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_add_rent_person).setTextColor(mSelectedColor)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_setting_room_finish).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_setting_room_finish).setTextColor(mSelectedColor)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "================== resultCode = $resultCode  requestCode = $requestCode")
        // Request 10 is the picture selection, and only the first picked item is used.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            val list = PictureSelector.obtainMultipleResult(data)
            if (list.isEmpty()) {
                return
            }
            // On Android 10 and later the path is parsed as a Uri and turned into a File. If no
            // file comes back, nothing is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val file = AndroidQUtils.uriToFile(this, Uri.parse(list[0].path))
                var path: String? = null
                if (file != null) {
                    path = file.path
                }
                if (path != null) {
                    mSettingBuildingPageAdapter?.addPath(path)
                }
            } else {
                mSettingBuildingPageAdapter?.addPath(list[0].path)
            }

        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val content = data.getStringExtra("codedContent")
                Log.i(TAG, "content = $content")
                content?.let { con ->
                    // the renter code follows the '=' in the scanned content
                    val splitList = con.split('=')
                    // Content without '=' gives one part and a toast. For "a=b=c" only "b" goes to
                    // scan.
                    if (splitList.size < 2) {
                        Toast.makeText(this, "二维码错误，请重新扫码", Toast.LENGTH_SHORT).show()
                        return
                    }
                    scan(splitList[1])
                }
            }
        } else if (requestCode == TranferBackDefined.extraSetting && resultCode == TranferBackDefined.extraSetting) {
            // A missing extra reads as 0. The value is null only when no Intent came back, and
            // then the adapter is not updated.
            val extraCount = data?.getIntExtra("extra_count", 0)
            Log.i(TAG, "extraCount = $extraCount")
            extraCount?.let { e ->
                mSettingBuildingPageAdapter?.updateExtraCount(e)
            }
        }
    }

    /**
     * Posts the code under the key "code". The loading dialog is dismissed in both callbacks. A
     * Success reply passes its IdCardData to the adapter, any other code toasts the server
     * message, and a network error only closes the dialog.
     */
    private fun scan(code: String) {
        Log.i(TAG, "code = $code")
        IxviBexDialogUtils.showLoadingDialog(this)
        val hashMap = HashMap<String, Any>()
        hashMap["code"] = code
        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_SCAN_RENTER_CODE, hashMap, LoginUtils.TOKEN, object :
            IxviBexHttpRequest.IxviBexRequestCallback{
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<IdCardData>>(){}.type
                val result: Result<IdCardData> = Gson().fromJson(body, type)
                if (result.code == "Success") {
                    mSettingBuildingPageAdapter?.setIdData(result.data)
                } else {
                    Toast.makeText(this@SettingRentBuildingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }

        })
    }

    /**
     * If the camera permission is refused, nothing happens. Otherwise the result arrives in
     * onActivityResult as request 11.
     */
    fun startCaptureActivity() {
        PermissionX.init(this).permissions(Manifest.permission.CAMERA).request{allGranted, grantedList, deniedList ->
            if (allGranted) {
                val intent = Intent(this, CaptureActivity::class.java)
                startActivityForResult(intent, 11)
            }
        }
    }

}
