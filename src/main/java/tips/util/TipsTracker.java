/*
 * Sends analytics events for the tips list, the tips detail pages, their templates, likes and
 * exceptions. Each public method fills a fixed event name and a label and value pair, then hands
 * it to the private helper, which passes it to TipsEvents. Methods for list items use the post id
 * alone as the label. Most detail methods label by page type and post id joined with an
 * underscore, but trackNotLoaded uses the post id alone. Nothing is stored between calls, so the
 * methods can be called in any order.
 */
package tips.util;

import android.content.Context;

/**
 * Analytics of the tips list and detail pages. The detail page type is 101 (local),
 * 102 (assets) or 103 (web). Every event goes out through TipsEvents.
 */
public class TipsTracker {

    /**
     * Builds the two parallel arrays TipsEvents takes, keys "label" and "value", whose positions
     * must line up. The value is an Object, so counts and times go in boxed, and events with no
     * number send an empty string instead.
     */
    private static void send(Context context, String event, String label, Object value) {
        TipsEvents.track(context, event, new String[]{"label", "value"}, new Object[]{label, value});
    }

    public static void trackListEnter(Context context) {
        send(context, "tips_list_enter", "", "");
    }

    public static void trackFirstListEnter(Context context) {
        send(context, "tips_list_first_enter", "", "");
    }

    public static void trackListVisible(Context context, int postId) {
        send(context, "tips_list_show", String.valueOf(postId), "");
    }

    public static void trackListClick(Context context, int postId) {
        send(context, "tips_list_click", String.valueOf(postId), "");
    }

    public static void trackListScrollDown(Context context, int lastVisiblePosition) {
        // The position is boxed to an Integer and goes in the value slot, with the label left
        // empty.
        send(context, "tips_list_scroll", "", lastVisiblePosition);
    }

    public static void trackListStayTime(Context context, long seconds) {
        send(context, "tips_list_stay_time", "", seconds);
    }

    public static void trackListLoadTime(Context context, long millis) {
        send(context, "tips_list_load_time", "", millis);
    }

    public static void trackListLoadError(Context context, String error) {
        send(context, "tips_list_load_error", error, "");
    }

    public static void trackListReturnError(Context context, String error) {
        send(context, "tips_list_return_error", error, "");
    }

    public static void trackJumpDetail(Context context, int pageType) {
        send(context, "tips_detail_jump", String.valueOf(pageType), "");
    }

    public static void trackDetailLoadTime(Context context, int pageType, int postId, long millis) {
        // For page type 102 and post id 57, the label is "102_57" and the value is the load time
        // in milliseconds.
        send(context, "tips_detail_load_time", pageType + "_" + postId, millis);
    }

    public static void trackDetailStayTime(Context context, int pageType, int postId, long millis) {
        send(context, "tips_detail_stay_time", pageType + "_" + postId, millis);
    }

    public static void trackDetailLoadError(Context context, int pageType, String error) {
        // This label joins the page type with the error text, not with a post id, for example
        // "103_" followed by the message.
        send(context, "tips_detail_load_error", pageType + "_" + error, "");
    }

    public static void trackDetailTemplateError(Context context, String error) {
        send(context, "tips_template_error", error, "");
    }

    public static void trackTemplateDownloaded(Context context, int version) {
        // The template version travels as the value, so the label stays empty.
        send(context, "tips_template_downloaded", "", version);
    }

    public static void trackNotLoaded(Context context, int postId) {
        send(context, "tips_detail_not_loaded", String.valueOf(postId), "");
    }

    public static void trackNextPage(Context context, int pageType, int postId) {
        send(context, "tips_detail_next", pageType + "_" + postId, "");
    }

    public static void trackPrevPage(Context context, int pageType, int postId) {
        send(context, "tips_detail_prev", pageType + "_" + postId, "");
    }

    public static void trackShare(Context context, int pageType, int postId) {
        send(context, "tips_detail_share", pageType + "_" + postId, "");
    }

    public static void trackLike(Context context, int postId) {
        send(context, "tips_like", String.valueOf(postId), "");
    }

    public static void trackUnlike(Context context, int postId) {
        send(context, "tips_unlike", String.valueOf(postId), "");
    }

    public static void trackException(Context context, String error) {
        send(context, "tips_exception", error, "");
    }
}
