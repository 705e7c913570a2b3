package unnamed;

public final class CheckBoxRow extends MenuItem {
	public CheckBox input = null;
	private Sprite title = null;
	
	/**
	 * Creates a row with a given reuse id (<code>label</code>) and an unchecked box.
	 */
	public CheckBoxRow(String label, CheckBoxListener consumer) {
		// A title width of -1 means no title sprite is created.
		this(label, consumer, -1, false);
	}
	
	public CheckBoxRow(String label, CheckBoxListener consumer, int titleImageWidth, boolean checked) {
		super(label);
		Container cont = textBlock;
		if (titleImageWidth > 0) {
			title = new Sprite();
			title.setImageWidth(titleImageWidth);
			title.update();
			cont.add(title);
		}		
		input = new CheckBox(consumer, checked);
		input.setMarginX(7);
		input.setMarginY(5);
		input.setScrollMode(1);
		cont.add(input);
		setAlignment(3);
	}
	
	public final void onAttach() {
		setActiveItem(input);
		super.onAttach();
	}
	
	public final void layout() {
		super.layout();
		int x = 10; // left margin
		TextLabel cont = textBlock;
		Rect cl = cont.getBounds();
		if (title != null) {
			// The title sits 10 px in, vertically centred; the input starts 4 px past it, so a 30
			// px title puts it at x = 44.
			title.setPosition(10, (cl.size.height - title.getHeight())/2);
			x += (title.getWidth() + 4);
		}
		// Size the input window
		int w = cl.size.width - x - 10; // 10 is just a margin
		// Small screens give the right margin back to the input.
		if (DisplayInfo.smallScreen) {
			w += 10;
		}
		input.setSize(w, FontInfo.lineHeight + 2 + 7 + 5);
		input.wrap(w);
		// Taller than a single line: set the scroll mode again and rewrap
		if (input.getHeight() > (FontInfo.lineHeight + 7 + 7)) {
			input.setScrollMode(1);
			input.wrap(w);
		}
		// Vertically centered, right of the title
		int y = (cl.size.height - input.getHeight()) / 2;
		input.setPosition(x, y);
	}
	
	public final void measure() {
		Rect cl = getBounds();
		int x = 10;
		if (title != null) {
			x += (title.getWidth() + 4);
		}
		int w = cl.size.width - x - 10; // 10 is just a margin
		// Figure out how much room is required
		input.wrap(w);
		// Height is the wrapped input plus 7 px above and below; the width is kept.
		setSize(getWidth(), input.getHeight() + 7 + 7);
	}
	
	// Delegation
	public final void setInputText(String text) {
		input.setText(text);
	}

	public final void setChecked(boolean b) {
		input.setEditable(b);
		return;
	}
	
    public final boolean hasPendingEvent(Message trayOutput) {
    	return false;
    }

    /**
     * Only the input answers hit tests, never the title.
     */
    public final boolean hitTestInput(int x, int y) { 
    	return input.hitTest(x, y); 
    }
}
