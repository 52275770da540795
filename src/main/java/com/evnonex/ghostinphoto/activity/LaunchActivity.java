/*
 * Runs the app's start screen, where the user picks a photo from the camera or the gallery and is
 * then sent on to the Add_ghost screen with its path. A picker result comes back through
 * onActivityResult, which shows a progress dialog and hands the intent to the matching picker. The
 * picker's callback then checks the path and the image bounds before opening the editor and
 * showing an interstitial. The screen also shows a Facebook native ad that falls back to an AdMob
 * native ad, keeps a second interstitial for the back key, and on back clears the app's pictures
 * folder along with its gallery entries.
 */
package com.evnonex.ghostinphoto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.evnonex.ghostinphoto.R;
import com.evnonex.ghostinphoto.ScanFile;
import com.evnonex.ghostinphoto.utils.AdUtils;
import com.photo.sharekit.AdmobAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Acts as the click listener for all four buttons and as the callback for both pickers, so every
 * pick result comes back to onImagesChosen or onError here.
 */
public class LaunchActivity extends Activity implements View.OnClickListener,
		ImagePickerCallback {
	Button more, free;
	private LinearLayout bannerLayout;
	private LinearLayout galleryLayout;
	Button camera_but, gallery_but;
	/**
	 * Shared by the camera and gallery buttons, so a second tap on either one within the
	 * one-second window is ignored.
	 */
	boolean isClicked = false;

	// InterstitialAD
	private InterstitialAd mInterstitialAd;
	private InterstitialAd mInterstitialBackPress;

	// FaceBook Native Ads
	private NativeAd nativeAd;
	private AdChoicesView adChoicesView;
	private LinearLayout nativeAdContainer;
	private Context context;
	private LinearLayout adView;
	LayoutInflater inflater;
	int imageWidth, imageHeight;

	private ImagePicker imagePicker;
	private CameraImagePicker cameraimagePicker;
	/**
	 * The file the camera picker will write to; it is kept across process death so that a
	 * re-created camera picker can still find the photo.
	 */
	String outputPath;
	/**
	 * Folder of saved pictures that onBackPressed deletes, together with its media store entries.
	 */
	private String PICTURES = Environment.getExternalStorageDirectory()
			+ "/GhostInPhoto/GhostInPhoto Pictures/";
	private int width;
	int currentapiVersion;

	ProgressDialog dialog;
	/**
	 * Set to null in onDestroy so that a late Facebook ad error no longer starts the AdMob
	 * fallback.
	 */
	private AdmobAds admobAdsObject = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.second_screen);

		// Passed to ScanFile.refreshGallery when a deleted file had no media store row.
		currentapiVersion = Build.VERSION.SDK_INT;
		context = this;

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();

		// Interstitial Add
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		requestNewInterstitial();
		// Each interstitial loads its next ad as soon as the current one is closed, so a later
		// isLoaded check can find a fresh ad.
		mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		mInterstitialBackPress = new InterstitialAd(this);
		mInterstitialBackPress
				.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		requestNewInterstitial1();
		mInterstitialBackPress.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial1();
			}
		});
		// Interstitial Ends

		// app promotion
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

		// getting screen height and width
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		// Two thirds of the screen in each direction; for a 1080 by 1920 screen this gives 720 by
		// 1280.
		imageWidth = (int) (displaymetrics.widthPixels / 1.5);
		imageHeight = (int) (displaymetrics.heightPixels / 1.5);

		// Only screens exactly 800 or 600 pixels wide get both layouts resized to 40% of the
		// height; for example, 1280 pixels high gives (1280 * 40) / 100 = 512.
		if (displaymetrics.widthPixels == 800 || displaymetrics.widthPixels == 600) {
			// setting banner and gallery layout heights to 40%.
			ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
			params.height = (displaymetrics.heightPixels * 40) / 100;
			bannerLayout.setLayoutParams(params);

			ViewGroup.LayoutParams params_gal = galleryLayout.getLayoutParams();
			params_gal.height = (displaymetrics.heightPixels * 40) / 100;
			galleryLayout.setLayoutParams(params_gal);
		}

		displayNativeAd();

		// Metadata and thumbnails are turned off for gallery picks, while the camera picker turns
		// both on.
		imagePicker = new ImagePicker(this);
		imagePicker.shouldGenerateMetadata(false);
		imagePicker.shouldGenerateThumbnails(false);
		imagePicker.setImagePickerCallback(this);

	}

	/**
	 * The container and inflater have to be set before showNativeAd, because onAdLoaded inflates
	 * into them later.
	 */
	private void displayNativeAd() {
		nativeAdContainer = findViewById(R.id.nativeAd);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showNativeAd();
	}

	// Interstitial AD
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	private void requestNewInterstitial1() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialBackPress.loadAd(adRequest);
	}

	/**
	 * The AdMob object is built first but only loaded from onError, so AdMob fills the same
	 * container only when the Facebook ad fails.
	 */
	private void showNativeAd() {
		admobAdsObject = new AdmobAds(context, nativeAdContainer,
				AdUtils.ADMOB_AD_UNIT_ID_SECOND_PAGE);
		nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				// fall back to the AdMob native ad, unless the screen is already destroyed
				if (admobAdsObject != null) {
					admobAdsObject.loadAd();
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ignores a load that is not the current ad, for example one that arrives after
				// the field has been replaced.
				if (nativeAd == null || nativeAd != ad) {
					return;
				}
				// Setting the Background
				nativeAdContainer
						.setBackgroundResource(R.drawable.fb_native_ad_bg);

				// Unregister last ad
				nativeAd.unregisterView();

				// Inflate Native Ad into Container
				adView = (LinearLayout) inflater.inflate(
						R.layout.ad_unit_new, nativeAdContainer);
				inflateAd(nativeAd, adView, context);

				// Add the Ad choices icon
				LinearLayout adChoicesContainer = adView
						.findViewById(R.id.adChoiceNSponsorLayout);
				// The AdChoices icon is created only once, so a second load does not add a
				// duplicate icon.
				if (adChoicesView == null) {
					adChoicesView = new AdChoicesView(context, nativeAd, true);
					adChoicesContainer.addView(adChoicesView, 0);
				}

				// The listener does nothing on ACTION_DOWN and returns false, so the touch is
				// never consumed and the ad's own click handling still gets it.
				nativeAd.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							break;
						}
						return false;
					}
				});
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		nativeAd.loadAd();
	}

	/**
	 * Fills the inflated ad layout with the ad's text and images, sizes the media view to the
	 * screen width, and registers the view so that taps count as ad clicks.
	 */
	protected void inflateAd(NativeAd nativeAd, LinearLayout adView,
			Context context) {
		ImageView nativeAdIcon = adView
				.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = adView
				.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = adView
				.findViewById(R.id.nativeAdBody);
		MediaView nativeAdMedia = adView
				.findViewById(R.id.nativeAdMedia);
		Button nativeAdCallToAction = adView
				.findViewById(R.id.nativeAdCallToAction);

		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		// Downloading and setting the ad icon.
		NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		int coverWidth = adCoverImage.getWidth();
		int coverHeight = adCoverImage.getHeight();

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int displayWidth = outMetrics.widthPixels;
		int displayHeight = outMetrics.heightPixels;

		// Keeps the cover's aspect ratio at full screen width, capped at a third of the screen
		// height; a 1200 by 628 cover on a 1080 by 1920 screen gives 1080 / 1200 * 628 = 565,
		// which is below 640, so it stays at 565.
		int height = (int) ((double) displayWidth / coverWidth * coverHeight);
		LinearLayout.LayoutParams mediaViewParams = new LinearLayout.LayoutParams(displayWidth,
				Math.min(height, displayHeight / 3));
		nativeAdMedia.setLayoutParams(mediaViewParams);

		nativeAdMedia.setNativeAd(nativeAd);
		nativeAd.registerViewForInteraction(adView);
	}

	/**
	 * The editor is started first and the interstitial is shown over it only if one has finished
	 * loading; otherwise the user goes straight to the editor.
	 */
	private void ShowAd(String imagePath) {

		Intent intent = new Intent(this, Add_ghost.class);
		intent.putExtra("image", imagePath);
		startActivity(intent);

		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the camera output path so that onRestoreInstanceState can give it back if the
		// activity is re-created while the camera app is open.
		outState.putString("picker_path", outputPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("picker_path")) {
			outputPath = savedInstanceState.getString("picker_path");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the Facebook ad, and clearing the AdMob reference stops any later fallback load.
		nativeAd.destroy();
		this.admobAdsObject = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			// Any exception while deleting is only logged, so the back-press interstitial below is
			// still shown.
			File f = new File(PICTURES);
			if (f != null && f.exists()) {
				DeleteRecursive(f);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (mInterstitialBackPress.isLoaded()) {
			mInterstitialBackPress.show();
		}
	}

	/**
	 * Depth first: each child is removed before its parent, because File.delete only removes an
	 * empty directory; the media store entry for each child is removed after the child itself.
	 */
	void DeleteRecursive(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				DeleteRecursive(child);
				deleteFromGallery(child.getPath());
			}
		}
		file.delete();
	}

	private void deleteFromGallery(String path) {

		// Looks up the image row whose stored file path equals this path exactly.
		String where = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = new String[] { path };
		Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		Cursor c = contentResolver.query(contentUri, new String[] { BaseColumns._ID }, where,
				selectionArgs, null);
		// With a matching row, deleting it through its content URI removes the gallery entry; with
		// no row, the file is deleted directly and the gallery is asked to refresh that path.
		if (c.moveToFirst()) {
			long id = c
					.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
			Uri deleteUri = ContentUris.withAppendedId(
					contentUri, id);
			contentResolver.delete(deleteUri, null, null);
		} else {
			// File not found in media store DB
			File file = new File(path);
			file.delete();
			ScanFile scanFile = new ScanFile();
			scanFile.refreshGallery(this, path,currentapiVersion);
		}
		c.close();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; no manager, no network info or any
	 * exception returns false.
	 */
	private boolean isConnectedToInternet() {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				NetworkInfo[] info = conMgr.getAllNetworkInfo();
				if (info != null)
					for (int i = 0; i < info.length; i++)
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog is shown before submit, and the picker callbacks onImagesChosen and onError
		// dismiss it.
		if (resultCode == RESULT_OK) {
			showDialog();
			if (requestCode == Picker.PICK_IMAGE_DEVICE) {
				if (imagePicker == null) {
					imagePicker = new ImagePicker(this);
					imagePicker.setImagePickerCallback(this);
				}
				// A picker that is null, such as after the activity was re-created, is rebuilt
				// with this activity as its callback before the result is submitted.
				imagePicker.submit(data);
			} else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
				if (cameraimagePicker == null) {
					cameraimagePicker = new CameraImagePicker(this);
					cameraimagePicker.setImagePickerCallback(this);
					// Reinitializing with the saved outputPath tells a re-created camera picker
					// which file the camera wrote.
					cameraimagePicker.reinitialize(outputPath);
				}
				cameraimagePicker.submit(data);
			}
		}

		// A result for request code 5 closes this screen whatever its result code.
		if (requestCode == 5) {
			finish();
		}
	}

	/**
	 * Builds a new camera picker for each tap, caching under the app's external storage folder
	 * with metadata and thumbnails on.
	 */
	private void cameraPicker() {
		cameraimagePicker = new CameraImagePicker(this);
		cameraimagePicker.setDebugglable(true);
		cameraimagePicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR);
		cameraimagePicker.setImagePickerCallback(this);
		cameraimagePicker.shouldGenerateMetadata(true);
		cameraimagePicker.shouldGenerateThumbnails(true);
		// pickImage returns the output path, which is kept for onSaveInstanceState and for
		// rebuilding the picker in onActivityResult.
		outputPath = cameraimagePicker.pickImage();
	}

	@Override
	public void onClick(View v) {
		String urlPath;
		switch (v.getId()) {
		case R.id.btnMore:
			urlPath = "market://search?q=pub:Sample+Developer";
			actionView(urlPath);
			break;
		case R.id.btnFree:
			urlPath = "market://search?q=pub:Example Studio";
			actionView(urlPath);
			break;
		case R.id.camera:
			// Debounce: the first tap sets the flag, and a runnable clears it 1000 ms later, so
			// repeated taps cannot launch two pickers.
			if (isClicked)
				return;
			isClicked = true;
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					isClicked = false;
				}
			}, 1000);
			cameraPicker();
			break;
		case R.id.gallery:
			if (isClicked)
				return;
			isClicked = true;
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					isClicked = false;
				}
			}, 1000);
			imagePicker.pickImage();
			break;

		default:
			break;
		}
	}

	private void dismissDialog() {
		try {
			// The exception is ignored, so calling this with no dialog shown, or with a null
			// dialog, has no effect.
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onError(String message) {
		dismissDialog();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onImagesChosen(List<ChosenImage> images) {
		try {
			dismissDialog();
			// Only the first chosen image is used; an empty list or any later exception ends in
			// the unsupported-format toast.
			final String selectedImagePath = images.get(0).getOriginalPath();
			verifyImagePath(selectedImagePath);
		} catch (Exception e) {
			dismissDialog();
			Toast.makeText(this, "image format not supported",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Cannot be dismissed by the user and stays until a picker callback calls dismissDialog.
	 */
	private void showDialog() {
		dialog = new ProgressDialog(context);
		dialog.setTitle("Downloading file");
		dialog.setMessage("please wait.");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void actionView(String urlPath) {
		// Store links are only opened when a connection is reported, and a failure to start the
		// intent is ignored.
		if (isConnectedToInternet()) {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(urlPath));
				startActivity(browserIntent);
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(LaunchActivity.this,
					"Please Check Internet Connection..", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void verifyImagePath(String selectedImagePath) {

		// Both outcomes are posted with runOnUiThread, so starting the activity and showing the
		// toast happen on the UI thread whatever thread delivers the callback.
		if (selectedImagePath != null && verifyImageHeightAndWidth(selectedImagePath)) {
			runOnUiThread(new Runnable() {
				public void run() {
					ShowAd(selectedImagePath);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(LaunchActivity.this,
							"Image format not supported..", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	/**
	 * Returns true only when the header of the file gives a positive width and height.
	 */
	private boolean verifyImageHeightAndWidth(String url) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image header, so no pixel memory is allocated. If the file is missing,
		// decoding is skipped and the dimensions stay unset (0); a file that is no image gives
		// -1. A width or height of 0 or less rejects the image.
		options.inJustDecodeBounds = true;
		// Get the dimensions of the bitmap
		try {
			FileInputStream stream = new FileInputStream(url);
			BitmapFactory.decodeStream(stream, null, options);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Local values that hide the fields of the same names; the fields are not changed here.
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		if (imageWidth <= 0 || imageHeight <= 0) {
			return false;
		}
		return true;
	}

}
