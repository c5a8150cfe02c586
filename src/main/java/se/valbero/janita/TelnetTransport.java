/*
 * Speaks Telnet over a plain TCP socket for the terminal. A Receiver thread reads the host's bytes
 * and strips out commands through a small state machine. negotiate and subnegotiation answer the
 * host's option requests, and the remaining data goes to the activity, held in pending until
 * setAnita is called. Outgoing data is IAC-escaped and queued on one writer thread, while
 * negotiation replies leave from the receiver thread; both end in the synchronized sendRaw, so
 * their bytes never interleave. disconnect closes the socket, which also ends the Receiver.
 */
package se.valbero.janita;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.valbero.janita.android.AnitaAndroid;

/**
 * A Telnet transport on a plain socket. It answers the options that telopts_impl marks (ECHO,
 * SGA, TTYPE, NAWS), refuses the others, doubles IAC in the data it sends, and hands what the
 * host sends to the terminal through anita.receive.
 */
public class TelnetTransport extends Transport {

	private static final int TTYPE_IS = 0;
	private static final int TTYPE_SEND = 1;

	private Socket socket;
	private InputStream in;
	private int maxCols = 80;
	private int maxRows = 24;

	/** Options this side has agreed to perform (WILL sent) and the host to perform (DO sent) */
	private final boolean[] local = new boolean[256];
	private final boolean[] remote = new boolean[256];

	/** Data received before the terminal is ready */
	private final StringBuilder pending = new StringBuilder();
	private boolean disconnectedFromHost = true;
	/**
	 * Static, so one thread serves every instance and writes leave in the order write was called.
	 */
	private static final ExecutorService writer = Executors.newSingleThreadExecutor();

	String tag = "TelnetTransport";

	public TelnetTransport() {
	}

	public void setScreensize(int width, int height) {
		maxCols = width;
		maxRows = height;
	}

	public void setEnvironmentTerm(String term) {
		env_term = term;
	}

	@Override
	public boolean connect(String hostname, int port) throws Exception {
		socket = new Socket();
		socket.setOOBInline(true);
		socket.connect(new InetSocketAddress(hostname, port), 10000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		connected = true;
		// Started only after in and out are set, since the Receiver writes negotiation replies to
		// out at once.
		new Thread(new Receiver()).start();
		return true;
	}

	/** Telnet has no login of its own: user and password are given by automatic login */
	@Override
	public boolean connect(String hostname, int port, String user, String password) throws Exception {
		return connect(hostname, port);
	}

	@Override
	public void setAnita(AnitaAndroid anita) {
		if (anita == null) return;
		// Holds the same lock as deliver. Either deliver sees anita set and passes its chunk on,
		// or it appends to pending before this flush, so data received before the activity was
		// ready is neither lost nor reordered.
		synchronized (pending) {
			this.anita = anita;
			if (pending.length() > 0) {
				char[] data = pending.toString().toCharArray();
				pending.setLength(0);
				anita.receive(data, data.length);
			}
		}
	}

	private void deliver(char[] data, int len) {
		if (len == 0) return;
		synchronized (pending) {
			if (anita == null) {
				pending.append(data, 0, len);
				return;
			}
		}
		anita.receive(data, len);
	}

	class Receiver implements Runnable {
		public void run() {
			byte[] buf = new byte[8192];
			char[] data = new char[8192];
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			// In state 0 bytes are plain data, and IAC means an IAC was just read. WILL means one
			// of the four verbs was read and the option byte comes next, SB collects
			// subnegotiation bytes into sb, and SE means an IAC was read inside a subnegotiation.
			// The command codes serve as state labels, which works because they differ from 0 and
			// from each other.
			int state = 0, verb = 0, n;
			try {
				while ((n = in.read(buf)) > 0) {
					int len = 0;
					for (int i = 0; i < n; i++) {
						int b = buf[i] & 0xff;
						switch (state) {
							case 0:
								if (b == IAC) state = IAC;
								else data[len++] = (char) b;
								break;
							case IAC:
								state = 0;
								// A doubled IAC is one data byte: IAC IAC 0x41 gives the chars 255
								// and 'A'. Commands other than the verbs and SB are dropped.
								if (b == IAC) data[len++] = (char) b;
								else if (b >= WILL && b <= DONT) {
									verb = b;
									state = WILL;
								} else if (b == SB) {
									sb.reset();
									state = SB;
								}
								break;
							case WILL:
								negotiate(verb, b);
								state = 0;
								break;
							case SB:
								if (b == IAC) state = SE;
								else sb.write(b);
								break;
							// Inside a subnegotiation IAC SE ends it and IAC IAC keeps one 255 in
							// sb. IAC followed by any other byte drops both bytes and goes on
							// collecting.
							case SE:
								if (b == SE) {
									subnegotiation(sb.toByteArray());
									state = 0;
								} else {
									if (b == IAC) sb.write(b);
									state = SB;
								}
								break;
						}
					}
					deliver(data, len);
				}
			} catch (IOException e) {
				Log.i(tag, "receiver: " + e.getMessage());
			}
			connected = false;
			disconnect(1);
		}
	}

	private static boolean implemented(int opt) {
		return opt < telopts_impl.length && telopts_impl[opt];
	}

	/** Answers one option request, only when it changes the option's state */
	synchronized void negotiate(int verb, int opt) throws IOException {
		switch (verb) {
			case DO:
				// ECHO is left to the host, which is accepted under WILL, so this side never
				// agrees to echo. For NAWS the size goes out on every DO, even when the option was
				// already on.
				if (implemented(opt) && opt != TELOPT_ECHO) {
					if (!local[opt]) {
						local[opt] = true;
						send(IAC, WILL, opt);
					}
					if (opt == TELOPT_NAWS) sendWindowSize();
				} else if (!local[opt]) {
					send(IAC, WONT, opt);
				}
				break;
			case DONT:
				if (local[opt]) {
					local[opt] = false;
					send(IAC, WONT, opt);
				}
				break;
			case WILL:
				if (opt == TELOPT_ECHO || opt == TELOPT_SGA) {
					if (!remote[opt]) {
						remote[opt] = true;
						send(IAC, DO, opt);
					}
				} else {
					send(IAC, DONT, opt);
				}
				break;
			case WONT:
				if (remote[opt]) {
					remote[opt] = false;
					send(IAC, DONT, opt);
				}
				break;
		}
	}

	void subnegotiation(byte[] sb) throws IOException {
		if (sb.length >= 2 && sb[0] == TELOPT_TTYPE && sb[1] == TTYPE_SEND) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(new byte[]{(byte) IAC, (byte) SB, TELOPT_TTYPE, TTYPE_IS});
			b.write(env_term.toUpperCase().getBytes(StandardCharsets.US_ASCII));
			b.write(new byte[]{(byte) IAC, (byte) SE});
			sendRaw(b.toByteArray());
		}
	}

