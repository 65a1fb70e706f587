/*
 * Builds and shows the app's AlertDialog popups: a shared loading spinner, a one-time banner,
 * confirm and notice prompts, a share sheet that snapshots its own layout, an input prompt that
 * can normalise money amounts, and a right-side filter panel. Each method inflates a layout, fills
 * it, gives the window a transparent background so the layout's own shape shows, and wires clicks
 * that usually dismiss before reporting through a nested listener interface. The loading dialog
 * field is the only state kept across calls. The filter panel's network request shows and hides
 * that spinner.
 */
package com.ixvibex.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.BuildingPageData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.FilterHouseTypeAdapter
import com.ixvibex.main.ui.building.data.HouseTypeFilterData
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object IxviBexDialogUtils {

    /**
     * Holds at most one loading dialog. showLoadingDialog replaces it and dismissLoadingDialog
     * closes whichever is current, so two overlapping callers share one spinner and the first
     * dismiss hides it for both.
     */
    private var mIxviBexLoadingDialog: AlertDialog? = null
    fun showLoadingDialog(context: Context) {
        // Closes any earlier spinner first, so a second call leaves no dialog on screen that the
        // field can no longer reach.
        mIxviBexLoadingDialog?.dismiss()
        val view = LayoutInflater.from(context).inflate(R.layout.jia_e_zu_loading_dialog, null)
        val ivLoad = view.findViewById<ImageView>(R.id.iv_load)
        mIxviBexLoadingDialog = AlertDialog.Builder(context)
            .setView(view).create()
        // asGif() makes Glide decode the raw resource as an animated GIF, so the spinner's frames
        // play.
        Glide.with(context).asGif().load(R.raw.loading).into(ivLoad)
        // A zero dim amount keeps the screen behind fully visible, and the transparent background
        // leaves only the inflated layout drawn.
        mIxviBexLoadingDialog?.window?.setDimAmount(0f)
        mIxviBexLoadingDialog?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        );
        mIxviBexLoadingDialog?.show()
    }

    fun dismissLoadingDialog() {
        mIxviBexLoadingDialog?.dismiss()
    }

    /**
     * Shows the banner popup on each call until the user taps the "no longer show" text for that
     * image.
     */
    fun showEnterDialog(activity: Activity, banner: BuildingPageData.Banner) {
        // An empty image path means there is no banner, so nothing is shown.
        if (banner.image.isEmpty()) {
            return
        }
        val imageUrl = "https://rental.example/img" + banner.image
        // The full image URL is the preference key, so a new banner image gets a fresh key and
        // shows even after an earlier one was hidden. Comparing with true also treats a missing
        // preferences instance as not hidden.
        if (SharedPreferencesUtil.getInstance()?.getBoolean(imageUrl, false) == true) {
            return
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.home_page_enter_dialog, null)
        val noLongerShowTextView = view.findViewById<TextView>(R.id.tv_no_see)
        val enterImageView = view.findViewById<ImageView>(R.id.iv_enter)
        val exitImageButton = view.findViewById<ImageButton>(R.id.ib_exit)
        val enterDialog = AlertDialog.Builder(activity).setView(view).create()
        Glide.with(activity).load(imageUrl).into(enterImageView)
        enterDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        enterDialog?.show()
        // Closing with the exit button stores no flag, so the same banner appears again on the
        // next call.
        exitImageButton.setOnClickListener {
            enterDialog?.dismiss()
        }
        // Opens the banner link in WebActivity under the "url" extra, and the dialog stays open
        // behind the new screen.
        enterImageView.setOnClickListener {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", "https://rental.example" + banner.link)
            activity.startActivity(intent)
        }
        // Only this path writes the flag, which suppresses this image on every later call.
        noLongerShowTextView.setOnClickListener {
            enterDialog?.dismiss()
            SharedPreferencesUtil.getInstance()?.putBoolean(imageUrl, true)
        }
    }

    /**
     * btnTopText labels the confirm button and btnBottomText the cancel button. Each click
     * dismisses before calling the listener, so the listener can open another dialog without this
     * one still showing.
     */
    fun showTipsDialog(
        context: Context,
        title: String,
        tips: String,
        btnTopText: String,
        btnBottomText: String,
        onDialogBtnListener: OnDialogBtnListener
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.delete_dialog, null)
        val titleTextView = view.findViewById<TextView>(R.id.tv_title)
        val tipsTextView = view.findViewById<TextView>(R.id.tv_message)
        val okButton = view.findViewById<Button>(R.id.btn_ok)
        val cancelButton = view.findViewById<Button>(R.id.btn_cancel)
        titleTextView.text = title
        tipsTextView.text = tips
        okButton.text = btnTopText
        cancelButton.text = btnBottomText
        // AlertDialog is cancelable by default, so the back key closes it with neither ok() nor
        // cancel() called.
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()
        cancelButton.setOnClickListener {
            dialog?.dismiss()
            onDialogBtnListener.cancel();
        }
        okButton.setOnClickListener {
            dialog?.dismiss()
            onDialogBtnListener.ok();
        }
    }

    /**
     * Shows update notes with one button, so only ok() is ever called, never cancel().
     */
    fun showUpdateDialog(
        context: Context,
        content: String,
        onDialogBtnListener: OnDialogBtnListener
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null)
        val okButton = view.findViewById<Button>(R.id.btn_ok)
        val contentTextView = view.findViewById<TextView>(R.id.tv_content)
        // ScrollingMovementMethod lets the TextView scroll its text when the notes are taller than
        // the view.
        contentTextView.movementMethod = ScrollingMovementMethod()
        contentTextView.text = content
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()
        okButton.setOnClickListener {
            dialog?.dismiss()
            onDialogBtnListener.ok();
        }
    }

    /**
     * Shows a full-screen share sheet with the QR code loaded into it. Both the share and save
     * actions capture the rl_share_content layout, QR image included, as one bitmap.
     */
    fun showShareDialog(context: FragmentActivity, qrcode: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null)
        val rootRelativeLayout = view.findViewById<RelativeLayout>(R.id.rl_share_content)
        val shareContentBgRelativeLayout =
            view.findViewById<RelativeLayout>(R.id.rl_share_content)
        val weChatShareLinearLayout = view.findViewById<LinearLayout>(R.id.ll_share_wechat)
        val savePictureLinearLayout = view.findViewById<LinearLayout>(R.id.ll_save_picture)
        val cancelTextView = view.findViewById<TextView>(R.id.tv_cancel)
        val qrcodeImageView = view.findViewById<ImageView>(R.id.iv_qrcode)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        // Zero decor padding plus MATCH_PARENT size makes the dialog cover the whole screen
        // instead of the default inset card.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // The image loads asynchronously, so a snapshot taken before Glide finishes captures the
        // layout without the QR code.
        Glide.with(context).load("https://rental.example/img" + qrcode).into(qrcodeImageView)
        // The dialog closes only after a bitmap is produced and handed to WxShareManager.
        weChatShareLinearLayout.setOnClickListener {
            val bitmap = loadBitmapFromView(rootRelativeLayout)
            if (bitmap != null) {
                WxShareManager.sharePicture(bitmap)
                dialog?.dismiss()
            }
        }
        shareContentBgRelativeLayout.setOnClickListener {
            dialog?.dismiss()
        }
        // The snapshot goes to saveBitmap, which asks for storage permission before writing. The
        // dialog closes right away, not after the write finishes.
        savePictureLinearLayout.setOnClickListener {
            val bitmap = loadBitmapFromView(rootRelativeLayout)
            if (bitmap != null) {
                saveBitmap(bitmap, context)
                dialog?.dismiss()
            }
        }
        cancelTextView.setOnClickListener {
            dialog?.dismiss()
        }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()
    }

    /**
     * Draws the view's current rendering into a new ARGB_8888 bitmap of its laid-out size. At 4
     * bytes per pixel, a 1080 by 1920 view takes about 8.3 MB. It must run after layout, since
     * createBitmap rejects a zero width or height.
     */
    private fun loadBitmapFromView(view: View): Bitmap {
        val bm = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bm)
        view.draw(c)
        return bm
    }

    /**
     * Writes the bitmap as a PNG into an ixvibex folder at the external storage root. The file
     * name is the current time in milliseconds plus ".png", so saves made in different
     * milliseconds do not overwrite each other.
     */
    fun saveBitmap(bm: Bitmap, activity: FragmentActivity) {
        PermissionX.init(activity)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request(object : RequestCallback {
                override fun onResult(
                    allGranted: Boolean,
                    grantedList: List<String>,
                    deniedList: List<String>
                ) {
                    // When the permission is denied, nothing happens: no file is written and no
                    // toast is shown.
                    if (allGranted) {
                        val path =
                            Environment.getExternalStorageDirectory().toString() + "/ixvibex/"
                        val folder = File(path)
                        if (!folder.exists()) { //如果文件夹不存在则创建
                            folder.mkdirs()
                        }
                        val fileName = System.currentTimeMillis().toString() + ".png"
                        val saveFile = File(path, fileName) //将要保存图片的路径
                        try {
                            val bos = FileOutputStream(saveFile)
                            // PNG is lossless, so the quality value 90 has no effect on the
                            // output.
                            bm.compress(Bitmap.CompressFormat.PNG, 90, bos)
                            bos.flush()
                            bos.close()
                            Toast.makeText(activity, "保存至 $path$fileName 成功", Toast.LENGTH_SHORT)
                                .show()
                            // The scan request makes the system index the new file so it shows up
                            // in gallery apps.
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            intent.data = Uri.fromFile(saveFile)
                            activity.sendBroadcast(intent) //发送图片创建完成广播
                        } catch (e: IOException) {
                            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * Shows a notice whose one button only dismisses. There is no callback, so the caller gets no
     * signal when it closes.
     */
    fun showSystemServiceDialog(
        context: Context,
        title: String,
        tips: String,
        btnText: String
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.system_service_dialog, null)
        val titleTextView = view.findViewById<TextView>(R.id.tv_title)
        val tipsTextView = view.findViewById<TextView>(R.id.tv_tips)
        val okButton = view.findViewById<Button>(R.id.btn_ok)
        val bgLinearLayout = view.findViewById<LinearLayout>(R.id.ll_bg)
        bgLinearLayout.setBackgroundResource(R.drawable.delete_dialog_bg)
        titleTextView.text = title
        tipsTextView.text = tips
        okButton.text = btnText
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()
        okButton.setOnClickListener {
            dialog?.dismiss()
        }
    }

    /**
     * Same confirm and cancel flow as showTipsDialog, but the title, text and labels come from the
     * signed_dialog layout instead of parameters.
     */
    fun showSignedDialog(
        context: Context,
        onDialogBtnListener: OnDialogBtnListener
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.signed_dialog, null)
        val okButton = view.findViewById<Button>(R.id.btn_ok)
        val cancelButton = view.findViewById<Button>(R.id.btn_cancel)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()
        cancelButton.setOnClickListener {
            dialog?.dismiss()
            onDialogBtnListener.cancel()
        }
        okButton.setOnClickListener {
            dialog?.dismiss()
            onDialogBtnListener.ok()
        }
    }

    /**
     * Shows an address with its house QR code. The code is loaded as a Bitmap so the same image
     * can also be shared.
     */
    fun showHouseQrCode(context: Context, houseLocation: String, houseQrCode: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.house_qr_code_dialog, null)
        val addressTextView = view.findViewById<TextView>(R.id.tv_address)
        val houseQrCodeImageView = view.findViewById<ImageView>(R.id.iv_house_qr_code)
        val shareWeChatImageView = view.findViewById<ImageView>(R.id.iv_qrcode)
        // Captured by both the Glide target and the share click, it stays null until the download
        // completes.
        var bitmap: Bitmap? = null
        addressTextView.text = houseLocation
        Glide
            .with(houseQrCodeImageView)
            .asBitmap()
            .load("https://rental.example/img" + houseQrCode)
            .into(object : SimpleTarget<Bitmap?>() {
                // Glide delivers the image on the main thread. It is stored for sharing and shown
                // directly, because this custom target does not set the ImageView itself.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // 在此处将获取到的 Bitmap 存储到 bitmap 变量中
                    bitmap = resource
                    // 将下载的图片显示到 ImageView 中
                    houseQrCodeImageView.setImageBitmap(resource)
                }
            })
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()
        // If share is tapped before the image arrives, nothing is shared, yet the dialog still
        // closes.
        shareWeChatImageView.setOnClickListener {
            bitmap?.let { WxShareManager.sharePicture(it) }
            dialog?.dismiss()
        }
    }

    /**
     * Sets neither text nor number mode, so the entry is normalised as an amount. It resolves to
     * the seven-argument overload, which adds isOnlyNumber false and no length limit.
     */
    fun showInputDialog(
        context: Context,
        title: String,
        tips: String,
        hint: String,
        btnBottomText: String,
        onInputContentListener: OnInputContentListener
    ) {
        showInputDialog(context, title, tips, hint, isText = false, btnBottomText, onInputContentListener)
    }

    /**
     * isText is forced false, so passing isOnlyNumber false gives amount formatting with maxLength
     * still applied.
     */
    fun showInputDialogOnlyNumber(
        context: Context,
        title: String,
        tips: String,
        hint: String,
        isOnlyNumber: Boolean,
        btnBottomText: String,
        maxLength: Int,
        onInputContentListener: OnInputContentListener
    ) {
        showInputDialog(context, title, tips, hint, isText = false, isOnlyNumber, btnBottomText, maxLength, onInputContentListener)
    }

    /**
     * Fills in isOnlyNumber false and maxLength -1, which means no length filter.
     */
    fun showInputDialog(
        context: Context,
        title: String,
        tips: String,
        hint: String,
        isText: Boolean,
        btnBottomText: String,
        onInputContentListener: OnInputContentListener
    ) {
        showInputDialog(context, title, tips, hint, isText, false, btnBottomText, -1, onInputContentListener)
    }

    /**
     * Two flags choose the mode. isText gives plain text, isOnlyNumber alone gives digits only,
     * and neither keeps the layout's input type and turns on amount formatting at confirm. A
     * maxLength of -1 means unlimited.
     */
    fun showInputDialog(
        context: Context,
        title: String,
        tips: String,
        hint: String,
        isText: Boolean,
        isOnlyNumber: Boolean,
        btnBottomText: String,
        maxLength: Int = -1,
        onInputContentListener: OnInputContentListener
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.input_dialog, null)
        val titleTextView = view.findViewById<TextView>(R.id.tv_title)
        val tipsTextView = view.findViewById<TextView>(R.id.tv_message)
        val inputEditText = view.findViewById<EditText>(R.id.et_input)
        val okButton = view.findViewById<Button>(R.id.btn_save)
        titleTextView.text = title
        tipsTextView.text = tips
        okButton.text = btnBottomText
        if (isOnlyNumber) {
            inputEditText.inputType = InputType.TYPE_CLASS_NUMBER
        }
        // Runs after the number check, so when both flags are true the text type wins. Formatting
        // is skipped because either flag disables it.
        if (isText) {
            inputEditText.inputType = InputType.TYPE_CLASS_TEXT
        }
        if (maxLength != -1) {
            val maxLengthFilter = InputFilter.LengthFilter(maxLength)
            // Assigning the array replaces any filters set in the layout, leaving only the length
            // cap.
            inputEditText.filters = arrayOf(maxLengthFilter)
        }
        // The hint is passed with a text size of 15sp converted to pixels.
        EditTextUtils.setHint(inputEditText, hint, ScreenUtils.sp2px(15f).toInt())
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // isSelected only changes the button's selected-state styling. The button stays
                // clickable when empty, so the click handler checks for empty input again.
                okButton.isSelected = s.isNotEmpty()
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        okButton.setOnClickListener {
            dialog?.dismiss()
            // The text is trimmed before the empty check, so whitespace-only input counts as empty
            // and the listener is not called.
            var content: String = inputEditText.text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(context, "输入的内容为空", Toast.LENGTH_SHORT).show()
            } else {
                // Normalises an amount to exactly two decimals by truncating, not rounding:
                // "12.345" becomes "12.34", "5.1" becomes "5.10" and "5" becomes "5.00". Only the
                // part between the first and second dot is used, so "1.2.3" becomes "1.20".
                if (!isText && !isOnlyNumber) {
                    val splitString = content.split(".")
                    var decimals = "00"
                    if (splitString.size > 1) {
                        if (splitString[1].length > 2) {
                            decimals = splitString[1].substring(0, 2)
                        } else {
                            decimals = splitString[1]
                            decimals = decimals.padEnd(2, '0')
                        }
                    }

                    // The whole part may have at most six characters. "999999.5" passes as
                    // "999999.50", while "1234567" gets a toast and the listener is not called.
                    if (splitString[0].length > 6) {
                        Toast.makeText(context, "输入的金额过大", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    // An entry that starts with a dot keeps an empty whole part, so ".5" is
                    // reported as ".50".
                    content = splitString[0] + "." + decimals
                }
                onInputContentListener.onInputContent(content)
            }
        }
    }

    /**
     * Shows a full-screen filter panel with two rent-status radio buttons and a two-column house
     * type grid. A rentLimit of "end" or "limit" pre-checks the matching radio, and any other
     * value checks neither. houseType is preselected once the grid data arrives.
     */
    fun showFilterDialog(
        context: Context,
        rentLimit: String,
        houseType: String,
        onFilterTypeSelectedListener: OnFilterTypeSelectedListener
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null)
        val houseTypeRecyclerView = view.findViewById<RecyclerView>(R.id.rv_house_type)
        val hasRentLimitTextView = view.findViewById<RadioButton>(R.id.tv_limit)
        val hasContractTextView = view.findViewById<RadioButton>(R.id.tv_end)
        val completeTextView = view.findViewById<TextView>(R.id.tv_complete)
        val resetTextView = view.findViewById<TextView>(R.id.tv_reset)
        val filterRootRelativeLayout = view.findViewById<RelativeLayout>(R.id.rl_filter_root)
        val gridLayoutManager = GridLayoutManager(context, 2)
        houseTypeRecyclerView.layoutManager = gridLayoutManager
        val filterHouseTypeAdapter = FilterHouseTypeAdapter()
        houseTypeRecyclerView.adapter = filterHouseTypeAdapter
        // Uses 10dp, converted to pixels, for the first two spacing arguments and 0 for the third.
        houseTypeRecyclerView.addItemDecoration(
            SpacesItemDecoration(
                ScreenUtils.dp2px(10f).toInt(),
                ScreenUtils.dp2px(10f).toInt(),
                0
            )
        )
        hasContractTextView.isChecked = rentLimit == "end"
        hasRentLimitTextView.isChecked = rentLimit == "limit"
        val dialog = AlertDialog.Builder(context).setView(view).create()
        // Size and gravity are set through the window attributes: the window fills the screen and
        // is anchored with gravity END.
        val window = dialog.window
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.gravity = Gravity.END
        window?.attributes = layoutParams
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // Tapping the root area closes the panel without calling the listener, discarding any
        // changes.
        filterRootRelativeLayout.setOnClickListener {
            dialog.dismiss()
        }
        // Reset clears every selection and reports two empty strings, meaning no filter.
        resetTextView.setOnClickListener {
            filterHouseTypeAdapter.setSelectedPosition(-1)
            hasRentLimitTextView.isChecked = false
            hasContractTextView.isChecked = false
            dialog.dismiss()
            onFilterTypeSelectedListener.onFilterTypeSelected("", "")
        }
        // Complete confirms the current choices. If both radios are checked, "end" takes
        // precedence over "limit".
        completeTextView.setOnClickListener {
            val rentValue =
                if (hasContractTextView.isChecked) "end" else if (hasRentLimitTextView.isChecked) "limit" else ""
            dialog.dismiss()
            onFilterTypeSelectedListener.onFilterTypeSelected(
                rentValue,
                filterHouseTypeAdapter.getSelectedHouseType()
            )
        }
        // Called after show(), so the spinner from requestFilterData opens above the visible
        // panel. The grid stays empty until the response arrives.
        requestFilterData(context, filterHouseTypeAdapter, houseType)
    }

    /**
     * Posts the building id with the login token to fetch house types. The shared spinner shows
     * during the request, and the adapter is filled on success.
     */
    private fun requestFilterData(
        context: Context,
        filterHouseTypeAdapter: FilterHouseTypeAdapter,
        houseType: String
    ) {
        showLoadingDialog(context)
        val map: HashMap<String, Any> = HashMap();
        map["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(
            UrlConstants.DATA_HOUSETYPES,
            map,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    dismissLoadingDialog()
                    val paramType =
                        object : TypeToken<Result<HouseTypeFilterData>>() {}.type
                    val result = Gson().fromJson<Result<HouseTypeFilterData>>(body, paramType)
                    // Only the exact code "Success" counts. Any other code shows the server's
                    // message in a toast and leaves the grid empty.
                    if (result.code == "Success") {
                        filterHouseTypeAdapter.setData(result.data.houseTypes)
                        // Selection is applied after setData, so it runs against the list just
                        // loaded.
                        filterHouseTypeAdapter.setSelectedItem(houseType)
                    } else {
                        android.widget.Toast.makeText(
                            context,
                            result.message,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A failed request only hides the spinner. The panel stays open with an empty grid
                // and no message.
                override fun onError(throwable: Throwable) {
                    dismissLoadingDialog()
                }

            })
    }

    /**
     * Shows the meter-reading filter layout in the same full-screen, end-anchored window as
     * showFilterDialog, with no views bound and no callback.
     */
    fun showFilterReadingMeterDialog(
        context: Context
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_meter_reading_filter, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        val window = dialog.window
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.gravity = Gravity.END
        window?.attributes = layoutParams
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * rentLimit is "end", "limit" or empty. Reset reports both values as empty strings.
     */
    interface OnFilterTypeSelectedListener {
        fun onFilterTypeSelected(rentLimit: String, houseType: String)
    }

    /**
     * Both methods are called after the dialog has been dismissed.
     */
    interface OnDialogBtnListener {
        fun ok()
        fun cancel()
    }

    /**
     * Receives the trimmed entry, or the two-decimal form in amount mode. It is never called with
     * empty text.
     */
    interface OnInputContentListener {
        fun onInputContent(inputContent: String)
    }
}
