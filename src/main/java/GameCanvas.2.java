import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the whole game. The constructor sets every field, sizes the screen grid, then starts
 * the thread that runs this class. The Nokia full-screen canvas gives the drawing area the whole
 * screen.
 */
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
    private Random random;
    private short screenWidth;
    private short screenHeight;
    public final int tileCols;
    public final int tileHeight;
    private byte cursorCol;
    private byte cursorRow;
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
    private Image[] backgroundImages;
    private Image[] actorImages;
    private Image[][] imageMap;
    private Image[][] imageMarker;
    private Image[] cursorImages;
    private Image[] glyphImages;
    private Image[] boomImages;
    private Image[] cardIcons;
    private Image[] arImages;
    private Image[] imageButton;
    private boolean repaintNeeded;
    private int frameCount;
    long fpsWindowStart;
    int gcCount;
    int frameCount2;
    long minFreeMemory;
    boolean busy;
    long lastTick;
    final byte mapStart;
    final byte mapEnd;
    final byte startTile;
    final byte jailTile;
    final byte taxTile;
    final byte chanceTile;
    private String[] menuItems2;
    private byte menuIndex;
    private byte subIndex;
    private String[] titles;
    private String[] bonusNames;
    private int focusItem;
    int selectionIndex;
    byte lastSelected;
    int countdown;
    int actionCount;
    final boolean[] cardEnabled;
    int subState;
    int stepIndex;
    int currentPlayer;
    String[] menuItems;
    byte ruleIndex;
    String statusText;
    boolean[] cardRevealed;
    String[] menuItems3;
    byte menuAction;
    boolean hasSave;
    boolean isPlacing;
    byte selectedCell;
    byte cellFocus;
    byte direction2;
    byte actionFlag;
    String[] actionNames;
    int[] actionPool;
    int currentAction;
    int actionPhase;
    int nextPlayer;
    byte moveState;
    int shopState;
    int selectedPlayer;
    byte actionType;
    String[] buySellChoices;
    String[] cardMenuItems;
    String[] blankLines;
    String[] buildingTypes;
    String[] yesNoNames;
    int landStep;
    int cycleIndex;
    byte landIndex;
    byte dealState;
    int landTileIndex;
    int cardHover;
    byte modeFlag;
    String[] cardLabels;
    String[] diceFaces;
    int heroState;
    byte actionType2;
    byte lastActor;
    int tickCount;
    int animFrame;
    byte animSource;
    boolean[] actorShown;
    byte phase;
    boolean gameOver;
    final byte maxPlayers;
    byte[] effectStage;
    byte[] effectType;
    int[] startX;
    int[] startY;
    int[] curX;
    int[] curY;
    int[] effectAge;
    boolean[] effectActive;
    private final boolean useColor;
    byte[] eventQueue;
    int eventCount;
    byte choice;
    byte moveCount;
    byte lastDirection;
    byte cursorRow2;
    boolean menuOpen;
    int[] menuSize;
    final byte[] dieCosts;
    byte baseX;
    byte baseY2;
    short drawX;
    short drawY;
    private final int minFrame;
    boolean pendingFlag;
    int keyCode;
    final int maxBankrupt;
    String[] playerNames;
    int[] playerWeights;
    boolean[] playerSelected;
    int nameIndex;
    int readIndex;
    boolean currentFlag;
    int charTick;
    String currentName;
    private final byte[] bounds;
    private final int boardSize2;
    private final int panelWidth;
    private final byte defaultMode;
    int menuWait;
    int heroCount;
    private final int fontHeight2;
    private final int lineHeight;
    private final int gapSize;
    private final int pauseDelay;
    int[] glyphWidths;
    int glyphSpacing;
    byte[] daysInMonth;
    private final boolean isTutorial;
    private boolean[] barFull;
    private int[] barLevels;
    private final int maxSaves;
    private int actionState;
    private int offsetY;
    byte[][][] itemOffsets;
    byte[][] spriteOffsets;
    String message;
    String helpText;
    String[] cardNames2;
    private final byte[] cardPool;
    String[] cardNames;
    int[] cardCosts;
    String[][][] actionTexts;
    String[][][] cardMessages;
    String[][] cardActions;

    /**
     * Java requires each final field to be assigned exactly once here. The tile sizes are computed
     * last because they depend on the adjusted screen height.
     */
    GameCanvas() {
        isDebug = false;
        isDemo = false;
        scrollOffset = 0;
        initialSpeed = 1;
        maxPlayers2 = 4;
        fixedSpeed = 4;
        playerCount = 4;
        canSave = true;
        canLoad = false;
        random = new Random();
        screenWidth = 240;
        screenHeight = 320;
        cursorCol = 0;
        cursorRow = 0;
        cardSlots = 5;
        itemSlots = 6;
        adjustX = 0;
        adjustY = 0;
        anchor = 0;
        badge = 0;
        keyLeft = 4;
        keyRight = 8;
        boardSize = 4;
        charMode = true;
        currentPlayerIndex = 0;
        currentPlayer2 = 0;
        // Player tables are sized for four players: ids, actors, alive flags, money, house and
        // coupon counts, card counts and bar levels.
        playerIds = new byte[4];
        actors = new byte[4][20];
        // One colour per player slot in RGB form; the last three are pure red, green and blue.
        colors = new int[]{16187277, 16711680, 65280, 255};
        playerAlive = new boolean[4];
        moves = 1;
        maxCash = 20000;
        baseIncome = new short[]{200, 400, 600, 1000, 1200};
        baseExpense = new short[]{200, 400, 600, 1000, 1200};
        baseBonus = new short[]{600, 800, 1000, 1200, 1500};
        baseFee = new short[]{600, 800, 1000, 1200, 1500};
        playerMoney = new long[4];
        // These four arrays take their lengths from the base tables, so each stays parallel to its
        // source: dailyRent to baseBonus, buyPrices to baseFee, rentCache to baseIncome,
        // landPrices to baseExpense. All have five entries.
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
        cardDeckIndex = 0;
        maxTurns = 3;
        bankrupt = 0;
        menuState = 0;
        dayCounter = 0;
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
        cardIcons = new Image[4];
        arImages = new Image[2];
        imageButton = new Image[4];
        repaintNeeded = true;
        frameCount = 0;
        fpsWindowStart = 0L;
        gcCount = 0;
        frameCount2 = 0;
        // Starts at the total heap size. No free-memory reading can exceed it, so any real reading
        // is at most this value.
        minFreeMemory = Runtime.getRuntime().totalMemory();
        busy = false;
        lastTick = 0L;
        mapStart = 0;
        mapEnd = 19;
        startTile = 0;
        jailTile = 2;
        taxTile = 20;
        chanceTile = 39;
        menuItems2 = new String[]{"开始游戏", "读取进度", "游戏帮助", "关于游戏", "声音", "退出游戏"};
        menuIndex = 0;
        subIndex = 0;
        titles = new String[]{"人数", "主角", "地图"};
        bonusNames = new String[]{"五彩缤纷", "黑装硕朵", "八宝玲珑", "冰凉一夏"};
        // -1 is outside every array index, so these markers start pointing at no entry.
        focusItem = -1;
        selectionIndex = 0;
        lastSelected = -1;
        countdown = -1;
        actionCount = -1;
        // All card flags start enabled.
        cardEnabled = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
        subState = -1;
        stepIndex = 0;
        this.currentPlayer = 0;
        menuItems = new String[]{"骰子", "卡片"};
        ruleIndex = 0;
        statusText = "1";
        cardRevealed = new boolean[4];
        menuItems3 = new String[]{"返回游戏", "游戏帮助", "保存", "声音", "回主菜单"};
        menuAction = 0;
        hasSave = false;
        isPlacing = false;
        selectedCell = 0;
        cellFocus = -1;
        direction2 = -1;
        actionFlag = 0;
        // Ten event texts; actionPool holds the indexes 0 to 9 into this list, so the two must
        // keep the same length.
        actionNames = new String[]{"请所有人吃大餐，花费3000元", "台风侵袭，销毁房屋一处", "城市规划，拆除违章建房一处", "民房瓦斯爆炸", "发票中奖5000元", "娱乐中心深夜噪音扰民，罚款2000元", "被评为十佳青年，奖励3000元", "水土流失，冲毁房屋一处", "意外获得遗产10000元", "酒后驾车，罚款5000元"};
        actionPool = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        currentAction = -1;
        actionPhase = -1;
        nextPlayer = -1;
        moveState = 1;
        shopState = 0;
        selectedPlayer = 0;
        actionType = 0;
        buySellChoices = new String[]{"买", "卖"};
        cardMenuItems = new String[100];
        blankLines = new String[]{"     ", "     "};
        buildingTypes = new String[]{"旅馆", "娱乐城"};
        yesNoNames = new String[]{"是", "否"};
        landStep = -1;
        cycleIndex = 0;
        landIndex = -1;
        dealState = 0;
        landTileIndex = -1;
        cardHover = -1;
        modeFlag = 0;
        cardLabels = new String[100];
        diceFaces = new String[]{"1点", "2点", "3点", "4点", "5点", "6点"};
        heroState = -1;
        actionType2 = -1;
        lastActor = -1;
        tickCount = 0;
        animFrame = 0;
        animSource = -1;
        actorShown = new boolean[5];
        phase = 1;
        gameOver = false;
        maxPlayers = 20;
        // The effect arrays are parallel, each with 20 slots, matching maxPlayers; one index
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
        eventQueue = new byte[100];
        eventCount = 0;
        choice = 0;
        moveCount = 0;
        lastDirection = -1;
        cursorRow2 = 0;
        menuOpen = false;
        menuSize = new int[10];
        dieCosts = new byte[]{3, 10, 10, 10};
        baseX = 0;
        baseY2 = 0;
        drawX = 0;
        drawY = 0;
        minFrame = 0;
        pendingFlag = false;
        keyCode = 9999;
        maxBankrupt = 20;
        // Name, weight and selection tables share 20 slots, matching maxBankrupt.
        playerNames = new String[20];
        playerWeights = new int[20];
        playerSelected = new boolean[20];
        nameIndex = 0;
        readIndex = 0;
        currentFlag = false;
        charTick = 0;
        currentName = "";
        bounds = new byte[]{1, 6, 6};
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
        // February is always 28 days here; nothing in this table adjusts for leap years.
        daysInMonth = new byte[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        isTutorial = true;
        barFull = new boolean[4];
        barLevels = new int[4];
        maxSaves = 86;
        actionState = -1;
        offsetY = 0;
        // One table per hero, each with seven x/y offset pairs. Entry 0 is empty, so index 0
        // yields no offset.
        itemOffsets = new byte[][][]{{new byte[0], {-3, -24}, {-6, -38}, {-7, -48}, {-16, -64}, {-35, -74}, {-35, -62}}, {new byte[0], {-4, -31}, {-6, -34}, {-7, -46}, {-3, -58}, {-40, -54}, {-20, -74}}, {new byte[0], {-4, -20}, {-7, -31}, {-4, -34}, {-9, -60}, {-41, -59}, {-36, -66}}, {new byte[0], {0, -23}, {1, -31}, {-6, -38}, {-4, -61}, {-37, -69}, {-42, -72}}};
        // Only the first and last entries hold an offset pair; the middle two are empty.
        spriteOffsets = new byte[][]{{-2, -29}, new byte[0], new byte[0], {2, -23}};
        message = "示例游戏工作室\n客服电话：\n010-5&5550100\n客服EMAIL:\nsupp&ort@&studio&.example\n公司网站:\nhttp://&www.s&tudio&.example";
        helpText = "游戏说明：\n游戏中各个玩家通过使用金钱购买土地和使用点卷购买各种卡片赚取对方金钱以达到使对手倒闭的目的,其中为每个玩家定义了不同的特殊技能，当特技能量槽积满的时候玩家可以释放特殊技能,游戏中的卡片商店可以提供玩家卡片与点卷的兑换\n玩家说明:\n核桃酪，雪衣红沙，童锣烧，蝴蝶苏\n特殊技能：\n核桃酪:\n随机得到一个道具\n雪衣红沙:\n移动到任一道路上\n童锣烧:\n向一位玩家讨要其金钱的5％\n蝴蝶苏:\n收取所有未倒闭且具有10点以上货卷玩家的10点货卷\n按键说明:\n左软键:\n系统菜单\n右软键：\n游戏菜单\n中间键或5键：\n确定\n0键：\n释放特殊技能\n卡片说明：\n蓝莓泡泡糖：\n阻挡玩家前行\n骰子粒粒汁：\n控制玩家前进步数\n爆弹糖：\n炸伤玩家或使建筑物降低一层\n地雷糖：\n炸伤玩家玩家\n无糖香口胶：\n停留一回合\n回头蜜枣：\n改变行走方向\n清道果冻：\n清除前进路上的障碍\n征税巧克力：\n强行收取对方金钱\n天使蛋糕：\n免于付钱\n剥夺棒棒糖：\n抢夺对方的道具\n购地奶油包：\n强行占有当格土地\n";
        // The four hero names, in the same order as the per-hero columns of actionTexts,
        // cardMessages and cardActions.
        cardNames2 = new String[]{"核桃酪", "雪衣红沙", "童锣烧", "蝴蝶苏"};
        // Indexes 0 to 10 into cardNames. cardCosts and actionTexts have the same eleven entries,
        // so adding a card means extending all four.
        cardPool = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        cardNames = new String[]{"蓝莓泡泡糖", "骰子粒粒汁", "爆弹糖", "地雷糖", "无糖香口胶", "回头蜜枣", "清道果冻", "征税巧克力", "天使蛋糕", "剥夺棒棒糖", "购地奶油包"};
        // Card prices in coupons, parallel to cardNames; for example, the third card costs 100.
        cardCosts = new int[]{30, 30, 100, 20, 40, 50, 30, 70, 50, 80, 80};
        // Per card there are two rows of four lines, one line per hero.
        actionTexts = new String[][][]{{{"此路不通", "此路不通", "此路不通", "此路不通"}, {"嗯？", "怎么回事?", "谁敢档我去路", "咦？"}}, {{"看好，买大还是买小？", "看好，买大还是买小？", "看好，买大还是买小？", "看好，买大还是买小？"}, {"空", "空", "空", "空"}}, {{"大家小心，我是闭着眼睛丢的", "让我来发射，请你随意", "飞得高，爆得远！", "嘻嘻，天女散花"}, {"嗯？", "怎么回事?", "WHY？", "咦？"}}, {{"我想，物尽其用才是尊重", "请问，你们不介意吧", "嘿哈嘿哈，炸炸炸！", "抛绣球啦"}, {"请各位别重蹈我的覆辙", "木屐带断了", "勇者总要为正义而牺牲", "我的玻璃丝袜啊"}}, {{"一动不如一动", "一动不如一动", "一动不如一动", "一动不如一动"}, {"空", "空", "空", "空"}}, {{"苦海无边，回头是岸", "苦海无边，回头是岸", "苦海无边，回头是岸", "苦海无边，回头是岸"}, {"嗯？", "怎么回事?", "WHY？", "咦？"}}, {{"守护我勇士，为我清除障碍吧！", "去吧，小可爱！", "无敌先锋1号，冲啊！", "我的护花使者，冲啊！"}, {"空", "空", "空", "空"}}, {{"优秀的公民要交税的哦", "缴税！", "缴税！", "缴税！"}, {"我一直都奉公守法啊", "谁说我没有交税？", "我的心好痛啊", "人家明明有交税的说"}}, {{"我是铁公鸡", "我是铁公鸡", "我是铁公鸡", "我是铁公鸡"}, {"空", "空", "空", "空"}}, {{"你的就是我的，不是吗？", "把身上值钱的东西交出来!", "此路是我开，留下卖卤菜", "把身上值钱的东西交出来!"}, {"我要投诉......", "我要投诉......", "我要投诉......", "我要投诉......"}}, {{"例行征地！", "例行征地！", "例行征地！", "例行征地！"}, {"空", "空", "空", "空"}}};
        cardMessages = new String[][][]{{{"这是自己的努力成果"}, {"不能怪谁，是自己该承担......"}}, {{"家父曾说，骄傲是种美德。"}, {"到底为什么?!"}}, {{"哈哈，勇者无畏！"}, {"OH!MY GOD!!!"}}, {{"红袖添香暗销魂"}, {"天妒红颜呐!"}}};
        // Entry 0 is empty; the other three give a status line per hero, indexed like cardNames2.
        cardActions = new String[][]{new String[0], {"核桃酪住院中", "雪衣红沙住院中", "童锣烧住院中", "蝴蝶苏住院中"}, {"核桃酪坐牢中", "雪衣红沙坐牢中", "童锣烧坐牢中", "蝴蝶苏坐牢中"}, {"核桃酪住旅馆中", "雪衣红沙住旅馆中", "童锣烧住旅馆中", "蝴蝶苏住旅馆中"}};
        // The offset is applied before the tile sizes are derived. With an offset of 0 the height
        // stays 320.
        this.screenHeight += this.scrollOffset;
        // screen size in 16-pixel tiles, rounded up; three rows are kept off the height
        this.tileCols = this.screenWidth % 16 == 0 ? this.screenWidth / 16 : this.screenWidth / 16 + 1;
        // Worked example: 240 / 16 = 15 columns with no remainder. 320 / 16 = 20 rows, minus 3
        // gives 17. A height of 330 would round up to 21 rows and give 18.
        this.tileHeight = this.screenHeight % 16 == 0 ? this.screenHeight / 16 - 3 : this.screenHeight / 16 + 1 - 3;
        // Runs after the tile counts are set, since they are final and already assigned at this
        // point.
        initViewport();
        setState((byte) 0, 0);
        // Started last, so every field written above happens-before the new thread begins, as
        // Thread.start guarantees.
        new Thread(this).start();
    }

}
