/*
 * SecondScreen shows the image pager on a second display and moves it one page on per
 * ShowNextImage, wrapping to the first page after the fifth.
 */
package com.example.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {

	@Test
	public void showsPagerAndWrapsAfterFifthPage() {
		Application app = RuntimeEnvironment.getApplication();
		// The qualifier string gives Robolectric a 480×320 dp display. Its id is used to fetch the
		// Display.
		int id = ShadowDisplayManager.addDisplay("w480dp-h320dp");
		Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id);

		SecondScreen screen = new SecondScreen(app);
		screen.showPreso(display);
		// The main looper is idled so that the presentation is shown before its state is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.preso.isShowing());
		assertEquals(id, screen.preso.getDisplay().getDisplayId());
		ViewPager pager = (ViewPager) screen.preso.findViewById(R.id.viewPage);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// The pager's last child is taken as page 0, which must show the drawable simonhoehe.
		ImageView first = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
		assertEquals(R.drawable.simonhoehe, shadowOf(first.getDrawable()).getCreatedFromResId());

		// Six steps from page 0 go to pages 1 to 4, then wrap to 0 after the fifth page, then go
		// on to 1.
		int[] pages = new int[6];
		for (int i = 0; i < pages.length; i++) {
			screen.ShowNextImage();
			pages[i] = pager.getCurrentItem();
		}
		assertEquals("[1, 2, 3, 4, 0, 1]", java.util.Arrays.toString(pages));
	}
}
