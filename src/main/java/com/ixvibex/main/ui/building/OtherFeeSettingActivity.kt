/*
 * Lets the user choose which extra fees a building charges and then submit them. The launching
 * screen passes the current fee entries, the fee type names and a service-fee flag as extras, and
 * onCreate loads the entries into the adapter behind the RecyclerView. The four radio buttons, the
 * add-fee dialog and the adapter's delete and change callbacks all edit the adapter's list and
 * toggle the save button's selected state, which acts as its enabled flag. Saving posts the
 * entries that have a positive fee, returns them with result code 1 and finishes; the service-fee
 * row opens ServiceFeeSettingActivity with the fee type names.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

/**
 * Desc: 配置其他费用
 */
class OtherFeeSettingActivity : ImmersionAppCompatActivity(), View.OnClickListener {
    /**
     * Created in onCreate, it holds the working list of entries; mList only keeps the entries
     * passed in at launch.
     */
    internal var mFeeTypeAdapter: FeeTypeAdapter? = null
    private val mList = ArrayList<FeeTypeData>()
    /**
     * Fee type names from the launcher, forwarded unchanged to ServiceFeeSettingActivity when the
     * service-fee row is tapped.
     */
    private val mFeeType = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_fee_setting)
        mFeeTypeAdapter = FeeTypeAdapter(object : FeeTypeAdapter.OnFeeTypeDataItemDeleteListener {
            override fun onFeeTypeDataItemDelete(feeTypeData: FeeTypeData) {
                // Unticks the radio button whose fixed name matches the deleted entry so it can be
                // picked again; names typed into the input dialog match none of these branches.
                when (feeTypeData.name) {
                    "物业管理费" -> (findViewById<RadioButton>(R.id.rb_property_management_fee)).isChecked = false
                    "卫生清洁费" -> (findViewById<RadioButton>(R.id.rb_sanitation_and_cleaning_fees)).isChecked = false
                    "网络费" -> (findViewById<RadioButton>(R.id.rb_internet_fee)).isChecked = false
                    "公摊费" -> (findViewById<RadioButton>(R.id.rb_public_fee)).isChecked = false
                }
                // The save button stays selected only while entries remain, so deleting the last
                // entry makes a save click do nothing.
                findViewById<Button>(R.id.btn_save_and_use).isSelected = mFeeTypeAdapter?.getFeeTypeData()?.size != 0
            }

            override fun onFeeDataChange(feeTypeData: FeeTypeData) {
                // Editing a fee applies the same rule as deleting, based on the adapter's current
                // entry count.
                findViewById<Button>(R.id.btn_save_and_use).isSelected = mFeeTypeAdapter?.getFeeTypeData()?.size != 0
            }
        })
        // All three extras are cast without a fallback, so the launcher must supply hasServiceFee,
        // list and feeTypes; a missing one fails its cast.
        val hasServiceFee = intent.extras?.get("hasServiceFee") as Boolean
        if (hasServiceFee) {
            findViewById<TextView>(R.id.tv_service_fee_flag).visibility= View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_service_fee_flag).visibility = View.GONE
        }
        val list = intent.extras?.get("list") as ArrayList<FeeTypeData>
        val feeTypes = intent.extras?.get("feeTypes") as ArrayList<String>
        // Clearing first makes both fields hold exactly the launch data, even if onCreate runs
        // again for a recreated activity.
        mList.clear()
        mList.addAll(list)
        mFeeType.clear()
        mFeeType.addAll(feeTypes)
        mFeeTypeAdapter?.addFeeTypeData(mList)
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_other_config).layoutManager =linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_other_config).adapter=(mFeeTypeAdapter)
        findViewById<RadioButton>(R.id.rb_property_management_fee).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_sanitation_and_cleaning_fees).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_internet_fee).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_public_fee).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_fee_config).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                IxviBexDialogUtils.showInputDialog(this@OtherFeeSettingActivity, "设置费用名称",
                        "请输入费用名称", "在此输入名称", true,
                        "保存",
                        object : IxviBexDialogUtils.OnInputContentListener {
                            override fun onInputContent(inputContent: String) {
                                // A custom entry starts with fee 0. The save button is selected at
                                // once, even though zero-fee entries are later left out of the
                                // request.
                                mFeeTypeAdapter?.addFeeTypeData(FeeTypeData(inputContent,0F))
                                findViewById<Button>(R.id.btn_save_and_use).isSelected =true
                            }
                        }
                )
            }
        })
        findViewById<Button>(R.id.btn_save_and_use).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The selected state doubles as an enabled flag; while it is unselected, clicks
                // are ignored and no request is sent.
                if (findViewById<Button>(R.id.btn_save_and_use).isSelected) {
                    requestCreateExtraFee()
                }
            }
        })
        findViewById<RelativeLayout>(R.id.rl_service_fee).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@OtherFeeSettingActivity, ServiceFeeSettingActivity::class.java)
                val bundle = Bundle()
                bundle.putStringArrayList("feeTypes", mFeeType)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
    }

    private fun requestCreateExtraFee() {
        IxviBexDialogUtils.showLoadingDialog(this)
        mFeeTypeAdapter?.let {
            mFeeTypeAdapter?.getFeeTypeData()?.let {
                val list = ArrayList<FeeTypeData>()
                // Only entries with a positive fee are sent. For example, with fees 0 and 120.5
                // only the 120.5 entry goes into the request and, later, into the returned list.
                list.addAll(mFeeTypeAdapter?.getFeeTypeData()!!.filter { it.fee > 0 })

                val params = HashMap<String, Any>()
                params["list"] = list
                // The building id is sent as a string, while the list goes out as FeeTypeData
                // objects in the JSON body.
                params["buildingId"] = LoginUtils.BUILDING_ID.toString()
                IxviBexHttpRequest.postJson(UrlConstants.SETTING_CREATE_EXTRA_FEE,
                        params,
                        LoginUtils.TOKEN,
                        object : IxviBexHttpRequest.IxviBexRequestCallback {
                            override fun onSuccess(body: String) {
                                Log.i("BuildingFeeDetail", "body = $body")
                                IxviBexDialogUtils.dismissLoadingDialog()
                                val type = object : TypeToken<Result<EmptyData>>() {

                                }.type
                                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                                // A response counts as a success only when its code is exactly
                                // "Success". The caller then gets the filtered list under "list"
                                // with result code 1.
                                if (result.code == "Success") {
                                    val intent = Intent()
                                    val bundle = Bundle()
                                    bundle.putParcelableArrayList("list", list)
                                    intent.putExtras(bundle)
                                    setResult(1, intent)
                                    finish()
                                } else {
                                    // On any other code the server's message is shown and the
                                    // screen stays open; the loading dialog has already been
                                    // dismissed above.
                                    Toast.makeText(this@OtherFeeSettingActivity,
                                            result.message,
                                            Toast.LENGTH_SHORT).show()
                                }
                            }

                            // A failed request only closes the loading dialog; no message is shown
                            // and the user can try saving again.
                            override fun onError(throwable: Throwable) {
                                IxviBexDialogUtils.dismissLoadingDialog()
                            }
                        }
                )
            }
        }
    }

    /**
     * Makes the four buttons act as one exclusive group by ticking only the clicked one. It then
     * appends a zero-fee entry with that button's fixed name and selects the save button.
     */
    private fun setOnCheck(checkedId: Int) {
        (findViewById<RadioButton>(R.id.rb_property_management_fee)).isChecked =  R.id.rb_property_management_fee == checkedId //物业管理费
        (findViewById<RadioButton>(R.id.rb_sanitation_and_cleaning_fees)).isChecked =R.id.rb_sanitation_and_cleaning_fees == checkedId //卫生清洁费
        (findViewById<RadioButton>(R.id.rb_internet_fee)).isChecked=R.id.rb_internet_fee == checkedId //网络费
        (findViewById<RadioButton>(R.id.rb_public_fee)).isChecked=R.id.rb_public_fee == checkedId//公摊费
        when (checkedId) {
            findViewById<RadioButton>(R.id.rb_property_management_fee).id -> {
                mFeeTypeAdapter?.addFeeTypeData(FeeTypeData("物业管理费", 0f))
            }
            findViewById<RadioButton>(R.id.rb_sanitation_and_cleaning_fees).id -> {
                mFeeTypeAdapter?.addFeeTypeData(FeeTypeData("卫生清洁费", 0f))
            }
            findViewById<RadioButton>(R.id.rb_internet_fee).id -> {
                mFeeTypeAdapter?.addFeeTypeData(FeeTypeData("网络费", 0f))
            }
            findViewById<RadioButton>(R.id.rb_public_fee).id -> {
                mFeeTypeAdapter?.addFeeTypeData(FeeTypeData("公摊费", 0f))
            }
        }
        findViewById<Button>(R.id.btn_save_and_use).isSelected=(true)
    }

    override fun onClick(view: View) {
        // Only the four radio buttons are registered with this listener, so view.id is always one
        // of the ids that setOnCheck handles.
        setOnCheck(view.id)
    }
}
