/*
 * Android network-state queries and IPv4 conversions, all as static methods. The connectivity
 * checks read NetworkInfo from the system ConnectivityManager. getNetWorkType runs only after
 * isAvailable succeeds, then picks WIFI, 2G or 3G using WifiManager and TelephonyManager. The
 * conversions move an address between dotted text, a four-byte array and an int whose lowest byte
 * is the first octet; int2ipstr chains int2byte and ipbyte2ipstr. The only shared state is the
 * ConnectivityManager cached by isAvailable.
 */
package cn.selnetro.wristband.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.selnetro.wristband.base.L;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * @ClassName: NetworkHelper
 * @Description: 网络相关帮助类
 */
public class NetworkHelper {

	private final static int TIMES = 1;
	/** 超时统一定死1秒用于提高效率 */
	private final static int TIMEOUT = 1;
	/**
	 * Filled from the context of the first isAvailable call and reused after that; checkNetState,
	 * isNetworkRoaming and the data checks fetch their own manager on each call.
	 */
	private static ConnectivityManager mConnectManager;

	// APN列表信息
	public static Uri uri = Uri.parse("content://telephony/carriers");
	// 网络类型
	public static String TYPE_NONE = "NONE";
	public static String TYPE_WIFI = "WIFI";
	public static String TYPE_3G = "3G";
	public static String TYPE_2G = "2G";

