/*
 * Runs the start screen where the user takes a photo with the camera or picks one from the gallery
 * through an ImageChooserManager, then passes the chosen file's path to Add_ghost. A camera or
 * gallery click builds a manager with type 294 or 291, records that type and the path returned by
 * choose(), and launches it. onActivityResult hands the result back to that manager, rebuilding it
 * from saved state if needed, and its onImageChosen callback checks the file before starting
 * Add_ghost, showing a loaded interstitial first when one is ready. The screen also fills a
 * container with a native ad and has two buttons that open store searches when a network is
 * connected.
 */
package com.evnonex.ghostinphoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.ghostinphoto.activity.Add_ghost;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Deprecation warnings are silenced because the class calls Display.getWidth, managedQuery,
 * getAllNetworkInfo and ProgressDialog.
 */
@SuppressWarnings("deprecation")
public class LaunchActivity extends Activity implements OnClickListener,
		ImageChooserListener {

	/**
	 * Holds the activity itself so anonymous listeners, where this is the listener, can still
	 * build dialogs and ad views.
	 */
	private Context context;
	LayoutInflater inflater;
	Button gallery_but, camera_but;
	/**
	 * Progress dialog shown while a chooser result is processed and dismissed by either chooser
	 * callback; DownloadTask keeps its own separate dialog.
	 */
	ProgressDialog dialog;
	/**
	 * Null after the activity is recreated until onActivityResult rebuilds it through
	 * reinitializeImageChooser.
	 */
	private ImageChooserManager imageChooserManager;
	/**
	 * 291 for gallery or 294 for camera, the same values onActivityResult accepts as request
	 * codes.
	 */
	private int chooserType;
	/**
	 * Written only by DownloadTask.onPostExecute, and set to null when that task's decode or save
	 * failed.
	 */
	static String picturePath = null;

	Button more, free;
	private LinearLayout galleryLayout, bannerLayout;

	private NativeAd nativeAd;
	private AdChoicesView adChoicesView;
	private LinearLayout adView;
	private LinearLayout nativeAdContainer;
	static Uri selectedImageUri;
	Button myBtn;
	WebView webView;
	private int width;
	/**
	 * Reloaded after every close so a later selection can show another ad.
	 */
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.second_screen);

		context = this;

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
		// Loading starts at creation so an ad may be ready by the time an image is chosen;
		// verifyImagePath shows it only if isLoaded.
		requestNewInterstitial();

		more = findViewById(R.id.btnMore);
		free = findViewById(R.id.btnFree);

		camera_but = findViewById(R.id.camera);
		gallery_but = findViewById(R.id.gallery);

		more.setOnClickListener(this);
		free.setOnClickListener(this);
		bannerLayout = findViewById(R.id.bannerLayout);

		galleryLayout = findViewById(R.id.layoutGallery);
		camera_but.setOnClickListener(this);
		gallery_but.setOnClickListener(this);

		bannerLayout = findViewById(R.id.bannerLayout);

		DisplayMetrics displaymetrics = this.getResources()
				.getDisplayMetrics();

		// Two thirds of the screen size, for example 1080 pixels wide gives 720.
		imageWidth = (int) (displaymetrics.widthPixels / 1.5);
		imageHeight = (int) (displaymetrics.heightPixels / 1.5);

		// Only screens exactly 800 or 600 pixels wide resize the banner and gallery areas, each to
		// 40% of screen height; a 1280-pixel-tall screen gives 1280 * 40 / 100 = 512. Multiplying
		// before dividing keeps the integer result exact.
		if (displaymetrics.widthPixels == 800
				|| displaymetrics.widthPixels == 600) {

			ViewGroup.LayoutParams bannerparams = bannerLayout
					.getLayoutParams();

			bannerparams.height = displaymetrics.heightPixels * 40 / 100;

			bannerLayout.setLayoutParams(bannerparams);

			ViewGroup.LayoutParams galleryparams = galleryLayout
					.getLayoutParams();
			galleryparams.height = displaymetrics.heightPixels * 40 / 100;
			galleryLayout.setLayoutParams(galleryparams);

		}

		displayNativeAd();

	}

	@Override
	public void onClick(View v) {
		// The two store buttons go through actionView, which checks connectivity; camera and
		// gallery start the image chooser.
		switch (v.getId()) {
		case R.id.btnMore:
			actionView("market://search?q=pub:Sample+Developer");
			break;
		case R.id.btnFree:
			actionView("market://search?q=pub:SAMPLE STUDIO");
			break;
		case R.id.camera:
			takePicture();
			break;
		case R.id.gallery:
			chooseImage();
			break;
		}
	}

	String URL1 = "http://www.ads.example/BadgeAd/Android/startad.php?id=com.evnonex.imageblur";
	Uri outputFileUri = null;
	int imageWidth;
	int imageHeight;
	private int RESULT_LOAD_IMAGE = 20;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The URI and the chooser's type and path are kept in the saved state so they are still
		// there after the activity is recreated.
		outState.putParcelable("file_uri", outputFileUri);
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Keys must match those written in onSaveInstanceState; chooserType and filePath are what
		// reinitializeImageChooser needs.
		outputFileUri = savedInstanceState.getParcelable("file_uri");
		chooserType = savedInstanceState.getInt("chooser_type");
		filePath = savedInstanceState.getString("media_path");
		super.onRestoreInstanceState(savedInstanceState);
	}

	boolean showadds = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed pick skips the chooser entirely, so no progress dialog appears.
		if (resultCode == RESULT_OK) {
			// 291: picked from gallery, 294: captured with camera
			if (requestCode == 291 || requestCode == 294) {
				// The manager is null when the activity was recreated while the chooser or camera
				// was open. It is rebuilt from chooserType and filePath, which chooseImage or
				// takePicture set before launching and onRestoreInstanceState brought back.
				if (imageChooserManager == null) {
					reinitializeImageChooser();
				}
				// The dialog stays up until the manager reports back through onImageChosen or
				// onError.
				showDialog();

				imageChooserManager.submit(requestCode, data);

			}
		}

		// Request code 5 closes this activity whatever the result code.
		if (requestCode == 5) {
			finish();
		}

	}

	/**
	 * Saves the bitmap as a full-quality PNG in a Photos folder on external storage, named by
	 * seconds since the epoch; 12345678 ms gives 12345.png, so two saves in the same second write
	 * to the same file.
	 */
	private String saveBitmapToSdcard(Bitmap bitmapImage) {
		String dstFilePath = Environment.getExternalStorageDirectory()
				+ "/Photos/";

		File dstFile = new File(dstFilePath);
		if (!dstFile.exists()) {
			dstFile.mkdirs();
		}

		String imagePath = dstFile + "/" + System.currentTimeMillis() / 1000
				+ ".png";
		try {

			FileOutputStream out = new FileOutputStream(imagePath);

			// Use the compress method on the BitMap object to write image to
			// the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	/**
	 * Matches only suffixes that are all lower or all upper case, so photo.Jpg returns false.
	 */
	public boolean isaccept(String filename) {

		if (filename.endsWith(".jpeg") || filename.endsWith(".jpg")
				|| filename.endsWith(".png") || filename.endsWith(".bmp")
				|| filename.endsWith(".JPEG") || filename.endsWith(".JPG")
				|| filename.endsWith(".PNG") || filename.endsWith(".BMP")) {
			return true;
		} else
			return false;
	}

	/**
	 * GIF is the only extension verifyImagePath turns away by name; any other file goes on to the
	 * dimension check.
	 */
	public boolean dontaccept(String filename) {

		if (filename.endsWith(".GIF") || filename.endsWith(".gif")) {
			return true;
		} else
			return false;
	}

	/**
	 * Set from the chosen image in onImageChosen.
	 */
	public static String selectedImagePath;

	/**
	 * UI work is posted through runOnUiThread so it runs on the main thread whatever thread calls
	 * this method.
	 */
	private void verifyImagePath(final String path) {
		if (path != null) {
			if (dontaccept(path)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LaunchActivity.this,
								"Image format not supported..",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// A file whose dimensions cannot be read is dropped silently, with no message.
				if (verifyImageHeightAndWidth(path)) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With an ad ready, Add_ghost starts only after the ad is closed;
							// otherwise it starts at once.
							if (mInterstitialAd.isLoaded()) {
								mInterstitialAd.show();
								mInterstitialAd
										.setAdListener(new AdListener() {
											@Override
											public void onAdClosed() {
												// Starts loading the next ad before leaving for the
												// editor.
												requestNewInterstitial();
												Intent i = new Intent(
														LaunchActivity.this,
														Add_ghost.class);
												// The editor receives the file path under the extra
												// key "image".
												i.putExtra("image", path);
												startActivity(i);
											}
										});
							} else {
								Intent i = new Intent(LaunchActivity.this,
										Add_ghost.class);
								i.putExtra("image", path);
								startActivity(i);
							}
						}
					});

				}
			}
		}

		else {
			// A null path gets the same message as a GIF.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LaunchActivity.this,
							"Image format not supported..", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

	}

	/**
	 * Each call starts a fresh load; isLoaded turns true only once that load finishes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		mInterstitialAd.loadAd(adRequest);

	}

	private boolean verifyImageHeightAndWidth(String path) {

		InputStream stream;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reading bounds only fills outWidth and outHeight without allocating pixels, so large
		// photos are cheap to check.
		opts.inJustDecodeBounds = true;
		try {
			stream = new FileInputStream(path);
			BitmapFactory.decodeStream(stream, null, opts);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();

		}

		// With inJustDecodeBounds only the dimensions are read. A missing file leaves both at 0
		// and a file that is no image gives -1, both returning false; any positive width or
		// height counts as a readable image.
		if (opts.outWidth > 0 || opts.outHeight > 0)
			return true;
		else
			return false;
	}

	/**
	 * Queries the media store's DATA column for the URI and returns the value in its first row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Opens the URL with ACTION_VIEW only when a network is connected; an exception from
	 * startActivity, such as no app handling the market scheme, is ignored.
	 */
	private void actionView(String url) {
		if (isConnectedToInternet()) {
			try {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setData(Uri.parse(url));
				startActivity(viewIntent);
			} catch (Exception e) {
			}
		} else
			Toast.makeText(this, "Please Check Internet Connection..",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; no service, no networks or an
	 * exception all give false.
	 */
	private boolean isConnectedToInternet() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}

				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Decodes the given stream into a bitmap off the main thread, saves it with saveBitmapToSdcard
	 * and stores the resulting path in picturePath, behind a non-cancelable progress dialog.
	 */
	private class DownloadTask extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;
		InputStream inputStream = null;

		public DownloadTask(InputStream is) {

			this.inputStream = is;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(LaunchActivity.this);
			dialog.setTitle("Downloading file");
			dialog.setMessage("please wait.");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			Bitmap x = null;

			try {

				x = BitmapFactory.decodeStream(inputStream);

				return saveBitmapToSdcard(x);

			} catch (Exception e) {
			}
			// Reached when decoding or saving throws, so onPostExecute receives null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				picturePath = result;
			} catch (Exception ex) {
			}
		}

	};

	private void displayNativeAd() {
		// The container and inflater are set here because the ad's load callback uses both.
		nativeAdContainer = findViewById(R.id.nativeAd);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showNativeAd();

	}

	private void showNativeAd() {

		nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
		nativeAd.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad arg0, AdError arg1) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ignores a callback for any ad other than the one currently held in nativeAd.
				if (nativeAd == null || nativeAd != ad) {
					return;
				}
				// Unregister last ad
				nativeAd.unregisterView();

				// Add the Ad view into the ad container.
				adView = (LinearLayout) inflater.inflate(R.layout.ad_unit,
						nativeAdContainer);

				// Create native UI using the ad metadata.

				inflateAd(nativeAd, adView, context);

				// The choices view is created and inserted at index 0 only once; later loads keep
				// the first one.
				if (adChoicesView == null) {
					adChoicesView = new AdChoicesView(context, nativeAd);
					adView.addView(adChoicesView, 0);
				}
				// Returning false lets touches pass on instead of being consumed.
				nativeAd.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

			}

			@Override
			public void onAdClicked(Ad arg0) {

			}
		});
		nativeAd.loadAd();
	}

	protected void inflateAd(NativeAd nativeAd, LinearLayout adView,
			Context context) {
		ImageView nativeAdIcon = adView
				.findViewById(R.id.nativeAdIcon1);
		TextView nativeAdTitle = adView
				.findViewById(R.id.nativeAdBody1);
		TextView nativeSubAdTitle = adView
				.findViewById(R.id.nativeAdTitle1);
		MediaView nativeAdMedia = adView
				.findViewById(R.id.nativeAdMedia1);
		Button nativeAdCallToAction = adView
				.findViewById(R.id.nativeAdCallToAction1);

		// Setting the Text.
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		// Variable names are crossed with the view ids: the title goes into nativeAdTitle1 and the
		// body into nativeAdBody1.
		nativeSubAdTitle.setText(nativeAd.getAdTitle());
		nativeAdTitle.setText(nativeAd.getAdBody());

		// Downloading and setting the ad icon.
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		// Download and setting the cover image.
		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		// Determine the height of the media view.
		int adWidth = adCoverImage.getWidth();
		int adHeight = adCoverImage.getHeight();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		// Scales the cover to full screen width while keeping its aspect ratio, then caps it at a
		// third of screen height; a 1200x628 cover on a 1080x1920 screen gives 1080 / 1200 * 628 =
		// 565, under the 640 cap.
		int calculatedHeight = (int) ((double) screenWidth
				/ adWidth * adHeight);
		// Setting the media view height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth, Math.min(calculatedHeight, screenHeight / 3));
		nativeAdMedia.setLayoutParams(layoutParams);

		// Making the cover image clickable.
		nativeAdMedia.setNativeAd(nativeAd);
		// Registers the whole ad layout so taps anywhere in it count as ad interactions.
		nativeAd.registerViewForInteraction(adView);
	}

	/********* Work on Image Chooser ************/

	@Override
	public void onImageChosen(final ChosenImage image) {
		// Uses the original file path from the chooser, not a processed copy.
		dismissDialog();
		selectedImagePath = image.getFilePathOriginal();
		verifyImagePath(selectedImagePath);
	}

	@Override
	public void onError(final String reason) {
		// Only closes the dialog; the user sees no message for a failed pick.
		dismissDialog();
	}

	private void dismissDialog() {
		// Any exception, including one from a dialog that was never created, is ignored.
		try {
			dialog.dismiss();
		} catch (Exception ex) {
		}
	}

	private void reinitializeImageChooser() {
		// Rebuilds the manager with the type saved before recreation and hands it the path
		// choose() returned then, so the pending result can still be read.
		imageChooserManager = new ImageChooserManager(LaunchActivity.this,
				chooserType, true);
		imageChooserManager.setImageChooserListener(LaunchActivity.this);
		imageChooserManager.reinitialize(filePath);
	}

	private void showDialog() {
		// Each call creates a new dialog and replaces the field, so only the latest one can be
		// dismissed.
		dialog = new ProgressDialog(context);
		dialog.setTitle("Downloading file");
		dialog.setMessage("please wait.");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private String filePath;
	private static int CAMERA_PIC_REQUEST = 15;

	private void chooseImage() {
		chooserType = 291;
		imageChooserManager = new ImageChooserManager(this, 291, true);
		imageChooserManager.setImageChooserListener(this);
		// Old chooser files are cleared only on the gallery path, not before taking a picture.
		imageChooserManager.clearOldFiles();
		try {
			// The returned path is kept for reinitializeImageChooser; if choose() throws, the
			// exception is printed and filePath keeps its previous value.
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void takePicture() {

		// Follows the same steps as chooseImage with type 294.
		chooserType = 294;
		imageChooserManager = new ImageChooserManager(this, 294, true);
		imageChooserManager.setImageChooserListener(this);
		try {
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
