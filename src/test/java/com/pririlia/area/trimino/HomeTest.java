/*
 * Robolectric tests of the home screen, plus assertShareChooser, which the other screens' share
 * tests reuse. Each test writes preferences (a saved game, the exit counter, the popup counter)
 * before calling startHome, because the home screen reads them during setup; a home that is
 * already built does not see later writes. click and press idle the main looper after clicking so
 * that posted work runs before the started intent or the dialog state is read. The exit test steps
 * the rate-me prompt through successive counter values.
 */
package com.pririlia.area.trimino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.UnlockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * These are the keys RateMeManager reads; setCounters writes both together before a home is
     * built.
     */
    private static final String ICON_COUNTER = "com.pririlia.area.trimino.EXTRA_PREFERENCE_COUNTER_TO_DISPLAY_RATE_ME_ICON";
    private static final String POPUP_COUNTER = "com.pririlia.area.trimino.EXTRA_PREFERENCE_RATE_ME_POPUP_DISPLAY_COUNTER";

    private final Context context = RuntimeEnvironment.getApplication();

    private static ActivityHome startHome() {
        return Robolectric.buildActivity(ActivityHome.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Returns null if the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setCounters(int exits, int popups) {
        AppUtils.getPreferences(context).edit().putInt(ICON_COUNTER, exits).putInt(POPUP_COUNTER, popups).apply();
    }

    /**
     * Checks the chooser a share button started: an image/jpeg content URI that opens through a
     * ContentResolver as the JPEG ShareHelper wrote, with the store link.
     */
    static void assertShareChooser(Intent chooser) throws IOException {
        // Checks the outer chooser and then the wrapped send intent: its type, the read-grant flag
        // that lets the receiver open the content URI, and the URI itself. It then checks that the
        // bytes served through the resolver equal the file under the cache's images folder and
        // decode as a JPEG of positive size.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pririlia.area.trimino.premium.release.fileprovider/images/screenshot.jpg", image.toString());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("image/jpeg", resolver.getType(image));
        byte[] shared;
        // try-with-resources closes the provider stream even if reading fails.
        try (InputStream in = resolver.openInputStream(image)) {
            shared = in.readAllBytes();
        }
        File written = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/screenshot.jpg");
        assertArrayEquals(Files.readAllBytes(written.toPath()), shared);
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeStream(new ByteArrayInputStream(shared), null, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(options.outWidth > 0 && options.outHeight > 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
    }

    /** Menu, Resume only with a saved game, rate-me after 7 exits when online, header and Play. */
    @Test
    public void homeShowsMenuAndOpensScreens() {
        ActivityHome home = startHome();
        // This build counts as premium.
        assertTrue(UnlockPreferences.isOrWasPremiumFlavor(home));
        // Resume stays disabled until a saved game exists under its preference key.
        assertFalse(home.findViewById(R.id.btnResumeGame).isEnabled());
        // The rate icon is hidden while the exit counter is below 7.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btnRateMe).getVisibility());
        assertEquals(ActivityGameSelection.class.getName(), click(home, R.id.btnOnePlayer).getComponent().getClassName());
        assertEquals(ActivityPurchase.class.getName(), click(home, R.id.btnCart).getComponent().getClassName());
        assertEquals(ActivityHighScores.class.getName(), click(home, R.id.btnHighScores).getComponent().getClassName());
        assertEquals(ActivityHelp.class.getName(), click(home, R.id.btnHelp).getComponent().getClassName());

        // An empty JSON object under the saved-game key is enough to enable Resume.
        AppUtils.getPreferences(context).edit()
                .putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", "{}").apply();
        // An exit counter of 7 reaches the icon threshold. A new home is built because the
        // counters are read during setup.
        setCounters(7, 0);
        home = startHome();
        assertTrue(home.findViewById(R.id.btnResumeGame).isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRateMe).getVisibility());
        Intent resume = click(home, R.id.btnResumeGame);
        assertTrue(resume.getBooleanExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", false));

        // With no active network the icon is hidden even at 7 exits.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.INVISIBLE, startHome().findViewById(R.id.btnRateMe).getVisibility());
    }

    /** An exit without the prompt finishes at once; every 8th exit asks Later / Yes, then Never / Later / Yes. */
    @Test
    public void exitAsksForRatingEveryEighthTime() {
        // With the counters at their defaults, an exit finishes at once and shows no dialog.
        ActivityHome home = startHome();
        home.findViewById(R.id.btnExit).performClick();
        assertTrue(home.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With 7 exits and no popups, the next exit is the 8th, so the prompt appears with only
        // Later and Yes; the positive button is GONE.
        setCounters(7, 0);
        home = startHome();
        home.findViewById(R.id.btnExit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(home.isFinishing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Later finishes the activity.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());

        // At 15 exits with one popup shown, the popup gains Never. Pressing and releasing the back
        // key takes the same exit path as the button.
        setCounters(15, 1);
        home = startHome();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Never", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Yes opens the store listing for this app's own package name.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), store.getDataString());

        // The 24th exit is a multiple of 8, yet the activity finishes at once, so pressing Yes
        // stopped further asking.
        setCounters(23, 2);
        home = startHome();
        home.findViewById(R.id.btnExit).performClick();
        assertTrue(home.isFinishing());

        // Removing the ask flag allows asking again for the next round.
        AppUtils.getPreferences(context).edit().remove("com.pririlia.area.trimino.EXTRA_PREFERENCE_CAN_WE_ASK_FOR_RATING").apply();
        setCounters(31, 2);
        home = startHome();
        home.findViewById(R.id.btnExit).performClick();
        // Never also finishes the activity. At 39 exits the 40th exit finishes at once, so Never
        // stops asking too.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        setCounters(39, 3);
        home = startHome();
        home.findViewById(R.id.btnExit).performClick();
        assertTrue(home.isFinishing());
    }

    /** Share on home starts a chooser with the screenshot and the store link. */
    @Test
    public void shareFromHome() throws IOException {
        // Uses click so the looper runs before the chooser intent is read.
        Intent chooser = click(startHome(), R.id.btnShare);
        assertNotNull(chooser);
        assertShareChooser(chooser);
    }
}
