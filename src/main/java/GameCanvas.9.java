import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    // width of a CJK glyph, 18 when the font reports none
    private final static int charWidth = GameCanvas.font.charWidth('\u56fd') == 0 ? 18 : GameCanvas.font.charWidth('\u56fd');
    private final static int fontHeight = GameCanvas.font.getHeight(); // font height
    private Random random;
    private int mapWidth;
    private int mapHeight;
    private byte[][] cellCodes;
    public final int tileCols; //visible columns
    public final int tileHeight; //visible rows
    private short screenWidth;
    private short screenHeight;
    private byte currentCard;
    private boolean clockwise;
    private byte cursorCol;
    private byte cursorRow;
    private byte direction;
    private byte adjustX;
    private byte adjustY;
    private byte anchor;
    private byte badge; // steps left to walk
    private byte currentPlayer2;
    /**
     * Fields: [1] branch 0 or 1, [2] and [3] cell coordinates, [4] facing 1 to 4, [5] and [6] view
     * origin, [7] non-zero on a fork.
     */
    private byte[][] actors; // actors[who][0] = current cell index
    private short moves;
    private long[] playerMoney;
    private int[] houseCount;
    private int[] couponCount;
    private byte[][] cardCounts;
    private byte[] cardIndexes;
    private int cardCount;

    private Image panelImage;
    private Image[] cardIcons;
    private Image dieImage;
    private Image[] imageButton;
    private Image statusImage;

    boolean busy;
    /**
     * Fields used here: [1] and [2] coordinates, [4] marker type (negative for none), [7] and [8]
     * facing forward and backward, [9] one occupancy bit per player.
     */
    byte[][] cellData; // [cell][field]
    byte[] cellGrid;
    int actionCount;
    int heroState; // mode: -1, 0 or 1 (see setMode)
    byte actionType2;
    byte lastActor;
    byte subState;
    boolean[] actorShown;
    byte phase;
    boolean gameOver; // true while any effect is running
    byte[] eventQueue;
    int eventCount;
    byte choice;
    byte moveCount;
    byte lastDirection;
    byte cursorRow2;
    boolean menuOpen;
    int[] menuSize;
    final byte[] dieCosts;
    byte baseX; //scroll position X in cells
    byte baseY2; //scroll position Y in cells
    short cellX;
    short cellY;
    short drawX;
    short drawY;
    short leftCell;
    short topCell;
    short frameCount3;
    short bottomCell;
    short originX;
    short originY;
    boolean fastMode;
    int flags; // bit 0 keeps baseX, bit 1 keeps baseY2 while moving
    public static final byte KEY_LEFT_SOFT = -6;
    int keyCode;
    int tick;
    short year;
    short month;
    short day;

    byte[][] spriteOffsets;

    String message;
    String[] texts;
    private final byte[] cardPool;
    String[][][] textTable;

    byte drawTick() {
        int result = -1;

        if (phase == 0) {
            // slide the view a quarter step in the current direction
            anchor++;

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

            // After four quarter steps the view has slid 4 * 8 = 32 px across and 4 * 4 = 16 px
            // down. That is exactly the two columns and one row the cursor moves, so the pixel
            // offset is cleared and the cell position takes over.
            if (anchor >= 4) {
                phase = 1;
                anchor = 0;
                adjustX = 0;
                adjustY = 0;

                updateHitFlags();

                switch (direction) {

                    case 1:

                        // Bit 1 of flags pins baseY2 and bit 0 pins baseX. The cursor still moves,
                        // so the view stays put while the cursor walks.
                        if ((flags & 0x2) == 0) {
                            baseY2++;
                        } //y方向座標（上下方向）
                        if ((flags & 0x1) == 0) {
                            baseX -= 2;
                        }//x方向座標（左右方向）
                        cursorRow++;
                        cursorCol -= 2;
                        break;


                    case 2:

                        if ((flags & 0x2) == 0) {
                            baseY2--;
                        }
                        if ((flags & 0x1) == 0) {
                            baseX += 2;
                        }

                        cursorRow--;
                        cursorCol += 2;
                        break;
                    case 3:

                        if ((flags & 0x2) == 0) {
                            baseY2++;
                        }
                        if ((flags & 0x1) == 0) {
                            baseX += 2;
                        }
                        cursorRow++;
                        cursorCol += 2;

                        break;

                    case 4:

                        if ((flags & 0x2) == 0) {
                            baseY2--;
                        }
                        if ((flags & 0x1) == 0) {
                            baseX -= 2;
                        }
                        cursorRow--;
                        cursorCol -= 2;
                        break;
                }//end switch
            }//end slide
        }
        if (phase == 1) {
            switch (keyCode) {

                case KEY_LEFT_SOFT:
                case 53:

                    result = 1;
                    // 9999 matches no case, so the same key press is not acted on again on the
                    // next call.
                    keyCode = 9999;
                    break;
                case -7:

                    result = 0;
                    keyCode = 9999;
                    break;
                case -4:

                    // The direction is set even when the step is refused. Phase then stays 1, and
                    // the cursor turns without moving.
                    if (isWalkable(cursorCol + 2, cursorRow + 1)) {
                        phase = 0;
                    }
                    direction = 3;
                    break;
                case -3:

                    if (isWalkable(cursorCol - 2, cursorRow - 1)) {
                        phase = 0;
                    }
                    direction = 4;
                    break;
                case -2:

                    if (isWalkable(cursorCol - 2, cursorRow + 1)) {
                        phase = 0;
                    }
                    direction = 1;
                    break;
                case -1:

                    if (isWalkable(cursorCol + 2, cursorRow - 1)) {
                        phase = 0;
                    }
                    direction = 2;
                    break;
            }//end switch
        }//end control

        return (byte) result;
    }

    /**
     * The cursor spans two columns, so col + 1 must also be inside. In this mode it is held to the
     * visible window. For example, baseX 4 allows col 7 up to col + 1 < 6 + tileCols.
     */
    boolean isWalkable(int col, int row) {
        //选择位置
        if ((fastMode && heroState == 0)
                && (lastActor >= 0)) { // keep the cursor inside the visible area
            return
                    ((col) >= baseX + 3)
                    && ((col + 1) < baseX + 2 + tileCols)
                    && (row >= baseY2 + 2 && row < baseY2 + 1 + tileHeight);
        } else {
            return
                    col >= 1
                    && (col + 1) < mapWidth
                    && row >= 1 && row < mapHeight;
        }
    }

    boolean[] effectActive;
    byte[] effectType;
    int[] startX;
    int[] startY;
    int[] curX;
    int[] curY;
    byte[] effectStage;
    int[] effectAge;
    private Image[] actorImages;//character (Players) sprite sheet
    private Image[][] imageMarker;
    private Image effectImage;
    private Image[] boomImages;
    private Image windImage;

    /**
     * Only 20 slots exist. When all are busy the new effect is dropped.
     */
    void addEffect(byte effectType, int x, int y) {
        for (int n = 0; n < 20; n++) {
            if (effectActive[n]) {
                continue;
            }

            gameOver = true;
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
        // Recomputed every frame, so it turns false once the last slot is freed.
        gameOver = false;
        for (int n = 0; n < 20; n++) {
            if (!effectActive[n]) {
                continue;
            }

            gameOver = true;

            switch (effectType[n]) {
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
                    switch (effectStage[n]) {
                        case 0://初始化
                            curX[n] = screenWidth >> 1;
                            curY[n] = -30;
                            effectStage[n] = 1;
                        // Stage 0 falls through into stage 1, so the die starts at -30 and is
                        // already at -10 on its first frame. It snaps to startY when it would pass
                        // it.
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
                // Effects 80 and 70 only advance through effectAge, and effectAge only grows in
                // drawEffects. An effect therefore ages one step per drawn frame and stays alive
                // while frames are not drawn.
                case 80:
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
                    switch (effectStage[n]) {
                        case 0://初始化
                            curX[n] = startX[n];
                            curY[n] = -20;
                            effectStage[n] = 1;
                        // Stage 0 falls through into stage 1 on purpose, so the first frame
                        // already moves. It starts at -20 and lands at -20 + 20 = 0 before moving
                        // further.
                        case 1:
                            curY[n] += 20;
                            if (curY[n] >= startY[n]) {
                                effectActive[n] = false;
                                // The slot is freed before addEffect runs, so the explosion takes
                                // the lowest free slot, at or below n. It then starts updating on
                                // the next pass.
                                addEffect((byte) 100, startX[n], startY[n]);
                            }
                            break;
                    }
                    break;
            }
        }
    }

    void drawEffects(Graphics g) {
        if (gameOver) {//有效果正在实行中
            for (int n = 0; n < 20; n++) {
                if (!effectActive[n]) {
                    continue;
                }
                switch (effectType[n]) {
                    case 100:
                        // With three images, ages 0 to 2 draw image 0 and ages 3 to 5 draw image
                        // 1. The slot frees once age 5 has been drawn.
                        g.drawImage(boomImages[effectAge[n] % (boomImages.length << 1)
                                        / boomImages.length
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
                        // Clips a 151 x 107 window and shifts the strip left by 151 px per age, so
                        // each age shows the next frame.
                        g.setClip(curX[n], curY[n], 151, 107);
                        g.drawImage(windImage,
                                curX[n] - 151 * effectAge[n],
                                curY[n],
                                Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, screenWidth, screenHeight);

                        break;
                    case 70:
                        // Ages 0 to 7 show images 0 to 3, two frames each, then 2, 1, 0 for two
                        // frames each. imageButton needs at least four images.
                        int is = effectAge[n] % 8;
                        if (effectAge[n] < 8) {
                            g.drawImage(imageButton[is / 2],
                                    curX[n], curY[n], Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            if (effectAge[n] >= 8 && effectAge[n] < 10) {
                                g.drawImage(imageButton[2],
                                        curX[n], curY[n], Graphics.VCENTER | Graphics.HCENTER);
                            }
                            if (effectAge[n] >= 10 && effectAge[n] < 12) {
                                g.drawImage(imageButton[1],
                                        curX[n], curY[n], Graphics.VCENTER | Graphics.HCENTER);
                            }
                            if (effectAge[n] >= 12 && effectAge[n] < 14) {
                                g.drawImage(imageButton[0],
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
                // Runs for every active slot, including one freed in this pass.
                effectAge[n]++;
            }
        }
    }

    void placeActor(byte cp, byte cell) {

        if (cp >= 4 || cp < 0 || cell < 0 || cell >= cellData.length) {
            logLine("error in moveTo()");
        } else {
            actors[cp][0] = cell;//current card
            if (actors[cp][7] != 0) {
                // A fork cell picks branch 0 or 1 at random. A non-fork cell keeps the branch it
                // already has.
                actors[cp][1] = (byte) (Math.abs(random.nextInt()) % 2);
            }//分叉：随机决定走哪个方向
            actors[cp][2] = cellData[cell][1];//x cord
            actors[cp][3] = cellData[cell][2];//y cord
            if (actors[cp][1] == 0) {//direction
                actors[cp][4] = cellData[cell][7];
            } else {
                actors[cp][4] = cellData[cell][8];
            }
            // The view origin sits 7 cells up and left of the actor. It is clamped to at least -2
            // and -1, then pulled back until the view ends inside the map. For example, cell x 3
            // gives 3 - 7 = -4, which becomes -2.
            actors[cp][5] = ((byte) (actors[cp][2] - 5 - 2));
            actors[cp][6] = ((byte) (actors[cp][3] - 6 - 1));
            if (actors[cp][5] < -2) {
                actors[cp][5] = -2;
            }
            if (actors[cp][6] < -1) {
                actors[cp][6] = -1;
            }

            // keep the view inside the map
            while (((actors[cp][5] + 2) + tileCols) > mapWidth) {
                actors[cp][5]--;
            }
            while (((actors[cp][6] + 1) + tileHeight) > mapHeight) {
                actors[cp][6]--;
            }

            setFlag(true, cp, cell);
        }//end else
    }

    void setActorPoint(int whichPoint, int who) {
        // The mode is applied before the player index is checked, so a bad index exits with the
        // mode already changed.
        setMode(whichPoint);
        if (who < 0 || who >= 4) {
            logLine("error in changeDrawPoint(int whichPoint,int who)");
            System.exit(0);
        } else {
            syncPlayerState(true, who);
        }
    }

    void setMode(int n) {
        heroState = n;

        if (heroState == 0 || heroState == 1) {
            reset();
            if (heroState == 0) {
                switch (actionType2) {
                    case 0:
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                        // Other action types leave fastMode as it was; only mode -1 clears it.
                        fastMode = true;
                        break;
                    default:
                        break;
                }
            }
            if (heroState == 1) {
                // Mode 1 always walks seven cells.
                badge = 7;
            }
        }
        if (heroState == -1) {
            fastMode = false;
            if (lastActor >= 0) {
                syncPlayerState(true, (int) lastActor);
            }
        }
    }

    void reset() {
    }

    void initSequence(int who) {
        if (who >= 0 && who < 4) {
            cardCount = 0;
            // Collects the indexes of card kinds the player holds at least one of. cardCount ends
            // as the number collected.
            for (byte i = 0; i < cardCounts[who].length; i++) {
                if (cardCounts[who][i] > 0) {
                    cardIndexes[cardCount] = i;
                    cardCount++;
                }
            }
        } else {
            // pick eventCount distinct entries from cardPool
            byte n = 0;
            byte k;
            int i = 0;
            // A count from 1 to cardPool.length.
            eventCount = (byte) (Math.abs(random
                    .nextInt()) % cardPool.length + 1);
            while (i < eventCount) {
                k = cardPool[(Math.abs(random
                        .nextInt()) % cardPool.length)];
                byte j;
                for (j = 0; j < n && eventQueue[j] != k; j++) {
                }
                if (j == n) {
                    eventQueue[n++] = k;
                    i++;
                }
            }
        }
    }

    //===================================================================

    byte showMenu(boolean v, Graphics g, int max, String[] choices,
            int max2Display, int org_x, int org_y, boolean course_bottom_allowed,
            boolean sub_allowed) {
        g.setClip(0, 0, screenWidth, screenHeight);

        int i;

        //init setting
        if (!menuOpen) {
            menuOpen = true;
            menuSize[0] = 0;
            for (i = 0; i < max; i++) {
                if (choices[i].length() > menuSize[0]) {
                    menuSize[0] = choices[i].length();
                }
            }
            menuSize[3] = (max < max2Display ? max : max2Display);
            menuSize[4] =
                    menuSize[0] * charWidth + dieCosts[2] * 2;
            menuSize[5] =
                    fontHeight * menuSize[3]
                            + dieCosts[3] * 2
                            + (menuSize[3] - 1) * dieCosts[0];
            lastDirection = (byte) (menuSize[3] - 1);

            cursorRow2 = 0;
            choice = 0;
            moveCount = 0;
        }//end init setting

        byte result = -2;

        //set background
        if (v) {
            drawTiledPanel(g, org_x, org_y, menuSize[4], menuSize[5],
                    true);
        }
        for (i = 0; i <= lastDirection; i++) {
            g.setColor(0);
            if (i == cursorRow2) {
                g.setColor(0xffff00); //yellow
            } // highlight the cursor row
            // moveCount scrolls the list. Row i shows choices[i + moveCount].
            g.drawString(choices[i + moveCount],
                    org_x + (menuSize[4] >> 1),// box centre x
                    org_y + dieCosts[3] + (i * (fontHeight + dieCosts[0])),
                    Graphics.TOP | Graphics.HCENTER);
        }
        switch (keyCode) {
            case -7:
                if (sub_allowed) {
                    result = -1;
                    keyCode = 9999;
                }
                break;
            case 53:

                result = choice;
                keyCode = 9999;
                break;
            case -2:

                // Pressing past the last visible row scrolls the list instead of moving the
                // highlight.
                if (cursorRow2 == lastDirection && choice < (max - 1)) {
                    moveCount++;
                }
                if (choice < (max - 1)) {
                    choice++;
                }
                if (cursorRow2 < lastDirection) {
                    cursorRow2++;
                }
                keyCode = 9999;
                break;
            case -1:

                if (cursorRow2 == 0 && choice > 0) {
                    moveCount--;
                }
                if (choice > 0) {
                    choice--;
                }
                if (cursorRow2 > 0) {
                    cursorRow2--;
                }
                keyCode = 9999;
                break;
            case KEY_LEFT_SOFT:
                if (course_bottom_allowed) {
                    result = choice;
                    keyCode = 9999;
                }
                break;
        }//end switch

        //处理结果
        if (result != -2) {
            menuOpen = false;
        }
        return result;
    }

    void drawBox(Graphics g, int x, int y, int w, int h, int bc, boolean fill) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(bc);
        g.fillRect(x, y, w, h);
        // The box is always filled. The flag picks a white frame with 5 px corner ticks or a plain
        // black frame.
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
    void setFlag(boolean on, byte who, byte card) {
        if (on) {
            switch (who) {
                case 0:
                    cellData[card][9]
                            |= 0x1;
                    break;
                case 1:
                    cellData[card][9]
                            |= 0x2;
                    break;
                case 2:
                    cellData[card][9]
                            |= 0x4;
                    break;
                case 3:
                    cellData[card][9]
                            |= 0x8;
                    break;
            }
        } else {
            switch (who) {
                case 0:
                    // These masks keep only the low four bits. Clearing a player also drops any
                    // higher bits, for example 0x1f & 0xe = 0x0e.
                    cellData[card][9]
                            &= 0xe;
                    break;
                case 1:
                    cellData[card][9]
                            &= 0xd;
                    break;
                case 2:
                    cellData[card][9]
                            &= 0xb;
                    break;
                case 3:
                    cellData[card][9]
                            &= 0x7;
                    break;
            }
        }
    }

    /**
     * Walks badge cells, one quarter step per call. Returns -1 mid-slide, 0 when a cell is
     * finished with steps left, and 1 once badge is 0, including the call that finishes the last
     * step.
     */
    byte advance() {

        int result = -1;

        if (badge > 0) {
            anchor++;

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


            if (anchor >= 4) {
                result = 0;
                badge--;
                anchor = 0;
                adjustX = 0;
                adjustY = 0;

                updateHitFlags();

                switch (direction) {

                    case 1:

                        if ((flags & 0x2) == 0) {
                            baseY2++;
                        }
                        if ((flags & 0x1) == 0) {
                            baseX -= 2;
                        }


                        cursorRow++;
                        cursorCol -= 2;
                        break;

                    case 2:

                        if ((flags & 0x2) == 0) {
                            baseY2--;
                        }
                        if ((flags & 0x1) == 0) {
                            baseX += 2;
                        }

                        cursorRow--;
                        cursorCol += 2;
                        break;

                    case 3:

                        if ((flags & 0x2) == 0) {
                            baseY2++;
                        }
                        if ((flags & 0x1) == 0) {
                            baseX += 2;
                        }
                        cursorRow++;
                        cursorCol += 2;
                        break;

                    case 4:
                        if ((flags & 0x2) == 0) {
                            baseY2--;
                        }
                        if ((flags & 0x1) == 0) {
                            baseX -= 2;
                        }
                        cursorRow--;
                        cursorCol -= 2;
                        break;
                }
                //显示对应的人物
                if (heroState < 0) {//設置flag
                    setFlag(false, currentPlayer2, currentCard);
                }
                // Clockwise walks to the next cell and wraps to 0. Otherwise it walks to the
                // previous cell and wraps to the last. The facing comes from field 7 forward or
                // field 8 backward of the cell just entered.
                if (clockwise) {
                    currentCard = (byte) ((currentCard + 1) % cellData.length);
                    direction = cellData[currentCard][7];
                } else {
                    // The result is cast to byte, so cellData can hold at most 128 cells.
                    currentCard = (byte) ((currentCard - 1) < 0 ? cellData.length - 1 : (currentCard - 1));
                    direction = cellData[currentCard][8];
                }
                if (heroState < 0) {//設置flag
                    setFlag(true, currentPlayer2, currentCard);
                }
            }

        }//end if badge
        if (badge <= 0) {
            result = 1;
        }

        return (byte) result;
    }

    private void paintBoard(Graphics g) {

        // adjustX stays within -24 to 24, so this is -56 to -8 and fits the byte cast. Drawing
        // starts left of the screen so a half-slid view has no gap.
        drawX = (short) (byte) (-adjustX - 32);
        drawY = (short) (byte) (-adjustY - 16);


        originX = drawX;
        originY = drawY;

        leftCell = (short) (baseX);

        topCell = (short) (baseY2);

        // The extra columns and rows cover tiles pushed into view by the slide offset.
        frameCount3 = (short) ((leftCell) + tileCols + 4);
        bottomCell = (short) ((topCell) + tileHeight + 2);

        //背景描画
        drawMap(g);
        //マップ描画
        drawTiles(g);
        //マップ上の設施描画
        drawDecorations(g);
        //マップ上のアイテム描画
        drawItems(g);
        //プレイヤー描画
        if (heroState < 0 || heroState == 1) {
            drawHero(g);
        }
        //キャラクタ選択時の画面描画
        if (heroState == 0) {
            drawCursor(g);
        }
        //状態情報描画
        paintHud(g);
    }

    private void paintTiles(Graphics g, boolean dst) {
        g.setClip(0, 0, screenWidth, screenHeight);

        drawX = (short) (originX - 16);
        drawY = originY;
        int i = 0;
        //マップ描画

        for (cellY = topCell; cellY < bottomCell + 1; cellY++) {
            // Tiles are 16 px. Cells off the map are filled black so the border is not left stale.
            for (cellX = (short) (leftCell - 1); cellX < frameCount3 + 1; cellX++) {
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
                                                    drawX + spriteOffsets[0][0],
                                                    drawY + spriteOffsets[0][1],
                                                    Graphics.TOP
                                                            | Graphics.LEFT);
                                    break;
                                case 3:
                                    g
                                            .drawImage(
                                                    imageMarker[3][0],
                                                    drawX + spriteOffsets[3][0],
                                                    drawY + spriteOffsets[3][1],
                                                    Graphics.TOP
                                                            | Graphics.LEFT);
                                    break;
                            }
                        }

                        markAvailableActions(cellX, cellY);

                        // Entry 0 gates the rest. Entry i stands for player i - 1.
                        if (actorShown[0]) {
                            for (i = 1; i < actorShown.length; i++) {
                                if (actorShown[i]) {
                                    // When heroState < 0 the current player is not drawn from the
                                    // actor sheets.
                                    if (
                                            currentPlayer2 != ((i - 1))
                                                    || (currentPlayer2 == (i - 1)
                                                    && heroState >= 0)) {
                                        g.setClip(drawX + 5, drawY - 34, 24, 40);
                                        // Each facing has a 72 px block in the sheet. Facing 3
                                        // shifts it 2 * 72 = 144 px left inside the 24 x 40 clip.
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

                        // Drawing the hero while its own row is painted lets rows painted later
                        // overdraw it.
                        if (dst) {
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
        // currentPlayer2 indexes every array here and must be 0 to 3.
        drawBar(currentPlayer2, g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(panelImage, 0, screenHeight,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(cardIcons[currentPlayer2], 12, screenHeight - 6,
                Graphics.BOTTOM | Graphics.LEFT);

        drawGlyphText(g, 1, playerMoney[currentPlayer2] + "", 76,
                screenHeight - 42, 1);
        drawGlyphText(g, 1, couponCount[currentPlayer2] + "", 123,
                screenHeight - 19, 1);
        drawGlyphText(g, 1, houseCount[currentPlayer2] + "", 72,
                screenHeight - 19, 1);
        g.drawImage(statusImage, 3, 2, Graphics.TOP | Graphics.LEFT);
        drawGlyphText(g, 1, "" + year + "/" + month + "/" + day, 29,
                4, 1);
        drawGlyphText(g, 1, moves + "", 29, 18, 1);
    }

}
