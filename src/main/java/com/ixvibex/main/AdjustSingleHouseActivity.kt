/*
 * Lets the user move one house number to a different house type and save that change for a
 * building through a JSON request. The screen receives the type list, the house number, its
 * current type and a building id as extras, and shows the types in a four-column grid. Tapping a
 * grid item restyles the selection area, shows the tapped type and marks the save button selected;
 * that state, together with a building id other than -1, gates the request. A successful reply
 * closes the screen, a reply with another code shows the server's message, and a failed request is
 * only logged.
 */
package com.ixvibex.main

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

import java.lang.reflect.Type

/**
 * 修改单个户型
 */
class AdjustSingleHouseActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "ASHouseActivity"
    }

    private var mList = ArrayList<HouseTypeSettingData>()
    private var mBuildingId = -1

    /**
     * Built with the activity, before onCreate; the listener only runs on item taps, after the
     * layout is set, and ignores a null type.
     */
    private val mHouseTypeAdapter =
        HouseTypeAdapter(object : HouseTypeAdapter.OnHouseTypeItemClickListener {
            override fun onHouseTypeItemClick(houseType: String?) {
                houseType?.let {
                    changeStyle()
                    findViewById<TextView>(R.id.tv_cur_house_type).text = it
                }
            }
        })


    /**
     * Besides the styling, the selected state set on the save button here is what lets a save
     * request go out.
     */
    private fun changeStyle() {
        findViewById<RelativeLayout>(R.id.rl_select_house_type)
            .setBackgroundResource(R.drawable.adjust_single_house_btn_selected_bg)
        findViewById<TextView>(R.id.tv_cur).setBackgroundResource(R.drawable.adjust_single_house_tv_selected_bg)
        findViewById<TextView>(R.id.tv_cur_house_type).setTextColor(Color.parseColor("#3587FE"))
        findViewById<Button>(R.id.btn_save_and_use).isSelected = true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adjust_single_house_type)

        // Without the extra the grid is fed an empty list.
        val houseTypeList =
            intent.extras?.get("houseTypeList") as ArrayList<HouseTypeSettingData>?
        if (houseTypeList != null) {
            mList.addAll(houseTypeList)
        }

        findViewById<RecyclerView>(R.id.rv_house_type).layoutManager =
            GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_house_type).adapter = mHouseTypeAdapter

        findViewById<TextView>(R.id.tv_house_num).text = intent.getStringExtra("houseNum")
        findViewById<TextView>(R.id.tv_house_type).text = intent.getStringExtra("houseType")

        // The current type goes to the adapter together with the list, through
        // addHouseTypeByFilter.
        mHouseTypeAdapter.addHouseTypeByFilter(mList, intent.getStringExtra("houseType"))

        // 10 dp converted to pixels is passed as both spacing arguments.
        findViewById<RecyclerView>(R.id.rv_house_type).addItemDecoration(
            (SpacesItemDecoration(
                ScreenUtils.dp2px(10f).toInt(),
                ScreenUtils.dp2px(10f).toInt()
            ))
        )

        // -1 means no building was passed; saving is then a no-op, with no request and no message,
        // as it is until a type is picked.
        mBuildingId = intent.getIntExtra("buildingId", -1)

        //保存并使用
        findViewById<Button>(R.id.btn_save_and_use).setOnClickListener {
            // Both values are read from the views at click time: the tapped type and the house
            // number shown on entry.
            if (mBuildingId != -1 && findViewById<Button>(R.id.btn_save_and_use).isSelected) {
                requestEditHouseType(
                    findViewById<TextView>(R.id.tv_cur_house_type).text.toString().trim(),
                    findViewById<TextView>(R.id.tv_house_num).text.toString().trim()
                )
            }
        }
    }

    /**
     * 编辑户型
     */
    private fun requestEditHouseType(houseType: String?, houseNumber: String?) {
        // The dialog is dismissed in both callbacks, so every reply path closes it.
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, String>()
        // buildingId is always sent; the other two keys go only when their text is non-empty, and
        // isEmpty is true for null, so the !! calls cannot meet null.
        params["buildingId"] = mBuildingId.toString()
        if (!TextUtils.isEmpty(houseType)) {
            params["houseType"] = houseType!!
        }
        if (!TextUtils.isEmpty(houseNumber)) {
            params["houseNumbers"] = houseNumber!!
        }
        IxviBexHttpRequest.postJson(
            UrlConstants.SETTING_EDIT_HOUSE_TYPE,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestEditHouseType body = $body")
                    // The anonymous TypeToken keeps the generic Result<HouseTypeData?> type that
                    // erasure would drop, so Gson can build the nested data.
                    val type: Type = object : TypeToken<Result<HouseTypeData?>?>() {}.type
                    val result = Gson().fromJson<Result<HouseTypeData?>>(body, type)
                    // Only the exact code Success closes the screen; anything else keeps it open
                    // with the server message so the user can retry.
                    if (result.code == "Success") {
                        finish()
                    } else {
                        Toast.makeText(
                            this@AdjustSingleHouseActivity,
                            result.message,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                // Failures are only logged; the screen stays open with save still selected, so
                // tapping save again repeats the request.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(
                        TAG,
                        "requestEditHouseType throwable = ${throwable.message}"
                    )
                }
            })
    }
}
