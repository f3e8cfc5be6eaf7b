package com.bytedance.helios.tools.skyeye.ui.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.bytedance.helios.api.config.SampleRateConfig
import com.bytedance.helios.tools.skyeye.ui.model.SamplerConfigHolder
import com.bytedance.helios.tools.skyeye.utils.JsonUtils
import com.bytedance.ies.jsoneditor.ui.JsonEditView
import com.bytedance.ies.jsoneditor.ui.JsonRecyclerView
import com.bytedance.writer_assistant_flutter.R
import com.google.gson.JsonElement

/* Listeners of the sampler screens. */

/** Opens SamplerRateResultActivity on one of its views: 1 config, 2 resource, 3 api results. */
open class SamplerResultClickListener(private val activity: Activity, private val id: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, SamplerRateResultActivity::class.java).putExtra("id", id))
    }
}

class ConfigClickListener(activity: SamplerRateMainActivity) : SamplerResultClickListener(activity, 1)

class ResourceResultsClickListener(activity: SamplerRateMainActivity) : SamplerResultClickListener(activity, 2)

class ApiResultsClickListener(activity: SamplerRateMainActivity) : SamplerResultClickListener(activity, 3)

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

/** Takes the edited config as a custom one and pushes it; JSON that is no config is refused. */
class UpdateConfigClickListener(private val activity: SamplerRateResultActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val editView = activity.findCachedViewById(R.id.sampler_view) as JsonEditView
        val config = try {
            val json: JsonElement? = if (editView.isTextMode) {
                val text = (editView.findCachedView(R.id.editTextJson) as AppCompatEditText).text.toString()
                editView.gson.fromJson(text, JsonElement::class.java)
            } else {
                (editView.findCachedView(R.id.recyclerViewJson) as JsonRecyclerView).json
            }
            JsonUtils.fromJson(json?.toString(), SampleRateConfig::class.java)
        } catch (e: Exception) {
            null
        }
        if (config == null) {
            Toast.makeText(activity, "Invalid config", Toast.LENGTH_SHORT).show()
            return
        }
        SamplerConfigHolder.setCustomConfig(config)
        SamplerRateResultActivity.updateConfigAndFinish(activity)
    }
}

/** Goes back to the config that was in force before the custom one, and pushes it. */
class ResetConfigClickListener(private val activity: SamplerRateResultActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        SamplerConfigHolder.resetConfig()
        SamplerRateResultActivity.updateConfigAndFinish(activity)
    }
}
