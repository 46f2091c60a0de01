// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The body as a String for send, the written File for download. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
