import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{
	//----------------Begin主程序-----------------------------
	private final static int fontHeight = GameCanvas.font.getHeight();
	///////////////////////地图/////////////////////////////////////////////////////////
	
	private Random random;
	
	//地图的宽与高	
	private int mapWidth, mapHeight;
	
	private short screenWidth, screenHeight;// 用户屏幕的宽与高
	
	public final int tileCols, tileHeight;
	
	private byte currentCard;

	//顺时针或反时针
	private boolean clockwise;
	//主角的位置
	private byte cursorCol;
	private byte cursorRow;
	//主角的方向
	private byte direction;
	
	private byte badge;
	
	private boolean charMode;

	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//玩家数量
	private byte playerCount;
	
	//当前玩家
	private byte currentPlayer2;
	
	//玩家数据
	private byte[]	 			playerIds;		//ID值
	/**
	 * Slots: 0 cell, 1 direction of travel (0 clockwise), 2 column, 3 row, 4 facing, 5 and 6 view
	 * origin, 7 status, 8 days left.
	 */
	private	byte[][]			playerPara;		//玩家的基本参数
	
	//实际游戏玩家
	private byte activePlayers;
	private boolean[] playerAlive; // [i] 玩家i是否存活
	
	//物价指数
	private short moves;
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	//玩家拥有钱的数量
	private long[] playerMoney;
	
	private final short[] baseIncome;
	private long[] dailyRent;
	
	private final short[] baseExpense;
	private long[] landPrices;
	
	private final short[] baseBonus;
	private long[] buyPrices;
	
	private final short[] baseFee;
	private long[] rentCache;
	
	//玩家拥有房子的数量
	private int[] houseCount;

	//玩家拥有点卷的数量
	private int[] couponCount;
	
	///////////////////////卡片/////////////////////////////
	private byte[][] cardCounts; // [playerId][cardType] 玩家的卡片数量
	private byte[] cardIndexes; // 可用卡片类型的索引
	private int cardCount; // 可用卡片种类数量
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// 玩家菜单状态
	private byte menuState;

	private byte dayCounter;
	
	//屏幕中的背景
	private Image backgroundImage;
	private Image[] cardIcons;
	
	boolean busy;
	
	/**
	 * Columns read here: 0 site type (20 or 21), 3 owner (negative for none), 4 level, 5 building
	 * type.
	 */
	byte[][] buildings;
	/**
	 * Columns read here: 1 column, 2 row, 4 marker (-1 none), 5 building index, 7 and 8 facing for
	 * each direction of travel, 9 player presence bits.
	 */
	byte[][] cellData; // [cellIndex][attr] 格子属性数组
	byte[] cellGrid;
	byte savedPlayer;
	int highlight;
	byte lastSelected;
	int countdown;
	int actionCount;
	final boolean[] cardEnabled;
	int subState;
	int stepCounter;
	int currentPlayer;
	String[] menuItems;
	byte ruleIndex;
	String statusText;
	boolean[] cardRevealed;
	byte actionFlag;
	String[] buildingTypes;
	byte landIndex;
	String[] cardLabels;
	int heroState;
	byte animSource;
	boolean[] actorShown;
	boolean gameOver;
	byte choice;
	boolean menuOpen;
	byte baseX;
	byte baseY2;
	short drawX;
	short leftCell;
	short frameCount3;
	int heroScreenY;
	/**
	 * 9999 means no pending key.
	 */
	int keyCode;
	Calendar calendar;
	
	short year, month, day;
	
	String message;
	
	String[] cardNames2;
	private final byte[] cardPool;
	String[] cardNames;
	String[][][] actionTexts;
	String[][][] eventTexts;
	String[][] cardActions;

	private void initGame()
	{
		// 开始初始化
		moves = 1;
		
		activePlayers = playerCount;
		
		//取系统时间
		this.calendar=Calendar.getInstance();
		this.year=(short)this.calendar.get(Calendar.YEAR);
		this.month=(short)(this.calendar.get(Calendar.MONTH)+1);//取完月偏移要+1
		this.day=(short)this.calendar.get(Calendar.DAY_OF_MONTH);
		
		for(byte i=0;i<4;i++){
			this.clearCardCounts(i);
		}
		for (byte i = 0; i < playerCount; i++)
		{
			byte currentIndex=this.playerIds[i];
			
			//随机生成起始地点
			this.playerPara[currentIndex][0] = (byte) (java.lang.Math
					.abs(this.random.nextInt())
					% this.cellData.length);
			//地图遍历方式，0将按照顺时针方式遍历，1将按照逆时针方向遍历。
			this.playerPara[currentIndex][1] = (byte) (java.lang.Math
					.abs(this.random.nextInt()) % 2);

			this.playerPara[currentIndex][2] = this.cellData[this.playerPara[currentIndex][0]][1];// 主角横向位置
			this.playerPara[currentIndex][3] = this.cellData[this.playerPara[currentIndex][0]][2];// 主角纵向位置
			if (this.playerPara[currentIndex][1] == 0)
			{
				this.playerPara[currentIndex][4] = this.cellData[this.playerPara[currentIndex][0]][7];// 主角的方向设置
			}
			else
			{
				this.playerPara[currentIndex][4] = this.cellData[this.playerPara[currentIndex][0]][8];// 主角的方向设置
			}

			// View origin puts the hero 7 cells in from the top-left, then clamps. Column 3 gives
			// -4, clamped to -2. Column 40 with tileCols 12 on a 42-wide map gives 33, lowered to
			// 28 so 28+2+12 fits.
			this.playerPara[currentIndex][5] = (byte) (this.playerPara[currentIndex][2]
					- 5 - 2);// 地图视图横向起点
			this.playerPara[currentIndex][6] = (byte) (this.playerPara[currentIndex][3]
					- 6 - 1);// 地图视图纵向起点
			if (this.playerPara[currentIndex][5] < -2)
			{
				this.playerPara[currentIndex][5] = -2;
			}
			if (this.playerPara[currentIndex][6] < -1)
			{
				this.playerPara[currentIndex][6] = -1;
			}
			while ((this.playerPara[currentIndex][5] + 2 + this.tileCols) > this.mapWidth)
			{
				this.playerPara[currentIndex][5]--;
			}
			while ((this.playerPara[currentIndex][6] + 1 + this.tileHeight) > this.mapHeight)
			{
				this.playerPara[currentIndex][6]--;
			}
			
			//玩家状态
			this.playerPara[currentIndex][7]=0;
			//状态剩余的天数
			this.playerPara[currentIndex][8]=0;
			// Marks the start cell with this player's presence bit: id 0 is 1, 1 is 2, 2 is 4, 3
			// is 8. Card 7 reads these bits, and ids above 3 set none.
			switch(currentIndex)
			{
			case 0:
				this.cellData[this.playerPara[currentIndex][0]][9]=(byte) (this.cellData[this.playerPara[currentIndex][0]][9]|1);
				break;
			case 1:
				this.cellData[this.playerPara[currentIndex][0]][9]=(byte) (this.cellData[this.playerPara[currentIndex][0]][9]|2);
				break;
			case 2:
				this.cellData[this.playerPara[currentIndex][0]][9]=(byte) (this.cellData[this.playerPara[currentIndex][0]][9]|4);
				break;
			case 3:
				this.cellData[this.playerPara[currentIndex][0]][9]=(byte) (this.cellData[this.playerPara[currentIndex][0]][9]|8);
				break;
			}
			//设置活着状态
			this.playerAlive[currentIndex]=true;
			
			//设置初始金钱
			this.playerMoney[currentIndex]=20000L;
			
			//初始化拥有房子数
			this.houseCount[currentIndex]=0;
			
			//初始化拥有点卷数
			this.couponCount[currentIndex]=0;

			//初始化卡片
			for(int ii=0;ii<cardPool.length;ii++){
				this.addCard(currentIndex,ii);
			}
		}

		this.resetBars();
		this.resetGame();

	}

	/**
	 * On start, slots 0-6 of the player are copied into the working fields; otherwise they are
	 * copied back. Slot 1 holds 0 for clockwise, else 1. A null array is only logged, and nothing
	 * is copied.
	 */
	private void syncPlayerState(boolean start,int currentIndex)
	{
		try
		{
		if (start)
		{
			//将玩家参数送到当前的控制数值中
			currentCard = playerPara[currentIndex][0];
			clockwise = (playerPara[currentIndex][1] == 0);
			cursorCol = playerPara[currentIndex][2];
			cursorRow = playerPara[currentIndex][3];
			direction = playerPara[currentIndex][4];
			baseX = playerPara[currentIndex][5];
			baseY2 = playerPara[currentIndex][6];
		}
		else
		{
			//将当前的控制数值还给玩家参数数组
			playerPara[currentIndex][0] = currentCard;
			playerPara[currentIndex][1] = 1;
			if (clockwise)
			{
				playerPara[currentIndex][1] = 0;
			}
			playerPara[currentIndex][2] = cursorCol;
			playerPara[currentIndex][3] = cursorRow;
			playerPara[currentIndex][4] = direction;
			playerPara[currentIndex][5] = baseX;
			playerPara[currentIndex][6] = baseY2;
		}
		}
		catch(NullPointerException e)
		{
			logLine("playerPara[][] is null");
		}
	}

	/**
	 * Runs once per frame. When heroState is negative, the current player's saved slots are loaded
	 * into the working fields before the dispatch and written back after it, to savedPlayer rather
	 * than currentPlayer2, because case 10 can move the turn on mid-frame.
	 */
	private void updatePhase(Graphics g)
	{
		if (heroState < 0)
		{
			savedPlayer = currentPlayer2;
			syncPlayerState(true,savedPlayer);
		}

		switch (menuState)
		{
		// States -3 to -1 step up one per frame, giving a three-frame delay before state 0.
		case -3:
			menuState++;
			break;
		case -2:
			menuState++;
			break;
		case -1:
			menuState++;
			break;
		case 0:
			paintBoard(g);
		
			// Slot 7 is status: 0 normal, 1 hospital, 2 jail, 3 hotel. A non-normal player gets a
			// message and the turn is reset without picking a card.
			switch (this.playerPara[currentPlayer2][7])
			{
			case 0://玩家正常状态
			
				handleCardPhase(g);
				break;
			case 1://入院
				this.enqueue(this.cardActions[1][currentPlayer2],currentPlayer2,true);
				this.resetTurnState();
				break;
			case 2://坐牢
				this.enqueue(this.cardActions[2][currentPlayer2],currentPlayer2,true);
				this.resetTurnState();
				break;
			case 3://住旅馆
				this.enqueue(this.cardActions[3][currentPlayer2],currentPlayer2,true);
				this.resetTurnState();
				break;
			}
			
				break;
		case 1:
			paintScreen(g);
			break;

		case 2:
			drawStatusPanel(g);
			break;
			
		case 3:
			this.paintBoard(g);
			updateTurn(g);
			break;
		case 4:
			paintBoard(g);
			if (this.charMode)
			{
				runStateMachine(g);
			}
			else
			{
				handleAction(g);
			}
			break;
		case 5:
			if (paintShop(g))
			{
				resetTurnState();
			}
			break;
		case 6:
			paintBoard(g);
			if (runPlayerAction(currentPlayer2))
			{
				resetTurnState();				
			}
			break;	
		case 10:
			
			paintBoard(g);
			// Turn advance fires when a key is pending (keyCode is not 9999) or after the 12th
			// idle frame (highlight 0 to 10 holds), and only when nothing is busy and the game is
			// not over. highlight keeps counting while busy.
			if(!(this.highlight++ <=10&&this.keyCode==9999) && !this.busy && !this.gameOver){
				this.keyCode=9999;
				this.highlight=0;
				this.advanceTurn();
				// The date moves only when play returns to the first seat, so one day is one full
				// round. Prices are rescaled when advanceDate returns zero or more.
				if(this.currentPlayer2 == this.playerIds[0])
				{
					byte rel=this.advanceDate();
					if(rel >= 0){
						this.updatePriceIndex();
					}
				}
			}
			break;	
		}
		if (heroState < 0)
		{
			syncPlayerState(false,savedPlayer);
		}
		this.updateAutoAction();
	}

	
	/**
	 * Checked every frame. A dead first-seat player takes precedence over one or fewer active
	 * players.
	 */
	void updateAutoAction()
	{
		if(!this.playerAlive[this.playerIds[0]])
		{
			this.setState((byte)4,0);
		}
		else if(this.activePlayers <=1 )
		{
			this.setState((byte)4,10);
		}
	}
	
	
	/**
	 * Price index is the richest living player's money divided by 20000, e.g. 65000 gives 3 and
	 * every derived price is three times its base. Nothing changes at 20000 or less, and the
	 * arrays are rescaled only when the index is above 1.
	 */
	void updatePriceIndex()
	{
		long maxMoney=0;
		int target=0;
		
		//抓出一个最有钱的人
		
		for(int i=0;i<this.playerCount;i++){
			byte pid=this.playerIds[i];
			if(this.playerAlive[pid] && this.playerMoney[pid] > maxMoney)
			{
				maxMoney=this.playerMoney[pid];
			}
		}
		
		if(maxMoney > 20000L)
		{
			//将最有钱的那个人金钱除以20000
			this.moves=(short)(maxMoney /20000L);
			
			if(this.moves > 1)
			{
				//根据物价指数更新价格
				for(int i=0;i<this.baseIncome.length;i++){
					// Pairs are baseIncome to rentCache and baseExpense to landPrices, then
					// baseBonus to dailyRent and baseFee to buyPrices. Each derived array must be
					// at least as long as its base.
					this.rentCache[i]=(this.moves * this.baseIncome[i]);
					this.landPrices[i]=(this.moves * this.baseExpense[i]);
				}

				for(int i=0;i<this.baseBonus.length;i++){
					this.dailyRent[i]=(this.baseBonus[i] * this.moves);
					this.buyPrices[i]=(this.baseFee[i] * this.moves);
				}
				
			}
			
		}
		
	}
	/**
	 * 电脑随机挑选一张可以使用的卡片
	 */
	byte chooseCpuCard(int who)
	{
		byte cpuSelected = -1; 
		
		this.initSequence(who);
		
	    if(this.cardCount>0)
	    {
	    	int j;
	    	byte index;
	    	this.countdown=-1;
	    	this.actionCount=-1;
	    	this.lastSelected=-1;
	    	
	    	    // Up to j+1 random draws, e.g. 3 available types and 12 names give 37. The first
	    	    // draw whose test passes is returned, else -1.
	    	    j = this.cardCount * this.cardNames.length / 1;// 最多尝试的次数
			    do
			    {
			    	index=this.cardIndexes[java.lang.Math
			  							.abs(this.random.nextInt())
			  							% cardCount];
			    	//根据卡片类型和目标位置
			    	if(this.cardEnabled[index]){
	                     // Cases 4 and 10 reuse index as a building index, so they return the card
	                     // number as a literal.
	                     switch(index)
	                     {
	                       case 3://路障
	                    	   // Roadblock is tried on 20% of draws. It takes the first of the 6
	                    	   // cells on the decreasing-index side when slot 1 is 0, wrapping
	                    	   // below zero, that has no players (column 9 is 0) and no marker
	                    	   // (column 4 is -1).
	                    	   if(java.lang.Math.abs(random.nextInt()) % 10 < 2){
	                    			for (int ii = 1; ii <= 6; ii++)
	                    			{
	                    				int ii2;
	                    				if (this.playerPara[who][1] == 0)
	                    				{
	                    					ii2 = this.currentCard - ii;
	                    					if (ii2 < 0)
	                    					{
	                    						ii2 = this.cellData.length + ii2;
	                    					}
	                    				}
	                    				else
	                    				{
	                    					ii2 = (this.currentCard + ii)
	                    							% this.cellData.length;
	                    				}
	                    				if (ii2 >= 0 && ii2 < this.cellData.length)
	                    				{
	                    					if (this.cellData[ii2][9]==0 && this.cellData[ii2][4]==-1)
		                    				{
	                    						cpuSelected=index;
		                    					this.actionCount=ii2;
		                    					break;
		                    				}
	                    				}
	                    				else
	                    				{
	                    					logLine("error 3 in cpuSelectCard(int who)");
	                    					System.exit(0);
	                    				}
	                    			}
	                    	   }
	                       	break;
	                       // Picks card 4 only on an own type-20 building whose level is below
	                       // landPrices.length-1.
	                       case 4:
	                             index = this.cellData[this.currentCard][5];
	                             if (index >= 0 && index < this.buildings.length && this.buildings[index][0] == 20
	         							&& this.buildings[index][3] == who && this.buildings[index][4] < this.landPrices.length-1)
	         					 {
	                 				cpuSelected = 4;
	                             } 
	                             break;
	                       case 5:
	                    	    if (java.lang.Math.abs(random.nextInt()) % 10 == 0)
	         					{
	         						cpuSelected = 5;
	         					}
	                    	   break;
	                       case 6:
	                    	   // Scans 7 cells the other way round from card 3 for a cell whose
	                    	   // column 4 is 3.
	                    	   for (int ii = 1; ii <= 7; ii++)
	               			{
	               				int ii2;
	               				if (this.playerPara[who][1] == 1)
	               				{
	               					ii2 = this.currentCard - ii;
	               					if (ii2 < 0)
	               					{
	               						ii2 = this.cellData.length + ii2;
	               					}
	               				}
	               				else
	               				{
	               					ii2 = (this.currentCard + ii)
	               							% this.cellData.length;
	               				}
	               				if (ii2 >= 0 && ii2 < this.cellData.length)
	               				{
	               					if (this.cellData[ii2][4]==3)
		               				{
	               						cpuSelected=index;
		                    					this.actionCount=ii2;
		                    					break;
		                    		}
	               				}
	               				else
	               				{
	               					logLine("error 3 in cpuSelectCard(int who)");
	               					System.exit(0);
	               				}
	               			}
	                       	break;
	                       case 7:
	                    	   // Scans 5 cells either side, skipping the current one.
	                    	   // actorShown[0] means someone stands there, and actorShown[jj] is
	                    	   // player jj-1. Setting ii to 5 ends the outer scan after a hit.
	                    	   for (int ii = -5; ii <= 5; ii++)
	                  			{
	                  				// Java's % keeps the dividend's sign, so a negative offset is
	                  				// wrapped by adding the length: cell 2 with offset -5 gives
	                  				// -3, then length-3.
	                  				int ii2=(this.currentCard+ii)% cellData.length;
	                  				if(ii2 < 0)
	                  				{
	                  					ii2 = this.cellData.length + ii2;
	                  				}
	                  				
	                  				if (ii2 >= 0 && ii2 < this.cellData.length)
	                  				{
	                  					if(ii2 != this.currentCard)
	                  					{
	                  						this.markAvailableActions(cellData[ii2][1],cellData[ii2][2]);
		                  					
		                  					//目标有人
		                  					if(this.actorShown[0])
		                  					{
		                  						for(int jj=1;jj<this.actorShown.length;jj++)
		                  						{
		                  							//并且处于正常状态
		                  							if(this.actorShown[jj] && this.playerPara[jj-1][7]==0){
		                  								cpuSelected=index;
			                    						this.actionCount=ii2;
			                    						ii=5;
				                    					break;
		                  							}
		                  						}
		                  					}
	                  					}
	                  				}
	                  				else
	                  				{
	                  					logLine("error 3 in cpuSelectCard(int who)");
	                  					System.exit(0);
	                  				}
	                  			}
	                         break;
	                       case 10://土地征用
	                    	   // Picks card 10 on a type-20 or type-21 building with an owner
	                    	   // other than who. The building index goes in countdown.
	                    	   index = this.cellData[this.currentCard][5];
	                           if (index >= 0 && index < this.buildings.length 
	                           		&& (this.buildings[index][0]==20 || this.buildings[index][0]==21))
	                   		   {	
	                        	   if(this.buildings[index][3]>=0 
	                        			   && this.buildings[index][3] != who)
	                        	   {
	                        		   cpuSelected=10;
	                        		   this.countdown=index;
	                        	   }
	                   		   }
	                           
	                    	   break;
	                     }
			    	}
			    	
			        if(cpuSelected>=0)
			        {
			        	return cpuSelected;
			        }
			    }
			    while (j-- > 0);
			    
	        }
	    
	    return cpuSelected;
	}
	
	
	void handleAction(Graphics g){
        if (!this.busy && !this.gameOver)
        {
        	// subState -1 only queues the announcement. Returning here makes the action itself
        	// start next frame.
        	if(this.subState==-1)
			{
				this.enqueue(this.actionTexts[this.lastSelected][0][this.currentPlayer2],currentPlayer2,true);
				this.subState=0;
				// 跳出本次函数，防止发生重复执行
                return;
			}
        	switch(this.lastSelected)
        	{
        	case 3://路障
        	    switch(this.subState)
		    	{
		    	case 0:
		    		if (this.heroState < 0)
		    		{
		    			setMode(2);
		    			
		    		}
		    		else
		    		{
		    			// 将主角移向目标点
		    			if(this.moveToward(this.cellData[this.actionCount][1], this.cellData[this.actionCount][2]))
		    			{
		    				// The cell under the cursor is cellGrid[row*mapWidth+col]. The card is
		    				// spent only if placement succeeds.
		    				if(this.tryPlace(this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol],(byte) 3))
		    				{
		    					this.subState=1;
		    					this.removeCard(this.currentPlayer2,this.lastSelected);//清除
		    				}
		    				else
		    				{
		    					this.subState=1;
		    					this.enqueue(this.cardNames[this.lastSelected]+"不能在此添加", -1, true);
		    				}
		    			}
		    		}
			    	break;
		    	case 1:
		    		this.stepCounter++;

	    			if (this.stepCounter >= 10)
	    			{
	    				setActorPoint(-1,this.currentPlayer2);
	    				this.subState=100;
	    				this.stepCounter = 0;
	    			}
		    		break;
		    	}
		    	break;//end case 3
        	case 4:
				this.menuState=3;
				this.actionFlag=1;
				this.badge=0;
				this.removeCard(this.currentPlayer2,this.lastSelected);//清除
				this.subState=-1;
				this.lastSelected=-1;
    			// 跳出本次函数，防止发生重复执行
    			return;
        	case 5://逆向卡
        		this.turnAround(this.currentPlayer2);
        		setActorPoint(-1,this.currentPlayer2);
		        //清除卡片
        		this.removeCard(this.currentPlayer2,this.lastSelected);
		    	this.subState=100;
        		break;
        	case 6:
        		
		    	switch(this.subState)
		    	{
		    	case 0:
		    		if (this.heroState < 0)
		    		{
		    			setMode(1);
		    			
		    		}
		    		else
		    		{
		    			// Column 4 of each cell the hero reaches is set to -1. The card is spent
		    			// when advance returns 1.
		    			switch(this.advance()){
		    			case 0:
		    				this.cellData[this.currentCard][4]=-1;
		    				break;
		    			case 1:
		    				this.cellData[this.currentCard][4]=-1;
		    				//回收卡片
		    				this.removeCard(this.currentPlayer2,lastSelected);//清除
		    				
		    				this.subState=1;
		    				break;
		    			}
		    		}
			    	break;
		    	case 1:
		    		this.stepCounter++;
	    			if (this.stepCounter >= 10)
	    			{
	    				setActorPoint(-1,this.currentPlayer2);
	    				this.subState=100;
	    				this.stepCounter = 0;
	    			}
		    		break;
		    	}
        		break;
        	case 7:
		    	switch(this.subState)
		    	{
		    	case 0:
		    		if (this.heroState < 0)
		    		{
		    			setMode(2);
		    			
		    		}
		    		else
		    		{
		    			if(this.moveToward(this.cellData[this.actionCount][1], this.cellData[this.actionCount][2]))
		    			{
		    				this.subState=1;
		    				
		    			}
		    		}
			    	break;
		    	case 1:
		    		int flag=0;
		    		//目标格子是否有效
		    		if((this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]>=0 
		    				&& this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol] < this.cellData.length))
		    		{
			    		// For each player bit on the target cell, a normal-status player other
			    		// than the user pays a fifth of their money, e.g. 12000 pays 2400. Holding
			    		// card type 8 spends that charge instead. The message uses the amount
			    		// before payment.
			    		if((this.cellData[this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]][9] & 1)== 1){
			    			if(this.playerPara[0][7]==0 && this.currentPlayer2!=0)//处于正常状态
			    			{
			    				enqueue("收取"+this.cardNames2[0]+this.playerMoney[0] / 5L+"元",-1,true);
			    				if(this.hasCharges(0,8))
			    				{
			    					enqueue("免费卡生效",-1,true);
			    					this.applyCharge(0,8);
			    				}
			    				else
			    				{
			    					if (chargePlayer(0, this.playerMoney[0] / 5L, currentPlayer2))
			    					{
			    						addEffect((byte) 99,this.screenWidth>>1,this.screenHeight>>1);
			    					}
			    					
				    				enqueue(this.actionTexts[this.lastSelected][1][0],0,true);
			    				}
				    			flag=1;
				    				
			    			}
			    		}
			    		if((this.cellData[this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]][9] & 2)== 2){
			    			if(this.playerPara[1][7]==0 && this.currentPlayer2!=1)//处于正常状态
			    			{
			    				enqueue("收取"+this.cardNames2[1]+this.playerMoney[1] / 5L+"元",-1,true);
			    				if(this.hasCharges(1,8))
			    				{
			    					enqueue("免费卡生效",-1,true);
			    					applyCharge(1,8);
			    				}
			    				else
			    				{
			    					if (chargePlayer(1, this.playerMoney[1] / 5L, currentPlayer2))
			    					{
			    						addEffect((byte) 99,this.screenWidth>>1,this.screenHeight>>1);
			    					}
			    					
				    				enqueue(this.actionTexts[this.lastSelected][1][1],1,true);
			    				}
				    			
					    		flag=1;
			    			}
			    		}
			    		if((this.cellData[this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]][9] & 4)== 4){
			    			if(this.playerPara[2][7]==0 && this.currentPlayer2!=2)//处于正常状态
			    			{
			    				enqueue("收取"+this.cardNames2[2]+this.playerMoney[2] / 5L+"元",-1,true);
			    				if(this.hasCharges(2,8))
			    				{
			    					enqueue("免费卡生效",-1,true);
			    					this.applyCharge(2,8);
			    				}
			    				else
			    				{
			    					if (chargePlayer(2, this.playerMoney[2] / 5L, currentPlayer2))
			    					{
			    						addEffect((byte) 99,this.screenWidth>>1,this.screenHeight>>1);
			    					}
				    				
				    				enqueue(this.actionTexts[this.lastSelected][1][2],2,true);
			    				}
				    			flag=1;
			    			}
			    		}
			    		if((this.cellData[this.cellGrid[this.cursorRow * this.mapWidth +this.cursorCol]][9] & 8)== 8){
			    			
			    			if(this.playerPara[3][7]==0 && this.currentPlayer2!=3)//处于正常状态
			    			{
			    				enqueue("收取"+this.cardNames2[3]+this.playerMoney[3] / 5L+"元",-1,true);
			    				if(this.hasCharges(3,8))
			    				{
			    					enqueue("免费卡生效",-1,true);
			    					this.applyCharge(3,8);
			    				}
			    				else
			    				{
			    					if (chargePlayer(3, this.playerMoney[3] / 5L, currentPlayer2))
			    					{
			    						addEffect((byte) 99,this.screenWidth>>1,this.screenHeight>>1);
			    					}
			    					
				    				enqueue(this.actionTexts[this.lastSelected][1][3],3,true);
			    				}
				    			flag=1;
			    			}
			    		}
		    		}
		    		
		    		// The card is spent only if at least one player was charged. Either way the
		    		// action waits 10 ticks and ends.
		    		if(flag!=0)
		    		{
		    			subState=2;
		    			this.removeCard(this.currentPlayer2, this.lastSelected);
		    		}
		    		else
		    		{
		    			//失败之路
		    			subState=2;
		    			this.enqueue(this.cardNames[this.lastSelected]+"不能在此使用",-1,true);
		    		}
			    	break;
		    	case 2:
		    		if(waitTicks(10)){
		    			setActorPoint(-1,this.currentPlayer2);
		    			subState = 100;
		    		}
		    		break;
		    	}
		    	break;
        	// Ownership moves with the house counts: old owner minus one, user plus one. Level 0
        	// becomes 1, and a type-21 site gets a random building type.
        	case 10://土地征用
        		
        		//把土地转给当前玩家
        		//玩家持有的房子数改变
        		this.houseCount[this.buildings[this.countdown][3]]--;
        		//地皮主人改变
        		this.buildings[this.countdown][3]=this.currentPlayer2;
        		//玩家持有的房子数改变
        		this.houseCount[this.currentPlayer2]++;
        		//等级为0时升为1
        		if(this.buildings[this.countdown][4]==0){
        			this.buildings[this.countdown][4]++;
        		}
        		if(this.buildings[this.countdown][0]==21){
        			//随机选择建筑类型
        			this.buildings[countdown][5]=(byte)(java.lang.Math.abs(this.random.nextInt()) % this.buildingTypes.length);
        		}
        		
        		//回收卡片
        		this.removeCard(this.currentPlayer2,this.lastSelected);//清除
        		
		    	this.subState=100;
        		break;
        	}
        	
        	
        	// subState 100 marks a finished action. All action fields are reset and control goes
        	// back to menuState 3. Card 4 goes there directly.
        	if(this.subState==100){
	    		//重置
        		this.setMode(-1);
	    		this.subState=-1;
	    		this.lastSelected=-1;
	    		this.countdown=-1;
	    		this.actionCount=-1;
	    		this.stepCounter=0;
	    		this.actionFlag=0;
				this.menuState=3;
			}
        }
    }
	
	
	/**
	 * True on every ticks-th call, resetting the counter, e.g. waitTicks(10) is true on calls 10,
	 * 20 and so on.
	 */
	boolean waitTicks(int ticks){
		this.currentPlayer++;
		if(this.currentPlayer>=ticks)
		{
			this.currentPlayer=0;
			return true;
		}
		return false;
	}
	
	
	/**
	 * 玩家正常状态下的回合处理
	 */
	private void handleCardPhase(Graphics g){
		if(this.shouldTrigger((int)this.currentPlayer2))
		{
			this.menuState=6;
			return;
		}	
		//显示菜单或由电脑选择卡片
		
		byte ret=0;
		if (this.charMode)
		{
			ret = showMenu(true, g, this.menuItems.length, this.menuItems,
				2, 24, 46, false, false);// 上下显示菜单
		}
		else
		{
			lastSelected =chooseCpuCard(this.currentPlayer2);
	    	if(lastSelected<0)
	    	{
	    		ret = 0;//通过
	    	}else{
	    		ret = 1;//释放卡片
	    	}
		}
		
		// Any other menu result leaves the choice open. Only the two soft keys act, and 9999
		// clears the key.
		if (ret != 0 && ret != 1)
		{
			switch (keyCode)
			{
				case -7:
				{
					menuOpen = false;
					menuState = 2;
					keyCode = 9999;
					break;
				}
				case -6:
				{
					menuOpen = false;
					menuState = 1;
					keyCode = 9999;
					break;
				}
			}
		}
		else
		{
			// ret 0 (pass) goes to state 3, and ret 1 (use a card) goes to state 4.
			menuState=(byte) (3+ret);
			actionFlag=0;
		}
		
	}
	
	
	/**
	 * 显示状态
	 * @param g
	 */
	void drawStatusPanel(Graphics g)
	{
		int space = 3;
		int x = 26;
		int y = 28;
		// 随着方向控制切换到下一个或上一个人物状态
		g.setClip(0, 0,  this.screenHeight,  this.screenHeight);
		//背景图片
		g.drawImage(this.backgroundImage,  0,  0, Graphics.TOP | Graphics.LEFT);
		//主角头像
		g.drawImage(this.cardIcons[this.playerIds[this.ruleIndex]], x + 35-6, y, Graphics.TOP | Graphics.LEFT);
		//主角属性
		g.setColor(0x000000);
		
		this.statusText="状态:";
		switch(this.playerPara[this.playerIds[this.ruleIndex]][7])
		{
		case 0:
			this.statusText+="行走中";
			break;
		case 1:
			this.statusText+="住院中";
			break;
		case 2:
			this.statusText+="坐牢中";
			break;
		case 3:
			this.statusText+="住旅馆中";
			break;
		}
		this.statusText+="还剩"+this.playerPara[this.playerIds[this.ruleIndex]][8]+"天";
		g.drawString(this.cardNames2[this.playerIds[this.ruleIndex]],  x + 35+this.cardIcons[this.playerIds[this.ruleIndex]].getWidth() + 5-6, y + this.fontHeight, Graphics.LEFT | Graphics.TOP);
		g.drawString("金钱:" + this.playerMoney[this.playerIds[this.ruleIndex]], x, y + space + this.cardIcons[this.playerIds[this.ruleIndex]].getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawString("房屋:" + this.houseCount[this.playerIds[this.ruleIndex]], x, y + 1 * (space + this.fontHeight)+ this.cardIcons[this.playerIds[this.ruleIndex]].getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawString("点卷:" + this.couponCount[this.playerIds[this.ruleIndex]], x, y + 2 * (space + this.fontHeight)+ this.cardIcons[this.playerIds[this.ruleIndex]].getHeight(), Graphics.LEFT | Graphics.TOP);
		g.drawString("物价指数:" + this.moves, x, y + 3 * (space + this.fontHeight)+ this.cardIcons[this.playerIds[this.ruleIndex]].getHeight(), Graphics.LEFT | Graphics.TOP);
		
		
		// Labels are built once per visit to a player. The flag is cleared on leaving or switching
		// so they are rebuilt.
		if(!this.cardRevealed[this.playerIds[this.ruleIndex]])
		{
			this.cardRevealed[this.playerIds[this.ruleIndex]] = true;
			this.initSequence(this.playerIds[this.ruleIndex]);
            if(this.cardCount>0)
            {
        		for (int i = 0; i < this.cardCount; i++)
        		{
        			this.cardLabels[i]=this.cardNames[this.cardIndexes[i]]+"×"+this.cardCounts[this.playerIds[this.ruleIndex]][this.cardIndexes[i]];
        		}
        	}
        	else
        	{
        		// With no cards, cardCount is forced to 1 so the menu shows the placeholder.
        		// initSequence recomputes it before use elsewhere.
        		this.cardCount = 1;
        		this.cardLabels[0] = "没有卡片";
        	}
		}
		showMenu(true, g, this.cardCount, this.cardLabels,
				4, x, y + 4 * (space + this.fontHeight)+ this.cardIcons[this.playerIds[this.ruleIndex]].getHeight(), false, false);// 上下显示菜单

		drawCursors(g, x + 13, y + 13, x + 130, y + 13, true);
		drawSoftKeys(g, "", "返回", 0);

		switch (keyCode)
		{
		case -7:
		{
			menuOpen = false;
			this.cardRevealed[this.playerIds[this.ruleIndex]] =false;
			this.ruleIndex = 0;
			menuState = 0;
			keyCode = 9999;
			break;
		}
		case -4:// 下一个 ruleIndex + 1
		{
			menuOpen = false;
			
			this.cardRevealed[this.playerIds[this.ruleIndex]] =false;
			// Skips dead players with wraparound. At least one living player is needed or this
			// never ends.
			do {
				this.ruleIndex++;
				if (this.ruleIndex == this.playerCount)
				{
					this.ruleIndex = 0;
				}//不断的循环只要看到玩家存活就返回.
			} while (!this.playerAlive[this.playerIds[this.ruleIndex]]);
			this.keyCode = 9999;
			break;
		}
		case -3:// 上一个 ruleIndex - 1
		{
			menuOpen = false;
			this.cardRevealed[this.playerIds[this.ruleIndex]] =false;
			do { 
				this.ruleIndex--;
				if (this.ruleIndex < 0)
				{
					this.ruleIndex = (byte) (this.playerCount - 1);
				}//不断的循环只要看到玩家存活就返回
			} while (!this.playerAlive[this.playerIds[this.ruleIndex]]);
			this.keyCode = 9999;
			break;
		}
		}
		
	}

}
