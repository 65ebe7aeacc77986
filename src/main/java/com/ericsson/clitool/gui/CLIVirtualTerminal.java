/*
 * Builds a Swing terminal panel around an ANSI terminal emulation and wires it to a remote
 * resource's streams. The constructor nests four border-layout panels so add-on components can sit
 * on the edges of any ring, and init places the display in the innermost one. connect accepts only
 * a TerminalProtocolTranport. It then starts, on the event dispatch thread, one connector that
 * pumps remote output into the emulation, an optional one for the error stream, and one that pumps
 * emulation input back out. Connection, title, resize and data events go to registered session
 * listeners, and the close of a receive connector tears the session down through disconnect.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.connection.CLIIOStreamConnector;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.emulation.TerminalEmulation;
import com.sshtools.terminal.emulation.TerminalEmulationListener;
import com.sshtools.terminal.emulation.TerminalOutputStream;
import com.sshtools.terminal.emulation.VDUColor;
import com.sshtools.terminal.emulation.VDUDisplay;
import com.sshtools.terminal.vt.TerminalProtocolTranport;
import com.sshtools.terminal.vt.TerminalUtil;
import com.sshtools.terminal.vt.VirtualTerminalComponent;
import com.sshtools.terminal.vt.VirtualTerminalListener;
import com.sshtools.terminal.vt.commonawt.CommonAWTVirtualTerminal;
import com.sshtools.terminal.vt.commonawt.CommonAWTVirtualTerminalComponent;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.VirtualSessionManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Swing panel hosting a terminal display inside nested border-layout rings,
 * connected to a resource through a {@link TerminalProtocolTranport}.
 */
public class CLIVirtualTerminal extends JPanel implements CommonAWTVirtualTerminal {
    private static final long serialVersionUID = 7464603193349200606L;

    /**
     * Number of nested panels; valid ring indices for addVirtualTerminalComponent are 0 to
     * RING_COUNT - 1.
     */
    static final int RING_COUNT = 4;
    /**
     * Ring panels from outermost (index 0, this panel) inward; filled once by the constructor.
     */
    private Vector rings = new Vector();
    private Vector components = new Vector();

    private TerminalEmulation emulation;
    private VDUDisplay display;
    private InputStream in;
    private InputStream ein;
    private OutputStream out;
    /**
     * tx sends emulation input to the transport, rx feeds transport output into the emulation, and
     * ex does the same for the error stream; all are created by connect, and ex stays null when
     * the transport has no error stream.
     */
    private CLIIOStreamConnector tx;
    private CLIIOStreamConnector rx;
    private CLIIOStreamConnector ex;
    private SendIOStreamListener sendListener = new SendIOStreamListener();
    private ReceiveIOStreamListener receiveListener = new ReceiveIOStreamListener();
    private JPanel mainPanel;
    private Vector listeners = new Vector();
    private TerminalProtocolTranport transport;
    /**
     * Set while disconnect tears down the connectors, so a nested disconnect call does not repeat
     * the teardown.
     */
    private boolean isDisconnecting = false;
    private VirtualSessionManager sessionManager;

    public CLIVirtualTerminal() {
        super(new BorderLayout());
        this.emulation = new TerminalEmulation("ansi");
        // Emulation resize events go to this panel's own screenResized, and title changes go
        // straight to the session listeners.
        this.emulation
                .addTerminalEmulationListener(new TerminalEmulationListener() {
                    public void screenResize(int w, int h, boolean remote) {
                        screenResized(w, h, remote);
                    }

					public void windowTitleChanged(String newWindowTitle) {
						fireTitleChanged(newWindowTitle);
						
					}
                });
        this.emulation.setBufferSize(Integer.MAX_VALUE);
        this.display = createDisplay();
        this.display.init(emulation);
        this.display.setResizeStrategy(2);
        this.display.setCursorBlink(true);
        
        display.setCursorStyle(1);
		display.setCursorColors(VDUColor.RED, VDUColor.BLACK);
        // Make the rings
        this.mainPanel = this;
        // Each pass records the current panel as a ring and nests a fresh BorderLayout panel in
        // its center. After four passes rings holds this panel and the first three nested panels,
        // and mainPanel is the fourth, innermost one that init fills with the display.
        for (int i = 0; i < RING_COUNT; i++) {
            rings.addElement(mainPanel);
            JPanel p = new JPanel(new BorderLayout());
            mainPanel.add(p, BorderLayout.CENTER);
            mainPanel = p;
        }
        
        // Hands keyboard focus to the terminal whenever the panel becomes visible.
        addComponentListener(new ComponentAdapter() {
        	@Override
        	public void componentShown(ComponentEvent e) {
        		display.focusTerminal();

        	}
        });
        

    }

