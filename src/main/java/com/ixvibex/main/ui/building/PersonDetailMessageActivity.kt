/*
 * Shows one renter's record for a house, loaded by requestRenterDetail from the houseId,
 * mainRenter and renterId extras, and lets the user edit, save or delete it. The selected state of
 * btn_modify_message is the shared edit flag. While it is set, the editable fields show a
 * placeholder, the pickers, company dialog and phone input respond, and a second press saves.
 * Saving posts the current field texts, falls back to the loaded mData for untouched fields, and
 * then reloads the record. Province, city and area lists for the address picker are parsed once
 * from a bundled JSON file on a background thread and kept in three parallel lists.
 */
package com.ixvibex.main.ui.building

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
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
import com.ixvibex.main.ui.building.message.data.PersonMessage
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.GetJsonDataUtil
import com.ixvibex.main.utils.ProvinceBean
import com.ixvibex.main.utils.Toast

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_person_detail_message.*

class PersonDetailMessageActivity : ImmersionAppCompatActivity() {

    // When null, requestRenterDetail sends nothing, and the delete and update requests leave
    // houseId out of their maps.
    private var mHouseId: String? = null
    // Only emptiness is checked: a non-empty value marks the main renter, who has a fixed relation
    // and cannot be deleted.
    private var mIsMainRenter: String? = null
    // Stays -1 when the extra is missing and is sent to the server as it is.
    private var renterId: Int = -1

    // 省
    private val mProvinceOptions = mutableListOf<String>()
    // 市
    private val mCityOptions = mutableListOf<List<String>>()
    // 区
    private val mProvinceAreaOptions = mutableListOf<List<List<String>>>()

    // Hold the parts picked last in the address picker; their concatenation becomes the house
    // address text.
    private var mProvince = ""
    private var mCity = ""
    private var mArea = ""

