/*
 * Holds an envelope's error code and message, plus Content decoded as one object.
 */
package cn.selnetro.wristband.helper.json;

/**
 * 对象实体类
 * 
 */
public class GObject<T> {
    public int code;
    public String message;
    public T data;
}
