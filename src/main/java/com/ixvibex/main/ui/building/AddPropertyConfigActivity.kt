/*
 * Builds a list of property configuration items for one house and posts it to the server. The
 * house id and an optional parcelable list come from the launching intent, and the list seeds an
 * adapter in edit mode. Each tap on one of eight preset buttons, or each name entered in the
 * custom input dialog, appends one item to that adapter. Save sends the house id, the building id
 * from LoginUtils and the adapter's current list as JSON; a "Success" code closes the screen, and
 * any other code shows the server message.
 */
package com.ixvibex.main.ui.building

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.building.data.CustomDetailPropertyData
import com.ixvibex.main.utils.Toast

import kotlinx.android.synthetic.main.activity_add_property_config.*

import java.util.HashMap

// 添加物业配置
class AddPropertyConfigActivity: ImmersionAppCompatActivity(), View.OnClickListener {
    /**
     * Set once in onCreate; while it is null, tapping save sends nothing.
     */
    private var mHouseId: String? = null
    private var mList: ArrayList<CustomDetailPropertyData.DataBean>?= null
    private val mPropertyConfigAdapter = PropertyConfigAdapter()

    companion object {
        private const val TAG = "APConfigActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_property_config)

        // 获取给出的id，用来后面的请求添加extra
        mHouseId = intent.getStringExtra("id")
        // With no "data" extra this stays null and nothing is preloaded into the adapter.
        mList = intent.extras?.getParcelableArrayList("data")

        val layoutManager = LinearLayoutManager(this)
        mPropertyConfigAdapter.setIsEdit(true)
        mList?.let { mPropertyConfigAdapter.addPropertyConfigData(it) }
        rv_property_config.layoutManager = layoutManager
        rv_property_config.adapter = mPropertyConfigAdapter

        // 添加自定义配置
        tv_add_extras.setOnClickListener {
            IxviBexDialogUtils.showInputDialog(it.context,"自定义配置名称","请输入物业配置名称","在此输入配置名称", true, "保存", object :
                IxviBexDialogUtils.OnInputContentListener {
                override fun onInputContent(inputContent: String) {
                    // Custom entries take the typed name with a null first field and an empty
                    // third field, the same shape that onClick uses for preset entries.
                    mPropertyConfigAdapter.addPropertyConfigData(CustomDetailPropertyData.DataBean(null, inputContent, ""))
                }
            })
        }

        // 物业配置
        rb_refrigerator.setOnClickListener(this)
        rb_washing_machine.setOnClickListener(this)
        rb_range_hood.setOnClickListener(this)
        rb_sofa.setOnClickListener(this)
        rb_air_conditioning.setOnClickListener(this)
        rb_water_heater.setOnClickListener(this)
        rb_bed.setOnClickListener(this)
        rb_wardrobe.setOnClickListener(this)

        btn_save_and_use.setOnClickListener {
            addHouseExtra()
        }
    }

    /**
     * Sets each preset's checked state to whether its id equals checkedId, so tapping the sofa
     * button checks the sofa and clears the other seven; an id outside the eight clears all of
     * them.
     */
    private fun update(checkedId: Int) {
        rb_refrigerator.isChecked = checkedId == R.id.rb_refrigerator
        rb_washing_machine.isChecked = checkedId == R.id.rb_washing_machine
        rb_range_hood.isChecked = checkedId == R.id.rb_range_hood
        rb_sofa.isChecked = checkedId == R.id.rb_sofa
        rb_air_conditioning.isChecked = checkedId == R.id.rb_air_conditioning
        rb_water_heater.isChecked = checkedId == R.id.rb_water_heater
        rb_bed.isChecked = checkedId == R.id.rb_bed
        rb_wardrobe.isChecked = checkedId == R.id.rb_wardrobe
    }

    /**
     * Only the eight preset buttons are registered here, so the cast relies on each being a
     * TextView; the button's visible label becomes the new item's name.
     */
    override fun onClick(v: View) {
        update(v.id)
        mPropertyConfigAdapter.addPropertyConfigData(CustomDetailPropertyData.DataBean(null, (v as TextView).text.toString(), ""))
    }

    // 保存物业配置
    private fun addHouseExtra() {
        // Returns before the loading dialog is shown, so no request is made.
        if (mHouseId == null) {
            return
        }

        IxviBexDialogUtils.showLoadingDialog(this)

        val params = HashMap<String, Any?>().apply {
            put("houseId", mHouseId)
            put("buildingId", LoginUtils.BUILDING_ID)
            // Sends whatever the adapter holds at save time: preloaded, preset and custom items
            // together.
            put("list", mPropertyConfigAdapter.getPropertyConfigData())
        }

        IxviBexHttpRequest.postJson(
            UrlConstants.SETTING_CREATE_EXTRA,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "addHouseExtra body = $body")

                    // The TypeToken keeps the generic argument so Gson can build
                    // Result<EmptyData>; EmptyData keeps the data field as raw JSON, since only
                    // code and message are read.
                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, type)

                    // Only the exact string "Success" closes the screen.
                    if (result.code == "Success") {
                        finish()
                    } else {
                        Toast.makeText(this@AddPropertyConfigActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // A failed request is only logged, and the screen stays open.
                override fun onError(throwable: Throwable) {
                    Log.e(TAG, "addHouseExtra onError = $throwable")
                }

            }
        )
    }
}
