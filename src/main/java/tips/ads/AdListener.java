package tips.ads;

/** Told whether a full-screen ad of the tips screens was shown. */
public interface AdListener {
    void onResult(boolean success);
}
