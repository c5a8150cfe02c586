package se.valbero.janita;

import android.util.Log;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import se.valbero.janita.android.AnitaAndroid;
import se.valbero.janita.android.Janita;
import se.valbero.janita.android.MainActivity;
import se.valbero.janita.ssh.ConnectionListener;

/**
 * 
 *         A ssh transport uses a jsch library.
 * 
 */
public class SshTransport extends Transport implements ConnectionListener
{

    /** The session for the ssh protocol */
    private Session session;

    /** The SSH channel */
    private Channel channel;

    private String hostname;

    private Thread receiver;

    char[] bytes = new char[5000];

    private InputStream in;

    private BlockingQueue<byte[]> queue;

    /*************************************************************************************************
     * 
     * Typically disconnect from socket is done by servers if client does not send anything within a timeout period.
     * 
     * We handle this by sending a ssh 'ignore' message to the server.
     * 
     */
    private Thread sshCheck;

    private boolean usePassphrase;

    /** The private key path */
    private String keyPath;

    /** the columns of this session */
    private int maxCols;

    /** the rows for this session */
    private int maxRows;

    private Screen screen;

    /** True once the screen is ready to receive data */
    private boolean screenReady;

    boolean loggedout;

    public SshTransport()
    {

        hostname = null;
    }

    public SshTransport(AnitaAndroid androidmain)
    {
        super(androidmain);
        hostname = "hostname";
    }

    @Override
    public void setAnita(AnitaAndroid androidmain)
    {
        System.out.println("setAnita");
        if (androidmain == null)
        {
            return;
        }

        anita = androidmain;

        anita.receive(bytes, buffered);

        screenReady = true;
    }

    /******************************************************************************************************************
     * 
     * Interface method
     * 
     */

    @Override
    public void loadParameterValues()
    {

        env_term = "";

        if (Debug.debug)
            System.out.println("sshtransport.loadParameterValues() " + nlTab + "UnixEnv: " + c_unixenv);

        int macroIndex = c_unixenv.toLowerCase().indexOf("%terminal%");
        if (macroIndex > -1 || c_unixenv.length() == 0)
        {
            env_term = Lists.getTerminal(1);
            // Get the last word in env_term
            StringTokenizer stringTokenizer = new StringTokenizer(env_term);
            int tot = stringTokenizer.countTokens();
            int t = 0;
            while (t < tot - 1)
            {
                stringTokenizer.nextToken();
                t++;
            }
            env_term = stringTokenizer.nextToken();
        } else
        {
            if (c_unixenv.length() != 0)
            {

                int i = 0;
                while (i < (c_unixenv.length() - 5))
                {
                    if (c_unixenv.substring(i, i + 5).equalsIgnoreCase("TERM="))
                    {
                        env_term = c_unixenv.substring(i + 5);
                    }
                    i++;
                }

            }

        }
        if (Debug.debug)
            System.out.println("sshtransport.loadParameterValues() " + nlTab + "env_term: " + env_term);

    }

    String tag = "SSHTransport";

    /**
     * 
     * 
     * Connect to host.
     * 
     * @param hostname
     *            host to connect to
     * 
     * @param port
     *            port on host
     * @return true if connection was successful.
     * @throws UnknownHostException
     *             if specified host is unknown
     * @throws Exception
     *             ..
     * 
     *             Overrides interface method
     * 
     */
    @Override
    public boolean connect(final String hostname, final int port) throws UnknownHostException, Exception
    {

        this.hostname = hostname;

        queue = new ArrayBlockingQueue<byte[]>(5000);
        receiver = new Thread(new Receiver(queue));
        sshCheck = new Thread(new LogoutThread());

        // Create a JSCH session.
        JSch lJsch = new JSch();
        session = lJsch.getSession("user", hostname);

        // The host's key is checked against the one stored at the first connect
        checkHostKey(lJsch, session, filesDir);

        // Connect to the JSCH session with a timeout of 3s.
        try
        {
            session.connect(3000);
        } catch (JSchException e)
        {

            Log.e(tag, "session.connect " + e.getMessage());
            throw e;
        }

        // For this session, use a terminal shell channel.

        channel = session.openChannel("shell");

        // Set the screen size of SSH the same as our screen size.
        ((ChannelShell) channel).setPtyType(env_term, maxCols, maxRows, 0, 0);

        out = channel.getOutputStream();
        hostWriter = new OutExecutor(out);
        in = channel.getInputStream();

        try
        {
            channel.connect(10000);
        } catch (Exception e)
        {
            Log.i(tag, "connect", e);
            session.disconnect();
            throw e;
        }
        if (channel.isConnected())
            connected();

        return true;

    }

