/*
 * Call-out task list tab that sends task type 1 with each request.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff.callout

class PendingCallOutTaskFragment : CallOutTaskFragment() {

    override fun getTaskType(): Int {
        return 1
    }
}
