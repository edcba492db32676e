/*
 * Lays out one row of keyboard keys so they fill the given width on a fixed grid of columns.
 * During measurement it splits the width into equal character columns: eleven for the Russian
 * alphabet layout and ten otherwise. Plain keys take one column each, and the space key stretches
 * over the columns left after letters and special keys. Shift, delete, enter and the switch keys
 * share the rest, and equal side padding centres the row. Touches anywhere on the row go to a
 * single child key, and the key touched before is reset when the touch moves to another one.
 */
package sw.programme.intelliworker.nullkeyboard.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import sw.programme.intelliworker.R
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyboardType
import sw.programme.intelliworker.nullkeyboard.type.KeyboardLanguage
import sw.programme.intelliworker.nullkeyboard.util.SettingsUtil

class KeyboardRowView : LinearLayout {

    /**
     * Key that received the previous event; it is reset when a later event lands on a different
     * key.
     */
    private var lastDispatchedKeyView: KeyView? = null

    /**
     * Read only in onMeasure; a null value, as the attribute constructor leaves it, gives ten
     * columns.
     */
    var keyboardType: KeyboardType? = null

    constructor(context: Context) : super(context) {
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        dividerDrawable =
            ContextCompat.getDrawable(context, R.drawable.input_divider_space)
        showDividers = SHOW_DIVIDER_MIDDLE
        // Keys may draw outside their own bounds and outside the row's padding.
        clipChildren = false
        clipToPadding = false
        keyboardType = KeyboardType.ALPHABET
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val keyboardLanguageCode = SettingsUtil.getPreferredKeyboardLanguageValue(context)
        val currentLanguage = KeyboardLanguage.getByCode(keyboardLanguageCode)
        val viewContentTotalColumnCount = run {
            if (keyboardType == KeyboardType.ALPHABET) {
                if (currentLanguage == KeyboardLanguage.RUSSIAN) 11 else 10
            } else {
                10
            }
        }

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)  // Use MeasureSpec to get the size
        // Key height in pixels, for example 40 dp at density 2.75 gives 110.
        val viewContentHeight =
            (KEY_HEIGHT_DP * context.resources.displayMetrics.density).toInt()

        val dividerSpaceDrawable =
            ContextCompat.getDrawable(context, R.drawable.input_divider_space)
        // A missing drawable counts as zero-width dividers.
        val dividerSpaceDrawableWidth = dividerSpaceDrawable?.intrinsicWidth ?: 0

        // Count the children that will be shown
        val children = childCount
        // Only visible keys share the width and get resized.
        var viewContentTotalColumnCountThatWillShow = 0
        for (i in 0 until children) {
            val child = getChildAt(i)
            if (child.visibility != INVISIBLE && child.visibility != GONE) {
                viewContentTotalColumnCountThatWillShow++
            }
        }


        val totalDividers = viewContentTotalColumnCount - 1
        val availableWidthForKey = widthSize - (totalDividers * dividerSpaceDrawableWidth)
        // Integer division: with 1080 px, 10 px dividers and 10 columns, 990 px remain and each
        // column is 99.
        val averageCharacterKeyWidth = availableWidthForKey / viewContentTotalColumnCount

        var totalViewSpecialContentColumnThatWillSpan = 0
        var willHaveViewSpaceContent = false

        // Count the special keys in the row and check for a space key
        for (i in 0 until children) {
            // Every child must be a KeyView, or this cast throws.
            val keyView: KeyView = getChildAt(i) as KeyView
            // Keys without a key object are treated as ordinary character keys.
            val keyType: KeyType = keyView.key?.keyType ?: KeyType.GENERAL

            // Like the count above, this pass counts only the keys that will show.
            if (keyView.visibility == INVISIBLE || keyView.visibility == GONE) continue
            when (keyType) {
                KeyType.SHIFT,
                KeyType.DELETE,
                KeyType.DIGIT_SYMBOL_SWITCH,
                KeyType.ENTER,
                KeyType.DIGIT_SPECIAL_SYMBOL_SWITCH -> {
                    totalViewSpecialContentColumnThatWillSpan++
                }

                KeyType.SPACE -> {
                    willHaveViewSpaceContent = true
                }

                else -> {}
            }
        }

        var totalViewAlphabetContentColumnThatWillSpan =
            viewContentTotalColumnCountThatWillShow -
                    totalViewSpecialContentColumnThatWillSpan
        // The space key is neither a letter nor a special key, so it leaves the letter count.
        if (willHaveViewSpaceContent) {
            totalViewAlphabetContentColumnThatWillSpan-- // Remove the space key width
        }

