/* Stand-in for the Maverick SSH library: declarations only; no licence passes its check. */
package com.maverick.ssh1;

public interface Ssh1Context {
    void setCipherType(int type);
}
