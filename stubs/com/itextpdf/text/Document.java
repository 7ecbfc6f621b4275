// Stand-in for iText 5's com.itextpdf.text.Document (AGPL): hands on to OpenPDF's com.lowagie.text.Document.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class Document extends com.lowagie.text.Document {

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    // An image without a position is drawn at the top left of the current page, so that a page-filling
    // image leaves the page open for the images the app places on it next.
    public boolean add(Image image) {
        com.lowagie.text.Image img = image.getImage();
        if (!img.hasAbsoluteX()) {
            img.setAbsolutePosition(left(), top() - img.getScaledHeight());
        }
        return add(img);
    }
}
