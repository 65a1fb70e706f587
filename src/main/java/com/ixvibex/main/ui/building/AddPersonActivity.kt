/*
 * Registers a new person for a house. The user picks a document type and its page images, and
 * compress, upload and realize run as one chained sequence of asynchronous calls: the images are
 * compressed, uploaded, and sent for automatic recognition, which fills the name and number
 * fields. The finish button then either runs the manual check in handIdChecked, or, when
 * recognition already returned an identity id, goes straight to createRenter with the house,
 * building and phone. A separate QR path sends the scanned code to scan, which opens the detail
 * screen. Fields carry the picked paths, uploaded image values, document type and identity id
 * between these callbacks, so mIdentityId is only set after that sequence has finished.
 */
package com.ixvibex.main.ui.building

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.AppManager
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.IxviBexHttpRequest.IxviBexRequestCallback
import com.ixvibex.main.IxviBexImageEngine
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.IdCardData
import com.ixvibex.main.utils.AndroidQUtils
import com.ixvibex.main.utils.LubanUtils
import com.ixvibex.main.utils.Toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.permissionx.guolindev.PermissionX
import com.yzq.zxinglibrary.android.CaptureActivity

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class AddPersonActivity : ImmersionAppCompatActivity() {

    /**
     * Read from the "houseId" intent extra; onCreate attaches no listeners when it is null, and
     * createRenter adds it to the request only when present.
     */
    private var mHouseId: String? = null
    /**
     * Set by the two picker click handlers to mark which slot the next picker result fills; each
     * handler sets one flag and clears the other, and onActivityResult clears the flag it uses.
     */
    private var mIsFrontIdCard = false
    private var mIsBackIdCard = false
    /**
     * Local paths of the picked images; an empty string means nothing has been picked yet, and
     * compress and checkNextStepStatus both treat that as missing.
     */
    private var mFrontIdCardPath = ""
    private var mBackIdCardPath = ""
    /**
     * Server values of the uploaded images, filled by realize and resent by handIdChecked, which
     * leaves out backPhoto while mBackPhoto is empty.
     */
    private var mFacePhoto = ""
    private var mBackPhoto = ""
    /**
     * Sent to the manual check; "other" means a single image, and compress and checkNextStepStatus
     * branch on it. The default matches the radio button checked in onCreate.
     */
    private var mIdentityType = "idcard"
    /**
     * Used in compress's toast prompts; the radio listener swaps them together with the document
     * type.
     */
    private var mFrontToastText = "添加证件正面"
    private var mBackToastText = "添加证件背面"
    /**
     * Identity id from automatic recognition; while it is empty, the finish button runs
     * handIdChecked first instead of createRenter.
     */
    private var mIdentityId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_person)

        mHouseId = intent.getStringExtra("houseId")
        // Returning here leaves the layout on screen but attaches no click or text listener.
        if (mHouseId == null) {
            return
        }
        // The button is checked before the listener is attached, so the listener does not fire for
        // it; the field defaults already describe this id-card state.
        findViewById<RadioGroup>(R.id.rg_type).check(R.id.rb_id_card)
        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { _, viewId ->
            when (viewId) {
                R.id.rb_id_card -> {
                    mIdentityType = "idcard"
                    findViewById<TextView>(R.id.tv_identity_type).text = "身份证"
                    findViewById<TextView>(R.id.tv_font).text = "   添加证件正面"
                    findViewById<TextView>(R.id.tv_back).text = "   添加证件背面"
                    findViewById<RelativeLayout>(R.id.rl_add_id_back).visibility = View.VISIBLE
                    mFrontToastText = "添加证件正面"
                    mBackToastText = "添加证件背面"
                }
                // For "other" only the front label and front prompt change and the back slot is
                // hidden; tv_back and mBackToastText keep whatever the previous type set.
                R.id.tv_other_card -> {
                    findViewById<TextView>(R.id.tv_identity_type).text = "其他"
                    mIdentityType = "other"
                    findViewById<TextView>(R.id.tv_font).text = "   添加证件"
                    mFrontToastText = "添加证件"
                    findViewById<RelativeLayout>(R.id.rl_add_id_back).visibility = View.GONE
                }
                R.id.rb_account_book -> {
                    mIdentityType = "homecard"
                    findViewById<TextView>(R.id.tv_identity_type).text = "户口本"
                    findViewById<TextView>(R.id.tv_font).text = "   添加户口本首页"
                    findViewById<TextView>(R.id.tv_back).text = "   添加同住人名页"
                    findViewById<RelativeLayout>(R.id.rl_add_id_back).visibility = View.VISIBLE
                    mFrontToastText = "添加户口本首页"
                    mBackToastText = "添加同住人名页"
                }
                R.id.rb_driver_card -> {
                    mIdentityType = "driver"
                    findViewById<TextView>(R.id.tv_identity_type).text = "驾驶证"
                    findViewById<TextView>(R.id.tv_font).text = "   添加驾驶证正页"
                    findViewById<TextView>(R.id.tv_back).text = "   添加驾驶证副页"
                    findViewById<RelativeLayout>(R.id.rl_add_id_back).visibility = View.VISIBLE
                    mFrontToastText = "添加驾驶证正页"
                    mBackToastText = "添加驾驶证副页"
                }
            }
        }

        findViewById<RelativeLayout>(R.id.rl_add_id_front).setOnClickListener {
            mIsFrontIdCard = true
            mIsBackIdCard = false
            // Both slots use request code 10; onActivityResult tells them apart only by the flags
            // set just above.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(IxviBexImageEngine())
                .selectionMode(PictureConfig.SINGLE)
                .compressQuality(50)
                .forResult(10)
        }
        findViewById<RelativeLayout>(R.id.rl_add_id_back).setOnClickListener {
            mIsBackIdCard = true
            mIsFrontIdCard = false
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(IxviBexImageEngine())
                .selectionMode(PictureConfig.SINGLE)
                .compressQuality(50)
                .forResult(10)
        }
        // compress runs whatever the next-step button's selected state is, because it checks the
        // picked files itself.
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener { compress() }
        // The three watchers keep the finish button selected only while name, ID number and phone
        // are all non-empty; each one reads the other two fields and uses charSequence for its
        // own, since that is its new text.
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, p2: Int, end: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_finish_verified).isSelected = findViewById<EditText>(R.id.et_id_number).text.toString().isNotEmpty() && charSequence.isNotEmpty() && findViewById<EditText>(R.id.et_phone_number).text.toString().isNotEmpty()
            }
        })
        findViewById<EditText>(R.id.et_id_number).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, p2: Int, end: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_finish_verified).isSelected = findViewById<EditText>(R.id.et_name).text.toString().isNotEmpty() && charSequence.isNotEmpty() && findViewById<EditText>(R.id.et_phone_number).text.toString().isNotEmpty()
            }
        })
        findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, p2: Int, end: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_finish_verified).isSelected = findViewById<EditText>(R.id.et_name).text.toString().isNotEmpty() && charSequence.isNotEmpty() && findViewById<EditText>(R.id.et_id_number).text.toString().isNotEmpty()
            }
        })
        findViewById<TextView>(R.id.tv_finish_verified).setOnClickListener {
            // The selected state set by the text watchers is the gate; if any field is empty, only
            // the toast is shown.
            if (findViewById<TextView>(R.id.tv_finish_verified).isSelected) {
                // Only the length is checked: 17 or 19 characters are rejected, and any 18
                // characters pass.
                if (findViewById<EditText>(R.id.et_id_number).text.length != 18) {
                    Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // With no identity id from recognition, the manual check runs and calls
                // createRenter itself on success.
                if (mIdentityId.isEmpty()) {
                    handIdChecked(findViewById<EditText>(R.id.et_name).text.toString(), findViewById<EditText>(R.id.et_id_number).text.toString())
                    return@setOnClickListener
                }
                createRenter(mIdentityId)
            } else {
                Toast.makeText(this, "姓名、身份证号、联系方式都不能为空", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<ImageView>(R.id.iv_qr_code).setOnClickListener { startCaptureActivity() }
        findViewById<TextView>(R.id.tv_scan).setOnClickListener { startCaptureActivity() }
    }

    /**
     * The camera permission is asked for first; if it is denied nothing happens, and request code
     * 11 is matched in onActivityResult.
     */
    fun startCaptureActivity() {
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    val intent = Intent(this, CaptureActivity::class.java)
                    startActivityForResult(intent, 11)
                }
            }
    }

    /**
     * Builds the input list with the front image first, then the back unless the type is "other",
     * shows the loading dialog and compresses with Luban into LubanUtils.getPath(); filter { true
     * } passes every file on. onError only dismisses the dialog, with no message to the user.
     */
    private fun compress() {
        val list = ArrayList<File>()
        val facePhoto = File(mFrontIdCardPath)
        if (!facePhoto.exists()) {
            // mFrontIdCardPath starts as "", so File("") does not exist and the user is asked for
            // the front image first.
            Toast.makeText(this, "请" + mFrontToastText + "信息", Toast.LENGTH_SHORT).show()
            return
        }
        val backPhoto = File(mBackIdCardPath)
        // For "other" a missing back image is allowed and is not added to the list below.
        if (!backPhoto.exists() && mIdentityType != "other") {
            Toast.makeText(this, "请" + mBackToastText + "信息", Toast.LENGTH_SHORT).show()
            return
        }
        list.add(facePhoto)
        if (mIdentityType != "other") {
            list.add(backPhoto)
        }
        IxviBexDialogUtils.showLoadingDialog(this)
        val compressed = ArrayList<File>()
        Luban.with(IxviBexApplication.getApplicationContext())
            .load(list)
            .ignoreBy(100)
            .setTargetDir(LubanUtils.getPath())
            .filter { true }
            .setCompressListener(object: OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    compressed.add(file!!)
                    if (compressed.size < list.size) {
                        return
                    }
                    // Luban calls onSuccess once per file, in input order, so results are collected
                    // until every input has arrived and the front page, queued first, comes out
                    // first. With two files, compressed[0] is facePhoto and compressed[1] backPhoto.
                    upload(compressed)
                }

                override fun onError(e: Throwable?) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
            }).launch()
    }

    private fun setData(list: List<String>) {
        for (index in list.indices) {
            if (index == 0) {
                mFacePhoto = list[index]
            } else {
                mBackPhoto = list[index]
            }
        }
    }

    /**
     * Uploads the compressed photos in their order and hands the uploaded images to realize. The
     * loading dialog shown by compress stays up until the reply.
     */
    private fun upload(files: List<File>) {
        IxviBexHttpRequest.uploadFiles("idcard", files, LoginUtils.TOKEN, object: IxviBexRequestCallback {
            override fun onSuccess(json: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                // The TypeToken keeps the generic type Result<List<String>> so Gson can build the
                // inner list.
                val type = object : TypeToken<Result<List<String>>>() {}.type
                val result: Result<List<String>> = Gson().fromJson(json, type)
                // Any code other than "Success" shows the server message and ends the sequence
                // before recognition.
                if (result.code == "Success") {
                    realize(result.data)
                } else {
                    Toast.makeText(this@AddPersonActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    /**
     * The first uploaded image becomes the face photo and any later one the back photo. The same
     * values are also stored for the manual check in handIdChecked. A null list returns before any
     * request is sent.
     */
    private fun realize(list: List<String>?) {
        val params = HashMap<String, Any>()
        list?.let {
            for (index in it.indices) {
                if (index == 0) {
                    mFacePhoto = it[index]
                    params["facePhoto"] = it[index]
                } else {
                    mBackPhoto = it[index]
                    params["backPhoto"] = it[index]
                }
            }
        } ?: return
        params["own"] = false
        // upload's callback already dismissed the dialog from compress, so a new one covers this
        // request.
        IxviBexDialogUtils.showLoadingDialog(this)
        IxviBexHttpRequest.postJson(UrlConstants.USER_AUTO_ID_CHECK, params, LoginUtils.TOKEN, object: IxviBexRequestCallback {
            override fun onSuccess(json: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<IdCardData>>() {}.type
                val result: Result<IdCardData> = Gson().fromJson(json, type)
                Log.i(TAG, "IdCardData = $json")
                // The automatic panel is hidden and the manual one shown whether or not
                // recognition succeeded; on failure mIdentityId stays empty, so the finish button
                // later goes through handIdChecked.
                findViewById<RelativeLayout>(R.id.rl_auto_verified).visibility = View.GONE
                if (result.code == "Success") {
                    mIdentityId = result.data.identityId
                    // Setting these fields fires the text watchers, so the finish button becomes
                    // selected once the phone field is also filled.
                    findViewById<EditText>(R.id.et_name).setText(result.data.name)
                    findViewById<EditText>(R.id.et_id_number).setText(result.data.identityNumber)
                    findViewById<RelativeLayout>(R.id.rl_hand_verified).visibility = View.VISIBLE
                    return
                } else {
                    Toast.makeText(this@AddPersonActivity, result.message, Toast.LENGTH_SHORT).show()
                    findViewById<RelativeLayout>(R.id.rl_hand_verified).visibility = View.VISIBLE
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    /**
     * Sends the typed name and number with the uploaded image values and the document type. On
     * success the loading dialog stays up and createRenter's callback dismisses it; on any other
     * code it is dismissed here and the server message is shown.
     */
    private fun handIdChecked(name: String, number: String) {
        val params = HashMap<String, Any>()
        params["own"] = false
        params["name"] = name
        params["number"] = number
        params["facePhoto"] = mFacePhoto
        if (!TextUtils.isEmpty(mBackPhoto)) {
            params["backPhoto"] = mBackPhoto
        }
        params["identityType"] = mIdentityType
        IxviBexDialogUtils.showLoadingDialog(this)
        IxviBexHttpRequest.postJson(UrlConstants.USER_HAND_ID_CHECK, params, LoginUtils.TOKEN, object: IxviBexRequestCallback {

            override fun onSuccess(json: String) {
                val type = object : TypeToken<Result<IdCardData>>() {}.type
                val result: Result<IdCardData> = Gson().fromJson(json, type)
                if (result.code == "Success") {
                    createRenter(result.data.identityId)
                    return
                }
                IxviBexDialogUtils.dismissLoadingDialog()
                Toast.makeText(this@AddPersonActivity, result.message, Toast.LENGTH_SHORT).show()
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    /**
     * Builds the request from the identity id, the house id when set, LoginUtils.BUILDING_ID and
     * the phone only when it is non-empty. It shows no dialog itself but dismisses one in both
     * callbacks, which closes the dialog left up by handIdChecked; on success the screen finishes.
     */
    private fun createRenter(identityId: String) {
        val params = HashMap<String, Any>()
        params["identityId"] = identityId
        mHouseId?.let { params["houseId"] = it }
        params["buildingId"] = LoginUtils.BUILDING_ID
        if (findViewById<EditText>(R.id.et_phone_number).text.toString().isNotEmpty()) {
            params["phoneNumber"] = findViewById<EditText>(R.id.et_phone_number).text.toString()
        }
        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_CREATE_RENTER, params, LoginUtils.TOKEN, object: IxviBexRequestCallback {
            override fun onSuccess(json: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val result: Result<EmptyData> = Gson().fromJson(json, type)
                Log.i(TAG, "createRenter = $json")
                if (result.code == "Success") {
                    finish()
                } else {
                    Toast.makeText(this@AddPersonActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // Selection mode is single, so only result[0] is used and an empty list is ignored.
            val result = PictureSelector.obtainMultipleResult(data)
            if (result.isEmpty()) {
                return
            }
            // On API 29 and up the picker path is parsed as a Uri and turned into a file through
            // AndroidQUtils; if that gives null the path becomes "", which compress then reports
            // as not picked.
            val path = if (Build.VERSION.SDK_INT >= 29) {
                AndroidQUtils.uriToFile(this, Uri.parse(result[0].path))?.path ?: ""
            } else {
                result[0].path
            }
            // Each picker launch sets its own flag and clears the other, and both are cleared here.
            // This routes the single picked image to the front or back slot.
            if (mIsFrontIdCard) {
                mFrontIdCardPath = path
                mIsFrontIdCard = false
                findViewById<TextView>(R.id.tv_font).visibility = View.GONE
                Glide.with(this).load(mFrontIdCardPath).into(findViewById<ImageView>(R.id.iv_font))
            }
            if (mIsBackIdCard) {
                mBackIdCardPath = path
                mIsBackIdCard = false
                findViewById<TextView>(R.id.tv_back).visibility = View.GONE
                Glide.with(this).load(mBackIdCardPath).into(findViewById<ImageView>(R.id.iv_id_back))
            }

            // A slot may have just been filled, so the next-step button state is recomputed.
            checkNextStepStatus()
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            val content = data.getStringExtra("codedContent")
            Log.i(TAG, "content = $content")
            // Example: "x=ABC" splits into ["x", "ABC"] and scan receives "ABC"; "x=A=B" also
            // sends "A"; text without '=' gives one part and the error toast, and a null content
            // returns silently.
            val temps = content?.split('=')
            if (temps == null) {
                return
            }
            if (temps.size < 2) {
                Toast.makeText(this, "二维码错误，请重新扫码", Toast.LENGTH_SHORT).show()
            } else {
                scan(temps[1])
            }
        }
    }

    /**
     * Sends the scanned code; on success the detail screen is started with the returned identity
     * id before AppManager's finishAllActivity is called. Any other code only shows the server
     * message.
     */
    private fun scan(code: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, Any>()
        params["code"] = code
        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_SCAN_RENTER_CODE, params, LoginUtils.TOKEN, object: IxviBexRequestCallback {
            override fun onSuccess(json: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<IdCardData>>() {}.type
                val result: Result<IdCardData> = Gson().fromJson(json, type)
                Log.i(TAG, "scan = $json")
                if (result.code == "Success") {
                    val id = result.data.identityId
                    val intent = Intent(this@AddPersonActivity, IDetailActivity::class.java)
                    intent.putExtra("id", id)
                    startActivity(intent)
                    Toast.makeText(this@AddPersonActivity, "已成添加房屋", Toast.LENGTH_SHORT).show()
                    AppManager.get(this@AddPersonActivity)?.finishAllActivity()
                } else {
                    Toast.makeText(this@AddPersonActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    /**
     * Selected only when the needed paths are non-empty and a type button is checked: for example,
     * idcard with only the front picked stays unselected, while "other" with the front picked is
     * selected. This changes only the button's look; compress does its own checks.
     */
    private fun checkNextStepStatus() {
        if (mIdentityType == "other") {
            findViewById<TextView>(R.id.tv_next_step).isSelected = mFrontIdCardPath.isNotEmpty() && findViewById<RadioGroup>(R.id.rg_type).checkedRadioButtonId != -1
        } else {
            findViewById<TextView>(R.id.tv_next_step).isSelected = mFrontIdCardPath.isNotEmpty() && mBackIdCardPath.isNotEmpty() && findViewById<RadioGroup>(R.id.rg_type).checkedRadioButtonId != -1
        }
    }

    companion object {

        private const val TAG = "AddPersonActivity"
    }
}
