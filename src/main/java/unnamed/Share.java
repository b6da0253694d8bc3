/*
 * Loads game tuning values, screen positions, tip texts and item, assembly and crafting tables
 * from bundled resources into static fields. It also reads three save-slot headers and a table of
 * fee flags from record stores, and builds the shared sprite sheet lazily on first request.
 * Parsing helpers pull names, arguments and options out of instruction text shaped like
 * a.b(c,d)[e,f]. load() must run before any fee method, because it creates the fee table those
 * methods use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 值得共享的东西：常量、变量、函数
 */
public final class Share 
{

	// 存档，共3个
	public static final SaveRecord[] shares = new SaveRecord[3];
	
//<editor-fold defaultstate="collapsed" desc="config_game.str">	
	// 双击按键
	public static int doubleTapKey;
	
// 通用

	// 扭曲延迟
	public static int bendDelay;
	
	// 白天时间
	public static int dayTime;
	
	// 晚上时间
	public static int nightTime;
	
// 地图场景
	
	// 镜头跟随速度
	public static int cameraFollowSpeed;
	
	// 屏幕黑边颜色
	public static int screenBorderColor;
	
	// 屏幕黑边渐变速度
	public static int screenBorderFadeSpeed;
	
// 面板
	
	// 背景颜色
	public static int panelBackgroundColor;

// 容器
	
	// 背景颜色
	public static int containerBackgroundColor;

// 系统框
	
	// 最小上下边距
	public static int systemBoxMinVerticalMargin;
	
	// 最小左右边距
	public static int systemBoxMinHorizontalMargin;
	
	// 最大上下边距
	public static int systemBoxMaxVerticalMargin;
	
	// 最大左右边距
	public static int systemBoxMaxHorizontalMargin;
	
	// 背景颜色
	public static int systemBoxBackgroundColor;

// 对话框
	
	// 背景颜色
	public static int dialogBackgroundColor;

	// 文字行间距
	public static int dialogLineSpacing;
	
	// 文字滚动速度
	public static int dialogScrollSpeed;

// 主角
	
	// 行走速度
	public static int heroWalkSpeed;
	
	// 跑步速度
	public static int heroRunSpeed;
	
	// 推重物移动速度
	public static int heroPushSpeed;
	
	// 举东西移动速度
	public static int heroCarrySpeed;

	// 主角自动绕路距离
	public static int heroAutoDetourDistance;
	
// 石头
	
	// 主角扔出去时的石头飞行速度
	public static int thrownRockSpeed;
	
// NPC
	
	// NPC数量
	public static int npcCount;
	
	// NPC 最小移动距离
	public static int npcMinMoveDistance;
	
	// NPC 最大移动距离
	public static int npcMaxMoveDistance;
	
	// NPC最短站立时间
	public static int npcMinStandTime;
	
	// NPC最长站立时间
	public static int npcMaxStandTime;
	
// 鸟

	// 飞行速度
	public static int birdFlySpeed;
	
// 松鼠
	
	// 逃跑速度
	public static int squirrelFleeSpeed;
	
	// 出现概率
	public static int squirrelAppearChance;
	
// 战地

	// 最大摄像机角度
	public static int battleCameraMaxAngle;
	
	// 摄像机仰角修正系数
	public static int battleCameraPitchFactor;
	
	// 摄像机移动最快速度
	public static int battleCameraMaxMoveSpeed;

// 敌人

	// 被攻击方生命残影消逝速度
	public static int attackedHpGhostSpeed;
	
	// 生命值显示时的数字最大位数
	public static int hpMaxDisplayDigits;
	
// 战斗数值	

	// 不从配置文件读取
	public static int battleValueMinHorizontalSpeed;

	// 水平最大速度
	public static int battleValueMaxHorizontalSpeed;

	// 垂直速度
	public static int battleValueVerticalSpeed;
	
	// 垂直加速度
	public static int battleValueVerticalAcceleration;
	
	// 作为伤害值显示时的数字间距
	public static int damageValueSpacing;
	
	// 作为爆击值显示时的数字间距
	public static int critValueSpacing;
	
