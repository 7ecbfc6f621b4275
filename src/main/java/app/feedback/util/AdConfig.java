/*
 * Keeps the insight reader's settings in one private preferences file behind a lazily created
 * singleton: reading time, intro and tip flags, icon modes, per-article likes, downloaded ids,
 * language, feedback and provider values. Each getter reads the file on every call with a fixed
 * default, and each setter writes one key with apply. Because apply updates the in-memory copy at
 * once, a read right after a write in the same process sees the new value. The version name and
 * code fall back to the installed package info, and the language and country fall back to the
 * default locale.
 */
package app.feedback.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import app.article.action.ActionHandlerHolder;
import app.article.action.ArticleActionHandler;

import java.util.Locale;

/**
 * Settings of the insight (article) module, kept in its own preferences.
 * The host app sets them up (App), the reader and the loader read them.
 */

public class AdConfig {
    /**
     * All keys below live in this one file, so clearing it returns every setting to its default.
     */
    private static final String PREFS_NAME = "insight_settings";
    // the reader's timer ticks every 10 ms
    private static final int TICKS_PER_SECOND = 100;
    /**
     * Created on first use; the synchronized getInstance keeps two threads from each making a
     * copy.
     */
    private static AdConfig instance;

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Time a page stays on screen, in ticks of the reader's 10 ms timer.
     */
    public int getReadSeconds(Context context) {
        // Stored in seconds and returned in ticks: the default 8 s gives 8 × 100 = 800 ticks,
        // which at 10 ms each is 8 s again.
        return getPrefs(context).getInt("read_seconds", 8) * TICKS_PER_SECOND;
    }

    /**
     * Ticks that fill one segment of the page progress bar.
     */
    public float getProgressMax(Context context) {
        // Same number as the read time, so one segment fills exactly as the page's time runs out;
        // 800 ticks with the default.
        return getReadSeconds(context);
    }

    public boolean isIntroPending(Context context) {
        // Defaults to true, so a fresh install reports the intro as still to show until
        // setIntroPending(false) is called.
        return getPrefs(context).getBoolean("intro_pending", true);
    }

    public void setIntroPending(Context context, boolean pending) {
        getPrefs(context).edit().putBoolean("intro_pending", pending).apply();
    }

    public boolean isTipNew(Context context) {
        return getPrefs(context).getBoolean("tip_new", true);
    }

    public void setTipNew(Context context, boolean isNew) {
        getPrefs(context).edit().putBoolean("tip_new", isNew).apply();
    }

    /**
     * Shows the article id on the cards and pages (debug mode).
     */
    public boolean isShowArticleId(Context context) {
        return getPrefs(context).getBoolean("debug_mode", false);
    }

    public void setDebugMode(Context context, boolean debug) {
        getPrefs(context).edit().putBoolean("debug_mode", debug).apply();
    }

    public void setTestMode(Context context, boolean test) {
        getPrefs(context).edit().putBoolean("test_mode", test).apply();
    }

    /**
     * The reader's right icon: 0 none, 1 share, 2 like.
     */
    public int getPageMode(Context context) {
        return getPrefs(context).getInt("page_mode", 1);
    }

    /**
     * Icon colours: 0 follow the page, 1 light, else dark.
     */
    public int getLockMode(Context context) {
        return getPrefs(context).getInt("lock_mode", 0);
    }

    public boolean isLiked(Context context, int articleId) {
        // One boolean key per article id, e.g. liked_42; an id never liked reads false.
        return getPrefs(context).getBoolean("liked_" + articleId, false);
    }

    public void toggleLike(Context context, int articleId) {
        // Flips the stored value: a first call for article 42 writes liked_42 true, a second
        // writes it back to false.
        getPrefs(context).edit().putBoolean("liked_" + articleId, !isLiked(context, articleId)).apply();
    }

    /**
     * Background colour of the finish page; "" takes the colour of the last page.
     */
    public String getHighlightColor(Context context) {
        return getPrefs(context).getString("highlight_color", "");
    }

    public boolean isDarkMode(Context context) {
        return getPrefs(context).getBoolean("dark_mode", false);
    }

    public boolean isSortEnabled(Context context) {
        return getPrefs(context).getBoolean("sort_enabled", false);
    }

    public String getDownloadedIds(Context context) {
        return getPrefs(context).getString("downloaded_ids", "");
    }

    public void saveDownloadedIds(Context context, String ids) {
        getPrefs(context).edit().putString("downloaded_ids", ids).apply();
    }

    /**
     * Writes the same key as saveDownloadedIds.
     */
    public void setInsightData(Context context, String ids) {
        saveDownloadedIds(context, ids);
    }

    public int getSavedVersion(Context context) {
        return getPrefs(context).getInt("version", 0);
    }

    public void saveVersion(Context context, int version) {
        getPrefs(context).edit().putInt("version", version).apply();
    }

    public void setLanguage(Context context, String language) {
        getPrefs(context).edit().putString("language", language).apply();
    }

    /**
     * Writes the same key as setLanguage.
     */
    public void updateLanguage(Context context, String language) {
        setLanguage(context, language);
    }

    public String getLanguageCode(Context context) {
        // With no stored code this returns the current default locale's language, so it follows
        // system changes until setLanguage is called.
        return getPrefs(context).getString("language", Locale.getDefault().getLanguage());
    }

    public String getCountryCode(Context context) {
        // Always read from the default locale; no setter here stores a country.
        return Locale.getDefault().getCountry();
    }

    public String getFeedbackUrl(Context context) {
        return getPrefs(context).getString("feedback_url", "");
    }

    public void setFeedbackUrl(Context context, String url) {
        getPrefs(context).edit().putString("feedback_url", url).apply();
    }

    public void setFeedbackEmail(Context context, String email) {
        getPrefs(context).edit().putString("feedback_email", email).apply();
    }

    public String getAuthority(Context context) {
        // Falls back to the package name plus .fileprovider when no authority has been set.
        return getPrefs(context).getString("authority", context.getPackageName() + ".fileprovider");
    }

    public void setFileProviderAuthority(Context context, String authority) {
        getPrefs(context).edit().putString("authority", authority).apply();
    }

    public String getVersionName(Context context) {
        // A stored name wins. An empty one falls back to the installed package's versionName, and
        // stays empty if that lookup fails or has no name.
        String name = getPrefs(context).getString("version_name", "");
        if (name.equals("")) {
            PackageInfo info = getPackageInfo(context);
            if (info != null && info.versionName != null) {
                name = info.versionName;
            }
        }
        return name;
    }

    public void setVersionName(Context context, String versionName) {
        getPrefs(context).edit().putString("version_name", versionName).apply();
    }

    public int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Read from the package on each call, never stored; 0 when the lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public void setMaxRetries(Context context, int retries) {
        getPrefs(context).edit().putInt("max_retries", retries).apply();
    }

    public void setPlatformId(Context context, int platformId) {
        getPrefs(context).edit().putInt("platform_id", platformId).apply();
    }

    public void setTimeout(Context context, int seconds) {
        getPrefs(context).edit().putInt("timeout", seconds).apply();
    }

    /**
     * Preloads the reader's full-screen ad through the host's action handler.
     */
    public void loadAds(Activity activity) {
        ArticleActionHandler handler = ActionHandlerHolder.getInstance().getHandler();
        // Nothing happens when no handler has been registered with the holder.
        if (handler != null) {
            handler.dismissProgress(activity);
        }
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package info; any failure is logged and turned into
            // null, which the version getters treat as absent.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
