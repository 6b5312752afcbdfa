/*
 * Uploads one file as a multipart POST on a background thread and reports the outcome to an
 * optional HttpTaskHandler. The URL is the first execute argument; an optional second argument is
 * sent as a UTF-8 "data" part. clientRole and clientToken, when set and non-empty, are added as
 * headers. The handler, role and token are read from fields during the task, so they must be set
 * before execute. A null result, from a non-200 status or an exception, becomes taskFailed;
 * anything else becomes taskSuccessful.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * <uses-permission
 * android:name="android.permission.INTERNET"></uses-permission>
 */
public class UploadFileTask extends AsyncTask<String, Integer, String> {
    private Context mContext;
    /**
     * Passed back in every callback so one handler can tell several uploads apart.
     */
    private int requestTag;
    private HttpTaskHandler taskHandler;

    private File uploadFile;

    private String clientRole;
    private String clientToken;

    public static final String ROLE_SIMPLE = "simple";
    /**
     * 180000 ms, three minutes, used for both the connect and the read timeout; it is static, so
     * changing it affects every task started later.
     */
    public static int SOTIMEOUT = 180000;

    public UploadFileTask(Context context, File file) {
        mContext = context;
        // Tag 0 is used when the caller supplies none.
        requestTag = 0;
        uploadFile = file;
    }

    public UploadFileTask(Context context, File file, int requestTag) {
        mContext = context;
        this.requestTag = requestTag;
        uploadFile = file;
    }

    public void setClientRole(String clientRole) {
        this.clientRole = clientRole;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        if (taskHandler != null)
            taskHandler.taskStart(requestTag);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpParams httpParams = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParams, SOTIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOTIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        httpClient.getParams().setParameter(
                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        HttpPost post = new HttpPost(params[0]);
        String result = null;
        try {
            MultipartEntity entity = new MultipartEntity();
            FileBody fileBody = new FileBody(uploadFile);
            entity.addPart("file", fileBody); // uploadFile为需要上传的文件（File）
            // The second argument is optional and is skipped when null.
            if(params.length > 1){
                if(null != params[1]){
                    StringBody data = new StringBody(params[1], Charset.forName("UTF-8"));
                    entity.addPart("data", data);
                }
            }
            post.setEntity(entity);
            if (clientRole != null && !clientRole.equals(""))
                post.addHeader("clientRole", clientRole);
            if (clientToken != null && !clientToken.equals(""))
                post.addHeader("clientToken", clientToken);


            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any other status leaves result null, so the body is not read and onPostExecute
            // reports failure.
            if (statusCode == 200) {
                result = EntityUtils.toString(response.getEntity());
            } else
                Log.v("cpl", "异常类型------>" + statusCode);

        } catch (Exception e) {
            e.printStackTrace();
            // Network or entity errors also produce null, which is reported as a failure.
            return null;
        } finally {
            // The client is created per call, so its connections are shut down here on success and
            // failure alike.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty response body still counts as success; only null means failure.
        if (null == result) {
            if (taskHandler != null)
                taskHandler.taskFailed(requestTag);
        } else {
            if (taskHandler != null)
                taskHandler.taskSuccessful(result, requestTag);
        }
    }

    public void setTaskHandler(HttpTaskHandler httpTaskHandler) {
        this.taskHandler = httpTaskHandler;
    }

    public interface HttpTaskHandler {
        void taskStart(int requestTag);

        void taskSuccessful(String response, int requestTag);

        void taskFailed(int requestTag);
    }
}
