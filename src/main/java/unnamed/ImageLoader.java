/*
 * Loads the game's PNG images from packed ".bf" resources under "/icons/" and builds a checkered
 * background image, all once, when the single shared instance is first requested. The constructor
 * runs buildImages, which calls loadImage for each logo and start-up picture and keeps the results
 * in fields that the getters return. loadImage checks each name against resourceTable, skips a
 * 12-byte header, and decodes the rest with Image.createImage. Loaded images are held in fields,
 * and loadImage also keeps the last decoded image in a one-entry cache.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片加载器
 */
public final class ImageLoader {


    /**
     * Stream of the ".bf" resource being read; loadImage reassigns it on each match and closes it
     * in its finally block.
     */
    private InputStream resourceStream = null;
    /**
     * Flat list of pairs: each even index holds a PNG name and the next index holds its expected
     * payload size in bytes as decimal text. loadImage walks it in steps of two, and a name
     * missing from it makes loadImage return null.
     */
    private static String[] resourceTable = new String[] {
        "arrows.png", "450", "antique_0.png", "390", "antique_1.png", "375",
        "antique_2.png", "390", "antique_3.png", "376", "antique_4.png", "376",
        "antique_5.png", "356", "antique_6.png", "369", "antiquebg_0.png",
        "4861", "antiquebg_1.png", "244", "antiquebg_2.png", "2453",
        "antiquebg_3.png", "843", "antiquebg_4.png", "316", "booms.png", "506",
        "bw.png", "801", "curSize.png", "255", "errwords.png", "8807",
        "eye_0.png", "305", "eye_1.png", "257", "eye_2.png", "297",
        "eye_3.png", "220", "eye_4.png", "224", "gamebg_0.png", "2891",
        "gamelogo_0.png", "7162", "gamelogo_1.png", "6924", "gamelogo_2.png",
        "7179", "gamelogo_3.png", "6130", "gemImages.png", "9075",
        "gemImagesBig.png", "15488", "havetask.png", "492", "hsps_0.png",
        "3327", "hsps_1.png", "4587", "layerword_0.png", "675",
        "layerword_1.png", "655", "layerword_10.png", "466",
        "layerword_11.png", "509", "layerword_12.png", "536",
        "layerword_13.png", "502", "layerword_14.png", "536",
        "layerword_2.png", "483", "layerword_3.png", "642", "layerword_4.png",
        "563", "layerword_5.png", "526", "layerword_6.png", "513",
        "layerword_7.png", "540", "layerword_8.png", "556", "layerword_9.png",
        "461", "looktip.png", "177", "looktool.png", "256", "menubg_0.png",
        "3238", "menubg_1.png", "5695", "menubg_2.png", "5263", "menubg_3.png",
        "5520", "menubg_4.png", "93902", "menubg_5.png", "2571",
        "menuword_0.png", "944", "menuword_1.png", "997", "menuword_2.png",
        "965", "menuword_3.png", "954", "menuword_4.png", "981",
        "menuword_5.png", "962", "num_0.png", "377", "num_1.png", "299",
        "num_2.png", "1058", "num_3.png", "280", "num_4.png", "518",
        "passlayerbg_0.png", "337", "passlayerbg_1.png", "551",
        "passlayerbg_2.png", "714", "pausebg.png", "1902", "pauseWord.png",
        "865", "schedule.png", "170", "soundbg.png", "11840", "sucwords.png",
        "4282", "teacher_0.png", "3362", "teacher_1.png", "4746",
        "teacher_2.png", "1746", "teacher_3.png", "2743", "teacher_4.png",
        "1337", "teacher_5.png", "339", "teacher_6.png", "246",
        "teacher_7.png", "239", "teacher_8.png", "255", "wordbg.png", "225",
        "dllogo.png", "2187", "hylogo.png", "2721", "logoSc_0.png", "198",
        "logoSc_1.png", "167", "logoword_0.png", "220", "logoword_1.png",
        "225", "logoword_2.png", "217", "logoword_3.png", "240", "gem.png",
        "34188"};

    /** 读取图片的缓存 */
    private Image cachedImage = null;

    /** 读取图片的缓存名称 */
    private String cachedName = "";


    /**
     * hylogo.png 图片
     */
    private Image hyLogo;

    /**
     * dllogo.png 图片
     */
    private Image dlLogo;

    /**
     * 背景图片
     */
    private Image background;



    /**
     * 游戏启动图片
     */
    private Image[] logoScreens = new Image[2];

    /**
     * 游戏启动词语
     */
    private Image[] logoWords = new Image[4];

    /** 单例对象 */
    private static ImageLoader instance;

    /**
     * 获得图片管理对象实例
     * @return ImageLoader
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 构造器
     */
    private ImageLoader() {
        // All images are built here, so the first getInstance call pays the whole loading cost.
        buildImages();
    }

