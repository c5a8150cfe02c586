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

    public abstract void connect(MainActivity activity, String protocol, int port, String hostname, String username,
                                 int cols, int rows, int colourType) throws UnknownHostException, Exception;
}
