/*
 * Runs a turn-based board game of buying land and playing cards for two to four players on a
 * full-screen MIDP canvas, driven by one thread that updates and repaints about every 80 ms. Each
 * paint dispatches on gameState (logos, main menu, loading, play, result) and then on step
 * counters such as menuState, turnPhase, landStep and cpuCardStep, so every screen is a state
 * machine that moves on at most a step per frame and reads the last key from keyCode. A map
 * resource is unpacked into terrain, node and cell-code grids, from which the building table and a
 * looping road path (cellData, cellGrid, cellIndexMap) are built. The actors table holds each
 * player's position, view and status slots, which syncPlayerState copies to and from the working
 * cursor fields around each frame of play. Messages pass through a ring queue drawn by drawDialog,
 * animations through twenty parallel effect slots, and a single record store record saves and
 * restores the game in a fixed field order.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Canvas;

// 游戏主画布：保存游戏状态，并负责背景音乐的加载、播放、停止与切换
public class GameCanvas extends FullCanvas implements Runnable {
	private final boolean isDebug;
	private final boolean isDemo;
	/**
	 * Added to screenHeight in the constructor; with its value of 0 the height stays at 320 and
	 * the tile counts are unchanged.
	 */
	private byte scrollOffset;
	/**
	 * Map chosen on the setup screen, 1 to mapCount. It names the "/map" resource read by loadMap,
	 * picks the pack folder in loadMapImages, selects the buildingOffsets table as mapNumber - 1,
	 * and is the first byte of a saved game so the same map is loaded before the rest of the save
	 * is read.
	 */
	private byte mapNumber;
	private byte mapCount;
	private final byte fixedSpeed;
	/**
	 * Number of seats in play, kept within 2 to 4 by the setup screen; seats 0 to playerCount - 1
	 * of playerIds are filled and the others are ignored by the turn loop.
	 */
	private byte playerCount;
	private final boolean canSave;
	private final boolean canLoad;
	/**
	 * Small system font used for every string; charWidth and fontHeight, derived from it, size
	 * menus, dialog lines and help pages.
	 */
	private static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	/**
	 * Width of one wide character, which the layout code uses for every character of menu labels
	 * and dialog text. If the font reports 0 for it, 18 is used instead, so the divisions in
	 * resetDialog and the menu width sums stay positive.
	 */
	private static final int charWidth = (font.charWidth('国') == 0 ? 18 : font.charWidth('国'));
	private static final int fontHeight = font.getHeight();
	private Random random;
	/**
	 * Map size in cells, read from the first two bytes of the map resource as unsigned values 0 to
	 * 255. Flat grid arrays (cellGrid, cellIndexMap) index a cell as x + y * mapWidth.
	 */
	private int mapWidth;
	private int mapHeight;
	/**
	 * Three per-cell layers indexed [x][y]: terrain holds the tile number drawn from mapImage,
	 * nodeIds a path order number read by buildPaths, and cellCodes the cell kind, where 0 to 19
	 * are road cells and 20 to 39 building cells. Other codes get no road or building row.
	 */
	private byte[][] terrain;
	private byte[][] nodeIds;
	private byte[][] cellCodes;
	/**
	 * Number of 16-pixel tile columns in mapImage, set when the sheet is loaded; drawMap splits
	 * each terrain value into a sheet row and column with it.
	 */
	private int tileSheetCols;
	private short screenWidth;
	private short screenHeight;
	/**
	 * Visible map size in 16-pixel cells, fixed in the constructor. With the 240 by 320 screen it
	 * is 15 columns and 17 rows, the rows being shortened by three to leave room for the status
	 * panel.
	 */
	public final int tileCols;
	public final int tileHeight;
	/**
	 * Working copies of the active player's stored slots, loaded and written back by
	 * syncPlayerState: currentCell is the player's row in cellData, and clockwise says whether a
	 * step goes to the next index (true) or the previous one.
	 */
	private byte currentCell;
	private boolean clockwise;
	/**
	 * Map position of the hero or of the selection cursor, in cells. Each step changes the column
	 * by 2 and the row by 1, because the road cells of the board sit on that diagonal grid.
	 */
	private byte cursorCol;
	private byte cursorRow;
	/**
	 * Step direction 1 to 4: 1 moves by (-2,+1), 2 by (+2,-1), 3 by (+2,+1) and 4 by (-2,-1) in
	 * (column, row). The same value picks the 72-pixel block of the actor sheet when a player is
	 * drawn.
	 */
	private byte direction;
	private final byte cardSlots;
	private final byte itemSlots;
	/**
	 * Pixel offset of the step in progress: each quarter step adds 8 horizontally and 4 vertically
	 * in the step's direction, and both return to 0 when the cell is reached. paintBoard shifts
	 * the whole board by them so the walk looks smooth.
	 */
	private byte adjustX;
	private byte adjustY;
	/**
	 * Quarter-step counter shared by advance, stepCursor and moveTowardTarget; it runs 0 to 3, and
	 * the fourth increment completes the cell and resets it.
	 */
	private byte stepFrame;
	/**
	 * Cells still to walk. It is set by the dice roll, by card 1 (the chosen face), by card 4 (0)
	 * and by setMode(1) (7 for the card-6 walker).
	 */
	private byte stepsLeft;
	private final byte keyLeft;
	private final byte keyRight;
	private final byte boardSize;
	/**
	 * True while the seat-0 player, the one using the keys, is acting; CPU players answer the same
	 * questions in code instead of through menus.
	 */
	private boolean humanTurn;
	/**
	 * Seat being played. currentPlayer is the player id at that seat, and that id indexes actors,
	 * money, cards, bars and the per-hero text tables.
	 */
	private byte currentPlayerIndex;
	private byte currentPlayer;
	/**
	 * Seat to player id. Seat 0 holds the hero the local player picked; the other seats are filled
	 * with distinct random ids when a game is set up.
	 */
	private byte[] playerIds;
	/**
	 * Per player id, 20 byte slots: 0 path index, 1 walking sense (0 clockwise), 2 and 3 column
	 * and row, 4 direction, 5 and 6 view column and row, 7 status (0 normal, 1 hospital, 2 jail, 3
	 * hotel) and 8 the days of that status left.
	 */
	private byte[][] actors;
	/**
	 * Outline colour for each owner id, drawn under owned buildings by drawBuildings.
	 */
	private final int[] colors;
	/**
	 * Players still solvent. chargePlayer lowers it on bankruptcy and checkGameEnd declares a win
	 * once it reaches 1.
	 */
	private byte activePlayers;
	private boolean[] playerAlive;
	/**
	 * Multiplier applied to the base price tables to fill the cached prices; updatePriceIndex
	 * recomputes it from the richest player's money each new month.
	 */
	private short priceIndex;
	private final int maxCash;
	/**
	 * Base prices by building level 0 to 4. baseIncome feeds rentCache (rent on kind 20 land),
	 * baseExpense feeds landPrices (buying and upgrading kind 20), baseBonus feeds dailyRent (kind
	 * 21 rent per day or per multiplier) and baseFee feeds buyPrices (buying kind 21).
	 */
	private final short[] baseIncome;
	private final short[] baseExpense;
	private final short[] baseBonus;
	private final short[] baseFee;
	/**
	 * Money per player id. chargePlayer never takes more than a player holds, so the value stays
	 * at or above zero.
	 */
	private long[] playerMoney;
	private long[] dailyRent;
	private long[] buyPrices;
	private long[] rentCache;
	private long[] landPrices;
	/**
	 * Buildings owned per player id, shown in the status panel and checked by pickRandomAction to
	 * rule out house events for a player without any.
	 */
	private int[] houseCount;
	private final int startingMoney;
	/**
	 * Coupons per player id, earned on coupon cells and by one skill, and spent or refunded in the
	 * card shop.
	 */
	private int[] couponCount;
	private final byte jailTurns;
	/**
	 * Cards held per player id and card type, 30 type slots each; addCard stops a type at 9.
	 */
	private byte[][] cardCounts;
	/**
	 * Output of fillCardList for a player: the owned card types in ascending order, cardCount of
	 * them, which menus turn into labels.
	 */
	private byte[] cardIndexes;
	private int cardCount;
	/**
	 * Path row of the cell with code 10, where players hurt by a mine or a bomb are placed.
	 */
	private byte hospitalCell;
	private final byte maxTurns;
	/**
	 * Top-level screen: 0 logos, 1 main menu, 2 loading, 3 play, 4 result. menuState is the step
	 * within that screen and systemMenuPage the page of the in-game system menu.
	 */
	private byte gameState;
	private byte menuState;
	private byte systemMenuPage;
	private final byte mapBlock;
	private final byte eventA;
	private final byte eventB;
	private final byte eventC;
	private final byte eventD;
	private Image[] logoImages;
	private Image mapImage;
	private Image[] backgroundImages;
	private Image[] actorImages;
	/**
	 * Images indexed by cell code and variant: [0][0] is the road tile, [10..14][0] road features,
	 * [20][0..3] the kind 20 building levels and [21][0..1] the two kind 21 building types.
	 */
	private Image[][] imageMap;
	/**
	 * Marker images by event type; only types 0 and 3 are loaded and drawn.
	 */
	private Image[][] imageMarker;
	private Image panelImage;
	private Image backgroundImage;
	private Image[] cursorImages;
	private Image[] glyphImages;
	private Image effectImage;
	private Image[] boomImages;
	private Image[] headIcons;
	private Image dieImage;
	private Image cardImage;
	private Image gauzeImage;
	private Image babyImage;
	private Image windImage;
	private Image[] arrowImages;
	private Image[] starImages;
	private Image dateImage;
	/**
	 * Loop flag of run(); clearing it ends the frame thread, which then destroys the app.
	 */
	private boolean running;
	/**
	 * Frame counter advanced in paint and used for blinking: frameCount % 2 alternates each frame,
	 * and drawArrows hides the arrows while frameCount % 6 is below 3.
	 */
	private int frameCount;
	long fpsWindowStart;
	int fps;
	int frameCount2;
	long minFreeMemory;
	/**
	 * Holds keyCode while a dialog is shown, so the screen under the dialog sees no key;
	 * paintScene hands it to the dialog afterwards.
	 */
	int savedKey;
	/**
	 * True while a queued message is on screen. Most steps of the turn logic wait for it to clear
	 * before going on, which is how the messages pace the game.
	 */
	boolean messageShowing;
	/**
	 * Time the current logo was first drawn, used for the 1.5 second hold of each logo.
	 */
	long lastTick;
	/**
	 * One 10-byte row per building cell: 0 cell code (only 20 and 21 are priced), 1 and 2 column
	 * and row, 3 owner id or -1, 4 level (0 is unbuilt), 5 type for kind 21 or -1, 6 diagonal
	 * group number or -1.
	 */
	byte[][] buildings;
	/**
	 * Flat map index to row in buildings, -1 for cells that are not building cells.
	 */
	byte[] cellIndexMap;
	final byte mapStart;
	final byte mapEnd;
	final byte startTile;
	final byte jailTile;
	final byte taxTile;
	final byte chanceTile;
	/**
	 * One 10-byte row per road cell in walking order: 0 node id, 1 and 2 column and row, 3 cell
	 * code, 4 event marker type or -1, 5 and 6 adjacent building row and its code, 7 and 8 the
	 * directions to the next and from the previous cell, 9 a bit per player id standing there.
	 */
	byte[][] cellData;
	/**
	 * Flat map index to row in cellData, -1 for cells off the road.
	 */
	byte[] cellGrid;
	/**
	 * Main menu labels, cycled with left and right; item i opens menuState i + 1, and item 4 is
	 * drawn with the sound state appended.
	 */
	private String[] mainMenuItems;
	private byte menuIndex;
	/**
	 * Setup screen tab: 0 player count, 1 hero, 2 map; titles holds their labels in that order.
	 */
	private byte setupTab;
	private String[] titles;
	private String[] mapNames;
	/**
	 * Frames spent in the current loading phase. It is passed to loadData as the gauge, so on
	 * frame n the resource assigned to case n is loaded.
	 */
	private int loadFrames;
	/**
	 * Player whose slots updatePhase loaded at the start of this frame, kept so the write-back
	 * goes to that same player even if the turn moves on mid-frame.
	 */
	byte savedPlayer;
	/**
	 * Frames waited in the pause between turns (menuState 10).
	 */
	int idleFrames;
	/**
	 * The CPU's chosen card type and its targets, a building row or a path index; -1 means unset.
	 */
	byte cpuCard;
	int cpuTargetBuilding;
	int cpuTargetCell;
	/**
	 * Per card type, whether chooseCpuCard may pick it. All 31 entries are true, one more than the
	 * card slots per player.
	 */
	final boolean[] cardEnabled;
	/**
	 * Step of the CPU card action: -1 announce the card, 0 and up run it, 100 finished.
	 */
	int cpuCardStep;
	int listTop;
	int listSize;
	/**
	 * Turn menu: index 0 rolls the dice (menuState 3) and index 1 opens the cards (menuState 4),
	 * since chooseDiceOrCard adds the index to 3.
	 */
	String[] menuItems;
	byte dialogType;
	String messageText;
	boolean[] optionFlags;
	String[] gameMenuItems;
	byte dialogState;
	boolean confirmPending;
	boolean messageShown;
	byte eventTarget;
	byte eventResult;
	String[] eventTexts;
	int[] eventValues;
	int currentAction;
	int actionStep;
	int actionTimer;
	byte diceValue;
	int diceTimer;
	byte moveDirection;
	String[] cardNames;
	String[] cardDescriptions;
	String[] itemNames;
	String[] itemDescriptions;
	String[] tipTexts;
	int cardSubStep;
	int animTimer;
	int animX;
	byte animType;
	byte animStep;
	int animY;
	int shakeTimer;
	byte popupType;
	String[] popupLines;
	String[] helpLines;
	byte helpPage;
	byte helpPageCount;
	int tradeAmount;
	int tradeTarget;
	byte tradeStep;
	boolean[] tradeSelected;
	byte stockIndex;
	boolean stockOpen;
	byte[] stockOwners;
	byte[] stockTrend;
	int[] stockPrices;
	int[] stockLastPrices;
	int[] stockHoldings;
	int[] stockCosts;
	int[] stockChanges;
	boolean[] stockTradable;
	byte[] playerStates;
	int stateTimer;
	byte roundPhase;
	byte pendingAction;
	byte pendingTarget;
	boolean autoPlay;
	int[] scoreTable;
	String[] diceFaces;
	byte dieOne;
	byte dieTwo;
	short viewX;
	short viewY;
	short targetViewX;
	short targetViewY;
	int scrollSpeedX;
	int scrollSpeedY;
	short actorX;
	short actorY;
	short actorTargetX;
	short actorTargetY;
	short markerX;
	short markerY;
	boolean walking;
	int walkFrame;
	int walkTimer;
	int effectFrame;
	int effectTimer;
	int effectX;
	int effectY;
	// 按键码
	public static final byte KEY_UP = -1;
	public static final byte KEY_DOWN = -2;
	public static final byte KEY_LEFT = -3;
	public static final byte KEY_RIGHT = -4;
	public static final byte KEY_FIRE = -5;
	public static final byte KEY_SOFT_LEFT = -6;
	public static final byte KEY_SOFT_RIGHT = -7;
	public static final byte KEY_NUM5 = 53;
	public static final int NO_KEY = 9999;
	int keyHeld;
	String[] rankNames;
	int[] rankScores;
	boolean[] rankFlags;
	int rankIndex;
	int rankCount;
	boolean newRecord;
	int recordScore;
	String recordName;
	int recordIndex;
	int saveSlot;
	private int loadProgress;
	private int loadStep;
	private int loadTotal;
	int splashTimer;
	int splashStep;
	private int blinkTimer;
	private int blinkState;
	int[] dateFields;
	int dayOfWeek;
	byte[] holidayDays;
	Calendar calendar;
	short year;
	short month;
	short day;
	private boolean[] eventDone;
	private int[] eventTimes;
	private int shopCardCount;
	private int eventIndex;
	private int eventDelay;
	byte[][][] mapLayers;
	byte[][] routeTable;
	String titleText;
	String versionText;
	String[] roleNames;
	String[] placeNames;
	int[] placePrices;
	String[][][] dialogTexts;
	String[][][] storyTexts;
	String[][] newsTexts;

	// 背景音乐播放器
	public Player musicPlayer;

	public boolean soundOn = true; // 控制音频开关
    /**
     * Sound switch kept by hideNotify and restored by showNotify; it starts equal to soundOn.
     */
    boolean musicSavedState = soundOn;
    int selectionIndex;
    /**
     * Frame counter for the 10-frame pause after some CPU card actions.
     */
    int stepIndex;
    /**
     * Counter behind waitTicks. Every caller counts on this same value, so two waits running at
     * once share their ticks.
     */
    int waitCounter;
    /**
     * Seat shown on the status screen, moved with left and right.
     */
    byte statusSeat;
    String statusText;
    /**
     * Per player id, whether the status screen has built that player's card labels during the
     * current visit.
     */
    boolean[] statusLabelsBuilt;
    byte systemMenuIndex;
    /**
     * Set by loadBasicSave; the loading screen then restores the saved game instead of starting a
     * new one, and clears the flag.
     */
    boolean hasSave;
    /**
     * A road event is running; eventStep, eventCell and eventType describe it until
     * setCellEvent(false) ends it.
     */
    boolean cellEventActive;
    byte eventStep;
    byte eventCell;
    byte eventType;
    /**
     * Step counter shared by updateTurn (roll, walk, landing) and runCardPlay; card 1 and card 4
     * set it to 1 when they jump into menuState 3 so the roll is skipped.
     */
    byte turnPhase;
    String[] randomEventTexts;
    int[] actionPool;
    /**
     * Step of the random event: -1 not started, 0 and up in progress, 100 finished.
     */
    int actionPhase;
    int targetBuilding;
    /**
     * moveTowardTarget's phase: 1 chooses the next direction, 0 slides the step in progress.
     */
    byte moveState;
    /**
     * Card shop step: 0 greet, 1 browsing, 2 farewell, 999 closing once the farewell is gone.
     */
    int shopState;
    int selectedPlayer;
    /**
     * Shop tab: 0 buy from the offer list, 1 sell from the player's hand.
     */
    byte shopTab;
    String[] buySellChoices;
    String[] cardMenuItems;
    String[] blankLines;
    String[] buildingTypes;
    String[] yesNoNames;
    /**
     * Land event steps; handleLandEvent's documentation lists the values of landStep.
     */
    int landStep;
    int landSubStep;
    byte landOwner;
    byte landLevel;
    int landBuilding;
    int landCell;
    byte stayDays;
    String[] cardLabels;
    /**
     * -1 normal play showing the hero, 0 a cursor moved by keys, 1 the card-6 walker, 2 a cursor
     * moved by code. While it is not negative, updatePhase neither loads nor writes back the
     * player's slots.
     */
    int cursorMode;
    byte playedCard;
    byte cardPlayer;
    int tickCount;
    byte cardVictim;
    /**
     * Filled by markPlayersOnCell: entry 0 is true if anyone counts, entry i for player id i - 1.
     */
    boolean[] playersOnCell;
    /**
     * stepCursor's phase: 1 waiting for a key, 0 sliding a step.
     */
    byte cursorPhase;
    /**
     * True while any effect slot is active; many steps wait for it to clear before going on.
     */
    boolean animating;
    final byte maxEffects;
    byte[] effectStage;
    byte[] effectType;
    int[] startX;
    int[] startY;
    int[] curX;
    int[] curY;
    int[] effectAge;
    boolean[] effectActive;
    private final boolean useColor;
    /**
     * Card types on offer in the shop, shopCardCount of them, filled by fillCardList(-1).
     */
    byte[] shopCards;
    /**
     * showMenu state: choice is the selected item, menuScroll the first item shown, menuCursorRow
     * the highlighted row and menuLastRow the last visible row. menuOpen false makes the next call
     * rebuild the layout.
     */
    byte choice;
    byte menuScroll;
    byte menuLastRow;
    byte menuCursorRow;
    boolean menuOpen;
    /**
     * showMenu layout: [0] longest label length, [3] visible rows, [4] box width, [5] box height.
     */
    int[] menuLayout;
    final byte[] menuPadding;
    /**
     * Map cell at the top-left of the view. Columns are held to -2 up to mapWidth - 2 - tileCols
     * and rows to -1 up to mapHeight - 1 - tileHeight, as clamped in placeActor and moveCursorTo.
     */
    byte viewCol;
    byte viewRow;
    /**
     * Pixel position of the drawing loops, moved 16 pixels per cell.
     */
    short drawX;
    short drawY;
    private final int minFrame;
    boolean pendingFlag;
    /**
     * Last key, as one of the KEY_ constants or a raw code, NO_KEY when none. Handlers set it back
     * to NO_KEY once they act, so one press is used once.
     */
    int keyCode;
    /**
     * Capacity of the message ring; one slot always stays empty, so 19 messages can wait.
     */
    final int queueSize;
    String[] queuedTexts;
    int[] queuedSpeakers;
    boolean[] queuedAutoScroll;
    /**
     * Ring positions: the next slot to write and the next slot to read.
     */
    int queueWrite;
    int queueRead;
    boolean dialogAutoScroll;
    int autoScrollTick;
    String dialogText;
    /**
     * Dialog margins: [0] gap between lines, [1] horizontal inset, [2] vertical inset.
     */
    private final byte[] dialogMargins;
    private final int boardSize2;
    private final int panelWidth;
    private final byte defaultMode;
    int menuWait;
    int heroCount;
    private final int fontHeight2;
    private final int lineHeight;
    private final int gapSize;
    private final int pauseDelay;
    /**
     * Width of one glyph in each glyph strip, set 0 and set 1.
     */
    int[] glyphWidths;
    int glyphSpacing;
    /**
     * Days per month, January first; February is rewritten by advanceDate before use.
     */
    byte[] daysInMonth;
    private final boolean isTutorial;
    /**
     * Skill bar per player id: a level from 0 to 86 and a full flag that is set at 86 and kept
     * until a skill drains the bar.
     */
    private boolean[] barFull;
    private int[] barLevels;
    private final int maxSaves;
    /**
     * Skill step: -1 not started, 0 and up in progress, 99 cancelled, 100 draining the bar before
     * the end.
     */
    private int skillState;
    private int offsetY;
    byte[][][] buildingOffsets;
    byte[][] markerOffsets;
    String aboutText;
    String helpText;
    String[] heroNames;
    private final byte[] cardPool;
    /**
     * Coupon price of each card type, indexed like cardNames.
     */
    int[] cardCosts;
    String[][][] cardLines;
    String[][][] reactionTexts;
    String[][] stayTexts;
    short rightCell;


    public static final byte KEY_LEFT_SOFT = -6;
    /**
     * Dialog box size; dialogLineChars and helpLineChars are the characters per line of the dialog
     * and of help pages.
     */
    private int dialogWidth;
    private int dialogHeight/* 文字信息开始行 */;
    private int dialogLineChars/* 每行文字的个数 */;
    private int helpTextTop;
    private int helpLineChars;
    /**
     * Visible cell range computed by paintBoard from the view base: leftCell and topCell at the
     * top-left, rightCell and bottomCell past the bottom-right.
     */
    short leftCell;
	int heroScreenY;
	public static final byte NONE = -1;                     /**Yes/No*/
	/**
	 * Spending multiplier 1 to 6 drawn for a type-1 kind 21 building.
	 */
	int multiplier;
	byte ch;
	/**
	 * View shift lock bits from updateScrollLock: 1 locks the column shift and 2 the row shift.
	 */
	int scrollLock;
	public static final byte LEFT_SOFT_KEY = -6;
	String tmpStr; //scroll position Y in cells
    short cellX;
    short cellY;
    short topCell;
    short bottomCell;
    /**
     * Pixel origin of the board for this frame, before any shift from drawMap.
     */
    short originX;
    short originY;
    /**
     * Set by setMode(0) for cards that must target a visible cell. It locks both scroll axes and
     * keeps the cursor inside the visible area.
     */
    boolean cursorInView;
    int tick;
    String[] texts;
    String[][][] textTable;
    private byte subMode;
    int counter;
    byte selection;
    int sheetCol;
    int sheetRow;
    int itemX;
    int itemY;
    int heroScreenX;
    /**
     * Line of the current message shown at the top of the box; dialogSpeaker picks the head icon
     * shown with it, -1 for none.
     */
    int dialogLine;
    int dialogSpeaker;
	byte stage;
	/**
	 * Help page state: menuCursor for line skipping and helpScroll for the pixel scroll of the
	 * text.
	 */
	int menuCursor;
	int helpScroll;
	private int skillTarget;


    /**
     * Sets defaults for every field, then sizes the text layout and enters state 0 before starting
     * the frame thread, so the thread never sees a half-built object.
     */
    GameCanvas() {
        isDebug = false;
        isDemo = false;
        scrollOffset = 0;
        mapNumber = 1;
        mapCount = 4;
        fixedSpeed = 4;
        playerCount = 4;
        canSave = true;
        canLoad = false;
        random = new Random();
        // The screen size is fixed at 240 by 320; every layout number in this class assumes it.
        screenWidth = 240;
        screenHeight = 320;
        cursorCol = 0;
        cursorRow = 0;
        cardSlots = 5;
        itemSlots = 6;
        adjustX = 0;
        adjustY = 0;
        stepFrame = 0;
        stepsLeft = 0;
        keyLeft = 4;
        keyRight = 8;
        boardSize = 4;
        humanTurn = true;
        currentPlayerIndex = 0;
        currentPlayer = 0;
        playerIds = new byte[4];
        actors = new byte[4][20];
        colors = new int[]{16187277, 16711680, 65280, 255};
        playerAlive = new boolean[4];
        priceIndex = 1;
        maxCash = 20000;
        baseIncome = new short[]{200, 400, 600, 1000, 1200};
        baseExpense = new short[]{200, 400, 600, 1000, 1200};
        baseBonus = new short[]{600, 800, 1000, 1200, 1500};
        baseFee = new short[]{600, 800, 1000, 1200, 1500};
        playerMoney = new long[4];
        // The cached price arrays take their lengths from the base arrays they are computed from.
        dailyRent = new long[baseBonus.length];
        buyPrices = new long[baseFee.length];
        rentCache = new long[baseIncome.length];
        landPrices = new long[baseExpense.length];
        houseCount = new int[4];
        startingMoney = 0;
        couponCount = new int[4];
        jailTurns = 9;
        cardCounts = new byte[4][30];
        cardIndexes = new byte[100];
        cardCount = 0;
        hospitalCell = 0;
        maxTurns = 3;
        gameState = 0;
        menuState = 0;
        systemMenuPage = 0;
        mapBlock = 0;
        eventA = 1;
        eventB = 2;
        eventC = 3;
        eventD = 4;
        logoImages = new Image[2];
        backgroundImages = new Image[2];
        actorImages = new Image[4];
        imageMap = new Image[40][4];
        imageMarker = new Image[20][4];
        cursorImages = new Image[1];
        glyphImages = new Image[2];
        boomImages = new Image[4];
        headIcons = new Image[4];
        arrowImages = new Image[2];
        starImages = new Image[4];
        running = true;
        frameCount = 0;
        fpsWindowStart = 0L;
        fps = 0;
        frameCount2 = 0;
        // Starts at the total heap so the first free-memory reading in drawPerfInfo becomes the
        // minimum.
        minFreeMemory = Runtime.getRuntime().totalMemory();
        messageShowing = false;
        lastTick = 0L;
        mapStart = 0;
        mapEnd = 19;
        startTile = 0;
        jailTile = 2;
        taxTile = 20;
        chanceTile = 39;
        mainMenuItems = new String[]{"开始游戏", "读取进度", "游戏帮助", "关于游戏", "声音", "退出游戏"};
        menuIndex = 0;
        setupTab = 0;
        titles = new String[]{"人数", "主角", "地图"};
        mapNames = new String[]{"五彩缤纷", "黑装硕朵", "八宝玲珑", "冰凉一夏"};
        loadFrames = -1;
        selectionIndex = 0;
        cpuCard = -1;
        cpuTargetBuilding = -1;
        cpuTargetCell = -1;
        cardEnabled = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
        cpuCardStep = -1;
        stepIndex = 0;
        this.waitCounter = 0;
        menuItems = new String[]{"骰子", "卡片"};
        statusSeat = 0;
        statusText = "1";
        statusLabelsBuilt = new boolean[4];
        gameMenuItems = new String[]{"返回游戏", "游戏帮助", "保存", "声音", "回主菜单"};
        systemMenuIndex = 0;
        hasSave = false;
        cellEventActive = false;
        eventStep = 0;
        eventCell = -1;
        eventType = -1;
        turnPhase = 0;
        randomEventTexts = new String[]{"请所有人吃大餐，花费3000元", "台风侵袭，销毁房屋一处", "城市规划，拆除违章建房一处", "民房瓦斯爆炸", "发票中奖5000元", "娱乐中心深夜噪音扰民，罚款2000元", "被评为十佳青年，奖励3000元", "水土流失，冲毁房屋一处", "意外获得遗产10000元", "酒后驾车，罚款5000元"};
        // Each value is both an index into randomEventTexts and an action number for
        // performAction.
        actionPool = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        currentAction = -1;
        actionPhase = -1;
        targetBuilding = -1;
        moveState = 1;
        shopState = 0;
        selectedPlayer = 0;
        shopTab = 0;
        buySellChoices = new String[]{"买", "卖"};
        cardMenuItems = new String[100];
        blankLines = new String[]{"     ", "     "};
        buildingTypes = new String[]{"旅馆", "娱乐城"};
        yesNoNames = new String[]{"是", "否"};
        landStep = -1;
        landSubStep = 0;
        landOwner = -1;
        landLevel = 0;
        landBuilding = -1;
        landCell = -1;
        stayDays = 0;
        cardLabels = new String[100];
        diceFaces = new String[]{"1点", "2点", "3点", "4点", "5点", "6点"};
        cursorMode = -1;
        playedCard = -1;
        cardPlayer = -1;
        tickCount = 0;
        cardSubStep = 0;
        cardVictim = -1;
        playersOnCell = new boolean[5];
        cursorPhase = 1;
        animating = false;
        maxEffects = 20;
        // The effect arrays are parallel, each with 20 slots, matching maxEffects; one index
        // describes one effect across all of them.
        effectStage = new byte[20];
        effectType = new byte[20];
        startX = new int[20];
        startY = new int[20];
        curX = new int[20];
        curY = new int[20];
        effectAge = new int[20];
        effectActive = new boolean[20];
        useColor = true;
        shopCards = new byte[100];
        shopCardCount = 0;
        choice = 0;
        menuScroll = 0;
        menuLastRow = -1;
        menuCursorRow = 0;
        menuOpen = false;
        menuLayout = new int[10];
        // Menu padding: [0] gap between rows, [2] horizontal padding on each side, [3] vertical
        // padding at top and bottom.
        menuPadding = new byte[]{3, 10, 10, 10};
        viewCol = 0;
        viewRow = 0;
        drawX = 0;
        drawY = 0;
        minFrame = 0;
        pendingFlag = false;
        keyCode = NO_KEY;
        queueSize = 20;
        // The message queue's text, speaker and auto-scroll tables share queueSize slots.
        queuedTexts = new String[queueSize];
        queuedSpeakers = new int[queueSize];
        queuedAutoScroll = new boolean[queueSize];
        queueWrite = 0;
        queueRead = 0;
        dialogAutoScroll = false;
        autoScrollTick = 0;
        dialogText = "";
        dialogMargins = new byte[]{1, 6, 6};
        boardSize2 = 8;
        panelWidth = 80;
        defaultMode = 1;
        menuWait = 0;
        heroCount = 0;
        fontHeight2 = 30;
        lineHeight = 30;
        gapSize = 5;
        pauseDelay = 1000;
        glyphWidths = new int[]{12, 10};
        glyphSpacing = 0;
        // February is set to 28 or 29 by advanceDate before each use.
        daysInMonth = new byte[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        isTutorial = true;
        barFull = new boolean[4];
        barLevels = new int[4];
        maxSaves = 86;
        skillState = -1;
        offsetY = 0;
        // One table per map, each with seven x/y offset pairs. Entry 0 is empty, so index 0
        // yields no offset.
        buildingOffsets = new byte[][][]{{new byte[0], {-3, -24}, {-6, -38}, {-7, -48}, {-16, -64}, {-35, -74}, {-35, -62}}, {new byte[0], {-4, -31}, {-6, -34}, {-7, -46}, {-3, -58}, {-40, -54}, {-20, -74}}, {new byte[0], {-4, -20}, {-7, -31}, {-4, -34}, {-9, -60}, {-41, -59}, {-36, -66}}, {new byte[0], {0, -23}, {1, -31}, {-6, -38}, {-4, -61}, {-37, -69}, {-42, -72}}};
        markerOffsets = new byte[][]{{-2, -29}, new byte[0], new byte[0], {2, -23}};
        // The '&' characters are never drawn; drawWrappedText and drawHelpPage use them only to
        // restart the character count that decides where a line wraps.
        aboutText = "示例游戏工作室\n客服电话：\n010-5&5550100\n客服EMAIL:\nsupp&ort@&studio&.example\n公司网站:\nhttp://&www.s&tudio&.example";
        // Shown by drawHelpPage as a page that scrolls up; each '\n' ends a line and longer lines
        // wrap at helpLineChars characters.
        helpText = "游戏说明：\n游戏中各个玩家通过使用金钱购买土地和使用点卷购买各种卡片赚取对方金钱以达到使对手倒闭的目的,其中为每个玩家定义了不同的特殊技能，当特技能量槽积满的时候玩家可以释放特殊技能,游戏中的卡片商店可以提供玩家卡片与点卷的兑换\n玩家说明:\n核桃酪，雪衣红沙，童锣烧，蝴蝶苏\n特殊技能：\n核桃酪:\n随机得到一个道具\n雪衣红沙:\n移动到任一道路上\n童锣烧:\n向一位玩家讨要其金钱的5％\n蝴蝶苏:\n收取所有未倒闭且具有10点以上货卷玩家的10点货卷\n按键说明:\n左软键:\n系统菜单\n右软键：\n游戏菜单\n中间键或5键：\n确定\n0键：\n释放特殊技能\n卡片说明：\n蓝莓泡泡糖：\n阻挡玩家前行\n骰子粒粒汁：\n控制玩家前进步数\n爆弹糖：\n炸伤玩家或使建筑物降低一层\n地雷糖：\n炸伤玩家玩家\n无糖香口胶：\n停留一回合\n回头蜜枣：\n改变行走方向\n清道果冻：\n清除前进路上的障碍\n征税巧克力：\n强行收取对方金钱\n天使蛋糕：\n免于付钱\n剥夺棒棒糖：\n抢夺对方的道具\n购地奶油包：\n强行占有当格土地\n";
        // The four hero names, in the same order as the per-hero columns of cardLines,
        // reactionTexts and stayTexts.
        heroNames = new String[]{"核桃酪", "雪衣红沙", "童锣烧", "蝴蝶苏"};
        // Indexes 0 to 10 into cardNames. cardCosts and cardLines have the same eleven entries,
        // so adding a card means extending all four.
        cardPool = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        cardNames = new String[]{"蓝莓泡泡糖", "骰子粒粒汁", "爆弹糖", "地雷糖", "无糖香口胶", "回头蜜枣", "清道果冻", "征税巧克力", "天使蛋糕", "剥夺棒棒糖", "购地奶油包"};
        cardCosts = new int[]{30, 30, 100, 20, 40, 50, 30, 70, 50, 80, 80};
        // Card speech lines indexed [card type][0 for the player using it, 1 for a player it
        // hits][hero id].
        cardLines = new String[][][]{{{"此路不通", "此路不通", "此路不通", "此路不通"}, {"嗯？", "怎么回事?", "谁敢档我去路", "咦？"}}, {{"看好，买大还是买小？", "看好，买大还是买小？", "看好，买大还是买小？", "看好，买大还是买小？"}, {"空", "空", "空", "空"}}, {{"大家小心，我是闭着眼睛丢的", "让我来发射，请你随意", "飞得高，爆得远！", "嘻嘻，天女散花"}, {"嗯？", "怎么回事?", "WHY？", "咦？"}}, {{"我想，物尽其用才是尊重", "请问，你们不介意吧", "嘿哈嘿哈，炸炸炸！", "抛绣球啦"}, {"请各位别重蹈我的覆辙", "木屐带断了", "勇者总要为正义而牺牲", "我的玻璃丝袜啊"}}, {{"一动不如一动", "一动不如一动", "一动不如一动", "一动不如一动"}, {"空", "空", "空", "空"}}, {{"苦海无边，回头是岸", "苦海无边，回头是岸", "苦海无边，回头是岸", "苦海无边，回头是岸"}, {"嗯？", "怎么回事?", "WHY？", "咦？"}}, {{"守护我勇士，为我清除障碍吧！", "去吧，小可爱！", "无敌先锋1号，冲啊！", "我的护花使者，冲啊！"}, {"空", "空", "空", "空"}}, {{"优秀的公民要交税的哦", "缴税！", "缴税！", "缴税！"}, {"我一直都奉公守法啊", "谁说我没有交税？", "我的心好痛啊", "人家明明有交税的说"}}, {{"我是铁公鸡", "我是铁公鸡", "我是铁公鸡", "我是铁公鸡"}, {"空", "空", "空", "空"}}, {{"你的就是我的，不是吗？", "把身上值钱的东西交出来!", "此路是我开，留下卖卤菜", "把身上值钱的东西交出来!"}, {"我要投诉......", "我要投诉......", "我要投诉......", "我要投诉......"}}, {{"例行征地！", "例行征地！", "例行征地！", "例行征地！"}, {"空", "空", "空", "空"}}};
        // Reaction lines indexed [hero id][0 after a gain, 1 after a loss][choice], picked at
        // random.
        reactionTexts = new String[][][]{{{"这是自己的努力成果"}, {"不能怪谁，是自己该承担......"}}, {{"家父曾说，骄傲是种美德。"}, {"到底为什么?!"}}, {{"哈哈，勇者无畏！"}, {"OH!MY GOD!!!"}}, {{"红袖添香暗销魂"}, {"天妒红颜呐!"}}};
        // Entry 0 is empty; the other three give a status line per hero, indexed like heroNames.
        stayTexts = new String[][]{new String[0], {"核桃酪住院中", "雪衣红沙住院中", "童锣烧住院中", "蝴蝶苏住院中"}, {"核桃酪坐牢中", "雪衣红沙坐牢中", "童锣烧坐牢中", "蝴蝶苏坐牢中"}, {"核桃酪住旅馆中", "雪衣红沙住旅馆中", "童锣烧住旅馆中", "蝴蝶苏住旅馆中"}};
        // scrollOffset is 0, so the height stays 320 and the tile counts below come out as 15
        // columns and 17 rows.
        this.screenHeight += this.scrollOffset;
        // screen size in 16-pixel tiles, rounded up; three rows are kept off the height
        this.tileCols = this.screenWidth % 16 == 0 ? this.screenWidth / 16 : this.screenWidth / 16 + 1;
        this.tileHeight = this.screenHeight % 16 == 0 ? this.screenHeight / 16 - 3 : this.screenHeight / 16 + 1 - 3;
        // resetDialog reads the final screen size and charWidth, so it must run after both are
        // set.
        resetDialog();
        // Entering state 0 loads the logo images before the thread below can paint.
        setState((byte) 0, 0);
        // The frame thread starts last, once every field it reads has been set.
        new Thread(this).start();
    }
 // 保存音频开关状态的变量（默认初始状态为开启）

	// 加载音频资源（资源目录下的/0.mid）
	public void loadMusic() {
		// Builds a fresh looping MIDI player from the resource each time it runs. Any failure is
		// swallowed and leaves musicPlayer as it was, null before the first success, and start and
		// stop then fail inside their own try blocks.
		try {
			InputStream is = getClass().getResourceAsStream("/0.mid"); // 音频文件名称
			musicPlayer = Manager.createPlayer(is, "audio/midi"); // 创建播放器
			musicPlayer.realize(); // 初始化播放器
			musicPlayer.prefetch(); // 预加载音频数据
			musicPlayer.setLoopCount(-1); // 设置循环播放（-1表示无限循环）
		} catch (Exception e) {
		}
	}

	// 播放音频（若开关开启则播放）
	public void playMusic() {
		// Called on every frame of the loading, play and result screens, so start is sent again
		// each frame while sound is on; under MMAPI, start on a player that is already playing has
		// no effect.
		if (soundOn) { // 仅在开关开启时播放
			try {
				musicPlayer.start(); // 开始播放
			} catch (Exception e) {
			}
		}
	}

	// 停止音频
	public void stopMusic() {
		// Errors, including a player that was never created, are ignored.
		try {
			musicPlayer.stop(); // 停止播放
		} catch (Exception e) {
		}
	}

	// 切换音频开关（供按键调用）
	private void toggleMusic() {
		// Turning sound on does not start playback here; the next frame that calls playMusic does.
		soundOn = !soundOn; // 反转开关状态
		if (!soundOn) {
			stopMusic(); // 开关关闭时停止音频
		}
	}

	// 当游戏窗口隐藏（即切到后台）时触发——保存当前音频开关状态并强制停止
	public void hideNotify() {
		musicSavedState = soundOn; // 保存当前音频开关状态
		// Going through toggleMusic both stops the player and leaves soundOn false, so playMusic
		// stays silent while the canvas is hidden.
		if (soundOn) {
			toggleMusic(); // 强制关闭音频（停止播放）
		}
	}

	// 当游戏窗口恢复显示（即从后台回来）时触发——恢复之前保存的音频开关状态
	@Override
	protected void showNotify() {
		// 切回前台后，恢复隐藏时的音频状态（若之前是开的，就开启）
		soundOn = musicSavedState;
		if (gameState != 0) {
			// The saved switch is restored in every state; the music restarts only once the logo
			// is over.
			playMusic();
		}
	}

    void resetDialog() {
        resetQueue();
        animating = false;
        messageShowing = false;

        dialogWidth = screenWidth - 16;
        // The text starts one line down, plus twice the vertical margin in dialogMargins[2].
        dialogHeight = 1 * fontHeight + 0 * dialogMargins[0] + 2 * dialogMargins[2];
        // This is the number of characters per line. With a 240-pixel screen, dialogMargins[1] = 6
        // and charWidth 12, it gives (224 - 12) / 12 = 17.
        dialogLineChars = (dialogWidth - 2 * dialogMargins[1]) / charWidth;
        helpTextTop = screenHeight - 30;

        // With the same numbers, this gives (240 - 10) / 12 = 19 characters.
        helpLineChars = (screenWidth - 10) / charWidth;
    }

    // -----------------------------------描绘部分开始-----------------------------------
    // 线程处理，重画
    public void run() {
        long interval                  /* 80ms刷新 */;
        long startTime, costTime = (startTime = 0L);
        long endTime = 0/* 结束时间 */;

        // Fixed frame budget: each frame updates, paints and flushes the repaint, then sleeps
        // whatever is left of 80 ms; a frame that takes longer is followed by the next one at
        // once.
        interval = 80;
        while (running) {
            startTime = System.currentTimeMillis();
            // Yields before the frame so other threads get a turn.
            Thread.yield();
            update();
            repaint(); // 重画
            serviceRepaints(); // 防止延时
            costTime = System.currentTimeMillis() - startTime;
            if (costTime < interval) {
                try {
                    Thread.sleep(interval - costTime);
                } catch (Exception e) {
                    logInline("error 0");
                }
            }
        }
        // The loop ends only when running turns false, and the app is then destroyed from
        // this thread.
        if (GameMidlet.instance != null) GameMidlet.instance.destroyApp(true);
    }

    // 每帧的逻辑更新，目前不做任何事
    private void update() {
    }

    // ---------------------------- 描绘部分开始 -----------------------------

    public void paint(Graphics g) {
        // 清除屏幕
        fillScreen(g, 0);
        g.setFont(font);
        // Kept below Integer.MAX_VALUE so the counter never turns negative; only its parity and
        // small remainders are used, for blinking.
        frameCount = ++frameCount % (Integer.MAX_VALUE - 1);
        paintScene(g);
    }

    // 打印调试参数
    void drawDebugInfo(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString("playerX = " + cursorCol, screenWidth - 5, 12, Graphics.RIGHT | Graphics.TOP);
        g.drawString("playerY = " + cursorRow, screenWidth - 5, 22, Graphics.RIGHT | Graphics.TOP);
        g.drawString("Position = " + currentCell, screenWidth - 5, 32, Graphics.RIGHT | Graphics.TOP);
        g.drawString("walkCount = " + stepsLeft, screenWidth - 5, 42, Graphics.RIGHT | Graphics.TOP);
        g.drawString("currentPlayer = " + currentPlayer, screenWidth - 5, 52, Graphics.RIGHT | Graphics.TOP);
        g.drawString("playerPoint = " + currentPlayerIndex, screenWidth - 5, 62, Graphics.RIGHT | Graphics.TOP);
    }

    private void drawPerfInfo(Graphics g) {
        // fps keeps the frame count of the last window, about three seconds long, and it is
        // not divided by three. At 80 ms per frame it reads about 37.
        if (System.currentTimeMillis() - fpsWindowStart > 3 * 1000) {
            fpsWindowStart = System.currentTimeMillis();
            fps = frameCount2;
            frameCount2 = 0;
        }
        frameCount2++;

        // 显示运行时内存情况
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFF0000);

        // minFreeMemory only falls, so it keeps the lowest free heap seen since start.
        if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
            minFreeMemory = Runtime.getRuntime().freeMemory();
        }

        g.drawString("minMemory:" + minFreeMemory, screenWidth - 10, 0,
                Graphics.RIGHT | Graphics.TOP);

        g.drawString("freeMemory:" + Runtime.getRuntime().freeMemory(),
                screenWidth - 10, 25, Graphics.RIGHT | Graphics.TOP);

        g.drawString("fps:" + fps, screenWidth - 10, 50, Graphics.RIGHT
                | Graphics.TOP);
    }

    // 画面展示
    private void paintScene(Graphics g) {
        // 设置剪辑区域为整个画面
        g.setClip(0, 0, screenWidth, screenHeight);

        // While a dialog is shown, the key is stashed and keyCode is set to NO_KEY, so the
        // screen underneath ignores input meant for the dialog.
        if (messageShowing)
        //把程序的输入信号暂时存储起来
        {
            savedKey = keyCode;
            keyCode = NO_KEY;
        }

        // gameState picks the screen; each screen method advances its own menuState by at most a
        // step per frame.
        switch (gameState)//游戏显示的模式
        {
            case (0x0):
            	drawLogo(g);//开机画面
                break;
            case (0x1):
                drawMenuScreen(g);
                break;
            // 准备开始游戏
            case (0x2):
                playMusic();
            	drawLoading(g);
                break;
            case (0x3):
                // menuState 1 is the system menu, where the music is held stopped.
                if (menuState != 1) {
                    playMusic();
                } else {
                    stopMusic();
                }
            	updatePhase(g);
                break;
            case (0x4):
                playMusic();
            	drawResult(g);//结束界面
                break;
            default:
        }

        // Road events run after the screen has drawn, so any message they queue is drawn by the
        // dialog pass below in this same frame.
        if (cellEventActive) runCellEvent();

        if (messageShowing) {
            // The stashed key is handed back only if one was pressed, and only the
            // dialog sees it.
            if (savedKey != NO_KEY) keyCode = savedKey;
            // Scroll keys and auto-scroll move the dialog line before the dialog is drawn.
            updateTextScroll();

            drawDialog(g);               // 画对话框
            // Clearing savedKey keeps an old key from being handed back on a later frame.
            savedKey = NO_KEY;
        }

        // Effects are drawn last, over the board and the dialog.
        if (animating) updateAndPaintEffects(g);
    }



    // 游戏结束或胜利画面
    private void drawResult(Graphics g) {
        paintBoard(g);
        // menuState 0 is a loss and 10 a win, as set by checkGameEnd. The text blinks on even
        // frames; after 20 frames or any key a loss goes to main menu step -1, which resets its
        // selection, and a win goes to step 1, the new game setup.
        switch (menuState) {
            case (0x0):
                if (frameCount % 2 == 0) {
                    g.setColor(0xFF0000);
                    g.drawString("游戏结束", screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
                }
                if (waitTicks(20) || keyCode != NO_KEY)
                    setState((byte) 1, -1);
                break;
            case (10):
                if (frameCount % 2 == 0) {
                    g.setColor(0xFF0000);
                    g.drawString("游戏胜利", screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
                }
                if (waitTicks(20) || keyCode != NO_KEY)
                    setState((byte) 1, 1);
                break;
            default:
        }
    }

    // 依次显示logo图片，无按键时每张停留1.5秒
    private void drawLogo(Graphics g) {
        try {
            // menuState is read and then incremented, so each call runs the next case once: draw
            // logo 0, draw logo 1, then leave. The sleeps run inside paint and hold each logo
            // until 1.5 s after it was drawn, unless a key is down.
            switch (menuState++) {
                case 0:
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImages[0], screenWidth >> 1,
                            screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    lastTick = System.currentTimeMillis();
                    break;
                case 1:
                    if ((1500 - (System.currentTimeMillis() - lastTick) > 0) && keyCode == NO_KEY)
                        Thread.sleep(1500 - (System.currentTimeMillis() - lastTick));
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImages[1], screenWidth >> 1,
                            screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    lastTick = System.currentTimeMillis();
                    break;
                case 2:
                    // Switching to the menu frees the logos first; the remaining wait then holds
                    // this last frame.
                    setState((byte) 1, -3);
                    if ((1500 - (System.currentTimeMillis() - lastTick) > 0) && keyCode == NO_KEY)
                        Thread.sleep(1500 - (System.currentTimeMillis() - lastTick));
                    break;
            }
        } catch (Exception e) {
            logInline("error in logo");
        }
    }



    // -------------------------------------描绘部分结束-----------------------------------

    // 读入地图数据
    private void loadMap(int level) {
        DataInputStream in = null;
        InputStream is = null;
        // Resource format: a width byte, a height byte, then the cells column by column (x outer,
        // y inner). Each cell is either a group of three bytes, terrain, node id and cell code, or
        // -2 followed by a short repeat count.
        try {
            is = GameMidlet.instance.getClass().getResourceAsStream("/map" + level);//创建文本流

            in = new DataInputStream(is);//将输入流封装到DataInputStream中

            mapWidth = in.readByte();//地图宽度
            // Bytes are signed, so sizes above 127 arrive negative and are turned back into 128 to
            // 255.
            if (mapWidth < 0) mapWidth = (short) (256 + mapWidth);
            mapHeight = in.readByte();//地图高度
            if (mapHeight < 0) mapHeight = (short) (256 + mapHeight);
            terrain = new byte[mapWidth][mapHeight];
            nodeIds = new byte[mapWidth][mapHeight];
            cellCodes = new byte[mapWidth][mapHeight];

            short repeatsLeft = 0/*剩余的重复次数*/;
            byte lastGroup[] = new byte[3];
            for (int i = 0; i < mapWidth; i++) {
                for (int j = 0; j < mapHeight; j++) {
                    if (repeatsLeft > 0) {
                        repeatsLeft--;
                    } else {
                        byte code = in.readByte();
                        // -2 后跟重复次数，表示沿用上一组数据
                        if (code == -2) {
                            // The count includes the current cell: -2 followed by 5 puts the last
                            // group on this cell and the next four, so 4 is left to skip.
                            repeatsLeft = (short) (in.readShort() - 1);
                        } else {
                            lastGroup[0] = code;
                            lastGroup[1] = in.readByte();
                            lastGroup[2] = in.readByte();
                        }
                    }
                    // All three layers are written from lastGroup on every cell, so a repeated cell
                    // gets exactly the last explicit group.
                    terrain[i][j] = lastGroup[0];
                    nodeIds[i][j] = lastGroup[1];
                    cellCodes[i][j] = lastGroup[2];
                }
            }
            // Buildings and the road path are derived from cellCodes as soon as the grid is
            // complete.
            linkCells();
            in.close();
            in = null;
            is = null;

        } catch (Exception e) {
            // A read failure is only logged; the arrays filled so far stay in place and linkCells
            // does not run.
            logLine("loadMap error");
            try {
                if (in != null) in.close();
            } catch (Exception e2) {
            }
        }
    }

    // 构建城市
    private void linkCells() {
        // Counts the building cells first so the buildings table can be sized exactly.
        int count = 0;
        for (int i = 0; i < cellCodes.length; i++)
            for (int j = 0; j < cellCodes[i].length; j++)
            { if ((cellCodes[i][j] >= 20) && (cellCodes[i][j] <= 39)) count++; }

        // Buildings are numbered in scan order, x outer and y inner. The second pass uses byte
        // counters and stores coordinates and row numbers as bytes, so both must stay within 127.
        buildings = new byte[count][10];
        cellIndexMap = new byte[mapWidth * mapHeight];
        int p = 0;
        while (p < cellIndexMap.length) cellIndexMap[p++] = -1;//单元格索引

        count = 0;
        for (byte i = 0; i < cellCodes.length; i++)
            for (byte j = 0; j < cellCodes[i].length; j++)
            {
                if ((cellCodes[i][j] >= 20) && (cellCodes[i][j] <= 39))
                {

                    buildings[count][0] = cellCodes[i][j];                    //建筑的类型
                    buildings[count][1] = i;                                //建筑在的row
                    buildings[count][2] = j;                                //建筑在的col
                    // A new building starts unowned (-1) at level 0 with no type and no group.
                    buildings[count][3] = -1;
                    buildings[count][4] = 0;
                    buildings[count][5] = -1;
                    buildings[count][6] = -1;

                    // Flat index is i + j * mapWidth, with i the first array index. With mapWidth
                    // 10, cell [3][2] maps to 23. cellGrid in buildPath uses the same layout, so
                    // the two maps can be indexed alike.
                    cellIndexMap[i + j * mapWidth] = (byte) count;

                    count++;
                }
            }

        int expand_counter = 1;

        int empty_counter = 1;
        byte groupNum = 0;

        // 沿斜线相连的类型20的城市格被分到同一组，组号记在第6列
        for (byte i = 0; i < buildings.length; i++)/* 找所有的城市 */
        {
            // Only ungrouped kind 20 cells start a group; kind 21 and the other building codes
            // keep group -1.
            if (buildings[i][0] == 20 && buildings[i][6] == -1)
            {
                buildings[i][6] = groupNum;
                // scanSecondDiagonal is cleared as soon as the first diagonal (+2,+1 / -2,-1) adds any cell.
                // The second diagonal (+2,-1 / -2,+1) is then scanned only for a start cell with
                // no neighbour on the first.
                int scanSecondDiagonal = 1;                    //为0时不再做第二个方向的扫描
                int scanFirstDiagonal = 1;
                int scan = 0;
                byte x = buildings[i][1];             //记住当前建筑的row和col
                byte y = buildings[i][2];
                // The start cell is kept so the scan can return to it and walk the same diagonal
                // in the opposite sense.
                byte homeX = x;
                byte homeY = y;
                byte a, a_, b, b_;
                while (scanFirstDiagonal != 0)
                {
                    // scan 0 steps (+2,+1) until it leaves the map or meets a cell that is not an
                    // ungrouped kind 20 building, scan 1 returns to the start cell, and scan 2
                    // steps (-2,-1) the same way until the loop ends.
                    switch (scan)
                    {
                        case 0:
                            x += 2;
                            if (x >= mapWidth)
                            {
                                scan = 1;
                                continue;
                            }
                            y += 1;
                            if (y >= mapHeight)
                            {
                                scan = 1;
                                continue;
                            }
                            if (cellCodes[x][y] == 20)
                            {

                                // Linear search for the building row at (x, y). Ending with a
                                // equal to buildings.length means the cell is already in a group,
                                // which ends this direction.
                                for (a = 0; a < buildings.length; a++) {
                                    if ((buildings[a][1] == x) && (buildings[a][2] == y) && (buildings[a][6] == -1)) {
                                        buildings[a][6] = groupNum;
                                        scanSecondDiagonal = 0;
                                        break;
                                    }
                                }
                                if (a == buildings.length) {
                                    scan = 1;
                                }
                            } else {
                                scan = 1;
                            }
                            break;                                    //next
                        case 1:
                            x = homeX;
                            y = homeY;
                            scan = 2;
                            break;
                        case 2:
                            x -= 2;
                            if (x < 0) {
                                scanFirstDiagonal = 0;
                                continue;
                            }
                            y -= 1;
                            if (y < 0) {
                                scanFirstDiagonal = 0;
                                continue;
                            }
                            if (cellCodes[x][y] == 20)
                            {

                                for (a_ = 0; a_ < buildings.length; a_++) {
                                    if ((buildings[a_][1] == x) && (buildings[a_][2] == y) && (buildings[a_][6] == -1))
                                    {
                                        buildings[a_][6] = groupNum;
                                        scanSecondDiagonal = 0;
                                        break;
                                    }
                                }
                                if (a_ == buildings.length) {
                                    scanFirstDiagonal = 0;
                                }
                            } else {
                                scanFirstDiagonal = 0;
                            }
                            break;                                    //next
                    }
                }
                scan = 0;
                x = buildings[i][1];  //记住当前建筑的row和col
                y = buildings[i][2];
                homeX = x;
                homeY = y;
                // Same walk along the other diagonal, (+2,-1) first and then (-2,+1).
                while (scanSecondDiagonal != 0)
                {
                    switch (scan)
                    {
                        case 0:
                            x += 2;
                            if (x >= mapWidth) {
                                scan = 1;
                                continue;
                            }
                            y -= 1;
                            if (y < 0) {
                                scan = 1;
                                continue;
                            }
                            if (cellCodes[x][y] == 20)
                            {

                                for (b = 0; b < buildings.length; b++) {
                                    if ((buildings[b][1] == x) && (buildings[b][2] == y) && (buildings[b][6] == -1)) {
                                        buildings[b][6] = groupNum;
                                        break;
                                    }
                                }
                                if (b == buildings.length) scan = 1;
                            } else {
                                scan = 1;
                            }
                            break;                                    //next
                        case 1:
                            x = homeX;
                            y = homeY;
                            scan = 2;
                            break;
                        case 2:
                            x -= 2;
                            if (x < 0) {
                                scanSecondDiagonal = 0;
                                continue;
                            }
                            y += 1;
                            if (y >= mapHeight) {
                                scanSecondDiagonal = 0;
                                continue;
                            }
                            if (cellCodes[x][y] == 20)
                            {

                                for (b_ = 0; b_ < buildings.length; b_++) {
                                    if ((buildings[b_][1] == x) && (buildings[b_][2] == y) && (buildings[b_][6] == -1)) {
                                        buildings[b_][6] = groupNum;
                                        break;
                                    }
                                }
                                if (b_ == buildings.length) {
                                    scanSecondDiagonal = 0;
                                }
                            } else {
                                scanSecondDiagonal = 0;
                            }
                            break;                                    //next
                    }
                }
                // Each start cell gets its own number, so groups are numbered from 0 upward in
                // scan order.
                groupNum++;
            }
        }

        // hospitalCell is cleared here and set again by buildPath from the path data.
        hospitalCell = 0;
        // 构建地块
        buildPath(true);
    }

    // 构造路径
    private void buildPaths() {
        // Path builder that orders road cells by their node id instead of walking them: it gathers
        // every cell with a non-zero node id, links adjacent buildings, sorts the rows by node id
        // and then fills the same direction and grid tables as buildPath.
        int count = 0;
        for (int i = 0; i < nodeIds.length; i++)
            for (int j = 0; j < nodeIds[i].length; j++)
                if (nodeIds[i][j] != 0) count++;
        cellData = new byte[count][10];
        count = 0;
        for (byte i = 0; i < nodeIds.length; i++)
            for (byte j = 0; j < nodeIds[i].length; j++)
                if (nodeIds[i][j] != 0) {
                    cellData[count][0/* 路径序号 */] = nodeIds[i][j];
                    cellData[count][1/* 行 */] = i;
                    cellData[count][2/* 列 */] = j;

                    cellData[count][3/* 格子类型 */] = cellCodes[i][j];
                    cellData[count][4] = -1;
                    cellData[count][5/* 相邻城市在buildings中的下标 */] = -1;
                    cellData[count][6/* 相邻城市的类型 */] = -1;
                    cellData[count][7] = -1;                            //出口信息为空
                    cellData[count][8] = -1;                            //入口信息为空
                    cellData[count][9] = 0;

                    // Only road codes 0 to 2 can face a building. The four neighbour checks run in
                    // order and the first hit wins: a kind 20 or 21 cell two columns left or right
                    // and one row up, then a kind 21 cell four columns left or right on the same
                    // row.
                    if ((cellData[count][3] >= 0)&&(cellData[count][3] <= 2)) {
                        if ((i - 2 >= 0) && (j - 1 >= 0) && ((cellCodes[i - 2][j - 1] == 20) || (cellCodes[i - 2][j - 1] == 21))) {
                            for (byte k = 0; k < buildings.length; k++)
                                if ((buildings[k][1] == i - 2) && (buildings[k][2] == j - 1))
                                {
                                    cellData[count][5] = k;
                                    cellData[count][6] = cellCodes[i - 2][j - 1];
                                    break;
                                }
                        } else if ((i + 2 < cellCodes.length) && (j - 1 >= 0) && ((cellCodes[i + 2][j - 1] == 20) || (cellCodes[i + 2][j - 1] == 21)))
                        {
                            for (byte k = 0; k < buildings.length; k++)
                                if ((buildings[k][1] == i + 2) && (buildings[k][2] == j - 1))
                                {
                                    cellData[count][5] = k;
                                    cellData[count][6] = cellCodes[i + 2][j - 1];
                                    break;
                                }
                        } else if ((i - 4 >= 0) && (cellCodes[i - 4][j] == 21)) {
                            for (byte k = 0; k < buildings.length; k++)
                                if ((buildings[k][1] == i - 4) && (buildings[k][2] == j))
                                {
                                    cellData[count][5] = k;
                                    cellData[count][6] = cellCodes[i - 4][j];
                                    break;
                                }
                        } else if ((i + 4 < cellCodes.length) && (cellCodes[i + 4][j] == 21)) {
                            for (byte k = 0; k < buildings.length; k++)
                                if ((buildings[k][1] == i + 4) && (buildings[k][2] == j))
                                {
                                    cellData[count][5] = k;
                                    cellData[count][6] = cellCodes[i + 4][j];
                                    break;
                                }
                        }
                    }
                    count++;
                }
        //按路径序号排序
        byte[] mask = new byte[cellData[0].length];
        // Exchange sort on column 0, swapping whole 10-byte rows through mask; node ids compare as
        // signed bytes.
        for (int i = 0; i < cellData.length - 1; i++)
            for (int j = i + 1; j < cellData.length; j++)
                if (cellData[i][0] > cellData[j][0]) {
                    for (int k = 0; k < mask.length; k++) {
                        mask[k] = cellData[i][k];
                        cellData[i][k] = cellData[j][k];
                        cellData[j][k] = mask[k];
                    }
                }
        // 构造路径
        int next = 0;//下一个的位置
        // Cells next to each other in the sorted order must be one diagonal step apart, and the
        // last must step back to the first, or an error is logged.
        for (int i = 0; i < cellData.length; i++) {
            next = i + 1;
            if (next == cellData.length) next = 0;

            if ((cellData[i][1] + 2 == cellData[next][1]) && (cellData[i][2] - 1 == cellData[next][2]))
            {
                cellData[i][7/* 出口信息 */] = 2;
                cellData[next][8/* 入口信息 */] = 1;
            } else if ((cellData[i][1] - 2 == cellData[next][1]) && (cellData[i][2] - 1 == cellData[next][2]))
            {
                cellData[i][7/* 出口信息 */] = 4;
                cellData[next][8/* 入口信息 */] = 3;
            } else if ((cellData[i][1] - 2 == cellData[next][1]) && (cellData[i][2] + 1 == cellData[next][2]))
            {
                cellData[i][7/* 出口信息 */] = 1;
                cellData[next][8/* 入口信息 */] = 2;
            } else if ((cellData[i][1] + 2 == cellData[next][1]) && (cellData[i][2] + 1 == cellData[next][2]))
            {
                cellData[i][7/* 出口信息 */] = 3;
                cellData[next][8/* 入口信息 */] = 4;
            } else {
                logLine("error in constructPath()");
            }
        }

        cellGrid = new byte[mapWidth * mapHeight];
        int p = 0;
        while (p < cellGrid.length) cellGrid[p++] = -1;//单元格索引
        // Same flat layout as buildPath uses, y * mapWidth + x.
        for (byte i = 0; i < cellData.length; i++)
            cellGrid[mapWidth * cellData[i][2] + cellData[i][1]] = i;//单元格索引
        for (byte i = 0; i < cellData.length; i++)
        {
            switch (cellData[i][3]) {
                case (10):
                    hospitalCell = i;
                    break;
                default:
                    break;
            }
        }
    }

    private void buildPath(boolean flag) {
        // cursor holds the walker's column and row; the path starts at the first road cell in scan
        // order, the smallest x and within it the smallest y.
        byte[][] cursor = new byte[1][2];
        int count = 0;

        for(byte x = 0; x < this.cellCodes.length; ++x) {
            for(byte y = 0; y < this.cellCodes[x].length; ++y) {

                // road cells are coded 0..19; the first one found is the start of the path
                if (this.cellCodes[x][y] >= 0 && this.cellCodes[x][y] <= 19 && count++ == 0) {
                    cursor[0][0] = x;
                    cursor[0][1] = y;
                }
            }
        }

        // One 10-byte row per road cell, in path order. With no road cells this array is empty and
        // the next line throws. Coordinates are stored as bytes, so they must stay within
        // 0..127.
        this.cellData = new byte[count][10];
        this.cellData[0][0] = cursor[0][0];
        this.cellData[0][1] = cursor[0][1];
        int index = 1;
        // width and height are the cellCodes dimensions, equal to mapWidth and mapHeight.
        int width = this.cellCodes.length;
        int height = this.cellCodes[0].length;

        // walk diagonally from road cell to road cell, never stepping back onto the previous one
        while(index < this.cellData.length) {

            // From the third cell on, the diagonals are tried in the order (+2,+1), (+2,-1),
            // (-2,-1), (-2,+1), and the first road cell that is not the previous one (row index -
            // 2) is taken.
            if (index - 2 >= 0){
                if (cursor[0][0] + 2 < width && cursor[0][1] + 1 < height && this.cellCodes[cursor[0][0] + 2][cursor[0][1] + 1] >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] + 1] <= 19 && (cursor[0][1] + 1 != this.cellData[index - 2][1] || cursor[0][0] + 2 != this.cellData[index - 2][0])) {
                        cursor[0][1]++;
                        cursor[0][0]+=2;
                        this.cellData[index][0] = cursor[0][0];
                        this.cellData[index][1] = cursor[0][1];
                    ++index;
                } else if (cursor[0][0] + 2 < width && cursor[0][1] - 1 >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] - 1] >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] - 1] <= 19 && (cursor[0][1] - 1 != this.cellData[index - 2][1] || cursor[0][0] + 2 != this.cellData[index - 2][0])) {
                        cursor[0][1]--;
                        cursor[0][0]+=2;
                        this.cellData[index][0] = cursor[0][0];
                        this.cellData[index][1] = cursor[0][1];
                        ++index;
                } else if (cursor[0][0] - 2 >= 0 && cursor[0][1] - 1 >= 0 && this.cellCodes[cursor[0][0] - 2][cursor[0][1] - 1] >= 0 && this.cellCodes[cursor[0][0] - 2][cursor[0][1] - 1] <= 19 && (cursor[0][1] - 1 != this.cellData[index - 2][1] || cursor[0][0] - 2 != this.cellData[index - 2][0])) {
                        cursor[0][1]--;
                        cursor[0][0]-=2;
                        this.cellData[index][0] = cursor[0][0];
                        this.cellData[index][1] = cursor[0][1];
                        ++index;
                } else if (cursor[0][0] - 2 >= 0 && cursor[0][1] + 1 < height && this.cellCodes[cursor[0][0] - 2][cursor[0][1] + 1] >= 0 && this.cellCodes[cursor[0][0] - 2][cursor[0][1] + 1] <= 19 && (cursor[0][1] + 1 != this.cellData[index - 2][1] || cursor[0][0] - 2 != this.cellData[index - 2][0])) {
                        cursor[0][1]++;
                        cursor[0][0]-=2;
                        this.cellData[index][0] = cursor[0][0];
                        this.cellData[index][1] = cursor[0][1];
                        ++index;
                }
            }else{

                // For the second cell there is no previous cell yet, so the first road neighbour
                // in the same order is taken; that choice fixes which way index order runs around
                // the loop.
                if (cursor[0][0] + 2 < width && cursor[0][1] + 1 < height && this.cellCodes[cursor[0][0] + 2][cursor[0][1] + 1] >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] + 1] <= 19) {
                    cursor[0][1]++;
                    cursor[0][0]+=2;
                    this.cellData[index][0] = cursor[0][0];
                    this.cellData[index][1] = cursor[0][1];
                    ++index;
                } else if (cursor[0][0] + 2 < width && cursor[0][1] - 1 >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] - 1] >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] - 1] <= 19) {
                    cursor[0][1]--;
                    cursor[0][0]+=2;
                    this.cellData[index][0] = cursor[0][0];
                    this.cellData[index][1] = cursor[0][1];
                    ++index;
                } else if (cursor[0][0] - 2 >= 0 && cursor[0][1] - 1 >= 0 && this.cellCodes[cursor[0][0] - 2][cursor[0][1] - 1] >= 0 && this.cellCodes[cursor[0][0] - 2][cursor[0][1] - 1] <= 19) {
                    cursor[0][1]--;
                    cursor[0][0]-=2;
                    this.cellData[index][0] = cursor[0][0];
                    this.cellData[index][1] = cursor[0][1];
                    ++index;
                } else if (cursor[0][0] - 2 >= 0 && cursor[0][1] + 1 < height && this.cellCodes[cursor[0][0] - 2][cursor[0][1] + 1] >= 0 && this.cellCodes[cursor[0][0] - 2][cursor[0][1] + 1] <= 19) {
                    cursor[0][1]++;
                    cursor[0][0]-=2;
                    this.cellData[index][0] = cursor[0][0];
                    this.cellData[index][1] = cursor[0][1];
                    ++index;
                }
            }
        }

        // x and y are copied into locals before slot 0 is overwritten with the node id,
        // because slot 0 still holds x at that point. Final layout: 0 node id, 1 x, 2
        // y, 3 cell code, 4 to 8 start at -1, 9 starts at 0.
        for(int i = 0; i < this.cellData.length; ++i) {
            byte x = this.cellData[i][0];
            byte y = this.cellData[i][1];
            this.cellData[i][0] = this.nodeIds[x][y];
            this.cellData[i][1] = x;
            this.cellData[i][2] = y;
            this.cellData[i][3] = this.cellCodes[x][y];

            this.cellData[i][4] = (byte)-1;
            this.cellData[i][5] = (byte)-1;
            this.cellData[i][6] = (byte)-1;
            this.cellData[i][7] = (byte)-1;
            this.cellData[i][8] = (byte)-1;
            this.cellData[i][9] = 0;

            // cells of type 0..2 are linked to the neighbouring building (codes 20/21)
            if (this.cellData[i][3] >= 0 && this.cellData[i][3] <= 2) {
                // The checks run in order and the first match wins: a kind 20 or 21 cell at
                // (-2,-1), then at (+2,-1), then a kind 21 cell four columns left or right on the
                // same row. Example: a road cell at (6,5) beside a kind 20 cell at (4,4) gets that
                // building's row in [5] and 20 in [6].
                if (x - 2 >= 0 && y - 1 >= 0 && (this.cellCodes[x - 2][y - 1] == 20 || this.cellCodes[x - 2][y - 1] == 21)) {

                    // A matching cell has a buildings row, since linkCells made one for every cell
                    // coded 20 to 39.
                    for(byte building = 0; building < this.buildings.length; ++building) {
                        if (this.buildings[building][1] == x - 2 && this.buildings[building][2] == y - 1) {

                            this.cellData[i][5] = building;
                            this.cellData[i][6] = this.cellCodes[x - 2][y - 1];
                            break;
                        }
                    }
                } else if (x + 2 < this.cellCodes.length && y - 1 >= 0 && (this.cellCodes[x + 2][y - 1] == 20 || this.cellCodes[x + 2][y - 1] == 21)) {

                    for(byte building = 0; building < this.buildings.length; ++building) {
                        if (this.buildings[building][1] == x + 2 && this.buildings[building][2] == y - 1) {

                            this.cellData[i][5] = building;
                            this.cellData[i][6] = this.cellCodes[x + 2][y - 1];
                            break;
                        }
                    }
                } else if (x - 4 >= 0 && this.cellCodes[x - 4][y] == 21) {

                    for(byte building = 0; building < this.buildings.length; ++building) {
                        if (this.buildings[building][1] == x - 4 && this.buildings[building][2] == y) {

                            this.cellData[i][5] = building;
                            this.cellData[i][6] = this.cellCodes[x - 4][y];
                            break;
                        }
                    }
                } else if (x + 4 < this.cellCodes.length && this.cellCodes[x + 4][y] == 21) {
                    for(byte building = 0; building < this.buildings.length; ++building) {
                        if (this.buildings[building][1] == x + 4 && this.buildings[building][2] == y) {

                            this.cellData[i][5] = building;
                            this.cellData[i][6] = this.cellCodes[x + 4][y];
                            break;
                        }
                    }
                }
            }
        }


        // store the direction to the next cell (7) and from the previous cell (8)
        for(int i = 0; i < this.cellData.length; ++i) {
            // Wrapping to 0 links the last cell back to the first, so the road must close into a
            // loop or the error is logged. Direction pairs are opposites (1 and 2, 3 and 4).
            // Example: a cell at x 4, y 5 followed by one at x 6, y 4 gets [7] = 2,
            // and the next cell gets [8] = 1.
            int next = i + 1;
            if (next == this.cellData.length) {
                next = 0;
            }

            if (this.cellData[i][1] + 2 == this.cellData[next][1] && this.cellData[i][2] - 1 == this.cellData[next][2]) {

                this.cellData[i][7] = 2;

                this.cellData[next][8] = 1;
            } else if (this.cellData[i][1] - 2 == this.cellData[next][1] && this.cellData[i][2] - 1 == this.cellData[next][2]) {

                this.cellData[i][7] = 4;

                this.cellData[next][8] = 3;
            } else if (this.cellData[i][1] - 2 == this.cellData[next][1] && this.cellData[i][2] + 1 == this.cellData[next][2]) {

                this.cellData[i][7] = 1;

                this.cellData[next][8] = 2;
            } else if (this.cellData[i][1] + 2 == this.cellData[next][1] && this.cellData[i][2] + 1 == this.cellData[next][2]) {

                this.cellData[i][7] = 3;

                this.cellData[next][8] = 4;
            } else {
                this.logLine("error in constructPath()");
            }
        }


        this.cellGrid = new byte[this.mapWidth * this.mapHeight];
        int fill = 0;

        while(fill < this.cellGrid.length) {
            this.cellGrid[fill++] = -1;
        }

        for(byte cell = 0; cell < this.cellData.length; ++cell) {
            // The flat index is mapWidth * y + x. With mapWidth 10, x 6, y 4 this
            // gives 46. Cells off the path keep -1.
            this.cellGrid[this.mapWidth * this.cellData[cell][2] + this.cellData[cell][1]] = cell;
            // If several cells carry code 10, the last one in path order becomes hospitalCell.
            switch(this.cellData[cell][3]) {
                case 10:
                    this.hospitalCell = cell;
                    break;
                default:
                    break;
            }
        }
    }
    private void drawMenuScreen(Graphics g) {
        // menuState here: -3 to -1 count down one frame each (-1 also resets the selection), 0
        // main menu, 1 new game defaults, 2 load, 3 help, 4 about, 5 sound toggle, 6 exit, 10
        // setup screen, 11 drawing the opponents.
        switch(this.menuState) {
            case -3:
                ++this.menuState;
                break;
            case -2:
                ++this.menuState;
                break;
            case -1:
                this.menuIndex = 0;
                ++this.menuState;
                break;
            case 0:
                if (this.frameCount % 2 == 0) {
                    // Every other frame a star effect appears at a random point of the screen.
                    this.spawnParticles(0, 0, this.screenWidth, this.screenHeight, 1);
                }
                g.drawImage(this.backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xff0000);
                if (this.menuIndex == 4) {
                    g.drawString(this.mainMenuItems[this.menuIndex] + (soundOn?"开":"关"), this.screenWidth >> 1, this.screenHeight - 155, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.drawString(this.mainMenuItems[this.menuIndex], this.screenWidth >> 1, this.screenHeight - 155, Graphics.BOTTOM | Graphics.HCENTER);
                }
                // The arrows sit two character widths plus a margin either side of the centred
                // label.
                this.drawArrows(g, (this.screenWidth >> 1) - 2 * charWidth - 8 - 5 , this.screenHeight - 160 - 10, (this.screenWidth >> 1) + 2 * charWidth + 5, this.screenHeight - 160 - 10, true);

                g.setColor(0);
                g.drawString("确定", 5, this.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                // 如果玩家按软键
                switch(this.keyCode) {
                    case KEY_SOFT_LEFT:
                    case KEY_NUM5:
                        // Menu item i opens state i + 1, so mainMenuItems order must match the cases
                        // below.
                        this.menuState = (byte)(this.menuIndex + 1);
                        break;
                    case KEY_RIGHT:
                        // Left and right wrap around the six items.
                        ++this.menuIndex;
                        if (this.menuIndex >= this.mainMenuItems.length) {
                            this.menuIndex = 0;
                        }
                        break;
                    case KEY_LEFT:
                        --this.menuIndex;
                        // 如果菜单索引小于0
                        if (this.menuIndex < 0) {
                            this.menuIndex = (byte)(this.mainMenuItems.length - 1);
                        }
                }
                // The key is consumed on every frame of this screen, whether it was used or not.
                keyCode =NO_KEY;
                break;
            case 1:
                // A new game loads the music and resets the choices to 4 players, hero 0 for the
                // local player and map 1, then opens the setup screen.
                loadMusic();
                this.playerCount = 4;
                this.playerIds[0] = 0;
                this.mapNumber = 1;

                this.setupTab = 0;
                this.menuState = 10;
                break;
            case 2:
                // Only the map number is read here; drawLoading restores the full save after the
                // map has been loaded.
                if (this.loadBasicSave()) {
                    this.setState((byte)2, 0);
                } else {
                    this.menuState = 0;
                }
                break;
            case 3:
                // drawHelpPage returns true once the right soft key closes the page.
                if (this.drawHelpPage(g, this.helpText, "帮助")) {
                    this.menuState = 0;
                }
                break;
            case 4:
                if (this.drawHelpPage(g, this.aboutText, "关于")) {
                    this.menuState = 0;
                }
                break;
            case 5:
                g.drawImage(this.backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                // Flips the sound switch and returns to the menu in the same frame.
                toggleMusic();
                this.menuState = 0;
                break;
            case 6:
                // Flips the sound switch and clears running; run() then leaves its loop and
                // destroys the app. The case continues into the empty cases below.
                toggleMusic();
                this.running = false;
            case 7:
            case 8:
            case 9:
            default:
                break;
            case 10: {
                int panelX = 0;
                int panelY = 35;
                int gap = 10;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.backgroundImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(9371561);
                // Highlight under the selected tab. Tabs are gap + 2 * charWidth apart: with
                // charWidth 12, tab 1 starts at x 34 and the highlight is 44 pixels wide.
                g.fillRect(panelX + this.setupTab * (gap + 2 * charWidth), panelY, gap * 2 + 2 * charWidth, gap + fontHeight + 3);
                this.drawTiledPanel(g, panelX, panelY, this.screenWidth, 150, true);
                g.setColor(0);

                for(int tab = 0; tab < this.titles.length; ++tab) {
                    g.drawString(this.titles[tab], panelX + gap + (gap + 2 * charWidth) * tab, panelY + gap, Graphics.TOP | Graphics.LEFT);
                }

                switch(this.setupTab) {
                    case 0:
                        // Options 2 to 4 are stacked 25 pixels apart, and the current count gets a
                        // red square.
                        for(int players = 2; players <= 4; ++players) {
                            if (players == this.playerCount) {
                                g.setColor(16711680);
                                g.drawRect(21, panelY + gap * 2 + fontHeight + (players - 2) * 25 - 3, 20, 20);
                            }

                            this.drawGlyphText(g, 1, "" + players, 24, panelY + gap * 2 + fontHeight + (players - 2) * 25, 0);
                        }

                        switch(this.keyCode) {
                            // The count stays within 2..4.
                            case KEY_DOWN:
                                if (this.playerCount < 4) {
                                    ++this.playerCount;
                                }
                                break;
                            case KEY_UP:
                                if (this.playerCount > 2) {
                                    --this.playerCount;
                                }
                        }
                        break;
                    case 1:
                        int iconX = 4;
                        int iconY = 80;
                        int spacing = 3;
                        g.setColor(16711680);

                        // Four head icons in a row, each icon width plus 3 pixels apart; the one
                        // framed in red is the hero the local player will control.
                        for(int icon = 0; icon < 4; ++icon) {
                            if (icon == this.playerIds[0]) {
                                g.drawRect(iconX - 3 + icon * (this.headIcons[icon].getWidth() + spacing), iconY - 3, this.headIcons[icon].getWidth() + spacing, this.headIcons[icon].getHeight() + 6);
                            }

                            g.drawImage(this.headIcons[icon], iconX + (this.headIcons[icon].getWidth() + spacing) * icon, iconY, Graphics.TOP | Graphics.LEFT);
                        }

                        g.drawString("上下键进行选择", this.screenWidth >> 1, iconY + 45, Graphics.TOP | Graphics.HCENTER);

                        switch(this.keyCode) {
                            case KEY_DOWN:
                                if (this.playerIds[0] < 3) {
                                    ++this.playerIds[0];
                                }
                                break;
                            case KEY_UP:
                                if (this.playerIds[0] > 0) {
                                    --this.playerIds[0];
                                }
                        }
                        break;
                    case 2:

                        for(int level = 1; level <= this.mapCount; ++level) {
                            g.setColor(0);
                            if (level == this.mapNumber) {
                                g.setColor(16711680);
                                g.drawRect(21, panelY + gap * 2 + fontHeight + (level - 1) * 25 - 3, 20, 20);
                            }

                            this.drawGlyphText(g, 1, "" + level, 24, panelY + gap * 2 + fontHeight + (level - 1) * 25, 0);
                            // mapNames is indexed by level - 1, so it needs at least mapCount
                            // entries.
                            g.drawString(this.mapNames[level - 1], 44, panelY + gap * 2 + fontHeight + (level - 1) * 25, Graphics.TOP | Graphics.LEFT);
                        }

                        switch(this.keyCode) {
                            case KEY_DOWN:
                                if (this.mapNumber < this.mapCount) {
                                    ++this.mapNumber;
                                }
                                break;
                            case KEY_UP:
                                if (this.mapNumber > 1) {
                                    --this.mapNumber;
                                }
                        }
                }

                // The left soft key or 5 starts the game, the right soft key returns to the main
                // menu, and left and right move between tabs within 0 to 2.
                this.drawSoftKeys(g, "进入游戏", "返回", 0);
                switch(this.keyCode) {
                    case KEY_SOFT_RIGHT:
                        this.menuState = 0;
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_NUM5:
                        this.menuState = 11;
                        this.setupTab = 0;
                        break;
                    case KEY_RIGHT:
                        if (this.setupTab < 2) {
                            ++this.setupTab;
                        }
                        break;
                    case KEY_LEFT:
                        if (this.setupTab > 0) {
                            --this.setupTab;
                        }
                }
                keyCode =NO_KEY;
                break;
            }
            case 11: {
                // pick the remaining players at random, each id only once
                byte attempts = 0;
                byte filled = 1;

                while(true) {
                    // A candidate already in slots 0 to filled - 1 is discarded and another is
                    // drawn; the loop keeps drawing until playerCount seats are filled.
                    byte candidate = (byte)(Math.abs(this.random.nextInt()) % 4);

                    byte slot;
                    for(slot = 0; slot < filled; ++slot) {
                        if (this.playerIds[slot] == candidate) {
                            break;
                        }
                    }

                    if (slot == filled) {
                        this.playerIds[filled++] = candidate;
                    }

                    if (filled == this.playerCount) {
                        this.logLine("totalPlayer = " + this.playerCount);

                        for(byte player = 0; player < this.playerCount; ++player) {
                            this.logLine("playerID = " + this.playerIds[player]);
                        }

                        // Loading starts at its step 0.
                        this.setState((byte)2, 0);
                        return;
                    }

                    ++attempts;
                }
            }
        }

    }

    /**
     * Adds count star effects (type 70) at random points inside the rectangle; width and height
     * must be positive for the remainders to work.
     */
    void spawnParticles(int x, int y, int width, int height, int count) {
        for(int n = 0; n < count; ++n) {
            this.addEffect((byte)70, Math.abs(this.random.nextInt()) % width + x, Math.abs(this.random.nextInt()) % height + y);
        }
    }

    void drawArrows(Graphics g, int leftX, int leftY, int rightX, int rightY,  boolean blink) {
        // With blink set, the arrows are hidden on 3 of every 6 frames; an x of 0 or less skips
        // that arrow.
        if (blink && this.frameCount % 6 < 3) {
            return;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (leftX > 0) {
            g.drawImage(this.arrowImages[0], leftX, leftY, Graphics.TOP | Graphics.LEFT);
        }

        if (rightX > 0) {
            g.drawImage(this.arrowImages[1], rightX, rightY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawLoading(Graphics g) {
        switch(this.menuState) {
            case 0:
                // The first frame runs two load steps in one go. The later steps run in pieces,
                // and loadFrames counts the frames spent on each.
                loadData(0, false, 999);
                this.loadData(2, false, 999);
                this.loadFrames = -1;
                ++this.menuState;
                break;
            case 1:
                // Phase 1 loads one game image per frame, with the frame count as gauge, until
                // case 50 returns true.
                if (this.loadData(1, true, this.loadFrames)) {
                    this.loadFrames = -1;
                    ++this.menuState;
                }
                break;
            case 2:
                // Phase 2 loads the map images and, at frame 50, the map data itself.
                if (this.loadData(2, true, this.loadFrames)) {
                    // A restored game needs the map loaded first, because loadGame writes into the
                    // buildings and cellData rows that loading creates; resetGame then rebuilds
                    // prices and turn state.
                    if (this.hasSave) {
                        this.loadGame();
                        this.resetGame();
                        hasSave = false;
                    } else {
                        initGame();
                    }

                    this.loadFrames = -1;
                    // Play begins at menuState -3, three warm-up frames before the first turn.
                    this.setState((byte)3, -3);
                }
        }

        ++this.loadFrames;

        g.setColor(0xffffff);
        g.drawString("正在读取", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);

        if (this.frameCount % 2 == 0) {
            this.spawnParticles(0, 0, this.screenWidth, this.screenHeight, 1);
        }

        // progress bar
        for(int offset = 0; offset < this.loadFrames * 2; offset = offset + 2) {
            // Each pass draws one 6-pixel tick 2 pixels after the last; 50 frames fill the
            // 100-pixel span centred on the screen.
            g.drawLine( (this.screenWidth - 100) / 2  + offset, (this.screenHeight >> 1) + 10, (this.screenWidth - 100) / 2 + offset, (this.screenHeight >> 1) + 16);

        }
    }

    /**
     * Clears the dialog queue, effects and turn progress and gives the turn to seat 0; used both
     * for new and for restored games.
     */
    private void resetGame() {
        resetQueue();
        this.humanTurn = true;
        this.cursorPhase = 1;
        this.keyCode = NO_KEY;
        this.messageShowing = false;
        this.cellEventActive = false;
        this.animating = false;

        this.currentPlayerIndex = 0;
        this.currentPlayer = this.playerIds[this.currentPlayerIndex];
        this.adjustX = this.adjustY = 0;
        this.stepFrame = this.stepsLeft = 0;

        for(int i = 0; i < this.baseIncome.length; ++i) {
            // Prices scale with priceIndex. Example: a base of 50 with priceIndex 3 gives 150. The product
            // is computed as int before widening, and the cached arrays must be at least as long
            // as the base arrays.
            this.rentCache[i] = (long)( this.baseIncome[i] * this.priceIndex);
            this.landPrices[i] = (long)( this.baseExpense[i] * this.priceIndex);
        }

        for(int i = 0; i < this.baseBonus.length; ++i) {
            this.dailyRent[i] = (long)(this.baseBonus[i] * this.priceIndex);
            this.buyPrices[i] = (long)(this.baseFee[i] * this.priceIndex);
        }
    }

	/**
	 * Sets up a new game: today's date from the system clock, empty hands, and for each seated
	 * player a random start cell and sense, a view around it, normal status, 20000 money, no
	 * houses or coupons, and one card of every type in cardPool.
	 */
	private void initGame()
	{
		// 开始初始化
		priceIndex = 1;
		
		activePlayers = playerCount;
		
		//取系统时间
		this.calendar=Calendar.getInstance();
		this.year=(short)this.calendar.get(Calendar.YEAR);
		this.month=(short)(this.calendar.get(Calendar.MONTH)+1);//取完月偏移要+1
		this.day=(short)this.calendar.get(Calendar.DAY_OF_MONTH);
		
		// All four hands are cleared, including those of ids not seated.
		for(byte i=0;i<4;i++){
			this.clearCardCounts(i);
		}
		for (byte i = 0; i < playerCount; i++)
		{
			byte playerId=this.playerIds[i];
			
			//随机生成起始地点
			this.actors[playerId][0] = (byte) (java.lang.Math
					.abs(this.random.nextInt())
					% this.cellData.length);
			//地图遍历方式，0将按照顺时针方式遍历，1将按照逆时针方向遍历。
			this.actors[playerId][1] = (byte) (java.lang.Math
					.abs(this.random.nextInt()) % 2);

			// Position and direction come from the start cell; sense 0 takes the cell's next
			// direction, sense 1 its previous direction.
			this.actors[playerId][2] = this.cellData[this.actors[playerId][0]][1];// 主角横向位置
			this.actors[playerId][3] = this.cellData[this.actors[playerId][0]][2];// 主角纵向位置
			if (this.actors[playerId][1] == 0)
			{
				this.actors[playerId][4] = this.cellData[this.actors[playerId][0]][7];// 主角的方向设置
			}
			else
			{
				this.actors[playerId][4] = this.cellData[this.actors[playerId][0]][8];// 主角的方向设置
			}

			// The view base sits 7 columns and 7 rows before the player and is then clamped to the
			// map. Example: a start at column 10, row 12 gives 3 and 5 before clamping.
			this.actors[playerId][5] = (byte) (this.actors[playerId][2]
					- 5 - 2);// 地图视图横向起点
			this.actors[playerId][6] = (byte) (this.actors[playerId][3]
					- 6 - 1);// 地图视图纵向起点
			if (this.actors[playerId][5] < -2)
			{
				this.actors[playerId][5] = -2;
			}
			if (this.actors[playerId][6] < -1)
			{
				this.actors[playerId][6] = -1;
			}
			while ((this.actors[playerId][5] + 2 + this.tileCols) > this.mapWidth)
			{
				this.actors[playerId][5]--;
			}
			while ((this.actors[playerId][6] + 1 + this.tileHeight) > this.mapHeight)
			{
				this.actors[playerId][6]--;
			}
			
			//玩家状态
			this.actors[playerId][7]=0;
			//状态剩余的天数
			this.actors[playerId][8]=0;
			// Sets the player's presence bit (1 shifted by the id) on the start cell; two players
			// may share a cell, since the bits are combined.
			switch(playerId)
			{
			case 0:
				this.cellData[this.actors[playerId][0]][9]=(byte) (this.cellData[this.actors[playerId][0]][9]|1);
				break;
			case 1:
				this.cellData[this.actors[playerId][0]][9]=(byte) (this.cellData[this.actors[playerId][0]][9]|2);
				break;
			case 2:
				this.cellData[this.actors[playerId][0]][9]=(byte) (this.cellData[this.actors[playerId][0]][9]|4);
				break;
			case 3:
				this.cellData[this.actors[playerId][0]][9]=(byte) (this.cellData[this.actors[playerId][0]][9]|8);
				break;
			}
			//设置活着状态
			this.playerAlive[playerId]=true;
			
			//设置初始金钱
			this.playerMoney[playerId]=20000L;
			
			//初始化拥有房子数
			this.houseCount[playerId]=0;
			
			//初始化拥有点卷数
			this.couponCount[playerId]=0;

			//初始化卡片
			for(int card=0;card<cardPool.length;card++){
				this.addCard(playerId,card);
			}
		}

		// Bars start full, so a skill can be used from the very first turn.
		this.resetBars();
		// resetGame fills the price caches and hands the first turn to seat 0.
		this.resetGame();

	}

	/**
	 * On load, slots 0-6 of the player are copied into the working fields; otherwise they are
	 * copied back. Slot 1 holds 0 for clockwise, else 1. A null array is only logged, and nothing
	 * is copied.
	 */
	private void syncPlayerState(boolean load,int player)
	{
		try
		{
		if (load)
		{
			//将玩家参数送到当前的控制数值中
			currentCell = actors[player][0];
			clockwise = (actors[player][1] == 0);
			cursorCol = actors[player][2];
			cursorRow = actors[player][3];
			direction = actors[player][4];
			viewCol = actors[player][5];
			viewRow = actors[player][6];
		}
		else
		{
			//将当前的控制数值还给玩家参数数组
			actors[player][0] = currentCell;
			actors[player][1] = 1;
			if (clockwise)
			{
				actors[player][1] = 0;
			}
			actors[player][2] = cursorCol;
			actors[player][3] = cursorRow;
			actors[player][4] = direction;
			actors[player][5] = viewCol;
			actors[player][6] = viewRow;
		}
		}
		catch(NullPointerException e)
		{
			logLine("playerPara[][] is null");
		}
	}

	/**
	 * Runs once per frame. When cursorMode is negative, the current player's saved slots are loaded
	 * into the working fields before the dispatch and written back after it, to savedPlayer rather
	 * than currentPlayer, because case 10 can move the turn on mid-frame.
	 */
	private void updatePhase(Graphics g)
	{
		if (cursorMode < 0)
		{
			savedPlayer = currentPlayer;
			syncPlayerState(true,savedPlayer);
		}

		// menuState during play: -3 to -1 warm-up frames, 0 turn start, 1 system menu, 2 status
		// screen, 3 dice and walk, 4 card play, 5 shop, 6 skill, 10 pause before the next turn.
		switch (menuState)
		{
		case -3:
			menuState++;
			break;
		case -2:
			menuState++;
			break;
		case -1:
			menuState++;
			break;
		case 0:
			paintBoard(g);
		
			// Slot 7 is the status. Any non-zero status makes the player lose this turn with a
			// message, and advanceTurn counts its days down.
			switch (this.actors[currentPlayer][7])
			{
			case 0://玩家正常状态
			
				chooseDiceOrCard(g);
				break;
			case 1://入院
				this.enqueue(this.stayTexts[1][currentPlayer],currentPlayer,true);
				this.endTurn();
				break;
			case 2://坐牢
				this.enqueue(this.stayTexts[2][currentPlayer],currentPlayer,true);
				this.endTurn();
				break;
			case 3://住旅馆
				this.enqueue(this.stayTexts[3][currentPlayer],currentPlayer,true);
				this.endTurn();
				break;
			}
			
				break;
		case 1:
			paintSystemMenu(g);
			break;

		case 2:
			drawStatusPanel(g);
			break;
			
		case 3:
			this.paintBoard(g);
			updateTurn(g);
			break;
		case 4:
			paintBoard(g);
			if (this.humanTurn)
			{
				// The local player plays cards through menus and the cursor; a CPU player runs the
				// card chooseDiceOrCard picked for it.
				runCardPlay(g);
			}
			else
			{
				runCpuCard(g);
			}
			break;
		case 5:
			// The shop ends the turn once its farewell message has gone.
			if (paintShop(g))
			{
				endTurn();
			}
			break;
		case 6:
			paintBoard(g);
			if (runSkill(currentPlayer))
			{
				endTurn();				
			}
			break;	
		case 10:
			
			paintBoard(g);
			// Turn advance fires when a key is pending (keyCode is not NO_KEY) or after the 12th
			// idle frame (idleFrames 0 to 10 holds), and only when no message is shown and no effect
			// is running. idleFrames keeps counting while a message shows.
			if(!(this.idleFrames++ <=10&&this.keyCode==NO_KEY) && !this.messageShowing && !this.animating){
				this.keyCode=NO_KEY;
				this.idleFrames=0;
				this.advanceTurn();
				// A day passes each time the turn comes back to the local player's id, so one
				// round is one day; prices are revised when advanceDate reports a new month or
				// year.
				if(this.currentPlayer == this.playerIds[0])
				{
					if(this.advanceDate() >= 0){
						this.updatePriceIndex();
					}
				}
			}
			break;	
		}
		if (cursorMode < 0)
		{
			syncPlayerState(false,savedPlayer);
		}
		// Runs every frame after the write-back, so a bankruptcy ends the game on the frame it
		// happens.
		this.checkGameEnd();
	}

	
	void checkGameEnd()
	{
		// The local player's bankruptcy is a loss even if other players remain; otherwise one
		// solvent player left is a win.
		if(!this.playerAlive[this.playerIds[0]])
		{
			this.setState((byte)4,0);
		}
		else if(this.activePlayers <=1 )
		{
			this.setState((byte)4,10);
		}
	}
	
	
	void updatePriceIndex()
	{
		// Finds the highest money among solvent players. Above 20000 the index becomes that amount
		// divided by 20000, e.g. 45000 gives 2. At or below 20000 the index is left as it is, and
		// the caches are rewritten only for an index above 1.
		long maxMoney=0;
		int target=0;
		
		//抓出一个最有钱的人
		
		for(int i=0;i<this.playerCount;i++){
			byte pid=this.playerIds[i];
			if(this.playerAlive[pid] && this.playerMoney[pid] > maxMoney)
			{
				maxMoney=this.playerMoney[pid];
			}
		}
		
		if(maxMoney > 20000L)
		{
			//将最有钱的那个人金钱除以20000
			this.priceIndex=(short)(maxMoney /20000L);
			
			if(this.priceIndex > 1)
			{
				//根据物价指数更新价格
				for(int i=0;i<this.baseIncome.length;i++){
					this.rentCache[i]=(this.priceIndex * this.baseIncome[i]);
					this.landPrices[i]=(this.priceIndex * this.baseExpense[i]);
				}

				for(int i=0;i<this.baseBonus.length;i++){
					this.dailyRent[i]=(this.baseBonus[i] * this.priceIndex);
					this.buyPrices[i]=(this.baseFee[i] * this.priceIndex);
				}
				
			}
			
		}
		
	}
	/**
	 * 电脑随机挑选一张可以使用的卡片
	 */
	byte chooseCpuCard(int who)
	{
		// Returns a card type for the CPU player who is acting, or -1. currentCell is that
		// player's cell here, because updatePhase loaded its slots before this runs.
		byte cpuSelected = -1; 
		
		// Builds cardIndexes from who's hand; each draw below picks one of those types at random.
		this.fillCardList(who);
		
	    if(this.cardCount>0)
	    {
	    	int triesLeft;
	    	byte index;
	    	// Targets are cleared so a target from an earlier pick cannot carry over.
	    	this.cpuTargetBuilding=-1;
	    	this.cpuTargetCell=-1;
	    	this.cpuCard=-1;
	    	
	    	    // Up to triesLeft+1 random draws, e.g. 3 available types and 11 names give 34. The first
	    	    // draw whose test passes is returned, else -1.
	    	    triesLeft = this.cardCount * this.cardNames.length;// 最多尝试的次数
			    do
			    {
			    	index=this.cardIndexes[java.lang.Math
			  							.abs(this.random.nextInt())
			  							% cardCount];
			    	//根据卡片类型和目标位置
			    	if(this.cardEnabled[index]){
	                     // Types without a case here (0, 1, 2, 8 and 9) never qualify, so such a
	                     // draw only counts as a failed try.
	                     switch(index)
	                     {
	                       case 3://路障
	                    	   // A mine is tried on 20% of draws. It takes the first of the 6
	                    	   // cells on the decreasing-index side when slot 1 is 0, wrapping
	                    	   // below zero, that has no players (column 9 is 0) and no marker
	                    	   // (column 4 is -1).
	                    	   if(java.lang.Math.abs(random.nextInt()) % 10 < 2){
	                    			for (int offset = 1; offset <= 6; offset++)
	                    			{
	                    				int cell;
	                    				if (this.actors[who][1] == 0)
	                    				{
	                    					cell = this.currentCell - offset;
	                    					if (cell < 0)
	                    					{
	                    						cell = this.cellData.length + cell;
	                    					}
	                    				}
	                    				else
	                    				{
	                    					cell = (this.currentCell + offset)
	                    							% this.cellData.length;
	                    				}
	                    				if (cell >= 0 && cell < this.cellData.length)
	                    				{
	                    					if (this.cellData[cell][9]==0 && this.cellData[cell][4]==-1)
		                    				{
	                    						cpuSelected=index;
		                    					this.cpuTargetCell=cell;
		                    					break;
		                    				}
	                    				}
	                    				else
	                    				{
	                    					logLine("error 3 in cpuSelectCard(int who)");
	                    					System.exit(0);
	                    				}
	                    			}
	                    	   }
	                       	break;
	                       case 4:
	                             // Card 4 is chosen only when standing beside the CPU's own kind
	                             // 20 building below the top level, so the turn stops there and
	                             // the land event can upgrade it. index is reused for the building
	                             // row, but 4 is what gets returned.
	                             index = this.cellData[this.currentCell][5];
	                             if (index >= 0 && index < this.buildings.length && this.buildings[index][0] == 20
	         							&& this.buildings[index][3] == who && this.buildings[index][4] < this.landPrices.length-1)
	         					 {
	                 				cpuSelected = 4;
	                             } 
	                             break;
	                       case 5:
	                    	    // A one in ten chance per draw.
	                    	    if (java.lang.Math.abs(random.nextInt()) % 10 == 0)
	         					{
	         						cpuSelected = 5;
	         					}
	                    	   break;
	                       case 6:
	                    	   // Scans up to 7 cells in the walking direction, higher indexes for
	                    	   // sense 0, and targets the nearest one holding marker 3.
	                    	   for (int offset = 1; offset <= 7; offset++)
	               			{
	               				int cell;
	               				if (this.actors[who][1] == 1)
	               				{
	               					cell = this.currentCell - offset;
	               					if (cell < 0)
	               					{
	               						cell = this.cellData.length + cell;
	               					}
	               				}
	               				else
	               				{
	               					cell = (this.currentCell + offset)
	               							% this.cellData.length;
	               				}
	               				if (cell >= 0 && cell < this.cellData.length)
	               				{
	               					if (this.cellData[cell][4]==3)
		               				{
	               						cpuSelected=index;
		                    					this.cpuTargetCell=cell;
		                    					break;
		                    		}
	               				}
	               				else
	               				{
	               					logLine("error 3 in cpuSelectCard(int who)");
	               					System.exit(0);
	               				}
	               			}
	                       	break;
	                       case 7:
	                    	   // Scans 5 cells either side, skipping the current one.
	                    	   // playersOnCell[0] means someone stands there, and playersOnCell[slot] is
	                    	   // player slot-1. Setting offset to 5 ends the outer scan after a hit.
	                    	   for (int offset = -5; offset <= 5; offset++)
	                  			{
	                  				int cell=(this.currentCell+offset)% cellData.length;
	                  				if(cell < 0)
	                  				{
	                  					cell = this.cellData.length + cell;
	                  				}
	                  				
	                  				if (cell >= 0 && cell < this.cellData.length)
	                  				{
	                  					if(cell != this.currentCell)
	                  					{
	                  						this.markPlayersOnCell(cellData[cell][1],cellData[cell][2]);
		                  					
		                  					//目标有人
		                  					if(this.playersOnCell[0])
		                  					{
		                  						for(int slot=1;slot<this.playersOnCell.length;slot++)
		                  						{
		                  							//并且处于正常状态
		                  							if(this.playersOnCell[slot] && this.actors[slot-1][7]==0){
		                  								cpuSelected=index;
			                    						this.cpuTargetCell=cell;
			                    						offset=5;
				                    					break;
		                  							}
		                  						}
		                  					}
	                  					}
	                  				}
	                  				else
	                  				{
	                  					logLine("error 3 in cpuSelectCard(int who)");
	                  					System.exit(0);
	                  				}
	                  			}
	                         break;
	                       case 10://土地征用
	                    	   // Picks card 10 on a type-20 or type-21 building with an owner
	                    	   // other than who. The building index goes in cpuTargetBuilding.
	                    	   index = this.cellData[this.currentCell][5];
	                           if (index >= 0 && index < this.buildings.length 
	                           		&& (this.buildings[index][0]==20 || this.buildings[index][0]==21))
	                   		   {	
	                        	   if(this.buildings[index][3]>=0 
	                        			   && this.buildings[index][3] != who)
	                        	   {
	                        		   cpuSelected=10;
	                        		   this.cpuTargetBuilding=index;
	                        	   }
	                   		   }
	                           
	                    	   break;
	                     }
			    	}
			    	
			        if(cpuSelected>=0)
			        {
			        	return cpuSelected;
			        }
			    }
			    while (triesLeft-- > 0);
			    
	        }
	    
	    return cpuSelected;
	}
	
	
	void runCpuCard(Graphics g){
        // Each frame waits for messages and effects to finish, then runs one step of the chosen
        // card.
        if (!this.messageShowing && !this.animating)
        {
        	// cpuCardStep -1 only queues the announcement. Returning here makes the action itself
        	// start next frame.
        	if(this.cpuCardStep==-1)
			{
				this.enqueue(this.cardLines[this.cpuCard][0][this.currentPlayer],currentPlayer,true);
				this.cpuCardStep=0;
				// 跳出本次函数，防止发生重复执行
                return;
			}
        	switch(this.cpuCard)
        	{
        	case 3://路障
        	    // Card 3: the cursor travels to the target cell in mode 2, the marker is placed on
        	    // arrival, and step 1 pauses 10 frames before the view returns to the player.
        	    switch(this.cpuCardStep)
		    	{
		    	case 0:
		    		if (this.cursorMode < 0)
		    		{
		    			setMode(2);
		    			
		    		}
		    		else
		    		{
		    			// 将主角移向目标点
		    			if(this.moveTowardTarget(this.cellData[this.cpuTargetCell][1], this.cellData[this.cpuTargetCell][2], 0))
		    			{
		    				// Placing can fail if a player has moved onto the cell meanwhile; the
		    				// card is then kept and a message says so.
		    				if(this.placeCellEvent(this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol],(byte) 3))
		    				{
		    					this.cpuCardStep=1;
		    					this.removeCard(this.currentPlayer,this.cpuCard);//清除
		    				}
		    				else
		    				{
		    					this.cpuCardStep=1;
		    					this.enqueue(this.cardNames[this.cpuCard]+"不能在此添加", -1, true);
		    				}
		    			}
		    		}
			    	break;
		    	case 1:
		    		this.stepIndex++;

	    			if (this.stepIndex >= 10)
	    			{
	    				setModeForPlayer(-1,this.currentPlayer);
	    				this.cpuCardStep=100;
	    				this.stepIndex = 0;
	    			}
		    		break;
		    	}
		    	break;//end case 3
        	// Card 4 jumps to menuState 3 with no steps, so updateTurn goes straight to the
        	// landing checks for the current cell; the card is spent and the CPU does not roll
        	// this turn.
        	case 4:
				this.menuState=3;
				this.turnPhase=1;
				this.stepsLeft=0;
				this.removeCard(this.currentPlayer,this.cpuCard);//清除
				this.cpuCardStep=-1;
				this.cpuCard=-1;
    			// 跳出本次函数，防止发生重复执行
    			return;
        	case 5://逆向卡
        		// turnAround changes the stored slots, so setModeForPlayer(-1) reloads them into
        		// the working fields; the write-back at the end of updatePhase then keeps the new
        		// direction instead of restoring the old one.
        		this.turnAround(this.currentPlayer);
        		setModeForPlayer(-1,this.currentPlayer);
		        //清除卡片
        		this.removeCard(this.currentPlayer,this.cpuCard);
		    	this.cpuCardStep=100;
        		break;
        	case 6:
        		
		    	// Card 6: setMode(1) gives a 7-cell walk, and each cell the walker reaches loses
		    	// its marker; after the last step the card is spent and a 10-frame pause follows.
		    	switch(this.cpuCardStep)
		    	{
		    	case 0:
		    		if (this.cursorMode < 0)
		    		{
		    			setMode(1);
		    			
		    		}
		    		else
		    		{
		    			switch(this.advance()){
		    			case 0:
		    				this.cellData[this.currentCell][4]=-1;
		    				break;
		    			case 1:
		    				this.cellData[this.currentCell][4]=-1;
		    				//回收卡片
		    				this.removeCard(this.currentPlayer,cpuCard);//清除
		    				
		    				this.cpuCardStep=1;
		    				break;
		    			}
		    		}
			    	break;
		    	case 1:
		    		this.stepIndex++;
	    			if (this.stepIndex >= 10)
	    			{
	    				setModeForPlayer(-1,this.currentPlayer);
	    				this.cpuCardStep=100;
	    				this.stepIndex = 0;
	    			}
		    		break;
		    	}
        		break;
        	case 7:
		    	switch(this.cpuCardStep)
		    	{
		    	case 0:
		    		if (this.cursorMode < 0)
		    		{
		    			setMode(2);
		    			
		    		}
		    		else
		    		{
		    			if(this.moveTowardTarget(this.cellData[this.cpuTargetCell][1], this.cellData[this.cpuTargetCell][2], 0))
		    			{
		    				this.cpuCardStep=1;
		    				
		    			}
		    		}
			    	break;
		    	case 1:
		    		// Card 7: every other player in normal status on the target cell is charged a
		    		// fifth of their money, paid to the CPU player, unless they hold card 8, which
		    		// is used up instead.
		    		int chargedAny=0;
		    		//目标格子是否有效
		    		if((this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]>=0 
		    				&& this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol] < this.cellData.length))
		    		{
			    		if((this.cellData[this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]][9] & 1)== 1){
			    			if(this.actors[0][7]==0 && this.currentPlayer!=0)//处于正常状态
			    			{
			    				enqueue("收取"+this.heroNames[0]+this.playerMoney[0] / 5L+"元",-1,true);
			    				if(this.hasCard(0,8))
			    				{
			    					enqueue("免费卡生效",-1,true);
			    					this.useCard(0,8);
			    				}
			    				else
			    				{
			    					if (chargePlayer(0, this.playerMoney[0] / 5L, currentPlayer))
			    					{
			    						addEffect((byte) 99,this.screenWidth>>1,this.screenHeight>>1);
			    					}
			    					
				    				enqueue(this.cardLines[this.cpuCard][1][0],0,true);
			    				}
				    			chargedAny=1;
				    				
			    			}
			    		}
			    		if((this.cellData[this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]][9] & 2)== 2){
			    			if(this.actors[1][7]==0 && this.currentPlayer!=1)//处于正常状态
			    			{
			    				enqueue("收取"+this.heroNames[1]+this.playerMoney[1] / 5L+"元",-1,true);
			    				if(this.hasCard(1,8))
			    				{
			    					enqueue("免费卡生效",-1,true);
			    					useCard(1,8);
			    				}
			    				else
			    				{
			    					if (chargePlayer(1, this.playerMoney[1] / 5L, currentPlayer))
			    					{
			    						addEffect((byte) 99,this.screenWidth>>1,this.screenHeight>>1);
			    					}
			    					
				    				enqueue(this.cardLines[this.cpuCard][1][1],1,true);
			    				}
				    			
					    		chargedAny=1;
			    			}
			    		}
			    		if((this.cellData[this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]][9] & 4)== 4){
			    			if(this.actors[2][7]==0 && this.currentPlayer!=2)//处于正常状态
			    			{
			    				enqueue("收取"+this.heroNames[2]+this.playerMoney[2] / 5L+"元",-1,true);
			    				if(this.hasCard(2,8))
			    				{
			    					enqueue("免费卡生效",-1,true);
			    					this.useCard(2,8);
			    				}
			    				else
			    				{
			    					if (chargePlayer(2, this.playerMoney[2] / 5L, currentPlayer))
			    					{
			    						addEffect((byte) 99,this.screenWidth>>1,this.screenHeight>>1);
			    					}
				    				
				    				enqueue(this.cardLines[this.cpuCard][1][2],2,true);
			    				}
				    			chargedAny=1;
			    			}
			    		}
			    		if((this.cellData[this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]][9] & 8)== 8){
			    			
			    			if(this.actors[3][7]==0 && this.currentPlayer!=3)//处于正常状态
			    			{
			    				enqueue("收取"+this.heroNames[3]+this.playerMoney[3] / 5L+"元",-1,true);
			    				if(this.hasCard(3,8))
			    				{
			    					enqueue("免费卡生效",-1,true);
			    					this.useCard(3,8);
			    				}
			    				else
			    				{
			    					if (chargePlayer(3, this.playerMoney[3] / 5L, currentPlayer))
			    					{
			    						addEffect((byte) 99,this.screenWidth>>1,this.screenHeight>>1);
			    					}
			    					
				    				enqueue(this.cardLines[this.cpuCard][1][3],3,true);
			    				}
				    			chargedAny=1;
			    			}
			    		}
		    		}
		    		
		    		// The card is kept when nobody on the cell could be charged.
		    		if(chargedAny!=0)
		    		{
		    			cpuCardStep=2;
		    			this.removeCard(this.currentPlayer, this.cpuCard);
		    		}
		    		else
		    		{
		    			//失败之路
		    			cpuCardStep=2;
		    			this.enqueue(this.cardNames[this.cpuCard]+"不能在此使用",-1,true);
		    		}
			    	break;
		    	case 2:
		    		if(waitTicks(10)){
		    			setModeForPlayer(-1,this.currentPlayer);
		    			cpuCardStep = 100;
		    		}
		    		break;
		    	}
		    	break;
        	case 10://土地征用
        		
        		//把土地转给当前玩家
        		//玩家持有的房子数改变
        		this.houseCount[this.buildings[this.cpuTargetBuilding][3]]--;
        		//地皮主人改变
        		this.buildings[this.cpuTargetBuilding][3]=this.currentPlayer;
        		//玩家持有的房子数改变
        		this.houseCount[this.currentPlayer]++;
        		//等级为0时升为1
        		if(this.buildings[this.cpuTargetBuilding][4]==0){
        			this.buildings[this.cpuTargetBuilding][4]++;
        		}
        		// A kind 21 building also gets a random type, replacing any earlier one.
        		if(this.buildings[this.cpuTargetBuilding][0]==21){
        			//随机选择建筑类型
        			this.buildings[cpuTargetBuilding][5]=(byte)(java.lang.Math.abs(this.random.nextInt()) % this.buildingTypes.length);
        		}
        		
        		//回收卡片
        		this.removeCard(this.currentPlayer,this.cpuCard);//清除
        		
		    	this.cpuCardStep=100;
        		break;
        	}
        	
        	
        	// cpuCardStep 100 marks a finished action. All action fields are reset and control goes
        	// back to menuState 3. Card 4 goes there directly.
        	if(this.cpuCardStep==100){
	    		//重置
        		this.setMode(-1);
	    		this.cpuCardStep=-1;
	    		this.cpuCard=-1;
	    		this.cpuTargetBuilding=-1;
	    		this.cpuTargetCell=-1;
	    		this.stepIndex=0;
	    		this.turnPhase=0;
				this.menuState=3;
			}
        }
    }
	
	
	/**
	 * Counts calls on the shared waitCounter and returns true on the ticks-th call, restarting the
	 * count; for example waitTicks(10) is true on every tenth call.
	 */
	boolean waitTicks(int ticks){
		this.waitCounter++;
		if(this.waitCounter>=ticks)
		{
			this.waitCounter=0;
			return true;
		}
		return false;
	}
	
	
	/**
	 * 玩家正常状态下的回合处理
	 */
	private void chooseDiceOrCard(Graphics g){
		// A full skill bar can take the turn before the menu: the CPU uses it on a 1-in-3 draw,
		// the local player by pressing 0.
		if(this.shouldUseSkill(this.currentPlayer))
		{
			this.menuState=6;
			return;
		}	
		//显示菜单或由电脑选择卡片
		
		byte menuResult=0;
		if (this.humanTurn)
		{
			// showMenu gets both soft-key flags false, so the soft keys stay in keyCode for the
			// switch below; it returns -2 while the menu is open.
			menuResult = showMenu(true, g, this.menuItems.length, this.menuItems,
				2, 24, 46, false, false);// 上下显示菜单
		}
		else
		{
			// A CPU player plays a card whenever chooseCpuCard finds one, and rolls otherwise.
			cpuCard =chooseCpuCard(this.currentPlayer);
	    	if(cpuCard<0)
	    	{
	    		menuResult = 0;//通过
	    	}else{
	    		menuResult = 1;//释放卡片
	    	}
		}
		
		// Any other menu result leaves the choice open. Only the two soft keys act, and setting NO_KEY
		// clears the key.
		if (menuResult != 0 && menuResult != 1)
		{
			switch (keyCode)
			{
				case KEY_SOFT_RIGHT:
				{
					menuOpen = false;
					menuState = 2;
					keyCode = NO_KEY;
					break;
				}
				case KEY_SOFT_LEFT:
				{
					menuOpen = false;
					menuState = 1;
					keyCode = NO_KEY;
					break;
				}
			}
		}
		else
		{
			// menuResult 0 (pass) goes to state 3, and menuResult 1 (use a card) goes to state 4.
			menuState=(byte) (3+menuResult);
			turnPhase=0;
		}
		
	}
	
	
	/**
	 * 显示状态
	 * @param g
	 */
	void drawStatusPanel(Graphics g)
	{
		// Shows one player's status, money, houses, coupons, price index and cards; left and right
		// step through the seats of solvent players.
		int space = 3;
		int x = 26;
		int y = 28;
		// 随着方向控制切换到下一个或上一个人物状态
		g.setClip(0, 0,  this.screenWidth,  this.screenHeight);
		//背景图片
		g.drawImage(this.backgroundImage,  0,  0, Graphics.TOP | Graphics.LEFT);
		//主角头像
		g.drawImage(this.headIcons[this.playerIds[this.statusSeat]], x + 35-6, y, Graphics.TOP | Graphics.LEFT);
		//主角属性
		g.setColor(0x000000);
		
		// The status text is rebuilt every frame from slots 7 and 8.
		this.statusText="状态:";
		switch(this.actors[this.playerIds[this.statusSeat]][7])
		{
		case 0:
			this.statusText+="行走中";
			break;
		case 1:
			this.statusText+="住院中";
			break;
		case 2:
			this.statusText+="坐牢中";
			break;
		case 3:
			this.statusText+="住旅馆中";
			break;
		}
		this.statusText+="还剩"+this.actors[this.playerIds[this.statusSeat]][8]+"天";
		g.drawString(this.heroNames[this.playerIds[this.statusSeat]],  x + 35+this.headIcons[this.playerIds[this.statusSeat]].getWidth() + 5-6, y + this.fontHeight, Graphics.LEFT | Graphics.TOP);
		g.drawString("金钱:" + this.playerMoney[this.playerIds[this.statusSeat]], x, y + space + this.headIcons[this.playerIds[this.statusSeat]].getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawString("房屋:" + this.houseCount[this.playerIds[this.statusSeat]], x, y + 1 * (space + this.fontHeight)+ this.headIcons[this.playerIds[this.statusSeat]].getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawString("点卷:" + this.couponCount[this.playerIds[this.statusSeat]], x, y + 2 * (space + this.fontHeight)+ this.headIcons[this.playerIds[this.statusSeat]].getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawString("物价指数:" + this.priceIndex, x, y + 3 * (space + this.fontHeight)+ this.headIcons[this.playerIds[this.statusSeat]].getHeight(), Graphics.LEFT | Graphics.TOP);
		
		
		// Card labels are built only on the first frame of each visit; the flag is cleared when
		// the screen is left or the seat changes, so the next visit rebuilds them.
		if(!this.statusLabelsBuilt[this.playerIds[this.statusSeat]])
		{
			this.statusLabelsBuilt[this.playerIds[this.statusSeat]] = true;
			this.fillCardList(this.playerIds[this.statusSeat]);
            if(this.cardCount>0)
            {
        		for (int i = 0; i < this.cardCount; i++)
        		{
        			this.cardLabels[i]=this.cardNames[this.cardIndexes[i]]+"×"+this.cardCounts[this.playerIds[this.statusSeat]][this.cardIndexes[i]];
        		}
        	}
        	else
        	{
        		// With no cards, cardCount is forced to 1 so the menu shows the placeholder.
        		// fillCardList recomputes it before use elsewhere.
        		this.cardCount = 1;
        		this.cardLabels[0] = "没有卡片";
        	}
		}
		// Up to four card rows are shown; showMenu scrolls through the rest.
		showMenu(true, g, this.cardCount, this.cardLabels,
				4, x, y + 4 * (space + this.fontHeight)+ this.headIcons[this.playerIds[this.statusSeat]].getHeight(), false, false);// 上下显示菜单

		drawArrows(g, x + 13, y + 13, x + 130, y + 13, true);
		drawSoftKeys(g, "", "返回", 0);

		switch (keyCode)
		{
		case KEY_SOFT_RIGHT:
		{
			menuOpen = false;
			this.statusLabelsBuilt[this.playerIds[this.statusSeat]] =false;
			this.statusSeat = 0;
			menuState = 0;
			keyCode = NO_KEY;
			break;
		}
		case KEY_RIGHT:// 下一个 statusSeat + 1
		{
			menuOpen = false;
			
			this.statusLabelsBuilt[this.playerIds[this.statusSeat]] =false;
			// Steps to the next seat, wrapping, until it finds a solvent player; if no other seat
			// qualifies it comes back to the one it started from.
			do {
				this.statusSeat++;
				if (this.statusSeat == this.playerCount)
				{
					this.statusSeat = 0;
				}//不断的循环只要看到玩家存活就返回.
			} while (!this.playerAlive[this.playerIds[this.statusSeat]]);
			this.keyCode = NO_KEY;
			break;
		}
		case KEY_LEFT:// 上一个 statusSeat - 1
		{
			menuOpen = false;
			this.statusLabelsBuilt[this.playerIds[this.statusSeat]] =false;
			do { 
				this.statusSeat--;
				if (this.statusSeat < 0)
				{
					this.statusSeat = (byte) (this.playerCount - 1);
				}//不断的循环只要看到玩家存活就返回
			} while (!this.playerAlive[this.playerIds[this.statusSeat]]);
			this.keyCode = NO_KEY;
			break;
		}
		}
		
	}

	void paintSystemMenu(Graphics graphics) {

		// Page 0 lists gameMenuItems on black with the selection in red; page 1 shows the help
		// text until it is closed.
		switch (systemMenuPage) {
		case 0:
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			int i;
			for (i = 0; i < gameMenuItems.length; i++) {
				graphics.setColor(0xffffff);
				if (i == systemMenuIndex) {
					graphics.setColor(0xff0000);
				}
				if (i == 3) {
					graphics.drawString((new StringBuffer())
							.append(gameMenuItems[i]).append(soundOn ? "\u5F00"
							: "\u5173").toString(), screenWidth >> 1,
							40 + i * 20, Graphics.TOP | Graphics.HCENTER);
				} else {
					graphics.drawString(gameMenuItems[i], screenWidth >> 1,
							40 + i * 20, Graphics.TOP | Graphics.HCENTER);
				}
			}
			drawSoftKeys(graphics, "\u786E\u5B9A", "\u8FD4\u56DE", 0xffffff);
			// The left soft key and 5 both confirm and the right soft key goes back. Up and down move
			// the selection, wrapping around at either end.
			switch (keyCode) {

			case KEY_SOFT_RIGHT:
				systemMenuIndex = 0;
				menuState = 0;
				break;
			case KEY_SOFT_LEFT:
			case KEY_NUM5:
				switch (systemMenuIndex) {
				default:
					break;

				case 0:
					systemMenuIndex = 0;
					menuState = 0;
					break;

				case 1:
					systemMenuPage = 1;
					break;

				case 2:
					// A successful save queues a confirmation; a failed save shows nothing.
					if (saveGame())
						enqueue("\u4FDD\u5B58\u6210\u529F", -1, true);
					break;

				case 3:
					// Flips the sound switch; paintScene keeps the music stopped while this menu
					// is open anyway.
					toggleMusic();
					break;

				case 4:
					systemMenuIndex = 0;

					// Returning to the main menu frees the map and its images through setState.
					setState((byte) 1, -1);
					break;
				}
				break;

			case KEY_DOWN:
				if (systemMenuIndex == gameMenuItems.length - 1)
					systemMenuIndex = 0;
				else
					systemMenuIndex++;
				break;

			case KEY_UP:
				if (systemMenuIndex == 0)
					systemMenuIndex = (byte) (gameMenuItems.length - 1);
				else
					systemMenuIndex--;
				break;
			}
			keyCode = NO_KEY;
			break;

		case 1:
			if (drawHelpPage(graphics, helpText, "\u5E2E\u52A9"))
				systemMenuPage = 0;
			break;

		}
	}

	boolean saveGame() {

		// Record layout, read back in the same order by loadGame: an 11-byte header (map number,
		// seat count, solvent count, price index, year, month, day), four 68-byte player blocks
		// (playerIds entry, alive flag, money, houses, coupons, 30 card counts, 20 actor slots),
		// then owner, level and type per building, marker and presence bits per road cell, and the
		// four skill bars.
		try {
			ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(bufferStream);

			// The seat whose turn it is and the progress of that turn are not stored; a restored
			// game starts at seat 0 through resetGame.
			dataStream.writeByte(mapNumber);
			dataStream.writeByte(playerCount);
			dataStream.writeByte(activePlayers);
			dataStream.writeShort(priceIndex);
			dataStream.writeShort(year);
			dataStream.writeShort(month);
			dataStream.writeShort(day);
			int index;
			for (index = 0; index < 4; index++) {
				dataStream.writeByte(playerIds[index]);
				dataStream.writeBoolean(playerAlive[index]);
				dataStream.writeLong(playerMoney[index]);
				dataStream.writeInt(houseCount[index]);
				dataStream.writeInt(couponCount[index]);
				int k;
				for (k = 0; k < cardCounts[index].length; k++)
					dataStream.writeByte(cardCounts[index][k]);

				for (k = 0; k < actors[index].length; k++)
					dataStream.writeByte(actors[index][k]);

			}
			// Only the changing building and cell columns are stored; the rest is rebuilt from the
			// map, so a save only fits the map named in its first byte.
			for (index = 0; index < buildings.length; index++) {
				dataStream.writeByte(buildings[index][3]);
				dataStream.writeByte(buildings[index][4]);
				dataStream.writeByte(buildings[index][5]);
			}

			for (index = 0; index < cellData.length; index++) {
				dataStream.writeByte(cellData[index][4]);
				dataStream.writeByte(cellData[index][9]);
			}
			for (index = 0; index < 4; index++) {
				dataStream.writeInt(barLevels[index]);
				dataStream.writeBoolean(barFull[index]);
			}
			// Example: with 40 buildings and 60 road cells the record is 11 + 4 * 68 + 120 + 120 +
			// 20 = 543 bytes.
			byte[] bytes = bufferStream.toByteArray();
			dataStream.close();
			bufferStream.close();

			// The record store is created if missing; an empty store gets the record added as
			// record 1, otherwise record 1 is overwritten.
			RecordStore store = RecordStore.openRecordStore("baichi999", true);
			try {
				if (store.getNumRecords() <= 0)
					store.addRecord(bytes, 0, bytes.length);
				else
					store.setRecord(1, bytes, 0, bytes.length);
			} finally {
				// Closed in finally so a failed write still releases the store.
				store.closeRecordStore();
			}

			dataStream = null;
			bufferStream = null;
			bytes = null;

			System.gc();
			return true;
		} catch (Exception ex) {
			// Any failure reports false; the caller then shows nothing.
			return false;
		}
	}

	/**
	 * Reads only the leading mapNumber byte and sets hasSave. The rest of the record is left
	 * for loadGame.
	 */
	boolean loadBasicSave() {
		try {

			RecordStore store = RecordStore.openRecordStore("baichi999", true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				store.closeRecordStore();

				ByteArrayInputStream bufferStream = new ByteArrayInputStream(
						record);
				DataInputStream dataStream = new DataInputStream(bufferStream);
				mapNumber = dataStream.readByte();
				hasSave = true;

				dataStream.close();
				bufferStream.close();
				record = null;
				dataStream = null;
				bufferStream = null;

				System.gc();
				return true;
			}

			// With no record a message is queued and the caller stays on the main menu.
			enqueue("\u6CA1\u6709\u8BB0\u5F55", -1, true);
			store.closeRecordStore();
			store = null;
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();

			return false;
		}
	}

	boolean loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("baichi999", true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				store.closeRecordStore();

				ByteArrayInputStream bufferStream = new ByteArrayInputStream(
						record);
				DataInputStream dataStream = new DataInputStream(bufferStream);
				// Fields are read in saveGame's order. The buildings and cellData loops run over
				// the current map's rows, so the map must already be loaded.
				mapNumber = dataStream.readByte();
				playerCount = dataStream.readByte();
				activePlayers = dataStream.readByte();
				priceIndex = dataStream.readShort();
				year = dataStream.readShort();
				month = dataStream.readShort();
				day = dataStream.readShort();
				int index;
				for (index = 0; index < 4; index++) {
					playerIds[index] = dataStream.readByte();
					playerAlive[index] = dataStream.readBoolean();
					playerMoney[index] = dataStream.readLong();
					houseCount[index] = dataStream.readInt();
					couponCount[index] = dataStream.readInt();
					int k;
					for (k = 0; k < cardCounts[index].length; k++)
						cardCounts[index][k] = dataStream.readByte();

					for (k = 0; k < actors[index].length; k++)
						actors[index][k] = dataStream.readByte();

				}

				for (index = 0; index < buildings.length; index++) {
					buildings[index][3] = dataStream.readByte();
					buildings[index][4] = dataStream.readByte();
					buildings[index][5] = dataStream.readByte();
				}

				for (index = 0; index < cellData.length; index++) {
					cellData[index][4] = dataStream.readByte();
					cellData[index][9] = dataStream.readByte();
				}
				for (index = 0; index < 4; index++) {
					barLevels[index] = dataStream.readInt();
					barFull[index] = dataStream.readBoolean();
				}
				record = null;
				dataStream.close();
				bufferStream.close();
				dataStream = null;
				bufferStream = null;

				System.gc();
				return true;
			}

			enqueue("\u6CA1\u6709\u8BB0\u5F55", -1, true);
			store.closeRecordStore();
			store = null;
			return false;
		} catch (Exception ex) {
			// On failure the fields read so far keep their new values.
			ex.printStackTrace();

			return false;
		}
	}

	// kind 0 matches event type 0, kind 1 matches event type 3
	boolean isCellEvent(int kind, byte cell) {
		if (cellData[cell][4] >= 0) {
			switch (kind) {
			case 0:
				if (cellData[cell][4] == 0)
					return true;
				break;
			case 1:
				if (cellData[cell][4] == 3)
					return true;
				break;
			default:
				break;
			}
		}
		return false;
	}

	// steps through the event placed on the cell the player passes; step 100 ends it
	void runCellEvent() {
		switch (eventType) {
		// Type 0, the barrier placed by card 0, stops the walk on the spot and the walker says
		// their line.
		case 0:
			switch (eventStep) {
			case 0:
				stepsLeft = 0;
				enqueue(cardLines[0][1][currentPlayer], currentPlayer, true);
				eventStep = 100;
				break;
			default:
				break;
			}
			break;
		// Type 3, the mine: it stops the walk and is removed, an explosion plays, the walker
		// speaks, and then the walker is sent to hospital for 3 days.
		case 3:
			switch (eventStep) {
			case 0:
				stepsLeft = 0;
				cellData[eventCell][4] = -1;
				// Shift binds looser than subtraction, so this is (col - viewCol - 1) * 16. For
				// example, col 10 and viewCol 3 give 96.
				addEffect((byte) 100,
						cellData[eventCell][1] - viewCol - 2 + 1 << 4,
						cellData[eventCell][2] - viewRow - 1 << 4);
				eventStep = 1;
				break;
			case 1:
				if (!animating) {
					enqueue(cardLines[3][1][currentPlayer], currentPlayer, true);
					eventStep = 2;
				}
				break;
			case 2:
				if (!messageShowing) {
					setPlayerOnCell(false, currentPlayer, eventCell);
					actors[currentPlayer][7] = 1;
					actors[currentPlayer][8] = 3;
					// The walker's bit is cleared first because placeActor only sets the bit on
					// the new cell.
					placeActor(currentPlayer, hospitalCell);
					eventStep = 100;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// The event closes only after its message and effect are gone. Closing also clears the
		// cell's marker, so a barrier is used up by the first walker it stops.
		if (eventStep == 100 && !messageShowing && !animating) {
			setCellEvent(false, eventCell);
		}
	}

	void setCellEvent(boolean active, byte cell) {
		eventStep = 0;
		cellEventActive = active;
		// Starting an event records the cell and its marker type and drops any pending key so it
		// is not taken as an answer.
		if (active) {
			eventCell = cell;
			eventType = cellData[cell][4];
			keyCode = NO_KEY;
		} else {
			eventCell = -1;
			eventType = -1;
			cellData[cell][4] = -1;
		}
	}

	// places an event on a free cell
	boolean placeCellEvent(byte cell, byte type) {
		// A cell takes a marker only if it is a valid path row with no marker and nobody on it.
		if (cell >= 0 && cell < cellData.length && cellData[cell][4] == -1
				&& cellData[cell][9] == 0) {
			cellData[cell][4] = type;
			return true;
		}
		return false;
	}

	void updateTurn(Graphics graphics) {
		// turnPhase: 0 roll, 1 walk, 2 one-frame pause, 3 act on the landing cell, 4 and 5 land
		// events for building kinds 20 and 21.
		switch (turnPhase) {
		case 0:
			// Math.abs of the remainder gives 0 to 5, so the roll is 1 to 6; the skill bar then
			// gains 6 minus the roll.
			stepsLeft = (byte) (Math.abs(random.nextInt() % 6) + 1);
			turnPhase++;
			updateBar(currentPlayer, stepsLeft);
			break;
		case 1:
			// advance moves a quarter step per frame. A barrier (type 0) stops the walk on any
			// cell passed or reached, while a mine (type 3) acts only on the final cell.
			if (!messageShowing && !cellEventActive && stepsLeft > 0) {
				byte passMode = advance();
				if (passMode == 0 && isCellEvent(0, currentCell)) {
					setCellEvent(true, currentCell);
				}
				if (passMode == 1) {
					if (isCellEvent(0, currentCell)) {
						setCellEvent(true, currentCell);
					} else if (isCellEvent(1, currentCell)) {
						setCellEvent(true, currentCell);
					}
				}
			}
			// The turn moves on only once the walk, any event and their messages are finished.
			if (!cellEventActive && !messageShowing && stepsLeft == 0) {
				turnPhase = 2;
			}
			break;
		case 2:
			turnPhase = 3;
			break;
		case 3:
			switch (cellData[currentCell][3]) {
			case 0:
			case 1:
			case 2: {
				// Road codes 0 to 2 lead to a land event when the cell faces a kind 20 or 21
				// building; otherwise the turn ends.
				byte building = cellData[currentCell][5];
				if (building >= 0 && building < buildings.length) {
					if (buildings[building][0] == 20) {
						turnPhase = 4;
						break;
					}
					if (buildings[building][0] == 21) {
						turnPhase = 5;
						break;
					}
					endTurn();
					break;
				}
				endTurn();
				break;
			}
			// Code 11 gives one random card type from cardPool and shows a rising card effect
			// above the hero.
			case 11: {
				byte card = cardPool[Math.abs(random.nextInt()) % cardPool.length];
				addCard(currentPlayer, card);
				addEffect((byte) 80, (cursorCol - viewCol - 2 << 4) + 9,
						(cursorRow - viewRow - 1 << 4) - 60);
				enqueue(new StringBuffer().append("\u5F97\u5230")
						.append(cardNames[card]).toString(), -1, true);
				enqueue(reactionTexts[currentPlayer][0][Math.abs(random.nextInt())
						% reactionTexts[currentPlayer][0].length], currentPlayer, true);
				endTurn();
				break;
			}
			case 12: {
				// Code 12 gives 10 to 50 coupons in steps of 10.
				int coupons = (Math.abs(random.nextInt()) % 5 + 1) * 10;
				couponCount[currentPlayer] += coupons;
				enqueue(new StringBuffer().append("\u5F97\u5230\u70B9\u5377")
						.append(coupons).append("\u70B9").toString(), -1, true);
				enqueue(reactionTexts[currentPlayer][0][Math.abs(random.nextInt())
						% reactionTexts[currentPlayer][0].length], currentPlayer, true);
				endTurn();
				break;
			}
			case 13:
				// On a human turn the shop stays open and the turn does not end here.
				if (humanTurn) {
					openCardShop(currentPlayer);
					break;
				}
				// A CPU player buys without opening the shop screen.
				autoBuyCards(currentPlayer);
				endTurn();
				break;
			case 14:
				// Code 14 runs a random event over several frames until it reports done.
				if (runRandomAction(currentPlayer)) {
					endTurn();
				}
				break;
			default:
				endTurn();
				logLine("playerComplete() in default");
				break;
			}
			break;
		case 4:
			handleLandEvent(graphics, 20, currentCell);
			break;
		case 5:
			handleLandEvent(graphics, 21, currentCell);
			break;
		default:
			break;
		}
	}

	// spends the player's coupons on every affordable card
	void autoBuyCards(int player) {
		// Draws a fresh offer list, then buys the offered cards in list order while the player
		// keeps more coupons than the price; with exactly the price, e.g. 30 coupons for a
		// 30-coupon card, the card is not bought.
		fillCardList(-1);
		for (int k = 0; k < shopCardCount; k++) {
			if (couponCount[player] - cardCosts[shopCards[k]] > 0
					&& addCard(player, shopCards[k])) {
				couponCount[player] -= cardCosts[shopCards[k]];
			}
		}
	}

	// draws actions until one fits the player's houses
	int pickRandomAction(int player) {
		// Draws from actionPool until the action suits the player: 1, 2, 3 and 7 need a house, and
		// 5 needs an owned kind 21 building of type 1. Actions 0, 4, 6, 8 and 9 fit anyone, so the
		// loop ends.
		while (true) {
			int action = actionPool[Math.abs(random.nextInt()) % actionPool.length];
			switch (action) {
			case 0:
			case 4:
			case 6:
			case 8:
			case 9:
				return action;
			case 1:
			case 2:
			case 3:
			case 7:
				if (houseCount[player] <= 0) {
					continue;
				}
				return action;
			case 5:
				if (houseCount[player] <= 0) {
					continue;
				}
				for (int k = 0; k < buildings.length; k++) {
					if (buildings[k][3] == player && buildings[k][0] == 21
							&& buildings[k][5] == 1) {
						return action;
					}
				}
				continue;
			default:
				continue;
			}
		}
	}

	boolean runRandomAction(int player) {
		if (!messageShowing && !animating) {
			// The first call picks the action and queues its text; the action runs from the next
			// call on, once the text has gone.
			if (actionPhase == -1) {
				currentAction = pickRandomAction(player);
				enqueue(randomEventTexts[currentAction], -1, true);
				actionPhase = 0;
				targetBuilding = -1;
				return false;
			}
			return performAction(player, currentAction);
		}
		return false;
	}

	// returns true once the action reaches its last step (100)
	boolean performAction(int player, int action) {
		switch (action) {
		// Actions 0 and 9 charge a fixed 3000 or 5000 with payee -1, so the money leaves the game
		// rather than going to another player.
		case 0:
		case 9:
			switch (actionPhase) {
			case 0:
				switch (action) {
				case 0:
					// The effect is shown only when chargePlayer reports true.
					if (chargePlayer(player, 3000L, -1)) {
						addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
					}
					break;
				case 9:
					if (chargePlayer(player, 5000L, -1)) {
						addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
					}
					break;
				default:
					break;
				}
				enqueue(reactionTexts[player][1][Math.abs(random.nextInt())
						% reactionTexts[player][1].length], player, true);
				actionPhase = 1;
				break;
			case 1:
				actionPhase = 100;
				break;
			default:
				break;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 7:
			switch (actionPhase) {
			// Actions 1, 2, 3 and 7 pick the player's first building in row order;
			// pickRandomAction made sure one exists.
			case 0: {
				int k;
				for (k = 0; k < buildings.length; k++) {
					if (buildings[k][3] == player) {
						targetBuilding = k;
						actionPhase = 1;
						setMode(2);
						break;
					}
				}
				if (k == buildings.length) {
					logLine("error in whichRndBuild = i;");
					System.exit(0);
				}
				break;
			}
			case 1:
				// The cursor steps one cell per frame on each axis until it reaches the building.
				if (moveCursorTo(buildings[targetBuilding][1], buildings[targetBuilding][2])) {
					actionPhase = 2;
				}
				break;
			case 2:
				// Action 1 shows the wind effect and action 3 an explosion; actions 2 and 7 show
				// none.
				if (action == 1) {
					addEffect((byte) 101,
							(buildings[targetBuilding][1] - viewCol - 2 << 4) - 52,
							(buildings[targetBuilding][2] - viewRow - 1 << 4) - 72);
				}
				if (action == 3) {
					addEffect((byte) 100,
							buildings[targetBuilding][1] - viewCol - 2 + 1 << 4,
							buildings[targetBuilding][2] - viewRow - 1 << 4);
				}
				actionPhase = 3;
				break;
			case 3:
				// The building goes back to unowned, level 0 and no type, and the owner's house
				// count drops by one.
				buildings[targetBuilding][3] = -1;
				buildings[targetBuilding][4] = 0;
				buildings[targetBuilding][5] = -1;
				houseCount[player]--;
				enqueue(reactionTexts[player][1][Math.abs(random.nextInt())
						% reactionTexts[player][1].length], player, true);
				actionPhase = 4;
				break;
			case 4:
				setModeForPlayer(-1, player);
				actionPhase = 100;
				break;
			default:
				break;
			}
			break;
		// Actions 4, 6 and 8 add 5000, 3000 and 10000.
		case 4:
		case 6:
		case 8:
			switch (actionPhase) {
			case 0:
				switch (action) {
				case 4:
					playerMoney[player] += 5000L;
					break;
				case 6:
					playerMoney[player] += 3000L;
					break;
				case 8:
					playerMoney[player] += 10000L;
					break;
				default:
					break;
				}
				enqueue(reactionTexts[player][0][Math.abs(random.nextInt())
						% reactionTexts[player][0].length], player, true);
				actionPhase = 1;
				break;
			case 1:
				actionPhase = 100;
				break;
			default:
				break;
			}
			break;
		// Action 5 moves to the player's first type-1 kind 21 building and charges 2000.
		case 5:
			switch (actionPhase) {
			case 0: {
				int k;
				for (k = 0; k < buildings.length; k++) {
					if (buildings[k][3] == player && buildings[k][0] == 21
							&& buildings[k][5] == 1) {
						targetBuilding = k;
						actionPhase = 1;
						setMode(2);
						break;
					}
				}
				if (k == buildings.length) {
					logLine("error in whichRndBuild = i;");
					System.exit(0);
				}
				break;
			}
			case 1:
				if (moveCursorTo(buildings[targetBuilding][1], buildings[targetBuilding][2])) {
					actionPhase = 2;
					enqueue(reactionTexts[player][1][Math.abs(random.nextInt())
							% reactionTexts[player][1].length], player, true);
				}
				break;
			case 2:
				if (chargePlayer(player, 2000L, -1)) {
					addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
				}
				setModeForPlayer(-1, player);
				actionPhase = 100;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		if (actionPhase == 100) {
			targetBuilding = -1;
			actionPhase = -1;
			return true;
		}
		return false;
	}

	// moves the cursor one cell toward the target and keeps the view on the map
	boolean moveCursorTo(int col, int row) {
		if (cursorCol > col) {
			cursorCol--;
			viewCol--;
		}
		if (cursorCol < col) {
			cursorCol++;
			viewCol++;
		}
		if (cursorRow > row) {
			cursorRow--;
			viewRow--;
		}
		if (cursorRow < row) {
			cursorRow++;
			viewRow++;
		}
		// The view base is then held to -2 up to mapWidth - 2 - tileCols in columns and -1 up to
		// mapHeight - 1 - tileHeight in rows. Example: going from (5,5) to (8,3) takes three
		// calls.
		if (viewCol < -2) {
			viewCol = -2;
		}
		if (viewRow < -1) {
			viewRow = -1;
		}
		if (viewCol + 2 + tileCols > mapWidth) {
			viewCol = (byte) (mapWidth - 2 - tileCols);
		}
		if (viewRow + 1 + tileHeight > mapHeight) {
			viewRow = (byte) (mapHeight - 1 - tileHeight);
		}
		return cursorCol == col && cursorRow == row;
	}

	/** 逐格移向目标格子，到达时返回true */
	boolean moveTowardTarget(int targetCol, int targetRow, int room_index) {
        // Phase 0 slides the current step over four calls the same way advance does; phase 1 picks
        // the next step. Returns true when a finished step lands on the target, or when the cursor
        // already stands on it.
        if (moveState == 0) {
            stepFrame++;
            switch (direction) {
                case 1:
                    adjustY += 4;
                    adjustX -= 8;
                    break;
                case 2:
                    adjustY -= 4;
                    adjustX += 8;
                    break;
                case 3:
                    adjustX += 8;
                    adjustY += 4;
                    break;
                case 4:
                    adjustX -= 8;
                    adjustY -= 4;
                    break;
                default:
            }
            if (stepFrame >= 4) {
                moveState = 1;
                stepFrame = 0;
                adjustX = 0;
                adjustY = 0;
                // Bit 1 of scrollLock stops the viewCol shift and bit 2 stops the viewRow shift. On an
                // axis whose bit is set, the cursor still moves but the base stays put.
                updateScrollLock();
                switch (direction) {
                    case 1:
                        if ((this.scrollLock & 2) == 0) {
                            viewRow++;
                        }
                        if ((this.scrollLock & 1) == 0) {
                            viewCol -= 2;
                        }
                        cursorRow++;
                        cursorCol -= 2;
                        break;
                    case 2:
                        if ((this.scrollLock & 2) == 0) {
                            viewRow--;
                        }
                        if ((this.scrollLock & 1) == 0) {
                            viewCol += 2;
                        }
                        cursorRow--;
                        cursorCol += 2;
                        break;
                    case 3:
                        if ((this.scrollLock & 2) == 0) {
                            viewRow++;
                        }
                        if ((this.scrollLock & 1) == 0) {
                            viewCol += 2;
                        }
                        cursorRow++;
                        cursorCol += 2;
                        break;
                    case 4:
                        if ((this.scrollLock & 2) == 0) {
                            viewRow--;
                        }
                        if ((this.scrollLock & 1) == 0) {
                            viewCol -= 2;
                        }
                        cursorRow--;
                        cursorCol -= 2;
                        break;
                    default:
                }
                if (cursorCol == targetCol && cursorRow == targetRow) {
                    return true;
                }
            }
        }
        if (moveState == 1) {
            // Every branch below overwrites NO_KEY except the last else. That branch is reached only
            // when the cursor already sits on the target, which counts as arrival.
            this.keyCode = NO_KEY;
			// Keys map to steps as KEY_RIGHT (+2,+1), KEY_LEFT (-2,-1), KEY_DOWN (-2,+1) and
			// KEY_UP (+2,-1). The choice follows the target's side on each axis; when only the
			// column differs the row changes too, so the route zig-zags. Writing keyCode here also
			// overwrites any real key pressed meanwhile.
			if (cursorCol > targetCol && cursorRow < targetRow) {
				this.keyCode = KEY_DOWN;
			} else if (cursorCol < targetCol && cursorRow < targetRow) {
				this.keyCode = KEY_RIGHT;
			} else if (cursorCol < targetCol && cursorRow > targetRow) {
				this.keyCode = KEY_UP;
			} else if (cursorCol > targetCol && cursorRow > targetRow) {
				this.keyCode = KEY_LEFT;
			} else if (cursorCol > targetCol && cursorRow == targetRow){
				this.keyCode = KEY_DOWN;
			} else if (cursorCol < targetCol && cursorRow == targetRow) {
				this.keyCode = KEY_RIGHT;
			} else if (cursorRow > targetRow && cursorCol == targetCol) {
				this.keyCode = KEY_UP;
			} else if (cursorRow < targetRow && cursorCol == targetCol) {
				this.keyCode = KEY_DOWN;
			} else {
				return true;
			}
            // A step starts (moveState back to 0) only when isCursorInBounds accepts the neighbouring
            // cell. Otherwise direction is still updated, moveState stays 1, and the same choice
            // is tried again on the next call.
            switch (this.keyCode) {
                case KEY_RIGHT:
                    if (isCursorInBounds(cursorCol + 2, cursorRow + 1)) {
                        moveState = 0;
                    }
                    direction = 3;
                    break;
                case KEY_LEFT:
                    if (isCursorInBounds(cursorCol - 2, cursorRow - 1)) {
                        moveState = 0;
                    }
                    direction = 4;
                    break;
                case KEY_DOWN:
                    if (isCursorInBounds(cursorCol - 2, cursorRow + 1)) {
                        moveState = 0;
                    }
                    direction = 1;
                    break;
                case KEY_UP:
                    if (isCursorInBounds(cursorCol + 2, cursorRow - 1)) {
                        moveState = 0;
                    }
                    direction = 2;
                    break;
                default:
            }
        }
        return false;
    }
	/**
	 * Opens the shop on the buy tab for the given player. shopState 0 makes paintShop greet on its first
	 * frame.
	 */
	void openCardShop(int player) {
        shopTab = 0;
        shopState = 0;
        this.selectedPlayer = player;
        menuState = 5;
        fillCardList(-1);
        // After fillCardList(-1), shopCards is read as shopCardCount shop card ids, each shown as
        // "name cost".
        if (shopCardCount > 0) {
            for (int i = 0; i <shopCardCount; i++) {
                cardMenuItems[i] = cardNames[shopCards[i]] + " " + cardCosts[shopCards[i]];
            }
        } else {
            enqueue("买卡片出错", -1, true);
        }
        // After fillCardList with a player, cardIndexes is read as the cardCount card ids that
        // player owns, each shown as "name×count".
        fillCardList(this.selectedPlayer);
        if (cardCount > 0) {
            for (int i = 0; i<cardCount; i++) {
                cardLabels[i] = cardNames[cardIndexes[i]] + "×" + cardCounts[this.selectedPlayer][cardIndexes[i]];
            }
        }
    }
    /**
     * change 0 follows a purchase: entry shopIndex is removed from the shop list and the owned labels are
     * rebuilt. change 1 follows a sale and only rebuilds the owned labels. Any other change does nothing.
     */
    void removeOrRefreshCards(int change, int shopIndex) {
        switch (change) {
            case 0:
                // Later entries shift down by one. With shopCardCount 4 and shopIndex 1, entries 2 and 3 move
                // to 1 and 2, and the decrement hides the stale last slot.
                for (int j = shopIndex; j + 1<shopCardCount ; j++) {
                    shopCards[j] = shopCards[j + 1];
                    cardMenuItems[j] = cardMenuItems[j + 1];
                }
                shopCardCount--;
                fillCardList(selectedPlayer);
                if (cardCount > 0) {
                    for (int j = 0; j<cardCount; j++) {
                        cardLabels[j] = cardNames[cardIndexes[j]] + "×" + cardCounts[selectedPlayer][cardIndexes[j]];
                    }
                }
                break;
            case 1:
                fillCardList(selectedPlayer);
                if (cardCount > 0) {
                    for (int q = 0; q<cardCount ; q++) {
                        cardLabels[q] = cardNames[cardIndexes[q]] + "×" + cardCounts[selectedPlayer][cardIndexes[q]];
                    }
                }
                break;
        }
    }
    boolean paintShop(Graphics g) {
        // Draws the coupon header, the buy and sell tabs and the list of the current tab, then
        // handles tab and exit keys; returns true once the farewell message has gone.
        int x = 11, y = 7, gap = 4, tabGap = 5;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xff0000);
        drawTiledPanel(g, x, y, screenWidth - x * 2, fontHeight * 2 + gap * 3, true);
        g.drawImage(headIcons[selectedPlayer], x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(heroNames[selectedPlayer], x + 3 + 28 + 3 + 15, y + gap, Graphics.TOP | Graphics.LEFT);
        g.drawString("点卷 " + couponCount[selectedPlayer], x + 3 + 28 + 3 + 15, y + 2 * gap + fontHeight, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffff00);
        // The yellow highlight covers the left or right half of the tab bar according to
        // shopTab.
        g.fillRect(x + (this.shopTab) * (screenWidth - x * 2) / 2, y + 2 * fontHeight + 3 * gap + tabGap, (screenWidth - x * 2) / 2, fontHeight + 2 * gap);
        drawTiledPanel(g, x, y + 2 * fontHeight + 3 * gap + tabGap, screenWidth - x * 2, fontHeight + 2 * gap, true);
        g.setColor(0xff0000);
        g.drawString(buySellChoices[0], x + (screenWidth - x * 2) / 4, y + 2 * fontHeight + 3 * gap + tabGap + gap, Graphics.LEFT | Graphics.TOP);
        g.drawString(buySellChoices[1], x + (screenWidth - x * 2) / 4*3, y + 2 * fontHeight + 3 * gap + tabGap + gap, Graphics.LEFT | Graphics.TOP);
        int listY = y + 2 * fontHeight + 3 * gap + tabGap + fontHeight + 2 * gap + tabGap;
        if (this.shopTab == 0) {
            if (shopCardCount > 0) {
                // 5 or the left soft key buys the highlighted offer if the coupons cover its price
                // and the type holds fewer than 9 cards; the right soft key is left for the exit
                // handling below.
                byte selected_index = showMenu(true, g, shopCardCount, cardMenuItems, 4, x, listY, true, false);
                if (selected_index >= 0 && !messageShowing)
                    if (this.couponCount[selectedPlayer] - this.cardCosts[shopCards[selected_index]] < 0) {
                        enqueue("对不起，你的点卷不够", -1, true);
                    } else if (!addCard(this.selectedPlayer, shopCards[selected_index])) {
                        enqueue("对不起，你的" + cardNames[shopCards[selected_index]] + "已满", -1, true);
                    } else {
                        this.couponCount[selectedPlayer] -= this.cardCosts[shopCards[selected_index]];
                        // The bought entry leaves the shop list, so each offer can be bought only
                        // once until openCardShop rebuilds the list.
                        removeOrRefreshCards(0, selected_index);
                    }
            } else {
                // An empty list shows two blank rows so the panel keeps its shape.
                showMenu(true, g, 2, blankLines, 2, x, listY, true, false);
            }

        } else if (this.shopTab == 1) {
            if (cardCount > 0) {
                byte selected_index = showMenu(true, g, cardCount, cardLabels, 4, x, listY, true, false);
                if (selected_index >= 0 && !messageShowing && removeCard(this.selectedPlayer, this.cardIndexes[selected_index])) {
                    // Selling refunds two thirds of the price, dividing first: a 50-coupon card
                    // gives 50 / 3 * 2 = 32 coupons.
                    this.couponCount[selectedPlayer] += this.cardCosts[this.cardIndexes[selected_index]] / 3 * 2;
                    removeOrRefreshCards(1, selected_index);
                }
            } else {
                showMenu(true, g, 2, blankLines, 2, x, listY, true, false);
            }
        }
        drawSoftKeys(g, "确定", "返回", 0);
        if (!messageShowing) {
            switch (keyCode) {
                case KEY_SOFT_RIGHT:
                    menuOpen = false;
                    shopState = 2;
                    break;
                case KEY_RIGHT:
                    // Clearing menuOpen makes showMenu size its layout for the other tab's list.
                    menuOpen = false;
                    shopTab = 1;
                    break;
                case KEY_LEFT:
                    menuOpen = false;
                    shopTab = 0;
                    break;
            }
        }
        // The greeting is queued on the first frame and the farewell after the right soft key.
        switch (shopState) {
            case 0: //开场
                enqueue("欢迎来到卡片商店，请选择所要兑换的卡片", -1, true);
				shopState = 1;
                break;
            case 2:
                enqueue("谢谢你的惠顾，欢迎下次再来", -1, true);
                shopState = 999;
                break;
        }
        if (this.shopState == 999 && !messageShowing) {
            menuOpen = false;
            return true;
        }
        return false;
    }
    void endTurn() {
        // menuState 10 is the pause that leads to advanceTurn; turnPhase is reset for the next
        // player.
        turnPhase = 0;
        menuState = 10;
    }
    void advanceTurn() {
        // Moves to the next seat whose player is solvent.
        do {
            currentPlayerIndex = (byte)(++currentPlayerIndex % playerCount);
            currentPlayer = playerIds[currentPlayerIndex];
        } while (!playerAlive[currentPlayer]);
        // A status lasts while its day count stays at 0 or above: 3 days gives three lost turns,
        // and on the fourth the count reaches -1, the status clears and the player moves.
        if (actors[currentPlayer][7] != 0 && --actors[currentPlayer][8] < 0) {
            actors[currentPlayer][7] = 0;
        }
		if (currentPlayer == playerIds[0]) {
			humanTurn = true;
		} else {
			humanTurn = false;
		}
        this.turnPhase = 0;
        // menuState 0 starts the new player's turn.
        menuState = 0;
    }
    /**
     * Called every frame until the event is done. buildingKind 20 prices with landPrices and allows
     * upgrades. buildingKind 21 prices with buyPrices, asks for a building type, and charges rent by that
     * type. cell is the cell index. landStep values: -1 idle, 0 route, 1 buy, 2 upgrade, 3 pay
     * owner, 100 finishing. landSubStep is the sub-step inside each of these.
     */
    void handleLandEvent(Graphics g, int buildingKind, int cell) {
        // The first call fixes the building row, owner and level for the whole event.
        if (landStep == -1) {
            this.landCell = cell;
            landBuilding = cellData[this.landCell][5];
            this.landOwner = buildings[landBuilding][3];
            this.landLevel = buildings[landBuilding][4];
            landSubStep=0;
            landStep++;
        }
        switch (buildingKind) {
            case 20:
                switch (landStep) {
                    // Kind 20: unowned land is offered for sale, the owner may upgrade it below
                    // the top level, and anyone else pays rent.
                    case 0:
                        if (this.landOwner < 0) {
                            landStep = 1;
                        } else if (this.landOwner == currentPlayer) {
                            // landPrices has five entries, so levels run 0 to 4 and an upgrade is
                            // offered up to level 3.
                            if (landLevel < landPrices.length - 1) {
                                landStep = 2;
                            } else {
                                landStep = 100;
                            }
                        } else {
                            landStep = 3;
                        }
                        break;
                    case 1:
                        switch(landSubStep){
                            case 0:
                                // The price is landPrices at the current level, so at priceIndex 1
                                // a fresh plot costs 200.
                                if (playerMoney[currentPlayer] - landPrices[landLevel] < 0) {
                                    enqueue("你的钱不够!", -1, true);
                                    landStep = 100;
                                } else {
                                    enqueue("是否购买此地? " + this.landPrices[landLevel] + "元", -1, true);
                                    landSubStep=1;
                                }

                                break;
                            case 1:
                                if (!messageShowing) {
                                    byte selected_index;
                                    // A CPU player always accepts.
                                    if (humanTurn) {
                                        selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                    }else{
                                        selected_index=0;
                                        
                                    }
                                    if (selected_index == -1 || selected_index == 1) {
                                        landStep = 100;
                                    }
                                    if (selected_index == 0) {
                                        this.houseCount[currentPlayer]++;
                                        playerMoney[currentPlayer] -= landPrices[this.landLevel];
                                        buildings[landBuilding][3] = this.currentPlayer;
                                        // Buying raises an unbuilt plot to level 1 so it shows as
                                        // a building.
                                        if(buildings[landBuilding][4]==0)  buildings[landBuilding][4]++;
                                        enqueue("恭喜你获得土地一块!", -1, true);
                                        landStep = 100;
                                    }
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch(landSubStep){
                            case 0:
                                if (playerMoney[currentPlayer] - landPrices[landLevel] < 0) {
                                    enqueue("你的钱不够升级!", -1, true);
                                    landStep = 100;
                                } else {
                                    enqueue("是否升级此地? " + this.landPrices[landLevel] + "元", -1, true);
                                    landSubStep=1;
                                }
                                break;
                            case 1:
                                if (!messageShowing) {
                                     byte selected_index;
                                    if (humanTurn) {
                                        selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                    }else{
                                        selected_index=0;
                                    }                                    
                                    if (selected_index == -1 || selected_index == 1) {
                                        landStep = 100;
                                    }
                                    if (selected_index == 0) {
                                        // Upgrading costs landPrices at the current level: going
                                        // from level 2 to 3 costs 600 at priceIndex 1.
                                        playerMoney[currentPlayer] -= landPrices[this.landLevel];
                                        buildings[landBuilding][4]++;
                                        landStep = 100;
                                    }
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch(landSubStep){
                            case 0:
                                // Rent is rentCache at the building's level, e.g. 400 at level 1
                                // with priceIndex 1.
                                enqueue("此地为" + this.heroNames[this.landOwner] + "所有,"
                                        + "请付" + rentCache[landLevel] + "元",
                                        -1, true);
                                landSubStep=1;
                                break;
                            case 1:
                                if (!messageShowing) {
                                    // A held card 8 cancels the rent: a CPU player uses it at
                                    // once, the local player is asked first.
                                    if (hasCard(currentPlayer, 8)) {
                                        if (humanTurn) {
                                            enqueue("是否使用免费卡?", -1, true);
                                            landSubStep=2;
                                        } else {
                                            useCard(currentPlayer, 8);
                                            landStep = 100;
                                        }
                                    } else {
                                        if (chargePlayer(currentPlayer, rentCache[landLevel], this.landOwner)) {
                                            addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                        }
                                        landStep = 100;
                                    }
                                }
                                break;
                            case 2:
                                if (!messageShowing) {
                                    byte selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                    if (selected_index == -1 || selected_index == 1) {
                                        if (chargePlayer(currentPlayer, rentCache[landLevel], this.landOwner)) {
                                            addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                        }
                                        landStep = 100;
                                    }
                                    if (selected_index == 0) {
                                        useCard(currentPlayer, 8);
                                        landStep = 100;
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;
            // Kind 21: unowned land is for sale at buyPrices, the owner pays nothing, and anyone
            // else pays according to the building type.
            case 21:
                switch (landStep) {
                    case 0:
                        if (this.landOwner < 0) {
                            landStep = 1;
                        } else if (this.landOwner == currentPlayer) {
                            landStep = 100;
                        } else {
                            landStep = 3;
                        }
                        break;
                    case 1:
                        switch(landSubStep){
                            case 0:
                                if (playerMoney[currentPlayer] - buyPrices[landLevel] < 0) {
                                    enqueue("你的钱不够!", -1, true);
                                    landStep = 100;
                                } else {
                                    enqueue("是否购买此地? " + this.buyPrices[landLevel] + "元", -1, true);
                                    landSubStep=1;
                                }
                                break;
                            case 1:
                                if (!messageShowing) {
                                                          byte selected_index;
                                    if (humanTurn) {
                                        selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                    }else{
                                        selected_index=0;
                                        
                                    }                                    
                                    if (selected_index == -1 || selected_index == 1) {
                                        landStep = 100;
                                    }
                                    if (selected_index == 0) {
                                        this.houseCount[currentPlayer]++;
                                        playerMoney[currentPlayer] -= buyPrices[this.landLevel];
                                        buildings[landBuilding][3] = this.currentPlayer;
                                        if(buildings[landBuilding][4]==0){
                                            buildings[landBuilding][4]++;
                                            // A newly built kind 21 building needs a type, chosen
                                            // in sub-step 2.
                                            enqueue("请选择建盖类型", -1, true);
                                            landSubStep=2;
                                        }else{
                                        landStep = 100;
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if (!messageShowing) {
                                     byte selected_index;
                                    if (humanTurn) {
                                        selected_index = showMenu(true, g, buildingTypes.length, buildingTypes, 2, 30, 50, true, false);
                                    }else{
                                        selected_index=(byte) ((Math.abs(random.nextInt())%buildingTypes.length));
                                    }
                                    // For the local player, showMenu returns -2 until a choice is
                                    // made, and this range check keeps the step waiting until
                                    // then.
                                    if(selected_index>=0&&selected_index<buildingTypes.length){
                                    buildings[landBuilding][5]=selected_index;
                                    landStep = 100;
                                    }
                                }
                                break;
                        }
                        break;
                    case 2:
                        landStep = 100;
                        break;
                    case 3:
                        // Type 0 keeps the visitor 1 to 6 days and charges days times dailyRent;
                        // type 1 draws a multiplier of 1 to 6 and charges multiplier times
                        // dailyRent. Example: level 1 at priceIndex 1 with 4 days costs 4 * 800 =
                        // 3200.
                        switch (buildings[landBuilding][5]) {
                            case 0:
                                switch(landSubStep){
                                    case 0:
                                        this.stayDays=(byte) ((Math.abs(random.nextInt())%6+1));
                                        enqueue(this.heroNames[this.landOwner]
                                                + "的" + this.buildingTypes[0] + "进来休息"
                                                + this.stayDays + "天"
                                                , -1, true);
                                        enqueue("付给" + this.heroNames[this.landOwner] + this.stayDays*this.dailyRent[landLevel]+ "元", -1, true);
                                        landSubStep=1;
                                        break;
                                    case 1:
                                        if (!messageShowing) {
                                            if (hasCard(currentPlayer, 8)) {
                                                if (humanTurn) {
                                                    enqueue("是否使用免费卡?", -1, true);
                                                    landSubStep=2;
                                                }else{
                                            useCard(currentPlayer, 8);
                                            landStep = 100;
                                            }
                                            } else {
                                        
                                                if(chargePlayer(currentPlayer, this.dailyRent[landLevel]*this.stayDays, landOwner)){
                                                addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }else{
                                                    // A visitor who can pay is held in the hotel (status
                                                    // 3) for stayDays; one made bankrupt by the charge
                                                    // is not.
                                                    this.actors[currentPlayer][8]=this.stayDays;
                                                    this.actors[currentPlayer][7]=3;
                                                 
                                                    }
                                                landStep = 100;
                                                
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (!messageShowing) {
                                            byte selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                            if (selected_index==-1 || selected_index==1) {
                                    if(chargePlayer(currentPlayer, this.dailyRent[landLevel]*this.stayDays, landOwner)){
                                                addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }else{
                                                    this.actors[currentPlayer][8]=this.stayDays;
                                                    this.actors[currentPlayer][7]=3;
                                                 
                                                    }
                                    landStep = 100;
                                            }
                                            if (selected_index==0) {

                                            useCard(currentPlayer, 8);
                                            landStep = 100;
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch(landSubStep){
                                    case 0:
                                        this.multiplier=Math.abs(random.nextInt())%6+1;
                                        enqueue(this.heroNames[this.landOwner]
                                                + "的" + this.buildingTypes[1] + "你的消费倍数为" + this.multiplier+",付给"+this.heroNames[this.landOwner]+this.multiplier*this.dailyRent[landLevel]+"元"
                                                , -1, true);
                                        landSubStep=1;
                                        break;
                                    case 1:
                                        if (!messageShowing) {
                                            if (hasCard(currentPlayer, 8)) {
                                                if (humanTurn) {
                                                    enqueue("是否使用免费卡?", -1, true);
                                                    landSubStep=2;
                                                }else{
                                            useCard(currentPlayer, 8);
                                            landStep = 100;
                                                }
                                            } else {
                                                
                                                if (chargePlayer(currentPlayer, this.dailyRent[landLevel]*this.multiplier, landOwner)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                landStep = 100;
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (!messageShowing) {
                                            byte selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                            if (selected_index==-1 || selected_index==1) {
                                                if (chargePlayer(currentPlayer, this.dailyRent[landLevel]*this.multiplier, landOwner)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                landStep = 100;
                                            }
                                            if (selected_index==0) {
                                            useCard(currentPlayer, 8);
                                            landStep = 100;
                                            }
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
                break;
        }
        // Cleanup waits until messageShowing clears, so the last queued message is shown before the turn
        // state is reset. landStep -1 makes the next call start a new event.
        if ((landStep == 100) && !messageShowing) {
            landStep = -1;
            landSubStep=0;
            landOwner = -1;
            landLevel = 0;
            landBuilding = -1;
            this.landCell = -1;
            endTurn();
            multiplier=0;
        }
    }

    /** 扣除玩家的钱并付给收款人，玩家破产时返回true */
    boolean chargePlayer(int payer, long amount, int payee) {
        // The payer gives at most what it has, and the payee, if a valid id, gets only what was
        // actually paid. Example: owing 2000 while holding 1500 pays 1500 and goes bankrupt.
        long paid = amount;
        if (playerMoney[payer] <= paid) {
            paid = playerMoney[payer];
        }
        playerMoney[payer] -= paid;
        if (payee >= 0 && payee < 4) {
            playerMoney[payee] += paid;
        }
        // Reaching exactly 0 counts as bankrupt too. A bankrupt player leaves play, and all its
        // buildings become unowned while keeping their levels.
        if (playerMoney[payer] <= 0) {
            playerMoney[payer] = 0;
            playerAlive[payer] = false;
            activePlayers--;
            setPlayerOnCell(false, (byte) payer, this.currentCell);
            for (int i = 0; i < this.buildings.length; i++) {
                if (this.buildings[i][3] == payer) {
                    this.buildings[i][3] = -1;
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Runs one step of card play per call, keyed on turnPhase. State 0 lists the hand, 1 picks a
     * card, 2 carries out the chosen card, 70 applies card 2's area effect, 80 pauses briefly, and
     * 100 resets. A card's count drops only when its action completes. Backing out returns to
     * state 0 or 1 with the card kept.
     */
    void runCardPlay(Graphics g){
            switch(turnPhase) {
                case 0:
                    cardSubStep=0;
                    cardVictim=-1;
                    fillCardList(currentPlayer);
                    // With no cards the method goes straight to state 100, which resets once messageShowing
                    // clears. Each label reads as the card name, a multiplication sign and the
                    // count.
                    if (cardCount > 0) {
                        for (int i = 0; i < cardCount; i++) {
                            cardLabels[i] = (new StringBuffer()).append(cardNames[cardIndexes[i]])
                                    .append(" \u00d7 ").append(
                                            cardCounts[currentPlayer][cardIndexes[i]])
                                    .toString();
                        }

                        turnPhase = 1;
                    } else {
                        enqueue("\u65e0\u53ef\u7528\u5361\u7247!", -1, true);
                        turnPhase = 100;
                    }
                    break;
                case 1: {
                    if(messageShowing)
                        break;
                    // The hand is listed at (10,40), four rows at a time; cancel leads to state
                    // 100 with nothing spent.
                    byte selected = showMenu(true, g, cardCount, cardLabels, 4, 10, 40, true, true);
                    if (selected == -1) {
                        turnPhase = 100;
                        break;
                    }
                    if (selected >= 0) {
                        cardPlayer = currentPlayer;
                        playedCard = cardIndexes[selected];
                        turnPhase = 2;
                        // cardLines[type][0] is indexed by the player who plays the card.
                        // cardLines[type][1] is indexed by each affected player.
                        enqueue(cardLines[playedCard][0][cardPlayer], cardPlayer, true);
                    }
                    break;
                }
                case 2:
                    if (messageShowing)
                        break;
                    switch (playedCard) {
                        // Card 2, the bomb: the player moves the cursor and confirms a target;
                        // cancel goes back to the list.
                        case 2:
                            // While cursorMode is negative, this only requests setMode(0) and
                            // waits. The cell choice starts once cursorMode is no longer negative.
                            if (cursorMode < 0) {
                                setMode(0);
                                break;
                            }
                            switch (stepCursor()) {
                                default:
                                    break;

                                case 0:
                                    turnPhase = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    turnPhase = 70;
                                    cardCounts[cardPlayer][playedCard]--;
                                    // Card 2 is spent here, before its effect runs in state 70.
                                    // The effect sits 16 units per cell from the base: cursorCol 7
                                    // with viewCol 2 gives (7-2-2+1)*16 = 64, and cursorRow 6 with
                                    // viewRow 3 gives (6-3-1)*16 = 32.
                                    addEffect(playedCard, (cursorCol - viewCol - 2 + 1) * 16, (cursorRow - viewRow - 1) * 16);
                                    break;
                            }
                            break;

                        // Card 3 places a mine marker on the confirmed cell; a refused cell keeps
                        // the cursor active for another try.
                        case 3:
                            if (cursorMode < 0) {
                                setMode(0);
                                break;
                            }
                            switch (stepCursor()) {
                                default:
                                    break;

                                case 0:
                                    turnPhase = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    if (placeCellEvent(cellGrid[cursorRow * mapWidth + cursorCol], playedCard)) {
                                        turnPhase = 100;
                                        cardCounts[cardPlayer][playedCard]--;
                                    } else {
                                        enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此添加").toString(), -1, true);
                                    }

                                    break;
                            }
                            break;

                        // Card 0 places a barrier marker the same way.
                        case 0:
                            if (cursorMode < 0) {
                                setMode(0);
                                break;
                            }
                            switch (stepCursor()) {
                                default:
                                    break;

                                case 0:
                                    turnPhase = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    if (placeCellEvent(cellGrid[cursorRow * mapWidth + cursorCol], playedCard)) {
                                        turnPhase = 100;
                                        cardCounts[cardPlayer][playedCard]--;
                                    } else {
                                        enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此添加").toString(), -1, true);
                                    }

                                    break;
                            }
                            break;

                        // Card 6 sends the walker 7 cells ahead, clearing any marker it reaches,
                        // then pauses in state 80.
                        case 6:
                            if (cursorMode < 0) {
                                setMode(1);
                                break;
                            }
                            switch (advance()) {
                                default:
                                    break;

                                case 0:
                                    cellData[currentCell][4] = -1;
                                    break;

                                case 1:
                                    cellData[currentCell][4] = -1;
                                    turnPhase = 80;
                                    cardCounts[cardPlayer][playedCard]--;
                                    break;
                            }
                            break;

                        case 4:
                            // Card 4 has no target, so it is spent at once with stepsLeft 0. It
                            // returns to state 1 with cardPlayer and playedCard cleared here,
                            // without passing through state 100.
                            menuState = 3;
                            turnPhase = 1;
                            stepsLeft = 0;
                            cardCounts[cardPlayer][playedCard]--;
                            cardPlayer = -1;
                            playedCard = -1;
                            break;

                        case 1: {
                            // Card 1 lets the player pick the roll; cancel returns to the list.
                            byte face = showMenu(true, g, diceFaces.length, diceFaces, 4, 30, 50, true, true);
                            if (face == -1) {
                                turnPhase = 1;
                            }
                            if (face >= 0 && face < diceFaces.length) {
                                menuState = 3;
                                turnPhase = 1;
                                // stepsLeft holds the face index plus 1, so it never equals the 0 that
                                // card 4 sets. Picking the third face (index 2) gives 3.
                                stepsLeft = (byte) (face + 1);
                                cardCounts[cardPlayer][playedCard]--;
                                cardPlayer = -1;
                                playedCard = -1;
                            }
                            break;
                        }

                        // Card 5 reverses the direction of every normal-status player on the
                        // chosen cell, the player's own included.
                        case 5:
                            if (cursorMode < 0) {
                                setMode(0);
                                break;
                            }
                            switch (stepCursor()) {
                                default:
                                    break;

                                case 0:
                                    turnPhase = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    boolean anyHit = false;
                                    if (cellGrid[cursorRow * mapWidth + cursorCol] >= 0 && cellGrid[cursorRow * mapWidth + cursorCol] < cellData.length) {
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 1) == 1 && actors[0][7] == 0) {
                                            turnAround(0);
                                            enqueue(cardLines[playedCard][1][0], 0, true);
                                            anyHit = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 2) == 2 && actors[1][7] == 0) {
                                            turnAround(1);
                                            enqueue(cardLines[playedCard][1][1], 1, true);
                                            anyHit = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 4) == 4 && actors[2][7] == 0) {
                                            turnAround(2);
                                            enqueue(cardLines[playedCard][1][2], 2, true);
                                            anyHit = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 8) == 8 && actors[3][7] == 0) {
                                            turnAround(3);
                                            enqueue(cardLines[playedCard][1][3], 3, true);
                                            anyHit = true;
                                        }
                                    }
                                    // The card is spent only if at least one player was affected.
                                    // Otherwise turnPhase stays 2 and the cell choice goes on.
                                    if (true == anyHit) {
                                        turnPhase = 100;
                                        cardCounts[cardPlayer][playedCard]--;
                                    } else {
                                        enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                                    }
                                    break;
                            }
                            break;

                        // Card 7 charges every other normal-status player on the chosen cell a
                        // fifth of their money.
                        case 7:
                            if (cursorMode < 0) {
                                setMode(0);
                                break;
                            }
                            switch (stepCursor()) {
                                default:
                                    break;

                                case 0:
                                    turnPhase = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    boolean anyHit = false;
                                    if (cellGrid[cursorRow * mapWidth + cursorCol] >= 0 && cellGrid[cursorRow * mapWidth + cursorCol] < cellData.length) {
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 1) == 1 && actors[0][7] == 0 && currentPlayer != 0) {
                                            enqueue((new StringBuffer()).append("\u6536\u53d6").append(heroNames[0]).append(playerMoney[0] / 5L).append("\u5143").toString(), -1, true);
                                            if (hasCard(0, 8)) {
                                                enqueue("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                                                useCard(0, 8);
                                            } else {
                                                // The money goes to currentPlayer, which state 1
                                                // copied into cardPlayer. Effect 99 is shown at the
                                                // screen centre only when chargePlayer returns true.
                                                if (chargePlayer(0, playerMoney[0] / 5L, currentPlayer)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                enqueue(cardLines[playedCard][1][0], 0, true);
                                            }
                                            anyHit = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 2) == 2 && actors[1][7] == 0 && currentPlayer != 1) {
                                            enqueue((new StringBuffer()).append("\u6536\u53d6").append(heroNames[1]).append(playerMoney[1] / 5L).append("\u5143").toString(), -1, true);
                                            if (hasCard(1, 8)) {
                                                enqueue("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                                                useCard(1, 8);
                                            } else {
                                                if (chargePlayer(1, playerMoney[1] / 5L, currentPlayer)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                enqueue(cardLines[playedCard][1][1], 1, true);
                                            }
                                            anyHit = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 4) == 4 && actors[2][7] == 0 && currentPlayer != 2) {
                                            enqueue((new StringBuffer()).append("\u6536\u53d6").append(heroNames[2]).append(playerMoney[2] / 5L).append("\u5143").toString(), -1, true);
                                            if (hasCard(2, 8)) {
                                                enqueue("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                                                useCard(2, 8);
                                            } else {
                                                if (chargePlayer(2, playerMoney[2] / 5L, currentPlayer)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                enqueue(cardLines[playedCard][1][2], 2, true);
                                            }
                                            anyHit = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 8) == 8 && actors[3][7] == 0 && currentPlayer != 3) {
                                            enqueue((new StringBuffer()).append("\u6536\u53d6").append(heroNames[3]).append(playerMoney[3] / 5L).append("\u5143").toString(), -1, true);
                                            if (hasCard(3, 8)) {
                                                enqueue("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                                                useCard(3, 8);
                                            } else {
                                                if (chargePlayer(3, playerMoney[3] / 5L, currentPlayer)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                enqueue(cardLines[playedCard][1][3], 3, true);
                                            }
                                            anyHit = true;
                                        }
                                    }
                                    if (true == anyHit) {
                                        turnPhase = 100;
                                        cardCounts[cardPlayer][playedCard]--;
                                    } else {
                                        enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                                    }
                                    break;
                            }
                            break;

                        // Card 8 only acts as a pass when rent is due, so playing it from the list
                        // is refused.
                        case 8:
                            enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                            turnPhase = 1;
                            break;

                        // Card 9 takes one card from the first other player on the chosen cell:
                        // sub-step 0 picks the cell, sub-step 1 shows that player's hand to choose
                        // from.
                        case 9:
                            if (messageShowing) {
                                break;
                            }
                            if (cursorMode < 0) {
                                setMode(0);
                                break;
                            }
                            switch (cardSubStep) {
                                case 0:
                                    switch (stepCursor()) {
                                        default:
                                            break;

                                        case 0:
                                            turnPhase = 1;
                                            setMode(-1);
                                            break;

                                        case 1:
                                            markPlayersOnCell(cursorCol, cursorRow);
                                            if (false == playersOnCell[0]) {
                                                enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                                                break;
                                            }
                                            byte slot = 1;
                                            // take cards from the first other player found on the cell
                                            for (; slot < playersOnCell.length; slot++) {
                                                // Entry i of playersOnCell stands for player i-1, and
                                                // the current player is skipped. The break leaves
                                                // the loop with slot below playersOnCell.length, which
                                                // the check after the loop relies on.
                                                if (playersOnCell[slot] && currentPlayer != slot - 1) {
                                                    fillCardList(slot - 1);
                                                    if (cardCount > 0) {
                                                        for (int i = 0; i < cardCount; i++) {
                                                            cardLabels[i] = (new StringBuffer()).append(cardNames[cardIndexes[i]])
                                                                    .append(" \u00d7 ").append(
                                                                            cardCounts[slot - 1][cardIndexes[i]])
                                                                    .toString();
                                                        }
                                                        cardSubStep = 1;
                                                        cardVictim = (byte) (slot - 1);
                                                    } else {
                                                        enqueue((new StringBuffer()).append(heroNames[slot - 1]).append("没有卡片!").toString(), -1, true);
                                                        setMode(-1);
                                                        // The other player has no cards. Card 9 is kept, and
                                                        // state 0 rebuilds the current player's hand, which
                                                        // fillCardList just overwrote.
                                                        turnPhase = 0;
                                                    }
                                                    break;
                                                }
                                            }
                                            if (slot == playersOnCell.length) {
                                                enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                                            }
                                            break;
                                    }
                                    break;

                                case 1: {
                                    byte picked = showMenu(true, g, cardCount, cardLabels, 4, 45, 58, true, true);
                                    if (picked == -1) {
                                        // Cancel goes to state 0, not state 1, because cardIndexes
                                        // and cardLabels now hold the other player's hand. State 0
                                        // rebuilds them for the current player and resets
                                        // cardSubStep and cardVictim. The card 9 is not spent.
                                        turnPhase = 0;
                                        setMode(-1);
                                        break;
                                    }
                                    if (picked >= 0) {
                                        // The played card 9 is removed first, then the picked type
                                        // moves from cardVictim to the player. If the pick is
                                        // itself a card 9, the player's count of that card ends
                                        // where it started.
                                        removeCard(cardPlayer, playedCard);
                                        addCard(cardPlayer, cardIndexes[picked]);
                                        removeCard(cardVictim, cardIndexes[picked]);
                                        enqueue(cardLines[playedCard][1][cardVictim], cardVictim, true);
                                        turnPhase = 100;
                                    }
                                    break;
                                }
                            }
                            break;

                        case 10:
                            if (messageShowing) {
                                break;
                            }
                            switch (cardSubStep) {
                                case 0:
                                    // Card 10 acts on currentCell, not on the cursor. Only cell
                                    // kinds 0 to 2 with a valid building index in field 5 qualify.
                                    // Every refusal returns to the card menu with the card kept.
                                    switch (cellData[currentCell][3]) {
                                        case 0:
                                        case 1:
                                        case 2:
                                            byte building = cellData[currentCell][5];
                                            if (building < 0 || building >= buildings.length) {
                                                enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                                                turnPhase = 1;
                                                break;
                                            }
                                            if (buildings[building][3] == cardPlayer) {
                                                enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                                                turnPhase = 1;
                                                break;
                                            }
                                            if (buildings[building][0] == 20) {
                                                if (buildings[building][3] == -1) {
                                                    buildings[building][3] = cardPlayer;
                                                    houseCount[cardPlayer]++;
                                                    if (buildings[building][4] == 0) {
                                                        buildings[building][4]++;
                                                    }
                                                    removeCard(cardPlayer, playedCard);
                                                    turnPhase = 100;
                                                } else {
                                                    houseCount[buildings[building][3]]--;
                                                    buildings[building][3] = cardPlayer;
                                                    houseCount[cardPlayer]++;
                                                    removeCard(cardPlayer, playedCard);
                                                    turnPhase = 100;
                                                }
                                                break;
                                            }
                                            if (buildings[building][0] == 21) {
                                                // An owned kind 21 simply changes hands. An unowned
                                                // one needs a type chosen first, in cardSubStep 1.
                                                if (buildings[building][3] >= 0) {
                                                    houseCount[buildings[building][3]]--;
                                                    buildings[building][3] = cardPlayer;
                                                    houseCount[cardPlayer]++;
                                                    removeCard(cardPlayer, playedCard);
                                                    turnPhase = 100;
                                                    break;
                                                }
                                                enqueue("\u8bf7\u9009\u62e9\u5efa\u76d6\u7c7b\u578b", -1, true);
                                                cardSubStep = 1;
                                            } else {
                                                enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                                                turnPhase = 1;
                                            }
                                            break;

                                        default:
                                            enqueue((new StringBuffer()).append(cardNames[playedCard]).append("不能在此使用").toString(), -1, true);
                                            turnPhase = 1;
                                            break;
                                    }
                                    break;

                                case 1:
                                    if (!messageShowing) {
                                        byte building = cellData[currentCell][5];
                                        byte buildingType;
                                        // With humanTurn set the player picks the type. Otherwise
                                        // it is drawn at random.
                                        if (humanTurn) {
                                            buildingType = showMenu(true, g, buildingTypes.length, buildingTypes, 2, 30, 50, true, false);
                                        } else {
                                            buildingType = (byte) (Math.abs(random.nextInt()) % buildingTypes.length);
                                        }
                                        if (buildingType >= 0 && buildingType < buildingTypes.length) {
                                            buildings[building][5] = buildingType;
                                            buildings[building][3] = cardPlayer;
                                            if (buildings[building][4] == 0) {
                                                ++buildings[building][4];
                                            }
                                            houseCount[cardPlayer]++;
                                            removeCard(cardPlayer, playedCard);
                                            turnPhase = 100;
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                    break;

                // State 70 waits for the falling bomb and its explosion to finish before applying
                // the area damage, then pauses in state 80.
                case 70:
                    if (messageShowing || animating) {
                        break;
                    }
                    turnPhase = 80;

                    byte cardType = playedCard;
                    switch (cardType) {
                        case 2:
                            // walk a 3x3 diamond of cells around the cursor
                            int startCol = cursorCol;
                            // The nine cells around the cursor (c, r) in the diagonal grid are (c,
                            // r-2), (c+2, r-1), (c+4, r), (c-2, r-1), (c, r), (c+2, r+1), (c-4,
                            // r), (c-2, r+1) and (c, r+2).
                            int startRow = cursorRow - 2;
                            for (int l2 = 0; l2 < 3; l2 += 1) {
                                int col = startCol;
                                int row = startRow;
                                for (int k4 = 0; k4 < 3; k4 += 1) {
                                    if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
                                        // A road cell loses its marker, and each normal-status
                                        // player on it is sent to hospital for 3 days.
                                        if (cellGrid[row * mapWidth + col] >= 0 && cellGrid[row * mapWidth + col] < cellData.length) {
                                            cellData[cellGrid[row * mapWidth + col]][4] = -1;
                                            if ((cellData[cellGrid[row * mapWidth + col]][9] & 1) == 1 && actors[0][7] == 0) {
                                                setPlayerOnCell(false, (byte) 0, cellGrid[row * mapWidth + col]);
                                                actors[0][7] = 1;
                                                actors[0][8] = 3;
                                                placeActor((byte) 0, hospitalCell);
                                                enqueue(cardLines[cardType][1][0], 0, true);
                                            }
                                            if ((cellData[cellGrid[row * mapWidth + col]][9] & 2) == 2 && actors[1][7] == 0) {
                                                setPlayerOnCell(false, (byte) 1, cellGrid[row * mapWidth + col]);
                                                actors[1][7] = 1;
                                                actors[1][8] = 3;
                                                placeActor((byte) 1, hospitalCell);
                                                enqueue(cardLines[cardType][1][1], 1, true);
                                            }
                                            if ((cellData[cellGrid[row * mapWidth + col]][9] & 4) == 4 && actors[2][7] == 0) {
                                                setPlayerOnCell(false, (byte) 2, cellGrid[row * mapWidth + col]);
                                                actors[2][7] = 1;
                                                actors[2][8] = 3;
                                                placeActor((byte) 2, hospitalCell);
                                                enqueue(cardLines[cardType][1][2], 2, true);
                                            }
                                            if ((cellData[cellGrid[row * mapWidth + col]][9] & 8) == 8 && actors[3][7] == 0) {
                                                setPlayerOnCell(false, (byte) 3, cellGrid[row * mapWidth + col]);
                                                actors[3][7] = 1;
                                                actors[3][8] = 3;
                                                placeActor((byte) 3, hospitalCell);
                                                enqueue(cardLines[cardType][1][3], 3, true);
                                            }
                                        } else if (cellIndexMap[row * mapWidth + col] >= 0 && cellIndexMap[row * mapWidth + col] < buildings.length && (buildings[cellIndexMap[row * mapWidth + col]][0] == 20 || buildings[cellIndexMap[row * mapWidth + col]][0] == 21) && buildings[cellIndexMap[row * mapWidth + col]][4] > 0) {
                                            // A building cell drops one level; at level 0 its
                                            // owner loses it, and a kind 21 building loses its
                                            // type too.
                                            buildings[cellIndexMap[row * mapWidth + col]][4]--;
                                            if (buildings[cellIndexMap[row * mapWidth + col]][4] == 0) {
                                                if (buildings[cellIndexMap[row * mapWidth + col]][3] >= 0) houseCount[buildings[cellIndexMap[row * mapWidth + col]][3]]--;
                                                if (buildings[cellIndexMap[row * mapWidth + col]][0] == 20) {
                                                    buildings[cellIndexMap[row * mapWidth + col]][3] = -1;
                                                }
                                                if (buildings[cellIndexMap[row * mapWidth + col]][0] == 21) {
                                                    buildings[cellIndexMap[row * mapWidth + col]][3] = -1;
                                                    buildings[cellIndexMap[row * mapWidth + col]][5] = -1;
                                                }
                                            }
                                        }
                                    }
                                    col += 2;
                                    row++;
                                }

                                startRow++;
                                startCol -= 2;
                            }

                            break;

                        default:
                            break;
                    }
                    break;

                case 80:
                    tickCount++;
                    // The && binds tighter than ||. The wait ends after more than 10 calls once
                    // messageShowing is clear, or at once on any key, even while a message shows. Resetting keyCode to
                    // NO_KEY keeps the same press from ending the next wait too.
                    if (!messageShowing && tickCount > 10 || keyCode != NO_KEY) {
                        turnPhase = 100;
                        tickCount = 0;
                        if (keyCode != NO_KEY)
                            keyCode = NO_KEY;
                    }
                    break;

                case 100:
                    // Waits for messageShowing to clear, drops the chosen card and restarts at state 0,
                    // which rebuilds the hand.
                    if (!messageShowing) {
                        setMode(-1);
                        cardPlayer = -1;
                        playedCard = -1;
                        // menuState 0 returns to the turn menu, so the player may play another
                        // card or roll.
                        menuState = 0;
                        turnPhase = 0;
                    }
                    break;

            }
    }

    void turnAround(int player) {
        if (player < 0 || player >= 4) {
            logLine("error in turnaround(int)");
            return;
        }
        // |x - 1| swaps 0 and 1 (a 2 would become 1). Field 4 is then taken from field 7 or field
        // 8 of the cell held in actors[player][0], depending on the new value.
        actors[player][1] = (byte) Math.abs(actors[player][1] - 1);
        if (actors[player][1] == 0)
            actors[player][4] = cellData[actors[player][0]][7];
        else
            actors[player][4] = cellData[actors[player][0]][8];
    }

    boolean hasCard(int player, int cardType) {
        // Returns false for an id or a type outside the arrays.
        if (player < 0 || player >= 4 || cardType < 0 || cardType >= cardCounts[player].length)
            return false;
        if (cardCounts[player][cardType] > 0)
            return true;
        return false;
    }

    void useCard(int player, int cardType) {
        // The holder's line for that card is shown only when a card was actually removed.
        if (removeCard(player, cardType))
            enqueue(cardLines[cardType][0][player], player, true);
    }

    void markPlayersOnCell(int col, int row) {
        // All entries are cleared first, so a cell off the map or off the road reports nobody.
        int l = 0;
        for (; l < playersOnCell.length; l += 1)
            playersOnCell[l] = false;

        if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight)
            return;
        int gridIndex = row * mapWidth + col;
        if (cellGrid[gridIndex] >= 0 && cellGrid[gridIndex] < cellData.length) {
            // Only players in normal status (slot 7 is 0) are counted, so players in hospital,
            // jail or a hotel cannot be targeted.
            if ((cellData[cellGrid[gridIndex]][9] & 1) == 1 && actors[0][7] == 0)
                playersOnCell[0] = playersOnCell[1] = true;
            if ((cellData[cellGrid[gridIndex]][9] & 2) == 2 && actors[1][7] == 0)
                playersOnCell[0] = playersOnCell[2] = true;
            if ((cellData[cellGrid[gridIndex]][9] & 4) == 4 && actors[2][7] == 0)
                playersOnCell[0] = playersOnCell[3] = true;
            if ((cellData[cellGrid[gridIndex]][9] & 8) == 8 && actors[3][7] == 0)
                playersOnCell[0] = playersOnCell[4] = true;
        }
    }

    byte stepCursor() {
        // Returns -1 while sliding or with no decision key, 1 on confirm (5 or the left soft key)
        // and 0 on cancel (the right soft key).
        int result = -1;

        if (cursorPhase == 0) {
            // slide the view a quarter step in the current direction
            stepFrame++;

            switch (direction) {

                case 1:
                    adjustY += 4;
                    adjustX -= 8;
                    break;


                case 2:
                    adjustY -= 4;
                    adjustX += 8;
                    break;
                case 3:
                    adjustX += 8;

                    adjustY += 4;
                    break;

                case 4:
                    adjustX -= 8;
                    adjustY -= 4;
                    break;
            }//end switch

            if (stepFrame >= 4) {
                cursorPhase = 1;
                stepFrame = 0;
                adjustX = 0;
                adjustY = 0;

                updateScrollLock();

                switch (direction) {

                    case 1:

                        // Bit 1 of scrollLock pins viewRow and bit 0 pins viewCol. The cursor still moves,
                        // so the view stays put while the cursor walks.
                        if ((scrollLock & 0x2) == 0) {
                            viewRow++;
                        } //y方向座標（上下方向）
                        if ((scrollLock & 0x1) == 0) {
                            viewCol -= 2;
                        }//x方向座標（左右方向）
                        cursorRow++;
                        cursorCol -= 2;
                        break;


                    case 2:

                        if ((scrollLock & 0x2) == 0) {
                            viewRow--;
                        }
                        if ((scrollLock & 0x1) == 0) {
                            viewCol += 2;
                        }

                        cursorRow--;
                        cursorCol += 2;
                        break;
                    case 3:

                        if ((scrollLock & 0x2) == 0) {
                            viewRow++;
                        }
                        if ((scrollLock & 0x1) == 0) {
                            viewCol += 2;
                        }
                        cursorRow++;
                        cursorCol += 2;

                        break;

                    case 4:

                        if ((scrollLock & 0x2) == 0) {
                            viewRow--;
                        }
                        if ((scrollLock & 0x1) == 0) {
                            viewCol -= 2;
                        }
                        cursorRow--;
                        cursorCol -= 2;
                        break;
                }//end switch
            }//end slide
        }
        if (cursorPhase == 1) {
            // A direction key starts a step only if isCursorInBounds accepts the cell it leads to,
            // and the direction is updated either way. Direction keys are not consumed, so a held
            // key keeps stepping until keyReleased clears it.
            switch (keyCode) {

                case KEY_SOFT_LEFT:
                case KEY_NUM5:

                    result = 1;
                    // NO_KEY matches no case, so the same key press is not acted on again on the
                    // next call.
                    keyCode = NO_KEY;
                    break;
                case KEY_SOFT_RIGHT:

                    result = 0;
                    keyCode = NO_KEY;
                    break;
                case KEY_RIGHT:

                    if (isCursorInBounds(cursorCol + 2, cursorRow + 1)) {
                        cursorPhase = 0;
                    }
                    direction = 3;
                    break;
                case KEY_LEFT:

                    if (isCursorInBounds(cursorCol - 2, cursorRow - 1)) {
                        cursorPhase = 0;
                    }
                    direction = 4;
                    break;
                case KEY_DOWN:

                    if (isCursorInBounds(cursorCol - 2, cursorRow + 1)) {
                        cursorPhase = 0;
                    }
                    direction = 1;
                    break;
                case KEY_UP:

                    if (isCursorInBounds(cursorCol + 2, cursorRow - 1)) {
                        cursorPhase = 0;
                    }
                    direction = 2;
                    break;
            }//end switch
        }//end control

        return (byte) result;
    }

    /**
     * The cursor spans two columns, so col + 1 must also be inside. In this mode it is held to the
     * visible window. For example, viewCol 4 allows col 7 up to col + 1 < 6 + tileCols.
     */
    boolean isCursorInBounds(int col, int row) {
        //选择位置
        if ((cursorInView && cursorMode == 0)
                && (cardPlayer >= 0)) { // keep the cursor inside the visible area
            return
                    ((col) >= viewCol + 3)
                    && ((col + 1) < viewCol + 2 + tileCols)
                    && (row >= viewRow + 2 && row < viewRow + 1 + tileHeight);
        } else {
            // Otherwise the cursor may go anywhere from column 1 and row 1 up to the map's edges.
            return
                    col >= 1
                    && (col + 1) < mapWidth
                    && row >= 1 && row < mapHeight;
        }
    }

    void addEffect(byte effectType, int x, int y) {
        // Takes the first free of the 20 slots; when all are busy the new effect is dropped.
        for (int n = 0; n < 20; n++) {
            if (effectActive[n]) {
                continue;
            }

            animating = true;
            effectActive[n] = true;
            this.effectType[n] = effectType;
            effectStage[n] = 0;

            startX[n] = x;
            startY[n] = y;
            curX[n] = startX[n];
            curY[n] = startY[n];
            effectAge[n] = 0;
            break;
        }
    }

    void updateAndPaintEffects(Graphics g) {
        updateEffects();
        drawEffects(g);
    }

    void updateEffects() {
        // animating is recomputed from the active slots each frame.
        animating = false;
        for (int n = 0; n < 20; n++) {
            if (!effectActive[n]) {
                continue;
            }

            animating = true;

            switch (effectType[n]) {
                // Type 100 stays where it was placed; drawEffects ends it after its last image.
                case 100://爆破
                    switch (effectStage[n]) {
                        case 0://初始化
                            curX[n] = startX[n];
                            curY[n] = startY[n];
                            effectStage[n] = 1;
                            break;
                    }
                    break;
                case 99://骰子
                    // Type 99 starts above the screen at -30 and falls 20 pixels a frame to
                    // startY, then stays until age 20; case 0 runs on into case 1.
                    switch (effectStage[n]) {
                        case 0://初始化
                            curX[n] = screenWidth >> 1;
                            curY[n] = -30;
                            effectStage[n] = 1;
                        case 1://从上往下进入画面
                            curY[n] += 20;
                            if (curY[n] >= startY[n]) {
                                effectStage[n] = 2;
                                curY[n] = startY[n];
                                effectAge[n] = 0;
                            }
                            break;
                        case 2:
                            if (effectAge[n] >= 20) {
                                effectActive[n] = false;
                            }
                            break;
                    }
                    break;
                case 101://龙卷风
                    // Type 101 drifts right one pixel a frame and ends at age 12.
                    switch (effectStage[n]) {
                        case 0://初始化
                            curX[n] = startX[n];
                            curY[n] = startY[n];
                            effectStage[n] = 1;
                            break;
                        case 1:
                            curX[n] += 1;
                            if (effectAge[n] >= 12) {
                                effectActive[n] = false;
                            }
                            break;
                    }
                    break;
                case 80:
                    // Type 80 rises 3 pixels a frame and ends after 30 pixels, which is 10 frames.
                    switch (effectStage[n]) {
                        case 0:
                            curY[n] -= 3;
                            if (Math.abs(startY[n] - curY[n]) >= 30) {
                                effectActive[n] = false;
                            }
                            break;
                    }
                    break;
                case 2:
                    // Type 2 falls from -20 at 20 pixels a frame; on reaching startY it ends and
                    // starts an explosion (type 100) at the same point.
                    switch (effectStage[n]) {
                        case 0://初始化
                            curX[n] = startX[n];
                            curY[n] = -20;
                            effectStage[n] = 1;
                        case 1:
                            curY[n] += 20;
                            if (curY[n] >= startY[n]) {
                                effectActive[n] = false;
                                addEffect((byte) 100, startX[n], startY[n]);
                            }
                            break;
                    }
                    break;
            }
        }
    }

    void drawEffects(Graphics g) {
        // Every active slot is drawn according to its type and then ages by one, so effectAge
        // counts drawn frames.
        if (animating) {//有效果正在实行中
            for (int n = 0; n < 20; n++) {
                if (!effectActive[n]) {
                    continue;
                }
                switch (effectType[n]) {
                    case 100:
                        // Each image shows for two ages: with four images, ages 0 and 1 draw image
                        // 0 and ages 6 and 7 draw image 3. The slot frees once age 7 has been drawn.
                        g.drawImage(boomImages[effectAge[n] % (boomImages.length << 1)
                                        >> 1
                                ],
                                curX[n], curY[n], Graphics.VCENTER | Graphics.HCENTER);
                        if (effectAge[n] >= (boomImages.length << 1) - 1) {
                            effectActive[n] = false;
                        }
                        break;
                    case 99:
                        g.drawImage(dieImage,
                                curX[n],
                                curY[n],
                                Graphics.VCENTER | Graphics.HCENTER);
                        break;
                    case 101://龙卷风
                        // Type 101 shows frame effectAge of a strip of 151-pixel frames through a
                        // 151 by 107 window.
                        g.setClip(curX[n], curY[n], 151, 107);
                        g.drawImage(windImage,
                                curX[n] - 151 * effectAge[n],
                                curY[n],
                                Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);

                        break;
                    case 70:
                        // Ages 0 to 7 show images 0 to 3, two frames each, then 2, 1, 0 for two
                        // frames each. starImages needs at least four images.
                        int frame = effectAge[n] % 8;
                        if (effectAge[n] < 8) {
                            g.drawImage(starImages[frame / 2],
                                    curX[n], curY[n], Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            if (effectAge[n] >= 8 && effectAge[n] < 10) {
                                g.drawImage(starImages[2],
                                        curX[n], curY[n], Graphics.VCENTER | Graphics.HCENTER);
                            }
                            if (effectAge[n] >= 10 && effectAge[n] < 12) {
                                g.drawImage(starImages[1],
                                        curX[n], curY[n], Graphics.VCENTER | Graphics.HCENTER);
                            }
                            if (effectAge[n] >= 12 && effectAge[n] < 14) {
                                g.drawImage(starImages[0],
                                        curX[n], curY[n], Graphics.VCENTER | Graphics.HCENTER);
                            }
                        }
                        if (effectAge[n] >= 14) {
                            effectActive[n] = false;
                        }
                        break;
                    case 2:
                        g.drawImage(effectImage,
                                curX[n],
                                curY[n],
                                Graphics.TOP | Graphics.HCENTER);
                        break;
                }
                effectAge[n]++;
            }
        }
    }

    void placeActor(byte player, byte cell) {

        // Moves a player to a path cell: position and direction come from the cell, the view is
        // placed as in initGame, and the presence bit is set. The bit on the old cell is not
        // cleared here, so callers clear it first.
        if (player >= 4 || player < 0 || cell < 0 || cell >= cellData.length) {
            logLine("error in moveTo()");
        } else {
            actors[player][0] = cell;//current card
            if (actors[player][7] != 0) {
                // A player with a status in [7] (hospital, jail or hotel) gets a random walking
                // direction, 0 or 1. Any other player keeps the direction it already has.
                actors[player][1] = (byte) (Math.abs(random.nextInt()) % 2);
            }//分叉：随机决定走哪个方向
            actors[player][2] = cellData[cell][1];//x cord
            actors[player][3] = cellData[cell][2];//y cord
            if (actors[player][1] == 0) {//direction
                actors[player][4] = cellData[cell][7];
            } else {
                actors[player][4] = cellData[cell][8];
            }
            actors[player][5] = ((byte) (actors[player][2] - 5 - 2));
            actors[player][6] = ((byte) (actors[player][3] - 6 - 1));
            if (actors[player][5] < -2) {
                actors[player][5] = -2;
            }
            if (actors[player][6] < -1) {
                actors[player][6] = -1;
            }

            // keep the view inside the map
            while (((actors[player][5] + 2) + tileCols) > mapWidth) {
                actors[player][5]--;
            }
            while (((actors[player][6] + 1) + tileHeight) > mapHeight) {
                actors[player][6]--;
            }

            setPlayerOnCell(true, player, cell);
        }//end else
    }

    void setModeForPlayer(int mode, int player) {
        // Sets the mode, then reloads the player's slots into the working fields, undoing cursor
        // and view moves made in the mode.
        setMode(mode);
        if (player < 0 || player >= 4) {
            logLine("error in changeDrawPoint(int whichPoint,int who)");
            System.exit(0);
        } else {
            syncPlayerState(true, player);
        }
    }

    void setMode(int mode) {
        // Modes: -1 normal play, 0 cursor moved by keys, 1 card-6 walker, 2 cursor moved by code.
        cursorMode = mode;

        if (cursorMode == 0 || cursorMode == 1) {
            reset();
            if (cursorMode == 0) {
                switch (playedCard) {
                    case 0:
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                        // Other action types leave cursorInView as it was; only mode -1 clears it.
                        cursorInView = true;
                        break;
                    default:
                        break;
                }
            }
            if (cursorMode == 1) {
                // Card 6's walker goes 7 cells.
                stepsLeft = 7;
            }
        }
        if (cursorMode == -1) {
            cursorInView = false;
            if (cardPlayer >= 0) {
                syncPlayerState(true, cardPlayer);
            }
        }
    }

    void reset() {
    }

    void fillCardList(int who) {
        // For a player id, lists the owned types in cardIndexes; any other value draws a shop
        // offer instead.
        if (who >= 0 && who < 4) {
            cardCount = 0;
            for (byte i = 0; i < cardCounts[who].length; i++) {
                if (cardCounts[who][i] > 0) {
                    cardIndexes[cardCount] = i;
                    cardCount++;
                }
            }
        } else {
            // pick shopCardCount distinct entries from cardPool
            byte n = 0;
            byte k;
            int i = 0;
            // Draws 1 to 11 distinct types from cardPool; repeats are drawn again, which ends
            // because cardPool has 11 distinct entries.
            shopCardCount = (byte) (Math.abs(random
                    .nextInt()) % cardPool.length + 1);
            while (i < shopCardCount) {
                k = cardPool[(Math.abs(random
                        .nextInt()) % cardPool.length)];
                byte j;
                for (j = 0; j < n && shopCards[j] != k; j++) {
                }
                if (j == n) {
                    shopCards[n++] = k;
                    i++;
                }
            }
        }
    }

    //===================================================================

    byte showMenu(boolean v, Graphics g, int max, String[] choices,
            int max2Display, int org_x, int org_y, boolean course_bottom_allowed,
            boolean sub_allowed) {
        // Draws a list box and handles its keys. Returns -2 while open, the chosen index on 5
        // (always) or on the left soft key when course_bottom_allowed, and -1 on the right soft
        // key when sub_allowed. max2Display caps the visible rows and v draws the panel.
        g.setClip(0, 0, screenWidth, screenHeight);

        int i;

        //init setting
        if (!menuOpen) {
            menuOpen = true;
            menuLayout[0] = 0;
            for (i = 0; i < max; i++) {
                if (choices[i].length() > menuLayout[0]) {
                    menuLayout[0] = choices[i].length();
                }
            }
            // The layout is computed only when menuOpen is false, so a caller that changes lists
            // must clear menuOpen first.
            menuLayout[3] = (max < max2Display ? max : max2Display);
            // Width fits the longest label plus padding: a 5-character label with charWidth 12
            // gives 5 * 12 + 20 = 80.
            menuLayout[4] =
                    menuLayout[0] * charWidth + menuPadding[2] * 2;
            menuLayout[5] =
                    fontHeight * menuLayout[3]
                            + menuPadding[3] * 2
                            + (menuLayout[3] - 1) * menuPadding[0];
            menuLastRow = (byte) (menuLayout[3] - 1);

            menuCursorRow = 0;
            choice = 0;
            menuScroll = 0;
        }//end init setting

        byte result = -2;

        //set background
        if (v) {
            drawTiledPanel(g, org_x, org_y, menuLayout[4], menuLayout[5],
                    true);
        }
        for (i = 0; i <= menuLastRow; i++) {
            g.setColor(0);
            if (i == menuCursorRow) {
                g.setColor(0xffff00); //yellow
            } // highlight the cursor row
            // menuScroll scrolls the list. Row i shows choices[i + menuScroll].
            g.drawString(choices[i + menuScroll],
                    org_x + (menuLayout[4] >> 1),// box centre x
                    org_y + menuPadding[3] + (i * (fontHeight + menuPadding[0])),
                    Graphics.TOP | Graphics.HCENTER);
        }
        switch (keyCode) {
            case KEY_SOFT_RIGHT:
                if (sub_allowed) {
                    result = -1;
                    keyCode = NO_KEY;
                }
                break;
            case KEY_NUM5:

                result = choice;
                keyCode = NO_KEY;
                break;
            case KEY_DOWN:

                // At the last visible row, moving down scrolls the list instead of the highlight;
                // moving up at row 0 scrolls the same way upward.
                if (menuCursorRow == menuLastRow && choice < (max - 1)) {
                    menuScroll++;
                }
                if (choice < (max - 1)) {
                    choice++;
                }
                if (menuCursorRow < menuLastRow) {
                    menuCursorRow++;
                }
                keyCode = NO_KEY;
                break;
            case KEY_UP:

                if (menuCursorRow == 0 && choice > 0) {
                    menuScroll--;
                }
                if (choice > 0) {
                    choice--;
                }
                if (menuCursorRow > 0) {
                    menuCursorRow--;
                }
                keyCode = NO_KEY;
                break;
            case KEY_SOFT_LEFT:
                if (course_bottom_allowed) {
                    result = choice;
                    keyCode = NO_KEY;
                }
                break;
        }//end switch

        //处理结果
        if (result != -2) {
            menuOpen = false;
        }
        return result;
    }

    /**
     * Fills the box in colour bc; with fill set it adds a white frame and 4-pixel corner ticks,
     * otherwise a black frame.
     */
    void drawBox(Graphics g, int x, int y, int w, int h, int bc, boolean fill) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(bc);
        g.fillRect(x, y, w, h);
        if (fill) {
            //枠
            g.setColor(0xffffff);
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(0xffffe7);// corner highlight colour
            //左上
            g.drawLine(x, y, x + 4, y);
            g.drawLine(x, y, x, y + 4);
            //左下
            g.drawLine(x, y + h - 1, x + 4, y + h - 1);
            g.drawLine(x, y + h - 1, x, y + h - 4 - 1);
            //右上
            g.drawLine(x + w - 1, y, x + w - 4 - 1, y);
            g.drawLine(x + w - 1, y, x + w - 1, y + 4);
            //右下
            g.drawLine(x + w - 1, y + h - 1, x + w - 4 - 1, y + h - 1);
            g.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 4 - 1);
        } else {
            g.setColor(0);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    //更新卡片上的人数信息，画图时依据这些信息画出对应的角色
    void setPlayerOnCell(boolean present, byte player, byte cell) {
        // Bit 1 shifted by the id marks player id on the cell. Clearing uses a mask of the other
        // three bits, which also drops any bits above the low four.
        if (present) {
            switch (player) {
                case 0:
                    cellData[cell][9]
                            |= 0x1;
                    break;
                case 1:
                    cellData[cell][9]
                            |= 0x2;
                    break;
                case 2:
                    cellData[cell][9]
                            |= 0x4;
                    break;
                case 3:
                    cellData[cell][9]
                            |= 0x8;
                    break;
            }
        } else {
            switch (player) {
                case 0:
                    cellData[cell][9]
                            &= 0xe;
                    break;
                case 1:
                    cellData[cell][9]
                            &= 0xd;
                    break;
                case 2:
                    cellData[cell][9]
                            &= 0xb;
                    break;
                case 3:
                    cellData[cell][9]
                            &= 0x7;
                    break;
            }
        }
    }

    /**
     * Walks stepsLeft cells, one quarter step per call. Returns -1 mid-slide, 0 when a cell is
     * finished with steps left, and 1 once stepsLeft is 0, including the call that finishes the last
     * step.
     */
    byte advance() {

        int result = -1;

        if (stepsLeft > 0) {
            stepFrame++;

            switch (direction) {

                case 1:

                    adjustY += 4;
                    adjustX -= 8;
                    break;

                case 2:

                    adjustY -= 4;
                    adjustX += 8;
                    break;
                case 3:

                    adjustX += 8;

                    adjustY += 4;
                    break;

                case 4:

                    adjustX -= 8;

                    adjustY -= 4;
                    break;
            }//end switch


            if (stepFrame >= 4) {
                result = 0;
                stepsLeft--;
                stepFrame = 0;
                adjustX = 0;
                adjustY = 0;

                updateScrollLock();

                switch (direction) {

                    case 1:

                        if ((scrollLock & 0x2) == 0) {
                            viewRow++;
                        }
                        if ((scrollLock & 0x1) == 0) {
                            viewCol -= 2;
                        }


                        cursorRow++;
                        cursorCol -= 2;
                        break;

                    case 2:

                        if ((scrollLock & 0x2) == 0) {
                            viewRow--;
                        }
                        if ((scrollLock & 0x1) == 0) {
                            viewCol += 2;
                        }

                        cursorRow--;
                        cursorCol += 2;
                        break;

                    case 3:

                        if ((scrollLock & 0x2) == 0) {
                            viewRow++;
                        }
                        if ((scrollLock & 0x1) == 0) {
                            viewCol += 2;
                        }
                        cursorRow++;
                        cursorCol += 2;
                        break;

                    case 4:
                        if ((scrollLock & 0x2) == 0) {
                            viewRow--;
                        }
                        if ((scrollLock & 0x1) == 0) {
                            viewCol -= 2;
                        }
                        cursorRow--;
                        cursorCol -= 2;
                        break;
                }
                //显示对应的人物
                if (cursorMode < 0) {//設置flag
                    // Only normal play (cursorMode below 0) moves the presence bit, so the card-6
                    // walker changes currentCell without touching the board's bits.
                    setPlayerOnCell(false, currentPlayer, currentCell);
                }
                // The new cell supplies the next direction: [7] going forward, [8] going back.
                if (clockwise) {
                    currentCell = (byte) ((currentCell + 1) % cellData.length);
                    direction = cellData[currentCell][7];
                } else {
                    currentCell = (byte) ((currentCell - 1) < 0 ? cellData.length - 1 : (currentCell - 1));
                    direction = cellData[currentCell][8];
                }
                if (cursorMode < 0) {//設置flag
                    setPlayerOnCell(true, currentPlayer, currentCell);
                }
            }

        }//end if stepsLeft
        if (stepsLeft <= 0) {
            result = 1;
        }

        return (byte) result;
    }

    private void paintBoard(Graphics g) {

        // The board starts 32 pixels left and 16 up of the screen, minus the step offset, so the
        // map slides under a hero that stays put while the view scrolls.
        drawX = (byte) (-adjustX - 32);
        drawY = (byte) (-adjustY - 16);


        originX = drawX;
        originY = drawY;

        leftCell = viewCol;

        topCell = viewRow;

        // Four extra columns and two extra rows are covered so the shifted grid still fills the
        // screen.
        rightCell = (short) ((leftCell) + tileCols + 4);
        bottomCell = (short) ((topCell) + tileHeight + 2);

        //背景描画
        drawMap(g);
        //マップ描画
        drawTiles(g);
        //マップ上の設施描画
        drawBuildings(g);
        //マップ上のアイテム描画
        drawItems(g);
        //プレイヤー描画
        if (cursorMode < 0 || cursorMode == 1) {
            drawHero(g);
        }
        //キャラクタ選択時の画面描画
        if (cursorMode == 0) {
            drawCursor(g);
        }
        //状態情報描画
        paintHud(g);
    }

    private void paintTiles(Graphics g, boolean withHero) {
        // Draws road markers, other players and, with withHero set, the hero on its row, in one
        // pass over the visible cells.
        g.setClip(0, 0, screenWidth, screenHeight);

        drawX = (short) (originX - 16);
        drawY = originY;
        int i = 0;
        //マップ描画

        for (cellY = topCell; cellY < bottomCell + 1; cellY++) {
            for (cellX = (short) (leftCell - 1); cellX < rightCell + 1; cellX++) {
                if (cellX < 0 || cellY < 0 || cellX >= mapWidth || cellY >= mapHeight) {
                    g.setColor(0);
                    g.fillRect(drawX, drawY, 16, 16);
                    drawX += 16;
                    continue;
                }
                //マップ描画（20種）
                if (cellCodes[cellX][cellY] >= 0
                        && cellCodes[cellX][cellY] <= 19) {
                    byte drawIdx = cellGrid[cellY * mapWidth + cellX];
                    if (drawIdx >= 0 && drawIdx < cellData.length) {
                        // cell marker
                        if (cellData[drawIdx][4] >= 0) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            switch (cellData[drawIdx][4]) {
                                case 0:
                                    g
                                            .drawImage(
                                                    imageMarker[0][0],
                                                    drawX + markerOffsets[0][0],
                                                    drawY + markerOffsets[0][1],
                                                    Graphics.TOP
                                                            | Graphics.LEFT);
                                    break;
                                case 3:
                                    g
                                            .drawImage(
                                                    imageMarker[3][0],
                                                    drawX + markerOffsets[3][0],
                                                    drawY + markerOffsets[3][1],
                                                    Graphics.TOP
                                                            | Graphics.LEFT);
                                    break;
                            }
                        }

                        // Presence is read through markPlayersOnCell here, so only normal-status
                        // players are drawn by this pass.
                        markPlayersOnCell(cellX, cellY);

                        if (playersOnCell[0]) {
                            for (i = 1; i < playersOnCell.length; i++) {
                                if (playersOnCell[i]) {
                                    // When cursorMode < 0 the current player is not drawn from the
                                    // actor sheets.
                                    if (
                                            currentPlayer != ((i - 1))
                                                    || (currentPlayer == (i - 1)
                                                    && cursorMode >= 0)) {
                                        g.setClip(drawX + 5, drawY - 34, 24, 40);
                                        int idx2 = ((actors[(i - 1)][4] - 1) * 72);
                                        g
                                                .drawImage(
                                                        actorImages[(i - 1)],
                                                        drawX - idx2 - 0 + 5,
                                                        drawY - 34,
                                                        Graphics.TOP
                                                                | Graphics.LEFT);
                                    }
                                }
                            }
                        }

                        if (withHero) {
                            if (cursorRow
                                    == cellY) {
                                drawHero(g);
                            }
                        }
                    }//end if
                }//end if
                drawX += 16;
            }
            //一行繪制結束，指針指向下一行行首
            drawX = (short) (originX - 16);
            drawY += 16;
        }
    }


    // status bar
    void paintHud(Graphics g) {
        // currentPlayer indexes every array here and must be 0 to 3.
        drawBar(currentPlayer, g);
        // Draws the status panel image at the bottom with the current player's head, money,
        // coupons and houses in glyph digits, then the date and price index at the top left.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(panelImage, 0, screenHeight,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(headIcons[currentPlayer], 12, screenHeight - 6,
                Graphics.BOTTOM | Graphics.LEFT);

        drawGlyphText(g, 1, playerMoney[currentPlayer] + "", 76,
                screenHeight - 42, 1);
        drawGlyphText(g, 1, couponCount[currentPlayer] + "", 123,
                screenHeight - 19, 1);
        drawGlyphText(g, 1, houseCount[currentPlayer] + "", 72,
                screenHeight - 19, 1);
        g.drawImage(dateImage, 3, 2, Graphics.TOP | Graphics.LEFT);
        drawGlyphText(g, 1, "" + year + "/" + month + "/" + day, 29,
                4, 1);
        drawGlyphText(g, 1, priceIndex + "", 29, 18, 1);
    }

    void drawDebugGrid(Graphics g) {
        // 16-pixel grid lines that reach two cells past each edge of the screen.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xff0000);
        int GRID = 16;
        for (int i = -2 * GRID; i < screenHeight + 2 * GRID; i += GRID) {
            g.drawLine(-2 * GRID, i, screenWidth + 2 * GRID, i);
        }
        for (int i = -2 * GRID; i < screenWidth + 2 * GRID; i += GRID) {
            g.drawLine(i, -2 * GRID, i, screenHeight + 2 * GRID);
        }
    }

    /**
     * Recomputes the view shift bits: bit 1 shifts horizontally and bit 2 vertically. drawMap,
     * drawHero and drawCursor each call this before reading scrollLock, so all three use the same shift
     * for the current direction and cursor.
     */
    void updateScrollLock() {
        scrollLock = 0;

        switch (direction) {
            // Example for direction 1: with viewRow -1 and cursorRow 3, 3 + 1 - 1 = 3 is below 6,
            // so the rows stay put while the cursor walks down the top of the map.
            case 1:
                if (bottomCell > mapHeight || ((viewRow < 0) && (cursorRow - viewRow - 1 < 6))) {
                    scrollLock |= 2;
                }

                if (viewCol < -1 || (cursorCol - viewCol - 2 > 5)) {
                    scrollLock |= 1;
                }
                break;

            case 2:
                if (viewRow < 0 || (cursorRow - 6 - 1 > viewRow)) {
                    scrollLock |= 2;
                }

                if ((viewCol < -1 && cursorCol - 5 - 2 < viewCol)
                        || rightCell > mapWidth) {
                    scrollLock |= 1;
                }
                break;

            case 3:
                if ((viewCol < -1 && cursorCol - viewCol - 2 < 5)
                        || rightCell > mapWidth) {
                    scrollLock |= 1;
                }

                if (bottomCell > mapHeight || (viewRow < 0 && cursorRow - viewRow - 1 < 6)) {
                    scrollLock |= 2;
                }
                break;

            case 4:
                if (viewCol < -1 || (cursorCol - viewCol > 7)) {
                    scrollLock |= 1;
                }

                if (viewRow < 0 || (cursorRow - viewRow > 7)) {
                    scrollLock |= 2;
                }
                break;

            default:
                break;
        }

        // A cursor held to the visible area never scrolls the view.
        if (cursorInView) {
            scrollLock |= (2 | 1);
        }
    }

    void drawMap(Graphics g) {
        updateScrollLock();

        // A horizontal shift moves the whole grid 32 pixels (two cells) left, and a vertical shift
        // moves it 16 pixels (one cell) up. paintBoard sets the origin anew before each call, so a
        // shift lasts only while its bit is set.
        if ((scrollLock & 1) > 0) {
            originX = -32;
        }
        if ((scrollLock & 2) > 0) {
            originY = -16;
        }

        drawX = originX;
        drawY = originY;
        for (cellY = topCell; cellY < bottomCell; cellY++) {
            for (cellX = leftCell; cellX < rightCell; cellX++) {
                if (cellX < 0 || cellY < 0 || cellX >= mapWidth || cellY >= mapHeight) {
                    g.setColor(0x000000);
                    g.fillRect(drawX, drawY, 16, 16);
                    drawX += 16;
                    continue;
                }

                // Example: with 8 sheet columns, tile 19 is sheet row 2, column 3, so the sheet is
                // drawn 48 pixels left and 32 up through a 16-pixel clip.
                sheetRow = terrain[cellX][cellY] / tileSheetCols;
                sheetCol = terrain[cellX][cellY] - sheetRow * tileSheetCols;

                if (terrain[cellX][cellY] >= 0) {
                    g.setClip(drawX, drawY, 16, 16);
                    g.drawImage(mapImage, drawX - (sheetCol << 4), drawY - (sheetRow << 4), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0x000000);
                    g.fillRect(drawX, drawY, 16, 16);
                }

                drawX += 16;
            }
            drawX = originX;
            drawY += 16;
        }
    }

    private void drawTiles(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        drawX = (short) (originX - 16);
        drawY = originY;
        for (cellY = topCell; cellY < bottomCell + 1; cellY++) {
            for (cellX = (short) (leftCell - 1); cellX < rightCell + 1; cellX++) {
                if (cellX < 0 || cellY < 0 || cellX >= mapWidth || cellY >= mapHeight) {
                    g.setColor(0x000000);
                    g.fillRect(drawX, drawY, 16, 16);
                    drawX += 16;
                    continue;
                }

                if (cellCodes[cellX][cellY] >= 0 && cellCodes[cellX][cellY] <= 19) {
                    // Codes 0 to 2 draw their road image one cell up and left; codes 10 to 14 draw
                    // the plain road and then their feature image 15 pixels right and 4 up of it;
                    // other road codes draw nothing here.
                    switch (cellCodes[cellX][cellY]) {
                        case 0:
                        case 1:
                        case 2:
                            g.drawImage(imageMap[cellCodes[cellX][cellY]][0], drawX - 16, drawY - 16, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            g.drawImage(imageMap[0][0], drawX - 16, drawY - 16, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(imageMap[cellCodes[cellX][cellY]][0], drawX - 16 + 15, drawY - 16 - 4, Graphics.TOP | Graphics.LEFT);
                            break;

                        default:
                            break;
                    }
                }

                drawX += 16;
            }
            drawX = (short) (originX - 16);
            drawY += 16;
        }
    }

    /**
     * Scans 3 extra columns on each side and 8 extra rows below the visible cells, so buildings
     * whose cell lies outside the view can still be drawn with their buildingOffsets displacement.
     */
    private void drawBuildings(Graphics g) {
        int outlineLift = 3;
        g.setClip(0, 0, screenWidth, screenHeight);
        drawX = (short) (originX - 48);
        drawY = originY;
        for (cellY = topCell; cellY < bottomCell + 8; cellY++) {
            for (cellX = (short) (leftCell - 3); cellX < rightCell + 3; cellX++) {
                if (cellX < 0 || cellY < 0 || cellX >= mapWidth || cellY >= mapHeight) {
                    g.setColor(0x000000);

                    g.fillRect(drawX, drawY, 16, 16);
                    drawX += 16;
                    continue;
                }

                if (cellCodes[cellX][cellY] >= 20 && cellCodes[cellX][cellY] <= 39) {
                    byte index = cellIndexMap[cellY * mapWidth + cellX];

                    if (index < 0 || index >= buildings.length) {
                        logLine("error in mapBuildAssitant[y*mapWidth+x] = " + index);

                        System.exit(0);
                    }

                    switch (buildings[index][0]) {
                        case 20:
                            if (buildings[index][4] > 0) {
                                // Level n uses image n-1 of imageMap[20] and offset row n. Only
                                // four kind-20 images are loaded, so levels run 1 to 4. The first
                                // buildingOffsets index is mapNumber - 1, matching pack folders 1
                                // to 4.
                                g.drawImage(imageMap[20][buildings[index][4] - 1],
                                        drawX + buildingOffsets[mapNumber - 1][buildings[index][4]][0],
                                        drawY + buildingOffsets[mapNumber - 1][buildings[index][4]][1], Graphics.TOP | Graphics.LEFT);

                                // The owner's colour is drawn as a V outline under the building.
                                // Three parallel lines at dy -1, 0 and +1 give it a 3-pixel
                                // thickness, and outlineLift lifts it 3 pixels.
                                if (buildings[index][3] >= 0) {
                                    g.setColor(colors[buildings[index][3]]);

                                    for (byte dy = (byte) -1; dy <= 1; dy++) {
                                        g.drawLine(drawX - 16, drawY + dy - outlineLift, drawX + 16, drawY + 16 + dy - outlineLift);
                                        g.drawLine(drawX + 16, drawY + 16 + dy - outlineLift, drawX + 48, drawY + dy - outlineLift);
                                    }
                                }
                            }
                            break;

                        case 21:
                            if (buildings[index][4] > 0) {
                                // Kind 21 draws by type, type 0 with image 0 and offset row 5,
                                // type 1 with image 1 and offset row 6, and its owner outline is a
                                // wider V than for kind 20.
                                if (buildings[index][5] == 0) {
                                    g.drawImage(imageMap[21][0], drawX + buildingOffsets[mapNumber - 1][5][0], drawY + buildingOffsets[mapNumber - 1][5][1], Graphics.TOP | Graphics.LEFT);
                                } else if (buildings[index][5] == 1) {
                                    g.drawImage(imageMap[21][1], drawX + buildingOffsets[mapNumber - 1][6][0], drawY + buildingOffsets[mapNumber - 1][6][1], Graphics.TOP | Graphics.LEFT);
                                }

                                if (buildings[index][3] >= 0) {
                                    g.setColor(colors[buildings[index][3]]);

                                    for (byte dy = (byte) -1; dy <= 1; dy++) {
                                        g.drawLine(drawX - 48, drawY - 16 + dy - outlineLift, drawX + 16, drawY + 16 + dy - outlineLift);
                                        g.drawLine(drawX + 16, drawY + 16 + dy - outlineLift, drawX + 80, drawY - 16 + dy - outlineLift);
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                    }

                }
                drawX += 16;
            }

            drawX = (short) (originX - 48);
            drawY += 16;
        }
    }

    private void drawItems(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        drawX = (short) (originX - 16);
        drawY = originY;

        for (byte i = 0; i < cellData.length; i++) {
            if (cellData[i][1] < leftCell - 1 || cellData[i][1] >= rightCell + 1) {
                continue;
            }
            if (cellData[i][2] < topCell || cellData[i][2] >= bottomCell + 1) {
                continue;
            }

            // Screen position from the map cell: (column - leftCell + 1) * 16 + originX - 16.
            // Example: column 10, leftCell 3 and originX -32 give 128 - 48 = 80.
            itemX = drawX + (cellData[i][1] - (leftCell - 1)) * 16;
            itemY = drawY + (cellData[i][2] - topCell) * 16;

            if (cellData[i][4] >= 0) {
                switch (cellData[i][4]) {
                    case 0:
                        g.drawImage(imageMarker[0][0], itemX + markerOffsets[0][0], itemY + markerOffsets[0][1], Graphics.TOP | Graphics.LEFT);
                        break;

                    case 3:
                        g.drawImage(imageMarker[3][0], itemX + markerOffsets[3][0], itemY + markerOffsets[3][1], Graphics.TOP | Graphics.LEFT);
                        break;

                    default:
                        break;
                }
            }

            // Players here are drawn from the presence bits whatever their status, clipped to a 24
            // by 40 window above the cell.
            if (cellData[i][9] != 0) {
                itemX += 5;
                itemY -= 34;

                g.setClip(itemX, itemY, 24, 40);

                // The current player is left out here while cursorMode is negative. Otherwise it is
                // drawn like the others.
                if ((cellData[i][9] & 1) == 1 && (currentPlayer != 0 || (currentPlayer == 0 && cursorMode >= 0))) {
                    // Each direction owns a 72-pixel block of the actor sheet, so direction 3
                    // starts 144 pixels in; the first frame of the block is shown.
                    int offset = (actors[0][4] - 1) * 72;
                    g.drawImage(actorImages[0], itemX - offset - 0, itemY, Graphics.TOP | Graphics.LEFT);
                }
                if ((cellData[i][9] & 2) == 2 && (currentPlayer != 1 || (currentPlayer == 1 && cursorMode >= 0))) {
                    int offset = (actors[1][4] - 1) * 72;
                    g.drawImage(actorImages[1], itemX - offset - 0, itemY, Graphics.TOP | Graphics.LEFT);
                }
                if ((cellData[i][9] & 4) == 4 && (currentPlayer != 2 || (currentPlayer == 2 && cursorMode >= 0))) {
                    int offset = (actors[2][4] - 1) * 72;
                    g.drawImage(actorImages[2], itemX - offset - 0, itemY, Graphics.TOP | Graphics.LEFT);
                }
                if ((cellData[i][9] & 8) == 8 && (currentPlayer != 3 || (currentPlayer == 3 && cursorMode >= 0))) {
                    int offset = (actors[3][4] - 1) * 72;
                    g.drawImage(actorImages[3], itemX - offset - 0, itemY, Graphics.TOP | Graphics.LEFT);
                }

                g.setClip(0, 0, screenWidth, screenHeight);
            }
        }
    }

    void drawHero(Graphics g) {
        // Example: cursorCol 10 with leftCell 3 gives (10 - 3 - 2) * 16 + 5 = 85; the sprite is
        // drawn 34 pixels above its cell.
        heroScreenX = ((cursorCol - leftCell - 2) << 4) + 5;
        heroScreenY = ((cursorRow - topCell - 1) << 4) - 34;

        updateScrollLock();

        // With the view locked on an axis, the hero carries the step offset instead of the map.
        if ((scrollLock & 1) > 0) {
            heroScreenX += adjustX;
        }
        if ((scrollLock & 2) > 0) {
            heroScreenY += adjustY;
        }

        // A non-zero stepsLeft is shown as glyph digits above and to the right of the hero.
        if (stepsLeft != 0) {
            drawGlyphText(g, 1, stepsLeft + "", heroScreenX + 22 , heroScreenY - 16 , 0);
        }

        g.setClip(heroScreenX, heroScreenY, 24, 40);

        // frameCount2 is reused here to hold the direction's 72-pixel block offset.
        frameCount2 = (direction - 1) * 72;
        Image image = actorImages[currentPlayer];

        // cursorMode 1 swaps in babyImage but uses the same frame layout.
        if (cursorMode == 1) {
            image = babyImage;
        }
        // stepFrame picks the frame inside the block: 0 and 2 show frame 0, 1 shows frame 1 (24
        // pixels in), and 3 shows frame 2 (48 pixels in). Any other value draws nothing.
        switch (stepFrame) {
            case 0:
                g.drawImage(image, heroScreenX - frameCount2 - 0, heroScreenY, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                g.drawImage(image, heroScreenX - frameCount2 - 24, heroScreenY, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                g.drawImage(image, heroScreenX - frameCount2 - 0, heroScreenY, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                g.drawImage(image, heroScreenX - frameCount2 - 48, heroScreenY, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawCursor(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        // Same placement as the hero without the sprite offsets; the cursor image goes 14 pixels
        // right and 7 up of the cell corner.
        heroScreenX = (cursorCol - leftCell - 2) << 4;
        heroScreenY = (cursorRow - topCell - 1) << 4;

        updateScrollLock();

        if ((scrollLock & 1) > 0) {
            heroScreenX += adjustX;
        }

        if ((scrollLock & 2) > 0) {
            heroScreenY += adjustY;
        }
        g.drawImage(cursorImages[0], heroScreenX + 14, heroScreenY - 7, Graphics.TOP | Graphics.LEFT);
    }

    private void drawOutlinedText(Graphics g, String text, int px, int py, int textColor, int outlineColor) {
        // Draws the text eight times around its point in the outline colour, then once on top in
        // the text colour.
        g.setColor(outlineColor);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(text, px + dx, py + dy, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        g.setColor(textColor);
        g.drawString(text, px, py, Graphics.BOTTOM | Graphics.HCENTER);
    }

    protected void keyPressed(int rawKeyCode) {
        // The raw code is kept unless a game action or a soft-key code replaces it. Raw -6 and -7
        // already equal KEY_SOFT_LEFT and KEY_SOFT_RIGHT, and FIRE becomes 53 so it matches
        // KEY_NUM5.
        this.keyCode = rawKeyCode;

        // Game actions are mapped onto the device's raw key codes
        switch (getGameAction(rawKeyCode)) {
            case Canvas.UP:
                this.keyCode = KEY_UP;
                break;

            case Canvas.LEFT:
                this.keyCode = KEY_LEFT;
                break;

            case Canvas.RIGHT:
                this.keyCode = KEY_RIGHT;
                break;

            case Canvas.DOWN:
                this.keyCode = KEY_DOWN;
                break;

            case Canvas.FIRE:
                this.keyCode = Canvas.KEY_NUM5;
                break;

            default:
                break;
        }

        // Raw soft key codes are checked after the game actions and overwrite them. Plus or minus
        // 22 becomes the left soft key, and plus or minus 21 the right soft key.
        switch (rawKeyCode) {
            case -22:
            case 22:
                this.keyCode = KEY_SOFT_LEFT;
                break;

            case -21:
            case 21:
                this.keyCode = KEY_SOFT_RIGHT;
                break;

            default:
                break;
        }

    }

    /**
     * Any release clears the key, so a press not read before its release is lost, and a held
     * direction key keeps acting until then.
     */
    protected void keyReleased(int keyCode) {
        // NO_KEY: no key held.
        this.keyCode = NO_KEY;
    }

    private Image loadImageIfNull(Image image, String path) {
        // Loads only into an empty slot, so repeated load passes reuse images; a failed load is
        // logged and leaves the slot null.
        if (image == null) {
            try {
                return Image.createImage(path);
            } catch (Exception e) {
                logLine("create Image error:" + path);
                return image;
            }
        }
        return image;
    }

    private void setState(byte state, int menu) {
        // Switches screen and menu step, then loads or frees images: 0 loads the logos; 1 frees
        // the logos and the map and loads the title images; 2 frees the title backgrounds and
        // heads.
        gameState = state;

        // A menu value outside the byte range leaves menuState unchanged.
        if (menu <= 127 && menu >= -128) {
            menuState = (byte) menu;
        }

        switch (gameState) {
            case 0:
                loadData(-1, true, 999);
                break;
            case 1:
                loadData(-1, false, 999);

                loadData(2, false, 999);
                loadData(0, true, 999);

                break;

            case 2:
                loadData(0, false, 999);

                break;

            default:
                break;
        }

    }

    private boolean loadData(int step, boolean load, int gauge) {
        // step -1 logos, 0 title images, 1 game images, 2 map images and data; load false frees
        // instead, and gauge selects the piece for steps 1 and 2.
        switch (step) {
            case -1:
                return loadLogos(load, gauge);

            case 0:
                return loadTitleImages(load, gauge);
            case 1:
                return loadGameImages(load, gauge);
            case 2:
                return loadMapImages(load, gauge);

            default:
                logInline("error in loadData(int step,boolean is)");
                logInline("step = " + step);

                return false;
        }
    }

    private boolean loadLogos(boolean load, int gauge) {
        if (load) {
            int i;
            for (i = 0; i < logoImages.length; i++) {
                logoImages[i] = loadImageIfNull(logoImages[i], "/logo" + i + ".png");
            }
        } else {
            int i = 0;
            while (i < logoImages.length) {
                logoImages[i++] = null;
            }
        }
        return true;
    }

    private boolean loadTitleImages(boolean load, int gauge) {
        if (load) {
            int i;
            for (i = 0; i < backgroundImages.length; i++) {
                backgroundImages[i] = loadImageIfNull(backgroundImages[i], "/title_" + i + ".png");
            }

            for (i = 0; i < headIcons.length; i++) {
                headIcons[i] = loadImageIfNull(headIcons[i], "/h_" + i + ".png");
            }

            for (i = 0; i < glyphImages.length; i++) {
                glyphImages[i] = loadImageIfNull(glyphImages[i], "/num" + i + ".png");
            }

            gauzeImage = loadImageIfNull(gauzeImage, "/gauze.png");

            for (i = 0; i < arrowImages.length; i++) {
                arrowImages[i] = loadImageIfNull(arrowImages[i], "/ar" + i + ".png");
            }
            for (i = 0; i < starImages.length; i++) {
                starImages[i] = loadImageIfNull(starImages[i], "/star" + i + ".png");
            }

        } else {
            // Freeing drops only the backgrounds and heads; glyph, gauze, arrow and star images
            // stay, since the loading screen and the game keep drawing with them. The heads come
            // back at gauge 39 of step 1.
            for (int i = 0; i < backgroundImages.length; i++) {
                backgroundImages[i] = null;
            }

            for (int j = 0; j < headIcons.length; j++) {
                headIcons[j] = null;
            }

            System.gc();
        }
        return true;
    }

    private boolean loadGameImages(boolean load, int gauge) {
        // Each gauge value loads one resource, so step 1 spreads its work over 51 frames; values
        // without a case load nothing, and 50 reports completion. With load false nothing happens.
        if (gauge < 0) {
            logInline("error in loadData_1 guage < 0");
            return false;
        }
        if (load) {
            switch (gauge) {
                case 0:
                    for (int i = 0; i < 4; i++) {
                        actorImages[i] = loadImageIfNull(actorImages[i], "/p" + i + ".png");
                    }

                    break;

                case 1:
                    babyImage = loadImageIfNull(babyImage, "/baby.png");

                    break;

                case 2:
                    windImage = loadImageIfNull(windImage, "/wind.png");
                    break;

                case 10:
                    imageMap[10][0] = loadImageIfNull(imageMap[10][0], "/_10_0.png");
                    break;
                case 11:
                    imageMap[11][0] = loadImageIfNull(imageMap[11][0], "/_11_0.png");
                    break;
                case 12:
                    imageMap[12][0] = loadImageIfNull(imageMap[12][0], "/_12_0.png");
                    break;
                case 13:
                    imageMap[13][0] = loadImageIfNull(imageMap[13][0], "/_13_0.png");
                    break;
                case 14:
                    imageMap[14][0] = loadImageIfNull(imageMap[14][0], "/_14_0.png");
                    break;
                case 30:
                    imageMarker[0][0] = loadImageIfNull(imageMarker[0][0], "/item_0_0.png");

                    break;

                case 31:
                    dieImage = loadImageIfNull(dieImage, "/die.png");
                    break;

                case 32:
                    panelImage = loadImageIfNull(panelImage, "/statusBar.png");
                    break;

                case 33:
                    backgroundImage = loadImageIfNull(backgroundImage, "/gameMenu.png");
                    break;

                case 34:
                    for (int i = 0; i < cursorImages.length; i++) {
                        cursorImages[i] = loadImageIfNull(cursorImages[i], "/cursor_" + i + ".png");
                    }

                    break;

                case 35:
                    for (int i = 0; i < glyphImages.length; i++) {
                        glyphImages[i] = loadImageIfNull(glyphImages[i], "/num" + i + ".png");
                    }
                    break;

                case 36:
                    effectImage = loadImageIfNull(effectImage, "/subShot.png");
                    break;

                case 37:
                    for (int i = 0; i < boomImages.length; i++) {
                        boomImages[i] = loadImageIfNull(boomImages[i], "/boom_" + i + ".png");
                    }
                    break;

                case 38:
                    imageMarker[3][0] = loadImageIfNull(imageMarker[3][0], "/item_3_0.png");
                    break;

                case 39:
                    for (int i = 0; i < headIcons.length; i++) {
                        headIcons[i] = loadImageIfNull(headIcons[i], "/h_" + i + ".png");
                    }
                    break;

                case 40:
                    cardImage = loadImageIfNull(cardImage, "/card.png");

                    break;


                case 42:
                    dateImage = loadImageIfNull(dateImage, "/date.png");
                    break;

                case 50:
                    return true;

                default:
                    break;
            }
        }

        return false;
    }

    private boolean loadMapImages(boolean load, int gauge) {
        if (gauge < 0) {
            logInline("error in loadData_2 guage < 0");

            return false;
        }

        if (load) {
            String folder = "";
            // mapNumber 1 to 4 picks the pack folder. Any other value leaves the folder empty,
            // so files are looked up at the root.
            switch (mapNumber) {
                case 1:
                    folder = "/pack1/";
                    break;

                case 2:
                    folder = "/pack2/";
                    break;

                case 3:
                    folder = "/pack3/";
                    break;

                case 4:
                    folder = "/pack4/";
                    break;

                default:
                    break;
            }

            // The map data loads last, at 50; tileSheetCols is set at 49 from the sheet's width.
            switch (gauge) {
                case 0:
                    imageMap[0][0] = loadImageIfNull(imageMap[0][0], folder + "_0_0.png");
                    break;

                case 30:
                    for (int i = 0; i < 4; i++) {
                        imageMap[20][i] = loadImageIfNull(imageMap[20][i], folder + "_20_" + i + ".png");
                    }

                    break;

                case 31:
                    for (int i = 0; i < 2; i++) {
                        imageMap[21][i] = loadImageIfNull(imageMap[21][i], folder + "_21_" + i + ".png");
                    }
                    break;

                case 49:
                    mapImage = loadImageIfNull(mapImage, folder + "map.png");
                    tileSheetCols = mapImage.getWidth() / 16;
                    break;

                case 50:
                    loadMap(mapNumber);
                    return true;

                default:
                    break;
            }
        } else {
            // Freeing clears every imageMap slot, including the road features loaded by step 1,
            // and drops all map arrays.
            for (int i = 0; i < imageMap.length; i++) {
                for (int j = 0; j < imageMap[i].length; j++) {
                    imageMap[i][j] = null;
                }
            }
            releaseMapData();
            System.gc();
        }

        return false;
    }

    private void releaseMapData() {
        terrain = null;
        nodeIds = null;
        cellCodes = null;
        cellData = null;
        cellGrid = null;
        buildings = null;
        cellIndexMap = null;
        mapImage = null;

    }

    void resetQueue() {
        queueRead = queueWrite = 0;
    }

    boolean isQueueEmpty() {
        // Empty when both positions match; enqueue keeps one slot free, so at most 19 messages
        // wait.
        return queueWrite == queueRead;
    }

    /**
     * Takes the next entry as the current one and restarts its progress at character 0. messageShowing is
     * set here and is not cleared by these methods.
     */
    boolean dequeue() {
        if (isQueueEmpty()) {
            return false;
        }
        this.dialogText = queuedTexts[queueRead];
        this.dialogSpeaker = queuedSpeakers[queueRead];
        dialogAutoScroll = queuedAutoScroll[queueRead];

        messageShowing = true;
        dialogLine = 0;
        autoScrollTick = 0;
        queueRead = (queueRead + 1) % queueSize;
        return true;
    }

    public boolean enqueue(String text, int speaker, boolean autoScroll) {
        // A full queue drops the new message and returns false. When nothing is on screen, the
        // message is taken at once.
        if ((queueWrite + 1) % queueSize == queueRead) {
            return false;
        }
        queuedTexts[queueWrite] = text;
        queuedSpeakers[queueWrite] = speaker;
        queuedAutoScroll[queueWrite] = autoScroll;
        queueWrite = (queueWrite + 1) % queueSize;
        if (!messageShowing) {
            dequeue();
        }
        return true;
    }

	
	
	void updateTextScroll() {
		// Up and down move the shown line; auto-scroll adds a line every 10 frames, 0.8 s at 80 ms
		// per frame.
		switch (keyCode) {
		case KEY_UP:
			if (dialogLine > 0)
				dialogLine--;
			break;
		case KEY_DOWN:
			dialogLine++;
			break;
		}
		if (dialogAutoScroll && (++autoScrollTick) % 10 == 0)
			dialogLine++;
		// NO_KEY marks that no key is pending, so each press is handled once.
		keyCode = NO_KEY;
	}
	
	
	void drawDialog(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		// Two nested boxes at y 80; the speaker's head icon hangs below the box, and speaker -1
		// shows none.
		drawBox(g, 8, 80, dialogWidth, dialogHeight, 2616044, true);
		drawBox(g, 11, 82, dialogWidth - 6, dialogHeight - 4, 16777159, true);
		if (dialogSpeaker >= 0 && dialogSpeaker < headIcons.length) {
			g.drawImage(headIcons[dialogSpeaker], 8, 80 + dialogHeight, Graphics.LEFT | Graphics.TOP);
		}
		int linesRendered = 0;
		int charsThisLine = 0;
		int charIndex = 0;
		// skip the lines already scrolled past
		while (charIndex < dialogText.length() && linesRendered < dialogLine) {
			charsThisLine++;
			if (charsThisLine >= dialogLineChars || dialogText.charAt(charIndex) == '\n') {
				linesRendered++;
				charsThisLine = 0;
			}
			charIndex++;
		}
		// Only one line is drawn; dialogHeight fits one.
		if (charIndex < dialogText.length()) {
			g.setColor(0);
			drawWrappedText(g, dialogText, 8 + dialogMargins[1], 80 + dialogMargins[2], charIndex, 1, dialogLineChars);
		} else {
			// Past the end the message closes, and the next queued one, if any, is shown.
			dialogLine = 0;
			dialogText = "";
			dialogAutoScroll = false;
			this.autoScrollTick = 0;
			this.messageShowing = false;
			if (!isQueueEmpty()) {
				dequeue();
			}
		}
	}

	/**
	 * Draws up to maxLines lines starting at startIdx. '\n' and '&' are never drawn. Lines sit
	 * dialogMargins[0] + fontHeight apart.
	 */
	void drawWrappedText(Graphics g, String text, int x, int y,int startIdx, int maxLines, int maxCharsPerLine) {
		String lineBuffer = "";
		int lineOffset = 0;
		int charCountInLine = 0;
		int charIdx=startIdx;
		while(charIdx<text.length() && lineOffset<maxLines){
			if(text.charAt(charIdx)!='\n'&&text.charAt(charIdx)!='&'){
				lineBuffer += text.charAt(charIdx);
			}
			charCountInLine++;
			// A line is drawn when it reaches maxCharsPerLine, at '\n', or at the last character,
			// so the final partial line is not lost.
			if(charCountInLine>=maxCharsPerLine||text.charAt(charIdx)=='\n'||
					charIdx>=text.length()-1)
			{
				g.drawString(lineBuffer, x, y + lineOffset * (dialogMargins[0] + fontHeight), Graphics.TOP | Graphics.LEFT);
				lineOffset++;
				lineBuffer = "";
				charCountInLine = 0;
			}
			// '&' restarts the line count without breaking the line
			if(text.charAt(charIdx)=='&')
				charCountInLine=0;
			charIdx++;
		}
	}
	
	boolean drawHelpPage(Graphics g, String text, String title) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int linesRendered = 0;
		int charIdx = 0;
		int charsThisLine = 0;
		// While menuCursor is 0 the skip loop does not run, and the text is drawn from its first
		// character.
		while(charIdx<text.length()&&linesRendered/1000<menuCursor)
		{
			if(text.charAt(charIdx)=='&')
				charsThisLine=0;
			charsThisLine++;
			if(charsThisLine>=helpLineChars||text.charAt(charIdx)=='\n')
			{
				linesRendered++;
				charsThisLine=0;
			}
			charIdx++;
		}
		if(charIdx<text.length())
		{
			g.setColor(0xffffff);
			// The text starts at helpTextTop and rises 2 pixels each frame; up moves it back 40
			// pixels, while down, 5 or the left soft key move it on 20.
			drawWrappedText(g,text,5,helpTextTop-helpScroll,charIdx,1000,helpLineChars);
			
		}
		helpScroll+=2;
		g.setColor(0);
		// Black bands 30 pixels tall hide the text behind the title and soft-key rows.
		g.fillRect(0,0,screenWidth,30);
		g.fillRect(0,screenHeight-30,screenWidth,30);
		drawSoftKeys(g,"","返回",0xffffff);
		g.setColor(0xffffff);
		g.drawString(title, screenWidth>>1, 10, Graphics.TOP | Graphics.HCENTER);
		switch(keyCode)
		{
		case KEY_SOFT_RIGHT:
			// Closing resets the scroll, so the next opening starts at the bottom again.
			menuCursor=0;
			helpScroll=0;
			keyCode=NO_KEY;
			return true;
		case KEY_UP:
			helpScroll-=2*20;
			keyCode=NO_KEY;
			break;
		case KEY_DOWN:
		case KEY_SOFT_LEFT:
		case KEY_NUM5:
			helpScroll+=2*10;
			keyCode=NO_KEY;
			break;
		}
		return false;
	}
	
	private void drawGlyphText(Graphics g, int offsetMode, String text, int x, int y, int glyphSet) {
		int charValue = 0;
		int glyphX = 0;
		int glyphY = 0;
		for (int i = 0; i < text.length(); i++) {
			// For a one-character string, String.hashCode equals that character's code, so
			// charValue becomes the code minus 32. For example, '7' (55) gives 23, and glyphSet 0 then
			// shifts the strip left 7 glyph widths.
			charValue = text.substring(i, i + 1).hashCode();
			glyphX = i * (glyphWidths[glyphSet] + glyphSpacing) + x;
			glyphY = y;
			charValue -= 32;
			// each glyph strip starts at a fixed character, so shift by its offset
			if (offsetMode == 0) {
				// offsetMode 0 treats the strip as starting at character code 48, whatever the
				// glyph set.
				g.setClip(glyphX, glyphY, glyphWidths[glyphSet], glyphImages[glyphSet].getHeight());
				g.drawImage(glyphImages[glyphSet], 
						glyphX - (charValue - 16) * glyphWidths[glyphSet], glyphY, Graphics.TOP | Graphics.LEFT);
			}
			if (offsetMode == 1) {
				g.setClip(glyphX, glyphY, glyphWidths[glyphSet], glyphImages[glyphSet].getHeight());
				switch (glyphSet) {
				case 0:
					g.drawImage(glyphImages[glyphSet], 
							glyphX - (charValue - 16) * glyphWidths[glyphSet], glyphY, Graphics.TOP | Graphics.LEFT);
					break;
				// Glyph set 1 starts at character code 45, so '/' (47) is glyph 2 and '0' (48)
				// glyph 3.
				case 1:
				g.drawImage(glyphImages[glyphSet], 
						glyphX - (charValue - 13) * glyphWidths[glyphSet], glyphY, Graphics.TOP | Graphics.LEFT);

					break;
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	private void drawSoftKeys(Graphics g, String leftKey, String rightKey, int color) {
		// Labels sit in the bottom corners; an empty label is skipped.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		if (leftKey.length() != 0)
			g.drawString(leftKey, 1, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
		if (rightKey.length() != 0)
			g.drawString(rightKey, screenWidth - 1, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
	}
	private void logInline(String s) {
		// Writes to standard output without a newline; logLine adds one.
		System.out.print(s);
	}
	private void logLine(String s) {
		System.out.println(s);
	}
	private void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	boolean addCard(int player,int  cardType) {
		// Counts stop at 9, and only types below cardNames.length (11) are added.
		if (cardCounts[player][cardType] >= 9) {
			logLine("this type card is MAX");
			return false;
		}
		if (cardType >= 0 && cardType < cardNames.length) {
			cardCounts[player][cardType]++;
			return true;
		}
		logLine("no like this card type");
		return false;
	}
	boolean removeCard(int playerId, int cardType) {
		// Returns true only when a card was taken; ids outside 0 to 3, types outside the slots and
		// empty counts all return false.
		if (playerId < 0 || playerId >= 4)
			return false;
		if (cardType < 0 || cardType >= cardCounts[playerId].length)
			return false;
		if (cardCounts[playerId][cardType] > 0) {
			cardCounts[playerId][cardType]--;
			return true;
		}
		return false;
	}
	void clearCardCounts(byte playerId) {
		int i=0;
		while(i<cardCounts[playerId].length) {
			cardCounts[playerId][i++] = 0;
		}
	}
	// returns 0 when a new month starts, 1 when a new year starts, -1 otherwise
	byte advanceDate() {
		byte result = -1;
		day++;
		// Leap rule: divisible by 4 but not by 100, or divisible by 400. Example: in such a year
		// day 28 of month 2 becomes 29 and -1 is returned; day 31 of month 12 rolls to day 1 of
		// month 1 of the next year and returns 1.
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			daysInMonth[1] = 29;
		} else {
			daysInMonth[1] = 28;
		}
		if (day > daysInMonth[month - 1]) {
			month++;
			day = 1;
			result = 0;
		}
		if (month > 12) {
			year++;
			month = 1;
			result = 1;
		}
		return result;
	}
	private void drawTiledPanel(Graphics g, int x, int y, int width, int height, boolean drawBorder) {
		// Fills the rectangle with 60 by 10 pixel gauze tiles, clipped so the last row and column
		// do not spill; a 218-pixel width takes 218 / 60 + 1 = 4 columns. drawBorder adds a white
		// and a grey frame.
		g.setClip(x, y, width, height);
		for (int j = 0; j < height / 10 + 1; j++) {
			for (int i = 0; i < width / 60 + 1; i++) {
				g.drawImage(gauzeImage, x + i * 60, y + j * 10, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (drawBorder) {
			g.setColor(0xffffff);
			g.drawRect(x, y, width, height);
			g.setColor(0x999999);
			g.drawRect(x + 1, y + 1, width - 2, height - 2);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	private int pickRandomPlayer(int style) {
		// Style 0 draws random seats until one holds a solvent player in normal status; style 1
		// also excludes the current player. Returns the player id.
		int seat=-1;
		switch(style)
		{
		case 0:
			do{
				seat=Math.abs(random.nextInt())%playerCount;
			}
			while(!playerAlive[playerIds[seat]]||actors[playerIds[seat]][7]!=0);
			break;
		case 1:
			do{
				seat=Math.abs(random.nextInt())%playerCount;
			}
			while((!playerAlive[playerIds[seat]]||actors[playerIds[seat]][7]!=0)||(playerIds[seat] == currentPlayer));
			break;

		}
		if(seat<0)
		{
			logLine("error in rndAPeople(int style)");
		}
		return playerIds[seat];
	}
	private int pickRandomFreeCell(int style) {
		// Style 0 draws path cells until one has no marker and nobody on it.
		int cell = -1;
		switch (style) {
		case 0:
			do {
				cell = Math.abs(random.nextInt()) % cellData.length;
			} while ((cellData[cell][4] >= 0) || (cellData[cell][9] != 0));
		}
		if (cell < 0) {
			logLine("error in rndAPath(int style)");
		}
		return cell;
	}
	private void resetBars() {
		// Every bar starts full at 86.
		int i = 0;
		while (i < 4) {
			barLevels[i] = 86;
			barFull[i++] = true;
		}
	}
	private void updateBar(int player, int roll) {
		// A full bar stays at 86 until an action drains it. Otherwise it gains 6 minus roll,
		// clamped to 0..86, so roll 1 adds 5 and roll 8 removes 2.
		if (barLevels[player] >= 86 && barFull[player]) {
			return;
		}
		barLevels[player] += (6 - roll);
		if (barLevels[player] < 0)
			barLevels[player] = 0;
		if (barLevels[player] >= 86) {
			barLevels[player] = 86;
			barFull[player] = true;
		}
	}
	private boolean shouldUseSkill(int player) {
		// A CPU player fires on a 1-in-3 draw each time this is asked; the local player fires with
		// the 0 key, which is consumed.
		if (!barFull[player])
			return false;
		if (!humanTurn) {
			if (Math.abs(random.nextInt()) % 3 == 1) {
				return true;
			}
		} else {
			if (keyCode == KEY_NUM0) {
				keyCode = NO_KEY;
				return true;
			}
		}
		return false;
	}
	// skillState: -1 not started, 99 cancelled, 100 finished (bar drains before ending)
	private boolean runSkill(int player) {
		if(messageShowing)
			return false;
		if(animating)
			return false;
		// The announcement is queued once; the skill itself runs from the next call, after the
		// message.
		if(skillState==-1)
		{
			enqueue(heroNames[player]+"使用特技",-1,true);
			skillState=0;
		}
		// The skill follows the hero id, not the seat: 0 gets a random card, 1 moves to a free
		// road cell, 2 asks another player for money, 3 takes coupons from everyone.
		switch(player)
		{
		case 0:
			switch(skillState)
			{
			case 0:
				skillTarget=cardPool[Math.abs(random.nextInt())%cardPool.length];
				skillState=1;
				break;
			case 1:
				if(addCard(player,skillTarget))
					enqueue("得到"+cardNames[skillTarget]+"一张",-1,true);
				else
					enqueue("你的"+cardNames[skillTarget]+"已满",-1,true);
				skillState=100;
				break;
			}
			break;
		case 1:
			// The human picks a cell with the cursor. A stepCursor() of 1 confirms and 0 cancels.
			if(humanTurn)
			{
				switch(skillState)
				{
				case 0:
					enqueue("请选择你要移动到的地方",-1,true);
					skillState=1;
					break;
				case 1:
					if(cursorMode<0)
					{
						setMode(0);
						break;
					}
					switch(stepCursor())
					{
					case 1:
						if((cellGrid[cursorRow*mapWidth+cursorCol]<0||cellGrid[cursorRow*mapWidth+cursorCol]>=cellData.length)
								||(cellData[cellGrid[cursorRow*mapWidth+cursorCol]][9]!=0))
							enqueue("不能移动到这里",-1,true);
						else if(cellData[cellGrid[cursorRow*mapWidth+cursorCol]][4]>=0)
							enqueue("不能移动到这里",-1,true);
						else
						{
							setPlayerOnCell(false,currentPlayer,actors[currentPlayer][0]);
							placeActor(currentPlayer,cellGrid[cursorRow*mapWidth+cursorCol]);
							skillState=100;
						}
						break;
					case 0:
						skillState=99;
						break;
					}
					break;
				}
				break;
			}
			switch(skillState)
			{
			case 0:
				enqueue("请选择你要移动到的地方",-1,true);
				skillTarget=pickRandomFreeCell(0);
				setMode(2);
				skillState=1;
				break;
			case 1:
				if(moveTowardTarget(cellData[skillTarget][1],cellData[skillTarget][2], 0))
				{
					setPlayerOnCell(false,currentPlayer,actors[currentPlayer][0]);
					placeActor(currentPlayer,(byte)skillTarget);
					skillState=100;
				}
				break;
			}
			break;
		case 2:
			switch(skillState)
			{
			case 0:
				enqueue("向一位玩家讨要金钱",-1,true);
				skillState=1;
				break;
			case 1:
				skillTarget=pickRandomPlayer(1);
				setMode(2);
				skillState=2;
				break;
			case 2:
				if(moveTowardTarget(cellData[actors[skillTarget][0]][1],cellData[actors[skillTarget][0]][2], 0))
				{
					// random.nextInt() below zero, about half the draws, means a refusal.
					if(random.nextInt()<0)
					{
						enqueue("有钱也不给你",skillTarget,true);
						skillState=100;
					}
					else
					{
						enqueue("下次别找我要拉!",skillTarget,true);
						// The target gives a tenth of its money, e.g. 100 out of 1000.
						enqueue("向"+heroNames[skillTarget]+"讨得"+(playerMoney[skillTarget]/10)+"元",-1,true);
						enqueue("谢谢你，你真是我的再生父母!",currentPlayer,true);
						if(chargePlayer(skillTarget,playerMoney[skillTarget]/10,currentPlayer))
							addEffect((byte)99,screenWidth >> 1, screenHeight >> 1);
						skillState=100;
					}
				}
				break;
			}
			break;
		case 3:
			switch(skillState)
			{
			case 0:
				enqueue("向每位玩家收取10点点卷",-1,true);
				// Every seat is visited; the caster pays herself, which leaves her count unchanged. A
				// player pays only when holding more than 10 coupons.
				int i=0;
				while(i<playerCount)
				{
					if(playerAlive[playerIds[i]]&&couponCount[playerIds[i]]>10)
					{
						couponCount[playerIds[i]]-=10;
						couponCount[player]+=10;
					}
					i++;
				}
				enqueue("好满足哦！",player,true);
				skillState=100;
				break;
			}
			break;
		}
		if(skillState==90)
		{
			if(waitTicks(10))
				skillState=100;
		}
		if(skillState==99)
		{
			skillState=-1;
			// A cancelled skill returns to the turn menu with the bar still full.
			menuState=0;
			setModeForPlayer(-1,currentPlayer);
			skillTarget=0;
			return false;
		}
		if(skillState==100)
		{
			// Once messages and effects are gone the bar drains 10 per frame: from 86 it takes 9
			// frames to go below 0, after which the bar resets empty and the turn ends.
			barLevels[currentPlayer]-=10;
			if((barLevels[currentPlayer]<0))
			{
				skillState=-1;
				setModeForPlayer(-1,currentPlayer);
				barFull[currentPlayer]=false;
				barLevels[currentPlayer]=0;
				skillTarget=0;
				return true;
			}
		}
		return false;
	}
	private void drawBar(int player,Graphics g)
	{
		g.setClip(0,0,screenWidth,screenHeight);
		// A bar below 86 is a red 6 by 86 pixel column at x 228, filled in yellow from the bottom:
		// level 43 fills the lower 43 pixels.
		if(barLevels[player]<86)
		{
			g.setColor(0xff0000);
			g.fillRect(228,screenHeight-86-6,6,86);
			g.setColor(0xffff00);
			if(barLevels[player]>0)
				g.fillRect(228,(screenHeight-86-6)+(86-barLevels[player]),6,barLevels[player]);

		}
		if(barLevels[player]>=86)
		{
			// full bar blinks between red and yellow
			if(frameCount%2==0)
				g.setColor(0xff0000);
			else
				g.setColor(0xffff00);
			g.fillRect(228,screenHeight-86-6,6,86);
		}
	}}
