/*
 * Stand-in for the QR code generator library, which no reachable registry serves: only the members
 * HomeScreen calls. The encoding itself is done by zxing's QRCodeWriter.
 */
package androidmads.library.qrgenearator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

class QRGEncoder(private val data: String, bundle: Bundle?, type: String, private val dimension: Int) {
    private var colorBlack = Color.BLACK
    private var colorWhite = Color.WHITE

    fun setColorBlack(color: Int) {
        colorBlack = color
    }

    fun setColorWhite(color: Int) {
        colorWhite = color
    }

    /** The QR code of data, dimension pixels square, in the two colours set. */
    val bitmap: Bitmap
        get() {
            val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension)
            val pixels = IntArray(dimension * dimension) { i ->
                if (matrix.get(i % dimension, i / dimension)) colorBlack else colorWhite
            }
            return Bitmap.createBitmap(pixels, dimension, dimension, Bitmap.Config.ARGB_8888)
        }
}
