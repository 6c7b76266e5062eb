/*
 * Exercises the authorization module the example site configured, against the in-memory directory
 * the host starts. It covers principals with their roles, groups and meta information, user
 * searches, and role and group lookups. It also covers use of a stored user while the directory is
 * shut down, and refusal of every change. All tests share the one module fetched in setup. The
 * offline test restores the listener and waits out the offline status before returning, so other
 * tests find the directory online.
 */
package se.uu.infoglue.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.infoglue.cms.entities.management.GroupVO;
import org.infoglue.cms.entities.management.RoleVO;
import org.infoglue.cms.entities.management.SystemUserVO;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.security.AuthorizationModule;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.junit.BeforeClass;
import org.junit.Test;

import example.AkkaDirectory;
import example.ExampleSite;
import se.uu.infoglue.HostPages;

/** The module as the host configured it: made by class name, given the security extra properties. */
public class AKKAAuthorizationModuleTest {
    /**
     * Shared by every test, and fetched once after the host has started.
     */
    private static AuthorizationModule module;

    @BeforeClass
    public static void startHost() throws Exception {
        // Starting the host starts the directory and seeds the site before the module is fetched.
        HostPages.port();
        module = ExampleSite.authorizationModule();
    }

    private static String names(List<?> rolesOrGroups) {
        // Names go into a TreeSet, so the comparison ignores the order returned and collapses
        // duplicates.
        return rolesOrGroups.stream().map(String::valueOf).collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    private static String userNames(List<InfoGluePrincipal> users) {
        // Sorted but not deduplicated, so a user returned twice would appear twice.
        return users.stream().map(InfoGluePrincipal::getName).sorted().collect(Collectors.toList()).toString();
    }

    @Test
    public void principalsOfAnonymousTheAdministratorAndAnEmployee() throws Exception {
        // An empty user name gives null, while anonymous is a principal whose only role is
        // anonymous.
        assertNull(module.getAuthorizedInfoGluePrincipal(""));
        InfoGluePrincipal anonymous = module.getAuthorizedInfoGluePrincipal("anonymous");
        assertEquals("[anonymous]", names(anonymous.getRoles()));
        InfoGluePrincipal administrator = module.getAuthorizedInfoGluePrincipal("administrator");
        assertTrue(administrator.getIsAdministrator());
        assertEquals("webmaster@uu.example", administrator.getEmail());

        InfoGluePrincipal jane = module.getAuthorizedInfoGluePrincipal("jdoe");
        assertEquals("Jane Doe", jane.getDisplayName());
        assertEquals("jane.doe@uu.example", jane.getEmail());
        assertFalse(jane.getIsAdministrator());
        assertEquals("[Webbansvarig, akkaUser, anonymous, cmsUser, skribent]", names(jane.getRoles()));
        assertEquals("[Biology, IT1, _Staff]", names(jane.getGroups()));
        // A group's display name is its unit name followed by its code in parentheses.
        assertTrue(jane.getGroups().stream().anyMatch(g -> g.getDisplayName().equals("IT-avdelningen (IT1)")));
        Map<?, ?> meta = jane.getMetaInformation();
        assertEquals("1001", meta.get("employeeNumber"));
        assertEquals(Arrays.asList("jane.doe@uu.example", "jd@uu.example"), meta.get("emails"));
        assertTrue(module.getAuthorizedInfoGluePrincipal("asmith").getIsAdministrator());
        // An unknown user gives null rather than an exception.
        assertNull(module.getAuthorizedInfoGluePrincipal("nobody"));
    }

    @Test
    public void storedUserIsUsedWhileAkkaIsOffline() throws Exception {
        // Fetching the user while the directory is online leaves a stored copy to fall back on.
        module.getAuthorizedInfoGluePrincipal("jdoe");
        module.getAuthorizedInfoGluePrincipal("jdoe");
        Thread.sleep(1100); // past the user time-out
        // Only the LDAPS listener is shut down, so the same server object can start listening
        // again in the finally block.
        AkkaDirectory.server().shutDown("LDAPS", true);
        try {
            // With the status set to offline, the lookup is expected to return the stored, already
            // stale user instead of failing.
            OfflineUserController.getController().setStatusToOffline();
            assertEquals("Jane Doe", module.getAuthorizedInfoGluePrincipal("jdoe").getDisplayName());
        } finally {
            // Restarting the listener lets later tests find the directory online.
            AkkaDirectory.server().startListening("LDAPS");
            Thread.sleep(2100); // past the offline status time-out
        }
    }

    @Test
    public void userSearches() throws Exception {
        assertEquals("[anonymous, asmith, jdoe]", userNames(module.getUsers()));
        // The count matches the three users listed by getUsers.
        assertEquals(3, (int) module.getUserCount(null));
        assertEquals("[anonymous, jdoe]", userNames(module.getFilteredUsers(null, "Do*", null, null, null)));
        assertEquals("[asmith]", userNames(module.getFilteredUsers(null, null, null, "anna*", new String[] {"administrators"})));
        assertEquals("[asmith]", userNames(module.getFilteredUsers(0, 10, "name", "asc", "Smi*", false)));
        assertEquals("[jdoe]", userNames(module.getRoleUsers("skribent")));
        // a role with no configured code is named by its code
        assertEquals("[asmith]", userNames(module.getRoleUsers("granskare")));
    }

    @Test
    public void rolesAndGroups() throws Exception {
        assertEquals("[Webbansvarig, administrators, akkaUser, anonymous, cmsUser, granskare, skribent]", names(module.getRoles()));
        assertEquals("[Biology, IT1, _Staff, _Student]", names(module.getGroups()));
        assertEquals("IT-avdelningen (IT1)", module.getAuthorizedInfoGlueGroup("IT1").getDisplayName());
        assertEquals("skribent", module.getAuthorizedInfoGlueRole("skribent").getName());
        assertTrue(module.roleExists("cmsUser"));
        assertFalse(module.groupExists("IT1"));
    }

    @Test
    public void creatingDeletingAndUpdatingAreRefused() throws Exception {
        // Each change is wrapped as a Callable, so one loop can call all nine and require each to
        // throw a SystemException whose message names AKKA.
        List<Callable<?>> changes = Arrays.asList(() -> {
            module.createInfoGluePrincipal(new SystemUserVO());
            return null;
        }, () -> {
            module.createInfoGlueRole(new RoleVO());
            return null;
        }, () -> {
            module.createInfoGlueGroup(new GroupVO());
            return null;
        }, () -> {
            module.deleteInfoGluePrincipal("jdoe");
            return null;
        }, () -> {
            module.deleteInfoGlueRole("skribent");
            return null;
        }, () -> {
            module.deleteInfoGlueGroup("IT1");
            return null;
        }, () -> {
            module.updateInfoGluePrincipal(new SystemUserVO(), new String[0], new String[0]);
            return null;
        }, () -> {
            module.updateInfoGluePrincipalPassword("jdoe", "old", "new");
            return null;
        }, () -> {
            module.updateInfoGlueRole(new RoleVO(), new String[0]);
            return null;
        });
        for (Callable<?> change : changes) {
            try {
                change.call();
                // fail throws an AssertionError, which the SystemException catch does not take, so
                // a change that succeeds fails the test.
                fail("not refused");
            } catch (SystemException expected) {
                assertTrue(expected.getMessage().contains("AKKA"));
            }
        }
    }
}
