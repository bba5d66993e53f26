/*
 * Shows a grid of bundled asset images and lets the user open one in a detail screen, set it as
 * wallpaper, or share it. onCreate sizes square thumbnails from the display and binds
 * PhotoAdapter, whose view holders start the detail screen on tap and build a context menu whose
 * group ids (1 wallpaper, 3 share) drive onContextItemSelected. Setting a wallpaper first checks
 * the storage write permission, keeping the item in pendingItemId so onRequestPermissionsResult
 * can resume, then copies the asset to the public pictures folder for a "Set as" chooser or
 * streams it into WallpaperManager. wallpaperPending is shared with a receiver registered in
 * onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev649829.app740625;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Image gallery */
public class Gallery127142 extends MivorioActivity {

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it once from ThemeResolver.
	 */
	int themeId = -1;
	private int savedIndex = -1;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper menu entry, the context menu
	 * listener and applyWallpaper.
	 */
	private boolean wallpaperAllowed = !FeatureCheck.isWallpaperDisabled();
	private boolean shareAllowed = true;
	/**
	 * True only while a direct WallpaperManager.setStream call is in flight or awaiting its
	 * broadcast; the receiver reads and clears it.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	/**
	 * Both are computed in onCreate before the adapter is built, so view holders see the final
	 * size.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with columnCount columns; 0 or any other value gives a single-column list.
	 */
	private int layoutMode = 1;

	/* Handle of any currently pending wallpaper selection */
	private int pendingItemId;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	/* Permissions */
	// Request code for the storage permission request
	int permissionRequestCode;


	// region Wallpaper code

	@SuppressLint("InlinedApi")
	private Uri prepareWallpaperUri(int itemId, boolean asWallpaper) {

		// Maps the item to its asset path; an empty entry means there is no file, so no copy is
		// made.
		String assetPath = this.getPhotoPath(itemId);
	    if (assetPath == "") return null;

	    Uri fileUri = Uri.parse(assetPath);
	    if (fileUri == null) return null;

	    /* Get filename */
	    String inName = fileUri.getLastPathSegment();
	    // Extension including the dot, taken from the last dot, for example "dragon.png" gives
	    // ".png".
	    String inExt = inName.substring(inName.lastIndexOf("."));

	    String outPath, outFileName, outExt;
	    // For a wallpaper the copy is named "wallpaper" with the asset's extension; otherwise the
	    // asset name and extension are passed on.
	    if (asWallpaper) {
	    	if (inName == null || "".equals(inName)) {
	    		outFileName = "wallpaper";
	    		outExt = ".jpg";
	    	}
	    	else {
	    		outFileName = "wallpaper";
	    		outExt = inName.substring(inName.lastIndexOf("."));
	    	}
	    } else {
	    	if (inName == null || "".equals(inName)) {
	    		outFileName = "image";
	    		outExt = ".jpg";
	    	}
	    	else {
	    		outFileName = inName;
	    		outExt = inExt;
	    	}
	    }

	    /* Create destination directory */
	    File dir;
        // API 8 and later use the shared Pictures directory; older releases build the same path by
        // hand under the storage root.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Legendary Pokemon Wallpaper");
        else
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Legendary Pokemon Wallpaper");

	    // Creates the folder when absent so the existence probe in uniqueFileName and the copy
	    // have a parent.
	    if (!dir.exists())
	    	dir.mkdirs();

	    /* Assemble destination path */
	    outPath = dir.getAbsolutePath();

	    if (outPath != null) {
	    	/* Create destination filename */
	    	outPath = uniqueFileName(outPath, outFileName, outExt);
	    }

	    /* Get absolute destination path */
	    File outFile;
	    if (outPath != null) {
	    	// Parsed back to a URI so getPath drops the scheme and leaves the plain file path for
	    	// File.
	    	fileUri = Uri.parse(outPath);
	    	if (fileUri != null)
	    		outFile = new File(fileUri.getPath());
	    	else
	    		outFile = null;
	    } else {
	    	fileUri = null;
	    	outFile = null;
	    }

	    if (outFile != null) {
		    // The copy is followed by a media scan request so MediaStore can index the new image;
		    // on an IOException the partial file is deleted and a toast is shown, and the URI is
		    // still returned.
		    try {
				/* Extract asset to file */
		    	copyAsset(getResources().getAssets().openFd(assetPath), outFile);
		        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
			} catch (IOException e) {
				e.printStackTrace();
				outFile.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
	    }

	    // The file URI of the copy, or null when no destination could be built.
	    return fileUri;
	}

	/**
	 * itemId is a position in photo_files, so it must be within the array bounds; an empty entry
	 * returns "" and callers test for that.
	 */
	private String getPhotoPath(final int itemId) {
   	 String[] photoFiles = getResources().getStringArray(R.array.Gallery127142_photo_files);
   	 String photoFile = photoFiles[itemId];
    	if (!"".equals(photoFile))
    		 return "Gallery127142/gallery_740625_649829_127142/" + photoFile;
    	return "";
	}

	@SuppressLint("DefaultLocale")
	private static String uniqueFileName(String dir, String base, String ext) {
	    String filename = base + ext;
	    File outFile = new File(dir, filename);
	    int inc = 0;
	    while (outFile.exists()) {
	            inc++;
	            filename = base + inc + ext;
	            outFile = new File(dir, filename);
	        }
	    return "file://" + dir + File.separator + filename;
	}

	/**
	 * Streams the asset into the file in 8 KiB chunks; failures are logged and rethrown, and both
	 * streams are closed in finally.
	 */
	private static void copyAsset(AssetFileDescriptor in, File out) throws IOException {
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;

		try {
		    final int bufferSize = 8 * 1024;
		    byte[] buffer = new byte[bufferSize];

		    inStream = new BufferedInputStream(in.createInputStream());
		    outStream = new BufferedOutputStream(new FileOutputStream(out));

			int len;
		    // read returns -1 at the end; only len bytes are written because the last chunk is
		    // usually partial.
		    while ((len = inStream.read(buffer)) != -1) {
		        outStream.write(buffer, 0, len);
		    }

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (outStream != null)
					outStream.close();
		 	} catch (IOException e) {
		 		e.printStackTrace();
		 		throw e;
		 	}
		}
	}

