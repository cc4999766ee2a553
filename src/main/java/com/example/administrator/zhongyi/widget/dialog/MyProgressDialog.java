/*
 * Runs an in-app update. showDialog opens a non-cancelable progress dialog and starts downloading
 * an APK through Https into a package-named file under the save path. Download callbacks move the
 * progress bar, close the dialog on failure, or close it and hand the file to the package
 * installer on success. The install only starts when the archive's package name and signing
 * certificates match the running app.
 */
package com.example.administrator.zhongyi.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.Constant;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.widget.HorizontalProgressBarWithNumber;

import java.io.File;
import java.util.Arrays;

public class MyProgressDialog {
    Context activity;
    private HorizontalProgressBarWithNumber progress_bar;
    private Dialog dialog;
    private View layout;
    private LayoutInflater mInflater;

    private Https mHttps;

    public MyProgressDialog(Context activity) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        // The content view is inflated once here and reused by showDialog.
        layout = mInflater.inflate(R.layout.progress_dialog_content, null);
        initViews();
    }

    private void initViews() {
        progress_bar = (HorizontalProgressBarWithNumber) layout.findViewById(R.id.progress_bar);
    }

    public void showDialog() {
        mHttps = Https.get(activity);
        dialog = new Dialog(activity, R.style.Style_CustomIosDialog);
        dialog.setContentView(layout);
        // Back and outside taps can't close it; only a download callback or cancelDialog does.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (width * 0.9);
        dialogWindow.setAttributes(lp);
        // The download starts before the dialog is shown; an exception while starting it is only
        // printed, and the dialog still opens.
        downLoad();
        dialog.show();
    }

    private void downLoad() {
        try {
            final File file = new File(Constant.PATH_APK_SAVE, activity.getPackageName() + ".apk");
            mHttps.download("http://203.0.113.10:8080/zhongyi/apk/zhongyi.apk", file, true, new Https.OnDownloadListener() {
                @Override
                public void onSuccess(File downloadedFile) {
                    dialog.dismiss();
                    // Installs from the file this method built rather than from the callback's
                    // downloadedFile argument.
                    installApk(file);
                }

                @Override
                public void onFailure() {
                    dialog.dismiss();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize, int progress) {
                    progress_bar.setProgress(progress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void installApk(File file) {
        // Both checks must pass; otherwise the downloaded file is left in place and nothing is
        // launched.
        if (file.exists() && isSignedLikeThisApp(file)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            activity.startActivity(i);
        }
    }

    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects archives the package manager cannot parse, archives with no signatures, and
        // archives whose package name differs from this app.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so both the count and the order of
            // signatures must match.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
