/*
 * Checks sign-in and user lookups through the userManager bean from AppContext: logging in, naming
 * the signed-in user, listing persons, groups and roles, finding authentication entries by filter,
 * and building local user contexts per sign-in. All tests share the one bean. The client in
 * AuthenticationClientHolder is cleared after each test, so a test that needs a signed-in client
 * calls login itself. One test swaps in a repository that fails every call, to show that the
 * holder's client survives a failed search.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.server.AuthenticationEntry.AuthenticationType;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.session.LockingException;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.client.AuthenticationService;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClientHolder;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SignInTest {
    private final UserManager users = AppContext.bean("userManager", UserManager.class);

    @AfterEach
    void signOut() {
        // Clears the client a test signed in, so the next test starts signed out;
        // givesLocalUserContextsPerSignIn relies on this when it expects no local context before
        // its own login.
        AuthenticationClientHolder.set(null);
    }

    @Test
    void loginSignsInTheSecureUser() throws Exception {
        users.login();
        assertEquals("mmadmin", AuthenticationService.userOf(SecurityContextHolder.getSecurityContext().getKey()));
    }

    @Test
    void namesTheSignedInUser() throws Exception {
        assertEquals("Model Manager Administrator", users.getUserDisplayName());
        assertEquals("mmadmin", users.getUserPersonName());
        // The manager's identifier equals that of the first person getPersons lists.
        assertEquals(users.getPersons().get(0).getIdentifier(), users.getIdentifier());
    }

    @Test
    void listsPersonsAndGroupsAndValidatesNames() throws Exception {
        List<PersonInterface> persons = users.getPersons();
        assertEquals("mmanalyst", persons.get(1).getName());
        assertEquals(2, persons.size());
        assertEquals(3, users.getIdentityGroups().size());
        // validateUsers gives back the names it cannot match, in input order and with duplicates
        // kept: mmadmin and the group Approvers are known, so both "nobody" entries remain.
        assertEquals(List.of("nobody", "nobody"),
                users.validateUsers(List.of("mmadmin", "nobody", "Approvers", "nobody")));
        // When every name is known, whether a person or a role, the result is null rather than an
        // empty list.
        assertNull(users.validateUsers(List.of("mmanalyst", "Model Manager Administrators")));
    }

    @Test
    void findsAuthenticationEntriesByFilter() throws Exception {
        AuthenticationFilter filter = new AuthenticationFilter();
        filter.setType(AuthenticationType.User);
        assertEquals(2, users.getAuthenticationEntries(filter).size());
        // The name filter matches part of an account, so "analyst" narrows the two users to
        // mmanalyst, yet the single-entry lookup with the same filter finds nothing.
        filter.setName("analyst");
        assertEquals(List.of("mmanalyst"), users.getAuthenticationEntries(filter).stream().map(AuthenticationEntry::getAccount).toList());
        assertNull(users.getAuthenticationEntry(filter));
        filter.setType(AuthenticationType.Role);
        // An empty name does not narrow the list; with the Role type the first entry is the
        // administrators role.
        filter.setName("");
        assertEquals("Model Manager Administrators", users.getAuthenticationEntries(filter).get(0).getAccount());
        filter.setType(AuthenticationType.Group);
        filter.setName("Approvers");
        assertEquals(AuthenticationType.Group, users.getAuthenticationEntry(filter).getType());
    }

    @Test
    void entryLookupRestoresThePreviousClientWhenTheSearchFails() throws Exception {
        // Every call on this repository throws RemoteException, so the lookup below fails at its
        // first repository call.
        RepositoryInterface down = (RepositoryInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OMIRepositoryInterface.class}, (proxy, method, args) -> { throw new RemoteException("down"); });
        // A fresh manager with the bean's configuration and URL generator, differing only in its
        // repository, leaves the shared bean untouched.
        UserManager lookup = new UserManager();
        lookup.setConfiguration(users.getConfiguration());
        lookup.setUrlGenerator(users.getUrlGenerator());
        lookup.setFoundationRepositoryFactory(new FoundationRepositoryFactory() {
            @Override
            public RepositoryInterface getFoundationRepository() {
                return down;
            }
        });
        AuthenticationFilter filter = new AuthenticationFilter();
        filter.setType(AuthenticationType.User);
        AuthenticationClient before = AuthenticationClientHolder.get();
        assertThrows(RemoteException.class, () -> lookup.getAuthenticationEntries(filter));
        // The holder must hold the same client object as before the failed search, not one the
        // lookup put there.
        assertSame(before, AuthenticationClientHolder.get());
    }

    @Test
    void checksCapabilitiesOnlyWithRoleBasedSecurity() throws Exception {
        SessionServiceInterface sessions = AppContext.bean("localSessionService", SessionServiceInterface.class);
        UserContextInterface user = AppContext.bean("secureUser", UserContextInterface.class);
        // The local user context is a copy of the secure user, made by turning it into bytes and
        // reading them back through the local user service.
        UserContextInterface local = AppContext.bean("localUserService", UserServiceInterface.class).fromByteArray(user.toByteArray());
        SecurityContextHelper on = new SecurityContextHelper(local, sessions, user, true);
        // With role-based security on, only capabilities the user holds pass; with it off, as on
        // the next line, any capability name passes.
        assertTrue(on.hasCapability("Publish Models"));
        assertFalse(on.hasCapability("Delete Everything"));
        assertTrue(new SecurityContextHelper(local, sessions, user, false).hasCapability("Delete Everything"));
        assertEquals("mmadmin", on.getUserPrincipal());

        // The test expects a lock on this name through the local session context to fail with
        // LockingException.
        assertThrows(LockingException.class, () -> on.getLocalSessionContext().lock("WIP-JES-LOCK"));
        on.destroy();
        // After destroy the helper no longer gives a local user context.
        assertNull(on.getLocalUserContext());
    }

    @Test
    void givesLocalUserContextsPerSignIn() throws Exception {
        LocalUserContextFactory factory = AppContext.bean("localUserContextFactory", LocalUserContextFactory.class);
        assertNull(factory.getLocalUserContext());
        users.login();
        UserContextInterface context = factory.getLocalUserContext();
        assertEquals("mmadmin", context.getPerson().getName());
        // Repeated calls within one sign-in give the same context, while getNewUserContext makes
        // another.
        assertSame(context, factory.getLocalUserContext());
        assertNotSame(context, factory.getNewUserContext());
    }
}
