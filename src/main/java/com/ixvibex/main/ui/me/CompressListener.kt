package com.ixvibex.main.ui.me

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.request.Result
import com.ixvibex.main.utils.Toast
import java.io.File
import java.util.ArrayList
import top.zibin.luban.OnCompressListener

/**
 * Collects the two compressed identity card photos into compressedFiles, uploads them together and
 * hands the uploaded images to VerifiedActivity.realize. Luban reports the files one by one in
 * the order they were loaded, so compressedFiles holds the front first and the back second, and so does
 * the reply. A failure on the way closes the loading dialog here.
 */
class CompressListener(
    private val activity: VerifiedActivity,
    private val compressedFiles: ArrayList<File>
) : OnCompressListener {

    override fun onStart() {
    }

    override fun onSuccess(file: File?) {
        // On success Luban hands over a file; !! throws if it is ever null.
        compressedFiles.add(file!!)
        // Waits for the back photo before uploading.
        if (compressedFiles.size < 2) {
            return
        }
        // The upload runs once, after both photos are in, with front and back in load order.
        IxviBexHttpRequest.uploadFiles("idcard", compressedFiles, LoginUtils.getTOKEN(),
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    val result: Result<List<String>> =
                        Gson().fromJson(body, object : TypeToken<Result<List<String>>>() {}.type)
                    // The dialog is left open on success; realize takes over from here.
                    if (result.code == "Success") {
                        activity.realize(result.data)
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
     * If either photo fails, compressedFiles never reaches two, so nothing is uploaded.
     */
    override fun onError(e: Throwable?) {
        IxviBexDialogUtils.dismissLoadingDialog()
    }
}
