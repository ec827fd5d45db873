/*
 * Runs a shared tile bag and score sheet for a word game passed between two to four players by
 * email, keeping the whole game in static fields of one activity. A turn runs Enter Score, which
 * adds points or opens the trade/skip dialogue, then Pick Tiles, which draws random tiles and
 * updates the player's held count, then a long-press-armed Complete. Complete logs the turn, saves
 * the game as JSON, moves to the next player and may take a board photo before opening an email
 * with the game file attached. reviewGameState moves gameState from FIRSTPICK to NORMALPLAY,
 * ENDGAME and FINISHED, after checking bag size, scores and tile counts. The game file comes
 * either from a VIEW intent, which copies an email attachment into the Downloads game folder, or
 * from the path saved in preferences. loadTheGame reads it back with json-simple, and the Util
 * helper handles logging, bag reset, trade validation and dialogues.
 */
package au.landalix.scrabbag;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Game state lives in static fields, so the click listeners, the save/load methods and the state
 * machine all read and write the same values without passing them around.
 */
public class MainActivity extends AppCompatActivity {

    // Declare external resources
    //

    public Context myContext;

    /**
     * Fixed prompts and labels; labelNoOfPlayers is used as a prefix, followed by the selected
     * count in brackets, e.g. "Select Players (3)".
     */
    public static final String messEndGame = "End Game - Finalising Scores";
    public static final String labelScoreEndGame = "Value of Tiles Held ? :";
    public static final String labelScoreDefault = "Enter Your Score :";
    public static final String messFirstPick = "Picking first tiles";
    public static final String labelNoOfPlayers = "Select Players ";

    /**
     * When true, mailFile sends ACTION_SEND_MULTIPLE with the game file plus the photo;
     * reviewGameState sets it only for NORMALPLAY, and a re-send sets it too.
     */
    public static boolean areSendingMultipleAttachments;


    // Misc Constants
    //
    public static final int FIRSTPICK = 1;
    /**
     * The four game states plus UNDETERMINED are stored as plain ints under "gameState" in the
     * game file, so changing these values would misread files that already exist.
     */
    public static final int NORMALPLAY = 2;
    public static final int ENDGAME = 3;
    public static final int FINISHED = 4;
    public static final int UNDETERMINED = 0;


    /**
     * SharedPreferences key for the full path of the current game file, read by getSavedFileName
     * and written by setSavedFileName.
     */
    public static final String keyCURRENTFILE = "keyCurrFile";    // the current open file

    /**
     * Set when neither an intent nor the preferences give a file name; onRequestPermissionsResult
     * then creates a fresh game file once storage permission is granted.
     */
    public static boolean firstTimeLoadDetected;
    public SharedPreferences sharedPref;
    /**
     * Cleared when a game is not running; updateMainUI then blanks the whose-go label.
     */
    public static boolean gameActive;
    /**
     * Count of players in the current game (2 to maxNoOfPlayers); loops over turn positions run
     * from 0 to this value.
     */
    public static int noOfPlayers;
    /**
     * Tiles left in the bag, one string per tile; pickATile removes a random entry and
     * ut.returnTilesToTheBag adds traded letters back.
     */
    public static ArrayList theBag;
    /**
     * While true, pickATile returns "" instead of drawing; loadTheGame clears it and pickATile
     * sets it again when it removes the last tile.
     */
    public static boolean bagEmpty = true;
    /**
     * Tiles drawn by the most recent pickTiles call, in the order they were drawn.
     */
    public static ArrayList pickedTiles;
    /**
     * Indexed by player slot 0..3 (the four name/email rows), not by turn order; filled from the
     * player-select dialogue and read by startNewGame to build the play order.
     */
    public static boolean[] playerSelected;
    /**
     * Running score for each player slot; ENDGAME moves held-tile values from one slot to the slot
     * of the player who went out.
     */
    public static int[] playerScore;
    /**
     * Tiles each player slot holds; set to 7 on the first pick and then to old + drawn − played on
     * each later pick.
     */
    public static int[] playerTileCount;
    /**
     * Maps turn position to player slot, e.g. {2,0,3,…} means slot 2 plays first, then slot 0,
     * then slot 3; only the first noOfPlayers entries are meaningful.
     */
    public static int[] playerOrderNumbers;
    /**
     * Slot of the player whose turn it is, always playerOrderNumbers[playerIndex] after loading or
     * advancing.
     */
    public static int playerThisPlayerNumber;
    /**
     * Score typed this turn, kept only so completeGoProcessing can write it into the game log.
     */
    public static int playerThisScore;
    /**
     * Number of tiles actually drawn this turn, which can be fewer than asked if the bag ran
     * short; also used for the game log.
     */
    public static int playerThisGotTiles;
    /**
     * Current phase, one of the constants above; saved in the game file and switched only by
     * startNewGame and reviewGameState.
     */
    public static int gameState;
    /**
     * Starts at noOfPlayers and drops by one on each first pick; when it reaches zero
     * reviewGameState checks the bag and switches to NORMALPLAY.
     */
    public static int startOfGameFirstPickCount;
    /**
     * Set to noOfPlayers − 1 when a player goes out and decremented by each ENDGAME score entry;
     * at zero reviewGameState finishes the game. startNewGame sets it to 99.
     */
    public static int endOfGameHeldTileCount;
    public static int noOfTilesPlayed;
    /**
     * Turn position 0..noOfPlayers−1 of the current player, saved in the file under
     * "currentPlayerNumber".
     */
    public static int playerIndex;
    /**
     * Filled by reviewGameState or setUIFinished; a non-empty value in FINISHED state switches the
     * email subject to the winner.
     */
    public static String playerWinnerName = "";
    /**
     * Arm flags: a long press sets each one and the ordinary click only acts while it is set, so a
     * stray tap just shows a toast.
     */
    public static boolean startNewGameActivated;
    public static boolean selectNoOfPlayersActivated;
    public static boolean completeGoActivated;
    /**
     * Set by Enter Score or Pick; completeGoProcessing saves and advances only when it is true,
     * and otherwise offers to re-send the game unchanged.
     */
    public static boolean dataEntered;
    /**
     * Game identifier loaded from the file; used in the title, the temp-file rename and the
     * repeat-turn check.
     */
    public static String gameNumber = "";
    public static String gameDescription = "";
    /**
     * Letters confirmed for trade-in; while non-empty, Complete refuses to run until Pick draws
     * replacements and returns these letters to the bag.
     */
    public static String tilesBeingTraded = "";
    /**
     * Name and slot of the player who emptied their rack; playerGoneOutNumber is 99 after
     * startNewGame until someone goes out.
     */
    public static String playerGoneOutName = "";
    public static int playerGoneOutNumber;
    /**
     * Set when Complete is pressed with nothing entered; the next armed press re-sends the game
     * unchanged.
     */
    public static boolean doingReEmail;
    /**
     * Running text log stored inside the game file and shown in tvGameLog when optShowLog is on.
     */
    public static String gameLog = "";
    /**
     * Incremented once per completed go; it appears in the email subject and is compared in
     * checkLastTurn.
     */
    public static int turnNumber;
    /**
     * Set by the Skipping Turn button and cleared by any positive score; a skipped go is logged
     * and sends no photo.
     */
    public static boolean skippingTurn;

    /**
     * Details of the last turn completed on this device, cached from preferences so checkLastTurn
     * can warn about replaying a turn.
     */
    public static String lastGameNo = "";
    public static String lastGameDateTime = "";
    public static String lastPlayerName = "";
    public static int lastTurnNo;

    // Variables for debugging and options
    public static boolean optShowBag;
    public static boolean optSavePhoto;
    public static boolean optShowPhoto;
    public static boolean optDebugBox = false;
    public static boolean optShowLog = true;
    public static boolean optSendMail = true;
    public static boolean optTakePhoto = true;
    public static boolean optMailPhoto = true;


    // Picture Related Variables
    //
    public static final int CAMERA_REQUEST = 42;
    /**
     * Holds "" and is not read anywhere in this class.
     */
    public static String currentPhotoPath = "";     // Not currently used
    /**
     * Rotated camera bitmap; packTheGame encodes it into the file only when optSavePhoto is on.
     */
    public Bitmap boardImage;

    /**
     * FileProvider URI given to the camera as its output, and later attached to the email when
     * multiple attachments are sent.
     */
    public Uri imageUri;


    // Variables for Menu
    //
    public Menu myMenu;
    public MenuItem menuTakePhoto;
    public MenuItem menuSendMail;
    public MenuItem menuShowGameLog;


    // Variables for Screen Size
    //
    public static int screenSize;
    public static int screenWidthPixels;
    public static int screenPhysSize;
    public final int SCREEN_SMALL = 0;      // Phone Use
    public final int SCREEN_MEDIUM = 1;
    public final int SCREEN_LARGE = 2;


    // Variables for JSON file processing
    //
    public static int maxNoOfPlayers = 4;
    /**
     * Names and email addresses by player slot, edited on the details screen and saved under
     * "allPlayerData".
     */
    public static String[] playerNickName;
    public static String[] playerEmail;


    // Variables for File SAVE & Load
    //
    public static String playerWhoseGoNow;
    /**
     * Root and bag objects, rebuilt on every packTheGame call and replaced by each loadTheGame
     * call.
     */
    public static JSONObject jScrabBagObj;
    public static JSONObject jTheBagObj;


    // *****************************************************************************************************************
    //
    // Widget References
    //
    // *****************************************************************************************************************
    Button btnPickButton;
    Button btnEnterScore;
    Button btnNewGame;
    Button btnSaveData;
    Button btnNoOfPlayers;
    Button btnCompleteTurn;
    TextView tvLettersPicked;
    TextView tvNoOfLettersRemaining;
    EditText etNoOfTilesPlayed;
    EditText etYourScore;
    TextView tvYourScore;
    TextView tvNoOfTiles;
    TextView tvGameNumber;
    TextView tvBagContents;
    TextView tvGameLog;

    ConstraintLayout mainViewLayout;
    ConstraintLayout gameDataLayout;

    TextView aboutTextBody;
    TextView aboutRateThisAppClick;
    TextView aboutSendEmailClick;
    ConstraintLayout aboutTextLayout;

    TextView tvPoPlayerName1;
    TextView tvPoPlayerName2;
    TextView tvPoPlayerName3;
    TextView tvPoPlayerName4;
    TextView tvPlayerName1;
    TextView tvPlayerName2;
    TextView tvPlayerName3;
    TextView tvPlayerName4;
    TextView tvScoreP1;
    TextView tvScoreP2;
    TextView tvScoreP3;
    TextView tvScoreP4;
    TextView tvWhoseGo;

    TextView tvMessage;

    EditText etDescription;
    EditText etPlayerDetailName1;
    EditText etPlayerDetailName2;
    EditText etPlayerDetailName3;
    EditText etPlayerDetailName4;
    EditText etPlayerDetailEmail1;
    EditText etPlayerDetailEmail2;
    EditText etPlayerDetailEmail3;
    EditText etPlayerDetailEmail4;

    ImageView imageView;

    // *****************************************************************************************************************
    //
    // Set up default Folder Names, versions etc.
    //
    // *****************************************************************************************************************
    public static String appVers = "4.1";

    public static String scrabBagGameNameEmailTag = "-eml";
    /**
     * Game file names are built as folder + "/" + scrabBagGameName + gameNumber + this extension,
     * and the temp name is scrabBagGameName + "_TEMP" + this extension.
     */
    public static String scrabBagGameNameExt = ".scrb";    // This must start with a '.'
    /**
     * An imported attachment name must contain this text to be kept; otherwise the temp name is
     * used.
     */
    public static String scrabBagGameName = "ScrabBag";
    public static String scrabBagGameFileName_Full = "";
    public static String scrabBagFolder = "ScrabBag";
    /**
     * Full path of the game folder inside the public Downloads directory, set in onCreate.
     */
    public static String scrabBagFolder_Full;
    public static String scrabBagLogName = "ScrabBagLog.txt";
    /**
     * Full path of the text log, also set in onCreate and used by every ut.logStrToFile call.
     */
    public static String scrabBagLogName_Full;
    public static String publicPath;
    protected static String TAG = "SCRAB";
    protected final static String versionNo = appVers;

