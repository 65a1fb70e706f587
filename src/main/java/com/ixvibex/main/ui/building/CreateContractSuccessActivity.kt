/*
 * Shows a QR image that Glide loads from a path passed in the "data" extra, and lets the user
 * share that image or save a snapshot of the QR layout. The finish button and the back key both
 * open LeaseConfirmationActivity and then close this screen. The share listener is attached only
 * when the extra is present. It reads a bitmap that is filled in only after Glide's load
 * completes, so share taps before then do nothing.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.R
import com.ixvibex.main.WxShareManager

class CreateContractSuccessActivity : ImmersionAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_contract_success)

        val url = intent.getStringExtra("data")

        // Shared by the Glide callback and the share listener. It stays null until onResourceReady
        // runs.
        var shareBitmap: Bitmap? = null
        url?.let {
            Glide.with(findViewById<ImageView>(R.id.iv_qr_code)).asBitmap()
                .load("https://files.example/img${it}").into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        shareBitmap = resource
                        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(resource)
                    }
                })

            findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
                shareBitmap?.let {
                    WxShareManager.sharePicture(it)
                }

            }
        }
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            startActivity(Intent(this, LeaseConfirmationActivity::class.java))
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_save).setOnClickListener {
            // Saves the ll_qr_code layout as it is currently drawn rather than the downloaded
            // bitmap, so everything that layout shows around the QR image is saved too.
            val bitmap = loadBitmapFromView(findViewById<LinearLayout>(R.id.ll_qr_code))
            bitmap?.let {
                IxviBexDialogUtils.saveBitmap(it, this)
            }
        }
    }

    private fun loadBitmapFromView(v: View): Bitmap? {
        // Uses the view's current size, and createBitmap throws if the width or height is zero.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)
        return bitmap
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                onBack()
            }
        }
        // Returning false leaves the key event unconsumed, even though onBack has already started
        // LeaseConfirmationActivity and finished this activity.
        return false
    }

    override fun onBack() {
        startActivity(Intent(this, LeaseConfirmationActivity::class.java))
        finish()
    }
}
