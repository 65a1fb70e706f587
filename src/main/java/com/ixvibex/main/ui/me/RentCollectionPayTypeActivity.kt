/*
 * Lets the user create, edit or delete one payment-collection method. A new entry starts from the
 * "payType" extra; an existing one arrives as the "data" bundle entry, which replaces the type,
 * pre-fills the form and records the payment id. The type then decides which rows are shown.
 * Saving posts the form to a create or update endpoint, chosen by whether mPaymentId is still -1.
 * Deleting posts the id after a confirm dialog, and both requests close the screen on a "Success"
 * code and otherwise show the server message.
 */
package com.ixvibex.main.ui.me

import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import com.ixvibex.main.ui.me.data.PaymentsData
import com.ixvibex.main.utils.Toast

class RentCollectionPayTypeActivity : ImmersionAppCompatActivity() {
    /**
     * Only "alipay", "bank" and "cash" change the layout; any other value leaves the default form.
     */
    var mPayType: String? = null
    /**
     * Non-null only in edit mode.
     */
    var mData: PaymentsData.DataBean.ListBean? = null
    /**
     * -1 means a new entry: createPayment then uses the create URL, and deletePayment returns at
     * once.
     */
    var mPaymentId = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rent_collection_pay_type)
        mPayType = intent.getStringExtra("payType")
        val bundle = intent.extras
        if (bundle != null) mData = bundle["data"] as PaymentsData.DataBean.ListBean?
        if (mData != null) {
            //修改
            mPayType = mData!!.paymentType
            // The delete button is made visible only when editing an existing entry.
            val tvDelete = findViewById<TextView>(R.id.tv_delete)
            tvDelete.visibility = View.VISIBLE
            // Each field is filled only when the stored value is non-null, so any layout default
            // text stays otherwise.
            if (mData!!.name != null) {
                findViewById<EditText>(R.id.et_name).setText(mData!!.name)
            }
            if (mData!!.account != null) {
                findViewById<EditText>(R.id.et_account).setText(mData!!.account)
            }
            if (mData!!.bankName != null) {
                findViewById<EditText>(R.id.et_bank_name).setText(mData!!.bankName)
            }
            if (mData!!.openBank != null) {
                findViewById<EditText>(R.id.et_kaihu).setText(mData!!.openBank)
            }
            if (mData!!.remark != null) {
                findViewById<EditText>(R.id.et_body).setText(mData!!.remark)
            }
            // Storing the real id switches a later save from create to update.
            mPaymentId = mData!!.paymentId
        }
        // The listener is always set, but the button is shown only in edit mode, and deletePayment
        // checks the id as well.
        findViewById<View>(R.id.tv_delete).setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(this@RentCollectionPayTypeActivity, "删除确认", "确定要删除这个收款方式吗？", "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener {
                override fun ok() {
                    deletePayment()
                }

                override fun cancel() {}
            })
        }
        // This runs after mPayType may have been replaced by mData's type, so edit mode follows
        // the stored type rather than the extra.
        when (mPayType) {
            "alipay" -> {
                findViewById<ImageView>(R.id.iv_pay_type).setImageResource(R.mipmap.ic_bill_pay_two)
                findViewById<TextView>(R.id.tv_pay_type_name).text = "支付宝"
                findViewById<EditText>(R.id.et_account).hint = "输入支付宝账号"
                findViewById<View>(R.id.ll_bank_name).visibility = View.GONE
                findViewById<View>(R.id.ll_kaihu).visibility = View.GONE
                // Account input is limited to the characters listed in the rule_password string
                // resource.
                findViewById<EditText>(R.id.et_account).keyListener = DigitsKeyListener.getInstance(getString(R.string.rule_password))
            }
            "bank" -> {
                findViewById<ImageView>(R.id.iv_pay_type).setImageResource(R.mipmap.ic_bill_pay_three)
                findViewById<TextView>(R.id.tv_pay_type_name).text = "银行转账"
                findViewById<EditText>(R.id.et_account).hint = "输入银行卡号"
                // Bank account input switches to a numeric keyboard.
                findViewById<EditText>(R.id.et_account).inputType = InputType.TYPE_CLASS_NUMBER
            }
            "cash" -> {
                findViewById<ImageView>(R.id.iv_pay_type).setImageResource(R.mipmap.ic_bill_pay_four)
                findViewById<TextView>(R.id.tv_pay_type_name).text = "现金收款"
                // Cash hides the name, account, bank-name and opening-bank rows.
                findViewById<View>(R.id.ll_name).visibility = View.GONE
                findViewById<View>(R.id.ll_account).visibility = View.GONE
                findViewById<View>(R.id.ll_bank_name).visibility = View.GONE
                findViewById<View>(R.id.ll_kaihu).visibility = View.GONE
            }
        }
        findViewById<View>(R.id.btn_save_and_use).setOnClickListener { //保存并启用
            // Hidden rows are still read here, so their text, empty or pre-filled, is sent too.
            val name = findViewById<EditText>(R.id.et_name).text.toString()
            val account = findViewById<EditText>(R.id.et_account).text.toString()
            val bankName = findViewById<EditText>(R.id.et_bank_name).text.toString()
            val openBank = findViewById<EditText>(R.id.et_kaihu).text.toString()
            val body = findViewById<EditText>(R.id.et_body).text.toString()
            createPayment(name, account, bankName, openBank, body)
        }
    }

    fun deletePayment() {
        // A new, unsaved entry has nothing on the server to delete.
        if (mPaymentId == -1) return
        IxviBexDialogUtils.showLoadingDialog(this@RentCollectionPayTypeActivity)
        val params: MutableMap<String, Any> = HashMap()
        params["paymentId"] = mPaymentId
        IxviBexHttpRequest.postJson(UrlConstants.USER_DELETE_PAYMENT, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val result: Result<EmptyData> = Gson().fromJson(body, type)
                // Only the exact code "Success" counts; finish returns to the previous screen.
                if (result.code == "Success") {
                    finish()
                } else {
                    Toast.makeText(this@RentCollectionPayTypeActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            // On failure the dialog closes and the screen stays open with no message.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    //创建收款方式
    private fun createPayment(name: String?, account: String?, bankName: String?, openBank: String?, body: String?) {
        // Without a type nothing is sent and no loading dialog appears.
        if (mPayType == null) return
        IxviBexDialogUtils.showLoadingDialog(this)
        val params: MutableMap<String, Any> = HashMap()
        params["paymentType"] = mPayType!!
        val url: String
        // For example, a new entry goes to USER_CREATE_PAYMENT with no paymentId, while editing id
        // 42 goes to USER_UPDATE_PAYMENT with paymentId 42.
        if (mPaymentId == -1) url = UrlConstants.USER_CREATE_PAYMENT else {
            params["paymentId"] = mPaymentId
            url = UrlConstants.USER_UPDATE_PAYMENT
        }
        // The form passes text.toString() values, which are never null, so empty strings are sent
        // as well.
        name?.let { params["name"] = it }
        account?.let { params["account"] = it }
        bankName?.let { params["bankName"] = it }
        openBank?.let { params["openBank"] = it }
        // The free-text body is sent under the key "remark".
        body?.let { params["remark"] = it }
        IxviBexHttpRequest.postJson(url, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            // This body is the response text and shadows the remark parameter above.
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val result: Result<EmptyData> = Gson().fromJson(body, type)
                if (result.code == "Success") {
                    finish()
                } else {
                    Toast.makeText(this@RentCollectionPayTypeActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            // As with delete, an error only closes the loading dialog.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }
}
