/*
 * Lets the user exchange money for points, either by picking a preset charge configuration from a
 * three-column grid or by typing a custom amount. The point limits and the rate come from intent
 * extras, with defaults when they are missing. Tapping a preset sends that configuration to
 * OrderPayActivity as a Parcelable. The custom path instead checks the typed amount against the
 * limits, converts it to a price at the rate, and sends both the price and the points. Other links
 * open the redeem record screen or a web page that explains charging.
 */
package com.ixvibex.main.ui.me

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.R
import com.ixvibex.main.WebActivity
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.ui.me.data.SystemServiceData
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

import java.util.Locale

import kotlinx.android.synthetic.main.activity_redeem_points.*

class RedeemPointsActivity : ImmersionAppCompatActivity() {

    // This stays null when the launching intent has no extras or no "data" entry, and it is passed
    // to the adapter as it is.
    private var mData: ArrayList<SystemServiceData.DataBean.ChargeConfigsBean>? = null
    private var mMaxChargeFee = 0
    private var mMinChargeFee = 0
    // Points per currency unit, used below as the divisor when turning points into a price.
    private var mChargeRate = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem_points)

        tv_redeem_record.setOnClickListener { startActivity(Intent(this, RedeemRecordActivity::class.java)) }

        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            mData = bundle.get("data") as ArrayList<SystemServiceData.DataBean.ChargeConfigsBean>?
        }
        mChargeRate = intent.getFloatExtra("chargeRate", 1f)
        mMinChargeFee = intent.getIntExtra("minChargeFee", 1)
        mMaxChargeFee = intent.getIntExtra("maxChargeFee", 10000)
        // Built once from the loaded values, so the text shows the defaults when the extras are
        // missing.
        tv_tips.text = "自定义单次兑换：最低${mMinChargeFee}积分，最高${mMaxChargeFee}积分\n积分兑换积分规则：1元等于${mChargeRate}积分"
        val redeemPointsAdapter = RedeemPointsAdapter()
        redeemPointsAdapter.setOnRedeemPointsItemClickListener(object : RedeemPointsAdapter.OnRedeemPointsItemClickListener {
            override fun onRedeemPointsItemClick(data: SystemServiceData.DataBean.ChargeConfigsBean) {
                val intent = Intent(this@RedeemPointsActivity, OrderPayActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("data", data)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
        redeemPointsAdapter.setData(mData)
        rv_point.layoutManager = GridLayoutManager(this, 3)
        rv_point.adapter = redeemPointsAdapter
        // Both spacing arguments are 12dp converted to whole pixels.
        rv_point.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(12f).toInt(), ScreenUtils.dp2px(12f).toInt()))
        et_points.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // The selected state only tracks whether the field has any text. The click handler
                // still runs either way and does its own empty check.
                tv_ok.isSelected = charSequence.length > 0
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        EditTextUtils.setHint(et_points, "请输入兑换积分数量", ScreenUtils.sp2px(17f).toInt())
        tv_ok.setOnClickListener(View.OnClickListener {
            // Empty input returns silently, without a toast.
            if (et_points.getText().length == 0) {
                return@OnClickListener
            }
            var points = Integer.parseInt(et_points.getText().toString())
            // Both bounds are inclusive. With the defaults, 1 and 10000 are accepted, while 0 and
            // 10001 are rejected with a toast.
            if (points < mMinChargeFee) {
                Toast.makeText(this, "兑换积分不能小于$mMinChargeFee", 0).show()
                return@OnClickListener
            } else if (points > mMaxChargeFee) {
                Toast.makeText(this, "兑换积分不能大于$mMaxChargeFee", 0).show()
                return@OnClickListener
            }

            // The price is points divided by the rate, rounded to two decimals. The US locale
            // makes the separator '.', which toFloat can parse. For example, 250 points at rate
            // 2.5 gives "100.00", which is sent as 100.0.
            var cny = String.format(Locale.US, "%.2f", points / mChargeRate)
            var intent = Intent(this, OrderPayActivity::class.java)
            // The custom path sends "cny" and "got" extras instead of the Parcelable "data" that
            // the preset taps send.
            intent.putExtra("cny", cny.toFloat())
            intent.putExtra("got", points)
            startActivity(intent)
        })
        tv_charge_info.setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("url", "https://rentapp.example/h5/link?type=charge");
            intent.putExtra("title", "兑换说明");
            startActivity(intent)
        }
    }
}
