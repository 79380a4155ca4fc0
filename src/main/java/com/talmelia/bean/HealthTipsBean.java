/*
 * Holds the data for one health tip: its id, page number, title, source, header image and time
 * text, plus two per-user flags for favourite and read state. It is a serializable value object
 * with no logic beyond accessors and a debug string.
 */
package com.talmelia.bean;

import java.io.Serializable;

public class HealthTipsBean implements Serializable {

	/**
	 * Fixed at 1L, so serialized copies stay readable only while the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int pageNo;
	private String title;
	private String source;
	private String headerImage;
	private String tipTime;
	private boolean inMyFav;
	
	//读
	private boolean isRead;

	/**
	 * The field is named isRead, but the accessors are isRead()/setRead(), so bean-style tools see
	 * the property as "read".
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getTipTime() {
		return tipTime;
	}

	public void setTipTime(String tipTime) {
		this.tipTime = tipTime;
	}
	
	@Override
	public String toString() {
		// Prints every field, including both flags, in a bracketed name=value form for logging.
		return "HealthTipsBean [id=" + id + ", pageNo=" + pageNo + ", title="
				+ title + ", source=" + source + ", headerImage=" + headerImage
				+ ", tipTime=" + tipTime + ", inMyFav=" + inMyFav + ", isRead="
				+ isRead + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public boolean isInMyFav() {
		return inMyFav;
	}

	public void setInMyFav(boolean inMyFav) {
		this.inMyFav = inMyFav;
	}

}
