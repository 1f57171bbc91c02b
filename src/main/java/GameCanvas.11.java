import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
	byte cellData[][];
	
	byte cellGrid[];
	

	
	boolean busy;
	String currentName;
	int pos;
	int keyCode, currentValue;
	boolean currentFlag;
	int charTick;
	
	private final static int fontHeight = GameCanvas.font.getHeight();
	private int mapWidth;
	

	private byte playerCount;
	private byte cursorRow;
	private byte cursorCol;
	private byte currentPlayer;
	private boolean charMode;
	boolean gameOver;
	private byte[] playerIds ;
	private byte[][] actors ;
	private boolean[] playerAlive;
	private long[] playerMoney;
	private int[] couponCount;
	private byte[][] cardCounts;
	int heroState ;
	int landIndex;
	byte stage;
	int mode;
	private byte menuState;
	private byte dayCounter;
	private final byte eventD;
	private Image[] glyphImages;
	private Image[] cardIcons;
	private Image gauzeImage;
	private int frameCount;

	private short screenWidth, screenHeight;
	short year ,month, day;

	private final byte[] bounds;
	int menuCursor;
	int menuOffset;
	private int maxX, baseY, dialogLineChars, maxY, caseIndex;
	int[] glyphWidths;
	int glyphSpacing;
	byte[] daysInMonth;
	private boolean[] barFull;
	private int[] barLevels;
	private int actionState;
	private int actionTarget;
	private final byte[] cardPool;
	String statusText;
	String[] cardNames2;
	String[] cardNames;

	
	
	void updateTextScroll() {
		switch (keyCode) {
		case -1:
			if (pos > 0)
				pos--;
			break;
		case -2:
			pos++;
			break;
		}
		if (currentFlag && (++charTick) % 10 == 0)
			pos++;
		// 9999 marks that no key is pending, so each press is handled once.
		keyCode = 9999;
	}
	
	
	void drawDialog(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		drawBox(g, 8, 80, maxX, baseY, 2616044, true);
		drawBox(g, 11, 82, maxX - 6, baseY - 4, 16777159, true);
		if (currentValue >= 0 && currentValue < cardIcons.length) {
			g.drawImage(cardIcons[currentValue], 8, 80 + baseY, Graphics.LEFT | Graphics.TOP);
		}
		int linesRendered = 0;
		int charsThisLine = 0;
		int charIndex = 0;
		// skip the lines already scrolled past
		while (charIndex < currentName.length() && linesRendered / 1 < pos) {
			charsThisLine++;
			if (charsThisLine >= dialogLineChars || currentName.charAt(charIndex) == '\n') {
				linesRendered++;
				charsThisLine = 0;
			}
			charIndex++;
		}
		// Once every line has scrolled past, the dialog clears itself and pulls the next queued
		// message.
		if (charIndex < currentName.length()) {
			g.setColor(0);
			drawWrappedText(g, currentName, 8 + bounds[1], 80 + bounds[2], charIndex, 1, dialogLineChars);
		} else {
			pos = 0;
			currentName = "";
			currentFlag = false;
			this.charTick = 0;
			this.busy = false;
			if (!isQueueEmpty()) {
				dequeue();
			}
		}
	}

	/**
	 * Draws up to maxLines lines starting at startIdx. '\n' and '&' are never drawn. Lines sit
	 * bounds[0] + fontHeight apart.
	 */
	void drawWrappedText(Graphics g, String message, int x, int y,int startIdx, int maxLines, int maxCharsPerLine) {
		String lineBuffer = "";
		int lineOffset = 0;
		int charCountInLine = 0;
		int finalCharIdx=startIdx;
		while(finalCharIdx<message.length() && lineOffset<maxLines){
			if(message.charAt(finalCharIdx)!='\n'&&message.charAt(finalCharIdx)!='&'){
				lineBuffer += message.charAt(finalCharIdx);
			}
			charCountInLine++;
			if(charCountInLine>=maxCharsPerLine||message.charAt(finalCharIdx)=='\n'||
					finalCharIdx>=message.length()-1)
			{
				g.drawString(lineBuffer, x, y + lineOffset * (bounds[0] + fontHeight), Graphics.TOP | Graphics.LEFT);
				lineOffset++;
				lineBuffer = "";
				charCountInLine = 0;
			}
			// '&' restarts the line count without breaking the line
			if(message.charAt(finalCharIdx)=='&')
				charCountInLine=0;
			finalCharIdx++;
		}
	}
	
	boolean drawHelpPage(Graphics g, String lines, String title) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int linesRendered = 0;
		int charIdx = 0;
		int charsThisLine = 0;
		// menuCursor counts blocks of 1000 lines, so 0 skips nothing.
		while(charIdx<lines.length()&&linesRendered/1000<menuCursor)
		{
			if(lines.charAt(charIdx)=='&')
				charsThisLine=0;
			charsThisLine++;
			if(charsThisLine>=caseIndex||lines.charAt(charIdx)=='\n')
			{
				linesRendered++;
				charsThisLine=0;
			}
			charIdx++;
		}
		if(charIdx<lines.length())
		{
			g.setColor(0xffffff);
			drawWrappedText(g,lines,5,maxY-menuOffset,charIdx,1000,caseIndex);
			
		}
		// Text drifts up 2 px per frame. Up jumps back 40; down, the left soft key or 5 jumps
		// ahead 20.
		menuOffset+=2;
		g.setColor(0);
		// These bands cover the scrolled text so it never runs into the title or the soft key
		// labels, so they must be drawn after the text.
		g.fillRect(0,0,screenWidth,30);
		g.fillRect(0,screenHeight-30,screenWidth,30);
		drawSoftKeys(g,"","返回",0xffffff);
		g.setColor(0xffffff);
		g.drawString(title, screenWidth>>1, 10, 0x11);
		switch(keyCode)
		{
		// The right soft key leaves the page and resets the scroll for the next visit.
		case -7:
			menuCursor=0;
			menuOffset=0;
			keyCode=9999;
			return true;
		case -1:
			menuOffset-=2*20;
			keyCode=9999;
			break;
		case -2:
		case -6:
		case 53:
			menuOffset+=2*10;
			keyCode=9999;
			break;
		}
		return false;
	}
	
	private void drawGlyphText(Graphics g, int param, String text, int x, int y, int type) {
		int charValue = 0;
		int drawX = 0;
		int drawY = 0;
		int clipW = 0;
		int clipH = 0;
		for (int i = 0; i < text.length(); i++) {
			// For a one-character string, String.hashCode equals that character's code, so
			// charValue becomes the code minus 32. For example, '7' (55) gives 23, and type 0 then
			// shifts the strip left 7 glyph widths.
			charValue = text.substring(i, i + 1).hashCode();
			drawX = i * (glyphWidths[type] + glyphSpacing) + x;
			drawY = y;
			charValue -= 32;
			// each glyph strip starts at a fixed character, so shift by its offset
			if (param == 0) {
				// Clipping to one glyph cell shows a single glyph of the strip.
				g.setClip(drawX, drawY, glyphWidths[type], glyphImages[type].getHeight());
				g.drawImage(glyphImages[type], 
						drawX - (charValue - 16) * glyphWidths[type], drawY, 0x10 | 4);
			}
			if (param == 1) {
				g.setClip(drawX, drawY, glyphWidths[type], glyphImages[type].getHeight());
				switch (type) {
				case 0:
					g.drawImage(glyphImages[type], 
							drawX - (charValue - 16) * glyphWidths[type], drawY, 0x10 | 4);
					break;
				case 1:
				g.drawImage(glyphImages[type], 
						drawX - (charValue - 13) * glyphWidths[type], drawY, 0x10 | 4);

					break;
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	private void drawSoftKeys(Graphics g, String leftKey, String rightKey, int color) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		if (leftKey.length() != 0)
			g.drawString(leftKey, 1, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
		if (rightKey.length() != 0)
			g.drawString(rightKey, screenWidth - 1, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
	}
	private void logInline(String s) {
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
	private Random  random;

	boolean addCard(int player,int  cardType) {
		// Each card type holds at most 9, and a full type is left unchanged.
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
		// February's length depends on the current year, so it is set on every call. For example,
		// 1900 gets 28 and 2000 gets 29.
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
		// A year change returns 1 rather than 0, as when 31 December advances to 1 January.
		if (month > 12) {
			year++;
			month = 1;
			result = 1;
		}
		return result;
	}
	private void drawTiledPanel(Graphics g, int x, int y, int width, int height, boolean drawBorder) {
		g.setClip(x, y, width, height);
		// The +1 adds a partial tile on each axis, and the clip trims it. A width of 130 draws
		// tiles at 0, 60 and 120.
		for (int j = 0; j < height / 10 + 1; j++) {
			for (int i = 0; i < width / 60 + 1; i++) {
				g.drawImage(gauzeImage, x + i * 60, y + j * 10, 0x10 | 4);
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
	/**
	 * Random picks repeat until the player is alive and has actors[..][7] of 0; style 1 also skips
	 * the current player. At least one such player must exist, or the loop does not end.
	 */
	private int pickRandomPlayer(int style) {
		int playerId=-1;
		switch(style)
		{
		case 0:
			do{
				playerId=Math.abs(random.nextInt())%playerCount;
			}
			while(!playerAlive[playerIds[playerId]]||actors[playerIds[playerId]][7]!=0);
			break;
		case 1:
			do{
				playerId=Math.abs(random.nextInt())%playerCount;
			}
			while((!playerAlive[playerIds[playerId]]||actors[playerIds[playerId]][7]!=0)||(playerIds[playerId] == currentPlayer));
			break;

		}
		if(playerId<0)
		{
			logLine("error in rndAPeople(int style)");
		}
		return playerIds[playerId];
	}
	private int pickRandomPath(int style) {
		int pathId = -1;
		switch (style) {
		case 0:
			do {
				// A usable cell has a negative [4] and a zero [9]. The manual move check applies
				// the same rule.
				pathId = Math.abs(random.nextInt()) % cellData.length;
			} while ((cellData[pathId][4] >= 0) || (cellData[pathId][9] != 0));
		}
		if (pathId < 0) {
			logLine("error in rndAPath(int style)");
		}
		return pathId;
	}
	private void resetBars() {
		int i = 0;
		while (i < 4) {
			barLevels[i] = 86;
			barFull[i++] = true;
		}
	}
	private void updateBar(int player, int amount) {
		// A full bar stays at 86 until an action drains it. Otherwise it gains 6 minus amount,
		// clamped to 0..86, so amount 1 adds 5 and amount 8 removes 2.
		if (barLevels[player] >= 86 && barFull[player]) {
			return;
		}
		barLevels[player] += (6 - amount);
		if (barLevels[player] < 0)
			barLevels[player] = 0;
		if (barLevels[player] >= 86) {
			barLevels[player] = 86;
			barFull[player] = true;
		}
	}
	/**
	 * An AI player with a full bar fires with a one in three chance each call. A human fires by
	 * pressing 0, which consumes the key.
	 */
	private boolean shouldTrigger(int player) {
		if (!barFull[player])
			return false;
		if (!charMode) {
			if (Math.abs(random.nextInt()) % 3 == 1) {
				return true;
			}
		} else {
			if (keyCode == 48) {
				keyCode = 9999;
				return true;
			}
		}
		return false;
	}
	// actionState: -1 not started, 99 cancelled, 100 finished (bar drains before ending)
	private boolean runPlayerAction(int player) {
		// Nothing runs while a message is on screen, so each step's messages show before the next
		// step starts.
		if(busy)
			return false;
		if(gameOver)
			return false;
		if(actionState==-1)
		{
			enqueue(cardNames2[player]+"使用特技",-1,true);
			actionState=0;
		}
		switch(player)
		{
		case 0:
			switch(actionState)
			{
			case 0:
				actionTarget=cardPool[Math.abs(random.nextInt())%cardPool.length];
				actionState=1;
				break;
			case 1:
				if(addCard(player,actionTarget))
					enqueue("得到"+cardNames[actionTarget]+"一张",-1,true);
				else
					enqueue("你的"+cardNames[actionTarget]+"已满",-1,true);
				actionState=100;
				break;
			}
			break;
		case 1:
			// The human picks a cell with the cursor. A tick() of 1 confirms and 0 cancels.
			if(charMode)
			{
				switch(actionState)
				{
				case 0:
					enqueue("请选择你要移动到的地方",-1,true);
					actionState=1;
					break;
				case 1:
					if(mode<0)
					{
						setMode(0);
						break;
					}
					switch(tick())
					{
					case 1:
						if((cellGrid[cursorRow*mapWidth+cursorCol]<0||cellGrid[cursorRow*mapWidth+cursorCol]>=cellData.length)
								||(cellData[cellGrid[cursorRow*mapWidth+cursorCol]][9]!=0))
							enqueue("不能移动到这里",-1,true);
						else if(cellData[cellGrid[cursorRow*mapWidth+cursorCol]][4]>=0)
							enqueue("不能移动到这里",-1,true);
						else
						{
							// The old cell's flag is cleared before the actor leaves it.
							setFlag(false,currentPlayer,actors[currentPlayer][0]);
							placeActor(currentPlayer,cellGrid[cursorRow*mapWidth+cursorCol]);
							actionState=100;
						}
						break;
					case 0:
						actionState=99;
						break;
					}
					break;
				}
				break;
			}
			switch(actionState)
			{
			case 0:
				enqueue("请选择你要移动到的地方",-1,true);
				actionTarget=pickRandomPath(0);
				setMode(2);
				actionState=1;
				break;
			case 1:
				if(moveToward(cellData[actionTarget][1],cellData[actionTarget][2]))
				{
					setFlag(false,currentPlayer,actors[currentPlayer][0]);
					placeActor(currentPlayer,(byte)actionTarget);
					actionState=100;
				}
				break;
			}
			break;
		case 2:
			switch(actionState)
			{
			case 0:
				enqueue("向一位玩家讨要金钱",-1,true);
				actionState=1;
				break;
			case 1:
				actionTarget=pickRandomPlayer(1);
				setMode(2);
				actionState=2;
				break;
			case 2:
				if(moveToward(cellData[actors[actionTarget][0]][1],cellData[actors[actionTarget][0]][2]))
				{
					if(random.nextInt()<0)
					{
						enqueue("有钱也不给你",actionTarget,true);
						actionState=100;
					}
					else
					{
						enqueue("下次别找我要拉!",actionTarget,true);
						enqueue("向"+cardNames2[actionTarget]+"讨得"+(playerMoney[actionTarget]/10)+"元",-1,true);
						enqueue("谢谢你，你真是我的再生父母!",currentPlayer,true);
						// A tenth of the target's money is taken, so 5000 gives 500; the message
						// shows the same sum.
						if(chargePlayer(actionTarget,playerMoney[actionTarget]/10,currentPlayer))
							addEffect((byte)99,screenWidth >> 1, screenHeight >> 1);
						actionState=100;
					}
				}
				break;
			}
			break;
		case 3:
			switch(actionState)
			{
			case 0:
				enqueue("向每位玩家收取10点点卷",-1,true);
				// The loop starts at index 1, so playerIds[0] is never charged. A player pays only
				// when holding more than 10 coupons.
				int i=1;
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
				actionState=100;
				break;
			}
			break;
		}
		if(actionState==90)
		{
			if(waitTicks(10))
				actionState=100;
		}
		// Cancelling returns to state -1 without draining, so the bar stays full and the action
		// can be triggered again.
		if(actionState==99)
		{
			actionState=-1;
			menuState=0;
			setActorPoint(-1,currentPlayer);
			actionTarget=0;
			return false;
		}
		if(actionState==100)
		{
			// While finished, the bar drains 10 per call. From 86 it takes 9 calls to drop below
			// zero, and only then does the action end and return true.
			barLevels[currentPlayer]-=10;
			if((barLevels[currentPlayer]<0))
			{
				actionState=-1;
				setActorPoint(-1,currentPlayer);
				barFull[currentPlayer]=false;
				barLevels[currentPlayer]=0;
				actionTarget=0;
				return true;
			}
		}
		return false;
	}
	private void drawBar(int player,Graphics g)
	{
		g.setClip(0,0,screenWidth,screenHeight);
		if(barLevels[player]<86)
		{
			g.setColor(0xff0000);
			// The bar's height equals the maximum of 86. Yellow fills from the bottom, so level 43
			// starts 43 px down.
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
	}
}
