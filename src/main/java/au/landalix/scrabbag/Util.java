package au.landalix.scrabbag;

import static au.landalix.scrabbag.MainActivity.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;

import androidx.core.util.Pair;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class Util {

    public final String TAG = "Util";

    public static ArrayList<String> letterList;
    public Pair<String, Integer>[] letterDistribution;
    public static int noOfLetters;

    MainActivity ma;


    /**
     * The Util Class is an AUXILIARY CLASS
     *
     */

    /**************************************************************************************************
     * <p>
     * All the static vars are in MainActivity
     * <p>
     *************************************************************************************************/

    public Util(MainActivity ma) {

        // number of tiles of each letter in the set ('*' is the blank tile)
        letterDistribution = new Pair[]{
                new Pair<>("A", 9),
                new Pair<>("B", 2),
                new Pair<>("C", 2),
                new Pair<>("D", 4),
                new Pair<>("E", 12),
                new Pair<>("F", 2),
                new Pair<>("G", 3),
                new Pair<>("H", 2),
                new Pair<>("I", 9),
                new Pair<>("J", 1),
                new Pair<>("K", 1),
                new Pair<>("L", 4),
                new Pair<>("M", 2),
                new Pair<>("N", 6),
                new Pair<>("O", 8),
                new Pair<>("P", 2),
                new Pair<>("Q", 1),
                new Pair<>("R", 6),
                new Pair<>("S", 4),
                new Pair<>("T", 6),
                new Pair<>("U", 4),
                new Pair<>("V", 2),
                new Pair<>("W", 2),
                new Pair<>("X", 1),
                new Pair<>("Y", 2),
                new Pair<>("Z", 1),
                new Pair<>("*", 2),
        };
        this.ma = ma;


    }

    /**
     * The file name is made first so the save inside makeEmptyGame writes to the new file.
     */
    public void makeNewGameFile() {
        //make a new game file name and a new empty game
        makeNewGameFileName();   // makes a new game file name

        makeEmptyGame();

        ma.showMessage("New game file created.");

    }

    public void debugDetails() {
        //called from time to time to check where you have got to in the Game Screen.

        String msg;

        msg = "Player Index is : " + playerIndex;
        Log.d(TAG, msg);

        msg = "Player Number is : " + playerThisPlayerNumber;
        Log.d(TAG, msg);

        msg = "Player Name is : " + playerNickName[playerThisPlayerNumber];
        Log.d(TAG, msg);

    }

    /**
     * Each entry is one line, starting with the turn number and, with withPrefix, the nickname of
     * this device's player.
     */
    public void writeToGameLog(String newStr, boolean withPrefix) {

        String namePrefix = "";
        if (withPrefix == true) {
            namePrefix = playerNickName[playerThisPlayerNumber] + " : ";
        }
        gameLog = gameLog + turnNumber + " : " + namePrefix + newStr + "\n";
    }


    /**
     * Expects a '.' in the final name. Without one, lastIndexOf gives -1 and substring throws.
     * Example: "/x/Game 1234.scrabbag" gives "Game 1234".
     */
    public String getBaseFileName(String pathWithName) {
        // the Name gets returned without the path and without the extension

        String fileNameWithExt;   //The name with the Extension ,  eg "example Game 1234.scrabbag"
        String fileNameWithoutExt;

        fileNameWithExt = pathWithName.substring(pathWithName.lastIndexOf("/") + 1);  // finds just the final name stripped of path
        fileNameWithoutExt = fileNameWithExt.substring(0, fileNameWithExt.lastIndexOf(".")); // remove the extension too

        return fileNameWithoutExt;
    }

    /**
     * Only scores above 0 can win, so if every score is 0 the result is an empty string. On a tie
     * the earlier player in playerOrderNumbers wins, because the test uses '>' and not '>='.
     */
    public String getWinnersName() {

        //Walks through the player list and looks for the highest score

        int highScore = 0;
        String winnerName = "";

        for (int index = 0; index < noOfPlayers; ++index) {

            Log.d(TAG, "Index: " + index + "   " + playerNickName[playerOrderNumbers[index]] + " : " + playerScore[playerOrderNumbers[index]]);

            if ( playerScore[playerOrderNumbers[index]] > highScore ) {  //NOTE : here we walk through the playerOrderNumbers because that is the correct order
                highScore = playerScore[playerOrderNumbers[index]];
                winnerName = playerNickName[playerOrderNumbers[index]];
                Log.d(TAG, "Max:  " + playerNickName[playerOrderNumbers[index]] + " : " + playerScore[playerOrderNumbers[index]]);
            }



        }

        Log.d(TAG, "Winner is : " + winnerName);
        return  winnerName;

    }

    /**
     * The character just before the last '.' is dropped along with the old extension, which is
     * then replaced by scrabBagGameNameExt. Example: "abc1.ext" keeps "abc", then adds the tag and
     * the extension. If '.' is the first character, substring(0, -1) throws.
     */
    public String addEmailTag(String rawGameName) {
        //adds the EMAIL TAG to the game name (in place of the character just before the suffix) and returns the new name

        int index;
        String newGameName;

        index = rawGameName.lastIndexOf(".");
        if (index >= 0) {
            newGameName = rawGameName.substring(0, (index - 1))  +  scrabBagGameNameEmailTag  +  scrabBagGameNameExt;
        }
        else {
            newGameName = rawGameName;
        }

        return newGameName;

    }

    /**
     * Removes every copy of the tag anywhere in the name, not just at the end.
     */
    public String removeEmailTag(String taggedGameName) {
        //takes out the EmailTag from the game name (if it's there) and returns the raw name

        String rawGameName;

        rawGameName = taggedGameName.replace(scrabBagGameNameEmailTag, "");

        return rawGameName;

    }



    /**
     * Built from day, hour, minute and second. Example: the 7th at 14:05:09 gives "07140509".
     */
    public String newGameNumber() {
        //uses the day, hour, minute and second of the current time to create an 8 digit game number

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH");
        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("mmss");
        String gameNumber = simpleDateFormat1.format(new Date()) + simpleDateFormat2.format(new Date()) + simpleDateFormat3.format(new Date());

        Log.d(TAG, "Created new game number : " + gameNumber);


        return gameNumber;
    }


    /**
     * Rebuilds letterList from scratch on every call. With this distribution the total is 100, and
     * noOfLetters is set from the actual count so later loops follow the table if it changes.
     */
    protected void createTileList() {

        //create a list of the letters for this set of tiles e.g. A is there 9 times
        //has 100 letters in the list

        int noOfTypes;

        noOfTypes = letterDistribution.length;

        String theLetter;
        int frequency;

        letterList = new ArrayList<>();

        int counter = 0;

        for (int k = 0; k < noOfTypes; k++) {

            theLetter = letterDistribution[k].first;
            frequency = letterDistribution[k].second;

            for (int j = 0; j < frequency; j++) {
                letterList.add(theLetter);
                ++counter;
            }

        }

        String msg = counter + " Tiles created";
        Log.d(TAG, msg);

        noOfLetters = counter;


    }

    /**
     * The bag is filled by drawing a random index from letterList and removing it, so every tile
     * lands in theBag exactly once. letterList is empty afterwards.
     */
    protected void resetTheBag() {

        // Shuffles  and re-shuffles  the bag of letters

        int ranIndex;

        Random rand = new Random();

        createTileList();  // creates a full bag - all tiles there.

        // theBag is pre-filled with noOfLetters empty strings so the draw loop can use set(k, ...)
        // by position. The loop runs exactly noOfLetters times, so no placeholder is left over.
        theBag = new ArrayList<>();

        for( int m = 0; m < noOfLetters; ++m) {
            theBag.add("");  //put in dummy values to begin with
        }

        int k = 0;

        Log.d( TAG, "Starting resetting the Bag. noOfLetters is : " + noOfLetters);

        while (letterList.size() > 0) {

            ranIndex = rand.nextInt(letterList.size());
            theBag.set(k, letterList.get(ranIndex));
            letterList.remove(ranIndex);

            ++k;
        }

        bagEmpty = false;    //it has some letters in it now !

    }


    /**
     * deleteOnExit only removes the file when the JVM exits normally. currentPhotoPath is set so
     * the photo can be found after the camera returns.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = ma.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        image.deleteOnExit();  // so it will get deleted on exit

        currentPhotoPath = image.getAbsolutePath();

        Log.d(TAG, "Photo file is : " + currentPhotoPath);

        return image;
    }

    public void makeEmptyGame() {
        //Set up everything in a blank but ready state

        Log.d(TAG, "Making new Empty Game");

        // the game starts with 2 players, both ON !

        noOfPlayers = 2;

        // Player #1 is this player
        playerThisPlayerNumber = 0;

        //placeholder players at this point
        playerNickName = new String[]{"p1", "p2", "p3", "p4"};
        playerSelected = new boolean[]{true, true, false, false};
        playerEmail = new String[]{"player1@mail.example", "player2@mail.example", "player3@mail.example", "player4@mail.example"};
        playerScore = new int[]{0, 0, 0, 0};
        playerTileCount = new int[]{0,0,0,0};

        playerWhoseGoNow = playerNickName[playerThisPlayerNumber];

        // Start with the players in the order you put them on the screen

        playerOrderNumbers = new int[]{0, 1, 2, 3};

        // The bag must be filled before saving so the saved game starts with a full, shuffled bag.
        resetTheBag();

        // Saving and then loading straight away makes the in-memory state match exactly what was
        // written to the file.
        ma.saveTheGame();  // saves the readiness details
        ma.loadTheGame();  //then reads it straight in again

        ma.showMessage("* Empty Game Created *");

    }

    public String makeNewGameFileName() {
        //use the current time to make up a new game file name from an 8 digit game number

        gameNumber = newGameNumber();  //returns 8 digit game number as String

        scrabBagGameFileName_Full = scrabBagFolder_Full + "/" + scrabBagGameName + gameNumber + scrabBagGameNameExt;

        Log.d(TAG, "Created new game file name : " + scrabBagGameFileName_Full);

        ma.setSavedFileName(scrabBagGameFileName_Full);


        return (scrabBagGameFileName_Full);

    }

    /**
     * Passing true for filter gives a smoother result when rotating by angles other than multiples
     * of 90.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap( bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the output. A null bitmap gives
     * an empty string instead of throwing.
     */
    public String getStringFromBitmap(Bitmap bitmapPicture) {
    /*
     * This functions converts Bitmap picture to a Base64 string.
     * */

        if (bitmapPicture == null) {

            Log.d( TAG, "BitMap->String called on null image.");
            return "";

        }
        else {

            final int COMPRESSION_QUALITY = 100;
            String encodedImage;
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

            bitmapPicture.compress( Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY, byteArrayBitmapStream );

            byte[] b = byteArrayBitmapStream.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

            return encodedImage;
        }
    }

    public void showDialogue (String strBody, boolean isError) {
        // Displays an info or error message. Pass in "isError = true" for the "Error" title
        String strTitle;

        if ( isError )  {
            strTitle = "Error";
        }
        else {
            strTitle = "Information";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ma);
        builder.setCancelable(false);
        builder.setTitle(strTitle);
        builder.setMessage(strBody);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do, the dialog just closes
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        // The button can only be fetched after show(), because the dialog's views don't exist
        // before then.
        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(Color.parseColor("#f1c40f"));

    }

    /**
     * Each call opens, writes one timestamped line with CRLF, and closes the file. With appending
     * false the file is overwritten. An IOException is printed and not passed on.
     */
    public static void logStrToFile(String fPath, String logStr, Boolean appending) {
        SimpleDateFormat simpleDateFormat3 = new
                SimpleDateFormat("HH:mm:ss.SS");
        String time = simpleDateFormat3.format(new Date());
        String stringToWriteToFile = time + ": " + logStr;
        BufferedWriter bufferedWriter;
        FileWriter fileWriter;
        try {
            fileWriter = new FileWriter(fPath, appending);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(stringToWriteToFile + "\r\n");
            bufferedWriter.close();
        } catch (IOException e) {
            System.out.println("exception occurred in file appending" + e);
        }
    }

    public String validateTrade(String tradeStr) {
        // Check the player's proposed trade can be achieved from the Bag's  'theBag'

        String testStr;
        String testStr2;
        String testLetter;
        String remainStr;
        String restStr;
        int count;

        testStr = tradeStr.replace(" ", "");
        testStr2= testStr.toUpperCase();   // makes the string upper case so easy letter testing below
        testStr = testStr2.replace("*", "");

        // The blank tile '*' counts toward the 1 to 7 tile limit here, but is stripped from
        // testStr so the letter check below only sees A-Z.
        if (( testStr2.length() < 1 ) | ( testStr2.length() > 7 )) {  //not enough or too many tiles selected
            return "";
        }

        if (!isAlpha( testStr )) {   // the ASTERIX is stripped out of the test string, then the test runs ...
            return "";               // ... and returns if Non Alpha characters were found.
        }

        // Example: "a * b*" becomes "A*B*" (length 4) and "AB" (length 2), so star_count is 2,
        // matching the two blanks in letterDistribution.
        int star_count = testStr2.length() - testStr.length() ;  // number of '*'s in the trade string
        if (star_count > 2 ) {
            return "";     // More than 2 asterix's is not valid !  ie. only 2 blank tiles
        }

        //The single-tile letters J K Q X Z can't be returned while that tile is still in the bag

        boolean ok = true;
        // These five letters have a count of 1 in letterDistribution, so if the bag still holds
        // one, the player can't be holding it and the trade is rejected. The non-short-circuit '&'
        // still evaluates both sides, which is harmless here.
        if ( (( testStr2.contains( "J" )) & ( theBag.contains( "J" )))) { ok = false; }
        if ( (( testStr2.contains( "K" )) & ( theBag.contains( "K" )))) { ok = false; }
        if ( (( testStr2.contains( "Q" )) & ( theBag.contains( "Q" )))) { ok = false; }
        if ( (( testStr2.contains( "X" )) & ( theBag.contains( "X" )))) { ok = false; }
        if ( (( testStr2.contains( "Z" )) & ( theBag.contains( "Z" )))) { ok = false; }

        if ( ok == false) {   // test failed so return NO string
            return "";
        }

        // Test for individual letter quantities in the bag,  and the trade string

        remainStr = testStr2;
        // Each pass takes the first remaining letter, checks how many of it are being returned,
        // then removes every copy, so each distinct letter is checked once.
        while ( remainStr.length() > 0 ) {  //do till all letters in test string are gone !!

            testLetter = remainStr.substring( 0, 1 );     restStr = remainStr.substring( 1 );

            //Count of this same letter in the test string must be 1 + the count of the remaining test string ...
            // ... otherwise you can count that letter twice
            // so count the letter in the test string here
            count = restStr.length() - restStr.replace(testLetter, "").length() +1;

            Log.d(TAG, "Checking : '" + testLetter + "'  number in theBag : " + numberInTheBag(remainStr) + " Frequency of tile : " + frequencyOfLetter(remainStr) + " Number being returned : " + count);

            // Tiles already in the bag plus those being returned can't exceed the set total; with
            // 10 E's in the bag, returning 3 gives 13 > 12 and the trade is rejected. '*' is
            // checked the same way against its count of 2.
            if ((numberInTheBag(remainStr) + count ) > (frequencyOfLetter(remainStr) )) {
                return "";
            }

            remainStr = remainStr.replace(testLetter,"");   //remove all these letters from the string here


        }

        // ok is always true here, because a false value has already returned above.
        if (ok)
            return( testStr2 );       //Trade String passed all valid tests
        else
            return ("");
    }

    /**
     * Only the first character of selectedTiles is counted, so passing the whole remaining trade
     * string counts just its leading letter; an empty string gives 0.
     */
    public int numberInTheBag ( String selectedTiles) {
        //counts how many tiles of the first letter of 'selectedTiles' are in 'theBag'

        String theLetter;

        if ( selectedTiles.length() <= 0 ) {	return (0); }

        theLetter = selectedTiles.substring( 0,  1 );

        if ( theBag.contains( theLetter ) == false ) { return( 0 ); }

        int ourCount = 0;

        for( String aTile: (ArrayList<String>) theBag) {
            if (aTile.contentEquals( theLetter )) { ++ourCount; }

        }

        return( ourCount );

    }

    /**
     * Looks up the total count in the full set, not what is left. A character missing from
     * letterDistribution gives 0.
     */
    public int frequencyOfLetter ( String selectedTiles) {

        //return frequency of selected letter in letterDistribution

        String targetLetter;
        //Picks out the FIRST letter of the selectedTiles String and reports its frequency in the un-damaged tileset

        if ( selectedTiles.length() <= 0 ) { return( 0 ); }

        targetLetter = selectedTiles.substring( 0, 1 );

        for( Pair<String, Integer> tile: letterDistribution) {

            if ( tile.first.contentEquals( targetLetter ) ) { return( tile.second ) ; }

        }

        return  (0);


    }

    /**
     * Appends each character of tilesBeingTraded as one tile, so the bag grows by its length. The
     * reason parameter is not used.
     */
    public void returnTilesToTheBag(String reason)  {
        //puts the traded tiles back in the Bag

        Log.d(TAG, "Returning tiles to the bag .....");
        Log.d(TAG, "Bag Size BEFORE : " + theBag.size());

        String nextLetter;

        int arrayCount = 0;
        for (int k = 0; k < tilesBeingTraded.length(); k++) {
            nextLetter = tilesBeingTraded.substring(arrayCount,arrayCount+1);
            Log.d(TAG, "Returning tile to theBag : " + nextLetter);
            theBag.add(nextLetter);
            ++arrayCount;
        }

        Log.d(TAG, "Returned : " + tilesBeingTraded.length());
        Log.d(TAG, "Bag Size AFTER : " + theBag.size());


        //send message to the GamePlay Log
        writeToGameLog("Returned " + tilesBeingTraded.length() + " to the Bag",  true);

    }

    /**
     * The pattern also accepts an empty string, so callers check the length separately.
     */
    public static boolean isAlpha(String name) {
        return name != null && name.matches("^[a-zA-Z]*$");
    }

    private void unusedCose() {
    }

    public String getAboutTextWords() {
        String aboutStr =

                "<b>" + "ScrabBag" + "</b>&copy; " +
                        "is a companion app for the board game Scrabble." +
                        " It enables socially-distanced players to participate in a Scrabble game with completely undisclosed tile selection.<br><br>" +
                        " <b>ScrabBag</b> is designed to be used together with a physical Scrabble board, tiles and racks for each player (or co-located group).<br><br>" +

                        "<b>ScrabBag</b> maintains a 'virtual' bag of tiles, and allocates them randomly as players request them, with only the selecting player seeing their new tiles. <br><br>" +
                        "<b>Email</b> is used to circulate the game as well as a <b>photo</b> of the board after each player has a turn. <br><br>" +

                        " What ScrabBag Does <b>NOT</b> do :<br>" +

                        "    - it does NOT have a dictionary to check validity of words. <br><br>" +
                        "    - it does NOT add up tile points for a turn (because it does not know which tiles are played where on the board.)<br><br>" +
                        "    - it does NOT add up the value of the tiles each player is left holding when someone 'goes out'.<br><br>" +

                        "What ScrabBag <b>DOES</b> help with :<br>" +
                        "    - sharing a common 'bag' of tiles with your distant playing partners.<br><br>" +
                        "    - keeping tiles drawn from the 'bag' undisclosed to all other players.<br><br>" +
                        "    - tracking player scores and ensuring play proceeds to the correct player in turn.<br><br>" +
                        "    - simplifying the taking of a photo of the board, and emailing it to all other players.<br><br>" +

                        "<b>STARTING A NEW GAME</b><br>" +
                        "To start, the game instigator will:<br>" +
                        "    - use <b>'Show Game Details'</b> from the <b>ScrabBag</b> menu (3 vertical dots) and enter or select each player's name and their email address.<br>" +
                        "     - select the number of players.<br>" +
                        "    - press the 'START NEW GAME BUTTON <br><br>" +
                        "When a new game starts, <b>ScrabBag</b> will randomly create the player order. <br><br>" +
                        "If the game instigator is NOT the first player in the game order, they can use the 'COMPLETE YOUR TURN' button to just email the game to the other players. " +
                        "The first player in the order can then start the game by having the first pick of the tiles. " +
                        "As play progresses, each player will receive an email advising it is their turn. " +
                        "They open the game from their email and pick their first 7 tiles from the main game screen. " +
                        "Once they have noted their allocated letters, or better still, placed the corresponding physical tiles in their physical rack, they press the 'COMPLETE YOUR TURN' button. " +
                        "At this point an email is sent to everyone informing who the next player is.<br><br>" +

                        " <b>GAME PLAY</b><br>" +
                        "Games proceed as normal with each player using their physical tiles from their rack to make words on their physical board. " +
                        "At the end of their turn the player enters both their points scored and the number of tiles used. " +
                        "<b>ScrabBag</> allocates the replacement tiles and lists them on the screen. There will be an orange message - '!! NOTE YOUR TILES BEFORE PROCEEDING !!' - take heed !. <br><br>" +
                        "The player then finds these replacement tiles from their own physical bag and replenishes their physical rack. " +
                        "They then take a photo of the new board and emails are sent to all players, advising whose turn is next. " +
                        "From this email (even if it's not their turn) all players can check the new word played, challenge if necessary (see below) and update their physical board using tiles from their physical bag to reproduce the photographed board <br><br>" +

                        "<b>END GAME</b><br>" +
                        "When a player has fewer than 7 tiles remaining, the score format changes to show the number of tiles that player holds. This is in brackets after their score eg. 236 (4). (Until this time everyone has 7 tiles) <br>" +
                        "When a player has used all the tiles in their rack and there are none remaining in <b>ScrabBag</b>'s bag, the game enters 'END GAME' stage. One more round of emails is initiated (no photo required now). <br>" +
                        "During the END GAME round all players have the opportunity to enter the score of the <b>remaining</b> tiles in their physical rack, which is deducted from their total and added to the score of the player who initiated END GAME. <br>" +
                        " The winner is then evident. <br><br>" +

                        "<b>TIPS:</b><br>" +
                        "- Some of the buttons in <b>ScrabBag</b> have a 'safety lock' feature to stop them inadvertently and unintentionally being pressed (equivalent of 'Are you sure?'). " +
                        "These buttons require you to 'long press' them first to 'enable' them, then press them again to perform their function. " +
                        "These buttons are usually orange in colour when disabled, and turn green when you enable them.<br><br>" +
                        "- Blank tiles are represented by an 'asterix' or 'stardot' <br><br>" +
                        "- During the game helpful messages and prompts will appear in orange text on the screen. <br><br>" +
                        "- Word challenges are possible immediately after a player has his turn (before the next player starts; hence it is important that all players check the board photo in every email even if it is not their turn). " +
                        "Challenges take place outside <b>ScrabBag</b>. Then, if the word is deemed unacceptable the player must re-play his turn by re-opening " +
                        "the game in the <b>previous</b> email he received advising it is his turn, ie. the penultimate email - the one with a photo of the board <b>before</b> he played the unaccepted word. " +
                        "He then plays as normal. <br><br>" +
                        "- Multiple <b>ScrabBag</b> games can be played at any one time with a number of groups up to 4 players each. " +
                        "The Game No. at top left of the screen identifies individual games. <br><br>" +
                        "- It is recommended that each player employs a physical Scrabble board upon which they recreate the emailed version of the board. " +
                        "Tiles in their physical bag can be laid face up (on a table or lid) to enable easy picking of the letters <b>ScrabBag</> allocates. " +
                        "This also allows easy replication of the board with the new word(s) another player sets down. <br><br>" +

                        "Email is invoked for each turn, with a pre-populated game and the photo automatically attached (when applicable). " +
                        "The first time <b>ScrabBag</b> invokes email it will offer all the messaging applications it can find on your Android device. " +
                        "You should select your preferred app (eg. GMAIL) and then look for the \u201cUSE ONCE\u201d or \u201cUSE ALWAYS\u201d options. " +
                        "USE ALWAYS will ensure you have to select this app only one time during the game. <br><br>" +

                        "At the end of each turn the game invokes your camera to take a photo of the gameboard. " +
                        "When a photo is taken look for the 'OK' (or tick) or 'TRY AGAIN' (or cross) buttons - these may be tick or cross options on different devices. " +
                        "If your photo is clear, use the OK or tick button, otherwise TRY AGAIN or cross for a better photo. <br> " +


                        "";

        return aboutStr;

    }


}
