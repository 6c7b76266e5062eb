/*
 * Checks the offline user store after one user has been looked up through the host's module. It
 * covers lookup by any of that user's email addresses, the offline status and its time-out, and
 * users kept on disk whose stale copies come back inside DataTooOldException.
 */
package se.uu.infoglue.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import example.ExampleSite;
import se.uu.infoglue.HostPages;
import se.uu.infoglue.security.OfflineUserController.Status;

public class OfflineUserControllerTest {
    /**
     * One controller instance, fetched once in setup and shared by every test.
     */
    private static OfflineUserController controller;

    @BeforeClass
    public static void signInJane() throws Exception {
        HostPages.port();
        // Looking the user up through the module is what stores that user for the checks below.
        ExampleSite.authorizationModule().getAuthorizedInfoGluePrincipal("jdoe");
        ExampleSite.authorizationModule().getAuthorizedInfoGluePrincipal("jdoe");
        controller = OfflineUserController.getController();
    }

    @Test
    public void userByAnyOfTheirEmailAddressesStoredOrInAkka() throws Exception {
        // The first address differs in case from the stored one and still finds the user, so
        // matching ignores case.
        assertEquals("jdoe", controller.getUserByEmail("JD@uu.example").getName());
        assertEquals("jdoe", controller.getUserByEmail("jane.doe@uu.example").getName());
        // This user is never looked up in this class, so the address has to be found in the
        // directory rather than the store.
        assertEquals("aek", controller.getUserByEmail("anneli.ek@uu.example").getName());
        assertNull(controller.getUserByEmail("nobody@uu.example"));
    }

    @Test
    public void statusIsOfflineUntilItsTimeOut() throws Exception {
        assertEquals(Status.USE_ONLINE, controller.checkStatus());
        controller.setStatusToOffline();
        assertEquals(Status.USE_OFFLINE, controller.checkStatus());
        // 2100 ms passes the offline status time-out, after which the status is online again.
        Thread.sleep(2100);
        assertEquals(Status.USE_ONLINE, controller.checkStatus());
    }

    @Test
    public void usersAreKeptOnDiskAndStaleOnesCarriedByDataTooOld() throws Exception {
        try (Stream<Path> files = Files.walk(ExampleSite.dataFolder().toPath().resolve("offline-users"))) {
            // A file counts only when its name holds the user name and it is not empty.
            assertTrue(files.anyMatch(file -> file.getFileName().toString().contains("jdoe") && size(file) > 0));
        }
        // Waiting past the user time-out makes the stored user stale, so the lookup is expected to
        // throw with that user as its data.
        Thread.sleep(1100);
        try {
            controller.getUserByUserName("jdoe");
        } catch (DataTooOldException stale) {
            assertEquals("jdoe", ((org.infoglue.cms.security.InfoGluePrincipal) stale.getData()).getName());
            return;
        }
        // Reached only when no DataTooOldException was thrown.
        throw new AssertionError("a user past the time-out is not too old");
    }

    private static long size(Path file) {
        try {
            return Files.size(file);
        } catch (IOException e) {
            // A file whose size cannot be read counts as empty.
            return 0;
        }
    }
}