    // Holds the province JSON parsing subscription started in parseCityData.
    private val mCompositeDisposable = CompositeDisposable()
    // Last record loaded successfully; null until the first response. getModifyMsg reads it for
    // fields the user left untouched.
    private var mData: PersonMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_detail_message)

        mHouseId = intent.getStringExtra("houseId")
        mIsMainRenter = intent.getStringExtra("mainRenter")
        renterId = intent.getIntExtra("renterId", -1)

        // Runs at once with the loading dialog; nothing is requested if houseId was not passed.
        requestRenterDetail()

        iv_call.setOnClickListener {
            if (tv_phone_number.text.toString().isNotEmpty()) {
                callPhone(tv_phone_number.text.toString())
            }
        }

        btn_modify_message.setOnClickListener {
            // The state is flipped first, so an unselected button here means the user is leaving
            // edit mode and asking to save. A phone text whose length is not 11, such as the 10
            // characters of "1380013800", re-selects the button and keeps edit mode with a toast.
            btn_modify_message.isSelected = !btn_modify_message.isSelected

            if (btn_modify_message.isSelected.not()) {
                // 修改个人信息的时候需要对手机号码进行判断
                if (tv_phone_number.text.toString().length != 11) {
                    btn_modify_message.isSelected = true
                    Toast.makeText(this, "请输入11位的手机号码", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            // Entering edit mode shows the input background, relabels the button as save, and
            // replaces each editable field with the placeholder from update.
            if (btn_modify_message.isSelected) {
                input_bg.setVisibility(View.VISIBLE)
                btn_modify_message.text = "保存并启用"

                // A non-empty mainRenter extra marks the main renter. Their relation is fixed, so
                // it is never placed in edit mode, sent or picked.
                if (TextUtils.isEmpty(mIsMainRenter)) {
                    update(mData?.relation, tv_renter)
                }
                update(mData?.marriage, tv_marriage)
                update(mData?.houseAddress, tv_house_address)
                update(mData?.culture, tv_culture)
                update(mData?.company, tv_company)
                update(mData?.reason, tv_reason)
                // The phone field becomes editable here; only a successful save turns focusable
                // off again.
                tv_phone_number.isFocusable = true
                tv_phone_number.isClickable = true

            } else {
                // The button is already unselected at this point; modifyPersonMsg re-selects it
                // while the request runs.
                modifyPersonMsg()
            }
        }

        // The soft keyboard opens only in edit mode, so the phone field is read-only otherwise.
        tv_phone_number.setOnClickListener {
            if (btn_modify_message.isSelected) {
                EditTextUtils.showSoftInputFromWindow(tv_phone_number)
            }
        }

        // Only the main renter (a non-empty mainRenter extra) is labelled so, as in the other checks.
        if (!TextUtils.isEmpty(mIsMainRenter)) {
            tv_renter.text = "主承租人"

            tv_renter_title.text = "人员身份"
        }

        tv_renter.setOnClickListener {
            if (TextUtils.isEmpty(mIsMainRenter)) {
                // Default index 3 selects "其他", the fourth RELATION entry.
                showPickerView(tv_renter, "与主承租人的关系", RELATION, 3)
            }
        }

        tv_marriage.setOnClickListener {
            showPickerView(tv_marriage, "婚姻状态", MARRIAGE, 1)
        }

        // Loads the region data if needed, then opens the three-column address picker; both steps
        // are gated on edit mode.
        tv_house_address.setOnClickListener {
            parseCityData()
        }

        tv_culture.setOnClickListener {
            showPickerView(tv_culture, "文化程度", CULTURE, 2)
        }

        tv_company.setOnClickListener {
            if (btn_modify_message.isSelected) {
                // The entered text replaces the placeholder, so getModifyMsg sends it instead of
                // the stored company.
                IxviBexDialogUtils.showInputDialog(this, "输入公司名称", "请出入就职的公司名称", "输入就职公司", true, "确定", object : IxviBexDialogUtils.OnInputContentListener{
                    override fun onInputContent(inputContent: String) {
                        tv_company.setTextColor(Color.parseColor("#333333"))
                        tv_company.text = inputContent
                    }
                })
            }
        }

        tv_reason.setOnClickListener {
            showPickerView(tv_reason, "租住事由", REASON, 3)
        }

        // The main renter cannot be deleted, so the delete action is hidden for them.
        tv_delete.visibility = if (TextUtils.isEmpty(mIsMainRenter)) View.VISIBLE else View.GONE
        tv_delete.setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(
                this,
                "确认删除同住人?",
                "是否确认删除同住人?",
                "确定",
                "取消",
                object : IxviBexDialogUtils.OnDialogBtnListener {
                    override fun ok() {
                        deletePerson()
                    }

                    override fun cancel() {}
                }
            )
        }
    }

    // Posts renterId, buildingId and, when known, houseId. A response code of exactly "Success"
    // closes the activity; any other code shows the server message, and a transport error only
    // closes the loading dialog.
    internal fun deletePerson() {
        IxviBexDialogUtils.showLoadingDialog(this)

        val map = hashMapOf<String, Any>()
        map["renterId"] = renterId
        mHouseId?.let {
            map["houseId"] = it
        }
        map["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_DELETE_RENTER, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback{
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "deletePerson body = $body")

                val type = object : TypeToken<Result<EmptyData>>() {

                }.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                if (result.code == "Success") {
                    finish()
                } else {
                    Toast.makeText(this@PersonDetailMessageActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }

        })
    }

    // Option lists for the one-column pickers. The chosen string itself is written to the field
    // and sent to the server; no index or code is sent.
    companion object {
        private const val TAG = "PDMessageActivity"

        /** 关系 */
        private val RELATION = mutableListOf("配偶", "子女", "父母", "其他")
        /** 婚姻状态 */
        private val MARRIAGE = mutableListOf("已婚", "未婚")
        /** 文化程度 */
        private val CULTURE = mutableListOf("研究生", "大学本科", "大学本科以下")
        /** 原因 */
        private val REASON = mutableListOf("务工", "求学", "求医", "旅游", "其他")
    }

    /** 发送修改信息的网络请求 */
    private fun modifyPersonMsg() {
        // Re-selects the button so edit mode stays active until the server confirms; only the
        // success branch below clears it.
        btn_modify_message.isSelected = true
        btn_modify_message.text = "修改信息"

        IxviBexDialogUtils.showLoadingDialog(this)

        // Values are nullable because getModifyMsg returns the field from mData, which may be
        // null.
        val map = hashMapOf<String, Any?>()
        map["renterId"] = renterId
        mHouseId?.let {
            map["houseId"] = it
        }
        map["phoneNumber"] = tv_phone_number.text.toString()
        if (TextUtils.isEmpty(mIsMainRenter)) {
            // Relation is left out for the main renter, matching the fixed label shown for them.
            map["relation"] = getModifyMsg(tv_renter)
        }
        map["marriage"] = getModifyMsg(tv_marriage)
        map["houseAddress"] = getModifyMsg(tv_house_address)
        map["culture"] = getModifyMsg(tv_culture)
        map["company"] = getModifyMsg(tv_company)
        map["reason"] = getModifyMsg(tv_reason)
        map["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_UPDATE_RENTER_INFO, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback{
            override fun onSuccess(body: String) {
                Log.i(TAG, "modifyPersonMsg body = $body")

                val type = object : TypeToken<Result<EmptyData>>() {

                }.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                // On success it leaves edit mode and reloads all fields. The reload passes false
                // because the loading dialog from this request is still open, and
                // requestRenterDetail dismisses it.
                if (result.code == "Success") {
                    input_bg.setVisibility(View.GONE)
                    tv_phone_number.isFocusable = false
                    btn_modify_message.isSelected = false
                    btn_modify_message.text = "修改信息"

                    // 切换了信息之后就需要重新请求数据，将所有的数据重新加载
                    requestRenterDetail(false)
                } else {
                    // No reload follows a rejected save, so the dialog is closed here and edit
                    // mode remains.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Toast.makeText(this@PersonDetailMessageActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                // The button stays selected, so the user is still in edit mode and can retry.
                IxviBexDialogUtils.dismissLoadingDialog()
            }

        })
    }

    // A field still showing the placeholder was not changed in edit mode, so its stored value is
    // sent, chosen by view id. For example, an untouched tv_marriage with mData.marriage "已婚"
    // sends "已婚", while a field where "未婚" was picked sends "未婚". With no record loaded, an
    // untouched field sends an empty string.
    private fun getModifyMsg(textView: TextView): String? {
        return if (textView.text.toString() == "点击修改") {
            if (mData == null) {
                ""
            } else {
                when (textView.id) {
                    R.id.tv_renter -> mData!!.relation
                    R.id.tv_marriage -> mData!!.marriage
                    R.id.tv_house_address -> mData!!.houseAddress
                    R.id.tv_culture -> mData!!.culture
                    R.id.tv_company -> mData!!.company
                    R.id.tv_reason -> mData!!.reason
                    else -> ""
                }
            }
        } else textView.text.toString()
    }

    // Does nothing outside edit mode. A selection writes the chosen string in the dark colour,
    // replacing the placeholder.
    private fun showPickerView(textView: TextView, title: String, strList: List<String>, defaultIndex: Int = 2) {
        if (!btn_modify_message.isSelected) {
            return
        }

        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            textView.setTextColor(Color.parseColor("#333333"))
            textView.text = strList[options1]
        })
            .setTitleText(title)
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<String>()
        // Only the first column is used, so options1 indexes strList directly. The default index
        // must be below strList.size; for example, RELATION has 4 entries, so 3 selects "其他".
        pvOptions.setNPicker(strList, null, null)
        pvOptions.setSelectOptions(defaultIndex, 0, 0)
        pvOptions.show()
    }

    // Does nothing outside edit mode. An empty province list means the data is not parsed yet;
    // after the first parse, later calls go straight to the picker.
    private fun parseCityData() {
        if (!btn_modify_message.isSelected) {
            return
        }

        if (mProvinceOptions.size == 0) {
            IxviBexDialogUtils.showLoadingDialog(this)
            mCompositeDisposable.add(
                Observable.create<Boolean>(ObservableOnSubscribe { emitter ->
                    val provinceJson = GetJsonDataUtil.getJson(this, "province.json")
                    Log.i(TAG, "provinceJson = $provinceJson")
                    val type = object : TypeToken<ProvinceBean>() {

                    }.type

                    val bean = Gson().fromJson<ProvinceBean>(provinceJson, type)
                    Log.i(TAG, "cityList.size = ${bean.data[0].city.size}")
                    // Builds the three lists in step, so index i is the same province in all of
                    // them. A province with two cities adds a two-name city list and a list of two
                    // area lists.
                    for (i in 0 until bean.data.size) {
                        mProvinceOptions.add(bean.data[i].name)

                        val cityList = mutableListOf<String>()
                        val areaList = mutableListOf<List<String>>()
                        for (j in 0 until bean.data[i].city.size) {
                            cityList.add(bean.data[i].city[j].name)

                            val areaList1 = mutableListOf<String>()
                            areaList1.addAll(bean.data[i].city[j].area)
                            areaList.add(areaList1)
                        }

                        mCityOptions.add(cityList)
                        mProvinceAreaOptions.add(areaList)
                    }

                    emitter.onNext(true)
                    emitter.onComplete()
                })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        if (it) {
                            showPickerView()
                        }
                    }, Consumer {
                        // On a parse error the dialog is closed and the error logged; no picker is
                        // shown.
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.e(TAG, "parseCityData error it = $it")
                    })
            )
        } else {
            showPickerView()
        }
    }

    private fun showPickerView() {
        // The three selected indexes walk the parallel lists: province options1, city option2 of
        // that province, and area options3 of that city. The names are joined with no separator.
        val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            mProvince = mProvinceOptions[options1]
            mCity = mCityOptions[options1][option2]
            mArea = mProvinceAreaOptions[options1][option2][options3]

            tv_house_address.setTextColor(Color.parseColor("#333333"))
            tv_house_address.text = mProvince + mCity + mArea
        })
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<String>()
        pickerView.setPicker(mProvinceOptions, mCityOptions, mProvinceAreaOptions)
        pickerView.setSelectOptions(18, 1, 3)
        pickerView.show()//弹出选择器
    }

    // Sets the placeholder text in blue; getModifyMsg treats exactly this text as an unchanged
    // field.
    private fun update(msg: String?, textView: TextView) {
        textView.text = "点击修改"
        textView.setTextColor(Color.parseColor("#3587FE"))
    }

    // Sends nothing when houseId is null. The dialog is shown only when asked, but it is closed on
    // every response and error, which lets a save reuse its own open dialog.
    private fun requestRenterDetail(isShowDialog: Boolean = true) {
        mHouseId?.let {
            if (isShowDialog) {
                IxviBexDialogUtils.showLoadingDialog(this)
            }
            val map = hashMapOf<String, Any>(
                "buildingId" to LoginUtils.BUILDING_ID,
                "houseId" to it,
                "renterId" to renterId
            )
            IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_RENTER_DETAIL, map, LoginUtils.TOKEN, object :IxviBexHttpRequest.IxviBexRequestCallback{
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestRenterDetail body = $body")

                    val type = object : TypeToken<Result<PersonMessage>>() {

                    }.type
                    val result = Gson().fromJson<Result<PersonMessage>>(body, type)

                    IxviBexDialogUtils.dismissLoadingDialog()
                    // 刷新页面信息
                    if (result.code == "Success") {
                        // Stored before the views are filled, so later saves fall back to the
                        // newest values.
                        mData = result.data

                        // 租户姓名
                        tv_name.text = result.data.name
                        // 建档时间
                        tv_setup_time.text = result.data.setupTime
                        // 性别
                        tv_sex.text = result.data.sex
                        // 民族
                        tv_nation.text = result.data.nation
                        // 承租人手机号码
                        tv_phone_number.setText(result.data.phoneNumber)
                        // 籍贯
                        tv_address.text = result.data.address
                        // 证件号码
                        tv_id_number.text = result.data.number
                        // 证件类型
                        if (result.data.identityType == "idcard") {
                            // Only "idcard" is mapped; any other type leaves tv_type as it was.
                            tv_type.text = "身份证"
                        }
                        // 出生日期
                        tv_birthday.text = result.data.birthDay

                        // Also resets the editable fields from any placeholder back to real values
                        // in the dark colour.
                        updateExtraMessage(
                            result.data.relation,
                            result.data.marriage,
                            result.data.houseAddress,
                            result.data.culture,
                            result.data.company,
                            result.data.reason
                        )
                    } else {
                        Toast.makeText(this@PersonDetailMessageActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "requestRenterDetail onError = $throwable")
                }
            })
        }
    }

    // 刷新内容
    private fun updateExtraMessage(
        relation: String?,
        marriage: String?,
        houseAddress: String?,
        culture: String?,
        company: String?,
        reason: String?
    ) {
        // An empty or null value shows the no-record text. The main renter always shows the fixed
        // label, whatever relation the server returned.
        if (TextUtils.isEmpty(mIsMainRenter)) {
            if (relation.isNullOrEmpty()) {
                tv_renter.text = "暂无记录"
            } else {
                tv_renter.text = relation
            }
        } else {
            tv_renter.text = "主承租人"
        }
        tv_renter.setTextColor(Color.parseColor("#333333"))

        if (marriage.isNullOrEmpty()) {
            tv_marriage.text = "暂无记录"
        } else {
            tv_marriage.text = marriage
        }
        tv_marriage.setTextColor(Color.parseColor("#333333"))

        if (houseAddress.isNullOrEmpty()) {
            tv_house_address.text = "暂无记录"
        } else {
            tv_house_address.text = houseAddress
        }
        tv_house_address.setTextColor(Color.parseColor("#333333"))

        if (culture.isNullOrEmpty()) {
            tv_culture.text = "暂无记录"
        } else {
            tv_culture.text = culture
        }
        tv_culture.setTextColor(Color.parseColor("#333333"))

        if (company.isNullOrEmpty()) {
            tv_company.text = "暂无记录"
        } else {
            tv_company.text = company
        }
        tv_company.setTextColor(Color.parseColor("#333333"))

        if (reason.isNullOrEmpty()) {
            tv_reason.text = "暂无记录"
        } else {
            tv_reason.text = reason
        }
        tv_reason.setTextColor(Color.parseColor("#333333"))
    }

}
