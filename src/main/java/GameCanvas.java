import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// 游戏主画布：保存游戏状态，并负责背景音乐的加载、播放、停止与切换
public class GameCanvas extends FullCanvas implements Runnable {
	private final boolean isDebug;
	private final boolean isDemo;
	private byte scrollOffset;
	private byte initialSpeed;
	private byte maxPlayers2;
	private final byte fixedSpeed;
	private byte playerCount;
	private final boolean canSave;
	private final boolean canLoad;
	private static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	/**
	 * Fall back to 18 pixels when the font reports zero width for this character.
	 */
	private static final int charWidth = (font.charWidth('国') == 0 ? 18 : font.charWidth('国'));
	private static final int fontHeight = font.getHeight();
	private Random random;
	private int mapWidth;
	private int mapHeight;
	private byte[][] terrain;
	private byte[][] nodeIds;
	private byte[][] cellCodes;
	private int tileSheetCols;
	private short screenWidth;
	private short screenHeight;
	public final int tileCols;
	public final int tileHeight;
	private byte currentCard;
	private boolean clockwise;
	private byte cursorCol;
	private byte cursorRow;
	private byte direction;
	private final byte cardSlots;
	private final byte itemSlots;
	private byte adjustX;
	private byte adjustY;
	private byte anchor;
	private byte badge;
	private final byte keyLeft;
	private final byte keyRight;
	private final byte boardSize;
	private boolean charMode;
	private byte currentPlayerIndex;
	private byte currentPlayer2;
	private byte[] playerIds;
	private byte[][] actors;
	private final int[] colors;
	private byte activePlayers;
	private boolean[] playerAlive;
	private short moves;
	private final int maxCash;
	private final short[] baseIncome;
	private final short[] baseExpense;
	private final short[] baseBonus;
	private final short[] baseFee;
	private long[] playerMoney;
	private long[] dailyRent;
	private long[] buyPrices;
	private long[] rentCache;
	private long[] landPrices;
	private int[] houseCount;
	private final int startingMoney;
	private int[] couponCount;
	private final byte jailTurns;
	private byte[][] cardCounts;
	private byte[] cardIndexes;
	private int cardCount;
	private byte cardDeckIndex;
	private final byte maxTurns;
	private byte bankrupt;
	private byte menuState;
	private byte dayCounter;
	private final byte mapBlock;
	private final byte eventA;
	private final byte eventB;
	private final byte eventC;
	private final byte eventD;
	private Image[] logoImages;
	private Image mapImage;
	private Image[] backgroundImages;
	private Image[] actorImages;
	private Image[][] imageMap;
	private Image[][] imageMarker;
	private Image panelImage;
	private Image backgroundImage;
	private Image[] cursorImages;
	private Image[] glyphImages;
	private Image effectImage;
	private Image[] boomImages;
	private Image[] cardIcons;
	private Image dieImage;
	private Image cardImage;
	private Image gauzeImage;
	private Image babyImage;
	private Image windImage;
	private Image[] arImages;
	private Image[] imageButton;
	private Image dateImage;
	private boolean repaintNeeded;
	private int frameCount;
	long fpsWindowStart;
	int gcCount;
	int frameCount2;
	long minFreeMemory;
	int savedTimer;
	boolean busy;
	long lastTick;
	byte[][] buildings;
	byte[] cellIndexMap;
	final byte mapStart;
	final byte mapEnd;
	final byte startTile;
	final byte jailTile;
	final byte taxTile;
	final byte chanceTile;
	byte[][] cellData;
	byte[] cellGrid;
	private String[] menuItems2;
	private byte menuIndex;
	private byte subIndex;
	private String[] titles;
	private String[] bonusNames;
	private int focusItem;
	byte savedPlayer;
	int highlight;
	byte lastSelected;
	int countdown;
	int actionCount;
	final boolean[] cardEnabled;
	int subState;
	int listTop;
	int listSize;
	String[] menuItems;
	byte dialogType;
	String messageText;
	boolean[] optionFlags;
	String[] menuItems3;
	byte dialogState;
	boolean confirmPending;
	boolean messageShown;
	byte eventType;
	byte eventStep;
	byte eventTarget;
	byte eventResult;
	String[] eventTexts;
	int[] eventValues;
	int currentAction;
	int actionStep;
	int actionTimer;
	byte diceValue;
	int diceTimer;
	int stepsLeft;
	byte moveDirection;
	String[] cardNames;
	String[] cardDescriptions;
	String[] itemNames;
	String[] itemDescriptions;
	String[] tipTexts;
	int animFrame;
	int animTimer;
	int animX;
	byte animType;
	byte animStep;
	int animY;
	int shakeTimer;
	byte popupType;
	String[] popupLines;
	String[] helpLines;
	int helpScroll;
	byte helpPage;
	byte helpPageCount;
	int tradeAmount;
	int tradeTarget;
	byte tradeStep;
	boolean[] tradeSelected;
	byte stockIndex;
	boolean stockOpen;
	final byte stockCount;
	byte[] stockOwners;
	byte[] stockTrend;
	int[] stockPrices;
	int[] stockLastPrices;
	int[] stockHoldings;
	int[] stockCosts;
	int[] stockChanges;
	boolean[] stockTradable;
	private final boolean stockEnabled;
	byte[] playerStates;
	int stateTimer;
	byte roundPhase;
	byte turnPhase;
	byte pendingAction;
	byte pendingTarget;
	boolean autoPlay;
	int[] scoreTable;
	final byte[] diceFaces;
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
	private final int walkSpeed;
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
	public static final int MAX_NUMBER = 9999;
	int keyHeld;
	final int keyRepeatDelay;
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
	private final byte[] saveBuffer;
	private final int saveSize;
	private final int saveVersion;
	private final byte saveSlots;
	private int loadProgress;
	private int loadStep;
	private int loadTotal;
	int splashTimer;
	int splashStep;
	private final int colorBackground;
	private final int colorText;
	private final int colorHighlight;
	private final int colorBorder;
	private int blinkTimer;
	private int blinkState;
	int[] dateFields;
	int dayOfWeek;
	byte[] holidayDays;
	Calendar calendar;
	short year;
	short month;
	short day;
	private final boolean hasCalendar;
	private boolean[] eventDone;
	private int[] eventTimes;
	private final int eventCount;
	private int eventIndex;
	private int eventDelay;
	byte[][][] mapLayers;
	byte[][] routeTable;
	String titleText;
	String versionText;
	String[] roleNames;
	private final byte[] roleIds;
	String[] placeNames;
	int[] placePrices;
	String[][][] dialogTexts;
	String[][][] storyTexts;
	String[][] newsTexts;

