/*
 * Runs a started service that briefly enters foreground with a low-importance notification and
 * holds a LocationInfo that registers a GPS status listener. On the first start only,
 * onStartCommand creates the LocationInfo and its listener. On every start it reports to
 * ServiceLifecycle, posts the notification through startForeground, and from N on detaches that
 * notification again. onDestroy removes the listener and clears the field, so a later start
 * rebuilds both.
 */
package com.bytedance.privtrust.sensitive.api

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.bytedance.helios.sdk.utils.ServiceLifecycle
import com.bytedance.privtest.sensitive_api.location.LocationInfo

class StartService : Service() {
    private var locationInfo: LocationInfo? = null
    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ServiceLifecycle.onStartCommand(
            this,
            intent,
            flags,
            startId
        )
        Log.d("StartService", "onStartCommand")
        // Repeated starts reach the same instance, so this guard stops a second LocationInfo and
        // listener from being created.
        val firstStart = locationInfo == null
        if (firstStart) {
            locationInfo = LocationInfo(
                this
            )
        }
        val s1 = "Some Channel"
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from O; creating the channel again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                "autotest",
                s1,
                NotificationManager.IMPORTANCE_LOW
            )
            val s = mChannel.description
            mChannel.enableLights(false)
            mChannel.setShowBadge(false)
            manager.createNotificationChannel(mChannel)
        }

        val notificationIntent =
            Intent(
                this,
                ForegroundServiceActivity::class.java
            )
        // FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require for every
        // PendingIntent.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
            )
        // The notification must name the channel created above from O on.
        var builder: Notification.Builder =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, "autotest") else Notification.Builder(this))
                .setSmallIcon(R.drawable.privtrust_icon)
                .setContentTitle("前台服务")
                .setContentText("定位用的是前台服务")
                .setContentIntent(pendingIntent)

        val notification = builder.build()
        // The id must be non-zero, because startForeground rejects 0.
        startForeground(
            110,
            notification
        )
        if (firstStart) {
            // The listener is added only after the service has entered foreground state.
            locationInfo?.addGPSStatusListener()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // DETACH ends foreground state but leaves the notification showing, no longer tied to
            // the service.
            stopForeground(STOP_FOREGROUND_DETACH)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Drops the listener before the reference is cleared, so no callback outlives the service.
        locationInfo?.removeUpdateListener()
        locationInfo = null
        super.onDestroy()
    }

}
