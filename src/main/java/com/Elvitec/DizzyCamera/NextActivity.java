/*
 * Shows the photo passed in static fields of MainActivity, finds one face in it with the platform
 * FaceDetector, and pastes face-shaped overlays over that face. onCreate detects the face, and
 * onResume turns the detection into a face box (rect1) and starts Asyn. Asyn, working in the
 * background, crops the face, masks it with the effect shape and builds eye, mouth, right-eye and
 * left-eye overlays from it. onClick then composes the chosen overlays onto the original with
 * paint(), placing each one relative to the face midpoint and eye distance. Save and share write
 * the on-screen image layout to a JPEG.
 */
package com.Elvitec.DizzyCamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class NextActivity extends Activity implements View.OnClickListener {
	RelativeLayout imagelayout, photolayout;
	ImageView mainimage, back, save, share,image,mouth,eye;
	Bitmap myBitmap, myBitmap1, bitmapeye, bitmapmouth,bitmaprighteye,bitmaplefteye,bitmapmouth2;
	/**
	 * Result of findFaces, never more than NUMBER_OF_FACES; onResume loops over this many entries
	 * of detectedFaces.
	 */
	private int NUMBER_OF_FACE_DETECTED;
	private FaceDetector faceDetector;
	private Face[] detectedFaces;
	/**
	 * Sizes both the detector and the detectedFaces array, so at most one face is ever found and
	 * used.
	 */
	private int NUMBER_OF_FACES = 1;
	/**
	 * Face box built in onResume; its width and height set the size of every overlay Asyn builds.
	 */
	Rect rect1;
	PointF midPoint;
	private float eyeDistance;
	/**
	 * Written by Asyn: the face crop masked by the effect shape, then trimmed to its visible
	 * pixels.
	 */
	public static Bitmap photo;
	ProgressDialog dialog;
	
int width,height;
	RelativeLayout[] effectlayout = new RelativeLayout[12];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextactivity);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       
				.addTestDevice(
						"INSERT_YOUR_TEST_DEVICE_ID_HERE")
				.build();



		adView.loadAd(adRequest);


		photolayout = (RelativeLayout) findViewById(R.id.photolayout);

		imagelayout = (RelativeLayout) findViewById(R.id.imagelayout);

		back = (ImageView) findViewById(R.id.back);
		save = (ImageView) findViewById(R.id.save);
		share = (ImageView) findViewById(R.id.share);

		effectlayout[0] = (RelativeLayout) findViewById(R.id.layouteffect1);
		effectlayout[1] = (RelativeLayout) findViewById(R.id.layouteffect2);
		effectlayout[2] = (RelativeLayout) findViewById(R.id.layouteffect3);
		effectlayout[3] = (RelativeLayout) findViewById(R.id.layouteffect4);
		effectlayout[4] = (RelativeLayout) findViewById(R.id.layouteffect5);
		effectlayout[5] = (RelativeLayout) findViewById(R.id.layouteffect6);
		effectlayout[6] = (RelativeLayout) findViewById(R.id.layouteffect7);
		effectlayout[7] = (RelativeLayout) findViewById(R.id.layouteffect8);
		effectlayout[8] = (RelativeLayout) findViewById(R.id.layouteffect9);
		effectlayout[9] = (RelativeLayout) findViewById(R.id.layouteffect10);


		// All tiles are cleared and then the first is highlighted, matching the eye effect
		// onPostExecute shows first.
		removecolor();

		effectlayout[0].setBackgroundColor(getResources().getColor(
				R.color.blue));

		mainimage = (ImageView) findViewById(R.id.mainimage);
		myBitmap = MainActivity.photo;
		myBitmap1 = MainActivity.photoeffect;

		mainimage.setImageBitmap(myBitmap);

		// this code use for face detection for get the rectangle area
		this.width = myBitmap.getWidth();
		this.height = myBitmap.getHeight();
		// The detector is built for the bitmap's own width and height, the same bitmap findFaces
		// then scans.
		this.detectedFaces = new Face[NUMBER_OF_FACES];
		this.faceDetector = new FaceDetector(this.width,
				this.height, this.NUMBER_OF_FACES);

		this.NUMBER_OF_FACE_DETECTED = this.faceDetector.findFaces(
				myBitmap, this.detectedFaces);

		// finish() only asks for the activity to close, so the rest of onCreate still runs and the
		// listeners below are still attached.
		if (NUMBER_OF_FACE_DETECTED == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.noface),
					Toast.LENGTH_LONG).show();
			finish();
		}

		effectlayout[0].setOnClickListener(this);
		effectlayout[1].setOnClickListener(this);
		effectlayout[2].setOnClickListener(this);
		effectlayout[3].setOnClickListener(this);
		effectlayout[4].setOnClickListener(this);
		effectlayout[5].setOnClickListener(this);
		effectlayout[6].setOnClickListener(this);
		effectlayout[7].setOnClickListener(this);
		effectlayout[8].setOnClickListener(this);
		effectlayout[9].setOnClickListener(this);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
		share.setOnClickListener(this);

	}

	/**
	 * Resets all ten effect tiles to transparent so that each caller can then highlight just the
	 * selected one in blue.
	 */
	private void removecolor() {
		effectlayout[0].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[1].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[2].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[3].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[4].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[5].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[6].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[7].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[8].setBackgroundColor(getResources().getColor(
				R.color.transparent));
		effectlayout[9].setBackgroundColor(getResources().getColor(
				R.color.transparent));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();



		// Runs at most once. The box reaches 1.25 eye distances left of the midpoint, 1.2 right,
		// and 1.5 above and below: midpoint (200,300) and eye distance 80 give left 100, top 180,
		// right 296, bottom 420, so the box is 196 by 240.
		for (int count = 0; count < this.NUMBER_OF_FACE_DETECTED; count++) {
			Face face = this.detectedFaces[count];
			this.midPoint = new PointF();
			face.getMidPoint(this.midPoint);
			this.eyeDistance = face.eyesDistance();
			this.rect1 = new Rect((int) (this.midPoint.x - this.eyeDistance
					* 1.25), (int) (this.midPoint.y - this.eyeDistance * 1.5),
					(int) (this.midPoint.x + this.eyeDistance * 1.2),
					(int) (this.midPoint.y + this.eyeDistance * 1.5));

		}

		// Starts only after rect1 and midPoint are set, because doInBackground reads both; each
		// resume builds the overlays again.
		new Asyn().execute();

	}

	/**
	 * Finds the bounding box of all pixels whose alpha, the top byte of the ARGB int, is above
	 * zero, then copies that region. Opaque pixels only at x 3 to 5 and y 2 to 4 give a 3 by 3
	 * bitmap taken from (3,2).
	 */
	public Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
		int minX = sourceBitmap.getWidth();
		int minY = sourceBitmap.getHeight();
		int maxX = -1;
		int maxY = -1;
		for (int y = 0; y < sourceBitmap.getHeight(); y++) {
			for (int x = 0; x < sourceBitmap.getWidth(); x++) {
				int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
				if (alpha > 0) // pixel is not 100% transparent
				{
					if (x < minX)
						minX = x;
					if (x > maxX)
						maxX = x;
					if (y < minY)
						minY = y;
					if (y > maxY)
						maxY = y;
				}
			}
		}
		// The bounds start inverted (min at the size, max at -1), so if no pixel is visible max
		// stays below min and null is returned.
		if ((maxX < minX) || (maxY < minY))
			return null; // Bitmap is entirely transparent

		// crop bitmap to non-transparent area and return:
		return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1,
				(maxY - minY) + 1);
	}

	Bitmap masking(Bitmap original, Bitmap mask) {
		// Create a bitmap to hold the combination
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The result has the mask's size, so any part of original beyond the mask's width or
		// height is dropped.
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// DST_IN keeps the original's pixels only where the mask is opaque, weighted by the mask's
		// alpha. With the paint alpha at 200, a fully opaque mask pixel keeps the original at
		// about 200/255 opacity.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		//transparancy
		paint.setAlpha(200);
		
		// Draw an image...
		mCanvas.drawBitmap(original, 0, 0, null);
		// ...and a mask
		mCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);

		return result;
	}
	//this is without transparancy
	Bitmap masking2(Bitmap original, Bitmap mask) {
		// Create a bitmap to hold the combination
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Without the alpha of 200 used in masking, opaque mask areas keep the original fully
		// opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		// Draw an image...
		mCanvas.drawBitmap(original, 0, 0, null);
		// ...and a mask
		mCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);

		return result;
	}
	
