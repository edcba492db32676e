/*
 * The app's accessibility service; MainActivity looks for it among the enabled services.
 */
package sw.programme.intelliworker

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

class DataAccessibilityService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }
}
