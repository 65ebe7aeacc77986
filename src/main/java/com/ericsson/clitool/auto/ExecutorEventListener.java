/*
 * Callback contract for anything receiving ExecutionEvent objects carrying an execution state.
 */
package com.ericsson.clitool.auto;

import java.util.EventListener;

public interface ExecutorEventListener extends EventListener {
    void processExecutionEvent(ExecutionEvent event);
}
