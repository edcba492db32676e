/*
 * The start command of the README: launches MainActivity through WorkerApplication under
 * Robolectric, lets the splash pass to Home, prints the texts on screen and saves a screenshot.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dpaired=true the RingScanner stand-in first reads the pairing QR code and connects.
 */
package sw.programme.intelliworker

import android.bluetooth.BluetoothAdapter
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sw.programme.intelliworker.stub.RingScanner

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {

    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = ComposeDriver.finish(controller)

    @Test
    fun start() {
        // The user has granted what the permission dialog asks for.
        ComposeDriver.grantPermissions()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        ComposeDriver.idle(1500)
        println("On screen: " + ComposeDriver.texts())
        if (System.getProperty("paired") == "true") {
            RingScanner("RING").scan(ComposeDriver.qrText(activity.window.decorView))
            repeat(60) {
                ComposeDriver.idle(16)
                GattHost.run()
            }
        } else {
            // Home opens with the pairing sheet; close it as a user would to see the Device tab.
            ComposeDriver.click("close")
        }
        println("Home: " + ComposeDriver.texts())
        val file = File("target/screenshots/home.png")
        ComposeDriver.screenshot(activity.window.decorView, file)
        println("Screenshot: " + file.absolutePath)
    }
}
