package com.ixvibex.main.ui.me

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.IxviBexImageEngine
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.AndroidQUtils
import com.ixvibex.main.utils.LubanUtils
import com.ixvibex.main.utils.Toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.File
import top.zibin.luban.Luban

/**
 * The default WeChat collection code: shows the image path "url" and the "name" that
 * RentCollectionSettingActivity last loaded. tv_upload picks a new image, which goes through the
 * avatar's compress and upload chain and is then stored as the WeChat payment: created when
 * "paymentId" is 0 or less, updated otherwise. The screen then closes, and the settings screen
 * reloads on start.
 */
class RentWechatActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rent_wechat)

        Glide.with(this)
            .load(UrlConstants.RES_URL + intent.getStringExtra("url"))
            .placeholder(R.mipmap.ic_default_collection_code)
            .into(findViewById<ImageView>(R.id.iv_collection_code))
        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            // onActivityResult checks request code 1. Single mode means at most one image comes
            // back.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(IxviBexImageEngine())
                .selectionMode(PictureConfig.SINGLE)
                .forResult(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests and cancelled picks are ignored.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) return
        // An empty selection returns before any dialog is shown.
        val path = PictureSelector.obtainMultipleResult(data).firstOrNull()?.path ?: return
        // From Android Q on, the picked path is a content URI string, so it is copied to a file.
        val file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // If the copy fails, this returns before the loading dialog opens.
            AndroidQUtils.uriToFile(this, Uri.parse(path)) ?: return
        } else {
            File(path)
        }
        // The dialog opened here is closed by savePayment's reply, or by the listener when
        // compression or upload fails.
        IxviBexDialogUtils.showLoadingDialog(this)
        // Files of 100 KB or less go on uncompressed. The upload uses "payment" as its file type,
        // and savePayment receives the uploaded image.
        Luban.with(IxviBexApplication.getApplicationContext())
            .load(listOf(file))
            .ignoreBy(100)
            .setTargetDir(LubanUtils.getPath())
            .filter(UploadFileFilter)
            .setCompressListener(UploadFileCompressListener(this, "payment", ::savePayment))
            .launch()
    }

    /**
     * Stores the uploaded image as the WeChat payment, then closes; a refusal shows the server's
     * message.
     */
    private fun savePayment(img: String) {
        // The default is 0 when the extra is absent, which means a new payment is created.
        val paymentId = intent.getIntExtra("paymentId", 0)
        val params: MutableMap<String, Any> = HashMap()
        params["paymentType"] = "wechat"
        params["img"] = img
        // name is sent only when the extra is present.
        intent.getStringExtra("name")?.let { params["name"] = it }
        val url = if (paymentId > 0) {
            // paymentId is sent only with the update request.
            params["paymentId"] = paymentId
            UrlConstants.USER_UPDATE_PAYMENT
        } else {
            UrlConstants.USER_CREATE_PAYMENT
        }
        IxviBexHttpRequest.postJson(url, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val result: Result<EmptyData> = Gson().fromJson(body, object : TypeToken<Result<EmptyData>>() {}.type)
                if (result.code == "Success") {
                    // Closing lets the settings screen load the new code when it starts again.
                    finish()
                } else {
                    Toast.makeText(this@RentWechatActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            // A network failure closes the dialog and leaves the screen open for another try.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }
}