	private void applyWallpaper(int itemId) {
    	// Returns at once when wallpapers are disabled, whatever branch would follow.
    	if (!wallpaperAllowed) return;

    	// On API 9 and later, or when FallbackUtils.supportsAttachData() is true, the user picks a "Set
    	// as" handler. Otherwise the asset is streamed straight into WallpaperManager.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackUtils.supportsAttachData())
    	{
       	 	if (wallpaperAllowed)
       	 	{
	        	 String photoPath = getPhotoPath(itemId);
	        	 if (photoPath != "")
	        	 {
	        		 // With asWallpaper true, the copy is named "wallpaper" plus the asset's
	        		 // extension. A numeric suffix is added when that name is taken.
	        		 Uri pathUri = prepareWallpaperUri(itemId, wallpaperAllowed);
	        		 File pathFile = new File(pathUri.getPath());
	        		 final String absPath = pathFile.getAbsolutePath();

	        		 Uri uri = null;
	        		 // Looks up a MediaStore row whose DATA column equals the copy's absolute path
	        		 // and builds a content URI from its _ID; when none is found but the file
	        		 // exists, a row is inserted, which covers a file the scanner has not indexed
	        		 // yet.
	        		 Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { android.provider.MediaStore.Images.Media._ID }, android.provider.MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { absPath }, null);
	        		 if (cursor != null && cursor.moveToFirst())
	        		 {
		        		 int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		        		 uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	        		 }
	        		 else if (pathFile.exists()) {
	        		    ContentValues values = new ContentValues();
	        		    values.put(MediaStore.Images.Media.DATA, absPath);
	        		    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        		 }
	        		 // The cursor is closed on every path, including when moveToFirst found no
	        		 // row.
	        		 if (cursor != null) cursor.close();

	        		 if (uri != null)
	        		 {
		     	 		// ATTACH_DATA with an image MIME type (also set as the "mimeType" extra)
		     	 		// and read/write URI grants lets the chosen handler open the MediaStore
		     	 		// item.
		     	 		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		        		intent.setDataAndType(uri, "image/*");
		        		intent.putExtra("mimeType", "image/*");
		        		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		        		Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
		        		// NEW_TASK lets the chooser start as its own task.
		        		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		getActivityTitleForAnalytics();

		        	    try {
		        	         startActivity(chooser);
		        	    } catch (ActivityNotFoundException e) {
		        	    	if (FallbackUtils.hasWallpaperFallback())
		        	    		FallbackUtils.openWallpaperFallback(this);
		        	    	else
		        	    	{
		        	    		try {

		        	    		if (photoPath != "") {
		        	    			try {
		        	    		// Set before setStream so the WALLPAPER_CHANGED broadcast that
		        	    		// follows produces the success toast; reset on IOException so only
		        	    		// the failure toast appears.
		        	    		wallpaperPending = true;
		        	    		InputStream stream = getResources().getAssets().open(photoPath);
		        	    		WallpaperManager.getInstance(this).setStream(stream);
		        	    		stream.close();
				    		    getActivityTitleForAnalytics();
		        	    			} catch (IOException e1) {
		        	    		wallpaperPending = false;
		        					Toast.makeText(Gallery127142.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		        	    			}
		        	    		}

		        	    		} catch(NullPointerException e1) {  }

		            	 	}
		        	    }
	        		 }
	        	 }
       	 	}
    	}
    	else
    	{
    		if (wallpaperAllowed)
    		{
    			// Older devices without attach support skip the copy and read the asset directly
    			// into WallpaperManager.
    			String photoPath = getPhotoPath(itemId);
    			if (photoPath != "") {
	    			try {
		    		wallpaperPending = true;
		    		InputStream stream = getResources().getAssets().open(photoPath);
		    		WallpaperManager.getInstance(this).setStream(stream);
		    		stream.close();
     			    getActivityTitleForAnalytics();
	    			} catch (IOException e) {
    	    		wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    			}
    			}
    		}
    	}
	}

