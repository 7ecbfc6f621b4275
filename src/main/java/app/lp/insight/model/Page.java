/*
 * Serializable page of an article. It holds text, label, id, display scale, offset and height, a
 * source, an optional heading, and its body as lines of TextItem runs.
 */
package app.lp.insight.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {
	/**
	 * Text and label default to empty strings, so their getters return non-null on a new page.
	 */
	private String text = "";
	private String label = "";
	private int id;
	private float scale;
	private int offset;
	private int height;

	/**
	 * Starts as an empty Source, so getSource returns non-null unless setSource was given null.
	 */
	private Source source = new Source();
	private TextItem heading;

	/**
	 * Null until setLines; each inner list is one line of styled text items.
	 */
	private ArrayList<ArrayList<TextItem>> lines;

	public void setText(String text) {
		this.text = text;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setScale(float scale) {

		this.scale = scale;
	}

	public void setLines(ArrayList<ArrayList<TextItem>> lines) {
		this.lines = lines;
	}

	public ArrayList<ArrayList<TextItem>> getLines() {
		return lines;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setThumbnail(String i) {

	}

	public void setPageNumber(int i) {

	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getId() {
		return id;
	}

	public void setSource(Source source) {

		this.source = source;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public float getScale() {
		return scale;
	}

	public int getOffset() {
		return offset;
	}

	public int getHeight() {
		return height;
	}

	public Source getSource() {
		return source;
	}

	public void setHeading(TextItem heading) {
		this.heading = heading;
	}

	public TextItem getHeading() {
		return heading;
	}

	public String getLabel() {
		return label;
	}
}
