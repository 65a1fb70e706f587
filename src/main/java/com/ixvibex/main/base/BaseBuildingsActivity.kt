/*
 * Base activity for screens with a building selector: a name label that drops down a list of
 * buildings from the server over a background overlay. Tapping the label or the down arrow posts
 * to DATA_BUILDINGS and, on a "Success" code, opens the list. Choosing another building posts it
 * to SETTING_DEFAULT_BUILDING. Only after that succeeds are LoginUtils.BUILDING_ID and
 * BUILDING_INFO updated and the subclass's switchBuilding(Int) called. Subclass layouts must
 * contain the view ids looked up in onStart; any that are missing stay null and their calls are
 * skipped.
 */
package com.ixvibex.main.base

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast

abstract class BaseBuildingsActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "BaseBuildingsActivity"
    }

    private val mBaseBuildingAdapter: BaseBuildingAdapter
    private var mRvBuildings: RecyclerView? = null
    private var mTvHouseName: TextView? = null
    private var mFlBg: FrameLayout? = null
    private var mIvDown: ImageView? = null
    private var mIvUp: ImageView? = null

    private var mIsInit: Boolean = false

    /**
     * The adapter is built in init because its listener calls this activity's methods; choosing
     * the building that is already current only collapses the list, with no request.
     */
    init {
        mBaseBuildingAdapter =
            BaseBuildingAdapter(object : BaseBuildingAdapter.OnBuildingItemClickListener {
                override fun onBuildingItemClick(data: BaseBuildingsData.DataBean) {
                    if (data.buildingId == LoginUtils.BUILDING_ID) {
                        hideBuildingList()
                        return
                    }
                    switchBuilding(data)
                }
            })
    }

    /**
     * Overloads the abstract switchBuilding(Int); Kotlin picks by argument type, so this one makes
     * the server call and the other is the subclass hook.
     */
    private fun switchBuilding(data: BaseBuildingsData.DataBean) {
        IxviBexDialogUtils.showLoadingDialog(this@BaseBuildingsActivity)
        val params = HashMap<String, Any>()
        params["buildingId"] = data.buildingId
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_DEFAULT_BUILDING, params,
            LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    val resultType = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, resultType)
                    Log.i(TAG, "switchBuilding body = $body")
                    // The globals are set before the hook and the adapter refresh, so the subclass
                    // reads the new BUILDING_ID and the highlight moves to the chosen row.
                    if (result.code == "Success") {
                        hideBuildingList()
                        LoginUtils.BUILDING_INFO = data.buildingInfo
                        LoginUtils.BUILDING_ID = data.buildingId
                        mTvHouseName?.text = LoginUtils.BUILDING_INFO
                        switchBuilding(data.buildingId)
                        mBaseBuildingAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(
                                this@BaseBuildingsActivity,
                                result.message,
                                Toast.LENGTH_SHORT
                            )
                            .show()
                    }
                }

                // On failure the list stays open and the current building is unchanged; only a log
                // line records the error.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError throwable = $throwable")
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the activity becomes visible, so the flag keeps views from being
        // looked up and listeners from being bound twice. Looking views up here means the
        // subclass's setContentView in onCreate has already run.
        if (!mIsInit) {
            mRvBuildings = findViewById(R.id.rv_buildings)
            mTvHouseName = findViewById(R.id.tv_house_name)
            mFlBg = findViewById(R.id.fl_bg)
            mIvDown = findViewById(R.id.iv_down)
            mIvUp = findViewById(R.id.iv_up)

            mRvBuildings?.layoutManager = LinearLayoutManager(this)
            mRvBuildings?.adapter = mBaseBuildingAdapter

            mIvDown?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    queryBuildings()
                }

            })
            mTvHouseName?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    queryBuildings()
                }

            })

            mIvUp?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    hideBuildingList()
                }
            })

            mFlBg?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    hideBuildingList()
                }
            })
            mIsInit = true
            // The label is set from LoginUtils only on the first start; later changes reach it
            // through switchBuilding.
            mTvHouseName?.text = LoginUtils.BUILDING_INFO
        }
    }

    private fun hideBuildingList() {
        mRvBuildings?.visibility = View.GONE
        mFlBg?.visibility = View.GONE
        mIvUp?.visibility = View.GONE
        mIvDown?.visibility = View.VISIBLE
    }

    /**
     * Sends an empty parameter map; on success the list is shown even when the returned list is
     * empty, in which case setData keeps the earlier rows.
     */
    private fun queryBuildings() {
        IxviBexDialogUtils.showLoadingDialog(this@BaseBuildingsActivity)
        IxviBexHttpRequest.postJson(UrlConstants.DATA_BUILDINGS, HashMap<String, Any>(),
            LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "queryBuildings body = $body")
                    IxviBexDialogUtils.dismissLoadingDialog()
                    val resultType = object : TypeToken<BaseBuildingsData>() {}.type
                    val data = Gson().fromJson<BaseBuildingsData>(body, resultType)
                    if (data.code == "Success") {
                        showBuildingList()
                        mBaseBuildingAdapter.setData(data.data)
                    } else {
                        Toast.makeText(this@BaseBuildingsActivity, data.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                // Errors just close the dialog, with no message or log.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }

            })
    }

    /**
     * Mirror of hideBuildingList: the overlay appears with the list so a tap outside it collapses
     * the list, and the two arrows swap.
     */
    private fun showBuildingList() {
        mRvBuildings?.visibility = View.VISIBLE
        mFlBg?.visibility = View.VISIBLE
        mIvUp?.visibility = View.VISIBLE
        mIvDown?.visibility = View.GONE
    }

    /**
     * Called after the server accepted the new default building and LoginUtils holds it, with that
     * building's id.
     */
    abstract fun switchBuilding(buildingId: Int)
}
