/*
 * Implements the character menu screens of the game: status, attribute points, bag, equipment,
 * item actions, key-binding settings and save slots. Each screen has a draw method that reads
 * shared static state (bagSlots, equipSlots, menuCursors and the points counters) and a key
 * handler that moves a cursor in menuCursors and switches screens through GameScreen.setState.
 * Equipping an item or spending a point changes the slot arrays or counters, and applyBonuses then
 * rebuilds the player's stats from level, points and equipped items. initTables must run before
 * anything reads itemTable, itemNames or itemDescriptions, since they stay null until then.
 * saveGame and loadGame write and read the same fields in the same order, one record per save
 * slot.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Most data is static, so every instance and the static helpers share it; fields such as renderer,
 * markerFlag and cursorStep belong to each instance.
 */
public class GameMenu 
{
	//这里是角色的菜单界面
	//包括状态，属性，背包，装备，任务，按键设置，存档
	//保存这些数据
	GameWorld game;			//游戏界面
	Character renderer;							//做动画演示的角色
	/**
	 * Holds 50 rows of 15 shorts, one row per item id. initTables puts the id in column 0, the
	 * kind id/10 in column 9 and stat values in columns 3 to 8. applyBonuses and the stat icons
	 * read those columns through statIndexTable.
	 */
	static short itemTable[][];					//存放道具数值的二维数组
	static String itemDescriptions[];			//存放道具描述的字符串数组
	/**
	 * This array and itemDescriptions are indexed by item id and hold 50 entries once initTables
	 * has run.
	 */
	static String itemNames[];					//存放道具名字的字符串数组
	public static final int pageSize=10;
	/**
	 * Each confirm press in handleAttributeKey spends one point; the value is saved and loaded
	 * with the game.
	 */
	static int remainingPoints=1;					//玩家可分配属性点数
	/**
	 * applyBonuses adds index 0 to strength and index 1 to agility; the attribute cursor
	 * menuCursors[1] picks which one is raised.
	 */
	static int pointsSpent[]={0,0};					//玩家已分配的属性点数
	/**
	 * Holds one cursor per screen: 0 status list (0-4), 1 attribute row (0-1), 2 equipment slot
	 * (0-4), 3 bag slot (0-39), 5 item action (0-3), 6 save slot (0-3), 8 settings option (0-3).
	 * Key -7 on the status menu resets every entry to 0.
	 */
	static int menuCursors[]={0,0,0,0,0,0,0,0,0,0,0};						//存储玩家菜单里所选的按钮
	final static byte kindNone=0;				//道具数值表用的常数
	final static byte kindOne=1;
	final static byte kindTwo=2;
	final static byte kindThree=3;
	final static byte kindFour=4;
	final static byte kindFive=5;
	final static byte kindSix=6;
	final static byte kindSeven=7;
	final static byte kindEight=8;
	final static byte kindNine=9;
	//装备位置
	public final static int slotHead=0;
	public final static int slotNeck=1;
	public final static int slotWeapon=2;
	public final static int slotBody=3;
	public final static int slotBelt=4;
	public final static int slotFeet=5;
	public final static int tabStatus=0;
	public final static int tabBag=1;
	public final static int tabEquip=2;
	public final static int tabTask=3;
	public final static int tabSkill=4;
	public final static int tabSave=5;
	/**
	 * Set when a point is spent; the next drawAttributeRow shows the pressed button image once and
	 * clears it.
	 */
	boolean markerFlag;	//角色属性数值前是否显示标记
	//属性常数
	public final static byte attrMax=15;
	public final static byte attrStrength=0;
	public final static byte attrAgility=1;
	public final static byte attrIntellect=2;
	public final static byte attrVitality=3;
	public final static byte attrSpirit=4;
	public final static byte attrLuck=5;
	public final static byte attrCharm=6;
	public final static byte attrDefense=7;	//防御
	public final static byte attrSpeed=8;
	public final static byte attrMagic=9;
	//道具品质常数
	public final static byte qualityWhite=0;
	public final static byte qualityGreen=1;
	public final static byte qualityPurple=2;
	public final static byte qualityYellow=3;
	public final static byte tabFirst=4;	
	
	//最大等级
	public final static byte maxLevel=50;
	//一些道具使用设置：
	public final static byte settingOff=0;		//关闭使用
	public final static byte settingAuto=1;		//自动使用
	public final static byte settingMode=2;		//循环使用
	public final static byte settingNone=3;		//没有设置
	/**
	 * Indexed by a slot's quality byte, so quality must be 0 to 3.
	 */
	int rarityColors[]={0xffffff,0x50ff43,0xfc00ff,0xfffc00};	//四种品质的背包物品名称颜色
	/**
	 * A count of 0 marks an empty slot. countItems stops at the first empty slot, so occupied
	 * slots must stay packed at the front; removeItem shifts later slots up to keep them packed.
	 */
	static byte bagSlots[][]=new byte[40][15];//背包；每个道具占15字节空间；第一位表示道具编号，第二位表示品质，第三位表示数量
	/**
	 * Counted in rows. The first visible slot is scrollOffset*4, and handleBagKey keeps the offset
	 * at most maxScroll-visibleRows = 6, so the 16 slots that are drawn stay inside the 40.
	 */
	static int scrollOffset=0;//背包里的偏移量
	final static int visibleRows=4;//背包屏幕里可见的行数
	final static int visibleCols=4;//每行的格数
	/**
	 * Ten rows of four slots cover all 40 bag slots.
	 */
	static int maxScroll=10;				//背包里上下偏移量的最大值
	boolean dirty;		//数值是否改变？
	/**
	 * In the bag this is the cursor's row inside the four-row window (0-3), and handleBagKey moves
	 * it together with scrollOffset. In the settings screen, 0 means the demo animation must
	 * restart.
	 */
	int cursorStep;
	/**
	 * Uses the same 15-byte layout as bagSlots with one row per item kind. An item goes to row
	 * id/10, so ids 20-29 go to row 2.
	 */
	static byte equipSlots[][]=new byte[5][15];//角色装备，包括五部分，
	/**
	 * Has one row per item kind listing four itemTable columns in quality order; an item of
	 * quality q uses the first q+1 of them. These orders match the fallthrough cases in
	 * applyBonuses, so the icons shown equal the bonuses applied, and the two must change
	 * together.
	 */
	final static byte[][] statIndexTable={{7,4,6,8},{8,6,7,5},{3,5,7,8},{4,7,6,8},{6,5,4,7}};	//每种装备按品质依次附加的属性编号
	static byte bonusValues[]={12,13,11,20};
	/**
	 * hotkeys[0] is the settings option bound to key 7 and hotkeys[1] the one bound to key 9;
	 * handleHotkeyKey swaps them so the two stay different.
	 */
	static byte hotkeys[]={0,1};	//玩家快捷键数值，分别对应七键和九键
	/**
	 * Each element is an int[9]: x, y, type, direction (-1 flipped, 1 not), x step, y step, two
	 * frame values and a tick or frame counter.
	 */
	static Vector animations=new Vector();	//存放菜单里的动画
	/**
	 * A month byte [1] of 0 marks an empty slot; drawSaveScreen and loadGame both test it.
	 */
	static byte saveSlots[][]=new byte[4][7];	//存档数据：年、月、日、时、分、秒、等级各1字节
	Calendar calendar;				//时间类
	/**
	 * Opened at the start of each saveGame or loadGame call and closed before that call returns.
	 */
	RecordStore recordStore;			//存档文件
	
	/**
	 * The settings screen draws this demo character through handleSettingSelect.
	 */
	public GameMenu(GameWorld gw) 
	{
		this.game=gw;
		this.renderer=new Character(this.game);
		this.renderer.kind=1;
	}

