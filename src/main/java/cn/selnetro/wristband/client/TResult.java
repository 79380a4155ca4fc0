/*
 * Plain response holder; T.isSuccess reads only msgCode for success.
 */
package cn.selnetro.wristband.client;

public class TResult{
	public int busCode;
	
	public String msg;

	/**
	 * 当为200时，为成功，其他情况下均为失败
	 */
	public int msgCode;
}
