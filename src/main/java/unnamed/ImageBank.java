/*
 * Builds and holds the images the game draws, all loaded once when the single instance is first
 * requested. The constructor runs loadAllImages, which draws a checkerboard background in memory
 * and then reads each picture through loadImage. Each picture is either kept whole or cut into
 * equal frames along one axis. loadImage looks up the expected length in resourceTable, reads the
 * matching .bf resource under /icons/, skips a 12-byte header and decodes the rest, keeping the
 * last image so repeated requests for one strip reuse it. The static loadStage climbs from 0 to
 * 100 as loading proceeds, and the getters hand out the loaded images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <b>图片管理</b>
 * <p>
 * 对生成的图片在内存中保存,减少资源的重复分配
 * </p>
 * <p>
 * 单例模式实现
 * </p>
 */
public final class ImageBank {
	/**
	 * 图片资源名字和长度
	 */
	private static String resourceTable[] = new String[] { "arrows.png", "450",
			"antique_0.png", "390", "antique_1.png", "375", "antique_2.png",
			"390", "antique_3.png", "376", "antique_4.png", "376",
			"antique_5.png", "356", "antique_6.png", "369", "antiquebg_0.png",
			"4861", "antiquebg_1.png", "244", "antiquebg_2.png", "2453",
			"antiquebg_3.png", "843", "antiquebg_4.png", "316", "booms.png",
			"506", "bw.png", "801", "curSize.png", "255", "errwords.png",
			"8807", "eye_0.png", "305", "eye_1.png", "257", "eye_2.png",
			"297", "eye_3.png", "220", "eye_4.png", "224", "gamebg_0.png",
			"2891", "gamelogo_0.png", "7162", "gamelogo_1.png", "6924",
			"gamelogo_2.png", "7179", "gamelogo_3.png", "6130",
			"gemImages.png", "9075", "gemImagesBig.png", "15488",
			"havetask.png", "492", "hsps_0.png", "3327", "hsps_1.png", "4587",
			"layerword_0.png", "675", "layerword_1.png", "655",
			"layerword_10.png", "466", "layerword_11.png", "509",
			"layerword_12.png", "536", "layerword_13.png", "502",
			"layerword_14.png", "536", "layerword_2.png", "483",
			"layerword_3.png", "642", "layerword_4.png", "563",
			"layerword_5.png", "526", "layerword_6.png", "513",
			"layerword_7.png", "540", "layerword_8.png", "556",
			"layerword_9.png", "461", "looktip.png", "177", "looktool.png",
			"256", "menubg_0.png", "3238", "menubg_1.png", "5695",
			"menubg_2.png", "5263", "menubg_3.png", "5520", "menubg_4.png",
			"93902", "menubg_5.png", "2571", "menuword_0.png", "944",
			"menuword_1.png", "997", "menuword_2.png", "965", "menuword_3.png",
			"954", "menuword_4.png", "981", "menuword_5.png", "962",
			"num_0.png", "377", "num_1.png", "299", "num_2.png", "1058",
			"num_3.png", "280", "num_4.png", "518", "passlayerbg_0.png",
			"337", "passlayerbg_1.png", "551", "passlayerbg_2.png", "714",
			"pausebg.png", "1902", "pauseWord.png", "865", "schedule.png",
			"170", "soundbg.png", "11840", "sucwords.png", "4282",
			"teacher_0.png", "3362", "teacher_1.png", "4746", "teacher_2.png",
			"1746", "teacher_3.png", "2743", "teacher_4.png", "1337",
			"teacher_5.png", "339", "teacher_6.png", "246", "teacher_7.png",
			"239", "teacher_8.png", "255", "wordbg.png", "225", "dllogo.png",
			"2187", "hylogo.png", "2721", "logoSc_0.png", "198", "logoSc_1.png",
			"167", "logoword_0.png", "220", "logoword_1.png", "225",
			"logoword_2.png", "217", "logoword_3.png", "240", "gem.png",
			"34188" };
	/**
	 * 当前读取中的文件流
	 */
	private InputStream is = null;
	/**
	 * 最近一次读取的图片
	 */
	private Image cachedImage = null;
	/**
	 * 最近一次读取的图片名
	 */
	private String cachedName = "";
	//------------------------------------百年古宅
	/**
	 * 百年古宅背景
	 */
	private Image boardBackground;
	/**
	 * 游戏说明
	 */
	private Image toolIcon;
	/**
	 * 声音
	 */
	private Image soundBg;
	/**
	 * 游戏主菜单背景
	 */
	private Image[] menuBgs = new Image[6];
	/**
	 * 菜单文字
	 */
	private Image[] menuWords = new Image[6];
	/**
	 * 路牌界面图片
	 */
	private Image[] arrows = new Image[2];
	/**
	 * 当前最高成绩 副班长等级图片
	 */
	private Image[] hspsImages = new Image[2];
	/**
	 * 游戏主界面图片
	 */
	private Image[] gameBgs = new Image[1];
	/**
	 * 游戏主界面游戏标准图片
	 */
	private Image[] gameLogos = new Image[4];
	/**
	 * 游戏主界面当前身高图片
	 */
	private Image[] curSizes = new Image[2];
	/**
	 * 爆炸
	 */
	private Image[] booms = new Image[3];
	/**
	 * 游戏中的宝石
	 */
	private Image[] gemImages = new Image[7];
	/**
	 * 游戏中选中的宝石
	 */
	private Image[] gemImagesBig = new Image[7];
	/**
	 * 游戏中查看的提示
	 */
	private Image[] lookTips = new Image[4];
	/**
	 * 游戏中暂停的文字特写
	 */
	private Image[] pauseWords = new Image[4];
	/**
	 * 游戏中 过关打开箱子打开箱子的图片
	 */
	private Image[] passLayerBgs = new Image[3];
	/**
	 * 游戏中 关卡说明文字
	 */
	private Image[] layerWords = new Image[15];
	/**
	 * 教官说明
	 */
	private Image[] teacherImages = new Image[9];
	/**
	 * 游戏中需要的数字
	 */
	private Image[] numImages = new Image[5];
	/**
	 * 游戏暂停后肃靠背景
	 */
	private Image scheduleImage;
	/***
	 * 游戏暂停背景
	 */
	private Image pauseBg;
	/**
	 * 文字显示的背景
	 */
	private Image wordBg;
	/**
	 * 游戏的背景
	 */
	private Image bwImage;
	/**
	 * 提示动画效果
	 */
	private Image[] sucWords = new Image[10];
	/**
	 * 提示动画效果
	 */
	private Image[] errWords = new Image[9];
	/**
	 * 游戏中提示是否有战报
	 */
	private Image[] haveTaskImages = new Image[2];
	/**
	 * 古董框
	 */
	private Image[] antiqueImages = new Image[7];
	/***
	 * 开箱背景
	 */
	private Image[] antiqueBgs = new Image[5];
	/**
	 * 镭射眼
	 */
	private Image[] eyeImages = new Image[5];
	/**
	 * 宝石动画图 (每行一段动画)
	 */
	private Image gemSheet;
	/**
	 * 图片加载进度 (0-100)
	 */
	public static int loadStage = 0;

