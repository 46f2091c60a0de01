// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads an image (http(s) URL, "assets/" path or file path) off the main thread into a view. */
public class BitmapUtils {

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
	}

	/** An ImageView gets the bitmap, another view its background; on failure the view is left. */
	public void display(final View view, final String uri) {
		new Thread(() -> {
			try (InputStream in = open(uri)) {
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) return;
				main.post(() -> {
					if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bitmap);
					else view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
				});
			} catch (Exception e) {
				// failures are silent
			}
		}).start();
	}

	private InputStream open(String uri) throws IOException {
		if (uri.startsWith("http")) {
			HttpURLConnection c = (HttpURLConnection) new URL(HttpUtils.rewrite(uri)).openConnection();
			if (c.getResponseCode() / 100 != 2) throw new IOException(uri);
			return c.getInputStream();
		}
		if (uri.startsWith("assets/")) return context.getAssets().open(uri.substring("assets/".length()));
		return new FileInputStream(uri);
	}
}
