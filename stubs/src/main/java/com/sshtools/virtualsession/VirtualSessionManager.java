/* Stand-in for the SSHTools virtual session API: the owner of sessions (only passed around here). */
package com.sshtools.virtualsession;

public interface VirtualSessionManager {
}