	/**
	 * 单例模式
	 */
	private static ImageBank instance;

	/***
	 * 初始化
	 */
	private ImageBank() {
		// All resource reading happens here, so the first getInstance call carries the whole
		// loading cost and later calls cost nothing.
		loadAllImages();
	}

	/**
	 * 单例模式实现
	 */
	public static ImageBank getInstance() {
		// Lazy creation: the instance, and with it every image, exists only after the first call.
		if (instance == null) {
			instance = new ImageBank();
		}

		return instance;
	}

	/**
	 * 初始化所有的图像
	 */
	private void loadAllImages() {
		// Reset to 0 before any work so a progress display starts from the beginning; each later
		// assignment raises it by 10.
		loadStage = 0;
		// 260 by 364 holds exactly 10 columns by 14 rows of 26-pixel cells, matching the loop
		// bounds below.
		boardBackground = Image.createImage(260, 364);
		Graphics g = boardBackground.getGraphics();
		g.setColor(0xD0D998);
		g.fillRect(0, 0, boardBackground.getWidth(), boardBackground
				.getHeight());
		g.setColor(0xFAF3BF);
		// 26x26 的棋盘格
		for (int i = 0; i < 10; i++) {
			// A cell is filled in the light colour when column i and row j are both even or both
			// odd. For example, cell (1,3) is filled at x=26, y=78, while (1,2) keeps the darker
			// base colour.
			for (int j = 0; j < 14; j++) {
				if (i % 2 == 0) {
					if (j % 2 == 0)
						g.fillRect(i * 26, j * 26, 26, 26);
				} else {
					if (j % 2 != 0)
						g.fillRect(i * 26, j * 26, 26, 26);
				}
			}
		}
		loadStage = 10;
		toolIcon = loadImage("looktool.png");
		scheduleImage = loadImage("schedule.png");
		pauseBg = loadImage("pausebg.png");
		wordBg = loadImage("wordbg.png");
		bwImage = loadImage("bw.png");
		soundBg = loadImage("soundbg.png");
		// loadImage is called on every pass, but its last-image cache returns the same decoded
		// strip after the first pass. Frame i starts at x = i*27, so booms[2] is the 27x27 region
		// at x=54.
		for (int i = 0; i < booms.length; i++)
			booms[i] = Image.createImage(loadImage("booms.png"), i * 27, 0, 27,
					27, 0);
		for (int i = 0; i < curSizes.length; i++)
			curSizes[i] = Image.createImage(loadImage("curSize.png"), i * 30,
					0, 30, 30, 0);
		for (int i = 0; i < lookTips.length; i++) {
			lookTips[i] = Image.createImage(loadImage("looktip.png"), i * 27, 0,
					27, 27, 0);
		}
		for (int i = 0; i < arrows.length; i++)
			arrows[i] = Image.createImage(loadImage("arrows.png"), i * 27, 0,
					27, 23, 0);
		loadStage = 20;
		for (int i = 0; i < haveTaskImages.length; i++)
			haveTaskImages[i] = Image.createImage(loadImage("havetask.png"),
					i * 46, 0, 46, 52, 0);

		// These strips are cut vertically rather than horizontally: frame i starts at y = i*49.
		// For example, sucWords[3] is the 240x49 band at y=147.
		for (int i = 0; i < sucWords.length; i++)
			sucWords[i] = Image.createImage(loadImage("sucwords.png"), 0,
					i * 49, 240, 49, 0);

		// Same vertical cut with 93-pixel bands; errWords[8], the last frame, starts at y=744.
		for (int i = 0; i < errWords.length; i++)
			errWords[i] = Image.createImage(loadImage("errwords.png"), 0,
					i * 93, 240, 93, 0);

		loadStage = 30;
		for (int i = 0; i < pauseWords.length; i++)
			pauseWords[i] = Image.createImage(loadImage("pauseWord.png"), 0,
					i * 17, 64, 17, 0);

		// The small gems are 27 wide by 17 high, while the big ones below are 28x28 squares. Each
		// strip is cut left to right, one frame per array slot.
		for (int i = 0; i < gemImages.length; i++)
			gemImages[i] = Image.createImage(loadImage("gemImages.png"), i * 27,
					0, 27, 17, 0);
		for (int i = 0; i < gemImagesBig.length; i++)
			gemImagesBig[i] = Image.createImage(loadImage("gemImagesBig.png"),
					i * 28, 0, 28, 28, 0);
		loadStage = 40;

		// From here on, images are loaded whole, and the file name is built from the array index.
		// For example, eye_3.png fills eyeImages[3]; every such name must also appear in
		// resourceTable.
		for (int i = 0; i < eyeImages.length; i++) {
			eyeImages[i] = loadImage("eye_" + i + ".png");
		}
		for (int i = 0; i < layerWords.length; i++) {
			layerWords[i] = loadImage("layerword_" + i + ".png");
		}
		loadStage = 50;

		for (int i = 0; i < teacherImages.length; i++)
			teacherImages[i] = loadImage("teacher_" + i + ".png");

		for (int i = 0; i < passLayerBgs.length; i++)
			passLayerBgs[i] = loadImage("passlayerbg_" + i + ".png");

		loadStage = 60;

		for (int i = 0; i < menuBgs.length; i++)
			menuBgs[i] = loadImage("menubg_" + i + ".png");
		for (int i = 0; i < menuWords.length; i++)
			menuWords[i] = loadImage("menuword_" + i + ".png");
		loadStage = 70;
		for (int i = 0; i < hspsImages.length; i++)
			hspsImages[i] = loadImage("hsps_" + i + ".png");

		for (int i = 0; i < gameBgs.length; i++) {
			gameBgs[i] = loadImage("gamebg_" + i + ".png");
		}
		loadStage = 80;
		for (int i = 0; i < gameLogos.length; i++) {
			gameLogos[i] = loadImage("gamelogo_" + i + ".png");
		}
		for (int i = 0; i < numImages.length; i++)
			numImages[i] = loadImage("num_" + i + ".png");

		loadStage = 90;
		for (int i = 0; i < antiqueImages.length; i++)
			antiqueImages[i] = loadImage("antique_" + i + ".png");
		for (int i = 0; i < antiqueBgs.length; i++)
			antiqueBgs[i] = loadImage("antiquebg_" + i + ".png");
		gemSheet = loadImage("gem.png");
		// Requests a collection now that the decoded strips are only referenced through their cut
		// frames and the cache.
		System.gc();
		// Set only after every image above has been attempted, so 100 means loading is finished.
		loadStage = 100;

	}

