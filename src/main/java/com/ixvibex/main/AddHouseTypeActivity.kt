/*
 * Lets the user pick a house type as a room count plus a hall count, either to add a new type or
 * to rename the entry at a given position of the passed list. The picker writes its choice into
 * the label and marks the save button selected, and that selected state is the flag that a usable
 * type exists. Saving in add mode returns the label text as result 2. In edit mode it returns the
 * whole list as result 1 and also posts it as an event. The manage screen, reachable only in add
 * mode, can end this screen with its own list.
 */
package com.ixvibex.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.ixvibex.main.utils.Toast

import org.greenrobot.eventbus.EventBus

class AddHouseTypeActivity : ImmersionAppCompatActivity() {

    /**
     * Picker columns: an option index from the picker indexes these lists directly, so index 0 is
     * one room and index 7 is eight rooms.
     */
    private val mHouseNum = mutableListOf("1房", "2房", "3房", "4房", "5房", "6房", "7房", "8房")
    private val mHallNum = mutableListOf("1厅", "2厅", "3厅", "4厅", "5厅", "6厅")
    private val mList = ArrayList<HouseTypeSettingData>()
    /**
     * Index of the entry being edited; -1, the default when no "position" extra is sent, means add
     * mode.
     */
    private var mPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_house_type)

        // A missing extra leaves mList empty, so every picked type then passes the duplicate check
        // in the picker.
        val houseTypeList =
            intent.extras?.get("houseTypeList") as ArrayList<HouseTypeSettingData>?
        if (houseTypeList != null) {
            mList.addAll(houseTypeList)
        }

        mPosition = intent.getIntExtra("position", -1)
        if (mPosition == -1) {
            findViewById<TextView>(R.id.tv_add_house_type).text = "添加户型"
            findViewById<TextView>(R.id.tv_manager_house_type).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_add_house_type).text = "修改户型"
            findViewById<TextView>(R.id.tv_manager_house_type).visibility = View.GONE
        }

        // Edit mode with an in-range position shows the current type and pre-selects save, so
        // saving without picking keeps the list as it was; an out-of-range position keeps the edit
        // title but leaves save unselected.
        if (houseTypeList != null && mPosition != -1 && houseTypeList.size > mPosition) {
            findViewById<TextView>(R.id.tv_add).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_add).text = houseTypeList[mPosition].houseType
            findViewById<Button>(R.id.btn_save_and_use).isSelected = true
        }

        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            showPickerView()
        }

        //保存并使用
        findViewById<Button>(R.id.btn_save_and_use).setOnClickListener(
            View.OnClickListener {
                // Not selected means no type has been picked yet or the last pick was rejected as
                // a duplicate.
                if (!findViewById<Button>(R.id.btn_save_and_use).isSelected) {
                    Toast.makeText(
                        this@AddHouseTypeActivity,
                        "请添加房型",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@OnClickListener
                }

                if (mPosition == -1) {
                    Toast.makeText(
                        this@AddHouseTypeActivity,
                        "添加成功",
                        Toast.LENGTH_SHORT
                    ).show()
                    val intent = Intent()
                    intent.putExtra(
                        "houseAndHall",
                        findViewById<TextView>(R.id.tv_add).text.toString().trim()
                    )
                    // Add mode hands back only the label text, not a list entry; mList is not
                    // changed on this path.
                    setResult(2, intent)
                    finish()
                } else {
                    Toast.makeText(
                        this@AddHouseTypeActivity,
                        "修改",
                        Toast.LENGTH_SHORT
                    ).show()
                    // The whole list, with the entry at mPosition already renamed by the picker, goes
                    // out as an event and as result 1, which the manage screen hands on.
                    EventBus.getDefault().post(UpdateHouseTypeEvent(mList))
                    setResult(1, Intent().putParcelableArrayListExtra("houseTypeList", mList))
                    finish()
                }
            })

        //管理
        findViewById<TextView>(R.id.tv_manager_house_type).setOnClickListener {
            // Only reachable in add mode, since the button is hidden when editing; the answer
            // arrives in onActivityResult under request 3.
            val intent = Intent(this, ManagerHouseTypeActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("houseTypeList", mList)
            intent.putExtras(bundle)
            startActivityForResult(intent, 3)
        }
    }

    /** The manage screen's list (result 3), types deleted there included, goes on to the wizard. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other pair of codes leaves this screen open.
        if (requestCode == 3 && resultCode == 3) {
            setResult(2, data)
            finish()
        }
    }

    private fun showPickerView() {
        val pickerView = OptionsPickerBuilder(
            this,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, v: View) {
                    // Example: with the preset options 2 and 1 this builds 3房 and 2厅, so the label
                    // reads 3房2厅.
                    val houseNum = mHouseNum[option1]
                    val hallNum = mHallNum[option2]
                    findViewById<TextView>(R.id.tv_add).setTextColor(Color.parseColor("#333333"))
                    findViewById<TextView>(R.id.tv_add).text = houseNum + hallNum

                    // The new entry carries id 0; whether contains finds a match rests on
                    // HouseTypeSettingData's equality.
                    val data = HouseTypeSettingData(0, houseNum + hallNum)
                    // A duplicate resets the label to a prompt and unselects save, so a save click
                    // then shows the 请添加房型 message instead of returning anything.
                    if (mList.size > 0 && mList.contains(data)) {
                        findViewById<Button>(R.id.btn_save_and_use).isSelected = false
                        findViewById<TextView>(R.id.tv_add).text = "请选择房型"
                        Toast.makeText(
                            this@AddHouseTypeActivity,
                            "已包含该房型，请重新选择",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (mPosition != -1 && mList.size > mPosition && !mList.contains(data)) {
                        // Renames the edited entry in place, so the list sent on save already
                        // holds the new name.
                        mList[mPosition].houseType = houseNum + hallNum
                        findViewById<Button>(R.id.btn_save_and_use).isSelected = true
                    } else {
                        // In add mode nothing is stored yet; the label text itself is what save
                        // returns.
                        findViewById<Button>(R.id.btn_save_and_use).isSelected = true
                    }
                }
            })
            .setTitleText("户型设置")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<Any>()
        // Two columns only; with the third list null, option3 in the listener is not used.
        pickerView.setNPicker(mHouseNum, mHallNum, null)
        // Opens on the third room entry and the second hall entry on every tap, since each call
        // builds a new picker.
        pickerView.setSelectOptions(2, 1, 0)
        pickerView.show()
    }
}
