/*
 * Static helpers for the app's folder on external storage, header images, the soft keyboard and
 * saving bitmaps. Header images are read from a "szdt" folder, with header.png there as the
 * fallback when there is no URL or no saved file.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommenUtil {

    /** 头像、音频等文件的保存目录 */
    public static String headerImgPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "szdt");
        // mkdirs() runs on every call and leaves an existing folder as it is.
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getFileName(String url) {
        // Returns the part after the last slash: "a/b/c.png" gives "c.png". With no slash,
        // lastIndexOf gives -1 and the whole string comes back.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /** 网络头像；用户还没有头像时用本地默认头像 */
    public static void setRoundBackImgFromUrl(Context context, String url, ImageView iv, String userId) {
        // A null or empty URL means there is no remote header, so the local default file is shown.
        if (url == null || url.length() == 0) {
            setRoundBackImg(headerImgPath() + "/header.png", iv);
        } else {
            new BitmapUtils(context).display(iv, url);
        }
    }

    public static void setRoundBackImg(String path, ImageView iv) {
        // decodeFile returns null when the file is missing or cannot be decoded; the image view
        // then keeps whatever it showed before.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
    }

    /** 用户自己的头像，没有时用默认头像 */
    public static void setHeaderImg(String imgName, ImageView iv) {
        String path = headerImgPath() + "/" + imgName;
        setRoundBackImg(new File(path).exists() ? path : headerImgPath() + "/header.png", iv);
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
