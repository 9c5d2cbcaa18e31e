// Plain stand-in for the Facebook SDK (com.facebook.share): the result of a successful share.
package com.facebook.share;

public interface Sharer
{
	class Result
	{
	}
}
