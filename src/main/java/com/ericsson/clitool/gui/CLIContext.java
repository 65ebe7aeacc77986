package com.ericsson.clitool.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The state shared by the parts of CLI Tool, by key: Session_state, host, Password, viewuser_Password,
 * Script_file_dir, NA and HISTORY_LIST (the recent script files, oldest first).
 */
public class CLIContext {

    private static final int MAX_HISTORY = 5;

    private static final CLIContext instance = new CLIContext();

    private final Map<String, Object> context = new ConcurrentHashMap<String, Object>();

    private CLIContext() {
        context.put("HISTORY_LIST", new LinkedBlockingQueue<String>(MAX_HISTORY));
    }

    public static CLIContext getInstance() {
        return instance;
    }

    /**
     * @param key the key
     * @param value the value, null removes the key
     */
    public void setContext(String key, Object value) {
        if (value == null) {
            context.remove(key);
        } else {
            context.put(key, value);
        }
    }

    public Object getContext(String key) {
        return context.get(key);
    }

    /**
     * @param key the key
     * @return the value as a string, null when unset
     */
    public String getContextString(String key) {
        Object value = context.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Put a script path last in the history list; an older entry of the same path is dropped, and the oldest
     * path when the list is full.
     * @param path the script file path
     */
    @SuppressWarnings("unchecked")
    public synchronized void saveToHistoryList(String path) {
        LinkedBlockingQueue<String> history = (LinkedBlockingQueue<String>) context.get("HISTORY_LIST");
        history.remove(path);
        while (history.size() >= MAX_HISTORY) {
            history.poll();
        }
        history.offer(path);
    }
}
