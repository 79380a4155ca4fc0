/*
 * Collects one ECG recording in memory: its start time, sample rate and every sample in the order
 * the packages arrived. addPackage appends into a growable int array, and length tracks how many
 * entries are real. getEcgData hands out a trimmed copy, which EcgFile writes to disk and reads
 * back.
 */
package com.talmelia.measure.file;

import com.mhealth365.osdk.ecgbrowser.EcgDataSourceReader;

import java.util.Arrays;

/**
 * 一次心电记录的数据：开始时间、采样率和按到达顺序拼接的全部采样点。
 * 测量时逐包 addPackage，回放时交给 DataSourceEcgBrowser。
 */
public class EcgDataSource implements EcgDataSourceReader {

	private final long startMillis;
	private final int sample;
	private int[] data = new int[0];
	/**
	 * Count of valid samples. data.length is only the capacity and can be larger.
	 */
	private int length;

	public EcgDataSource(long startMillis, int sample) {
		this.startMillis = startMillis;
		this.sample = sample;
	}

	public void addPackage(int[] value) {
		if (value == null) {
			return;
		}
		if (length + value.length > data.length) {
			// The capacity at least doubles, or grows to the exact need when one package is bigger
			// than that, so appends are amortised constant time.
			data = Arrays.copyOf(data, Math.max(data.length * 2, length + value.length));
		}
		System.arraycopy(value, 0, data, length, value.length);
		length += value.length;
	}

	public long getStartMillis() {
		return startMillis;
	}

	@Override
	public int getSample() {
		return sample;
	}

	/** 记录时长（整秒） */
	public int getSeconds() {
		// Whole seconds, rounded down. Example: 2600 points at 250 samples per second give 10. A
		// sample rate of 0 or less gives 0.
		return sample > 0 ? length / sample : 0;
	}

	@Override
	public int[] getEcgData() {
		// The copy is trimmed to length, so unused capacity never appears and callers cannot
		// change the internal buffer.
		return Arrays.copyOf(data, length);
	}

	@Override
	public String toString() {
		return "EcgDataSource{startMillis=" + startMillis + ", sample=" + sample + ", points=" + length + ", seconds=" + getSeconds() + "}";
	}
}
