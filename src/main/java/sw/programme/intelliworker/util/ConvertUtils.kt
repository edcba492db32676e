/*
 * Byte conversions for the data read from NFC tags.
 */
package sw.programme.intelliworker.util

object ConvertUtils {
    /** Two upper-case hex digits per byte, e.g. [0x05, 0x09] gives "0509". */
    fun bytesToHex(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2)
        for (byte in bytes) {
            builder.append(String.format("%02X", byte))
        }
        return builder.toString()
    }
}