    @Override
    public boolean connect(final String hostname, final int port, String username, String password) throws UnknownHostException, Exception
    {

        this.hostname = hostname;

        queue = new ArrayBlockingQueue<byte[]>(5000);
        receiver = new Thread(new Receiver(queue));
        sshCheck = new Thread(new LogoutThread());

        // Create a JSCH session.
        JSch lJsch = new JSch();
        session = lJsch.getSession(username, hostname, port);

        // The host's key is checked against the one stored at the first connect
        checkHostKey(lJsch, session, filesDir);

        // Add an user info to the session.
        
        com.jcraft.jsch.UserInfo lClass = new MyUserInfoWord();
        
        Log.i("BasicEmulatorTag", "connect: pwd set");
        
        ((MyUserInfoWord) lClass).setPassword(password);
        session.setUserInfo(lClass);

        session.setPassword(password);

        // Connect to the JSCH session with a timeout of 10s.
        try
        {
            session.connect(10000);
        } catch (JSchException e)
        {

            Log.e(tag, "session.connect " + e.getMessage());
            throw e;
        }

        // For this session, use a terminal shell channel.

        channel = session.openChannel("shell");

        // Set the screen size of SSH the same as our screen size.
        ((ChannelShell) channel).setPtyType(env_term, maxCols, maxRows, 0, 0);

        out = channel.getOutputStream();
        hostWriter = new OutExecutor(out);
        in = channel.getInputStream();

        try
        {
            channel.connect(10000);
        } catch (Exception e)
        {
            Log.i(tag, "connect", e);
            session.disconnect();
            throw e;
        }
        if (channel.isConnected())
            connected();

        return true;

    }

    /******************************************************************************************************************
     * We now have a stream to receive data from the host determined by the ssh connection.
     * 
     * Overrides interface method
     * 
     */

    int buffered;

    @Override
    public void connected()
    {
        connected = true;
        receiver.start();
        sshCheck.start();
    }

    boolean disconnecedFromHost = true;

    @Override
    public void disconnected()
    {

        if (receiver != null)
        {
            disconnect(1);

        }

    }

    /**
     * Disconnect
     * 
     * 1: disconnected by host, 2: stopped from client, 88: session closed.
     */

    @Override
    public synchronized void disconnect(final int how)
    {

        try
        {
            switch (how)
            {

                case 1:
                    if (disconnecedFromHost == true)
                    {
                        if (Debug.sshDebug)
                            Log.i(tag, "disconnect() -> anita.disconnect(int)");
                        anita.disconnect(how, false);
                    }
                    disconnecedFromHost = true;
                    session.disconnect();
                    break;

                case 2:

                    if (Debug.sshDebug)
                        Log.i(tag, "stopping session from client");

                    disconnecedFromHost = false;

                    session.disconnect();
                    connected = false;
                    return;
                case 88:
                    if (session != null)
                    {
                        session.disconnect();
                    }
                    break;

            }
            nullAll();
        } catch (Exception e)
        {
        }
    }

    private void nullAll()
    {
        loggedout = true;
        connected = false;
        receiver = null;
        sshCheck = null;
        session = null;
    }

    int sent;


