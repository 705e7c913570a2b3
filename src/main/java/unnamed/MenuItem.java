/*
 * A list row widget that holds a main text label and an optional subtitle label. In style 3 it
 * also holds a right-hand Sprite showing either the selected or the unselected image from
 * Bootstrap. setStyle creates that sprite, setExpanded attaches or detaches it, and setSelected,
 * toggleSelected and onBlur swap its image. layout places the subtitle, then the sprite, and gives
 * the text label the remaining width. paint swaps the fill or highlight color for a focused row,
 * draws, then restores them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem extends Widget {
	public ListView list = null;
	public int section = 0;
	public int row = 0;
	public String reuseId = null;
	public TextLabel textBlock = new TextLabel();
	public int iconId = -1;
	public int borderColor = 16777215;
	public boolean showSeparatorLine = false;
	private boolean showTopIcon = false;
	public boolean showBottomIcon = false;
	private int alignment = 1;
	public int overrideColor = -1;
	private boolean expanded = false;
	private Container leftWidget = null;
	private Container rightWidget = null;
	private TextLabel subTextBlock = null;
	private int style = 0;
	private boolean selected = false;
	private String subTitle = null;

	/**
	 * Only a change of flag has any effect. The image is swapped only in style 3 with a Sprite on
	 * the right; other styles just record the flag.
	 */
	public final void setSelected(boolean flag) {
		if (selected != flag) {
			selected = flag;
			if (leftWidget == null) {
				switch (style) {
				case 3: {
					if (rightWidget instanceof Sprite) {
						if (selected) {
							((Sprite) rightWidget).setImage(Bootstrap.getInstance().getSelectedImage());
							return;
						}
						((Sprite) rightWidget).setImage(Bootstrap.getInstance().getUnselectedImage());
					}
				}
				}
			}
		}
		return;
	}

	/**
	 * Creates the subtitle label on first use and leaves it inactive until onBlur reactivates it.
	 * A null text clears subTitle, so layout skips the label.
	 */
	public final void setSubTitle(String text) {
		subTitle = text;
		if (subTitle != null) {
			if (subTextBlock == null) {
				subTextBlock = new TextLabel();
			}
			addChild(subTextBlock);
			subTextBlock.setActive(false);
		}
		return;
	}

	/**
	 * Values outside 0 to 3, or equal to the current style, are ignored. Style 3 builds and packs
	 * a fresh Sprite with the unselected image, but it stays detached until setExpanded(true) adds
	 * it.
	 */
	public final void setStyle(int style) {
		if (this.style != style) {
			if (style >= 0 && style <= 3) {
				this.style = style;
				if (leftWidget == null) {
					switch (this.style) {
					case 3: {
						rightWidget = new Sprite();
						((Sprite) rightWidget).setImage(Bootstrap.getInstance().getUnselectedImage());
						((Sprite) rightWidget).pack();
					}
					}
				}
				relayout();
			}
		}
		return;
	}

	/**
	 * Expanding adds the right widget with the unselected image and clears selected; collapsing
	 * detaches it. The cast relies on the right widget being a Sprite, the only kind setStyle
	 * creates.
	 */
	public final void setExpanded(boolean flag) {
		if (expanded != flag) {
			expanded = flag;
			if (rightWidget != null) {
				if (expanded) {
					addChild(rightWidget);
					((Sprite) rightWidget).setImage(Bootstrap.getInstance().getUnselectedImage());
					setSelected(false);
				} else {
					rightWidget.detach();
				}
			}
			relayout();
		}
		return;
	}

	/**
	 * Flips the image by comparing the current one with the unselected image by reference; the
	 * selected field is left as it was.
	 */
	public final void toggleSelected() {
		if (leftWidget == null) {
			switch (style) {
			case 3: {
				if (rightWidget instanceof Sprite) {
					if (((Sprite) rightWidget).image == Bootstrap.getInstance().getUnselectedImage()) {
						((Sprite) rightWidget).setImage(Bootstrap.getInstance().getSelectedImage());
						return;
					}
					((Sprite) rightWidget).setImage(Bootstrap.getInstance().getUnselectedImage());
				}
			}
			}
		}
		return;
	}

	public void handleEvent(Message msg) {
		super.handleEvent(msg);
		// The first item of the message is taken as a PointerEvent. Types 0, 3 and 4 trigger a
		// repaint; other types get only the superclass handling.
		PointerEvent event = (PointerEvent) msg.items.elementAt(0);
		switch (event.type) {
		case 0: {
			repaint();
			return;
		}
		case 3: {
			repaint();
			return;
		}
		case 4: {
			repaint();
		}
		}
		return;
	}

	/**
	 * Values outside 0 to 3 are ignored. Alignment 0 gives state 3 of the text one fixed color,
	 * and any other accepted value gives a different one.
	 */
	public final void setAlignment(int alignment) {
		if (alignment >= 0 && alignment <= 3) {
			this.alignment = alignment;
			if (this.alignment == 0) {
				textBlock.setStateColor(-16777216, 3);
				return;
			}
			textBlock.setStateColor(-1, 3);
		}
		return;
	}

	public final void setIndex(int section, int row) {
		this.row = row;
		this.section = section;
		return;
	}

	public void paint(Graphics g, Rect clip_rect) {
		// Both colors are saved so the focus override lasts only for this paint call and is undone
		// right after super.paint.
		int savedFill = getFillColor();
		int savedHighlight = highlightColor;
		// Alignment 0 gets no override. Alignment 3 changes only the highlight, and only when
		// overrideColor is not -1.
		if ((focused && (alignment != 0)) || inputState == 1) {
			if (alignment == 2) {
				setFill(11184810, (byte) -1);
			} else if (alignment == 1) {
				setFill(10202, (byte) -1);
			} else if (alignment == 3 && overrideColor != -1) {
				highlightColor = overrideColor;
			}
		}
		super.paint(g, clip_rect);
		setFillColor(savedFill);
		highlightColor = savedHighlight;
		Rect rect = getBounds();
		if (showTopIcon) {
			if (showSeparatorLine) {
				g.setColor(borderColor);
				g.drawLine(0, 0, rect.size.width, 0);
			}
			if (iconId != -1) {
				IconRenderer.draw(g, iconId, 0, 0);
			}
		}
		// The bottom line and icon sit at y = height - 1, the last row inside the bounds.
		if (showBottomIcon) {
			if (showSeparatorLine) {
				g.setColor(borderColor);
				g.drawLine(0, rect.size.height - 1, rect.size.width, rect.size.height - 1);
			}
			if (iconId != -1) {
				IconRenderer.draw(g, iconId, 0, rect.size.height - 1);
			}
		}
		return;
	}

	public final void paintOverlay(Graphics g, Rect clip_rect) {
	}

	public void layout() {
		super.layout();
		// Parts are placed from the left inset onward, and extraWidth totals what they take away
		// from the text label.
		int cur_x = leftInset;
		int extraWidth = 0;
		String text = null;
		if (subTitle != null) {
			text = "99";
			if (list != null) {
				text = String.valueOf(list.count);
			}
			// Size the label for a two-digit count before showing the subtitle
			subTextBlock.setText(text);
			subTextBlock.pack();
			subTextBlock.setText(subTitle);
			subTextBlock.setBackground(2);
			Rect sub_text_rect = subTextBlock.getBounds();
			if (AppContext.rightToLeft) {
				sub_text_rect.origin.posX = getRightEdge() - cur_x;
			} else {
				sub_text_rect.origin.posX = cur_x;
			}
			sub_text_rect.origin.posY = topInset + (getContentHeight() - sub_text_rect.size.height) / 2;
			subTextBlock.layoutContent(sub_text_rect);
			// A gap of 6 is reserved after the subtitle label.
			int w = sub_text_rect.size.width + 6;
			cur_x += w;
			extraWidth += w;
		}
		// Example: a subtitle label 20 wide and a sprite 16 wide give extraWidth 26 + 16 = 42. The
		// text then starts at leftInset + 42, and its width shrinks by 42.
		if (expanded && (rightWidget != null)) {
			Rect sub_text_rect = rightWidget.getBounds();
			sub_text_rect.origin.posX = cur_x;
			sub_text_rect.origin.posY = topInset + (getContentHeight() - sub_text_rect.size.height) / 2;
			rightWidget.layoutContent(sub_text_rect);
			int w = sub_text_rect.size.width;
			cur_x += w;
			extraWidth += w;
		}
		// In right-to-left layout with a subtitle, the subtitle is measured from the right edge,
		// so the text starts at 0 rather than after the reserved space.
		if (AppContext.rightToLeft) {
			if (subTitle == null) {
				textBlock.layoutBounds(cur_x, topInset, getContentWidth() - extraWidth, getContentHeight());
			} else {
				textBlock.layoutBounds(0, topInset, getContentWidth() - extraWidth, getContentHeight());
			}
		} else {
			textBlock.layoutBounds(cur_x, topInset, getContentWidth() - extraWidth, getContentHeight());
		}
		return;
	}

	public final boolean layoutContent(Rect available_rect) {
		boolean ret;
		ret = super.layoutContent(available_rect);
		// The text label is stretched over the whole available area at origin 0,0, without the
		// offsets that layout reserves.
		textBlock.layoutBounds(0, 0, available_rect.size.width, available_rect.size.height);
		return ret;
	}

	/**
	 * The text block takes the row's size, at origin 0,0.
	 */
	public final boolean layoutBounds(int x, int y, int w, int h) {
		boolean ret;
		ret = super.layoutBounds(x, y, w, h);
		textBlock.layoutBounds(0, 0, w, h);
		return ret;
	}

	/**
	 * Losing focus clears the style 3 selection and its image, and reactivates the subtitle label
	 * that setSubTitle made inactive.
	 */
	public void onBlur() {
		if (leftWidget == null) {
			switch (style) {
			case 3: {
				if (rightWidget instanceof Sprite) {
					selected = false;
					((Sprite) rightWidget).setImage(Bootstrap.getInstance().getUnselectedImage());
				}
			}
			}
		}
		if (subTextBlock != null) {
			subTextBlock.setActive(true);
		}
		return;
	}

	/**
	 * Pointer type 0 is accepted when the row is selectable, and types 3 and 4 when state 0 is
	 * set; any other type returns false.
	 */
	public boolean hasPendingEvent(Message msg) {
		boolean result;
		result = false;
		PointerEvent event = (PointerEvent) msg.items.elementAt(0);
		switch (event.type) {
		case 0: {
			result = selectable;
			break;
		}
		case 3:
		case 4: {
			if (hasState(0)) {
				result = true;
			}
		}
		}
		return result;
	}

	/**
	 * The row never reports a hit itself.
	 */
	public final boolean hitTest(int x, int y) {
		return false;
	}

	public void setText(String text) {
		textBlock.setText(text);
		return;
	}

	public final void setTextColor(int color) {
		textBlock.setColor(color);
		return;
	}

	public final void setTextFont(int font) {
		textBlock.setSpacing(font);
		return;
	}

	public final void setTextBackground(int color) {
		textBlock.setBackground(color);
		return;
	}

	/**
	 * Indents the row's content by the given pixels.
	 */
	public final void setIndent(int indent) {
		leftInset = indent;
		relayout();
	}

	/**
	 * Pads the text inside its block by the given pixels.
	 */
	public final void setTextPadding(int padding) {
		textBlock.setTextPadding(padding);
	}

	/**
	 * Only message type 3 counts, and only while the row is focused or its input state is 3.
	 */
	public boolean hasFocusAction(int msg_type) {
		if (msg_type == 3) {
			if (inputState == 3 || focused) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The label goes to reuseId, not to the text block; use setText for the shown text.
	 */
	public MenuItem(String label) {
		reuseId = label;
		addChild(textBlock);
	}
}
