/*
 * Installs an APK whose file path arrives in the URL_EXTRA string, then closes itself. installApk
 * picks the Uri form by API level: a plain file Uri before Android N, and a FileProvider content
 * Uri with a read grant from N on. From Android O it also needs the install-unknown-apps
 * permission. If that is missing, it opens the settings page for it with request code 4567, and
 * onActivityResult retries through installApkAfterOreo.
 */
package com.daltenor.trainmoney.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.util.AppConstants;

import java.io.File;

public class UpdateActivity extends AppCompatActivity {
/**
 * Set once in onCreate; every install path builds a File from it.
 */
String apkPath;
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void installApkAfterOreo(){
        if(!getPackageManager().canRequestPackageInstalls()) {
            finish();
        }else{
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The authority is the package name plus ".CVFileProvider", so it has to match this
            // app's declared provider; getUriForFile throws if the file lies outside that
            // provider's configured paths.
            Uri contentUri = FileProvider.getUriForFile(this,
            getApplicationContext().getPackageName() + ".CVFileProvider",
            new File(apkPath));

            installIntent.addCategory(Intent.CATEGORY_DEFAULT);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(installIntent);
            finish();
        }
    }
    private void installApk(){
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Before N a file Uri is handed to the installer directly, with no read grant.
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.N) {
            Uri apkUri =Uri.fromFile(new File(apkPath));
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(installIntent);
            finish();
        }else if(Build.VERSION.SDK_INT <Build.VERSION_CODES.O) {
            Uri contentUri = FileProvider.getUriForFile(this,
            getApplicationContext().getPackageName() + ".CVFileProvider",
            new File(apkPath));
            installIntent.addCategory(Intent.CATEGORY_DEFAULT);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(installIntent);
            finish();
        }else {
            if(!getPackageManager().canRequestPackageInstalls()) {
                // Returning here keeps the activity open while the settings screen is shown;
                // installing resumes in onActivityResult.
                Uri uri=Uri.parse("package:"+ getPackageName());
                Intent unknownSourceIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                startActivityForResult(unknownSourceIntent, 4567);
                return;
            }
            Uri contentUri = FileProvider.getUriForFile(this,
            getApplicationContext().getPackageName() + ".CVFileProvider",
            new File(apkPath));
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        startActivity(installIntent);
        finish();
        }
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request started in installApk uses this code.
        if(requestCode == 4567) {
            installApkAfterOreo();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        apkPath = getIntent().getStringExtra(AppConstants.URL_EXTRA);
        // A null or empty path closes the screen without trying to install.
        if(TextUtils.isEmpty(apkPath)) {
            finish();
            return;
        }
        installApk();
    }



}
