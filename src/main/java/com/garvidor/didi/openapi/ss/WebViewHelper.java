/*
 * Configures a WebView and runs two kinds of background work for it: parameter strings handed to
 * c.a, and file downloads to external storage. processRequest() runs c.a on an AsyncTask and,
 * unless the reply is "success", passes the reply back to the page by loading a javascript: URL.
 * download() saves the file named by a URL's last path segment into the external storage root.
 * setTaskList() must run before processRequest(), because that method both adds tasks to the
 * shared list and removes them from it.
 */
package com.garvidor.didi.openapi.ss;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.garvidor.didi.openapi.DiDiWebActivity;
import com.garvidor.didi.openapi.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class WebViewHelper {

    private WebView webView;

    /**
     * Supplied through setTaskList() and kept by reference; it stays null until that call.
     */
    private ArrayList<AsyncTask> taskList;

    /**
     * Holds only the most recently started download task.
     */
    private AsyncTask downloadTask;

    public WebViewHelper(WebView webView) {
        this.webView = webView;
        this.initWebSettings(this.webView);
    }

    /**
     * JavaScript has to stay enabled because handleResult() answers the page by loading
     * javascript: URLs.
     */
    private void  initWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //是否要使用js脚本来处理网页
        webSettings.setBuiltInZoomControls(false); //是否放大等控件
        //ua
        String ua =  webSettings.getUserAgentString();
        // The contains check keeps the suffix from being appended twice, for example when a second
        // helper wraps the same WebView. The appended form is a space, the marker, then Utils.a().
        if (!ua.contains("didi.sdk")) {
            webSettings.setUserAgentString(new StringBuilder(ua).append(" ").append("didi.sdk").append(Utils.a()).toString());
        }
        webSettings.setUseWideViewPort(true);  //是否使用宽视角模式

        //设置缓存模式
        webSettings.setCacheMode(webSettings.LOAD_DEFAULT);
        webSettings.setDefaultTextEncodingName("UTF-8"); //设置编码
        webSettings.setLoadsImagesAutomatically(true); // 加载图片
        //设置支持web存储，解决使用Sessionstorage不显示的问题
        webView.getSettings().setDomStorageEnabled(true);
        //localstorage
        webView.getSettings().setDatabaseEnabled(true);
        //字体大小
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        // Below API 19 the database path is set explicitly to the app's private databases
        // directory, built from the package name; from API 19 onward this call is skipped.
        if (Build.VERSION.SDK_INT < 19) {
            String dbPath = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
            webView.getSettings().setDatabasePath(dbPath);
        }
    }


    /**
     * Runs c.a(params, activity) in doInBackground and handles its string result in onPostExecute
     * on the main thread, where loading the callback URL is allowed.
     */
    public void processRequest(String params, final DiDiWebActivity activity) {
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return runRequest(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }

            protected String runRequest(String... params) {
                // Returns an empty string for a missing or empty argument array; processRequest()
                // itself always passes exactly one element.
                if (params == null || params.length == 0) {
                    return "";
                }

                // A task that has already been cancelled returns "" instead of calling c.a.
                if (isCancelled()) {
                    return "";
                }

                return c.a(params[0], activity);
            }

            protected void handleResult(String s) {
                // On "success" nothing is logged or sent back and the task is left in taskList.
                // Any other result is logged under the tag jscalljava and removes the task.
                if (!s.equals("success")) {
                    com.garvidor.didi.openapi.utils.a.a("jscalljava", s);
                    taskList.remove(this);

                    // 从Java调用JS
                    if (TextUtils.isEmpty(s)) {
                        com.garvidor.didi.openapi.utils.a.a("processRequest", "onPostExecute return null");
                    } else {
                        // s is inserted unquoted as the callback argument, so it must already be a
                        // JavaScript expression; for example {"code":0} becomes
                        // _callback({"code":0}). The && chain skips the call when the page lacks
                        // the expected global objects.
                        String url = String.format("javascript:window.didi&&window.didi.sdk&&window.didi.sdk._callback(%s);", s);
                        // 必须在主线程工作
                        webView.loadUrl(url);
                    }
                }
            }
        };
        // When Utils.b() is true the task goes to the shared thread pool, so several requests can
        // run at once; otherwise plain execute() is used.
        if (Utils.b()) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{params});
        } else {
            asyncTask.execute(new String[]{params});
        }
        // The task is recorded only after it has been started; handleResult() removes it later
        // unless the result is "success".
        taskList.add(asyncTask);
    }

    /**
     * The file name is the URL's last path segment; for example, a URL ending in /files/app.apk is
     * saved as app.apk in the external storage root.
     */
    public void download(final String url, final String userAgent,
                               final String contentDisposition, final String mimetype, final long contentLength) {

        Uri uri = Uri.parse(url);
        String filename=uri.getLastPathSegment();

        final Context context = webView.getContext();

        // 判断是否有SD卡
        String sdcardState= Environment.getExternalStorageState();
        // Stops with a toast unless the storage state is exactly MEDIA_MOUNTED, so nothing is
        // written when storage is absent or mounted read-only.
        if(!sdcardState.equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(context, "SD卡没有准备好", Toast.LENGTH_SHORT).show();
            return;
        }
        File downloadDir = Environment.getExternalStorageDirectory();
        final File file = new File(downloadDir, filename);
        // Names that would resolve outside the storage root are rejected, and the method then
        // returns without a message.
        if (!isInsideDirectory(downloadDir, file)) {
            return;
        }

        //检查文件是否存在
        if(file.exists()){
            //文件存在则删除，重新下载
            file.delete();
        }

        // Each call starts its own task, which keeps the latest one in downloadTask; execute()
        // runs the tasks one after another.
        {
            downloadTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    return downloadFile(voids);
                }

                // onPreExecute shows the start toast on the main thread before the background copy
                // begins.
                @Override
                protected void onPreExecute() {
                    Toast.makeText(context, "开始下载...", Toast.LENGTH_LONG).show();
                }

                // Copies the stream in 1024-byte chunks, then calls Utils.a(context, path) with
                // the saved file's path. On an IOException the trace is printed and any bytes
                // already written stay in the file.
                protected Void downloadFile(Void... voids) {

                    try {
                        URL urlObj = new URL(url);
                        HttpURLConnection conn=(HttpURLConnection)urlObj.openConnection();
                        InputStream is=conn.getInputStream();
                        FileOutputStream fos=new FileOutputStream(file);
                        byte[] buffer=new byte[1024];
                        int len;
                        // read() returns -1 at end of stream; the > 0 test also ends the loop on a
                        // zero-length read.
                        while((len=is.read(buffer))>0){
                            fos.write(buffer, 0, len);
                        }
                        Utils.a(context, file.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Must be called before processRequest(), which adds to this list; the list is stored as given
     * and not copied.
     */
    public void setTaskList(ArrayList<AsyncTask> taskList) {
        this.taskList = taskList;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The added
     * trailing separator keeps a sibling such as /sdcard2 from matching a base of /sdcard, while a
     * base that already ends in a separator, such as "/", is used as is. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
