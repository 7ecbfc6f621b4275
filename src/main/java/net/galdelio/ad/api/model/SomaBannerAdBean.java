/*
 * Holds a banner ad response: one image object with click and impression tracker URL lists and an
 * image described by a URL, a click-through URL and a size. Pure data holder with no checks, so
 * absent objects stay null and absent sizes stay 0.
 */
package net.galdelio.ad.api.model;

import java.util.List;

// Field names match the JSON keys of the ad response.
public class SomaBannerAdBean
{

	private ImageBean image;
	
	public static class ImageBean
	{
		/**
		 * Not initialized here, so it stays null rather than empty unless set.
		 */
		private List<String> clicktrackers;

		private ImgBean img;

		private List<String> impressiontrackers;

		public List<String> getClicktrackers()
		{
			return clicktrackers;
		}

		public ImgBean getImg()
		{
			return img;
		}

		public List<String> getImpressiontrackers()
		{
			return impressiontrackers;
		}

		public void setClickTrackers(List<String> clicktrackers)
		{
			this.clicktrackers = clicktrackers;
		}

		public void setImg(ImgBean img)
		{
			this.img = img;
		}

		public void setImpressionTrackers(List<String> impressiontrackers)
		{
			this.impressiontrackers = impressiontrackers;
		}


		public static class ImgBean
		{
			private String ctaurl;
			/**
			 * h and w are ints, so an unset size reads as 0 rather than null.
			 */
			private int h;
			private String url;
			private int w;

			public String getCtaurl()
			{
				return ctaurl;
			}

			public int getH()
			{
				return h;
			}

			public String getUrl()
			{
				return url;
			}

			public int getW()
			{
				return w;
			}

			public void setCtaUrl(String ctaurl)
			{
				this.ctaurl = ctaurl;
			}

			public void setH(int h)
			{
				this.h = h;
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

	}

	public ImageBean getImage()
	{
		return image;
	}

	public void setImage(ImageBean image)
	{
		this.image = image;
	}

}
