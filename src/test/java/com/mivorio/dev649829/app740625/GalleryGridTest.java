/*
 * Runs every test once for each grid activity under Robolectric. Shadows stand in for permissions,
 * the package manager, WallpaperManager and toasts. The tests cover layout, Up navigation, opening
 * the viewer, the long-press menu, sharing and the whole set-as-wallpaper flow: permission request
 * or rationale, copying into public Pictures, MediaStore rows, the set-as chooser and the two
 * fallbacks. TestSupport supplies the menu, chooser, image-wait and media-provider helpers.
 */
package com.mivorio.dev649829.app740625;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/** Both photo grids, each through its own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryGridTest {
    /**
     * The only permission these grids request in the wallpaper tests.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The name "{0}" labels each run with its grid class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> grids() {
        // Each row gives the activity, its expected action bar title, and the asset folder that
        // prefixes its photo names in provider URIs.
        return Arrays.asList(new Object[][] {
                {Gallery127135.class, "Gallery One", "Gallery127135/gallery_740625_649829_127135/"},
                {Gallery127142.class, "Gallery Two", "Gallery127142/gallery_740625_649829_127142/"},
        });
    }

    private final Class<? extends AppCompatActivity> gridClass;
    private final String title;
    private final String folder;

    public GalleryGridTest(Class<? extends AppCompatActivity> gridClass, String title, String folder) {
        this.gridClass = gridClass;
        this.title = title;
        this.folder = folder;
    }

    private AppCompatActivity open() {
        // setup() drives the activity through create, start, resume and visible, so the recycler
        // has laid out its cells.
        return Robolectric.buildActivity(gridClass).setup().get();
    }

    private static View cell(AppCompatActivity grid, int position) {
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a position not laid out; the tests use
        // only positions 0 to 2 of the three items.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void select(AppCompatActivity grid, int position, String item) {
        // Builds the cell's context menu, picks the item with the given title and hands it to the
        // grid as the chosen item.
        grid.onContextItemSelected(TestSupport.itemTitled(TestSupport.contextMenu(cell(grid, position)), item));
    }

    private static File wallpaperFolder() {
        // Takes the first entry of public Pictures, the folder the copies land in, so each test
        // must leave only one entry there.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles()[0];
    }

    @Test
    public void opensWithTitleThumbnailsSpacingAndBanner() throws Exception {
        AppCompatActivity grid = open();
        assertEquals(title, grid.getSupportActionBar().getTitle().toString());
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // Each grid shows exactly three photos.
        assertEquals(3, recycler.getAdapter().getItemCount());
        ImageView thumbnail = cell(grid, 2).findViewById(R.id.thumbnail);
        // Waits for the asynchronous loader so the cell's image is in place before going on.
        TestSupport.waitForImage(thumbnail);
        assertTrue(recycler.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        // The left inset of 2px is GridSpacingDecoration's half spacing at the test density.
        assertEquals(2, recycler.getLayoutManager().getLeftDecorationWidth(cell(grid, 0)));
        LinearLayout ads = grid.findViewById(R.id.contentAdLayout);
        // showBanner adds the banner as the ad layout's first child.
        assertTrue(ads.getChildAt(0) instanceof AdBannerView);
    }

    @Test
    public void upReturnsToTheHomeScreen() {
        AppCompatActivity grid = open();
        // A simulated Up press; the grid must start the home screen and finish itself.
        grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void tapOpensThePhotoViewerAtThatPosition() {
        AppCompatActivity grid = open();
        cell(grid, 2).performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        // The viewer is the grid's class name plus "_Content", the suffix MivorioActivity strips
        // to go back Up.
        assertEquals(gridClass.getName() + "_Content", started.getComponent().getClassName());
        // The default -1 makes a missing extra fail the assertion.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        ContextMenuBuilder menu = TestSupport.contextMenu(cell(open(), 0));
        // Exactly two items, in this order.
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals("Share", menu.getItem(1).getTitle().toString());
    }

    @Test
    public void shareSendsTheProviderUriOfThePhoto() {
        AppCompatActivity grid = open();
        select(grid, 1, "Share");
        Intent send = TestSupport.chosen(grid);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The second file name from the grid's own array, so the expected URI is provider prefix +
        // folder + file.
        String photo = grid.getResources().getStringArray(
                gridClass == Gallery127135.class ? R.array.Gallery127135_photo_files : R.array.Gallery127142_photo_files)[1];
        assertEquals(Uri.parse("content://com.mivorio.dev649829.app740625.provider.FileAssetProvider/" + folder + photo),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsWallpaperAsksForStorageThenCopiesAndOffersSetAs() {
        // The media provider records each inserted path in paths; the assertions show row ids as
        // 1-based positions in that list.
        TestSupport.LegacyMediaProvider media = TestSupport.LegacyMediaProvider.install();
        AppCompatActivity grid = open();
        select(grid, 0, "Set as wallpaper");
        // Storage isn't granted yet, so the first selection asks for it.
        assertEquals(STORAGE, shadowOf(grid).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the permission dialog off the started-activity queue, so later reads see only the
        // grid's own starts.
        shadowOf(grid).getNextStartedActivity(); // the system's permission dialog

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Request code 2 is the grid's storage request, the same code the rationale test checks.
        grid.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        File copy = new File(wallpaperFolder(), "wallpaper.jpg");
        assertTrue(copy.exists());
        assertEquals(Arrays.asList(copy.getAbsolutePath()), media.paths);
        Intent attach = TestSupport.chosen(grid);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The set-as intent points at MediaStore row 1, the row just inserted for the copy.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
    }

    @Test
    public void whenTheSystemAsksForAReasonADialogExplainsBeforeTheRequest() {
        // Makes shouldShowRequestPermissionRationale true, so the grid must explain before it
        // asks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        AppCompatActivity grid = open();
        select(grid, 0, "Set as wallpaper");
        // No request before the dialog is answered.
        assertNull(shadowOf(grid).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the button click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedOrEmptyPermissionResultDoesNothing() {
        TestSupport.LegacyMediaProvider media = TestSupport.LegacyMediaProvider.install();
        AppCompatActivity grid = open();
        select(grid, 0, "Set as wallpaper");
        shadowOf(grid).getNextStartedActivity(); // the system's permission dialog
        // A denial and an empty result, as a cancelled request delivers, must both be ignored.
        grid.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        grid.onRequestPermissionsResult(2, new String[0], new int[0]);
        // Neither result may start an activity or insert a media row.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertTrue(media.paths.isEmpty());
    }

    @Test
    public void secondCopyGetsANewNameAndAnExistingMediaRowIsReused() {
        TestSupport.LegacyMediaProvider media = TestSupport.LegacyMediaProvider.install();
        // Granted up front, so each selection copies at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        AppCompatActivity grid = open();
        select(grid, 0, "Set as wallpaper");
        select(grid, 1, "Set as wallpaper");
        // The second copy gets the next name, wallpaper1.jpg, after wallpaper.jpg.
        assertEquals(Arrays.asList(new File(wallpaperFolder(), "wallpaper.jpg").getAbsolutePath(),
                new File(wallpaperFolder(), "wallpaper1.jpg").getAbsolutePath()), media.paths);
        // Takes both chooser intents off the queue.
        TestSupport.chosen(grid);
        TestSupport.chosen(grid);

        // A row already in MediaStore for the next copy's path is offered, not inserted again.
        media.paths.add(new File(wallpaperFolder(), "wallpaper2.jpg").getAbsolutePath());
        select(grid, 2, "Set as wallpaper");
        // Still three rows, so nothing was inserted.
        assertEquals(3, media.paths.size());
        // The offered URI is the existing row 3.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3"),
                TestSupport.chosen(grid).getData());
    }

    @Test
    public void withoutASetAsAppTheWallpaperIsSetDirectlyWithTheSuccessToast() {
        TestSupport.LegacyMediaProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With checkActivities on, starting an intent that no registered activity resolves fails,
        // so there is no set-as app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppCompatActivity grid = open();
        select(grid, 0, "Set as wallpaper");
        WallpaperManager manager = WallpaperManager.getInstance(grid);
        // The grid set the system wallpaper bitmap itself.
        assertTrue(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        // The toast appears only when the WALLPAPER_CHANGED broadcast reaches the grid; idling the
        // looper delivers it.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASetAsAppTheSystemWallpaperPickerOpensWhereThereIsOne() {
        TestSupport.LegacyMediaProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName picker = new ComponentName("com.example.wallpapers", "com.example.wallpapers.Picker");
        // Registers a picker activity for ACTION_SET_WALLPAPER.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // DEFAULT is the category implicit activity starts require of a filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
        AppCompatActivity grid = open();
        select(grid, 0, "Set as wallpaper");
        // With a picker present the grid opens it instead of setting the wallpaper directly.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
    }
}
