/*
 * A unit of work that can report whether it is valid and be executed.
 */
package com.bytedance.timon.permission.storage.requester;

public interface Request {
    boolean isValid();

    void execute();
}
