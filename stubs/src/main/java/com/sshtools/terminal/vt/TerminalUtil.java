/* Stand-in for the SSHTools terminal API: terminal settings from a profile. */
package com.sshtools.terminal.vt;

import com.sshtools.profile.ResourceProfile;

public class TerminalUtil {
    private TerminalUtil() {
    }

    /** A stand-in profile holds only its URI: there are no terminal settings to copy. */
    public static void setVirtualTerminalProperties(ResourceProfile profile, VirtualTerminal vt) {
    }
}