    /**
     * Subclasses may override this to supply a different CLITerminalPanel; FontChooser casts the
     * display to that type.
     */
    protected CLITerminalPanel createDisplay() {
        return new CLITerminalPanel();
    }

    public void init(VirtualSessionManager sessionManager) {
        this.sessionManager = sessionManager;
        // Until init runs, the display exists but sits in no panel; it goes into the center of the
        // innermost ring.
        mainPanel.add((Component) display, BorderLayout.CENTER);
    }

    /**
     * Puts an add-on component on one edge of a ring. For example, ring 0 with NORTH puts it above
     * everything, while ring 3 with NORTH puts it directly above the display. CENTER is rejected
     * because each ring's center holds the next ring or the display. The component must be a
     * CommonAWTVirtualTerminalComponent or the cast fails. If it has no AWT component, it is still
     * recorded and initialised against this terminal.
     */
    public void addVirtualTerminalComponent(
        VirtualTerminalComponent component, String position, int ring) {

        if ((ring < 0) || (ring >= RING_COUNT)) {
            throw new IllegalArgumentException("Invalid ring. 0<" + RING_COUNT);
        }

        if (!BorderLayout.NORTH.equals(position)
                && !BorderLayout.SOUTH.equals(position)
                && !BorderLayout.WEST.equals(position)
                && !BorderLayout.EAST.equals(position)) {
            throw new IllegalArgumentException("Invalid position.");
        }

        JPanel p = (JPanel) rings.elementAt(ring);
        Component c = ((CommonAWTVirtualTerminalComponent) component).getComponent();

        if (c != null) {
            p.add(c, position);
        }

        components.addElement(component);
        component.init(this);
    }

    public TerminalEmulation getEmulation() {
        return emulation;
    }

    public VDUDisplay getDisplay() {
        return display;
    }

