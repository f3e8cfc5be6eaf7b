package com.bytedance.helios.tools.skyeye.ui.adapter

import android.content.Intent
import android.view.View
import com.bytedance.helios.tools.skyeye.ui.model.MethodInfoItem
import com.bytedance.helios.tools.skyeye.ui.view.DetailInfoActivity

/** A call row of the list: opens the detail of its log. */
class ItemClickListener(private val adapter: MethodListAdapter, private val item: MethodInfoItem) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val context = MethodListAdapter.getContext(adapter)
        val intent = Intent(context, DetailInfoActivity::class.java).putExtra("id", item.log?.id ?: 0)
        context.startActivity(intent)
    }
}
