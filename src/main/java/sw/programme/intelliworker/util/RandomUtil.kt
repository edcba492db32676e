/*
 * Random texts, such as the scanner name in the pairing QR code.
 */
package sw.programme.intelliworker.util

import kotlin.random.Random

object RandomUtil {
    private const val CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    /** Returns length characters drawn at random from upper-case letters and digits. */
    fun generateRandomText(length: Int): String {
        return (1..length).map { CHARACTERS[Random.nextInt(CHARACTERS.length)] }.joinToString("")
    }
}
