/*
 * Shows and edits the signed-in user's profile: nickname, phone number, avatar, WeChat binding,
 * identity verification, password and inviter code. Each onStart fetches the profile with the
 * stored token and writes every field into its view. Several click handlers then read those views'
 * text, so a label's text also serves as the state it shows. Picking an avatar runs the gallery
 * picker and compresses the file with Luban before setHeadProfilePhoto saves the reference and
 * reloads. Binding WeChat goes from a confirm dialog to a WeChat auth request, then through an
 * EventBus event to two POSTs that turn the code into a unionid and bind it.
 */
package com.ixvibex.main.ui.me

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexDialogUtils.dismissLoadingDialog
import com.ixvibex.main.IxviBexDialogUtils.showLoadingDialog
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.IxviBexHttpRequest.postJson
import com.ixvibex.main.IxviBexImageEngine
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.me.data.MeFragmentData
import com.ixvibex.main.utils.AndroidQUtils
import com.ixvibex.main.utils.LubanUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.wxapi.WxAuthData
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban

/**
 * 我的详情
 */
class MineInformationActivity : ImmersionAppCompatActivity() {
    /**
     * Filled from the profile response; while empty, the invite row is hidden and its click does
     * nothing.
     */
    private var mInviterCode = ""
    /**
     * Built by queryMeFragmentMessage from a fixed prefix plus the profile path, and passed on to
     * InvitationCodeActivity; stays empty until the first successful load.
     */
    var mHeadUrl = ""
    /**
     * One-shot skip flag: onActivityResult clears it after the avatar picker returns, the next
     * onStart skips the reload and sets it back to true, and later onStarts reload again.
     */
    private var mIsNeedUpdate = true;//是否需要刷新数据
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_information)
        // WeChat's authorisation screen covers this one, so it keeps its subscription while
        // stopped to receive WechatLoginResultEvent.
        setMIsNeedUnRegisterWhenStop(false)

        // Request code 1 is matched in onActivityResult, which takes the new nickname only when
        // the result code is also 1.
        findViewById<RelativeLayout>(R.id.rl_nickname).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@MineInformationActivity, ModifyNicknameActivity::class.java)
            startActivityForResult(intent, 1)
        })

        // Without an inviter code the row is already GONE, so this check only matters before the
        // first load finishes.
        findViewById<RelativeLayout>(R.id.rl_invite).setOnClickListener(View.OnClickListener {
            if (mInviterCode.isNotEmpty()) {
                val intent = Intent(this@MineInformationActivity, InvitationCodeActivity::class.java)
                intent.putExtra("inviterCode", mInviterCode)
                intent.putExtra("headUrl", mHeadUrl)
                startActivity(intent)
            }
        })

        findViewById<RelativeLayout>(R.id.rl_verified).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@MineInformationActivity, VerifiedActivity::class.java)
            val tvIdentityStatus = findViewById<TextView>(R.id.tv_identity_status)
            // The identity label's text decides the status passed on, so before the profile loads
            // the screen is always opened as unverified.
            if (tvIdentityStatus.text == "已认证") {
                intent.putExtra("status", "已认证");
            } else {
                intent.putExtra("status", "未认证");
            }
            startActivity(intent)
        })

        findViewById<RelativeLayout>(R.id.rl_modify_password).setOnClickListener(View.OnClickListener {
            val intent = Intent(this@MineInformationActivity, ModifyPasswordActivity::class.java)
            val tvPasswordStatus = findViewById<TextView>(R.id.tv_password_status)
            // The label reads either the "modify" or the "set" password wording from the last
            // load, and that exact text becomes the next screen's title.
            intent.putExtra("title", tvPasswordStatus.text.toString());
            startActivity(intent)
        })

        findViewById<RelativeLayout>(R.id.rl_bind_wechat).setOnClickListener(View.OnClickListener {
            val tvBindWechatStatus = findViewById<TextView>(R.id.tv_bind_wechat_status)
            // Once bound, both a load and a successful bindWechat set this text, so further taps
            // do nothing.
            if (tvBindWechatStatus.text == "已绑定") {
                return@OnClickListener
            }
            IxviBexDialogUtils.showTipsDialog(
                this,
                "绑定提示",
                "是否绑定微信，绑定后无法修改",
                "确定",
                "取消",
                object : IxviBexDialogUtils.OnDialogBtnListener {
                    override fun ok() {
                        // The reply comes back as a WechatLoginResultEvent, handled by
                        // onMessageEvent; if the app's WeChat API object is null, no request is
                        // sent and nothing happens.
                        val req = SendAuth.Req()
                        req.scope = "snsapi_userinfo"
                        req.state = "IxviBex"
                        IxviBexApplication.mWxApi?.sendReq(req)
                    }

                    override fun cancel() {

                    }
                })
        })

        // Single-image gallery pick, cropped square (1:1 at 200x200). Request code 2 is handled in
        // onActivityResult.
        findViewById<RelativeLayout>(R.id.rl_upload_head).setOnClickListener(View.OnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isEnableCrop(true)
                .cropImageWideHigh(200, 200)
                .withAspectRatio(1, 1)
                .cutOutQuality(100)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .imageEngine(IxviBexImageEngine())
                .selectionMode(PictureConfig.SINGLE)
                .compressQuality(50)
                .forResult(2)
        })
    }

    override fun onStart() {
        super.onStart()
        // With the flag left at true, every return to this screen (from nickname, verification,
        // password or invite screens) reloads the whole profile with the loading dialog.
        if (mIsNeedUpdate) {
            queryMeFragmentMessage()
        } else {
            mIsNeedUpdate = true;
        }

    }

    // Called on the main thread when a WechatLoginResultEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WechatLoginResultEvent) {
        // Runs before the code check, so a missing code still clears any dialog and simply ends
        // the flow.
        dismissLoadingDialog()
        val code = event.code
        code?.let {
            requestWXAuth(it)
        }
    }

    /**
     * Shows the loading dialog, which stays up across this request and bindWechat on success; only
     * the failure and error paths here dismiss it.
     */
    private fun requestWXAuth(code: String) {
        showLoadingDialog(this)
        val formBody: MutableMap<String, String?> = HashMap()
        formBody["code"] = code
        // This call passes no token, unlike the other requests in this class.
        postJson(
            UrlConstants.OPEN_WX_APP_AUTHORIZE,
            formBody,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestWXAuth body = $body")
                    val wxAuthData =
                        Gson().fromJson<WxAuthData>(
                            body,
                            object : TypeToken<WxAuthData>() {

                            }.type
                        )
                    // Any code other than "Success" shows the server's message and ends the bind
                    // flow without touching the label.
                    if (wxAuthData.code == "Success") {
                        // The loading dialog shown by requestWXAuth stays up here on success;
                        // bindWechat dismisses it when the bind answers.
                        bindWechat("${wxAuthData.data.unionid}")
                    } else {
                        dismissLoadingDialog()
                        Toast.makeText(this@MineInformationActivity, wxAuthData.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Network errors only close the dialog; no message is shown and the label keeps
                // "not bound".
                override fun onError(throwable: Throwable) {
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Sends the unionid with the login token, and on success sets the same grey "bound" text and
     * colour that a profile load uses, so the screen is right without a reload.
     */
    private fun bindWechat(unionid: String) {
        val formBody: MutableMap<String, String?> = HashMap()
        formBody["unionid"] = unionid
        postJson(
            UrlConstants.USER_BIND_WECHAT,
            formBody,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    val result: Result<EmptyData> =
                        Gson().fromJson<Result<EmptyData>>(body, object : TypeToken<Result<EmptyData>>() {

                        }.type)
                    if (result.code == "Success") {
                        dismissLoadingDialog()
                        val tvBindWechatStatus = findViewById<TextView>(R.id.tv_bind_wechat_status)
                        tvBindWechatStatus.setTextColor(Color.parseColor("#999999"))
                        tvBindWechatStatus.text = "已绑定"
                    } else {
                        dismissLoadingDialog()
                        Toast.makeText(this@MineInformationActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Loads the profile and rewrites every field and the avatar. The default shows the dialog;
     * setHeadProfilePhoto passes false because its own dialog was just dismissed.
     */
    private fun queryMeFragmentMessage(isShowDialog: Boolean = true) {
        if (isShowDialog) {
            showLoadingDialog(this)
        }
        val formBody: MutableMap<String, String?> = HashMap()
        // The body is empty; the token alone picks the user.
        postJson(
            UrlConstants.USER_BASE_INFO,
            formBody,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "body = $body")
                    // Closed before parsing, so a failed response does not leave the dialog
                    // showing.
                    dismissLoadingDialog()
                    val result: Result<MeFragmentData> = Gson().fromJson(
                        body,
                        object : TypeToken<Result<MeFragmentData>>() {}.type
                    )
                    // Every view below is only updated on "Success"; on any other code the screen
                    // keeps its previous values and only the message is shown.
                    if (result.code == "Success") {
                        val tvNickname = findViewById<TextView>(R.id.tv_nickname)
                        tvNickname.text = result.data.nickName

                        val tvPhoneNumber = findViewById<TextView>(R.id.tv_phone_number)
                        tvPhoneNumber.text = result.data.phoneNumber

                        //绑定微信
                        if (result.data.bindWeChat) {
                            // Grey "bound" and blue "not bound" pair with the click check above,
                            // which keys on the exact bound text.
                            val tvBindWechatStatus = findViewById<TextView>(R.id.tv_bind_wechat_status)
                            tvBindWechatStatus.setTextColor(Color.parseColor("#999999"))
                            tvBindWechatStatus.text = "已绑定"
                        } else {
                            val tvBindWechatStatus = findViewById<TextView>(R.id.tv_bind_wechat_status)
                            tvBindWechatStatus.setTextColor(Color.parseColor("#3587FE"))
                            tvBindWechatStatus.text = "未绑定"
                        }

                        //实名认证
                        if (result.data.identityStatus == "success") {
                            // Only the status string "success" counts as verified; any other
                            // value, including null, shows "not verified".
                            val tvIdentityStatus = findViewById<TextView>(R.id.tv_identity_status)
                            tvIdentityStatus.setTextColor(Color.parseColor("#999999"))
                            tvIdentityStatus.text = "已认证"
                        } else {
                            val tvIdentityStatus = findViewById<TextView>(R.id.tv_identity_status)
                            tvIdentityStatus.setTextColor(Color.parseColor("#3587FE"))
                            tvIdentityStatus.text = "未认证"
                        }

                        //修改密码
                        if (result.data.isSetPwd) {
                            // This wording becomes the title extra for ModifyPasswordActivity.
                            val tvPasswordStatus = findViewById<TextView>(R.id.tv_password_status)
                            tvPasswordStatus.text = "修改登录密码"
                        } else {
                            val tvPasswordStatus = findViewById<TextView>(R.id.tv_password_status)
                            tvPasswordStatus.text = "设置登录密码"
                        }

                        //邀请码
                        mInviterCode = result.data.inviterCode

                        // Concatenates even when profile is empty or null, so mHeadUrl is never
                        // empty after a successful load.
                        mHeadUrl = "https://media.example/img" + result.data.profile
                        // Keeps the invite row's visibility in step with mInviterCode on each
                        // load.
                        if (mInviterCode.isEmpty()) {
                            findViewById<RelativeLayout>(R.id.rl_invite).visibility = View.GONE
                        } else {
                            findViewById<RelativeLayout>(R.id.rl_invite).visibility = View.VISIBLE
                        }

                        // The placeholder shows while loading, and the circle crop gives a round
                        // avatar.
                        Glide.with(this@MineInformationActivity)
                            .load(mHeadUrl)
                            .placeholder(R.mipmap.ic_tenant)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(findViewById<ImageView>(R.id.iv_head))
                    } else {
                        // The dialog was already dismissed above, so only the toast is needed
                        // here.
                        Toast.makeText(this@MineInformationActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // The error is only logged; the views keep whatever they showed before.
                override fun onError(throwable: Throwable) {
                    dismissLoadingDialog()
                    Log.e(TAG, "onError throwable = $throwable")
                }
            })

        // Set after the request is sent, not in its callback, so the exit button works even when
        // the load fails; each reload replaces the listener with a new one.
        val tvExitLogin = findViewById<TextView>(R.id.tv_exit_login)
        tvExitLogin.setOnClickListener(ExitLoginClickListener(this))
    }

    /**
     * Handles two request codes: 1 from the nickname screen and 2 from the avatar picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "onActivityResult requestCode = $requestCode")
        // The nickname is applied locally from the extra; with a null intent the text becomes
        // empty.
        if (requestCode == 1 && resultCode == 1) {
            val tvNickname = findViewById<TextView>(R.id.tv_nickname)
            tvNickname.text = data?.getStringExtra("nickName")
        } else if (requestCode == 2) {
            // A cancelled pick gives an empty list, so nothing is uploaded, but the flag below
            // still skips the next reload.
            val selectList =
                PictureSelector.obtainMultipleResult(data)
            // Set for any result of the picker, so the onStart that follows does not reload over
            // the upload in progress.
            mIsNeedUpdate = false
            // PictureConfig.SINGLE allows a single image, so only the first entry is used.
            if (selectList.size > 0) { // 目前只有一个
                Log.i(TAG, "onActivityResult in in in selectList[0].path = ${selectList[0].path}")
                // On Android Q and later the picker's path is parsed as a Uri and copied to a File
                // through AndroidQUtils; older versions use the path as a file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // If the conversion yields no file, the method returns and the picked image is
                    // dropped with no message.
                    val path: String =
                        AndroidQUtils.uriToFile(
                            this@MineInformationActivity,
                            Uri.parse(selectList[0].path)
                        )?.getPath() ?: return
                    val file = File(path)
                    uploadFile(file)
                } else {
                    val file = File(selectList[0].path)
                    uploadFile(file)
                }
            }
        }
    }

    /**
     * Shows the loading dialog and starts a Luban compression of the single file; files under 100
     * KB are left uncompressed.
     */
    private fun uploadFile(file: File) {
        showLoadingDialog(this)
        val files: MutableList<File> = ArrayList()
        files.add(file)
        // The application context is used, so the compression is not tied to this activity.
        Luban.with(IxviBexApplication.getApplicationContext())
            .load(files)
            .ignoreBy(100)
            .setTargetDir(LubanUtils.getPath())
            .filter(UploadFileFilter)
            .setCompressListener(UploadFileCompressListener(this))
            .launch()
    }

    /**
     * Saves the uploaded image reference as the avatar. On success the profile is reloaded without
     * the dialog, which shows the new image (the return from the picker skipped onStart's reload).
     */
    fun setHeadProfilePhoto(img: String) {
        // Sent with the login token; img is the reference returned by the upload.
        val formBody: MutableMap<String, String?> = HashMap()
        formBody["img"] = img
        postJson(
            UrlConstants.USER_UPDATE_PROFILE_PHOTO,
            formBody,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    dismissLoadingDialog()
                    val result: Result<EmptyData> =
                        Gson().fromJson(body, object : TypeToken<Result<EmptyData>>() {}.type)
                    // On failure only the server message is shown and the avatar keeps its old
                    // image.
                    if (result.code != "Success") {
                        Toast.makeText(
                            this@MineInformationActivity,
                            result.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Passing false avoids opening a second loading dialog right after this
                        // one was closed.
                        queryMeFragmentMessage(false)
                    }
                }

                override fun onError(throwable: Throwable) {
                    dismissLoadingDialog()

                }
            })
    }

    /**
     * TAG labels the log lines for requests and picker results.
     */
    companion object {
        private const val TAG = "MineInformationActivity"
    }
}
