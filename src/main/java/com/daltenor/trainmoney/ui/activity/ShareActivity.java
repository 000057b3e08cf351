/*
 * Renders a share card with the user's avatar, name, invite code and a QR code, saves it as a JPEG
 * in the app's external files directory and closes. initViews fills the card from the user session
 * and posts a capture step. That step draws the laid-out card through captureView and writes it
 * with saveBitmap. On success RESULT_OK is set with the launching intent before finish; on failure
 * the activity finishes with the default canceled result.
 */
package com.daltenor.trainmoney.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.util.QrCodeHelper;
import com.daltenor.trainmoney.util.UserSession;

import java.io.File;
import java.io.FileOutputStream;

public class ShareActivity extends AppCompatActivity {
    private RelativeLayout shareLayout;
    private ImageView userIcon;
    private TextView userNameView;
    private TextView userCodeView;
    private ImageView qrCodeView;

    private void initViews() {
        shareLayout = (RelativeLayout) findViewById(R.id.layout);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userNameView = (TextView) findViewById(R.id.user_name);
        userCodeView = (TextView) findViewById(R.id.user_code);
        qrCodeView = (ImageView) findViewById(R.id.qrcode);

        // Circle-cropped avatar, with the default portrait drawable if loading fails.
        Glide.with(this)
                .load(UserSession.getInstance().getUserUrl())
                .circleCrop()
                .error(R.drawable.ic_user_portrait)
                .into(userIcon);

        userCodeView.setText(getString(R.string.invite_code) + UserSession.getInstance().getUserCode());
        userNameView.setText(UserSession.getInstance().getUserName());

        String url = "http://download.example/d";
        // A null QR bitmap leaves the view without an image and the capture still goes ahead.
        Bitmap bitmap = QrCodeHelper.createQrCodeSized(url, 100);
        if (bitmap != null) {
            qrCodeView.setImageBitmap(bitmap);
        }

        // Once laid out, render the share card to a file and report success to the caller
        shareLayout.post(new Runnable() {
            @Override
            public void run() {
                if (saveBitmap(captureView(shareLayout))) {
                    Intent newIntent = new Intent();
                    newIntent.putExtra("url", getIntent());
                    setResult(RESULT_OK, getIntent());
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
    }

    private Bitmap captureView(View view) {
        // Re-measures the view exactly at its current size and lays it out at its current
        // position, then draws it into an ARGB_8888 bitmap of the same size. A zero width or
        // height makes createBitmap throw, since a bitmap needs at least one pixel each way.
        int w = view.getWidth();
        int h = view.getHeight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(Float.valueOf(view.getX()).intValue(), Float.valueOf(view.getY()).intValue(), Float.valueOf(view.getX()).intValue() + view.getMeasuredWidth(), Float.valueOf(view.getY()).intValue() + view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private String getSharePath() {
        // Returns null when external storage is unavailable. The file name is fixed, so each share
        // overwrites the last image.
        File appDir = getExternalFilesDir(null);
        if (appDir != null) {
            return appDir.getAbsolutePath() + File.separator + "share.jpg";
        }
        return null;
    }

    private boolean saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        String savePath = getSharePath();
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        File photoFile = new File(savePath);
        // Writes only when the parent exists as a directory or can be created. The JPEG is written
        // at quality 100, and any write exception returns false.
        if ((photoFile.getParentFile().exists() && !photoFile.getParentFile().isFile()) || photoFile.getParentFile().mkdirs()) {
            try {
                FileOutputStream out = new FileOutputStream(savePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
