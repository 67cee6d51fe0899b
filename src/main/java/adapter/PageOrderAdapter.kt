/*
 * Lists page names in a RecyclerView, each with up and down arrows for reordering. The adapter
 * never moves items itself. An arrow click reports the current and target positions to the
 * OnItemCheckedListener with a third argument of true. Reordering pageNames, which is shared by
 * reference, and refreshing the list are left to that callback.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qiyukf.desk.R
import app.callback.OnItemCheckedListener

class PageOrderAdapter(private val context: Context?, private val pageNames: MutableList<String>, private val orderCallback: OnItemCheckedListener) : RecyclerView.Adapter<PageOrderAdapter.PageOrderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageOrderViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_iframe_page_order, parent, false)
        return PageOrderViewHolder(itemView)
    }

    /**
     * Arrow visibility depends on the row's place in the list. For example, with 3 names, row 0
     * shows only the down arrow, row 1 shows both and row 2 shows only the up arrow. With a single
     * name, position 0 takes the first branch and both arrows are hidden.
     */
    override fun onBindViewHolder(holder: PageOrderViewHolder, position: Int) {
        holder.tabNameView.text = pageNames[position]

        if (position == 0) {
            holder.moveTopIcon.visibility = View.GONE
            holder.moveBottomIcon.visibility = if (pageNames.size > 1) View.VISIBLE else View.GONE
        } else if (position == pageNames.size - 1) {
            holder.moveTopIcon.visibility = View.VISIBLE
            holder.moveBottomIcon.visibility = View.GONE
        } else {
            holder.moveTopIcon.visibility = View.VISIBLE
            holder.moveBottomIcon.visibility = View.VISIBLE
        }
        // The lambdas capture the position from bind time, so the callback gets that value until
        // the row is bound again.
        holder.moveTopIcon.setOnClickListener {
            onMoveUpClick(position)
        }
        holder.moveBottomIcon.setOnClickListener {
            onMoveDownClick(position)
        }
    }

    private fun onMoveUpClick(position: Int) {
        // Position 2 reports (2, 1, true). The up arrow is hidden on row 0, so the target is never
        // negative.
        orderCallback.onItemChecked(position, position - 1, true)
    }

    private fun onMoveDownClick(position: Int) {
        // The down arrow is hidden on the last row, so the target never passes size - 1.
        orderCallback.onItemChecked(position, position + 1, true)
    }

    override fun getItemCount(): Int {
        return pageNames.size
    }

    /**
     * The !! makes a layout without these ids fail as soon as the holder is created.
     */
    class PageOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tabNameView: TextView = itemView.findViewById(R.id.tv_iframe_page_tab_name)!!
        val moveTopIcon: ImageView = itemView.findViewById(R.id.iv_move_top)!!
        val moveBottomIcon: ImageView = itemView.findViewById(R.id.iv_move_bottom)!!
    }
}
