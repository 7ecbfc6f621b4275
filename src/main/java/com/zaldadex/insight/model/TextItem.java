/*
 * Represents one styled run of text parsed from a JSON object with a "value" string and an
 * optional "style" object of CSS-like keys. The JSON constructor starts from the private defaults
 * and overwrites only the fields whose keys are present. copy makes an independent instance with
 * the same values.
 */
package com.zaldadex.insight.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TextItem implements Serializable {
    private String backgroundColor;
    private String color;
    private int fontSize;
    private int textAlign;
    private int borderRadius;
    private String text;
    private String fontFamily;
    private String fontWeight;
    private int centerPoint;
    private float marginTop;

    /**
     * Copies every field through the setters; the new instance shares only immutable strings, so
     * later changes to either item don't affect the other.
     */
    public TextItem copy() {
        TextItem item = new TextItem();
        item.setText(getText());
        item.setBackgroundColor(getBackgroundColor());
        item.setColor(getColor());
        item.setFontSize(getFontSize());
        item.setTextAlign(getTextAlign());
        item.setBorderRadius(getBorderRadius());
        item.setFontFamily(getFontFamily());
        item.setFontWeight(getFontWeight());
        item.setCenterPoint(getCenterPoint());
        item.setMarginTop(getMarginTop());
        return item;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public int getCenterPoint() {
        return centerPoint;
    }

    /**
     * An empty color falls back to black, so a style with "color": "" still renders as "#000000".
     */
    public String getColor() {
        if (color.equals("")) {
            return "#000000";
        }
        return color;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public int getFontSize() {
        return fontSize;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public String getText() {
        return text;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public void setCenterPoint(int centerPoint) {
        this.centerPoint = centerPoint;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    /**
     * Private, so instances come only from JSON or from copy. It gives every string field a
     * non-null default, with black as the color, while the numeric fields stay 0.
     */
    private TextItem() {
        text = "";
        backgroundColor = "";
        color = "#000000";
        fontFamily = "";
        fontWeight = "";
    }

    /**
     * A JSONException stops parsing at the failing key; fields set before it keep their parsed
     * values and the rest keep their defaults.
     */
    public TextItem(JSONObject object) {
        this();
        try {
            // A missing "value" leaves the text as an empty string rather than null.
            if (object.has("value")) {
                setText(object.getString("value"));
            }
            if (object.has("style")) {
                JSONObject style = object.getJSONObject("style");
                if (style.has("background-color")) {
                    setBackgroundColor(style.getString("background-color"));
                }
                if (style.has("color")) {
                    setColor(style.getString("color"));
                }
                if (style.has("font-size")) {
                    setFontSize(style.getInt("font-size"));
                }
                // Alignment is stored as a code: "right" becomes 1, "center" becomes 2, and any
                // other value, such as "left" or "justify", becomes 0.
                if (style.has("text-align")) {
                    String textAlign = style.getString("text-align");
                    if (textAlign.equals("right")) {
                        setTextAlign(1);
                    } else if (textAlign.equals("center")) {
                        setTextAlign(2);
                    } else {
                        setTextAlign(0);
                    }
                }
                if (style.has("border-radius")) {
                    setBorderRadius(style.getInt("border-radius"));
                }
                if (style.has("font-family")) {
                    setFontFamily(style.getString("font-family"));
                }
                if (style.has("font-weight")) {
                    setFontWeight(style.getString("font-weight"));
                }
                if (style.has("centerpoint")) {
                    setCenterPoint(style.getInt("centerpoint"));
                }
                // Margin-top arrives as a string: an empty string leaves the value at 0, while
                // "12.5" becomes 12.5f. A non-numeric string, such as one with a unit, leaves it
                // at 0 too.
                if (style.has("margin-top")) {
                    String top = style.getString("margin-top");
                    if (!top.equals("")) {
                        try {
                            setMarginTop(Float.parseFloat(top));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