	/**
	 * 检测网络是否可用
	 */
	public static boolean isAvailable(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		if (mConnectManager == null) {
			mConnectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		// 获取网络连接信息
		NetworkInfo[] info = mConnectManager.getAllNetworkInfo();
		if (info != null) {
			// True as soon as any network of any type reports CONNECTED; a null array or no
			// connected entry gives false.
			for (NetworkInfo networkInfo : info) {
				// 判断当前网络状态是否为连接状态
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		return false;
	}

	/**
	 * 获取本地IP地址
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address in the order the system lists interfaces,
			// which may be IPv4 or IPv6; null when there is none or a logged SocketException
			// occurs.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> enIP = nif.getInetAddresses(); enIP.hasMoreElements();) {
					InetAddress inetAddress = enIP.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			L.e(e);
		}
		return null;
	}

	/**
	 * 获取网络类型
	 */
	public static String getNetWorkType(Context context) {
		String aType = TYPE_NONE;
		if (NetworkHelper.isAvailable(context)) {
			WifiManager mWm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = mWm.getConnectionInfo();
			// A missing WifiInfo counts as an unassigned address, so it is treated as not on
			// Wi-Fi.
			int ipAddress = wifiinfo == null ? 0 : wifiinfo.getIpAddress();
			// WIFI is chosen only when Wi-Fi is enabled and holds a nonzero address; otherwise the
			// radio type decides, e.g. HSDPA gives 3G.
			if (!mWm.isWifiEnabled() || ipAddress == 0) {
				TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (mTm != null) {
					switch (mTm.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
						// 2G
						aType = TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
						// 3G
						aType = TYPE_3G;
						break;
					// Radio types not listed, such as LTE, leave NONE even though a network is
					// connected.
					default:
						break;
					}
				}
			} else {
				aType = TYPE_WIFI;
			}
		}
		return aType;
	}

	/**
	 * 检测网络状态
	 * 
	 * @return 是否有处于连接状态的网络
	 */
	public static boolean checkNetState(Context context) {
		// Same test as isAvailable, but with a fresh manager each call and a null manager
		// tolerated.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Is network roaming.<br>
	 * <b>Permission</b>
	 * 
	 * <pre>
	 * &lt;uses-permission android:name=&quot;android.permission.ACCESS_NETWORK_STATE&quot; /&gt;
	 * </pre>
	 * 
	 * @return <code>true</code>: network is roaming<br>
	 *         <code>false</code>: network is not roaming
	 */
	public static boolean isNetworkRoaming(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			L.i("couldn't get connectivity manager");
		} else {
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// Roaming can be true only on an active mobile network; Wi-Fi or no active network
			// returns false after logging why.
			if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null && tm.isNetworkRoaming()) {
					L.i("network is roaming");
					return true;
				} else {
					L.i("network is not roaming");
				}
			} else {
				L.i("not using mobile network");
			}
		}
		return false;
	}

	/**
	 * 判断用户是否开启移动数据
	 */
	public static boolean isMobileDataEnable(Context context) throws Exception {
		boolean isMobileDataEnable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connecting counts as enabled as well as connected; exceptions are declared, not caught.
		isMobileDataEnable = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		return isMobileDataEnable;
	}

	/**
	 * 判断用户是否开启WIFI数据
	 */
	public static boolean isWifiDataEnable(Context context) throws Exception {
		boolean isWifiDataEnable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		isWifiDataEnable = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		return isWifiDataEnable;
	}

	/**
	 * 判断移动数据是否为wap方式
	 */
	public static boolean isWap() {
		return Proxy.getDefaultHost() != null;
	}

	/**
	 * 获取默认代理主机，为空时返回null
	 */
	public static String getDefaultHost() {
		// An empty host is turned into null so callers need only one check.
		String ret = Proxy.getDefaultHost();
		if (TextUtils.isEmpty(ret))
			ret = null;
		return ret;
	}

	/**
	 * 把形如"X.X.X.XXX"的字符串转换为byte数组
	 * 
	 * @param where
	 *            包含IP地址的字符串
	 */
	public static byte[] ipstr2ipbyte(String where) {
		byte[] val = new byte[4];

		int j = 0;
		for (String s : where.split("[.]")) {
			val[j++] = (byte) Integer.parseInt(s);
		}
		return val;
	}

	/**
	 * 把byte数组转换为字符串形式
	 */
	public static String ipbyte2ipstr(byte[] x) {
		String ret = "";
		// Bytes are read unsigned via byte2int and joined with dots; an empty array yields an
		// empty string.
		for (int i = 0; i < x.length; i++) {
			ret += Integer.toString(byte2int(x[i]));
			if (i < x.length - 1) {
				ret += ".";
			}
		}
		return ret;
	}

	public static byte[] int2byte(int ip) {
		byte[] val = new byte[4];
		int i = 0;
		// Lowest byte first: 0x0100A8C0 becomes {0xC0,0xA8,0x00,0x01}, printed as 192.168.0.1. The
		// byte cast keeps only the low eight bits, so the sign-extending shift of the top byte
		// still gives the right value.
		val[i++] = (byte) ((ip & 0x000000ff));
		val[i++] = (byte) ((ip & 0x0000ff00) >> 8);
		val[i++] = (byte) ((ip & 0x00ff0000) >> 16);
		val[i++] = (byte) ((ip & 0xff000000) >> 24);
		return val;
	}

	public static int byte2int(byte b) {
		int ret = b;
		// Maps a signed byte to 0..255, e.g. -64 becomes 192.
		if (ret < 0)
			ret = ret + 256;
		return ret;
	}

	public static int byte2int(byte[] b) {
		int val = 0;
		// Inverse of int2byte with b[0] as the lowest byte; each mask strips the sign bits a
		// negative byte gains when widened. Needs at least four elements.
		val = val | (b[0] & 0x000000ff);
		val = val | ((b[1] << 8) & 0x0000ff00);
		val = val | ((b[2] << 16) & 0x00ff0000);
		val = val | ((b[3] << 24) & 0xff000000);
		return val;
	}

	public static String int2ipstr(int ip) {
		byte[] b = int2byte(ip);
		return ipbyte2ipstr(b);
	}

	public static boolean pingSocket(String ip) throws IOException {
		// Name resolution may do a DNS lookup and throw; isReachable then waits at most TIMEOUT
		// seconds.
		InetAddress address = InetAddress.getByName(ip);
		return address.isReachable(TIMEOUT * 1000);
	}

	public static boolean pingSocket(String ip, int port) {
		InetSocketAddress address = new InetSocketAddress(ip, port);
		Socket socket = new Socket();
		boolean isConnected = false;
		try {
			// Any failure, whether a timeout after one second, a refusal or an unresolved host,
			// leaves the result false.
			socket.connect(address, TIMEOUT * 1000);
			isConnected = true;
		} catch (Exception e) {
			// 连接失败即视为不可达
		} finally {
			try {
				// Closing in finally releases the socket whether or not the connect succeeded.
				socket.close();
			} catch (IOException e) {
				// 关闭失败不影响结果
			}
		}
		return isConnected;
	}
}
