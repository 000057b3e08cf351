/*
 * Renders the share card with native graphics, then checks its texts, decodes its QR image with
 * ZXing and loads the JPEG it saves. The session is filled through updateRegister with a
 * register-style JSON reply before the activity starts, since the card reads the user's name and
 * code from the session.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltenor.trainmoney.ui.activity.ShareActivity;
import com.daltenor.trainmoney.util.UserSession;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode makes bitmaps hold real drawn pixels; without it the QR image could not be
 * decoded, nor the saved JPEG compared.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinShareTest extends AppTestBase {

    // The share card shows name and invite code, its QR code reads back the download link, and it is saved
    @Test
    public void shareCard() throws Exception {
        UserSession.getInstance().updateRegister("{\"userid\":7,\"userCode\":\"K7PQ2M\",\"userName\":\"跑者\"}");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals("邀请码：K7PQ2M", ((TextView) share.findViewById(R.id.user_code)).getText().toString());
        assertEquals("跑者", ((TextView) share.findViewById(R.id.user_name)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        assertEquals(100, qr.getWidth());
        // Pixels are copied row by row with a stride equal to the width; RGBLuminanceSource turns
        // them into brightness, and HybridBinarizer thresholds that for the reader.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("http://download.example/d", text);
        // By the end of setup the screen has already saved the card and finished itself with
        // RESULT_OK.
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        File saved = new File(share.getExternalFilesDir(null), "share.jpg");
        byte[] jpg = Files.readAllBytes(saved.toPath());
        Bitmap card = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // The saved image has the width of the card layout, so it is that layout drawn at full
        // size.
        assertEquals(share.findViewById(R.id.layout).getWidth(), card.getWidth());
    }
}
