/*
 * Resource parts: getBinary reads a drawable of the application and an asset (the test
 * asset printer_init.bin, which the build packs into the resource apk).
 */
package com.bixolon.mpos.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.example.mylibrary.R;

import java.io.InputStream;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityGetBinaryTest {

	@Test
	public void readsResourceAndAsset() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] kitz;
		try (ZipFile apk = new ZipFile("target/aapt/resources.ap_");
				InputStream in = apk.getInputStream(apk.getEntry("res/drawable/kitz.png"))) {
			kitz = in.readAllBytes();
		}
		assertArrayEquals(kitz, Utility.getBinary(app, R.drawable.kitz));
		assertArrayEquals(new byte[] { 0x1b, 0x40, 0x1b, 0x61, 0x01 }, Utility.getBinary(app, "printer_init.bin"));
		assertNull(Utility.getBinary(app, "missing.bin"));
	}
}
