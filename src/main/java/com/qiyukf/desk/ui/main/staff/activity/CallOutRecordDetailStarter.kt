/*
 * Launches CallOutRecordDetail for a result, passing the phone number, record detail id, call-out
 * task id and status as extras.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

fun startCallOutRecordDetail(
    context: Context?,
    phoneNumber: String,
    callRecordDetailId: Long,
    callOutTaskId: Long,
    callOutStatus: Int
) {
    val intent = Intent(context, CallOutRecordDetail::class.java)
    intent.putExtra("PHONE", phoneNumber)
    intent.putExtra("CALL_RECORD_DETAIL_ID_TAG", callRecordDetailId)
    intent.putExtra("CALL_OUT_TASK_ID_TAG", callOutTaskId)
    intent.putExtra("CALL_OUT_STATUS_TAG", callOutStatus)
    // Only an Activity can start for a result, so any other or null context launches nothing.
    if (context is Activity) {
        context.startActivityForResult(intent, 17)
    }
}
