// Stand-in for a part of the Soma ad SDK that the tree lacks: an ad image's URL and size in pixels.
package net.galdelio.ad.api.model;

public class ImageInfo {
    private final String url;
    private final int width;
    private final int height;

    public ImageInfo(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "ImageInfo{url=" + url + ", width=" + width + ", height=" + height + "}";
    }
}
