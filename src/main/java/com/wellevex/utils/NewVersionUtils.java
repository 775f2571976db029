/*
 * Checks a remote endpoint for a newer build, downloads the APK through DownloadManager and offers
 * to install it. checkVersion runs only on Wi-Fi and posts a response with state 0 to handler. The
 * handler calls onGetVersionInfoSuccess, which stores the response's data object in apkInfo and
 * compares its versioncode with the installed code. startDownloadApk then either enqueues a
 * download, remembering its id per version name in LocalStorage, or calls existValidApk, which
 * shows the update dialog when the file exists and its package name and signatures match the
 * installed app. The caller registers and unregisters the receiver, which reruns that check on
 * each completed download; openFile repeats the signature check before launching the installer.
 */
package com.wellevex.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.wellevex.api.GetDataListener;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.ui.dialog.VersionUpdateDialog;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class NewVersionUtils {
    /**获取版本信息成功*/
    public static final int GET_VERSION_SUC = 24;
    /**
     * Null until onGetVersionInfoSuccess runs. Methods that read it either throw or, in
     * existValidApk's case, catch the exception and return false.
     */
    private JSONObject apkInfo = null;
    private DownloadManager downloadManager = null;
    /**
     * showUpdateVersionDialog casts this to MainActivity; with any other Activity, the cast
     * exception is caught and logged and no dialog appears.
     */
    private Activity context;

    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that built this object. Only GET_VERSION_SUC is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_VERSION_SUC:
                    onGetVersionInfoSuccess((JSONObject) msg.obj);
                    break;
            }
        }
    };

    public NewVersionUtils(Activity context) {
        this.context = context;
    }

    public void checkVersion() {
        try {
            // Without Wi-Fi, the check returns silently and nothing is requested.
            if(!NetWorkUtils.isWifiConnected(context)){
                return;
            }
            String url = "http://update.example/index.php/Home/App/appUpdate";
            VolleyWrapper.getInstance(context.getApplication()).get(url, new GetDataListener() {
                @Override
                public void onSuccess(Object data) {
                    try{
                        JSONObject obj = new JSONObject(data.toString());
                        // Any state other than 0, or a body that fails to parse as JSON, is
                        // dropped without notice, as are errors in onError.
                        if(obj.getInt("state")==0){
                            Message msg = handler.obtainMessage();
                            msg.what = GET_VERSION_SUC;
                            msg.obj = obj;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onError(Object error) {

                }

                @Override
                public void getData() {

                }
            });

        } catch (Exception e) {

        }
    }

    private void onGetVersionInfoSuccess(JSONObject jsonObj) {
        try {
            apkInfo = jsonObj.getJSONObject("data");
            // For example, a server versioncode of 12 against an installed 11 starts the download
            // path; an equal or lower code does nothing.
            int versionCode = apkInfo.getInt("versioncode");
            int currentCode = ToolsUtils.getVersionCode(context);

            //如果versionCode 大于当前应用的版本
            if (versionCode > currentCode) {
                startDownloadApk();
            }
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * Returns true only when the file passed the checks and the dialog was shown; any exception,
     * such as a null apkInfo, yields false.
     */
    private boolean existValidApk(){
        boolean exists = false;
        try {
            // This name must match the one given in setDownloadFilePath, startDownloadApk and openFile.
            String filename = "/sdcard/Download/ebo_"+apkInfo.getString("versionname")+".apk";
            //查询所下载的apk是否存在
            File file = new File(filename);
            if(file.exists() && matchesInstalledPackage(file)){
                showUpdateVersionDialog();
                 exists = true;
            }
        } catch (Exception e) {

        }
        return exists;
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, has a different package
     * name, or when any lookup throws. Arrays.equals compares the Signature arrays element by
     * element, in order.
     */
    private boolean matchesInstalledPackage(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The dialog's open callback calls openFile; any exception it throws becomes a short toast
     * rather than a crash.
     */
    private void showUpdateVersionDialog(){
        try {
            VersionUpdateDialog updateDialog = VersionUpdateDialog.newInstance("新版上线 ", apkInfo.getString("content"), "立即更新", new VersionUpdateDialog.OpenListener() {
                @Override
                public void open() {
                    try {
                        openFile();
                    } catch (Exception e) {
                        ToastUtils.showWithShortTime("无法打开安装包", context);
                    }
                }
            });
            updateDialog.show(((MainActivity) context).getSupportFragmentManager(), "new version");
        }catch(Exception e){
            AppLog.i(e);
        }
    }

    /**
     * Holds the id loaded from LocalStorage, then the id of a newly enqueued download.
     */
    private long mReference;
    private void startDownloadApk() throws Exception{
        if(apkInfo!=null) {
            String url = apkInfo.getString("url");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //Wifi网络
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            // Downloads are limited to Wi-Fi; the roaming flag is set but has no further effect on
            // that rule.
            request.setAllowedOverRoaming(true);
            setNotification(request);
            setDownloadFilePath(request);
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            request.setMimeType(mimeTypeMap.getMimeTypeFromExtension(url));


            //download manager
            DownloadManager.Query query = new DownloadManager.Query();

            String versionname = apkInfo.getString("versionname");
            mReference = LocalStorage.getApkReferenceByVersionName(context,versionname);
            // When no id was stored, this queries id 0. An empty cursor is then treated as
            // STATUS_FAILED below, so a new download is enqueued.
            query.setFilterById(mReference);

            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            // An id DownloadManager does not know, a failed download, or a finished one whose file
            // was removed is enqueued anew. Otherwise the existing file is checked instead.
            int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
            cursor.close();
            // Because && binds tighter than ||, this reads FAILED or (SUCCESSFUL and file
            // missing). A pending, running or paused download goes to existValidApk, which finds
            // no file yet and shows nothing.
            if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL
                    && !new File("/sdcard/Download/ebo_" + versionname + ".apk").exists()) {
                //Enqueue a new download
                mReference = downloadManager.enqueue(request);
                // Remembering the id keeps later checks for the same version from downloading it
                // again while it runs or its file is kept.
                LocalStorage.setApkReferenceByVersionName(context, versionname, mReference);
            }else{
                existValidApk();
            }
        }
    }

    /**
     * Must be called before the download finishes for the completion broadcast to reach this
     * receiver. Only ACTION_DOWNLOAD_COMPLETE is in the filter.
     */
    public void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Must follow a matching registerReceiver; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    public void unregisterReceiver(){
        context.unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // This reacts to every completed download, whatever its id. existValidApk still
                // requires the expected file to exist and match.
                existValidApk();
            }
            if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
                //点击通知栏的时候
                existValidApk();
            }
        }
    };


    /**
     * Returns without launching anything if the APK fails the signature check. Otherwise it opens
     * the file with a file Uri and the package-archive MIME type.
     */
    public void openFile() throws Exception{
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        File apk = new File("/sdcard/Download/ebo_"+apkInfo.getString("versionname")+".apk");
        if (!matchesInstalledPackage(apk)) {
            return;
        }
        Uri uri = Uri.fromFile(apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    void setNotification(DownloadManager.Request request) throws Exception{
        request.setTitle("e泊下载");
        request.setDescription(apkInfo.getString("versionname"));
        // Keeps the notification visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }

    void setDownloadFilePath(DownloadManager.Request request) throws Exception{
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdir creates only the last directory level, and its result is ignored. For versionname
        // "2.3", the request's destination is ebo_2.3.apk in the public Downloads directory.
        downloadDir.mkdir();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ebo_"+apkInfo.getString("versionname")+".apk");
    }
}
