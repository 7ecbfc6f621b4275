package app.backup;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;

import lanbevo.getpregnant.getbaby.flo.R;

/**
 * The insight articles kept on the device (files/insight/&lt;id&gt;), by id, with the name each one is saved under.
 */
public class ArticleStore {

    public static LinkedHashMap<Integer, String> getArticles(Context context) {
        LinkedHashMap<Integer, String> articles = new LinkedHashMap<>();
        File[] dirs = new File(context.getFilesDir(), "insight").listFiles();
        if (dirs == null) {
            return articles;
        }
        for (File dir : dirs) {
            if (dir.isDirectory() && dir.getName().matches("\\d+")) {
                int id = Integer.parseInt(dir.getName());
                articles.put(id, context.getString(R.string.article_name, id));
            }
        }
        return articles;
    }
}
