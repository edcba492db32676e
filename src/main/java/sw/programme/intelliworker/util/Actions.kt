/*
 * Collects fixed string constants used as intent action and extra names; most share one
 * package-style prefix, while the paste-text names stand alone.
 */
package sw.programme.intelliworker.util

/**
 * Prepending this keeps every internal action unique to the app, e.g. COUNTS becomes the prefix
 * followed by counts, so changing it changes every such action, and senders and receivers must
 * agree on it.
 */
private const val prefix="sw.programme.intelliworker_"

object Actions{
    const val GATT_CONNECTED=prefix+"gatt_connected"
    const val WRITE_DATA= prefix+"write_data"
    const val WRITE_SETTINGS= prefix+"write_settings"
    const val COUNTS=prefix+"counts"
    const val STOP_NOTIFICATION=prefix+"stop_notification"
    const val START_NOTIFICATION=prefix+"start_notification"
    const val READ_FIRMWARE=prefix+"read_firmware"
    const val READ_CHARACTERISTIC=prefix+"read_characteristic"
    const val MSG_DATA = prefix+"msg_data"
    const val READ_BYTES = prefix+"read_bytes"
    const val DISCONNECT_DEVICE = prefix+"disconnect_device"
    const val UPDATE_PERCENTAGE = prefix+"update_percentage"
    const val STOP_FOREGROUND = prefix+"stop_foreground"
    const val START_FOREGROUND = prefix+"start_foreground"
    const val STATUS_MSG = prefix+"status_msg"
    const val UPDATE_QUIT = prefix+"update_quit"
    const val RESET_COUNTS = prefix+"reset_counts"
    const val GATT_DISCONNECTED = prefix+"gatt_disconnected"
    const val GATT_READ_RSSI = prefix+"gatt_read_rssi"
    const val READ_COUNTS = prefix+"read_counts"
    const val CONNECT_DEVICE = prefix+"connect_device"
    const val READ_BATTERY_LEVEL = prefix+"read_battery_level"
    /**
     * These names carry no prefix and must match exactly, including case, the strings used by
     * whatever sends or receives them.
     */
    const val INTENT_ACTION_NULLKEYBOARD_PASTE_TEXT =
        "ADB"
    const val INTENT_EXTRA_NULLKEYBOARD_PASTE_TEXT = "msg"
    const val INTENT_ACTION_CIPHERLAB_PASTE_TEXT = "com.cipherlab.bcreaderime.ACTION_PASTE_TEXT"
    const val INTENT_EXTRA_CIPHERLAB_PASTE_TEXT = "com.cipherlab.bcreaderime.EXTRA_TEXT"
    const val INTENT_EXTRA_CIPHERLAB_KEY_EVENT = "com.cipherlab.bcreaderime.EXTRA_KEY_EVENT"
}
