/*
 * Drives the NullKeyboard input method as a user would: taps on its key views type into an
 * EditText of an activity, and the "ADB" broadcast pastes into it.
 */
package sw.programme.intelliworker.nullkeyboard

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import sw.programme.intelliworker.R
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType
import sw.programme.intelliworker.nullkeyboard.view.KeyView

@RunWith(RobolectricTestRunner::class)
class NullKeyboardTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own focused activity and
     * EditText; time is the event clock that touch advances.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
    private val editText = EditText(activity)
    private lateinit var keyboard: View
    private var time = SystemClock.uptimeMillis()

    @Before
    fun setUp() {
        // The input view is placed under the EditText and the field is focused before startInput
        // binds the keyboard to its input connection, through which key taps commit text.
        val service = Robolectric.buildService(NullKeyboard::class.java).create().get()
        keyboard = service.onCreateInputView()
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(editText)
            addView(keyboard)
        })
        editText.requestFocus()
        val info = EditorInfo()
        (service.onCreateInputMethodInterface() as InputMethod).startInput(editText.onCreateInputConnection(info), info)
        idle()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * With 0 ms only tasks already due run; a positive ms moves the clock, so delayed tasks such
     * as a long press fire.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Depth first: the view itself, then each child's subtree in order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Only KeyViews that are shown count, so keys on pages that are hidden are skipped; first
     * throws if none matches.
     */
    private fun key(text: String) = views(keyboard).first { it is KeyView && it.isShown && it.text.toString() == text }
    private fun key(type: KeyType) = views(keyboard).first { it is KeyView && it.isShown && it.key?.keyType == type }

    /* A text shown in a popup window (preview or candidates), or null. */
    private fun popupText(text: String): View? = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views
        .filter { it !== activity.window.decorView }.flatMap { views(it) }.firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    /**
     * Each event uses time for both its down time and event time and lands at (1, 1) inside the
     * view; time moves 10 ms afterwards.
     */
    private fun touch(v: View, action: Int) =
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1f, 1f, 0)).also { time += 10 }

    /**
     * By default 1000 ms pass before the down, and down and up are 10 ms apart.
     */
    private fun tap(v: View, gap: Long = 1000) {
        time += gap
        touch(v, MotionEvent.ACTION_DOWN)
        touch(v, MotionEvent.ACTION_UP)
        idle()
    }

    @Test
    fun typesLettersShiftCapsLockDeleteSpaceAndEnter() {
        tap(key("h")); tap(key("i"))
        tap(key(KeyType.SHIFT)); tap(key("H")); tap(key("i"))
        // The second Shift comes 100 ms after the first, giving "OKX" in capitals, while a single
        // Shift capitalises only the next letter; Delete then removes the X, giving "hiHiOK \n".
        tap(key(KeyType.SHIFT)); tap(key(KeyType.SHIFT), 100)
        tap(key("O")); tap(key("K")); tap(key("X"))
        tap(key(KeyType.DELETE)); tap(key(KeyType.SPACE)); tap(key(KeyType.ENTER))
        assertEquals("hiHiOK \n", editText.text.toString())
    }

    @Test
    fun aTouchSlidingFromTheRowsEdgeOntoAKeyTypesThatKey() {
        val s = key("s")
        val row = s.parent as View
        fun touch(action: Int, x: Float) = row.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 1f, 0))
        // The down lands at x = 1, the row's left edge, and the up at the centre of "s" in the
        // row's coordinates, since s.x is measured in its parent.
        touch(MotionEvent.ACTION_DOWN, 1f)
        touch(MotionEvent.ACTION_UP, s.x + s.width / 2)
        idle()
        assertEquals("s", editText.text.toString())
    }

    @Test
    fun switchesBetweenLetterAndSymbolPages() {
        tap(key(KeyType.DIGIT_SYMBOL_SWITCH)); tap(key("1"))
        tap(key(KeyType.DIGIT_SPECIAL_SYMBOL_SWITCH)); tap(key("π"))
        tap(key(KeyType.DIGIT_SPECIAL_SYMBOL_SWITCH)); tap(key("2"))
        tap(key(KeyType.DIGIT_SYMBOL_SWITCH)); tap(key("q"))
        assertEquals("1π2q", editText.text.toString())
    }

    @Test
    fun languageSwitchMovesToNextEnabledLanguage() {
        // commit() writes "de" and "en" before any tap; the KeyView held here changes its label in
        // place, reading "z" after one switch and "y" again after the second.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putStringSet(activity.getString(R.string.settings_key_keyboard_language), setOf("de", "en")).commit()
        val y = key("y") as KeyView
        tap(key(KeyType.LANGUAGE_SWITCH))
        assertEquals("z", y.text.toString())
        tap(key(KeyType.LANGUAGE_SWITCH))
        assertEquals("y", y.text.toString())
    }

    @Test
    fun pressShowsPreviewAndLongPressOffersCandidates() {
        val e = key("e")
        // Holding the key for 1000 ms before lifting turns the press into a long press; on release
        // the preview closes and candidates such as "é" remain until one is clicked.
        touch(e, MotionEvent.ACTION_DOWN)
        assertNotNull(popupText("e"))
        idle(1000)
        touch(e, MotionEvent.ACTION_UP)
        assertNull(popupText("e"))
        popupText("é")!!.performClick()
        assertEquals("é", editText.text.toString())
        assertNull(popupText("é"))
    }

    @Test
    fun adbBroadcastPastesIntoTheField() {
        // The "ADB" broadcast's "msg" extra is inserted into the bound field as it stands.
        activity.sendBroadcast(Intent("ADB").putExtra("msg", "4006381333931"))
        idle()
        assertEquals("4006381333931", editText.text.toString())
    }
}
