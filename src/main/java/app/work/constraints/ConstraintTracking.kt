package app.work.constraints

import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.q_2

internal val tag = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Returns true only if this call completed the future, and false if it was already completed.
 */
fun SettableFuture<q_2.a_2>.isNetworkConstraintMet(): Boolean = hasNetworkState()

fun SettableFuture<q_2.a_2>.isBatteryConstraintMet(): Boolean = hasBatteryState()

// Completes the future with a preset worker result
private fun SettableFuture<q_2.a_2>.hasNetworkState() = set(q_2.a_2.a())

// Completes the future with a preset worker result
private fun SettableFuture<q_2.a_2>.hasBatteryState() = set(q_2.a_2.b())
