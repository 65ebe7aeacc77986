package no.dravivio.common;

/**
 * Small logger of the common library. Each logger is named after the class that asked for it and hands
 * the messages on to log4j.
 */
public class Logger {

    private final org.apache.log4j.Logger log;

    private Logger(String name) {
        log = org.apache.log4j.Logger.getLogger(name);
    }

    /**
     * Get a logger named after the calling class.
     * @return Logger
     */
    public static Logger getLogger() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return new Logger(trace.length > 1 ? trace[1].getClassName() : Logger.class.getName());
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void debug(String message, Throwable t) {
        log.debug(message, t);
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(String message, Throwable t) {
        log.error(message, t);
    }
}
