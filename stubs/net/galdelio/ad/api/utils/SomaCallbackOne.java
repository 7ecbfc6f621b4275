// Stand-in for a part of the Soma ad SDK that the tree lacks: a callback with one value.
package net.galdelio.ad.api.utils;

public interface SomaCallbackOne<T> {
    void run(T value);
}
