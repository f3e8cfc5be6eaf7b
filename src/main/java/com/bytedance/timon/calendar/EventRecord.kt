/*
 * Gson-mapped calendar event. Each field is bound to a snake_case JSON key through
 * @SerializedName, and nullable fields mark values that may be absent. toString lists every
 * declared field by reflection.
 */
package com.bytedance.timon.calendar

import com.google.gson.annotations.SerializedName

class EventRecord {
    /**
     *  日历事件ID
     */
    @SerializedName("event_id")
    var eventId: String = ""

    /**
     *  日历事件标题
     */
    @SerializedName("title")
    var title: String? = null

    /**
     *  日历事件描述
     */
    @SerializedName("description")
    var description: String? = null

    /**
     *  事件的开始时间 时间戳
     */
    @SerializedName("start_time")
    var startTime: Long = 0

    /**
     *  事件的结束时间 时间戳
     */
    @SerializedName("end_time")
    var endTime: Long = 0

    /**
     *  日历事件的地点
     */
    @SerializedName("location")
    var location: String? = null

    /**
     *  日历提醒时间
     */
    @SerializedName("alarm_minutes")
    var alarmMinutes: Int? = null

    /**
     *  事件关联的app url
     */
    @SerializedName("url")
    var appUrl: String? = ""


    /**
     * 是否当天
     */
    @SerializedName("all_day")
    var allDay: Boolean = false

    /**
     *  是否可以重复
     */
    @SerializedName("is_repeat")
    var isRepeat: Boolean = false

    /**
     *  重复频率
     */
    @SerializedName("repeat_frequency")
    var repeatFrequency: String? = null

    /**
     *  重复间隔
     */
    @SerializedName("repeat_interval")
    var repeatInterval: Int? = null

    /**
     *  重复次数
     */
    @SerializedName("repeat_count")
    var repeatCount: Int? = null

    /**
     *  指定重复的星期
     */
    @SerializedName("scheduled_weekdays")
    var scheduledWeekDays: MutableList<Int>? = null


    /**
     *  是否有提醒
     */
    @SerializedName("has_alarm")
    var hasAlarm: Int? = null


    /**
     * Because the method reflects over declaredFields, any field added later appears without
     * editing it; the field order is whatever the JVM returns, which is not guaranteed to match
     * declaration order.
     */
    override fun toString(): String {
        val fields = this.javaClass.declaredFields
        return fields.joinToString(prefix = "EventRecord(", postfix = ")") {
            // Kotlin properties are backed by private fields, so get would throw
            // IllegalAccessException without this.
            it.isAccessible = true
            "${it.name}=${it.get(this)}"
        }
    }
}
