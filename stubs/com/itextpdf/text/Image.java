// Stand-in for iText 5's com.itextpdf.text.Image (AGPL): wraps an image of OpenPDF (com.lowagie.text.Image).
package com.itextpdf.text;

import java.io.IOException;

/**
 * Unlike iText 5's Image, which is a Rectangle, this only wraps an OpenPDF image, which the stub
 * Document's add unwraps.
 */
public class Image {
    private final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(byte[] imgb) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(imgb));
    }

    public static Image getInstance(int width, int height, int components, int bpc, byte[] data) {
        return new Image(com.lowagie.text.Image.getInstance(width, height, components, bpc, data));
    }

    public void scaleAbsolute(float newWidth, float newHeight) {
        image.scaleAbsolute(newWidth, newHeight);
    }

    public void setCompressionLevel(int compressionLevel) {
        image.setCompressionLevel(compressionLevel);
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        image.setAbsolutePosition(absoluteX, absoluteY);
    }

    com.lowagie.text.Image getImage() {
        return image;
    }
}
