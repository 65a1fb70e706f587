package com.ixvibex.main.ui.building

import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.request.Result
import com.ixvibex.main.utils.LubanUtils
import com.ixvibex.main.utils.Toast
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * The person page's next step, active only while the button is selected. Once the name and number
 * view is shown, they go to the manual ID check. Before that, the two card photos are compressed,
 * uploaded, and the uploaded images go to the automatic check through realize, face side first.
 */
class BtnNextStepPersonClickListener(
    private val adapter: SettingRentBuildingPageAdapter,
    private val holder: SettingRentBuildingPageAdapter.SettingRentPersonHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // An unselected button ignores taps; nothing is sent until the page selects it.
        if (!holder.btn_next_step.isSelected) {
            return
        }
        // Once the name and number are on screen, the tap goes to the manual check and no photos
        // are uploaded.
        if (holder.ll_idcard_result.visibility == View.VISIBLE) {
            adapter.handIdChecked(adapter.mIdCardData?.name, adapter.mIdCardData?.identityNumber)
            return
        }

        // The face-side photo is first; this order is kept through compression and upload.
        val photos = listOf(File(adapter.mFrontIdCardPath), File(adapter.mBackIdCardPath))
        val compressed = ArrayList<File>()
        // The dialog stays up through compression and upload; realize shows its own for the check.
        IxviBexDialogUtils.showLoadingDialog(adapter.mSettingRentBuildingActivity)
        // Photos under 100 KB are left uncompressed; the output goes to the directory of
        // LubanUtils.
        Luban.with(IxviBexApplication.getApplicationContext())
            .load(photos)
            .ignoreBy(100)
            .setTargetDir(LubanUtils.getPath())
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                // Luban reports the files one by one in the order they were loaded, so the face
                // side stays first.
                override fun onSuccess(file: File?) {
                    compressed.add(file!!)
                    // Uploads once, when the last of the two files arrives.
                    if (compressed.size < photos.size) {
                        return
                    }
                    upload(compressed)
                }

                override fun onError(e: Throwable?) {
                    // A failed compression closes the dialog with no upload and no message.
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
            }).launch()
    }

    private fun upload(files: List<File>) {
        IxviBexHttpRequest.uploadFiles("idcard", files, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<MutableList<String>>>() {}.type
                val result = Gson().fromJson<Result<MutableList<String>>>(body, type)
                if (result.code == "Success") {
                    // data is the uploaded images, passed on in the order the server returns them.
                    adapter.realize(result.data)
                } else {
                    Toast.makeText(adapter.mSettingRentBuildingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }
}
