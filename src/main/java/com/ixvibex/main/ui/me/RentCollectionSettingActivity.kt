/*
 * Shows the user's rent collection setup: a default collection-code card plus a list of added
 * payment methods, and reloads both from the server each time the screen starts. onStart calls
 * queryRentPayments, which posts to the payments endpoint, parses the reply with Gson, and fills
 * the card views and the adapter. The card's values are kept in mUrl, mName and mPaymentId so a
 * card click can forward them to RentWechatActivity. Picking alipay, bank or cash from the overlay
 * opens RentCollectionPayTypeActivity with that type only when the adapter does not already hold
 * it, while tapping a list item opens the same screen with the item as a Parcelable.
 */
package com.ixvibex.main.ui.me

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.WebActivity
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.data.PaymentsData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

class RentCollectionSettingActivity : ImmersionAppCompatActivity() {
    private val mPayTypeSettingAdapter: PayTypeSettingAdapter = PayTypeSettingAdapter()
    /**
     * String form of the default code's image path from the last successful load, passed on as the
     * "url" extra.
     */
    private var mUrl: String = ""
    private var mName: String? = null
    /**
     * Stays 0 until a load sets it; the load shows the "modify code" label when it is above 0 and
     * the "upload code" label otherwise.
     */
    private var mPaymentId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rent_collection_setting)

        // Sends whatever the fields hold at tap time, so before the first successful load
        // RentWechatActivity gets an empty url, a null name and paymentId 0.
        findViewById<RelativeLayout>(R.id.rl_default_collection_code).setOnClickListener {
            val intent = Intent(this, RentWechatActivity::class.java)
            intent.putExtra("url", mUrl)
            intent.putExtra("name", mName)
            intent.putExtra("paymentId", mPaymentId)
            startActivity(intent)
        }
        // Both add buttons open the same picker overlay; only one of them is visible at a time, as
        // chosen in queryRentPayments.
        findViewById<TextView>(R.id.tv_add_collection_type).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_select_pay_type).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_select_pay_type).visibility = View.VISIBLE
        }
        // Tapping the overlay background closes the picker without choosing.
        findViewById<RelativeLayout>(R.id.rl_select_pay_type).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_select_pay_type).visibility = View.GONE
        }
        // Each option hides the overlay before the duplicate check, so the overlay closes even
        // when the type is refused.
        findViewById<RelativeLayout>(R.id.rl_alipay).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_select_pay_type).visibility = View.GONE
            startRentCollectionPayType("alipay")
        }
        findViewById<RelativeLayout>(R.id.rl_bank).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_select_pay_type).visibility = View.GONE
            startRentCollectionPayType("bank")
        }
        findViewById<RelativeLayout>(R.id.rl_cash).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_select_pay_type).visibility = View.GONE
            startRentCollectionPayType("cash")
        }
        findViewById<RecyclerView>(R.id.rv_collection_type).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_collection_type).adapter = mPayTypeSettingAdapter
        // Spacing values are given in dp and converted to pixels: 0 dp and 10 dp.
        findViewById<RecyclerView>(R.id.rv_collection_type)
                .addItemDecoration(
                        SpacesItemDecoration(ScreenUtils.dp2px(0F).toInt(),
                                ScreenUtils.dp2px(10F).toInt()))
        findViewById<TextView>(R.id.tv_paymentInfo).setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("url", "https://rentals.example/h5/link?type=payment")
            intent.putExtra("title", "说明")
            startActivity(intent)
        }

        // An existing method is opened for editing by passing the whole list item, while the
        // picker path passes only a type string.
        mPayTypeSettingAdapter.setOnItemClickListener(
                object : PayTypeSettingAdapter.OnItemClickListener {
                    override fun onItemClick(data: PaymentsData.DataBean.ListBean) {
                        val intent = Intent(this@RentCollectionSettingActivity,
                                RentCollectionPayTypeActivity::class.java)
                        val bundle = Bundle()
                        bundle.putParcelable("data", data)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                })
    }

    /**
     * Running the query here rather than in onCreate reloads the data whenever the user comes back
     * from the editing screens.
     */
    override fun onStart() {
        super.onStart()
        Log.i("===========", "onStart")
        queryRentPayments()
    }

    private fun queryRentPayments() {
        IxviBexDialogUtils.showLoadingDialog(this)
        // The request body is empty; the server picks the user from the token.
        val map: MutableMap<String, Any> = HashMap()

        IxviBexHttpRequest.postJson(UrlConstants.USER_PAYMENTS, map, LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        // The anonymous TypeToken subclass carries the full PaymentsData type for
                        // Gson to deserialize into.
                        val type = object : TypeToken<PaymentsData>() {}.type
                        val data = Gson().fromJson<PaymentsData>(body, type)
                        Log.i(TAG, "body = $body")

                        // Only the exact code "Success" fills the views; any other code shows the
                        // server's message in a toast and leaves the views as they were.
                        if (data.code == "Success") {
                            // The image address is a fixed host prefix joined to the returned img
                            // path; the placeholder shows while it loads or when loading fails.
                            Glide.with(this@RentCollectionSettingActivity)
                                    .load("https://rentals.example/img" + data.data?.wechat?.img)
                                    .placeholder(R.mipmap.ic_default_collection_code)
                                    .into(findViewById<ImageView>(R.id.iv_default_collection_code))
                            mName = data.data?.wechat?.name
                            mUrl = data.data?.wechat?.img.toString()
                            findViewById<TextView>(R.id.tv_name).text = data.data?.wechat?.name
                            mPaymentId = data.data?.wechat?.paymentId!!
                            if (mPaymentId > 0) {
                                findViewById<TextView>(R.id.tv_upload_default_collection_code).text =
                                        "点击修改收款码"
                            } else {
                                findViewById<TextView>(R.id.tv_upload_default_collection_code).text =
                                        "点击上传收款码"
                            }


                            val collection = data.data?.list
                            // A null or empty list shows the no-record view and the large add
                            // button; a list with, say, two entries shows the RecyclerView and the
                            // small tv_add button instead.
                            if (!collection.isNullOrEmpty()) {
                                findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE

                                findViewById<RecyclerView>(R.id.rv_collection_type).visibility =
                                        View.VISIBLE
                                mPayTypeSettingAdapter.setData(data.data?.list)
                                findViewById<TextView>(R.id.tv_add_collection_type).visibility =
                                        View.GONE
                                findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                                // The adapter is still given the null or empty list so that
                                // contain() answers against the latest data.
                                mPayTypeSettingAdapter.setData(data.data?.list)
                                findViewById<RecyclerView>(R.id.rv_collection_type).visibility =
                                        View.GONE
                                findViewById<TextView>(R.id.tv_add_collection_type).visibility =
                                        View.VISIBLE
                                findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                            }
                        } else {
                            Toast.makeText(this@RentCollectionSettingActivity, data.message,
                                    Toast.LENGTH_SHORT).show()
                        }
                    }

                    // A failed request only closes the loading dialog; views and fields keep their
                    // previous values.
                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                })
    }

    /**
     * Prevents a second entry of the same kind: a type already listed shows a toast saying it was
     * already added.
     */
    private fun startRentCollectionPayType(payType: String) {
        if (isPayTypeExist(payType)) {
            Toast.makeText(this, "该收款方式已添加，请选择其他收款方式", Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent(this, RentCollectionPayTypeActivity::class.java)
            intent.putExtra("payType", payType)
            startActivity(intent)
        }
    }

    /**
     * The answer depends on the adapter data from the most recent successful query, so before the
     * first load any type is treated as absent.
     */
    private fun isPayTypeExist(payType: String): Boolean {
        return mPayTypeSettingAdapter.contain(payType)
    }

    companion object {
        /**
         * Log tag used for the raw response body.
         */
        private const val TAG = "RCSettingActivity"
    }
}
