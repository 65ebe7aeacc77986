package com.ericsson.clitool.help;

import java.net.DatagramSocket;
import java.net.SocketException;

public class SocketUtil {

    private SocketUtil() {

    }

    /**
     * Find a random port.
     * 
     * @return the socket port.
     * @throws SocketException
     */
    public static int getRandomPort() throws SocketException {
        DatagramSocket socket = new DatagramSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
