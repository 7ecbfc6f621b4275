/*
 * Holds a native ad response that Gson fills: a top-level native object containing a list of
 * assets, a list of event trackers and a link with its own click trackers. Each asset carries an
 * int id and optional data, image and title parts. Plain getters and setters only; no field is
 * validated or defaulted beyond Java's null and 0.
 */
package net.galdelio.ad.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// Field names match the JSON keys of the ad response.
public class SomaNativeAdBean
{

	/**
	 * The JSON key is native, a Java keyword, so the field is named nativeX and Gson maps it
	 * through this annotation; the field may be renamed freely, but changing the annotation value
	 * breaks parsing.
	 */
	@SerializedName("native")
	private NativeBean nativeX;

	public NativeBean getNativeX()
	{
		return nativeX;
	}

	public void setNativeX(NativeBean nativeX)
	{
		this.nativeX = nativeX;
	}

	public static class NativeBean
	{
		/**
		 * Order follows the JSON array; the field stays null when the key is absent.
		 */
		private List<AssetsBean> assets;

		private List<EventtrackersBean> eventtrackers;

		private LinkBean link;

		public List<AssetsBean> getAssets()
		{
			return assets;
		}

		public List<EventtrackersBean> getEventTrackers()
		{
			return eventtrackers;
		}

		public LinkBean getLink()
		{
			return link;
		}

		public void setAssets(List<AssetsBean> assets)
		{
			this.assets = assets;
		}

		public void setEventTrackers(List<EventtrackersBean> eventtrackers)
		{
			this.eventtrackers = eventtrackers;
		}

		public void setLink(LinkBean link)
		{
			this.link = link;
		}

		/**
		 * event and method are integer codes kept exactly as received; this class gives them no
		 * meaning.
		 */
		public static class EventtrackersBean
		{
			private int event;
			private int method;
			private String url;

			public int getEvent()
			{
				return event;
			}

			public int getMethod()
			{
				return method;
			}

			public String getUrl()
			{
				return url;
			}

			public void setEvent(int event)
			{
				this.event = event;
			}

			public void setMethod(int method)
			{
				this.method = method;
			}

			public void setUrl(String url)
			{
				this.url = url;
			}
		}

		public static class AssetsBean
		{
			private DataBean data;

			/**
			 * An int, so an asset without an id reads as 0.
			 */
			private int id;

			private ImgBean img;

			/**
			 * data, img and title are each null when that asset lacks the key, so check before
			 * dereferencing.
			 */
			private TitleBean title;

			public DataBean getData()
			{
				return data;
			}

			public int getId()
			{
				return id;
			}

			public ImgBean getImg()
			{
				return img;
			}

			public TitleBean getTitle()
			{
				return title;
			}

			public void setData(DataBean data)
			{
				this.data = data;
			}

			public void setId(int id)
			{
				this.id = id;
			}

			public void setImg(ImgBean img)
			{
				this.img = img;
			}

			public void setTitle(TitleBean title)
			{
				this.title = title;
			}

			public static class DataBean
			{
				/**
				 * type is a numeric code kept as received; value holds the accompanying text.
				 */
				private int type;
				private String value;

				public int getType()
				{
					return type;
				}

				public String getValue()
				{
					return value;
				}

				public void setType(int type)
				{
					this.type = type;
				}

				public void setValue(String value)
				{
					this.value = value;
				}
			}

			/**
			 * Not the same class as SomaBannerAdBean.ImageBean.ImgBean despite the same simple
			 * name, so imports must pick the right nested class.
			 */
			public static class ImgBean
			{
				private int h;
				private int type;
				private String url;
				private int w;

				public int getH()
				{
					return h;
				}

				public int getType()
				{
					return type;
				}

				public String getUrl()
				{
					return url;
				}

				public int getW()
				{
					return w;
				}

				public void setH(int h)
				{
					this.h = h;
				}

				public void setType(int type)
				{
					this.type = type;
				}

				public void setUrl(String url)
				{
					this.url = url;
				}

				public void setW(int w)
				{
					this.w = w;
				}
			}

			public static class TitleBean
			{
				private String text;

				public String getText()
				{
					return text;
				}

				public void setText(String text)
				{
					this.text = text;
				}
			}
		}

		public static class LinkBean
		{
			/**
			 * Click tracker URLs for the link, kept apart from eventtrackers, whose entries pair a
			 * URL with event and method codes.
			 */
			private List<String> clicktrackers;
			private String url;

			public List<String> getClicktrackers()
			{
				return clicktrackers;
			}

			public String getUrl()
			{
				return url;
			}

			public void setClicktrackers(List<String> clicktrackers)
			{
				this.clicktrackers = clicktrackers;
			}

			public void setUrl(String url)
			{
				this.url = url;
			}
		}
	}

}
