/*
 * Serves the online help pages as static files over HTTP on localhost from an embedded Jetty
 * server running in its own thread. Loading the class creates one shared instance on a free port
 * and starts it. runServer hands callers the port that was actually bound, waiting for startup to
 * finish. Requests pass through a security handler to a resource handler rooted at the help base
 * path.
 */
package com.ericsson.clitool.help;

import com.ericsson.clitool.util.CLIResourceHelper;

import java.net.SocketException;
import java.util.Collections;

import no.dravivio.common.Logger;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.security.Constraint;

public class OnlineHelpServer extends Thread {

    private Server server = null;

    /**
     * Written by the server thread and polled by callers, so it is volatile. It stays 0 while
     * startup is pending and also when every bind attempt fails.
     */
    private volatile int mActualPort = 0;

    /**
     * Holds the requested port and is replaced by the connector's port once the server starts.
     */
    private volatile int mPort;

    private static final Logger logger = Logger.getLogger();

    private static OnlineHelpServer inst = null;
    static {
        // Resources are initialised before the thread starts, because run reads the help base
        // path.
        CLIResourceHelper.init();
        try {
            // The port comes from briefly binding a UDP socket to port 0. It is only a starting
            // point, since run tries higher ports if binding fails.
            inst = new OnlineHelpServer(SocketUtil.getRandomPort());
            inst.start();
        } catch (SocketException e) {
            logger.debug(e);
        }
    }

    private OnlineHelpServer(int iPort) {
        this.mPort = iPort;
    }

    /**
     * Returns 0 when the instance could not be created or the server never bound a port.
     */
    public static int runServer() {
        int port2return = 0;
        if (inst != null) {
            port2return = inst.getPort();
        }
        return port2return;
    }

    public void run() {
        server = new Server(mPort);

        int diff = 0;
        HandlerList _Handlers = buildServerHandlers();
        _Handlers.setHandlers(_Handlers.getHandlers());
        this.server.setHandler(_Handlers);

        ServerConnector connector = new ServerConnector(server);// Connection definition
        connector.setHost("localhost");
        connector.setPort(mPort);
        // Replacing the connectors makes the server listen only on localhost, on mPort.
        server.setConnectors(new Connector[] { connector });

        // try the following ports if the current one cannot be bound
        Boolean notOK;
        do {
            try {
                notOK = false;
                server.start();
                mPort = connector.getPort();
            } catch (Exception e) {
                notOK = true;
                ++diff;
                // The offset is added to the original mPort, which does not change on failure. The
                // ports tried are mPort through mPort + 29, which is 30 attempts in all.
                connector.setPort(mPort + diff);
                logger.debug(e);
            }
        } while (notOK && diff < 30);
        mActualPort = notOK ? 0 : mPort;
        try {
            // Blocks this thread until the server stops.
            server.join();
        } catch (Exception e) {
            logger.debug(e);
        }
    }

    private HandlerList buildServerHandlers() {
        HandlerList handlers = new HandlerList();

        ConstraintSecurityHandler securityHandler = buildConstraintSecurityHandler();
        ResourceHandler staticResourceHandler = buildStaticResourceHandler();

        securityHandler.setHandler(staticResourceHandler);
        handlers.addHandler(securityHandler);
        return handlers;
    }

    private ResourceHandler buildStaticResourceHandler() {
        ResourceHandler resourceHandler = new ResourceHandler();
        resourceHandler.setWelcomeFiles(new String[] { "index.html" });
        resourceHandler.setResourceBase(CLIResourceHelper.getInstance().getHelpBasePath());
        return resourceHandler;
    }

    private ConstraintSecurityHandler buildConstraintSecurityHandler() {
        // No data constraint on any path
        Constraint constraint = new Constraint();
        // No roles or authentication are set, so the mapping places no access requirement on any
        // path.
        constraint.setDataConstraint(Constraint.DC_NONE);

        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/*"); // The online help static source
        mapping.setConstraint(constraint);

        ConstraintSecurityHandler security = new ConstraintSecurityHandler();
        security.setConstraintMappings(Collections.singletonList(mapping));
        return security;
    }

    /**
     * 获取server实际运行的端口,端口未就绪时最多等待约5秒;
     * 
     * @return 服务能访问的端口号;如果有问题话,返回0;
     */
    public int getPort() {
        // Polls up to 10 times, 500 ms apart, which is the roughly 5 seconds the doc comment
        // gives. An interrupted sleep is logged and the polling goes on.
        for (int i = 0; i < 10; ++i) {
            if (mActualPort == 0) {
                try {
                    sleep(500);
                } catch (Exception e) {
                    logger.debug(e);
                }
            } else {
                break;
            }
        }
        return this.mActualPort;
    }

    public static void main(String[] args) {
        // Runs on a fixed port, in addition to the instance the static initializer starts when the
        // class loads.
        OnlineHelpServer inst = new OnlineHelpServer(43290);
        inst.start();
    }
}