	// 作为恢复值显示时的数字间距
	public static int healValueSpacing;

// 技能图标显示
	
	// 间距
	public static int skillIconSpacing;
	
	// 技能列队长度
	public static int skillQueueLength;
	
// 互动

	// 小石头控制区域
	public static int[][] smallRockControlArea;
	
	// 大石头控制区域
	public static int[][] bigRockControlArea;
	
//</editor-fold>
	
//<editor-fold defaultstate="collapsed" desc="string">

	// 图片资源
	private static Image[] images;
	// 动画集
	private static GameScreenSkin spriteSheet;
	// 费符号
	private static ExpressionEvaluator2 feeSymbols;
	
// 指令

	private static final String[] emptyArray = new String[0];

// 文件

	// 帮助文字
	public static String helpText;
	
	// 关于文字
	public static String aboutText;
	
	// 砸石头掉落矿石
	public static String rockDropOre;
	
	// 抽奖
	public static String lottery;
	
// 配置

	// 系统框X
	public static String systemBoxX;
	
	// 系统框Y
	public static String systemBoxY;
	
	// 主角战斗X
	public static String heroBattleX;
	
	// 主角战斗Y
	public static String heroBattleY;
	
	// 敌人一战斗X
	public static String enemy1BattleX;
	
	// 敌人一战斗Y
	public static String enemy1BattleY;
	
	// 敌人二战斗X
	public static String enemy2BattleX;
	
	// 敌人二战斗Y
	public static String enemy2BattleY;
	
	// 按键提示X
	public static String keyHintX;
	
	// 按键提示Y
	public static String keyHintY;

	// 主角战斗属性框X
	public static String heroStatusBoxX;
	
	// 主角战斗属性框Y
	public static String heroStatusBoxY;
	
	// 敌一战斗属性框X
	public static String enemy1StatusBoxX;
	
	// 敌一战斗属性框Y
	public static String enemy1StatusBoxY;
	
	// 敌二战斗属性框X
	public static String enemy2StatusBoxX;
	
	// 敌二战斗属性框Y
	public static String enemy2StatusBoxY;
	
	// 左战斗属性框X
	public static String leftStatusBoxX;
	
	// 左战斗属性框Y
	public static String leftStatusBoxY;
	
	// 右战斗属性框X
	public static String rightStatusBoxX;
	
	// 右战斗属性框Y
	public static String rightStatusBoxY;
	
	// 被攻击方生命槽X
	public static String attackedHpBarX;
	
	// 被攻击方生命槽Y
	public static String attackedHpBarY;
	
	// 技能图标X
	public static String skillIconX;
	
	// 技能图标Y
	public static String skillIconY;
	
// 随机提示语	

	// 读取界面的随机提示语
	public static String[] loadingTips;
	
	// 主界面的随机提示语
	public static String[] tips;
	
// 收费相关文本	
	
	public static String[] feeTexts;
	
	public static String[] gotoFeeTexts;
	
// 道具配置
	
	// 道具
	public static String[][] itemConfigs;
	
	// 组装
	public static String[][] assembleConfigs;
	
	// 制作
	public static ItemList[] makeConfigs;
	
//</editor-fold>

