/*
 * Plain holder for one analytics event: an id, a type code (values listed in the class comment),
 * an optional label, a duration and an optional label map. It is filled either by the full
 * constructor or field by field after the empty one.
 */
package com.talmelia.analytics;

import java.util.HashMap;

/**
 * 统计事件
 * event_type: 0 普通, 1 单标签, 2 多标签, 4 带时长
 */
public class KangAnalyticsEvent {

	public String event_id;
	public String event_label;
	public int event_type;
	public long duration;
	public HashMap<String, String> labels;

	public KangAnalyticsEvent() {
	}

	public KangAnalyticsEvent(String event_id, int event_type, String event_label, long duration, HashMap<String, String> labels) {
		this.event_id = event_id;
		this.event_type = event_type;
		this.event_label = event_label;
		this.duration = duration;
		this.labels = labels;
	}
}
