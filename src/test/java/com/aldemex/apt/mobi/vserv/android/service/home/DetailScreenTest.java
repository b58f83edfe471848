/*
 * Robolectric tests of DetailActivity, which shows one offer passed to it as toDelimitedString,
 * with a PreviewPanelView as its content root. setUp stores the offers and builds the screen for
 * offer 701. The helpers walk the panel's view tree breadth first, find TextViews by exact text,
 * read a BitmapDrawable's width (-1 otherwise) and locate the main button by its tag 1. Tests
 * cover the shown fields and collapsible description, the images and gallery, the main button's
 * download, install and launch states, the toast and share buttons, and the related-offers grid
 * with its tapped item.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.OfferTestCase;
import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.PreviewPanelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DetailScreenTest extends OfferTestCase {

    private AdConfig offer;
    private Activity activity;
    private PreviewPanelView panel;

    @Before
    public void setUp() throws Exception {
        storeOffers();
        offer = offer(701);
        // as a tap on its overlay opens it
        Intent intent = new Intent(app, DetailActivity.class).putExtra(Constants.EXTRA_OFFER, offer.toDelimitedString());
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The panel is the first child of the content view, and every helper searches from it.
        panel = (PreviewPanelView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private <T extends View> List<T> all(Class<T> type) {
        // Breadth-first walk: children are appended to the list being iterated, so the loop ends
        // once no unvisited view remains; the panel itself is included.
        List<View> views = new ArrayList<View>(List.of(panel));
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        }
        return found;
    }

    private TextView text(String value) {
        // get() throws when no TextView has exactly that text, so a bare call already asserts that
        // the text is shown.
        return all(TextView.class).stream().filter(v -> value.equals(v.getText().toString())).findFirst().get();
    }

    private static int width(Object drawable) {
        // Gives -1 for anything but a BitmapDrawable, including null, so a wait on a width keeps
        // failing until the bitmap is set.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /** The main button (the thumbnails' tags count from 0 too). */
    private ViewGroup mainButton() {
        // Takes the first ViewGroup whose tag equals Integer 1; a tag of any other type or value
        // never matches.
        return all(ViewGroup.class).stream().filter(v -> Integer.valueOf(1).equals(v.getTag())).findFirst().get();
    }

    private String label() {
        // The label is the button's second child.
        return ((TextView) mainButton().getChildAt(1)).getText().toString();
    }

    @Test
    public void theDetailScreenShowsTheOfferItsImagesAndTheGallery() throws Exception {
        for (String shown : new String[] {"Today's pick", "Name： Puzzle Garden", "Developer： Example Studio",
                "Updated： 2013-05-02", "Size： 2.0M"}) {
            // Each call throws unless that exact text is on screen.
            text(shown);
        }
        TextView description = text(offer.description);
        // The description starts at 5 lines; one click expands it to Integer.MAX_VALUE and a
        // second collapses it back to 5.
        assertEquals(5, description.getMaxLines());
        description.performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        description.performClick();
        assertEquals(5, description.getMaxLines());
        assertEquals("Install", label());

        // the icon (48 px) and the previews (160 px wide, the placeholder is 120) arrive
        ViewGroup strip = (ViewGroup) panel.findViewWithTag(0).getParent();
        // The strip is the parent of the view tagged 0; its second child must show the 160 px
        // preview, and some ImageView the 48 px icon.
        await(() -> width(strip.getChildAt(1).getBackground()) == 160
                && all(ImageView.class).stream().anyMatch(v -> width(v.getDrawable()) == 48));
        View gallery = panel.getChildAt(1);
        // Tapping the first thumbnail opens the gallery; the first Back only hides it, and the
        // second finishes the activity.
        strip.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, gallery.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMainButtonDownloadsInstallsAndLaunchesAndTheOthersToastAndShare() throws Exception {
        View button = mainButton();
        button.performClick();
        // The label changes to downloading plus its suffix at once, and to the downloaded label
        // once the file is in.
        assertEquals(Constants.LABEL_DOWNLOADING + Constants.DOWNLOADING_SUFFIX, label());
        await(() -> label().equals(Constants.LABEL_DOWNLOADED));

        // In the downloaded state a click starts the APK install intent for the offer's file.
        button.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Constants.APK_MIME_TYPE, install.getType());
        assertEquals(Uri.fromFile(DisplayUtil.getOfferFile(app, "com.example.puzzlegarden.apk", 701)), install.getData());

        // The package is installed and given a launcher activity in the package manager shadow, so
        // the PACKAGE_ADDED broadcast can switch the button to installed and a click can start
        // that activity.
        PackageInfo installed = new PackageInfo();
        installed.packageName = offer.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = offer.packageName;
        main.activityInfo.name = offer.packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(offer.packageName), main);
        new EventReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + offer.packageName)));
        idle();
        assertEquals(Constants.LABEL_INSTALLED, label());
        // Discards the next started activity, if any, so the check below sees only the one the
        // click starts.
        shadowOf(app).getNextStartedActivity();
        button.performClick();
        assertEquals(main.activityInfo.name, shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Tag 2 shows a toast naming the offer, and tag 3 starts a chooser whose inner intent
        // carries the share text with the offer URL.
        panel.findViewWithTag(2).performClick();
        assertEquals(Constants.TOAST_PREFIX + "Puzzle Garden" + Constants.TOAST_SUFFIX, ShadowToast.getTextOfLatestToast());
        panel.findViewWithTag(3).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.SHARE_TEXT_PREFIX + "Puzzle Garden" + Constants.SHARE_TEXT_SEPARATOR + offer.url,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void relatedOffersFillTheGridWithTheirIcons() throws Exception {
        GridView grid = all(GridView.class).get(0);
        // Advances the main looper by 400 ms before waiting for the grid's adapter and visibility.
        idleFor(400);
        await(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
        // Three related offers: item 0's 40 px icon arrives, while item 2 keeps the 48 px default.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Word Garden", ((ItemView) grid.getAdapter().getView(0, null, grid)).titleView.getText().toString());
        await(() -> width(((ItemView) grid.getAdapter().getView(0, null, grid)).iconView.getDrawable()) == 40);
        // the default icon (48 px) while an icon is not on disk
        assertEquals(48, width(((ItemView) grid.getAdapter().getView(2, null, grid)).iconView.getDrawable()));

        // the vendor badge loads them again
        panel.findViewWithTag(4).performClick();
        // The badge click hides the grid while the offers load again, then shows it once more.
        assertEquals(View.GONE, grid.getVisibility());
        await(() -> grid.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTappedRelatedOfferOpensItsScreenDownloadsAndReportsItsDownloadAndInstall() throws Exception {
        GridView grid = all(GridView.class).get(0);
        idleFor(400);
        await(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
        // Tapping item 0 starts DetailActivity for that offer, and the started intent builds the
        // new screen, which must show Word Garden.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        activity = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        panel = (PreviewPanelView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        text("Name： Word Garden");

        final List<Integer> told = new ArrayList<Integer>();
        // The listener records every slot id it is told about; 801 is expected after the install.
        NetworkEventReceiver.addListener(offer -> told.add(offer.slotId));
        mainButton().performClick();
        await(() -> label().equals(Constants.LABEL_DOWNLOADED));
        // The download event for slot 801 must be logged; after PACKAGE_ADDED the state 3 report
        // follows, the pending record is cleared and notification 400801 is present.
        TestServer.await(() -> TestServer.log().contains("/offers/event?a=801&b=1"));

        new EventReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordgarden")));
        TestServer.await(() -> TestServer.log().contains("/offers/state?a=801&b=3"));
        assertNull(DisplayUtil.findPending(app, "com.example.wordgarden"));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(400801));
        assertTrue(told.contains(801));
    }
}
