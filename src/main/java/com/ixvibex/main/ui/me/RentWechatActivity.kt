package com.ixvibex.main.ui.me

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.R

/**
 * Shows the saved WeChat collection code: the image path "url" and the "name" that
 * RentCollectionSettingActivity last loaded.
 */
class RentWechatActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rent_wechat)

        Glide.with(this)
            .load("https://rentals.example/img" + intent.getStringExtra("url"))
            .placeholder(R.mipmap.ic_default_collection_code)
            .into(findViewById<ImageView>(R.id.iv_collection_code))
        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("name")
    }
}