	/**
	 * Each column array holds 50 values in id order, ten per item kind, so row i gets value i of
	 * every array.
	 */
	public void initTables() 
	{
		//初始化道具数值
		itemTable=new short[50][15];
		for(int i = 0; i <50; i++) 
		{
			itemTable[i][0]=(short)(i);	//将道具的id赋值到道具表
			// For example, id 23 gets kind 2.
			itemTable[i][9]=(short)(i/10);//初始化道具种类：0-4
		}
		itemDescriptions =new String[]{
			"以剩余布料缝制而成的头巾。",
			"羊皮缝制的帽子，非常保暖。",
			"老虎外形的毛皮帽。",
			"暗黑色的蒙面头饰。",
			"以珍珠缝缀得红色发冠。",
			"道士做法是所带的帽子。",
			"金翅凤凰腹部的银色羽毛。",
			"以龙鳞编缀而成。",
			"紫金冠以薄片铸成，外面以紫饰金而成。",
			"天兵神将遗留的护头金盔，顶插双雉尾羽。",
			"填充木屑香粉的小木包，常用来装饰兼避邪的小物品。",
			"蚌类所生的球状物，是珍贵的装饰物品。",
			"青竹削制之七孔横笛。",
			"佛教徒数念经咒，或念佛号次数的计算珠。",
			"用朱砂在镜面画八卦，可借助自然界的灵气。",
			"铜镜背面画有太极乾坤圆，可吸取天地阴阳灵气。",
			"大罗金仙修炼千年的内丹。",
			"西方如来坛前的念珠，经佛法熏陶后通灵。",
			"持有者气定凝神不易动摇，拥有不受异常状态影响之奇效。",
			"传说中将神龙封印在其中的宝玉。",
			"一般铁匠大量生产的剑，打造的颇为粗糙。",
			"一般铁匠接受订造的剑，比铁剑精致锋利。",
			"名家精心打造的剑，轻薄锋利。",
			"龙泉的水质非常适合造剑，当地生产的剑叫龙泉剑。",
			"剑身镶嵌七颗金黄钻石，可吸取北斗七星之精气。",
			"铸剑宗师欧怡子所炼的宝剑，剑身铸有青龙盘柱。",
			"道祖张棱之随身佩剑，天师杖以降妖服魔。",
			"传说中来自天外奇想的梦幻神剑。",
			"上古神剑，指天天崩，画地地裂。",
			"黄金色之千年古剑，内蕴无穷之力，为斩妖除魔的神剑。",
			"粗布缝制的交领长袖白袍。",
			"以荆藤编制的护甲。",
			"以铁环扣锁所制成的护甲。",
			"暗黑色的紧身衣服，便于隐匿黑暗之中。",
			"修行得道和尚所穿的衣袍。",
			"天师道祖修行时所穿的道袍。",
			"布满倒刺的铜制盔甲。",
			"以椭圆形的精铁片编缀而成，光亮照人，又称“光明铠”。",
			"以极其珍贵的天蚕丝编制而成，轻薄柔韧。",
			"龙磷编缀而成，世间绝顶战斗甲。",
			"以兰草编制而成，非常便宜，穿起来十分轻松，适宜行走。",
			"粗布缝制的长筒靴。",
			"鞋底夹缝铁片，较普通布靴重。",
			"罗汉僧练武所穿的布靴。",
			"鞋面以鹿皮毛缝制，质地柔软，行动可如鹿般迅捷。",
			"以薄如云雾的蚕沙编成，助穿者疾行如风。",
			"取自东北虎皮毛缝制而成。",
			"以龙磷编缀而成。",
			"云中子羽化登仙后，所遗留之神靴。",
			"妖魔附体，身入鬼魅。",
		};
		 
		itemNames=new String[]{
			"头巾","皮帽","虎皮帽","夜行帽","珍珠冠","天师帽","凤凰羽","龙鳞冠","紫金冠","冲天冠",//道具名字
			"香袋","珍珠","竹笛","念珠","八卦镜","乾坤镜","金钟罩","玉佛珠","灵心珠","青龙玉",
			"铁剑","长剑","青锋剑","龙泉剑","七星剑","盘龙剑","太极剑","纯阳剑","无尘剑","轩辕剑",
			"布袍","藤甲","铁锁衣","夜行衣","罗汉袍","天师袍","鬼针尉","精铁甲","天蚕衣","青龙甲",
			"草鞋","布靴","铁履","武僧靴","鹿皮靴","疾风靴","虎皮靴","龙鳞靴","云步靴","魅影靴",
		};
		
		// One counter serves every loop below; each array has 50 entries, so a short is wide
		// enough.
		short i=0;
		 //道具第3项属性数值
		 short prices[]={
			 0,0,0,0,0,
			 0,0,0,0,0,
			 0,0,0,0,0,
			 0,0,0,0,0,
			 20,35,50,73,101,
			 125,158,180,210,255,
			 0,0,0,0,0,
			 0,0,0,0,0,
			 0,0,0,0,0,
			 0,0,0,0,0
		 };
		 for(i=0;i<prices.length;i++)
		 {
			 // Column 3 is nonzero only for ids 20-29, and applyBonuses adds it to strength for
			 // that kind.
			 itemTable[i][3]=prices[i];
		 }
		 //道具第5项属性数值
		 short qualities[]={
			 0,0,0,0,0,
			 0,0,0,0,0,
			 2,2,3,3,5,
			 5,6,7,7,8,
			 1,2,3,4,5,
			 6,7,8,9,10,
			 0,0,0,0,0,
			 0,0,0,0,0,
			 1,1,2,2,3,
			 3,4,4,5,5
		 };
		 for(i=0;i<qualities.length;i++)
		 {
			 itemTable[i][5]=qualities[i];
		 }
		 
		 //道具第4项属性数值
		 short attributes[]={
			 10,14,20,26,30,
			 35,40,45,53,67,
			 0,0,0,0,0,
			 0,0,0,0,0,
			 0,0,0,0,0,
			 0,0,0,0,0,
			 15,22,30,38,45,
			 52,60,70,80,100,
			 1,4,8,13,18,
			 23,28,32,40,55
		 };
		 for(i=0;i<attributes.length;i++)
		 {
			 itemTable[i][4]=attributes[i];
		 }
		 //道具第7项属性数值
		 short prices1[]={
			 5,10,15,20,25,
			 30,35,40,45,50,
			 10,20,30,40,70,
			 80,90,110,120,140,
			 5,10,15,20,25,
			 30,35,40,45,50,
			 10,20,30,40,50,
			 60,70,80,90,100,
			 5,10,15,20,25,
			 30,35,40,45,50
		 };
		  for( i=0;i<prices1.length;i++)
		 {
			 itemTable[i][7]=prices1[i];
 		 }
		  //道具第6项属性数值
		  short itemLVs[]={
			 1,1,2,2,3,3,4,4,5,5,
			 2,2,3,3,5,5,6,7,7,8,
			 0,0,0,0,0,0,0,0,0,0,
			 1,1,2,2,3,3,4,4,5,5,
			 1,1,2,2,3,3,4,4,5,5
		  };
		   for( i=0;i<itemLVs.length;i++)
		 {
			 itemTable[i][6]=itemLVs[i];
 		 }
		   //道具第8项属性数值
		  short hpMp[]={
			 5,10,15,20,25,
			 30,35,40,45,50,
			 10,20,35,50,100,
			 120,140,180,200,250,
			 5,10,15,20,25,
			 30,35,40,45,50,
			 5,10,15,20,25,
			 30,35,40,45,50,
			 0,0,0,0,0,
			 0,0,0,0,0
		  };
		   for( i=0;i<hpMp.length;i++)
		 {
			 itemTable[i][8]=hpMp[i];
 		 }
	}

	public void drawFrame(int x,int y) //绘制边框
	{	 
		DrawHelper.drawRegion(3,x,y,20,(byte)0,10);
	}
	//绘制不同项目的标题框
	public void drawWindowFrame(int x, int y,int frameIndex)
	{
		// Draws the frame from image 70, then a 56x14 title strip cut from image 71 at y =
		// 14*frameIndex. drawStatusPanel cuts its list entries from the same strip sheet.
		DrawHelper.drawRegion(70,x,y,20,(byte)0,11);
		DrawHelper.drawRegion(71,x+10,y,0,14*frameIndex,
				56,14,20,(byte)0,11);
	}
	
	//绘制数字，返回数字的位数
	public static int drawNumber(int index,int num,int px,int py,int eachWidth, int space,
			int anchor,int screen,int height,int yOffset,boolean draw) 
	{
		// Splits num into decimal digits, lowest first, then draws them highest first; each digit
		// is cut from the digit sheet at x = digit*eachWidth. For example, 305 gives numbers
		// {5,0,3} and numCount 3, and draws 3, 0 and 5 at px, px+w+space and px+2*(w+space). With
		// draw false nothing is drawn and only the digit count comes back, which callers use to
		// centre a number. The do-while makes 0 a single digit, and ten slots fit any positive
		// int.
		int w=eachWidth;
		int numCount=0;	//数字的位数
		int numbers[]=new int[10];
		do
		{
			numbers[numCount]=num%10;	//取个位数
			num/=10;
			numCount++;
		}while(num>0);//当统计完数字的每一位以后
		if(draw) 
		{
			for(int i=0;i<numCount;i++) 
			{
				DrawHelper.drawRegion(index,   //编号
				px+i*(w+space), //x坐标+i*(每个数字所占宽度+间距) 
				py,
				numbers[numCount-1-i]*eachWidth,
				yOffset,
				eachWidth,
				height,
				anchor,
				(byte)0,
				screen);
			}
			return numCount;
		}
		else
		{
			return numCount;
		}
		
	}
	public void drawIcon(int x,int y) 
	{
		DrawHelper.drawRegion(4,x,y,20,(byte)0,10);
	}
	/**
	 * Draws five entries from strips 0, 1, 2, 4 and 5 at 22 px spacing. A pair of arrows marks the
	 * row of menuCursors[0], with the right arrow mirrored.
	 */
	public void drawStatusPanel(int x,int y) 
	{
		drawIcon(x,y);
		String statusNames[]={"人物状态","人物背包","人物装备","任务","任务技能","保存游戏"};
		byte[] statusIcons={0,1,2,4,5,};
		//绘制五个状态
		for(int i=0;i<statusIcons.length;i++) 
		{
			DrawHelper.drawRegion(71,x+16,y+8+22*i,0,14*statusIcons[i],56,14,20,(byte)0,11);
		}
		DrawHelper.drawRegion(2,x+1,y+8+22*menuCursors[0],0,0,13,13,20,(byte)0,11);
		DrawHelper.drawRegion(2,x+74,y+8+22*menuCursors[0],0,0,13,13,20,(byte)1,11);
	}
	//处理状态界面
	public void handleStatusKey(int key) 
	{
		// Keys 56 and 50 are the digit keys 8 and 2 and move down and up. The cursor wraps over
		// 0-4, so moving down from 4 gives 0. Confirm opens the screen for the current entry, and
		// -7 goes to state 7 and clears every menu cursor.
		switch(key) 
		{
		case 56:
		case -2:
			menuCursors[0]= (menuCursors[0]+1>4)?0:menuCursors[0]+1;
			break;
		case 50:
		case -1:
			menuCursors[0]= (menuCursors[0]-1<0)?4:menuCursors[0]-1;
			break;
		case 53:
		case -5:
		case -6:
			switch(menuCursors[0]) 
			{
			case 0:
				GameScreen.setState((byte)24);break;//人物信息
			case 1:
				GameScreen.setState((byte)26);break;//背包界面
			case 2:
				GameScreen.setState((byte)25);break;//装备界面
			case 3:
				GameScreen.setState((byte)39);break;//任务列表
			case 4:
				// Opens only when no new game has started; the break after it ends the case either
				// way.
				if(!GameScreen.newGameStarted) GameScreen.setState((byte)30);break;//任务技能
			default:
					break;
			}
			break;
		case -7:
			GameScreen.setState((byte)7);
			for(int i=0;i<menuCursors.length;i++)
			{
				menuCursors[i]=0;
			}
		}
	}
	