//	this is for finally bitmap
	
	public Bitmap paint(Bitmap original, Bitmap mask, float x, float y) {
		// Create a bitmap to hold the combination
		Bitmap result = Bitmap.createBitmap(original.getWidth(),
				original.getHeight(), Bitmap.Config.ARGB_8888);
		// The result has the original's size. The overlay's top-left corner sits at midPoint minus
		// eyeDistance times (x, y). With midPoint (200,300), eye distance 80, x 1.25 and y 1.6, it
		// lands at (100,172), and the canvas clips any part outside. This needs onResume to have
		// set midPoint.
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint();

		paint.setColor(Color.GREEN);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);

		// Draw an image...
		mCanvas.drawBitmap(original, 0, 0, null);
		// ...and a mask
		mCanvas.drawBitmap(mask, midPoint.x - eyeDistance * x, midPoint.y
				- eyeDistance * y, paint);

		paint.setXfermode(null);

		return result;
	}

	@Override
	public void onClick(View v) {
		Bitmap image;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.share:
			shareImage();
			break;
		case R.id.save:
			storeImage();
			break;

		// Each effect starts again from myBitmap rather than from the image on screen, so picking
		// another tile replaces the previous effect instead of stacking on it.
		case R.id.layouteffect1:
			removecolor();
			effectlayout[0].setBackgroundColor(getResources().getColor(
					R.color.blue));
			mainimage.setImageBitmap(paint(myBitmap, bitmapeye, 1.25f, 1.6f));

			break;

		case R.id.layouteffect2:
			removecolor();
			effectlayout[1].setBackgroundColor(getResources().getColor(
					R.color.blue));
			mainimage
					.setImageBitmap(paint(myBitmap, bitmapmouth, 1.25f, 0.95f));

			break;
		case R.id.layouteffect3:
			removecolor();
			effectlayout[2].setBackgroundColor(getResources().getColor(
					R.color.blue));

			// The same eye overlay is drawn twice, the second 0.3 eye distances lower (24 pixels
			// for an eye distance of 80).
			image = paint(myBitmap, bitmapeye, 1.25f, 1.6f);
			mainimage.setImageBitmap(paint(image, bitmapeye, 1.25f, 1.9f));
			
			break;
		case R.id.layouteffect4:
			removecolor();
			effectlayout[3].setBackgroundColor(getResources().getColor(
					R.color.blue));
			
	 		image= paint(myBitmap, bitmapeye, 1.25f, 1.6f);
			image = paint(image, bitmapmouth, 1.25f, 1.6f);
			
			mainimage.setImageBitmap(paint(image, bitmapeye, 1.25f, 1.9f));
		
			
			break;
		case R.id.layouteffect5:
			removecolor();
			effectlayout[4].setBackgroundColor(getResources().getColor(
					R.color.blue));
			mainimage.setImageBitmap(paint(myBitmap, bitmaprighteye, 1.25f, 1.6f));


			break;
		case R.id.layouteffect6:
			removecolor();
			effectlayout[5].setBackgroundColor(getResources().getColor(
					R.color.blue));
			mainimage.setImageBitmap(paint(myBitmap, bitmaplefteye, 1.25f, 1.6f));


			break;
		case R.id.layouteffect7:
			removecolor();
			effectlayout[6].setBackgroundColor(getResources().getColor(
					R.color.blue));
			// Layers are drawn in order, so later overlays cover earlier ones where they overlap.
			image = paint(myBitmap, bitmapeye, 1.25f, 1.6f);
			image = paint(image, bitmapmouth, 1.25f, 1.6f);

			image = paint(image, bitmapeye, 1.25f, 1.0f);
			mainimage.setImageBitmap(paint(image, bitmapeye, 1.25f, 1.9f));
			
			break;

		case R.id.layouteffect8:
			removecolor();
			effectlayout[7].setBackgroundColor(getResources().getColor(
					R.color.blue));
			
	 		 image= paint(myBitmap, bitmapeye, 1.25f, 1.6f);
			image = paint(image, bitmapmouth, 1.25f, 1.6f);
			image = paint(image, bitmapeye, 1.25f, 1.0f);
			image = paint(image, bitmapeye, 1.25f, 1.9f);
			
			// Five layers: the mouth overlay is drawn last at y factor 1.0, on top of three eye
			// copies.
			mainimage.setImageBitmap(paint(image, bitmapmouth, 1.25f, 1.0f));
			
			
			break;
		case R.id.layouteffect9:
			removecolor();
			effectlayout[8].setBackgroundColor(getResources().getColor(
					R.color.blue));
			// Same layering as effect 7, but built from the right-eye overlay.
			image = paint(myBitmap, bitmaprighteye, 1.25f, 1.6f);
			image = paint(image, bitmapmouth, 1.25f, 1.6f);
			image = paint(image, bitmaprighteye, 1.25f, 1.0f);
			
			mainimage.setImageBitmap(paint(image, bitmaprighteye, 1.25f, 1.9f));
			break;
		case R.id.layouteffect10:
			removecolor();
			effectlayout[9].setBackgroundColor(getResources().getColor(
					R.color.blue));
			
			image= paint(myBitmap, bitmaplefteye, 1.25f, 1.6f);
			image = paint(image, bitmapmouth, 1.25f, 1.6f);
			image = paint(image, bitmaplefteye, 1.25f, 1.0f);
			
			mainimage.setImageBitmap(paint(image, bitmaplefteye, 1.25f, 1.9f));
			break;

		}

	}

	public void shareImage() {

		// The drawing cache is copied before caching is disabled so that the snapshot still exists
		// after the cache is released.
		imagelayout.setDrawingCacheEnabled(true);
		Bitmap bitmap = imagelayout.getDrawingCache();
		Bitmap bitmapcroppedNew = Bitmap.createBitmap(bitmap);
		imagelayout.setDrawingCacheEnabled(false);

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Dizzy_Camera");
		if (!myDir.exists()) {
			myDir.mkdirs();
		}
		// The fixed name means each share overwrites the same file in the folder.
		String fotoname = "Image.jpg";
		File file = new File(myDir, fotoname);

		// The share intent points at the file's path as a file URI.
		Uri path = Uri.fromFile(file);
		try {
			FileOutputStream out = new FileOutputStream(file);

			bitmapcroppedNew.compress(Bitmap.CompressFormat.JPEG, 90, out);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, path);
			startActivity(Intent.createChooser(intent, "Share Using"));

			out.flush();
			out.close();
		} catch (Exception e) {

		}

	}

	public void storeImage() {

		imagelayout.setDrawingCacheEnabled(true);
		Bitmap bitmap = imagelayout.getDrawingCache();
		Bitmap bitmapcroppedNew = Bitmap.createBitmap(bitmap);
		imagelayout.setDrawingCacheEnabled(false);

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Dizzy_Camera");
		if (!myDir.exists()) {
			myDir.mkdirs();
		}
		// A millisecond timestamp makes each saved file name distinct, so saves do not overwrite
		// one another.
		String fotoname = "Image" + System.currentTimeMillis() + ".jpg";
		File file = new File(myDir, fotoname);
		try {
			FileOutputStream out = new FileOutputStream(file);

			bitmapcroppedNew.compress(Bitmap.CompressFormat.JPEG, 90, out);
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.save), Toast.LENGTH_LONG)
					.show();
			out.flush();
			out.close();
		} catch (Exception e) {
			// If writing fails, the method returns before the media store entry is added.
			return;
		}

		ContentValues values = new ContentValues();
		// The image is added to the media store by its file path, so the gallery can find it.
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.DATE_TAKEN,
				file.lastModified());

		getApplication().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Sends a change notification on the saved file's URI once it has been inserted.
		getApplication()
				.getContentResolver()
				.notifyChange(Uri.parse("file://" + file.getPath()),
						null);

	}

	/**
	 * Builds the overlays off the UI thread. A progress dialog shown in onPreExecute stays up
	 * until onPostExecute dismisses it.
	 */
	class Asyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// The effect shape is trimmed to its visible pixels and stretched to rect1's size. The
			// field is reassigned, so a later resume starts from this scaled copy.
			myBitmap1 = Bitmap.createScaledBitmap(
					CropBitmapTransparency(myBitmap1), rect1.width(),
					rect1.height(), true);

			// crop of the original bitmap around the face, kept inside the bitmap when the face
			// lies near its edge
			int cropX = Math.max(0, (int) (midPoint.x - eyeDistance * 1.25f));
			int cropY = Math.max(0, (int) (midPoint.y - eyeDistance * 1.3f));
			// Width and height are clamped to what remains of the bitmap past the crop origin. A
			// 300-wide bitmap with cropX 250 and a box 196 wide gives a width of 50.
			photo = Bitmap.createBitmap(myBitmap, cropX, cropY,
					Math.min(rect1.width(), myBitmap.getWidth() - cropX),
					Math.min(rect1.height(), myBitmap.getHeight() - cropY));
			// The face crop is masked by the trimmed shape at alpha 200. masking returns a bitmap
			// of the shape's size, which is then trimmed again to its visible area.
			photo = CropBitmapTransparency(masking(photo,
					CropBitmapTransparency(myBitmap1)));

			// All four overlay shapes are scaled to the face box so that paint's offsets apply to
			// them in the same way.
			bitmapeye = Bitmap.createScaledBitmap(MainActivity.photoeye,
					rect1.width(), rect1.height(), true);

			bitmapmouth = Bitmap.createScaledBitmap(MainActivity.photomouth,
					rect1.width(), rect1.height(), true);
			
			bitmaprighteye = Bitmap.createScaledBitmap(MainActivity.photorighteye,
					rect1.width(), rect1.height(), true);
			
			bitmaplefteye = Bitmap.createScaledBitmap(MainActivity.photolefteye,
					rect1.width(), rect1.height(), true);
		

			// Each overlay becomes the face crop seen through that shape. Parts of a shape beyond
			// the crop's size stay transparent because the crop is drawn at the origin.
			bitmapeye = masking(photo, bitmapeye);
			
			bitmapmouth2 = masking2(photo, bitmapmouth);
			
			bitmapmouth = masking(photo, bitmapmouth);
			
			bitmaprighteye = masking(photo, bitmaprighteye);
			bitmaplefteye = masking(photo, bitmaplefteye);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			// Shows effect 1 first, the tile onCreate highlighted.
			mainimage.setImageBitmap(paint(myBitmap, bitmapeye, 1.25f, 1.6f));

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it once
			// all the bitmaps are ready.
			dialog = new ProgressDialog(NextActivity.this,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			dialog.setMessage("Please Wait...");
			dialog.show();
			dialog.setCancelable(false);

		}
	}
}
