/*
 * Shows the details of one building whose id arrives in the "buildingId" extra and lets the user
 * change its remark. onCreate fetches the details from the server when an id is present and fills
 * the location, remark, type, lift or stairs label and floor count. Tapping the remark row opens
 * EditBuildingRemarkActivity with the remark currently shown and the id. onActivityResult then
 * writes the returned remark into the same TextView.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.EditBuildingData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.Toast

class EditBuildingActivity : ImmersionAppCompatActivity() {

    companion object {
        private val TAG = "EditBuildingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_building)
        // -1 marks a missing extra; then no query runs and the views keep their layout text, while
        // the remark row still passes -1 on.
        var buildingId = getIntent().getIntExtra("buildingId", -1)
        if (buildingId != -1) {
            queryBuildingInfo(buildingId);
        }

        findViewById<RelativeLayout>(R.id.rl_building_remark).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@EditBuildingActivity, EditBuildingRemarkActivity::class.java)
                val remark = findViewById<TextView>(R.id.tv_remark_name)
                // Sends the text shown on screen, which is either the server's remark or the last
                // returned one.
                intent.putExtra("remark", remark.text.toString().trim());
                intent.putExtra("buildingId", buildingId);
                startActivityForResult(intent, 1)
            }
        })
    }

    /**
     * Posts the id with the login token and, on code "Success", copies the response fields into
     * the views; any other code shows the server message in a toast.
     */
    private fun queryBuildingInfo(buildingId: Int) {
        IxviBexDialogUtils.showLoadingDialog(this@EditBuildingActivity)
        val params = HashMap<String, Any>();
        params.put("buildingId", buildingId);
        IxviBexHttpRequest.postJson(UrlConstants.DATA_BUILDING_DETAIL, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EditBuildingData>>() {}.type
                val result = Gson().fromJson<Result<EditBuildingData>>(body, type)
                if (result.code.equals("Success")) {
                    val buildingLocation = findViewById<TextView>(R.id.tv_location);
                    buildingLocation.setText(result.data.location);
                    val buildingName = findViewById<TextView>(R.id.tv_remark_name);
                    buildingName.setText(result.data.remark);
                    val buildingType = findViewById<TextView>(R.id.tv_building_type);
                    buildingType.setText(result.data.buildingType);
                    val buildingLift = findViewById<TextView>(R.id.tv_building_setting);
                    // hasLift picks "电梯" when true and "楼梯" otherwise.
                    buildingLift.setText(if (result.data.hasLift) "电梯" else "楼梯");
                    val buildingFloors = findViewById<TextView>(R.id.tv_floors);
                    // A floorCount of 12 is shown as "12层".
                    buildingFloors.setText(result.data.floorCount.toString() + "层");
                } else {
                    Toast.makeText(this@EditBuildingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            // The dialog is dismissed and the error is only logged, so the views keep their
            // earlier text.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "onError = " + throwable)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {//设置楼栋名称
            // Compared with 1 rather than RESULT_OK (-1), so the text changes only when the remark
            // editor finishes with result code 1, and a null remark leaves it unchanged.
            if (resultCode == 1) {
                val remark = data?.getStringExtra("remark")
                if (remark != null) {
                    val buildingName = findViewById<TextView>(R.id.tv_remark_name);
                    buildingName.setText(remark);
                }
            }
        }
    }
}