	public void drawStatusScreen(int x, int y) 
	{
		 drawFrame(x,y);
		 drawWindowFrame(x+2,y+2,0);
		 DrawHelper.drawRegion(88,x+5,y+21,0,0,72,62,20,(byte)0,10); 	//人物外形
		// The eye overlay shows on ticks 0, 1, 4 and 5 of every 20, which gives a double blink.
		if(GameScreen.animTick%20 == 0 || GameScreen.animTick%20 == 1||
		 		GameScreen.animTick%20 == 4||GameScreen.animTick%20 == 5) 
		{
		 	DrawHelper.drawRegion(88,x+5,y+21+25,0,62,72,18,20,(byte)0,10);  //人物眼睛
		} 	
	    drawStatRow(x+79,y+27+0,0); 	//等级
	    drawStatRow(x+79,y+27+18,1); 	//气血
	    drawStatRow(x+79,y+27+18*2,2);	//怒气
	    drawStatRow(x+10,y+27+59,3);	//经验
	    drawStatRow(x+10,y+27+76,4);	//暴击
	    drawStatRow(x+10+88,y+27+76,5);	//幸运
	    // Only the selected attribute row (menuCursors[1]) gets the button and arrows; the third
	    // row, free points, never does.
	    drawAttributeRow(x+3,y+130+0,0,menuCursors[1]==0);
	    drawAttributeRow(x+3,y+130+25,1,menuCursors[1]==1);
	    drawAttributeRow(x+3,y+130+50,2,false);
	}
	/**
	 * Takes the label from strip 14*i of image 86. Rows 0, 4 and 5 show a number; rows 1 to 3 show
	 * a bar filled from the current and maximum values.
	 */
	public void drawStatRow(int x,int y,int i) 
	{
		int barWidth=8;						//人物状态血条怒气长度
		String statRows[]={"等级","气血","怒气","经验","暴击","幸运"};
		DrawHelper.drawRegion(86,x,y,0,14*i,28,14,20,(byte)0,20);
		
		switch(i) 
		{
		case 0://等级
				drawNumber(76,game.player.level,30+x+5,y+2,8,0,20,21,11,0,true);
				break;
		case 1://气血
				GameScreen.drawFrame(game.player.hp,game.player.maxHp,30+x,y+2,barWidth,11,20,20);
				break;
		case 2://怒气
				GameScreen.drawFrame(game.player.rage,game.player.maxRage,30+x,y+2,barWidth,11,20,20);
				break;
		case 3://经验
				GameScreen.drawFrame(game.player.exp,game.player.maxExp,35+x,y+2,barWidth,11,20,20);
				break;
		case 4://暴击
				drawNumber(76,game.player.crit,30+x+5,y+2,8,0,20,21,11,0,true);
				break;
		case 5://幸运
				drawNumber(76,game.player.luck,30+x+5,y+2,8,0,20,21,11,0,true);
				break;
		}
		
	}
	//绘制属性行的背景
	public void drawAttributeRow(int x, int y, int i, boolean showButt) 
	{
		// a holds source rectangles in image 87: the attribute bar, the free-points bar and the
		// two attribute labels, picked as a[i+2].
		int a[][]={
			{0,0,164,19},	//属性条
			{0,19,86,19},	//属性加点
			{86,20,38,14}, 	//属性按钮
			{126,20,37,14}, 
		};
		int numWidth=9;		//数字长度
		if(i<2) 
		{
			DrawHelper.drawRegion(87,x,y,a[0],20,(byte)0,11);
			DrawHelper.drawRegion(87,x+10,y+3,a[i+2],20,(byte)0,11);
			if(i==0) 
			{
				// Measures first, then centres. For example, strength 25 has 2 digits, so it is
				// drawn at x+111-2*9/2-9 = x+93.
				int digits=drawNumber(76,game.player.strength,x+80,y+4,numWidth,0,20,21,11,0,false);
				drawNumber(76,game.player.strength,
						x+111-digits*9/2-9,
						y+4,8,0,20,21,11,0,true);
			}
			else
			{
				int digits=drawNumber(76,game.player.agility,x+80,y+4,numWidth,0,20,21,11,0,false);
				drawNumber(76,game.player.agility,
						x+111-digits*9/2-9,
						y+4,8,0,20,21,11,0,true);
			}
			if(showButt) 
			{
				// Uses the pressed image only while markerFlag is set; clearing the flag right
				// after means a press shows for one frame.
				DrawHelper.drawRegion(16, 
						x+140, 
						y+3,
						(markerFlag)?12:0,
						0,
						12,
						14,
						20,(byte)0,11);
				markerFlag=false;
				// The two arrows bob toward each other by 0, 1, 2, 1 and 0 px over a five-tick
				// cycle.
				byte offsets[]={0,1,2,1,0};
				DrawHelper.drawRegion(2,x+65+offsets[GameScreen.animTick%5],y+3,0,0,13,13,20,(byte)0,11);
				DrawHelper.drawRegion(2,x+122+-offsets[GameScreen.animTick%5],y+3,0,0,13,13,20,(byte)1,11);
				
				}
		}else 
		{
			//绘制属性加点
			DrawHelper.drawRegion(87,x,y,a[1],20,(byte)0,11);
			drawNumber(76,remainingPoints,x+62,y+4,8,0,20,21,11,0,true);
		}
	}
	//处理属性加减选点
	public void handleAttributeKey(int key) 
	{
		// Up and down toggle the cursor between strength (0) and agility (1). Confirm spends one
		// point on the selected attribute while points remain and then rebuilds stats; -7 returns
		// to state 23.
		switch(key) 
		{
		case 56:
		case -2:
			menuCursors[1]=(menuCursors[1]+1>1)?0:menuCursors[1]+1;
			break;
		case 50:
		case -1:
			menuCursors[1]=(menuCursors[1]-1<0)?1:menuCursors[1]-1;
			break;
		case 53:
		case -5:
		case -6:
			if(remainingPoints>0) 
			{
				markerFlag=true;
				pointsSpent[menuCursors[1]]++;
				remainingPoints--;
			}
			// Runs even when no points are left.
			applyBonuses();
			break;
		case -7:
			GameScreen.setState((byte)23);
			break;
		}
	}
	//应用加点和装备附加属性
	public void applyBonuses() 
	{
		// Starts from initStats for the current level, then adds spent points, then adds each
		// occupied equipment slot. The inner switches fall through, so quality 3 adds four stats,
		// quality 2 three, 1 two and 0 one. For example, weapon id 23 (kind 2) at quality 1 adds
		// itemTable[23][5] = 4 to crit and itemTable[23][3] = 73 to strength.
		game.player.initStats(game.player.level);	//按等级重置属性
		int equipmentType;
		int tierValue;
		game.player.strength+=pointsSpent[0];
		game.player.agility+=pointsSpent[1];
		for(int i=0;i<equipSlots.length;i++) 
		{
			int id=equipSlots[i][0];											//获取装备编号
			equipmentType=id/10;
			tierValue=equipSlots[i][1];
			// Skips slots with count 0, even though their id and quality bytes may remain.
			if(equipSlots[i][2]>0) 
			{
				switch(equipmentType) 
				{
	            case 0:
	            	switch(tierValue) 
	            	{
	            	case 3:
	            		game.player.maxRage+=itemTable[id][8];		//怒气
	            	case 2:
	            		game.player.luck+=itemTable[id][6];		//幸运
	            	case 1:
	            		game.player.agility+=itemTable[id][4];		//敏捷
	            	case 0:
	            		game.player.maxHp+=itemTable[id][7];			//血量
	            	}      
	                break;
	            case 1:
	            	switch(tierValue) 
	            	{
	            	case 3:
	            		game.player.crit+=itemTable[id][5];		//暴击
	            	case 2:
	            		game.player.maxHp+=itemTable[id][7];			//血量
	            	case 1:
	            		game.player.luck+=itemTable[id][6];		//幸运
	            	case 0:
	            		game.player.maxRage+=itemTable[id][8];		//怒气
	            	}      
					break;
	            case 2:
	            	switch(tierValue) 
	            	{
	            	case 3:
	            		game.player.maxRage+=itemTable[id][8];		//怒气
	            	case 2:
	            		game.player.maxHp+=itemTable[id][7];			//血量
	            	case 1:
	            		game.player.crit+=itemTable[id][5];		//暴击
	            	case 0:
	            		game.player.strength+=itemTable[id][3];	//力量
	            	}      
	    			break;
	            case 3:
	            	switch(tierValue) 
	            	{
	            	case 3:
	            		game.player.maxRage+=itemTable[id][8];		//怒气
	            	case 2:
	            		game.player.luck+=itemTable[id][6];		//幸运
	            	case 1:
	            		game.player.maxHp+=itemTable[id][7];			//血量
	            	case 0:
	            		game.player.agility+=itemTable[id][4];		//敏捷
	            	}      
	                break;
	            case 4:
	            	switch(tierValue) 
	            	{
	            	case 3:
	            		game.player.maxHp+=itemTable[id][7];			//血量
	            	case 2:
	            		game.player.agility+=itemTable[id][4];		//敏捷
	            	case 1:
	            		game.player.crit+=itemTable[id][5];		//暴击
	            	case 0:
	            		game.player.luck+=itemTable[id][6];		//幸运
	            	}      
					break;
				}
			}
 		}
	}
	
