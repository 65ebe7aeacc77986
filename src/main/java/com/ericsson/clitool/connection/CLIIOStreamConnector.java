package com.ericsson.clitool.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.dravivio.common.Logger;

/**
 * Copies an input stream to an output stream on a named daemon thread. Each chunk read is written and flushed,
 * then handed to the listeners; the listeners hear when the input stream ends.
 */
public class CLIIOStreamConnector {

    /**
     * Listener of a connector: told of each chunk transfered and of the end of the input stream.
     */
    public interface IOStreamConnectorListener {
        void connectorClosed(CLIIOStreamConnector connector);

        void dataTransfered(byte[] data, int len);
    }

    private static final Logger logger = Logger.getLogger();

    private InputStream in;
    private OutputStream out;
    private Thread thread;
    private volatile boolean closed = false;
    private int readTimeout = 0;
    private final List<IOStreamConnectorListener> listeners = new CopyOnWriteArrayList<IOStreamConnectorListener>();

    public CLIIOStreamConnector() {
    }

    /**
     * Start copying in to out on a new thread.
     * @param in the stream to read
     * @param out the stream to write
     * @param threadName name of the copying thread
     */
    public void connect(InputStream in, OutputStream out, String threadName) {
        this.in = in;
        this.out = out;
        closed = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                transfer();
            }
        }, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * After a chunk has arrived, wait up to this many milliseconds of quiet for more bytes to join it, so that a
     * reply written at once is handed on whole.
     * @param ms time in milliseconds, 0 for no wait
     */
    public void setReadTimeout(int ms) {
        readTimeout = ms;
    }

    public void addListener(IOStreamConnectorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IOStreamConnectorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stop the copying thread. The input stream is left open (the terminal keeps it for the next connection) and
     * no listener is called any more.
     */
    public void close() {
        closed = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public OutputStream getOut() {
        return out;
    }

    private void transfer() {
        byte[] buf = new byte[32768];
        try {
            while (!closed) {
                // block for the first byte only, then take what is there
                int b = in.read();
                if (b == -1 || closed) {
                    break;
                }
                buf[0] = (byte) b;
                int len = gather(buf, 1);
                out.write(buf, 0, len);
                out.flush();
                if (closed) {
                    break;
                }
                byte[] data = Arrays.copyOf(buf, len);
                for (IOStreamConnectorListener l : listeners) {
                    l.dataTransfered(data, len);
                }
            }
        } catch (IOException e) {
            // an interrupted read when closed, else the stream is gone
            logger.debug(e);
        }
        if (!closed) {
            for (IOStreamConnectorListener l : listeners) {
                l.connectorClosed(this);
            }
        }
    }

    /* Read the bytes available, and those arriving within readTimeout of quiet, after buf[0..len) */
    private int gather(byte[] buf, int len) throws IOException {
        long deadline = System.currentTimeMillis() + readTimeout;
        while (len < buf.length && !closed) {
            int n = in.available();
            if (n > 0) {
                int r = in.read(buf, len, Math.min(n, buf.length - len));
                if (r <= 0) {
                    break;
                }
                len += r;
                deadline = System.currentTimeMillis() + readTimeout;
            } else if (System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    break;
                }
            } else {
                break;
            }
        }
        return len;
    }
}
