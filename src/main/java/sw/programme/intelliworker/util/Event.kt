/*
 * Wraps a value posted through LiveData, such as BleViewModel's list updates.
 */
package sw.programme.intelliworker.util

class Event<out T>(val content: T)