    /**
     * Created together with the activity, so Util holds this instance from the start.
     */
    Util ut = new Util(this);



    // *****************************************************************************************************************
    //
    // Start of code
    //
    // *****************************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Update all folder names
        //
        publicPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();

        scrabBagFolder_Full = publicPath + "/" + scrabBagFolder;


        // The photo view stays hidden; onActivityResult puts the bitmap into it but never makes it
        // visible.
        imageView = findViewById(R.id.imageView1);
        imageView.setVisibility(View.GONE);

        // Set up the variables
        //
        tvNoOfLettersRemaining = findViewById(R.id.valTilesLeft);
        tvGameNumber = findViewById(R.id.labelGameNumber);
        tvYourScore = findViewById(R.id.labelYourScore);
        tvNoOfTiles = findViewById(R.id.labelNoOfTiles);
        tvLettersPicked = findViewById(R.id.lettersPicked);
        tvBagContents = findViewById(R.id.bagContents);
        tvGameLog = findViewById(R.id.tvGameLog);
        etNoOfTilesPlayed = findViewById(R.id.valNoOfTiles);

        etYourScore = findViewById(R.id.valYourScore);
        btnPickButton = findViewById(R.id.btnPickButton);
        btnEnterScore = findViewById(R.id.btnEnterScore);
        btnCompleteTurn = findViewById(R.id.btnCompleteTurn);
        btnNewGame = findViewById(R.id.btnStartNewGame);
        btnSaveData = findViewById(R.id.btnSaveData);
        btnNoOfPlayers = findViewById(R.id.btnNoOfPlayers);
        // Placeholder dashes in the picked-letters view until the first draw replaces them.
        tvNoOfLettersRemaining.setTextColor(Color.BLACK);
        tvLettersPicked.setTextColor(Color.BLACK);
        tvLettersPicked.setTextSize(30);
        tvLettersPicked.setText("- - - - - - -");
        etNoOfTilesPlayed.setText("");

        tvPlayerName1 = findViewById(R.id.playerP1);
        tvPlayerName2 = findViewById(R.id.playerP2);
        tvPlayerName3 = findViewById(R.id.playerP3);
        tvPlayerName4 = findViewById(R.id.playerP4);

        tvPoPlayerName1 = findViewById(R.id.poPlayer1);
        tvPoPlayerName2 = findViewById(R.id.poPlayer2);
        tvPoPlayerName3 = findViewById(R.id.poPlayer3);
        tvPoPlayerName4 = findViewById(R.id.poPlayer4);


        tvScoreP1 = findViewById(R.id.tvScoreP1);
        tvScoreP2 = findViewById(R.id.tvScoreP2);
        tvScoreP3 = findViewById(R.id.tvScoreP3);
        tvScoreP4 = findViewById(R.id.tvScoreP4);
        tvWhoseGo = findViewById(R.id.whosGo);
        tvMessage = findViewById(R.id.idTvMessage);


        etDescription = findViewById(R.id.etDescription);
        etPlayerDetailName1 = findViewById(R.id.playerName1);
        etPlayerDetailName2 = findViewById(R.id.playerName2);
        etPlayerDetailName3 = findViewById(R.id.playerName3);
        etPlayerDetailName4 = findViewById(R.id.playerName4);
        etPlayerDetailEmail1 = findViewById(R.id.playerEmail1);
        etPlayerDetailEmail2 = findViewById(R.id.playerEmail2);
        etPlayerDetailEmail3 = findViewById(R.id.playerEmail3);
        etPlayerDetailEmail4 = findViewById(R.id.playerEmail4);


        aboutTextLayout = findViewById(R.id.about_text_layout_subview);
        aboutTextBody = findViewById(R.id.about_text_body);
        aboutRateThisAppClick = findViewById(R.id.about_rate_app_click);
        aboutSendEmailClick = findViewById(R.id.about_email_click);

        mainViewLayout = findViewById(R.id.main_view);
        gameDataLayout = findViewById(R.id.game_data);



        // *****************************************************************************************************************
        //
        // ENTER SCORE BUTTON pressed.
        //
        // *****************************************************************************************************************

        btnEnterScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enter Score handler: adds the typed score in NORMALPLAY, moves held-tile points
                // in ENDGAME, and turns a zero score into the trade/skip dialogue.
                String stringValue;
                int intValue;

                // During FIRSTPICK, input is discarded and the button greyed out, because the
                // first pick carries no score.
                if (gameState == FIRSTPICK){
                    // Disable the -Enter Score- button functionality during First Pick
                    // Really best to re-code so the button not active, but for now, flush the
                    // enter data
                    etYourScore.setText("");
                    highlightButton(btnEnterScore, false);
                    return;
                }

                stringValue = etYourScore.getText().toString();

                // An empty field does nothing and leaves the current step unchanged.
                if(stringValue.contentEquals(""))
                    return;

                // The parsed value is kept in playerThisScore so completeGoProcessing can log it.
                intValue = Integer.valueOf(stringValue);
                dataEntered = true;
                playerThisScore = intValue;

                // A positive score cancels an earlier Skipping Turn choice, so a player can still
                // score after choosing to skip.
                if (intValue > 0)
                    skippingTurn = false;

                // ENDGAME: the entered value is the worth of tiles still held, taken from this
                // player and given to the player who went out. Example: holding 8 points with 150,
                // against 200 for the player who went out, gives 142 and 208. A negative entry is
                // turned positive first.
                if(gameState == ENDGAME){
                    if(intValue < 0 ) intValue = intValue * -1;
                    playerScore [playerThisPlayerNumber] = playerScore [playerThisPlayerNumber] - intValue;
                    playerScore [playerGoneOutNumber] = playerScore [playerGoneOutNumber] + intValue;
                    // Each report lowers the count of players still to report; this player's held
                    // count drops to zero so they are not asked again.
                    endOfGameHeldTileCount--;
                    playerTileCount [playerThisPlayerNumber] = 0;

                    updateMainUI();

                    highlightButton(btnEnterScore, false);
                    highlightButton(btnPickButton, false);
                    // After an end-game entry, only Complete is lit, since nothing is drawn.
                    highlightButton(btnCompleteTurn, true);
                    btnCompleteTurn.setBackgroundColor(getColor(R.color.fbutton_color_carrot));
                    enableField(etYourScore, false, false);
                    enableField(etNoOfTilesPlayed, false, false);
                    etNoOfTilesPlayed.requestFocus();
                    return;
                }

                // In NORMALPLAY a zero score means no word was played, so the player is asked
                // whether they are trading tiles or skipping instead.
                if((intValue == 0) & (gameState == NORMALPLAY)) {
                    tradeInStep1();
                    return;
                }

                // Normal scoring: the score is added to the current player's total and the Pick
                // step comes next.
                playerScore [playerThisPlayerNumber] = playerScore [playerThisPlayerNumber] + intValue;
                showMessage("Your new score is : " + playerScore [playerThisPlayerNumber]);


                // SHOW RESULTS & Re-do main UI
                //
                updateMainUI();

