/*
 * Lets a user key in a utility meter reading (electricity, gas, hot or cold water) on an on-screen
 * digit pad and post it to the server, in one of two modes chosen by whether a "data" floor list
 * arrived in the intent. With the list (regular reading), mFn and mPosition point at one household
 * in that floor-grouped list; each saved or skipped reading moves the pointer forward, and the
 * back arrow moves it backward. Without the list (move-out reading), values come from single
 * intent extras and a successful save closes the page with result 1. showMessage renders earlier
 * readings and caps input length, lessThanRecord gates a confirm dialog, and the meter-settings
 * screen's result refreshes the shown values.
 */
package com.ixvibex.main.ui.building

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.CreateRecordResponseData
import com.ixvibex.main.ui.building.data.RecordListData
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_edit_meter.*

/**
 * 抄表的时候，电表设置的跳转分两种情况
 * 1、常规抄表
 * 2、退租抄表
 * 这两种情况需要分别处理
 *
 */
class EditMeterActivity : ImmersionAppCompatActivity() {

    // Floors with their households, in the order used to move between readings; null selects
    // move-out mode for the whole activity.
    private var mData: ArrayList<RecordListData.DataBean>? = null
    // Index of the current household inside the list of the floor whose fn equals mFn; -1 until
    // handleNormalEditMeter reads the position extra.
    private var mPosition = -1
    // fn of the current floor; floors are looked up by matching fn, not by their index in mData.
    private var mFn = -1
    // Fee type sent to the server and to the settings screen; "electricity" when the extra is
    // absent.
    private var mFeeType = ""
    // Meter name used in titles; stays empty when the fee type matches none of the four cases
    // below.
    private var mFeeCnName = ""
    // True in move-out mode, where the OK key runs backConfirm instead of confirm.
    private var isBack = false
    // The camera held for the torch below Android 6.0, from turning it on until turning it off.
    private var mCamera: Camera? = null

    // Reads the fee type and list, picks icon and name, sets up one of the two modes, then wires
    // the settings link, torch toggle and keypad; the listeners branch on mData, so the mode is
    // fixed by what arrived here.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_meter)

        ImmersionBar.with(this)
            .statusBarView(R.id.top_view)
            .navigationBarColor(R.color.colorPrimary)
            .fullScreen(true)
            .addTag("PicAndColor")
            .init()
        // A missing "data" extra leaves mData null, which is what selects move-out mode below.
        this.mData = intent.extras?.getParcelableArrayList("data")
        this.mFeeType = intent.getStringExtra("feeType") ?: "electricity"
        //展示数据
        when (this.mFeeType) {
            "electricity" -> {
                mIv.setImageResource(R.mipmap.ic_history_electricity_big)
                this.mFeeCnName = "电表"
            }
            "gas" -> {
                mIv.setImageResource(R.mipmap.ic_history_gas_big)
                this.mFeeCnName = "燃气表"
            }
            "hot_water" -> { //热水
                mIv.setImageResource(R.mipmap.ic_history_hot_water_big)
                this.mFeeCnName = "热水表"
            }
            "cold_water" -> {  //冷水
                mIv.setImageResource(R.mipmap.ic_history_water_big)
                this.mFeeCnName = "冷水表"
            }
        }

        // After this branch, whether mData is null is the mode flag checked by the settings link
        // and createRecord.
        this.mData?.let {
            handleNormalEditMeter()
        } ?: run {
            handleLeaseBackEditMeter()
        }

