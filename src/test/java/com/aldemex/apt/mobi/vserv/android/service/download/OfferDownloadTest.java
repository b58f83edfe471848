/*
 * Robolectric tests of the offer download path, in which DownloadLauncher.startDownload puts a URL
 * in ResourceLoader.runningIds and fetches it from TestServer into its type's folder through a
 * temp file. When the fetch ends, the code reports status, records the file in shared preferences,
 * starts an install intent and clears the URL's OfferDatabase rows. setUp empties the static
 * ResourceLoader.runningIds, pendingFiles and DownloadTask.statusMap so each test starts with no
 * queued work, and creates CacheService before any download. Background work is awaited with
 * TestServer.await, idling the main looper inside the condition so posted notifications,
 * activities and messages get delivered.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.Constants;
import com.aldemex.apt.mobi.vserv.android.service.media.LauncherAppScanner;
import com.aldemex.apt.mobi.vserv.android.service.media.StoragePaths;
import com.aldemex.apt.mobi.vserv.android.service.sync.CacheService;
import com.aldemex.apt.mobi.vserv.android.service.sync.OverlayRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferDownloadTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The downloads under test run with this permission already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // These collections are static and outlive a single test in the same JVM, so clearing them
        // stops one test's queued URLs from being counted by the next.
        ResourceLoader.runningIds.clear();
        ResourceLoader.pendingFiles.clear();
        DownloadTask.statusMap.clear();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // CacheService's onCreate sets up the database and the part's folder, as on the device.
        Robolectric.buildService(CacheService.class).create();
        // Called before any TestServer.url is built; its return value is not used.
        TestServer.baseUrl();
    }

    private static byte[] served(String path) throws Exception {
        // Reads the exact bytes the server serves for path, so a download can be compared with
        // them byte for byte.
        return Files.readAllBytes(new File("stubs/data/applist/" + path).toPath());
    }

    private static File downloaded(String url, int type) {
        // The finished file's location: the type's folder from AppUtils plus the name
        // LauncherAppScanner derives from the URL; the temp file is this path plus
        // Constants.TEMP_SUFFIX.
        return new File(AppUtils.getDirectoryPath(type), LauncherAppScanner.getFileName(url));
    }

    /** The stand-in's log holds that line. */
    private static boolean logged(String line) throws Exception {
        // The appended newline makes the match end where a log line ends, so a check for status=1
        // cannot also match a line ending in status=10.
        return TestServer.log().contains(line + "\n");
    }

    /** As an interrupted download leaves it: the first bytes in the temp file, its segment's row updated. */
    private static String storeUnfinished(int n) throws Exception {
        String url = TestServer.url("applist/apk/offer" + n + ".apk");
        AppUtils.getStorageDir(n).mkdirs();
        FileOutputStream out = new FileOutputStream(downloaded(url, n).getPath() + Constants.TEMP_SUFFIX);
        // Exactly 200 bytes, matching the progress recorded below, so a resume is expected to
        // request bytes=200- onward.
        out.write(served("apk/offer" + n + ".apk"), 0, 200);
        out.close();
        // One segment keyed 1 starting at 0; n serves as both the type and the storage folder
        // number.
        OfferDatabase.insertRecords(url, "stand.in.offer" + n, Collections.singletonMap(1, 0), n, "Offer " + n);
        OfferDatabase.updateProgress(url, 1, 200, RuntimeEnvironment.getApplication());
        return url;
    }

    @Test
    public void anOfferIsDownloadedVerifiedAndOfferedForInstall() throws Exception {
        final String url = TestServer.url("applist/apk/offer1.apk");
        DownloadLauncher.startDownload(url, app, 1, "stand.in.offer1", 1, "Offer One");
        // The URL is in runningIds as soon as startDownload returns, and notification 100 already
        // carries the in-progress title.
        assertTrue(ResourceLoader.runningIds.contains(url));
        assertEquals(Constants.NOTIFICATION_TITLE, shadowOf(shadowOf(notifications).getNotification(100)).getContentTitle());

        // Idling inside the condition delivers what the download thread posts to the main looper;
        // the wait ends once notification 1 exists and the status 2 report is logged.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(notifications).getNotification(1) != null && logged("report GET /applist/status?type=1&status=2");
        });
        File done = downloaded(url, 1);
        assertArrayEquals(served("apk/offer1.apk"), Files.readAllBytes(done.toPath()));
        assertFalse(new File(done.getPath() + Constants.TEMP_SUFFIX).exists());
        // The preference keyed by package name holds file name, type and title joined by
        // semicolons.
        assertEquals(done.getName() + ";1;Offer One", app.getSharedPreferences(Constants.PREFS_NAME, 0).getString("stand.in.offer1", null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(done), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Notification complete = shadowOf(notifications).getNotification(1);
        assertEquals(Constants.NOTIFICATION_DONE_TITLE, shadowOf(complete).getContentTitle());
        // Compared with equals, so FLAG_NO_CLEAR must be the only flag set on the done
        // notification.
        assertEquals(Notification.FLAG_NO_CLEAR, complete.flags);
        assertTrue(logged("report GET /applist/status?type=1&status=1"));
        // After completion the URL has left the running set and no database rows remain for it.
        assertFalse(ResourceLoader.runningIds.contains(url));
        assertFalse(OfferDatabase.containsKey(url));
    }

    @Test
    public void aFileThatFailsToVerifyIsRetriedOnceThenDeleted() throws Exception {
        String url = TestServer.url("applist/apk/broken.apk");
        File done = downloaded(url, 5);
        DownloadLauncher.startDownload(url, app, 1, "broken", 5, "Broken");
        int appearances = 0;
        boolean was = false;
        // Counts each time the file goes from absent to present during 16 seconds of 10 ms polls:
        // it appears, is deleted after failing verification, appears again on the retry and is
        // deleted again, giving 2.
        for (long end = System.currentTimeMillis() + 16000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (done.exists() && !was) {
                appearances++;
            }
            was = done.exists();
        }
        assertEquals(2, appearances);
        assertFalse(done.exists());
        assertFalse(ResourceLoader.runningIds.contains(url));
        // Notification 100 is removed once the final failure is handled.
        assertNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void storedDownloadsResumeWithARangeAfterARestartThreeAtATime() throws Exception {
        final List<String> urls = new ArrayList<String>();
        for (int n = 1; n <= 4; n++) {
            // Four interrupted downloads of types 1 to 4, each 200 bytes in.
            urls.add(storeUnfinished(n));
        }
        // A start command on a freshly created CacheService picks up the stored records, as after
        // a restart.
        Robolectric.buildService(CacheService.class).create().startCommand(0, 1);
        // All four are queued in pendingFiles but only three are running, so the fourth waits for
        // a free slot.
        TestServer.await(() -> ResourceLoader.pendingFiles.size() == 4);
        assertEquals(3, ResourceLoader.runningIds.size());

        // Finished once no database rows remain and the queue has drained.
        TestServer.await(() -> !OfferDatabase.hasRecords(app) && ResourceLoader.pendingFiles.isEmpty());
        for (int n = 1; n <= 4; n++) {
            assertArrayEquals(served("apk/offer" + n + ".apk"), Files.readAllBytes(downloaded(urls.get(n - 1), n).toPath()));
            // Each resume must be logged as a 206 for bytes=200- up to the last byte index, length
            // minus 1; a 5000-byte file would log bytes=200-4999.
            assertTrue(logged("GET /applist/apk/offer" + n + ".apk 206 bytes=200-" + (served("apk/offer" + n + ".apk").length - 1)));
        }
    }

    @Test
    public void aDownloadTheHostRefusesLeavesTheQueue() throws Exception {
        String url = TestServer.url("applist/apk/missing.apk");
        DownloadLauncher.startDownload(url, app, 1, "missing", 5, "Missing");
        // A 404 must still take the URL out of runningIds, so this wait ends only once the failure
        // is handled.
        TestServer.await(() -> !ResourceLoader.runningIds.contains(url));
        assertTrue(logged("GET /applist/apk/missing.apk 404"));
    }

    @Test
    public void dispatchPendingOneHandsAStoredDownloadToCacheService() throws Exception {
        String url = storeUnfinished(2);
        String sameType = TestServer.url("applist/apk/offer3.apk");
        // A second record of the same type 2, with no temp file on disk.
        OfferDatabase.insertRecords(sameType, "stand.in.offer3", Collections.singletonMap(1, 0), 2, "Offer 3");
        // dispatchPending(1) is expected to start two services: first the stored download, then
        // one carrying the second record's URL, title and package as extras.
        OfferDatabase.dispatchPending(1);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CacheService.class.getName(), intent.getComponent().getClassName());
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(sameType, second.getStringExtra(Constants.EXTRA_KEY));
        assertEquals("Offer 3", second.getStringExtra(Constants.COLUMN_NAME));
        assertEquals("stand.in.offer3", second.getStringExtra(Constants.EXTRA_PREF_KEY));
        // Running the first intent through a CacheService start command starts the stored download
        // before the call returns.
        Robolectric.buildService(CacheService.class, intent).create().startCommand(0, 1);
        assertTrue(ResourceLoader.runningIds.contains(url));
        TestServer.await(() -> !ResourceLoader.runningIds.contains(url));
        assertArrayEquals(served("apk/offer2.apk"), Files.readAllBytes(downloaded(url, 2).toPath()));
    }

    @Test
    public void anInternalFileGoesToTheAppFolderWithoutANotificationAndSetsTheOverlaySize() throws Exception {
        final OverlayRegistry registry = OverlayRegistry.getInstance(app);
        // The size starts at zero, so the wait below can succeed only after the download sets the
        // overlay size.
        registry.updateSize(0, 0);
        String url = TestServer.url("applist/icons/offer3.png");
        // Type 11111 writes to StoragePaths.appDir under DEFAULT_FILE_NAME instead of a type
        // folder, and the URL never enters runningIds.
        DownloadLauncher.startDownload(url, app, 1, "internal", 11111, "internal");
        assertFalse(ResourceLoader.runningIds.contains(url));
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return registry.width == AppUtils.getOverlayWidth(app) && registry.height == AppUtils.getOverlayHeight(app);
        });
        assertArrayEquals(served("icons/offer3.png"), Files.readAllBytes(new File(StoragePaths.appDir, Constants.DEFAULT_FILE_NAME).toPath()));
        // This type posts no notification at all.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void resourceLoaderFetchesFilesAndIconsAndTellsItsHandler() throws Exception {
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because the looper recycles msg once handleMessage
                // returns.
                messages.add(Message.obtain(msg));
            }
        };
        File file = new File(app.getFilesDir(), "fetched.apk");
        String missing = TestServer.url("applist/icons/none.png");
        // One file fetch and two bitmap loads, id 4 found and id 9 missing; three messages in all
        // mean every call has answered.
        new ResourceLoader().downloadFile(TestServer.url("applist/apk/offer4.apk"), file.getPath(), handler);
        new ResourceLoader().loadBitmap(TestServer.url("applist/icons/offer4.png"), 4, handler);
        new ResourceLoader().loadBitmap(missing, 9, handler);
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return messages.size() == 3;
        });
        assertArrayEquals(served("apk/offer4.apk"), Files.readAllBytes(file.toPath()));
        assertNotNull(ResourceLoader.bitmapCache.get(4));
        assertNull(ResourceLoader.bitmapCache.get(9));
        int failed = 0;
        // The failed load is recognised by its message carrying the missing URL as obj, and
        // exactly one message may do so.
        for (Message m : messages) {
            failed += missing.equals(m.obj) ? 1 : 0;
        }
        assertEquals(1, failed);
    }
}
