/*
 * Keeps a process-wide list of tips (Post objects) in memory, backed by a database through
 * PostModelDaoHelper and by settings stored in TipsPrefs. loadData restores the settings and
 * posts, and setPostListFromJson merges a server response into the list, stores it and notifies
 * the one registered callback. lastShowCount marks how many posts from the head of the list are
 * revealed. loadTipsFrom raises it, and a background reload through TipsApi starts once too few
 * unrevealed posts remain. Most setters assign a field and write it under the same preference key
 * that loadData reads back.
 */
package com.pelronix.tips.tip;

import android.content.Context;

import com.pelronix.tips.dao.PostModel;
import com.pelronix.tips.dao.PostModelDaoHelper;

import tips.util.LocaleUtils;
import tips.util.Logger;
import tips.util.TipsPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsManager {
    /**
     * Created lazily by getInstance with no locking, so two threads calling it at once could each
     * build one.
     */
    private static TipsManager instance;

    /**
     * Only one listener is held; addListener replaces any earlier one.
     */
    app.tips.TipsManager.Callback listener;
    private List<Post> postList = new ArrayList<>();
    /**
     * Index by post id over the same Post objects as postList; every add, replace or removal
     * updates both.
     */
    private Map<Integer, Post> postMap = new HashMap<>();
    /**
     * number of tips that may be shown
     */
    private int lastShowCount;
    private String language;
    /**
     * Held only in memory, never persisted; it is set back to true by reset and cleared by
     * loadTipsFrom.
     */
    private boolean firstOpenTips = true;
    private String apiSetting;
    /**
     * tips一次加载的数量(onceview 参数设置)
     */
    private int onceLoadCount = 1;
    private int autoPlayVideo = 0;
    private int showVideoIcon = 0;
    /**
     * index of which pos is needed to upload
     */
    private int uploadIndex = 0;
    private int adTime = 16;
    private int templateVersion;
    private boolean debug = false;
    private boolean dataChanged = false;

    /**
     * Clears both collections and persists zero for lastShowCount and uploadIndex; called after
     * the database has been cleared.
     */
    private void reset(Context context) {

        if (postList != null) {
            postList.clear();
            postMap.clear();
        }

        setLastShowCount(context, 0);
        setFirstOpenTips(true);
        setUploadIndex(context, 0);
    }

    public static TipsManager getInstance() {
        if (instance == null) {
            instance = new TipsManager();
        }
        return instance;
    }

    public void setPostListFromJson(Context context, JSONObject dataJson) {
        Logger.logLong("setPostListFromJson");
        Logger.logLong("dataJson = " + dataJson);
        JSONArray jsonArray = new JSONArray();
        // Without a postlist key the empty array is kept, so only the settings below are applied.
        if (dataJson.has("postlist")) {
            jsonArray = dataJson.optJSONArray("postlist");
        }
        if (dataJson.has("apisetting")) {
            JSONObject settingJson = dataJson.optJSONObject("apisetting");
            Logger.logLong("settingJson.toString() = " + settingJson.toString());
            //save api settings
            setApiSetting(context, settingJson.toString());

            if (settingJson.has("onceview")) {
                onceLoadCount = settingJson.optInt("onceview");
            }
            //if the return data flag has value 2 ,remove all the data in sql
            if (settingJson.has("datawith")) {
                if (settingJson.optInt("datawith") == 2) {
                    // This runs before the merge, so with datawith 2 the list ends up holding just
                    // the incoming posts.
                    deleteAllData(context);
                }
            }
            //if the return data have resetviewid = 1, reset uploadindex .
            if (settingJson.has("resetviewid")) {
                if (settingJson.optInt("resetviewid") == 1) {
                    //upload from the newest tips

                    if (postList.size() != 0) {
                        // Uses the size before this response's posts are merged, so uploading
                        // restarts at the last post already held; after a datawith 2 wipe the list
                        // is empty and this is skipped.
                        setUploadIndex(context, postList.size() - 1);
                    }
                }
            }
            //if the settings contain auto play video
            if (settingJson.has("autoplay")) {
                setAutoPlayVideo(context, settingJson.optInt("autoplay"));
            }
            //if the settings contain the tips detail interstitial delay time.
            if (settingJson.has("delaytime_adv")) {
                setAdTime(context, settingJson.optInt("delaytime_adv"));
            }
            //if the settings contain tips detail show video text icon
            if (settingJson.has("with-ytbicon")) {
                setShowVideoIcon(context, settingJson.optInt("with-ytbicon"));
            }
        }
        List<Post> postTemp = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Post post = new Post(jsonObject);
            postTemp.add(post);
        }
        // Merges by id: a known id is replaced in place, keeping its position, and a new id is
        // appended. Example: ids [1,2,3] plus incoming [2,5] give [1,2',3,5]. A duplicate id
        // inside one response replaces the copy appended earlier.
        for (int i = 0; i < postTemp.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < postList.size(); j++) {
                if (postTemp.get(i).id == postList.get(j).id) {
                    isExist = true;
                    postList.set(j, postTemp.get(i));
                    postMap.put(postTemp.get(i).id, postTemp.get(i));
                    break;
                }
            }
            if (!isExist) {
                postList.add(postTemp.get(i));
                postMap.put(postTemp.get(i).id, postTemp.get(i));
            }
        }
        //put data into DB
        for (int i = 0; i < postTemp.size(); i++) {
            PostModelDaoHelper.saveOrUpdate(new PostModel(postTemp.get(i)));
        }
        // Persists onceLoadCount even when the response had no onceview, re-storing the current
        // value.
        setOnceLoadCount(context, onceLoadCount);
        if (debug) {
            //make no limited tips number  for test.
            setLastShowCount(context, postList.size());
        }
        // The callback is run on whatever thread called this method.
        if (listener != null) {
            listener.onDone();
        }
    }

    /** The list screen is told when new tips have been stored. */
    public void addListener(app.tips.TipsManager.Callback listener) {
        this.listener = listener;
    }

    public void removeListener(app.tips.TipsManager.Callback listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Clears the database first, then the in-memory state and counters through reset.
     */
    public void deleteAllData(Context context) {
        Logger.logLong("deleteAllData");
        PostModelDaoHelper.clearAll();
        reset(context);
    }

    /**
     * 从偏好设置和数据库加载数据
     */
    public void loadData(Context context) {
        // Each key here matches the one its setter writes, and the defaults apply on first run.
        lastShowCount = TipsPrefs.getInstance(context).getInt("pref_key_last_show_count", 0);
        language = TipsPrefs.getInstance(context).getString("pref_key_current_language", "");
        onceLoadCount = TipsPrefs.getInstance(context).getInt("pref_key_once_load_count", 1);
        apiSetting = TipsPrefs.getInstance(context).getString("pref_key_api_setting", "");
        uploadIndex = TipsPrefs.getInstance(context).getInt("pref_key_need_upload_index", 0);
        autoPlayVideo = TipsPrefs.getInstance(context).getInt("pref_key_setting_auto_play_video", 0);
        adTime = TipsPrefs.getInstance(context).getInt("pref_key_setting_tips_detail_ad_time", 15);
        templateVersion = TipsPrefs.getInstance(context).getInt("pref_key_tips_detail_template_version", 0);
        showVideoIcon = TipsPrefs.getInstance(context).getInt("pref_key_setting_is_show_video_icon", 1);
        debug = TipsPrefs.getInstance(context).getBoolean("pref_key_is_debug", false);

        List<PostModel> postModels = PostModelDaoHelper.getAllPosts();
        int postCount = postModels == null ? 0 : postModels.size();
        // Both collections are rebuilt from scratch in the order the database returns posts; a
        // null result gives an empty list.
        postList = new ArrayList<>(postCount);
        postMap = new HashMap<>();
        for (int i = 0; i < postCount; i++) {
            Post post = new Post(postModels.get(i));
            postList.add(post);
            postMap.put(post.id, post);
        }
        // Keeps lastShowCount within the list, since posts can be fewer than the stored count.
        if (lastShowCount > postList.size()) {
            lastShowCount = postList.size();
        }
        Logger.logDebug("currentLanguage = " + language + ", getAppLanguage = " + LocaleUtils.getLocaleCode(context));
        // A change of locale code since the language was stored drops every unrevealed post; the
        // stored language itself is not updated here.
        if (language.compareTo(LocaleUtils.getLocaleCode(context)) != 0) {
            handleLanguageChanged();
        }
        // Low-water check. Example: 10 posts, onceLoadCount 3 and lastShowCount 8 give 7 < 8, so a
        // reload starts.
        if (postList.size() - onceLoadCount < lastShowCount) {
            reloadInBackground(context);
        }
        if (debug) {
            setLastShowCount(context, postList.size());
        }
        Logger.logLong("loadData");
    }

    /**
     * Each call starts a new thread; nothing stops two reloads from running at once.
     */
    public void reloadInBackground(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TipsApi.loadTips(context);
            }
        }).start();
    }

    public int getOnceLoadCount() {
        return onceLoadCount;
    }

    public List<Post> getPostList() {
        if (postList == null) {
            postList = new ArrayList<>();
        }
        return postList;
    }

    /**
     * with correct tips order
     */
    public List<Post> getReversedPosts() {
        // Takes the first lastShowCount posts and reverses them, e.g. lastShowCount 3 over
        // [a,b,c,d] gives [c,b,a].
        List<Post> postReversed = new ArrayList<>(getLastShowCount());
        for (int i = 0; i < getLastShowCount(); i++) {
            if (postList != null && i < postList.size()) {
                postReversed.add(postList.get(i));
            }
        }
        Collections.reverse(postReversed);
        return postReversed;
    }

    /**
     * Builds a JSON array of {id, md5sign} for every post from uploadIndex to the end. With
     * uploadIndex at or past the end it returns an empty array.
     */
    public String getUploadJson() {
        JSONArray jsonArray = new JSONArray();
        if (postList != null && uploadIndex < postList.size()) {
            //获取需要反馈的数据  加入未显示的数据
            for (int i = uploadIndex; i < postList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", postList.get(i).id);
                    jsonObject.put("md5sign", postList.get(i).md5sign);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray.toString();
        }
        return jsonArray.toString();
    }

    public int getAdTime() {
        return adTime;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public boolean isShowVideoIcon() {
        return showVideoIcon == 1;
    }

    /**
     * Deletes the posts past lastShowCount from the database and the map. Clearing the subList
     * view also removes them from postList. Example: 10 posts with lastShowCount 4 leave 4 posts
     * and lastShowCount stays 4. Nothing happens when no posts are unrevealed.
     */
    public void handleLanguageChanged() {
        if (postList != null && postList.size() > lastShowCount) {
            Logger.logLong("languageChanged postList.size() = " + postList.size() + ", lastShowCount = " + lastShowCount);
            List<Post> needDeletes = postList.subList(lastShowCount, postList.size());
            PostModelDaoHelper.deletePosts(needDeletes);
            for (Post needDelete : needDeletes) {
                postMap.remove(needDelete.id);
            }
            needDeletes.clear();
            lastShowCount = postList.size();
        }
    }

    public void setShowVideoIcon(Context context, int showVideoIcon) {
        this.showVideoIcon = showVideoIcon;
        TipsPrefs.getInstance(context).putInt("pref_key_setting_is_show_video_icon", this.showVideoIcon);
    }

    public boolean isFirstOpenTips() {
        return firstOpenTips;
    }

    public void setLanguage(Context context, String language) {
        this.language = language;
        TipsPrefs.getInstance(context).putString("pref_key_current_language", this.language);
    }

    public void setUploadIndex(Context context, int uploadIndex) {
        this.uploadIndex = uploadIndex;
        TipsPrefs.getInstance(context).putInt("pref_key_need_upload_index", this.uploadIndex);
    }

    public void setAdTime(Context context, int adTime) {
        this.adTime = adTime;
        TipsPrefs.getInstance(context).putInt("pref_key_setting_tips_detail_ad_time", this.adTime);
    }

    public void setTemplateVersion(Context context, int templateVersion) {
        this.templateVersion = templateVersion;
        TipsPrefs.getInstance(context).putInt("pref_key_tips_detail_template_version", this.templateVersion);
    }

    public void setAutoPlayVideo(Context context, int autoPlayVideo) {
        this.autoPlayVideo = autoPlayVideo;
        TipsPrefs.getInstance(context).putInt("pref_key_setting_auto_play_video", this.autoPlayVideo);
    }

    public int getAutoPlayVideo() {
        return autoPlayVideo;
    }

    public int getLastShowCount() {
        return lastShowCount;
    }

    public void setOnceLoadCount(Context context, int onceLoadCount) {
        this.onceLoadCount = onceLoadCount;
        TipsPrefs.getInstance(context).putInt("pref_key_once_load_count", this.onceLoadCount);
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * Clamps the value to the list size before storing it, e.g. a size of 5 and a request of 8
     * store 5.
     */
    public void setLastShowCount(Context context, int lastShowCount) {
        if (postList != null && lastShowCount > postList.size()) {
            lastShowCount = postList.size();
        }
        this.lastShowCount = lastShowCount;
        TipsPrefs.getInstance(context).putInt("pref_key_last_show_count", this.lastShowCount);
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * load tips wtih preload feature
     */
    public void loadNextTips(Context context) {
        loadTipsFrom(context, 0);
    }

    /**
     * start load tips with preload feature
     *
     * @param context
     * @param showCount minimum show count on the first open
     */
    public void loadTipsFrom(Context context, int showCount) {
        // Works through the singleton rather than this, so it acts on the shared instance.
        Logger.logLong("TipsOperator.getInstance().getIsFirstOpenTips() = " + TipsManager.getInstance().isFirstOpenTips());
        if (TipsManager.getInstance().isFirstOpenTips()) {
            // The first open only counts when unrevealed posts exist; otherwise the flag stays set
            // for a later call.
            if (TipsManager.getInstance().getLastShowCount() < TipsManager.getInstance().getPostList().size()) {
                TipsManager.getInstance().setFirstOpenTips(false);
                // Example: lastShowCount 2 and showCount 5 give 5, while lastShowCount 6,
                // showCount 0 and onceLoadCount 3 give 9, clamped to the list size.
                if (TipsManager.getInstance().getLastShowCount() < showCount) {
                    TipsManager.getInstance().setLastShowCount(context, showCount);
                } else {
                    TipsManager.getInstance().setLastShowCount(context, TipsManager.getInstance().getLastShowCount() + TipsManager.getInstance().getOnceLoadCount());
                }
            }
        }
        Logger.logLong("TipsOperator.getInstance().getOnceLoadCount() = " + TipsManager.getInstance().getOnceLoadCount());
        //before each load next tips, check the remaining tips count, if below the small water mask, reload
        if (TipsManager.getInstance().getPostList().size() - TipsManager.getInstance().getOnceLoadCount() < TipsManager.getInstance().getLastShowCount()) {
            TipsManager.getInstance().reloadInBackground(context);
        }
    }

    /**
     * Ids missing from postMap are ignored. Otherwise the shared Post object is changed, so
     * postList sees the new status too, and it is then written to the database.
     */
    public void updatePostStatus(int id, int status) {
        if (postMap != null && postMap.containsKey(id)) {
            Post post = postMap.get(id);
            if (post != null) {
                post.liked = status;
                PostModelDaoHelper.updateExisting(new PostModel(post));
            }
        }
    }

    /**
     * Writes through PostModelDaoHelper.updateExisting only; the in-memory list and map are not
     * touched.
     */
    public void savePost(Post post) {
        PostModelDaoHelper.updateExisting(new PostModel(post));
    }

    public void setFirstOpenTips(boolean firstOpenTips) {
        this.firstOpenTips = firstOpenTips;
    }

    public String getApiSetting() {
        return apiSetting;
    }

    public void setApiSetting(Context context, String apiSetting) {
        this.apiSetting = apiSetting;
        TipsPrefs.getInstance(context).putString("pref_key_api_setting", this.apiSetting);
    }

    /**
     * Turning debug on reveals every post by raising lastShowCount to the list size; turning it
     * off leaves the count as it is.
     */
    public void setDebug(Context context, boolean debug) {
        this.debug = debug;
        if (this.debug) {
            setLastShowCount(context, postList.size());
        }
        TipsPrefs.getInstance(context).putBoolean("pref_key_is_debug", this.debug);
    }
}
