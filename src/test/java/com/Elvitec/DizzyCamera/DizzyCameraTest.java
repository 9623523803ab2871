package com.Elvitec.DizzyCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DizzyCameraTest {

	/** A camera picture of odd width: a striped oval face on a white ground, or plain white. */
	private static Bitmap picture(boolean face) {
		Bitmap bitmap = Bitmap.createBitmap(201, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		if (face) {
			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0, 40, 0, 60, Color.RED, Color.BLUE,
					Shader.TileMode.MIRROR));
			canvas.drawOval(50, 40, 150, 200, paint);
		}
		return bitmap;
	}

	/** Starts MainActivity as the launcher does, takes a picture and returns the intent it starts. */
	private static Intent handOver(Bitmap picture) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.camera).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadow.receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", picture));
		return shadow.getNextStartedActivity();
	}

	/** Opens NextActivity the way the platform does and waits until Asyn has shown effect 1. */
	private static NextActivity openEffects() throws InterruptedException {
		NextActivity next = (NextActivity) ShadowInstrumentation.getInstrumentation()
				.startActivitySync(handOver(picture(true)));
		for (int i = 0; i < 400 && next.dialog.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(next.dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	private static Bitmap shown(NextActivity next) {
		return ((BitmapDrawable) next.mainimage.getDrawable()).getBitmap();
	}

	private static int tileColor(NextActivity next, int tile) {
		return ((ColorDrawable) next.effectlayout[tile].getBackground())
				.getColor();
	}

	@Test
	public void cameraPictureAndMasksAreHandedToTheEffectsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.camera).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		Intent next = handOver(picture(true));
		assertEquals(NextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Bitmap.Config.RGB_565, MainActivity.photo.getConfig());
		assertEquals(200, MainActivity.photo.getWidth());
		for (Bitmap mask : new Bitmap[] { MainActivity.photoeffect, MainActivity.photoeye,
				MainActivity.photomouth, MainActivity.photorighteye, MainActivity.photolefteye })
			assertNotNull(mask);
	}

	@Test
	public void effectOneShowsOnceTheOverlaysAreBuilt() throws InterruptedException {
		NextActivity next = openEffects();
		assertEquals(next.getColor(R.color.blue), tileColor(next, 0));
		assertFalse(shown(next).sameAs(next.myBitmap));
	}

	@Test
	public void eachEffectHighlightsItsTileAndDrawsItsOwnPicture() throws InterruptedException {
		NextActivity next = openEffects();
		Bitmap[] pictures = new Bitmap[10];
		for (int tile = 0; tile < 10; tile++) {
			next.effectlayout[tile].performClick();
			pictures[tile] = shown(next);
			for (int other = 0; other < 10; other++)
				assertEquals(next.getColor(other == tile ? R.color.blue : R.color.transparent),
						tileColor(next, other));
			for (int earlier = 0; earlier < tile; earlier++)
				assertFalse("effects " + (earlier + 1) + " and " + (tile + 1),
						pictures[tile].sameAs(pictures[earlier]));
		}
	}

	@Test
	public void aPictureWithoutAFaceClosesTheScreen() {
		Activity next = ShadowInstrumentation.getInstrumentation()
				.startActivitySync(handOver(picture(false)));
		assertEquals(next.getString(R.string.noface), ShadowToast.getTextOfLatestToast());
		assertTrue(next.isFinishing());
	}
}
