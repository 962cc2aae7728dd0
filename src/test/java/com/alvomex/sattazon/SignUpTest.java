package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class SignUpTest extends Screens {
    private static final String NEW = "9812345678";

    private SignUp signUp(String name, String mobile, String password) throws Exception {
        MainActivity login = open(MainActivity.class);
        press(login, "Sign Up");
        SignUp signup = next(login);
        type(signup, R.id.name, name);
        type(signup, R.id.mobile, mobile);
        type(signup, R.id.password, password);
        ShadowToast.reset();
        click(signup, R.id.signup);
        return signup;
    }

    private static boolean asksOtp(SignUp signup) {
        IntentForResult last = shadowOf(signup).peekNextStartedActivityForResult();
        return last != null && last.intent.getComponent().getClassName().equals(ConfirmOtp.class.getName());
    }

    @Test
    public void otpRoundLandsOnMainMenu() throws Exception {
        SignUp signup = signUp("New User", NEW, "secret");
        waitFor(() -> asksOtp(signup));
        assertEquals("An OTP has been sent to " + NEW + ".", toast());
        IntentForResult started = shadowOf(signup).getNextStartedActivityForResult();
        ConfirmOtp confirm = (ConfirmOtp) Robolectric.buildActivity(ConfirmOtp.class, started.intent).setup().get();
        type(confirm, R.id.otp, backend.otpFor(NEW));
        click(confirm, R.id.verify);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(signup).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        waitFor(() -> signup.isFinishing());
        assertEquals(NEW, prefs().getString("mob", ""));
        assertEquals("yes", prefs().getString("cotp", ""));
        assertEquals(MainMenu.class, next(signup).getClass());
        waitFor(() -> "0".equals(prefs().getString("point", null)));
        assertEquals(0, backend.balanceOf(NEW));
    }

    @Test
    public void inputChecks() throws Exception {
        String[][] cases = {
                {"", NEW, "secret", "Enter Your Full Name."},
                {"New User", "", "secret", "Enter Your Mobile No."},
                {"New User", "98123", "secret", "Please Enter Valid Mobile No."},
                {"New User", "98123456789", "secret", "Please Enter Valid Mobile No."},
                {"New User", NEW, "", "Enter Your Password."},
                {"New User", "5812345678", "secret", "Please Enter Valid Mobile No."}};
        for (String[] c : cases) {
            SignUp signup = signUp(c[0], c[1], c[2]);
            assertEquals(c[3], toast());
            assertFalse(asksOtp(signup));
        }
        assertNull(backend.otpFor("5812345678"));
    }

    @Test
    public void emptyOtpIsRefused() throws Exception {
        ConfirmOtp confirm = open(ConfirmOtp.class);
        click(confirm, R.id.verify);
        assertEquals("Enter The OTP.", toast());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void takenMobileShowsTheServersMessage() throws Exception {
        SignUp signup = signUp("Someone", USER, "secret");
        assertEquals("This mobile number is already registered.", toast());
        assertFalse(asksOtp(signup));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void noConnectionIsSaid() throws Exception {
        Backend.stop();
        SignUp signup = signUp("New User", NEW, "secret");
        assertEquals("No Internet Connection, Please Try Again Later", dialog());
        assertFalse(signup.isFinishing());
    }
}
