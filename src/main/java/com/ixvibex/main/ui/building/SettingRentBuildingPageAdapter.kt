/*
 * Runs a three-page rent setup flow as RecyclerView pages. Page 0 picks a rent period and shows
 * the house fees, page 1 collects ID card images, identity fields and a phone number, and page 2
 * shows a summary and submits the rental. getItemViewType returns the position, so each position
 * maps to one layout in PAGE_LAYOUT and one holder class. All pages read and write shared adapter
 * state (dates, ID data, photo paths, phone), and most changes end in notifyDataSetChanged so
 * every page rebinds from that state. The activity feeds results in through setData, addPath,
 * setIdData, realize and updateExtraCount, and is called back through onNext, startCaptureActivity
 * and startActivityForResult.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.IxviBexImageEngine
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.BaseFeeAdapter
import com.ixvibex.main.ui.building.data.HouseDetailData
import com.ixvibex.main.ui.building.data.IdCardData
import com.ixvibex.main.ui.building.data.OtherFeeAdapter
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class SettingRentBuildingPageAdapter(settingRentBuildingActivity: SettingRentBuildingActivity, houseId: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "SRBuildingPageAdapter"
        /**
         * Order matters: index equals view type equals position, so the info page is first, the
         * person page second and the finish page last; getItemCount is this array's size.
         */
        private val PAGE_LAYOUT = intArrayOf(R.layout.page_setting_rantal_room_info, R.layout.page_rent_person_v2, R.layout.page_setting_rantal_room_finish)
    }

    internal val mHouseId: String?

    private var mHouseDetailData: HouseDetailData? = null

    /**
     * The info page and the finish page each get their own adapter pair, and both pairs are filled
     * from the same house detail data on every bind.
     */
    private val mBaseFeeAdapter = BaseFeeAdapter()
    private val mFinishBaseFeeAdapter = BaseFeeAdapter()

    private val mOtherFeeAdapter = OtherFeeAdapter()
    private val mFinishOtherFeeAdapter = OtherFeeAdapter()

    internal val mSettingRentBuildingActivity: SettingRentBuildingActivity

    /**
     * Set by the front or back ID click just before the gallery opens, and cleared by addPath once
     * it has stored the returned path.
     */
    private var mIsFrontIdCard: Boolean = false
    private var mIsBackIdCard: Boolean = false

    /**
     * Local image paths of the chosen ID sides; empty means not chosen yet, which keeps the add
     * labels visible and the person page's next step unselected.
     */
    internal var mFrontIdCardPath: String = ""
    internal var mBackIdCardPath: String = ""

    /**
     * Null until an ID check succeeds, realize gets a response or setIdData is called; once
     * non-null, the person page switches from the upload section to the editable result section
     * and the finish page shows the name and number.
     */
    internal var mIdCardData: IdCardData? = null

    /**
     * Written by the phone watcher on the person page, shown on the finish page and sent as
     * phoneNumber by requestRentHouse.
     */
    internal var mPhoneNumber: String = ""

    /**
     * Dates are kept in the yyyy-MM-dd pattern everywhere so isValidTime and setEndTime can parse
     * them back.
     */
    private var mStartTime: String = ""
    /**
     * This label string doubles as the unset marker: isValidTime skips its check while it is
     * present, and the info page keeps next step unselected until a real date replaces it.
     */
    private var mEndTime: String = "点击设置"
    /**
     * Tell the shared picker's callback which end it is editing; the info page bind reads them to
     * pick the custom-length radio and then clears them.
     */
    private var mIsStartTime = false

    private var mIsEndTime = false

    private var mTimePickerView: TimePickerView? = null

    /**
     * Values taken from the list given to realize and sent as facePhoto and backPhoto by both ID
     * check requests.
     */
    private var mFacePhoto = ""
    private var mBackPhoto = ""

    init {

        mHouseId = houseId
        mSettingRentBuildingActivity = settingRentBuildingActivity

        // The start defaults to today in the picker's format, so setEndTime can compute a preset
        // length before any start is picked.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = Date()
        mStartTime = simpleDateFormat.format(date)

        // The picker is built once and reused for both ends; it needs the activity assigned above
        // as its context.
        initTimePicker()
    }

    /**
     * The view type is the position (see getItemViewType), so it indexes PAGE_LAYOUT directly; any
     * type other than 0 or 1 gets the finish holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(PAGE_LAYOUT[viewType], parent, false)

        val result: RecyclerView.ViewHolder
        when (viewType) {
            0 -> result = SettingRantalRoomInfoHolder(itemView)
            1 -> result = SettingRentPersonHolder(itemView)
            else -> result = SettingRantalRoomFinishHolder(itemView)
        }

        return result
    }

    override fun getItemCount(): Int {
        return PAGE_LAYOUT.size
    }

    /**
     * Builds one date-only picker whose callback writes either mStartTime or mEndTime, depending
     * on which flag the last date click set.
     */
    private fun initTimePicker() {

        mTimePickerView = TimePickerBuilder(mSettingRentBuildingActivity, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {

                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val dateStr = simpleDateFormat.format(date)

                // A picked start is checked against the current end, and a picked end against the
                // current start. A rejected pick shows a toast and returns before the rebind, so
                // the stored dates stay as they were and the flags stay set.
                if (mIsStartTime) {

                    if (!isValidTime(dateStr, mEndTime)) {
                        Toast.makeText(mSettingRentBuildingActivity, "租期错误，租期至少一个月", Toast.LENGTH_SHORT).show()
                        return
                    }
                    mStartTime = dateStr

                } else if (mIsEndTime) {

                    if (!isValidTime(mStartTime, dateStr)) {
                        Toast.makeText(mSettingRentBuildingActivity, "租期错误，租期至少一个月", Toast.LENGTH_SHORT).show()
                        return
                    }
                    mEndTime = dateStr
                }

                // The rebind shows the new date on the info page and lets that bind consume the
                // flags that choose the custom radio.
                notifyDataSetChanged()

            }
        })
                .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                    override fun onTimeSelectChanged(date: Date?) {
                    }

                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .addOnCancelClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                    }
                })
                .setItemVisibleCount(4)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()

        // With isDialog(true) the picker lives in a dialog; its container is made full width and
        // its window is anchored at the bottom with a light dim.
        mTimePickerView?.dialog?.let {

            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0

            mTimePickerView?.dialogContainerLayout?.layoutParams = params

            it?.window?.let {
                it.setWindowAnimations(R.style.picker_view_slide_anim)// 修改动画样式
                it.setGravity(Gravity.BOTTOM)// 改成Bottom,底部显示
                it.setDimAmount(0.3f)
            }
        }
    }

    /**
     * Holds the views of page 0: fee totals and lists, rent dates, preset length radios, expand
     * rows, the extras row and the next step button.
     */
    class SettingRantalRoomInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tv_fee_money = itemView.findViewById<TextView>(R.id.tv_fee_money)
        val tv_other_fee_money = itemView.findViewById<TextView>(R.id.tv_other_fee_money)

        val tv_pay_type = itemView.findViewById<TextView>(R.id.tv_pay_type)
        val tv_pay_time = itemView.findViewById<TextView>(R.id.tv_pay_time)
        val tv_extras_count = itemView.findViewById<TextView>(R.id.tv_extras_count)

        val rv_base_fee = itemView.findViewById<RecyclerView>(R.id.rv_base_fee)
        val rv_other_fee = itemView.findViewById<RecyclerView>(R.id.rv_extras_fee)

        val btn_next_step = itemView.findViewById<Button>(R.id.btn_next_step)

        val tv_rent_start_time = itemView.findViewById<TextView>(R.id.tv_rent_start_time)
        val tv_rent_end_time = itemView.findViewById<TextView>(R.id.tv_rent_end_time)

        val rg_time = itemView.findViewById<RadioGroup>(R.id.rg_time)

        val ll_expand_base = itemView.findViewById<RelativeLayout>(R.id.ll_expand_base)
        val ll_expand_other = itemView.findViewById<RelativeLayout>(R.id.ll_expand_other)

        val iv_expand_base = itemView.findViewById<ImageView>(R.id.iv_expand_base)
        val iv_expand_other = itemView.findViewById<ImageView>(R.id.iv_expand_other)

        val rl_setting_extras = itemView.findViewById<RelativeLayout>(R.id.rl_setting_extras)

    }

    /**
     * Holds the views of page 2, the read-only summary, with the add button that submits the
     * rental.
     */
    class SettingRantalRoomFinishHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
 
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        val tv_id_number = itemView.findViewById<TextView>(R.id.tv_id_number)
        val tv_certificate = itemView.findViewById<TextView>(R.id.tv_certificate)
        val tv_phone_number = itemView.findViewById<TextView>(R.id.tv_phone_number)
        
        val tv_rent_end_time = itemView.findViewById<TextView>(R.id.tv_rent_end_time)
        val tv_rent_start_time = itemView.findViewById<TextView>(R.id.tv_rent_start_time)

        val tv_fee_money = itemView.findViewById<TextView>(R.id.tv_fee_money)
        val tv_other_fee_money = itemView.findViewById<TextView>(R.id.tv_other_fee_money)

        val tv_pay_type = itemView.findViewById<TextView>(R.id.tv_pay_type)
        val tv_pay_time = itemView.findViewById<TextView>(R.id.tv_pay_time)
        val tv_extras_count = itemView.findViewById<TextView>(R.id.tv_extras_count)

        val rv_base_fee = itemView.findViewById<RecyclerView>(R.id.rv_base_fee)
        val rv_other_fee = itemView.findViewById<RecyclerView>(R.id.rv_extras_fee)
        
        val btn_add_finish = itemView.findViewById<Button>(R.id.btn_add_finish)

        val ll_expand_base = itemView.findViewById<RelativeLayout>(R.id.ll_expand_base)
        val iv_expand_base = itemView.findViewById<ImageView>(R.id.iv_expand_base)
        val iv_expand_other = itemView.findViewById<ImageView>(R.id.iv_expand_other)
        val ll_expand_other = itemView.findViewById<RelativeLayout>(R.id.ll_expand_other)

        val rl_setting_extras = itemView.findViewById<RelativeLayout>(R.id.rl_setting_extras)

    }

    /**
     * Holds the views of page 1: the two ID image pickers, the upload and result sections that
     * swap visibility, the identity and phone fields and the scan entry.
     */
    class SettingRentPersonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rl_add_id_front = itemView.findViewById<RelativeLayout>(R.id.rl_add_id_front)
        val rl_add_id_back = itemView.findViewById<RelativeLayout>(R.id.rl_add_id_back)
        val tv_add_id_front = itemView.findViewById<TextView>(R.id.tv_add_id_front)
        val tv_add_id_back = itemView.findViewById<TextView>(R.id.tv_add_id_back)

        val ll_idcard_result = itemView.findViewById<LinearLayout>(R.id.ll_idcard_result)
        val rl_upload_idcard = itemView.findViewById<RelativeLayout>(R.id.rl_upload_idcard)

        val iv_font = itemView.findViewById<ImageView>(R.id.iv_font)
        val iv_back = itemView.findViewById<ImageView>(R.id.iv_back)
        val btn_next_step = itemView.findViewById<Button>(R.id.btn_next_step)

        val tv_name = itemView.findViewById<EditText>(R.id.tv_name)
        val tv_id_number = itemView.findViewById<EditText>(R.id.tv_id_number)
        val et_phone_number = itemView.findViewById<EditText>(R.id.et_phone_number)

        var iv_qr_code = itemView.findViewById<TextView>(R.id.iv_qr_code)

    }

    /**
     * Returns true when either date is empty or the end is still the label, so a check only
     * happens once both ends are real dates. Otherwise the end must be strictly after the start
     * plus 15 days: a start on the 1st gives the 16th at midnight, so an end on the 16th fails and
     * one on the 17th passes.
     */
    private fun isValidTime(startTime: String, endTime: String): Boolean {

        var isValid = true
        if (startTime.isNotEmpty() && endTime.isNotEmpty() && endTime != "点击设置") {

            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val startTimeDate = simpleDateFormat.parse(startTime)
            val endTimeDate = simpleDateFormat.parse(endTime)

            val calendar = Calendar.getInstance()
            calendar.time = startTimeDate
            calendar.add(Calendar.DAY_OF_MONTH, 15)

            isValid = endTimeDate.after(calendar.time)
        }
        return isValid
    }

    /**
     * Every bind sets the listeners again and refills the views from the shared fields, so any
     * notifyDataSetChanged redraws all three pages from the same state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {

            is SettingRantalRoomFinishHolder -> {

                holder.ll_expand_base.setOnClickListener(ExpandBaseClickListener(holder))
                // Opens the extras config screen for this house with
                // TranferBackDefined.extraSetting as request code; the result returns to the
                // activity, not to this adapter.
                holder.rl_setting_extras.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        val intent = Intent(mSettingRentBuildingActivity, PropertyConfigActivity::class.java)
                        intent.putExtra("houseId", mHouseId)
                        mSettingRentBuildingActivity.startActivityForResult(intent, TranferBackDefined.extraSetting)

                    }
                })

                holder.ll_expand_other.setOnClickListener(ExpandOtherClickListener(holder))
                holder.btn_add_finish.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        requestRentHouse()
                    }
                })

                // Name and number are written only once mIdCardData is set; until then these views
                // keep whatever text they had.
                mIdCardData?.let {
                    holder.tv_name.text = it.name
                    holder.tv_id_number.text = it.identityNumber
                }
                holder.tv_phone_number.text = mPhoneNumber

                holder.rv_base_fee.layoutManager = LinearLayoutManager(mSettingRentBuildingActivity)
                holder.rv_base_fee.adapter = mFinishBaseFeeAdapter
                holder.rv_other_fee.layoutManager = LinearLayoutManager(mSettingRentBuildingActivity)
                holder.rv_other_fee.adapter = mFinishOtherFeeAdapter

                // The finish lists are filled on each bind from the same house data as the info
                // page lists.
                mFinishBaseFeeAdapter.addBaseFee(mHouseDetailData?.data?.baseFees)
                mFinishOtherFeeAdapter.addOtherFee(mHouseDetailData?.data?.extraFees)

                // Here the fees use toString, while the info page formats them with two decimals.
                holder.tv_fee_money.text = mHouseDetailData?.data?.rentFee.toString()
                holder.tv_other_fee_money.text = mHouseDetailData?.data?.extraFee.toString()

                holder.tv_pay_type.text = mHouseDetailData?.data?.payType


                holder.tv_extras_count.text = "${mHouseDetailData?.data?.extraCount}件"
                // A null or unknown fee day code shows as an empty string.
                holder.tv_pay_time.text = getFeeDayTime(mHouseDetailData?.data?.feeDayType)

                holder.tv_rent_start_time.text = mStartTime
                holder.tv_rent_end_time.text = mEndTime

            }

            is SettingRantalRoomInfoHolder -> {

                holder.ll_expand_base.setOnClickListener(ExpandBaseInfoClickListener(holder))
                holder.ll_expand_other.setOnClickListener(ExpandOtherInfoClickListener(holder))

                holder.rv_base_fee.layoutManager = LinearLayoutManager(mSettingRentBuildingActivity)
                holder.rv_base_fee.adapter = mBaseFeeAdapter
                holder.rv_other_fee.layoutManager = LinearLayoutManager(mSettingRentBuildingActivity)
                holder.rv_other_fee.adapter = mOtherFeeAdapter

                mBaseFeeAdapter.addBaseFee(mHouseDetailData?.data?.baseFees)
                mOtherFeeAdapter.addOtherFee(mHouseDetailData?.data?.extraFees)

                holder.tv_rent_start_time.text = mStartTime
                holder.tv_rent_end_time.text = mEndTime

                // Tapping a date sets which end the picker edits and clears the other flag, so the
                // callback never writes both.
                holder.tv_rent_start_time.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mIsStartTime = true
                        mIsEndTime = false
                        mTimePickerView?.show()
                    }
                })

                // Flags from a just-accepted pick are consumed here: a new start selects the
                // custom radio only if a real end already exists, and a new end always does. Both
                // flags are reset so a later rebind does nothing.
                if (mIsStartTime) {

                    if (mEndTime.isNotEmpty() && mEndTime != "点击设置") {
                        holder.rg_time.check(R.id.gb_other)
                    }
                    mIsStartTime = false
                }

                if (mIsEndTime) {
                    holder.rg_time.check(R.id.gb_other)
                    mIsEndTime = false
                }

                holder.tv_rent_end_time.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mIsEndTime = true
                        mIsStartTime = false
                        mTimePickerView?.show()
                    }
                })

                // Two-decimal format; for example, a rent fee of 1500.0 shows as 1500.00.
                holder.tv_fee_money.text = String.format("%.2f", mHouseDetailData?.data?.rentFee)

                holder.tv_other_fee_money.text = String.format("%.2f", mHouseDetailData?.data?.extraFee)


                holder.tv_pay_type.text = mHouseDetailData?.data?.payType
                holder.tv_pay_time.text = getFeeDayTime(mHouseDetailData?.data?.feeDayType)

                holder.tv_extras_count.text = "${mHouseDetailData?.data?.extraCount}件"
                
                holder.rl_setting_extras.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        val intent = Intent(mSettingRentBuildingActivity, PropertyConfigActivity::class.java)
                        intent.putExtra("houseId", mHouseId)
                        mSettingRentBuildingActivity.startActivityForResult(intent, TranferBackDefined.extraSetting)

                    }
                })

                // Next step is selected only once the end is a real date, and its click listener
                // below acts only while it is selected.
                holder.btn_next_step.isSelected = (mEndTime.isNotEmpty() && mEndTime != "点击设置")

                // The preset radios set the end to the last day of the month 6, 12 or 24 months
                // after the start month through setEndTime, which also stores it in mEndTime.
                holder.rg_time.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {

                        when (checkedId) {

                            R.id.gb_half_year -> {

                                holder.tv_rent_end_time.text = setEndTime(6)

                            }
                            R.id.gb_one_year -> {

                                holder.tv_rent_end_time.text = setEndTime(12)
                            }
                            R.id.gb_two_year -> {

                                holder.tv_rent_end_time.text = setEndTime(24)

                            }
                            // The custom radio opens the picker for the end unless an end pick is
                            // already in progress; the bind code above checks this radio while
                            // mIsEndTime is still true, and in that case the picker is not
                            // reopened. setEndTime(-1) only returns the current end.
                            R.id.gb_other -> {

                                if (!mIsEndTime) {
                                    mIsEndTime = true
                                    mIsStartTime = false
                                    mTimePickerView?.show()
                                }

                                holder.tv_rent_end_time.text = setEndTime(-1)

                            }
                        }

                        // Rechecked after every radio change, because a preset can replace the
                        // label with a real date.
                        holder.btn_next_step.isSelected = (mEndTime.isNotEmpty() && "点击设置" != mEndTime)

                    }
                })

                holder.btn_next_step.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (holder.btn_next_step.isSelected) {
                            mSettingRentBuildingActivity.onNext()
                        }
                    }
                })

            }
            is SettingRentPersonHolder -> {

                // The switch to the result section happens only while the upload section is still
                // visible, and it hides that section, so the text watchers below are attached once
                // per holder rather than on every rebind.
                mIdCardData?.let { idCardData ->

                    if (holder.rl_upload_idcard.visibility == View.VISIBLE) {

                        holder.rl_upload_idcard.visibility = View.GONE
                        holder.ll_idcard_result.visibility = View.VISIBLE

                        if (!TextUtils.isEmpty(idCardData.name)) {
                            holder.tv_name.setText(idCardData.name)
                        }

                        if (!TextUtils.isEmpty(idCardData.identityNumber)) {
                            holder.tv_id_number.setText(idCardData.identityNumber)
                        }

                        holder.tv_name.addTextChangedListener(IdNameTextWatcher(idCardData, this, holder))
                        holder.tv_id_number.addTextChangedListener(IdNumberTextWatcher(idCardData, this, holder))

                        holder.et_phone_number.addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {

                            }

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                            }

                            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                                // Next step here needs the phone, the ID number and the name all
                                // non-empty.
                                holder.btn_next_step.isSelected =
                                        s.length > 0 && holder.tv_id_number.text.toString().isNotEmpty() && holder.tv_name.text.toString().isNotEmpty()
                                mPhoneNumber = s.toString()
                            }

                        })

                    }
                }

                // Starts the activity's capture screen; its result is handled outside this
                // adapter.
                holder.iv_qr_code.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mSettingRentBuildingActivity.startCaptureActivity()
                    }
                })

                // Both ID sides use the same request code 10. mIsFrontIdCard and mIsBackIdCard tell
                // addPath which side a returned image belongs to.
                holder.rl_add_id_front.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        mIsFrontIdCard = true
                        mIsBackIdCard = false
                        // Opens single image selection with compression quality 50; the activity
                        // receives the pick under request code 10.
                        PictureSelector.create(mSettingRentBuildingActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(IxviBexImageEngine())
                                .selectionMode(1)
                                .compressQuality(50)
                                .forResult(10)

                    }
                })

                holder.rl_add_id_back.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        mIsBackIdCard = true
                        mIsFrontIdCard = false
                        PictureSelector.create(mSettingRentBuildingActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(IxviBexImageEngine())
                                .selectionMode(1)
                                .compressQuality(50)
                                .forResult(10)

                    }
                })

                // Reset on every bind. In the upload stage, next step needs both ID paths; once
                // the result section shows, it stays unselected until the phone watcher selects
                // it.
                holder.btn_next_step.isSelected = false
                if (holder.ll_idcard_result.visibility != View.VISIBLE && mFrontIdCardPath.isNotEmpty() && mBackIdCardPath.isNotEmpty()) {
                    holder.btn_next_step.isSelected = true
                }
                holder.btn_next_step.setOnClickListener(BtnNextStepPersonClickListener(this, holder))

                // Each add label hides once its path exists, so the loaded image shows in its
                // place.
                if (mFrontIdCardPath.isNotEmpty()) {
                    holder.tv_add_id_front.visibility = View.GONE
                }
                if (mBackIdCardPath.isNotEmpty()) {
                    holder.tv_add_id_back.visibility = View.GONE
                }

                Glide.with(mSettingRentBuildingActivity).load(mFrontIdCardPath).into(holder.iv_font)
                Glide.with(mSettingRentBuildingActivity).load(mBackIdCardPath).into(holder.iv_back)

            }
        }
    }

    /**
     * Maps a fee-day code to its day-range label, e.g. "b_6_10" gives "6-10号"; null or any other
     * code gives an empty string.
     */
    private fun getFeeDayTime(feeDayType: String?): String {

        var result = ""

        feeDayType?.let {
            if (feeDayType == "a_1_5") {
                result = "1-5号"
            } else if (feeDayType == "b_6_10") {
                result = "6-10号"
            } else if (feeDayType == "c_11_15") {
                result = "11-15号"
            } else if (feeDayType == "d_16_20") {
                result = "16-20号"
            } else if (feeDayType == "e_21_25") {
                result = "21-25号"
            } else if (feeDayType == "f_26_end") {
                result = "26号到月底"
            }
        }
        return result
    }

    private fun getDaysOfMonth(time: String): Int {
        val yyyyMMSdf = SimpleDateFormat("yyyy-MM")

        val calendar = Calendar.getInstance()
        calendar.time = yyyyMMSdf.parse(time)

        val actualMaxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        return actualMaxDays
    }

    /**
     * Returns the end date for a preset of month months and stores it in mEndTime. Values under 6,
     * like the -1 used by the custom radio, return the current end unchanged, as does an empty
     * start. For a start on the 10th of month 3 and month 6: add 7 months to reach month 10, set
     * the day to 1 and step back one day, which gives the last day of month 9. The result does not
     * go through isValidTime.
     */
    private fun setEndTime(month: Int): String {

        if (month < 6) {
            return mEndTime
        }

        if (mStartTime.isEmpty()) {
            return mEndTime
        }

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = simpleDateFormat.parse(mStartTime, ParsePosition(0))

        val calendar = Calendar.getInstance()
        calendar.time = date
        Log.i("=================", "month = ${month + 1}")
        calendar.add(Calendar.MONTH, month + 1)
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // -1 表示减1天，即上个月的最后一天
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        mEndTime = simpleDateFormat.format(calendar.time)
        return mEndTime
    }

    /**
     * Sends the name and number typed on the person page, together with the photo values from
     * realize, for a manual identity check; name and number are added only when non-null. A
     * loading dialog covers the request. On code Success, the returned data replaces mIdCardData
     * and the activity moves on; otherwise the server message is toasted. Both outcomes then
     * rebind, while an error only dismisses the dialog.
     */
    internal fun handIdChecked(name: String?, number: String?) {

        val hashMap = HashMap<String, Any>()
        hashMap["own"] = false
        name?.let {
            hashMap["name"] = name
        }
        number?.let {
            hashMap["number"] = number
        }

        hashMap["facePhoto"] = mFacePhoto
        hashMap["backPhoto"] = mBackPhoto
        hashMap["identityType"] = "idcard"

        IxviBexDialogUtils.showLoadingDialog(mSettingRentBuildingActivity)

        IxviBexHttpRequest.postJson(UrlConstants.USER_HAND_ID_CHECK, hashMap, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()

                val type = object : TypeToken<Result<IdCardData>>() {}.type
                val result = Gson().fromJson<Result<IdCardData>>(body, type)
                Log.i(TAG, "handIdChecked = $body")
                if (result.code == "Success") {
                    mIdCardData = result.data
                    mSettingRentBuildingActivity.onNext()
                } else {
                    Toast.makeText(mSettingRentBuildingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
                notifyDataSetChanged()
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }

        })

    }

    /**
     * Index 0 becomes the face photo and every later index overwrites the back photo. With two
     * entries the second is the back; with one entry the back keeps its earlier value. A null list
     * sends nothing.
     */
    internal fun realize(urls: MutableList<String>?) {

        urls?.let {
            for (i in it.indices) {
                if (i == 0) {
                    mFacePhoto = it[0]
                } else {
                    mBackPhoto = it[i]
                }
            }

            val hashMap = HashMap<String, Any>()
            hashMap["facePhoto"] = mFacePhoto
            hashMap["backPhoto"] = mBackPhoto
            hashMap["own"] = false

            IxviBexDialogUtils.showLoadingDialog(mSettingRentBuildingActivity)
            // Runs the automatic ID check. A failed code still sets mIdCardData to a new
            // IdCardData, so the person page leaves the upload section and shows the result
            // section with fields not filled from the data.
            IxviBexHttpRequest.postJson(UrlConstants.USER_AUTO_ID_CHECK, hashMap, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {

                    IxviBexDialogUtils.dismissLoadingDialog()

                    val type = object : TypeToken<Result<IdCardData>>() {}.type
                    val result = Gson().fromJson<Result<IdCardData>>(body, type)
                    Log.i(TAG, "IdCardData = $body")
                    mIdCardData = if (result.code == "Success") {
                        result.data
                    } else {
                        Toast.makeText(mSettingRentBuildingActivity, result.message, Toast.LENGTH_SHORT).show()
                        IdCardData()
                    }
                    notifyDataSetChanged()
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }

            })
        }

    }

    /**
     * Submits the rental with the stored dates, the phone and the building id; identityId and
     * houseId are added only when their sources are non-null. The response goes to
     * RequestRentHouseCallback, which is given this adapter.
     */
    private fun requestRentHouse() {

        IxviBexDialogUtils.showLoadingDialog(mSettingRentBuildingActivity)

        val hashMap = HashMap<String, Any>()
        hashMap["startTime"] = mStartTime
        hashMap["endTime"] = mEndTime
        hashMap["phoneNumber"] = mPhoneNumber

        mIdCardData?.let {
            hashMap["identityId"] = it.identityId
        }

        mHouseId?.let {
            hashMap["houseId"] = it
        }
        hashMap["buildingId"] = LoginUtils.BUILDING_ID

        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_RENT_HOUSE, hashMap, LoginUtils.TOKEN, RequestRentHouseCallback(this))

    }

    /**
     * Stores the house detail that every page reads its fee values from, then redraws.
     */
    fun setData(result: HouseDetailData) {
        mHouseDetailData = result
        notifyDataSetChanged()
    }

    /**
     * Stores the path for the side whose flag is set and clears that flag, so a second call
     * without a new click stores nothing; the rebind still runs.
     */
    fun addPath(path: String) {
        if (mIsFrontIdCard) {
            mFrontIdCardPath = path
            mIsFrontIdCard = false
        }

        if (mIsBackIdCard) {
            mBackIdCardPath = path
            mIsBackIdCard = false
        }

        notifyDataSetChanged()
    }

    /**
     * Sets the identity data directly; on rebind this switches the person page to its result
     * section if the upload section is still showing.
     */
    fun setIdData(data: IdCardData) {
        mIdCardData = data
        notifyDataSetChanged()
    }

    /**
     * The position doubles as view type so onCreateViewHolder can index PAGE_LAYOUT.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Writes a new extras count into the house data. A null count is ignored and no rebind
     * happens; with no house data the count is dropped, but the pages still rebind.
     */
    fun updateExtraCount(extraCount: Int?) {

        Log.i(TAG, "extraCount = $extraCount")

        extraCount?.let {

            mHouseDetailData?.data?.extraCount = it
            notifyDataSetChanged()
        }
    }
}
