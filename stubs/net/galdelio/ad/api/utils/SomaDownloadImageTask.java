// Stand-in for a part of the Soma ad SDK that the tree lacks: downloads an ad image into a view. Ad servers cannot be reached, so the download fails.
package net.galdelio.ad.api.utils;

import android.widget.ImageView;

import net.galdelio.ad.api.listener.NetRequestListener;

public class SomaDownloadImageTask {
    private final NetRequestListener listener;

    public SomaDownloadImageTask(ImageView imageView, NetRequestListener listener) {
        this.listener = listener;
    }

    public void execute(String url) {
        if (listener != null) {
            listener.onError("image not loaded: " + url);
        }
    }
}
