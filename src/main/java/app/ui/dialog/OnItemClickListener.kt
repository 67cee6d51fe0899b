/*
 * Callback that receives the zero-based index of the tapped popup item.
 */
package app.ui.dialog

interface OnItemClickListener{
    fun onItemClick(position: Int)
}