	// 初始化
	public static void load() throws IOException {
		// Every numeric entry goes straight through Integer.parseInt. A value that is not a
		// decimal integer throws an unchecked NumberFormatException, which stops load before the
		// later fields, the save slots and the fee table are set.
		PropertyFile file = new PropertyFile("/str/config_game.str");
//<editor-fold defaultstate="collapsed" desc="实例化 config_game.str">	
// 通用

		// 双击按键
		doubleTapKey = Integer.parseInt(file.get("双击按键"));

		// 扭曲延迟
		bendDelay = Integer.parseInt(file.get("扭曲延迟"));
		
		// 白天时间
		dayTime = Integer.parseInt(file.get("白天时间"));
		
		// 晚上时间
		nightTime = Integer.parseInt(file.get("晚上时间"));
		
// 地图场景		
		
		// 镜头跟随速度
		cameraFollowSpeed = Integer.parseInt(file.get("镜头跟随速度"));
		// 屏幕黑边颜色
		screenBorderColor = Integer.parseInt(file.get("屏幕黑边颜色"));
		// 屏幕黑边渐变速度
		screenBorderFadeSpeed = Integer.parseInt(file.get("屏幕黑边渐变速度"));
		
// 面板
		
		panelBackgroundColor = Integer.parseInt(file.get("面板背景色"));
		Integer.parseInt(file.get("面板边框色"));		
		
// 容器
		
		containerBackgroundColor = Integer.parseInt(file.get("容器背景色"));
		
// 系统框	
		
		systemBoxMinVerticalMargin = Integer.parseInt(file.get("系统框最小上下边距"));
		systemBoxMaxVerticalMargin = Integer.parseInt(file.get("系统框最大上下边距"));
		systemBoxMinHorizontalMargin = Integer.parseInt(file.get("系统框最小左右边距"));
		systemBoxMaxHorizontalMargin = Integer.parseInt(file.get("系统框最大左右边距"));
		systemBoxBackgroundColor = Integer.parseInt(file.get("系统框背景色"));
		
// 对话框	
		
		// 背景颜色
		dialogBackgroundColor = Integer.parseInt(file.get("对话框背景色"));
		// 文字行间距
		dialogLineSpacing = Integer.parseInt(file.get("对话框文字行间距"));
		// 文字滚动速度
		dialogScrollSpeed = Integer.parseInt(file.get("对话框文字滚动速度"));

// 主角
		
		// 行走速度
		heroWalkSpeed = Integer.parseInt(file.get("主角走路速度"));
		// 跑步速度
		heroRunSpeed = Integer.parseInt(file.get("主角跑步速度"));
		// 推重物移动速度
		heroPushSpeed = Integer.parseInt(file.get("主角推重物移动速度"));
		// 举东西移动速度
		heroCarrySpeed = Integer.parseInt(file.get("主角举东西移动速度"));
		// 自动绕路距离
		heroAutoDetourDistance = Integer.parseInt(file.get("主角自动绕路距离"));
		
// 石头	
		
		// 石头飞行速度
		thrownRockSpeed = Integer.parseInt(file.get("主角扔出的石头飞行速度"));
		
// NPC

		// NPC数量
		npcCount = Integer.parseInt(file.get("NPC数量"));
		// 最小移动距离
		npcMinMoveDistance = Integer.parseInt(file.get("NPC最小移动距离"));
		// 最大移动距离
		npcMaxMoveDistance = Integer.parseInt(file.get("NPC最大移动距离"));
		// 最短站立时间
		npcMinStandTime = Integer.parseInt(file.get("NPC最短站立时间"));
		// 最长站立时间
		npcMaxStandTime = Integer.parseInt(file.get("NPC最长站立时间"));
		
// 鸟

		// 飞行速度
		birdFlySpeed = Integer.parseInt(file.get("小鸟飞行速度"));
		
// 松鼠
		
		// 逃跑速度
		squirrelFleeSpeed = Integer.parseInt(file.get("松鼠逃跑速度"));
		// 出现概率
		squirrelAppearChance = Integer.parseInt(file.get("松鼠出现概率"));
		
// 战斗环境
		
		// 最大摄像机角度
		battleCameraMaxAngle = Integer.parseInt(file.get("战地摄像机最大角度"));
		// 仰角修正系数
		battleCameraPitchFactor = Integer.parseInt(file.get("战地摄像机仰角修正系数"));
		// 摄像机移动最快速度
		battleCameraMaxMoveSpeed = Integer.parseInt(file.get("战地摄像机最大移动速度"));
		
// 敌人
		
		// 敌人种类
		Integer.parseInt(file.get("敌人种类"));
		// 被攻击方生命残影消逝速度
		attackedHpGhostSpeed = Integer.parseInt(file.get("被攻击方生命残影消逝速度"));

// 战斗数值
		
		// 生命值最大显示位数
		hpMaxDisplayDigits = Integer.parseInt(file.get("生命值最大显示位数"));
		// 水平最大速度
		battleValueMaxHorizontalSpeed = Integer.parseInt(file.get("战斗数值水平最大速度"));
		// 垂直速度
		battleValueVerticalSpeed = Integer.parseInt(file.get("战斗数值垂直速度"));
		// 垂直加速度
		battleValueVerticalAcceleration = Integer.parseInt(file.get("战斗数值垂直加速度"));
		// 伤害数值间距
		damageValueSpacing = Integer.parseInt(file.get("伤害数值间距"));
		// 爆击数值间距
		critValueSpacing = Integer.parseInt(file.get("爆击数值间距"));
		// 恢复数值间距
		healValueSpacing = Integer.parseInt(file.get("恢复数值间距"));
		
// 技能图标
		
		// 技能图标间距
		skillIconSpacing = Integer.parseInt(file.get("技能图标间距"));
		// 技能列队长度
		skillQueueLength = Integer.parseInt(file.get("技能列队长度"));
		
// 互动
		
		// 小石头控制区域
		smallRockControlArea = parseIntGrid(file.get("小石头控制区域"));
		// 大石头控制区域
		bigRockControlArea = parseIntGrid(file.get("大石头控制区域"));
		
// 字符串配置
		
		// 砸石头时掉落的矿石
		rockDropOre = file.get("砸石头掉落矿石");
		// 抽奖
		lottery = file.get("抽奖");
		
// 配置
		
		// 系统框X
		systemBoxX = file.get("系统框X坐标");
		// 系统框Y
		systemBoxY = file.get("系统框Y坐标");
		// 主角战斗X
		heroBattleX = file.get("主角战斗X坐标");
		// 主角战斗Y
		heroBattleY = file.get("主角战斗Y坐标");
		// 敌人一战斗X
		enemy1BattleX = file.get("敌一战斗X坐标");
		// 敌人一战斗Y
		enemy1BattleY = file.get("敌一战斗Y坐标");
		// 敌人二战斗X
		enemy2BattleX = file.get("敌二战斗X坐标");
		// 敌人二战斗Y
		enemy2BattleY = file.get("敌二战斗Y坐标");
		// 按键提示X
		keyHintX = file.get("按键提示X坐标");
		// 按键提示Y
		keyHintY = file.get("按键提示Y坐标");
		// 主角战斗属性框X
		heroStatusBoxX = file.get("主角战斗属性框X坐标");
		// 主角战斗属性框Y
		heroStatusBoxY = file.get("主角战斗属性框Y坐标");
		// 敌一战斗属性框X
		enemy1StatusBoxX = file.get("敌一战斗属性框X坐标");
		// 敌一战斗属性框Y
		enemy1StatusBoxY = file.get("敌一战斗属性框Y坐标");
		// 敌二战斗属性框X
		enemy2StatusBoxX = file.get("敌二战斗属性框X坐标");
		// 敌二战斗属性框Y
		enemy2StatusBoxY = file.get("敌二战斗属性框Y坐标");
		// 左战斗属性框X
		leftStatusBoxX = file.get("左战斗属性框X坐标");
		// 左战斗属性框Y
		leftStatusBoxY = file.get("左战斗属性框Y坐标");
		// 右战斗属性框X
		rightStatusBoxX = file.get("右战斗属性框X坐标");
		// 右战斗属性框Y
		rightStatusBoxY = file.get("右战斗属性框Y坐标");
		// 被攻击方生命槽X
		attackedHpBarX = file.get("被攻击方生命槽X坐标");
		// 被攻击方生命槽Y
		attackedHpBarY = file.get("被攻击方生命槽Y坐标");
		// 技能图标X
		skillIconX = file.get("技能图标X坐标");
		// 技能图标Y
		skillIconY = file.get("技能图标Y坐标");

// 帮助
		
		helpText = file.get("帮助");
		aboutText = file.get("关于");
		
// 随机提示语	
		
		// 读取
		loadingTips = StringTable.readAllStrings("/str/tips_in_loading.str");
		// 主界面的
		tips = StringTable.readAllStrings("/str/tips.str");
		
// 收费相关文本
		
		// 收费相关文本
		feeTexts = StringTable.readAllStrings("/str/fee.str");
		
		// GotoFee 收费文本
		gotoFeeTexts = StringTable.readAllStrings("/str/GotoFee.str");
		
// 道具
		
		
		StringTable table = new StringTable("/str/config_item.str");
		// Each table entry becomes one row, split on "|", so "a|b|c" gives {"a","b","c"}. Rows may
		// differ in length.
		itemConfigs = new String[table.count()][];
		for (int i = 0; i < itemConfigs.length; i++) {
			itemConfigs[i] = MathUtil.split(table.get(i), "|");
		}
		
// 组装配置
		
        table = new StringTable("/str/assemble.str");
        // Same layout as the item table: one row per entry, with fields separated by "|".
        assembleConfigs = new String[table.count()][];
        for (int i = 0; i < assembleConfigs.length; i++) {
            assembleConfigs[i] = MathUtil.split(table.get(i), "|");
        }
		
// 制作配置
		
        table = new StringTable("/str/config_make.str");
        // This table is read through its lines array rather than through count()/get(i). Each line
        // needs at least two comma-separated fields, or line[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] lines = table.lines;
		makeConfigs = new ItemList[lines.length];
		for (int i = 0; i < makeConfigs.length; i++) {
			// Example: "name,x.ore(3)|x.wood(2)" splits into the list name "name" and the material
			// text "x.ore(3)|x.wood(2)". The material text is then split on "|" below.
			String[] line = MathUtil.split(lines[i], ",");
			// 用第一个字段作为该合成列表的名称
			makeConfigs[i] = new ItemList(line[0]);
			// 填充材料
			String[] rs = MathUtil.split(line[1], "|");
			for (int j = 0; j < rs.length; j++) {
				// Each material is instruction text. extractName gives the text between the first
				// '.' and the first '(', and the first comma argument is the count, so "x.ore(3)"
				// becomes an Item named "ore" with 3. Empty parentheses return the empty array,
				// and taking [0] of it throws.
				Item item = new Item(extractName(rs[j]), Integer.parseInt(parseArgs(rs[j])[0]));
				makeConfigs[i].add(item);
			}
		}
//</editor-fold>
        
//<editor-fold defaultstate="collapsed" desc="存档">

		// 存档与收费符号表
		loadShareRecords();
		// Fee symbols load last. setFeePaid, clearFeePaid and isFeePaid all dereference
		// feeSymbols, so calling them before load has finished throws NullPointerException.
		loadFeeSymbols();

//</editor-fold>
	}

