/*
 * Collects a building's address and creates it on the server. Tapping the address field loads a
 * bundled province JSON once, on an IO thread, into three parallel lists: province names, cities
 * per province, and areas per city. Those lists feed a three-level picker whose choice sets
 * mProvince, mCity and mArea. The next-step button's selected state acts as its enabled flag and
 * is recomputed from two booleans whenever the detail text or the picked area changes. A valid tap
 * posts the address with the stored token and, on success, opens SettingBuildingActivity with the
 * returned building id and closes this screen.
 */
package com.ixvibex.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.CreateBuildingData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.GetJsonDataUtil
import com.ixvibex.main.utils.ProvinceBean
import com.ixvibex.main.utils.Toast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AddBuildingActivity : ImmersionAppCompatActivity() {

    /**
     * The next-step button is selected only when both flags are true; the text watcher sets the
     * first and the picker callback sets the second.
     */
    private var mIsDetailAddressNotEmpty = false
    private var mIsSelectedArea = false

    /**
     * The three lists are parallel: index i of mProvinceOptions matches mCityOptions[i], and
     * mProvinceAreaOptions[i][j] holds the areas of city j in province i, which is the nesting
     * setPicker takes.
     */
    private val mProvinceOptions = ArrayList<String>()

    private val mCityOptions = ArrayList<MutableList<String>>()

    private val mProvinceAreaOptions = ArrayList<MutableList<MutableList<String>>>()

    /**
     * Holds the parse subscription so onDestroy can cancel it.
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * These defaults are sent until the user picks; the picker callback overwrites all three
     * together.
     */
    private var mProvince = "广东省"
    private var mCity = "深圳市"
    private var mArea = "福田区"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_building)

        findViewById<ImageView>(R.id.iv_contract).setOnClickListener{
            callPhone(LoginUtils.PHONE_NUMBER)
        }

        // Each tap parses only while the lists are still empty; after that it just reopens the
        // picker.
        findViewById<TextView>(R.id.tv_selected_address).setOnClickListener{
            parseCityData()
        }

        findViewById<EditText>(R.id.et_detail_address).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any character, whitespace included, counts as non-empty here; trimming happens
                // only when the request is built.
                mIsDetailAddressNotEmpty = s.length > 0
                findViewById<Button>(R.id.btn_add_building_next_step).isSelected = mIsDetailAddressNotEmpty && mIsSelectedArea
            }

        })

        findViewById<Button>(R.id.btn_add_building_next_step).setOnClickListener{
            // Even with the button selected, the fields are checked again: the shown address after
            // trimming, the detail text as typed. When the button is not selected, the toast names
            // the first missing input, area before detail.
            if (findViewById<Button>(R.id.btn_add_building_next_step).isSelected) {
                val detailAddress = findViewById<EditText>(R.id.et_detail_address).text.toString()
                val selectedAddress = findViewById<TextView>(R.id.tv_selected_address).text.toString()
                if (TextUtils.isEmpty(selectedAddress.trim())) {
                    Toast.makeText(this, "请选择省份城市地区", Toast.LENGTH_SHORT).show()
                } else if (TextUtils.isEmpty(detailAddress)) {
                    Toast.makeText(this, "请填写详细地址信息", Toast.LENGTH_SHORT).show()
                }
                else {
                    createBuildingRequest(mProvince, mCity, mArea, detailAddress, findViewById<EditText>(R.id.et_alias).text.toString())
                }
            } else {
                if (!mIsSelectedArea) {
                    Toast.makeText(this, "请选择楼栋区域", Toast.LENGTH_SHORT).show()
                } else if (!mIsDetailAddressNotEmpty) {
                    Toast.makeText(this, "请输入楼栋具体地址", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun parseCityData() {
        // Empty lists mean the JSON has not been loaded yet, so the lists are filled once and
        // reused on later taps.
        if (mProvinceOptions.size == 0) {
            IxviBexDialogUtils.showLoadingDialog(this)
            mCompositeDisposable.add(
                Observable.create<Boolean> {
                    val provinceJson = GetJsonDataUtil.getJson(this, "province.json");
                    Log.i(TAG, "provinceJson = " + provinceJson)
                    val provinceType = object : TypeToken<ProvinceBean>() {}.type
                    val provinceBean = Gson().fromJson<ProvinceBean>(provinceJson, provinceType)
                    Log.i(TAG, "cityList.size = " + provinceBean.data.get(0).city.size)
                    // Each province gets one list of city names and one list of area lists, built
                    // in the same city order, which keeps the three member lists index-aligned.
                    for (provinceIndex in 0..provinceBean.data.size-1) {
                        mProvinceOptions.add(provinceBean.data.get(provinceIndex).name)
                        val cityOptions = ArrayList<String>()
                        val areaOptions = ArrayList<MutableList<String>>()
                        for (cityIndex in 0..provinceBean.data.get(provinceIndex).city.size - 1) {
                            cityOptions.add(provinceBean.data.get(provinceIndex).city.get(cityIndex).name)
                            val cityAreas = ArrayList<String>()
                            cityAreas.addAll(provinceBean.data.get(provinceIndex).city.get(cityIndex).area)
                            areaOptions.add(cityAreas)
                        }
                        mCityOptions.add(cityOptions)
                        mProvinceAreaOptions.add(areaOptions)
                    }
                    it.onNext(true)
                    it.onComplete()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The loading dialog closes on both success and error, but the picker opens
                    // only after a successful parse.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    if (it) { showPickerView() }
                }, Consumer {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "parseCityData error it = " + it)
                })
            )
        } else {
            showPickerView()
        }
    }

    private fun showPickerView() {
        // A new picker is built on every call. Its listener maps the three selected indices back
        // through the parallel lists; for example, options (0, 2, 1) picks province 0, that
        // province's city 2, and that city's area 1.
        val pvOptions: OptionsPickerView<String> = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                mProvince = mProvinceOptions.get(options1)
                mCity = mCityOptions.get(options1).get(options2)
                mArea = mProvinceAreaOptions.get(options1).get(options2).get(options3)
                // The label shows the three names joined with no separator, and the next-step
                // check reads this label as the chosen address.
                findViewById<TextView>(R.id.tv_selected_address).text = mProvince + mCity+ mArea

                mIsSelectedArea = true
                findViewById<Button>(R.id.btn_add_building_next_step).isSelected = mIsDetailAddressNotEmpty && mIsSelectedArea
            })
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<String>()

        pvOptions.setPicker(mProvinceOptions, mCityOptions, mProvinceAreaOptions)
        // Opens with positions 18, 1 and 3 preselected in the three columns.
        pvOptions.setSelectOptions(18,1, 3)
        pvOptions.show()
    }

    private fun createBuildingRequest(province: String, city: String, area: String, detail: String, remark: String) {
        IxviBexDialogUtils.showLoadingDialog(this)

        // Builds a flat string map. Detail and remark are trimmed here, while province, city and
        // area are sent as picked.
        val params = HashMap<String, String>()
        params["province"] = province
        params["city"] = city
        params["area"] = area
        params["detail"] = detail.trim()
        params["remark"] = remark.trim()

        IxviBexHttpRequest.postJson(
            UrlConstants.SETTING_CREATE_BUILDING,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "createBuildingRequest body = " + body)
                    val type = object : TypeToken<Result<CreateBuildingData>>() {}.type
                    val dataResult = Gson().fromJson<Result<CreateBuildingData>>(body, type)
                    // Only the exact code "Success" counts; any other code shows the server
                    // message. data is assumed present on success and a null one throws.
                    if (dataResult.code.equals("Success")) {
                        // The new building id is passed on, and this screen finishes right after
                        // starting the next one, so it is not left on the back stack.
                        val intent = Intent(this@AddBuildingActivity, SettingBuildingActivity::class.java)
                        intent.putExtra("buildingId", dataResult.data.buildingId)
                        startActivityForResult(intent, 2)
                        finish()
                    } else {
                        Toast.makeText(this@AddBuildingActivity, dataResult.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Failure only closes the loading dialog and logs.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "createBuildingRequest onError = " + throwable)
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a child started with request code 1 returns result code 2, that code is passed up
        // to this screen's caller and this screen closes.
        if (requestCode == 1 && resultCode == 2) {
            setResult(2)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a parse still in flight from delivering its callbacks after the activity
        // is gone.
        mCompositeDisposable.dispose()
    }

    companion object {
        private const val TAG = "AddBuildingActivity"
    }

}
