/*
 * Stand-in for the device's barcode-reader service (com.quanotra.bcr.service.BcrService), the
 * binder that McBcrConnection binds. It keeps the reader's settings: set takes "key=value" lines,
 * get reads one key, save writes them to bcr.properties in the service's files directory, from
 * where the next start reads them. Its status is idle or scanning and goes to the listeners on
 * each change; it is ready while scanning is on. A barcode the scanner decodes reaches the
 * registered listeners only while scanning is on. The settings screen is started as an activity
 * of the service's package.
 */
package com.quanotra.bcr.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.quanotra.cell.device.bcr.IRemoteBcrListener;
import com.quanotra.cell.device.bcr.IRemoteBcrService;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class BcrService extends IRemoteBcrService.Stub {
	public static final int STATUS_IDLE = 100;
	public static final int STATUS_SCANNING = 101;

	private final Context context;
	private final File settingsFile;
	private final Properties settings = new Properties();
	private final List<IRemoteBcrListener> listeners = new CopyOnWriteArrayList<IRemoteBcrListener>();
	private volatile boolean scanning;

	public BcrService(Context context) throws IOException {
		this.context = context;
		settingsFile = new File(context.getFilesDir(), "bcr.properties");
		if (settingsFile.exists()) {
			try (Reader in = new FileReader(settingsFile)) {
				settings.load(in);
			}
		}
	}

	/**
	 * The scanner hardware hands over a barcode it decoded.
	 */
	public void decoded(String type, String data) throws RemoteException {
		if (!scanning)
			return;
		for (IRemoteBcrListener listener : listeners)
			listener.onScanned(type, data, data.length());
	}

	@Override
	public void scan(boolean enable) throws RemoteException {
		if (scanning == enable)
			return;
		scanning = enable;
		for (IRemoteBcrListener listener : listeners)
			listener.onStatusChanged(getStatus());
	}

	@Override
	public String get(String command) {
		return settings.getProperty(command);
	}

	@Override
	public void set(String lines) throws RemoteException {
		try {
			settings.load(new StringReader(lines));
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	@Override
	public void save() throws RemoteException {
		try (Writer out = new FileWriter(settingsFile)) {
			settings.store(out, null);
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	@Override
	public boolean isReady() {
		return scanning;
	}

	@Override
	public int getStatus() {
		return scanning ? STATUS_SCANNING : STATUS_IDLE;
	}

	@Override
	public void startSettingsActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.quanotra.bcr.service", "com.quanotra.bcr.service.SettingsActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void addListener(IRemoteBcrListener listener) {
		listeners.add(listener);
	}
}
