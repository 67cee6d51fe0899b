/*
 * Call-out task list tab that sends task type 2 with each request.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff.callout

class CompletedCallOutTaskFragment : CallOutTaskFragment() {

    override fun getTaskType(): Int {
        return 2
    }
}
