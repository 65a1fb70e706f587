// Stand-in for com.yzq.zxinglibrary (zxing-android scanner library), which no registry here
// serves: draws a QR code Bitmap with com.google.zxing:core.
package com.yzq.zxinglibrary.encode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object CodeCreator {
    /**
     * A [width] x [height] black-on-white QR code of [content], with [logo], if given, drawn in
     * the middle fifth; null if the content cannot be encoded.
     */
    @JvmStatic
    fun createQRCode(content: String?, width: Int, height: Int, logo: Bitmap?): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            // A logo covers part of the code, so it then gets the highest error correction.
            EncodeHintType.ERROR_CORRECTION to if (logo != null) ErrorCorrectionLevel.H else ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1
        )
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: WriterException) {
            return null
        }
        val pixels = IntArray(width * height) { i -> if (matrix[i % width, i / width]) Color.BLACK else Color.WHITE }
        if (logo != null) {
            // Scaled by nearest pixel into the middle fifth; mostly transparent pixels are skipped.
            val w = width / 5
            val h = height / 5
            val left = (width - w) / 2
            val top = (height - h) / 2
            for (y in 0 until h) for (x in 0 until w) {
                val color = logo.getPixel(x * logo.width / w, y * logo.height / h)
                if (Color.alpha(color) >= 128) pixels[(top + y) * width + left + x] = color
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
