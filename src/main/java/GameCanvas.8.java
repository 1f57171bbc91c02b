import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
    private Random random;
    private int mapWidth;
    private int mapHeight;
    private short screenWidth;
    private short screenHeight;
    private byte currentCard;
    private byte cursorCol;
    private byte cursorRow;
    /**
     * 0 after card 4, or the chosen face plus 1 after card 1.
     */
    private byte badge;
    private boolean charMode;
    private byte currentPlayer2;
    private byte[][] actors;
    private long[] playerMoney;
    private int[] houseCount;
    private byte[][] cardCounts; // card count per player per card type
    private byte[] cardIndexes; // card types available in the hand being listed
    private int cardCount; // number of entries in cardIndexes
    private byte cardDeckIndex;
    private byte menuState;
    boolean busy;
    byte[][] buildings;
    byte[] cellIndexMap;
    byte[][] cellData;
    /**
     * Row-major map, read at row * mapWidth + col. Values outside 0 to cellData.length-1 have no
     * cellData entry and are checked before indexing.
     */
    byte[] cellGrid;
    int actionCount;
    byte actionFlag;
    String[] buildingTypes;
    String[] cardLabels;
    String[] diceFaces;
    int heroState;
    byte actionType2;
    byte lastActor;
    int animStep;
    int animFrame; // step within the action of the card being played
    byte animSource; // player whose card is being stolen
    boolean[] actorShown; // entry 0 marks any player on the cell, entries 1-4 mark players 0-3
    boolean gameOver;
    byte choice;
    byte baseX;
    byte baseY2;
    int keyCode;
    String message;
    String[] cardNames2;
    String[] cardNames;
    String[][][] actionTexts;
    String[][][] cardMessages;
    /**
     * Runs one step of card play per call, keyed on actionFlag. State 0 lists the hand, 1 picks a
     * card, 2 carries out the chosen card, 70 applies card 2's area effect, 80 pauses briefly, and
     * 100 resets. A card's count drops only when its action completes. Backing out returns to
     * state 0 or 1 with the card kept.
     */
    void runStateMachine(Graphics g){
            switch(actionFlag) {
                case 0:
                    animFrame=0;
                    animSource=-1;
                    initSequence(currentPlayer2);
                    // With no cards the method goes straight to state 100, which resets once busy
                    // clears. Each label reads as the card name, a multiplication sign and the
                    // count.
                    if (cardCount > 0) {
                        for (int i = 0; i < cardCount; i++) {
                            cardLabels[i] = (new StringBuffer()).append(cardNames[cardIndexes[i]])
                                    .append(" \u00d7 ").append(
                                            cardCounts[currentPlayer2][cardIndexes[i]])
                                    .toString();
                        }

                        actionFlag = 1;
                    } else {
                        enqueue("\u65e0\u53ef\u7528\u5361\u7247!", -1, true);
                        actionFlag = 100;
                    }
                    break;
                case 1: {
                    if(busy)
                        break;
                    byte selected = showMenu(true, g, cardCount, cardLabels, 4, 10, 40, true, true);
                    // -1 cancels the card list. Any other negative result leaves the state as it
                    // is, so the menu is shown again on the next call.
                    if (selected == -1) {
                        actionFlag = 100;
                        break;
                    }
                    if (selected >= 0) {
                        lastActor = currentPlayer2;
                        actionType2 = cardIndexes[selected];
                        actionFlag = 2;
                        // actionTexts[type][0] is indexed by the player who plays the card.
                        // actionTexts[type][1] is indexed by each affected player.
                        enqueue(actionTexts[actionType2][0][lastActor], lastActor, true);
                    }
                    break;
                }
                case 2:
                    if (busy)
                        break;
                    switch (actionType2) {
                        case 2:
                            // While heroState is negative, this only requests setMode(0) and
                            // waits. The cell choice starts once heroState is no longer negative.
                            if (heroState < 0) {
                                setMode(0);
                                break;
                            }
                            // A result of 0 goes back to the card menu without spending the card,
                            // and 1 confirms the cursor cell. Any other result keeps state 2, so
                            // the choice continues on the next call.
                            switch (tick()) {
                                default:
                                    break;

                                case 0:
                                    actionFlag = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    actionFlag = 70;
                                    cardCounts[lastActor][actionType2]--;
                                    // Card 2 is spent here, before its effect runs in state 70.
                                    // The effect sits 16 units per cell from the base: cursorCol 7
                                    // with baseX 2 gives (7-2-2+1)*16 = 64, and cursorRow 6 with
                                    // baseY2 3 gives (6-3-1)*16 = 32.
                                    addEffect(actionType2, (cursorCol - baseX - 2 + 1) * 16, (cursorRow - baseY2 - 1) * 16);
                                    break;
                            }
                            break;

                        case 3:
                            if (heroState < 0) {
                                setMode(0);
                                break;
                            }
                            switch (tick()) {
                                default:
                                    break;

                                case 0:
                                    actionFlag = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    // On success the card is spent and the turn ends through state
                                    // 100. On failure a message is queued and state 2 stays, so
                                    // another cell can be chosen.
                                    if (tryPlace(cellGrid[cursorRow * mapWidth + cursorCol], actionType2)) {
                                        actionFlag = 100;
                                        cardCounts[lastActor][actionType2]--;
                                    } else {
                                        enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此添加").toString(), -1, true);
                                    }

                                    break;
                            }
                            break;

                        case 0:
                            if (heroState < 0) {
                                setMode(0);
                                break;
                            }
                            switch (tick()) {
                                default:
                                    break;

                                case 0:
                                    actionFlag = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    if (tryPlace(cellGrid[cursorRow * mapWidth + cursorCol], actionType2)) {
                                        actionFlag = 100;
                                        cardCounts[lastActor][actionType2]--;
                                    } else {
                                        enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此添加").toString(), -1, true);
                                    }

                                    break;
                            }
                            break;

                        case 6:
                            // Card 6 uses setMode(1) and advance() instead. Both results clear
                            // field 4 of the current cell, but only result 1 spends the card, and
                            // it goes straight to state 80, skipping state 70.
                            if (heroState < 0) {
                                setMode(1);
                                break;
                            }
                            switch (advance()) {
                                default:
                                    break;

                                case 0:
                                    cellData[currentCard][4] = -1;
                                    break;

                                case 1:
                                    cellData[currentCard][4] = -1;
                                    actionFlag = 80;
                                    cardCounts[lastActor][actionType2]--;
                                    break;
                            }
                            break;

                        case 4:
                            // Card 4 has no target, so it is spent at once with badge 0. It
                            // returns to state 1 with lastActor and actionType2 cleared here,
                            // without passing through state 100.
                            menuState = 3;
                            actionFlag = 1;
                            badge = 0;
                            cardCounts[lastActor][actionType2]--;
                            lastActor = -1;
                            actionType2 = -1;
                            break;

                        case 1: {
                            byte face = showMenu(true, g, diceFaces.length, diceFaces, 4, 30, 50, true, true);
                            // Cancel returns to the card list with card 1 kept.
                            if (face == -1) {
                                actionFlag = 1;
                            }
                            if (face >= 0 && face < diceFaces.length) {
                                menuState = 3;
                                actionFlag = 1;
                                // badge holds the face index plus 1, so it never equals the 0 that
                                // card 4 sets. Picking the third face (index 2) gives 3.
                                badge = (byte) (face + 1);
                                cardCounts[lastActor][actionType2]--;
                                lastActor = -1;
                                actionType2 = -1;
                            }
                            break;
                        }

                        case 5:
                            if (heroState < 0) {
                                setMode(0);
                                break;
                            }
                            switch (tick()) {
                                default:
                                    break;

                                case 0:
                                    actionFlag = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    boolean flag = false;
                                    if (cellGrid[cursorRow * mapWidth + cursorCol] >= 0 && cellGrid[cursorRow * mapWidth + cursorCol] < cellData.length) {
                                        // Unlike card 7, card 5 also turns the current player
                                        // around if that player is on the cell.
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 1) == 1 && actors[0][7] == 0) {
                                            turnAround(0);
                                            enqueue(actionTexts[actionType2][1][0], 0, true);
                                            flag = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 2) == 2 && actors[1][7] == 0) {
                                            turnAround(1);
                                            enqueue(actionTexts[actionType2][1][1], 1, true);
                                            flag = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 4) == 4 && actors[2][7] == 0) {
                                            turnAround(2);
                                            enqueue(actionTexts[actionType2][1][2], 2, true);
                                            flag = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 8) == 8 && actors[3][7] == 0) {
                                            turnAround(3);
                                            enqueue(actionTexts[actionType2][1][3], 3, true);
                                            flag = true;
                                        }
                                    }
                                    // The card is spent only if at least one player was affected.
                                    // Otherwise actionFlag stays 2 and the cell choice goes on.
                                    if (true == flag) {
                                        actionFlag = 100;
                                        cardCounts[lastActor][actionType2]--;
                                    } else {
                                        enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
                                    }
                                    break;
                            }
                            break;

                        case 7:
                            if (heroState < 0) {
                                setMode(0);
                                break;
                            }
                            switch (tick()) {
                                default:
                                    break;

                                case 0:
                                    actionFlag = 1;
                                    setMode(-1);
                                    break;

                                case 1:
                                    boolean flag = false;
                                    if (cellGrid[cursorRow * mapWidth + cursorCol] >= 0 && cellGrid[cursorRow * mapWidth + cursorCol] < cellData.length) {
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 1) == 1 && actors[0][7] == 0 && currentPlayer2 != 0) {
                                            // The amount is a fifth of that player's money before
                                            // the charge, cut down by long division: 1234 gives
                                            // 246. The player who played the card is never
                                            // charged.
                                            enqueue((new StringBuffer()).append("\u6536\u53d6").append(cardNames2[0]).append(playerMoney[0] / 5L).append("\u5143").toString(), -1, true);
                                            // A holder of card 8 spends one of those instead of
                                            // paying.
                                            if (hasCharges(0, 8)) {
                                                enqueue("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                                                applyCharge(0, 8);
                                            } else {
                                                // The money goes to currentPlayer2, which state 1
                                                // copied into lastActor. Effect 99 is shown at the
                                                // screen centre only when chargePlayer returns true.
                                                if (chargePlayer(0, playerMoney[0] / 5L, currentPlayer2)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                enqueue(actionTexts[actionType2][1][0], 0, true);
                                            }
                                            flag = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 2) == 2 && actors[1][7] == 0 && currentPlayer2 != 1) {
                                            enqueue((new StringBuffer()).append("\u6536\u53d6").append(cardNames2[1]).append(playerMoney[1] / 5L).append("\u5143").toString(), -1, true);
                                            if (hasCharges(1, 8)) {
                                                enqueue("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                                                applyCharge(1, 8);
                                            } else {
                                                if (chargePlayer(1, playerMoney[1] / 5L, currentPlayer2)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                enqueue(actionTexts[actionType2][1][1], 1, true);
                                            }
                                            flag = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 4) == 4 && actors[2][7] == 0 && currentPlayer2 != 2) {
                                            enqueue((new StringBuffer()).append("\u6536\u53d6").append(cardNames2[2]).append(playerMoney[2] / 5L).append("\u5143").toString(), -1, true);
                                            if (hasCharges(2, 8)) {
                                                enqueue("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                                                applyCharge(2, 8);
                                            } else {
                                                if (chargePlayer(2, playerMoney[2] / 5L, currentPlayer2)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                enqueue(actionTexts[actionType2][1][2], 2, true);
                                            }
                                            flag = true;
                                        }
                                        if ((cellData[cellGrid[cursorRow * mapWidth + cursorCol]][9] & 8) == 8 && actors[3][7] == 0 && currentPlayer2 != 3) {
                                            enqueue((new StringBuffer()).append("\u6536\u53d6").append(cardNames2[3]).append(playerMoney[3] / 5L).append("\u5143").toString(), -1, true);
                                            if (hasCharges(3, 8)) {
                                                enqueue("\u514d\u8d39\u5361\u751f\u6548", -1, true);
                                                applyCharge(3, 8);
                                            } else {
                                                if (chargePlayer(3, playerMoney[3] / 5L, currentPlayer2)) {
                                                    addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                                }
                                                enqueue(actionTexts[actionType2][1][3], 3, true);
                                            }
                                            flag = true;
                                        }
                                    }
                                    if (true == flag) {
                                        actionFlag = 100;
                                        cardCounts[lastActor][actionType2]--;
                                    } else {
                                        enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
                                    }
                                    break;
                            }
                            break;

                        case 8:
                            // Card 8 cannot be played from the menu. In this method it acts only
                            // when card 7 would charge its holder.
                            enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
                            actionFlag = 1;
                            break;

                        case 9:
                            if (busy) {
                                break;
                            }
                            if (heroState < 0) {
                                setMode(0);
                                break;
                            }
                            switch (animFrame) {
                                case 0:
                                    switch (tick()) {
                                        default:
                                            break;

                                        case 0:
                                            actionFlag = 1;
                                            setMode(-1);
                                            break;

                                        case 1:
                                            markAvailableActions(cursorCol, cursorRow);
                                            if (false == actorShown[0]) {
                                                enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
                                                break;
                                            }
                                            byte flag = 1;
                                            // take cards from the first other player found on the cell
                                            for (; flag < actorShown.length; flag++) {
                                                // Entry i of actorShown stands for player i-1, and
                                                // the current player is skipped. The break leaves
                                                // the loop with flag below actorShown.length, which
                                                // the check after the loop relies on.
                                                if (actorShown[flag] && currentPlayer2 != flag - 1) {
                                                    initSequence(flag - 1);
                                                    if (cardCount > 0) {
                                                        for (int i = 0; i < cardCount; i++) {
                                                            cardLabels[i] = (new StringBuffer()).append(cardNames[cardIndexes[i]])
                                                                    .append(" \u00d7 ").append(
                                                                            cardCounts[flag - 1][cardIndexes[i]])
                                                                    .toString();
                                                        }
                                                        animFrame = 1;
                                                        animSource = (byte) (flag - 1);
                                                    } else {
                                                        enqueue((new StringBuffer()).append(cardNames2[flag - 1]).append("没有卡片!").toString(), -1, true);
                                                        setMode(-1);
                                                        // The other player has no cards. Card 9 is kept, and
                                                        // state 0 rebuilds the current player's hand, which
                                                        // initSequence just overwrote.
                                                        actionFlag = 0;
                                                    }
                                                    break;
                                                }
                                            }
                                            // Reached only when the current player is the only
                                            // player on the cell.
                                            if (flag == actorShown.length) {
                                                enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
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
                                        // animFrame and animSource. The card 9 is not spent.
                                        actionFlag = 0;
                                        setMode(-1);
                                        break;
                                    }
                                    if (picked >= 0) {
                                        // The played card 9 is removed first, then the picked type
                                        // moves from animSource to the player. If the pick is
                                        // itself a card 9, the player's count of that card ends
                                        // where it started.
                                        removeCard(lastActor, actionType2);
                                        addCard(lastActor, cardIndexes[picked]);
                                        removeCard(animSource, cardIndexes[picked]);
                                        enqueue(actionTexts[actionType2][1][animSource], animSource, true);
                                        actionFlag = 100;
                                    }
                                    break;
                                }
                            }
                            break;

                        case 10:
                            if (busy) {
                                break;
                            }
                            switch (animFrame) {
                                case 0:
                                    // Card 10 acts on currentCard, not on the cursor. Only cell
                                    // kinds 0 to 2 with a valid building index in field 5 qualify.
                                    // Every refusal returns to the card menu with the card kept.
                                    switch (cellData[currentCard][3]) {
                                        case 0:
                                        case 1:
                                        case 2:
                                            byte flag2 = cellData[currentCard][5];
                                            if (flag2 < 0 || flag2 >= buildings.length) {
                                                enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
                                                actionFlag = 1;
                                                break;
                                            }
                                            if (buildings[flag2][3] == lastActor) {
                                                enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
                                                actionFlag = 1;
                                                break;
                                            }
                                            // Kind 20 can be taken whether it is free or owned,
                                            // and houseCount moves from the old owner to the new
                                            // one. A free building at level 0 is raised to 1.
                                            if (buildings[flag2][0] == 20) {
                                                if (buildings[flag2][3] == -1) {
                                                    buildings[flag2][3] = lastActor;
                                                    houseCount[lastActor]++;
                                                    if (buildings[flag2][4] == 0) {
                                                        buildings[flag2][4]++;
                                                    }
                                                    removeCard(lastActor, actionType2);
                                                    actionFlag = 100;
                                                } else {
                                                    houseCount[buildings[flag2][3]]--;
                                                    buildings[flag2][3] = lastActor;
                                                    houseCount[lastActor]++;
                                                    removeCard(lastActor, actionType2);
                                                    actionFlag = 100;
                                                }
                                                break;
                                            }
                                            if (buildings[flag2][0] == 21) {
                                                // An owned kind 21 simply changes hands. An unowned
                                                // one needs a type chosen first, in animFrame 1.
                                                if (buildings[flag2][3] >= 0) {
                                                    houseCount[buildings[flag2][3]]--;
                                                    buildings[flag2][3] = lastActor;
                                                    houseCount[lastActor]++;
                                                    removeCard(lastActor, actionType2);
                                                    actionFlag = 100;
                                                    break;
                                                }
                                                enqueue("\u8bf7\u9009\u62e9\u5efa\u76d6\u7c7b\u578b", -1, true);
                                                animFrame = 1;
                                            } else {
                                                enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
                                                actionFlag = 1;
                                            }
                                            break;

                                        default:
                                            enqueue((new StringBuffer()).append(cardNames[actionType2]).append("不能在此使用").toString(), -1, true);
                                            actionFlag = 1;
                                            break;
                                    }
                                    break;

                                case 1:
                                    if (!busy) {
                                        byte flag3;
                                        byte l = flag3 = cellData[currentCard][5];
                                        byte i1;
                                        // With charMode set the player picks the type. Otherwise
                                        // it is drawn at random.
                                        if (charMode) {
                                            i1 = showMenu(true, g, buildingTypes.length, buildingTypes, 2, 30, 50, true, false);
                                        } else {
                                            // Math.abs(Integer.MIN_VALUE) stays negative, so this
                                            // can produce a negative index. The range check below
                                            // rejects it, and the pick is tried again on the next
                                            // call.
                                            i1 = (byte) (Math.abs(random.nextInt()) % buildingTypes.length);
                                        }
                                        if (i1 >= 0 && i1 < buildingTypes.length) {
                                            // The type, the owner and houseCount are set together,
                                            // and the level is raised to at least 1, before the
                                            // card is spent.
                                            buildings[flag3][5] = i1;
                                            buildings[flag3][3] = lastActor;
                                            if (buildings[l][4] == 0) {
                                                ++buildings[l][4];
                                            }
                                            houseCount[lastActor]++;
                                            removeCard(lastActor, actionType2);
                                            actionFlag = 100;
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                    break;

                case 70:
                    if (busy || gameOver) {
                        break;
                    }
                    // Set to 80 first, so card types with no area effect pass straight to the
                    // pause.
                    actionFlag = 80;

                    byte flag1 = actionType2;
                    switch (flag1) {
                        case 2:
                            // walk a 3x3 diamond of cells around the cursor
                            int i2 = cursorCol;
                            // The walk starts two rows above the cursor. Each inner step moves two
                            // columns right and one row down, and each outer step starts two
                            // columns further left and one row lower. With the cursor at (10,5)
                            // the cells are (10,3), (12,4), (14,5), (8,4), (10,5), (12,6), (6,5),
                            // (8,6), (10,7), so the cursor cell is the centre. Cells off the map
                            // are skipped.
                            int k2 = cursorRow - 2;
                            for (int l2 = 0; l2 < 3; l2 += 1) {
                                int j3 = i2;
                                int k3 = k2;
                                for (int k4 = 0; k4 < 3; k4 += 1) {
                                    if (j3 >= 0 && j3 < mapWidth && k3 >= 0 && k3 < mapHeight) {
                                        if (cellGrid[k3 * mapWidth + j3] >= 0 && cellGrid[k3 * mapWidth + j3] < cellData.length) {
                                            cellData[cellGrid[k3 * mapWidth + j3]][4] = -1;
                                            // A player is hit only while actors[p][7] is 0, and
                                            // the hit sets it to 1, so a player listed on two
                                            // cells of the diamond is handled once.
                                            if ((cellData[cellGrid[k3 * mapWidth + j3]][9] & 1) == 1 && actors[0][7] == 0) {
                                                setFlag(false, (byte) 0, cellGrid[k3 * mapWidth + j3]);
                                                actors[0][7] = 1;
                                                actors[0][8] = 3;
                                                placeActor((byte) 0, cardDeckIndex);
                                                enqueue(actionTexts[flag1][1][0], 0, true);
                                            }
                                            if ((cellData[cellGrid[k3 * mapWidth + j3]][9] & 2) == 2 && actors[1][7] == 0) {
                                                setFlag(false, (byte) 1, cellGrid[k3 * mapWidth + j3]);
                                                actors[1][7] = 1;
                                                actors[1][8] = 3;
                                                placeActor((byte) 1, cardDeckIndex);
                                                enqueue(actionTexts[flag1][1][1], 1, true);
                                            }
                                            if ((cellData[cellGrid[k3 * mapWidth + j3]][9] & 4) == 4 && actors[2][7] == 0) {
                                                setFlag(false, (byte) 2, cellGrid[k3 * mapWidth + j3]);
                                                actors[2][7] = 1;
                                                actors[2][8] = 3;
                                                placeActor((byte) 2, cardDeckIndex);
                                                enqueue(actionTexts[flag1][1][2], 2, true);
                                            }
                                            if ((cellData[cellGrid[k3 * mapWidth + j3]][9] & 8) == 8 && actors[3][7] == 0) {
                                                setFlag(false, (byte) 3, cellGrid[k3 * mapWidth + j3]);
                                                actors[3][7] = 1;
                                                actors[3][8] = 3;
                                                placeActor((byte) 3, cardDeckIndex);
                                                enqueue(actionTexts[flag1][1][3], 3, true);
                                            }
                                        } else if (cellIndexMap[k3 * mapWidth + j3] >= 0 && cellIndexMap[k3 * mapWidth + j3] < buildings.length && (buildings[cellIndexMap[k3 * mapWidth + j3]][0] == 20 || buildings[cellIndexMap[k3 * mapWidth + j3]][0] == 21) && buildings[cellIndexMap[k3 * mapWidth + j3]][4] > 0) {
                                            buildings[cellIndexMap[k3 * mapWidth + j3]][4]--;
                                            if (buildings[cellIndexMap[k3 * mapWidth + j3]][4] == 0) {
                                                if (buildings[cellIndexMap[k3 * mapWidth + j3]][0] == 20) {
                                                    buildings[cellIndexMap[k3 * mapWidth + j3]][3] = -1;
                                                }
                                                if (buildings[cellIndexMap[k3 * mapWidth + j3]][0] == 21) {
                                                    buildings[cellIndexMap[k3 * mapWidth + j3]][3] = -1;
                                                    buildings[cellIndexMap[k3 * mapWidth + j3]][5] = -1;
                                                }
                                            }
                                        }
                                    }
                                    j3 += 2;
                                    k3++;
                                }

                                k2++;
                                i2 -= 2;
                            }

                            break;

                        default:
                            break;
                    }
                    break;

                case 80:
                    animStep++;
                    // The && binds tighter than ||. The wait ends after more than 10 calls once
                    // busy is clear, or at once on any key, even while busy. Resetting keyCode to
                    // 9999 keeps the same press from ending the next wait too.
                    if (!busy && animStep > 10 || keyCode != 9999) {
                        actionFlag = 100;
                        animStep = 0;
                        if (keyCode != 9999)
                            keyCode = 9999;
                    }
                    break;

                case 100:
                    // Waits for busy to clear, drops the chosen card and restarts at state 0,
                    // which rebuilds the hand.
                    if (!busy) {
                        setMode(-1);
                        lastActor = -1;
                        actionType2 = -1;
                        menuState = 0;
                        actionFlag = 0;
                    }
                    break;

            }
    }

    void turnAround(int i) {
        // Only players 0 to 3 exist. Any other index is logged and ignored.
        if (i < 0 || i >= 4) {
            logLine("error in turnaround(int)");
            return;
        }
        // |x - 1| swaps 0 and 1 (a 2 would become 1). Field 4 is then taken from field 7 or field
        // 8 of the cell held in actors[i][0], depending on the new value.
        actors[i][1] = (byte) Math.abs(actors[i][1] - 1);
        if (actors[i][1] == 0)
            actors[i][4] = cellData[actors[i][0]][7];
        else
            actors[i][4] = cellData[actors[i][0]][8];
    }

    boolean hasCharges(int j, int k) {
        // An out-of-range player or card type counts as holding no charges.
        if (j < 0 || j >= 4 || k < 0 || k >= cardCounts[j].length)
            return false;
        if (cardCounts[j][k] > 0)
            return true;
        return false;
    }

    void applyCharge(int j, int k) {
        // The message is queued only when a card was actually removed.
        if (removeCard(j, k))
            enqueue(actionTexts[k][0][j], j, true);
    }

    void markAvailableActions(int j, int k) {
        int l = 0;
        // All flags are cleared first, so an off-map call leaves none set.
        for (; l < actorShown.length; l += 1)
            actorShown[l] = false;

        if (j < 0 || j >= mapWidth || k < 0 || k >= mapHeight)
            return;
        int i1 = k * mapWidth + j;
        if (cellGrid[i1] >= 0 && cellGrid[i1] < cellData.length) {
            // Bit 1 << p of field 9 marks player p on the cell. Only players whose actors[p][7] is
            // 0 are counted.
            if ((cellData[cellGrid[i1]][9] & 1) == 1 && actors[0][7] == 0)
                actorShown[0] = actorShown[1] = true;
            if ((cellData[cellGrid[i1]][9] & 2) == 2 && actors[1][7] == 0)
                actorShown[0] = actorShown[2] = true;
            if ((cellData[cellGrid[i1]][9] & 4) == 4 && actors[2][7] == 0)
                actorShown[0] = actorShown[3] = true;
            if ((cellData[cellGrid[i1]][9] & 8) == 8 && actors[3][7] == 0)
                actorShown[0] = actorShown[4] = true;
        }
    }

}
