/*
 * Checks that syncGetToken yields an empty string, not an exception, when the token request to the
 * local cloud server fails.
 */
package com.obnedor.server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonHttpMethodsManagerTest {

    @Test
    public void tokenServerErrorGivesNoToken() throws Exception {
        cloud.CloudServer.start();
        try {
            // the cloud replacement has no boxauth.php and answers 404
            assertEquals("", CommonHttpMethodsManager.getInstance().syncGetToken("box", "pwd"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            cloud.CloudServer.stop();
        }
    }
}