    @Override
    public void write(final int b) throws IOException
    {
        if (out != null)
        {
            hostWriter.execute(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        out.write(b);
                        out.flush();
                    } catch (IOException e)
                    {
                        Log.e(tag, "write(final int " + e.getMessage());
                        e.printStackTrace();
                    }
                }

            });
        }
    };

    static class OutExecutor implements Executor
    {
        private static OutputStream out;

        public OutExecutor(OutputStream out)
        {
            OutExecutor.out = out;
        }

        /** One writer thread, so the bytes reach the host in the order they were written */
        private static final Executor writer = Executors.newSingleThreadExecutor();

        @Override
        public void execute(Runnable r)
        {
            writer.execute(r);
        }
    }; Executor hostWriter;
    
    boolean fel;
    
    public void writeBytes(final byte[] b)
    {
        hostWriter.execute(new Runnable()
        {
            public void run()
            {
                if (out == null)
                    return;
                try
                {
                    out.write(b);
                    out.flush();
                } catch (IOException e)
                {

                    Log.e(tag, e.getMessage());
                }

            }
        });

    }

    @Override
    public void write(final byte[] b) throws IOException
    {
        writeBytes(b);
    }

    @Override
    public void write(final String s) throws IOException
    {
        writeBytes(s.getBytes());
    }
    
    
    /********************************************************************************
     * 
     * Sends a binary value to the server
     * 
     */
    public void sendBinaryValue(int nr) throws Exception
    {
    }

    char last = ' ';

    public class Receiver implements Runnable
    {
        int read;

        char[] buffer = new char[5000];

        byte[] incoming = new byte[100000];

        private BlockingQueue<byte[]> queue;

        public Receiver(BlockingQueue<byte[]> queue)
        {
            this.queue = queue;
        }

        public void run()
        {

            try
            {

                while (connected)
                {
                    while ((read = in.read(incoming)) > 0)
                    {

                        if (!screenReady)
                        {
                            if (buffered + read > bytes.length)
                                bytes = Arrays.copyOf(bytes, 2 * (buffered + read));
                            for (int t = 0; t < read; t++)
                            {
                                bytes[buffered++] = (char) (incoming[t] & 0xff);
                            }
                        }

                        else
                        {
                            char[] cb = new char[read];
                            for (int t = 0; t < read; t++)
                            {
                                // Convert signed byte from jsch
                                cb[t] = (char) (incoming[t] & 0xff);

                            }
                            anita.receive(cb, read);
                        }

                    }
                    if (channel.isClosed())
                    {
                        if (in.available() > 0)
                        {

                            System.out.println("continue");
                            continue;

                        }

                        // client has disconnected from host. We return from this run leaving this emulator
                        break;
                    }
                }
                disconnected();
            } catch (Exception e)
            {
                Log.i(tag, "Exception i receiver " + e);
                e.printStackTrace();

            }

        }

    }

    /*****************************************************************************************
     * 
     * This thread stays alive until session is disconnected.
     * 
     * It is started when connected to host
     * 
     */
    public class LogoutThread implements Runnable
    {

        public void run()
        {

            if (Debug.sshDebug)
                Log.i(tag, "startar logoutthread");
            while (session != null && session.isConnected())
            {
                if (Debug.sshDebug)
                    Log.i(tag, "logoutThread kollar");
                try
                {
                    Thread.sleep(15000);
                } catch (InterruptedException e)
                {
                }
                try
                {
                    if (session != null)
                    {
                        session.sendIgnore();
                    }
                } catch (IOException e)
                {
                    Log.e(tag, Log.getStackTraceString(e));
                } catch (Exception e)
                {
                    Log.e(tag, Log.getStackTraceString(e));
                }
            }
            if (Debug.sshDebug)
                Log.i(tag, "logoutThread leaving");

        }
    }

    String nlTab = "\r\n\t";

    public String getKeyPath()
    {
        return keyPath;
    }

    public void setKeyPath(String keyPath)
    {
        this.keyPath = keyPath;
    }

    public boolean isUsePassphrase()
    {
        return usePassphrase;
    }

    public void setUsePassphrase(boolean usePassphrase)
    {
        this.usePassphrase = usePassphrase;
    }

    @Override
    public boolean isDoHostNAWS()
    {
        return true;
    }

    public void setEnvironmentTerm(String term)
    {
        Log.i(MainActivity.TAG, "SSHTransport setting term " + term);
        env_term = term;
    }

    /**
     * The screen size was changed. Now update the size for this session.
     * 
     * Overrides interface method
     */
    @Override
    public void requestTerminalWindowChange(int width, int height)
    {
        setMaxRows(height);
        setMaxCols(width);

        ((ChannelShell) channel).setPtySize(width, height, 0, 0);
    }

    @Override
    public OutputStream getOut()
    {
        return out;
    }

    public int curWidth = 0;
    public int curHeight = 0;

    public Screen getScreen()
    {
        return screen;
    }

    public void setScreen(Screen screen)
    {
        this.screen = screen;
    }

    public void setScreensize(int width, int height)
    {
        maxRows = height;
        maxCols = width;
    }

    /** The folder of the known_hosts file, the app's files */
    private File filesDir;

    public void setFilesDir(File filesDir)
    {
        this.filesDir = filesDir;
    }

    /**
     * Trust on first use: the first key that a host shows is stored in known_hosts in the given
     * folder, and a later connect to that host refuses any other key. JSch has no "accept-new",
     * so a host with no stored key is taken with "no" and a known one checked with "yes".
     */
    public static void checkHostKey(JSch jsch, Session session, File dir) throws JSchException, IOException
    {
        File knownHosts = new File(dir, "known_hosts");
        knownHosts.createNewFile();
        jsch.setKnownHosts(knownHosts.getPath());
        String host = session.getPort() == 22 ? session.getHost() : "[" + session.getHost() + "]:" + session.getPort();
        session.setConfig("StrictHostKeyChecking", jsch.getHostKeyRepository().getHostKey(host, null).length == 0 ? "no" : "yes");
    }

    public static class MyUserInfoWord implements UserInfo, UIKeyboardInteractive
    {

        String passwd;

        public String getPassword()
        {
            return passwd;
        }

        public void setPassword(String passwd)
        {
            this.passwd = passwd;
        }

        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo)
        {
            return new String[]{passwd};
        }

        public String getPassphrase()
        {
            return null;
        }

        public boolean promptPassphrase(String message)
        {
            return true;
        }

        public boolean promptPassword(String message)
        {
            return true;
        }

        public boolean promptYesNo(String message)
        {
            return true;
        }

        public void showMessage(String message)
        {

        }

    }

    public static class MyUserInfoPhrase implements UserInfo, UIKeyboardInteractive
    {

        String passphrase;

        public MyUserInfoPhrase(String passphrase)
        {
            this.passphrase = passphrase;
        }

        public String getPassphrase()
        {
            return passphrase;
        }

        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo)
        {
            return new String[]{passphrase};
        }

        public String getPassword()
        {
            return null;
        }

        public boolean promptPassphrase(String message)
        {
            return true;
        }

        public boolean promptPassword(String message)
        {
            return true;
        }

        public boolean promptYesNo(String message)
        {
            return true;
        }

        public void showMessage(String message)
        {

        }

    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public void setMaxRows(int maxRows)
    {
        this.maxRows = maxRows;
    }

    public int getMaxCols()
    {
        return maxCols;
    }

    public void setMaxCols(int maxCols)
    {
        this.maxCols = maxCols;
    }

    public void init(Janita janita)
    {}

};