	/**
	 * Draws 16 cells, four rows of four, starting at slot scrollOffset*4. A cell's column is the
	 * slot index mod 4, and its row is its offset from the first visible slot divided by 4, at 32
	 * px spacing.
	 */
	public void drawBagPanel(int x,int y) 
	{
		int state=0;//控制背包的显示状态
		drawFrame(x,y);
		drawWindowFrame(x+2,y+2,1);
		for(int listOffset=scrollOffset*visibleCols;listOffset<scrollOffset*visibleCols+16;listOffset++) 
		{
			// state is 0 for empty, 1 for normal and 2 for masked. In state 27 (choosing
			// equipment), items whose kind differs from the chosen slot menuCursors[2] are masked.
			if(bagSlots[listOffset][2]<1)//数量
				state=0;
			else if( GameScreen.currentState==26)//背包界面
				state=1;
			else if(GameScreen.currentState==27)//选择装备界面
				state=(bagSlots[listOffset][0]/10!=menuCursors[2])?2:1; 
			drawItemCell(x+30+listOffset%visibleCols*32, 
					y+50+((listOffset-scrollOffset*visibleCols)/visibleRows)*32,
					22,
					menuCursors[3]==listOffset, 
					bagSlots[listOffset][0],bagSlots[listOffset][2]);
			if(state==2) 		//装备 不是此物品时加蒙版
			{
				int a=3;
				DrawHelper.drawRegion(
						47,
						x+30+listOffset%visibleCols*32, 
						y+50+((listOffset-scrollOffset*visibleCols)/visibleRows)*32,
						a,
						(byte)0,
						22
				);
			}
			// Prints counts only for stacks of two or more.
			if(bagSlots[listOffset][2]>1) 
			{
				drawNumber(81,bagSlots[listOffset][2],x+30+listOffset%visibleCols*32, 
				y+50+((listOffset-scrollOffset*visibleCols)/visibleRows)*32, 
				6,1,20,20,7,0,true);		//装备数量
			}
			if(bagSlots[listOffset][2]>0) 
			{
			}
		}
		// The scroll bar follows the cursor's row (0-9) against the last row, 9.
		drawScrollBar(x+154, y+50-11, menuCursors[3]/visibleCols, maxScroll-1);
		// Shows the selected slot's name in its quality colour.
		if(bagSlots[menuCursors[3]][2]>0) 
		{
			drawItemLabel(x+80+8, y+175-10,bagSlots[menuCursors[3]][0],rarityColors[bagSlots[menuCursors[3]][1]],20);
		}
	}
	//将道具名称绘制为不同颜色
	public void drawItemLabel(int x,int y,int id,int color,int i) 
	{
		// Draws the name twice: first in colour 0, offset by one pixel as a shadow, then in the
		// given colour on top.
		DrawHelper.drawRegion(15,x,y,17,(byte)0,i);
		
		DrawHelper.drawText((byte)4,itemNames[id], 
				x+1, y+6+1,	17, 0, i);
		DrawHelper.drawText((byte)4,itemNames[id], 
				x, y+6,	17, color, i);
		
	}
	//绘制背包的道具格子
	public void drawItemCell(int x,int y,int i,boolean selected,int id,int num) 
	{
		//格子背景    道具所在位置
		DrawHelper.drawRegion(48,x,y,(selected)?((GameScreen.animTick/2)%3)*32:64,0,32,32,3,(byte)0,i);
		// A selected cell cycles through background frames at x 0, 32 and 64, advancing every two
		// ticks; an unselected cell uses x 64. The icon is drawn only for a non-empty slot.
		if(num>0) 
		{
			drawDigit(id,x,y,i);
		}
	}
	/**
	 * Takes ids below 50 from image 59, a 10-wide grid of 20 px icons, and other ids from image 60
	 * after subtracting 50. For example, id 23 is cut at (60, 40).
	 */
	public static void drawDigit(int id,int x,int y,int i) 
	{
		if(id<50) 
		{
			DrawHelper.drawRegion(59,x,y,(id%10)*20,(id/10)*20,20,20,3,(byte)0,i);
		}else
		{
			DrawHelper.drawRegion(60,x,y,((id-50)%10)*20,((id-50)/10)*20,20,20,3,(byte)0,i);
		}
	}
	/**
	 * A 120 px track with 7 px ends and a 13 px thumb leaves 93 px of travel. The thumb sits
	 * 93*currentSlot/maxSlot px below the top end, and exactly at the bottom when currentSlot
	 * equals maxSlot. For example, row 4 of 9 gives 41.
	 */
	public void drawScrollBar(int x,int y,int currentSlot,int maxSlot) 
	{
		byte rect[][]={
			{0,0,9,120},	//滚动条背景 左上为x，y
			{0,120,9,13}
		};
		DrawHelper.drawRegion(53,x,y,rect[0],20,(byte)0,20);	//布局
		int p=7;	//边框高度
		int negativeSpace=rect[0][3]-p*2-rect[1][3];	//滑块可移动的范围
		DrawHelper.drawRegion(53,x,y+p+((currentSlot==maxSlot)?negativeSpace:negativeSpace*currentSlot/maxSlot),rect[1],20,(byte)0,20);
	}
	//处理背包界面按键
	public void handleBagKey(int key) 		//key 仅仅为键盘键值
	{
		// Moves menuCursors[3] over the 40 slots, while cursorStep and scrollOffset keep the
		// cursor's row inside the four-row window. Keys 52, 50, 56 and 54 are digits 4, 2, 8 and
		// 6, for left, up, down and right.
		switch(key) 
		{
		case 52:
		case -3:
			if(menuCursors[3]!=0) 	//可以向左移动。
			{
				// Moving left from the first column goes to the previous row, so the window may
				// need to scroll up.
				if(menuCursors[3]% visibleCols==0) { //光标在行首时向上滚动
					if(cursorStep > 0) 				//如果光标标记步骤大于0
					{
						cursorStep-- ;						//光标标记步骤自减
					}
					else if(scrollOffset >0) 			//如果偏移量大于0，
					{
						cursorStep = 0;	
						scrollOffset--;
					}
				}
				menuCursors[3]-- ;
			}
			break;
		case 50:
		case -1:
			if(menuCursors[3] >visibleCols-1) {
				menuCursors[3]-= 4 ;			//向上移动，
			}
			if(cursorStep > 0) 				//如果光标标记步骤大于0
			{
				cursorStep--;						//光标标记步骤自减
			}
			else if(scrollOffset > 0) 			//如果偏移量大于0，
			{
				cursorStep = 0;	
				scrollOffset--;
			}
			break;
		case 56:
		case -2:
			// Down moves a whole row unless the cursor is already in the last row (slots 36-39).
			if(menuCursors[3] < bagSlots.length - visibleRows)
				menuCursors[3]+= visibleCols;
			// Steps the window row first, then scrolls. For example, with the cursor in visible
			// row 3 and scrollOffset 0, cursorStep stays 3 and scrollOffset becomes 1, so rows 1-4
			// are shown.
			if(cursorStep < visibleRows - 1 )
			{
				cursorStep++ ;										//光标标记步骤自增
			}
			else if(scrollOffset < maxScroll - visibleRows) 		//如果还能向下滚动
			{
				cursorStep = visibleRows - 1;
				scrollOffset++ ;						//道具图标向下滚动一行。
			}
			break;
		case 54:
		case -4:
			// Right stops at slot 39. From the last column it wraps to the next row, scrolling
			// like a down move.
			if(menuCursors[3] < bagSlots.length - 1)	//如果不处于往右边移动的边缘
			{
				if(menuCursors[3]%visibleCols==visibleCols-1)	//如果处于行尾
				{
					if(cursorStep < visibleRows - 1 )
					{
						cursorStep++ ;										//光标标记步骤自增
					}
					else if(scrollOffset < maxScroll - visibleRows) 		//如果还能向下滚动
					{
						cursorStep = visibleRows - 1;
						scrollOffset++ ;						//道具图标向下滚动一行。
					}
				}
				menuCursors[3]++ ;		// 在道具里向右移动。
			}
			break;			
		case 53:
		case -5:
		case -6:
			// Confirm does nothing on an empty slot.
			if(bagSlots[menuCursors[3]][2]<1) return;
			if(GameScreen.currentState==27) 
			{
				// In state 27, confirm equips only items of the chosen slot's kind. The message
				// reads the name before moveItem changes the slot, and the bag view is reset to
				// the first slot because moveItem can shift later items up.
				if((bagSlots[menuCursors[3]][0]/10)==menuCursors[2]) 
				{
					GameScreen.showMenu(new String[]{"你装备了"+itemNames[bagSlots[menuCursors[3]][0]]},(byte)25);
					moveItem(menuCursors[3],bagSlots,equipSlots,menuCursors[2]);
					applyBonuses();//重新计算属性
					scrollOffset=0;
					cursorStep=0;
					menuCursors[3]=0;
				}
			}else 
			{
				// Outside state 27, confirm opens the item action screen.
				GameScreen.setState((byte)29);
			}
			break;	
		case -7:
			scrollOffset=0;
			cursorStep=0;
			GameScreen.setState((byte)23);
			break;
		}
	}
	/**
	 * Draws four action buttons 23 px apart from strips 0, 1, 3 and 4, so cursor values 2 and 3
	 * show strips 3 and 4. menuCursors[5] marks the selected button.
	 */
	public void drawEquipPanel(int x,int y,boolean animate) 
	{
		drawIcon(x,y);
		byte[] panelIndex={0,1,3,4};
		for(int i=0;i<panelIndex.length;i++) 
		{
			drawEquipButton(x+44,y+12+23*i,i==menuCursors[5],panelIndex[i]);
		}
		
	}
	/**
	 * Cuts strip 14*panelIndex from image 18. When selected, it draws arrows 32 px to each side,
	 * the right one mirrored.
	 */
	public void drawEquipButton(int x,int y,boolean selected,int panelIndex) 
	{
		String labels[]={"查看","装备","使用","丢弃","取消"};
		DrawHelper.drawRegion(18,x,y,0,14*panelIndex,26,14,17,(byte)0,10);
		if(selected) 
		{
			DrawHelper.drawRegion(2,x+32,y,24,(byte)1,20);
			DrawHelper.drawRegion(2,x-32,y,20,(byte)0,20);
		}
	}
	//处理道具操作界面的按键
	public void handleEquipKey(int key) 
	{
		// Acts on the bag item under menuCursors[3]: 0 views it (state 28), 1 equips it into the
		// slot for its kind, 2 discards one unit and 3 returns to the bag (state 26). The cursor
		// wraps over 0-3.
		switch(key) 
		{
		case 56:
		case -2:
			if(menuCursors[5] < 3) 
			{
				menuCursors[5]++;
			}
			else 
			{
				menuCursors[5]=0;
			}	
			break;
		case 50:
		case -1:
			if(menuCursors[5] > 0) 
			{
				menuCursors[5]--;
			}
			else 
			{
				menuCursors[5]=3;
			}
			break;
		case 53:
		case -5:
		case -6:
			switch(menuCursors[5]) 
			{
			case 0:
				GameScreen.setState((byte)28);break;
			case 1:
				// Reads the name before moveItem, because afterwards the slot holds either the
				// swapped-out item or the next item.
				GameScreen.showMenu(new String[]{"你装备了"+itemNames[bagSlots[menuCursors[3]][0]]},(byte)26);
				moveItem(menuCursors[3],bagSlots,equipSlots,bagSlots[menuCursors[3]][0]/10);
				applyBonuses();
				scrollOffset=0;
				cursorStep=0;
				menuCursors[3]=0;
				break;
			case 2:
				GameScreen.showMenu(new String[]{"你舍弃了"+itemNames[bagSlots[menuCursors[3]][0]]},(byte)26);
				removeItem(menuCursors[3],bagSlots);
				break;
			case 3:
				GameScreen.setState((byte)26);break;
			}
			break;
		case -7:
			GameScreen.setState((byte)26);
			break;
		}
	}
	/**
	 * For an empty target (count 0), copies all 15 bytes, count included, then removeItem takes
	 * one unit off the source or closes its gap. Otherwise it swaps the two rows byte by byte
	 * through key, so the source slot stays occupied and the bag stays packed.
	 */
	public void moveItem(int currentSlot,byte[][] slots,byte[][] targetSlots,int slotIndex) 
	{
		if(targetSlots[slotIndex][2]==0) 
		{
			for(int i=0;i<15;i++)
			{
				targetSlots[slotIndex][i]=slots[currentSlot][i];
			}
			removeItem(currentSlot,slots);
		}
		else 
		{
			byte[] key=new byte[15];
			for(int i=0;i<15;i++) 
			{
				key[i]=targetSlots[slotIndex][i]; 		//暂存已装备的装备
				targetSlots[slotIndex][i]=slots[currentSlot][i]; 		//新装备放入装备栏
				slots[currentSlot][i]=key[i];			//把已装备的装备放入背包中
			}
		}
	}
	/**
	 * Counts occupied slots from the front and stops at the first empty one, so the result equals
	 * the item count only while the bag is packed.
	 */
	public static byte countItems(byte[][] slots) 
	{
		byte p=0;
		//计算背包中道具的数量
		for(int i=0;i<slots.length;i++) 
		{
			if(slots[i][2]>=1) 
			{
				p++;
			}else break;
		}
		return p;
	}
	//删除道具
	public static void removeItem(int currentSlot,byte[][] slots) 
	{
		//道具删除函数
		byte itemCount=countItems(slots);
		// A stack loses one unit; a single item is removed by moving each later slot up one place.
		// When the bag is full the last slot is then cleared. Otherwise the loop runs one step
		// further and copies the first empty slot into the last occupied position. For example,
		// with 5 items, removing slot 2 moves slots 3, 4 and 5 to 2, 3 and 4, and slot 4 becomes
		// empty.
		if(itemCount<1) return; //如果背包里没有道具则直接返回
		if(slots[currentSlot][2]>1) 
		{
			slots[currentSlot][2]-- ;	//减小道具数量
		}else 
		{
			if(itemCount==slots.length) 
			{
				for(int i=currentSlot;i<itemCount-1;i++) 
				{
					for(int a=0;a<15;a++) 
					{
						slots[i][a]=slots[i+1][a];//后面的道具前移，填补缺位
					}
				}
				slots[itemCount-1][2]=0;
			}
			else
			{
			try{
			for(int i=currentSlot;i<itemCount;i++) 
			{
				for(int a=0;a<15;a++) 
				{
					slots[i][a]=slots[i+1][a];//后面的道具前移，填补缺位
				}
			}}catch(Exception e) 
			{
				System.out.println("i:");
			}
			}
		}
	}
	//按字数拆分字幕
	public static String[] splitText(String text,int limit) 
	{
		// Cuts text into pieces of limit characters, with a shorter last piece; for example,
		// "abcdefghij" with limit 4 gives "abcd", "efgh" and "ij". Empty text gives an empty
		// array. limit must be at least 1: with 0, nothing is removed from text and the loop does
		// not end.
		String[] rows=null;		
		Vector lines=new Vector();
		int i=0;
		while(!text.equals("")) 
		{
			if(text.length()>limit) 
			{
				lines.addElement(text.substring(0,limit));
				text=text.substring(limit);
			}
			else
			{
				lines.addElement(text);
				text="";
			}		
		}
		rows=new String[lines.size()];
		while(i<lines.size()) 
		{
			rows[i]=(String) lines.elementAt(i);
			i++;
		}
		return rows;
	}
	//绘制自动换行的字幕
	public void drawWrappedText(int x,int y,String text,int margin) 
	{
		int s=GameScreen.smallFont.charWidth('字');
		int w=GameScreen.smallFont.getHeight();
		String[] rows=null;
		// Characters per row on a 176-px-wide screen, after a margin on each side, using the
		// width of one CJK character.
		int limit=(176-margin*2)/s;	//除去两边的边距
		//字符文本换行
		rows=splitText(text,limit);
		// w is the font height, so rows are w+3 px apart. For example, margin 10 and 12 px
		// characters give (176-20)/12 = 13 characters per row.
		for(int i=0;i<rows.length;i++) 
		{
			DrawHelper.drawText((byte)4,rows[i],x+margin,y+(w+3)*i,20,0,30);	//黑色边框
			DrawHelper.drawText((byte)4,rows[i],x+margin+1,y+(w+3)*i+1,20,0xFFFFFF,30);	//画两次，防止黑字
		}
	}
	/**
	 * Shows the bag item under menuCursors[3]: its name, the stat icons for its quality and its
	 * wrapped description.
	 */
	public void drawItemDetail(int x,int y,int a) 
	{
		drawFrame(x,y);
		//道具名称
		drawItemLabel(x+80+8,y+10,bagSlots[menuCursors[3]][0],rarityColors[bagSlots[menuCursors[3]][1]],20);
		//属性图标
		drawItemStats(x+15+15,y+45+15,bagSlots[menuCursors[3]][0],bagSlots[menuCursors[3]][1]);
		//道具描述
		drawWrappedText(x, y+125, itemDescriptions[bagSlots[menuCursors[3]][0]], 10);
	}
	//绘制道具属性（图标）
	public void drawItemStats(int x,int y,int id,int quality)
	{
		 // The kind in column 9 picks the statIndexTable row, and each icon shows the itemTable
		 // value in that row's column.
		 short i=itemTable[id][9];	//获取道具种类
				 // Same fallthrough as applyBonuses: higher quality draws its own row plus every
				 // lower row. For example, qualityPurple draws rows at y+40, y+20 and y.
				 switch(quality) 
				 {
	             case qualityYellow://黄色
	             	drawIconSprite(x,y+60,statIndexTable[i][3],itemTable[id][statIndexTable[i][3]]); 	//绘制图标
	             case qualityPurple://紫色
		            drawIconSprite(x,y+40,statIndexTable[i][2],itemTable[id][statIndexTable[i][2]]); 
	             case qualityGreen://绿色
		            drawIconSprite(x,y+20,statIndexTable[i][1],itemTable[id][statIndexTable[i][1]]); 
	             case qualityWhite://白色
		            drawIconSprite(x,y,statIndexTable[i][0],itemTable[id][statIndexTable[i][0]]);
	                 break;
				 }      
	}
	
