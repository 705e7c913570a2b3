package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images from the jar, loaded once; null when the resource is missing.
 */
public final class ImageLoader {
	private static final Hashtable cache = new Hashtable();

	private ImageLoader() {
	}

	public static final synchronized Image load(String path) {
		if (path == null) {
			return null;
		}
		Image image = (Image) cache.get(path);
		if (image == null) {
			try {
				image = Image.createImage(path);
				cache.put(path, image);
			} catch (IOException e) {
				return null;
			}
		}
		return image;
	}
}
