/*
 * Shows the installed app's version and asks the server for the newest version as soon as the
 * screen opens. When the update button is pressed and the two versions differ, the APK is
 * downloaded with DownloadManager. A DownloadListener thread polls that download every 200 ms and
 * posts messages to handler. what 2 moves the progress bar, what 0 carries the file path and
 * starts the installer, and what 1 reports failure and re-enables the button.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.SimpleUpdate;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import java.io.File;

public class AboutActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    private LinearLayout backBn; // 返回按钮
    private TextView currVersionText; // 当前版本号
    private TextView newVersionText; // 最新版本号
    private Button updateBn; // 版本更新按钮
    private int versioncode;
    /**
     * Stored as an int, so packageInfo.versionName must be a plain integer string for parseInt.
     */
    private int versionName;
    /**
     * Stays null until the server returns non-null data; update() does nothing until then.
     */
    private SimpleUpdate version;
    private DownloadManager downloadManager; // 下载管理
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        backBn = (LinearLayout) findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.about_title);
        currVersionText = (TextView) findViewById(R.id.curr_version);
        newVersionText = (TextView) findViewById(R.id.new_version);
        updateBn = (Button) findViewById(R.id.update_bn);
        updateBn.setOnClickListener(this);
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = Integer.parseInt(packageInfo.versionName);
            versioncode = packageInfo.versionCode;
            currVersionText.setText(String.format(getResources().getString(R.string.curr_version), "" + versioncode, "" + versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HttpTask httpTask = new HttpTask(this);
        httpTask.setTaskHandler(this);
        // The reply arrives in taskSuccessful or taskFailed; taskStart shows the loading dialog
        // meanwhile.
        httpTask.execute(UrlUtil.FIND_VERSION_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.update_bn:
                update();
                break;
        }
    }

    private void update() {
        if (version == null) return;
        // Counts as up to date only when both the code and the name match. Any other difference,
        // even a lower server version, starts a download: for example, local 5/3 against server
        // 5/4 downloads.
        if (versioncode == version.getVersionCode() && versionName == version.getVersionName()) {
            showToast(R.string.version_alert);
        } else {
            // The server's downUrl is a path appended to APP_SERVER_URL.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(UrlUtil.APP_SERVER_URL + version.getDownUrl()));

            // Always saved as boss.apk in the public Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "boss.apk");

            // Must be set before the listener starts, because its run() queries this field.
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            long downId = downloadManager.enqueue(request);
            // Stays disabled until the handler receives what 0 or 1.
            updateBn.setEnabled(false);
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getText(R.string.app_update_progress));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.incrementProgressBy(0);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            //查询进度
            new DownloadListener(downId).start();
        }
    }

    @Override
    public void taskStart(int requestCode) {
        showLoadingDialog(R.string.loading);
    }

    @Override
    public void taskSuccessful(String result, int requestCode) {
        hideLoadingDialog();
        // Expects an object with an integer code: 200 fills version, 201 sends the user back to
        // login, and other codes are ignored.
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            if (!jsonObject.get("data").isJsonNull()) {
                Gson gson = new Gson();
                version = gson.fromJson(jsonObject.get("data").getAsJsonObject(), SimpleUpdate.class);
                newVersionText.setText(String.format(getResources().getString(R.string.new_version), "" + version.getVersionCode(), "" + version.getVersionName()));
            }
        } else if (code == 201) {
            restartLogin();
        }
    }

    @Override
    public void taskFailed(int requestCode) {
        hideLoadingDialog();
        showToast(R.string.net_err);
    }

    //查询下载进度
    class DownloadListener extends Thread {
        private long downId;

        public DownloadListener(long downId) {
            this.downId = downId;
        }

        @Override
        public void run() {
            // Polls from a background thread, so UI work is only posted to handler; the loop ends
            // only when the download succeeds or fails.
            while (true) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downId);
                Cursor cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Example: 512 of 2048 bytes gives 0.25 with 3 decimals, which times 100 with
                    // 0 decimals gives a progress of 25.
                    Double p = ArithUtil.div(downloaded, totalSize, 3);
                    p = ArithUtil.mul(p, 100, 0);
                    int progress = p.intValue();
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = progress;
                    // A progress message is sent on every poll, including the one that finds the
                    // final status.
                    handler.sendMessage(message);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {//下载成功
                        String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // COLUMN_LOCAL_URI holds a URI string, so it is turned into an absolute
                        // file path for the handler.
                        filename = new File(Uri.parse(filename).getPath()).getAbsolutePath();
                        Message msg = new Message();
                        msg.obj = filename;
                        msg.what = 0;
                        handler.sendMessage(msg);
                        // The cursor is closed here because break skips the close further down.
                        cursor.close();
                        break;
                    } else if (status == DownloadManager.STATUS_FAILED) {//下载失败
                        Message mssg = new Message();
                        mssg.what = 1;
                        handler.sendMessage(mssg);
                        cursor.close();
                        break;
                    }
                }
                cursor.close();
                try {
                    this.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the UI thread during activity construction, so handleMessage runs there and may
     * touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updateBn.setEnabled(true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API 24 on, the APK is shared as a content URI from FileProvider; its
                    // authority string must match the provider declared in the manifest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                        File file = new File((String) msg.obj);
                        Uri apkUri = FileProvider.getUriForFile(AboutActivity.this, "com.ralvivia.salefood.simple.fileprovider", file);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        //添加此标志 应用相当于授予了临时权限
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // Older versions accept a plain file URI.
                        intent.setDataAndType(Uri.fromFile(new File((String) msg.obj)), "application/vnd.android.package-archive");
                    }
                    startActivity(intent);
                    break;
                case 1:
                    updateBn.setEnabled(true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showToast(R.string.version_update_fail);
                    break;
                case 2:
                    if (progressDialog != null) {
                        progressDialog.setProgress(msg.arg1);
                    }
                    break;
            }
        }
    };
}
