// Stand-in for the device's face finder: a Robolectric shadow of android.media.FaceDetector's
// native part, so that FaceDetector's own Java code still runs. It finds one face where the
// picture holds a shape that stands out from the colour of its top left pixel, and none in a
// picture of one colour; the eyes' midpoint and distance come from that shape's bounds.
package facefinder;

import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {
	private float midPointX, midPointY, eyesDistance;

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		// Like the device, only RGB_565 pictures are read.
		if (bitmap.getConfig() != Bitmap.Config.RGB_565)
			return 0;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int minX = width, minY = height, maxX = -1, maxY = -1;
		// Unlike the device, any pixel that differs from the top left one counts as part of the
		// face.
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != pixels[0]) {
				minX = Math.min(minX, i % width);
				maxX = Math.max(maxX, i % width);
				minY = Math.min(minY, i / width);
				maxY = Math.max(maxY, i / width);
			}
		}
		if (maxX < 0)
			return 0;
		eyesDistance = (maxX - minX + 1) / 2.5f;
		midPointX = (minX + maxX) / 2f;
		midPointY = minY + (maxY - minY) * 0.4f;
		return 1;
	}

	@Implementation
	protected void fft_get_face(Face face, int i) {
		set(face, "mConfidence", 1f);
		set(face, "mMidPointX", midPointX);
		set(face, "mMidPointY", midPointY);
		set(face, "mEyesDist", eyesDistance);
	}

	private static void set(Face face, String name, float value) {
		try {
			Field field = Face.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setFloat(face, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
