package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SeparatorItem
	extends MenuItem
{
	public SeparatorItem(String text, int style)
	{
		super(text);
		
		// Style 1 leaves the default background with itemType 0. Any other style gets a grey
		// background and itemType -32. Style 0 is applied in both cases.
		if(style == 1)
		{
  		itemType = 0;
  	}
  	else
  	{
  		setBackgroundColor(0xE0E0E0);
  		itemType = -32;
  	}
		setStyle(0);
	}

	/**
	 * Draws a line along the bottom edge in row layout 0.
	 */
	public final void paint(Graphics g, Rect rect)
	{
  	super.paint(g, rect);
		if(ListSettings.rowLayout == 0)
		{
			Rect bRect = getBounds();

  		g.setColor(0xAAAAAA);
			// Drawn at height - 1 so the line stays inside the item's bounds.
			g.drawLine(0, bRect.size.height - 1, bRect.size.width, bRect.size.height - 1);
		}
	}

	/**
	 * No focus action in row layout 1
	 */
	public final boolean hasFocusAction(int keyState)
	{
		if(ListSettings.rowLayout == 1)
		{
			return false;
		}
		else
		{
			return super.hasFocusAction(keyState);
		}
	}
}
