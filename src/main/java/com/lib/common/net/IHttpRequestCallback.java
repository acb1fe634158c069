package com.lib.common.net;

/**
 * Told on the UI thread how an HttpRequest ended.
 */
public interface IHttpRequestCallback {
	void OnSuccess();

	void OnError();
}
