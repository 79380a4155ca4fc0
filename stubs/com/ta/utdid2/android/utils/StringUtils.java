// Stand-in for the utdid library's StringUtils (bundled in Alibaba SDKs): its one called check.
package com.ta.utdid2.android.utils;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