                // Moves to the Pick step: the tiles-played field opens and the score field locks.
                highlightButton(btnEnterScore, false);
                highlightButton(btnPickButton, true);
                enableField(etNoOfTilesPlayed, true, false);
                enableField(etYourScore, false, false);
                etNoOfTilesPlayed.requestFocus();
                etNoOfTilesPlayed.setText("");
            }
        });


        // *****************************************************************************************************************
        //
        // PICK TILES BUTTON - ONCLICK Method
        //
        // *****************************************************************************************************************

        btnPickButton.setOnClickListener(new View.OnClickListener() {
            // Pick Tiles handler: draws 7 tiles on a first pick, otherwise as many as were played,
            // and updates the held tile count.
            public void onClick(View view) {
                int intValue = 0;
                String stringValue;
                boolean  error = false;

                // Counts as entered data even on a first pick, so Complete will save and advance.
                dataEntered = true;

                // Outside the first pick, the number of tiles played must be typed and be between
                // 0 and 7.
                if(gameState != FIRSTPICK){
                    // Standard Pick Button Code
                    //
                    stringValue = etNoOfTilesPlayed.getText().toString();
                    if(stringValue.contentEquals("")){
                        showMessage("Enter the number of tiles played.");
                        return;
                    }
                    intValue = Integer.valueOf(stringValue);
                    // validate number of tiles played
                    error = ( (intValue > 7) | (intValue <0 ));

                    if(error) {
                        etNoOfTilesPlayed.setText("");
                        showMessage("You can only play between 0 and 7 tiles.");
                        return;
                    }
                }

                // Common code

                if(intValue > theBag.size()) {
                    intValue = theBag.size();
                    showMessage("You've emptied the bag !!");
                }

                // Held count before this draw, used below to work out the new count.
                int heldTiles = playerTileCount [playerThisPlayerNumber];

                // Standard user pick/trade-in

                if(gameState == FIRSTPICK) {
                    intValue = 7;
                    startOfGameFirstPickCount--;
                    ut.logStrToFile(scrabBagLogName_Full, "Decremented startOfGameFirstPickCount. Now : " +
                            startOfGameFirstPickCount, true);
                    etNoOfTilesPlayed.setText("7");
                    pickTiles(intValue);
                    playerTileCount[playerThisPlayerNumber] = 7;
                } else {
                    pickTiles(intValue);            // This has to be at top because generates tvLettersPicked
                    // New held count = old + drawn − played. Example: holding 7, playing 4 with
                    // only 2 left in the bag gives 7 + 2 − 4 = 5. For a trade the played field
                    // holds the traded count, so the held count stays the same.
                    heldTiles = heldTiles + intValue - Integer.valueOf(etNoOfTilesPlayed.getText().toString());
                    if(heldTiles < 0) {
                        showMessage("INTERNAL ERROR - Negative Tile Count !");
                        return;
                    }

                    // If we are trading in - put the traded tiles back into the bag.
                    if (!(tilesBeingTraded.contentEquals(""))){
                        ut.returnTilesToTheBag(tilesBeingTraded);
                        tilesBeingTraded = "";
                    }

                    playerTileCount [playerThisPlayerNumber] = heldTiles;
                    // Zero held means the player has gone out; every other player must now report
                    // their remaining tiles, so the countdown is set to noOfPlayers − 1.
                    // reviewGameState switches the state when Complete runs.
                    if(heldTiles == 0) {
                        Log.d(TAG, "Player has 'gone out");
                        endOfGameHeldTileCount = noOfPlayers - 1;
                    }
                }

                // Recorded for the game log written in completeGoProcessing.
                playerThisGotTiles = intValue;

                if(optShowBag) showTheBag();

                tvNoOfLettersRemaining.setText("" + theBag.size());
                // Keeps bagEmpty in step for the next pickATile call.
                if (theBag.size() == 0) bagEmpty = true;

                // Moves to the Complete step.
                highlightButton(btnPickButton, false);
                highlightButton(btnCompleteTurn, true);
                enableField(etNoOfTilesPlayed, false, false);
                btnCompleteTurn.setBackgroundColor(getColor(R.color.fbutton_color_carrot));

                showMessage("!! NOTE YOUR TILES BEFORE PROCEEDING !!");
            }
        });


        // *****************************************************************************************************************
        //  Complete Go Button
        //
        // *****************************************************************************************************************

        btnCompleteTurn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A confirmed trade must be finished with Pick first; otherwise the traded letters
                // would never go back into the bag.
                if(tilesBeingTraded.length() > 0) {
                    showMessage("You MUST pick your tiles now to complete your trade-in");
                    return;
                }
                // Complete acts only after a long press has armed it, and completeGoProcessing
                // disarms it each time.
                if(completeGoActivated)
                    completeGoProcessing();
                else
                    Toast.makeText(getApplicationContext(), "Long Press to Activate", Toast.LENGTH_SHORT).show();
            }
        });

        btnCompleteTurn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
            // Arms Complete and lights it; the next ordinary click runs completeGoProcessing.
            completeGoActivated = true;
            highlightButton(btnCompleteTurn, true);
                if (gameState == NORMALPLAY) {
                    if (skippingTurn) {
                        showMessage("Skipping Go - just send the email");
                    } else
                        showMessage("Take a photo now, then send the email");
                }
            return true;
            }
        });


        btnPickButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so it does not also fire the Pick click.
                return true;
            }
        });

        btnSaveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the details fields into the player variables, then saves and refreshes
                // the main view.
                if(upDateGameVarsFromDataFields()){
                    saveTheGame();
                    updateMainUI();
                }
            }
        });

        btnNoOfPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player-select dialogue opens only after a long press on New Game has armed
                // it.
                if(selectNoOfPlayersActivated)
                    showPlayerSelectDialogue();
            }
        });


        btnNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the details fields first so the new game uses the edited names and
                // emails. The buttons are disarmed and the main view restored even when
                // startNewGame rejects a player count under two.
                if(startNewGameActivated) {
                    upDateGameVarsFromDataFields();
                    startNewGame();
                    startNewGameActivated = false;
                    highlightButton(btnNewGame, false);
                    highlightButton(btnNoOfPlayers, false);
                    selectNoOfPlayersActivated = false;
                    showViewGameData(false);
                    showViewMain(true);
                } else
                    Toast.makeText(getApplicationContext(), "Long Press to Activate", Toast.LENGTH_SHORT).show();
            }
        });

        btnNewGame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Arms both New Game and the player-select button together.
                startNewGameActivated = true;
                highlightButton(btnNewGame, true);
                highlightButton(btnNoOfPlayers, true);
                selectNoOfPlayersActivated = true;
                return true;
            }
        });

        aboutTextBody.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press on the about text closes the overlay the same way Back does.
                onBackPressed();
                return true;
            }
        });


        // The log path must be set before the first ut.logStrToFile call just below.
        scrabBagLogName_Full = scrabBagFolder_Full + "/" + scrabBagLogName;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ut.logStrToFile(scrabBagLogName_Full, "*** App Loaded ***", false);
        // Order matters: preferences load sharedPref, which getSavedFileName and setSavedFileName
        // need; the folder must exist before an attachment is copied into it; and the file name
        // must be settled before checkGameFile runs.
        getStoredPreferences();
        checkGameDir();
        askPermissions();

        checkIntentAndSetFileName();     // assign name if intent type opening file

        showViewMain(true);
        showAboutText(false);
        showViewGameData(false);

        // Initial button state; setUIFromGameState below overrides it for the loaded state.
        highlightButton(btnPickButton, false);
        highlightButton(btnEnterScore, true);
        enableField(etNoOfTilesPlayed, false, false);


        etYourScore.setText("");
        etNoOfTilesPlayed.setText("");

        getScreenSize();
        Log.d(TAG, "Screen width (pixels) : " + screenWidthPixels + ". Screen physical size : " +
                screenPhysSize + ". Screen size : " + screenSize);


        // Each name column is at least a sixth of the screen width, e.g. 180 px on a 1080 px wide
        // screen.
        int aSixth = screenWidthPixels/6;
        tvPlayerName1.setMinWidth(aSixth);
        tvPlayerName2.setMinWidth(aSixth);
        tvPlayerName3.setMinWidth(aSixth);
        tvPlayerName4.setMinWidth(aSixth);


        // *****************************************************************************************************************
        //
        // START UP SET 1 - Get Name, check if file exists or empty.
        //
        // *****************************************************************************************************************

        if(checkGameFile()) {
            if(!loadTheGame()){
                Toast.makeText(this, "Game file " + scrabBagGameFileName_Full + " NOT LOADED. Empty game created.", Toast.LENGTH_LONG).show();
                ut.logStrToFile(scrabBagLogName_Full, "Game file " + scrabBagGameFileName_Full + " NOT LOADED. Empty game created.", true);
                showMessage("An error occurred reading the game file.");
                ut.makeEmptyGame();
                ut.showDialogue("Game file " + scrabBagGameFileName_Full + " NOT LOADED. Empty game created.", false);
            } else {
                handleTempFileName();
                checkLastTurn();
                showMessage("Play your word, then enter your score below.");
            }
        } else {
            // No file exists. On the very first run a new file is created now, which may fail
            // before permission is granted; firstTimeLoadGotPermissions creates it again once
            // access is allowed.
            if(firstTimeLoadDetected){
                // Initialise the games array
                Log.d(TAG, "First time load detected");
                Log.d(TAG, "Creating init data - expect permissions fail !");
                ut.makeNewGameFile();
            } else {

                // Send an alert upon failure to load game
                //
                ut.showDialogue("Game file : '" + scrabBagGameFileName_Full + "\' not found. Creating empty game file.", false );
                Toast.makeText(this, "Game file : '" + scrabBagGameFileName_Full + "\' not found. Creating empty game file.", Toast.LENGTH_LONG).show();
                Toast.makeText(this, "Game file : '" + scrabBagGameFileName_Full + "\' not found. Creating empty game file.", Toast.LENGTH_LONG).show();
                ut.makeNewGameFile();
            }
        }

        // *****************************************************************************************************************
        //
        // START UP SET 2 - Make UI match results
        //
        // *****************************************************************************************************************

        setUIFromGameState();
        // The UI is driven from the loaded gameState; onResume runs setUIFromGameState again right
        // after onCreate.
        updateMainUI();

        // Starts the tiles-played field at 0.
        etNoOfTilesPlayed.setText("0");

        if (optShowLog) showGameLog();
        if (optShowBag) showTheBag();

    }

    @Override
    public void onResume() {
        // Refreshes the UI from the game state on every return to the activity, e.g. after the
        // email app or the camera closes.
        Log.d(TAG,"OnResume CALLED");
        resumeGame();
        debugBox("Entry from : OnResume");
        super.onResume();
    }


    // *****************************************************************************************************************
    //
    // MENU METHODS
    //
    // *****************************************************************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu
        myMenu = menu;
        Log.d(TAG,"onCreateOptionsMenu CALLED");
        // The menu is inflated once; check states are applied in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.scrabbag_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu){
        // Runs each time the menu opens, so the check marks always match the current option flags.
        menuTakePhoto = menu.findItem(R.id.idTakePhoto);
        if(optTakePhoto){
            menuTakePhoto.setChecked(true);
        } else {
            menuTakePhoto.setChecked(false);
        }

        menuSendMail = menu.findItem(R.id.idSendMail);
        if(optSendMail){
            menuSendMail.setChecked(true);
        } else {
            menuSendMail.setChecked(false);
        }

        menuShowGameLog = menu.findItem(R.id.idShowGameLog);
        if(optShowLog){
            menuShowGameLog.setChecked(true);
        } else {
            menuShowGameLog.setChecked(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        SharedPreferences.Editor editor = sharedPref.edit();

        switch (item.getItemId()) {
            case R.id.idAbout:
                showViewMain(false);
                showViewGameData(false);
                showAboutText(true);
                return true;

            case R.id.idShowDetails:
                // The details screen is filled from the current variables before it is shown.
                upDateGameDataFieldsFromVars();
                showViewMain(false);
                showAboutText(false);
                showViewGameData(true);
                return true;

            case R.id.idTakePhoto:
                // The check mark and its option flag flip together, and the new value is saved
                // under "KeyTakePhoto".
                if(menuTakePhoto.isChecked()) {
                    menuTakePhoto.setChecked(false);
                    optTakePhoto = false;
                } else {
                    menuTakePhoto.setChecked(true);
                    optTakePhoto = true;
                }
                editor.putBoolean("KeyTakePhoto", optTakePhoto);
                editor.apply();
                return true;

            case R.id.idSendMail:
                // Same toggle pattern, saved under "KeySendMail"; when off, finalStepEmail skips
                // the email app.
                if(menuSendMail.isChecked()) {
                    menuSendMail.setChecked(false);
                    optSendMail = false;
                } else {
                    menuSendMail.setChecked(true);
                    optSendMail = true;
                }
                editor.putBoolean("KeySendMail", optSendMail);
                editor.apply();
                return true;

            case R.id.idShowGameLog:
                // Same toggle pattern, saved under "KeyShowLog"; it decides whether updateMainUI
                // shows the game log.
                if(menuShowGameLog.isChecked()) {
                    menuShowGameLog.setChecked(false);
                    optShowLog = false;
                } else {
                    menuShowGameLog.setChecked(true);
                    optShowLog = true;
                }
                editor.putBoolean("KeyShowLog", optShowLog);
                editor.apply();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onBackPressed(){
        // Back only closes the about or details overlay and disarms New Game. super.onBackPressed
        // is never called, so Back does not finish the activity.
        if(aboutTextLayout.isShown() | gameDataLayout.isShown()) {
            showAboutText(false);
            showViewGameData(false);
            showViewMain(true);
            startNewGameActivated = false;
            highlightButton(btnNewGame, false);
        }
    }

    // *****************************************************************************************************************
    //
    // Check if Intent Action is OPEN FILE - and set filename if so.
    //
    // *****************************************************************************************************************
    private void checkIntentAndSetFileName(){
        // Sets scrabBagGameFileName_Full from a VIEW intent with a content URI, copying email
        // attachments into the game folder; otherwise it falls back to the saved path.
        Intent intent = getIntent();
        String action = intent.getAction();

        try {
            if (action.compareTo(Intent.ACTION_VIEW) == 0) {
                String scheme = intent.getScheme();
                ContentResolver resolver = getContentResolver();
                // Only content: URIs are handled; the name is cleared first so the saved-name
                // fallback below still runs if the copy step throws.
                if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                    scrabBagGameFileName_Full = "";
                    Uri uri = intent.getData();
                    String type = intent.getType();
                    boolean attachPresent = false;

                    String contentName = getContentName(resolver, uri);
                    String path = uri.getPath();
                    String authority = uri.getAuthority();
                    // The URI counts as an email attachment when its authority contains
                    // "attachmentprovider", its path contains "message_attachment", or its type is
                    // application/octet-stream.
                    boolean providerPresent = authority.contains("attachmentprovider");


                    attachPresent = path.contains("message_attachment") | providerPresent;

                    boolean appRef = "application/octet-stream".equals(type) | attachPresent;

                    Log.d(TAG, "Is intent from email : " + appRef );
                    ut.logStrToFile(scrabBagLogName_Full, "Is intent from email : " + appRef, true);
                    Log.d(TAG, "Content intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " Name: '" + contentName + "'");

                    ut.logStrToFile(scrabBagLogName_Full, "Content name from email intent : " + contentName, true);


                    // Throws FileNotFoundException when the content cannot be opened, which skips
                    // the copy and leads to the fallback below.
                    InputStream attachment = resolver.openInputStream(uri);

                    // A missing display name, or one without the game name in it, is replaced by
                    // the temp name, which handleTempFileName later renames.
                    if (contentName == null || contentName.isEmpty() || !contentName.contains(scrabBagGameName))
                        contentName = scrabBagGameName + "_TEMP" + scrabBagGameNameExt;

                    // The name is cut from the first occurrence of the game name and reduced to
                    // its last path part, e.g. "Fwd ScrabBag12.scrb" becomes "ScrabBag12.scrb"; a
                    // result of "." or ".." becomes the temp name.
                    String importFileName = new File(contentName.substring( contentName.indexOf(scrabBagGameName ))).getName();
                    if (importFileName.isEmpty() || importFileName.equals(".") || importFileName.equals(".."))
                        importFileName = scrabBagGameName + "_TEMP" + scrabBagGameNameExt;

                    String importfilepath = publicPath + "/" + scrabBagFolder + "/" + importFileName;

                    // Write to Log
                    ut.logStrToFile(scrabBagLogName_Full, "importfilepatch is : " + publicPath + "/" + scrabBagFolder + "/" + contentName, true);

                    // Only email attachments are copied; for any other content intent the path
                    // still points into the game folder, so a file of that name must already be
                    // there.
                    if(appRef) {
                        InputStreamToFile(attachment, importfilepath);
                        Log.d(TAG, "Copying file from intent URI to local folder");
                        ut.logStrToFile(scrabBagLogName_Full, "Copying file from Email to : " + importfilepath, true);
                    }

                    scrabBagGameFileName_Full = importfilepath;
                    // Stored in preferences so the next plain launch reopens this game.
                    setSavedFileName(scrabBagGameFileName_Full);
                    ut.logStrToFile(scrabBagLogName_Full, "Saving file name : " + scrabBagGameFileName_Full, true);
                    if(appRef) {
                        debugBox("Entry From : Email Intent");
                    } else {
                        debugBox("Entry From : File Intent");
                    }
                }
            }

        } catch (FileNotFoundException e) {
            Log.d(TAG,"ERROR File IO Exception");
        }

        // No file name from an intent - fall back to the saved name.
        //
        if (scrabBagGameFileName_Full.contentEquals("")){
            scrabBagGameFileName_Full = getSavedFileName();
            Log.d(TAG, "Found saved game name : \'" + scrabBagGameFileName_Full + "\'");
            if (scrabBagGameFileName_Full.contentEquals("")){
                firstTimeLoadDetected = true;
            }


        }
    }

    // *****************************************************************************************************************
    //
    // HANDLE COMPLETE MAIN METHOD
    //
    // *****************************************************************************************************************

    private void completeGoProcessing(){
        // Disarms Complete, so every further Complete needs another long press.
        completeGoActivated = false;

        // TRAP for situation that nothing has changed, and re-sending the game is requested
        //
        if(doingReEmail){
            areSendingMultipleAttachments = true;
            takePhoto();
            return;
        }

        // Main 'Complete Go' processing
        //
        if(dataEntered ) {
            doingReEmail = false;
            ut.debugDetails(); // DEBUG
            tvLettersPicked.setText("");
            etYourScore.setText("");
            etNoOfTilesPlayed.setText("");
            highlightButton(btnCompleteTurn, false);

            if(gameState == ENDGAME){
                writeToGameLog("Played. Subtracted: " + playerThisScore + ". " + playerGoneOutName + "'s score now: " +
                        playerScore[playerGoneOutNumber], true);
            } else {
                writeToGameLog("Scored: " + playerThisScore + ". Tiles: " + playerThisGotTiles + ". New Total: " +
                        playerScore[playerThisPlayerNumber],true);
            }

            // A failed save stops here, before the player advances, so the same turn can be
            // completed again.
            if(!saveTheGame())
                return;

            // The skip note is written after the first save; advancePlayerAndEndGo saves again, so
            // the note still reaches the file.
            if(skippingTurn){
                writeToGameLog("Skipped Turn", true);
            }

            ut.debugDetails(); // DEBUG
            advancePlayerAndEndGo();
            skippingTurn = false;
        } else {
            // Nothing entered: the message explains the choice and doingReEmail makes the next
            // armed press re-send the game.
            if (turnNumber == 0){
                showMessage("If it is not your turn, press the button again to send the game unchanged to the first player");
            } else {
                showMessage("No score or tiles changed. \nGame will not be updated.\nPress the button again to re-send email 'As-Is'.");
            }
            btnCompleteTurn.setBackgroundColor(getColor(R.color.fbutton_color_carrot));
            doingReEmail = true;

        }
        // Cleared so the next player starts with no entered data.
        dataEntered= false;
    }
    // *****************************************************************************************************************
    //
    // TAKE PHOTO METHOD
    //
    // *****************************************************************************************************************
    private void takePhoto(){
        // Asks a camera app to write a full-size photo to a file from Util; completion continues
        // in onActivityResult.
        Intent camera_intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        // Ensure that theres a camera to handle the intent
        //
        if ( camera_intent.resolveActivity(getPackageManager()) != null ) {
            File photoFile = null;
            try {
                // Create the File where the photo should go.
                photoFile = ut.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // If the image file could not be created, the camera is skipped and the email step
            // runs straight away.
            if (photoFile != null) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                imageUri = FileProvider.getUriForFile(this,
                        "au.landalix.scrabbag.fileprovider",photoFile);
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(camera_intent, CAMERA_REQUEST);
            } else {
                photoTakingIsComplete();
            }
        }
    }


    // *****************************************************************************************************************
    //
    // PHOTO TAKING IS COMPLETE METHOD
    //
    // *****************************************************************************************************************

    private void photoTakingIsComplete(){
        // Only logs a warning for FIRSTPICK; it clears any pending re-send and moves on to the
        // email step.
        if(gameState == FIRSTPICK) {
            Log.d(TAG, "WARNING - 'photoTakingComplete' called whilst still in FIRSTPICK state");
        }
        Log.d(TAG, "Reviewing Game State on photoTaking complete. Player Number is : " + playerThisPlayerNumber);

        if (doingReEmail){
            doingReEmail = false;
        }
        finalStepEmail();
    }

    // Move onto next player branch
    //
    private void advancePlayerAndEndGo(){
        // The state is captured before reviewGameState may change it, so the photo decision
        // follows the phase the turn was played in. For example, the last first pick switches to
        // NORMALPLAY but still sends no photo.
        int gameStateCheck = gameState;
        reviewGameState();
        ut.debugDetails(); // DEBUG
        // Saved before selectNextPlayer and before turnNumber++, so the stored last turn names the
        // player who just played and their turn number.
        saveLastTurnInfo();
        selectNextPlayer();
        turnNumber++;
        ut.debugDetails(); // DEBUG
        updateMainUI();
        // Saved again after advancing, so the file sent carries the next player and the new turn
        // number.
        saveTheGame();

        // Add photo feature
        //
        if ((gameStateCheck == NORMALPLAY) & optTakePhoto & !skippingTurn){
            showMessage("Take a photo now, then send the email");
            takePhoto();
        } else {
            finalStepEmail();
        }
    }

    private void reviewGameState() {
        // Checks whether the game should move to its next phase and validates the totals before
        // each switch; it must run after the current player's counts are updated and before the
        // player advances.
        int expectedBagSize;
        // If we are in 'FIRSTPICK' state, there will be x no. of times we come
        // through here. The count is decremented on each first pick.
        // If the count hits zero AND we have a valid game to play, switch into 'NORMALPLAY'

        if(gameState == NORMALPLAY)
            areSendingMultipleAttachments = true;
        else
            areSendingMultipleAttachments = false;

        if (gameState == FIRSTPICK) {
            if (startOfGameFirstPickCount <= 0) {

                // After every first pick the bag must hold 100 − 7 per player (e.g. 79 for 3
                // players) and every score must still be 0.
                expectedBagSize = 100 - (noOfPlayers * 7);
                int scoresAdded = 0;
                for(int i = 0; i < noOfPlayers; i++){
                    scoresAdded += playerScore[playerOrderNumbers[i]];
                }

                // On failure the state stays FIRSTPICK and a dialogue reports the numbers.
                if((expectedBagSize != theBag.size()) | (scoresAdded != 0)) {
                    String mess = "ERROR - End of 'FirstPick' validation failed. Bag size=" + theBag.size() +
                            " Overall player scores =" + scoresAdded;
                    Log.d(TAG, mess);
                    writeToGameLog(mess, false);
                    ut.logStrToFile(scrabBagLogName_Full, mess, true);
                    ut.showDialogue(mess, true);
                } else {
                    gameState = NORMALPLAY;
                    writeToGameLog("Initial tile pick completed.", false);
                    Log.d(TAG, "GameState set to NORMALPLAY");
                    saveTheGame();
                }
            }
        }
        else if (gameState == NORMALPLAY) {
            // Going out is accepted only when the bag is empty, every player has a non-zero score,
            // and every other player still holds tiles (the flag named otherPlayersFinished is
            // true in that case).
            if (playerTileCount [playerThisPlayerNumber] == 0) {
                boolean scoresComplete = true;
                boolean otherPlayersFinished = true;

                for (int i = 0; i < noOfPlayers; i++) {
                    if (playerScore[playerOrderNumbers[i]] == 0) scoresComplete = false;
                    // Other players are skipped by turn position (playerIndex), not by slot.
                    if (i != playerIndex) {
                        if (playerTileCount[playerOrderNumbers[i]] == 0) otherPlayersFinished = false;
                    }
                }


                if((theBag.size() != 0) | !scoresComplete | !otherPlayersFinished){
                    String mess = "ERROR - Player 'Gone Out' validation failed. Bag size=" + theBag.size() +
                            " All Players Have scored : " + scoresComplete + " Other Players still holding tiles : " + otherPlayersFinished;
                    Log.d(TAG, mess);
                    writeToGameLog(mess, false);
                    ut.logStrToFile(scrabBagLogName_Full, mess, true);
                    ut.showDialogue(mess, true);
                } else {
                    // Only after the last play do we change to 'endgame'
                    gameState = ENDGAME;
                    Log.d(TAG, "GameState set to ENDGAME");
                    playerGoneOutName = playerNickName[playerThisPlayerNumber];
                    playerGoneOutNumber = playerThisPlayerNumber;
                    writeToGameLog(playerGoneOutName + " Has 'Gone Out'", true);
                    saveTheGame();
                }
            }
        }
        else if (gameState == ENDGAME){
            // When every other player has reported held tiles, the game finishes and the highest
            // score wins. The comparison is strict, so a tie goes to the earlier turn position.
            // With no score above 0 the winner name stays "".
            if (endOfGameHeldTileCount == 0) {
                gameState = FINISHED;
                Log.d(TAG, "GameState set to FINISHED");
                writeToGameLog("* Game FINISHED *", false);
                String winnerName = "";
                int indexOfMax = 0;
                int maxValue = 0;

                for(int i = 0; i < noOfPlayers; i++){
                    Log.d(TAG, "Index: " + i + "   " + playerNickName[playerOrderNumbers[i]] + " : " + playerScore[playerOrderNumbers[i]]);
                    if (playerScore[playerOrderNumbers[i]] > maxValue) {
                        indexOfMax = i;
                        maxValue = playerScore[playerOrderNumbers[indexOfMax]];
                        winnerName = playerNickName[playerOrderNumbers[i]];
                        Log.d(TAG, "Max:  " + playerNickName[playerOrderNumbers[i]] + " : " + playerScore[playerOrderNumbers[i]]);
                    }
                }
                Log.d(TAG, "Winner is : " + winnerName);
                playerWinnerName = winnerName;
                writeToGameLog(playerWinnerName + ": HAS WON THE GAME !!  Score: " + maxValue, false);
                showMessage(playerWinnerName + ": HAS WON THE GAME !! ");
                saveTheGame();
            }
        }
    }

    // *****************************************************************************************************************
    //
    // Final step in email and processing chain  (reached via any route)
    //
    // *****************************************************************************************************************

    private void finalStepEmail(){
        // The last step of every Complete path: open the email app, or just refresh the UI when
        // emailing is off.
        if(optSendMail){
            showMessage("Select your email app now, and send the mail.");
            mailFile();
        } else
            resumeGame();
    }


    private void firstTimeLoadGotPermissions() {
        // Runs once storage access is granted on a first run; it creates the game file and stores
        // whatever path scrabBagGameFileName_Full holds afterwards.
        firstTimeLoadDetected = false;
        Toast.makeText(this, "First Time Load Detected - Creating Empty Game File.", Toast.LENGTH_LONG).show();
        ut.makeNewGameFile();
        setSavedFileName(scrabBagGameFileName_Full);
    }



    // *****************************************************************************************************************
    //
    // START NEW GAME - technically, warm start a new game
    //
    // *****************************************************************************************************************

    private void startNewGame() {
        // Builds a new game for the selected players: random play order, zeroed scores and counts,
        // a refilled bag, a new file name and FIRSTPICK state.
        Toast.makeText(this, "Starting New Game", Toast.LENGTH_SHORT).show();
        // Seeded from the clock, so each new game gets a different order.
        Random myRandom = new Random(System.currentTimeMillis());
        ArrayList orderList = new ArrayList();

        // Order List stores the numbers of the selected players, taken out in random order ( no duplicates )

        int previousNoOfPlayers = noOfPlayers;
        noOfPlayers = 0;
        for (int i =0; i<maxNoOfPlayers; i++){
            if (playerSelected[i]){
                orderList.add("" + i);
                noOfPlayers++;
            }
        }

        // Fewer than two players: the old count is restored and the game is left untouched.
        if(noOfPlayers < 2){
            Toast.makeText(this, "Number of selected players (" + noOfPlayers + ") must be 2 or more.", Toast.LENGTH_LONG).show();
            noOfPlayers = previousNoOfPlayers;
            return;
        }

        // Draws without replacement: each step takes a random remaining slot and removes it, so
        // the bound shrinks by one each time and no slot repeats.
        for (int j =0; j<noOfPlayers; j++) {
            int inc = myRandom.nextInt(noOfPlayers - j);
            playerOrderNumbers[j] = Integer.parseInt((String) orderList.get(inc));
            orderList.remove(inc);
        }

        updatePlayerOrderInGameDetails(true);

        // Four-element arrays to match maxNoOfPlayers of 4.
        playerScore = new int[]{0, 0, 0, 0};
        playerTileCount = new int[]{0, 0, 0, 0};

        // Reset & Populate the bag
        //
        ut.resetTheBag();

        // Util picks a new file name, so the save below creates a new file instead of overwriting
        // the old game.
        ut.makeNewGameFileName();
        gameActive = true;
        gameState = FIRSTPICK;
        areSendingMultipleAttachments = false;
        turnNumber = 0;
        gameLog = "";

        tilesBeingTraded = "";

        writeToGameLog("*** New Game Started ***", false);
        // One first pick per player; the first player in the drawn order starts.
        startOfGameFirstPickCount = noOfPlayers;
        endOfGameHeldTileCount = 99;
        playerThisPlayerNumber = playerOrderNumbers[0];
        playerIndex = 0;
        playerGoneOutName = "";
        playerGoneOutNumber = 99;
        tvLettersPicked.setText("");

        // The save and reload round trip rebuilds the arrays and derives playerThisPlayerNumber
        // and playerWhoseGoNow from the file.
        saveTheGame();
        loadTheGame();

        // Records turn 0 for this game so checkLastTurn can spot a replay.
        saveLastTurnInfo();

        updateMainUI();
        setUIFirstPick();
    }


    // *****************************************************************************************************************
    //
    // On Activity Result
    //
    // *****************************************************************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture continues; a cancelled capture does not reach
        // photoTakingIsComplete.
        if (requestCode == CAMERA_REQUEST & resultCode == Activity.RESULT_OK) {
            // The bitmap is loaded only to show or store it; the photo file behind imageUri is
            // attached either way.
            if(optShowPhoto | optSavePhoto) {
                getContentResolver().notifyChange(imageUri, null);
                ContentResolver cr = getContentResolver();
                Bitmap bitmap;
                try {
                    bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr, imageUri);
                    // Rotated by 90 degrees before use.
                    bitmap = Util.rotateBitmap(bitmap, 90);

                    imageView.setImageBitmap(bitmap);
                    Log.d(TAG, imageUri.toString());

                    boardImage = bitmap;
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                    Log.e("Camera", e.toString());
                }
            }
            // Continues the Complete chain on to the email step.
            photoTakingIsComplete();
        }


        debugBox("Entry From : ActivityResult");

    }


    // *****************************************************************************************************************
    //
    // DATA ENTRY DIALOGUE BOX
    //
    // *****************************************************************************************************************


    private void showPlayerSelectDialogue() {
        // Ticks are written straight into playerSelected as they change, so Cancel does not undo
        // them; OK only refreshes the count label and the highlighting.
        AlertDialog.Builder builderOuter = new AlertDialog.Builder(this);
        builderOuter.setTitle("Choose Players");

        // Always lists all four slots, using the current names.
        String[] playerNames = {playerNickName[0],playerNickName[1],playerNickName[2],playerNickName[3]};

        boolean[] playersChecked = {playerSelected[0],playerSelected[1],playerSelected[2],playerSelected[3]};

        builderOuter.setMultiChoiceItems(playerNames, playersChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichPlayer, boolean isChecked) {
                // Update the current focused item's checked status
                boolean error = (whichPlayer > 3) | (whichPlayer < 0);
                if (!error) {
                    Log.d(TAG, "Player :" + whichPlayer + " is set :" + isChecked);
                    playerSelected [whichPlayer] = isChecked;
                }
            }
        });


        // Set a listener for dialog's positive button
        builderOuter.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                int newNoOfPlayers;

                // The count must be 2 to maxNoOfPlayers; otherwise the dialogue closes without
                // updating the label, although the ticks stay in playerSelected.
                newNoOfPlayers = countSelectedPlayers();
                boolean error1 = (newNoOfPlayers < 2);
                boolean error2 = (newNoOfPlayers > maxNoOfPlayers);

                if (error1 | error2 )
                    return;

                btnNoOfPlayers.setText(labelNoOfPlayers + "(" + newNoOfPlayers + ")");
                highlightSelectedPlayers();
            }
        });


        // Set a listener for dialog's negative button
        builderOuter.setNegativeButton("Cancel", null);

        // Create the dialog from the AlertDialog.Builder
        AlertDialog alertDialog = builderOuter.create();
        alertDialog.show();
    }

    // *****************************************************************************************************************
    //
    // ALERT DIALOGUE WITH LETTER INPUT
    //
    // *****************************************************************************************************************

    public void tradeInStep1() {
        // First trade-in dialogue: letters to trade, Skipping Turn, or Cancel; it cannot be
        // dismissed by tapping outside.
        final EditText input = new EditText(this);
        tilesBeingTraded = "";

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Trading In Tiles or Skipping Turn ?");
        builder.setMessage("If you wish to trade in your tiles in lieu of your turn, enter the tiles you wish trade.");

        input.setText("");
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tilesBeingTraded = input.getText().toString();

                // Cannot trade more letters than the bag holds, e.g. 5 letters with 3 tiles left
                // is refused.
                if(tilesBeingTraded.length() > theBag.size()){
                    ut.showDialogue("There are not enough tiles left in the bag to satisfy your trade in.", false );
                    tilesBeingTraded = "";
                    return;
                }

                // Util validates the letters; its returned string replaces the typed one before
                // confirmation.
                String validateResult = ut.validateTrade(tilesBeingTraded);

                if(validateResult != ""){
                    tilesBeingTraded = validateResult;
                    tradeInStep2();
                } else {
                    writeToGameLog("Attempt to trade : " + tilesBeingTraded + " FAILED VALIDATION", true);
                    ut.showDialogue("The tiles you have entered for trade-in are not valid", false);
                    tilesBeingTraded = "";
                }
            }
        });
        // Cancel does nothing, so the score field stays open for another entry.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        builder.setNeutralButton("Skipping Turn", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSkippingTurn();
            }
        });

        android.app.AlertDialog dialogue = builder.create();

        // Display the alert dialog on app interface
        dialogue.show();
        // Dialogue buttons exist only after show(), so they are coloured afterwards.
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.fbutton_color_red_dull));
        dialogue.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getColor(R.color.fbutton_color_belize_hole));
        dialogue.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.fbutton_color_sun_flower));
    }


    // *********************************************************************************************

    public void tradeInStep2() {
        // Second trade-in step: confirm the letters, then hand over to Pick with the traded count.
        String listOfLetters = "";

        // Spaces the letters out for display, e.g. "QZE" becomes "Q Z E ".
        for (int i = 0; i < tilesBeingTraded.length(); i++) {
            listOfLetters = listOfLetters + tilesBeingTraded.substring(i, i + 1) + " ";
        }

        final String message;
        message = "Please confirm that you wish to trade the tiles shown :" + "\n\n" + listOfLetters;

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Confirm trade-in");
        builder.setMessage(message);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirmation the tiles-played field is set to the traded count, so Pick draws
                // that many and the held count is unchanged. dataEntered stays false until Pick
                // sets it.
                highlightButton(btnEnterScore, false);
                highlightButton(btnPickButton, true);
                enableField(etNoOfTilesPlayed, false, false);
                enableField(etYourScore, false, false);
                etNoOfTilesPlayed.requestFocus();
                etNoOfTilesPlayed.setText("" + tilesBeingTraded.length());
                dataEntered = false;
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling logs the abandoned trade and clears the letters, so Complete is no
                // longer blocked.
                writeToGameLog("Started to trade in " + tilesBeingTraded.length() + " tiles, but CANCELLED", true);
                tilesBeingTraded = "";
                dataEntered = false;
            }
        });

        android.app.AlertDialog dialogue = builder.create();

        // Display the alert dialog on app interface
        dialogue.show();
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.fbutton_color_red_dull));
        dialogue.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.fbutton_color_sun_flower));
    }


    // *****************************************************************************************************************
    //
    // eMail File
    //
    // *****************************************************************************************************************

    public void mailFile(){
        // An empty address sends to every player in the game.
        String mess = "Emailing file to all players.";
        writeToGameLog(mess,false);

        String email = "";
        mailFile(email);
    }

    public void mailFile(String email) {
        // Opens an email app with the game file attached, addressed to all players or to the one
        // given address, with subject and body built from the game state.
        String greeting = "";
        String gameInfo = "";
        String subjectPrefix = "";
        String mailMessage;


        // The subject starts with the turn number, e.g. turn 5 with Ann next gives "ScrabBag 5:
        // It's Ann's go !!!".
        subjectPrefix = "ScrabBag " + turnNumber + ": ";
        String subject = subjectPrefix + "It's " + playerWhoseGoNow + "'s go !!!";
        greeting = "It's " + playerWhoseGoNow + "'s go.\n\n";
        gameInfo = "Game Name : " + gameDescription + "\n\n";

        // A finished game with a known winner replaces the subject and body; otherwise a player
        // who went out is announced and the others are told to enter their held tiles.
        if((gameState == FINISHED) & !playerWinnerName.contentEquals("")){
            subject =  subjectPrefix + playerWinnerName + " HAS WON !!!";
            gameInfo = playerWinnerName + " HAS WON !!. \n* GAME OVER *\n\n";
            greeting = "\n\n";
        } else if (!playerGoneOutName.contentEquals("")) {
            subject = subjectPrefix + playerGoneOutName + " has 'Gone Out'. " +  playerWhoseGoNow + "'s go.";
            gameInfo = playerGoneOutName + " has 'gone out'. Now you have to enter the score of the tiles you still hold.\n\n";
        }


        Uri gameFileUri = Uri.fromFile(new File(scrabBagGameFileName_Full));

        // Sized for every player; when one address is given only the first element is set.
        String[] emailAddresses = new String[noOfPlayers];

        // Addresses follow play order.
        if (email.contentEquals("")){
            for(int i = 0; i < noOfPlayers; i++){
                emailAddresses[i] = playerEmail[playerOrderNumbers[i]];
            }
        } else {
            writeToGameLog("Emailing file to next player.", false);
            emailAddresses[0] = email;
        }

        try {
            Intent emailFile;
            ArrayList<Uri> attachmentList = new ArrayList<>();

            // Multiple mode attaches the game file and, if a photo URI exists, that photo;
            // imageUri keeps the last photo taken.
            if(areSendingMultipleAttachments) {
                emailFile = new Intent(Intent.ACTION_SEND_MULTIPLE);
                attachmentList.add(gameFileUri);
                if (imageUri != null)
                    attachmentList.add(imageUri);
            } else {
                emailFile = new Intent(Intent.ACTION_SEND);
            }

            emailFile.setType("application/octet-stream");
            // NO_HISTORY keeps the email screen out of the back stack once the user leaves it.
            emailFile.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            emailFile.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
            emailFile.putExtra(Intent.EXTRA_SUBJECT, subject);
            mailMessage = "Here is the latest copy of the Scrabble Game Data.\n\n\n" + greeting + gameInfo + "\nCreated and sent from ScrabBag from Tilecraft Apps";

            emailFile.putExtra(Intent.EXTRA_TEXT, mailMessage);

            if(areSendingMultipleAttachments) {
                Log.d(TAG, "Sending email with MULTIPLE attachments.");
                emailFile.setType("application/octet-stream");
                emailFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentList );
            } else {
                Log.d(TAG, "Sending email with SINGLE attachments.");
                emailFile.setType("application/octet-stream");
                emailFile.putExtra(Intent.EXTRA_STREAM, gameFileUri);
            }

            // Starts the resolving app directly, or falls back to a chooser when none resolves.
            if (emailFile.resolveActivity(getPackageManager()) != null) {
                startActivity(emailFile);
            } else {
                startActivity(Intent.createChooser(emailFile, "Please select email and send..."));
            }
        } catch (Throwable t) {
            Toast.makeText(this, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
            writeToGameLog("Emailing FAILED !",false);
            Log.d(TAG, "Emailing FAILED : " + t.toString());
            showMessage("ERROR : Emailing failed. Please send again.");
        }
    }

    // *****************************************************************************************************************
    //
    // About Text Subview Event Handling
    //
    // *****************************************************************************************************************

    protected void aboutTextInit() {
        String about1 = getText(R.string.app_name) + "&copy; " + appVers + "   from   " + getText(R.string.app_maker);

        TextView about_text_head1 = findViewById(R.id.about_text_head1);
        TextView about_text_head2 = findViewById(R.id.about_text_head2);
        TextView about_text_body = findViewById(R.id.about_text_body);
        TextView about_text_body2 = findViewById(R.id.about_text_body2);
        TextView about_text_body3 = findViewById(R.id.about_text_body3);
        TextView about_text_foot = findViewById(R.id.about_text_foot);

        about_text_head1.setText(Html.fromHtml("About/Help"));
        about_text_head2.setText(Html.fromHtml(about1));
        about_text_body.setText(Html.fromHtml(ut.getAboutTextWords()));
        about_text_body2.setText(Html.fromHtml(""));
        about_text_body3.setText(Html.fromHtml("<b>LINKS</b>" +
                "<br>" + "For more information or support visit : " +
                "https://www.tilecraft.example/forum" +
                "<small><small><br><br></small></small>Email feedback, bugs etc to : "
         ));

        about_text_foot.setText(Html.fromHtml("<br><br>(Long press screen to close this)   " ));
    }


    // *****************************************************************************************************************
    //
    // Save an Load Processing
    //
    // *****************************************************************************************************************

   public JSONObject packTheGame() {
       // Serialises the whole game into fresh JSON objects; loadTheGame reads the same keys back.
       jTheBagObj = new JSONObject();
       jScrabBagObj = new JSONObject();

       // Bag entries are keyed by index string "0".."n−1"; loadTheGame takes only the values, in
       // key-set order, which does not matter since draws are random.
       for (int i = 0; i < theBag.size(); i++) {
           jTheBagObj.put(Integer.toString(i), theBag.get(i));
       }


       jScrabBagObj.put("version", versionNo);
       jScrabBagObj.put("active", gameActive);
       jScrabBagObj.put("description", gameDescription);
       jScrabBagObj.put("noOfPlayers", noOfPlayers);

       jScrabBagObj.put("gameNumber", gameNumber);

       jScrabBagObj.put("turnNumber", turnNumber);
       jScrabBagObj.put("gameState", gameState);
       // Java arrays are stored directly; loadTheGame reads these keys back as JSONArray.
       jScrabBagObj.put("playOrder", playerOrderNumbers);


       jScrabBagObj.put("playerSelected", playerSelected);
       // The turn position is stored, not the player slot.
       jScrabBagObj.put("currentPlayerNumber", playerIndex);
       jScrabBagObj.put("startOfGameFirstPickCount", startOfGameFirstPickCount);
       jScrabBagObj.put("endOfGameHeldTileCount", endOfGameHeldTileCount);

       jScrabBagObj.put("playerGoneOutName", playerGoneOutName);
       jScrabBagObj.put("playerGoneOutNumber", playerGoneOutNumber);


       // Add the player details
       JSONObject allPlayerData = new JSONObject();
       // All four slots are saved, including unselected ones, so names and emails survive between
       // games.
       for (int i = 0; i < maxNoOfPlayers; i++) {
           JSONObject playerData = new JSONObject();
           playerData.put("playerName", playerNickName[i]);
           playerData.put("playerEmail",playerEmail[i]);
           playerData.put("playerScore", playerScore[i]);
           playerData.put("playerTiles",playerTileCount[i]);
           allPlayerData.put("player" + i, playerData);
       }


       jScrabBagObj.put("allPlayerData", allPlayerData);
       jScrabBagObj.put("gameLog",gameLog);


       jScrabBagObj.put("theBag", jTheBagObj);
       String boardImageString;

       // The photo is embedded as a string only when optSavePhoto is on.
       if(optSavePhoto) {
           boardImageString = ut.getStringFromBitmap(boardImage);
           jScrabBagObj.put("boardImage", boardImageString);
       }

       return jScrabBagObj;
   }


   public boolean saveTheGame() {
       // Overwrites the game file with the packed JSON. It returns false and shows a message on
       // IOException, and returns true otherwise.
       Log.d(TAG, "Saving the Game");
       // Write the JSON string to the game file
       File scrabBaggFile = new File(scrabBagGameFileName_Full);

           try (FileWriter fileW = new FileWriter(scrabBaggFile)) {
                fileW.write(packTheGame().toString());
                Toast.makeText(this, "Game Saved", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Successfully written JSON Object to ScrabBag File... ");
           } catch (IOException e) {
               Log.d(TAG, "ERROR: File IO Exception in 'saveTheGame'.");
               e.printStackTrace();
               showMessage("ERROR : Saving the game failed. Please try again.");
               return false;
           }
           return true;
   }


   public boolean loadTheGame() {

       File jsonFile = new File(scrabBagGameFileName_Full);

       // A missing file returns false before any state is touched.
       if (!jsonFile.exists()) {
           Log.d(TAG, "Loading Game : File " + scrabBagGameFileName_Full + " does not exist");
           return false;
       }
       JSONParser jParser = new JSONParser();


       try {
           Object dataObj;
           try (FileReader fileR = new FileReader(jsonFile)) {
               // The reader is closed by try-with-resources even if parsing throws.
               dataObj = jParser.parse(fileR);
           }
           jScrabBagObj = (JSONObject) dataObj;

           Log.d(TAG, "Game Reader : Initialising : " +
                   "JSON: " + jScrabBagObj.size());

           jTheBagObj = (JSONObject) jScrabBagObj.get("theBag");

           // The bag is rebuilt from the stored values only.
           theBag = new ArrayList();

           String entry;
           String temp;    // integer value of tile number stored in a JSON dictionary)
           int noOfEntries = jTheBagObj.size();
           Log.d(TAG, "Found " + noOfEntries + " tiles");

           int letterCount = 0;

           for (Iterator iterator = jTheBagObj.keySet().iterator(); iterator.hasNext(); ) {
               letterCount++;
               temp = (String) iterator.next();
               entry = (String) jTheBagObj.get(temp);
               theBag.add(entry);
           }

           Log.d(TAG, "No Of Letters Added To Bag : " + letterCount);
           bagEmpty = false;


           gameActive = (boolean) jScrabBagObj.get("active");
           // json-simple parses whole numbers as Long, hence the (int) (long) casts throughout.
           noOfPlayers = (int) (long) jScrabBagObj.get("noOfPlayers");
           // Caps the count at the number of widget rows.
           if (noOfPlayers > maxNoOfPlayers) {
                noOfPlayers = maxNoOfPlayers;
           }

           gameNumber = (String) jScrabBagObj.get("gameNumber");

           // Keys added to the format over time are read only when present, so older files still
           // load; keys read without a check must exist.
           if(jScrabBagObj.containsKey("turnNumber"))
                turnNumber = (int) (long) jScrabBagObj.get("turnNumber");

           if(jScrabBagObj.containsKey("description"))
               gameDescription = (String) jScrabBagObj.get("description");


           playerIndex = (int) (long) jScrabBagObj.get("currentPlayerNumber");
           gameState = (int) (long) jScrabBagObj.get("gameState");

           if(jScrabBagObj.containsKey("gameLog"))
               gameLog = (String) jScrabBagObj.get("gameLog");

           if(jScrabBagObj.containsKey("playerGoneOutName")){
                playerGoneOutName = (String) jScrabBagObj.get("playerGoneOutName");
                playerGoneOutNumber = (int) (long) jScrabBagObj.get("playerGoneOutNumber");
           }
           startOfGameFirstPickCount = (int) (long) jScrabBagObj.get("startOfGameFirstPickCount");
           if(jScrabBagObj.containsKey("endOfGameHeldTileCount"))
               endOfGameHeldTileCount = (int) (long) jScrabBagObj.get("endOfGameHeldTileCount");

           // Fresh arrays for all four slots.
           playerNickName = new String[maxNoOfPlayers];
           playerEmail = new String[maxNoOfPlayers];
           playerScore = new int[maxNoOfPlayers];
           playerTileCount = new int[maxNoOfPlayers];

           JSONObject playerData;
           JSONObject allPlayerData =  (JSONObject)jScrabBagObj.get("allPlayerData");



           for (int i = 0; i < maxNoOfPlayers; i++) {
               playerData = (JSONObject) allPlayerData.get("player"+i);
               playerNickName[i] = (String) playerData.get("playerName");
               playerEmail[i] = (String) playerData.get("playerEmail");
               playerScore[i] = (int) (long) playerData.get("playerScore");
               // A file without "playerTiles" leaves the held count at 0.
               if(playerData.containsKey("playerTiles"))
                    playerTileCount[i] = (int) (long) playerData.get("playerTiles");

           }


           Log.d(TAG, "Game Number : " + gameNumber);
           Log.d(TAG, "No of Players : " + noOfPlayers);

           for (int i = 0; i < noOfPlayers; i++) {
               Log.d(TAG, "Player Nick Names : " + playerNickName[i]);
               Log.d(TAG, "Player Emails : " + playerEmail[i]);
               Log.d(TAG, "Player Scores : " + playerScore[i]);
           }

           JSONArray playArray = (JSONArray) jScrabBagObj.get("playOrder");

           playerOrderNumbers = new int[maxNoOfPlayers];

           // A play order without exactly four entries falls back to slots 0,1,2,3 in order.
           if (playArray.size() != maxNoOfPlayers) {
               Log.d(TAG, "ERROR - PlayOrder from game file is too small");
               for (int i = 0; i < maxNoOfPlayers; i++) {
                   playerOrderNumbers[i] = i;
               }
           } else {

               // Only the first noOfPlayers positions are read; the rest stay 0.
               for (int i = 0; i < noOfPlayers; i++) {
                   playerOrderNumbers[i] = (int) (long) playArray.get(i);
               }
           }

           playerSelected = new boolean[maxNoOfPlayers];

           // Without this key, every slot stays unselected.
           if(jScrabBagObj.containsKey("playerSelected")) {
               JSONArray selectedArray = (JSONArray) jScrabBagObj.get("playerSelected");

               for (int i = 0; i < maxNoOfPlayers; i++) {
                   playerSelected [i] = (boolean)selectedArray.get(i);
               }
           }

           // The current slot and name are derived from the loaded turn position.
           playerThisPlayerNumber = playerOrderNumbers[playerIndex];

           playerWhoseGoNow = playerNickName[playerThisPlayerNumber];

       } catch (ParseException e) {
            // A parse failure is also noted in the game log; every failure returns false, which
            // makes onCreate build an empty game.
            Toast.makeText(this, "Parse Exception handled whilst reading Game file", Toast.LENGTH_LONG).show();
            writeToGameLog("ERROR - Failed to read game file.", false);
            e.printStackTrace();
            return false;
       } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
       } catch (IOException e) {
            e.printStackTrace();
            return false;
       }
        return true;
    }


    // *****************************************************************************************************************
    //
    // Some Widget utilities
    //
    // *****************************************************************************************************************

    private void enableField(EditText ef, boolean x, boolean textField) {
        // Enabling picks a text or number keyboard; disabling removes focus and clicks but leaves
        // the input type as it was.
        if(x){
            if (textField) {
                ef.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                ef.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            ef.setEnabled(true);
            ef.setClickable(true);
            ef.setFocusable(true);
            ef.setFocusableInTouchMode(true);
        } else {

            ef.setEnabled(false);
            ef.setClickable(false);
            ef.setFocusable(false);
            ef.setFocusableInTouchMode(false);
        }
    }

    private void highlightButton(Button xx, boolean x) {
        // Changes colours only; the button stays clickable, so each handler checks gameState or
        // its arm flag itself.
        if(x){
            xx.setTextColor(Color.BLACK);
            xx.setBackgroundColor(getColor(R.color.fbutton_color_button_on));
        } else {
            xx.setTextColor(getColor(R.color.fbutton_color_asbestos));
            xx.setBackgroundColor(getColor(R.color.fbutton_color_button_off));
        }

    }

    // *****************************************************************************************************************
    //
    // Some UI Visibility utilities
    //
    // *****************************************************************************************************************

    protected void showAboutText(boolean x) {
        // The about overlay is filled fresh on each opening; the Pick button is hidden while it
        // shows and comes back when it closes.
        if (x) {
            aboutTextInit();
            aboutTextLayout.setVisibility(View.VISIBLE);
            aboutTextLayout.bringToFront();
            btnPickButton.setVisibility(View.GONE);
        } else {
            aboutTextLayout.setVisibility(View.GONE);
            btnPickButton.setVisibility(View.VISIBLE);
        }
    }

    protected void showViewGameData(boolean x) {
        // Opening the details screen also disarms the player-select button.
        if (x) {
            gameDataLayout.setVisibility(View.VISIBLE);
            gameDataLayout.bringToFront();
            highlightButton(btnNoOfPlayers, false);
            selectNoOfPlayersActivated = false;
            btnPickButton.setVisibility(View.GONE);
        } else {
            gameDataLayout.setVisibility(View.GONE);
            btnPickButton.setVisibility(View.VISIBLE);
        }
    }

    protected void showViewMain(boolean x) {
        if (x) {
            mainViewLayout.setVisibility(View.VISIBLE);
            mainViewLayout.bringToFront();
        } else {
            mainViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the title, bag count, score rows, whose go and the game log from the static state;
     * call it after any change to scores, tiles or players.
     */
    private void updateMainUI(){
        // Update Title
        //
        tvGameNumber.setText("Game No.: " + gameNumber + " : Turn " + turnNumber);

        // Update Tile count
        //
        tvNoOfLettersRemaining.setText("" + theBag.size());

        TextView pScore[] = new TextView[maxNoOfPlayers];
        TextView pName[] = new TextView[maxNoOfPlayers];

        pName[0] = tvPlayerName1;
        pName[1] = tvPlayerName2;
        pName[2] = tvPlayerName3;
        pName[3] = tvPlayerName4;
        pScore[0] = tvScoreP1;
        pScore[1] = tvScoreP2;
        pScore[2] = tvScoreP3;
        pScore[3] = tvScoreP4;

        // All four rows are cleared first, so rows past a smaller player count end up blank.
        for (int i = 0; i < maxNoOfPlayers; i++) {
            pName[i].setText("");
            pScore[i].setText("");
        }

        // Row i shows the player at turn position i; the held count is appended only below 7, e.g.
        // score 120 holding 4 tiles shows "120(4)".
        for (int i = 0; i < noOfPlayers; i++) {
            int tileCount = playerTileCount[playerOrderNumbers[i]];
            pName[i].setText(playerNickName[playerOrderNumbers[i]]);
            pScore[i].setText(playerScore[playerOrderNumbers[i]] + (tileCount < 7 ? "(" + tileCount + ")" : "") );
        }

        // Whose go depends on whether the game is active or not
        //
        if (!gameActive | gameState == FINISHED) {
            tvWhoseGo.setText("");
            if(gameState != FINISHED)
                showMessage("Game is NOT active");
        }
        else {
            tvWhoseGo.setText(playerWhoseGoNow);
        }

        if (optShowLog) showGameLog();
    }

    private void upDateGameDataFieldsFromVars() {
        // The play-order list is shown only for an active game.
        if (gameActive){
            updatePlayerOrderInGameDetails(true);
        } else {
            updatePlayerOrderInGameDetails(false);
        }
        btnNoOfPlayers.setText(labelNoOfPlayers + "(" + noOfPlayers + ")");
        etPlayerDetailName1.setText(playerNickName[0]);
        etPlayerDetailName2.setText(playerNickName[1]);
        etPlayerDetailName3.setText(playerNickName[2]);
        etPlayerDetailName4.setText(playerNickName[3]);
        etPlayerDetailEmail1.setText(playerEmail[0]);
        etPlayerDetailEmail2.setText(playerEmail[1]);
        etPlayerDetailEmail3.setText(playerEmail[2]);
        etPlayerDetailEmail4.setText(playerEmail[3]);

        etDescription.setText(gameDescription);

    }

    private boolean upDateGameVarsFromDataFields() {
        // Copies all four name and email fields plus the description into the variables; it always
        // returns true.
        playerNickName[0] = etPlayerDetailName1.getText().toString();
        playerNickName[1] = etPlayerDetailName2.getText().toString();
        playerNickName[2] = etPlayerDetailName3.getText().toString();
        playerNickName[3] = etPlayerDetailName4.getText().toString();
        playerEmail[0] = etPlayerDetailEmail1.getText().toString();
        playerEmail[1] = etPlayerDetailEmail2.getText().toString();
        playerEmail[2] = etPlayerDetailEmail3.getText().toString();
        playerEmail[3] = etPlayerDetailEmail4.getText().toString();
        gameDescription = etDescription.getText().toString();
        return true;
    }


    private void updatePlayerOrderInGameDetails(boolean doPlayerNames){

        TextView pName[] = new TextView[maxNoOfPlayers];
        pName[0] = tvPoPlayerName1;
        pName[1] = tvPoPlayerName2;
        pName[2] = tvPoPlayerName3;
        pName[3] = tvPoPlayerName4;

        String name;

        for (int i = 0; i < maxNoOfPlayers; i++) {
            name = "";
            if (doPlayerNames)
                if(i < noOfPlayers)
                    name = playerNickName[playerOrderNumbers[i]];
            pName[i].setText(name);
        }

    }


    protected void showTheBag(){
        // Lists the bag as "Bag Contents:" followed by comma-separated tiles, e.g. "A, E, Q".
        String tempBag = "Bag Contents:\n";
        String separator = "";

        for (int i = 0; i < theBag.size(); i++) {
            tempBag = tempBag + separator + theBag.get(i);
            separator = ", ";
        }

        tvBagContents.setText(tempBag);
        tvBagContents.setVisibility(View.VISIBLE);
    }

    protected void showGameLog(){
        tvGameLog.setVisibility(View.VISIBLE);
        tvGameLog.setText(gameLog);
    }



    // *****************************************************************************************************************
    //
    // Configure UI from GAME state and RESUME IF REQUIRED
    //
    // *****************************************************************************************************************

    private void setUIFromGameState(){

        // UNDETERMINED matches none of these and leaves the widgets as they are.
        if (gameState == FIRSTPICK){
            setUIFirstPick();

        }

        if (gameState == NORMALPLAY){
            setUINormalPlay();

        }

        if (gameState == ENDGAME) {
            setUIEndGame();
        }

        if (gameState == FINISHED) {
            setUIFinished();
        }
    }


    private void setUIFirstPick(){
        showMessage(messFirstPick);
        tvYourScore.setText(labelScoreDefault);
        // At turn 0 this message replaces the first-pick one, telling a player who is not first
        // how to forward the game.
        if (turnNumber == 0) {
            showMessage("If it is not your turn, press the 'Complete' button to forward the game to the first player");
        }
        highlightButton(btnEnterScore, false);
        enableField(etYourScore, false, false);
        highlightButton(btnPickButton, true);
        // The first pick always draws 7, so the field is preset.
        etNoOfTilesPlayed.setText("7");
        etNoOfTilesPlayed.requestFocus();
        Log.d(TAG,"UI Set for FIRSTPICK");
    }

    private void setUINormalPlay(){

        // Normal play starts at Enter Score, with the tiles field locked until the score is in.
        showMessage("");
        tvYourScore.setText(labelScoreDefault);
        enableField(etYourScore, true, false);
        enableField(etNoOfTilesPlayed, false, false);
        highlightButton(btnEnterScore, true);
        highlightButton(btnPickButton, false);
        etYourScore.requestFocus();
        Log.d(TAG,"UI Set for NORMALPLAY");
    }

    private void setUIEndGame(){
        showMessage(messEndGame);
        // In ENDGAME the score label asks for the value of tiles held.
        tvYourScore.setText(labelScoreEndGame);
        highlightButton(btnEnterScore, true);
        enableField(etYourScore, true, false);
        highlightButton(btnPickButton, false);
        etYourScore.requestFocus();
        etYourScore.setText("");
        Log.d(TAG,"UI Set for ENDGAME");
    }

    private void setUIFinished(){
        // The winner name comes from Util rather than from the log.
        playerWinnerName = ut.getWinnersName();
        showMessage(  playerWinnerName + " HAS WON !!");
        highlightButton(btnEnterScore, false);
        highlightButton(btnPickButton, false);
        enableField(etYourScore, false, false);
        enableField(etNoOfTilesPlayed, false, false);
        highlightButton(btnCompleteTurn, false);
        tvWhoseGo.setText("");
        Log.d(TAG,"UI Set for FINISHED");
    }


    // *****************************************************************************************************************
    //
    // Highlight the selected players in the nick name view
    //
    // *****************************************************************************************************************

    private void highlightSelectedPlayers(){
        TextView pName[] = new TextView[maxNoOfPlayers];
        pName[0] = etPlayerDetailName1;
        pName[1] = etPlayerDetailName2;
        pName[2] = etPlayerDetailName3;
        pName[3] = etPlayerDetailName4;

        for(int i = 0; i < maxNoOfPlayers; i++) {
            // Selected slots show bold black on the details screen, and unselected ones plain
            // grey.
            if (playerSelected [i]) {
                pName[i].setTextColor(getColor(R.color.fbutton_color_black));
                pName[i].setTypeface(null, Typeface.BOLD);
            } else {
                pName[i].setTextColor(getColor(R.color.fbutton_color_concrete));
                pName[i].setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void getStoredPreferences() {
        // Activity-private preferences; all three options default to true when never set.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        optTakePhoto = sharedPref.getBoolean("KeyTakePhoto",true);
        optSendMail = sharedPref.getBoolean("KeySendMail",true);
        optShowLog = sharedPref.getBoolean("KeyShowLog", true);
        getLastTurnInfo();
    }

    // *****************************************************************************************************************
    //  Check read and write access to storage at runtime
    // *****************************************************************************************************************
    protected void askPermissions() {
        // Asked on every launch; the result arrives in onRequestPermissionsResult with request
        // code 200.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestPermissions(permissions, 200);
        Log.d(TAG,"FILE PERMISSIONS REQUESTED.");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Only the first result, the read permission, is checked; on a first run a grant
                // creates the game file.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "FILE ACCESS PERMISSION GRANTED");
                    if(firstTimeLoadDetected)
                        firstTimeLoadGotPermissions();
                    break;
                } else {
                    Log.d(TAG, "FILE ACCESS PERMISSION DENIED");
                    ut.showDialogue("ScrabBag can not function without your permission to save and load data", true);
                    break;
                }
        }
    }


    // *****************************************************************************************************************
    //
    // Check the game folder exists - create it if not
    //
    // *****************************************************************************************************************
    public void checkGameDir(){
        // mkdir creates only the last folder level, so the Downloads directory must already exist.
        String folderPath = publicPath + "/" + scrabBagFolder;
        Log.d(TAG, "Checking game folder on path : " + folderPath);
        File myNewFolder = new File(folderPath);

        if(!myNewFolder.exists()) {
            myNewFolder.mkdir();
            boolean sCheck = myNewFolder.isDirectory();

            if(sCheck) {
                Log.d(TAG, "SUCCESS - Game folder CREATED.");
                Toast.makeText(this, "Created games folder OK on : " + folderPath, Toast.LENGTH_SHORT).show();
            }
            else {
                Log.d(TAG, "ERROR - Unable to create game folder");
                Toast.makeText(this, "ERROR - Unable to create game folder on : " + folderPath, Toast.LENGTH_LONG).show();
                ut.logStrToFile(scrabBagLogName_Full, "ERROR - Unable to create game folder on : " + folderPath, true);
            }
        }
    }


    public boolean checkGameFile() {
        Log.d(TAG, "Checking game file on path : " + scrabBagGameFileName_Full);
        File scrabBaggFile = new File(scrabBagGameFileName_Full);

        return scrabBaggFile.exists();
    }

    public String pickATile(){
        // Removes and returns a tile at a uniformly random index, e.g. index 0..9 for 10 tiles; a
        // removed tile cannot be drawn twice. It returns "" while bagEmpty is set.
        String aRandomTileFromTheBag;
        int bagSize;

        if (bagEmpty) {
            return "";
        }

        bagSize = theBag.size();

        Random myRandom = new Random();
        int inc = myRandom.nextInt(bagSize);
        aRandomTileFromTheBag = (String) theBag.get(inc);
        theBag.remove(inc);

        Log.d(TAG, "Picked tile : " + aRandomTileFromTheBag + " from slot : " + inc +
                ". Bag size is now : " + theBag.size());

        bagSize = theBag.size();

        if (bagSize == 0)
            bagEmpty = true;

        return (aRandomTileFromTheBag);
    }

    public void pickTiles(int tilesToPick){
        // Draws the requested number of tiles and shows them separated by two spaces. Once the bag
        // is empty, further draws add "" entries, so callers cap the count at the bag size first.
        int i;
        String tile="";
        String stringOfLetters = "";
        String separator = "";

        pickedTiles = new ArrayList();
        tvLettersPicked.setText("");

        for(i = 0; i < tilesToPick; i++) {
            tile = pickATile();
            pickedTiles.add(i, tile);
            stringOfLetters = stringOfLetters + separator + tile;
            separator = "  ";
        }

        tvLettersPicked.setText(stringOfLetters);
    }

    private void selectNextPlayer (){
        // Advances playerIndex and sets the current slot and name from it.
        playerThisPlayerNumber = nextPlayerNumber();
        playerWhoseGoNow = playerNickName[playerThisPlayerNumber];
    }

    private int nextPlayerNumber (){

        // Wraps around after the last position, e.g. with 3 players index 2 goes back to 0.
        playerIndex++;

        if(playerIndex == noOfPlayers) playerIndex = 0;

        return (playerOrderNumbers[playerIndex]);
    }


    public String getSavedFileName(){
        // Returns "" when no file has been saved yet.
        ut.logStrToFile(scrabBagLogName_Full, "Getting Saved File Name : " + sharedPref.getString(keyCURRENTFILE, ""), true);
        return sharedPref.getString(keyCURRENTFILE, "");
    }

    public void setSavedFileName(String fileName){
        // apply() writes in the background, so the value is usable at once in memory.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(keyCURRENTFILE, fileName);
        editor.apply();
        Log.d(TAG, "Saved game file name : " + scrabBagGameFileName_Full + " to SharedPrefs");
    }


    private void getScreenSize() {

        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;

        Log.d(TAG, "Screen width (pixels) is : " + widthPixels);

        screenSize = SCREEN_SMALL;
        if (widthPixels >= 600 ) screenSize = SCREEN_MEDIUM;
        if (widthPixels >= 1000 ) screenSize = SCREEN_LARGE;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        double x = displayMetrics.xdpi;
        int w = displayMetrics.widthPixels;
        double y = displayMetrics.scaledDensity;

        double z = (double) w / displayMetrics.xdpi;

        // Width in inches scaled by density, rounded to one decimal place
        double physicalWidth = (double) Math.round( (double) Math.round( z / y * 10 ) / 10 * 10 ) / 10;

        Log.d(TAG, "Xdpi:" + x + " Width:" + w + " sDens:" + y +
                " Physical width: " + physicalWidth);

        if (physicalWidth > 3.0 ) screenPhysSize = SCREEN_MEDIUM; else screenPhysSize = SCREEN_SMALL;
        Log.d(TAG, "Physical screen size assessed as (0=SMALL, 1=MEDIUM, 3=LARGE) : " + screenPhysSize);

        screenWidthPixels = widthPixels;
    }

    public void showMessage (String message) {
        // All status messages share one view and colour; each call replaces the last message.
        tvMessage.setTextColor(getColor(R.color.fbutton_color_carrot));
        tvMessage.setText(message);
    }

    public void writeToGameLog (String message, boolean isSevere) {
        // isSevere is passed through to Util unchanged.
        ut.writeToGameLog(message, isSevere);
    }


    private String getContentName(ContentResolver resolver, Uri uri){
        // Reads the display name from the provider and returns null when the column is absent.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex >= 0) {
                return cursor.getString(nameIndex);
            } else {
                return null;
            }
        }
    }


    private void InputStreamToFile(InputStream in, String file) {
        // Copies the stream to the file in 1 KB chunks; errors are only logged.
        try {
            OutputStream out = new FileOutputStream(new File(file));
            int size = 0;
            byte[] buffer = new byte[1024];

            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }

            out.close();
            in.close();
        } catch (Exception e) {
            Log.e("MainActivity", "InputStreamToFile exception: " + e.getMessage());
        }
    }

    private void handleTempFileName(){
        // Work around the fact we can't reference EMAIL name passed in INTENT
        String alternateName = "";
        if(scrabBagGameFileName_Full.contains ("_TEMP" + scrabBagGameNameExt)) {
            File tempFile = new File(scrabBagGameFileName_Full);
            alternateName = scrabBagFolder_Full + "/" + scrabBagGameName + gameNumber + scrabBagGameNameExt;
            File destFile = new File(alternateName);
            if (tempFile.exists())
                tempFile.renameTo(destFile);
            scrabBagGameFileName_Full =  alternateName;
            setSavedFileName(scrabBagGameFileName_Full);
            Log.d(TAG,"File _TEMP renamed to : " + alternateName);
        }

    }


    private int countSelectedPlayers() {
        // Counts the ticked slots across all four.
        int count = 0;

        for(int i = 0; i < maxNoOfPlayers; i++){
            if (playerSelected [i]) {
                Log.d(TAG, "Player" + i + " is selected");
                count++;
            }
        }

        Log.d(TAG, "Number of selected players is : " + count);
        return count;
    }


    private void hideKeyboard(){
        // toggleSoftInput shows the keyboard if hidden and hides it if shown.
        InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void debugBox(String from){
        // Writes file and play-order details to the log only when optDebugBox is on.
        if (!optDebugBox)
            return;

        // Reads four play-order entries, matching maxNoOfPlayers.
        String str = from +"\nGameFile: " + scrabBagGameFileName_Full +
                "\nFirstPickCount: " + startOfGameFirstPickCount +
                "\nPlayOrder: " + playerOrderNumbers[0] + "," + playerOrderNumbers[1] +
                "," + playerOrderNumbers[2] + "," + playerOrderNumbers[3];

        ut.logStrToFile(scrabBagLogName_Full, str, true);
    }

    private void setSkippingTurn() {
        // Sets up a skipped go: 0 tiles, score field open so a score can still cancel the skip,
        // and Complete lit.
        String mess = "Skipping Turn. Enter Score to Cancel";
        skippingTurn = true;
        etNoOfTilesPlayed.setText("0");
        etYourScore.setText("");
        enableField(etYourScore, true, false);
        enableField(etNoOfTilesPlayed, false, false);
        highlightButton(btnEnterScore, false);
        highlightButton(btnPickButton, false);
        highlightButton(btnCompleteTurn, true);
        btnCompleteTurn.setBackgroundColor(getColor(R.color.fbutton_color_carrot));
        showMessage(mess);
    }

    private void resumeGame () {
        // Redraws the main view and reapplies the widget state for the current phase.
        updateMainUI();
        setUIFromGameState();
    }

    private void saveLastTurnInfo() {
        // Records game number, turn number, time (day, short month, hours:minutes) and current
        // player, all read later by checkLastTurn.
        SharedPreferences.Editor editor = sharedPref.edit();
        lastGameDateTime = new SimpleDateFormat("dd MMM HH:mm").format(new Date());

        editor.putString("KeyLastGameNo", gameNumber);
        editor.putInt("KeyLastTurnNo", turnNumber);
        editor.putString("KeyLastDateTime", lastGameDateTime);
        editor.putString("KeyLastPlayerName", playerNickName[playerOrderNumbers[playerIndex]]);
        editor.apply();
    }

    private void getLastTurnInfo() {
        // Reloads sharedPref too, so it can run before getStoredPreferences finishes; missing
        // values default to "" or 0.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        lastGameNo = sharedPref.getString("KeyLastGameNo","");
        lastTurnNo = sharedPref.getInt("KeyLastTurnNo",0);
        lastGameDateTime = sharedPref.getString("KeyLastDateTime","");
        lastPlayerName = sharedPref.getString("KeyLastPlayerName","");

    }

    private void checkLastTurn() {
        // Warns when the loaded file is the same game at a turn not later than the last one
        // recorded here, e.g. turn 6 or earlier after turn 6 was recorded; turn 7 does not warn.
        getLastTurnInfo();
        if (gameNumber.contentEquals(lastGameNo) & (turnNumber <= lastTurnNo)) {
            String mess = "WARNING ! : This turn has already been played on this device on, or before :  "
                + lastGameDateTime + ". \n\n(The last player on this device was : " + lastPlayerName +
                ".) \n\nAre you sure you are playing the correct game file ?";
                ut.showDialogue(mess,false);
        }
    }


}
