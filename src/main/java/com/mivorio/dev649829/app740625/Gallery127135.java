/*
 * Shows a grid of image thumbnails listed in a string-array resource and lets the user open one,
 * share it, or set it as wallpaper from a long-press menu. onCreate sizes square cells from the
 * display, then attaches a GridLayoutManager and a GalleryAdapter that binds each position to an
 * asset path. Each context-menu item carries the adapter position as its id and the action as its
 * group, and onContextItemSelected dispatches on the group. Setting a wallpaper first secures
 * WRITE_EXTERNAL_STORAGE, copies the asset into the public Pictures directory, resolves a
 * MediaStore URI and offers an ACTION_ATTACH_DATA chooser, falling back to WallpaperManager. The
 * wallpaperPending flag is shared with WallpaperSetReceiver so that a success toast follows only a
 * wallpaper this activity set directly.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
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

public class Gallery127135 extends MivorioActivity {
	GalleryAdapter adapter;
	/**
	 * Set to 2 just before a permission request; the rationale dialog passes it on, and
	 * onRequestPermissionsResult only handles request code 2.
	 */
	int permissionRequestCode;
	/**
	 * Holds the position chosen in the context menu across the asynchronous permission request, so
	 * that onRequestPermissionsResult can call setAsWallpaper with it.
	 */
	private int selectedIndex;

	private static ThemeHelper themeHelper;
	/**
	 * -1 means not resolved yet; onCreate fills it from ThemeResolver once.
	 */
	int themeColor = -1;

	private int lastIndex = -1;
	/**
	 * Evaluated when the instance is constructed. It decides whether the wallpaper menu entry is
	 * added and guards every wallpaper path again at selection time.
	 */
	private boolean canSetWallpaper = !FeatureCheck.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * True only while a direct WallpaperManager.setStream call is in progress or awaiting its
	 * broadcast; WallpaperSetReceiver clears it after showing the toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so each activity instance holds
	 * exactly one registration.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	
	static {
		themeHelper = new ThemeHelper();
	}
	
	/**
	 * Lists one cell per entry of the photo-index string array. That array is read by field
	 * initializers through the outer activity's resources, before the constructor body runs.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {
		private Context context;
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		
		int filesArrayId = R.array.Gallery127135_photo_index_files;
		Resources resources = getResources();
		String[] fileNames = resources.getStringArray(filesArrayId);
		
		public GalleryAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			// Positions counted here are also used as indexes into Gallery127135_photo_files by
			// getAssetPath, so that array needs at least as many entries as this one.
			return fileNames.length;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.index_grid_entry, parent, false);
			return new ItemViewHolder(v);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemViewHolder viewHolder = (ItemViewHolder) holder;
			if (viewHolder != null && viewHolder.image != null) {
				// Files live under a fixed asset folder. For example, entry "a.jpg" becomes
				// "Gallery127135/gallery_740625_649829_127135/a.jpg".
				String imagePath = "Gallery127135/gallery_740625_649829_127135/" + fileNames[position];
				ImageLoadRequest request = new ImageLoadRequest(viewHolder.image, imagePath);
				
				// The tag is set to the path before loading. If loadDrawable returns a drawable at
				// once, it is shown and the tag is cleared. On null the tag keeps the path, and
				// the view is left to the ImageLoadRequest built for it.
				viewHolder.image.setTag(imagePath);
				BitmapDrawable bitmap = imageLoader.loadDrawable(imagePath, request);
				if (bitmap != null) {
					viewHolder.image.setImageDrawable(bitmap);
					viewHolder.image.setTag(null);
				}
			}
			
		}
		
		/**
		 * Clicks are always handled, but the context menu is only registered when at least one of
		 * its two actions is enabled. Cells are forced square at thumbnailSize, which onCreate
		 * computes before the adapter exists.
		 */
		public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView image = null;

			public ItemViewHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				if (canSetWallpaper || canShare)
					view.setOnCreateContextMenuListener(this);
				image = view.findViewById(R.id.thumbnail);
				if (image != null) {
					image.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}
			
			@Override
			public final void onClick(View v) {
				// getAdapterPosition yields RecyclerView.NO_POSITION (-1) when the holder has no
				// current position; that value is passed through unchanged.
				int index = getAdapterPosition();
				@SuppressWarnings("rawtypes")
				Class contentActivity = null;
				try {
					// The detail activity is looked up by name. If the class is absent the
					// exception is swallowed, and the tap does nothing.
					contentActivity = Class.forName("com.mivorio.dev649829.app740625.Gallery127135_Content");
					Intent intent = new Intent(Gallery127135.this, contentActivity);
					// CLEAR_TOP brings an existing instance of the detail activity forward,
					// finishing any activities stacked above it instead of adding another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", index);
					Navigator.startActivity(Gallery127135.this, intent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The item id carries the adapter position and the group id encodes the action (1
				// wallpaper, 3 share); onContextItemSelected reads both back.
				int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper)
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				if (canShare)
					menu.add(3, index, 0, R.string.photo_context_menu_share);
			}
		} 
	
	}
	
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * Fixed at 1, so onCreate always takes the grid branch and adds the spacing decoration.
	 */
	private int layoutType = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Registered before the rest of setup; the matching unregister is in onDestroy.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		
		if (themeColor == -1)
			themeColor = ThemeResolver.resolveThemeColor(this);
		setToolbarTitle(R.string.Gallery127135_activity_title);
		
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
		
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Starts from a third of the shorter side, then rounds the column count up so cells
			// fill the width exactly. For 1080x1920: min(360,640)=360, 1080/360=3 columns, width
			// 360. For 1920x1080: 360, 1920/360=5 but 5<5.33 so 6 columns, and 1920/6=320.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / thumbnailSize;
		 	if (spanCount < display.getWidth() / (double) thumbnailSize)
		 		spanCount += 1;
		 	thumbnailSize = display.getWidth() / spanCount;

			recyclerView.setHasFixedSize(true);
		
		    // Case 0 and any unknown value give a single-column list; only 1 gives the grid with
		    // spanCount columns.
		    switch(layoutType) {
		        case 0:
		            layoutManager = new LinearLayoutManager(this);
		            break;
		        case 1:
		            layoutManager = new GridLayoutManager(this, spanCount);
		            break;
		        default:
		        	layoutManager = new LinearLayoutManager(this);

		    }
		    recyclerView.setLayoutManager(layoutManager);
		    adapter = new GalleryAdapter(this);
		    if (layoutType == 1)
		    	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
		    recyclerView.setAdapter(adapter);
		}
		// The banner setup runs even when the recycler view is missing from the layout.
		LinearLayout contentAdsLayout = findViewById(R.id.contentAdLayout);
		AdHelper.showBanner(this, contentAdsLayout, AdConfig.Slot.CONTENT);
		
	}

	@Override	
	protected void setContentView() {
		// onCreate looks up R.id.recycler and R.id.contentAdLayout, so this layout is expected to
		// hold both; a missing recycler only skips the grid setup.
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	protected boolean isParentReachable() {
		return themeHelper.matchesTheme(this, "material");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	protected void onStart() {
		super.onStart();	
	}

	@Override
	protected void onStop() {
	    super.onStop();	
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate. Without it the receiver would outlive
		// the activity and still reference its wallpaperPending flag.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery127135_activity_title);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The id is the adapter position set in onCreateContextMenu. -1 (no position) and any
		// group other than 1, 2 and 3 are handed to the superclass.
		int index = item.getItemId();
		boolean retVal = true;
		if (index != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
					// If the permission is missing, the index is stored and the request is made
					// with code 2, either after a rationale dialog or directly. Either way the
					// flow resumes in onRequestPermissionsResult. If it is already granted, the
					// wallpaper is set at once.
					permissionRequestCode = 2;
					selectedIndex = index;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {			    
						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String rationale = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									
									switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery127135.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);										    		
										break;
									
									// Cancelling the rationale dialog leaves the permission
									// unrequested, so no wallpaper is set.
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this)
								.setMessage(rationale)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.create()
								.show();

						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
						
					} else {
						setAsWallpaper(index);
					}
				}
				break;
			case 2:
				break;
			case 3:
				if (canShare) {
					Intent shareIntent = null;
					if (canShare) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						
				        // The stream URI is the provider authority followed by the asset-relative
				        // path from getAssetPath. When the array entry is empty, no intent is
				        // built and nothing starts.
				        String filePath = getAssetPath(index);
				        if (filePath != "") {
					        Uri uri = Uri.parse("content://com.mivorio.dev649829.app740625.provider.FileAssetProvider/" + filePath);
					        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);		        	
		
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				        } else
				        	shareIntent = null;
					}
					
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			default:
				retVal = super.onContextItemSelected(item);
			}
		} else
			retVal = super.onContextItemSelected(item);
		
		return retVal;
	}
	
	private Uri copyAssetToPictures(int index, boolean asWallpaper) {
		Uri imageFileUri = null;
		String assetPath = getAssetPath(index);
		String fullDirName = "";
		File destDir = null;
		File destFile = null;
		String filenameOnly = "";
		String extensionOnly = "";
		String fileTag = "";
		if (assetPath != "") {
	        Uri assetFileUri = Uri.parse(assetPath);
	        if (assetFileUri != null) {
		        String filename = assetFileUri.getLastPathSegment();
		        // The extension keeps its dot: "a.png" gives ".png".
		        String fileExt = filename.substring(filename.lastIndexOf("."));
		        
		        if (asWallpaper) {
			        fileTag = "wallpaper";
			        filenameOnly = fileTag;
			        extensionOnly = fileExt;
	
			        if (filename == null || "".equals(filename)) {
			        	filenameOnly = "wallpaper";
				        extensionOnly = ".jpg";
			        } else
			        	extensionOnly = fileExt;
		        } else {
			        filenameOnly = filename;
			        extensionOnly = fileExt;
			        if (filename == null || "".equals(filename)) {
			        	filenameOnly = "image";
			        	extensionOnly = ".jpg";
			        }
		        }
		        
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					destDir = new File(
				            android.os.Environment.getExternalStoragePublicDirectory(
			                android.os.Environment.DIRECTORY_PICTURES)
			                ,File.separator
			                + "Legendary Pokemon Wallpaper");
				    
				} else {
					destDir = new File(android.os.Environment.getExternalStorageDirectory()
			                + File.separator
			                + "Pictures" 
			                + File.separator 
			                + "Legendary Pokemon Wallpaper");
				}
		
				// mkdirs also creates missing parent directories; its result is not checked, and a
				// failure surfaces as an IOException during the copy.
				if (!destDir.exists())
					destDir.mkdirs();
				
				fullDirName = destDir.getAbsolutePath();
				if (fullDirName != null) {
					fullDirName = uniqueFilePath(fullDirName, filenameOnly, extensionOnly);
				}
				if (fullDirName != null) {
					imageFileUri = Uri.parse(fullDirName);
					if (imageFileUri != null) {
		        		destFile = new File (imageFileUri.getPath());
					}
				}
				
		        if (destFile != null) {
		        	try { 
						// openFd only works for assets stored uncompressed in the package;
						// otherwise it throws IOException and takes the catch branch. On success
						// the scan broadcast asks the media scanner to index the new file.
						copyAsset(getResources().getAssets().openFd(assetPath), destFile);
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
						sendBroadcast(scanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// The partial file is deleted and a toast shown, but the URI is still
						// returned to the caller.
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
		        }
	        }
		}
		
		return imageFileUri;
	}
	
	/**
	 * Maps a grid position to an asset-relative path through Gallery127135_photo_files. It returns
	 * "" for an empty entry, and throws if the index is outside the array.
	 */
	private String getAssetPath(int index) {
        String filePath = "";
		Resources res = getResources();
		String[] imageFiles = res.getStringArray(R.array.Gallery127135_photo_files);
		if (!"".equals(imageFiles[index])) {
			filePath = "Gallery127135/"
					+ "gallery_740625_649829_127135"
					+ "/"
					+ imageFiles[index];
		}
        return filePath;
	}
	
	private static String uniqueFilePath(String dirPath, String baseFN, String ext) {
	    String retval = baseFN + ext;
	    File file = new File(dirPath, retval);
	    for (int n = 1; file.exists(); n++) {
	        retval = baseFN + n + ext;
	        file = new File(dirPath, retval);
	    }
	    return "file://" + dirPath + File.separator + retval;

	}

	/**
	 * Streams the asset in 8192-byte chunks. Both streams are closed in finally, and any
	 * IOException is logged and rethrown so that copyAssetToPictures can delete the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		int BUFFER_SIZE = 8192;
		try {
			byte[] buff = new byte[BUFFER_SIZE];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			int readBytes = -1;
			while ( -1 != (readBytes = in.read(buff)) ) {
			    out.write(buff, 0, readBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			}
		}
	}
	
	private void setAsWallpaper(int index) {
		Uri wallpaperUri = null;
		if (canSetWallpaper) {
			// Uses the attach-data chooser on API 9 and later, or when FallbackUtils reports
			// support for it. Otherwise it writes the asset straight to WallpaperManager.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || FallbackUtils.supportsAttachData()) {
				if (canSetWallpaper) {
			        String filePath = getAssetPath(index);
			        if (filePath != "") {
						// The copy is always made as a wallpaper file, since canSetWallpaper is
						// true at this point.
						Uri copiedUri = copyAssetToPictures(index, canSetWallpaper);
						File f = new File(copiedUri.getPath());
						String absolutePath = f.getAbsolutePath();
						String[] projection = { MediaStore.Images.ImageColumns._ID };
						String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
						String[] selectionArgs = {absolutePath};
						// The file is matched to a MediaStore row by its DATA path. The scan
						// broadcast is handled asynchronously, so the row may not exist yet; in
						// that case a row with DATA set is inserted, as long as the file exists.
						Cursor c = getContentResolver().query(
								    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								    projection,
								    selection,
								    selectionArgs,
								    null);
						if (c != null && c.moveToFirst()) {
							int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
							wallpaperUri = imgUri;
						} else if (f.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null) c.close();
						if (wallpaperUri != null) {
					        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					        intent.setDataAndType(wallpaperUri, "image/*");
					        intent.putExtra("mimeType", "image/*");
					        // Receivers chosen from the chooser get read and write grants on the
					        // MediaStore URI. NEW_TASK starts the chooser in a task of its own.
					        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					        
					        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                
			        	    getActivityTitleForAnalytics();
			                try {		                
				                startActivity(chooser);
			                } catch (ActivityNotFoundException e) {
			                	// Used when no activity handles ACTION_ATTACH_DATA: FallbackUtils
			                	// gets the first chance, and otherwise the asset is written
			                	// directly.
			                	if (FallbackUtils.hasWallpaperFallback()) {
			                		FallbackUtils.openWallpaperFallback(this);
			                	} else {
					                	try {
					                        if (filePath != "") {   
											   InputStream in;
												try {
												   // The flag is raised before setStream so the
												   // resulting ACTION_WALLPAPER_CHANGED broadcast
												   // produces the success toast. It is lowered again if
												   // the asset cannot be opened or written.
												   wallpaperPending = true;
												   in = getResources().getAssets().open(filePath);
												   WallpaperManager manager = WallpaperManager.getInstance(this);
												   manager.setStream(in);
												   in.close();
												   getActivityTitleForAnalytics();
											   } catch (IOException e1) {
												   wallpaperPending = false;
												   Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											   }
										   }
										} catch (NullPointerException e2) {
										}
							   	   }
			                }
						} // if wallpaperUri != null
			        } // if filePath != ""

				} // if canSetWallpaper
			} else { // Not Gingerbread or better
		        String filePath = getAssetPath(index);
		        if (filePath != "") {   
				   InputStream in;
					try {
					   wallpaperPending = true;
					   in = getResources().getAssets().open(filePath);
					   WallpaperManager manager = WallpaperManager.getInstance(this);
					   manager.setStream(in);
					   in.close();
					   getActivityTitleForAnalytics();
				   } catch (IOException e1) {
					   wallpaperPending = false;
					   Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				   }
		        }
			}
		} // if canSetWallpaper
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    // Handles only code 2, the code every storage request in this class uses. An empty result
	    // array means the request was cancelled. A denial does nothing, and other codes go to the
	    // superclass.
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			setAsWallpaper(selectedIndex);
	            } 
	            return;
	        }

	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	    }
	}

	/**
	 * Gets every ACTION_WALLPAPER_CHANGED broadcast while registered, but toasts only while
	 * wallpaperPending is set. Changes from the chooser path or from other apps pass silently, and
	 * clearing the flag limits the toast to one per direct set.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
		
	}



}
