import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
	private byte          playerCount;                 /**玩家数量*/
    private static final int fontHeight = font.getHeight();
	private Random random;                          /**随机数生成器*/
	private short screenWidth;
	private short screenHeight;
	private byte currentCard;
	private byte cursorCol;
	private byte cursorRow;
	private byte direction;
	private byte adjustX;                        /**微量偏移*/
	private byte adjustY   ;                    /**微量偏移*/

	private byte anchor;
	private final byte boardSize;

	private boolean charMode;                                    /**当前回合是否为本地玩家*/

	private byte currentPlayerIndex;                               /**当前回合索引*/
	private byte currentPlayer2;                                    /**当前回合玩家*/
	
	private byte[] playerIds;                           /**按回合顺序排列的玩家编号*/
	/**
	 * Per player: [7] is a timed status code and [8] the number of turns it has left.
	 */
	private byte[][] actors;
	private byte activePlayers ;                                /**存活玩家数*/
	private boolean[] playerAlive;                     /**i号玩家是否存活*/                   
	private long[] playerMoney;
	private long[] dailyRent;
	private long[] buyPrices;
	private long[]rentCache;
	private long[]landPrices;                                         /**地皮的价格*/
	private int[]houseCount;
	private int[]couponCount;
    private byte[][] cardCounts;  /**第____位玩家拥有的第____种卡片数目*/
    private byte[] cardIndexes;
    private int cardCount;
    private byte menuState; 
    private Image bd;
    private Image[] headIconImage;  
    boolean busy;
    /**
     * Per building: [3] is the owner player id or -1 for none, [4] is the level used to index the
     * price tables, and [5] is the building type.
     */
    byte[][] buildings;
    /**
     * Per cell: [5] is the index into buildings.
     */
    byte[][] cellData;
    byte actionFlag;
    byte moveState; 
    int shopState;                                              /**卡片商店状态*/
    int selectedPlayer;                                    /**选中的玩家*/
    byte actionType;                                         /**0：买，1：卖*/
    String[]buySellChoices  ;
    String  [] cardMenuItems;
	String  [] blankLines;
	String[] buildingTypes;
	String[] yesNoNames;                     /**Yes/No*/
	int multiplier;
	/**
	 * Step of handleLandEvent: -1 idle, 0 route, 1 buy, 2 upgrade, 3 pay, 100 finish.
	 */
	int landStep;
	int cycleIndex;
	byte landIndex;
	byte dealState;
	int landTileIndex;
	int cardHover;
	byte modeFlag;
	String[] cardLabels;
	byte[] eventQueue;
	int eventCount;
	byte ch;
	boolean menuOpen;
	byte baseX;
	byte baseY2;
	int flags;
	public static final byte LEFT_SOFT_KEY = -6;
	int keyCode;
	String tmpStr;
	String[] cardNames2;
	String[] cardNames;
	int[] cardCosts;

	/** 逐格移向目标格子，到达时返回true */
	boolean moveTowardTarget(int recent_col, int recent_row, int room_index) {
        if (moveState == 0) {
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
                default:
            }
            // After 4 frames the pixel offsets total 32 in x and 16 in y. They are then cleared
            // and replaced by one committed move of 2 columns and 1 row.
            if (anchor >= 4) {
                moveState = 1;
                anchor = 0;
                adjustX = 0;
                adjustY = 0;
                // Bit 1 of flags stops the baseX shift and bit 2 stops the baseY2 shift. On an
                // axis whose bit is set, the cursor still moves but the base stays put.
                updateHitFlags();
                switch (direction) {
                    case 1:
                        if ((this.flags & 2) == 0) {
                            baseY2++;
                        }
                        if ((this.flags & 1) == 0) {
                            baseX -= 2;
                        }
                        cursorRow++;
                        cursorCol -= 2;
                        break;
                    case 2:
                        if ((this.flags & 2) == 0) {
                            baseY2--;
                        }
                        if ((this.flags & 1) == 0) {
                            baseX += 2;
                        }
                        cursorRow--;
                        cursorCol += 2;
                        break;
                    case 3:
                        if ((this.flags & 2) == 0) {
                            baseY2++;
                        }
                        if ((this.flags & 1) == 0) {
                            baseX += 2;
                        }
                        cursorRow++;
                        cursorCol += 2;
                        break;
                    case 4:
                        if ((this.flags & 2) == 0) {
                            baseY2--;
                        }
                        if ((this.flags & 1) == 0) {
                            baseX -= 2;
                        }
                        cursorRow--;
                        cursorCol -= 2;
                        break;
                    default:
                }
                // True is returned only on the frame the committed cell equals the target, so
                // callers keep calling every frame until then.
                if (cursorCol == recent_col && cursorRow == recent_row) {
                    return true;
                }
            }
        }
        // This runs in the same call right after a step is committed, so the next direction is
        // picked without an idle frame. It writes the shared keyCode field, replacing whatever key
        // value was stored there.
        if (moveState == 1) {
            // Every branch below overwrites 9999 except the last else. That branch is reached only
            // when the cursor already sits on the target, and it ends the application.
            this.keyCode = 9999;
			if (cursorCol > recent_col && cursorRow < recent_row) {
				this.keyCode = -2;
			} else if (cursorCol < recent_col && cursorRow < recent_row) {
				this.keyCode = -4;
			} else if (cursorCol < recent_col && cursorRow > recent_row) {
				this.keyCode = -1;
			} else if (cursorCol > recent_col && cursorRow > recent_row) {
				this.keyCode = -3;
			} else if (cursorCol > recent_col && cursorRow == recent_row){
				this.keyCode = -2;
			} else if (cursorCol < recent_col && cursorRow == recent_row) {
				this.keyCode = -4;
			} else if (cursorRow > recent_row && cursorCol == recent_col) {
				this.keyCode = -1;
			} else if (cursorRow < recent_row && cursorCol == recent_col) {
				this.keyCode = -2;
			} else {
				logLine("error in execRndEvent(int who,int type)");
				System.exit(0);
			}
            // A step starts (moveState back to 0) only when isWalkable accepts the neighbouring
            // cell. Otherwise direction is still updated, moveState stays 1, and the same choice
            // is tried again on the next call.
            switch (this.keyCode) {
                case -4:
                    if (isWalkable(cursorCol + 2, cursorRow + 1)) {
                        moveState = 0;
                    }
                    direction = 3;
                    break;
                case -3:
                    if (isWalkable(cursorCol - 2, cursorRow - 1)) {
                        moveState = 0;
                    }
                    direction = 4;
                    break;
                case -2:
                    if (isWalkable(cursorCol - 2, cursorRow + 1)) {
                        moveState = 0;
                    }
                    direction = 1;
                    break;
                case -1:
                    if (isWalkable(cursorCol + 2, cursorRow - 1)) {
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
	 * Opens the shop on the buy tab for player hi. shopState 0 makes paintShop greet on its first
	 * frame.
	 */
	void showCardMenu(int hi) {
        actionType = 0;
        shopState = 0;
        this.selectedPlayer = hi;
        menuState = 5;
        initSequence(-1);
        // After initSequence(-1), eventQueue is read as eventCount shop card ids, each shown as
        // "name cost".
        if (eventCount > 0) {
            for (int i = 0; i <eventCount; i++) {
                cardMenuItems[i] = cardNames[eventQueue[i]] + " " + cardCosts[eventQueue[i]];
            }
        } else {
            enqueue("买卡片出错", -1, true);
        }
        // After initSequence with a player, cardIndexes is read as the cardCount card ids that
        // player owns, each shown as "name×count".
        initSequence(this.selectedPlayer);
        if (cardCount > 0) {
            for (int i = 0; i<cardCount; i++) {
                cardLabels[i] = cardNames[cardIndexes[i]] + "×" + cardCounts[this.selectedPlayer][cardIndexes[i]];
            }
        }
    }
    /**
     * k 0 follows a purchase: entry i is removed from the shop list and the owned labels are
     * rebuilt. k 1 follows a sale and only rebuilds the owned labels. Any other k does nothing.
     */
    void removeOrRefreshCards(int k, int i) {
        switch (k) {
            case 0:
                // Later entries shift down by one. With eventCount 4 and i 1, entries 2 and 3 move
                // to 1 and 2, and the decrement hides the stale last slot.
                for (int j = i; j + 1<eventCount ; j++) {
                    eventQueue[j] = eventQueue[j + 1];
                    cardMenuItems[j] = cardMenuItems[j + 1];
                }
                eventCount--;
                initSequence(selectedPlayer);
                if (cardCount > 0) {
                    for (int j = 0; j<cardCount; j++) {
                        cardLabels[j] = cardNames[cardIndexes[j]] + "×" + cardCounts[selectedPlayer][cardIndexes[j]];
                    }
                }
                break;
            case 1:
                initSequence(selectedPlayer);
                if (cardCount > 0) {
                    for (int q = 0; q<cardCount ; q++) {
                        cardLabels[q] = cardNames[cardIndexes[q]] + "×" + cardCounts[selectedPlayer][cardIndexes[q]];
                    }
                }
                break;
        }
    }
    /**
     * Drawn every frame. Returns true once the farewell message has been dismissed, and the caller
     * then leaves the shop.
     */
    boolean paintShop(Graphics g) {
        int x = 11, y = 7, gap = 4, under_gap = 5;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(bd, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xff0000);
        drawTiledPanel(g, x, y, screenWidth - x * 2, fontHeight * 2 + gap * 3, true);
        g.drawImage(headIconImage[selectedPlayer], x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(cardNames2[selectedPlayer], x + 3 + 28 + 3 + 15, y + gap, Graphics.TOP | Graphics.LEFT);
        g.drawString("点卷 " + couponCount[selectedPlayer], x + 3 + 28 + 3 + 15, y + 2 * gap + fontHeight, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffff00);
        // The yellow highlight covers the left or right half of the tab bar according to
        // actionType.
        g.fillRect(x + (this.actionType) * (screenWidth - x * 2) / 2, y + 2 * fontHeight + 3 * gap + under_gap, (screenWidth - x * 2) / 2, fontHeight + 2 * gap);
        drawTiledPanel(g, x, y + 2 * fontHeight + 3 * gap + under_gap, screenWidth - x * 2, fontHeight + 2 * gap, true);
        g.setColor(0xff0000);
        g.drawString(buySellChoices[0], x + (screenWidth - x * 2) / 4, y + 2 * fontHeight + 3 * gap + under_gap + gap, Graphics.LEFT | Graphics.TOP);
        g.drawString(buySellChoices[1], x + (screenWidth - x * 2) / 4*3, y + 2 * fontHeight + 3 * gap + under_gap + gap, Graphics.LEFT | Graphics.TOP);
        int under_list = y + 2 * fontHeight + 3 * gap + under_gap + fontHeight + 2 * gap + under_gap;
        if (this.actionType == 0) {
            if (eventCount > 0) {
                byte selected_index = showMenu(true, g, eventCount, cardMenuItems, 4, x, under_list, true, false);
                if (selected_index >= 0 && !busy)
                    if (this.couponCount[selectedPlayer] - this.cardCosts[eventQueue[selected_index]] < 0) {
                        enqueue("对不起，你的点卷不够", -1, true);
                    } else if (!addCard(this.selectedPlayer, eventQueue[selected_index])) {
                        enqueue("对不起，你的" + cardNames[eventQueue[selected_index]] + "已满", -1, true);
                    } else {
                        this.couponCount[selectedPlayer] -= this.cardCosts[eventQueue[selected_index]];
                        // The bought entry leaves the shop list, so each offer can be bought only
                        // once until showCardMenu rebuilds the list.
                        removeOrRefreshCards(0, selected_index);
                    }
            } else {
                showMenu(true, g, 2, blankLines, 2, x, under_list, true, false);
            }

        } else if (this.actionType == 1) {
            if (cardCount > 0) {
                byte selected_index = showMenu(true, g, cardCount, cardLabels, 4, x, under_list, true, false);
                if (selected_index >= 0 && !busy && removeCard(this.selectedPlayer, this.cardIndexes[selected_index])) {
                    // Selling refunds two thirds of the price, dividing first: a cost of 100
                    // returns 33 × 2 = 66 coupons.
                    this.couponCount[selectedPlayer] += this.cardCosts[this.cardIndexes[selected_index]] / 3 * 2;
                    removeOrRefreshCards(1, selected_index);
                }
            } else {
                showMenu(true, g, 2, blankLines, 2, x, under_list, true, false);
            }
        }
        drawSoftKeys(g, "确定", "返回", 0);
        // Tab and exit keys act only while no message is pending.
        if (!busy) {
            switch (keyCode) {
                case -7:
                    menuOpen = false;
                    shopState = 2;
                    break;
                case -4:
                    menuOpen = false;
                    actionType = 1;
                    break;
                case -3:
                    menuOpen = false;
                    actionType = 0;
                    break;
            }
        }
        // shopState 0 greets once and moves to 1. shopState 2 says goodbye and moves to 999, which
        // ends the shop once that message is gone.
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
        if (this.shopState == 999 && !busy) {
            menuOpen = false;
            return true;
        }
        return false;
    }
    void resetTurnState() {
        actionFlag = 0;
        menuState = 10;
    }
    void advanceTurn() {
        // At least one playerAlive entry must be true, or this loop never ends.
        do {
            currentPlayerIndex = (byte)(++currentPlayerIndex % playerCount);
            currentPlayer2 = playerIds[currentPlayerIndex];
        } while (!playerAlive[currentPlayer2]);
        // actors[p][7] holds a timed status and [8] its remaining count, which is decremented once
        // per turn of that player. With [8] = 2 the status lasts through two turns and is cleared
        // on the third.
        if (actors[currentPlayer2][7] != 0 && --actors[currentPlayer2][8] < 0) {
            actors[currentPlayer2][7] = 0;
        }
		// Only the player in the first turn slot answers prompts by key. In handleLandEvent every
		// other player gets an automatic answer.
		if (currentPlayer2 == playerIds[0]) {
			charMode = true;
		} else {
			charMode = false;
		}
        this.actionFlag = 0;
        menuState = 0;
    }
    /**
     * Called every frame until the event is done. kc 20 prices with landPrices and allows
     * upgrades. kc 21 prices with buyPrices, asks for a building type, and charges rent by that
     * type. gs is the cell index. landStep values: -1 idle, 0 route, 1 buy, 2 upgrade, 3 pay
     * owner, 100 finishing. cycleIndex is the sub-step inside each of these.
     */
    void handleLandEvent(Graphics g, int kc, int gs) {
        // Cell, building, owner and level are captured once, on the first call. They stay fixed
        // for the whole event, so every price is taken at the level from before any purchase or
        // upgrade.
        if (landStep == -1) {
            this.cardHover = gs;
            landTileIndex = cellData[this.cardHover][5];
            this.landIndex = buildings[landTileIndex][3];
            this.dealState = buildings[landTileIndex][4];
            cycleIndex=0;
            landStep++;
        }
        switch (kc) {
            case 20:
                switch (landStep) {
                    case 0:
                        if (this.landIndex < 0) {
                            landStep = 1;
                        } else if (this.landIndex == currentPlayer2) {
                            // An upgrade is offered only while the level is below the last
                            // landPrices index, so the level never grows past that index. For
                            // example, level 1 pays landPrices[1] and becomes 2.
                            if (dealState < landPrices.length - 1) {
                                landStep = 2;
                            } else {
                                landStep = 100;
                            }
                        } else {
                            landStep = 3;
                        }
                        break;
                    case 1:
                        switch(cycleIndex){
                            case 0:
                                if (playerMoney[currentPlayer2] - landPrices[dealState] < 0) {
                                    enqueue("你的钱不够!", -1, true);
                                    landStep = 100;
                                } else {
                                    enqueue("是否购买此地? " + this.landPrices[dealState] + "元", -1, true);
                                    cycleIndex=1;
                                }

                                break;
                            case 1:
                                if (!busy) {
                                    byte selected_index;
                                    // Players other than the local one always accept.
                                    if (charMode) {
                                        selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                    }else{
                                        selected_index=0;
                                        
                                    }
                                    // A -1 from showMenu is treated as a refusal, the same as
                                    // choosing No.
                                    if (selected_index == -1 || selected_index == 1) {
                                        landStep = 100;
                                    }
                                    if (selected_index == 0) {
                                        this.houseCount[currentPlayer2]++;
                                        playerMoney[currentPlayer2] -= landPrices[this.dealState];
                                        buildings[landTileIndex][3] = this.currentPlayer2;
                                        // A plot bought at level 0 is raised to level 1. A plot
                                        // released by a bankruptcy keeps its level and is sold at
                                        // that level's price.
                                        if(buildings[landTileIndex][4]==0)  buildings[landTileIndex][4]++;
                                        enqueue("恭喜你获得土地一块!", -1, true);
                                        landStep = 100;
                                    }
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch(cycleIndex){
                            case 0:
                                if (playerMoney[currentPlayer2] - landPrices[dealState] < 0) {
                                    enqueue("你的钱不够升级!", -1, true);
                                    landStep = 100;
                                } else {
                                    enqueue("是否升级此地? " + this.landPrices[dealState] + "元", -1, true);
                                    cycleIndex=1;
                                }
                                break;
                            case 1:
                                if (!busy) {
                                     byte selected_index;
                                    if (charMode) {
                                        selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                    }else{
                                        selected_index=0;
                                    }                                    
                                    if (selected_index == -1 || selected_index == 1) {
                                        landStep = 100;
                                    }
                                    if (selected_index == 0) {
                                        playerMoney[currentPlayer2] -= landPrices[this.dealState];
                                        buildings[landTileIndex][4]++;
                                        landStep = 100;
                                    }
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch(cycleIndex){
                            case 0:
                                enqueue("此地为" + this.cardNames2[this.landIndex] + "所有,"
                                        + "请付" + rentCache[dealState] + "元",
                                        -1, true);
                                cycleIndex=1;
                                break;
                            case 1:
                                if (!busy) {
                                    // The free-card prompt uses charge type 8. A non-local player
                                    // who still holds one always spends it instead of paying.
                                    if (hasCharges(currentPlayer2, 8)) {
                                        if (charMode) {
                                            enqueue("是否使用免费卡?", -1, true);
                                            cycleIndex=2;
                                        } else {
                                            applyCharge(currentPlayer2, 8);
                                            landStep = 100;
                                        }
                                    } else {
                                        if (chargePlayer(currentPlayer2, rentCache[dealState], this.landIndex)) {
                                            addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                        }
                                        landStep = 100;
                                    }
                                }
                                break;
                            case 2:
                                if (!busy) {
                                    byte selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                    if (selected_index == -1 || selected_index == 1) {
                                        if (chargePlayer(currentPlayer2, rentCache[dealState], this.landIndex)) {
                                            addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                        }
                                        landStep = 100;
                                    }
                                    if (selected_index == 0) {
                                        applyCharge(currentPlayer2, 8);
                                        landStep = 100;
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;
            case 21:
                switch (landStep) {
                    case 0:
                        if (this.landIndex < 0) {
                            landStep = 1;
                        } else if (this.landIndex == currentPlayer2) {
                            landStep = 100;
                        } else {
                            landStep = 3;
                        }
                        break;
                    case 1:
                        switch(cycleIndex){
                            case 0:
                                if (playerMoney[currentPlayer2] - buyPrices[dealState] < 0) {
                                    enqueue("你的钱不够!", -1, true);
                                    landStep = 100;
                                } else {
                                    enqueue("是否购买此地? " + this.buyPrices[dealState] + "元", -1, true);
                                    cycleIndex=1;
                                }
                                break;
                            case 1:
                                if (!busy) {
                                                          byte selected_index;
                                    if (charMode) {
                                        selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                    }else{
                                        selected_index=0;
                                        
                                    }                                    
                                    if (selected_index == -1 || selected_index == 1) {
                                        landStep = 100;
                                    }
                                    if (selected_index == 0) {
                                        this.houseCount[currentPlayer2]++;
                                        playerMoney[currentPlayer2] -= buyPrices[this.dealState];
                                        buildings[landTileIndex][3] = this.currentPlayer2;
                                        if(buildings[landTileIndex][4]==0){
                                            buildings[landTileIndex][4]++;
                                            enqueue("请选择建盖类型", -1, true);
                                            cycleIndex=2;
                                        }else{
                                        landStep = 100;
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if (!busy) {
                                     byte selected_index;
                                    if (charMode) {
                                        selected_index = showMenu(true, g, buildingTypes.length, buildingTypes, 2, 30, 50, true, false);
                                    }else{
                                        selected_index=(byte) ((Math.abs(random.nextInt())%buildingTypes.length));
                                    }
                                    // For the local player, showMenu returns -1 until a choice is
                                    // made, and this range check keeps the step waiting until
                                    // then.
                                    if(selected_index>=0&&selected_index<buildingTypes.length){
                                    buildings[landTileIndex][5]=selected_index;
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
                        switch (buildings[landTileIndex][5]) {
                            case 0:
                                switch(cycleIndex){
                                    case 0:
                                        // Building type 0 rolls a stay of 1 to 6 days. The stay
                                        // costs days times dailyRent at the plot's level, e.g. 3
                                        // days at 200 is 600.
                                        this.modeFlag=(byte) ((Math.abs(random.nextInt())%6+1));
                                        enqueue(this.cardNames2[this.landIndex]
                                                + "的" + this.buildingTypes[0] + "进来休息"
                                                + this.modeFlag + "天"
                                                , -1, true);
                                        enqueue("付给" + this.cardNames2[this.landIndex] + this.modeFlag*this.dailyRent[dealState]+ "元", -1, true);
                                        cycleIndex=1;
                                        break;
                                    case 1:
                                        if (!busy) {
                                            if (hasCharges(currentPlayer2, 8)) {
                                                if (charMode) {
                                                    enqueue("是否使用免费卡?", -1, true);
                                                    cycleIndex=2;
                                                }else{
                                            applyCharge(currentPlayer2, 8);
                                            landStep = 100;
                                            }
                                            } else {
                                        
                                                if(chargePlayer(currentPlayer2, this.dailyRent[dealState]*this.modeFlag, landIndex)){
                                                addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }else{
                                                    // A player who survives the payment gets status 3
                                                    // for the rolled number of turns, counted down in
                                                    // advanceTurn.
                                                    this.actors[currentPlayer2][8]=this.modeFlag;
                                                    this.actors[currentPlayer2][7]=3;
                                                 
                                                    }
                                                landStep = 100;
                                                
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (!busy) {
                                            byte selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                            if (selected_index==-1 || selected_index==1) {
                                    if(chargePlayer(currentPlayer2, this.dailyRent[dealState]*this.modeFlag, landIndex)){
                                                addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }else{
                                                    this.actors[currentPlayer2][8]=this.modeFlag;
                                                    this.actors[currentPlayer2][7]=3;
                                                 
                                                    }
                                    landStep = 100;
                                            }
                                            if (selected_index==0) {

                                            applyCharge(currentPlayer2, 8);
                                            landStep = 100;
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch(cycleIndex){
                                    case 0:
                                        // Building type 1 charges dailyRent times a 1 to 6 roll
                                        // and sets no status afterwards.
                                        this.multiplier=Math.abs(random.nextInt())%6+1;
                                        enqueue(this.cardNames2[this.landIndex]
                                                + "的" + this.buildingTypes[1] + "你的消费倍数为" + this.multiplier+",付给"+this.cardNames2[this.landIndex]+this.multiplier*this.dailyRent[dealState]+"元"
                                                , -1, true);
                                        cycleIndex=1;
                                        break;
                                    case 1:
                                        if (!busy) {
                                            if (hasCharges(currentPlayer2, 8)) {
                                                if (charMode) {
                                                    enqueue("是否使用免费卡?", -1, true);
                                                    cycleIndex=2;
                                                }else{
                                            applyCharge(currentPlayer2, 8);
                                            landStep = 100;
                                                }
                                            } else {
                                                
                                                if (chargePlayer(currentPlayer2, this.dailyRent[dealState]*this.multiplier, landIndex)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                landStep = 100;
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (!busy) {
                                            byte selected_index = showMenu(true, g, yesNoNames.length, yesNoNames, 2, 30, 50, true, true);
                                            if (selected_index==-1 || selected_index==1) {
                                                if (chargePlayer(currentPlayer2, this.dailyRent[dealState]*this.multiplier, landIndex)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                landStep = 100;
                                            }
                                            if (selected_index==0) {
                                            applyCharge(currentPlayer2, 8);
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
        // Cleanup waits until busy clears, so the last queued message is shown before the turn
        // state is reset. landStep -1 makes the next call start a new event.
        if ((landStep == 100) && !busy) {
            landStep = -1;
            cycleIndex=0;
            landIndex = -1;
            dealState = 0;
            landTileIndex = -1;
            this.cardHover = -1;
            resetTurnState();
            multiplier=0;
        }
    }

    /** 扣除玩家的钱并付给收款人，玩家破产时返回true */
    boolean chargePlayer(int ofPlayer, long amt, int toPlayer) {
        long damage = amt;
        // Payment is capped at the payer's balance: with 300 held and 500 due, 300 moves and the
        // payer is left at 0. A balance exactly equal to the amount also ends at 0 and counts as
        // bankrupt.
        if (playerMoney[ofPlayer] <= damage) {
            damage = playerMoney[ofPlayer];
        }
        playerMoney[ofPlayer] -= damage;
        // Only indexes 0 to 3 receive the money. A negative payee means the amount is simply
        // removed.
        if (toPlayer >= 0 && toPlayer < 4) {
            playerMoney[toPlayer] += damage;
        }
        if (playerMoney[ofPlayer] <= 0) {
            playerMoney[ofPlayer] = 0;
            playerAlive[ofPlayer] = false;
            activePlayers--;
            setFlag(false, (byte) ofPlayer, this.currentCard);
            // The owner slot [3] of every building the loser held goes back to -1, the unowned
            // value handleLandEvent tests. Level [4] and type [5] are left unchanged.
            for (int i = 0; i < this.buildings.length; i++) {
                if (this.buildings[i][3] == ofPlayer) {
                    this.buildings[i][3] = -1;
                }
            }
            return true;
        }
        return false;
    }
}
