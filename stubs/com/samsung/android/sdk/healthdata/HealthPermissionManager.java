// Stand-in for the Samsung Health data SDK's permissions: nothing is granted; asking again gives the
// same answer.
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {

	public enum PermissionType {
		WRITE
	}

	public static class PermissionKey {
		/**
		 * Keeps neither argument here, so keys match only by identity; the SDK's key holds its
		 * data type and permission type.
		 */
		public PermissionKey(String dataType, PermissionType permissionType) {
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

	public HealthPermissionManager(HealthDataStore store) {
	}

	public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
		Map<PermissionKey, Boolean> map = new HashMap<PermissionKey, Boolean>();
		for (PermissionKey key : keys) {
			map.put(key, false);
		}
		return map;
	}

	public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys) {
		return new HealthResultHolder<PermissionResult>(new PermissionResult(isPermissionAcquired(keys)));
	}
}