    /**
     * Any other transport type is rejected with IllegalArgumentException before any state changes.
     * Both input streams get 32 KB buffers. The connectors are created here but stay idle until
     * doStartStreams connects them. That call runs directly when already on the event dispatch
     * thread and is otherwise queued there, so the connected and title events and the focus
     * request happen on that thread.
     */
    public void connect(ProfileTransport transport) {

        if (!(transport instanceof TerminalProtocolTranport)) {
            throw new IllegalArgumentException(getClass().getName()
                + " only supports "
                + TerminalProtocolTranport.class.getName()
                + " to connect to a resource, you supplied an instance of "
                + transport.getClass().getName());
        }

        this.transport = (TerminalProtocolTranport) transport;
        this.in = new BufferedInputStream(this.transport.getInputStream(),
                32768);
        this.out = this.transport.getOutputStream();
        this.rx = new CLIIOStreamConnector();
        this.rx.setReadTimeout(20);
        this.rx.addListener(receiveListener);
        this.tx = new CLIIOStreamConnector();
        this.tx.addListener(sendListener);
        // Cleared so a previous session's error connector is not reused when the new transport has
        // no error stream.
        this.ex = null;

        if (this.transport.getErrorInputStream() != null) {
            this.ein = new BufferedInputStream(this.transport
                    .getErrorInputStream(), 32768);
            this.ex = new CLIIOStreamConnector();
            this.ex.addListener(receiveListener);
        }

        if (SwingUtilities.isEventDispatchThread()) {
            doStartStreams();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        doStartStreams();
                    }
                });
        }
    }

    /**
     * Remote output goes to the emulation's output stream, error output to a second
     * TerminalOutputStream on the same emulation, and the emulation's input stream to the
     * transport. Listeners hear connected only after all connectors are running, and they then get
     * the profile-based title.
     */
    protected void doStartStreams() {
        this.rx.connect(in, emulation
            .getTerminalOutputStream(), "Receiving thread");

        if (this.ex != null) {
            this.ex.connect(ein, new TerminalOutputStream(emulation,
                    1), "Error receiving thread");
        }

        this.tx.connect(emulation.getTerminalInputStream(), out,
            "Sending thread");

        fireConnected();
        fireTitleChanged(getSessionTitle());
        this.display.focusTerminal();
    }

    /**
     * Teardown runs only when requested, when a transport exists and when no teardown is already
     * running. It closes the send connector first, then the receive connectors, removing each
     * one's listener, then disconnects the transport; an IOException from the transport is only
     * printed. The finally block always clears the flag. Disconnected and title events fire in
     * every case, so a call with doDisconnect false just notifies listeners.
     */
    public void disconnect(boolean doDisconnect, Throwable exception) {
        if (doDisconnect && (this.transport != null) && !isDisconnecting) {
            this.isDisconnecting = true;

            try {
                if (this.tx != null) {
                    this.tx.close();
                    this.tx.removeListener(sendListener);
                }

                if (this.rx != null) {
                    this.rx.close();
                    this.rx.removeListener(receiveListener);
                }

                if (this.ex != null) {
                    this.ex.close();
                    this.ex.removeListener(receiveListener);
                }

                try {
                    this.transport.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                this.isDisconnecting = false;
            }
        }

        fireDisconnected(exception);
        fireTitleChanged(getSessionTitle());
    }

    public ProfileTransport getTransport() {
        return transport;
    }

    public void addVirtualSessionListener(VirtualSessionListener listener) {
        listeners.addElement(listener);
    }

    public void removeVirtualSessionListener(VirtualSessionListener listener) {
        listeners.removeElement(listener);
    }

    public void screenResized(int w, int h, boolean remote) {
        if (display != null) {
            display.redisplay();
        }

        // Only listeners that also implement VirtualTerminalListener get the resize. Iterating
        // from the last index down lets a listener remove itself during the callback without the
        // next one being skipped.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            VirtualSessionListener l = (VirtualSessionListener) listeners.get(i);

            if (l instanceof VirtualTerminalListener) {
                ((VirtualTerminalListener) l).screenResized(this, w, h, remote);
            }
        }
    }

    /**
     * Like the other fire methods, this walks the listener list in reverse, so the most recently
     * added listener is notified first.
     */
    private void fireTitleChanged(String newTitle) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ((VirtualSessionListener) listeners.get(i)).titleChanged(this,
                newTitle);
        }
    }

    private void fireConnected() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ((VirtualSessionListener) listeners.get(i)).connected(this);
        }
    }

    private void fireDisconnected(Throwable exception) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ((VirtualSessionListener) listeners.get(i)).disconnected(this, exception);
        }
    }

    /**
     * Reports bytes that tx has sent; closing the send side does nothing here, so that close alone
     * never ends the session.
     */
    class SendIOStreamListener
        implements CLIIOStreamConnector.IOStreamConnectorListener {
        public void connectorClosed(CLIIOStreamConnector connector) {
        }

        public void dataTransfered(byte[] data, int len) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((VirtualSessionListener) listeners.get(i))
                    .dataSent(CLIVirtualTerminal.this, data, len);
            }
        }
    }

    /**
     * Shared by rx and ex: data from either stream is reported as received, and the close of
     * either one disconnects the whole session with no exception.
     */
    class ReceiveIOStreamListener
        implements CLIIOStreamConnector.IOStreamConnectorListener {
        public void connectorClosed(CLIIOStreamConnector connector) {
            disconnect(true, null);
        }

        public void dataTransfered(byte[] data, int len) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((VirtualSessionListener) listeners.get(i))
                    .dataReceived(CLIVirtualTerminal.this, data, len);
            }
        }
    }

    public void reset() {
        // The emulation state is cleared first so the redraw shows the reset screen.
        emulation.reset();
        getDisplay().redraw();
    }

    public String getSessionTitle() {
        // When connected with a profile named, say, lab1, the title is lab1. When connected with
        // no profile or a null name, it is <Unamed>. When the transport is absent or reports not
        // connected, it is Disconnected.
        return isConnected() ? ((transport != null)
            && transport.getProfile() != null)
            && (transport.getProfile().getName() != null) ? transport
            .getProfile().getName() : "<Unamed>" : "Disconnected";
    }

    public boolean isConnected() {
        // Delegates to the transport, so it is false before the first connect.
        return (getTransport() != null) && getTransport().isConnected();
    }

    
    public VirtualSessionManager getVirtualSessionManager() {
        return sessionManager;
    }

    /**
     * Set the terminals configuration properties given a profile.
     * 
     * @param profile
     */
    public void setVirtualSessionProperties(ResourceProfile profile) {
        TerminalUtil.setVirtualTerminalProperties(profile, this);
    }


    /**
     * Each connector is null before connect, and ex also stays null when the transport has no
     * error stream.
     */
    public CLIIOStreamConnector getTx() {
		return tx;
	}

	public CLIIOStreamConnector getRx() {
		return rx;
	}

	public CLIIOStreamConnector getEx() {
		return ex;
	}
}
