/*
 * A chat action carrying a mutable count with a capped display string.
 */
package com.qiyukf.desk.ui.chat.actions

abstract class CountAction(iconResId: Int, titleId: Int, var count: Int) :
    ChatAction(iconResId, titleId) {

    /**
     * For example, 150 gives "99" and 5 gives "5"; negative values pass through unchanged.
     */
    val countStr: String
        get() = if (count == 0) {
            "0"
        } else if (count >= 99) {
            "99"
        } else {
            count.toString()
        }
}
