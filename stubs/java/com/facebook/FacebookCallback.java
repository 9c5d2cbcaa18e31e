// Plain stand-in for the Facebook SDK (com.facebook): what a login or share reports back.
package com.facebook;

public interface FacebookCallback<T>
{
	void onSuccess(T result);
	void onCancel();
	void onError(FacebookException error);
}
