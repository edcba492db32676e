package sw.programme.intelliworker.util

/**
 * Holds one record's time, date and count as plain strings, with value equality.
 */
data class ActivityRecord(val time:String,val date:String,val counts:String)
