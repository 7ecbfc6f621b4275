/*
 * Process-wide holder of the two AdProvider places. Both stay null until setAds is called.
 */
package tips.ads;

/** Holds the two ad places of the tips screens (see AdProvider). */
public class AdManager {
    private static AdManager instance;
    private AdProvider firstAd;
    private AdProvider secondAd;

    /**
     * Created lazily on first use. synchronized keeps concurrent first calls to a single instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Replaces both places at once.
     */
    public void setAds(AdProvider firstAd, AdProvider secondAd) {
        this.firstAd = firstAd;
        this.secondAd = secondAd;
    }

    public AdProvider getFirstAd() {
        return firstAd;
    }

    public AdProvider getSecondAd() {
        return secondAd;
    }
}
