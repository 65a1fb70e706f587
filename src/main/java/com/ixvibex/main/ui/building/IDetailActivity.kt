package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ixvibex.main.HomeActivity
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.R

/**
 * Shown once a tenant's QR code has added them to the house: the identity the code named (extra
 * "id"). The screens behind it are closed by then, so back leads home.
 */
class IDetailActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_i_detail)
        // Without the extra, getStringExtra gives null and the view shows no text.
        findViewById<TextView>(R.id.tv_identity_id).text = intent.getStringExtra("id")
        // tv_finish goes the same way as onBack, so both lead home.
        findViewById<TextView>(R.id.tv_finish).setOnClickListener { onBack() }
    }

    /**
     * HomeActivity is started rather than going back, since no screens of this flow are left
     * behind this one.
     */
    override fun onBack() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
