/*
 * Lazily creates one UmengAnalyser on the first getAnalyser call and returns that same instance on
 * every later call.
 */
package com.talmelia.analytics;

/**
 * 统计工具工厂
 */
public class AnalyticsFactory {

	private static IAnalyser analyser;

	public static IAnalyser getAnalyser() {
		if (analyser == null) {
			analyser = new UmengAnalyser();
		}
		return analyser;
	}
}
