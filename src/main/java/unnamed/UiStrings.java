package unnamed;

/**
 * Shared UI text and coordinate tables; all fields are public and not final, so any class can
 * replace them.
 */
public final class UiStrings {


	public static String loadingText = "正在载入";

	public static String tutorialPrompt = "进入游戏教程?";
	public static String yesLabel = "是";
	public static String noLabel = "否";

	public static String[] confirmOptions = {
		"确定", "返回"
	};

	public static String exitPrompt = "确认退出?";
	public static String menuPrompt = "返回主菜单?";


	public static String[] soundOptions = {
		"开启", "关闭", "音效?"
	};


	public static String controlsHelp = "控制键:*5(选择)2(上)4(左)6(右)8(下);*道具键:*1(提示) 3(成就馆);*规则:*选中两个相邻的头像,它们的位置会互,换后如果横排或竖排有3个以上相同的头像,则可以消去该头像,并得分.*注意:* 游戏中 #键为呼出教程演示!";

	public static String gameInfo = "游戏名称:*极乐农场大作战 *公司名称:*示例软件工作室";

	/**
	 * Each entry is an x, y pair: here the tutorial images' places on the teacher panel, below the
	 * title screen's eye images.
	 */
	public static int[][] teacherPositions = {
			{ 17, 54 }, { 23, 54 }, { 22, 48 }, { 23, 54 }, { 73, 29 }, { 151, 228 }, { 18, 225 }, { 162, 225 }
	};


	public static int[][] eyePositions = {
			{ 16, 198 }, { 152, 105 }, { 100, 117 }, { 29, 108 }, { 47, 89 }
	};

}// end class
