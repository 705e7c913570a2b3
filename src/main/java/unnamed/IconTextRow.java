/*
 * Menu row that places an icon, a caption sprite, a title and a subtitle inside the inherited text
 * block. The constructor adds the four children, and layout positions them by fixed offsets and
 * font heights.
 */
package unnamed;

public final class IconTextRow extends MenuItem {
	private TextLabel titleText = null, subtitleText = null;
	public Sprite icon = null, caption = null;
	
	public IconTextRow(String name, ViewOwner context) {
		super(name);
		Container c = textBlock;
		icon = new Sprite();
		caption = new Sprite();
		titleText = new TextLabel();
		titleText.setColor(0x000000);
		titleText.setFont(1);
		
		subtitleText = new TextLabel();
		subtitleText.setFont(0);
		subtitleText.setColor(0xaaaaaa);
		
		c.add(icon);
		c.add(caption);
		c.add(titleText);
		c.add(subtitleText);
		setAlignment(3);
	}
	
	
	public final void layout() {
		super.layout();
		TextLabel c = textBlock;
		Rect r = c.getBounds();
		int kImageGap = 10;
		// The 42x42 icon sits 10 px from the left, so it ends at x 52; text starts at x 54.
		icon.setBounds(kImageGap, 4, 42, 42);
		int textLeft = 54;
		int textWidth = r.size.width - textLeft - kImageGap;		
		int captionHeight = FontUtil.mediumHeight;
		int subtextMinHeight = FontUtil.smallHeight;
        int textHeight = captionHeight + subtextMinHeight + 1;
        // Title and subtitle are centred vertically: e.g. height 50, medium 16 and small 12 give
        // textHeight 29 and textTop (50 - 29) / 2 = 10.
        int textTop = (r.size.height - textHeight) / 2;
		caption.pack();
		// pack must come first so the caption's height is known when centring it within the medium
		// line.
		int captionAdjust = (FontUtil.mediumHeight - caption.getHeight()) / 2;
		caption.setPosition(textLeft, textTop + captionAdjust);
        titleText.setBounds(textLeft + caption.getWidth() + 4, textTop, textWidth - caption.getWidth(), FontUtil.mediumHeight + 2);
        
        textTop += FontUtil.mediumHeight + 1;
        subtitleText.setBounds(textLeft + caption.getWidth() + 4, textTop, textWidth - caption.getWidth(), FontUtil.smallHeight + 2);
	}
	
	public final void setText(final String value) {
		titleText.setText(value);
	}
	
	public final void setSubtitle(final String value) {
		subtitleText.setText(value);
	}
	
	public final void setIcon(final Picture image) {
		icon.image = image;
	}
	
	public final void setIconOffset(int offset) {
		caption.setFrame(offset);
	}
}
