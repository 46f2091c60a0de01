/*
 * Shows a swipeable set of images, one per page, taken from the "images" string array extra and
 * opened at the "image_index" extra. onCreate injects the annotated views and builds an adapter
 * that creates an ImageView for each page and loads it through one shared BitmapUtils. A
 * page-change listener keeps the "n/total" indicator in step with the selected page, and the
 * indicator is also set once by hand for the starting page.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 看大图：一页一张，从点开的那张开始
 */
public class ImagePagerActivity extends Activity {

	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_pager);
		ViewUtils.inject(this);
		// Every page and the indicator total read this one array, so its length fixes the page
		// count.
		final String[] images = getIntent().getStringArrayExtra("images");
		final BitmapUtils bitmapUtils = new BitmapUtils(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The ImageView itself is returned as the page key, which is why isViewFromObject
				// can compare by identity and destroyItem can remove the object directly.
				ImageView iv = new ImageView(ImagePagerActivity.this);
				bitmapUtils.display(iv, images[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so selecting the second of five pages shows "2/5".
				indicator.setText((position + 1) + "/" + images.length);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		// Set here because selecting the page that is already current, such as index 0, does not
		// call onPageSelected.
		indicator.setText((index + 1) + "/" + images.length);
	}
}
