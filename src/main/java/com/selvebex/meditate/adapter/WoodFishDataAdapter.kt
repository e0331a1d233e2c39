/*
 * Binds each SkinListRecord to a single TextView. A title row shows only its name, with no
 * background and no click. A skin row shows its name above a state line, and a tap on it goes to
 * the listener with the row's current position. selectPosition and the notify wrappers let the
 * owner change records in data and redraw.
 */
package com.selvebex.meditate.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvebex.meditate.model.SkinListRecord
import unnamed.OnItemClickListener
import www.cslxmmo.superlflashbright.R

/** The skin grid of the wooden-fish settings: title rows, and skins with their state. */
class WoodFishDataAdapter(private val activity: Activity, mode: Int) : RecyclerView.Adapter<WoodFishDataAdapter.Holder>() {
    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * Null gives an empty grid. onBindViewHolder relies on data being non-null whenever
     * getItemCount is above zero.
     */
    var data: ArrayList<SkinListRecord>? = null
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun refresh() = notifyDataSetChanged()

    fun onItemUpdate(position: Int) = notifyItemChanged(position)

    /**
     * Leaves exactly one record checked. With four records and position 2, index 2 becomes true
     * and 0, 1 and 3 become false. A position outside the list clears them all.
     */
    fun selectPosition(position: Int) {
        data?.forEachIndexed { index, record -> record.isCheck = index == position }
        notifyDataSetChanged()
    }

    override fun getItemCount() = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_wood_fish, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = data!![position]
        val view = holder.textView
        if (record.isTitle) {
            view.text = record.name
            // Holders are recycled, so a holder that last showed a skin would otherwise keep that
            // skin's background and click.
            view.background = null
            view.setOnClickListener(null)
            return
        }
        // Free wins over remaining time. With is_free 1 the row shows the free label whatever
        // leaveTime is. With is_free 0 and leaveTime 15 it shows 15 minutes left. With is_free 0
        // and leaveTime 0 it shows the locked label.
        val state = when {
            record.is_free == 1 -> "免费"
            record.leaveTime > 0 -> "剩余${record.leaveTime}分钟"
            else -> "未解锁"
        }
        view.text = record.name + "\n" + state
        view.setBackgroundResource(R.drawable.mode_bg)
        view.isSelected = record.isCheck
        view.setTextColor(if (record.isCheck) Color.WHITE else Color.parseColor("#333333"))
        // The position is read at tap time, so it stays right after inserts or moves. It is
        // NO_POSITION (-1) if the row was just removed.
        view.setOnClickListener { listener?.onItemClick(record, holder.bindingAdapterPosition) }
    }
}
