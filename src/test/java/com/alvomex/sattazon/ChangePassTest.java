/*
 * Robolectric tests of the change password screen. A change must reach the backend, and a password
 * containing form characters must survive encoding and still log in. Empty fields, a wrong current
 * password and a stopped backend must each give their own message.
 */
package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import backend.Backend;

public class ChangePassTest extends Screens {
    private static void change(ChangePass screen, String current, String fresh) {
        type(screen, R.id.opwd, current);
        type(screen, R.id.npwd, fresh);
        click(screen, R.id.changep);
    }

    @Test
    public void passwordChanges() throws Exception {
        logIn(USER, "1000");
        change(fromMenu("Change Password"), "pass123", "newpass");
        assertEquals("Password Changed Successfully.", dialog());
        assertEquals("newpass", backend.passwordOf(USER));
    }

    @Test
    public void passwordWithFormCharactersLogsIn() throws Exception {
        logIn(USER, "1000");
        // Sent raw, '&', '+' and '=' would split or alter the form line, so this checks that the
        // values are encoded on the way out.
        change(open(ChangePass.class), "pass123", "new&pass+1=2");
        assertEquals("Password Changed Successfully.", dialog());
        assertEquals("new&pass+1=2", backend.passwordOf(USER));
        // The preferences are cleared before the login attempt, so it starts with no stored user.
        prefs().edit().clear().commit();
        MainActivity login = LoginTest.tryLogin(USER, "new&pass+1=2");
        waitFor(() -> login.isFinishing());
        assertEquals(MainMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputChecks() throws Exception {
        logIn(USER, "1000");
        change(open(ChangePass.class), "", "newpass");
        assertEquals("Enter Your Current Password.", toast());
        change(open(ChangePass.class), "pass123", "");
        assertEquals("Enter Your New Password.", toast());
    }

    @Test
    public void refusedChanges() throws Exception {
        logIn(USER, "1000");
        change(open(ChangePass.class), "wrong", "newpass");
        assertEquals("Your Current Password Is Wrong.", dialog());
        // A wrong current password leaves the stored one unchanged.
        assertEquals("pass123", backend.passwordOf(USER));
        shown().dismiss();
        Backend.stop();
        change(open(ChangePass.class), "pass123", "newpass");
        assertEquals("No Internet Connection, Please Try Again Later", dialog());
    }
}
