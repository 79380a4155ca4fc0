/*
 * Writes an EcgDataSource to a binary file and reads it back. The file holds a big-endian header
 * of start time (8 bytes), sample rate (4) and point count (4), then each sample as a 4-byte int.
 * Both methods close their stream in finally, including on failure.
 */
package com.talmelia.measure.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * .ecg 文件：开始时间（long）、采样率（int）、点数（int），然后是各采样点（int）。
 */
public class EcgFile {

	public static boolean write(File file, EcgDataSource source) throws IOException {
		int[] data = source.getEcgData();
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeLong(source.getStartMillis());
			out.writeInt(source.getSample());
			out.writeInt(data.length);
			for (int value : data) {
				out.writeInt(value);
			}
		} finally {
			out.close();
		}
		// The result confirms the size on disk matches the 16-byte header plus 4 bytes per point.
		// Example: 1000 points make 4016 bytes.
		return file.length() == 16L + 4L * data.length;
	}

	public static EcgDataSource read(File file) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			// The reads must follow the write order exactly: long, then int sample rate, then the
			// int count.
			EcgDataSource source = new EcgDataSource(in.readLong(), in.readInt());
			// The array is sized from the stored count. A file shorter than that count makes
			// readInt throw EOFException.
			int[] data = new int[in.readInt()];
			for (int i = 0; i < data.length; i++) {
				data[i] = in.readInt();
			}
			source.addPackage(data);
			return source;
		} finally {
			in.close();
		}
	}
}
