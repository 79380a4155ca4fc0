/*
 * Holds an envelope's error code and message, plus Content decoded as a list.
 */
package cn.selnetro.wristband.helper.json;

import java.util.List;

/**
 * 列表实体
 * 
 */
public class GList<T> {
	public int code;
	public String message;
	public List<T> data;
}
