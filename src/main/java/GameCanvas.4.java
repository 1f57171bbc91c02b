import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {


    public boolean soundOn = true;
    private byte initialSpeed;
    private byte maxPlayers2;
    private byte playerCount;

    /**
     * Width of one CJK glyph, used to size two-character menu labels; falls back to 18 when the
     * font reports zero.
     */
    private static final int charWidth = GameCanvas.font.charWidth('国') == 0 ? 18 : GameCanvas.font.charWidth('国');
    private static final int fontHeight = GameCanvas.font.getHeight();
    private Random random;
    private int mapWidth;
    private int mapHeight;
    private byte[][] nodeIds;
    private byte[][] cellCodes;
    private short screenWidth;
    private short screenHeight;
    private byte adjustX;
    private byte adjustY;
    private byte anchor;
    private byte badge;
    private boolean charMode;
    private byte currentPlayerIndex;
    private byte currentPlayer2;
    private byte[] playerIds;
    private short moves;
    private final short[] baseIncome;
    private final short[] baseExpense;
    private final short[] baseBonus;
    private final short[] baseFee;
    private long[] dailyRent;
    private long[] buyPrices;
    private long[] rentCache;
    private long[] landPrices;
    private byte cardDeckIndex;
    private byte menuState;
    private Image[] logoImages;
    private Image[] backgroundImages;
    private Image[] cardIcons;
    private Image[] arImages;
    private boolean repaintNeeded;
    private int frameCount;
    boolean busy;
    long lastTick;
    byte[][] buildings;
    byte[][] cellData;
    byte[] cellGrid;
    private String[] menuItems2;
    private byte menuIndex;
    private byte subIndex;
    private String[] titles;
    private String[] bonusNames;
    private int focusItem;
    int actionCount;
    boolean hasSave;
    boolean isPlacing;
    byte direction2;
    int animFrame;
    byte animSource;
    byte phase;
    boolean gameOver;
    byte choice;
    short leftCell;
    int keyCode;
    private final int gapSize;
    String message;
    String helpText;
    String[] cardNames2;

    private void buildPath(boolean flag) {
        byte[][] cursor = new byte[1][2];
        int count = 0;

        for(byte row = 0; row < this.cellCodes.length; ++row) {
            for(byte col = 0; col < this.cellCodes[row].length; ++col) {

                // road cells are coded 0..19; the first one found is the start of the path
                if (this.cellCodes[row][col] >= 0 && this.cellCodes[row][col] <= 19 && count++ == 0) {
                    cursor[0][0] = row;
                    cursor[0][1] = col;
                }
            }
        }

        // One 10-byte row per road cell, in path order. With no road cells this array is empty and
        // the next line throws. Rows and columns are stored as bytes, so they must stay within
        // 0..127.
        this.cellData = new byte[count][10];
        this.cellData[0][0] = cursor[0][0];
        this.cellData[0][1] = cursor[0][1];
        int index = 1;
        int rows = this.cellCodes.length;
        int cols = this.cellCodes[0].length;

        // walk diagonally from road cell to road cell, never stepping back onto the previous one
        while(index < this.cellData.length) {

            if (index - 2 >= 0){
                // From the second step on, the cell two entries back is the one just left, so it
                // is excluded. Candidates are tried in the fixed order down-right, down-left,
                // up-left, up-right, and the first road cell that matches wins. The walk only
                // advances when the current cell has a road neighbour other than the one it came
                // from.
                if (cursor[0][0] + 2 < rows && cursor[0][1] + 1 < cols && this.cellCodes[cursor[0][0] + 2][cursor[0][1] + 1] >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] + 1] <= 19 && (cursor[0][1] + 1 != this.cellData[index - 2][1] || cursor[0][0] + 2 != this.cellData[index - 2][0])) {
                        cursor[0][1]++;
                        cursor[0][0]+=2;
                        this.cellData[index][0] = cursor[0][0];
                        this.cellData[index][1] = cursor[0][1];
                    ++index;
                } else if (cursor[0][0] + 2 < rows && cursor[0][1] - 1 >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] - 1] >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] - 1] <= 19 && (cursor[0][1] - 1 != this.cellData[index - 2][1] || cursor[0][0] + 2 != this.cellData[index - 2][0])) {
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
                } else if (cursor[0][0] - 2 >= 0 && cursor[0][1] + 1 < cols && this.cellCodes[cursor[0][0] - 2][cursor[0][1] + 1] >= 0 && this.cellCodes[cursor[0][0] - 2][cursor[0][1] + 1] <= 19 && (cursor[0][1] + 1 != this.cellData[index - 2][1] || cursor[0][0] - 2 != this.cellData[index - 2][0])) {
                        cursor[0][1]++;
                        cursor[0][0]-=2;
                        this.cellData[index][0] = cursor[0][0];
                        this.cellData[index][1] = cursor[0][1];
                        ++index;
                }
            }else{

                // The first step has no previous cell to exclude, so the first road neighbour in
                // the same fixed order sets the direction of travel around the loop.
                if (cursor[0][0] + 2 < rows && cursor[0][1] + 1 < cols && this.cellCodes[cursor[0][0] + 2][cursor[0][1] + 1] >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] + 1] <= 19) {
                    cursor[0][1]++;
                    cursor[0][0]+=2;
                    this.cellData[index][0] = cursor[0][0];
                    this.cellData[index][1] = cursor[0][1];
                    ++index;
                } else if (cursor[0][0] + 2 < rows && cursor[0][1] - 1 >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] - 1] >= 0 && this.cellCodes[cursor[0][0] + 2][cursor[0][1] - 1] <= 19) {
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
                } else if (cursor[0][0] - 2 >= 0 && cursor[0][1] + 1 < cols && this.cellCodes[cursor[0][0] - 2][cursor[0][1] + 1] >= 0 && this.cellCodes[cursor[0][0] - 2][cursor[0][1] + 1] <= 19) {
                    cursor[0][1]++;
                    cursor[0][0]-=2;
                    this.cellData[index][0] = cursor[0][0];
                    this.cellData[index][1] = cursor[0][1];
                    ++index;
                }
            }
        }

        // Row and column are copied into locals before slot 0 is overwritten with the node id,
        // because slot 0 still holds the row at that point. Final layout: 0 node id, 1 row, 2
        // column, 3 cell code, 4 to 8 start at -1, 9 starts at 0.
        for(int i = 0; i < this.cellData.length; ++i) {
            byte row = this.cellData[i][0];
            byte col = this.cellData[i][1];
            this.cellData[i][0] = this.nodeIds[row][col];
            this.cellData[i][1] = row;
            this.cellData[i][2] = col;
            this.cellData[i][3] = this.cellCodes[row][col];

            this.cellData[i][4] = (byte)-1;
            this.cellData[i][5] = (byte)-1;
            this.cellData[i][6] = (byte)-1;
            this.cellData[i][7] = (byte)-1;
            this.cellData[i][8] = (byte)-1;
            this.cellData[i][9] = 0;

            // cells of type 0..2 are linked to the neighbouring building (codes 20/21)
            if (this.cellData[i][3] >= 0 && this.cellData[i][3] <= 2) {
                // Positions are checked in the order up-left, down-left, then four rows straight
                // up or down; the straight checks accept only code 21. The first match wins. If no
                // building record has those coordinates, slots 5 and 6 stay -1.
                if (row - 2 >= 0 && col - 1 >= 0 && (this.cellCodes[row - 2][col - 1] == 20 || this.cellCodes[row - 2][col - 1] == 21)) {

                    for(byte building = 0; building < this.buildings.length; ++building) {
                        if (this.buildings[building][1] == row - 2 && this.buildings[building][2] == col - 1) {

                            this.cellData[i][5] = building;
                            this.cellData[i][6] = this.cellCodes[row - 2][col - 1];
                            break;
                        }
                    }
                } else if (row + 2 < this.cellCodes.length && col - 1 >= 0 && (this.cellCodes[row + 2][col - 1] == 20 || this.cellCodes[row + 2][col - 1] == 21)) {

                    for(byte building = 0; building < this.buildings.length; ++building) {
                        if (this.buildings[building][1] == row + 2 && this.buildings[building][2] == col - 1) {

                            this.cellData[i][5] = building;
                            this.cellData[i][6] = this.cellCodes[row + 2][col - 1];
                            break;
                        }
                    }
                } else if (row - 4 >= 0 && this.cellCodes[row - 4][col] == 21) {

                    for(byte building = 0; building < this.buildings.length; ++building) {
                        if (this.buildings[building][1] == row - 4 && this.buildings[building][2] == col) {

                            this.cellData[i][5] = building;
                            this.cellData[i][6] = this.cellCodes[row - 4][col];
                            break;
                        }
                    }
                } else if (row + 4 < this.cellCodes.length && this.cellCodes[row + 4][col] == 21) {
                    for(byte building = 0; building < this.buildings.length; ++building) {
                        if (this.buildings[building][1] == row + 4 && this.buildings[building][2] == col) {

                            this.cellData[i][5] = building;
                            this.cellData[i][6] = this.cellCodes[row + 4][col];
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
            // Example: a cell at row 4, column 5 followed by one at row 6, column 4 gets [7] = 2,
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
            // The flat index is mapWidth * column + row. With mapWidth 10, row 6, column 4 this
            // gives 46. Cells off the path keep -1.
            this.cellGrid[this.mapWidth * this.cellData[cell][2] + this.cellData[cell][1]] = cell;
            switch(this.cellData[cell][3]) {
                case 10:
                    // Only the last path cell with code 10 is kept.
                    this.cardDeckIndex = cell;
                    break;
                default:
                    break;
            }
        }
    }
    private void drawState(Graphics g) {
        switch(this.menuState) {
            // States -3 to -1 step up one per frame before the menu shows; -1 also resets the
            // highlighted item.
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
                    this.spawnParticles(0, 0, this.screenWidth, this.screenHeight, 1);
                }
                g.drawImage(this.backgroundImages[0], 0, 0, 20);
                g.setColor(0xff0000);
                if (this.menuIndex == 4) {
                    // Item 4 gets the current sound state appended. Anchor 33 is HCENTER | BOTTOM.
                    g.drawString(this.menuItems2[this.menuIndex] + (soundOn?"开":"关"), this.screenWidth >> 1, this.screenHeight - 155, 33);
                } else {
                    g.drawString(this.menuItems2[this.menuIndex], this.screenWidth >> 1, this.screenHeight - 155, 33);
                }
                this.drawCursors(g, (this.screenWidth >> 1) - 2 * charWidth - 8 - 5 , this.screenHeight - 160 - 10, (this.screenWidth >> 1) + 2 * charWidth + 5, this.screenHeight - 160 - 10, true);

                g.setColor(0);
                g.drawString("确定", 5, this.screenHeight - 20, 20);
                // 如果玩家按软键
                switch(this.keyCode) {
                    case -6:
                    case 53:
                        // Menu item i opens state i + 1, so menuItems2 order must match the cases
                        // below. -6 is the left soft key and 53 is the 5 key.
                        this.menuState = (byte)(this.menuIndex + 1);
                        break;
                    case -4:
                        ++this.menuIndex;
                        if (this.menuIndex >= this.menuItems2.length) {
                            this.menuIndex = 0;
                        }
                        break;
                    case -3:
                        --this.menuIndex;
                        // 如果菜单索引小于0
                        if (this.menuIndex < 0) {
                            this.menuIndex = (byte)(this.menuItems2.length - 1);
                        }
                }
                // Clearing the key after handling makes each press act once instead of repeating
                // every frame.
                keyCode =9999;
                break;
            case 1:
                loadMusic();
                // Defaults for a new game: four players, the player's character 0, and speed 1,
                // then the setup screen opens.
                this.playerCount = 4;
                this.playerIds[0] = 0;
                this.initialSpeed = 1;

                this.subIndex = 0;
                this.menuState = 10;
                break;
            case 2:
                if (this.loadBasicSave()) {
                    this.setState((byte)2, 0);
                } else {
                    // If no save loads, the main menu is shown again.
                    this.menuState = 0;
                }
                break;
            case 3:
                if (this.showTextPage(g, this.helpText, "帮助")) {
                    this.menuState = 0;
                }
                break;
            case 4:
                if (this.showTextPage(g, this.message, "关于")) {
                    this.menuState = 0;
                }
                break;
            case 5:
                g.drawImage(this.backgroundImages[0], 0, 0, 20);
                toggleMusic();
                this.menuState = 0;
                break;
            case 6:
                toggleMusic();
                this.repaintNeeded = false;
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
                g.drawImage(this.backgroundImages[1], 0, 0, 20);
                g.setColor(9371561);
                // Highlight behind the selected tab. Each tab is gap + two glyphs wide, so with
                // charWidth 18 tab 1 starts at x = 46.
                g.fillRect(panelX + this.subIndex * (gap + 2 * charWidth), panelY, gap * 2 + 2 * charWidth, gap + fontHeight + 3);
                this.drawTiledPanel(g, panelX, panelY, this.screenWidth, 150, true);
                g.setColor(0);

                for(int tab = 0; tab < this.titles.length; ++tab) {
                    g.drawString(this.titles[tab], panelX + gap + (gap + 2 * charWidth) * tab, panelY + gap, 20);
                }

                switch(this.subIndex) {
                    case 0:
                        for(int players = 2; players <= 4; ++players) {
                            if (players == this.playerCount) {
                                g.setColor(16711680);
                                // Rows are 25 px apart. With fontHeight 16, the box for two
                                // players sits at y = 35 + 20 + 16 - 3 = 68.
                                g.drawRect(21, panelY + gap * 2 + fontHeight + (players - 2) * 25 - 3, 20, 20);
                            }

                            this.drawGlyphText(g, 1, "" + players, 24, panelY + gap * 2 + fontHeight + (players - 2) * 25, 0);
                        }

                        switch(this.keyCode) {
                            // -2 and -1 are the down and up keys; the count stays within 2..4.
                            case -2:
                                if (this.playerCount < 4) {
                                    ++this.playerCount;
                                }
                                break;
                            case -1:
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

                        for(int icon = 0; icon < 4; ++icon) {
                            if (icon == this.playerIds[0]) {
                                g.drawRect(iconX - 3 + icon * (this.cardIcons[icon].getWidth() + spacing), iconY - 3, this.cardIcons[icon].getWidth() + spacing, this.cardIcons[icon].getHeight() + 6);
                            }

                            g.drawImage(this.cardIcons[icon], iconX + (this.cardIcons[icon].getWidth() + spacing) * icon, iconY, 20);
                        }

                        g.drawString("上下键进行选择", this.screenWidth >> 1, iconY + 45, 17);

                        switch(this.keyCode) {
                            case -2:
                                // playerIds[0] picks one of the four character icons, kept within
                                // 0..3.
                                if (this.playerIds[0] < 3) {
                                    ++this.playerIds[0];
                                }
                                break;
                            case -1:
                                if (this.playerIds[0] > 0) {
                                    --this.playerIds[0];
                                }
                        }
                        break;
                    case 2:

                        for(int level = 1; level <= this.maxPlayers2; ++level) {
                            g.setColor(0);
                            if (level == this.initialSpeed) {
                                g.setColor(16711680);
                                g.drawRect(21, panelY + gap * 2 + fontHeight + (level - 1) * 25 - 3, 20, 20);
                            }

                            this.drawGlyphText(g, 1, "" + level, 24, panelY + gap * 2 + fontHeight + (level - 1) * 25, 0);
                            // bonusNames is indexed by level - 1, so it needs at least maxPlayers2
                            // entries.
                            g.drawString(this.bonusNames[level - 1], 44, panelY + gap * 2 + fontHeight + (level - 1) * 25, 20);
                        }

                        switch(this.keyCode) {
                            case -2:
                                if (this.initialSpeed < this.maxPlayers2) {
                                    ++this.initialSpeed;
                                }
                                break;
                            case -1:
                                if (this.initialSpeed > 1) {
                                    --this.initialSpeed;
                                }
                        }
                }

                this.drawSoftKeys(g, "进入游戏", "返回", 0);
                switch(this.keyCode) {
                    // Right soft key returns to the main menu. Left soft key or 5 starts the
                    // random pick of the other players.
                    case -7:
                        this.menuState = 0;
                        break;
                    case -6:
                    case 53:
                        this.menuState = 11;
                        this.subIndex = 0;
                        break;
                    case -4:
                        if (this.subIndex < 2) {
                            ++this.subIndex;
                        }
                        break;
                    case -3:
                        if (this.subIndex > 0) {
                            --this.subIndex;
                        }
                }
                keyCode =9999;
                break;
            }
            case 11: {
                // pick the remaining players at random, each id only once
                byte attempts = 0;
                byte filled = 1;

                while(true) {
                    // Math.abs(Integer.MIN_VALUE) stays negative, but that value is divisible by
                    // 4, so the candidate is always 0..3.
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

                        this.setState((byte)2, 0);
                        return;
                    }

                    ++attempts;
                }
            }
        }

    }

    /**
     * Each particle lands at a random point inside the given rectangle. Width and height must be
     * non-zero or the modulo throws.
     */
    void spawnParticles(int x, int y, int width, int height, int count) {
        for(int n = 0; n < count; ++n) {
            this.addEffect((byte)70, Math.abs(this.random.nextInt()) % width + x, Math.abs(this.random.nextInt()) % height + y);
        }
    }

    void drawCursors(Graphics g, int leftX, int leftY, int rightX, int rightY,  boolean blink) {
        // When blinking, the arrows are hidden for 3 of every 6 frames.
        if (blink && this.frameCount % 6 < 3) {
            return;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Passing 0 or a negative x leaves that arrow out.
        if (leftX > 0) {
            g.drawImage(this.arImages[0], leftX, leftY, 20);
        }

        if (rightX > 0) {
            g.drawImage(this.arImages[1], rightX, rightY, 20);
        }
    }

    private void drawLoading(Graphics g) {
        switch(this.menuState) {
            case 0:
                // The first frame runs two load steps in one go. The later steps run in pieces,
                // and focusItem counts the frames spent on each.
                loadStep(0, false, 999);
                this.loadStep(2, false, 999);
                this.focusItem = -1;
                ++this.menuState;
                break;
            case 1:
                if (this.loadStep(1, true, this.focusItem)) {
                    // Reset to -1 so the increment below brings it back to 0 for the next step.
                    this.focusItem = -1;
                    ++this.menuState;
                }
                break;
            case 2:
                if (this.loadStep(2, true, this.focusItem)) {
                    if (this.hasSave) {
                        // A pending save is loaded and then play state is reset. The flag is
                        // cleared so the next load starts a new game.
                        this.loadGame();
                        this.resetGame();
                        hasSave = false;
                    } else {
                        initGame();
                    }

                    this.focusItem = -1;
                    this.setState((byte)3, -3);
                }
        }

        ++this.focusItem;

        g.setColor(0xffffff);
        g.drawString("正在读取", this.screenWidth >> 1, this.screenHeight >> 1, 33);

        if (this.frameCount % 2 == 0) {
            this.spawnParticles(0, 0, this.screenWidth, this.screenHeight, 1);
        }

        // progress bar
        for(int offset = 0; offset < this.focusItem * 2; offset = offset + 2) {
            g.drawLine( (this.screenWidth - 100) / 2  + offset, (this.screenHeight >> 1) + 10, (this.screenWidth - 100) / 2 + offset, (this.screenHeight >> 1) + 16);

        }
    }

    /**
     * Puts the game back at the first player's turn without touching the board.
     */
    private void resetGame() {
        resetQueue();
        this.charMode = true;
        this.phase = 1;
        this.keyCode = 9999;
        this.busy = false;
        this.isPlacing = false;
        this.gameOver = false;

        this.currentPlayerIndex = 0;
        this.currentPlayer2 = this.playerIds[this.currentPlayerIndex];
        this.adjustX = this.adjustY = 0;
        this.anchor = this.badge = 0;

        for(int i = 0; i < this.baseIncome.length; ++i) {
            // Prices scale with moves. Example: a base of 50 with moves 3 gives 150. The product
            // is computed as int before widening, and the cached arrays must be at least as long
            // as the base arrays.
            this.rentCache[i] = (long)( this.baseIncome[i] * this.moves);
            this.landPrices[i] = (long)( this.baseExpense[i] * this.moves);
        }

        for(int i = 0; i < this.baseBonus.length; ++i) {
            this.dailyRent[i] = (long)(this.baseBonus[i] * this.moves);
            this.buyPrices[i] = (long)(this.baseFee[i] * this.moves);
        }
    }
}
