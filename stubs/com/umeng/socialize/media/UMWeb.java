// Stand-in for the Umeng share SDK: a web page to share (kept, never sent).
package com.umeng.socialize.media;

public class UMWeb {
	private final String url;
	private String title;
	private String description;
	private UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

}
