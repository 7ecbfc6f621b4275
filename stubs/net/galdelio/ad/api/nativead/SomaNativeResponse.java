// Stand-in for a part of the Soma ad SDK that the tree lacks: the texts and images of a loaded native ad.
package net.galdelio.ad.api.nativead;

import net.galdelio.ad.api.model.ImageInfo;

public class SomaNativeResponse {
    private String title;
    private String desc;
    private String clickActionText;
    private ImageInfo iconInfo;
    private ImageInfo imageInfo;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getClickActionText() {
        return clickActionText;
    }

    public ImageInfo getIconInfo() {
        return iconInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }
}