	/**
	 * Shows the success toast only when this activity started a direct set, then clears the flag
	 * so later wallpaper changes made elsewhere stay silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, context.getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	// endregion

	// region Views and Adapters

	public final class PhotoAdapter extends RecyclerView.Adapter {
	    private final LayoutInflater inflater;
	    private ImageLoader imageLoader = null;

	    int photoArrayId;
	    Resources res;
	    String [] photoFiles;

	    private Context context;
	    public PhotoAdapter(Context context) {
	        this.context = context;
	        // Thumbnails come from the index array, while getPhotoPath reads photo_files; both are
	        // addressed by the same adapter position, which becomes the context menu item id.
	        this.photoArrayId = R.array.Gallery127142_photo_index_files;
	        this.inflater = LayoutInflater.from(context);
	        this.res = getResources();
	        this.photoFiles = res.getStringArray(photoArrayId);
	        // ImageLoader comes from getInstance with this context rather than being constructed
	        // per adapter.
	        imageLoader = ImageLoader.getInstance(context);
	    }

	    @Override
	    public int getItemCount() {
	        // The number of tiles equals the length of the thumbnail array.
	        return this.photoFiles.length;
	    }

	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    	final PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            // thumbnail is null when the inflated layout has no thumbnail view, in which case
            // nothing is bound.
            if( viewHolder != null && viewHolder.thumbnail  != null ){
    	        String imageRef = "Gallery127142/gallery_740625_649829_127142/" + photoFiles[position];
    	        ImageView photoView = viewHolder.thumbnail;
    	        ImageLoadRequest loadRequest = new ImageLoadRequest(photoView, imageRef);
    	        // The view is tagged with the image it is waiting for. The tag is cleared when
    	        // loadDrawable returns a bitmap immediately.
    	        photoView.setTag(imageRef);

    	        // A non-null drawable is shown at once and the tag cleared; on null nothing is set
    	        // here and the image is left to loadRequest.
    	        final BitmapDrawable drawable = imageLoader.loadDrawable(imageRef, loadRequest);
    	        if (drawable != null) {
    	            photoView.setImageDrawable(drawable);
    	            photoView.setTag(null);
    	        }
            }
	    }

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(inflatedView);
	    }

	    /**
	     * Holder for each image view, handle click events on view
	     */
	    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
	        ImageView thumbnail;

