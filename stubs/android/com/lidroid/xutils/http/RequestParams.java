// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Name/value pairs of a request; null values are left out. */
public class RequestParams {

	/** {name, String or File} pairs in the order added; read by HttpUtils. */
	public final List<Object[]> body = new ArrayList<>();
	/** {name, String} pairs that go on the URL's query string; read by HttpUtils. */
	public final List<Object[]> query = new ArrayList<>();

	public void addBodyParameter(String name, String value) {
		if (value != null) body.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		if (file != null) body.add(new Object[] { name, file });
	}

	public void addQueryStringParameter(String name, String value) {
		if (value != null) query.add(new Object[] { name, value });
	}
}
