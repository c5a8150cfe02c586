package se.valbero.janita;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import se.valbero.janita.android.AnitaAndroid;

public abstract class Transport {
	
	public boolean connected = false;
	/** Output stream to transport */
	protected OutputStream out;
	
    /** Flag for local file transfer mode */
    protected boolean fileTransfer;
    
	/**
	 * Backs isRunWindowsProgram and setRunWindowsProgram despite the different name.
	 */
	protected boolean runApplication;
	/** Environment variable to be set */
    protected String env_term="";  
	
	boolean c_ssh;
	boolean c_ssl;
	boolean c_unixenvenable;
	String c_unixenv;
	protected AnitaAndroid anita;
	
	String tag = "TransportTag";
	
	public Transport (){
		
	}
	
	public Transport(AnitaAndroid anita){
		this.anita = anita;
	}
	
	protected String getEnvironment(){
		return env_term;
	}
	
	public void setOut(OutputStream out){
		this.out = out;
	}
	public OutputStream getOut() {
		return out;
	}
	

	public boolean isFileTransfer() {
		return fileTransfer;
	}
	public void setFileTransfer(boolean fileTransfer) {
		this.fileTransfer = fileTransfer;
	}
	
	public boolean isRunWindowsProgram() {
		return runApplication;
	}
	public void setRunWindowsProgram(boolean runApplication) {
		this.runApplication = runApplication;
	}

	public void setAnita(AnitaAndroid anita) {
		this.anita = anita;
	}
	public AnitaAndroid getAnita() {
		return anita;
	}

    
    /** Handshake host or window size changes - override when necessary*/
    public boolean isDoHostNAWS(){
    	// Default is to negotiate window size. Override to return false to skip it.
    	return true;
    }
    


	/** Telnet commands */
    static final int TELCMD_FIRST = 236;
    /**
     * Command codes 236..255. IAC (255) prefixes every command in the data stream, so a literal
     * 255 data byte is sent doubled.
     */
    static final int xEOF = 236;
    static final int SUSP = 237;
    static final int ABORT = 238;
	static final int EOR = 239;
	static final int SE  = 240;
	static final int NOP = 241;
	static final int DM  = 242;
	/**
	 * SYNC is an alias for DM, not a separate code.
	 */
	static final int SYNC = DM;
	static final int BREAK = 243;
	static final int IP  = 244;
	static final int AO  = 245;
	static final int AYT = 246;
	static final int EC  = 247;
	static final int EL  = 248;
	static final int GA  = 249;
	static final int SB  = 250;
	static final int WILL  = 251;
	static final int WONT  = 252;
	static final int DO  = 253;
	static final int DONT = 254;
	static final int IAC = 255;
	static final int TELCMD_LAST = 255;
	static final boolean debug = false;

	/** Telnet options */
	static final int TELOPT_FIRST = 0;
	/**
	 * Option codes never overlap the 236..255 command range. getTelnetOption relies on this to
	 * name both in one switch.
	 */
	static final int TELOPT_BINARY = 0;
	static final int TELOPT_ECHO = 1;
	static final int TELOPT_SGA = 3;
	static final int TELOPT_NAMS = 4;
	static final int TELOPT_TTYPE = 24;
	static final int TELOPT_NAWS = 31;
	static final int TELOPT_ENCRYPT = 38;
	static final int TELOPT_NEW_ENVIRON = 39;
	/**
	 * telopts_impl has 41 entries (0..40) and is true only for ECHO, SGA, TTYPE and NAWS. Indexing
	 * it with an option above 40 throws.
	 */
	static final int TELOPT_LAST = 39;

	/** Telnet options implemented, indexed by option number */
	static final boolean telopts_impl[] = {
		false, true, false, true, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false, false, false, false, true, false,
		false, false, false, false, false, true, false, false, false, false, false, false, false, false, false
	};
	
	
	

	static public String getTelnetOption(int opt){
		// Returns null for any value not listed, so callers that print the result must handle
		// null.
		switch (opt){
			case SB: return "SB";
			case WILL : return "WILL";
			case WONT : return "WONT";
			case DONT : return "DONT";
			case DO : return "DO";
			case IAC : return "IAC";
			case SE : return "SE";
			
			case TELOPT_TTYPE : return "TERMINAL_TYPE";
			case TELOPT_SGA	: return "SGA";
			case TELOPT_NAMS : return "NAMS";
			case TELOPT_ENCRYPT : return "ENCRYPT";
			case TELOPT_NEW_ENVIRON : return "NEW-ENVIRON";
			case TELOPT_NAWS : return "NAWS";
			case TELOPT_ECHO : return "GO_AHEAD";
			// 32 and 35 have no named constants in this class.
			case 32 : return "TSPEED";
			case 35 : return "XDISPLOC";
		}
		return null;
	}
	
    /** Initialise transport - override when necessary*/
    public void loadParameterValues(){
    	
    }
    /** Establish a character connection to a server using telnet protocol */
    public boolean connect(String hostname, int port) throws Exception{
		// The base connect methods only log and return false. A subclass overrides the ones its
		// protocol supports.
		android.util.Log.i(tag, "connect(String, int");
    	return false;
    }
    
    /** Establish a SSH connection to a server using password "auth method" authentication */
    public boolean connect(String hostname, String username, int port, String password, File keyFile) throws Exception{
		android.util.Log.i(tag, "connect(String, String, int, String, File");
    	return false;
    }

    /** Establish a SSH connection to a server using public/private "auth method" authentication */
    public boolean connect(String hostname, String username, File fprivkey) throws Exception{
		android.util.Log.i(tag, "connect(String, String, File");
    	return false;
    }


    /** Establish a character connection to a server using telnet protocol */
    public boolean connect(String hostname, int port, String termtype, String display) throws Exception{
		android.util.Log.i(tag, "connect(String, int");
    	return false;
    }
    
    
    /** Disconnect from server */
    public abstract void disconnect(int reason);
    
	/** Send data to a server */
    public abstract void write(int n) throws IOException;
    
	/** Send bytes to a server */
    public void write(int bytes[]) throws IOException {};
     
	/** Send a string to a server */
    public abstract void write(String s) throws IOException;
        
	/** Send bytes to a server */
    public abstract void write(byte[] bytes) throws IOException;
    
	/** Set trace logging of connection */
    public void setTracing(boolean state){
    	
    }

	/** Enable or disable trace logging to file */
    public void setTracePath(String path){
    	
    };
	/** Tell server that the window to run the program has changed size */
    public abstract void requestTerminalWindowChange(int height, int width) throws Exception;


}
