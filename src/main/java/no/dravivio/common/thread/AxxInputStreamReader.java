package no.dravivio.common.thread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A named daemon thread that keeps reading an input stream and gathers what it reads, until the stream ends.
 */
public class AxxInputStreamReader extends Thread {

    private final InputStream in;

    /* The bytes read since the last reset */
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public AxxInputStreamReader(String name, InputStream in) {
        super(name);
        this.in = in;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = in.read(buf)) != -1;) {
                synchronized (data) {
                    data.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            // the stream is closed: stop reading
        }
    }

    /**
     * @return true when bytes were read since the last reset
     */
    public boolean hasNewData() {
        synchronized (data) {
            return data.size() > 0;
        }
    }

    /**
     * @return the bytes read since the last reset
     */
    public byte[] getData() {
        synchronized (data) {
            return data.toByteArray();
        }
    }

    /**
     * Forget the bytes read so far.
     */
    public void resetReadedData() {
        synchronized (data) {
            data.reset();
        }
    }
}
