package com.bytedance.privacy.toolkit.bean;

/** Something the toolkit reports through ReportManager. */
public interface IEvent {
}
