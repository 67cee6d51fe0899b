/*
 * Call-out task list tab that sends task type 0 with each request.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff.callout

class AllCallOutTaskFragment : CallOutTaskFragment() {

    override fun getTaskType(): Int {
        return 0
    }
}
