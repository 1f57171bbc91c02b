import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    // 默认字体
    private static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    // 汉字宽度，取不到时按18计算
    private static final int charWidth =
            (font.charWidth('国') == 0 ? 18 : font.charWidth('国'));
    // 字体行高
    private static final int fontHeight = font.getHeight();
    //地图宽度
    private int mapWidth;
    //地图高度
    private int mapHeight;
    //单元格类型
    private byte[][] terrain;
    //路径格的顺序编号，0表示不在路径上
    private byte[][] nodeIds;
    //单元格中土地的type
    private byte[][] cellCodes;
    //屏幕宽高
    private short screenWidth;
    private short screenHeight;
    // 当前位置
    private byte currentCard;
    // 人物在地图中的坐标
    private byte cursorCol;
    private byte cursorRow;
    // 行走计数
    private byte badge;
    private final byte keyRight;
    private byte currentPlayerIndex;
    //当前玩家
    private byte currentPlayer2;
    private final short[] baseIncome;
    private final short[] baseFee;
    private int cardCount;
    private byte cardDeckIndex;

    /**
     * 当前画面
     * 0: 开机画面
     * 1: 游戏菜单
     * 2: 新建游戏，加载游戏数据
     * 3：游戏正式开始
     * 4: 游戏结束画面
     */
    private byte bankrupt;
    // 当前画面内的子状态
    private byte menuState;

    // ---------------------------- 游戏相关信息结束 ---------------------

    // -------------------------游戏图片开始-------------------------
    private Image logoImages[];
    private Image[] arImages;

    // --------------游戏的图片结束------------------------------------------------------
    // 线程循环标志，为true时继续循环
    private boolean repaintNeeded;

    // 游戏动画帧数，用此变量控制画面闪烁
    private int frameCount;

    /**
     * fps以3秒作为一个窗口,该变量是这个窗口开始的时间
     */
    long fpsWindowStart;
    /**
     * 每次窗口结束时的fps
     */
    int gcCount;
    /**
     * 当前窗口内的帧数
     */
    int frameCount2;
    /**
     * 最小未分配内存量
     */
    long minFreeMemory;
    /**
     * 暂存当前帧的按键值
     */
    int savedTimer;
    /**
     * 是否显示对话框
     */
    boolean busy;
    /**
     * logo开始显示的时间
     */
    long lastTick;
    /**
     * 建筑有关信息
     * 行数为建筑的个数
     * 列数: 0 类型 1 row 2 col 3 初始为-1 4 初始为0 5 初始为-1 6 相连城市格的组号
     */
    byte[][] buildings;
    /**
     * 每个格子对应的buildings[][]下标，-1表示没有建筑
     */
    byte[] cellIndexMap;
    /**
     * 路径格信息
     * 行数为路径格个数
     * 列数
     * 0 路径序号
     * 1 row
     * 2 col
     * 3 格子类型(cellCodes)
     * 4 初始为-1
     * 5 相邻城市在buildings[][]中的下标
     * 6 相邻城市的类型
     * 7 出口方向
     * 8 入口方向
     * 9 初始为0
     */
    byte[][] cellData;
    /**
     * 每个格子对应的cellData[][]下标，-1表示不在路径上
     */
    byte[] cellGrid;
    int countdown;

    int actionCount;

    boolean isPlacing;
    int animFrame;

    byte animSource;
    boolean gameOver;
    short frameCount3;


    public static final byte KEY_LEFT_SOFT = -6;
    //按键信号，9999表示无按键
    int keyCode;

    private final byte bounds[];


    private final int panelWidth;
    private int maxX;
    private int baseY/* 文字信息开始行 */;
    private int cellsPerRow/* 每行文字的个数 */;

    int heroCount;
    private final int gapSize;
    private int maxY;
    private int caseIndex;
    String message;    // 展示的文字信息
    String[] cardNames2;
    int[] cardCosts;

    void resetDialog() {
        resetQueue();
        gameOver = false;
        busy = false;

        maxX = screenWidth - 16;
        // The text starts one line down, plus twice the vertical margin in bounds[2].
        baseY = 1 * fontHeight + 0 * bounds[0] + 2 * bounds[2];
        // This is the number of characters per line. With a 176-pixel screen, bounds[1] = 4 and
        // charWidth 12, it gives (160 - 8) / 12 = 12.
        cellsPerRow = (maxX - 2 * bounds[1]) / charWidth;
        maxY = screenHeight - 30;

        // With the same numbers, this gives (176 - 10) / 12 = 13 characters.
        caseIndex = (screenWidth - 10) / charWidth;
    }

    // -----------------------------------描绘部分开始-----------------------------------
    // 线程处理，重画
    public void run() {
        long interval                  /* 80ms刷新 */;
        long startTime, costTime = (startTime = 0L);
        long endTime = 0/* 结束时间 */;

        // Frames are paced at 80 ms. A frame that took 30 ms sleeps 50 ms, and one that took 80 ms
        // or more does not sleep.
        interval = 80;
        while (repaintNeeded) {
            startTime = System.currentTimeMillis();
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
        // The loop ends only when repaintNeeded turns false, and the app is then destroyed from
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
        // frameCount wraps before reaching Integer.MAX_VALUE and so stays non-negative. This keeps
        // the frameCount % 2 blinking steady.
        frameCount = ++frameCount % (Integer.MAX_VALUE - 1);
        paintScene(g);
    }

    // 打印调试参数
    void drawDebugInfo(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString("playerX = " + cursorCol, screenWidth - 5, 12, Graphics.RIGHT | Graphics.TOP);
        g.drawString("playerY = " + cursorRow, screenWidth - 5, 22, Graphics.RIGHT | Graphics.TOP);
        g.drawString("Position = " + currentCard, screenWidth - 5, 32, Graphics.RIGHT | Graphics.TOP);
        g.drawString("walkCount = " + badge, screenWidth - 5, 42, Graphics.RIGHT | Graphics.TOP);
        g.drawString("currentPlayer = " + currentPlayer2, screenWidth - 5, 52, Graphics.RIGHT | Graphics.TOP);
        g.drawString("playerPoint = " + currentPlayerIndex, screenWidth - 5, 62, Graphics.RIGHT | Graphics.TOP);
    }

    private void drawPerfInfo(Graphics g) {
        // gcCount keeps the frame count of the last window, about three seconds long, and it is
        // not divided by three. At 80 ms per frame it reads about 37.
        if (System.currentTimeMillis() - fpsWindowStart > 3 * 1000) {
            fpsWindowStart = System.currentTimeMillis();
            gcCount = frameCount2;
            frameCount2 = 0;
        }
        frameCount2++;

        // 显示运行时内存情况
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFF0000);

        // minFreeMemory only ever moves down, so it shows the lowest free memory seen.
        if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
            minFreeMemory = Runtime.getRuntime().freeMemory();
        }

        g.drawString("minMemory:" + minFreeMemory, screenWidth - 10, 0,
                Graphics.RIGHT | Graphics.TOP);

        g.drawString("freeMemory:" + Runtime.getRuntime().freeMemory(),
                screenWidth - 10, 25, Graphics.RIGHT | Graphics.TOP);

        g.drawString("fps:" + gcCount, screenWidth - 10, 50, Graphics.RIGHT
                | Graphics.TOP);
    }

    // 画面展示
    private void paintScene(Graphics g) {
        // 设置剪辑区域为整个画面
        g.setClip(0, 0, screenWidth, screenHeight);

        // While a dialog is shown, the key is stashed and keyCode is set to 9999 (no key), so the
        // screen underneath ignores input meant for the dialog.
        if (busy)
        //把程序的输入信号暂时存储起来
        {
            savedTimer = keyCode;
            keyCode = 9999;
        }

        switch (bankrupt)//游戏显示的模式
        {
            case (0x0):
            	drawLogo(g);//开机画面
                break;
            case (0x1):
                drawState(g);
                break;
            // 准备开始游戏
            case (0x2):
                playMusic();
            	drawLoading(g);
                break;
            case (0x3):
                // Music stops while the sub-state is 1 and plays in every other sub-state.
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

        if (isPlacing) updateUnit();

        if (busy) {
            // 0x270f is 9999. The stashed key is handed back only if one was pressed, and only the
            // dialog sees it.
            if (savedTimer != 0x270f) keyCode = savedTimer;
            updateTextScroll();

            // The dialog is drawn after the screen, and effects after the dialog, so each layer
            // covers the one before it.
            drawDialog(g);               // 画对话框
            savedTimer = 9999;
        }

        if (gameOver) updateAndPaintEffects(g);
    }



    // 游戏结束或胜利画面
    private void drawResult(Graphics g) {
        paintBoard(g);
        switch (menuState) {
            case (0x0):
                if (frameCount % 2 == 0) {
                    g.setColor(0xFF0000);
                    g.drawString("游戏结束", screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
                }
                // The result stays until waitTicks(20) is true or any key is pressed. It then
                // returns to screen 1 with -1 for a loss or 1 for a win.
                if (waitTicks(20) || keyCode != 9999)
                    setState((byte) 1, -1);
                break;
            case (10):
                if (frameCount % 2 == 0) {
                    g.setColor(0xFF0000);
                    g.drawString("游戏胜利", screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
                }
                if (waitTicks(20) || keyCode != 9999)
                    setState((byte) 1, 1);
                break;
            default:
        }
    }

    // 依次显示logo图片，无按键时每张停留1.5秒
    private void drawLogo(Graphics g) {
        try {
            // The post-increment moves to the next logo step on every paint, so each case runs
            // once per frame.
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
                    // The wait for the rest of 1500 ms happens only when no key is down. If 400 ms
                    // have passed, it sleeps 1100 ms. This sleep blocks the paint thread.
                    if ((1500 - (System.currentTimeMillis() - lastTick) > 0) && keyCode == 0x270f)
                        Thread.sleep(1500 - (System.currentTimeMillis() - lastTick));
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImages[1], screenWidth >> 1,
                            screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    lastTick = System.currentTimeMillis();
                    break;
                case 2:
                    // The state change is made before the final wait, so the menu follows straight
                    // after this frame.
                    setState((byte) 1, -3);
                    if ((1500 - (System.currentTimeMillis() - lastTick) > 0) && keyCode == 0x270f)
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
        try {
            String levelStr = "/map" + level;

            is = GameMidlet.instance.getClass().getResourceAsStream(levelStr);//创建文本流

            in = new DataInputStream(is);//将输入流封装到DataInputStream中

            mapWidth = in.readByte();//地图宽度
            if (mapWidth < 0) mapWidth = (short) (256 + mapWidth);
            mapHeight = in.readByte();//地图高度
            // Map sizes are stored as single bytes and read back unsigned, so a stored -56 becomes
            // 200. This allows sizes up to 255.
            if (mapHeight < 0) mapHeight = (short) (256 + mapHeight);
            terrain = new byte[mapWidth][mapHeight];
            nodeIds = new byte[mapWidth][mapHeight];
            cellCodes = new byte[mapWidth][mapHeight];

            short cnt = 0/*剩余的重复次数*/;
            byte lbuf[] = new byte[3];
            for (int i = 0; i < mapWidth; i++) {
                for (int j = 0; j < mapHeight; j++) {
                    // The map is run-length coded. A normal entry is three bytes: terrain, path
                    // number and cell code. A -2 entry is followed by a short count n, which
                    // reuses the last three-byte group for n cells, the current one included, so n
                    // = 4 fills this cell and the next three. Cells are filled with j, the second
                    // index, running fastest, and a run may cross into the next i.
                    if (cnt > 0) {
                        cnt--;
                    } else {
                        byte code = in.readByte();
                        // -2 后跟重复次数，表示沿用上一组数据
                        if (code == -2) {
                            short value = in.readShort();
                            cnt = (short) (value - 1);
                        } else {
                            lbuf[0] = code;
                            lbuf[1] = in.readByte();
                            lbuf[2] = in.readByte();
                        }
                    }
                    // All three layers are written from lbuf on every cell, so a repeated cell
                    // gets exactly the last explicit group.
                    terrain[i][j] = lbuf[0];
                    nodeIds[i][j] = lbuf[1];
                    cellCodes[i][j] = lbuf[2];
                }
            }
            linkCells();
            in.close();
            in = null;
            is = null;

        } catch (Exception e) {
            logLine("loadMap error");
        }
    }

    // 构建城市
    private void linkCells() {
        int count = 0;
        for (int i = 0; i < cellCodes.length; i++)
            for (int j = 0; j < cellCodes[i].length; j++)
            { if ((cellCodes[i][j] >= 20) && (cellCodes[i][j] <= 39)) count++; }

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
                    buildings[count][3] = -1;
                    buildings[count][4] = 0;
                    buildings[count][5] = -1;
                    buildings[count][6] = -1;

                    // Flat index is i + j * mapWidth, with i the first array index. With mapWidth
                    // 10, cell [3][2] maps to 23. cellGrid in buildPaths uses the same layout, so
                    // the two maps can be indexed alike.
                    cellIndexMap[i + j * mapWidth] = (byte) count;

                    count++;
                }
            }

        int expand_counter = 1;

        int empty_counter = 1;
        byte expand_num = 0;

        // 沿斜线相连的类型20的城市格被分到同一组，组号记在第6列
        for (byte i = 0; i < buildings.length; i++)/* 找所有的城市 */
        {
            // Only type-20 cells not yet grouped start a new group. Group numbers count up from 0
            // in the order buildings was filled. Column 6 stays -1 for every other type.
            if (buildings[i][0] == 20 && buildings[i][6] == -1)
            {
                buildings[i][6] = expand_num;
                // result_b is cleared as soon as the first diagonal (+2,+1 / -2,-1) adds any cell.
                // The second diagonal (+2,-1 / -2,+1) is then scanned only for a start cell with
                // no neighbour on the first.
                int result_b = 1;                    //为0时不再做第二个方向的扫描
                int result_a = 1;
                int scan = 0;
                byte x = buildings[i][1];             //记住当前建筑的row和col
                byte y = buildings[i][2];
                byte x_ = x;
                byte y_ = y;
                byte a, a_, b, b_;
                while (result_a != 0)
                {
                    // scan 0 walks one way from the start, scan 1 jumps back to the start, and
                    // scan 2 walks the other way. A walk ends at the first cell that is not type
                    // 20 or is already grouped.
                    switch (scan)
                    {
                        case 0:
                            x += 2;
                            if (x > mapWidth)
                            {
                                scan = 1;
                                continue;
                            }
                            y += 1;
                            if (y > mapHeight)
                            {
                                scan = 1;
                                continue;
                            }
                            if (cellCodes[x][y] == 20)
                            {

                                for (a = 0; a < buildings.length; a++) {
                                    if ((buildings[a][1] == x) && (buildings[a][2] == y) && (buildings[a][6] == -1)) {
                                        buildings[a][6] = expand_num;
                                        result_b = 0;
                                        break;
                                    }
                                }
                                // a equals buildings.length only when the matching building was
                                // already in a group, which ends this direction.
                                if (a == buildings.length) {
                                    scan = 1;
                                }
                            } else {
                                scan = 1;
                            }
                            break;                                    //next
                        case 1:
                            x = x_;
                            y = y_;
                            scan = 2;
                            break;
                        case 2:
                            x -= 2;
                            if (x < 0) {
                                result_a = 0;
                                continue;
                            }
                            y -= 1;
                            if (y < 0) {
                                result_a = 0;
                                continue;
                            }
                            if (cellCodes[x][y] == 20)
                            {

                                for (a_ = 0; a_ < buildings.length; a_++) {
                                    if ((buildings[a_][1] == x) && (buildings[a_][2] == y) && (buildings[a_][6] == -1))
                                    {
                                        buildings[a_][6] = expand_num;
                                        result_b = 0;
                                        break;
                                    }
                                }
                                if (a_ == buildings.length) {
                                    result_a = 0;
                                }
                            } else {
                                result_a = 0;
                            }
                            break;                                    //next
                    }
                }
                scan = 0;
                x = buildings[i][1];  //记住当前建筑的row和col
                y = buildings[i][2];
                x_ = x;
                y_ = y;
                while (result_b != 0)
                {
                    switch (scan)
                    {
                        case 0:
                            x += 2;
                            if (x > mapWidth) {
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
                                        buildings[b][6] = expand_num;
                                        break;
                                    }
                                }
                                if (b == buildings.length) scan = 1;
                            } else {
                                scan = 1;
                            }
                            break;                                    //next
                        case 1:
                            x = x_;
                            y = y_;
                            scan = 2;
                            break;
                        case 2:
                            x -= 2;
                            if (x < 0) {
                                result_b = 0;
                                continue;
                            }
                            y += 1;
                            if (y > mapHeight) {
                                result_b = 0;
                                continue;
                            }
                            if (cellCodes[x][y] == 20)
                            {

                                for (b_ = 0; b_ < buildings.length; b_++) {
                                    if ((buildings[b_][1] == x) && (buildings[b_][2] == y) && (buildings[b_][6] == -1)) {
                                        buildings[b_][6] = expand_num;
                                        break;
                                    }
                                }
                                if (b_ == buildings.length) {
                                    result_b = 0;
                                }
                            } else {
                                result_b = 0;
                            }
                            break;                                    //next
                    }
                }
                expand_num++;
            }
        }

        // cardDeckIndex is cleared here and set again by buildPaths from the path data.
        cardDeckIndex = 0;
        // 构建地块
        buildCells(true);
    }

    // 构造路径
    private void buildPaths() {
        int count = 0;
        for (int i = 0; i < nodeIds.length; i++)
            for (int j = 0; j < nodeIds[i].length; j++)
                if (nodeIds[i][j] != 0) count++;
        // Path cells are those with a nonzero path number. They are collected with the second
        // index fastest and are sorted afterwards.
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

                    // Only cell codes 0 to 2 look for a city. The checks run in a fixed order:
                    // (-2,-1) and (+2,-1) accept type 20 or 21, while (-4,0) and (+4,0) accept
                    // only type 21. The first direction whose cell qualifies wins, even if no
                    // building row is found for it.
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
        // This exchange sort orders rows by path number. Whole ten-byte rows are swapped through
        // mask. It needs at least one path cell, because mask is sized from cellData[0].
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
        // Each cell is linked to the next by path number, and the last one wraps to the first, so
        // the path is a closed loop. Consecutive cells must be diagonal neighbours two rows and
        // one column apart; any other step is only logged and leaves the exit and entry at -1.
        for (int i = 0; i < cellData.length; i++) {
            next = i + 1;
            if (next == cellData.length) next = 0;

            // Direction codes come in pairs: an exit of 2 gives an entry of 1, 4 gives 3, 1 gives
            // 2, and 3 gives 4. A cell's entry is therefore the opposite of the previous cell's
            // exit.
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
        // cellGrid holds the sorted cellData index, so it must be built after the sort.
        for (byte i = 0; i < cellData.length; i++)
            cellGrid[mapWidth * cellData[i][2] + cellData[i][1]] = i;//单元格索引
        // If several path cells have type 10, the last one in path order is kept.
        for (byte i = 0; i < cellData.length; i++)
        {
            switch (cellData[i][3]) {
                case (10):
                    cardDeckIndex = i;
                    break;
                default:
                    break;
            }
        }
    }
}