	/**
	 * Draws the five equipment slots 28 px apart, each as a cell plus a name button. Empty slots
	 * show no name because drawLabel is false for count 0. Stat icons appear only when the
	 * selected slot is occupied.
	 */
	public void drawEquipScreen(int x, int y) 
	{
		drawFrame(x,y);
		drawWindowFrame(x+2,y+2,2);
		DrawHelper.drawRegion(34,x+5,y+35,20,(byte)0,10);
		String equipSlotLabels[]={"头 部","项 链","武 器","衣 服","鞋 子"};
		DrawHelper.drawText((byte)4,equipSlotLabels[menuCursors[2]],x +135, y +9,	//字幕
				17, 0xFFFFFF, 10);
		int px=90+2;						//装备字幕的起始点
		for(int i = 0; i <5; i++) 
		{
			drawItemCell(x+px,y+40+i*28,22,menuCursors[2]==i,equipSlots[i][0],equipSlots[i][2]);
			drawButton(x+px+15,y+30+i*28,60,22,itemNames[equipSlots[i][0]],menuCursors[2]==i,rarityColors[equipSlots[i][1]],equipSlots[i][2]>0);
		}
		if(equipSlots[menuCursors[2]][2]>0) 
		{
			drawSlotIcons(x+20, y+175+20,equipSlots[menuCursors[2]][0],equipSlots[menuCursors[2]][1]);
		}
	}
	//绘制角色道具属性
	public void drawSlotIcons(int x,int y,int id,int quality) 
	{
		// Uses the same fallthrough as drawItemStats, but lays the icons out in a row 40 px apart,
		// so quality 3 spans x to x+120.
		short i=itemTable[id][9];
				 switch(quality) 
				 {
	             case qualityYellow:
		            drawIconSprite(x+120,y,statIndexTable[i][3],itemTable[id][statIndexTable[i][3]]);
	             case qualityPurple:
		            drawIconSprite(x+80,y,statIndexTable[i][2],itemTable[id][statIndexTable[i][2]]);
	             case qualityGreen:
		            drawIconSprite(x+40,y,statIndexTable[i][1],itemTable[id][statIndexTable[i][1]]);
	             case qualityWhite:
		            drawIconSprite(x,y,statIndexTable[i][0],itemTable[id][statIndexTable[i][0]]);
	                break;
				 }  
	}
	/**
	 * Cuts the icon at (attrIndex-3)*11, so itemTable columns 3 to 8 map to icons 0 to 5; column
	 * 7, for example, is cut at x 44. The value is drawn 13 px to the right.
	 */
	public void drawIconSprite(int x,int y,int attrIndex,int value) 
	{
		DrawHelper.drawRegion(35,x,y,(attrIndex-3)*11,0,11,12,36,(byte)0,10);
		drawNumber(79,value,x+13,y-1,5,1,36,10,8,8,true);
	}

