/*
 * Robolectric tests of DownloadRecords, the kiosk's stored-download rows saved with saveProgress
 * into TABLE_DOWNLOADING or table "f". These rows drive resuming through DownloadService, the
 * notices and reports after a package is installed, and restoring done notices. setUp mounts
 * external storage and hands the application to DownloadRecords before any other call in a test.
 * The helpers write the leading bytes of a served APK where a download would put them, read
 * notification titles, count a table's rows through DatabaseHelper, and deliver broadcasts
 * directly to the receiver under .download2. Network state is switched through the
 * ConnectivityManager shadow to check that a report is held while offline.
 */
package com.aldemex.apt.mobi.vserv.android.service.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.download2.DownloadService;
import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.ActivityHolder;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;
import com.aldemex.apt.mobi.vserv.android.service.task.FileNameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Stored downloads: resumed, installed, restored. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRecordsTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Download folders sit under external storage, so it is mounted for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadRecords.setContext(context);
        TestServer.baseUrl();
    }

    private String title(int id) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with that id exists, otherwise its title from the extras.
        return shadowOf(notifications).getNotification(id) == null ? null
                : shadowOf(notifications).getNotification(id).extras.getString("android.title");
    }

    /** Writes the first bytes of a served APK where a download of it would be. */
    private File stored(String name, int groupId, String suffix, int length) throws Exception {
        byte[] served = Files.readAllBytes(new File("stubs/data/kiosk/apk/" + name).toPath());
        // length caps how many served bytes are written, and suffix is added to the derived name:
        // the tests use "s" for a download in progress and "" for a finished one.
        File file = new File(AppUtils.getDownloadDir(groupId), FileNameUtil.getFileName(TestServer.url("kiosk/apk/" + name)) + suffix);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(served, 0, length);
        out.close();
        return file;
    }

    /**
     * Delivers intent to the kiosk's receiver that the manifest declares for it, as the system would
     * (Robolectric drops a manifest filter's data scheme).
     */
    private void broadcast(Intent intent) throws Exception {
        String kiosk = null;
        // If several receivers match, the last whose class name contains .download2. wins; it is
        // created by reflection and called directly.
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (receiver.activityInfo.name.contains(".download2.")) {
                kiosk = receiver.activityInfo.name;
            }
        }
        ((BroadcastReceiver) Class.forName(kiosk).newInstance()).onReceive(context, intent);
    }

    private int rows(String table) {
        DatabaseHelper helper = new DatabaseHelper(context);
        // Counts every row of table, and the helper is closed on each call so no database handle
        // stays open between checks.
        Cursor cursor = helper.getReadableDatabase().rawQuery(Constants.SELECT_FROM + " " + table, null);
        int count = cursor.getCount();
        cursor.close();
        helper.close();
        return count;
    }

    @Test
    public void messageTwoResumesAStoredDownloadThroughTheService() throws Exception {
        String url = TestServer.url("kiosk/apk/weather.apk");
        // 200 bytes on disk with suffix s, and a row recording 200 bytes for segment 1 of group 2,
        // so the resume should start at byte 200.
        stored("weather.apk", 2, "s", 200);
        DownloadRecords.saveProgress(url, "org.example.kiosk.weather", Collections.singletonMap(1, 200), 2, "Weather",
                Constants.TABLE_DOWNLOADING);
        ActivityHolder.setActivity(Robolectric.buildActivity(Activity.class).setup().get());

        // Message 2 to ActivityHolder's handler is expected to start DownloadService for the
        // stored row; that intent is then run through a real service start command.
        ActivityHolder.handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        final File apk = new File(AppUtils.getDownloadDir(2), FileNameUtil.getFileName(url));
        // Idles the main looper on each poll until notification 2 carries the done title.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Constants.DOWNLOAD_DONE_NOTICE.equals(title(2));
        });
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/kiosk/apk/weather.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // On completion the row leaves TABLE_DOWNLOADING and one row is in table f.
        assertEquals(0, rows(Constants.TABLE_DOWNLOADING));
        assertEquals(1, rows("f"));
        // Awaited rather than asserted because the report may still be in flight: the resume must
        // ask for bytes=200- and group 2 must report state 2.
        TestServer.await(() -> TestServer.log().contains("GET /kiosk/apk/weather.apk 206 bytes=200-")
                && TestServer.log().contains("GET /kiosk/report?id=2&state=2"));
    }

    @Test
    public void aRefusedDownloadKeepsItsRowAndStoredDownloadsOfOneGroupResumeWithTheirOwnUrlAndTitle() throws Exception {
        String refused = TestServer.url("kiosk/apk/missing.apk");
        DownloadRecords.saveProgress(refused, "org.example.kiosk.missing", Collections.singletonMap(1, 100), 2, "Missing",
                Constants.TABLE_DOWNLOADING);
        // A direct download with a null argument against a URL the host refuses; the row must
        // survive the failure.
        new DownloadTask(context, refused, new File(AppUtils.getDownloadDir(2)), 1, 2, "org.example.kiosk.missing", 2,
                "Missing").download(null);
        assertEquals(1, rows(Constants.TABLE_DOWNLOADING));

        String weather = TestServer.url("kiosk/apk/weather.apk");
        DownloadRecords.saveProgress(weather, "org.example.kiosk.weather", Collections.singletonMap(1, 200), 2, "Weather",
                Constants.TABLE_DOWNLOADING);
        // resumeTasks(1) starts one service per stored row in order, and the second intent must
        // carry the weather row's own URL, package under TITLE_KEY and title under COLUMN_TAG.
        DownloadRecords.resumeTasks(1);
        Intent first = shadowOf(context).getNextStartedService();
        assertEquals(refused, first.getStringExtra(Constants.URL_KEY));
        Intent second = shadowOf(context).getNextStartedService();
        assertEquals(weather, second.getStringExtra(Constants.URL_KEY));
        assertEquals("org.example.kiosk.weather", second.getStringExtra(Constants.TITLE_KEY));
        assertEquals("Weather", second.getStringExtra(Constants.COLUMN_TAG));
    }

    @Test
    public void anInstalledDownloadIsNoticedReportedAndRemovedOrItsReportKeptWhileOffline() throws Exception {
        String url = TestServer.url("kiosk/apk/puzzle.apk");
        // 555 bytes with no suffix form a finished APK matching the 555 recorded below.
        File apk = stored("puzzle.apk", 3, "", 555);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // a Wi-Fi network has a name (Robolectric's has no type name)
        shadowOf(network).setExtraInfo("\"kiosk-wifi\"");
        DownloadRecords.saveProgress(url, "org.example.kiosk.puzzle", Collections.singletonMap(1, 555), 3, "Puzzle", "f");

        // Adding the recorded package shows the completed notice, deletes the APK, removes the row
        // and reports state 3 for id 3.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.kiosk.puzzle")));
        assertEquals(Constants.COMPLETED_NOTICE, title(3));
        assertFalse(apk.exists());
        assertEquals(0, rows("f"));
        TestServer.await(() -> TestServer.log().contains("GET /kiosk/report?id=3&state=3"));

        // offline, state 3 is kept and sent when the network is back
        stored("notes.apk", 4, "", 554);
        DownloadRecords.saveProgress(TestServer.url("kiosk/apk/notes.apk"), "org.example.kiosk.notes",
                Collections.singletonMap(1, 554), 4, "Notes", "f");
        // With no active network the notice still appears, but the report goes out only after the
        // network returns and the connectivity broadcast arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.kiosk.notes")));
        assertEquals(Constants.COMPLETED_NOTICE, title(4));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.await(() -> TestServer.log().contains("GET /kiosk/report?id=4&state=3"));
    }

    @Test
    public void restoreCompletedNoticesOnlyTheDownloadedApksThatAreStillThere() throws Exception {
        // Only notes has its APK on disk; weather has a row in f but no file, so only id 5 gets a
        // done notice.
        stored("notes.apk", 5, "", 554);
        DownloadRecords.saveProgress(TestServer.url("kiosk/apk/notes.apk"), "org.example.kiosk.notes",
                Collections.singletonMap(1, 554), 5, "Notes", "f");
        DownloadRecords.saveProgress(TestServer.url("kiosk/apk/weather.apk"), "org.example.kiosk.weather",
                Collections.singletonMap(1, 554), 6, "Weather", "f");

        DownloadRecords.restoreCompleted(context);
        assertEquals(Constants.DOWNLOAD_DONE_NOTICE, title(5));
        assertNull(title(6));
    }
}
