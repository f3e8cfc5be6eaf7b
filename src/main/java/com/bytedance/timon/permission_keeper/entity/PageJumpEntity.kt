/*
 * Keeps one shared, thread-safe list of pages recorded as permission requests start, each with a
 * denial flag.
 */
package com.bytedance.timon.permission_keeper.entity

import java.util.concurrent.CopyOnWriteArrayList

internal object PageJumpEntity {

    class RequestPage {
        var page: Int = 0
        var deniedScenePermission: Boolean = false
    }

    internal var requestPages = CopyOnWriteArrayList<RequestPage>()
}
