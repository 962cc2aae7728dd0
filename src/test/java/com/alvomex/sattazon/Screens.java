package com.alvomex.sattazon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.Backend;

/** What the screen tests share: the backend stand-in with its seed data, and the device's hands. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    static final String USER = "9876543210"; // active, balance 1000, no bank or Paytm details
    static final String RICH = "9123456789"; // active, balance 5000, details saved, 12 history lines
    Backend backend;

    @Before
    public void freshBackend() {
        Backend.stop();
        backend = Backend.start();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    static void logIn(String mobile, String point) {
        prefs().edit().putString("mob", mobile).putString("point", point).putString("cotp", "yes").commit();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** MainMenu once its on-resume fetch of balance and WhatsApp number is stored. */
    static MainMenu mainMenu() throws Exception {
        MainMenu m = open(MainMenu.class);
        waitFor(() -> prefs().contains("wmob"));
        return m;
    }

    static <T extends Activity> T fromMenu(String button) throws Exception {
        MainMenu m = mainMenu();
        press(m, button);
        return next(m);
    }

    /** Creates the activity that {@code from} started last, from the Intent it sent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks the first view that shows this text, e.g. a main menu button. */
    static void press(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Picks an item of the screen's options menu, as the menu the screen inflates handles it. */
    static void menu(Activity screen, int item) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(item, 0);
    }

    /** Lets worker threads and the main looper run until done holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static String toast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the alert dialog showing now, once the screen shows one. */
    static String dialog() throws Exception {
        waitFor(() -> shown() != null);
        return shadowOf(shown()).getMessage().toString();
    }

    static AlertDialog shown() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog) ? latest : null;
    }
}
