/*
 * Lets the user take a picture with the system camera and hands it on to NextActivity. onClick
 * starts the capture, and onActivityResult copies the returned picture into an RGB_565 bitmap of
 * even width. It then decodes five overlay drawables and starts NextActivity. The hand-over goes
 * through public static bitmaps and not intent extras, so they hold values only after a successful
 * capture, and each later capture overwrites them.
 */
package com.Elvitec.DizzyCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches, so results for any other request are ignored.
	 */
	private static final int CAMERA_REQUEST = 1;
	/**
	 * All six are null until the first successful capture; photo is the camera picture and the
	 * rest come from drawables.
	 */
	public static Bitmap photo, photoeffect, photoeye, photomouth, photorighteye, photolefteye;
	Button camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		camera = (Button) findViewById(R.id.camera);
		camera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent has no output location, so the camera returns only a small bitmap in the
		// "data" extra.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the static bitmaps untouched and starts nothing.
		if (requestCode != CAMERA_REQUEST || resultCode != RESULT_OK)
			return;
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		// The face detector reads only RGB_565 bitmaps of an even width.
		photo = Bitmap.createBitmap(bitmap.getWidth() & ~1, bitmap.getHeight(),
				Bitmap.Config.RGB_565);
		// Drawing at the origin drops the last column of an odd-width picture: a width of 201
		// becomes 201 & ~1 = 200, while a width of 200 stays 200.
		new Canvas(photo).drawBitmap(bitmap, 0, 0, null);

		photoeffect = BitmapFactory.decodeResource(getResources(), R.drawable.face);
		photoeye = BitmapFactory.decodeResource(getResources(), R.drawable.eye);
		photomouth = BitmapFactory.decodeResource(getResources(), R.drawable.mouth);
		photorighteye = BitmapFactory.decodeResource(getResources(), R.drawable.righteye);
		photolefteye = BitmapFactory.decodeResource(getResources(), R.drawable.lefteye);

		// Started only after all six static bitmaps are set.
		startActivity(new Intent(this, NextActivity.class));
	}
}
