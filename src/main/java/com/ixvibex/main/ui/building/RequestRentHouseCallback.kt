package com.ixvibex.main.ui.building

import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.request.Result
import com.ixvibex.main.ui.building.data.RentHouseResult
import com.ixvibex.main.utils.Toast

/**
 * Handles the reply to renting the house out and closes the loading dialog requestRentHouse left
 * open. Once rented, the signed dialog offers the lease confirmation book: confirming opens
 * CreateContractActivity for this house, either way the rent flow closes. A failure shows the
 * server message and keeps the summary page.
 */
class RequestRentHouseCallback(private val adapter: SettingRentBuildingPageAdapter) : IxviBexHttpRequest.IxviBexRequestCallback {

    companion object {
        private const val TAG = "RequestRentHouseCallback"
    }

    override fun onSuccess(body: String) {
        // The dialog is dismissed before parsing, so it closes even if the body cannot be parsed.
        IxviBexDialogUtils.dismissLoadingDialog()
        Log.i(TAG, "requestRentHouse body = $body")
        val type = object : TypeToken<Result<RentHouseResult>>() {}.type
        val result = Gson().fromJson<Result<RentHouseResult>>(body, type)
        val activity = adapter.mSettingRentBuildingActivity
        // Only the exact code "Success" counts; any other code leaves the user on the summary
        // page.
        if (result.code == "Success") {
            IxviBexDialogUtils.showSignedDialog(activity, object : IxviBexDialogUtils.OnDialogBtnListener {
                override fun ok() {
                    val intent = Intent(activity, CreateContractActivity::class.java)
                    // This passes the house this flow has just rented out.
                    intent.putExtra("houseId", adapter.mHouseId)
                    activity.startActivity(intent)
                    // Finishing after the start keeps the rent flow out of the back stack.
                    activity.finish()
                }

                override fun cancel() {
                    activity.finish()
                }
            })
        } else {
            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onError(throwable: Throwable) {
        // A network error shows no message, and the summary page stays as it was.
        IxviBexDialogUtils.dismissLoadingDialog()
    }
}