	/**
	 * 加载所有需要的动画
	 */
	private static void loadSpriteSheet() throws IOException {
		// The separate null check on images reuses decoded images whenever they already exist.
		// Each chunk of the pack becomes one Image, in chunk order.
		if (spriteSheet == null) {
			// 动画
			if (images == null) {
				byte[][] data = DataPack.readChunksResource("/bin/share.bin");
				images = new Image[data.length];
				for (int i = 0; i < images.length; i++) {
					images[i] = Image.createImage(data[i], 0, data[i].length);
				}
			}
			spriteSheet = new GameScreenSkin(images, AnimSet.load("/ant/share.ant"));
		}
	}

	/**
	 * 共享变量：动画集
	 */
	public static GameScreenSkin getSpriteSheet() throws IOException {
		// The first call builds the sheet, and later calls return the same instance.
		if (spriteSheet == null) {
			loadSpriteSheet();
		}
		return spriteSheet;
	}

	/**
	 * 根据方向字符串返回方向
	 */
	public static int parseDirection(String dir) {
		// The four directions map to distinct single bits: 1, 2, 4 and 8. "keep" maps to -1.
		// Matching is exact and case-sensitive, so any other string throws
		// IllegalArgumentException, and a null argument throws NullPointerException.
		if (dir.equals("up")) {
			return 1;
		}
		if (dir.equals("down")) {
			return 2;
		}
		if (dir.equals("left")) {
			return 4;
		}
		if (dir.equals("right")) {
			return 8;
		}
		if (dir.equals("keep")) {
			return -1;
		}
		throw new IllegalArgumentException();
	}

// 指令处理

