/*
 * Model for one tip, built from server JSON or a stored PostModel row, and passed between
 * components as a Parcelable. The JSON constructor pulls title and excerpt from their rendered
 * fields and picks image URLs from the cover and video objects; the static helpers then choose
 * which image URL to show. rawJson keeps the whole object so it survives the trip through the
 * database.
 */
package com.pelronix.tips.tip;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import tips.util.Logger;

import org.json.JSONObject;

import com.pelronix.tips.dao.PostModel;

/**
 * A post
 * 
 */
public class Post implements Parcelable {
    /**
	 * ID or identification of the post
	 */
	public int id = -1;
	/**
	 * title
	 */
	public String title;
	
	/**
	 * the abstract
	 */
	public String excerpt;
	/**
	 * imageUrl
	 */
	public String imageUrl;
	/**
	 * Filled from cover.file, then replaced by the medium_large size when that is present.
	 */
	public String imageLargeUrl;
    public String videoImageUrl;
	
	/**
	 * external link of the post
	 */
	public String link;
	/**
	 * md5sign
	 */
	public String md5sign;
	public int liked;

	/**
	 * the raw JSON of the post
	 */
	public String rawJson;

	public Post(JSONObject obj) {
		try {
			// optInt gives 0 for a missing or non-numeric id, replacing the -1 default.
			id = obj.optInt("id");
			link = obj.optString("link");
			md5sign = obj.optString("md5sign");
			// getJSONObject throws when title or excerpt is missing; the catch below then leaves
			// every later field, including rawJson, unset.
			title = obj.getJSONObject("title").optString("rendered");
			excerpt = obj.getJSONObject("excerpt").optString("rendered");
            if(obj.has("cover") && obj.getJSONObject("cover").has("file")) {
                imageLargeUrl = obj.getJSONObject("cover").optString("file");
            }
            // Each level is checked with has before getJSONObject, since getJSONObject throws on a
            // missing key and would abort the rest of parsing.
            if(obj.has("cover") && obj.getJSONObject("cover").has("sizes") &&
                    obj.getJSONObject("cover").getJSONObject("sizes").has("medium") &&
                    obj.getJSONObject("cover").getJSONObject("sizes").getJSONObject("medium").has("file")) {
                imageUrl = obj.getJSONObject("cover").getJSONObject("sizes").getJSONObject("medium").optString("file");
            }
            if(obj.has("cover") && obj.getJSONObject("cover").has("sizes") &&
                    obj.getJSONObject("cover").getJSONObject("sizes").has("medium_large") &&
                    obj.getJSONObject("cover").getJSONObject("sizes").getJSONObject("medium_large").has("file")) {
                imageLargeUrl = obj.getJSONObject("cover").getJSONObject("sizes").getJSONObject("medium_large").optString("file");
            }
            if(obj.has("video") && obj.getJSONObject("video").has("img_url")) {
                videoImageUrl = obj.getJSONObject("video").optString("img_url");
            }
			liked = obj.optInt("liked");

			rawJson = obj.toString();
			Logger.logLong("add " + title);
			if(obj.has("gareport")) {
				Logger.logLong(obj.optString("gareport"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of PostModel(Post): msg1 goes back into rawJson.
	 */
	public Post(PostModel postModel) {
		id = postModel.id;
		md5sign = postModel.md5sign;
		title = postModel.title;
		excerpt = postModel.excerpt;
		link = postModel.link;
		imageUrl = postModel.imageUrl;
		imageLargeUrl = postModel.imageLargeUrl;
		videoImageUrl = postModel.videoImageUrl;
		liked = postModel.liked;
		rawJson = postModel.msg1;
	}

	/**
	 * Later checks overwrite earlier ones, so the priority is imageUrl, then imageLargeUrl, then
	 * videoImageUrl; with only a video image that URL is returned, and with none, an empty string.
	 */
	public static String getBestImageUrl(Post post) {
		String url = "";

		if(!TextUtils.isEmpty(post.videoImageUrl)) {
			url = post.videoImageUrl;
		}

		if(!TextUtils.isEmpty(post.imageLargeUrl)) {
			url = post.imageLargeUrl;
		}

		if(!TextUtils.isEmpty(post.imageUrl)) {
			url = post.imageUrl;
		}
		return url;
	}

	/**
	 * Creator to create the Post from parcelable object
	 */
	public static final Creator<Post> CREATOR = new Creator<Post>() {
		@Override
		public Post createFromParcel(Parcel source) {
			return new Post(source);
		}

		@Override
		public Post[] newArray(int size) {
			return new Post[size];
		}
	};
	
	/**
	 * Used for creator to create post from parcel
	 * @param in the parcel contains the post data
	 */
	protected Post(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them; adding or moving a field
		// needs both methods changed together.
		this.id = in.readInt();
		this.md5sign = in.readString();
		this.title = in.readString();
		this.excerpt = in.readString();
		this.link = in.readString();
        this.imageUrl = in.readString();
        this.imageLargeUrl = in.readString();
		this.videoImageUrl = in.readString();
		this.liked = in.readInt();
		this.rawJson = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.md5sign);
		dest.writeString(this.title);
		dest.writeString(this.excerpt);
		dest.writeString(this.link);
        dest.writeString(imageUrl);
        dest.writeString(imageLargeUrl);
		dest.writeString(videoImageUrl);
		dest.writeInt(liked);
		dest.writeString(rawJson);
	}

	/**
	 * Example: with imageUrl and imageLargeUrl set, a 1080-pixel-wide screen gets the large URL
	 * and a 720-pixel one the medium URL. videoImageUrl survives only when imageUrl is empty and
	 * the large URL is absent or the screen is 720 pixels or narrower.
	 */
	public static String getImageUrl(Context context, Post post) {
		String imageUrl = "";
		if(!TextUtils.isEmpty(post.videoImageUrl)) {
			imageUrl = post.videoImageUrl;
		}
		if(!TextUtils.isEmpty(post.imageUrl)) {
			imageUrl = post.imageUrl;
		}

		// prefer the large image on wide screens or when nothing else is available
		if(!TextUtils.isEmpty(post.imageLargeUrl) && (TextUtils.isEmpty(imageUrl) || context.getResources().getDisplayMetrics().widthPixels > 720)) {
			imageUrl = post.imageLargeUrl;
		}
		return imageUrl;
	}
}
