/*
 * McBcrConnection against the barcode-reader service stand-in, which Robolectric hands over
 * as the binder of the connection's explicit intent. The binder is wrapped as one of another
 * process, so every call goes through the interfaces' Proxy and Parcels.
 */
package com.quanotra.lib.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.quanotra.bcr.service.BcrService;
import com.quanotra.lib.bcr.utils.BARCODE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McBcrConnectionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName component = new ComponentName("com.quanotra.bcr.service", "com.quanotra.bcr.service.BcrService");
	/**
	 * Listener calls are recorded as text. A scan heard on the main looper is marked "main".
	 */
	private final List<String> heard = new ArrayList<String>();
	private final MiBcrListener listener = new MiBcrListener() {
		@Override
		public void onScanned(BARCODE.TYPE type, String data, int length) {
			heard.add(type + " " + data + " " + length + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
		}

		@Override
		public void onStatusChanged(int status) {
			heard.add("status " + status);
		}
	};

	private BcrService serve() throws Exception {
		final BcrService service = new BcrService(app);
		// The intent names both the service action and the explicit component, and must match the
		// intent the connection binds with.
		Intent intent = new Intent("com.must.service.bcr.BcrService").setComponent(component);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.transact(code, data, reply, flags);
			}
		});
		return service;
	}

	@Test
	public void bindScanSettingsAndUnbind() throws Exception {
		final BcrService service = serve();
		McBcrConnection connection = new McBcrConnection(app);
		connection.setListener(listener);
		connection.bind();
		shadowOf(Looper.getMainLooper()).idle();
		// Binding gives status 200 and then 100, and the connection is not yet ready.
		assertEquals("[status 200, status 100]", heard.toString());
		assertFalse(connection.isReady());

		// A barcode decoded before scanning starts is not delivered to the listener.
		service.decoded("EAN13", "4006381333931");
		// scan(true) brings status 101 (STATUS_SCANNING).
		connection.scan(true);
		// The barcode is decoded on another thread. After the main looper is idled, the listener
		// hears it on the main thread, with the data length 26 (the characters of the URL).
		Thread reader = new Thread(() -> {
			try {
				service.decoded("QR", "https://localhost/order/17");
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		});
		reader.start();
		reader.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[status 200, status 100, status 101, QR https://localhost/order/17 26 main]", heard.toString());
		assertTrue(connection.isReady());
		assertEquals(BcrService.STATUS_SCANNING, connection.status());

		// set takes key=value pairs separated by newlines, and a key never set reads as null.
		connection.set("illumination=on\nbeep=off");
		assertEquals("on", connection.get("illumination"));
		assertNull(connection.get("timeout"));
		// save writes bcr.properties to the application's files directory.
		connection.save();
		assertTrue(new File(app.getFilesDir(), "bcr.properties").isFile());
		connection.startSettingsActivity();
		// startSettingsActivity starts the service's SettingsActivity.
		assertEquals("com.quanotra.bcr.service.SettingsActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// unbind releases the connection, which then shows up among the unbound connections.
		connection.unbind();
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
	}

	@Test
	public void beforeBindNothingReachesTheServiceAndALostServiceGives400() throws Exception {
		BcrService service = serve();
		McBcrConnection connection = new McBcrConnection(app);
		connection.setListener(listener);
		// Before bind, none of these calls reach the service. The service stays idle with no
		// setting, no activity is started, and status() gives -1.
		connection.scan(true);
		connection.set("beep=off");
		connection.save();
		connection.startSettingsActivity();
		assertNull(connection.get("beep"));
		assertFalse(connection.isReady());
		assertEquals(-1, connection.status());
		assertEquals(BcrService.STATUS_IDLE, service.getStatus());
		assertNull(service.get("beep"));
		assertNull(shadowOf(app).getNextStartedActivity());

		connection.bind();
		shadowOf(Looper.getMainLooper()).idle();
		// A disconnect reported by the system gives status 400 once the looper runs.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(component);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[status 200, status 100, status 400]", heard.toString());

		// After another disconnect, and with the listener removed, no further line is recorded.
		connection.onServiceDisconnected(component);
		connection.setListener(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[status 200, status 100, status 400]", heard.toString());
	}
}