    /**
     * 生产所有的图片
     */
    private void buildImages() {
        hyLogo = loadImage("hylogo.png");
        dlLogo = loadImage("dllogo.png");

        //生成背景
        background = Image.createImage(26 *10, 364);
        // The background is 260 by 364 pixels, a grid of 10 columns by 14 rows of 26-pixel cells,
        // first filled with the base colour and then overlaid with the lighter colour.
        Graphics g = background.getGraphics();
        g.setColor(0xD0D998);
        g.fillRect(0, 0, background.getWidth(), background.getHeight());
        g.setColor(0xFAF3BF);
        for(int i = 0; i < 10; ++i) {
            for(int j = 0; j < 14; ++j) {
                // A cell gets the lighter colour when its column and row have the same parity. For
                // example, (0,0) and (1,1) are light, while (1,0) and (0,1) keep the base colour,
                // which gives a checkerboard.
                if((i % 2) == 0) {
                    if((j % 2) == 0) {
                        g.fillRect(i * 26, j * 26, 26, 26);
                    }
                }
                else {
                    if((j % 2) != 0) {
                        g.fillRect(i * 26, j * 26, 26, 26);
                    }
                }
            }
        }



        // File names come from the index, giving logoword_0 to logoword_3 and logoSc_0 to
        // logoSc_1; an entry whose load fails stays null.
        for (int i = 0; i < logoWords.length; i++) {
            logoWords[i] = loadImage("logoword_" + i + ".png");
        }

        for (int i = 0; i < logoScreens.length; i++) {
            logoScreens[i] = loadImage("logoSc_" + i + ".png");
        }
        System.gc();
    }



    /**
     * 核心方法，用别名读取资源中的某一张图片
     * @param name String
     * @return Image
     */
    private Image loadImage(String name) {
        // One-entry cache: a request for the same name as the previous call returns the same Image
        // object. A different name drops the old reference before loading.
        if (cachedName.equals(name)) {
            if (cachedImage != null) {
                return cachedImage;
            }
        }
        else {
            cachedName = name.trim();
            cachedImage = null;
            System.gc();
        }
        ByteArrayInputStream bais = null;
        // Resource name is the text before the first '.', so "logoword_0.png" reads
        // "/icons/logoword_0.bf". A name without '.' makes substring throw here, before the try
        // block.
        String bfName = name.substring(0, name.indexOf("."));
        try {
            for (int i = 0; i < resourceTable.length; i += 2) {
                if (resourceTable[i].equals(name.trim())) {
                    resourceStream = getClass().getResourceAsStream("/icons/" +
                        bfName + ".bf");

                    // .bf 文件带12字节文件头，其余长度须与表中记录一致
                    int size = resourceStream.available() - 12;
                    // Compares as text, so the table entry must be plain digits with no padding.
                    if (!String.valueOf(size).equals(resourceTable[i + 1])) {
                        return null;
                    }
                    byte[] buffer = new byte[size];
                    // readFully, because one skip or read may return fewer bytes than asked.
                    DataInputStream din = new DataInputStream(resourceStream);
                    // Discards the 12-byte header so that buffer holds only the image bytes.
                    din.readFully(new byte[12]);
                    din.readFully(buffer);
                    bais = new ByteArrayInputStream(buffer);
                    // cachedImage is set only once decoding succeeds, so a failed load leaves it
                    // null and the next call retries.
                    cachedImage = Image.createImage(bais);

                    return cachedImage;
                }
            }

        }
        catch (Exception ex) {
            // A resource missing from the jar yields a null stream, and the NullPointerException
            // from available() lands here too; every failure ends in a null return.
            System.out.println("Pic.java createImage " + name + " : " +
                                ex.getMessage());

        }
        finally {
            // Also runs after the early returns inside the loop, so the streams are closed on
            // success and on a size mismatch.
            try {
                if (bais != null) {
                    bais.close();
                }
                if (resourceStream != null) {
                    resourceStream.close();
                }
            }
            catch (IOException ex1) {
                ex1.printStackTrace();
            }
        }
        // Reached when the name is absent from the table or an exception was caught.
        return null;
    }

    /**
     * 获得HyLogo图片
     * @return Image
     */
    public final Image getHyLogo() {
        return hyLogo;
    }

    /**
     * 获得启动时候的图片
     * @return Image[]
     */
    public final Image[] getLogoScreens() {
        // Returns the field array itself, so a caller that changes an element changes what every
        // later caller sees.
        return logoScreens;
    }



    public final Image getBackground() {
        return background;
    }

    public final Image[] getLogoWords() {
        return logoWords;
    }

    public final Image getDlLogo() {
        return dlLogo;
    }
}