	        public PhotoViewHolder(View itemView) {
	            super(itemView);
	            itemView.setOnClickListener(this);
	            // The menu listener is registered only when at least one entry would be added, so
	            // items get no empty menu.
	            if (wallpaperAllowed || shareAllowed) {
	            	itemView.setOnCreateContextMenuListener(this);
	            }
	            thumbnail = itemView.findViewById(R.id.thumbnail);
	            if (null != thumbnail) {
	            	// Square tiles of thumbnailSize, which onCreate sets before this adapter
	            	// exists.
	            	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
	            }
	        }

	        @Override
			public void onClick(View v)
	        {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
				// removed; the value is passed on unchanged as index_position.
				int index = getAdapterPosition();

		        Class<?> cls = null;
		        try {
		        	// The detail screen is looked up by name at run time; if the class does not
		        	// exist, the tap does nothing.
		        	cls = Class.forName("com.mivorio.dev649829.app740625." + "Gallery127142" + "_Content");
		        } catch( java.lang.ClassNotFoundException e ) { }

		        if (cls != null) {
			        Intent intent = new Intent(Gallery127142.this, cls);
			        // CLEAR_TOP reuses an existing detail screen on the back stack instead of
			        // stacking another.
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.putExtra("index_position", index);
			        Navigator.startActivity(Gallery127142.this, intent);
		        }
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the item id and the group id picks the action in
				// onContextItemSelected; a position of -1 makes that method defer to super.
				int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
		        if (wallpaperAllowed)
		        	menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
		        if (shareAllowed)
		        	menu.add(3, index, 0, R.string.photo_context_menu_share);
			}
	    }
	}

	// endregion


	// region Activity head

    @Override
    public String[] getParentClassNamesArray()
    {
		// Names of the activities treated as parents of this screen.
		return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected boolean isParentReachable()
	{
		// The parent counts as reachable only when the current theme matches "material".
		return parentChecker.matchesTheme(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery127142_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	/* Sets the layout of this activity */
	@Override
	protected void setContentView()
	{
        setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
        return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * One static helper is shared by every instance of this activity.
	 */
	private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

	// endregion

    // region Activity code

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; each instance registers exactly once.
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Listens for every wallpaper change; WallpaperSetReceiver filters by wallpaperPending.
    	IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    	registerReceiver(wallpaperReceiver, wallpaperFilter);

    	// Resolves the theme only on the first onCreate of this instance.
    	if (themeId == -1) {
    		themeId = ThemeResolver.getThemeId(this);
    	}

        setToolbarTitle(R.string.Gallery127142_activity_title);

        /* Setup image grid */
        recyclerView = findViewById(R.id.recycler);
        if(null != recyclerView)
        {
        	WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        	Display display = windowManager.getDefaultDisplay();
        	// Example 1000x1900: min(333, 633) = 333; 1000/333 = 3 but 1000/333.0 = 3.003, so 4
        	// columns; then 1000/4 = 250 px tiles. At 1080x1920 this gives 3 columns of 360.
        	thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
        	columnCount = display.getWidth() / thumbnailSize;
        	// Rounding the column count up and recomputing the size makes the columns fill the
        	// full width exactly, shrinking tiles instead of leaving a gap.
        	if (columnCount < ((double)display.getWidth() / thumbnailSize))
        	{
        		columnCount++;
        	}
        	thumbnailSize = display.getWidth() / columnCount;

            // Item changes never resize the RecyclerView, so it can skip layout passes.
            recyclerView.setHasFixedSize(true);

            switch(layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);
            if (layoutMode == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);
        }

        // Add Ad
        AdHelper.showBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 	    return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids 1 (wallpaper) and 3 (share) and the inert group 2 count as handled; other
		// groups go to super.
		boolean handled = true;

		int itemId = item.getItemId();
		// An item id of -1 comes from a view holder without an adapter position and is left to
		// super.
		if (itemId != -1) {
			switch (item.getGroupId()) {
	         	case 1:
	         	{
	         		if (wallpaperAllowed) {
		            	 // Code 2 matches the case in onRequestPermissionsResult, and
		            	 // pendingItemId keeps the item because the permission answer arrives
		            	 // later in a separate callback.
		            	 permissionRequestCode = 2;
		            	 pendingItemId = itemId;

		            	 // Ask for storage permission
		            	 if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
		            			 PackageManager.PERMISSION_GRANTED) {
		            		// The explanation dialog appears only when the system reports a
		            		// rationale should be shown; OK requests the permission, Cancel leaves
		            		// pendingItemId set and does nothing.
		            		if (ActivityCompat.shouldShowRequestPermissionRationale
		            				(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

		            			DialogInterface.OnClickListener dialogCancelOk = new DialogInterface.OnClickListener() {
		            			    @Override
		            			    public void onClick(DialogInterface dialog, int which) {
		            			        switch (which){
		            			        case DialogInterface.BUTTON_POSITIVE:
			            					ActivityCompat.requestPermissions(Gallery127142.this,
			            							new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
			            							permissionRequestCode);
		            			            break;

		            			        case DialogInterface.BUTTON_NEGATIVE:
		            			            break;
		            			        }
		            			    }
		            			};

		            			String dialogMessage = getString(R.string.file_save_permission_request);
		            			new android.support.v7.app.AlertDialog.Builder(this).setMessage(dialogMessage)
		            					.setPositiveButton(android.R.string.ok, dialogCancelOk)
		            					.setNegativeButton(android.R.string.cancel, dialogCancelOk)
		            					.create().show();
		            		}
		            		else {
		            			// No explanation needed, request permission directly
		            			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
		            									permissionRequestCode);
		            		}
		            		// Leaves without applying; the wallpaper is set later from
		            		// onRequestPermissionsResult if the permission is granted.
		            		break;
		            	 }

	            		/* Apply wallpaper directly */
	            		 applyWallpaper(itemId);
	         		}
	         	}
	         	break;

	         	// Group 2 is accepted but performs no action.
	         	case 2:
	         		break;

	         	case 3:
	         	{
	         		if (shareAllowed) {
		         		 Intent intent;

		        		 if (shareAllowed) {
		        			 // Shares through a content URI built from the asset path under
		        			 // FileAssetProvider, typed image/jpeg whatever the file's extension.
		        			 intent = new Intent(Intent.ACTION_SEND);
		        			 intent.setType("image/jpeg");
		    				 String photoPath = getPhotoPath(itemId);
		    				 if (photoPath != "") {
		    					 intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev649829.app740625.provider.FileAssetProvider/" + photoPath));
		    					 intent = Intent.createChooser(intent, getString(R.string.share_using));
		    				 } else
		    					 intent = null;
		        		 } else
		        			 intent = null;

				         // intent is null when the item has no asset path, so nothing is started.
				         if (intent != null) {
				        	 startActivity(intent);
				         }
	        		}
	            }
	            break;

	         	default:
	         		handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}

  	// endregion

  	// region Permissions

	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
	    	case 2:
	   			// grantResults is empty when the request was interrupted, so only an explicit
	   			// grant resumes the wallpaper for pendingItemId.
	   			if (grantResults.length > 0 && grantResults[0] ==
	                       PackageManager.PERMISSION_GRANTED) {
	   				applyWallpaper(pendingItemId);
	           	}
	   			break;

	        default:
	        	// Other request codes belong to the base activity.
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        	break;
	    }
	}

  	// endregion
}
