/*
 * The NullKeyboard input method service. It builds a KeyboardView and answers its listeners: a
 * tap on a key types into the current field or switches the page or language, Shift's touches go
 * to the view's gesture detector, a pressed letter shows its preview (KeyPreviewBinding) and a
 * long press opens the key's candidates (CandidateKeysBinding). The app sends scans here in
 * SoftwareKeyboard mode as a broadcast of action IME_MESSAGE, which is pasted into the field.
 */
package sw.programme.intelliworker.nullkeyboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.inputmethodservice.InputMethodService
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.TreeSet
import sw.programme.intelliworker.R
import sw.programme.intelliworker.databinding.CandidateKeysBinding
import sw.programme.intelliworker.databinding.KeyPreviewBinding
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyboardType
import sw.programme.intelliworker.nullkeyboard.type.KeyboardLanguage
import sw.programme.intelliworker.nullkeyboard.util.SettingsUtil
import sw.programme.intelliworker.nullkeyboard.view.KeyView
import sw.programme.intelliworker.nullkeyboard.view.KeyboardView
import sw.programme.intelliworker.util.Actions

private val IME_MESSAGE: String = "ADB"

class NullKeyboard : InputMethodService(), View.OnTouchListener, View.OnLongClickListener {

    private var keyboardView: KeyboardView? = null
    private var preview: KeyPreviewBinding? = null
    private var previewPopup: PopupWindow? = null
    private var candidatePopup: PopupWindow? = null

    private val pasteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            currentInputConnection?.commitText(
                intent.getStringExtra(Actions.INTENT_EXTRA_NULLKEYBOARD_PASTE_TEXT) ?: return, 1
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Exported, so that a broadcast from outside the app (e.g. adb) pastes too.
        ContextCompat.registerReceiver(
            this, pasteReceiver, IntentFilter(IME_MESSAGE), ContextCompat.RECEIVER_EXPORTED
        )
    }

    override fun onDestroy() {
        unregisterReceiver(pasteReceiver)
        super.onDestroy()
    }

