package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The skin: pictures and image indexes by id, int settings, and the renderer. The installed
 * platform (PlatformInit) gives the picture sizes. No image files ship with the skin, so every
 * picture is a blank (transparent) placeholder of its size. An id below 0 means no picture.
 */
public class Bootstrap {
	private static Bootstrap instance = null;
	private final Hashtable pictures = new Hashtable();
	private Picture selectedImage = null;
	private Picture unselectedImage = null;

	public static final void install(PlatformInit platform) {
		instance = platform;
	}

	public static final Bootstrap getInstance() {
		if (instance == null) {
			instance = new PlatformInit();
		}
		return instance;
	}

	public static final Renderer getRenderer() {
		return FontUtil.getRenderer();
	}

	/**
	 * Size {width, height} of picture id; 16x16 unless the platform says otherwise.
	 */
	public int[] getSize(int id) {
		return new int[] {16, 16};
	}

	public final synchronized Picture getImage(int index) {
		if (index < 0) {
			return null;
		}
		Integer key = new Integer(index);
		Picture p = (Picture) pictures.get(key);
		if (p == null) {
			p = createBlank(getSize(index));
			pictures.put(key, p);
		}
		return p;
	}

	public final Picture getImage(int id, int subApp) {
		return getImage(getImageIndex(id, subApp));
	}

	public final Picture getPicture(int id) {
		return getImage(id);
	}

	public int getImageIndex(int id, int subApp) {
		return id;
	}

	public int getIntSetting(int id, int subApp) {
		return id;
	}

	public final int getImageWidth(int index) {
		Picture p = getImage(index);
		return p == null ? 0 : p.getWidth();
	}

	public final int getImageHeight(int index) {
		Picture p = getImage(index);
		return p == null ? 0 : p.getHeight();
	}

	/**
	 * Check images of a style-3 row; the same object on each call.
	 */
	public final synchronized Picture getSelectedImage() {
		if (selectedImage == null) {
			selectedImage = createBlank(new int[] {16, 16});
		}
		return selectedImage;
	}

	public final synchronized Picture getUnselectedImage() {
		if (unselectedImage == null) {
			unselectedImage = createBlank(new int[] {16, 16});
		}
		return unselectedImage;
	}

	private static Picture createBlank(int[] size) {
		return new Picture(Image.createRGBImage(new int[size[0] * size[1]], size[0], size[1], true));
	}
}
