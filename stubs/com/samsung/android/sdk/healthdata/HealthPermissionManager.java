// Stand-in for the Samsung Health data SDK's permissions: nothing is granted unless a test grants it
// with setTestGranted; asking again gives the same answer.
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {

	public enum PermissionType {
		READ, WRITE
	}

	public static class PermissionKey {
		private final String dataType;
		private final PermissionType permissionType;

		public PermissionKey(String dataType, PermissionType permissionType) {
			this.dataType = dataType;
			this.permissionType = permissionType;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PermissionKey && ((PermissionKey) o).dataType.equals(dataType)
					&& ((PermissionKey) o).permissionType == permissionType;
		}

		@Override
		public int hashCode() {
			return dataType.hashCode() * 31 + permissionType.hashCode();
		}
	}

	public static class PermissionResult {
		private final Map<PermissionKey, Boolean> resultMap;

		PermissionResult(Map<PermissionKey, Boolean> resultMap) {
			this.resultMap = resultMap;
		}

		public Map<PermissionKey, Boolean> getResultMap() {
			return resultMap;
		}
	}

	private static final Set<PermissionKey> testGranted = new HashSet<PermissionKey>();

	public HealthPermissionManager(HealthDataStore store) {
	}

	/** For tests only: the user has granted this permission in Samsung Health. */
	public static void setTestGranted(PermissionKey key) {
		testGranted.add(key);
	}

	public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
		Map<PermissionKey, Boolean> map = new HashMap<PermissionKey, Boolean>();
		for (PermissionKey key : keys) {
			map.put(key, testGranted.contains(key));
		}
		return map;
	}

	public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys) {
		return new HealthResultHolder<PermissionResult>(new PermissionResult(isPermissionAcquired(keys)));
	}
}
