/*
 * Fetches, records and reads article bundles, each kept under the app's files directory as
 * insight/<id>. syncArticles reads a JSON manifest and starts one thread per id not yet recorded.
 * Each thread tries cloud storage first, and DownloadListener falls back to downloadFromServer
 * when a server URL is given. Both paths end in processDownloadedZip, which clears the id folder,
 * extracts the archive and appends the id to the "#"-terminated list kept by AdConfig. loadArticle
 * and loadAllArticles later parse the per-language JSON into Article and Page objects, and drop
 * from that list any id whose data cannot be read.
 */
package app.feedback.util;

import android.content.Context;
import android.text.TextUtils;

import app.lp.insight.model.Article;
import app.lp.insight.model.Page;
import app.lp.insight.model.Source;
import app.lp.insight.model.Tag;
import app.lp.insight.model.TextItem;

import com.zj.lib.zoe.ZoeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsightUtil {

	/**
	 * Runs on a worker thread started by syncArticles. For base "insight/" and id 12, the storage
	 * path is "insight/12.zip" and the local target is <files>/insight/12/12.zip. DownloadListener
	 * handles completion later. An exception thrown here is only printed, so that id gets no
	 * fallback and is fetched again on the next sync.
	 */
	private static void downloadFromCdn(final Context context, String baseUrl, String fallbackUrl, int id) {
		try {
			FeedbackSender.reportStatus(context, "InsightUtil", "download-start");
			FeedbackSender.reportStatus(context, "InsightUtil", (new StringBuilder()).append(id).append("-download-start").toString());
			com.google.firebase.storage.FirebaseStorage storage = com.google.firebase.storage.FirebaseStorage.getInstance();
			storage.setMaxDownloadRetryTimeMillis(60000L);
			storage.setMaxOperationRetryTimeMillis(60000L);
			storage.setMaxUploadRetryTimeMillis(60000L);
			com.google.firebase.storage.StorageReference storagereference = storage.getReference().child((new StringBuilder()).append(baseUrl).append(id).append(".zip").toString());
			String path = (new StringBuilder()).append(getInsightDir(context, id).getAbsolutePath()).append("/").append(id).append(".zip").toString();
			File file = new File(path);
			if(!file.exists() || file.length() == 0L)
				file.createNewFile();
			storagereference.getFile(file).addOnCompleteListener(new DownloadListener(context, id, file, fallbackUrl));
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Does nothing if zipFile is absent. The id is recorded only when extract returns true, so a
	 * failed archive is reported and downloaded again on a later sync.
	 */
	static void processDownloadedZip(Context context, File zipFile, int id) {
		try {
			if(zipFile.exists()) {
				// Remove everything in the folder except the downloaded archive
				File[] files = zipFile.getParentFile().listFiles();
				if(files != null) {
					for(File file1 : files) {
						if(file1 != null && file1.exists() && !file1.getName().equals(zipFile.getName()))
							file1.delete();
					}
				}

				ZipExtractor extractor = new ZipExtractor();
				if(extractor.extract(zipFile)) {
					String downloadedIds = AdConfig.getInstance().getDownloadedIds(context);
					// Duplicate guard for the "#"-terminated list. With list "13#7#" and id 3,
					// neither the prefix "3#" nor "#3#" matches, so the list becomes "13#7#3#". Id
					// 7 matches "#7#" and leaves the list unchanged.
					if(!downloadedIds.startsWith((new StringBuilder()).append(id).append("#").toString()) &&
							!downloadedIds.contains((new StringBuilder()).append("#").append(id).append("#").toString())) {
						AdConfig.getInstance().saveDownloadedIds(context,
								(new StringBuilder()).append(downloadedIds).append(id).append("#").toString());
					}
				} else {
					FeedbackSender.reportStatus(context, "InsightUtil", (new StringBuilder()).append(id).append("-download-success-zip error").toString());
				}
			}
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Expects {"version": n, "id": [...]} and ignores null or empty input. Each new id gets its
	 * own thread, so this method returns without waiting for any download. A missing "id" array or
	 * malformed JSON throws into the catch below and ends the pass.
	 */
	public static void syncArticles(final Context context, String jsonContent, final String baseUrl, final String fallbackUrl) {
		try {
			if(!TextUtils.isEmpty(jsonContent)) {
				// Downloaded ids are stored as a "#"-separated list
				ArrayList downloadedIds = new ArrayList();
				String downloadedIdsStr = AdConfig.getInstance().getDownloadedIds(context);
				StringTokenizer tokenizer = new StringTokenizer(downloadedIdsStr, "#");
				// A stored token that is not an integer makes parseInt throw, which ends the sync
				// before any download starts.
				for(; tokenizer.hasMoreElements(); downloadedIds.add(Integer.parseInt(String.valueOf(tokenizer.nextElement()))));

				JSONObject jsonobject = new JSONObject(jsonContent);
				int version = jsonobject.has("version") ? jsonobject.getInt("version") : 0;
				// A higher manifest version wipes every recorded id, both here and in storage, so
				// every listed id is fetched again. A missing "version" counts as 0.
				if(version > AdConfig.getInstance().getSavedVersion(context)) {
					downloadedIds.clear();
					AdConfig.getInstance().saveVersion(context, version);
					AdConfig.getInstance().saveDownloadedIds(context, "");
				}

				JSONArray jsonArray = jsonobject.getJSONArray("id");

				for(int i = 0; i < jsonArray.length(); i++) {
					final int id = jsonArray.getInt(i);
					// An id listed twice starts two threads, because this list is not updated
					// inside the loop.
					if(!downloadedIds.contains(Integer.valueOf(id))) {
						(new Thread(new Runnable() {
							@Override
							public void run() {
								downloadFromCdn(context, baseUrl, fallbackUrl, id);
							}
						})).start();
					}
				}
			}
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Blocking fallback that does an HTTP GET of serverBaseUrl + id + ".zip" with 30-second
	 * connect and read timeouts. Only status 200 streams the body into the same <id>.zip path the
	 * cloud download uses and then processes it. Any other status, or any thrown Exception or
	 * Error, falls through to the failure reports at the end.
	 */
	static void downloadFromServer(Context context, String serverBaseUrl, int id) {
		FeedbackSender.reportStatus(context, "InsightUtil", "download-server-start");
		FeedbackSender.reportStatus(context, "InsightUtil", (new StringBuilder()).append(id).append("-download-server-start").toString());
		File file = new File((new StringBuilder()).append(getInsightDir(context, id).getAbsolutePath()).append("/")
				.append(id).append(".zip").toString());
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL((new StringBuilder()).append(serverBaseUrl).append(id).append(".zip").toString());

			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setRequestMethod("GET");

			int responseCode = urlConnection.getResponseCode();
			if(responseCode == 200) {
				if(!file.exists() || file.length() == 0L)
					file.createNewFile();

				inputStream = urlConnection.getInputStream();
				fileOutputStream = new FileOutputStream(file);
				byte abyte0[] = new byte[8192];

				int bytesRead;
				// Copies in 8192-byte chunks until read returns -1, writing only the bytesRead
				// part of each chunk.
				while((bytesRead = inputStream.read(abyte0))!= -1) {
					fileOutputStream.write(abyte0, 0, bytesRead);
				}

				fileOutputStream.flush();
				FeedbackSender.reportStatus(context, "InsightUtil", "download-server-success");
				FeedbackSender.reportStatus(context, "InsightUtil", (new StringBuilder()).append(id).append("-download-server-success").toString());
				processDownloadedZip(context, file, id);
				// The finally block still runs on this return, closing both streams and
				// disconnecting. The failure reports are skipped.
				return;
			}
		}
		catch(Error error) {
			// Errors and Exceptions get the same cleanup: close the output, then delete the
			// partial archive so later steps never read a truncated file.
			if(fileOutputStream != null) {
				try
				{
					fileOutputStream.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			if(file.exists())
				file.delete();
			error.printStackTrace();
		}
		catch(Exception exception)
		{
			if(fileOutputStream != null) {
				try
				{
					fileOutputStream.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			if(file.exists())
				file.delete();
			exception.printStackTrace();
		}
		finally
		{
			try{
				if(fileOutputStream != null) {
					fileOutputStream.close();
				}
				if(inputStream != null) {
					inputStream.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			if(urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		FeedbackSender.reportStatus(context, "InsightUtil", "download-server-failed");
		FeedbackSender.reportStatus(context, "InsightUtil", (new StringBuilder()).append(id).append("-download-server-failed").toString());
	}

	/**
	 * Returns <files>/insight/<id>, creating it and any missing parents. mkdirs is tried a second
	 * time if the first call did not leave a directory. The File is returned either way.
	 */
	public static File getInsightDir(Context context, int id) {
		File file = new File((new StringBuilder()).append(context.getFilesDir()).append("/insight/").append(id).toString());
		if(!file.exists()) {
			file.mkdirs();
			if(!file.isDirectory())
				file.mkdirs();
		}

		return file;
	}

	public static Article loadArticle(Context context, int id, String readName, Locale locale) {
		return loadArticle(context, id, readName, locale, false);
	}

	/**
	 * Returns null when no language file exists, its content is not a JSON array, the array is
	 * empty or its first element is not an object. In each of those cases the id is also dropped
	 * from the downloaded list. A failure after the Article is created returns it with only the
	 * fields set so far and no pages.
	 */
	public static Article loadArticle(Context context, int id, String readName, Locale locale, boolean isPro) {
		if(!readName.equals("")) {
			readName = readName.replace("/", "-");
		}

		Article article = null;

		// Prefers insight/<id>/language/<lang> and falls back to insight/<id>/<lang>, where <lang>
		// is the lowercase language code, for example "en".
		File jsonFile = new File((new StringBuilder()).append(context.getFilesDir()).append("/insight/").append(id).append("/language/").append(locale.getLanguage().toLowerCase()).toString());
		if(!jsonFile.exists())
			jsonFile = new File((new StringBuilder()).append(context.getFilesDir()).append("/insight/").append(id).append("/").append(locale.getLanguage().toLowerCase()).toString());

		if(jsonFile.exists()) {
			try {
				JSONArray jsonArray = new JSONArray(ZoeUtils.readFile(jsonFile.getAbsolutePath()));
				if(jsonArray.length() > 0) {
					JSONObject jsonobject = jsonArray.getJSONObject(0);
					article = new Article();
					article.setId(id);
					article.setName(readName);
					if(jsonobject.has("cover")) {
						try {
							// The cover gets index -1, while list pages count from 0. A
							// "coverwithlist" of 2 hides the article, any other value shows it,
							// and a parse failure clears only the cover.
							article.setCover(parsePage(id, -1, jsonobject.getJSONObject("cover")));
							if(jsonobject.has("coverwithlist")) {
								article.setVisible(jsonobject.getInt("coverwithlist") != 2);
							}
						}
						catch(Exception exception2) {
							exception2.printStackTrace();
							article.setCover(null);
						}
					}

					if(jsonobject.has("customfieldsdata")) {
						JSONObject customFields = jsonobject.getJSONObject("customfieldsdata");
						if(customFields.has("ctime"))
							article.setTitle(customFields.getString("ctime"));
					}

					if(jsonobject.has("needpay")) {
						article.setStatus(jsonobject.getInt("needpay"));
					}
					if(jsonobject.has("rstatus")) {
						article.setIndex(jsonobject.getInt("rstatus"));
					}

					if(jsonobject.has("categorydata")) {
						try {
							JSONArray jsonArray1 = jsonobject.getJSONArray("categorydata");
							ArrayList tags = new ArrayList();
							// A tag that fails to parse is skipped and the rest are still added. A
							// tag without "name" or "categoryid" is kept with that field unset.
							for(int j = 0; j < jsonArray1.length(); j++) {
								try {
									JSONObject jsonobject1 = jsonArray1.getJSONObject(j);
									Tag tag = new Tag();
									if(jsonobject1.has("name"))
										tag.setLabel(jsonobject1.getString("name"));
									if(jsonobject1.has("categoryid"))
										tag.setWeight(jsonobject1.getInt("categoryid"));
									tags.add(tag);
								}
								catch(Exception exception3) {
									exception3.printStackTrace();
								}
							}

							article.setTags(tags);
						}
						catch(Exception exception1) {
							exception1.printStackTrace();
						}
					}

					ArrayList pages = new ArrayList();
					if(jsonobject.has("listdata")) {
						JSONArray jsonArray2 = jsonobject.getJSONArray("listdata");
						// The first page that fails stops the loop, so earlier pages survive. For
						// example, a failure at index 3 keeps pages 0 to 2.
						for(int k = 0; k < jsonArray2.length(); k++) {
							try {
								Page page = parsePage(id, k, jsonArray2.getJSONObject(k));
								pages.add(page);
							}
							catch(Exception exception4) {
								exception4.printStackTrace();
								break;
							}
						}
					}

					if(article != null) {
						article.setPages(pages);
						article.setFeatured(isPro);
					}
				}
			}
			catch(Exception exception) {
				exception.printStackTrace();
			}
		}

		// Unreadable article: drop its id from the downloaded list
		if(article == null) {
			ArrayList downloadedIds = new ArrayList();
			String currentDownloaded = AdConfig.getInstance().getDownloadedIds(context);
			StringTokenizer tokenizer = new StringTokenizer(currentDownloaded, "#");
			// This part has no catch, so a non-integer token here throws out of loadArticle.
			for(; tokenizer.hasMoreElements();
					downloadedIds.add(Integer.parseInt(String.valueOf(tokenizer.nextElement()))));

			// remove(Object) drops only the first match. The list is rebuilt in order with a
			// trailing "#": "4#9#12#" without 9 becomes "4#12#", and an empty list is saved as "".
			if(downloadedIds.contains(id)) {
				downloadedIds.remove(Integer.valueOf(id));
			}

			int downloadedCount = downloadedIds.size();
			StringBuffer downloadedBuffer = new StringBuffer();
			for(int x = 0; x < downloadedCount; x++) {
				downloadedBuffer.append(downloadedIds.get(x));
				downloadedBuffer.append("#");
			}

			AdConfig.getInstance().saveDownloadedIds(context, downloadedBuffer.toString());
		}

		return article;
	}

	/**
	 * Loads ids in stored order and skips null articles. Each name comes from articleNames, or ""
	 * when the map is null or lacks the id. loadArticle may rewrite the stored list, but the
	 * tokenizer works on the string read beforehand.
	 */
	public static ArrayList<Article> loadAllArticles(Context context, LinkedHashMap<Integer, String> articleNames,
			Locale locale) {
		ArrayList articles = new ArrayList();
		String currentDownloaded = AdConfig.getInstance().getDownloadedIds(context);
		StringTokenizer tokenizer = new StringTokenizer(currentDownloaded, "#");
		while(tokenizer.hasMoreElements()) {
			int id = Integer.parseInt(String.valueOf(tokenizer.nextElement()));
			String displayName = "";
			if(articleNames != null && articleNames.containsKey(Integer.valueOf(id)))
				displayName = articleNames.get(Integer.valueOf(id));
			Article article = loadArticle(context, id, displayName, locale);
			if(article != null) {
				articles.add(article);
			}
		}

		// Sorts by ascending id. Without sorting, articles keep the stored download order.
		if(AdConfig.getInstance().isSortEnabled(context)) {
			Collections.sort(articles, new Comparator<Article>() {
				@Override
				public int compare(Article article1, Article article2) {
					return article1.getId() - article2.getId();
				}
			});
		}
		return articles;
	}

	/**
	 * A key that is absent leaves its setter uncalled. Keys go to setters with different names,
	 * such as "id" to setThumbnail and index to setHeight. A type mismatch throws to the caller,
	 * which clears the cover or ends the page loop.
	 */
	private static Page parsePage(int id, int index, JSONObject jsonobject)
			throws Exception
	{
		Page page = new Page();
		page.setId(id);
		page.setHeight(index);
		if(jsonobject.has("id")) {
			page.setThumbnail(jsonobject.getString("id"));
		}
		if(jsonobject.has("title")) {
			page.setHeading(new TextItem(jsonobject.getJSONObject("title")));
		}
		if(jsonobject.has("imagename")) {
			// String.replace removes every ".png", so "cat.png" becomes "cat".
			page.setText(jsonobject.getString("imagename").replace(".png", ""));
		}

		// Each row of "content" is an array of text objects, giving a list of TextItem lists in
		// source order.
		if(jsonobject.has("content")) {
			ArrayList lines = new ArrayList();
			JSONArray jsonArray = jsonobject.getJSONArray("content");
			for(int i1 = 0; i1 < jsonArray.length(); i1++) {
				ArrayList items = new ArrayList();
				JSONArray jsonArray1 = jsonArray.getJSONArray(i1);
				for(int j1 = 0; j1 < jsonArray1.length(); j1++)
					items.add(new TextItem(jsonArray1.getJSONObject(j1)));

				lines.add(items);
			}

			page.setLines(lines);
		}

		if(jsonobject.has("setting")) {
			JSONObject settings = jsonobject.getJSONObject("setting");
			if(settings.has("margin-top")) {
				String marginTop = settings.getString("margin-top");
				// An empty margin-top is skipped. "12" gives 12.0f, while "12px" makes parseFloat
				// throw and fails the whole page.
				if(!marginTop.equals("")) {
					page.setScale(Float.parseFloat(marginTop));
				}
			}
			if(settings.has("background-color")) {
				page.setLabel(settings.getString("background-color"));
			}
			if(settings.has("fixpostion")) {
				page.setOffset(settings.getInt("fixpostion"));
			}
			if(settings.has("centerpoint")) {
				page.setPageNumber(settings.getInt("centerpoint"));
			}
		}
		// Keys cross over here: "author" goes to setName, "link" to setAuthor and "title" to
		// setUrl.
		if(jsonobject.has("source")) {
			JSONObject sourceJson = jsonobject.getJSONObject("source");
			Source source = new Source();
			if(sourceJson.has("author")) {
				source.setName(sourceJson.getString("author"));
			}
			if(sourceJson.has("link")) {
				source.setAuthor(sourceJson.getString("link"));
			}
			if(sourceJson.has("title")) {
				source.setUrl(sourceJson.getString("title"));
			}
			page.setSource(source);
		}
		return page;
	}
}
