/*
 * Launches CallRecordServiceNoteActivity for a result, passing the record id under
 * CALL_RECORD_ITEM_DATA and the caller's own request code.
 */
package com.qiyukf.desk.ui.main.staff.activity

import android.app.Activity
import android.content.Intent

fun startCallRecordServiceNote(activity: Activity, recordId: Long, requestCode: Int) {
    val intent = Intent(activity, CallRecordServiceNoteActivity::class.java)
    intent.putExtra("CALL_RECORD_ITEM_DATA", recordId)
    activity.startActivityForResult(intent, requestCode)
}
