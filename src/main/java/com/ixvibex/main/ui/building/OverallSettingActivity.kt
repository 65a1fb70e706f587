/*
 * Shows and edits one building's fee settings: the rent due-date range, the deposit type, the unit
 * prices for cold water, electricity, hot water and gas, and a list of extra fee types. On create
 * it loads the current values from the server and fills the labels. Each row then opens a picker
 * or an input dialog, and the choice is posted back through one of three setter requests. Deposit
 * and unit-price edits write the label before the request and restore the old text when the reply
 * code is not "Success". The due-date edit writes its label only after a successful reply. The
 * extra fee list is held in mList, which is shared by the loaded data, the adapter and the
 * add-config screen; that screen's result replaces it.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_overall_setting.*

class OverallSettingActivity : ImmersionAppCompatActivity() {

    //房租交纳日期
    internal val mLeaseDate = mutableListOf("1-5号", "6-10号", "11-15号", "16-20号", "21-25号", "26号到月底")
    // Request codes for the due-date ranges, in the same order as mLeaseDate. The index chosen in
    // the picker selects the code sent, for example index 2 sends "c_11_15".
    private val mRequestLeaseDate = mutableListOf("a_1_5", "b_6_10", "c_11_15", "d_16_20", "e_21_25", "f_26_end")
    //租房押金选项
    internal val mDepositList = mutableListOf("押1", "押2", "押3", "押4", "押5", "押6")
    // Maps each request code to its display label, for example "f_26_end" to "26号到月底". It turns
    // the server's feeDayType back into text; a code that is not in the map gives a null label.
    private val mLeaseMap = HashMap<String, String>()
    //建筑扩展费用类型返回值集合
    private val mFeeTypeSaveAdapter = FeeTypeSaveAdapter()
    // Extra fee entries shown by the adapter and passed to OtherFeeSettingActivity. Both the
    // loaded detail and that screen's result clear this list and refill it.
    private val mList = ArrayList<FeeTypeData>()
    //是否存在物业管理费
    private var hasServiceFee = false
    //记录用户修改金额之前的金额
    internal var mPreFee = "0.00"

    // Builds mLeaseMap by pairing the two lists index by index. This needs both lists to keep the
    // same length and order; each has six entries here.
    init {
        for (index in mLeaseDate.indices) {
            mLeaseMap.put(mRequestLeaseDate[index], mLeaseDate[index])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overall_setting)

        // The fee detail is requested before the click listeners and the adapter are set up. Its
        // callback writes the labels and mList when the reply arrives.
        requestBuildingFeeDetail()

        btn_overall_adjust_fee.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@OverallSettingActivity, OverallFeeSettingActivity::class.java))})

        /**
         * 添加配置按钮点击
         */
        tv_add_config.setOnClickListener(View.OnClickListener {
            // Request code 1 must match the check in onActivityResult, otherwise the returned list
            // is ignored.
            startActivityForResult(Intent(this@OverallSettingActivity, OtherFeeSettingActivity::class.java).apply {
                val bundle = Bundle()
                val feeTypes = ArrayList<String>()
                // Only the base fees whose label parses to a price above zero are passed on, for
                // example "0.00" is left out and "3.50" adds "electricity". The labels must hold
                // numeric text, which the loaded "%.2f" values and the dialog input provide.
                if (tv_electricity_fee_num.text.toString().toFloat() > 0f) {
                    feeTypes.add("electricity")
                }
                if (tv_water_fee_num.text.toString().toFloat() > 0f) {
                    feeTypes.add("cold_water")
                }
                if (tv_hot_water_fee_num.text.toString().toFloat() > 0f) {
                    feeTypes.add("hot_water")
                }
                if (tv_gas_fee_num.text.toString().toFloat() > 0f) {
                    feeTypes.add("gas")
                }
                bundle.putStringArrayList("feeTypes", feeTypes)
                // The current extra list and the hasServiceFee flag from the last load go along
                // too, so the next screen sees what is already configured.
                bundle.putParcelableArrayList("list", mList)
                bundle.putBoolean("hasServiceFee", hasServiceFee)
                putExtras(bundle)
            }, 1)
        })

        /**
         * 交租日期按钮点击
         */
        rl_lease_date.setOnClickListener {
            // Only the first-column index is used, and it indexes both mLeaseDate and
            // mRequestLeaseDate in setFeeDateType.
            showPickerView(mLeaseDate, null, "交租日期", OnOptionsSelectListener { options1, options2, options3, _ ->
                setFeeDateType(options1)
            })
        }

        /**
         * 租房押金按钮点击
         */
        rl_charge_cycle.setOnClickListener {
            showPickerView(mDepositList, null, "租房押金", OnOptionsSelectListener { options1, options2, options3, _ ->
                val payType = mDepositList[options1]
                val prePayType = tv_bet_pay_date.text.toString()
                tv_bet_pay_date.text = payType
                // The deposit label is combined with a fixed one-month payment, e.g. "押2" is sent
                // as "押2付1". The label is set before the request and rolled back to prePayType if
                // the save fails.
                setBuildingPayType("${payType}付1", prePayType)
            })
        }

        /**
         * 水费按钮点击
         */
        rl_water_fee.setOnClickListener {
            // mPreFee is a single field shared by all four price dialogs. It stores the label text
            // from when the dialog opened, and setBuildingBaseFee restores that text if the save
            // is rejected.
            mPreFee = tv_water_fee_num.text.toString()
            IxviBexDialogUtils.showInputDialog(this@OverallSettingActivity,
                    "水费单价",
                    "请输入水费单价",
                    "在此输入价格",
                    "保存",
                    object : IxviBexDialogUtils.OnInputContentListener {
                        override fun onInputContent(inputContent: String) {
                            // The label shows the typed text at once. That text is also sent to
                            // the server unformatted, so "3.5" stays "3.5" rather than "3.50".
                            tv_water_fee_num.text = inputContent
                            setBuildingBaseFee("cold_water", inputContent, tv_water_fee_num)
                        }
                    })
        }

        /**
         * 电费按钮点击
         */
        rl_electricity_fee.setOnClickListener {
            mPreFee = tv_electricity_fee_num.text.toString()
            IxviBexDialogUtils.showInputDialog(this@OverallSettingActivity,
                    "电费单价",
                    "请输入电费单价",
                    "在此输入价格",
                    "保存",
                    object : IxviBexDialogUtils.OnInputContentListener {
                        override fun onInputContent(inputContent: String) {
                            tv_electricity_fee_num.text = inputContent
                            setBuildingBaseFee("electricity", inputContent, tv_electricity_fee_num)
                        }
                    })
        }

        /**
         * 热水费按钮点击
         */
        rl_hot_water_fee.setOnClickListener {
            mPreFee = tv_hot_water_fee_num.text.toString()
            IxviBexDialogUtils.showInputDialog(this@OverallSettingActivity,
                    "热水费单价",
                    "请输入热水费单价",
                    "在此输入价格",
                    "保存",
                    object : IxviBexDialogUtils.OnInputContentListener {
                        override fun onInputContent(inputContent: String) {
                            tv_hot_water_fee_num.text = inputContent
                            setBuildingBaseFee("hot_water", inputContent, tv_hot_water_fee_num)
                        }
                    })
        }

        /**
         * 燃气费按钮点击
         */
        rl_gas_fee.setOnClickListener {
            mPreFee = tv_gas_fee_num.text.toString()
            IxviBexDialogUtils.showInputDialog(this@OverallSettingActivity,
                    "燃气费单价",
                    "请输入燃气费单价",
                    "在此输入价格",
                    "保存",
                    object : IxviBexDialogUtils.OnInputContentListener {
                        override fun onInputContent(inputContent: String) {
                            tv_gas_fee_num.text = inputContent
                            setBuildingBaseFee("gas", inputContent, tv_gas_fee_num)
                        }
                    })
        }

        // Attaching the adapter here leaves it empty until the detail request or an activity
        // result fills it through addFeeTypeData.
        rv_other_fee.layoutManager = LinearLayoutManager(this)
        rv_other_fee.adapter = mFeeTypeSaveAdapter
    }

    // Loads the building's current fee settings under the logged-in building id and token. The
    // loading dialog is dismissed in both callbacks. On success every label is filled; on another
    // reply code only the server message is shown.
    private fun requestBuildingFeeDetail() {
        IxviBexDialogUtils.showLoadingDialog(this)

        val params = HashMap<String, String>()
        params["buildingId"] = LoginUtils.BUILDING_ID.toString()

        IxviBexHttpRequest.postJson(UrlConstants.DATA_BUILDING_FEE_DETAIL, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i("BuildingFeeDetail", "body = $body")
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<BuildingFeeDetailData>>() {

                }.type
                val result = Gson().fromJson<Result<BuildingFeeDetailData>>(body, type)
                if (result.code == "Success") {
                    // The server sends a request code such as "b_6_10", and mLeaseMap turns it
                    // into the label "6-10号".
                    tv_date.text = mLeaseMap[result.data.feeDayType]
                    tv_bet_pay_date.text = result.data.payType
                    // Prices are shown with two decimals, for example 3.5 becomes "3.50". The
                    // add-config check parses this text again later.
                    tv_water_fee_num.text = "%.2f".format(result.data.coldWaterFee)
                    tv_electricity_fee_num.text = "%.2f".format(result.data.electricityFee)
                    tv_hot_water_fee_num.text = "%.2f".format(result.data.hotWaterFee)
                    tv_gas_fee_num.text = "%.2f".format(result.data.gasFee)
                    // A missing extra list leaves mList and the adapter unchanged. A present list,
                    // even an empty one, replaces them.
                    if (result.data.extra != null) {
                        mList.clear()
                        mList.addAll(result.data.extra!!)
                        mFeeTypeSaveAdapter.addFeeTypeData(mList)
                    }
                    // Kept so that the add-config screen knows whether a property service fee
                    // already exists.
                    hasServiceFee = result.data.hasServiceFee
                    tv_add_config.text = if (result.data.extra?.isEmpty() == true) "添加配置" else "添加/修改配置"
                } else {
                    Toast.makeText(this@OverallSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    // Posts the combined deposit and payment string. The caller has already written the new label,
    // so only a reply code other than "Success" restores prePayType and shows the server message.
    private fun setBuildingPayType(payType: String, prePayType: String) {
        IxviBexDialogUtils.showLoadingDialog(this)

        val params = HashMap<String, String>()
        params["buildingId"] = LoginUtils.BUILDING_ID.toString()
        params["payType"] = payType

        IxviBexHttpRequest.postJson(UrlConstants.SETTING_BUILDING_PAY_TYPE, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {

                }.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                if (result.code != "Success") {
                    tv_bet_pay_date.text = prePayType
                    Toast.makeText(this@OverallSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }


    // position indexes mRequestLeaseDate for the request and mLeaseDate for the label. For
    // example, 5 sends "f_26_end" and, on success, shows "26号到月底".
    private fun setFeeDateType(position: Int) {
        IxviBexDialogUtils.showLoadingDialog(this)

        val params = HashMap<String, String>()
        params["buildingId"] = LoginUtils.BUILDING_ID.toString()
        params["feeDayType"] = mRequestLeaseDate[position]

        IxviBexHttpRequest.postJson(UrlConstants.SETTING_FEE_DAY_TYPE, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {

                }.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                // Unlike the other setters, this label changes only after the server accepts the
                // value, so no rollback is needed.
                if (result.code == "Success") {
                    tv_date.text = mLeaseDate[position]
                } else {
                    Toast.makeText(this@OverallSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    // Saves one base unit price. feeType is one of the codes "cold_water", "electricity",
    // "hot_water" or "gas", and textView is the label to restore if the server rejects the value.
    private fun setBuildingBaseFee(feeType: String, fee: String, textView: TextView) {
        IxviBexDialogUtils.showLoadingDialog(this)

        val params = HashMap<String, String>()
        params["buildingId"] = LoginUtils.BUILDING_ID.toString()
        params["feeType"] = feeType
        params["fee"] = fee

        IxviBexHttpRequest.postJson(UrlConstants.SETTING_BUILDING_BASE_FEE, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {

                }.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                if (result.code != "Success") {
                    // On a rejected save the label is rolled back to the value captured when the
                    // dialog opened, because the new value was already written to it before the
                    // request. A network error arrives here too, as the canned error reply.
                    textView.text = mPreFee
                    Toast.makeText(this@OverallSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    /**
     * 显示选项选择器
     */
    private fun showPickerView(optionsList1: MutableList<String>, optionsList2: MutableList<String>?, title: String, listener: OnOptionsSelectListener) {
        // 弹出选择器
        val pvOptions = OptionsPickerBuilder(this, listener)
                .setTitleText(title)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<String>()

        // Passing null for the second list gives a single-column picker.
        pvOptions.setNPicker(optionsList1, optionsList2, null)

        // The picker opens with index 2 of the first list highlighted, "11-15号" or "押3", whatever
        // the current value is.
        pvOptions.setSelectOptions(2, 1, 0)
        pvOptions.show()
    }

    // Takes the extra fee list returned by OtherFeeSettingActivity. Only request code 1 with
    // result code 1 is handled; any other result leaves mList as it is.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 1) {
            val list = data?.extras?.get("list") as ArrayList<FeeTypeData>
            mList.clear()
            mList.addAll(list)
            // The adapter is given the same mList instance again after the list has been refilled.
            mFeeTypeSaveAdapter.addFeeTypeData(mList)
        }
    }
}