	/**
	 * A selected button gets three layered rects (fill, outline, inset fill); an unselected one
	 * gets two fills. The label is centred at x+width/2, and only when drawLabel is true.
	 */
	public void drawButton(int x,int y,int width,int height,String content,boolean showContent,int textColor,boolean drawLabel) 
	{
		if(showContent) 
		{
			DrawHelper.drawRect((byte)1,	
			x,      
			y, 
			width, 
			height, 
			true,
			20,
			0xaedcfe,
			11);
			DrawHelper.drawRect((byte)1,	
			x+1,      
			y+1, 
			width-3,
			height-3, 
			false,
			20,
			0x1669fca,
			11);
			DrawHelper.drawRect((byte)1,	
			x+2,      
			y+2, 
			width-4,
			height-4, 
			true,
			20,
			0xaedcfe,
			11);
		}else
		{
			DrawHelper.drawRect((byte)1,
					x,      
					y, 
					width, 
					height, 
					true,
					20,
					0x296cad,
					11);
			DrawHelper.drawRect((byte)1,
					x+1,      
					y+1, 
					width-2,
					height-2, 
					true,
					20,
					0x11a2f72,
					11);
		}
		if(drawLabel) 
		{
			DrawHelper.drawText((byte)4, 
			content, 	
			x+width/2, 
			y+2,
			17, 
			textColor, 
			12);
		}
	}
	
