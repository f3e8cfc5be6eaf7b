/*
 * Gives the permission keeper two maps keyed by the same five Android permission names. The first
 * map holds fixed literal titles, and the second holds description texts read from string
 * resources at run time.
 */
package com.ss.android.init.tasks;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import com.bytedance.mpaas.app.AppContextHolder;
import com.bytedance.writer_assistant_flutter.R;

import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager;

import com.bytedance.lego.init.InitTask;

public final class PermissionMaskTask extends InitTask {

    @Override
    public void run() {
        // AppContextHolder must already hold a context when this runs, since each of the five
        // getString calls goes through it.
        PermissionKeeperManager.INSTANCE.setPermissionHint(
                MapsKt.mapOf(TuplesKt.to("android.permission.CAMERA", "相机权限使用说明"),
                        TuplesKt.to("android.permission.READ_CONTACTS", "通讯录权限使用说明"),
                        TuplesKt.to("android.permission.ACCESS_COARSE_LOCATION", "位置权限使用说明"),
                        TuplesKt.to("android.permission.READ_EXTERNAL_STORAGE", "存储空间权限使用说明"),
                        TuplesKt.to(("android.permission.READ_PHONE_STATE"), "设备权限使用说明")),
                MapsKt.mapOf(TuplesKt.to("android.permission.CAMERA", AppContextHolder.getContext().getString(R.string.cameraDesc)),
                        TuplesKt.to("android.permission.READ_CONTACTS", AppContextHolder.getContext().getString(R.string.contactsDesc)),
                        TuplesKt.to("android.permission.ACCESS_COARSE_LOCATION", AppContextHolder.getContext().getString(R.string.locationDesc)),
                        TuplesKt.to("android.permission.READ_EXTERNAL_STORAGE", AppContextHolder.getContext().getString(R.string.storageDesc)),
                        TuplesKt.to(("android.permission.READ_PHONE_STATE"), AppContextHolder.getContext().getString(R.string.phoneStateDesc))));
    }
}
