/*
 * Checks the login state kept by SessionAuth, reached through Utils.getSession. A fresh app is
 * neither logged in nor registered and shows the user as "Someone". login stores the name, salt
 * and password and sets both flags. logout clears only the logged flag, so registration and the
 * name remain.
 */
package bdi.ryarenga.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import bdi.ryarenga.adapters.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionAuthTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginStoresTheUserAndLogoutClearsOnlyLogged() {
        SessionAuth session = Utils.getSession(app);
        // "Someone" is what Utils.user gives before any login.
        assertEquals("Someone", Utils.user(app));
        assertFalse(session.isLogged());
        assertFalse(session.isRegistered());

        session.login("amani", "amani@example.org", "sel", "secret");
        assertEquals("amani", Utils.user(app));
        // The state is read through new getSession calls, so these checks hold whether or not the
        // same object comes back.
        assertTrue(Utils.getSession(app).isLogged());
        assertTrue(Utils.getSession(app).isRegistered());
        assertEquals("secret", Utils.getSession(app).getPass());
        assertEquals("sel", Utils.getSession(app).getSalt());

        // logout is called on the first object, and the result is read through a new getSession
        // call.
        session.logout();
        assertFalse(Utils.getSession(app).isLogged());
        assertTrue(Utils.getSession(app).isRegistered());
        assertEquals("amani", Utils.user(app));
    }
}
