/*
 * Public-field record pairing a sending and a receiving user (id, nickname, head image) with an
 * id, insert time and integer result.
 */
package com.talmelia.bean;

public class KinshipMessage {
	public int id;
	public String insertTime;
	public int result;

	public String sendHeadImg;
	public String sendNickname;
	public int sendUserId;

	public String receiveHeadImg;
	public String receiveNickname;
	public int receiveUserId;
}
