package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends Screens {
    private MainMenu menu() throws Exception {
        logIn(USER, "1000");
        return mainMenu();
    }

    @Test
    public void resumeFetchesBalanceAndWhatsAppAndReportsTheToken() throws Exception {
        logIn(USER, "5");
        prefs().edit().putString("recent_token", "tok-1").commit();
        open(MainMenu.class);
        waitFor(() -> "1000".equals(prefs().getString("point", "")) && "9000000000".equals(prefs().getString("wmob", ""))
                && "tok-1".equals(backend.tokenOf(USER)));
    }

    @Test
    public void pointsDialog() throws Exception {
        MainMenu menu = menu();
        menu(menu, R.id.item_points);
        Dialog points = ShadowDialog.getLatestDialog();
        assertEquals("User Id: " + USER, ((TextView) points.findViewById(R.id.usern)).getText().toString());
        assertEquals("1000", ((TextView) points.findViewById(R.id.pointshow)).getText().toString());
        points.findViewById(R.id.addMoney2).performClick();
        assertFalse(points.isShowing());
        assertEquals(AddFundsActivity.class, next(menu).getClass());
        menu(menu, R.id.item_points);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.cancelPoint).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        MainMenu menu = menu();
        menu(menu, R.id.item_about);
        About about = next(menu);
        assertEquals("Sattazon\nVersion 1.0", ((TextView) about.findViewById(R.id.about)).getText().toString());
    }

    @Test
    public void exitAndBackAsk() throws Exception {
        MainMenu menu = menu();
        menu.onBackPressed();
        assertEquals("Are you sure you want to exit?", dialog());
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shown() == null);
        assertFalse(menu.isFinishing());
        menu(menu, R.id.item_exit);
        assertEquals("Are you sure you want to exit?", dialog());
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> menu.isFinishing());
    }

    @Test
    public void contactUsOpensWhatsApp() throws Exception {
        MainMenu menu = menu();
        press(menu, "Contact Us");
        assertEquals("Whatsapp app not installed in your phone", toast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(menu.getPackageManager()).installPackage(whatsapp);
        press(menu, "Contact Us");
        Intent chat = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=9000000000", chat.getDataString());
    }

    @Test
    public void logOutGoesBackToLogin() throws Exception {
        MainMenu menu = menu();
        press(menu, "Log Out");
        assertEquals("no", prefs().getString("mob", ""));
        assertEquals("no", prefs().getString("cotp", ""));
        assertTrue(menu.isFinishing());
        MainActivity login = next(menu);
        assertFalse(login.isFinishing());
    }

    @Test
    public void recordChartAndGuessingForumShowTheirPages() throws Exception {
        String[][] cases = {{"Record Chart", "https://gameserver.example/app-chart.php"}, {"Guessing Forum", "https://gameserver.example"}};
        MainMenu menu = menu();
        for (String[] c : cases) {
            press(menu, c[0]);
            WebviewActivity page = next(menu);
            assertEquals(c[0], page.getSupportActionBar().getTitle());
            assertEquals(c[1], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