        //跳转到设置电表的页面
        tv_meter_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Regular mode sends the current household's id, digit length and floor, with
                // request code 1, so onActivityResult can find that household again by floor and
                // id.
                this@EditMeterActivity.mData?.let {
                    val data = mData?.find { mFn == it.fn }
                    val bean = data?.list?.get(mPosition)
                    val houseId = bean?.id
                    val len = bean?.len
                    // Nothing opens when the current household has a null or empty id.
                    if (null != houseId && houseId.isNotEmpty()) {
                        val intent =
                            Intent(this@EditMeterActivity, MeterSettingActivity::class.java)
                        intent.putExtra("feeType", this@EditMeterActivity.mFeeType)
                        intent.putExtra("houseId", houseId)
                        intent.putExtra("length", len)
                        intent.putExtra("floor", mFn)
                        this@EditMeterActivity.startActivityForResult(intent, 1)
                    }
                } ?: run {
                    // Move-out mode takes house id and length from the launching intent and uses
                    // request code 2; it passes no floor.
                    val houseId = intent.getStringExtra("houseId")
                    val len = intent.getIntExtra("len", 0)
                    val intent = Intent(this@EditMeterActivity, MeterSettingActivity::class.java)
                    intent.putExtra("feeType", this@EditMeterActivity.mFeeType)
                    intent.putExtra("houseId", houseId)
                    intent.putExtra("length", len)
                    this@EditMeterActivity.startActivityForResult(intent, 2)
                }
            }
        })

        //关闭/开启手电筒
        tv_close_flash_light.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The view's selected state doubles as the torch state, so each tap flips it and
                // the label and torch follow it.
                this@EditMeterActivity.tv_close_flash_light.isSelected = !this@EditMeterActivity.tv_close_flash_light.isSelected
                if (this@EditMeterActivity.tv_close_flash_light.isSelected){
                    this@EditMeterActivity.tv_close_flash_light.text = "关闭手电"
                    changeFlashLight(true)
                }else{
                    this@EditMeterActivity.tv_close_flash_light.text = "打开手电"
                    changeFlashLight(false)
                }
            }
        })

        // All twelve keys (ten digits, delete, OK) go to the private onClick below, which
        // dispatches by view id.
        tv_num_one.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_two.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_three.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_four.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_five.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_six.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_seven.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_eight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_nine.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        tv_num_zero.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        rl_key_delete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
        ll_key_ok.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) { this@EditMeterActivity.onClick(v) }
        })
    }

    // Digit keys append their digit, delete drops the last character, and OK runs the save path
    // for the current mode.
    private fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_num_one -> { showInput("1") }
            R.id.tv_num_two -> { showInput("2") }
            R.id.tv_num_three -> { showInput("3") }
            R.id.tv_num_four -> { showInput("4") }
            R.id.tv_num_five -> { showInput("5") }
            R.id.tv_num_six -> { showInput("6") }
            R.id.tv_num_seven -> { showInput("7") }
            R.id.tv_num_eight -> { showInput("8") }
            R.id.tv_num_nine -> { showInput("9") }
            R.id.tv_num_zero -> { showInput("0") }
            R.id.ll_key_ok ->{ if (this.isBack) backConfirm() else confirm() }
            R.id.rl_key_delete -> {
                removeOne()
            }
        }
    }

    // Regular-mode OK. Empty input skips the household: jumpNext advances the pointer and returns
    // true only at the very last household, leaving the "next" label untouched. Otherwise the
    // reading is checked against the bean's current value (or its last value when current is "?"),
    // and a lower number needs dialog confirmation before createRecord.
    private fun confirm(){
        val input = et_input_meter_num.text
        if (input.isEmpty()){
            if (jumpNext()){ return }
            nextHouseNum()
        }else{
            val realNum = et_input_meter_num.text.toString().toInt()
            val data = mData?.find { mFn == it.fn }
            val bean = data?.list?.get(mPosition)
            // Example: current "120", last "100", input 95 gives true and shows the dialog;
            // current "?", last "100", input 150 compares with 100 and saves directly; last "--"
            // skips the check entirely.
            val lessThan = lessThanRecord(realNum, "${bean?.current}", "${bean?.last}")
            if (lessThan){
                IxviBexDialogUtils.showTipsDialog(this,
                    "确定输入表数",
                    "本次输入值小于上次表数",
                    "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener {
                        override fun ok() {
                            // The id is read when OK is tapped, from the floor data found before
                            // the dialog opened.
                            val id  = data?.list?.get(mPosition)?.id
                            id?.let { createRecord(et_input_meter_num.text.toString(), it) }
                        }
                        override fun cancel() {}
                    })
            }else{
                val id  = data?.list?.get(mPosition)?.id
                id?.let { createRecord(et_input_meter_num.text.toString(), it) }
            }
        }
    }

    // Removes one trailing character; on empty text the empty string is written back.
    private fun removeOne(){
        var inputNumber = et_input_meter_num.text.toString()
        val len = inputNumber.length
        if (len > 0){
            inputNumber = inputNumber.removeRange(len - 1,len)
        }
        et_input_meter_num.text = inputNumber
    }

    // Digits are only ever appended at the end; there is no cursor position.
    private fun showInput(number: String) {
        val inputNumber = et_input_meter_num.text.toString()
        et_input_meter_num.text = "${inputNumber}${number}"
    }

    /**
     * 独立抄表，点完成的回调
     */
    private fun backConfirm(){
        // Without a house id in the launching intent the OK key does nothing.
        val houseId = intent.getStringExtra("houseId") ?: return
        val inputNumber = et_input_meter_num.text
        // Empty input is ignored in this mode, whereas confirm treats it as skipping to the next
        // household.
        if (inputNumber.isEmpty()) return
        val realNum = et_input_meter_num.text.toString().toInt()
        // The first-reading sentence that showMessage writes into tv_last_degree is turned into
        // "?" here, so lessThanRecord compares against the last-month value instead of calling
        // toInt on text.
        val last = if (tv_last_degree.text == "本次抄表将作为首次使用数据") "?" else tv_last_degree.text.toString()
        // The comparison uses whatever showMessage last put on screen, including values refreshed
        // by onActivityResult.
        val lastMonth = tv_last_month_degree.text
        val lessThan = lessThanRecord(realNum, last, "$lastMonth")
        if (lessThan){
            IxviBexDialogUtils.showTipsDialog(this,
                "确定输入表数",
                "本次输入值小于上次表数",
                "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener {
                    override fun ok() {
                        createRecord(et_input_meter_num.text.toString(), houseId)
                    }
                    override fun cancel() {}
                })
        }else{
            createRecord(et_input_meter_num.text.toString(), houseId)
        }
    }

    // Returns true only when the new reading is below the chosen reference. Example: last "?",
    // lastMonth "80", reading 75 gives 75 < 80, true; last "90", lastMonth "80", reading 85 gives
    // 85 < 90, true. An empty, "?" or "--" lastMonth disables the check whatever last holds.
    private fun lessThanRecord(realNum: Int, last:String, lastMonth:String): Boolean{
        //本月值是否小于上次抄表和上月抄表的值（如果上次和上月抄表都有的话）
        //如果上次抄表不是问号，则校验值应该大于上次抄表值
        //如果上次抄表时问号，则校验指应该大于上月抄表的值
        if (lastMonth.isEmpty() || lastMonth == "?" || lastMonth == "--") return false
        if (last == "?"){
            return realNum < lastMonth.toInt()
        }else{
            return realNum < last.toInt()
        }
    }

    //闪光灯
    private fun changeFlashLight(open: Boolean) {
        // Below API 21 the call does nothing; otherwise every camera is scanned and each one that
        // has a flash and faces back is switched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ //版本>=5.0
            try {
                val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val cameraId = cameraManager.cameraIdList
                for (id in cameraId) {
                    val characteristics = cameraManager.getCameraCharacteristics(id!!)
                    val available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                    val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                    if (null != available && available){
                        if (null != facing && facing == CameraCharacteristics.LENS_FACING_BACK){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ //版本>=6.0
                                // From API 23 the torch is switched through the camera service
                                // without opening a camera.
                                cameraManager.setTorchMode(id, open)
                            }else{
                                // Camera.open takes the first back-facing camera; the handle is
                                // kept while the torch is on and released when it is turned off.
                                val camera = mCamera ?: Camera.open().also { mCamera = it }
                                val parameters = camera.parameters
                                if (open){
                                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                                    camera.parameters = parameters
                                }else{
                                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                                    camera.parameters = parameters
                                    camera.release()
                                    mCamera = null
                                }
                            }
                        }
                    }
                }
            } catch (e: CameraAccessException) {
                // Only CameraAccessException is caught here.
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns the torch off as the page goes away, also when it was never turned on.
        this.changeFlashLight(false)
    }

    /**
     * 跳转到下一户抄表
     */
    private fun jumpNext(): Boolean{
        // Moves the pointer forward: next household on this floor, else the first household of the
        // next floor in mData order, then shows it. Returns true with a toast only at the last
        // household of the last floor, leaving the pointer unchanged. Example: three households,
        // mPosition 2, next 3 >= 3, so the next floor at position 0.
        val data = mData?.find { mFn == it.fn }
        val currentFloorPosition = mData?.indexOf(data) ?: 0
        val count = data?.list?.size ?: 0
        val nextPosition = mPosition + 1
        var jumpBean: RecordListData.DataBean.ListBean?
        if (nextPosition >= count){
            val jumpFloorPosition = currentFloorPosition + 1
            val jumpCount = mData?.size ?: 0
            if (jumpFloorPosition >= jumpCount){
                Toast.makeText(this, "已经是最后一户了", Toast.LENGTH_SHORT).show()
                return true
            }
            val jumpFloor = mData?.get(jumpFloorPosition)
            mPosition = 0
            jumpFloor?.let { mFn = it.fn }
            jumpBean = jumpFloor?.list?.get(0)
        }else{
            mPosition = nextPosition
            jumpBean = data?.list?.get(nextPosition)
        }
        jumpBean?.let { updateMessage(it) }
        return false
    }

    // Posts building id, fee type, reading and house id with the login token. On code "Success",
    // move-out mode returns result 1 and finishes, and regular mode writes the reading into the
    // local bean and advances; other codes toast the server message, and request errors only
    // dismiss the loading dialog and log.
    internal fun createRecord(amount: String, houseId: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = mutableMapOf<String, Any>()
        params["buildingId"] = LoginUtils.BUILDING_ID
        params["feeType"] = mFeeType
        params["amount"] = amount
        params["houseId"] = houseId
        val type = object :TypeToken<CreateRecordResponseData>(){}.type
        IxviBexHttpRequest.postJson(UrlConstants.DATA_CREATE_RECORD, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback{
            override fun onSuccess(result: String) {
                val data: CreateRecordResponseData = Gson().fromJson(result, type)
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "createRecord = $result")
                if (data.code == "Success"){
                    if (null == this@EditMeterActivity.mData){ //如果是单独设置表，设置完自动关闭
                        setResult(1)
                        finish()
                    }else{
                        val floorData = mData?.find { mFn == it.fn }
                        val curr = floorData?.list?.get(mPosition)?.current
                        // When current was "?", the new amount is stored as last too, so both
                        // fields hold it after this save.
                        if ("$curr" == "?"){
                            floorData?.list?.get(mPosition)?.last = amount
                        }
                        floorData?.list?.get(mPosition)?.current = amount
                        // The reading time comes from the server response, not the device clock.
                        floorData?.list?.get(mPosition)?.cd = data.data.currentTime
                        //如果录入表数成功，跳转到下一户的待抄表，或者下一层的第一个待抄表
                        if (jumpNext()){ return }
                        nextHouseNum()
                    }
                }else{
                    Toast.makeText(this@EditMeterActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "createRecord onError = $throwable")
            }
        })
    }

    /**
     * 抄完一户，跳转到下一户了
     */
    private fun nextHouseNum() {
        // Finds the household after the current one by the same rules as jumpNext, without moving
        // the pointer, and shows its num; after the last household of the last floor it shows the
        // finished label instead.
        val data = mData?.find { mFn == it.fn }
        val count = data?.list?.size ?: 0
        val currentFloorPosition = mData?.indexOf(data) ?: 0
        var jumpBean: RecordListData.DataBean.ListBean?
        val nextPosition = mPosition + 1
        if (nextPosition >= count){
            val jumpFloorPosition = currentFloorPosition + 1
            val jumpCount = mData?.size ?: 0
            if (jumpFloorPosition >= jumpCount){ //已经抄完最后一户,页面提示抄表完成
                tv_next_num.text = "完成"
                return
            }
            val jumpFloor = mData?.get(jumpFloorPosition)
            jumpBean = jumpFloor?.list?.get(0)
        }else{
            jumpBean = data?.list?.get(nextPosition)
        }
        tv_next_num.text = jumpBean?.num
    }

    // Shows one household's readings, clears the input and titles the page with its num and meter
    // name; called whenever the shown household changes.
    private fun updateMessage(listBean: RecordListData.DataBean.ListBean) {
        showMessage(listBean.ld, listBean.cd, listBean.current, listBean.last, listBean.len)
        et_input_meter_num.text = ""
        tv_title.text = "${listBean.num} $mFeeCnName"
    }

    private fun handleLeaseBackEditMeter(){
        // Move-out mode hides the back arrow and takes every value from single intent extras; a
        // missing length extra gives 0.
        this.isBack = true
        tv_key_ok.text = "完成"
        iv_last.visibility = View.INVISIBLE
        tv_title.text = "退租抄表($mFeeCnName)"
        val current = intent.getStringExtra("current")
        val last = intent.getStringExtra("last")
        val cd = intent.getStringExtra("currentDate")
        val ld = intent.getStringExtra("lastDate")
        val len = intent.getIntExtra("len", 0)
        showMessage(ld, cd, current, last, len)
    }

    private fun handleNormalEditMeter(){
        mPosition = intent.getIntExtra("position", -1)
        mFn = intent.getIntExtra("fn", -1)
        // With either extra missing nothing is shown and the back arrow gets no listener.
        if (mPosition == -1 || mFn == -1) { return }
        val data = mData?.find { mFn == it.fn }
        val bean = data?.list?.get(mPosition)
        // nextHouseNum runs after updateMessage so the label names the household following the one
        // shown.
        bean?.let { //展示数据
            updateMessage(it)
            nextHouseNum()
        }
        // Steps back to the previous household on this floor, else the last household of the
        // previous floor in mData order, with a toast at the very first household. The next label
        // becomes the household that was current before the step.
        iv_last.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val currentData = this@EditMeterActivity.mData?.find { mFn == it.fn }
                val currentBean = currentData?.list?.get(mPosition)
                val nextNum = currentBean?.num
                val previousPosition = mPosition - 1
                var lastBean: RecordListData.DataBean.ListBean?
                val currentFloorPosition = this@EditMeterActivity.mData?.indexOf(currentData) ?: 0
                if (previousPosition < 0){
                    val jumpFloor = currentFloorPosition - 1
                    if (jumpFloor < 0) { //已经是第一个了，没法返回了
                        Toast.makeText(v!!.context, "已经是第一户了", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val lastFloor = this@EditMeterActivity.mData?.get(jumpFloor)
                    lastFloor?.let { mFn = it.fn }
                    val lastFloorData = this@EditMeterActivity.mData?.find { mFn == it.fn }
                    // When the previous floor's list is null the count falls back to 1, making
                    // mPosition 0.
                    val lastFloorCount = lastFloorData?.list?.size ?: 1
                    mPosition = lastFloorCount - 1
                    lastBean = lastFloorData?.list?.get(mPosition)
                }else{
                    mPosition = previousPosition
                    lastBean = currentData?.list?.get(previousPosition)
                }

                lastBean?.let {
                    updateMessage(it)
                }
                tv_next_num.text = nextNum
            }
        })
    }

    // A "--" ld relabels the last-month value as the first reading; a "--" cd means no earlier
    // reading, so tv_last_degree gets the first-use sentence that backConfirm maps to "?", and the
    // last-month row is hidden. Time and last values are shown as given, and input is capped at
    // len characters, e.g. len 5 allows at most five digits.
    private fun showMessage(ld:String?,cd:String?,current:String?,last:String?,len:Int){
        if (ld == "--"){
            tv_last_month_degree_title.text = "首次抄表表数"
        }else{
            tv_last_month_degree_title.text = "上月账单抄表数"
        }

        if (cd == "--"){
            tv_last_degree.text = "本次抄表将作为首次使用数据"
            tv_last_degree_title.text = "无数据"
            tv_last_month_degree_title.visibility = View.INVISIBLE
            tv_last_month_degree.visibility = View.INVISIBLE
        }else{
            tv_last_month_degree_title.visibility = View.VISIBLE
            tv_last_month_degree.visibility = View.VISIBLE
            tv_last_degree.text = current
            tv_last_degree_title.text = "上次更新抄表数"
        }
        tv_last_time.text = cd
        tv_last_month_degree.text = last
        et_input_meter_num.hint = "请输入仪表盘数值(${len}位)"
        // Assigning a new array replaces any filters set on the field before.
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = InputFilter.LengthFilter(len)
        et_input_meter_num.filters = filters
    }

    companion object {
        private const val TAG = "EditMeterActivity"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "=============requestCode = $requestCode")
        // Code 1 finds the household in mData by the returned floor and house id, applies the
        // returned length, then any returned resetData, re-rendering each time; code 2 updates
        // only the screen.
        if (requestCode == 1){ //请求码为1是常规抄表
            val houseId = data?.getStringExtra("houseId")
            // With a result intent but no extras, floor and length become 0; a null result intent
            // leaves them null and nothing changes.
            val floor = data?.getIntExtra("floor",0)
            val len = data?.getIntExtra("length",0)
            val resetData = data?.extras?.get("resetData") as RecordListData.DataBean.ListBean?
            val houseDetail = mData?.find { floor == it.fn }?.list?.find { houseId == it.id }
            if (null != len && null != houseDetail){
                houseDetail.len  = len
                showMessage(houseDetail.ld, houseDetail.cd, houseDetail.current, houseDetail.last, houseDetail.len)
            }

            // resetData is applied after the length above, so its own len replaces that length.
            if (null != resetData && null  != houseDetail){
                houseDetail.current = resetData.current
                houseDetail.last = resetData.last
                houseDetail.cd = resetData.cd
                houseDetail.ld = resetData.ld
                houseDetail.len = resetData.len
                showMessage(houseDetail.ld, houseDetail.cd, houseDetail.current, houseDetail.last, houseDetail.len)
            }
        }else if(requestCode == 2){
            val resetData = data?.extras?.get("resetData") as RecordListData.DataBean.ListBean?
            val len = data?.getIntExtra("length",0)
            // Only a positive length changes the input limit here, unlike showMessage, which
            // applies any length it is given.
            if (null != len && len > 0){
                et_input_meter_num.hint = "请输入仪表盘数值(${len}位)"
                val filters = arrayOfNulls<InputFilter>(1)
                filters[0] = InputFilter.LengthFilter(len)
                et_input_meter_num.filters = filters
            }
            resetData?.let {
                showMessage(it.ld, it.cd, it.current, it.last, it.len)
            }
        }
    }
}
