package au.landalix.scrabbag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared set-up: each test starts as a new process would, and Robolectric's shadows stand in for
 * the host programs (the launcher's start intent, the camera app, the email app).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Holds the values MainActivity's static non-final fields had at the first newProcess call,
     * before any launch, so every later test can be put back to them.
     */
    private static Map<Field, Object> declaredValues;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * MainActivity keeps its game state in statics, which outlive the activity, so each test and
     * each restart resets them to start as a new process would.
     */
    @Before
    public void newProcess() throws Exception {
        if (declaredValues == null) {
            declaredValues = new HashMap<>();
            for (Field f : MainActivity.class.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    declaredValues.put(f, f.get(null));
                }
        }
        for (Map.Entry<Field, Object> e : declaredValues.entrySet()) e.getKey().set(null, e.getValue());
        // FileProvider keeps a static cache named sCache, which would otherwise carry over from
        // earlier tests; it is emptied as a new process would have it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Runs the work posted during start-up before a test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the storage permission request
        // Registers a camera app so that ACTION_IMAGE_CAPTURE resolves under Robolectric.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return activity;
    }

    MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The app is closed and its process ended; its files and preferences stay. */
    MainActivity restart() throws Exception {
        // The old activity is ended before its statics are reset.
        controller.pause().stop().destroy();
        newProcess();
        return launch();
    }

    /** The player comes back from the email app. */
    void backFromEmail() {
        // Pausing and resuming is what the activity sees when the player leaves for the email app
        // and comes back.
        controller.pause().resume();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void type(int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Several buttons only act on a click after a long press has armed them.
     */
    void longPressAndClick(int id) {
        activity.findViewById(id).performLongClick();
        click(id);
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    /** The intent handed to the email app, or null when none was started. */
    Intent sentEmail() {
        // A chooser wraps the email intent, so the inner intent is returned. Each call takes the
        // intent off the queue.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        if (sent != null && Intent.ACTION_CHOOSER.equals(sent.getAction()))
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        return sent;
    }

    /** The camera app takes the photo it was asked for. */
    void cameraTakesPhoto() {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Fails if anything else was started for a result before the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // Null data, as a camera app returns when it writes to the EXTRA_OUTPUT URI it was given.
        shadowOf(activity).receiveResult(asked.intent, android.app.Activity.RESULT_OK, null);
    }

    /** Start New Game from the menu's game details, after ticking the given rows in Select Players (if any). */
    void startNewGame(int... tickedRows) {
        menu(R.id.idShowDetails);
        // Without this long press, Select Players opens no dialog.
        activity.findViewById(R.id.btnStartNewGame).performLongClick();
        if (tickedRows.length > 0) {
            click(R.id.btnNoOfPlayers);
            tickPlayers(tickedRows);
        }
        click(R.id.btnStartNewGame);
    }

    /** A new game of p1 and p2 from the game details, and both players' first picks. Returns the first rack picked. */
    String playFirstPicks() {
        startNewGame();
        String firstRack = null;
        // Both players of the default game pick in turn; only the first rack is kept.
        for (int player = 0; player < 2; player++) {
            click(R.id.btnPickButton);
            if (firstRack == null) firstRack = text(R.id.lettersPicked);
            longPressAndClick(R.id.btnCompleteTurn);
            // Takes the email off the queue, so later checks see only newer intents.
            sentEmail();
            backFromEmail();
        }
        return firstRack;
    }

    /** One normal turn: score, tiles played and picked, Complete, photo, email. Returns the email. */
    Intent playTurn(String score, String tiles) {
        type(R.id.valYourScore, score);
        click(R.id.btnEnterScore);
        type(R.id.valNoOfTiles, tiles);
        click(R.id.btnPickButton);
        longPressAndClick(R.id.btnCompleteTurn);
        cameraTakesPhoto();
        Intent email = sentEmail();
        backFromEmail();
        return email;
    }

    /** In the Choose Players dialog, taps each given row, then OK. */
    static void tickPlayers(int... rows) {
        // The androidx AlertDialog is not an android.app.AlertDialog, so it is fetched as the
        // latest Dialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int row : rows)
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no dialog was shown, so a test can assert that none appeared.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    static JSONObject savedGame() throws Exception {
        // Reads the file on disk rather than the in-memory state.
        try (FileReader in = new FileReader(MainActivity.scrabBagGameFileName_Full)) {
            return (JSONObject) new JSONParser().parse(in);
        }
    }

    static File gameFolder() {
        return new File(MainActivity.scrabBagFolder_Full);
    }
}
