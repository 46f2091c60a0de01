// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod { GET, POST }
}