	// 背景音乐播放器
	public Player musicPlayer;

	public boolean soundOn = true; // 控制音频开关
    /**
     * Field initializers run in textual order, so this copies soundOn's initial true.
     */
    boolean musicSavedState = soundOn; // 保存音频开关状态的变量（默认初始状态为开启）

	// 加载音频资源（资源目录下的/0.mid）
	public void loadMusic() {
		// Any failure here is swallowed. If creation fails, musicPlayer keeps its old value (null
		// on first load), and playMusic and stopMusic then fail inside their own catch blocks, so
		// the game runs silently.
		try {
			// A missing resource gives a null stream, which createPlayer rejects with an exception
			// caught below.
			InputStream is = getClass().getResourceAsStream("/0.mid"); // 音频文件名称
			musicPlayer = Manager.createPlayer(is, "audio/midi"); // 创建播放器
			musicPlayer.realize(); // 初始化播放器
			musicPlayer.prefetch(); // 预加载音频数据
			// The loop count is set before start. -1 repeats the track until stopMusic is called.
			musicPlayer.setLoopCount(-1); // 设置循环播放（-1表示无限循环）
		} catch (Exception e) {
		}
	}

	// 播放音频（若开关开启则播放）
	public void playMusic() {
		// If soundOn is false, nothing starts. Callers that turn sound back on must call this
		// themselves.
		if (soundOn) { // 仅在开关开启时播放
			try {
				musicPlayer.start(); // 开始播放
			} catch (Exception e) {
			}
		}
	}

	// 停止音频
	public void stopMusic() {
		// Also reached before loadMusic succeeds. The resulting exception is ignored.
		try {
			musicPlayer.stop(); // 停止播放
		} catch (Exception e) {
		}
	}

	// 切换音频开关（供按键调用）
	private void toggleMusic() {
		soundOn = !soundOn; // 反转开关状态
		// Turning sound on here does not resume playback. Only the off direction acts on the
		// player.
		if (!soundOn) {
			stopMusic(); // 开关关闭时停止音频
		}
	}

	// 当游戏窗口隐藏（即切到后台）时触发——保存当前音频开关状态并强制停止
	public void hideNotify() {
		// Save the switch before toggleMusic flips it. Reversing these two lines would always
		// record false after a hide.
		musicSavedState = soundOn; // 保存当前音频开关状态
		if (soundOn) {
			// This turns soundOn itself off, not just the player, so showNotify must restore it
			// from musicSavedState.
			toggleMusic(); // 强制关闭音频（停止播放）
		}
	}

	// 当游戏窗口恢复显示（即从后台回来）时触发——恢复之前保存的音频开关状态
	@Override
	protected void showNotify() {
		// 切回前台后，恢复隐藏时的音频状态（若之前是开的，就开启）
		if (bankrupt != 0) {
			// Only when bankrupt is nonzero is the saved switch restored. Otherwise soundOn stays
			// as hideNotify left it, so music that was on before hiding stays off and later
			// playMusic calls do nothing.
			soundOn = musicSavedState;
			playMusic();
		}
	}
}
