/*
 * Holds one page entry from the lookup response; Gson fills it from the JSON keys named on each
 * field, and it travels between screens as a Serializable extra.
 */
package com.peltevan.cyberversal.shake;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShakePageBean implements Serializable {

	private static final long serialVersionUID = -8459705440915131466L;

	public ShakePageBean() {
	}

	@SerializedName("page_id")
	private int pageId;

	@SerializedName("page_url")
	private String pageUrl;

	@SerializedName("icon_url")
	private String iconUrl;

	@SerializedName("title")
	private String title;

	/**
	 * The subtitle is read from the "description" key.
	 */
	@SerializedName("description")
	private String subtitle;

	public int getPageId() {
		return pageId;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

}
