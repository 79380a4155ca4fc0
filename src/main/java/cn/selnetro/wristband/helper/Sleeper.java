/*
 * Blocks the calling thread for 200 ms, 50 ms or a given time; an interrupt ends the wait early
 * and is swallowed.
 */
package cn.selnetro.wristband.helper;

/**
 * 系统等待工具类
 * 
 */
public class Sleeper {

	/** 延时时间 */
	private static final int PAUSE = 200;
	private static final int MINIPAUSE = 50;

	public static void sleep() {
		sleep(PAUSE);
	}

	public static void sleepMini() {
		sleep(MINIPAUSE);
	}

	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			// 忽略中断
		}
	}
}
