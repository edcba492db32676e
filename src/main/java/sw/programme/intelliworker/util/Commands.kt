/*
 * Holds the text commands sent to the device, each ending in a carriage return; led and beep build
 * commands with parameters by concatenation, without checking their arguments.
 */
package sw.programme.intelliworker.util

object Commands {
    const val dev=":DEV?\r"
    const val version="VERSION\r"
    const val pack=":PACK?\r"
    const val checkPSize="#@CHKPSIZE?\r"
    const val update="UPDATE\r"
    const val erase=":ERASE\r"
    val imageCapture="#@109920\r"
    const val downloadMode="#@109997\r"
    const val kernelFirmware="#@RDKV\r"
    const val userFirmware="#@RDUV\r"
    const val settingStep1="#@109802\r"
    const val settingStep2="#@CipherLab10980002013B\r"
    const val settingStep3="#@109995\r"
    fun led(color:String,count:String):String{
        return "#@"+color+"LED,"+count+"\r"
    }
    fun beep(count:String):String{
        return  "#@BEEP,"+count+"\r"
    }
    const val beep ="#@BEEP,01\r"
    const val redLight="#@RLED,01\r"
    const val settingStep4withoutResponse="Mr?\r"
}
