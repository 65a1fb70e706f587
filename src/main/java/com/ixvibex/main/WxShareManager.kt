/*
 * Wraps text, a bitmap or a mini-program bill link into a WXMediaMessage and puts it in a
 * SendMessageToWX.Req addressed to the chat-session scene, then hands it to the shared API object.
 * The two image-bearing paths each shrink a bitmap to a fixed size and pass it through
 * bmpToByteArray to fill thumbData. Every request gets its transaction string from
 * buildTransaction.
 */
package com.ixvibex.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import java.io.ByteArrayOutputStream

/**
 * Builds WeChat share requests and sends them through IxviBexApplication.mWxApi; when that is null
 * every share call does nothing.
 */
object WxShareManager {

    /**
     * 发送文本
     */
    fun shareText(text: String) {
        val textObject = WXTextObject()
        textObject.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObject
        msg.description = text
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("textshare")
        req.message = msg
        // WXSceneSession : 会话
        // WXSceneTimeline : 朋友圈
        // WXSceneFavorite : 收藏
        req.scene = SendMessageToWX.Req.WXSceneSession
        IxviBexApplication.mWxApi?.sendReq(req)
    }

    /**
     * 发送图片
     */
    fun sharePicture(bitmap: Bitmap) {
        val imageObject = WXImageObject(bitmap)
        val wxMediaMessage = WXMediaMessage()
        wxMediaMessage.mediaObject = imageObject
        // Scaled to exactly 150 by 150 whatever the source ratio, so non-square pictures give a
        // stretched thumbnail; the full bitmap still goes in imageObject.
        val thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        wxMediaMessage.thumbData = bmpToByteArray(thumbBitmap)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("imgshareappdata")
        req.message = wxMediaMessage
        req.scene = SendMessageToWX.Req.WXSceneSession
        IxviBexApplication.mWxApi?.sendReq(req)
    }

    /**
     * Encodes as PNG, where the quality argument has no effect, and recycles the passed bitmap, so
     * a caller must not draw or reuse it afterwards; the bytes are taken out of the stream before
     * it is closed.
     */
    private fun bmpToByteArray(bmp: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        bmp.recycle()
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Appends the current epoch milliseconds to the type, so "miniProgram" becomes "miniProgram"
     * followed by that number; a null type yields only the digits.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    fun shareMini(context: Context, billId: String, title: String) {
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_USERNAME" // 小程序原始id
        // The billId is inserted unescaped as the bid query value of the page path.
        miniProgramObj.path = "pages/home/index?bid=$billId" // 小程序页面路径
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = "$title 房屋账单" // 小程序消息title
        msg.description = "打开扫一扫进入佳e租账单中心" // 小程序消息desc
        // The bundled bill artwork resource is decoded and scaled to 430 by 300 for the card
        // thumbnail.
        val thumbBmp = Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(context.resources, R.mipmap.ic_bill_share),
            430, 300, true
        )
        msg.thumbData = bmpToByteArray(thumbBmp)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("miniProgram")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        IxviBexApplication.mWxApi?.sendReq(req)
    }

}
