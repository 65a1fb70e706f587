/*
 * Shows the invitation code as text and as a QR code next to a round avatar, and lets the user
 * save the card as an image. Both values come from intent extras, and a missing extra leaves its
 * view as the layout defines it. Saving draws the rl_save layout into a bitmap and passes it to
 * IxviBexDialogUtils.saveBitmap.
 */
package com.ixvibex.main.ui.me

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.R
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.yzq.zxinglibrary.encode.CodeCreator

class InvitationCodeActivity : ImmersionAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_invitation_code)
        val headUrl = intent.getStringExtra("headUrl")
        val inviterCode = intent.getStringExtra("inviterCode")
        inviterCode?.let {
            this.findViewById<TextView>(R.id.tv_invite_code).text = it
            // The QR bitmap is generated square, at 154dp converted to pixels on each side.
            val bitMap = CodeCreator.createQRCode(
                it, ScreenUtils.dp2px(154f).toInt(),
                ScreenUtils.dp2px(154f).toInt(), null
            )
            this.findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitMap)
        }
        headUrl?.let {
            // Glide crops the avatar to a circle and shows the placeholder image until the load
            // finishes.
            Glide.with(this@InvitationCodeActivity).load(it).placeholder(R.mipmap.ic_tenant)
                .apply(RequestOptions.bitmapTransform(CircleCrop())).into(
                    this.findViewById<ImageView>(R.id.iv_head)
                )
        }
        this.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Captures rl_save exactly as it is drawn at the moment of the tap.
            val saveLayout = this.findViewById<RelativeLayout>(R.id.rl_save)
            val bitmap = loadBitmapFromView(saveLayout)
            if (bitmap == null){
                Toast.makeText(this,"保存失败",Toast.LENGTH_SHORT).show()
            }else{
                IxviBexDialogUtils.saveBitmap(bitmap,this)
            }
        }
    }

    private fun loadBitmapFromView(v: View): Bitmap? {
        // The view must already be laid out, because Bitmap.createBitmap rejects a width or height
        // of 0, which a view has before layout. ARGB_8888 keeps transparency and full colour.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // draw renders the view and its children onto the bitmap from the view's own top-left
        // corner, ignoring where it sits on screen.
        v.draw(canvas)
        return bitmap
    }
}
