package se.valbero.janita.android;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.net.UnknownHostException;

import se.valbero.janita.Debug;
import se.valbero.janita.TelnetTransport;

public class TelnetService extends JanitaService {

    static String tag = "TelnetService";
    /**
     * Static, so one transport is shared by every service instance and outlives any of them until
     * onDestroy clears it.
     */
    private static TelnetTransport transport;


    /** Om servicen är startad */
    static boolean running;
    /** Binder är konstant */
    private final LocalBinder<TelnetService> binder = new LocalBinder<>(this);


    /** Setas som arg i konstruktor */
    private Handler inputHandler;

    /**
     * @return  transporten
     */
    public TelnetTransport getTransport() {
        return transport;
    }

    /**
     * Konstruktor
     *
     * @param inputHandler
     */
    public TelnetService(Handler inputHandler) {
        this.inputHandler = inputHandler;
        if (Debug.TelnetService) Log.i(tag, "Konstruktor, inputHandler: " + this.inputHandler);
    }

    /**
     * Android creates services itself through this no-argument constructor, so inputHandler stays
     * null on that path.
     */
    public TelnetService() {
        super();
    }

    @Override
    public void onCreate() {

        if (Debug.TelnetService) Log.i(tag, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy()  {
        if (Debug.TelnetService) Log.i(tag, "onDestroy");
        if (transport != null) {
            if (Debug.TelnetService) Log.i(tag, "stoppar Telnet från TelnetService");
            transport.disconnect(Janita.DISCONNECTED_FROM_CLIENT);
        }
        // Stopped from the client, then cleared so the next connect builds a fresh TelnetTransport.
        transport = null;
        running = false;
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        if (Debug.TelnetService) Log.i(tag, "onRebind");
        super.onRebind(intent);
    }

    /**
     * @return  server running state
     */
    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        TelnetService.running = running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Debug.TelnetService) Log.i(tag, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public static void setTransport(TelnetTransport transport) {
        TelnetService.transport = transport;
    }

    /**
     * Skapar transporten vid behov, ställer in skärmstorlek och terminaltyp
     * och ansluter. Vid lyckad anslutning meddelas aktiviteten.
     */
    @Override
    public void connect(MainActivity activity, String hostName, int port, String userName, String password, int rows, int columns, int prefTerminal) throws UnknownHostException, Exception {
        // A new transport for each connect; screen size and terminal type are applied to it
        // before connecting.
        transport = new TelnetTransport();
        transport.setScreensize(columns, rows);
        String term = Enums.Terminal.getTerminal(prefTerminal).getTerm();
        transport.setEnvironmentTerm(term);
        Log.i(tag, " ansluter port nr " + port);
        boolean connected =  transport.connect(hostName, port, userName, password);
         Log.i(tag, "ansluten " + connected);
		if (connected) {
            if (Debug.TelnetService) Log.i(tag, "connected");
            // The activity hears only of success; a false result returns silently, and failures
            // reach the caller as exceptions.
            activity.loginOk();
        }
    }



}
