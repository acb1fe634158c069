package com.lib.common.net;

/**
 * Handles a response body off the UI thread; true makes the request a success.
 */
public interface IDataProcess {
	boolean Process(String Data);
}