        // Calculate the width of the view space content based on the adjusted view column span
        val viewContentRemainingWidth =
            availableWidthForKey - (viewContentTotalColumnCount * averageCharacterKeyWidth)
        // Columns left for the space key are all dividers minus one per letter and special key.
        // With only switch, space and enter visible, that is 9 - 0 - 2 = 7.
        val viewSpaceContentColumnSpanDividerCount =
            totalDividers - totalViewAlphabetContentColumnThatWillSpan - totalViewSpecialContentColumnThatWillSpan
        var viewSpecialContentWidth = 0
        var viewSpaceContentWidth = 0
        if (willHaveViewSpaceContent) {
            // Spans those columns plus the dividers between them: 6*10 + 7*99 = 753.
            viewSpaceContentWidth =
                ((viewSpaceContentColumnSpanDividerCount - 1) * dividerSpaceDrawableWidth) + (viewSpaceContentColumnSpanDividerCount * averageCharacterKeyWidth)
        }
        if (totalViewSpecialContentColumnThatWillSpan > 0) {
            // Special keys share what is left after letters, space, visible dividers and the
            // division remainder. With shift, seven letters and delete, that is (1080 - 693 - 80)
            // / 2 = 153.
            viewSpecialContentWidth =
                (widthSize - (totalViewAlphabetContentColumnThatWillSpan * averageCharacterKeyWidth) - viewSpaceContentWidth - ((viewContentTotalColumnCountThatWillShow - 1) * dividerSpaceDrawableWidth) - viewContentRemainingWidth) / 
                        totalViewSpecialContentColumnThatWillSpan
        }

        // Calculate the padding to center the keys
        val leftRightPadding =
            (widthSize - (dividerSpaceDrawableWidth * (viewContentTotalColumnCountThatWillShow - 1)) - (totalViewAlphabetContentColumnThatWillSpan * averageCharacterKeyWidth) - (totalViewSpecialContentColumnThatWillSpan * viewSpecialContentWidth) - viewSpaceContentWidth) / 2

        // Adjust each child's width based on its type
        for (i in 0 until childCount) {
            val keyView: KeyView = getChildAt(i) as KeyView

            if (keyView.visibility != INVISIBLE && keyView.visibility != GONE) {
                val keyParams = keyView.layoutParams
                val keyType = keyView.key?.keyType ?: KeyType.GENERAL
                val keyWidth: Int = when (keyType) {
                    KeyType.SHIFT,
                    KeyType.DELETE,
                    KeyType.DIGIT_SYMBOL_SWITCH,
                    KeyType.ENTER,
                    KeyType.DIGIT_SPECIAL_SYMBOL_SWITCH -> viewSpecialContentWidth

                    KeyType.SPACE -> viewSpaceContentWidth
                    else -> averageCharacterKeyWidth
                }

                // Widths are written into the existing layout params before super.onMeasure
                // measures the children with them. The side padding is half the leftover width:
                // nine letters alone leave 1080 - 80 - 891 = 109, so 54 px go on each side.
                keyParams.width = keyWidth
                keyParams.height = viewContentHeight
            }
        }

        // Set the padding on the KeyboardRowView to center the keys
        setPadding(leftRightPadding, 0, leftRightPadding, 0)

        // Continue with the default behavior for measuring
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the horizontal position picks the key; the event is forwarded with its coordinates
        // unchanged.
        val x = event.x.toInt()

        // Iterate over children and handle touch events
        var cKeyView: KeyView? = null
        for (i in 0..<childCount) {
            val childKeyView = getChildAt(i) as KeyView

            // Take the first visible key whose right edge is at or past the touch point
            if (childKeyView.visibility != INVISIBLE && childKeyView.visibility != GONE) {
                cKeyView = childKeyView
                // If no visible key ends at or to the right of x, the loop ends holding the last
                // visible key.
                if (cKeyView.x + cKeyView.width >= x) {
                    break
                }
            }
        }

        if (cKeyView != null) {
            // When the touch moves onto another key, the key left behind is reset.
            if (lastDispatchedKeyView != null && lastDispatchedKeyView != cKeyView) {
                lastDispatchedKeyView!!.resetView()
            }
            cKeyView.dispatchTouchEvent(event)

            this.lastDispatchedKeyView = cKeyView
        }
        // Always consumes the event, so the row keeps getting the rest of the gesture.
        return true
    }

    override fun performClick(): Boolean {
        // Call the superclass's performClick() method.
        return super.performClick()
    }

    companion object {
        private const val KEY_HEIGHT_DP = 40
    }
}
