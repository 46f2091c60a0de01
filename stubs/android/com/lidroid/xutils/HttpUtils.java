// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Requests and downloads over HttpURLConnection on a background thread; the callbacks run on the
 * main looper. With the system property school.api set, every URL's scheme and host go to it.
 */
public class HttpUtils {

	private static final int CHUNK = 64 * 1024;
	private final Handler main = new Handler(Looper.getMainLooper());

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	/**
	 * Nothing is returned here, while xUtils' send hands back an HttpHandler that the caller can
	 * use to cancel the request.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		run(callBack, () -> {
			boolean get = method == HttpMethod.GET;
			List<Object[]> query = new ArrayList<>(params.query);
			if (get) query.addAll(params.body);
			String q = form(query);
			String u = rewrite(url);
			if (!q.isEmpty()) u += (u.indexOf('?') < 0 ? "?" : u.endsWith("?") || u.endsWith("&") ? "" : "&") + q;
			HttpURLConnection c = open(u);
			c.setRequestMethod(method.name());
			if (!get) {
				boolean multipart = false;
				for (Object[] p : params.body) multipart |= p[1] instanceof File;
				String boundary = multipart ? "----xutils" + System.nanoTime() : null;
				byte[] data = body(params.body, boundary);
				c.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
						: "application/x-www-form-urlencoded; charset=UTF-8");
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(data.length);
				try (OutputStream out = c.getOutputStream()) {
					for (int off = 0; off < data.length; off += CHUNK) {
						int n = Math.min(CHUNK, data.length - off);
						out.write(data, off, n);
						loading(callBack, data.length, off + n, true);
					}
				}
			}
			check(c);
			try (InputStream in = c.getInputStream()) {
				return (T) new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		});
	}

	/**
	 * Like send, download returns nothing here, while xUtils returns an HttpHandler that can
	 * cancel or stop the download.
	 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		download(url, target, false, callBack);
	}

	/** autoResume: an existing partial file is continued with a Range request. */
	public void download(final String url, final String target, final boolean autoResume,
			final RequestCallBack<File> callBack) {
		run(callBack, () -> {
			File file = new File(target);
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			long have = autoResume && file.exists() ? file.length() : 0;
			HttpURLConnection c = open(rewrite(url));
			if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
			if (have > 0 && c.getResponseCode() == 416) return file;
			check(c);
			boolean append = c.getResponseCode() == 206;
			long current = append ? have : 0;
			long length = c.getContentLengthLong();
			long total = length < 0 ? -1 : length + current;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
				byte[] buf = new byte[CHUNK];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					current += n;
					loading(callBack, total, current, false);
				}
			}
			return file;
		});
	}

	/** Puts the scheme and host(+port) of an http(s) URL to the system property school.api, if set. */
	static String rewrite(String url) {
		String api = System.getProperty("school.api");
		int s = url.indexOf("://");
		if (api == null || api.isEmpty() || !url.startsWith("http") || s < 0) return url;
		int path = url.indexOf('/', s + 3);
		return api + (path < 0 ? "" : url.substring(path));
	}

	private <T> void run(final RequestCallBack<T> callBack, final Callable<T> work) {
		main.post(callBack::onStart);
		// Each call starts its own thread, unlike xUtils, which queues requests on a thread pool
		// of configurable size.
		new Thread(() -> {
			try {
				final T result = work.call();
				main.post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
			} catch (Exception e) {
				final HttpException error = e instanceof HttpException ? (HttpException) e
						: new HttpException(e.toString(), e);
				main.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		}).start();
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current, final boolean up) {
		main.post(() -> callBack.onLoading(total, current, up));
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		return c;
	}

	private static void check(HttpURLConnection c) throws IOException, HttpException {
		int code = c.getResponseCode();
		// Here the status code appears only inside the message text, whereas xUtils' HttpException
		// also carries it as an exception code the caller can read.
		if (code / 100 != 2) throw new HttpException(code + " " + c.getResponseMessage(), null);
	}

	private static String form(List<Object[]> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : params) {
			if (!(p[1] instanceof String)) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=').append(URLEncoder.encode((String) p[1], "UTF-8"));
		}
		return sb.toString();
	}

	/** A form-urlencoded body, or multipart/form-data with the given boundary. */
	private static byte[] body(List<Object[]> params, String boundary) throws IOException {
		if (boundary == null) return form(params).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] p : params) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
			if (p[1] instanceof File) {
				File f = (File) p[1];
				out.write((head + "; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				out.write(Files.readAllBytes(f.toPath()));
			} else {
				out.write((head + "\r\n\r\n" + p[1]).getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
