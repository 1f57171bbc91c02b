import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
	public boolean soundOn = true;
	private byte initialSpeed;
	private byte playerCount;
	private Random random;
	private int mapWidth;
	private int mapHeight;
	private short screenWidth;
	private short screenHeight;
	public final int tileCols;
	public final int tileHeight;
	private byte currentCell;
	private byte cursorCol;
	private byte cursorRow;
	private byte stepsLeft;
	private final byte boardSize;
	private boolean charMode;
	private byte currentPlayer2;
	private byte[] playerIds;
	private byte[][] actors;
	private byte activePlayers;
	private boolean[] playerAlive;
	private short moves;
	private long[] playerMoney;
	private int[] houseCount;
	private int[] couponCount;
	private byte[][] cardCounts;
	private byte targetCell;
	private byte menuState;
	private byte dayCounter;
	private Image[] logoImages;
	boolean hasMessage;
	byte[][] buildings;
	byte[][] cellData;
	int animFrame;
	String[] menuItems3;
	byte menuAction;
	boolean hasSave;
	boolean cellEventActive;
	byte eventStep;
	byte eventCell;
	byte eventType;
	byte turnPhase;
	String[] actionNames;
	int[] actionPool;
	int currentAction;
	int actionPhase2;
	int targetBuilding;
	int actionCount;
	boolean animating;
	byte[] eventQueue;
	int eventCount;
	byte choice;
	byte baseX;
	byte baseY2;
	short frameCount3;
	public static final byte NONE = -1;
	int keyCode;
	short year;
	short month;
	short day;
	private final boolean isTutorial;
	private boolean[] barFull;
	private int[] barLevels;
	String message;
	String helpText;
	private final byte[] cardPool;
	String[] cardNames;
	int[] cardCosts;
	String[][][] eventTexts;
	String[][][] reactionTexts;

	/**
	 * Draws the in-game menu in state 0 and the help page in state 1. Input is handled in the same
	 * pass as the drawing, so any key changes show on the next frame.
	 */
	void paintScreen(Graphics graphics) {

		switch (dayCounter) {
		case 0:
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			int i;
			for (i = 0; i < menuItems3.length; i++) {
				graphics.setColor(0xffffff);
				if (i == menuAction) {
					graphics.setColor(0xff0000);
				}
				// Item 3 is the sound toggle, so its label gets one of two status strings
				// appended, chosen by soundOn.
				if (i == 3) {
					graphics.drawString((new StringBuffer())
							.append(menuItems3[i]).append(soundOn ? "\u5F00"
							: "\u5173").toString(), screenWidth >> 1,
							40 + i * 20, Graphics.TOP | Graphics.HCENTER);
				} else {
					graphics.drawString(menuItems3[i], screenWidth >> 1,
							40 + i * 20, Graphics.TOP | Graphics.HCENTER);
				}
			}
			drawSoftKeys(graphics, "\u786E\u5B9A", "\u8FD4\u56DE", 0xffffff);
			// -6 and 53 both confirm and -7 goes back. -1 and -2 move the selection up and down,
			// wrapping around at either end.
			switch (keyCode) {

			case -7:
				menuAction = 0;
				menuState = 0;
				break;
			case -6:
			case 53:
				switch (menuAction) {
				default:
					break;

				case 0:
					menuAction = 0;
					menuState = 0;
					break;

				case 1:
					dayCounter = 1;
					break;

				case 2:
					if (saveGame())
						enqueue("\u4FDD\u5B58\u6210\u529F", -1, true);
					break;

				case 3:
					toggleMusic();
					break;

				case 4:
					menuAction = 0;

					setState((byte) 1, -1);
					break;
				}
				break;

			case -2:
				if (menuAction == menuItems3.length - 1)
					menuAction = 0;
				else
					menuAction++;
				break;

			case -1:
				if (menuAction == 0)
					menuAction = (byte) (menuItems3.length - 1);
				else
					menuAction--;
				break;
			}
			// Resetting keyCode consumes the press, so a held or stale code is acted on only once.
			keyCode = 9999;
			break;

		case 1:
			if (drawHelpButton(graphics, helpText, "\u5E2E\u52A9"))
				dayCounter = 0;
			break;

		}
	}

	/**
	 * The record layout is positional. loadGame must read the same fields in the same order and
	 * with the same widths, and the array lengths must match at load time, or the read runs out of
	 * data or misaligns.
	 */
	boolean saveGame() {

		try {
			ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(bufferStream);

			dataStream.writeByte(initialSpeed);
			dataStream.writeByte(playerCount);
			dataStream.writeByte(activePlayers);
			dataStream.writeShort(moves);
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
			// The bytes are taken before the streams are closed, and only these bytes are written
			// to the store.
			byte[] bytes = bufferStream.toByteArray();
			dataStream.close();
			bufferStream.close();

			// The store holds a single save. The first save adds it as record 1 (the first ID in a
			// fresh store), and later saves overwrite record 1.
			RecordStore store = RecordStore.openRecordStore("baichi999", true);
			if (store.getNumRecords() <= 0)
				store.addRecord(bytes, 0, bytes.length);
			else
				store.setRecord(1, bytes, 0, bytes.length);
			store.closeRecordStore();

			dataStream = null;
			bufferStream = null;
			bytes = null;

			System.gc();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Reads only the leading initialSpeed byte and sets hasSave. The rest of the record is left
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
				initialSpeed = dataStream.readByte();
				hasSave = true;

				dataStream.close();
				bufferStream.close();
				record = null;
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
			ex.printStackTrace();

			return true;
		}
	}

	/**
	 * Fills the existing arrays in place, so they must already be allocated with the lengths they
	 * had when the record was written.
	 */
	boolean loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("baichi999", true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				store.closeRecordStore();

				ByteArrayInputStream bufferStream = new ByteArrayInputStream(
						record);
				DataInputStream dataStream = new DataInputStream(bufferStream);
				initialSpeed = dataStream.readByte();
				playerCount = dataStream.readByte();
				activePlayers = dataStream.readByte();
				moves = dataStream.readShort();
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
			ex.printStackTrace();

			return true;
		}
	}

	// kind 0 matches event type 0, kind 1 matches event type 3
	boolean isCellEvent(int kind, byte cell) {
		// A negative value in cellData[cell][4] means the cell holds no event.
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
		// Called every frame while cellEventActive is set. Each case waits for the message queue
		// or animation to clear before it moves to the next eventStep.
		switch (eventType) {
		case 0:
			switch (eventStep) {
			case 0:
				stepsLeft = 0;
				enqueue(eventTexts[0][1][currentPlayer2], currentPlayer2, true);
				eventStep = 100;
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (eventStep) {
			case 0:
				stepsLeft = 0;
				// The marker is cleared up front, so the cell cannot trigger again while this
				// event is still running.
				cellData[eventCell][4] = -1;
				// Shift binds looser than subtraction, so this is (col - baseX - 1) * 16. For
				// example, col 10 and baseX 3 give 96.
				addEffect((byte) 100,
						cellData[eventCell][1] - baseX - 2 + 1 << 4,
						cellData[eventCell][2] - baseY2 - 1 << 4);
				eventStep = 1;
				break;
			case 1:
				if (!animating) {
					enqueue(eventTexts[3][1][currentPlayer2], currentPlayer2, true);
					eventStep = 2;
				}
				break;
			case 2:
				if (!hasMessage) {
					applyCellEffect(false, currentPlayer2, eventCell);
					actors[currentPlayer2][7] = 1;
					actors[currentPlayer2][8] = 3;
					movePlayer(currentPlayer2, targetCell);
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
		// Ending the event also clears cellData[eventCell][4], so every event here is used up once
		// it has run.
		if (eventStep == 100 && !hasMessage && !animating) {
			setCellEvent(false, eventCell);
		}
	}

	void setCellEvent(boolean active, byte cell) {
		eventStep = 0;
		cellEventActive = active;
		if (active) {
			eventCell = cell;
			eventType = cellData[cell][4];
			// Discards the pending key so the press that led here does not also drive the event.
			keyCode = 9999;
		} else {
			eventCell = -1;
			eventType = -1;
			cellData[cell][4] = -1;
		}
	}

	// places an event on a free cell
	boolean placeCellEvent(byte cell, byte type) {
		if (cell >= 0 && cell < cellData.length && cellData[cell][4] == -1
				&& cellData[cell][9] == 0) {
			cellData[cell][4] = type;
			return true;
		}
		return false;
	}

	void updateTurn(Graphics graphics) {
		switch (turnPhase) {
		case 0:
			// The remainder is taken before abs, so the result always lies in 1..6.
			stepsLeft = (byte) (Math.abs(random.nextInt() % 6) + 1);
			turnPhase++;
			startMove(currentPlayer2, stepsLeft);
			break;
		case 1:
			// Events are checked only while steps remain and nothing else is showing. passMode 0
			// reacts only to type 0 events, and passMode 1 reacts to type 0 and then type 3.
			if (!hasMessage && !cellEventActive && stepsLeft > 0) {
				byte passMode = getPassMode();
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
			// The turn moves past the walking phase only when the walk is over, no event is
			// running and the message queue is empty.
			if (!cellEventActive && !hasMessage && stepsLeft == 0) {
				turnPhase = 2;
			}
			break;
		case 2:
			turnPhase = 3;
			break;
		case 3:
			// The kind of the landing cell decides the outcome. For kinds 0-2, the building id in
			// cellData[..][5] selects the panel for type 20 or 21, and any other building, or
			// none, ends the turn.
			switch (cellData[currentCell][3]) {
			case 0:
			case 1:
			case 2: {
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
			case 11: {
				byte card = cardPool[Math.abs(random.nextInt()) % cardPool.length];
				addCard(currentPlayer2, card);
				addEffect((byte) 80, (cursorCol - baseX - 2 << 4) + 9,
						(cursorRow - baseY2 - 1 << 4) - 60);
				enqueue(new StringBuffer().append("\u5F97\u5230")
						.append(cardNames[card]).toString(), -1, true);
				enqueue(reactionTexts[currentPlayer2][0][Math.abs(random.nextInt())
						% reactionTexts[currentPlayer2][0].length], currentPlayer2, true);
				endTurn();
				break;
			}
			case 12: {
				// Yields 10, 20, 30, 40 or 50 coupons.
				int coupons = (Math.abs(random.nextInt()) % 5 + 1) * 10;
				couponCount[currentPlayer2] += coupons;
				enqueue(new StringBuffer().append("\u5F97\u5230\u70B9\u5377")
						.append(coupons).append("\u70B9").toString(), -1, true);
				enqueue(reactionTexts[currentPlayer2][0][Math.abs(random.nextInt())
						% reactionTexts[currentPlayer2][0].length], currentPlayer2, true);
				endTurn();
				break;
			}
			case 13:
				// In charMode the shop stays open and the turn does not end here.
				if (charMode) {
					openCardShop(currentPlayer2);
					break;
				}
				autoBuyCards(currentPlayer2);
				endTurn();
				break;
			case 14:
				// This is called every frame, and the turn ends only once the random action
				// reports its last step.
				if (runRandomAction(currentPlayer2)) {
					endTurn();
				}
				break;
			default:
				endTurn();
				log("playerComplete() in default");
				break;
			}
			break;
		case 4:
			drawBuildingPanel(graphics, 20, currentCell);
			break;
		case 5:
			drawBuildingPanel(graphics, 21, currentCell);
			break;
		default:
			break;
		}
	}

	// spends the player's coupons on every affordable card
	void autoBuyCards(int player) {
		setShopSelection(-1);
		for (int k = 0; k < eventCount; k++) {
			// The comparison is strict, so a card costing exactly the remaining coupons is not
			// bought. Coupons are deducted only when addCard accepts the card.
			if (couponCount[player] - cardCosts[eventQueue[k]] > 0
					&& addCard(player, eventQueue[k])) {
				couponCount[player] -= cardCosts[eventQueue[k]];
			}
		}
	}

	// draws actions until one fits the player's houses
	int pickRandomAction(int player) {
		while (true) {
			// The loop keeps drawing until it gets an action the player qualifies for. actionPool
			// must contain at least one such action, or the loop does not end.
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
				// Actions 1, 2, 3 and 7 act on one of the player's buildings, so they are drawn
				// again when the player owns no houses.
				if (houseCount[player] <= 0) {
					continue;
				}
				return action;
			case 5:
				if (houseCount[player] <= 0) {
					continue;
				}
				// Action 5 also needs an owned type-21 building whose [5] field is 1. Phase 0 of
				// performAction looks for this same building.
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
		if (!hasMessage && !animating) {
			// -1 means no action is running. The first call only announces the drawn action, and
			// later calls advance it.
			if (actionPhase2 == -1) {
				currentAction = pickRandomAction(player);
				enqueue(actionNames[currentAction], -1, true);
				actionPhase2 = 0;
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
		case 0:
		case 9:
			switch (actionPhase2) {
			case 0:
				switch (action) {
				case 0:
					// The effect is shown only when changeMoney reports true.
					if (changeMoney(player, 3000L, -1)) {
						addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
					}
					break;
				case 9:
					if (changeMoney(player, 5000L, -1)) {
						addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
					}
					break;
				default:
					break;
				}
				enqueue(reactionTexts[player][1][Math.abs(random.nextInt())
						% reactionTexts[player][1].length], player, true);
				actionPhase2 = 1;
				break;
			case 1:
				actionPhase2 = 100;
				break;
			default:
				break;
			}
			break;
		case 1:
		case 2:
		case 3:
		case 7:
			switch (actionPhase2) {
			case 0: {
				int k;
				// The first building owned by the player is taken as the target. If none is found,
				// the application exits.
				for (k = 0; k < buildings.length; k++) {
					if (buildings[k][3] == player) {
						targetBuilding = k;
						actionPhase2 = 1;
						setCursorMode(2);
						break;
					}
				}
				if (k == buildings.length) {
					log("error in whichRndBuild = i;");
					System.exit(0);
				}
				break;
			}
			case 1:
				if (moveCursorTo(buildings[targetBuilding][1], buildings[targetBuilding][2])) {
					actionPhase2 = 2;
				}
				break;
			case 2:
				if (action == 1) {
					addEffect((byte) 101,
							(buildings[targetBuilding][1] - baseX - 2 << 4) - 52,
							(buildings[targetBuilding][2] - baseY2 - 1 << 4) - 72);
				}
				if (action == 3) {
					addEffect((byte) 100,
							buildings[targetBuilding][1] - baseX - 2 + 1 << 4,
							buildings[targetBuilding][2] - baseY2 - 1 << 4);
				}
				actionPhase2 = 3;
				break;
			case 3:
				// Clears the owner and both state fields, then lowers the player's house count by
				// one to keep it in step.
				buildings[targetBuilding][3] = -1;
				buildings[targetBuilding][4] = 0;
				buildings[targetBuilding][5] = -1;
				houseCount[player]--;
				enqueue(reactionTexts[player][1][Math.abs(random.nextInt())
						% reactionTexts[player][1].length], player, true);
				actionPhase2 = 4;
				break;
			case 4:
				refreshBuildings(-1, player);
				actionPhase2 = 100;
				break;
			default:
				break;
			}
			break;
		case 4:
		case 6:
		case 8:
			switch (actionPhase2) {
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
				actionPhase2 = 1;
				break;
			case 1:
				actionPhase2 = 100;
				break;
			default:
				break;
			}
			break;
		case 5:
			switch (actionPhase2) {
			case 0: {
				int k;
				for (k = 0; k < buildings.length; k++) {
					if (buildings[k][3] == player && buildings[k][0] == 21
							&& buildings[k][5] == 1) {
						targetBuilding = k;
						actionPhase2 = 1;
						setCursorMode(2);
						break;
					}
				}
				if (k == buildings.length) {
					log("error in whichRndBuild = i;");
					System.exit(0);
				}
				break;
			}
			case 1:
				if (moveCursorTo(buildings[targetBuilding][1], buildings[targetBuilding][2])) {
					actionPhase2 = 2;
					enqueue(reactionTexts[player][1][Math.abs(random.nextInt())
							% reactionTexts[player][1].length], player, true);
				}
				break;
			case 2:
				if (changeMoney(player, 2000L, -1)) {
					addEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
				}
				refreshBuildings(-1, player);
				actionPhase2 = 100;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Resets the shared action state, so the next runRandomAction call draws a fresh action.
		if (actionPhase2 == 100) {
			targetBuilding = -1;
			actionPhase2 = -1;
			return true;
		}
		return false;
	}

	// moves the cursor one cell toward the target and keeps the view on the map
	boolean moveCursorTo(int col, int row) {
		// Moves at most one cell per axis per call, so diagonal targets move on both axes at once.
		// The view origin follows the cursor.
		if (cursorCol > col) {
			cursorCol--;
			baseX--;
		}
		if (cursorCol < col) {
			cursorCol++;
			baseX++;
		}
		if (cursorRow > row) {
			cursorRow--;
			baseY2--;
		}
		if (cursorRow < row) {
			cursorRow++;
			baseY2++;
		}
		// The view origin is clamped to -2..mapWidth-2-tileCols horizontally and
		// -1..mapHeight-1-tileHeight vertically. The upper limit is applied last, so it wins on a
		// map narrower than the view.
		if (baseX < -2) {
			baseX = -2;
		}
		if (baseY2 < -1) {
			baseY2 = -1;
		}
		if (baseX + 2 + tileCols > mapWidth) {
			baseX = (byte) (mapWidth - 2 - tileCols);
		}
		if (baseY2 + 1 + tileHeight > mapHeight) {
			baseY2 = (byte) (mapHeight - 1 - tileHeight);
		}
		// Returns true only on the call that reaches the target. Callers poll this once per frame.
		return cursorCol == col && cursorRow == row;
	}

}
