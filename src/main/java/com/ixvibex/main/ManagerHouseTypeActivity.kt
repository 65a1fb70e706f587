/*
 * Shows the house types passed in under "houseTypeList" and lets the user delete or modify entries
 * whose household count is zero. The activity keeps its own copy in mList, which the adapter reads
 * directly, so a removal here appears after notifyDataSetChanged. Modifying hands the whole list
 * plus the position to AddHouseTypeActivity with request code 1. A result of 1 from that screen is
 * forwarded to the caller as result 3, and going back also returns result 3 with the current list.
 */
package com.ixvibex.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.utils.Toast

/**
 * 户型管理界面
 */
class ManagerHouseTypeActivity : ImmersionAppCompatActivity() {
    /**
     * The adapter holds this same list instance, and onBack returns it, so deletions made here
     * reach both.
     */
    private var mList = ArrayList<HouseTypeSettingData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_house_type)

        // The caller must supply this extra: a missing value is null and fails the cast to the
        // non-null list type.
        val list = intent.extras?.get("houseTypeList") as ArrayList<HouseTypeSettingData>
        mList.addAll(list)

        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_manager_house_type).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_manager_house_type).adapter = ManagerHouseTypeAdapter(mList, object : ManagerHouseTypeAdapter.OnItemClickListener {
            override fun onDelete(position: Int) {
                // Only house types with zero households can be deleted; the confirmation dialog
                // appears only in that case.
                if (mList[position].count==0) {
                    IxviBexDialogUtils.showTipsDialog(
                        this@ManagerHouseTypeActivity, "确定删除?", "是否删除该户型?", "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener {
                            override fun ok() {
                                // position is the index captured when the row was bound.
                                mList.removeAt(position)
                                findViewById<RecyclerView>(R.id.rv_manager_house_type).adapter?.notifyDataSetChanged()
                                Toast.makeText(this@ManagerHouseTypeActivity,"删除成功",Toast.LENGTH_SHORT).show()
                            }

                            override fun cancel() {

                            }

                        })
                }else{
                    Toast.makeText(this@ManagerHouseTypeActivity,"该户型户数不为0，无法删除",Toast.LENGTH_SHORT).show()
                }
            }

            // Modifying follows the same zero-count rule as deleting.
            override fun onModify(position: Int) {
                if (mList[position].count==0) {
                    val intent = Intent(this@ManagerHouseTypeActivity, AddHouseTypeActivity::class.java)
                    val bundle = Bundle()
                    // The full list and the index are both sent so that the edit screen can locate
                    // the entry being changed.
                    bundle.putParcelableArrayList("houseTypeList", mList)
                    intent.putExtras(bundle)
                    intent.putExtra("position", position)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(intent, 1)
                }else{
                    Toast.makeText(this@ManagerHouseTypeActivity,"该户型户数不为0，无法修改",Toast.LENGTH_SHORT).show()
                }
            }

        })
        findViewById<RecyclerView>(R.id.rv_manager_house_type).addItemDecoration(SpacesItemDecoration(20, 0, Color.WHITE))
    }

    /**
     * The list is packed under the same key it arrived with, so the caller receives any deletions
     * made on this screen.
     */
    override fun onBack() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putParcelableArrayList("houseTypeList", mList)
        intent.putExtras(bundle)
        // 设置结果
        this.setResult(3, intent)
        // 结束当前的activity的生命周期
        this.finish()
    }

    /**
     * The back key goes through onBack so that the result is set before the activity finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK->{
                onBack()
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the edit result (request 1, result 1) is handled, and the intent from
        // AddHouseTypeActivity is passed on unchanged as result 3, so in this case the caller gets
        // that screen's data rather than mList.
        if (requestCode==1&&resultCode==1){
            this.setResult(3,data)
            this.finish()
        }
    }
}
