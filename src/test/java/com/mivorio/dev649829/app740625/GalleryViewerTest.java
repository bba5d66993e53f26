/*
 * Runs the same screen tests against two photo viewer activities, once per row of viewers(), whose
 * viewer class, grid class and asset folder the constructor stores in fields. Each test builds a
 * viewer through controller(), which puts the optional start index under "index_position" and runs
 * Robolectric's setup. The tests then drive it through its pager, a page's fragment view, and its
 * options or context menu. photo() gives the asset path that share and wallpaper URIs must name.
 * TestSupport supplies image waiting, context menus, chooser unwrapping and a MediaStore provider.
 */
package com.mivorio.dev649829.app740625;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;

/** Both photo viewers, each through its own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryViewerTest {
    /**
     * The request is checked by its first requested entry, and the grant in the wallpaper tests
     * must name the same permission.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Each row gives a viewer activity, the grid activity Up must return to, and the prefix of
     * that viewer's asset paths; the name pattern labels each run by its viewer class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> viewers() {
        return Arrays.asList(new Object[][] {
                {Gallery127135_Content.class, Gallery127135.class, "Gallery127135/gallery_740625_649829_127135/"},
                {Gallery127142_Content.class, Gallery127142.class, "Gallery127142/gallery_740625_649829_127142/"},
        });
    }

    /**
     * Also decides which title and file arrays photo() and the title check read.
     */
    private final Class<? extends AppCompatActivity> viewerClass;
    /**
     * Only compared by name with the component that Up starts.
     */
    private final Class<?> gridClass;
    /**
     * Ends with a slash, so photo() can append a file name directly.
     */
    private final String folder;

    public GalleryViewerTest(Class<? extends AppCompatActivity> viewerClass, Class<?> gridClass, String folder) {
        this.viewerClass = viewerClass;
        this.gridClass = gridClass;
        this.folder = folder;
    }

    /**
     * Builds the viewer and takes it through setup to resumed. A null index leaves the extra out,
     * so the viewer's own default start page applies, which the no-index test expects to be 0.
     * Returning the controller lets the recreation test save state from the same instance.
     */
    private ActivityController<? extends AppCompatActivity> controller(Integer index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewerClass);
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        return Robolectric.buildActivity(viewerClass, intent).setup();
    }

    private AppCompatActivity open(Integer index) {
        return controller(index).get();
    }

    private static PhotoViewPager pager(AppCompatActivity viewer) {
        return viewer.findViewById(R.id.pager);
    }

    /** The view of the page at position, as the pager holds it. */
    private static View page(AppCompatActivity viewer, int position) {
        PhotoViewPager pager = pager(viewer);
        // Asks the adapter rather than the view tree, so the page's fragment is found by position;
        // the tests only read the current page or its neighbours.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return fragment.getView();
    }

    private static boolean captionsShown(AppCompatActivity viewer, int position) {
        // True only when the panel is VISIBLE, so INVISIBLE and GONE both count as hidden.
        return page(viewer, position).findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    private static RoboMenu optionsMenu(AppCompatActivity viewer) {
        // Inflates the menu afresh into a RoboMenu on every call, so lookups never depend on the
        // activity's own menu having been created.
        RoboMenu menu = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void choose(AppCompatActivity viewer, int itemId) {
        // Hands the item straight to onOptionsItemSelected, as a tap would; findItem gives null
        // for an id the viewer's menu lacks.
        viewer.onOptionsItemSelected(optionsMenu(viewer).findItem(itemId));
    }

    private String photo(AppCompatActivity viewer, int position) {
        // Picks the file-name array of the viewer under test and prefixes the folder. For the
        // second row, position 1 becomes the folder plus the second entry of
        // Gallery127142_photo_files.
        return folder + viewer.getResources().getStringArray(viewerClass == Gallery127135_Content.class
                ? R.array.Gallery127135_photo_files : R.array.Gallery127142_photo_files)[position];
    }

    @Test
    public void opensOnTheGivenPageShowingPhotoTitleAndCaption() throws Exception {
        // Index 2 is the last of the three pages, so this also shows that an index at the end is
        // kept.
        AppCompatActivity viewer = open(2);
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertEquals(2, pager(viewer).getCurrentItem());
        View page = page(viewer, 2);
        assertEquals(viewer.getResources().getStringArray(viewerClass == Gallery127135_Content.class
                ? R.array.Gallery127135_photo_titles : R.array.Gallery127142_photo_titles)[2],
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.caption)).getText().length() > 0);
        // Fails if the photo has not been set within the polling limit.
        TestSupport.waitForImage(page.findViewById(R.id.photo));

        // Moving back a page shows the pager is not locked to the start index.
        pager(viewer).setCurrentItem(1);
        assertEquals(1, pager(viewer).getCurrentItem());
    }

    @Test
    public void withoutAnIndexItOpensOnTheFirstPageAndIgnoresPagesPastTheEnd() {
        AppCompatActivity viewer = open(null);
        assertEquals(0, pager(viewer).getCurrentItem());
        // Scrolling on the last page also touches the page after it, which doesn't exist.
        ((android.support.v4.view.ViewPager.OnPageChangeListener) viewer).onPageScrolled(2, 0f, 0);
        assertEquals(3, pager(viewer).getAdapter().getCount());
    }

    @Test
    public void optionsMenuHoldsCaptionsWallpaperAndShareWithItsIcon() {
        RoboMenu menu = optionsMenu(open(0));
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        MenuItem share = menu.findItem(R.id.share);
        assertEquals("Share", share.getTitle().toString());
        assertNotNull(share.getIcon());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndNewPagesFollow() {
        AppCompatActivity viewer = open(0);
        // Captions start shown on a fresh viewer with no saved state.
        assertTrue(captionsShown(viewer, 0));
        choose(viewer, R.id.captions);
        // Idling for a second lets posted or animated visibility changes finish before the panels
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(false, captionsShown(viewer, 0));
        assertEquals(false, captionsShown(viewer, 1));
        // Without smooth scrolling, page 2 becomes current at once and is created while captions
        // are off, so it must take the hidden state when it is built.
        pager(viewer).setCurrentItem(2, false);
        assertEquals(false, captionsShown(viewer, 2));

        // Toggling back must restore both the current page and a neighbour that was already live.
        choose(viewer, R.id.captions);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(captionsShown(viewer, 2));
        assertTrue(captionsShown(viewer, 1));
    }

    @Test
    public void captionStateSurvivesRecreation() {
        ActivityController<? extends AppCompatActivity> controller = controller(1);
        // The looper is not idled before saving, so the selection alone must update the saved
        // flag.
        choose(controller.get(), R.id.captions);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // A default of true makes the check fail if the key is missing, not only if it holds true.
        assertEquals(false, saved.getBoolean("CaptionState", true));

        // Reusing the first controller's intent keeps index 1, so the page checked is the one that
        // was current.
        AppCompatActivity restored = Robolectric.buildActivity(viewerClass, controller.getIntent())
                .setup(saved).get();
        assertEquals(false, captionsShown(restored, 1));
    }

    @Test
    public void shareFromTheOptionsMenuSendsTheCurrentPhoto() {
        AppCompatActivity viewer = open(1);
        choose(viewer, R.id.share);
        Intent send = TestSupport.chosen(viewer);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream must be a content URI on the app's asset provider that names page 1's file,
        // not a file path.
        assertEquals(Uri.parse("content://com.mivorio.dev649829.app740625.provider.FileAssetProvider/" + photo(viewer, 1)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void longPressOnThePhotoSetsTheCurrentPageAsWallpaperOnceAllowed() {
        // Installed before the viewer opens, so MediaStore inserts and queries reach this fake,
        // whose paths list records each inserted file path.
        TestSupport.LegacyMediaProvider media = TestSupport.LegacyMediaProvider.install();
        AppCompatActivity viewer = open(2);
        View photo = page(viewer, 2).findViewById(R.id.photo);
        // Goes through the photo's own long-press menu, so that menu must offer this title;
        // without the permission the viewer only asks for it.
        viewer.onContextItemSelected(TestSupport.itemTitled(TestSupport.contextMenu(photo), "Set as wallpaper"));
        assertEquals(STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the permission dialog off the started list, so the next chosen() call reads the
        // attach chooser instead.
        shadowOf(viewer).getNextStartedActivity(); // the system's permission dialog

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant is made before the result is delivered, so any recheck inside the handler also
        // sees the permission granted.
        viewer.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The first inserted row must be the saved wallpaper.jpg, which the fake numbers 1.
        assertTrue(media.paths.get(0).endsWith("/wallpaper.jpg"));
        Intent attach = TestSupport.chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Row id 1 follows from the fake numbering rows from 1 in insertion order.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());

        // The long-press Share must send the current page, here page 2, in the same URI form as
        // the options menu's share.
        viewer.onContextItemSelected(TestSupport.itemTitled(TestSupport.contextMenu(photo), "Share"));
        assertEquals(Uri.parse("content://com.mivorio.dev649829.app740625.provider.FileAssetProvider/" + photo(viewer, 2)),
                TestSupport.chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutASetAsAppTheMenuSetsTheWallpaperDirectly() {
        TestSupport.LegacyMediaProvider.install();
        // Granted up front, so no permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Makes startActivity fail for intents that no installed activity resolves, which is how a
        // missing set-as app is simulated; the viewer must then set the wallpaper through
        // WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppCompatActivity viewer = open(0);
        choose(viewer, R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The test sends the change broadcast itself and idles the looper, so the viewer's
        // receiver can show its success toast.
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upReturnsToTheGridAndTheActionBarStaysPinned() {
        AppCompatActivity viewer = open(0);
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        android.util.TypedValue overlay = new android.util.TypedValue();
        viewer.getTheme().resolveAttribute(R.attr.windowActionBarOverlay, overlay, true);
        // 0 means the overlay attribute resolves to false, so the action bar sits above the pager
        // instead of over the photo.
        assertEquals(0, overlay.data);

        // android.R.id.home is the id the platform gives the Up button.
        viewer.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(gridClass.getName(), up.getComponent().getClassName());
        // The viewer must finish as well as start the grid, so it does not stay below the grid.
        assertTrue(viewer.isFinishing());
    }
}
