/*
 * Saves eight paths with repeats and checks that the history keeps the five most recent distinct
 * paths, oldest first.
 */
package com.ericsson.clitool.gui;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class CLIContextTest {
    @Test
    public void historyKeepsFiveRecentPathsOnceOldestFirst() {
        CLIContext ctx = CLIContext.getInstance();
        for (String p : new String[] {"a", "b", "c", "a", "d", "e", "f", "d"})
            ctx.saveToHistoryList(p);
        // Trace: a repeat of "a" moves it to the end (b,c,a); adding "f" as a sixth drops "b"; the
        // last "d" moves to the end, giving c,a,e,f,d.
        assertEquals(Arrays.asList("c", "a", "e", "f", "d"), new ArrayList<Object>((Collection<?>) ctx.getContext("HISTORY_LIST")));
    }
}
