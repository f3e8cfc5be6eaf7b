/*
 * Final class with no fields, methods or constructors of its own.
 */
package com.bytedance.timon.permission.storage.manager;

public final class TimonMediaContext {

}
