/* Stand-in for the SSHTools profile API: the resource (node) a session connects to. */
package com.sshtools.profile;

public class ResourceProfile {
    private final URI uri;

    public ResourceProfile(URI uri) {
        this.uri = uri;
    }

    public URI getURI() {
        return uri;
    }

    public String getName() {
        return uri.getHost();
    }
}
