/*
 * Styled text run built from a JSON object. The value key holds the text, and the style object
 * holds CSS-like keys such as color, background-color, font-size and text-align. The constructor
 * copies each key that is present through its setter. Absent keys keep the field defaults, which
 * Java applies before the constructor body even though the fields are declared after it.
 */
package app.lp.insight.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TextItem implements Serializable {

	/**
	 * Each key is checked with has() first, so only a value of the wrong type throws.
	 */
	public TextItem(JSONObject obj) {
		try {
			if (obj.has("value")) {
				setValue(obj.getString("value"));
			}

			if (obj.has("style")) {
				JSONObject styleObject = obj.getJSONObject("style");
				if (styleObject.has("background-color")) {
					setBackgroundColor(styleObject
							.getString("background-color"));
				}

				if (styleObject.has("color")) {
					setColor(styleObject.getString("color"));
				}

				if (styleObject.has("font-size")) {
					setFontSize(styleObject.getInt("font-size"));
				}

				// Alignment codes: "right" gives 1, "center" gives 2, and any other value, such as
				// "left" or "justify", gives 0.
				if (styleObject.has("text-align")) {
					String textAlign = styleObject.getString("text-align");
					if (textAlign.equals("right")) {
						setTextAlign(1);
					} else if (textAlign.equals("center")) {
						setTextAlign(2);
					} else {
						setTextAlign(0);
					}
				}

				if (styleObject.has("border-radius")) {
					setBorderRadius(styleObject.getInt("border-radius"));
				}

				if (styleObject.has("font-family")) {
					setFontFamily(styleObject.getString("font-family"));
				}

				if (styleObject.has("font-weight")) {
					setFontWeight(styleObject.getString("font-weight"));
				}

				if (styleObject.has("centerpoint")) {
					setCenterPoint(styleObject.getInt("centerpoint"));
				}
				if (styleObject.has("margin-top")) {
					String tmpMargin = styleObject.getString("margin-top");
					// An empty margin is skipped. A non-numeric one such as "auto" is caught below
					// so it does not abort the rest of the parse.
					if (!tmpMargin.equals(""))
						try {
							setMarginTop(Float.parseFloat(tmpMargin));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
				}
			}

		} catch (JSONException e) {
			// A JSONException stops parsing at the failing key; fields set before it keep their
			// values.
			e.printStackTrace();
		}
	}

	private String value = "";
	private String backgroundColor = "";
	private String color = "#000000";
	private int fontSize;

	private int borderRadius;
	private int textAlign;
	private String fontWeight = "";

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getColor() {
		// An empty colour, for example from a style whose color is "", reads back as black
		// "#000000".
		if (color.equals("")) {
			return "#000000";
		}
		return color;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getValue() {
		return value;
	}

	public int getTextAlign() {
		return textAlign;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getBorderRadius() {
		return borderRadius;
	}

	public void setBorderRadius(int borderRadius) {
		this.borderRadius = borderRadius;
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	public void setFontFamily(String fontFamily) {

	}

	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public void setMarginTop(float marginTop) {

	}

	public void setCenterPoint(int centerPoint) {

	}
}
