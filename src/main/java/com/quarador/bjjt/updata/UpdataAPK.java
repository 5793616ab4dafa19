/*
 * Checks for a newer app version and, if the user agrees, downloads and installs it. checkVersion
 * sends the app code and name through LoadDataManager and compares the answer with the installed
 * versionCode. On a newer version it goes to showUpdateDialog, whose confirm button starts
 * download. download fetches the file on a worker thread and then returns to the UI thread to open
 * the installer or show a toast. All steps share the five constructor fields. The activity serves
 * for dialogs, package info, the files folder and the UI thread. Request errors and finishes are
 * ignored, so a failed check shows nothing.
 */
package com.quarador.bjjt.updata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Util.CustomerHttpClient;
import com.quarador.LEAP.Base.Util.ProcessHandler;
import com.quarador.android.loaddata.LoadDataManager;

import java.io.File;

/**
 * 版本更新: asks the server (serverUrl + path, kckpdecanrest/lbcp_getAppVersion) for the newest
 * version of the app whose code is arg; when it is newer than the installed versionCode, offers to
 * download its APK and hands the file to the system installer. Otherwise it stays quiet.
 */
public class UpdataAPK {
    /**
     * Must stay alive through the whole flow, including the background download, since every
     * dialog, toast and the installer start run on it.
     */
    private Activity activity = null;
    private String appName = null;
    private String serverUrl = null;
    private String path = null;
    private String arg = null;

    /**
     * Only stores the values; nothing is requested until checkVersion is called.
     */
    public UpdataAPK(Activity activity, String appName, String serverUrl, String path, String arg) {
        this.activity = activity;
        this.appName = appName;
        this.serverUrl = serverUrl;
        this.path = path;
        this.arg = arg;
    }

    /**
     * 检查版本: the server answers restate "0" with data.appversion (a versionCode), versionname,
     * description and apkurl.
     */
    public void checkVersion() {
        EntityBean bean = new EntityBean();
        bean.set("appcode", arg);
        bean.set("appname", appName);
        // The anonymous listener's onSuccess gets the parsed answer as an EntityBean; the empty
        // onFinished and onError bodies mean a failed request ends silently.
        LoadDataManager.getInstance().callService(null, serverUrl, path, bean, new LoadDataManager.OnRequestCallListener() {
            @Override
            public void onSuccess(String key, String service, Object backValue) {
                EntityBean result = (EntityBean) backValue;
                // A missing restate reads as null, which also fails this test, so any answer other
                // than "0" stops here.
                if (!"0".equals(result.getString("restate"))) {
                    return;
                }
                EntityBean data = result.getBean("data");
                // A missing appversion reads as -1 and never prompts; server 12 over installed 11
                // shows the dialog, while 12 over 12 does not.
                if (data != null && data.getInt("appversion", -1) > getVersionCode()) {
                    showUpdateDialog(data);
                }
            }

            @Override
            public void onFinished(String key, String service) {
            }

            @Override
            public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Any lookup failure gives 0, so any positive server version then counts as newer.
     */
    private int getVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showUpdateDialog(final EntityBean data) {
        // With appName "App", versionname "2.1" and description "Fixes" the message is "App 2.1"
        // and "Fixes" on the next line; an empty description adds no line.
        String message = appName + " " + data.getString("versionname", "");
        String description = data.getString("description", "");
        if (!"".equals(description)) {
            message += "\n" + description;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name carries the server version, so appName "App" and appversion 12
                        // give "App-12.apk".
                        download(data.getString("apkurl"), appName + "-" + data.getInt("appversion") + ".apk");
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * 下载并安装: downloads the APK into the app's external files folder (one file per version, so
     * an interrupted download resumes), then opens the installer.
     */
    private void download(final String apkurl, String fileName) {
        // Not cancelable, so the user cannot leave the dialog while the worker thread still writes
        // the file; it closes only on the UI thread afterwards.
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载新版本...");
        progress.setCancelable(false);
        progress.show();
        final File apk = new File(activity.getExternalFilesDir(null), fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks the worker thread until the transfer ends; getCancle always answering
                // false means the download is never stopped early.
                final boolean ok = CustomerHttpClient.download(apkurl, apk, new ProcessHandler() {
                    @Override
                    public void onStart(long total) {
                    }

                    @Override
                    public void onProcess(long percent, long count) {
                        // The percent is used as is against the dialog's default maximum of 100.
                        progress.setProgress((int) percent);
                    }

                    @Override
                    public void onError(String tag, Exception ex) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public boolean getCancle() {
                        return false;
                    }
                });
                // The dialog, toast and startActivity need the UI thread, so the result is posted
                // back.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (ok) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The APK MIME type makes the system package installer handle the file
                            // URI.
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            // NEW_TASK starts the installer in a task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "UpdataAPK").start();
    }
}
