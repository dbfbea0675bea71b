/*
 * Connects to a remote barcode-reader service and forwards calls to it. bind() asks the platform
 * to start and bind the service component; once onServiceConnected turns the binder into an
 * IRemoteBcrService proxy, the scan, get, set, save, isReady, status and startSettingsActivity
 * calls go through that proxy. Before that, or when a call throws RemoteException, each call does
 * nothing and returns null, false or -1. Status changes and scan results are reposted through the
 * Handler to the listener given to setListener.
 */
package com.quanotra.lib.bcr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quanotra.cell.device.bcr.IRemoteBcrListener;
import com.quanotra.cell.device.bcr.IRemoteBcrService;
import com.quanotra.lib.bcr.utils.BARCODE;

/**
 * The class of MC BCR (Barcode Readers) connection provided to user.
 */
public class McBcrConnection implements ServiceConnection {
	private static final String TAG = McBcrConnection.class.getName();
	private static final String BCR_SERVICE_PACKAGE = "com.quanotra.bcr.service";
	private static final String BCR_SERVICE_CLASS = BCR_SERVICE_PACKAGE + ".BcrService";
	/**
	 * Explicit component, so bind() targets exactly the service class in that package; the action
	 * set alongside it must also match that service's declaration.
	 */
	private static final ComponentName bcrServiceComponent = new ComponentName(BCR_SERVICE_PACKAGE, BCR_SERVICE_CLASS);
	private static final String ACTION_BIND_BCR_SERVICE = "com.must.service.bcr.BcrService";

	private Context context;
	private MiBcrListener bcrListener;
	private IRemoteBcrService remoteBcrService;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this object; that thread needs a Looper.
	 */
	private Handler handler = new Handler();

	public McBcrConnection(Context context) {
		this.context = context;
	}

	/**
	 * Binding is asynchronous: remoteBcrService stays null, and every forwarding call is a no-op,
	 * until onServiceConnected runs.
	 */
	public void bind() {
		Intent mIntent = new Intent();
		mIntent.setComponent(bcrServiceComponent);
		mIntent.setAction(ACTION_BIND_BCR_SERVICE);
		mIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
		context.bindService(mIntent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Must follow a successful bind() on the same context, because the platform rejects unbinding
	 * a connection it does not hold.
	 */
	public void unbind() {
		context.unbindService(this);
	}

	public void setListener(MiBcrListener bcrListener) {
		this.bcrListener = bcrListener;
	}

	public void scan(final boolean enable) {
		try {
			if (remoteBcrService != null)
				remoteBcrService.scan(enable);
		} catch (RemoteException ignored) {
		}
	}

	/**
	 * Returns null both when the service is not yet connected and when the remote call fails, so
	 * callers cannot tell these apart from a null reply.
	 */
	public String get(final String command) {
		try {
			if (remoteBcrService != null)
				return remoteBcrService.get(command);
		} catch (RemoteException ignored) {
		}
		return null;
	}

	public void set(final String settings) {
		try {
			if (remoteBcrService != null)
				remoteBcrService.set(settings);
		} catch (RemoteException ignored) {
		}
	}

	public void save() {
		try {
			if (remoteBcrService != null)
				remoteBcrService.save();
		} catch (RemoteException ignored) {
		}
	}

	public boolean isReady() {
		try {
			if (remoteBcrService != null)
				return remoteBcrService.isReady();
		} catch (RemoteException ignored) {
		}
		return false;
	}

	/**
	 * -1 is this class's own value for "no service or call failed", and is never received from the
	 * service.
	 */
	public int status() {
		try {
			if (remoteBcrService != null)
				return remoteBcrService.getStatus();
		} catch (RemoteException ignored) {
		}
		return -1;
	}

	public void startSettingsActivity() {
		try {
			if (remoteBcrService != null)
				remoteBcrService.startSettingsActivity();
		} catch (RemoteException ignored) {
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Posted before the proxy exists, so the listener hears 200 first and then the service's
		// own status from the call below.
		onStatusChanged(200);
		remoteBcrService = IRemoteBcrService.Stub.asInterface(service);
		try {
			// status() runs after remoteBcrService is assigned, so it really queries the service
			// rather than returning -1.
			onStatusChanged(status());
			// Registers the stub below so that scan results and later status changes flow back
			// from the service.
			remoteBcrService.addListener(remoteBcrListener);
		} catch (RemoteException ignored) {
		}
		Log.i(TAG, "BCR Service has been connected.");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i(TAG, "BCR Service has been disconnected.");
		// 400 is posted when the platform reports the service lost.
		onStatusChanged(400);
	}

	/**
	 * Does nothing while no listener is set. The listener is read again inside the Runnable, so a
	 * listener replaced before the post runs receives the event, and none if it was removed.
	 */
	public void onStatusChanged(final int status) {
		if (bcrListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					MiBcrListener listener = bcrListener;
					if (listener != null)
						listener.onStatusChanged(status);
				}
			});
		}
	}

	/**
	 * Called by the service on a binder thread, so each callback is reposted to the Handler before
	 * it reaches bcrListener.
	 */
	private IRemoteBcrListener.Stub remoteBcrListener = new IRemoteBcrListener.Stub() {
		@Override
		public void onScanned(final String type, final String data, final int length) throws RemoteException {
			if (bcrListener != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The type string from the service is mapped through BARCODE.TYPE before
						// being handed to the listener.
						MiBcrListener listener = bcrListener;
						if (listener != null)
							listener.onScanned(BARCODE.TYPE.get(type), data, length);
					}
				});
			}
		}

		@Override
		public void onStatusChanged(int status) throws RemoteException {
			// Routes service-side status changes through the same listener check and Handler path
			// as locally generated statuses.
			McBcrConnection.this.onStatusChanged(status);
		}
	};
}
