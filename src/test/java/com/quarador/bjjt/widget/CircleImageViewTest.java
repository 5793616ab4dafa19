/*
 * Draws a CircleImageView with a 10-pixel blue border into a 100×100 bitmap, using Robolectric's
 * native graphics, and samples pixels: green inside the circle, blue in the ring and transparent
 * in the corners outside it.
 */
package com.quarador.bjjt.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.quarador.bjjt_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The avatar (SetView, PersionInfoView) is drawn as a circle with its ring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

	@Test
	public void drawsTheBitmapInACircleWithItsBorder() {
		CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.border_width, "10px")
						.addAttribute(R.attr.border_color, "#ff0000ff").build());
		// The 50×80 photo is smaller than the view and not square, so the green checks show the
		// circle is filled whatever the bitmap's own size and shape.
		Bitmap photo = Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		view.setImageBitmap(photo);
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(out));

		// The centre is (50,50) and the radius is 50, so the ring covers distances 40 to 50. The
		// point y=12 is 38 away, inside the photo. The points y=5 and (95,50) are 45 away, in the
		// ring. The corners (3,3) and (97,97) are about 66 away, outside the circle.
		assertEquals(Color.GREEN, out.getPixel(50, 50));
		assertEquals(Color.GREEN, out.getPixel(50, 12));
		assertEquals(Color.BLUE, out.getPixel(50, 5));
		assertEquals(Color.BLUE, out.getPixel(95, 50));
		assertEquals(Color.TRANSPARENT, out.getPixel(3, 3));
		assertEquals(Color.TRANSPARENT, out.getPixel(97, 97));
	}
}
