/*
 * Shows a fixed list of AppOpsRecord entries in a RecyclerView, one text row per record.
 * onCreateViewHolder inflates helios_item_appops into a Holder that caches its text view, and
 * onBindViewHolder fills that view from the record at the same position.
 */
package com.bytedance.helios.tools.skyeye.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.helios.tools.skyeye.ui.data.AppOpsRecord
import com.bytedance.writer_assistant_flutter.R

class AppOpsInfoAdapter(
    private val dataList: List<AppOpsRecord>,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; viewGroup only
        // supplies layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.helios_item_appops, viewGroup, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns Holder.
        val h = holder as Holder
        // Drops the first eight characters of name: a name of exactly eight gives an empty string
        // and a shorter one makes substring throw; e.g. count 3 ends in "called 3 times".
        h.textView.text =
            dataList[position].name.substring(8) + " called " + dataList[position].count + " times"
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text)
    }

}
