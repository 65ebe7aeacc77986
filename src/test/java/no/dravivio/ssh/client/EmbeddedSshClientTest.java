/*
 * connect must end in SshException, since the stub SshConnector.getInstance always throws one.
 */
package no.dravivio.ssh.client;

import com.maverick.ssh.SshException;
import org.junit.Test;

public class EmbeddedSshClientTest {
    @Test(expected = SshException.class)
    public void connectStopsAtTheLicenceCheck() throws Exception {
        EmbeddedSshClient.getInstance().connect("127.0.0.1", "view_user", 22, 1000);
    }
}