	private void sendWindowSize() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[]{(byte) IAC, (byte) SB, TELOPT_NAWS});
		// Width, then height, each as two bytes with the high byte first: 80 by 24 goes out as 0
		// 80 0 24. write(int) keeps only the low 8 bits, so maxCols alone gives the low byte.
		for (int v : new int[]{maxCols >> 8, maxCols, maxRows >> 8, maxRows}) {
			b.write(v);
			if ((v & 0xff) == IAC) b.write(IAC);
		}
		b.write(new byte[]{(byte) IAC, (byte) SE});
		sendRaw(b.toByteArray());
	}

	private void send(int... bytes) throws IOException {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
		sendRaw(b);
	}

	/**
	 * Does nothing before connect has set out.
	 */
	private synchronized void sendRaw(byte[] b) throws IOException {
		if (out == null) return;
		out.write(b);
		out.flush();
	}

	/** Doubles every IAC byte of the data */
	static byte[] escape(byte[] data) {
		ByteArrayOutputStream b = new ByteArrayOutputStream(data.length + 8);
		for (byte d : data) {
			b.write(d);
			// 0x41 0xFF becomes 0x41 0xFF 0xFF, so the host reads 255 as data rather than as a
			// command.
			if ((d & 0xff) == IAC) b.write(d);
		}
		return b.toByteArray();
	}

	@Override
	public void write(int n) throws IOException {
		write(new byte[]{(byte) n});
	}

	@Override
	public void write(String s) throws IOException {
		write(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Data goes out on one writer thread (the caller may be the UI thread), in order */
	@Override
	public void write(byte[] bytes) throws IOException {
		writer.execute(() -> {
			try {
				sendRaw(escape(bytes));
			} catch (IOException e) {
				Log.i(tag, "write: " + e.getMessage());
			}
		});
	}

	/**
	 * 1: disconnected by host, 2: stopped from client.
	 */
	@Override
	public synchronized void disconnect(int how) {
		// The client stop is recorded first, so the disconnect(1) that the Receiver makes after
		// the close is not reported as the host hanging up.
		if (how == 2) disconnectedFromHost = false;
		connected = false;
		try {
			if (socket != null) socket.close();
		} catch (IOException ignored) {
		}
		socket = null;
		if (how == 1 && disconnectedFromHost && anita != null) anita.disconnect(how, false);
	}

	/** The screen size changed: tell the host when it asked for NAWS */
	@Override
	public void requestTerminalWindowChange(int width, int height) throws Exception {
		setScreensize(width, height);
		if (local[TELOPT_NAWS]) sendWindowSize();
	}
}
