/*
 * Serializable name and URL pair describing a page's source; both default to empty strings.
 */
package app.lp.insight.model;

import java.io.Serializable;

public class Source implements Serializable {
	private String name = "";
	private String url = "";

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAuthor(String name) {

	}
}
