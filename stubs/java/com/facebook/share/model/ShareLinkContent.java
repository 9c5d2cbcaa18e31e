// Plain stand-in for the Facebook SDK (com.facebook.share.model): the link a share posts.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only a title, description and URL, unlike the SDK class, which extends ShareContent and is
 * Parcelable.
 */
public final class ShareLinkContent
{
	private final String m_contentTitle;
	private final String m_contentDescription;
	private final Uri m_contentUrl;

	private ShareLinkContent(Builder builder)
	{
		m_contentTitle = builder.m_contentTitle;
		m_contentDescription = builder.m_contentDescription;
		m_contentUrl = builder.m_contentUrl;
	}

	public String getContentTitle()
	{
		return m_contentTitle;
	}

	public String getContentDescription()
	{
		return m_contentDescription;
	}

	public Uri getContentUrl()
	{
		return m_contentUrl;
	}

	public static final class Builder
	{
		private String m_contentTitle;
		private String m_contentDescription;
		private Uri m_contentUrl;

		public Builder setContentTitle(String contentTitle)
		{
			m_contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription)
		{
			m_contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl)
		{
			m_contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(this);
		}
	}
}