	/**
	 * 从 /icons/ 下的 .bf 资源读取图片, 缓存最近一次读取的图片
	 */
	private Image loadImage(String fileName) {
		// A hit needs the same name and a non-null image. A same-name request after a failed load
		// falls through and reads the resource again.
		if (cachedName.equals(fileName)) {
			if (cachedImage != null) {
				return cachedImage;
			}
		} else {
			// On a new name the old cached image is dropped before reading. This lets its memory
			// be reclaimed while the next picture is decoded.
			cachedName = fileName.trim();
			cachedImage = null;
			System.gc();
		}

		int size = 0;
		ByteArrayInputStream byteIn = null;
		// Takes the text before the first dot, so "eye_3.png" becomes "eye_3" and the resource
		// read is /icons/eye_3.bf. A name without a dot makes indexOf return -1 and substring
		// throw, which the catch below turns into a null result.
		String name = fileName.substring(0, fileName.indexOf("."));
		try {
			// resourceTable alternates name and length, so even indices hold names and the
			// following odd index holds the expected byte count. The first matching name wins.
			for (int i = 0; i < resourceTable.length; i += 2) {
				if (resourceTable[i].equals(fileName.trim())) {
					is = this.getClass().getResourceAsStream(
							"/icons/" + name + ".bf");
					// 资源文件前 12 字节为文件头, 其余长度须与表中一致
					size = is.available() - 12;
					// The byte count left after the header is compared as decimal text against the
					// table entry. Any difference, even by one byte, rejects the resource.
					if (String.valueOf(size).equals(
							resourceTable[i + 1])) {
						byte data[] = new byte[size];
						// readFully, because one skip or read may return fewer bytes than asked.
						DataInputStream din = new DataInputStream(is);
						// Reads the 12 header bytes into a throwaway buffer so the next read
						// starts at the image data.
						din.readFully(new byte[12]);
						din.readFully(data);
						byteIn = new ByteArrayInputStream(data);
						// This image becomes the cache entry for the next call with the same name.
						cachedImage = Image.createImage(byteIn);
						return cachedImage;
					} else {
						// A length mismatch returns null without decoding; the finally block still
						// closes the stream.
						return null;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing resource or undecodable data, is only printed, and
			// the method then returns null.
			System.out.println("Pic.java createImage " + fileName + " : "
					+ e.getMessage());
		} finally {
			// Runs on every exit, including the early returns above, so the streams are closed
			// whether loading succeeded or not.
			try {
				if (byteIn != null) {
					byteIn.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the name is not in resourceTable or an exception was caught.
		return null;
	}

	/**
	 * 获得游戏主界面背景
	 * @return 游戏主界面背景
	 */
	public final Image[] getGameBgs() {
		// Returns the array held by this object itself. A caller that replaces an element changes
		// what every other caller sees, and the same holds for the other array getters.
		return gameBgs;
	}

	/**
	 * 获得游戏主界面游戏标准图片
	 * @return 游戏主界面游戏标准图片
	 */
	public final Image[] getGameLogos() {
		return gameLogos;
	}

	/**
	 * 获得游戏宝石的图片
	 * @return 游戏宝石的图片
	 */
	public final Image[] getGemImages() {
		return gemImages;
	}

	/**
	 * 游戏暂停后的肃靠背景
	 * @return 游戏暂停后的肃靠背景
	 */
	public final Image getScheduleImage() {
		return scheduleImage;
	}

	/**
	 * 爆炸的图片
	 * @return 爆炸的图片
	 */
	public final Image[] getBooms() {
		return booms;
	}

	/**
	 * 游戏需要的数字
	 * @return 游戏需要的数字
	 */
	public final Image[] getNumImages() {
		return numImages;
	}

	/**
	 * 游戏中查看的提示
	 * @return 游戏中查看的提示
	 */
	public final Image[] getLookTips() {
		return lookTips;
	}

	/**
	 * 游戏中当前身高
	 * @return 游戏中当前身高
	 */
	public final Image[] getCurSizes() {
		return curSizes;
	}

	/**
	 * 游戏暂停
	 * @return 游戏暂停
	 */
	public final Image getPauseBg() {
		return pauseBg;
	}

	/**
	 * 游戏中暂停的文字特写
	 * @return 游戏中暂停的文字特写
	 */
	public final Image[] getPauseWords() {
		return pauseWords;
	}

	/**
	 * 游戏主菜单背景
	 * @return 游戏主菜单背景
	 */
	public final Image[] getMenuBgs() {
		return menuBgs;
	}

	/**
	 * 菜单文字
	 * @return 菜单文字
	 */
	public final Image[] getMenuWords() {
		return menuWords;
	}

	/**
	 * 古董框
	 * @return 古董框
	 */
	public final Image[] getAntiqueImages() {
		return antiqueImages;
	}

	/**
	 * 开箱背景
	 * @return 开箱背景
	 */
	public final Image[] getAntiqueBgs() {
		return antiqueBgs;
	}

	/**
	 * 当前最高成绩 副班长等级图片
	 * @return 当前最高成绩 副班长等级图片
	 */
	public final Image[] getHspsImages() {
		return hspsImages;
	}

	/**
	 * 路牌界面图片
	 * @return 路牌界面图片
	 */
	public final Image[] getArrows() {
		return arrows;
	}

	/**
	 * 百年古宅背景
	 * @return 百年古宅背景
	 */
	public final Image getBoardBackground() {
		// This is the in-memory checkerboard drawn in loadAllImages, not an image read from a
		// resource.
		return boardBackground;
	}

	/**
	 * 游戏说明
	 * @return 游戏说明
	 */
	public final Image getToolIcon() {
		return toolIcon;
	}

	/**
	 * 游戏中 过关打开箱子打开箱子的图片
	 * @return 游戏中 过关打开箱子打开箱子的图片
	 */
	public final Image[] getPassLayerBgs() {
		return passLayerBgs;
	}

	/**
	 * 游戏中 关卡说明文字
	 * @return 游戏中 关卡说明文字
	 */
	public final Image[] getLayerWords() {
		return layerWords;
	}

	/**
	 * 游戏中选中的宝石
	 * @return 游戏中选中的宝石
	 */
	public final Image[] getGemImagesBig() {
		return gemImagesBig;
	}

	/**
	 * 文字显示的背景
	 * @return  文字显示的背景
	 */
	public final Image getWordBg() {
		return wordBg;
	}

	/**
	 * 提示动画效果
	 * @return 提示动画效果
	 */
	public final Image[] getSucWords() {
		return sucWords;
	}

	/**
	 * 提示动画效果
	 * @return 提示动画效果
	 */
	public final Image[] getErrWords() {
		return errWords;
	}

	/**
	 * 游戏的背景
	 * @return 游戏的背景
	 */
	public final Image getBwImage() {
		return bwImage;
	}

	/**
	 * 游戏中提示是否有战报
	 * @return 游戏中提示是否有战报
	 */
	public final Image[] getHaveTaskImages() {
		return haveTaskImages;
	}

	/**
	 * 教官说明
	 * @return 教官说明
	 */
	public final Image[] getTeacherImages() {
		return teacherImages;
	}

	/**
	 * 声音
	 * @return 声音
	 */
	public final Image getSoundBg() {
		return soundBg;
	}

	/**
	 * 镭射眼
	 * @return 镭射眼
	 */
	public final Image[] getEyeImages() {
		return eyeImages;
	}

	/**
	 * 宝石动画图
	 * @return 宝石动画图
	 */
	public final Image getGemSheet() {
		return gemSheet;
	}
}
