/*
 * Lists building entries as rows and wires each row's actions from one state string fixed at
 * construction. In the "未通过" and "未完成" states the state icon sends the row's buildingId to the
 * hosting activity's onBuildingDelete through the shared onClick, which finds the row from the
 * position stored in the icon's tag. In states other than these two and "审核中", the icon is hidden,
 * an edit link opens EditBuildingActivity, and a marker shows the default row. A row tap either
 * switches the default building on the server ("已添加") or reopens floor setup ("未完成"). The adapter
 * keeps the caller's list object itself, so flag changes made here are visible to the caller.
 */
package com.ixvibex.main

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast

import java.util.ArrayList
import java.util.HashMap

class BuildingDataAdapter(state: String, arrayList: ArrayList<MyBuildingData.DataBean.BuildingBean>, private val activity: MyBuildingActivity?) : RecyclerView.Adapter<BuildingDataAdapter.ViewHolder>(), View.OnClickListener {

    private val data: ArrayList<MyBuildingData.DataBean.BuildingBean> = arrayList
    /**
     * Compared by exact string in onBindViewHolder and in the row click; any value other than the
     * three listed states falls to the else branch.
     */
    private val state: String = state

    /**
     * Index of the row last bound as default; -1 means none has been bound yet, and then
     * switchDefaultBuilding clears no earlier flag.
     */
    private var defaultPosition: Int = -1;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_building_data, parent, false))
        return viewHolder
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Converted to a String so that setText receives text.
        holder.tvBuildingNum.setText((data.get(position).sort).toString())
        holder.tvBuildingName.setText(data.get(position).buildingInfo)
        holder.tvBuildingRemark.setText(data.get(position).remark)
        when (state) {
            "未通过" -> {
                // The row index goes into the tag so the shared onClick can look up the building;
                // only this state and "未完成" set a tag and listener on the icon.
                holder.ivBuildingState.tag = position
                holder.ivBuildingState.setBackgroundResource(R.mipmap.ic_did_not_pass)
                holder.ivBuildingState.setOnClickListener(this)
            }
            "未完成" -> {
                holder.ivBuildingState.tag = position
                holder.ivBuildingState.setBackgroundResource(R.mipmap.ic_undone)
                holder.ivBuildingState.setOnClickListener(this)
            }
            "审核中" -> {
                // This branch sets no tag and no listener on the icon.
                holder.ivBuildingState.setBackgroundResource(R.mipmap.ic_under_review)
            }
            else -> {
                // Recorded during binding, so it is known only once the default row has been
                // bound.
                if (data.get(position).isIsDefault()) {
                    defaultPosition = position;
                }
                holder.ivBuildingState.visibility = View.GONE
                holder.tvEdit.visibility = View.VISIBLE;
                if (data.get(position).isIsDefault()) {
                    holder.tvDefault.visibility = View.VISIBLE;
                } else {
                    holder.tvDefault.visibility = View.GONE;
                }
                // Opens the editor with request code 2; EditBuildingActivity reads "buildingId"
                // with -1 as its fallback.
                holder.tvEdit.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(activity, EditBuildingActivity::class.java);
                        intent.putExtra("buildingId", data.get(position).getBuildingId());
                        activity?.startActivityForResult(intent, 2);
                    }
                });
            }
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A non-empty remark replaces buildingInfo as the label: buildingInfo "A" with
                // remark "B" gives "B", and an empty remark keeps "A".
                var building = data.get(position).buildingInfo;
                val remark = data.get(position).remark;
                if (remark.length > 0) {
                    building = data.get(position).remark;
                }
                if (state.equals("已添加")) {//默认楼栋切换
                    switchDefaultBuilding(v.context, data.get(position).buildingId, building, position);
                } else if (state.equals("未完成")) {//重新设置楼栋信息
                    // Passes the stored floor and house counts and the id so setup can resume,
                    // using request code 1.
                    val intent = Intent(activity, SettingBuildingActivity::class.java);
                    intent.putExtra("floorCount", data.get(position).floorCount);
                    intent.putExtra("houseCount", data.get(position).houseCount);
                    intent.putExtra("buildingId", data.get(position).buildingId);
                    activity?.startActivityForResult(intent, 1);
                }
            }
        })
    }

    /**
     * Shows a loading dialog and posts buildingId with the login token. On code "Success" it moves
     * the default flag from defaultPosition to position, stores the id and label in LoginUtils,
     * then calls the activity's onBack and finishes it. Any other code shows the server message,
     * and a failure dismisses the dialog and only logs.
     */
    private fun switchDefaultBuilding(context: Context, buildingId: Int, building: String, position: Int) {
        IxviBexDialogUtils.showLoadingDialog(context)
        val params = HashMap<String, Any>();
        params.put("buildingId", buildingId);
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_DEFAULT_BUILDING, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                if (result.code.equals("Success")) {
                    // Guarded because -1 means no previous default row is known.
                    if (defaultPosition >= 0) {
                        data.get(defaultPosition).setIsDefault(false);
                    }
                    data.get(position).setIsDefault(true);
                    defaultPosition = position;
                    LoginUtils.setBUILDING_ID(buildingId);
                    LoginUtils.setBUILDING_INFO(building);
                    activity?.onBack();
                    activity?.finish()
                } else {
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "throwable = " + throwable)
            }
        })
    }

    interface OnBuildingDeleteListener {
        fun onBuildingDelete(buildingId: Int)
    }

    /**
     * Shared listener for the state icon; the cast relies on the Int tag set in onBindViewHolder.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_building_state -> {
                activity?.onBuildingDelete(data.get(v.tag as Int).buildingId);
            }
            else -> {

            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBuildingNum: TextView = itemView.findViewById(R.id.tv_building_num)
        val tvBuildingName: TextView = itemView.findViewById(R.id.tv_building_name)
        val tvBuildingRemark: TextView = itemView.findViewById(R.id.tv_building_remark)
        val ivBuildingState: ImageButton = itemView.findViewById(R.id.iv_building_state)
        val tvEdit: TextView = itemView.findViewById(R.id.tv_edit)
        val tvDefault: TextView = itemView.findViewById(R.id.iv_default)
    }

    companion object {
        private val TAG = "BuildingDataAdapter"
    }
}
