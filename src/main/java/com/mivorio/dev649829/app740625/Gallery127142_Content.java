/*
 * Shows the bundled photos listed in a string-array resource as a swipeable pager, with one
 * PhotoViewerFragment per page, and lets the user toggle captions, share the current photo or set
 * it as wallpaper. PhotoPagerAdapter builds each page from the file, title and caption arrays, and
 * keeps weak references to live fragments so caption changes can reach them. The wallpaper path
 * goes through checkStoragePermissionAndSet and then setAsWallpaper, which copies the asset to
 * Pictures, registers it with MediaStore and offers an attach-data chooser. A receiver registered
 * in onCreate and unregistered in onDestroy reads the wallpaperPending flag to show the success
 * toast.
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

public class Gallery127142_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance shares it; it is used only to test for the material theme in
     * isParentReachable.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    int lastIndex = -1;
    /**
     * When true, onCreate opens the pager at the page given by the index_position extra.
     */
    private boolean honorIndexExtra = true;
    /**
     * Read once when the instance is built. When false, the wallpaper menu and context entries are
     * left out and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !FeatureCheck.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Set to 2 just before the rationale dialog can ask for storage access, so the request matches
     * the case that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a direct WallpaperManager write and lowered when that write fails or when
     * the receiver handles a change; the receiver shows its toast only while this is true.
     */
    private boolean wallpaperPending = false;
    Gallery127142_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Only a starting value; onCreate and onRestoreInstanceState overwrite it from saved state or
     * from captionsDefault.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Assigned in onCreate before the adapter is attached, so every fragment that getItem creates
     * receives the loader.
     */
    private ImageLoader imageLoader = null;

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery127142_activity_title);
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Swaps each unpinned detail style that the base class returns for its pinned counterpart,
     * with or without a background image; any other style is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        // Up navigation to a parent screen is offered only when the current theme matches
        // "material".
        return themeHelper.matchesTheme(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Restores the caption toggle before the base class restores view state; a missing key
     * defaults to visible. onCreate reads the same key as well.
     */
    protected void onRestoreInstanceState(Bundle savedState) {
        if(savedState != null) {
            this.captionsVisible = savedState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedState);
    }

    /**
     * Saves the caption toggle under the key that onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The captions and wallpaper items come from the menu resource and are removed here when
        // their flags are off.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        MenuItem item;
        // Share is added in code rather than from the menu resource, so the item exists only when
        // shareEnabled is true.
        if(this.shareEnabled) {
            item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.captions: {
                // The shared flag is flipped first, so pages that getItem builds later also use
                // the new value.
                this.captionsVisible = !this.captionsVisible;
                int pos = this.pager.getCurrentItem();
                // Only the visible page animates the change.
                this.setCaptionsOnFragment(pos, this.captionsVisible, true);

                // Entries whose fragment was destroyed by the adapter or collected return null and
                // are skipped; such pages get the current flag when they are rebuilt.
                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> weakRef = this.pagerAdapter.fragments.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(weakRef != null ? weakRef.get() : null);
                    if(i != pos && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            }
            case R.id.set_as_wallpaper: {
                this.checkStoragePermissionAndSet();
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent(this.pager.getCurrentItem()));
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * The two entries are told apart by group id (1 for wallpaper, 3 for share) and both have item
     * id 0; onContextItemSelected switches on those groups.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int pos = this.pager.getCurrentItem();
        // With a valid page, group 2 is consumed with no action. Unknown groups, and a current
        // item of -1, go to the base class.
        if(pos != -1) {
            switch(item.getGroupId()) {
                case 1: {
                    handled = true;
                    if(this.wallpaperEnabled) {
                        this.checkStoragePermissionAndSet();
                    }
                    break;
                }
                case 2: {
                    handled = true;
                    break;
                }
                case 3: {
                    handled = true;
                    if(this.shareEnabled) {
                        Intent intent = this.buildShareIntent(pos);
                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                default: {
                    handled = super.onContextItemSelected(item);
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.setToolbarTitle(R.string.Gallery127142_activity_title);
        // Saved state wins over the default, so a rotation keeps the user's caption choice.
        if(savedState != null) {
            this.captionsVisible = savedState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsDefault;
        }

        // The loader and the caption flag must be set before setAdapter, because the pager asks
        // getItem for its first pages once the adapter is attached.
        this.imageLoader = ImageLoader.getInstance(this);
        // Wallpaper-change broadcasts drive the success toast; onDestroy holds the matching
        // unregister.
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new Gallery127142_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // A 16dp gap between pages. For example, it is 32px at display density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // A missing extra or a value of -1 leaves the pager on page 0; any other index jumps there
        // without animation.
        if(this.honorIndexExtra) {
            Bundle args = this.getIntent().getExtras();
            int index = -1;
            if(args != null) {
                index = args.getInt("index_position", -1);
            }

            if(index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }

        // Shows a banner in the content slot inside contentAdLayout.
        AdHelper.showBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While the user drags between two pages, position is the left one, so both pages in view
        // get the current caption state. For example, scrolling between pages 3 and 4 in either
        // direction reports 3 and updates pages 3 and 4.
        this.setCaptionsOnFragment(position, this.captionsVisible, false);
        this.setCaptionsOnFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.activeView = null;
        this.setCaptionsOnFragment(position, this.captionsVisible, false);
    }

    /**
     * Positions outside the adapter range are ignored, such as position + 1 on the last page.
     * instantiateItem returns the fragment already held for that page or creates it, and it also
     * refreshes the adapter's weak-reference map.
     */
    private void setCaptionsOnFragment(int pos, boolean captions, boolean animate) {
        if(pos >= 0 && pos < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, pos);
            if(fragment != null) {
                fragment.setCaptionsVisible(captions, animate);
            }
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2: {
                // Code 2 matches the request made in checkStoragePermissionAndSet. An empty result
                // array, as from a cancelled request, does nothing. The page used is the one
                // current when the result arrives.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
     * Needs write access to external storage because the wallpaper route copies the asset into
     * public Pictures. If the system says a rationale should be shown, a dialog comes first;
     * otherwise the request is sent directly with code 2. After a request, the wallpaper is set
     * only from onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSet() {
        permissionRequestCode = 2;
        // When it is already granted, the wallpaper is set at once.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            // Any other button closes the dialog without requesting the
                            // permission.
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery127142_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            }
                            default:
                                break;
                        }

                    }
                };
                // OK and Cancel share one listener, which acts only on the positive button.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }

    }

    private Uri copyImageToPictures(int pagerPosition, boolean asWallpaper) {
        File destFile = null;
        Uri newImageUri = null;
        String assetPath = this.getPhotoAssetPath(pagerPosition);
        if(assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension keeps its dot; for example, an asset named photo.png gives .png.
                String fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if(asWallpaper) {
                    if(lastPathSegment != null && !"".equals(lastPathSegment)) {
                        fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else if(lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    fileExt = ".jpg";
                }

                File picturesDir = null;
                // From FROYO on, the platform's public Pictures directory is used; older releases
                // build the same path from the storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Legendary Pokemon Wallpaper");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Legendary Pokemon Wallpaper");
                }

                if(!picturesDir.exists()) {
                    // The result of mkdirs is not checked; if the folder cannot be made, the copy
                    // below throws an IOException and takes the failure branch.
                    picturesDir.mkdirs();
                }

                String picturesDirPath = picturesDir.getAbsolutePath();
                if(picturesDirPath != null) {
                    picturesDirPath = uniqueFileUrl(picturesDirPath, lastPathSegment, fileExt);
                }

                if(picturesDirPath != null) {
                    newImageUri = Uri.parse(picturesDirPath);
                    if(newImageUri != null) {
                        destFile = new File(newImageUri.getPath());
                    }
                }

                if(destFile != null) {
                    try {
                        // An IOException from opening or copying is printed, the partial file removed
                        // and the failure shown. The Uri is still returned, so callers check that the
                        // file exists.
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), destFile);
                        // Let the media scanner pick up the new image
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return newImageUri;
    }

    /**
     * Tries baseName + fileExt first, then inserts 1, 2 and so on before the extension until no
     * file of that name exists in dirName. For example, with wallpaper.jpg and wallpaper1.jpg
     * already present, the result ends in wallpaper2.jpg.
     */
    private static String uniqueFileUrl(String dirName, String baseName, String fileExt) {
        String uniqueName = baseName + fileExt;
        File file = new File(dirName, uniqueName);

        int i;
        for(i = 0; file.exists(); file = new File(dirName, uniqueName)) {
            ++i;
            uniqueName = baseName + i + fileExt;
        }

        return "file://" + dirName + File.separator + uniqueName;
    }

    /**
     * Copies the asset's bytes into the file in 8 KB chunks; FileOutputStream creates the file or
     * truncates an existing one. Both streams are closed in finally, input first. An IOException
     * from closing is printed and rethrown, and it then replaces any exception thrown by the copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        BufferedOutputStream outs = null;
        BufferedInputStream ins = null;

        try {
            byte[] buffer = new byte[8192];
            ins = new BufferedInputStream(afd.createInputStream());
            outs = new BufferedOutputStream(new FileOutputStream(file));

            int count;
            // read returns -1 only at the end of the stream. Each pass writes exactly the bytes
            // just read, so a short last chunk is not padded.
            while((count = ins.read(buffer)) != -1) {
                outs.write(buffer, 0, count);
            }
        } finally {
            try {
                if(ins != null) {
                    ins.close();
                }

                if(outs != null) {
                    outs.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }

        }

    }

    /**
     * Wraps an ACTION_SEND image/jpeg intent in a chooser titled with share_using. The stream
     * extra is a content URI made from the app's FileAssetProvider authority and the asset path.
     * Returns null when sharing is off or the page has no asset path.
     */
    private Intent buildShareIntent(int pagerPosition) {
        Intent shareIntent = null;
        if(this.shareEnabled) {
            Intent tmpIntent = null;
            if(this.shareEnabled) {
                tmpIntent = new Intent(Intent.ACTION_SEND);
                tmpIntent.setType("image/jpeg");
                String assetPath = this.getPhotoAssetPath(pagerPosition);
                if(assetPath != "") {
                    tmpIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev649829.app740625.provider.FileAssetProvider/" + assetPath));
                } else {
                    tmpIntent = null;
                }
            }

            if(tmpIntent != null) {
                shareIntent = Intent.createChooser(tmpIntent, this.getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Takes one of two routes. On GINGERBREAD and later, or when FallbackUtils reports attach-data
     * support, the asset is copied to Pictures, tied to a MediaStore row and handed to an
     * ACTION_ATTACH_DATA chooser so the user picks the app that sets it. Otherwise the asset
     * stream is written straight to WallpaperManager.
     */
    private void setAsWallpaper(int pagerPosition) {
        Uri result = null;
        if(this.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackUtils.supportsAttachData()) {
                if(this.wallpaperEnabled) {
                    String assetPath = this.getPhotoAssetPath(pagerPosition);
                    if(assetPath != "") {
                        Uri imageUri = this.copyImageToPictures(pagerPosition, this.wallpaperEnabled);
                        File file = new File(imageUri.getPath());
                        String filePath = file.getAbsolutePath();
                        // Looks for an existing MediaStore row with this file path first. A new
                        // row is inserted only when none is found and the copy exists. The content
                        // Uri of that row, not the file Uri, is passed on.
                        Cursor cur = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                        if(cur != null && cur.moveToFirst()) {
                            // For example, a row id of 42 gives the external images content Uri
                            // with /42 appended.
                            int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if(file.exists()) {
                            ContentValues cv = new ContentValues();
                            cv.put(MediaStore.Images.Media.DATA, filePath);
                            result = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        }
                        if(cur != null) cur.close();

                        if(result != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(result, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // Grants the app chosen from the chooser read and write access to the
                            // MediaStore Uri.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getActivityTitleForAnalytics();

                            try {
                                this.startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                // A FallbackUtils wallpaper screen, when available, takes priority
                                // over writing the asset directly.
                                if(FallbackUtils.hasWallpaperFallback()) {
                                    FallbackUtils.openWallpaperFallback(this);
                                } else {
                                    // No app handles the chooser: set the wallpaper directly
                                    try {
                                        if(assetPath != "") {
                                            try {
                                                // The flag is raised before setStream so that the
                                                // change broadcast that follows finds it set; a
                                                // failed open or write lowers it again and shows the
                                                // failure toast.
                                                this.wallpaperPending = true;
                                                InputStream stream = this.getResources().getAssets().open(assetPath);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(stream);
                                                stream.close();
                                                this.getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String assetPath = this.getPhotoAssetPath(pagerPosition);
                if(assetPath != "") {
                    try {
                        // The same direct write as the chooser fallback above, used on platforms
                        // without attach-data support.
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(stream);
                        stream.close();
                        this.getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    /**
     * Builds the asset path from the gallery folder, its subfolder and the file name at this
     * position in the resource array. An out-of-range position or a blank entry gives an empty
     * string, which callers check for before using the path.
     */
    private String getPhotoAssetPath(int pagerPosition) {
        Resources res = this.getResources();
        String[] files = res.getStringArray(R.array.Gallery127142_photo_files);
        String path = "";
        if(pagerPosition >= 0 && pagerPosition < files.length && !"".equals(files[pagerPosition])) {
            path = "Gallery127142" + "/" + "gallery_740625_649829_127142" + "/" + files[pagerPosition];
        }

        return path;
    }

    /**
     * Built on FragmentStatePagerAdapter, which saves and destroys fragments for pages far from
     * the current one. The fragments map holds each page's live fragment weakly, so the activity
     * can reach it without keeping it alive.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the reference when a page is destroyed, so the caption loop skips that page; the
         * map entry itself stays.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = this.fragments.get(position);
            if(weakRef != null) {
                weakRef.clear();
            }

        }

        public int getCount() {
            // The title and caption arrays must be at least this long, because getItem indexes
            // them with the same position.
            return Gallery127142_Content.this.getResources().getStringArray(R.array.Gallery127142_photo_files).length;
        }

        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = Gallery127142_Content.this.getResources();
            if(res != null) {
                String[] imageFiles = res.getStringArray(R.array.Gallery127142_photo_files);
                String[] imageTitles = res.getStringArray(R.array.Gallery127142_photo_titles);
                String[] imageCaptions = res.getStringArray(R.array.Gallery127142_photo_captions);
                if(imageFiles != null && imageTitles != null && imageCaptions != null) {
                    // Each new fragment takes the activity's caption flag as it stands at creation
                    // time.
                    fragment = PhotoViewerFragment.newInstance("Gallery127142" + "/" + "gallery_740625_649829_127142" + "/" + imageFiles[position], imageTitles[position], imageCaptions[position], Gallery127142_Content.this.captionsVisible, Gallery127142_Content.this.imageLoader);
                }
            }

            return fragment;
        }

        /**
         * Records whichever fragment is now in use for the position, whether it was just created
         * or already held, and clears any older reference first.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Object thisFragment = super.instantiateItem(container, position);
            if(thisFragment != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)thisFragment;
                WeakReference<Fragment> weakRef = this.fragments.get(position);
                if(weakRef != null) {
                    weakRef.clear();
                }

                this.fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return thisFragment;
        }
    }

    /**
     * Shows the success toast once for each pending set and then lowers the flag; wallpaper
     * changes that arrive while nothing is pending are ignored.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if(Gallery127142_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery127142_Content.this.wallpaperPending = false;
            }

        }
    }
}
