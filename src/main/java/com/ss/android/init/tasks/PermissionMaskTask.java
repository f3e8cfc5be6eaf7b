package com.ss.android.init.tasks;

import pairs.PairsKt;

import maps.MapsKt;

import appcore.AppNameResources;

import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager;

import task.BaseTask;

public final class PermissionMaskTask extends BaseTask {

    @Override
    public void run() {
        // The first map holds hint titles and the second holds description texts. Both use the
        // same five permission keys, so add or remove a permission in both maps.
        PermissionKeeperManager.INSTANCE.setPermissionHint(
                MapsKt.mapOf(PairsKt.pairOf("android.permission.CAMERA", "相机权限使用说明"),
                        PairsKt.pairOf("android.permission.READ_CONTACTS", "通讯录权限使用说明"),
                        PairsKt.pairOf("android.permission.ACCESS_COARSE_LOCATION", "位置权限使用说明"),
                        PairsKt.pairOf("android.permission.READ_EXTERNAL_STORAGE", "存储空间权限使用说明"),
                        PairsKt.pairOf(("android.permission.READ_PHONE_STATE"), "设备权限使用说明")),
                MapsKt.mapOf(PairsKt.pairOf("android.permission.CAMERA", String.valueOf(AppNameResources.cameraDesc)),
                        PairsKt.pairOf("android.permission.READ_CONTACTS", String.valueOf(AppNameResources.contactsDesc)),
                        PairsKt.pairOf("android.permission.ACCESS_COARSE_LOCATION", String.valueOf(AppNameResources.locationDesc)),
                        PairsKt.pairOf("android.permission.READ_EXTERNAL_STORAGE", String.valueOf(AppNameResources.storageDesc)),
                        PairsKt.pairOf(("android.permission.READ_PHONE_STATE"), String.valueOf(AppNameResources.phoneStateDesc))));
    }
}