	/**
	 * 将形如"a;b;c"的字符列表分割为"a","b","c"
	 */
	public static String[] splitList(String text) {
		// Only ";" separates items here. Commas and "|" are left inside each item.
		return MathUtil.split(text, ";");
	}

	/**
	 * 从指令文字中取指令名称,如从a.b(c,d)中取b
	 */
	public static String extractName(String text) {
		// Trace for "a.b(c,d)": the '.' is at 1, so the name starts at 2; '(' is at 3, giving "b".
		// Without a '.', indexOf returns -1 and the start becomes 0, so "b(c)" gives "b". A
		// missing '(' throws StringIndexOutOfBoundsException.
		return text.substring(text.indexOf(".") + 1, text.indexOf("("));
	}

	/**
	 * 从指令文字中取参数列表,如从a.b(c,d)中取出c、d两个参数,没有参数返回空数组
	 */
	public static String[] parseArgs(String text) {
		// The first '(' and first ')' bound the arguments, so nesting is not handled:
		// "a.b(f(x),y)" yields the text "f(x". Text that is blank after trimming returns the
		// shared empty array. Otherwise the arguments are not trimmed here.
		String argsExtra = text.substring(text.indexOf("(") + 1,
				text.indexOf(")"));
		if (argsExtra.trim().length() > 0) {
			return MathUtil.split(argsExtra, ",");
		}
		return emptyArray;
	}

