/*
 * Declares the shared-preferences file name for stored device information.
 */
@file:JvmName("InformationManagerKt")

package sw.programme.intelliworker.data

const val PREFERENCE_NAME = "DeviceInformation"
