/*
 * Holds one device's record as public mutable fields, with defaults for the name, model, bound-TV
 * type, upload flag and OS type. It also declares an enum of device kinds, each carrying a display
 * name.
 */
package com.talmelia.bean;

public class DeviceInfo {
	public int dId;
	/**
	 * Defaults to the same text as DeviceType.V2_3G's name.
	 */
	public String dName = "康康随身动态血压计";
	public int dUserId;
	public String dNickname;
	/**
	 * 设备的唯一标识符
	 */
	public String dSerialNumber;
	/**
	 * 设备类型，目前暂时用chDeviceType这个字段的值
	 */
	public int dType;
	/**
	 * 传输方式，参考AbstractBpmDeviceController.java中的常量
	 */
	public int dTransMode;
	/**
	 * 是否是当前正在使用的设备
	 */
	public boolean dIsDefault;
	/**
	 * 是否已上传到服务器
	 */
	public boolean dIsUpload = false;
	/**
	 * 设备操作系统，用于区分android和ios
	 */
	public int dOSType = 0;
	/**
	 * 设备生产日期，同chDeviceDate
	 */
	public String dValidateDate = null;
	/**
	 * device.A POST /app/device/public/getDeviceGuideUrl获取的URL
	 */
	public String dGuideUrl = null;
	/**
	 * device.A POST /app/device/public/getDeviceGuideUrl获取的二维码图片
	 */
	public String dQRCodeUrl = null;
	/**
	 *已绑定的电视mac
	 */
	public String dbindedTVMac = null;
	/**
	 * 已绑定的TV类型
	 */
	public int dbindedTVType=-1;
	/**
	 * 已绑定的设备类型子类别
	 */
	public String dModel="YMBPA23";
	/**
	 *设备图片
	 */
	public String dImgUrl;
	public String dDeviceImgUrl;

	@Override
	public String toString() {
		// Leaves out dModel, dImgUrl and dDeviceImgUrl, so log output never shows them.
		return "DeviceInfo [dId=" + dId + ", dName=" + dName + ", dUserId="
				+ dUserId + ", dNickname=" + dNickname + ", dSerialNumber="
				+ dSerialNumber + ", dType=" + dType + ", dTransMode="
				+ dTransMode + ", dIsDefault=" + dIsDefault + ", dIsUpload="
				+ dIsUpload + ", dOSType=" + dOSType + ", dValidateDate="
				+ dValidateDate + ", dGuideUrl=" + dGuideUrl + ", dQRCodeUrl="
				+ dQRCodeUrl + ", dbindedTVMac=" + dbindedTVMac
				+ ", dbindedTVType=" + dbindedTVType + "]";
	}

	/**
	 * Each constant's name is a mutable field. Enum constants are single shared instances, so
	 * setName changes the name for every user of that constant in the process.
	 */
	public static enum DeviceType {
		V1_BT_STD("康康移动智能血压计(蓝牙2.0)"), V1_BT_BLE("康康移动智能血压计(蓝牙4.0)"), V2_3G(
				"康康随身动态血压计" ) ;
		private String name;

		private DeviceType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}