	/**
	 * 从指令文字中取参数列表,如从a.b(c|d)中取出c、d两个参数,不处理没有参数返回空数组
	 */
	public static String[] parseOptions(String text) {
		// Same bounds as parseArgs but split on "|", so "a.b(c|d)" gives {"c","d"}.
		String options = text.substring(text.indexOf("(") + 1,
				text.indexOf(")"));
		if (options.trim().length() > 0) {
			return MathUtil.split(options, "|");
		}
		return emptyArray;
	}

	/**
	 * 从指令文字中取方括号[]参数列表,如从a.b(c|d)[e,f]中取出e、f两个参数,不处理没有参数返回空数组
	 */
	public static String[] parseBracketArgs(String text) {
		// Square brackets are optional, and text without '[' gives the empty array.
		int start = text.indexOf("[");
		if (start == -1) {
			// 无方括号则返回空数组
			return emptyArray;
		}
		// The first ']' closes the list. A '[' with no ']' makes substring throw. For example,
		// "a.b(c|d)[e,f]" gives "e,f", which becomes {"e","f"}.
		String options = text.substring(start + 1, text.indexOf("]"));
		if (options.trim().length() > 0) {
			return MathUtil.split(options, ",");
		}
		return emptyArray;
	}

// parse

	/**
	 * 解析整数矩阵{1,2,3,4,up},{5,6,7,8,left}，每行最后一项为方向
	 */
	public static int[][] parseIntGrid(String text) {
		// Example: "{1,2,3,4,up},{5,6,7,8,left}" loses its outer braces and then splits on "},{"
		// into two rows. These become {1,2,3,4,1} and {5,6,7,8,4}. Null input, or text not wrapped
		// in braces, returns null.
		if (text != null && text.startsWith("{") && text.endsWith("}")) {
			String[] lines = MathUtil.split(text.substring(1, text.length() - 1),
					"},{");
			int[][] grid = new int[lines.length][];
			// Any bad number, unknown direction or row with fewer than five fields is caught and
			// printed, and the whole grid comes back null rather than partly filled. Fields after
			// the fifth are ignored.
			try {
				for (int i = 0; i < grid.length; i++) {
					String[] line = MathUtil.split(lines[i], ",");
					grid[i] = new int[]{
								Integer.parseInt(line[0]),
								Integer.parseInt(line[1]),
								Integer.parseInt(line[2]),
								Integer.parseInt(line[3]),
								parseDirection(line[4])};
				}
				return grid;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns true at the first non-null set whose hasId accepts animId, and skips null entries.
	 * An empty array gives false.
	 */
	public static boolean anyAccepts(AnimSet[] sets, int animId) {
		for (int i = 0; i < sets.length; i++) {
			if (sets[i] != null) {
				if (sets[i].hasId(animId)) {
					return true;
				}
			}
		}
		return false;
	}

// rs

	/**
	 * 加载游戏记录
	 */
	private static void loadShareRecords() {
		// Each slot i has its own store, named by appending i to the prefix and created if absent.
		// Only record 1 is read.
		for (int i = 0; i < shares.length; i++) {
			RecordStore store = null;
			DataInputStream in = null;
			try {
				store = RecordStore.openRecordStore("TWOF_TITLE" + i, true);
				if (store.getNumRecords() != 0) {
					byte[] data = store.getRecord(1);
					in = MathUtil.toDataInput(data, 0, data.length);

					// 所有ID
					int[] ids = new int[in.readInt()];
					for (int j = 0; j < ids.length; j++) {
						ids[j] = in.readInt();
					}

					shares[i] = new SaveRecord(
							i,
							ids,
							in.readLong(),
							in.readUTF(),
							in.readUTF(),
							in.readUTF());
				} else {
					// An empty store clears the slot, so a slot emptied since an earlier load does
					// not keep its old record.
					shares[i] = null;
				}
			} catch (Exception ex) {
				// The catch sits inside the loop, so a failing slot keeps its previous value and
				// the remaining slots still load.
				TextRenderer.getInstance().reportError(ex, "Share.initRecord()");
			} finally {
				// 关闭流
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				if (store != null) {
					try {
						store.closeRecordStore();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 设置已经交过的某时段的费
	 */
	public static void setFeePaid(int feeId) {
		// For feeId 3, this evaluates "fee3=1". The whole table is then written back at once, so
		// the flag persists in the record store.
		feeSymbols.evaluate("fee" + feeId + "=1");
		saveFeeSymbols();
	}

	/**
	 * 清除已经交过的某时段的费
	 */
	public static void clearFeePaid(int feeId) {
		// Writes 0 rather than removing the name, so the variable remains in the table and is
		// still saved.
		feeSymbols.evaluate("fee" + feeId + "=0");
		saveFeeSymbols();
	}

	/**
	 * 该时段是否已经交过费
	 */
	public static boolean isFeePaid(int feeId) {
		// Only a value of exactly 1 counts as paid. Any other value, including the 0 written by
		// clearFeePaid, gives false.
		if (feeSymbols.evaluate("fee" + feeId) == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初始化收费符号表
	 */
	private static void loadFeeSymbols() {
		// A fresh evaluator replaces the table before reading. After a read error, it holds only
		// the pairs read before the failure.
		feeSymbols = new ExpressionEvaluator2();
		RecordStore store = null;
		DataInputStream in = null;
		try {
			store = RecordStore.openRecordStore("TWOF_FEE_SYMBOL", true);
			if (store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				in = MathUtil.toDataInput(data, 0, data.length);
				// The layout is an int count followed by that many pairs of a UTF name and a long
				// value. This is the layout saveFeeSymbols writes. Each pair is replayed as a
				// "name=value" assignment.
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					String name = in.readUTF();
					feeSymbols.evaluate(name + "=" + in.readLong());
				}
			}
		} catch (Exception ex) {
			TextRenderer.getInstance().reportError(ex, "Share.initFeeSymbol()");
		} finally {
			// 关闭流
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * 将收费符号表写入游戏记录
	 */
	private static void saveFeeSymbols() {
		RecordStore store = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			store = RecordStore.openRecordStore("TWOF_FEE_SYMBOL", true);

			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			// Every name from getVariableNames is written with its current value, in the layout
			// loadFeeSymbols reads back.
			String[] names = feeSymbols.getVariableNames();
			dos.writeInt(names.length);
			for (int i = 0; i < names.length; i++) {
				dos.writeUTF(names[i]);
				dos.writeLong(feeSymbols.evaluate(names[i]));
			}

			byte[] data = bos.toByteArray();
			// The store holds a single record. The first save adds it, which in a new store takes
			// id 1. Later saves overwrite record 1, the record that loadFeeSymbols reads.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Throwable ex) {
			TextRenderer.getInstance().reportError(ex, "Share.saveFeeSymbol()");
		} finally {
			// The data stream is closed before the byte buffer it wraps, and the store is closed
			// last.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}
}
