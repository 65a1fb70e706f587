/*
 * Shows the per-message fee in the remind-rent screen, wrapping LoginUtils.MSG_FEE in parentheses
 * with a "积分/条" unit suffix under a fixed layout.
 */
package com.ixvibex.main.ui.statistics

import android.os.Bundle
import android.widget.TextView

import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R

class RemindRentFeeActivity : ImmersionAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remind_rent_fee)

        findViewById<TextView>(R.id.tip_msgPrice).text = "(" + LoginUtils.MSG_FEE + "积分/条)"
    }

}