    override fun onCreateInputView(): View {
        preview = KeyPreviewBinding.inflate(layoutInflater)
        preview!!.previewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, KeyView.PREVIEW_TEXT_SIZE_DP.toFloat())
        previewPopup = PopupWindow(preview!!.root).apply { isTouchable = false }
        keyboardView = KeyboardView(this, this, this)
        return keyboardView!!
    }

    /* Returns false, so the key view's own handling (pressed state, long press) still runs. */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val keyView = v as KeyView
        val keyType = keyView.key?.keyType ?: KeyType.GENERAL
        if (keyType == KeyType.SHIFT) keyboardView?.dispatchShiftTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (keyType == KeyType.GENERAL) showPreview(keyView)
            MotionEvent.ACTION_CANCEL -> previewPopup?.dismiss()
            MotionEvent.ACTION_UP -> {
                previewPopup?.dismiss()
                // After a long press the key's candidates are typed instead of the key.
                if (candidatePopup?.isShowing != true) onKey(keyView, keyType)
            }
        }
        return false
    }

    override fun onLongClick(v: View): Boolean {
        val keyView = v as KeyView
        val candidateKeys = keyView.key?.candidateKeys
        if (candidateKeys.isNullOrEmpty()) return false
        previewPopup?.dismiss()
        showCandidateKeys(keyView, candidateKeys)
        return true
    }

    private fun onKey(keyView: KeyView, keyType: KeyType) {
        val kv = keyboardView ?: return
        when (keyType) {
            KeyType.GENERAL -> type(keyView.text.toString())
            KeyType.DELETE -> currentInputConnection?.deleteSurroundingText(1, 0)
            KeyType.ENTER -> sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
            KeyType.SPACE -> currentInputConnection?.commitText(" ", 1)
            KeyType.DIGIT_SYMBOL_SWITCH -> showPage(
                if (kv.keyboardType == KeyboardType.ALPHABET) KeyboardType.DIGIT_SYMBOL else KeyboardType.ALPHABET
            )
            KeyType.DIGIT_SPECIAL_SYMBOL_SWITCH -> showPage(
                if (kv.keyboardType == KeyboardType.DIGIT_SYMBOL) KeyboardType.SPECIAL_SYMBOL else KeyboardType.DIGIT_SYMBOL
            )
            KeyType.LANGUAGE_SWITCH -> {
                // The next enabled language in seq order, after the last one the first.
                val enabled = TreeSet(Constants.KEYBOARD_LANGUAGE_COMPARATOR)
                SettingsUtil.getKeyboardLanguageValue(this).mapTo(enabled) { KeyboardLanguage.getByCode(it) }
                val current = KeyboardLanguage.getByCode(SettingsUtil.getPreferredKeyboardLanguageValue(this))
                SettingsUtil.setPreferredKeyboardLanguageValue(this, (enabled.higher(current) ?: enabled.first()).code)
                kv.populateKeys()
                kv.updateGeneralKeyViews()
            }
            KeyType.SHIFT -> {}
        }
    }

    /* Commits a typed text; a single Shift lasts for one character, caps lock stays. */
    private fun type(text: String) {
        val kv = keyboardView ?: return
        currentInputConnection?.commitText(text, 1)
        if (kv.isShifted && !kv.isCapsLocked) {
            kv.isShifted = false
            kv.updateFunctionKeyViews()
            kv.updateGeneralKeyViews()
        }
    }

    private fun showPage(keyboardType: KeyboardType) {
        val kv = keyboardView ?: return
        kv.keyboardType = keyboardType
        kv.populateKeys()
        kv.updateFunctionKeyViews()
        kv.updateGeneralKeyViews()
    }

    /* Shows the pressed key's text in a popup of the key's size just above it. */
    private fun showPreview(keyView: KeyView) {
        val popup = previewPopup ?: return
        preview!!.previewText.text = keyView.text
        popup.dismiss()
        popup.width = keyView.width
        popup.height = keyView.height
        popup.showAsDropDown(keyView, 0, -2 * keyView.height)
    }

    /* Shows the candidates above the key, CANDIDATE_KEY_MAX_NUM_PER_ROW a row, and dims the keyboard. */
    private fun showCandidateKeys(keyView: KeyView, candidateKeys: List<String>) {
        val kv = keyboardView ?: return
        val density = resources.displayMetrics.density
        val binding = CandidateKeysBinding.inflate(layoutInflater)
        val padding = (Constants.CANDIDATE_KEY_VIEW_PADDING_DP * density).toInt()
        binding.candidateKeysContainer.setPadding(padding, padding, padding, padding)
        val popup = PopupWindow(binding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val upperCase = kv.keyboardType == KeyboardType.ALPHABET && (kv.isShifted || kv.isCapsLocked)
        for (rowKeys in candidateKeys.chunked(Constants.CANDIDATE_KEY_MAX_NUM_PER_ROW)) {
            val row = LinearLayout(this)
            for (candidateKey in rowKeys) {
                val candidateKeyView = TextView(this)
                candidateKeyView.text = if (upperCase) candidateKey.uppercase() else candidateKey
                candidateKeyView.gravity = Gravity.CENTER
                candidateKeyView.setTextColor(Color.argb(255, 51, 51, 51))
                candidateKeyView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (if (candidateKey in Constants.CANDIDATE_SPECIAL_KEYS) Constants.CANDIDATE_SPECIAL_KEY_TEXT_SIZE_SP
                    else Constants.CANDIDATE_KEY_TEXT_SIZE_SP).toFloat()
                )
                candidateKeyView.background = ContextCompat.getDrawable(this, R.drawable.candidate_key_selected_bg)
                candidateKeyView.setOnClickListener {
                    popup.dismiss()
                    type(candidateKeyView.text.toString())
                }
                row.addView(
                    candidateKeyView, LinearLayout.LayoutParams(
                        (Constants.CANDIDATE_KEY_WIDTH_DP * density).toInt(),
                        (Constants.CANDIDATE_KEY_HEIGHT_DP * density).toInt()
                    )
                )
            }
            binding.candidateKeysContainer.addView(row)
        }
        binding.root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // A touch outside closes the popup without typing.
        popup.isOutsideTouchable = true
        popup.setOnDismissListener { kv.unDimKeyboardView() }
        candidatePopup = popup
        kv.dimKeyboardView()
        popup.showAsDropDown(
            keyView, (keyView.width - binding.root.measuredWidth) / 2,
            -(keyView.height + binding.root.measuredHeight)
        )
    }
}
