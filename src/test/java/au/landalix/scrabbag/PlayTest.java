/*
 * Plays games through the screen, checking each rule of play: choosing players, first picks,
 * normal turns, trade-ins, skipped turns, the end game, and a Complete with nothing entered. Tests
 * reach a starting point with AppTestBase's playFirstPicks and playTurn. They then check
 * MainActivity's static fields, the message view, toasts, dialogs and the intents sent to the
 * camera and email apps. Complete Turn is usually pressed as a long press then a click; some tests
 * press it one way only, to show what that alone does.
 */
package au.landalix.scrabbag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PlayTest extends AppTestBase {

    @Test
    public void choosePlayersNeedsLongPressAndAtLeastTwo() {
        launch();
        menu(R.id.idShowDetails);
        click(R.id.btnNoOfPlayers);
        // Before Start New Game is long-pressed, Select Players opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.btnStartNewGame).performLongClick();
        click(R.id.btnNoOfPlayers);
        tickPlayers(2);
        assertEquals("Select Players (3)", text(R.id.btnNoOfPlayers));
        click(R.id.btnNoOfPlayers);
        // Tapping rows 0 and 1 unticks them and leaves one player. Start New Game refuses that
        // with a toast, and the earlier two-player, inactive game stays.
        tickPlayers(0, 1);
        assertEquals("Select Players (3)", text(R.id.btnNoOfPlayers));
        click(R.id.btnStartNewGame);
        assertTrue(ShadowToast.showedToast("Number of selected players (1) must be 2 or more."));
        assertEquals(2, MainActivity.noOfPlayers);
        assertFalse(MainActivity.gameActive);
    }

    @Test
    public void newGameOrdersExactlyTheSelectedPlayersWithFullBag() throws Exception {
        launch();
        startNewGame(2);
        assertEquals(3, MainActivity.noOfPlayers);
        // The first three order slots hold players 0, 1 and 2 in some order; sorting checks that
        // each appears once.
        int[] firstThree = Arrays.copyOf(MainActivity.playerOrderNumbers, 3);
        Arrays.sort(firstThree);
        assertArrayEquals(new int[]{0, 1, 2}, firstThree);
        assertEquals(100, MainActivity.theBag.size());
        // Numbers read from the JSON file come back as Long, hence the cast.
        assertEquals((long) MainActivity.FIRSTPICK, savedGame().get("gameState"));
        assertTrue(activity.findViewById(R.id.main_view).isShown());
        // The first player slot on the main screen shows whoever the order puts first.
        assertEquals(MainActivity.playerNickName[MainActivity.playerOrderNumbers[0]], text(R.id.playerP1));
    }

    @Test
    public void firstPicksGiveSevenTilesEachAndEmailTheGame() {
        launch();
        startNewGame();
        for (int turn = 1; turn <= 2; turn++) {
            click(R.id.btnPickButton);
            // Picked letters are separated by two spaces, so seven parts means seven tiles.
            assertEquals(7, text(R.id.lettersPicked).split("  ").length);
            // Each first pick takes 7 tiles, leaving 93 and then 86.
            assertEquals(100 - 7 * turn, MainActivity.theBag.size());
            longPressAndClick(R.id.btnCompleteTurn);
            Intent email = sentEmail();
            assertEquals(Intent.ACTION_SEND, email.getAction());
            // The email goes to every player's address. The order is not fixed, so the array is
            // sorted before comparing.
            assertArrayEquals(new String[]{"player1@mail.example", "player2@mail.example"},
                    sorted(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
            // A first pick sends only the game file, as a single stream with ACTION_SEND and no
            // photo.
            assertEquals(Uri.fromFile(new File(MainActivity.scrabBagGameFileName_Full)),
                    email.getParcelableExtra(Intent.EXTRA_STREAM));
            backFromEmail();
        }
        assertEquals(MainActivity.NORMALPLAY, MainActivity.gameState);
        assertTrue(MainActivity.gameLog.contains("Initial tile pick completed."));
    }

    @Test
    public void normalTurnScoresPicksPhotographsAndEmails() {
        launch();
        playFirstPicks();
        int player = MainActivity.playerThisPlayerNumber;
        type(R.id.valYourScore, "15");
        click(R.id.btnEnterScore);
        assertEquals(15, MainActivity.playerScore[player]);
        // An empty count and a count above 7 are refused with a message and draw nothing. A count
        // of 3 then takes the bag from 86 to 83.
        type(R.id.valNoOfTiles, "");
        click(R.id.btnPickButton);
        assertEquals("Enter the number of tiles played.", text(R.id.idTvMessage));
        type(R.id.valNoOfTiles, "9");
        click(R.id.btnPickButton);
        assertEquals("You can only play between 0 and 7 tiles.", text(R.id.idTvMessage));
        type(R.id.valNoOfTiles, "3");
        click(R.id.btnPickButton);
        assertEquals(83, MainActivity.theBag.size());

        File game = new File(MainActivity.scrabBagGameFileName_Full);
        // A folder with the game file's name makes saving fail. Complete then shows the error,
        // starts neither camera nor email, and leaves the turn with the same player.
        assertTrue(game.delete() && game.mkdir()); // the game file can't be written
        longPressAndClick(R.id.btnCompleteTurn);
        assertEquals("ERROR : Saving the game failed. Please try again.", text(R.id.idTvMessage));
        assertNull(sentEmail()); // no camera, no email
        assertEquals(player, MainActivity.playerThisPlayerNumber);
        assertTrue(game.delete());
        // Once the folder is removed, Complete saves and asks the camera to write its photo to a
        // FileProvider URI under the app's authority.
        longPressAndClick(R.id.btnCompleteTurn);
        ShadowActivity.IntentForResult camera = shadowOf(activity).peekNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("au.landalix.scrabbag.fileprovider", photo.getAuthority());
        cameraTakesPhoto();
        Intent email = sentEmail();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The email carries two streams in order, the game file and then the photo, so it uses
        // ACTION_SEND_MULTIPLE.
        assertEquals(Arrays.asList(Uri.fromFile(new File(MainActivity.scrabBagGameFileName_Full)), photo), attached);
        backFromEmail();
        // With two players the next player is 1 - player, and the main screen names them.
        assertEquals(MainActivity.playerNickName[1 - player], text(R.id.whosGo));
    }

    @Test
    public void tradeInSwapsHeldTilesAndRefusesInvalidOnes() {
        launch();
        String[] rack = playFirstPicks().split("  ");
        type(R.id.valYourScore, "0");
        click(R.id.btnEnterScore);
        // With a score of 0 the latest dialog takes trade-in tiles. "1" is not a tile, so it is
        // refused, and Complete then does not ask for a pick.
        answerTradeDialog("1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("The tiles you have entered for trade-in are not valid", dialogMessage());
        click(R.id.btnCompleteTurn);
        assertNotEquals("You MUST pick your tiles now to complete your trade-in", text(R.id.idTvMessage));

        type(R.id.valYourScore, "0");
        click(R.id.btnEnterScore);
        // Two tiles from the first rack picked are accepted. The confirming dialog lists each tile
        // followed by a space; null leaves its text alone and OK confirms.
        answerTradeDialog(rack[0] + rack[1], DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogMessage().endsWith(rack[0] + " " + rack[1] + " "));
        answerTradeDialog(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", text(R.id.valNoOfTiles));
        longPressAndClick(R.id.btnCompleteTurn);
        // Complete refuses until the returned tiles are replaced by a pick.
        assertEquals("You MUST pick your tiles now to complete your trade-in", text(R.id.idTvMessage));
        click(R.id.btnPickButton);
        // 86 after first picks, plus the 2 returned, less the 2 drawn, leaves 86.
        assertEquals(86, MainActivity.theBag.size());
        assertTrue(MainActivity.gameLog.contains("Returned 2 to the Bag"));
        longPressAndClick(R.id.btnCompleteTurn);
        cameraTakesPhoto();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sentEmail().getAction());
    }

    @Test
    public void skippingTurnPassesTheTurn() {
        launch();
        playFirstPicks();
        int player = MainActivity.playerThisPlayerNumber;
        type(R.id.valYourScore, "0");
        click(R.id.btnEnterScore);
        // An empty trade answered with the neutral button chooses to skip the turn.
        answerTradeDialog("", DialogInterface.BUTTON_NEUTRAL);
        // A long press alone only explains. The click then sends the email, logs the skip and
        // passes the turn.
        activity.findViewById(R.id.btnCompleteTurn).performLongClick();
        assertEquals("Skipping Go - just send the email", text(R.id.idTvMessage));
        click(R.id.btnCompleteTurn);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sentEmail().getAction());
        assertTrue(MainActivity.gameLog.contains("Skipped Turn"));
        assertEquals(1 - player, MainActivity.playerThisPlayerNumber);
    }

    @Test
    public void endGameMovesHeldTileValuesToWhoWentOutAndFinishes() {
        launch();
        playFirstPicks();
        while (!MainActivity.theBag.isEmpty()) playTurn("10", "7");
        int goneOut = MainActivity.playerThisPlayerNumber;
        Intent email = playTurn("10", "7");
        assertEquals(MainActivity.ENDGAME, MainActivity.gameState);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("has 'Gone Out'"));
        assertEquals(MainActivity.labelScoreEndGame, text(R.id.labelYourScore));

        int other = MainActivity.playerThisPlayerNumber;
        int[] before = MainActivity.playerScore.clone();
        type(R.id.valYourScore, "5");
        click(R.id.btnEnterScore);
        // The other player enters 5 for the tiles still held: it is taken from their score and
        // added to the score of the player who went out.
        assertEquals(before[other] - 5, MainActivity.playerScore[other]);
        assertEquals(before[goneOut] + 5, MainActivity.playerScore[goneOut]);
        longPressAndClick(R.id.btnCompleteTurn);
        assertEquals(MainActivity.FINISHED, MainActivity.gameState);
        // The player who went out wins only with a strictly higher score; on a tie the other
        // player is named.
        String winner = MainActivity.playerNickName[before[goneOut] + 5 > before[other] - 5 ? goneOut : other];
        assertTrue(sentEmail().getStringExtra(Intent.EXTRA_SUBJECT).endsWith(winner + " HAS WON !!!"));
    }

    @Test
    public void completeWithNothingEnteredExplainsThenResendsAsIs() {
        launch();
        playFirstPicks();
        int turn = MainActivity.turnNumber;
        longPressAndClick(R.id.btnCompleteTurn);
        // With no score and no tile count, Complete only explains and sends nothing. Pressing
        // again resends the game with a photo, and the turn number stays the same.
        assertTrue(text(R.id.idTvMessage).startsWith("No score or tiles changed."));
        assertNull(sentEmail());
        longPressAndClick(R.id.btnCompleteTurn);
        cameraTakesPhoto();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sentEmail().getAction());
        assertEquals(turn, MainActivity.turnNumber);
    }

    /** Types the tiles (unless null) into the latest dialog and presses the button. */
    private static void answerTradeDialog(String tiles, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null skips typing, for dialogs that only need a button.
        if (tiles != null) ((EditText) shadowOf(dialog).getView()).setText(tiles);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] sorted(String[] values) {
        // Sorts in place and returns the same array, so arrays can be compared regardless of
        // order.
        Arrays.sort(values);
        return values;
    }
}
