package app.work.constraints

import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.ListenableWorker

internal val tag = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Returns true only if this call completed the future, and false if it was already completed.
 */
fun SettableFuture<ListenableWorker.Result>.isNetworkConstraintMet(): Boolean = hasNetworkState()

fun SettableFuture<ListenableWorker.Result>.isBatteryConstraintMet(): Boolean = hasBatteryState()

// Completes the future with a preset worker result
private fun SettableFuture<ListenableWorker.Result>.hasNetworkState() = set(ListenableWorker.Result.failure())

// Completes the future with a preset worker result
private fun SettableFuture<ListenableWorker.Result>.hasBatteryState() = set(ListenableWorker.Result.retry())
