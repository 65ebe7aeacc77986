package no.dravivio.ssh.client;

import com.maverick.ssh.HostKeyVerification;
import com.maverick.ssh.LicenseManager;
import com.maverick.ssh.PseudoTerminalModes;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshSession;
import com.maverick.ssh.SshTransport;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh1.Ssh1Context;
import com.sshtools.net.SocketTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.TimeoutException;

import no.dravivio.common.thread.AxxInputStreamReader;

/**
 * A simple SSH client which connects to the target using the provided host, port and user.
 * 
 * The SSH library's product license is registered when the instance is created.
 */
public class EmbeddedSshClient {

    /* The console line break */
    private static final String endLine = "\n";
    
    /* Output to the host. */
    private OutputStream out;
    
    /* Input from the host. */
    private InputStream in;
    
    /* Reader for the input stream */
    private AxxInputStreamReader reader;
    
    /* The SSH client */
    private SshClient client;
    
    /* The SSH session. */
    private SshSession session;

    /**
     * This runs once, through the singleton constructor, before any connector is used.
     */
    private static void addLicense() {
        // Product license text for the SSH library
        String license = "LICENSE_TEXT_PLACEHOLDER";
        LicenseManager.addLicense(license);
    }

    /* The EmbeddedSshClient instance. */
    private final static EmbeddedSshClient instance = new EmbeddedSshClient();

    /**
     * The constructor is private so the license is registered exactly once, when the class
     * initialises.
     */
    private EmbeddedSshClient() {
        // Load SSH jar license
        addLicense();
    }
    
    /**
     * Get the EmbeddedSshClient instance.
     * @return EmbeddedSshClient instance.
     */
    public static EmbeddedSshClient getInstance() {
        return instance;
    }

    /**
     * This transport limits only how long the TCP connect may take, using the timeout given to
     * connect.
     */
    private class ConnectionFailTimeLimitSocketTransport extends SocketTransport {
        
        private int timeout;
        
        public ConnectionFailTimeLimitSocketTransport(String host, int port, int timeout) throws IOException {
            super(host, port);
            this.timeout = timeout;
        }
        
        @Override
        public void connect(SocketAddress endpoint) throws IOException {
            // The timeout is passed to Socket.connect in milliseconds.
            super.connect(endpoint, this.timeout);
        }
        
        @Override
        public void bind(SocketAddress address) throws IOException {
            // The requested address is ignored. The socket binds to the IPv6 wildcard with port 0,
            // so the system picks the local port.
            super.bind(new InetSocketAddress(InetAddress.getByName("::0"), 0));
        }
    }
    
    /**
     * Connect to SSH server.
     * @param host Host to connect to.
     * @param user SSH user to authenticate on host. 
     * @param port Port used to connect to host.
     * @param timeout Connection timeout.
     * @throws Exception Throws an exception if the connection or shell start failed.
     */
    public void connect(String host, String user, int port, int timeout) throws Exception {
        SshConnector connector = SshConnector.getInstance();
        
        // SSH1 protocol context with cipher type 2
        Ssh1Context context = (Ssh1Context)connector.getContext(1);
        context.setCipherType(2);
        
        // IgnoreHostVerification accepts every host key, so the connection never stops on an
        // unknown or changed key.
        connector.setKnownHosts(new IgnoreHostVerification());
        
        SshTransport sshTransport = new ConnectionFailTimeLimitSocketTransport(host, port, timeout);

        client = connector.connect(sshTransport, user);
        
        // When authentication did not complete, this returns without an error and leaves session,
        // out, in and reader unset. Later sends and reads then have nothing to use.
        if (client.isAuthenticated()) {
            session = client.openSessionChannel();
            PseudoTerminalModes pty = new PseudoTerminalModes(client);  
            // Echo is off so replies do not repeat the command just sent.
            pty.setTerminalMode(PseudoTerminalModes.ECHO, false);  
            // The terminal is vt100, 80 columns by 24 rows. The pixel size is 0, which leaves it
            // unspecified.
            session.requestPseudoTerminal("vt100", 80, 24, 0, 0, pty);
            if(!session.startShell()) {
                throw new Exception("SSH session failed to start a shell");
            }
            out = session.getOutputStream();
            in = session.getInputStream();
            if(in!=null) {
                // reader stays null when the session gives no input stream.
                reader = new AxxInputStreamReader("SSH reader", in);
            }
        }
    }

    private class IgnoreHostVerification implements HostKeyVerification {

        @Override
        public boolean verifyHost(String host, SshPublicKey pk)
                throws SshException {
            return true;
        }
        
    }

    /**
     * Send a command to the host.
     * @param command Command to send.
     * @throws IOException Throw this exception if send command failed.
     */
    public void sendCommand(String command) throws IOException {
        // Null or empty commands send nothing, not even a bare line break.
        if(command==null || command.length()==0) {
            return;
        }
        // Each command is ended with "\n" and sent as UTF-8 bytes. Flushing pushes it out
        // immediately.
        String fullCommand = command+endLine;
        out.write(fullCommand.getBytes(Charset.forName("UTF-8")));
        out.flush();
    }

    /**
     * Connect and get reply from SSH server.
     * @param host Host to connect.
     * @param user SSH user.
     * @param port SSH port.
     * @param timeout Timeout
     * @param keep_reading_time The time to keep reading once data has arrived.
     * @return The server's reply after connecting.
     * @throws Exception Connection exception.
     */
    public String connectAndGetReply(String host, String user, int port, int timeout, int keep_reading_time) throws Exception {
        connect(host, user, port, timeout);
        return getResponse(timeout, keep_reading_time);
    }
    
    /**
     * Send a command to CLIs host and wait for the reply.
     *
     * @param command The command to execute
     * @param timeout The timeout for the command's response.
     * @param keep_reading_time The time we wait a little more until we read all response, in order to be sure we have read all response.
     * @return The response from CLIs hosts. 
     * @throws Exception Throws an exception if anything went wrong.
     */
    public String sendCommandAndGetResponse(String command, int timeout, int keep_reading_time) throws Exception {
        // Data is cleared before sending, so the reply does not include output from earlier
        // commands.
        reader.resetReadedData();
        sendCommand(command);

        return getResponse(timeout, keep_reading_time);
    }
    
    /**
     * Polls every 100 ms until data appears or timeout ms pass. With a timeout of 5000 that is
     * about 50 checks. After the first data arrives, it waits keep_reading_time more so the rest
     * of the reply can arrive. That wait is not counted against the timeout.
     */
    public String getResponse(int timeout, int keep_reading_time) throws Exception {
        long start = System.currentTimeMillis();
        long usedTime = 0;
        byte[] data = null;

        do {
            if (reader.hasNewData()) { // We have command response.
                try {
                    Thread.sleep(keep_reading_time);
                } catch (InterruptedException e) {
                    throw e;
                }
                data = reader.getData();
                break;
            }
            
            // We don't have new data, wait a little to check next time
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw e;
            }
            usedTime = System.currentTimeMillis() - start;
        } while (usedTime < timeout);

        if (usedTime >= timeout) {
            throw new TimeoutException("get response timeout!");
        }

        // Get result string
        if (data == null || data.length == 0) {
            // Returns null when no bytes were collected.
            return null;
        }
        String result = null;
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //Should not happen for utf8
        }

        return result;

    }

    /**
     * Disconnect from SSH server. 
     */
    public void disconnect() {
        // This does nothing when never connected or already disconnected.
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }
}
