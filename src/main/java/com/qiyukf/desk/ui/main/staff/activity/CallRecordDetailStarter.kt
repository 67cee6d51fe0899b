/*
 * Opens CallRecordDetail with the record detail id and a calling flag, which defaults to false.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.content.Context
import android.content.Intent

fun startCallRecordDetail(context: Context?, detailId: Long, isCalling: Boolean = false) {
    // A null context starts nothing.
    if (context == null) return
    val intent = Intent(context, CallRecordDetail::class.java)
    intent.putExtra("CALL_RECORD_DETAIL_ID_TAG", detailId)
    intent.putExtra("CALL_RECORD_IS_CALLING_TAG", isCalling)
    context.startActivity(intent)
}
