/*
 * Shows a screen where a user can switch five boolean flags on or off for each monitored API in
 * DataManager.apiConfigs, and can read each API's call count. Five header switches each set one
 * flag on every config. The RecyclerView rows, built by ApiConfigAdapter, each set a flag on a
 * single config. Both paths call DataManager.updateApiConfigs and then update the other side. A
 * header switch shows as checked only while every config has its flag set, and each row listener
 * recomputes that state after a change, with the header listener detached. The adapter keeps its
 * own sorted list of the same ApiConfig objects, so edits made through rows are visible in
 * DataManager.apiConfigs, and a spinner re-sorts that list by name or by count.
 */
package com.bytedance.privtrust.sensitive.api.testTool.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtrust.sensitive.api.R
import com.bytedance.privtrust.sensitive.api.testTool.data.ApiConfig
import com.bytedance.privtrust.sensitive.api.testTool.data.DataManager
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class ApiConfigActivity : AppCompatActivity() {

    /**
     * Null until initRecycleView runs, so the header listeners and the reset button reach it
     * through ?. and skip the row refresh before then.
     */
    private var adapter: ApiConfigAdapter? = null
    /**
     * The header listeners are kept in fields so that row listeners in ApiConfigAdapter can detach
     * them and attach them again while setting a header's checked state from code.
     */
    private var switchMonitorListener: CompoundButton.OnCheckedChangeListener? = null
    private var switchInterceptListener: CompoundButton.OnCheckedChangeListener? = null
    private var switchLogListener: CompoundButton.OnCheckedChangeListener? = null
    private var switchToastListener: CompoundButton.OnCheckedChangeListener? = null
    private var switchResetListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * initSwitch runs before initRecycleView, so the header states are assigned while adapter is
     * still null. Each isChecked is set before its listener is attached, so the initial value does
     * not write a flag to every config.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Each lifecycle callback reports to ActivityTracer before it delegates to the superclass.
        ActivityTracer.onActivityCreated(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_api_config)
        initSwitch()
        initButton()
        initRecycleView()
        initSpinner()
    }

    override fun onDestroy() {
        ActivityTracer.onActivityDestroyed(this)
        super.onDestroy()
    }

    override fun onPause() {
        ActivityTracer.onActivityPaused(this)
        super.onPause()
    }

    override fun onResume() {
        ActivityTracer.onActivityResumed(this)
        super.onResume()
    }

    override fun onStart() {
        ActivityTracer.onActivityStarted(this)
        super.onStart()
    }

    override fun onStop() {
        ActivityTracer.onActivityStopped(this)
        super.onStop()
        // When the transition optimizer is active, force a pre-draw pass on the decor view, ignoring any failure
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {
                }
            }
        }
    }

    private fun initButton() {
        // Sets totalCount to zero on every config and clears the event list, saving both through
        // DataManager before the refresh. Rows redraw showing 0 because the adapter shares the
        // same ApiConfig objects. The order is not re-sorted, so a count-sorted view keeps its old
        // order until the spinner is used again.
        findViewById<Button>(R.id.btnReset).setOnClickListener {
            DataManager.apiConfigs.forEach {
                it.totalCount = 0
            }
            DataManager.updateApiConfigs()
            DataManager.apiEvents.clear()
            DataManager.updateApiEvents()
            adapter?.notifyDataSetChanged()
            DataManager.toastMessage("数据已重置")
        }
    }

    private fun initSwitch() {
        // Checked only when no config has isMonitor false. With flags [true, false], find returns
        // the second config and the switch starts off. An empty list gives checked.
        findViewById<SwitchCompat>(R.id.switchMonitor).isChecked =
            (DataManager.apiConfigs.find { !it.isMonitor } == null)
        // Turning the header on or off overwrites isMonitor on every config, saves the list and
        // redraws all rows. The same pattern repeats below for isIntercept, isLog, isToast and
        // isResetTotalCount.
        switchMonitorListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            DataManager.apiConfigs.forEach {
                it.isMonitor = isChecked
            }
            DataManager.updateApiConfigs()
            adapter?.notifyDataSetChanged()
        }
        findViewById<SwitchCompat>(R.id.switchMonitor)
            .setOnCheckedChangeListener(switchMonitorListener)
        // Uses the same rule as switchMonitor, applied to isIntercept: the switch is on only if no
        // config has the flag off.
        findViewById<SwitchCompat>(R.id.switchIntercept).isChecked =
            (DataManager.apiConfigs.find { !it.isIntercept } == null)
        switchInterceptListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            DataManager.apiConfigs.forEach {
                it.isIntercept = isChecked
            }
            DataManager.updateApiConfigs()
            adapter?.notifyDataSetChanged()
        }
        findViewById<SwitchCompat>(R.id.switchIntercept)
            .setOnCheckedChangeListener(switchInterceptListener)
        findViewById<SwitchCompat>(R.id.switchLog).isChecked =
            (DataManager.apiConfigs.find { !it.isLog } == null)
        switchLogListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            DataManager.apiConfigs.forEach {
                it.isLog = isChecked
            }
            DataManager.updateApiConfigs()
            adapter?.notifyDataSetChanged()
        }
        findViewById<SwitchCompat>(R.id.switchLog).setOnCheckedChangeListener(switchLogListener)
        findViewById<SwitchCompat>(R.id.switchToast).isChecked =
            (DataManager.apiConfigs.find { !it.isToast } == null)
        switchToastListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            DataManager.apiConfigs.forEach {
                it.isToast = isChecked
            }
            DataManager.updateApiConfigs()
            adapter?.notifyDataSetChanged()
        }
        findViewById<SwitchCompat>(R.id.switchToast).setOnCheckedChangeListener(switchToastListener)
        findViewById<SwitchCompat>(R.id.switchReset).isChecked =
            (DataManager.apiConfigs.find { !it.isResetTotalCount } == null)
        switchResetListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            DataManager.apiConfigs.forEach {
                it.isResetTotalCount = isChecked
            }
            DataManager.updateApiConfigs()
            adapter?.notifyDataSetChanged()
        }
        findViewById<SwitchCompat>(R.id.switchReset)
            .setOnCheckedChangeListener(switchResetListener)
    }

    private fun initRecycleView() {
        // Copies the list so that sorting does not reorder DataManager.apiConfigs. The copy holds
        // the same ApiConfig references, so row edits still reach DataManager.
        val apiConfigs = DataManager.apiConfigs.toMutableList()
        // Case-insensitive order puts "A.y" before "b.X", which plain String ordering would
        // reverse. This matches spinner position 0.
        apiConfigs.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.classMethodName })
        findViewById<RecyclerView>(R.id.rvConfigs).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvConfigs).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        // The adapter receives the activity so rows can reach the header switches and their
        // listener fields.
        adapter = ApiConfigAdapter(this, apiConfigs)
        findViewById<RecyclerView>(R.id.rvConfigs).adapter = adapter
    }

    private fun initSpinner() {
        // The order of these entries must match the when branches in onItemSelected.
        val descArr = arrayOf("名称顺序", "次数顺序", "次数倒序")
        val spnAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, descArr)
        spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spnSortType).adapter = spnAdapter
        findViewById<Spinner>(R.id.spnSortType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Positions follow descArr: 0 sorts by classMethodName, 1 sorts by totalCount
                    // ascending and 2 sorts descending. For example, counts 3, 0, 5 become 0, 3, 5
                    // and 5, 3, 0. sortedBy is stable, so configs with equal counts keep their
                    // DataManager order.
                    when (position) {
                        0 -> {
                            val apiConfigs = DataManager.apiConfigs.toMutableList()
                            apiConfigs.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.classMethodName })
                            adapter?.notify(apiConfigs)
                        }
                        1 -> {
                            val apiConfigs = DataManager.apiConfigs.sortedBy { it.totalCount }
                            adapter?.notify(apiConfigs)
                        }
                        2 -> {
                            val apiConfigs =
                                DataManager.apiConfigs.sortedByDescending { it.totalCount }
                            adapter?.notify(apiConfigs)
                        }
                    }
                }

                // When nothing is selected, the current order is kept.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Binds each ApiConfig to a row with three labels and five switches. The apiConfigs list is
     * replaced as a whole by notify and is never edited in place.
     */
    class ApiConfigAdapter(private val activity: ApiConfigActivity, var apiConfigs: List<ApiConfig>) :
        RecyclerView.Adapter<ApiConfigAdapter.MyViewHolder>() {

        override fun getItemCount(): Int {
            return apiConfigs.size
        }

        /**
         * Swaps in a newly sorted list and rebinds every row. No per-item change events are sent.
         */
        fun notify(apiConfigs: List<ApiConfig>) {
            this.apiConfigs = apiConfigs
            notifyDataSetChanged()
        }

        /**
         * The holder may be recycled from another position. Each switch's listener is cleared
         * before isChecked is set, so a listener left from an earlier binding cannot fire and
         * write this value onto a different ApiConfig. Then a listener tied to this position's
         * data is attached.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = apiConfigs[position]
            holder.textCount.text = "次数 ${data.totalCount}"
            holder.textMethod.text = "方法 ${data.methodName}"
            holder.textClass.text = "类型 ${data.className}"
            holder.switchMonitor.setOnCheckedChangeListener(null)
            holder.switchMonitor.isChecked = data.isMonitor
            // Changes only this config's flag, then recomputes the header switch with its listener
            // detached. Without the detach, setting isChecked would run switchMonitorListener and
            // overwrite isMonitor on every config. For example, turning on the last row that was
            // off makes find return null, so the header becomes checked.
            holder.switchMonitor.setOnCheckedChangeListener { _, isChecked ->
                data.isMonitor = isChecked
                DataManager.updateApiConfigs()
                activity.findViewById<SwitchCompat>(R.id.switchMonitor)
                    .setOnCheckedChangeListener(null)
                activity.findViewById<SwitchCompat>(R.id.switchMonitor).isChecked =
                    (DataManager.apiConfigs.find { !it.isMonitor } == null)
                activity.findViewById<SwitchCompat>(R.id.switchMonitor)
                    .setOnCheckedChangeListener(activity.switchMonitorListener)
            }
            holder.switchIntercept.setOnCheckedChangeListener(null)
            holder.switchIntercept.isChecked = data.isIntercept
            // Uses the same detach, recompute and reattach sequence as the monitor switch, applied
            // to isIntercept and switchInterceptListener.
            holder.switchIntercept.setOnCheckedChangeListener { _, isChecked ->
                data.isIntercept = isChecked
                DataManager.updateApiConfigs()
                activity.findViewById<SwitchCompat>(R.id.switchIntercept)
                    .setOnCheckedChangeListener(null)
                activity.findViewById<SwitchCompat>(R.id.switchIntercept).isChecked =
                    (DataManager.apiConfigs.find { !it.isIntercept } == null)
                activity.findViewById<SwitchCompat>(R.id.switchIntercept)
                    .setOnCheckedChangeListener(activity.switchInterceptListener)
            }
            holder.switchLog.setOnCheckedChangeListener(null)
            holder.switchLog.isChecked = data.isLog
            // Uses the same sequence again for isLog. Only the header's checked state changes, and
            // the other rows are not rebound.
            holder.switchLog.setOnCheckedChangeListener { _, isChecked ->
                data.isLog = isChecked
                DataManager.updateApiConfigs()
                activity.findViewById<SwitchCompat>(R.id.switchLog)
                    .setOnCheckedChangeListener(null)
                activity.findViewById<SwitchCompat>(R.id.switchLog).isChecked =
                    (DataManager.apiConfigs.find { !it.isLog } == null)
                activity.findViewById<SwitchCompat>(R.id.switchLog)
                    .setOnCheckedChangeListener(activity.switchLogListener)
            }
            holder.switchToast.setOnCheckedChangeListener(null)
            holder.switchToast.isChecked = data.isToast
            holder.switchToast.setOnCheckedChangeListener { _, isChecked ->
                data.isToast = isChecked
                DataManager.updateApiConfigs()
                activity.findViewById<SwitchCompat>(R.id.switchToast)
                    .setOnCheckedChangeListener(null)
                activity.findViewById<SwitchCompat>(R.id.switchToast).isChecked =
                    (DataManager.apiConfigs.find { !it.isToast } == null)
                activity.findViewById<SwitchCompat>(R.id.switchToast)
                    .setOnCheckedChangeListener(activity.switchToastListener)
            }
            holder.switchReset.setOnCheckedChangeListener(null)
            holder.switchReset.isChecked = data.isResetTotalCount
            // Uses the same sequence for isResetTotalCount. Here the header becomes checked only
            // when every config has this flag set.
            holder.switchReset.setOnCheckedChangeListener { _, isChecked ->
                data.isResetTotalCount = isChecked
                DataManager.updateApiConfigs()
                activity.findViewById<SwitchCompat>(R.id.switchReset)
                    .setOnCheckedChangeListener(null)
                activity.findViewById<SwitchCompat>(R.id.switchReset).isChecked =
                    (DataManager.apiConfigs.find { !it.isResetTotalCount } == null)
                activity.findViewById<SwitchCompat>(R.id.switchReset)
                    .setOnCheckedChangeListener(activity.switchResetListener)
            }
        }

        /**
         * Inflates with attachToRoot set to false because RecyclerView attaches the row view
         * itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                this,
                LayoutInflater.from(activity)
                    .inflate(R.layout.item_api_config, parent, false)
            )
        }

        /**
         * Each view is looked up inside the row's own layout. These switch ids have the same names
         * as the header switches but refer to the row's switches.
         */
        class MyViewHolder(private val adapter: ApiConfigAdapter, view: View) :
            RecyclerView.ViewHolder(view) {
            val textCount: TextView = view.findViewById(R.id.textCount)
            val textMethod: TextView = view.findViewById(R.id.textMethod)
            val textClass: TextView = view.findViewById(R.id.textClass)
            val switchMonitor: SwitchCompat = view.findViewById(R.id.switchMonitor)
            val switchIntercept: SwitchCompat = view.findViewById(R.id.switchIntercept)
            val switchLog: SwitchCompat = view.findViewById(R.id.switchLog)
            val switchToast: SwitchCompat = view.findViewById(R.id.switchToast)
            val switchReset: SwitchCompat = view.findViewById(R.id.switchReset)
        }

    }

}
