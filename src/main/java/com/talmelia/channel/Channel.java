/*
 * Describes one distribution channel: its id, numeric code, category bit flags, display name and
 * product id. It can render itself as a JSON string. The static default_channel is what
 * ChannelUtil falls back to, and ChannelUtil.getChannel reassigns it once a channel resolves.
 */
package com.talmelia.channel;

import org.json.JSONObject;

public class Channel {
	public int code;
	public String id;
    public int cat;
	public String name;
	public int productId;

    public static Channel default_channel = new Channel("portal", 0, ChannelUtil.CAT_SELF, "官方", ChannelUtil.PDT_TALMELIA);

	public Channel() {}
	
	public Channel(String id, int code, int cat, String name, int productId) {
		this.code = code;
		this.id =  id;
        this.cat = cat;
		this.name = name;
		this.productId = productId;
	}

	public Channel(JSONObject obj) {

	}

	@Override
	public String toString() {
		return "Channel{" +
				"id='" + id + '\'' +
				", code=" + code +
                ", cat=" + cat +
				", name='" + name + '\'' +
				", productId=" + productId +
				'}';
	}

	/**
	 * Every value, including the int fields, is written as a JSON string.
	 */
	public String toJson() {
		return "{" +
				"\"id\":\"" + id + "\"" +
				",\"code\":\"" + code + "\"" +
				",\"name\":\"" + name + "\"" +
				",\"cat\":\"" + cat + "\"" +
				",\"productId\":\"" + productId + "\"" +
				"}";
	}
}
