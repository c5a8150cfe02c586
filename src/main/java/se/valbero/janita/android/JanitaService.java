/*
 * Base for a service that cannot be bound, since onBind returns null; subclasses implement
 * connect, taking host, port, credentials, terminal size and terminal code for a MainActivity.
 */
package se.valbero.janita.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.UnknownHostException;

public abstract class JanitaService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void connect(MainActivity activity, String hostname, int port, String username, String password,
                                 int rows, int columns, int terminal) throws UnknownHostException, Exception;
}
