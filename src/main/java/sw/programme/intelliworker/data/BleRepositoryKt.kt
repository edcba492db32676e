/*
 * Declares the log tag used by BleRepository's logging.
 */
@file:JvmName("BleRepositoryKt")

package sw.programme.intelliworker.data

const val TAG = "BleRepository"
