/*
 * Checks how the app finds, creates and loads its game file when it starts. Each test drives
 * MainActivity through the AppTestBase helpers, then reads the activity's static fields, its
 * views, the saved JSON file and the latest alert dialog. restart ends the activity and resets the
 * static fields as a new process would, but files and preferences stay. That lets a test write,
 * break or rename the game file and see what the next start does. openAttachment plays an email
 * app opening a .scrb attachment: it registers a content URI with Robolectric's content resolver
 * and launches the activity with ACTION_VIEW.
 */
package au.landalix.scrabbag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstStartCreatesGameFileWithFullBagAndNextStartLoadsIt() throws Exception {
        launch();
        File game = new File(MainActivity.scrabBagGameFileName_Full);
        // The game file must sit in the Download/ScrabBag folder and be named "ScrabBag", eight
        // digits, ".scrb".
        assertTrue(game.getPath(), game.getPath().matches(".*/Download/ScrabBag/ScrabBag\\d{8}\\.scrb"));
        assertTrue(game.exists());
        assertTrue(new File(gameFolder(), "ScrabBagLog.txt").exists());
        // A full bag is 100 tiles, saved as a JSON object under "theBag", and the tiles-left view
        // shows the same count.
        assertEquals(100, ((JSONObject) savedGame().get("theBag")).size());
        assertEquals("100", text(R.id.valTilesLeft));
        String number = MainActivity.gameNumber;
        assertTrue(text(R.id.labelGameNumber).startsWith("Game No.: " + number));

        // Files and preferences survive restart, so the second start must load the same file and
        // game number instead of making a new game. It must also show no dialog; dialogMessage
        // gives "" when there is none.
        restart();
        assertEquals(game.getPath(), MainActivity.scrabBagGameFileName_Full);
        assertEquals(number, MainActivity.gameNumber);
        assertEquals("", dialogMessage());
    }

    @Test
    public void savedGameLoadsBackWhole() throws Exception {
        launch();
        // Ticking row 2 makes a three-player game, and only one of the three then takes a first
        // pick.
        startNewGame(2);
        click(R.id.btnPickButton);
        longPressAndClick(R.id.btnCompleteTurn);
        // Copies of the state as it was saved, because restart resets MainActivity's static fields
        // and the reload fills them again.
        int[] order = MainActivity.playerOrderNumbers.clone();
        boolean[] selected = MainActivity.playerSelected.clone();
        int[] tiles = MainActivity.playerTileCount.clone();
        ArrayList<String> bag = new ArrayList<>(MainActivity.theBag);

        restart();
        assertArrayEquals(order, MainActivity.playerOrderNumbers);
        assertArrayEquals(selected, MainActivity.playerSelected);
        assertArrayEquals(tiles, MainActivity.playerTileCount);
        // No score is entered during first picks, so all four score slots load as zero.
        assertArrayEquals(new int[]{0, 0, 0, 0}, MainActivity.playerScore);
        ArrayList<String> loaded = new ArrayList<>(MainActivity.theBag);
        // The reloaded bag may come back in another order, so both lists are sorted and only their
        // tiles are compared.
        Collections.sort(bag);
        Collections.sort(loaded);
        assertEquals(bag, loaded);
        // 100 tiles less the 7 of the one first pick leaves 93, and with two players still to pick
        // the game stays in the first-pick state.
        assertEquals(93, loaded.size());
        assertEquals(MainActivity.FIRSTPICK, MainActivity.gameState);
    }

    @Test
    public void fileThatIsNotAGameIsRefused() throws Exception {
        launch();
        // Text that is not JSON replaces the game file. The next start must refuse it, say so in a
        // dialog, and begin an empty, inactive game with a full bag.
        try (FileWriter out = new FileWriter(MainActivity.scrabBagGameFileName_Full)) {
            out.write("This is a shopping list, not a game");
        }
        restart();
        assertTrue(dialogMessage(), dialogMessage().endsWith("NOT LOADED. Empty game created."));
        assertFalse(MainActivity.gameActive);
        assertEquals(100, MainActivity.theBag.size());
        assertEquals("Game is NOT active", text(R.id.idTvMessage));
    }

    @Test
    public void savedNameWhoseFileIsGoneGetsNotFoundDialogAndNewFile() throws Exception {
        launch();
        // A name in the game folder with no file behind it. The dialog after restart shows that
        // the next start tried this name.
        String gone = MainActivity.scrabBagFolder_Full + "/ScrabBag010101.scrb";
        activity.setSavedFileName(gone);
        restart();
        assertEquals("Game file : '" + gone + "' not found. Creating empty game file.", dialogMessage());
        // The missing name is not created; a new game file is made under another name instead.
        assertFalse(new File(gone).exists());
        assertTrue(new File(MainActivity.scrabBagGameFileName_Full).exists());
    }

    @Test
    public void storagePermissionAnswer() {
        launch();
        // launch leaves the storage request unanswered. 200 is the request code it used, and the
        // answers below must reuse it.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With the game file deleted, a granted answer counts as a first load: it shows the toast,
        // writes a new file and clears firstTimeLoadDetected.
        new File(MainActivity.scrabBagGameFileName_Full).delete();
        activity.onRequestPermissionsResult(200, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.showedToast("First Time Load Detected - Creating Empty Game File."));
        assertTrue(new File(MainActivity.scrabBagGameFileName_Full).exists());
        assertFalse(MainActivity.firstTimeLoadDetected);

        // A denied answer shows the dialog explaining that the app needs the permission.
        activity.onRequestPermissionsResult(200, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("ScrabBag can not function without your permission to save and load data", dialogMessage());
    }

    @Test
    public void gameReceivedByEmailIsCopiedIntoTheFolderAndLoaded() throws Exception {
        launch();
        // The saved game with its game number rewritten to 424242, so each attachment below
        // carries its own number. The regex matches the whole "gameNumber":"digits" pair.
        String game = new String(Files.readAllBytes(Paths.get(MainActivity.scrabBagGameFileName_Full)))
                .replaceAll("\"gameNumber\":\"\\d+\"", "\"gameNumber\":\"424242\"");

        // With a display name given, the attachment is copied byte for byte into the game folder
        // as "ScrabBag" + game number + ".scrb" and then loaded.
        openAttachment(game, "ScrabBag424242.scrb");
        assertEquals(MainActivity.scrabBagFolder_Full + "/ScrabBag424242.scrb", MainActivity.scrabBagGameFileName_Full);
        assertEquals(game, new String(Files.readAllBytes(Paths.get(MainActivity.scrabBagGameFileName_Full))));
        assertEquals("424242", MainActivity.gameNumber);

        // With no display name (the cursor gives -1 for that column), the copy is still named
        // after the game number inside it. No ScrabBag_TEMP.scrb is left behind, and the next
        // start loads the copy without a dialog.
        openAttachment(game.replace("424242", "434343"), null);
        assertEquals(MainActivity.scrabBagFolder_Full + "/ScrabBag434343.scrb", MainActivity.scrabBagGameFileName_Full);
        assertTrue(new File(MainActivity.scrabBagGameFileName_Full).exists());
        assertFalse(new File(gameFolder(), "ScrabBag_TEMP.scrb").exists());
        restart();
        assertEquals("", dialogMessage());
        assertEquals("434343", MainActivity.gameNumber);

        // A display name that is not a ScrabBag name does not name the file either; the game
        // number inside decides, 444444 here.
        openAttachment(game.replace("424242", "444444"), "Sunday game.scrb");
        assertEquals(MainActivity.scrabBagFolder_Full + "/ScrabBag444444.scrb", MainActivity.scrabBagGameFileName_Full);
        assertEquals("444444", MainActivity.gameNumber);
    }

    @Test
    public void turnAlreadyPlayedOnThisDeviceIsWarned() throws Exception {
        launch();
        startNewGame(2);
        // Opening, as an attachment, the game this device has just saved brings the warning that
        // the turn was already played here.
        openAttachment(new String(Files.readAllBytes(Paths.get(MainActivity.scrabBagGameFileName_Full))),
                "ScrabBag" + MainActivity.gameNumber + ".scrb");
        assertTrue(dialogMessage().startsWith("WARNING ! : This turn has already been played on this device"));
    }

    /** The email app hands the app an attachment, as a content URI with its display name (or none). */
    void openAttachment(String content, String displayName) throws Exception {
        // Ends the activity and resets the static fields as restart does, but the new start below
        // comes from the email app instead of the launcher.
        controller.pause().stop().destroy();
        newProcess();
        // Using the content's hash gives different content a different URI, so one test can open
        // several attachments.
        Uri uri = Uri.parse("content://mail.app.attachmentprovider/attachment/" + content.hashCode());
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
        // The cursor answers only the display-name query: column 0 when a name is given, -1 when
        // not. moveToFirst always succeeds, so the app finds one row to read.
        resolver.setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) {
                return displayName != null && column.equals(OpenableColumns.DISPLAY_NAME) ? 0 : -1;
            }
            @Override public String getString(int column) { return displayName; }
            @Override public void close() { }
        });
        // The activity starts as a viewer of the attachment, with a generic binary type.
        launch(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream"));
    }
}
