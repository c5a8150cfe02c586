/*
 * Bound and started service around one static SshTransport for the terminal session. connect
 * builds a new transport, gives it the screen size, files directory and TERM name, connects, and
 * calls activity.loginOk when that succeeds. Bytes to send go as messages to an OutputHandler on a
 * caller's Looper, whose handleMessage writes arg1 to the transport. onDestroy disconnects, then
 * clears the static transport and running flag. onStartCommand returns START_STICKY.
 */
package se.valbero.janita.android;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jcraft.jsch.JSchException;

import se.valbero.janita.Debug;
import se.valbero.janita.SshTransport;

public class SSHService extends JanitaService {
	static String TAG = "SSHServiceTag";
	/**
	 * onBind returns this one binder every time, and it holds the service only weakly.
	 */
	private final LocalBinder<SSHService> binder = new LocalBinder<SSHService>(this);
	private AnitaAndroid anita;
	private Handler inputHandler;
	/**
	 * Static, so every instance and the static OutputHandler share the same transport.
	 */
	private static SshTransport transport;
	static boolean running;
	/**
	 * Only logs. Its arguments are not kept, so anita and inputHandler stay null.
	 */
	public SSHService(AnitaAndroid activity, Handler inputHandler) {
		if (Debug.SSHService) {
			Log.i(TAG, "SSHService(Handler handler) " + this);
		}
	}

	public SSHService() {
		if (Debug.SSHService) {
			Log.i(TAG, "konstruktor " + this);
		}
	}

	public SshTransport getTransport() {
		return transport;
	}

	@Override
	public void onCreate() {
		if (Debug.SSHService) {
			Log.i(TAG, "onCreate " + this);
		}
		super.onCreate();
	}




	// The service is no longer used and is being destroyed
	@Override
	public void onDestroy() {
		if (Debug.SSHService) {
			Log.i(TAG, "onDestroy()");
		}
		// Disconnect runs before the field is nulled, because disconnect reads it.
		disconnect();
		transport = null;
		running = false;
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		if (Debug.SSHService) {
			Log.i(TAG, "onRebind");
		}
		super.onRebind(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void printTransport() {
		System.out.println(transport);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		SSHService.running = running;
	}
	
	public void disconnect() {
		Log.i(TAG, "disconnect transport " + transport);
		if (transport != null) {
			transport.disconnect(88);
		}
	}
	
	@Override
	public void connect(MainActivity activity, String hostname, int port, String username, String password, int rows, int columns, int terminal) throws JSchException, Exception {
		// A new transport for each connect, since its threads and streams serve one connection.
		// Screen size and TERM name are set on it before it connects.
		transport = new SshTransport();
		transport.setScreensize(columns, rows);
		transport.setFilesDir(activity.getFilesDir());
		// The terminal number is mapped through Enums.Terminal.getTerminal to the name set as
		// TERM.
		Enums.Terminal t = Enums.Terminal.getTerminal(terminal);
		String name = t.getTerm();
		transport.setEnvironmentTerm(name);
		// A false result skips loginOk without throwing here. Exceptions from transport.connect
		// reach the caller.
		boolean ok = transport.connect(hostname, port, username, password);
		Log.i(TAG, "connect: ?" + ok);
		if (ok) {
			activity.loginOk();
		}
	}

	/**
	 * Each call makes a new handler. Its writes run on the thread of the given looper.
	 */
	public Handler getOutputHandler(Looper looper) {
		return new OutputHandler(looper);
	}

	/**
	 * Only logs the given handler; it is not passed on to the transport.
	 * @param handler The new inputHandler for the current connection
	 */
	public void setInputHandler(Handler handler) {
		if (Debug.SSHService) {
			Log.i(TAG, "setInputHandler " + transport + " " + handler);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Debug.SSHService) {
			Log.i(TAG, "onStartCommand " + this);
		}
		// START_STICKY lets the system recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		if (Debug.SSHService) {
			Log.i(TAG, "onBind " + this);
		}
		return binder;
	}

	static class OutputHandler extends Handler {
		private Looper looper;
		private OutputHandler(Looper looper) {
			super(looper);
			this.looper = looper;
			if (Debug.SSHService) {
				Log.i(TAG, "OutputHandler.konstruktor " + looper);
			}
		}
		@Override
		public void handleMessage(Message msg) {
			try {
				// -4 asks the handler to quit its looper
				if (msg.arg1 == 0xFFFFFFFC && looper != null) {
					this.looper.quit();
					return;
				}
				transport.write(msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
