/*
 * IllegalStateException subtype that carries only a message.
 */
package com.bytedance.timon

class TimonException(msg: String) : IllegalStateException(msg)
