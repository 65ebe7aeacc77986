/*
 * Wraps an AutoExecutor execution state as an event whose source and payload are that same object.
 */
package com.ericsson.clitool.auto;

import com.ericsson.clitool.auto.AutoExecutor.ExecutionState;

import java.util.EventObject;

public class ExecutionEvent extends EventObject {
    /**
     * Holds the same object as the event source, so callers read it typed without casting
     * getSource.
     */
    ExecutionState executionState;

    public ExecutionEvent(ExecutionState source) {
        super(source);
        this.executionState = source;
    }

    public ExecutionState getExecutionState() {
        return executionState;
    }
}