	//处理按键
	public void handleItemKey(int key) 
	{
		// On the equipment screen, up and down wrap menuCursors[2] over the five slots. Confirm
		// opens state 27, where the bag shows and equips only items of that slot's kind.
		switch(key) 
		{
		case 56:
		case -2:
			menuCursors[2]=(menuCursors[2]+1>4)?0:menuCursors[2]+1;
			break;
		case 50:
		case -1:
			menuCursors[2]=(menuCursors[2]-1<0)?4:menuCursors[2]-1;
			break;
		case -7:
			GameScreen.setState((byte)23);
			break;
		case 53:
		case -5:
		case -6:
			GameScreen.setState((byte)27);
			break;
		}
	}
	//绘制角色任务列表
	public void drawTaskList(int x,int y,int taskId) 
	{
		// Gets lines from director.wrapTaskText, 8 characters per row, and draws them 22 px apart.
		// Lines that contain either heading text are drawn in 0xa70009 and the rest in white.
		drawFrame(x,y);
		Vector lines=game.director.wrapTaskText(taskId, 8);
		int i=0;
		for(i=0;i<lines.size();i++) 
		{
			//绘制字幕
			String s=(String)lines.elementAt(i);
			DrawHelper.drawText((byte)4,s,x+10,y+15+i*22,//字幕
					20, (s.indexOf("任务描述")==-1&&s.indexOf("任务完成情况")==-1)?0xFFFFFF:0xa70009,20);
		}
	}
	//在屏幕上显示多行字幕
		public static void drawTextLines(int x,int y,String text,int color) 
		{
			// Draws rows of 8 characters, 20 px apart.
			String rows[]=splitText(text,8);
			int i=0;
			while(i<rows.length)
			{
				DrawHelper.drawText((byte)4,rows[i],x,y+i*20,	//字幕
						20, color, 20);	//字幕位置
				i++;
			}
		}
	//菜单设置==========================   
	public void drawSettings(int px,int py) 
	{
		// Places the four options in a 2x2 grid: option i sits in column i%2 (86 px apart) and row
		// i/2 (27 px apart). Each box shows a 7 or 9 marker when hotkeys binds that key to it.
		drawFrame(px,py);
		drawWindowFrame(px+2,py+2,4);
		for(int i=0;i<4;i++)
		{
			drawSlotFrame(px+10+(i%2)*86,py+25+(i/2)*27,i,menuCursors[8]==i,hotkeys[0]==i,hotkeys[1]==i);
		}
		DrawHelper.drawText((byte)4,"按7/9键设置",px+80+8,py+175,	//字幕
				17, 0xFFEA5F, 11);
		
		handleSettingSelect(px+30,py+155,menuCursors[8]);
	}
	//演示所选设置的动画	
	public void handleSettingSelect(int x,int y,int settingMode) 
	{
		// On the first frame after cursorStep is reset, places the demo character and starts it at
		// step 0 in the animation state for the option (12, 13, 11 or 20). Setting cursorStep to 1
		// stops later frames from restarting it. Every frame then updates the character, updates
		// and draws the menu animations, and draws the character last.
		switch(settingMode) 
		{
		case 0:
			//设置演示角色的位置和动画
			if(cursorStep==0) 
			{
				renderer.x=x;
				renderer.y=y;
				renderer.nextState=12;
				renderer.state=12;
				renderer.animStep=0;
				cursorStep++ ;
			}
			break;
		case 1:
			if(cursorStep==0) 
			{
				renderer.x=x;
				renderer.y=y;
				renderer.nextState=13;
				renderer.state=13;
				renderer.animStep=0;
				cursorStep++ ;
			}
			break;
		case 2:
			if(cursorStep==0) 
			{
				renderer.x=x;
				renderer.y=y;
				renderer.nextState=11;
				renderer.state=11;
				renderer.animStep=0;
				cursorStep++ ;
			}
			break;
		case 3:
			if(cursorStep==0) 
			{
				renderer.x=x;
				renderer.y=y;
				renderer.nextState=20;
				renderer.state=20;
				renderer.animStep=0;
				cursorStep++ ;
			}
			break;
		}
		renderer.update();
		updateAnimations(animations);
		drawAnimations(animations);
		renderer.draw();
	}
	//添加菜单动画
	public static void addAnimation(int px,int py,int type,boolean flip,
		int pIncX,int pIncY,int pFrame,int endFrame,int anTick,Vector list) 
	{
		// Packs the arguments into an int[9] in the layout of animations, storing flip as -1 and
		// no flip as 1, and appends the array to animations.
		int[] a=new int[9];
		a[0]=px;
		a[1]=py;
		a[2]=type;
		a[3]=flip?-1:1;
		a[4]=pIncX;
		a[5]=pIncY;
		a[6]=pFrame;
		a[7]=endFrame;
		a[8]=anTick;
		animations.addElement(a);
	}
	/**
	 * Walks the list backwards so that removing element i does not skip the next one. Type 52
	 * moves by its step each tick and is removed after 45 ticks. Type 53 moves by a per-frame
	 * offset chosen by its counter a[8], using the mirrored offsets when flipped, and sets its two
	 * frame values. drawAnimations advances a[8] for type 53, and handleSettingSelect calls it
	 * after this method.
	 */
	public void updateAnimations(Vector list) 
	{
		for(int i=list.size()-1;i >=0;i--) 
		{
			int[] a=(int[])list.elementAt(i);
			int flip=(a[3]==-1)?1:0;
			switch(a[2]) 
			{
			case 52:				//飞行体的效果
				a[0]+=a[4];
				a[1]+=a[5];
				a[8]++;				//动画执行次数
				if(a[8]==45) 		//执行45次后移除
				{
					list.removeElementAt(i);
					continue;
				}
				break;
			case 53:		//动画
				byte[] yOffsets={0,20,20,0};	//每帧的y轴偏移
				byte[] xOffsets1={0,20,12,13};		//不翻转时每帧的x轴偏移
				byte []xOffsets2={0,-30,-20,-2};
				byte[] xOffsets=(flip!=0)?xOffsets2:xOffsets1;//翻转时每帧的x轴偏移
				switch(a[8]) 
				{
				case 0:				//第一帧动画
	            		a[6]=45;
	            		a[7]=64;
	                    break;
	            case 1:				//第二帧动画
		            	a[6]=47;
		            	a[7]=0x7b;
		                break;
	            case 2:				//第三帧动画
		           	 	a[6]=48;
		           	 	a[7]=-0x50;
		                break;
	            	case 3:				//第四帧动画
		            	a[6]=38;
		            	a[7]=-0x4c;
		                break;
				}
				// a[8] stays within 0-3 here because drawAnimations removes the element once it
				// reaches 4.
				a[0]+=xOffsets[a[8]];	//按当前帧移动x
				a[1]+=yOffsets[a[8]];	//按当前帧移动y
				break;
			}
		}
	}
	//绘制菜单动画
	public void drawAnimations(Vector list) 
	{
		// Draws type 52 from image 45, mirrored when flipped. Type 53 draws trail frame a[8], then
		// advances a[8] and removes the element after its fourth frame.
		String function=null;
		Object texture=null;
		byte color=0;
		for(int i=list.size()-1;i>=0;i--) 
		{
			int a[]=(int[])list.elementAt(i);
			boolean flipAnim=a[3]==-1;
			switch(a[2]) 
			{
			case 52:					//飞行体
				DrawHelper.drawRegion(45, a[0],
				a[1],
				36, (flipAnim==false)?(byte)0:(byte)1, 
				22);
				break;
			case 53:
				byte[] frames={0,1,2,3};
				game.drawEffectTrail(a[0],
						a[1],
						frames[a[8]],
						flipAnim,
						22);
				a[8]++;
				if(a[8]==frames.length) 		//播放完所有帧后移除
				{
					list.removeElementAt(i);
				}
				break;
			}
		}
	}
	//键盘快捷键部分========================================================
	public void drawSlotFrame(int x,int y,int i,boolean showButt,boolean key7,boolean key9) 
	{
		// Draws the same box as drawButton at 75x22, with the option label from strip 14*i of
		// image 105. The key marker is cut at x 0 for key 7 or x 8 for key 9.
		int width=75;
		int height=22;
		//绘制按钮边框
		if(showButt) 
		{
			DrawHelper.drawRect((byte)1,	
			x,      
			y, 
			width, 
			height, 
			true,
			20,
			0xaedcfe,
			11);
			DrawHelper.drawRect((byte)1,	
			x+1,      
			y+1, 
			width-3,
			height-3, 
			false,
			20,
			0x1669fca,
			11);
			DrawHelper.drawRect((byte)1,	
			x+2,      
			y+2, 
			width-4,
			height-4, 
			true,
			20,
			0xaedcfe,
			11);
		}else
		{
			DrawHelper.drawRect((byte)1,
					x,      
					y, 
					width, 
					height, 
					true,
					20,
					0x296cad,
					11);
			DrawHelper.drawRect((byte)1,
				x+1,      
				y+1, 
				width-2,
				height-2, 
				true,
				20,
				0x11a2f72,
				11);
		}
		DrawHelper.drawRegion(105,x+2+1,y+4,0,14*i,56,14,20,(byte)0,12);
		if(key7) 
		{
			DrawHelper.drawRegion(63,	
					x+2+1+56+1, 
					y+4+2, 
					0, 
					0, 
					9, 
					13, 
					20,
					(byte)0,
					12);
		}else if(key9)
		{
			DrawHelper.drawRegion(63,	
					x+2+1+56+1, 
					y+4+2, 
					8, 
					0, 
					9, 
					13, 
					20,
					(byte)0,
					12);
		}
	}
	//处理键盘设置
	public void handleHotkeyKey(int key) 
	{
		// Left and right wrap over 0-3; down moves from the top row to the bottom row, and up does
		// the reverse. Each cursor move resets cursorStep, so the demo restarts for the new
		// option.
		switch(key) 
		{
		case 52:
		case -3:
			cursorStep=0;
			if(menuCursors[8]>0) 
			{
				menuCursors[8]--;
			}else 
			{
				menuCursors[8]=3;
			}
			break;
		case 54:
		case -4:
			cursorStep=0;
			if(menuCursors[8]<3) 
			{
				menuCursors[8]++;
			}else 
			{
				menuCursors[8]=0;
			}
			break;
		case 56:
		case -2:
			cursorStep=0;
			if(menuCursors[8]<2) 
			{
				menuCursors[8]+=2;
			}
			break;
		case 50:
		case -1:
			cursorStep=0;
			if(menuCursors[8]>1) 
			{
				menuCursors[8]-=2;
			}
			break;
		case 55:
			// Binding key 7 to the option already on key 9 moves key 7's old option to key 9. For
			// example, hotkeys {0,1} with the cursor on 1 becomes {1,0}.
			if(hotkeys[1]==menuCursors[8]) 
			{
				hotkeys[1]=hotkeys[0];
			}
			hotkeys[0]=(byte) menuCursors[8];
			break;
		case 57:
			if(hotkeys[0]==menuCursors[8]) 
			{
				hotkeys[0]=hotkeys[1];
			}
			hotkeys[1]=(byte) menuCursors[8];
			break;
		case -7:
			// Clears both the menu animations and the game's effect queue before returning to
			// state 23.
			animations.removeAllElements();
			game.effectQueue.removeAllElements();
			GameScreen.setState((byte)23);
			break;
		
		}
	}
	//删除装备
	public void addItemToBag() 
	{
		// Clears the selected equipment slot's count, keeping its id and quality bytes, then
		// returns the item to the bag. It goes first into a stack with the same id and quality,
		// and otherwise into the first free slot. Items with id 0 never match a stack, and when
		// the bag is full the item is not stored.
		equipSlots[menuCursors[2]][2]=0;
		byte slotCount=countItems(bagSlots);		//统计背包
		
		for(int i=0;i<slotCount;i++) 
		{
			if(bagSlots[i][0]>0) //id
			 {
				 if(bagSlots[i][0]==equipSlots[menuCursors[2]][0]) 
				 {
					 if(bagSlots[i][1]==equipSlots[menuCursors[2]][1]) 
					 {
						 bagSlots[i][2]++ ;
						 return ;
					 }
				 }
			 }
		}
		if(slotCount!=bagSlots.length) 	//如果不满
		{
			bagSlots[slotCount][0]=equipSlots[menuCursors[2]][0];
			bagSlots[slotCount][1]=equipSlots[menuCursors[2]][1];
			bagSlots[slotCount][2]=1 ;
		}
		
	}
	
	//绘制存档界面
	public void drawSaveScreen(int x,int y,int color) 
	{
		// Draws four slot buttons 40 px apart. The side panel shows the selected slot's saved time
		// and level, or "空" when its month byte is 0. Years below 10 get a leading zero.
		drawFrame(x,y);
		drawWindowFrame(x+2,y+2,5);
		String saveLabels[]={"存档1","存档2","存档3","存档4"};
		for(int i = 0; i < saveLabels.length; i++) 
		{
			drawButton(x+12,y+30+i*40,52,25,saveLabels[i], menuCursors[6]==i, 0x000000, true);
		}
		String times[]={"存档于",
		((saveSlots[menuCursors[6]][0])<10?"0":"")+(saveSlots[menuCursors[6]][0])+"年"+saveSlots[menuCursors[6]][1]+"月",
		saveSlots[menuCursors[6]][2]+"日"+saveSlots[menuCursors[6]][3]+"时",
		saveSlots[menuCursors[6]][4]+"分",
		"等级:"+saveSlots[menuCursors[6]][6]};
		drawButton(x+70+8,y+30,82,145,"", false, 0x000000, true);
		if(saveSlots[menuCursors[6]][1]!=0) 
		{
			for(int p=0;p<times.length;p++) 
			{
				drawTextLine(x+70+8+10,y+50+p*20,times[p],color+2);
			}
		}
		else
		{
			drawTextLine(x+70+40+8,y+50,"空",color+2);
		}
	}
	
