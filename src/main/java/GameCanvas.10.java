import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the isometric board from 16x16 cells, moves the player sprites and
 * handles loading and releasing images in steps.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    private byte initialSpeed;
    private int mapWidth;
    private int mapHeight;
    private byte[][] terrain;
    private byte[][] nodeIds;
    private byte[][] cellCodes;
    private int tileSheetCols;
    private short screenWidth;
    private short screenHeight;
    private byte subMode;
    private byte cursorCol;
    private byte cursorRow;
    private byte direction;
    private byte adjustX;
    private byte adjustY;
    private byte anchor;
    private byte badge;
    private byte currentPlayer2;
    private byte[][] playerInfo;
    private final int[] colors;
    private byte bankrupt;
    private byte menuState;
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
    boolean busy;
    byte[][] buildings;
    byte[] cellIndexMap;
    byte[][] cellData;
    byte[] cellGrid;
    int counter;
    byte phase;
    int heroState;
    byte selection;
    byte baseX;
    byte baseY2;
    short cellX;
    short cellY;
    short drawX;
    short drawY;
    int temX1;
    int temY;
    short leftCell;
    short topCell;
    short frameCount3;
    short bottomCell;
    short originX;
    short originY;
    boolean fastMode;
    int flags;
    int itemX;
    int itemY;
    int heroScreenX;
    int heroScreenY;
    int frameCount2;
    public static final byte KEY_LEFT_SOFT = -6;
    int keyCode;
    String[] playerNames;
    int[] playerWeights;
    boolean[] playerSelected;
    int nameIndex;
    int readIndex;
    boolean currentFlag;
    int charTick;
    String currentName;
    int pos;
    int currentValue;
    private final int panelWidth;
    private int caseIndex;
    byte[][][] itemOffsets;
    byte[][] spriteOffsets;
    String message;

    /**
     * Draws a red 16-pixel grid that starts 32 pixels before the screen edges and runs 32 pixels
     * past them, so the grid lines stay aligned when the map origin is shifted negative.
     */
    void drawDebugGrid(Graphics g) {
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
     * drawHero and drawCursor each call this before reading flags, so all three use the same shift
     * for the current direction and cursor.
     */
    void updateHitFlags() {
        flags = 0;

        switch (direction) {
            case 1:
                if (bottomCell > mapHeight || ((baseY2 < 0) && (cursorRow - baseY2 - 1 < 6))) {
                    flags |= 2;
                }

                if (baseX < -1 || (cursorCol - baseX - 2 > 5)) {
                    flags |= 1;
                }
                break;

            case 2:
                if (baseY2 < 0 || (cursorRow - 6 - 1 > baseY2)) {
                    flags |= 2;
                }

                if ((baseX < -1 && cursorCol - 5 - 2 < baseX)
                        || frameCount3 > mapWidth) {
                    flags |= 1;
                }
                break;

            case 3:
                if ((baseX < -1 && cursorCol - baseX - 2 < 5)
                        || frameCount3 > mapWidth) {
                    flags |= 1;
                }

                if (bottomCell > mapHeight || (baseY2 < 0 && cursorRow - baseY2 - 1 < 6)) {
                    flags |= 2;
                }
                break;

            case 4:
                if (baseX < -1 || (cursorCol - baseX > 7)) {
                    flags |= 1;
                }

                if (baseY2 < 0 || (cursorRow - baseY2 > 7)) {
                    flags |= 2;
                }
                break;

            default:
                break;
        }

        // Fast mode forces both shifts whatever the direction gave.
        if (fastMode) {
            flags |= (2 | 1);
        }
    }

    void drawMap(Graphics g) {
        updateHitFlags();

        // A horizontal shift moves the whole grid 32 pixels (two cells) left, and a vertical shift
        // moves it 16 pixels (one cell) up. The origin is only set here, never reset, so a shift
        // stays until something else writes originX or originY.
        if ((flags & 1) > 0) {
            originX = -32;
        }
        if ((flags & 2) > 0) {
            originY = -16;
        }

        drawX = originX;
        drawY = originY;
        for (cellY = topCell; cellY < bottomCell; cellY++) {
            for (cellX = leftCell; cellX < frameCount3; cellX++) {
                // Cells outside the map are filled black so scrolled edges show no stale pixels.
                if (cellX < 0 || cellY < 0 || cellX >= mapWidth || cellY >= mapHeight) {
                    g.setColor(0x000000);
                    g.fillRect(drawX, drawY, 16, 16);
                    drawX += 16;
                    continue;
                }

                // The tile number is split into a row and column of the sheet. With tileSheetCols
                // = 8, tile 19 is row 2, column 3, so the sheet is drawn 48 pixels left and 32
                // pixels up behind a 16x16 clip.
                temY = terrain[cellX][cellY] / tileSheetCols;
                temX1 = terrain[cellX][cellY] - temY * tileSheetCols;

                // Negative tile numbers mean no tile and are painted black.
                if (terrain[cellX][cellY] >= 0) {
                    g.setClip(drawX, drawY, 16, 16);
                    g.drawImage(mapImage, drawX - (temX1 << 4), drawY - (temY << 4), 20);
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

    /**
     * Scans one extra column on each side and one extra row below, because every image here is
     * drawn 16 pixels up and left of its cell and would otherwise leave a gap at the borders.
     */
    private void drawTiles(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        drawX = (short) (originX - 16);
        drawY = originY;
        for (cellY = topCell; cellY < bottomCell + 1; cellY++) {
            for (cellX = (short) (leftCell - 1); cellX < frameCount3 + 1; cellX++) {
                if (cellX < 0 || cellY < 0 || cellX >= mapWidth || cellY >= mapHeight) {
                    g.setColor(0x000000);
                    g.fillRect(drawX, drawY, 16, 16);
                    drawX += 16;
                    continue;
                }

                // Codes 0 to 19 are ground pieces. Codes 0 to 2 draw their own image. Codes 10 to
                // 14 draw the plain ground image first and then their overlay 1 pixel left of and
                // 20 pixels above the cell corner, so the overlay sits on top.
                if (cellCodes[cellX][cellY] >= 0 && cellCodes[cellX][cellY] <= 19) {
                    switch (cellCodes[cellX][cellY]) {
                        case 0:
                        case 1:
                        case 2:
                            g.drawImage(imageMap[cellCodes[cellX][cellY]][0], drawX - 16, drawY - 16, 20);
                            break;

                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            g.drawImage(imageMap[0][0], drawX - 16, drawY - 16, 20);
                            g.drawImage(imageMap[cellCodes[cellX][cellY]][0], drawX - 16 + 15, drawY - 16 - 4, 20);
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
     * whose cell lies outside the view can still be drawn with their itemOffsets displacement.
     */
    private void drawDecorations(Graphics g) {
        int h = 3;
        g.setClip(0, 0, screenWidth, screenHeight);
        drawX = (short) (originX - 48);
        drawY = originY;
        for (cellY = topCell; cellY < bottomCell + 8; cellY++) {
            for (cellX = (short) (leftCell - 3); cellX < frameCount3 + 3; cellX++) {
                if (cellX < 0 || cellY < 0 || cellX >= mapWidth || cellY >= mapHeight) {
                    g.setColor(0x000000);

                    g.fillRect(drawX, drawY, 16, 16);
                    drawX += 16;
                    continue;
                }

                // Codes 20 to 39 mark building cells. cellIndexMap is stored row by row, so with
                // mapWidth 20 the cell (3, 2) reads entry 43.
                if (cellCodes[cellX][cellY] >= 20 && cellCodes[cellX][cellY] <= 39) {
                    byte index = cellIndexMap[cellY * mapWidth + cellX];

                    // An index outside buildings is treated as broken map data: it is logged and
                    // the application exits.
                    if (index < 0 || index >= buildings.length) {
                        logLine("error in mapBuildAssitant[y*mapWidth+x] = " + index);

                        System.exit(0);
                    }

                    // In a buildings row, [0] is the kind, [3] is the owner colour index (negative
                    // means no owner), [4] is the level (0 draws nothing), and [5] picks the
                    // variant for kind 21.
                    switch (buildings[index][0]) {
                        case 20:
                            if (buildings[index][4] > 0) {
                                // Level n uses image n-1 of imageMap[20] and offset row n. Only
                                // four kind-20 images are loaded, so levels run 1 to 4. The first
                                // itemOffsets index is initialSpeed - 1, matching pack folders 1
                                // to 4.
                                g.drawImage(imageMap[20][buildings[index][4] - 1],
                                        drawX + itemOffsets[initialSpeed - 1][buildings[index][4]][0],
                                        drawY + itemOffsets[initialSpeed - 1][buildings[index][4]][1], 16 | 4);

                                // The owner's colour is drawn as a V outline under the building.
                                // Three parallel lines at dy -1, 0 and +1 give it a 3-pixel
                                // thickness, and h lifts it 3 pixels.
                                if (buildings[index][3] >= 0) {
                                    g.setColor(colors[buildings[index][3]]);

                                    for (byte dy = (byte) -1; dy <= 1; dy++) {
                                        g.drawLine(drawX - 16, drawY + dy - h, drawX + 16, drawY + 16 + dy - h);
                                        g.drawLine(drawX + 16, drawY + 16 + dy - h, drawX + 48, drawY + dy - h);
                                    }
                                }
                            }
                            break;

                        case 21:
                            if (buildings[index][4] > 0) {
                                // Kind 21 has two variants, 0 and 1, which use offset rows 5 and
                                // 6. Any other value draws no image but still draws the owner
                                // outline.
                                if (buildings[index][5] == 0) {
                                    g.drawImage(imageMap[21][0], drawX + itemOffsets[initialSpeed - 1][5][0], drawY + itemOffsets[initialSpeed - 1][5][1], 16 | 4);
                                } else if (buildings[index][5] == 1) {
                                    g.drawImage(imageMap[21][1], drawX + itemOffsets[initialSpeed - 1][6][0], drawY + itemOffsets[initialSpeed - 1][6][1], 16 | 4);
                                }

                                if (buildings[index][3] >= 0) {
                                    g.setColor(colors[buildings[index][3]]);

                                    for (byte dy = (byte) -1; dy <= 1; dy++) {
                                        // The kind-21 outline spans twice the width of kind 20,
                                        // reaching 64 pixels out on each side instead of 32.
                                        g.drawLine(drawX - 48, drawY - 16 + dy - h, drawX + 16, drawY + 16 + dy - h);
                                        g.drawLine(drawX + 16, drawY + 16 + dy - h, drawX + 80, drawY - 16 + dy - h);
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

    /**
     * In a cellData row, [1] is the column, [2] the row, [4] the marker type, and [9] a bitmask of
     * players on that cell (bit p means player p). Rows outside the same margin used by drawTiles
     * are skipped.
     */
    private void drawItems(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        drawX = (short) (originX - 16);
        drawY = originY;

        for (byte i = 0; i < cellData.length; i++) {
            if (cellData[i][1] < leftCell - 1 || cellData[i][1] >= frameCount3 + 1) {
                continue;
            }
            if (cellData[i][2] < topCell || cellData[i][2] >= bottomCell + 1) {
                continue;
            }

            // This simplifies to originX + (column - leftCell) * 16, so the item lines up with the
            // ground drawn by drawTiles.
            itemX = drawX + (cellData[i][1] - (leftCell - 1)) * 16;
            itemY = drawY + (cellData[i][2] - topCell) * 16;

            if (cellData[i][4] >= 0) {
                switch (cellData[i][4]) {
                    case 0:
                        g.drawImage(imageMarker[0][0], itemX + spriteOffsets[0][0], itemY + spriteOffsets[0][1], 16 | 4);
                        break;

                    case 3:
                        g.drawImage(imageMarker[3][0], itemX + spriteOffsets[3][0], itemY + spriteOffsets[3][1], 16 | 4);
                        break;

                    default:
                        break;
                }
            }

            // Player sprites are 24x40 and are lifted 34 pixels so they stand on the cell. The
            // clip cuts one 24-pixel frame out of the player's image strip.
            if (cellData[i][9] != 0) {
                itemX += 5;
                itemY -= 34;

                g.setClip(itemX, itemY, 24, 40);

                // The current player is left out here while heroState is negative. Otherwise it is
                // drawn like the others.
                if ((cellData[i][9] & 1) == 1 && (currentPlayer2 != 0 || (currentPlayer2 == 0 && heroState >= 0))) {
                    // Each direction takes a 72-pixel block of three 24-pixel frames in the strip.
                    // Direction 3 starts at 144.
                    int offset = (playerInfo[0][4] - 1) * 72;
                    g.drawImage(actorImages[0], itemX - offset - 0, itemY, 16 | 4);
                }
                if ((cellData[i][9] & 2) == 2 && (currentPlayer2 != 1 || (currentPlayer2 == 1 && heroState >= 0))) {
                    int offset = (playerInfo[1][4] - 1) * 72;
                    g.drawImage(actorImages[1], itemX - offset - 0, itemY, 16 | 4);
                }
                if ((cellData[i][9] & 4) == 4 && (currentPlayer2 != 2 || (currentPlayer2 == 2 && heroState >= 0))) {
                    int offset = (playerInfo[2][4] - 1) * 72;
                    g.drawImage(actorImages[2], itemX - offset - 0, itemY, 16 | 4);
                }
                if ((cellData[i][9] & 8) == 8 && (currentPlayer2 != 3 || (currentPlayer2 == 3 && heroState >= 0))) {
                    int offset = (playerInfo[3][4] - 1) * 72;
                    g.drawImage(actorImages[3], itemX - offset - 0, itemY, 16 | 4);
                }

                // The clip is reset so later drawing is not limited to the sprite box.
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        }
    }

    void drawHero(Graphics g) {
        // For cursorCol 10 and leftCell 4 this gives (10 - 4 - 2) * 16 + 5 = 69. The +5 and -34
        // match the sprite placement in drawItems.
        heroScreenX = ((cursorCol - leftCell - 2) << 4) + 5;
        heroScreenY = ((cursorRow - topCell - 1) << 4) - 34;

        updateHitFlags();

        if ((flags & 1) > 0) {
            heroScreenX += adjustX;
        }
        if ((flags & 2) > 0) {
            heroScreenY += adjustY;
        }

        // A non-zero badge is shown as glyph digits above and to the right of the hero.
        if (badge != 0) {
            drawGlyphText(g, 1, badge + "", heroScreenX + 22 , heroScreenY - 16 , 0);
        }

        g.setClip(heroScreenX, heroScreenY, 24, 40);

        // Direction d picks the 72-pixel block (d - 1) * 72, so direction must be 1 to 4.
        frameCount2 = (direction - 1) * 72;
        Image image = actorImages[currentPlayer2];

        // heroState 1 swaps in babyImage but uses the same frame layout.
        if (heroState == 1) {
            image = babyImage;
        }
        // anchor picks the frame inside the block: 0 and 2 show frame 0, 1 shows frame 1 (24
        // pixels in), and 3 shows frame 2 (48 pixels in). Any other value draws nothing.
        switch (anchor) {
            case 0:
                g.drawImage(image, heroScreenX - frameCount2 - 0, heroScreenY, 16 | 4);
                break;

            case 1:
                g.drawImage(image, heroScreenX - frameCount2 - 24, heroScreenY, 16 | 4);
                break;

            case 2:
                g.drawImage(image, heroScreenX - frameCount2 - 0, heroScreenY, 16 | 4);
                break;

            case 3:
                g.drawImage(image, heroScreenX - frameCount2 - 48, heroScreenY, 16 | 4);
                break;

            default:
                break;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawCursor(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        // Uses the same cell position and shift as drawHero but without the sprite lift. The
        // cursor image is then placed 14 pixels right and 7 pixels up.
        heroScreenX = (cursorCol - leftCell - 2) << 4;
        heroScreenY = (cursorRow - topCell - 1) << 4;

        updateHitFlags();

        if ((flags & 1) > 0) {
            heroScreenX += adjustX;
        }

        if ((flags & 2) > 0) {
            heroScreenY += adjustY;
        }
        g.drawImage(cursorImages[0], heroScreenX + 14, heroScreenY - 7, 16 | 4);
    }

    /**
     * Stamps the text nine times in the outline colour at every 1-pixel offset, then once in the
     * text colour. The anchor is horizontally centred and bottom-aligned.
     */
    private void drawOutlinedText(Graphics g, String text, int px, int py, int textColor, int outlineColor) {
        g.setColor(outlineColor);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(text, px + dx, py + dy, 1 | 32);
            }
        }

        g.setColor(textColor);
        g.drawString(text, px, py, 1 | 32);
    }

    protected void keyPressed(int keyCode) {
        this.keyCode = keyCode;

        // Game actions are mapped onto the device's raw key codes
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                this.keyCode = -1;
                break;

            case Canvas.LEFT:
                this.keyCode = -3;
                break;

            case Canvas.RIGHT:
                this.keyCode = -4;
                break;

            case Canvas.DOWN:
                this.keyCode = -2;
                break;

            case Canvas.FIRE:
                this.keyCode = Canvas.KEY_NUM5;
                break;

            default:
                break;
        }

        // Raw soft key codes are checked after the game actions and overwrite them. Plus or minus
        // 22 becomes the left soft key (-6), and plus or minus 21 becomes -7.
        switch (keyCode) {
            case -22:
            case 22:
                this.keyCode = KEY_LEFT_SOFT;
                break;

            case -21:
            case 21:
                this.keyCode = -7;
                break;

            default:
                break;
        }

    }

    protected void keyReleased(int keyCode) {
        // 9999 stands for no key held.
        this.keyCode = 9999;
    }

    /**
     * Loads only when the slot is still empty, so repeated steps never reload. On failure the
     * error is logged and null is returned, which leaves the slot empty.
     */
    private Image loadImageIfNull(Image image, String path) {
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

    /**
     * menu is stored only if it fits in a byte. Values such as 999 leave menuState unchanged.
     */
    private void setState(byte state, int menu) {
        bankrupt = state;

        if (menu <= 127 && menu >= -128) {
            menuState = (byte) menu;
        }

        switch (bankrupt) {
            case 0:
                loadStep(-1, true, 999);
                break;
            // For state 1, logos and map data are released before the title images are loaded, so
            // both sets are never held at once.
            case 1:
                loadStep(-1, false, 999);

                loadStep(2, false, 999);
                loadStep(0, true, 999);

                break;

            case 2:
                loadStep(0, false, 999);

                break;

            default:
                break;
        }

    }

    /**
     * Sends each step to its loader. An unknown step is logged and returns false.
     */
    private boolean loadStep(int step, boolean load, int gauge) {
        switch (step) {
            case -1:
                return loadLogos(load, gauge);

            case 0:
                return loadTitleImages(load, gauge);
            case 1:
                return loadGaugeImages(load, gauge);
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

            for (i = 0; i < cardIcons.length; i++) {
                cardIcons[i] = loadImageIfNull(cardIcons[i], "/h_" + i + ".png");
            }

            for (i = 0; i < glyphImages.length; i++) {
                glyphImages[i] = loadImageIfNull(glyphImages[i], "/num" + i + ".png");
            }

            gauzeImage = loadImageIfNull(gauzeImage, "/gauze.png");

            for (i = 0; i < arImages.length; i++) {
                arImages[i] = loadImageIfNull(arImages[i], "/ar" + i + ".png");
            }
            for (i = 0; i < imageButton.length; i++) {
                imageButton[i] = loadImageIfNull(imageButton[i], "/star" + i + ".png");
            }

        } else {
            for (int i = 0; i < backgroundImages.length; i++) {
                backgroundImages[i] = null;
            }

            for (int j = 0; j < cardIcons.length; j++) {
                cardIcons[j] = null;
            }

            System.gc();
        }
        return true;
    }

    /**
     * One piece is loaded per gauge value, so a caller can step a progress gauge. Only gauge 50
     * returns true, meaning loading is finished. A negative gauge returns false. With load false
     * nothing is released.
     */
    private boolean loadGaugeImages(boolean load, int gauge) {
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
                    for (int i = 0; i < cardIcons.length; i++) {
                        cardIcons[i] = loadImageIfNull(cardIcons[i], "/h_" + i + ".png");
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
            // initialSpeed 1 to 4 picks the pack folder. Any other value leaves the folder empty,
            // so files are looked up at the root.
            switch (initialSpeed) {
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
                    // The sheet width in 16-pixel tiles sets how tile numbers are split in
                    // drawMap. A 128-pixel-wide sheet gives 8 columns.
                    tileSheetCols = mapImage.getWidth() / 16;
                    break;

                // Gauge 50 builds the map data and is the only map step that returns true.
                case 50:
                    loadMap(initialSpeed);
                    return true;

                default:
                    break;
            }
        } else {
            // Unloading clears every imageMap slot and the map arrays, so the next load has to run
            // all the gauge steps again.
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
        terrain = (byte[][]) null;
        nodeIds = (byte[][]) null;
        cellCodes = (byte[][]) null;
        cellData = (byte[][]) null;
        cellGrid = null;
        buildings = (byte[][]) null;
        cellIndexMap = null;
        mapImage = null;

    }

    /**
     * The queue is a ring of 20 slots. nameIndex is the write position and readIndex the read
     * position, and the queue is empty when they are equal.
     */
    void resetQueue() {
        readIndex = nameIndex = 0;
    }

    boolean isQueueEmpty() {
        return nameIndex == readIndex;
    }

    /**
     * Takes the next entry as the current one and restarts its progress at character 0. busy is
     * set here and is not cleared by these methods.
     */
    boolean dequeue() {
        if (isQueueEmpty()) {
            return false;
        }
        this.currentName = playerNames[readIndex];
        this.currentValue = playerWeights[readIndex];
        currentFlag = playerSelected[readIndex];

        busy = true;
        pos = 0;
        charTick = 0;
        readIndex = (readIndex + 1) % 20;
        return true;
    }

    public boolean enqueue(String text, int weight, boolean flag) {
        // One slot is always kept free so that full and empty can be told apart, so at most 19
        // entries wait. When the queue is full the entry is dropped and false is returned.
        if ((nameIndex + 1) % 20 == readIndex) {
            return false;
        }
        playerNames[nameIndex] = text;
        playerWeights[nameIndex] = weight;
        playerSelected[nameIndex] = flag;
        nameIndex = (nameIndex + 1) % 20;
        // If nothing is being shown, the new entry becomes current at once.
        if (!busy) {
            dequeue();
        }
        return true;
    }

}
