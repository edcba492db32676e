/*
 * Builds a fixed grid of five key rows and fills its typing slots from the row list for the
 * current keyboard type: letters for the preferred language, digits and symbols, or special
 * symbols. Rows 0 to 3 have eleven slots each and the bottom row has six. Construction runs
 * initVariables before initUI, because the layout loop places nullKey and the extra-symbol keys
 * that initVariables creates. Touch and long-click handling goes to the listeners passed in; only
 * taps on the Shift key are read here, through a GestureDetector that toggles isShifted and
 * isCapsLocked. After a toggle or a change of keyboardType, populateKeys refills the rows, and the
 * two update methods repaint letter case, the bottom-row symbols and the switch keys from that
 * shared state.
 */
package sw.programme.intelliworker.nullkeyboard.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import sw.programme.intelliworker.R
import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyboardType
import sw.programme.intelliworker.nullkeyboard.keyboard.lang.KBLang
import sw.programme.intelliworker.nullkeyboard.type.KeyboardLanguage
import sw.programme.intelliworker.nullkeyboard.util.SettingsUtil

/**
 * The view has no (Context, AttributeSet) constructor and needs its listeners at construction, so
 * it can only be built in code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class KeyboardView(
    context: Context,
    private val onTouchListener: View.OnTouchListener,
    private val onLongClickListener: View.OnLongClickListener
) :
    FrameLayout(context) {
    /**
     * Holds the five KeyboardRowView children; its last child is always the bottom row with Space,
     * Enter and the switch keys.
     */
    private var keyboardContainer: LinearLayout? = null
    /**
     * Chooses which row list populateKeys uses and which branch the update methods take;
     * initVariables sets it to ALPHABET.
     */
    var keyboardType: KeyboardType? = null

    /**
     * In alphabet mode this single view shows the Shift key, and in the symbol modes it shows the
     * digit/special switch; updateFunctionKeyViews swaps its key.
     */
    private var shiftOrSymbolSwitchKeyView: KeyView? = null
    private var digitSymbolSwitchKeyView: KeyView? = null

    /**
     * Holds the original Shift key so that returning to alphabet mode can put it back on the
     * shared view.
     */
    private var shiftKey: Key? = null
    private var digitSpecialSymbolKey: Key? = null
    /**
     * An empty GENERAL placeholder. Because its type is GENERAL, populateKeys treats any slot
     * holding it as fillable.
     */
    private var nullKey: Key? = null

    var isKeyPressed = false
    /**
     * isShifted and isCapsLocked are read together: upper case is shown when either one is set.
     */
    var isShifted = false
    var isCapsLocked = false

    /**
     * Created only when initUI places the Shift key, so dispatchShiftTouchEvent does nothing
     * before that.
     */
    private var gestureDetector: GestureDetector? = null

    /**
     * Each inner list is one visible row, filled top to bottom into the rows above the bottom row.
     */
    private val digitSymbolKeyRowList = ArrayList<List<Key>>()
    private val digitSpecialSymbolKeyRowList = ArrayList<List<Key>>()
    /**
     * Keys for the bottom row's GENERAL slots: comma and period in the alphabet and digit modes,
     * angle brackets in the special mode.
     */
    private val generalExtraSymbolKeys = ArrayList<Key>()
    private val specialExtraSymbolKeys = ArrayList<Key>()

    /**
     * initUI reads nullKey and generalExtraSymbolKeys, so initVariables must run first.
     */
    init {
        initVariables()
        initUI()
    }

    /* Passes the Shift key's touch events to its gesture detector. */
    fun dispatchShiftTouchEvent(event: MotionEvent) {
        // The detector needs the whole down/up sequence of the Shift key to tell a single tap from
        // a double tap.
        gestureDetector?.onTouchEvent(event)
    }

    /* Updates alphabets and symbols. */
    fun updateGeneralKeyViews() {
        // Only letters change case. For example, a key with character "a" shows "A" when isShifted
        // or isCapsLocked is true and "a" when both are false.
        if (keyboardType == KeyboardType.ALPHABET) {
            val childCount = keyboardContainer!!.childCount
            for (rowChildNo in 0 until childCount) {
                // The casts rely on initUI having added only KeyboardRowView rows and KeyView
                // keys.
                val krwv = keyboardContainer!!.getChildAt(rowChildNo) as KeyboardRowView

                for (keyChildNo in 0 until krwv.childCount) {
                    val kv = krwv.getChildAt(keyChildNo) as KeyView

                    val k: Key? = kv.key
                    val repText: String? = if (!isShifted && !isCapsLocked) k?.character else
                        k?.character?.uppercase()
                    kv.setText(repText)
                }
            }
        }

        // The digit mode reuses the alphabet's comma and period; any other type leaves the bottom
        // row untouched.
        val extraKeys = when (keyboardType) {
            KeyboardType.ALPHABET, KeyboardType.DIGIT_SYMBOL -> generalExtraSymbolKeys
            KeyboardType.SPECIAL_SYMBOL -> specialExtraSymbolKeys
            else -> null
        }

        if (extraKeys != null) {
            // Bottom-row GENERAL slots take extraKeys in order. With the initUI layout, slot 1
            // gets the first key and slot 4 the second; in special mode that is "<" then ">".
            val krv =
                keyboardContainer!!.getChildAt(keyboardContainer!!.childCount - 1) as KeyboardRowView
            var extraKeyIdx = 0
            for (i in 0 until krv.childCount) {
                val kv = krv.getChildAt(i) as KeyView
                val keyType = kv.key?.keyType
                if (keyType == KeyType.GENERAL) {
                    // Stops once every extra key has been placed, so any further GENERAL slots
                    // keep their current key.
                    if (extraKeyIdx > (extraKeys.size - 1)) return
                    val key = extraKeys[extraKeyIdx]
                    kv.key = key
                    kv.setText(key.character)
                    extraKeyIdx++
                }
            }
        }
    }

    /* Swaps out the keys having a special behaviour. */
    fun updateFunctionKeyViews() {
        // The Shift background is chosen with caps lock first, then shift, then the plain state,
        // so a caps-locked keyboard that is also shifted still shows the caps-lock background.
        when (keyboardType) {
            KeyboardType.ALPHABET -> {
                shiftOrSymbolSwitchKeyView!!.key = shiftKey
                // The Shift key shows no text.
                shiftOrSymbolSwitchKeyView!!.setText(null)

                if (isCapsLocked) shiftOrSymbolSwitchKeyView!!.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.key_shift_bg_capitalized)
                )
                else if (isShifted) shiftOrSymbolSwitchKeyView!!.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.key_shift_bg_shifted)
                )
                else shiftOrSymbolSwitchKeyView!!.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.key_shift_bg_custom)
                )

                digitSymbolSwitchKeyView!!.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.key_digi_symbl_switch_bg_custom)
                )
            }

            KeyboardType.DIGIT_SYMBOL, KeyboardType.SPECIAL_SYMBOL -> {
                shiftOrSymbolSwitchKeyView!!.key = digitSpecialSymbolKey
                shiftOrSymbolSwitchKeyView!!.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.key_bg_custom)
                )

                // The background set here depends on which of the two symbol modes is active.
                if (keyboardType == KeyboardType.DIGIT_SYMBOL) shiftOrSymbolSwitchKeyView!!
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.key_special_symbl_bg_custom
                        )
                    )
                else shiftOrSymbolSwitchKeyView!!
                    .setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.key_digi_symbl_switch_bg_custom
                        )
                    )

                // The digit/symbol switch key gets the same background in both symbol modes.
                digitSymbolSwitchKeyView!!
                    .setBackground(
                        ContextCompat
                            .getDrawable(context, R.drawable.key_alphabet_switch_bg_custom)
                    )
            }

            else -> {}
        }
    }

    private fun initVariables() {
        nullKey = Key(KeyType.GENERAL, "")
        keyboardType = KeyboardType.ALPHABET

        // The digit mode has three rows of 10, 10 and 7 keys.
        digitSymbolKeyRowList.add(object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "1"))
                add(Key(KeyType.GENERAL, "2"))
                add(Key(KeyType.GENERAL, "3"))
                add(Key(KeyType.GENERAL, "4"))
                add(Key(KeyType.GENERAL, "5"))
                add(Key(KeyType.GENERAL, "6"))
                add(Key(KeyType.GENERAL, "7"))
                add(Key(KeyType.GENERAL, "8"))
                add(Key(KeyType.GENERAL, "9"))
                add(Key(KeyType.GENERAL, "0"))
            }
        })

        digitSymbolKeyRowList.add(object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "@"))
                add(Key(KeyType.GENERAL, "#"))
                add(Key(KeyType.GENERAL, "$"))
                add(Key(KeyType.GENERAL, "_"))
                add(Key(KeyType.GENERAL, "&"))
                add(Key(KeyType.GENERAL, "-"))
                add(Key(KeyType.GENERAL, "+"))
                add(Key(KeyType.GENERAL, "("))
                add(Key(KeyType.GENERAL, ")"))
                add(Key(KeyType.GENERAL, "/"))
            }
        })

        digitSymbolKeyRowList.add(object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "*"))
                add(Key(KeyType.GENERAL, "\""))
                add(Key(KeyType.GENERAL, "'"))
                add(Key(KeyType.GENERAL, ":"))
                add(Key(KeyType.GENERAL, ";"))
                add(Key(KeyType.GENERAL, "!"))
                add(Key(KeyType.GENERAL, "?"))
            }
        })

        // The special mode also has three rows of 10, 10 and 7 keys, so it hides the same top row
        // as the digit mode.
        digitSpecialSymbolKeyRowList.add(object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "~"))
                add(Key(KeyType.GENERAL, "`"))
                add(Key(KeyType.GENERAL, "|"))
                add(Key(KeyType.GENERAL, "•"))
                add(Key(KeyType.GENERAL, "√"))
                add(Key(KeyType.GENERAL, "π"))
                add(Key(KeyType.GENERAL, "÷"))
                add(Key(KeyType.GENERAL, "×"))
                add(Key(KeyType.GENERAL, "¶"))
                add(Key(KeyType.GENERAL, "∆"))
            }
        })

        digitSpecialSymbolKeyRowList.add(object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "£"))
                add(Key(KeyType.GENERAL, "¢"))
                add(Key(KeyType.GENERAL, "€"))
                add(Key(KeyType.GENERAL, "¥"))
                add(Key(KeyType.GENERAL, "^"))
                add(Key(KeyType.GENERAL, "°"))
                add(Key(KeyType.GENERAL, "="))
                add(Key(KeyType.GENERAL, "{"))
                add(Key(KeyType.GENERAL, "}"))
                add(Key(KeyType.GENERAL, "\\"))
            }
        })

        digitSpecialSymbolKeyRowList.add(object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "%"))
                add(Key(KeyType.GENERAL, "©"))
                add(Key(KeyType.GENERAL, "®"))
                add(Key(KeyType.GENERAL, "™"))
                add(Key(KeyType.GENERAL, "✓"))
                add(Key(KeyType.GENERAL, "["))
                add(Key(KeyType.GENERAL, "]"))
            }
        })

        // Placed on the shared Shift view in both symbol modes.
        digitSpecialSymbolKey = Key(KeyType.DIGIT_SPECIAL_SYMBOL_SWITCH, "")

        generalExtraSymbolKeys.add(Key(KeyType.GENERAL, ","))
        // The period key is built with a third argument, a list of alternative strings; the comma
        // key is built without one.
        generalExtraSymbolKeys.add(Key(KeyType.GENERAL, ".", object : ArrayList<String>() {
            init {
                add("@")
                add("#")
                add("%")
                add("&")
                add("-")
                add("+")
                add("\"")
                add("'")
                add("(")
                add(")")
                add("/")
                add(",")
                add("!")
                add("?")
                add(":")
                add(";")
            }
        }))

        specialExtraSymbolKeys.add(Key(KeyType.GENERAL, "<"))
        specialExtraSymbolKeys.add(Key(KeyType.GENERAL, ">"))
    }

    private fun initUI() {
        // The layout is inflated with no parent and then added to this frame as its only child.
        val keyboardView = inflate(context, R.layout.keyboard, null) as FrameLayout
        addView(keyboardView)

        keyboardContainer = keyboardView.findViewById(R.id.keyboardContainer)
        keyboardContainer!!.setBackground(ContextCompat.getDrawable(context, R.drawable.keyboard_bg))

        // Set dividers between rows.
        keyboardContainer!!.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.input_divider_space))
        keyboardContainer!!.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)

        // Start with the keyboard undimmed.
        setKeyboardViewAlpha(0)

        // Row 3 has Shift at slot 0 and Delete at slot 10, leaving nine GENERAL slots. Rows 0 to 2
        // have eleven GENERAL slots. Row 4 has its six fixed keys. The row index is stored as the
        // row's tag.
        for (i in 0..4) {
            val keyboardRowView = KeyboardRowView(context)
            keyboardRowView.setTag(i)
            var keyNumConstraint = 11
            if (i == 4) keyNumConstraint = 6

            for (j in 0 until keyNumConstraint) {
                // Every GENERAL slot starts with the same nullKey instance until populateKeys
                // replaces it.
                var key = nullKey
                if (i == 3) {
                    if (j == 0) key = Key(KeyType.SHIFT, "")
                    else if (j == 10) key = Key(KeyType.DELETE, "")

                } else if (i == 4) {
                    when (j) {
                        0 -> key = Key(KeyType.DIGIT_SYMBOL_SWITCH, "")
                        // Slots 1 and 4 hold the comma and period key objects themselves, so they
                        // are GENERAL slots that updateGeneralKeyViews rewrites.
                        1 -> key = generalExtraSymbolKeys[0]

                        2 -> key = Key(KeyType.LANGUAGE_SWITCH, "")
                        3 -> key = Key(KeyType.SPACE, "")
                        4 -> key = generalExtraSymbolKeys[1]
                        5 -> key = Key(KeyType.ENTER, "")
                    }
                }
                val keyView = KeyView(key, context)

                keyView.setOnTouchListener(onTouchListener)
                keyView.setOnLongClickListener(onLongClickListener)

                keyboardRowView.addView(keyView)

                val keyType = key?.keyType
                // The Shift key registers itself as shiftKey and as the shared switch view, and it
                // gets the gesture detector.
                if (keyType == KeyType.SHIFT) {
                    shiftKey = key
                    shiftOrSymbolSwitchKeyView = keyView
                    gestureDetector = GestureDetector(context, KeyGestureListener(keyView))
                } else if (keyType == KeyType.DIGIT_SYMBOL_SWITCH)
                    digitSymbolSwitchKeyView = keyView
            }

            keyboardContainer!!.addView(keyboardRowView)
        }

        // Fills the grid once for the starting ALPHABET type.
        populateKeys()
    }

    fun populateKeys() {
        /*  Make the keyboard layout have the user selected language on start. */
        val kbl = KeyboardLanguage.getByCode(SettingsUtil.getPreferredKeyboardLanguageValue(context))

        val keyRowList = when (keyboardType) {
            KeyboardType.ALPHABET -> KBLang.valueOf(kbl).alphabetKeyRowList
            KeyboardType.DIGIT_SYMBOL -> digitSymbolKeyRowList
            KeyboardType.SPECIAL_SYMBOL -> digitSpecialSymbolKeyRowList
            else -> null
        }

        // This is the index of the bottom row (4), which is never filled from the list.
        val keyboardRowViewCount = keyboardContainer?.childCount?.let { it - 1 }
        val listSize = keyRowList?.size
        var firstVisibleRow = 0

        // A shorter list is aligned to the bottom. For example, a 3-row symbol list gives
        // firstVisibleRow 4 - 3 = 1: row 0 is hidden and rows 1 to 3 are filled. A list of four or
        // more rows makes all five rows visible, with firstVisibleRow 0.
        if (listSize!! < keyboardRowViewCount!!) {
            firstVisibleRow = keyboardRowViewCount - listSize

            for (j in 0 until firstVisibleRow)
                (keyboardContainer!!.getChildAt(j) as KeyboardRowView).visibility = View.GONE
        } else {
            // The inclusive range covers all five rows, bottom row included.
            for (j in 0..keyboardRowViewCount)
                (keyboardContainer!!.getChildAt(j) as KeyboardRowView).visibility = View.VISIBLE
        }

        // List row n fills view row n + firstVisibleRow.
        for (currentViewsRowNum in 0 until listSize) {
            val currentKeyViewRow = keyRowList!![currentViewsRowNum]
            val tempKeyboardRowView =
                keyboardContainer!!.getChildAt(currentViewsRowNum + firstVisibleRow) as KeyboardRowView
            var currentKeyNum = 0

            for (viewNumInRow in 0 until tempKeyboardRowView.childCount) {
                val keyView = tempKeyboardRowView.getChildAt(viewNumInRow) as KeyView

                // Only manipulate general typing keys.
                if (keyView.key?.keyType == KeyType.GENERAL) {
                    // Extra GENERAL slots are reset to nullKey and hidden. For example, the 7-key
                    // symbol row in view row 3 fills seven of its nine GENERAL slots and hides
                    // two. Because nullKey stays GENERAL, a later call can refill and show those
                    // slots again.
                    if (currentKeyNum > currentKeyViewRow.size - 1) {
                        keyView.key = nullKey
                        keyView.visibility = View.GONE
                        continue
                    }
                    val currentKey = currentKeyViewRow[currentKeyNum]
                    keyView.key = currentKey
                    keyView.setText(currentKey.character)
                    keyView.visibility = View.VISIBLE
                    keyView.updateUI()
                    currentKeyNum++
                }
            }
            // Each filled row is told the current type before it is redrawn.
            tempKeyboardRowView.keyboardType = keyboardType
            tempKeyboardRowView.invalidate()
        }

        // The last row's Space key needs an update right away.
        val krv =
            keyboardContainer!!.getChildAt(keyboardContainer!!.childCount - 1) as KeyboardRowView
        for (i in 0 until krv.childCount) {
            val kv = krv.getChildAt(i) as? KeyView
            if (kv?.key?.keyType == KeyType.SPACE) {
                kv.updateUI()
                break
            }
        }
    }

    /**
     * Dimming sets the container foreground alpha to 180 of 255, and undimming sets it back to 0.
     */
    fun dimKeyboardView() = setKeyboardViewAlpha(180)
    fun unDimKeyboardView() = setKeyboardViewAlpha(0)

    private fun setKeyboardViewAlpha(alpha: Int) {
        // Without a foreground drawable the call does nothing.
        keyboardContainer?.foreground?.setAlpha(alpha)
    }

    // Handles touch events on the shift key.
    inner class KeyGestureListener(private val keyView: KeyView) :
        GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A key with no type counts as GENERAL, so taps on it change nothing.
            val keyType = keyView.key?.keyType ?: KeyType.GENERAL
            if (keyType == KeyType.SHIFT) {
                // A single tap shifts once; if already shifted or caps-locked, it clears both.
                if (!isShifted && !isCapsLocked)
                    // GestureDetector also reports the first tap of a double tap here. From the
                    // plain state, a double tap first sets isShifted and then turns on
                    // isCapsLocked. From caps lock, the first tap clears both flags and the double
                    // tap then turns caps lock back on.
                    isShifted = true
                else {
                    isShifted = false
                    isCapsLocked = false
                }
                updateFunctionKeyViews()
                updateGeneralKeyViews()
            }
            return super.onSingleTapUp(e)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val keyType = keyView.key?.keyType ?: KeyType.GENERAL
            if (keyType == KeyType.SHIFT) {
                // This toggles only caps lock; isShifted keeps whatever the preceding single tap
                // set.
                isCapsLocked = !isCapsLocked
                updateFunctionKeyViews()
                updateGeneralKeyViews()
            }
            return super.onDoubleTap(e)
        }
    }
}
