package unnamed;

/**
 * Another name of FontUtil for its metrics (FontInfo.lineHeight is FontUtil.lineHeight).
 */
public final class FontInfo extends FontUtil {
	private FontInfo() {
	}
}
