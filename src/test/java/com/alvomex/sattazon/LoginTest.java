package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

public class LoginTest extends Screens {
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity tryLogin(String mobile, String password) {
        MainActivity login = launch();
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    @Test
    public void loginLandsOnMainMenuWithTheBalance() throws Exception {
        MainActivity login = tryLogin(USER, "pass123");
        waitFor(() -> login.isFinishing());
        assertEquals(MainMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(USER, prefs().getString("mob", ""));
        assertEquals("1000", prefs().getString("point", ""));
        assertEquals("yes", prefs().getString("cotp", ""));
    }

    @Test
    public void storedLoginGoesStraightToMainMenu() {
        logIn(USER, "1000");
        MainActivity login = launch();
        assertTrue(login.isFinishing());
        assertEquals(MainMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputChecks() throws Exception {
        tryLogin("", "pass123");
        assertEquals("Enter Your Mobile No.", toast());
        tryLogin("98765", "pass123");
        assertEquals("Please Enter Valid Mobile No.", toast());
        tryLogin(USER, "");
        assertEquals("Enter Your Password.", toast());
    }

    @Test
    public void refusedLogins() throws Exception {
        String[][] cases = {
                {USER, "wrong", "Invalid Mobile Number and Password."},
                {"9000000001", "pass789", "Your Id Is Not Activated Please Send Your Id Number Admin WhatsApp Only 9000000000."},
                {"9000000002", "pass000", "Your Id Is Blocked by Admin."}};
        for (String[] c : cases) {
            MainActivity login = tryLogin(c[0], c[1]);
            assertEquals(c[2], dialog());
            shown().dismiss();
            assertTrue(!login.isFinishing());
        }
        Backend.stop();
        tryLogin(USER, "pass123");
        assertEquals("No Internet Connection, Please Try Again Later", dialog());
    }
}
