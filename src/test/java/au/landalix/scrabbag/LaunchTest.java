package au.landalix.scrabbag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.json.simple.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstStartCreatesGameFileWithFullBagAndNextStartLoadsIt() throws Exception {
        launch();
        File game = new File(MainActivity.scrabBagGameFileName_Full);
        assertTrue(game.getPath(), game.getPath().matches(".*/Download/ScrabBag/ScrabBag\\d{6}\\.scrb"));
        assertTrue(game.exists());
        assertTrue(new File(gameFolder(), "ScrabBagLog.txt").exists());
        assertEquals(100, ((JSONObject) savedGame().get("theBag")).size());
        assertEquals("100", text(R.id.valTilesLeft));
        String number = MainActivity.gameNumber;
        assertTrue(text(R.id.labelGameNumber).startsWith("Game No.: " + number));

        restart();
        assertEquals(game.getPath(), MainActivity.scrabBagGameFileName_Full);
        assertEquals(number, MainActivity.gameNumber);
        assertEquals("", dialogMessage());
    }

    @Test
    public void savedGameLoadsBackWhole() throws Exception {
        launch();
        startNewGameWithThirdPlayer(this);
        click(R.id.btnPickButton);
        longPressAndClick(R.id.btnCompleteTurn);
        int[] order = MainActivity.playerOrderNumbers.clone();
        boolean[] selected = MainActivity.playerSelected.clone();
        int[] tiles = MainActivity.playerTileCount.clone();
        ArrayList<String> bag = new ArrayList<>(MainActivity.theBag);

        restart();
        assertArrayEquals(order, MainActivity.playerOrderNumbers);
        assertArrayEquals(selected, MainActivity.playerSelected);
        assertArrayEquals(tiles, MainActivity.playerTileCount);
        assertArrayEquals(new int[]{0, 0, 0, 0}, MainActivity.playerScore);
        ArrayList<String> loaded = new ArrayList<>(MainActivity.theBag);
        Collections.sort(bag);
        Collections.sort(loaded);
        assertEquals(bag, loaded);
        assertEquals(93, loaded.size());
        assertEquals(MainActivity.FIRSTPICK, MainActivity.gameState);
    }

    @Test
    public void fileThatIsNotAGameIsRefused() throws Exception {
        launch();
        try (FileWriter out = new FileWriter(MainActivity.scrabBagGameFileName_Full)) {
            out.write("This is a shopping list, not a game");
        }
        restart();
        assertTrue(dialogMessage(), dialogMessage().endsWith("NOT LOADED. Empty game created."));
        assertFalse(MainActivity.gameActive);
        assertEquals(100, MainActivity.theBag.size());
        assertEquals("Game is NOT active", text(R.id.idTvMessage));
    }

    /** From the menu's game details: Select Players ticks p3, then Start New Game. */
    static void startNewGameWithThirdPlayer(AppTestBase t) {
        t.menu(R.id.idShowDetails);
        t.activity.findViewById(R.id.btnStartNewGame).performLongClick();
        t.click(R.id.btnNoOfPlayers);
        tickPlayers(2);
        t.click(R.id.btnStartNewGame);
    }
}