	/**
	 * "空" is compared by reference, which matches because identical string literals are interned.
	 * It is anchored with 17, while other lines use 20.
	 */
	public void drawTextLine(int px,int py,String text,int color) 
	{
		DrawHelper.drawText((byte)4,text,	//字幕
				px, py+1,	//字幕位置
				(text=="空")?17:20	, 0x000000, color+1);
	}
	//处理存档界面的按键
	public void handleSaveKey(int key) 
	{
		// Up and down wrap menuCursors[6] over 0-3, and -7 returns to the previous state.
		switch(key) {
		case 56:
		case -2:
			if(menuCursors[6] < 3) {
				menuCursors[6]++;
			}
			else {
				menuCursors[6]=0;
			}	
			break;
		case 50:
		case -1:
			if(menuCursors[6] > 0) {
				menuCursors[6]--;
			}
			else 
			{
				menuCursors[6]=3;
			}
			break;
		case -7:
			GameScreen.setState(GameScreen.previousState);
			break;
		case 53:
		case -5:
		case -6:
			// State 31 loads and starts the game, and any other state saves. Loading an empty slot
			// resets the game data; a slot that fails to load starts nothing.
			if(GameScreen.currentState==31) 
			{
				if(!loadGame(menuCursors[6],true)) break;
				if(saveSlots[menuCursors[6]][1]==0) 
				{
					game.director.resetGameData();
				}
				GameScreen.setState((byte)1);
				
			}else
			{
				saveGame(menuCursors[6]);
			}
			break;
		}
	}
	/**
	 * On failure the error is printed and recordStore keeps its previous value.
	 */
	private void openRecordStore() 
	{
		try
		{
			recordStore=RecordStore.openRecordStore("kbz",true);
		}catch(Exception e) 
		{ 
			e.printStackTrace();
		}	
	}
	/**
	 * Fills the slot's 7-byte header from the current time and level. It then writes, in order:
	 * the header, scriptDone, every taskRows value as a short, level, the 40 bag rows, the 5
	 * equipment rows, mapIndex, then exp, remainingPoints, both pointsSpent, hp, rage and the two
	 * flags as ints. loadGame reads the same order, so the two must change together.
	 */
	public void saveGame(int fileNumber) 
	{
		openRecordStore();
		ByteArrayOutputStream byteOutput=null;
		DataOutputStream dataOutput=null;
		calendar=Calendar.getInstance();
		int i=0;
		int p=0;
		try
		{
			byteOutput=new ByteArrayOutputStream();
			dataOutput=new DataOutputStream(byteOutput);
			// Keeps two digits of the year so it fits in a byte.
			saveSlots[fileNumber][0]=(byte)(calendar.get(Calendar.YEAR)%100);
			// Calendar.MONTH counts from 0, so adding 1 gives 1-12, and a saved slot never has
			// month 0.
			saveSlots[fileNumber][1]=(byte)(calendar.get(Calendar.MONTH)+1);
			saveSlots[fileNumber][2]=(byte)(calendar.get(Calendar.DATE));
			saveSlots[fileNumber][3]=(byte)(calendar.get(Calendar.HOUR_OF_DAY));
			saveSlots[fileNumber][4]=(byte)(calendar.get(Calendar.MINUTE));
			saveSlots[fileNumber][5]=(byte)(calendar.get(Calendar.SECOND));
			saveSlots[fileNumber][6]=(byte)(game.player.level);
			dataOutput.write(saveSlots[fileNumber]);
			dataOutput.write(game.scriptDone); //场景任务完成状态
			for(i=0;i<TaskData.taskRows.length;i++) 
			{
				for(p=0;p<TaskData.taskRows[0].length;p++) 
				{
					dataOutput.writeShort(TaskData.taskRows[i][p]);
				}
				
			}
			dataOutput.writeInt(game.player.level);
			for(i=0;i<bagSlots.length;i++)
			{
				dataOutput.write(bagSlots[i]);
			}
			for(i=0;i<equipSlots.length;i++)
			{
				dataOutput.write(equipSlots[i]);
			}
			dataOutput.writeByte(game.mapIndex);
			dataOutput.writeInt(game.player.exp);
			dataOutput.writeInt(remainingPoints);
			dataOutput.writeInt(pointsSpent[0]);
			dataOutput.writeInt(pointsSpent[1]);
			dataOutput.writeInt(game.player.hp);
			dataOutput.writeInt(game.player.rage);
			dataOutput.writeInt(game.hasTalked?1:0);
			dataOutput.writeInt(game.hasKey?1:0);
			byte data[]=byteOutput.toByteArray();
			byteOutput.close();
			dataOutput.close();
			//写入第fileNumber+1条记录，如果不存在则添加
			try
			{
				// Record ids start at 1, so slot n is record n+1.
				recordStore.setRecord(fileNumber+1,data,0,data.length);
			}
			catch(Exception e) 
			{	
				// When the record does not exist yet, four records are added; in a new store they
				// get ids 1 to 4, all holding this save.
				recordStore.addRecord(data,0,data.length);
				recordStore.addRecord(data,0,data.length);
				recordStore.addRecord(data,0,data.length);
				recordStore.addRecord(data,0,data.length);
			}
			recordStore.closeRecordStore();
		}catch (Exception e) 
		{
			e.printStackTrace();
			try{recordStore.closeRecordStore();}catch(Exception e1){}
		}
	}
	/**
	 * On an empty store, creates four 5-byte zero records and returns true without reading
	 * anything. Otherwise it reads the slot's header; with loadAll false, or for an empty slot, it
	 * stops there, which is enough for the save list. A full load reads the fields in saveGame's
	 * order. Any exception makes it return false.
	 */
	public boolean loadGame(int slotNumber,boolean loadAll) 
	{
		openRecordStore();
		ByteArrayInputStream byteInput;
		DataInputStream dataInput;
		byte data[];
		try
		{
			if(recordStore.getNumRecords()<1) 
			{
				byte data1[]={0,0,0,0,0};
				recordStore.addRecord(data1,0,data1.length);
				recordStore.addRecord(data1,0,data1.length);
				recordStore.addRecord(data1,0,data1.length);
				recordStore.addRecord(data1,0,data1.length);
				System.out.println("getNumRecords()="+recordStore.getNumRecords());
				recordStore.closeRecordStore();
				return true;
			}
		}catch (Exception e) 
		{
			try
			{
			recordStore.closeRecordStore();}
			catch(RecordStoreException e1) {}
			return false;
		}
		try 
		{
			data=recordStore.getRecord(slotNumber+1);
			byteInput=new ByteArrayInputStream(data);
			dataInput=new DataInputStream(byteInput);
			dataInput.read(saveSlots[slotNumber]);
			if(loadAll) 
			{
					// Month 0 means the slot was never saved, so nothing past the header is read.
					if(saveSlots[slotNumber][1]==0) 
					{
						byteInput.close();
						dataInput.close();
						recordStore.closeRecordStore();
						return true;
					}
					int i=0;
					int p=0;
					dataInput.read(game.scriptDone);
					
					for(i=0;i<TaskData.taskRows.length;i++) 
					{
						for(p=0;p<TaskData.taskRows[0].length;p++) 
						{
							TaskData.taskRows[i][p]=dataInput.readShort();
						}
					}
					game.player.level=dataInput.readInt();
					for(i=0;i<bagSlots.length;i++) 
					{
						dataInput.read(bagSlots[i]);
					}
					for(i=0;i<equipSlots.length;i++) 
					{
						dataInput.read(equipSlots[i]);
					}
					game.mapIndex=dataInput.readByte();
					game.player.exp=dataInput.readInt();
					remainingPoints=dataInput.readInt();
					pointsSpent[0]=dataInput.readInt();
					pointsSpent[1]=dataInput.readInt();
					game.player.hp=dataInput.readInt();
					game.player.rage=dataInput.readInt();
					game.hasTalked=(dataInput.readInt()==1)?true:false;
					game.hasKey=(dataInput.readInt()==1)?true:false;
					System.out.println("read db");
					// Resumes the script at the first step that is not done; scriptStep stays
					// unchanged when every byte is nonzero.
					for(i=0;i<game.scriptDone.length;i++) 
					{
						if(game.scriptDone[i]==0) 
						{
							game.scriptStep=i;
							break;
						}
					}
			}
			byteInput.close();
			dataInput.close();
			recordStore.closeRecordStore();
			return true;
		}catch (Exception e) 
		{
			e.printStackTrace();
			try{recordStore.closeRecordStore();}catch(Exception e1){}
		}
		return false;
	}
	/**
	 * Adds one to the count and then sets id and quality, so an empty slot gets count 1. A slot
	 * holding a different item keeps its count, plus one, under the new id.
	 */
	public static void setItem(int slot,byte slots[][],byte id,byte quality) 
	{
		slots[slot][2]++;
		slots[slot][0]=id;
		slots[slot][1]=quality;
	}
	//绘制带三层底色的标签
	public static void drawBadge
	(
		int x,
		int y,
		int width,
		int height,
		int screen,
		boolean part1,
		String label,
		int textColor
	) 
	{
		// Draws three full-width fills, each 1 px further in at top and bottom (dark red, orange,
		// pale yellow), with the label centred on top.
		DrawHelper.drawRect((byte)1, x, y, width,      
		height, 
		true,20,
		0x690000,screen);
		DrawHelper.drawRect((byte)1, x, y + 1, width,      
		height-2, 
		true,20,
		0xff6c00,screen);
		DrawHelper.drawRect((byte)1, x, y + 2, width,      
		height-4, 
		true,20,
		0xffe89e,screen);   
		DrawHelper.drawText( 
			(byte)4,
			label,	//字幕
			x+width/2+1,
			y +3-4,
			17,
			textColor,
			screen
		 );		
	}
	/////////////////////系统提示对话框
	public void drawMessage(int x,int y,int id,int type) 
	{
		// Builds a one-line message. For types 0-2, id is an item id; for type 3 it is a task
		// index; for types 5 and 6 it is an amount. The line is drawn 50 px below the map scroll
		// position.
		String[] text=new String[1];
		switch(type) 
		{
		case 0:
			//系统提示装备道具
			text[0]="已装备"+itemNames[id];
			break;
		case 1:
			//系统提示抛弃道具
			text[0]="已舍弃"+itemNames[id];
			break;
		case 2:
			//系统提示分解道具
			text[0]="已分解"+itemNames[id];
			break;
		case 3:
			//系统提示打开任务，任务 id
			text[0]="开启任务:"+game.director.taskInfo[id][0];
			break;
		case 4:
			//系统提示任务完成
			text[0]="任务完成";
			break;
		case 5:
			//系统提示得到经验
			text[0]="得到经验"+id;
			break;
		case 6:
			//系统提示得到金钱
			text[0]="得到金钱"+id;
			break;
		default:
			break;
		}
		GameScreen.drawMenuItems(
				TileMap.scrollX,
				TileMap.scrollY+50,
				240,
				26,
				text,
				20);
	}
}
