/*
 * Queries MediaStore for every external image path, newest first, and hands the list to
 * ShowImageActivity in the "data" extra. Whatever that activity returns is passed straight back to
 * this activity's caller before it finishes. It sets no layout of its own.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 相册：把设备上的图片交给 ShowImageActivity 选择，选中的路径以 "imgsPath"（逗号分隔）原样返回
 */
public class LoadImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> paths = new ArrayList<String>();
		// Only the DATA column is projected, so getString(0) reads the file path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		Intent intent = new Intent(this, ShowImageActivity.class);
		intent.putStringArrayListExtra("data", paths);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code passes through unchanged, and a null reply is replaced by an empty
		// Intent so the caller never receives null data.
		setResult(resultCode, data == null ? new Intent() : data);
		finish();
	}
}
