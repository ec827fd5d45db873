/*
 * Checks the options menu: the photo, mail and log switches, the About panel with its help text,
 * and the game details screen. The switches are read back from the activity's private preferences
 * and, after restart, from the checked state of the rebuilt menu items. A normal turn then shows
 * what the mail switch alone does to the email sent. The About test presses on the screen through
 * the window, as a real touch would, to leave the panel.
 */
package au.landalix.scrabbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import org.json.simple.JSONObject;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

public class MenuTest extends AppTestBase {

    @Test
    public void photoMailAndLogOptionsFlipAndAreKeptAcrossRestart() throws Exception {
        launch();
        // Each item flips its option away from its default. The preferences are read with a
        // default of true, so reading false proves a false value was stored.
        menu(R.id.idTakePhoto);
        menu(R.id.idSendMail);
        menu(R.id.idShowGameLog);
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("KeyTakePhoto", true));
        assertFalse(prefs.getBoolean("KeySendMail", true));
        assertFalse(prefs.getBoolean("KeyShowLog", true));

        // After restart the menu items are set again from the preferences, so all three start
        // unchecked; choosing mail once more turns it back on.
        restart();
        Menu options = activity.myMenu;
        assertFalse(options.findItem(R.id.idTakePhoto).isChecked());
        assertFalse(options.findItem(R.id.idSendMail).isChecked());
        assertFalse(options.findItem(R.id.idShowGameLog).isChecked());
        menu(R.id.idSendMail);
        assertTrue(options.findItem(R.id.idSendMail).isChecked());
        assertTrue(MainActivity.optSendMail);

        // With photo off and mail on, Complete sends the email without asking the camera, and the
        // game file is its only attachment.
        playFirstPicks();
        type(R.id.valYourScore, "15");
        click(R.id.btnEnterScore);
        type(R.id.valNoOfTiles, "3");
        click(R.id.btnPickButton);
        longPressAndClick(R.id.btnCompleteTurn);
        assertEquals(Collections.singletonList(Uri.fromFile(new File(MainActivity.scrabBagGameFileName_Full))),
                sentEmail().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aboutShowsVersionAndScrollingHelpAndLongPressOnItReturns() {
        launch();
        menu(R.id.idAbout);
        // About swaps the main view for its own panel instead of opening a dialog.
        assertTrue(activity.findViewById(R.id.about_text_layout_subview).isShown());
        assertFalse(activity.findViewById(R.id.main_view).isShown());
        assertEquals("ScrabBag\u00a9 4.1 from Tilecraft Apps", text(R.id.about_text_head2));
        assertTrue(text(R.id.about_text_body).contains("STARTING A NEW GAME"));
        // The ScrollView is the body text's grandparent.
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.about_text_body).getParent().getParent();
        // Until layout runs the views have no size, so canScrollVertically could not tell whether
        // the help text overflows.
        shadowOf(Looper.getMainLooper()).idle(); // the window lays out the About panel
        assertTrue(scroll.canScrollVertically(1));
        assertTrue(text(R.id.about_text_body).contains("\u201cUSE ONCE\u201d or \u201cUSE ALWAYS\u201d"));
        // The help text must show curly quotes as such, with no stray "â" characters.
        assertFalse(text(R.id.about_text_body).contains("\u00e2"));

        holdFingerOn(activity.findViewById(R.id.about_text_body));
        assertTrue(activity.findViewById(R.id.main_view).isShown());
        assertFalse(activity.findViewById(R.id.about_text_layout_subview).isShown());
    }

    /** A finger held on the view's top left, through the window as a device's touch screen delivers it. */
    void holdFingerOn(View view) {
        // The touch lands 2 pixels inside the view's top left corner, in window coordinates. The
        // clock then runs 100 ms past the long-press timeout so the long press fires before the up
        // event. Both events share one down time, so together they form a single gesture.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
    }

    @Test
    public void gameDetailsAreSavedAndShownOnTheMainScreen() throws Exception {
        launch();
        // The details screen starts with default names and addresses, such as "p1" for row 1.
        menu(R.id.idShowDetails);
        assertEquals("p1", text(R.id.playerName1));
        assertEquals("player2@mail.example", text(R.id.playerEmail2));
        type(R.id.playerName1, "Ann");
        type(R.id.playerEmail1, "ann@mail.example");
        type(R.id.etDescription, "Sunday game");
        // Saving writes the first player's name and email under allPlayerData.player0, and the
        // description at the top level of the game file.
        click(R.id.btnSaveData);

        JSONObject player0 = (JSONObject) ((JSONObject) savedGame().get("allPlayerData")).get("player0");
        assertEquals("Ann", player0.get("playerName"));
        assertEquals("ann@mail.example", player0.get("playerEmail"));
        assertEquals("Sunday game", savedGame().get("description"));
        // Back returns to the main screen, whose first player slot now shows the new name.
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.main_view).isShown());
        assertEquals("Ann", text(R.id.playerP1));
    }
}
