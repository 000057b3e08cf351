/*
 * Tests the self-update path end to end and DownloadTask on its own. The update test gets the
 * update answer from ApiClient and clicks the update pop. It then waits for UpdateActivity to be
 * started with the downloaded file, drives the install-rights request and checks the install
 * intent. The DownloadTask tests use task, which writes to u.tmp, keeps the result in u.apk and
 * logs each listener call; NetHost and a closed port supply the failures. The last test checks
 * CAppUpdate's version rule and CWebParam's defaults and parcel round trip.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.data.model.CWebParam;
import com.daltenor.trainmoney.download.DownloadCode;
import com.daltenor.trainmoney.download.DownloadListener2;
import com.daltenor.trainmoney.download.DownloadTask;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.ui.activity.PopActivity;
import com.daltenor.trainmoney.ui.activity.UpdateActivity;
import com.webframe.data.JsResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.bridge.Md5Util;

public class NetUpdateTest extends AppTestBase {
    /**
     * A new empty folder per test holds the temp and final files, so no test sees another test's
     * partial download.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void backToStandIn() {
        NetHost.proxyTo(server.port());
    }

    /** Records the listener calls as "start", "progress:<current>", "error:<code>", "complete". */
    private static DownloadTask task(String saveDir, String url, List<String> log) {
        // Temp and final names are fixed, so a test can seed u.tmp before starting and read u.apk
        // afterwards.
        return new DownloadTask().setSaveDir(saveDir).setTempName("u.tmp").setFileName("u.apk").setUrl(url)
                .setListener(new DownloadListener2() {
                    public void onStart(DownloadTask t) {
                        log.add("start");
                    }

                    public void onComplete(DownloadTask t) {
                        log.add("complete");
                    }

                    public void onError(DownloadTask t, int code, String message) {
                        log.add("error:" + code);
                    }

                    public void onProgress(DownloadTask t, long total, long current) {
                        log.add("progress:" + current);
                    }
                });
    }

    // The update pop downloads server.updateUrl(), then UpdateActivity asks for install rights and fires the install intent
    @Test
    public void selfUpdateDownloadsAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "net-update");
        AtomicReference<JsResponse> answer = new AtomicReference<>();
        ApiClient.checkSelfUpdate(answer::set);
        waitUntil(() -> answer.get() != null);
        CAppUpdate update = JSON.parseObject(answer.get().getData(), CAppUpdate.class);
        assertEquals(server.updateUrl(), update.getVersionUrl());
        Intent popIntent = new Intent(app, PopActivity.class).putExtra("type", PopActivity.TYPE_APP_UPDATE)
                .putExtra("data", update);
        Activity pop = Robolectric.buildActivity(PopActivity.class, popIntent).setup().get();
        // Clicking update finishes the pop, and UpdateActivity is later started from the
        // application context once the file is fully downloaded.
        pop.findViewById(R.id.nowUpdate).performClick();
        assertTrue(pop.isFinishing());
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that made it true, since each poll
        // removes what it reads.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), started[0].getComponent().getClassName());
        File apk = new File(started[0].getStringExtra("url"));
        // The file is named by the MD5 of the download URL plus .apk, so the same URL always maps
        // to the same file.
        assertEquals(Md5Util.md5(server.updateUrl()) + ".apk", apk.getName());
        assertArrayEquals(server.updateFile(), Files.readAllBytes(apk.toPath()));

        UpdateActivity install = Robolectric.buildActivity(UpdateActivity.class, started[0]).setup().get();
        // UpdateActivity first asks, for a result, for the right to install unknown apps.
        Intent ask = shadowOf(install).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        // Granting the right before delivering RESULT_OK lets the activity go on to the install
        // intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(install).receiveResult(ask, Activity.RESULT_OK, null);
        Intent view = shadowOf(install).getNextStartedActivity();
        // The install intent views a content URI under the app's FileProvider authority, with the
        // APK type and a read grant, and the activity then finishes.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.daltenor.trainmoney.CVFileProvider", view.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(install.isFinishing());
    }

    // rule: a partial temp file is continued from its length and the result equals the served file
    @Test
    public void resumesFromPartialTempFile() throws Exception {
        byte[] whole = server.updateFile();
        String saveDir = dir.getRoot().getAbsolutePath() + File.separator;
        // Seeds the first 40000 bytes; the served file must be longer than that for the resume to
        // show.
        Files.write(new File(saveDir, "u.tmp").toPath(), Arrays.copyOf(whole, 40000));
        List<String> log = new ArrayList<>();
        assertTrue(task(saveDir, server.updateUrl(), log).start());
        assertEquals("start", log.get(0));
        // The first progress report already exceeds 40000, so counting resumed at the temp file's
        // length rather than at zero.
        assertTrue(Long.parseLong(log.get(1).substring("progress:".length())) > 40000);
        assertEquals("complete", log.get(log.size() - 1));
        assertArrayEquals(whole, Files.readAllBytes(new File(saveDir, "u.apk").toPath()));
        // The temp file stays in place holding the whole file, next to the final copy.
        assertArrayEquals(whole, Files.readAllBytes(new File(saveDir, "u.tmp").toPath()));
    }

    // rule: a complete temp file with the size preset finishes at once and is copied to the final name
    @Test
    public void completeTempFileIsCopied() throws Exception {
        byte[] whole = server.updateFile();
        String saveDir = dir.getRoot().getAbsolutePath() + File.separator;
        Files.write(new File(saveDir, "u.tmp").toPath(), whole);
        List<String> log = new ArrayList<>();
        // With the total size preset to the temp file's length, the task finishes with no start or
        // progress calls.
        DownloadTask t = task(saveDir, server.updateUrl(), log).setTotalSize(whole.length);
        assertTrue(t.start());
        assertEquals(Arrays.asList("complete"), log);
        assertArrayEquals(whole, Files.readAllBytes(new File(t.getFilePath()).toPath()));
    }

    // rule: five length probes then error 11; three tries on a 404 with one error 404; an unreachable host gives ERROR_IO
    @Test
    public void retriesAndErrorCodes() throws Exception {
        String saveDir = dir.getRoot().getAbsolutePath() + File.separator;
        String url = "http://download.backend.example/apk/missing.apk";
        try (NetHost host = new NetHost(404, "not found")) {
            List<String> log = new ArrayList<>();
            // With no total size the task probes the length; five 404 probes end in error 11
            // alone, with no start.
            assertFalse(task(saveDir, url, log).start());
            assertEquals(Arrays.asList("error:11"), log);
            assertEquals(5, host.hits.get());
            log.clear();
            // With a size given the probe is skipped: three download tries take the hit count from
            // 5 to 8, and a single error:404 follows start.
            assertFalse(task(saveDir, url, log).setTotalSize(1000).start());
            assertEquals(Arrays.asList("start", "error:404"), log);
            assertEquals(8, host.hits.get());
        }
        NetHost.proxyTo(NetHost.closedPort());
        List<String> log = new ArrayList<>();
        // Nothing listens on the port, so the one allowed try ends in ERROR_IO.
        assertFalse(task(saveDir, url, log).setTotalSize(1000).setMaxRetries(1).start());
        assertEquals(Arrays.asList("start", "error:" + DownloadCode.ERROR_IO), log);
    }

    // rules: CAppUpdate.isNeedUpdate against version 108; CWebParam defaults and parcel round trip
    @Test
    public void updateVersionAndWebParamDefaults() {
        CAppUpdate update = new CAppUpdate();
        update.setVersionCode(109);
        // Only codes above 108 need an update: 109 does, while 108 and 107 do not.
        assertTrue(update.isNeedUpdate());
        update.setVersionCode(108);
        assertFalse(update.isNeedUpdate());
        update.setVersionCode(107);
        assertFalse(update.isNeedUpdate());

        CWebParam empty = new CWebParam();
        assertEquals("0", empty.getFullscreen());
        assertEquals("0", empty.getExit());
        assertEquals("0", empty.getTheme());
        CWebParam given = new CWebParam("标题", CWebParam.FULLSCREEN, "", CWebParam.LIGHT, "http://h5.backend.example/a");
        Parcel parcel = Parcel.obtain();
        given.writeToParcel(parcel, 0);
        // Rewinds to the start so the parcel is read from what was just written.
        parcel.setDataPosition(0);
        CWebParam back = CWebParam.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("标题", back.getTitle());
        // FULLSCREEN and LIGHT come back as "1", and the exit given comes back as the default "0".
        assertEquals("1", back.getFullscreen());
        assertEquals("0", back.getExit());
        assertEquals("1", back.getTheme());
        assertEquals("http://h5.backend.example/a", back.getUrl());
    }
}
