/*
 * Runs the kiosk grid inside a plain Activity against the test server's kiosk data and checks its
 * layout, icons, taps, downloads and header button. setUp clears the static caches, installs a
 * launchable clock app and builds the activity. showKiosk then opens the panel and polls, idling
 * the main looper each time, until the grid has a view for every adapter item. Served apps come
 * first in the adapter and installed launcher entries follow, so item positions in the tests
 * depend on how many packages install() has added. Downloads run off the main thread and report
 * through the main looper, notifications, registered views and the server log.
 */
package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.download.task.DownloadLauncher;
import com.aldemex.apt.mobi.vserv.android.service.download2.KioskHelper;
import com.aldemex.apt.mobi.vserv.android.service.model2.AdInfo;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;
import com.aldemex.apt.mobi.vserv.android.service.task.FileNameUtil;
import com.aldemex.apt.mobi.vserv.android.service.task.ViewRegistry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The kiosk grid in a plain Activity, against the stand-in's kiosk/ data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskTest {

    private Context context;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // External storage is marked as mounted, so the download directories can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These caches are static and would otherwise carry names, packages and pending icons over
        // from an earlier test.
        FileNameUtil.cache = null;
        FileNameUtil.installedPackages.clear();
        FileNameUtil.finishedNames.clear();
        AppAdapter.pendingIcons.clear();
        // Every test starts with this package installed, which adds one launcher entry after the
        // served apps.
        install("org.example.kiosk.clock");
        TestServer.baseUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An installed app with a launcher activity. */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registering the PackageInfo is not enough for a launcher entry; the icon, the activity
        // and the MAIN/LAUNCHER filter below let it resolve as a launchable app.
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff43a047));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static void idle() {
        // Runs all work queued on the main looper, where the adapter and the downloads post their
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title(int id) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification was posted under that id, instead of failing on a
        // missing one.
        return shadowOf(notifications).getNotification(id) == null ? null
                : shadowOf(notifications).getNotification(id).extras.getString("android.title");
    }

    private AppPanel showKiosk() throws Exception {
        KioskHelper.showKioskView(activity);
        final AppPanel panel = (AppPanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Right after the panel is shown, child 3 is visible and the grid stays hidden until the
        // list arrives.
        assertEquals(View.VISIBLE, panel.getChildAt(3).getVisibility());
        assertEquals(View.GONE, panel.appGrid.getVisibility());
        // Each poll idles the looper first, because the loaded list is delivered on the main
        // thread. The check also waits until every adapter item has a child view, so cell() can be
        // used.
        TestServer.await(() -> {
            idle();
            return panel.appGrid.getVisibility() == View.VISIBLE && panel.appGrid.getChildCount() == panel.appGrid.getCount();
        });
        return panel;
    }

    private AppItemView cell(AppPanel panel, int position) {
        // Grid children are indexed by position, which holds while all items fit on screen and
        // none are recycled.
        return (AppItemView) panel.appGrid.getChildAt(position);
    }

    @Test
    public void showsTheServedAppsWithTheirIconsThenTheLauncherEntries() throws Exception {
        final AppPanel panel = showKiosk();

        assertEquals(View.GONE, panel.getChildAt(3).getVisibility());
        // Three served apps plus the clock entry from setUp give 4 items.
        assertEquals(4, panel.appGrid.getCount());
        assertEquals("Notes", cell(panel, 0).nameView.getText().toString());
        // an empty name falls back to the title
        assertEquals("Puzzle", cell(panel, 2).nameView.getText().toString());
        AdInfo entry = (AdInfo) panel.appGrid.getAdapter().getItem(3);
        // The launcher entry carries "s" as its apkUrl, together with the installed package name.
        assertEquals("s", entry.apkUrl);
        assertEquals("org.example.kiosk.clock", entry.packageName);

        // each icon is stored once under the offer's folder and then shown
        final File icon = new File(AppUtils.getDownloadDir(1) + "/" + Constants.ICON_DIR + Constants.ICON_FILE);
        // Icons load off the main thread; the wait ends once the file exists, no icon is pending
        // and the first cell shows a bitmap.
        TestServer.await(() -> {
            idle();
            return icon.exists() && AppAdapter.pendingIcons.isEmpty() && cell(panel, 0) != null
                    && cell(panel, 0).icon.getDrawable() instanceof BitmapDrawable;
        });
        // The pixel colour comes from the served icon, not from the green ColorDrawable given to
        // installed packages.
        assertEquals(0xff1e88e5, ((BitmapDrawable) cell(panel, 0).icon.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void aTapOpensAnInstalledAppOrALauncherEntry() throws Exception {
        install("org.example.kiosk.weather");
        AppPanel panel = showKiosk();
        // The extra install adds a second launcher entry, giving 5 items.
        assertEquals(5, panel.appGrid.getCount());

        // Item 1 is a served app whose package is now installed, so a tap launches it instead of
        // downloading it.
        panel.appGrid.performItemClick(cell(panel, 1), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.kiosk.weather", started.getComponent().getPackageName());

        // Items 3 and 4 are the launcher entries for the two installed packages; each tap starts
        // its package with ACTION_MAIN.
        for (int i = 3; i < 5; i++) {
            AdInfo entry = (AdInfo) panel.appGrid.getAdapter().getItem(i);
            panel.appGrid.performItemClick(cell(panel, i), i, i);
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_MAIN, started.getAction());
            assertEquals(entry.packageName, started.getComponent().getPackageName());
        }
    }

    @Test
    public void aTapOnAnAppNotInstalledDownloadsAndOffersToInstallIt() throws Exception {
        final AppPanel panel = showKiosk();
        AdInfo notes = (AdInfo) panel.appGrid.getAdapter().getItem(0);
        panel.appGrid.performItemClick(cell(panel, 0), 0, 0);

        // The APK is saved in the download folder for id 1, under a name derived from its URL.
        final File apk = new File(AppUtils.getDownloadDir(1), FileNameUtil.getFileName(notes.apkUrl));
        TestServer.await(() -> {
            idle();
            // The finished notice is posted under notification id 1, the same id as the one used
            // for the download folder.
            return Constants.DOWNLOAD_DONE_NOTICE.equals(title(1));
        });
        // The progress bar and percent text are looked up by URL in ViewRegistry, where this
        // cell's views were registered.
        ProgressBar bar = (ProgressBar) ViewRegistry.progressBars.get(notes.apkUrl);
        assertEquals(100, bar.getProgress());
        assertEquals("100%", ((TextView) ViewRegistry.percentViews.get(notes.apkUrl)).getText().toString());
        assertEquals(notes.apkUrl, ShadowToast.getTextOfLatestToast());
        // Comparing with the file the test server sends shows the download is complete and
        // unaltered.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/kiosk/apk/notes.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer intent points at the downloaded file's path.
        assertEquals(apk.getPath(), installer.getData().getPath());
        // Both report states for id 1 must reach the server; their order is not checked.
        TestServer.await(() -> TestServer.log().contains("GET /kiosk/report?id=1&state=1")
                && TestServer.log().contains("GET /kiosk/report?id=1&state=2"));
    }

    @Test
    public void aDownloadThatFailsVerificationIsRetriedOnceThenRemoved() throws Exception {
        ActivityHolder.setActivity(activity);
        String url = TestServer.url("kiosk/apk/broken.apk");
        final File apk = new File(AppUtils.getDownloadDir(9), FileNameUtil.getFileName(url));
        // Id 9 sets both the download folder and the notification id checked below.
        DownloadLauncher.startDownload(activity, url, 9, "Broken", "org.example.kiosk.broken");

        // message 4 starts the second download
        TestServer.await(() -> {
            idle();
            // Splitting with limit -1 keeps a trailing empty piece, so two successful requests
            // give exactly 3 pieces.
            return TestServer.log().split("GET /kiosk/apk/broken.apk 200", -1).length == 3;
        });
        // The retried file appears and is deleted again once it fails verification.
        TestServer.await(apk::exists);
        TestServer.await(() -> !apk.exists());
        // After the file is removed, the notification keeps the downloading title.
        assertEquals(Constants.DOWNLOADING_NOTICE, title(9));
    }

    @Test
    public void theHeaderButtonOpensTheStoreOrShowsTheNetworkError() throws Exception {
        KioskHelper.showKioskView(activity);
        AppPanel panel = (AppPanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The button is the first child of the second child of the panel's header.
        View button = ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(1)).getChildAt(0);

        button.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(TestServer.url(Constants.STORE_URL), store.getDataString());
        // Opening the store leaves the grid visible.
        assertEquals(View.VISIBLE, panel.appGrid.getVisibility());

        // With no active network, the same click starts nothing and shows the no-network toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Constants.NO_NETWORK_MESSAGE, ShadowToast.getTextOfLatestToast());
    }
}
