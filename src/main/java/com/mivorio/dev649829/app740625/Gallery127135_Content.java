/*
 * Shows a fixed list of asset photos, named by a string array resource, as swipeable full-screen
 * pages, and lets the user toggle captions, share a photo or set one as wallpaper.
 * PhotoPagerAdapter builds one PhotoViewerFragment per page and keeps a weak reference to each by
 * position, and the caption code reads these to push the shared captionsShown flag onto live
 * pages. A wallpaper request goes through requestWallpaperPermission, which calls setAsWallpaper
 * at once or waits for onRequestPermissionsResult under request code 2. setAsWallpaper either
 * streams the asset into WallpaperManager or copies it to public Pictures storage and offers its
 * MediaStore URI through an ACTION_ATTACH_DATA chooser. wallpaperPending links a direct stream
 * write to WallpaperReceiver, and captionsShown survives recreation under the "CaptionState"
 * bundle key.
 */
package com.mivorio.dev649829.app740625;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery127135_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * One helper serves every instance; it is created in the static block and read only by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeHelper themeHelper;
    int selectedPage;
    /**
     * Assigned in onCreate, so every handler that reads the current item depends on onCreate
     * having run first.
     */
    PhotoViewPager pager;
    /**
     * The captions toggle reads this adapter's fragments map directly to reach pages other than
     * the current one.
     */
    PhotoPagerAdapter adapter;
    
    /**
     * Holds request code 2 for the storage permission; the rationale dialog passes this field,
     * while onRequestPermissionsResult matches the literal 2, so the two must stay equal.
     */
    private int pendingPermissionRequest;
    /**
     * When true, onCreate opens the page given by the "index_position" intent extra instead of
     * page 0.
     */
    private boolean useIntentIndex;
    /**
     * Fixed per instance from FeatureCheck; it decides whether the wallpaper menu entries are
     * offered and whether setAsWallpaper does anything.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Caption state used when there is no saved state; when false, the captions item is also
     * removed from the options menu.
     */
    private boolean captionsDefault;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * second one fails.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * True only from a direct WallpaperManager.setStream call until the next wallpaper-changed
     * broadcast, or until that call fails.
     */
    private boolean wallpaperPending;
    /**
     * The one caption visibility shared by all pages; new fragments receive it through getItem and
     * it is saved under "CaptionState".
     */
    private boolean captionsShown;
    /**
     * Obtained in onCreate and handed to each fragment, so getItem must not run before onCreate.
     */
    private ImageLoader imageLoader;
    
    static
    {
        Gallery127135_Content.themeHelper = new MivorioActivity.ThemeHelper();
    }
    
    public Gallery127135_Content() {
        super();
        this.selectedPage = -1;
        this.useIntentIndex = true;
        this.wallpaperEnabled = !FeatureCheck.isWallpaperDisabled();
        this.shareEnabled = true;
        this.captionsDefault = true;
        this.wallpaperReceiver = new WallpaperReceiver();
        this.wallpaperPending = false;
        // This starting value is overwritten in onCreate from saved state or from captionsDefault.
        this.captionsShown = this.captionsDefault;
        this.imageLoader = null;
    }
    
    /**
     * Copies a page's asset into a subfolder of the public Pictures directory under a free name,
     * asks the media scanner to index it and returns its file URI. It returns null only when the
     * page has no asset path. After a failed copy it still returns the URI, and the file behind it
     * is deleted. For a wallpaper copy the base name is replaced: asset "a.png" becomes
     * "wallpaper.png", and then "wallpaper1.png" on the next call.
     */
    private Uri copyPhotoToPictures(final int position, final boolean asWallpaper) {
        Uri uri = null;
        final String photoPath = this.getPhotoPath(position);
        if (photoPath != "") {
            final Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "cat.jpg" yields ".jpg", which uniqueFileUri
                // appends directly to the base name.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File storageDirectory;
                // API 8 and later use the platform's public Pictures directory; older versions
                // build the same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Legendary Pokemon Wallpaper");
                }
                else {
                    storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Legendary Pokemon Wallpaper");
                }
                if (!storageDirectory.exists()) {
                    // Creates the subfolder and any missing parents the first time a photo is
                    // saved.
                    storageDirectory.mkdirs();
                }
                final String absolutePath = storageDirectory.getAbsolutePath();
                String uniqueFileUri;
                if (absolutePath != null) {
                    uniqueFileUri = Gallery127135_Content.uniqueFileUri(absolutePath, fileName, extension);
                }
                else {
                    uniqueFileUri = null;
                }
                File file;
                // The file: URI string is parsed back so that uri.getPath() gives the plain
                // filesystem path used to open the output file.
                if (uniqueFileUri != null && (uri = Uri.parse(uniqueFileUri)) != null) {
                    file = new File(uri.getPath());
                }
                else {
                    file = null;
                }
                if (file != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(photoPath), file);
                        // The scan request lets MediaStore index the new file, which
                        // setAsWallpaper then looks up by its absolute path.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        return uri;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // The partial file is removed, so callers find no file at the returned URI.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return uri;
                    }
                }
                return uri;
            }
        }
        return null;
    }
    
    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri(final String directory, final String baseName, final String extension) {
        // The plain name is tried first, so the counter only appears once that name is taken.
        String fileName = baseName + extension;
        int counter = 0;
        // With wallpaper.jpg and wallpaper1.jpg already present, the loop runs twice and stops at
        // wallpaper2.jpg; no name ever gets a 0 suffix.
        for (File file = new File(directory, fileName); file.exists(); file = new File(directory, fileName)) {
            counter++;
            fileName = baseName + counter + extension;
        }
        // The result is a file: scheme string, which copyPhotoToPictures parses back into a URI.
        return "file://" + directory + File.separator + fileName;
    }
    
    /**
     * Requires WRITE_EXTERNAL_STORAGE before setAsWallpaper runs. If the permission is missing, it
     * shows a rationale dialog when the system asks for one, or otherwise requests the permission
     * directly. Either way the answer arrives in onRequestPermissionsResult, which then uses
     * whichever page is current at that moment.
     */
    private void requestWallpaperPermission() {
        // Stored so the dialog listener, which runs later, passes the same request code.
        this.pendingPermissionRequest = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String rationale = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            // Any other button dismisses without asking, so setAsWallpaper is
                            // not reached.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery127135_Content.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        Gallery127135_Content.this.pendingPermissionRequest);
                                break;
                            default:
                                break;
                        }
                    }
                };
                // Both buttons share one listener, and only the positive branch leads to a
                // permission request.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            // The permission is already held, so the current page is applied at once.
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }
    
    /**
     * Positions outside the adapter's range are ignored; this covers position + 1 from
     * onPageScrolled on the last page. The adapter's instantiateItem returns the page's existing
     * fragment or creates one, and also records it in the adapter's weak-reference map.
     */
    private void applyCaptionState(final int position, final boolean visible, final boolean animate) {
        if (position >= 0 && position < this.adapter.getCount()) {
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.adapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }
    
    /**
     * Copies the asset in 8192-byte chunks until read returns -1. An IOException is logged and
     * rethrown so that copyPhotoToPictures can delete the partial file and show the failure toast.
     * Closing the BufferedOutputStream writes out its last buffered bytes, so the file is complete
     * only after the finally block.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }
    
    /**
     * Wraps an ACTION_SEND intent of type image/jpeg in a chooser. Its stream extra is the app's
     * file asset provider content URI with the page's asset path appended. It returns null when
     * sharing is off or the page has no asset path.
     */
    private Intent createShareIntent(final int position) {
        Intent intent = null;
        if (this.shareEnabled) {
            Intent sendIntent;
            if (this.shareEnabled) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                final String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev649829.app740625.provider.FileAssetProvider/" + photoPath));
                }
                else {
                    sendIntent = null;
                }
            }
            else {
                sendIntent = null;
            }
            if (sendIntent != null) {
                intent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
            }
        }
        return intent;
    }
    
    /**
     * Maps a page index to its asset path under the gallery folder; for example, entry "x.jpg"
     * becomes the folder prefix followed by "x.jpg". A negative or too-large index, or a blank
     * entry, yields "", which every caller checks before doing any work. The array is read again
     * from resources on each call.
     */
    private String getPhotoPath(final int position) {
        final String[] files = this.getResources().getStringArray(R.array.Gallery127135_photo_files);
        return (position < 0 || position >= files.length || "".equals(files[position])) ? "" : ("Gallery127135/gallery_740625_649829_127135/" + files[position]);
    }
    
    /**
     * Does nothing unless wallpaper is enabled. Otherwise it copies the asset to Pictures and
     * looks up the copy's MediaStore id by path, adding a row when the scanner has not indexed it
     * yet. It then offers the resulting content URI to an ACTION_ATTACH_DATA chooser so another
     * app can apply it. If no activity accepts the chooser, it either hands over to the
     * FallbackUtils wallpaper screen or writes the asset straight into WallpaperManager.
     */
    private void setAsWallpaper(final int position) {
        Uri wallpaperUri = null;
        if (!this.wallpaperEnabled) {
            return;
        }
        // Below API 9, without FallbackUtils.supportsAttachData, the asset is streamed straight into
        // WallpaperManager. wallpaperPending is set first so the WALLPAPER_CHANGED broadcast can
        // show the success toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackUtils.supportsAttachData()) {
            final String photoPath = this.getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Set before setStream so that the wallpaper-changed broadcast that follows
                    // finds it true and shows the success toast.
                    this.wallpaperPending = true;
                    final InputStream stream = this.getResources().getAssets().open(photoPath);
                    WallpaperManager.getInstance(this).setStream(stream);
                    stream.close();
                    this.getActivityTitleForAnalytics();
                }
                catch (IOException ex) {
                    // Clearing the flag keeps a later wallpaper change made elsewhere from showing
                    // a success toast.
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (this.wallpaperEnabled) {
            final String photoPath = this.getPhotoPath(position);
            if (photoPath != "") {
                // The second argument is true here, so the copy is named wallpaper, wallpaper1 and
                // so on, with the asset's extension.
                final Uri copiedUri = this.copyPhotoToPictures(position, this.wallpaperEnabled);
                final File file = new File(copiedUri.getPath());
                final String absolutePath = file.getAbsolutePath();
                // Matches the DATA column against the copy's absolute path, which is the row the
                // media scanner creates for the file.
                final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { absolutePath }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                }
                else if (file.exists()) {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                    wallpaperUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                // Closed after both branches, because the cursor is open whether or not it found a
                // row.
                if (cursor != null) cursor.close();
                if (wallpaperUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grants let the chosen app use the MediaStore URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    // Added to the chooser so that it starts as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ex) {
                        // The FallbackUtils screen is preferred; writing the stream directly is
                        // the last resort.
                        if (FallbackUtils.hasWallpaperFallback()) {
                            FallbackUtils.openWallpaperFallback(this);
                        }
                        else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Set before setStream for the same reason as the direct
                                        // path above: WallpaperReceiver shows the success toast
                                        // only while this flag is true.
                                        this.wallpaperPending = true;
                                        final InputStream stream = this.getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(stream);
                                        stream.close();
                                        this.getActivityTitleForAnalytics();
                                    }
                                    catch (IOException ex2) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ex3) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public final void onPageScrollStateChanged(final int state) {
    }
    
    /**
     * While a swipe is in progress both position and position + 1 are on screen, so both are kept
     * in the shared caption state, without animation.
     */
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Caption state is reapplied to this page and the page after it.
        this.applyCaptionState(position, this.captionsShown, false);
        this.applyCaptionState(position + 1, this.captionsShown, false);
    }
    
    @Override
    public final void onPageSelected(final int position) {
        this.pager.activeView = null;
        // Once a page settles, its fragment is brought to the shared caption state without
        // animation.
        this.applyCaptionState(position, this.captionsShown, false);
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery127135_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    
    /**
     * Swaps each unpinned detail style for its pinned form; for example,
     * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage. Any other style is
     * returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    
    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the current theme matches "material".
        return Gallery127135_Content.themeHelper.matchesTheme(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Group ids 1 and 3 match the wallpaper and share items added in onCreateContextMenu. Group 2
     * is consumed without any action, and any other group goes to the superclass. Groups 1 to 3
     * return true even when the feature is off or no share intent could be built, so the menu
     * event never passes on.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            // The default label's position does not matter to Java; groups 2 and 3 still reach
            // their own cases.
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.wallpaperEnabled) {
                        this.requestWallpaperPermission();
                        return true;
                    }
                    return true;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (this.shareEnabled) {
                        final Intent shareIntent = this.createShareIntent(currentItem);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                            return true;
                        }
                        return true;
                    }
                    return true;
                }
            }
        }
        else {
            return super.onContextItemSelected(menuItem);
        }
    }
    
    /**
     * Runs its steps in a needed order: captionsShown and imageLoader are set before the adapter
     * exists, because getItem reads both when it builds each fragment. The receiver registered
     * here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery127135_activity_title);
        if (bundle != null) {
            // A saved bundle without the key shows captions, whatever captionsDefault is.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        else {
            this.captionsShown = this.captionsDefault;
        }
        this.imageLoader = ImageLoader.getInstance(this);
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // 16 dp at density 2.0 gives a 32 px margin between pages.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                // -1 marks a missing extra, and the pager then stays on its first page.
                index = extras.getInt("index_position", -1);
            }
            else {
                index = -1;
            }
            if (index != -1) {
                // false jumps straight to the page without a scrolling animation.
                this.pager.setCurrentItem(index, false);
            }
        }
        AdHelper.showBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        // Adds only the enabled features, under the group ids onContextItemSelected dispatches on:
        // 1 for wallpaper and 3 for share.
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions and wallpaper items come from the menu resource and are removed when
            // their features are off.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Share is added in code, not from the menu resource.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Keeps the share icon always visible in the action bar instead of in the overflow
                // menu.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }
    
    /**
     * The captions item flips the shared flag and animates the change on the current page. Other
     * pages still held through the adapter's weak references are updated at once without
     * animation; pages whose references are cleared or empty are skipped and pick up the flag when
     * getItem builds them again. Wallpaper and share act on the current page, and other ids go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.captions: {
                this.captionsShown = !this.captionsShown;
                final int currentItem = this.pager.getCurrentItem();
                this.applyCaptionState(currentItem, this.captionsShown, true);
                for (int i = 0; i < this.adapter.getCount(); ++i) {
                    final WeakReference<Fragment> weakReference = this.adapter.fragments.get(i);
                    PhotoViewerFragment photoViewerFragment;
                    if (weakReference != null) {
                        photoViewerFragment = (PhotoViewerFragment)weakReference.get();
                    }
                    else {
                        photoViewerFragment = null;
                    }
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionsShown, false);
                    }
                }
                break;
            }
            case R.id.set_as_wallpaper: {
                this.requestWallpaperPermission();
                break;
            }
            case R.id.share: {
                // Shares the page that is current when the item is chosen.
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(menuItem);
                break;
            }
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only a grant resumes the wallpaper action. A denial or an empty result does
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page current when the answer arrives, which may differ from the
                    // page shown when the user asked.
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
    
    /**
     * Reapplies the saved caption flag, again with true as the default for a missing key, before
     * the superclass restores view state.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Stored under the same key that onCreate and onRestoreInstanceState read.
            bundle.putBoolean("CaptionState", this.captionsShown);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }
    
    /**
     * Shows the success toast for a wallpaper change only while wallpaperPending is set, then
     * clears the flag. Changes made outside this activity, or after the chooser path, therefore
     * show nothing here.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery127135_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery127135_Content.this.wallpaperPending = false;
            }
        }
    }
    
    /**
     * Makes one page for each entry of the photo files array. The fragments map is keyed by page
     * position and holds only weak references, so it never keeps a destroyed fragment alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragments;
        
        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }
        
        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared so that the captions toggle skips this page until
            // instantiateItem records a new fragment.
            final WeakReference<Fragment> weakReference = this.fragments.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
        
        @Override
        public final int getCount() {
            // The page count comes from the files array, so the titles and captions arrays must
            // have at least as many entries.
            return Gallery127135_Content.this.getResources().getStringArray(R.array.Gallery127135_photo_files).length;
        }
        
        /**
         * Builds the fragment from the same index in the files, titles and captions arrays, using
         * the current captionsShown, so a page rebuilt after a toggle shows the current caption
         * state.
         */
        @Override
        public final Fragment getItem(final int position) {
            final Resources resources = Gallery127135_Content.this.getResources();
            PhotoViewerFragment fragment = null;
            if (resources != null) {
                final String[] files = resources.getStringArray(R.array.Gallery127135_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery127135_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery127135_photo_captions);
                if (files != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery127135/gallery_740625_649829_127135/" + files[position], titles[position], captions[position], Gallery127135_Content.this.captionsShown, Gallery127135_Content.this.imageLoader);
                }
            }
            return fragment;
        }
        
        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The base class returns the fragment it already holds for the page or creates one
            // through getItem. Either way it is recorded here so applyCaptionState and the
            // captions toggle can reach it.
            final Object item = super.instantiateItem(container, position);
            if (item != null) {
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)item;
                // Any older reference for this position is cleared before it is replaced, so the
                // map keeps only the newest fragment.
                final WeakReference<Fragment> weakReference = this.fragments.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }
}
