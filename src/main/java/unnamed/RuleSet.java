package unnamed;

/**
 * Layout rule of the message bubbles: the height a message's text takes in the conversation
 * view, for portrait (orientation 0) and landscape widths. The key is the line height the
 * heights were computed with, so a font change invalidates them.
 */
public final class RuleSet
{
	public final int getRuleKey()
	{
		return FontUtil.lineHeight;
	}

	public final int evaluate(MessageDetails message, int orientation)
	{
		int width = LayerManager.getDisplaySize(1);
		int height = LayerManager.getDisplaySize(0);
		if ((orientation == 0) != (width < height)) {
			width = height;
		}
		// the text of a bubble is inset by 8 pixels on each side
		return FontUtil.splitLines(message.getText(), width - 16, 1).size() * FontUtil.lineHeight;
	}
}
