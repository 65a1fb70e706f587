/*
 * Runs identity verification for the signed-in user across four panels in one layout: the intro,
 * automatic verification from two ID card photos, manual entry of name and number, and the result.
 * Picking a photo sets a side flag, and onActivityResult stores the file path for that side. The
 * next-step button then validates and compresses both images, and realize() posts their uploaded
 * URLs for automatic checking. If that check fails, the manual panel appears and handIdChecked()
 * resends the stored photo URLs with the typed name and number. If the incoming status already
 * marks the user as verified, queryIdInfo() skips straight to the result panel.
 */
package com.ixvibex.main.ui.me

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.IxviBexImageEngine
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.WebActivity
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.IdCardData
import com.ixvibex.main.ui.me.data.IdInfoData
import com.ixvibex.main.utils.AndroidQUtils
import com.ixvibex.main.utils.LubanUtils
import com.ixvibex.main.utils.Toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.File
import top.zibin.luban.Luban

class VerifiedActivity : ImmersionAppCompatActivity() {

    /**
     * Side flags for the shared gallery request; at most one is true after a picker opens, and
     * onActivityResult clears it when a result arrives.
     */
    private var mIsFrontIdCard = false
    private var mIsBackIdCard = false
    /**
     * Local image paths chosen for each side; an empty string means nothing usable was picked,
     * which both checkNextStepStatus() and compress() treat as missing.
     */
    private var mFrontIdCardPath: String = ""
    private var mBackIdCardPath: String = ""
    /**
     * URLs set by realize() and resent by handIdChecked(); they stay empty strings if realize()
     * never ran, and manual submission still sends them.
     */
    private var mFacePhoto: String = ""
    private var mBackPhoto: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verified)
        // Only an exact match of the status extra triggers the server lookup; any other value, or
        // a missing extra, leaves the intro panel showing.
        val status = intent.getStringExtra("status")
        if ("已认证" == status) {
            queryIdInfo()
        }
        // Swaps the intro panel for the photo panel; nothing else changes state here.
        findViewById<TextView>(R.id.tv_verity_now).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_no_verified).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_auto_verified).visibility =
                View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.rl_add_id_front).setOnClickListener {
            // The flag records that the next gallery result belongs to the front side; a cancelled
            // back picker leaves its own flag set, so it is cleared here.
            mIsFrontIdCard = true
            mIsBackIdCard = false
            // Opens a single-image gallery picker at compression quality 50; the result returns
            // through request code 10 in onActivityResult.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(IxviBexImageEngine())
                .selectionMode(PictureConfig.SINGLE)
                .compressQuality(50)
                .forResult(10)
        }
        findViewById<RelativeLayout>(R.id.rl_add_id_back).setOnClickListener {
            // The flag records that the next gallery result belongs to the back side; a cancelled
            // front picker leaves its own flag set, so it is cleared here.
            mIsBackIdCard = true
            mIsFrontIdCard = false
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(IxviBexImageEngine())
                .selectionMode(PictureConfig.SINGLE)
                .compressQuality(50)
                .forResult(10)
        }
        // compress() runs even when this button is not shown as selected, because it repeats every
        // check itself.
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            compress()
        }
        findViewById<TextView>(R.id.tv_jump).setOnClickListener() {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("url", "https://app.example/h5/link?type=identify")
            intent.putExtra("title", "安居认证协议")
            startActivity(intent)
        }
        // Either checkbox change recomputes the next-step state, since the agreement box is one of
        // its three conditions.
        findViewById<CheckBox>(R.id.cb_check).setOnCheckedChangeListener { _, _ ->
            checkNextStepStatus()
        }

        // The two watchers together keep the finish button's selected state equal to "both fields
        // non-empty", e.g. name "A" with an empty number gives false.
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // s is the new text of this field, so only the other field has to be read back from
            // its view.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_finish_verified).isSelected =
                    findViewById<EditText>(R.id.et_id_number).text.toString().isNotEmpty()
                            && s.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        findViewById<EditText>(R.id.et_id_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_finish_verified).isSelected =
                    findViewById<EditText>(R.id.et_name).text.toString().isNotEmpty()
                            && s.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // The selected state set by the watchers serves as the empty-field gate, then the number
        // must be exactly 18 characters; a 17-character entry shows a toast and sends nothing.
        findViewById<TextView>(R.id.tv_finish_verified).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_finish_verified).isSelected.not()) {
                Toast.makeText(this, "姓名和身份证号都不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_id_number).text.length != 18) {
                Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            handIdChecked(
                findViewById<EditText>(R.id.et_name).text.toString(),
                findViewById<EditText>(R.id.et_id_number).text.toString()
            )
        }
    }

    /**
     * Checks run in order front, back, agreement, and the first failure shows a toast and returns
     * before any loading dialog appears.
     */
    private fun compress() {
        val photos = mutableListOf<File>()
        // An empty path becomes File(""), which does not exist, so an unpicked side fails here.
        val front = File(mFrontIdCardPath)
        if (!front.exists()) {
            Toast.makeText(this, "请添加身份证正面信息", Toast.LENGTH_SHORT).show()
            return
        }

        val back = File(mBackIdCardPath)
        if (!back.exists()) {
            Toast.makeText(this, "请添加身份证背面信息", Toast.LENGTH_SHORT).show()
            return
        }

        if (findViewById<CheckBox>(R.id.cb_check).isChecked.not()) {
            Toast.makeText(this, "请勾选同意《安居认证协议》", Toast.LENGTH_SHORT).show()
            return
        }

        photos.add(front)
        photos.add(back)

        // The dialog opened here is not dismissed in this method; realize() dismisses a dialog
        // once its request finishes.
        IxviBexDialogUtils.showLoadingDialog(this)
        val compressedFiles = arrayListOf<File>()
        // Files under 100 KB are not compressed. The listener collects results into compressedFiles, so
        // the two files must stay in front-then-back order, because realize() takes index 0 as the
        // front.
        Luban.with(IxviBexApplication.getApplicationContext()).load(photos)
            .ignoreBy(100)
            .setTargetDir(LubanUtils.getPath())
            .filter(CompressPredicate())
            .setCompressListener(CompressListener(this, compressedFiles))
            .launch()


    }

    /**
     * 实名认证
     */
    fun realize(urls: List<String>?) {
        // Sends the uploaded image URLs for automatic checking and, on success, fills the result
        // panel from the returned name and identity number.
        val data = hashMapOf<String, Any?>()
        // A null list sends nothing. Index 0 becomes the front, and every later index overwrites
        // the back, so with three URLs the third one is sent as backPhoto.
        urls?.size?.let { size ->
            for (i in 0 until size) {
                if (i == 0) {
                    mFacePhoto = urls[0]
                    data["facePhoto"] = urls[0]
                } else {
                    mBackPhoto = urls[i]
                    data["backPhoto"] = urls[i]
                }
            }
            // The request is sent even for an empty list, in which case only "own" is present.
            data["own"] = true
            IxviBexDialogUtils.showLoadingDialog(this)
            IxviBexHttpRequest.postJson(
                UrlConstants.USER_AUTO_ID_CHECK,
                data,
                LoginUtils.getTOKEN(),
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        // A TypeToken keeps the generic IdCardData argument, which a plain class
                        // literal would lose when Gson parses the body.
                        val type = object : TypeToken<Result<IdCardData>>() {}.type
                        val result = Gson().fromJson<Result<IdCardData>>(body, type)
                        Log.i(TAG, "IdCardData code = ${result.code}")
                        // The photo panel closes whatever the outcome. Success shows the result
                        // panel, and any other code shows the server message and opens the manual
                        // panel.
                        findViewById<RelativeLayout>(R.id.rl_auto_verified).visibility =
                            View.GONE
                        if ("Success" == result.code) {
                            findViewById<TextView>(R.id.tv_verified_result_name).text =
                                result.data?.name
                            findViewById<TextView>(R.id.tv_verified_result_number).text =
                                result.data?.identityNumber
                            findViewById<RelativeLayout>(R.id.rl_verified_result).visibility =
                                View.VISIBLE
                        } else {
                            Toast.makeText(
                                this@VerifiedActivity,
                                result.message,
                                Toast.LENGTH_SHORT
                            ).show()
                            findViewById<RelativeLayout>(R.id.rl_hand_verified).visibility =
                                View.VISIBLE
                        }
                    }

                    // A transport failure only closes the dialog, so the photo panel stays open
                    // and the user can press next step again.
                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                })
        }
    }

    /**
     * Asks the server for stored identity details using the login token and no other parameters.
     * On success it hides all three input panels and shows the result.
     */
    private fun queryIdInfo() {
        IxviBexDialogUtils.showLoadingDialog(this)
        IxviBexHttpRequest.postJson(
            UrlConstants.USER_IDINFO,
            hashMapOf(),
            LoginUtils.getTOKEN(),
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    val type = object : TypeToken<Result<IdInfoData>>() {}.type
                    val result = Gson().fromJson<Result<IdInfoData>>(body, type)
                    // The safe call treats an unparseable empty body as a failure, which leads to
                    // the toast branch.
                    if ("Success" == result?.code) {
                        findViewById<RelativeLayout>(R.id.rl_no_verified).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.rl_auto_verified).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.rl_hand_verified).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.tv_verified_result_name).text =
                            result.data?.name
                        findViewById<TextView>(R.id.tv_verified_result_number).text =
                            result.data?.identityNumber
                        findViewById<RelativeLayout>(R.id.rl_verified_result).visibility =
                            View.VISIBLE
                    } else {
                        Toast.makeText(
                            this@VerifiedActivity,
                            result?.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Errors are only logged, so the intro panel stays visible.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "throwable = $throwable")
                }
            })
    }

    /**
     * 手动认证
     */
    private fun handIdChecked(name: String?, number: String?) {
        // Builds the manual request. A null name or number is left out of the map, while both
        // photo URLs are always included, possibly as empty strings.
        val data = hashMapOf<String, Any?>()
        data["own"] = true
        name?.let {
            data["name"] = name
        }
        number?.let {
            data["number"] = number
        }
        data["facePhoto"] = mFacePhoto
        data["backPhoto"] = mBackPhoto
        // Manual checks always declare the identity card type.
        data["identityType"] = "idcard"
        IxviBexDialogUtils.showLoadingDialog(this)
        IxviBexHttpRequest.postJson(
            UrlConstants.USER_HAND_ID_CHECK,
            data,
            LoginUtils.getTOKEN(),
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    val type = object : TypeToken<Result<IdCardData>>() {}.type
                    val result = Gson().fromJson<Result<IdCardData>>(body, type)
                    Log.i(TAG, "handIdChecked code = ${result?.code}")
                    // Success replaces the manual panel with the result. On failure the toast
                    // shows and the panel stays open so the fields can be edited and resubmitted.
                    if ("Success" == result?.code) {
                        findViewById<TextView>(R.id.tv_verified_result_name).text =
                            result.data?.name
                        findViewById<TextView>(R.id.tv_verified_result_number).text =
                            result.data?.identityNumber
                        findViewById<RelativeLayout>(R.id.rl_hand_verified).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.rl_verified_result).visibility =
                            View.VISIBLE
                    } else {
                        Toast.makeText(
                            this@VerifiedActivity,
                            result?.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both pickers share request code 10, so which card the result belongs to comes only from
        // the mIsFrontIdCard / mIsBackIdCard flag set just before the picker opened (which clears
        // the other); each flag is cleared once it is used.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // Single selection mode means only the first entry is used.
            val localMedia = PictureSelector.obtainMultipleResult(data)
            if (localMedia.isNotEmpty()) {
                // From Android Q on, the returned path is parsed as a Uri and converted to a File.
                // A null conversion yields "", which later counts as no image.
                val path = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    AndroidQUtils.uriToFile(this, Uri.parse(localMedia[0].path))?.path ?: ""
                } else {
                    localMedia[0].path
                }
                Log.e("devuser", "path = $path")
                // The flags are checked separately, but opening a picker clears the opposite flag,
                // so only one side is updated per result.
                if (mIsFrontIdCard) {
                    mFrontIdCardPath = path
                    mIsFrontIdCard = false
                    findViewById<TextView>(R.id.tv_font).visibility = View.GONE
                    Glide.with(this).load(mFrontIdCardPath)
                        .into(findViewById<ImageView>(R.id.iv_font))

                }
                if (mIsBackIdCard) {
                    mBackIdCardPath = path
                    mIsBackIdCard = false
                    findViewById<TextView>(R.id.tv_back).visibility = View.GONE
                    Glide.with(this).load(mBackIdCardPath)
                        .into(findViewById<ImageView>(R.id.iv_id_back))
                }
                // Runs after any image update so the next-step button reflects the new path.
                checkNextStepStatus()
            }
        }
    }

    /**
     * Marks the next-step button as ready when both paths are non-empty and the agreement is
     * checked. This is display state only, and compress() checks file existence itself.
     */
    private fun checkNextStepStatus() {
        findViewById<TextView>(R.id.tv_next_step).isSelected =
            mFrontIdCardPath.isNotEmpty() && mBackIdCardPath.isNotEmpty()
                    && findViewById<CheckBox>(R.id.cb_check).isChecked
    }

    companion object {
        /**
         * Log tag used by the request callbacks.
         */
        private const val TAG = "VerifiedActivity"
    }
}
