/*
 * Callbacks CurrentCallManager sends to every registered observer as the call progresses.
 */
package com.qiyukf.desk.callmanager

interface CurrentCallObserver {
    fun onDurationChanged(duration: Int)
    fun onRegionChanged(region: String)
    fun onCallStateChanged(state: Int)
    fun onError(code: Int, message: String)
    fun onHangUpReason(reason: String)
}
