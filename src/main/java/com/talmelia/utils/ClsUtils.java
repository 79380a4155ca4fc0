/*
 * Calls pairing methods of BluetoothDevice by reflection on the passed class and returns their
 * boolean result. Any failure in looking up or invoking a method propagates as the declared
 * Exception.
 */
package com.talmelia.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用 BluetoothDevice 的隐藏方法(配对)
 */
public class ClsUtils {

	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
		// getDeclaredMethod finds only methods declared by btClass itself; the PIN is passed as
		// str's bytes in the platform default charset.
		Method setPinMethod = btClass.getDeclaredMethod("setPin", new Class[] { byte[].class });
		return (Boolean) setPinMethod.invoke(btDevice, new Object[] { str.getBytes() });
	}

	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device) throws Exception {
		Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
		return (Boolean) cancelMethod.invoke(device);
	}
}
