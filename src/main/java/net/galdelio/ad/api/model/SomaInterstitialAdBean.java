/*
 * Holds an interstitial ad response: a rich-media object carrying click and impression tracker URL
 * lists plus media data made of a content string and a size. Pure data holder with no logic;
 * absent objects stay null and absent sizes stay 0.
 */
package net.galdelio.ad.api.model;

import java.util.List;

// Field names match the JSON keys of the ad response.
public class SomaInterstitialAdBean
{
	
	private RichMediaBean richmedia;
	
	public static class RichMediaBean
	{
		private List<String> clicktrackers;

		private List<String> impressiontrackers;

		/**
		 * Null until set, so callers reading content must check it first.
		 */
		private MediadataBean mediadata;

		public List<String> getClickTrackers()
		{
			return clicktrackers;
		}

		public List<String> getImpressionTrackers()
		{
			return impressiontrackers;
		}

		public MediadataBean getMediaData()
		{
			return mediadata;
		}

		public void setClickTrackers(List<String> clicktrackers)
		{
			this.clicktrackers = clicktrackers;
		}

		public void setImpressionTrackers(List<String> impressiontrackers)
		{
			this.impressiontrackers = impressiontrackers;
		}

		public void setMediaData(MediadataBean mediadata)
		{
			this.mediadata = mediadata;
		}

		public static class MediadataBean
		{
			/**
			 * Kept as a raw string; this class does not check its format.
			 */
			private String content;
			/**
			 * Unset dimensions read as 0.
			 */
			private int h;
			private int w;

			public String getContent()
			{
				return content;
			}

			public int getH()
			{
				return h;
			}

			public int getW()
			{
				return w;
			}

			public void setContent(String content)
			{
				this.content = content;
			}

			public void setH(int h)
			{
				this.h = h;
			}

			public void setW(int w)
			{
				this.w = w;
			}
		}

	}

	public RichMediaBean getRichMedia()
	{
		return richmedia;
	}

	public void setRichMedia(RichMediaBean richmedia)
	{
		this.richmedia = richmedia;
	}

}
