/*
 * Loads a bitmap for one ImageView or an array of them, run with two strings: a base URL and a
 * file name. The file name is looked up under the external cache directory first. When the file is
 * missing, the image is downloaded from base URL + file name and saved there. If no bitmap
 * results, the resId image is shown instead.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

    private Context mContext;
    private int resId;
    /**
     * A mutable static value, so a change affects the connect timeout of every task created
     * afterwards.
     */
    public static int SOTIMEOUT = 1000 * 20;
    private ImageView imgView;
    private ImageView[] imgViews;

    /**
     * Takes its context from the view. The imgViews array stays null, which selects the
     * single-view path in onPostExecute.
     */
    public HttpImageLoadTask(ImageView imgView, int resId) {
        this.imgView = imgView;
        this.resId = resId;
        this.mContext = imgView.getContext();
    }

    /**
     * Sets imgViews, which takes priority in onPostExecute.
     */
    public HttpImageLoadTask(Context context, ImageView[] imgViews, int resId) {
        this.mContext = context;
        this.imgViews = imgViews;
        this.resId = resId;
    }

    /**
     * Runs on AsyncTask's worker thread. A null or empty file name returns null, which leads to
     * the fallback image.
     */
    @Override
    protected Bitmap doInBackground(String... urls) {
        if (urls[1] != null && !urls[1].equals("")) {
            String path = mContext.getExternalCacheDir() + "/" + urls[1];
            File file = new File(path);
            if (file.exists()) {
                Bitmap imgbg = BitmapFactory.decodeFile(path);
                return imgbg;
            } else {
                Bitmap bitmap = null;
                try {
                    // network;
                    URL url = new URL(urls[0] + urls[1]);
                    // Only the connect timeout is set, and the connection bypasses the HTTP cache
                    // because of setUseCaches(false).
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(SOTIMEOUT);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    InputStream inputStream = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    // save
                    File dir = file.getParentFile();
                    if (!dir.exists()) {
                        if (dir.mkdirs()) {
                            BitmapUtil.saveBitmap(bitmap, path);
                        }
                    } else {
                        BitmapUtil.saveBitmap(bitmap, path);
                    }
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread. Each view gets the same bitmap, or each gets resId when the bitmap is
     * null.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if(imgViews != null) {
            if (bitmap != null) {
                for (int i = 0; i < imgViews.length; i++) {
                    imgViews[i].setImageBitmap(bitmap);
                }
            } else {
                for (int i = 0; i < imgViews.length; i++) {
                    imgViews[i].setImageResource(resId);
                }
            }
        }else {
            if (bitmap != null) {
                imgView.setImageBitmap(bitmap);
            } else {
                imgView.setImageResource(resId);
            }
        }
    }
}
