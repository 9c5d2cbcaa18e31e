// Plain stand-in for the Fyber SDK (com.fyber): the kinds of ad.
package com.fyber.ads;

public enum AdFormat {
	OFFER_WALL
}
