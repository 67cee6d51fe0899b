/*
 * Callback reporting that the item at a position changed its checked state, with an integer flag.
 */
package app.callback

interface OnItemCheckedListener {
    fun onItemChecked(flag: Int, position: Int, bChecked: Boolean)
}
