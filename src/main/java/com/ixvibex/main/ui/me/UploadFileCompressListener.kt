package com.ixvibex.main.ui.me

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.request.Result
import com.ixvibex.main.utils.Toast
import java.io.File
import top.zibin.luban.OnCompressListener

/**
 * Uploads the compressed image as [fileType] and hands the uploaded image to [onUploaded], which
 * saves it and closes the loading dialog: MineInformationActivity.setHeadProfilePhoto for the
 * avatar, RentWechatActivity's for the collection code. A failure on the way closes the dialog
 * here.
 */
class UploadFileCompressListener(
    private val activity: Activity,
    private val fileType: String,
    private val onUploaded: (String) -> Unit
) : OnCompressListener {

    /**
     * In the avatar form, the file type is "profile" and setHeadProfilePhoto saves the result.
     */
    constructor(activity: MineInformationActivity) : this(activity, "profile", activity::setHeadProfilePhoto)

    override fun onStart() {
    }

    override fun onSuccess(file: File?) {
        // One file is sent per call, so the first entry of the reply is this file's image.
        IxviBexHttpRequest.uploadFiles(fileType, listOf(file!!), LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    // The reply lists one uploaded image per file sent.
                    val result: Result<List<String>> =
                        Gson().fromJson(body, object : TypeToken<Result<List<String>>>() {}.type)
                    if (result.code == "Success") {
                        // The dialog stays open here; onUploaded is the one that closes it.
                        onUploaded(result.data[0])
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
            })
    }

    /**
     * If compression fails, nothing is uploaded and the dialog is closed.
     */
    override fun onError(e: Throwable?) {
        IxviBexDialogUtils.dismissLoadingDialog()
    }
}
