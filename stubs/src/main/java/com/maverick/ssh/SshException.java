/* Stand-in for the Maverick SSH library: declarations only; no licence passes its check. */
package com.maverick.ssh;

public class SshException extends Exception {
    private static final long serialVersionUID = 1L;

    public SshException(String message) {
        super(message);
    }
}
