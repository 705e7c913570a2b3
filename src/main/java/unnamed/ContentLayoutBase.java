/*
 * Builds and lays out a header panel for a chat screen: an icon, a presence label, previous and
 * next buttons, a status sprite and two text lines. Each is found again later by its id: 203 for
 * the panel and 204 to 211 for the children. prepare builds the panel once, and layoutContent then
 * sizes and places the children from the current view width and the service status. It runs again
 * on layout requests, on type 24 and 27 notifications for this screen's service, and on incoming
 * type 17 notifications. Listeners are added in onResume and removed in onPause, and previous/next
 * selection ends in two empty hooks for subclasses.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ContentLayoutBase
   extends BaseScreen
{
	/**
	 * Both are set in buildLayout and read without null checks in layoutContent, so prepare must
	 * run before any layout pass.
	 */
	public Label prevButton = null;
	public Label nextButton = null;

	/**
	 * The ids set here are the ones layoutContent, getContentHeight and onNotification look up, so
	 * they must stay in step with those methods.
	 */
	private Container buildLayout()
	{
		ContentPanel contentPanel = new ContentPanel();
		contentPanel.id = 203;
		contentPanel.setStyle(44);
		contentPanel.pack();
		getContentView().addChild(contentPanel);

		Container sprite = new Sprite();
		sprite.id = 206;
		sprite.setSize(26, 26);
		contentPanel.addChild(sprite);

		Label imageLabel = new Label();
		imageLabel.id = 211;
		imageLabel.setListener(this);
		imageLabel.align = 2;
		imageLabel.setSpacing(3);
		imageLabel.setIcon(49, 0);
		imageLabel.setIcon(49, 1);
		imageLabel.pack();
		contentPanel.addChild(imageLabel);

		Label prevLabel = new Label();
		prevLabel.id = 204;
		prevLabel.setListener(this);
		prevLabel.align = 2;
		prevLabel.setIcon(42, 0);
		prevLabel.setIcon(47, 1);
		prevLabel.pack();
		contentPanel.addChild(prevLabel);
		// Kept in fields so layoutContent can place the buttons and onChildSelected can compare a
		// tapped child against them by identity.
		prevButton = prevLabel;

		Label nextLabel = new Label();
		nextLabel.id = 205;
		nextLabel.setListener(this);
		nextLabel.align = 2;
		nextLabel.setIcon(43, 0);
		nextLabel.setIcon(48, 1);
		nextLabel.pack();
		contentPanel.addChild(nextLabel);
		nextButton = nextLabel;

		Sprite separator = new Sprite();
		separator.id = 209;
		contentPanel.addChild(separator);

		TextLabel mainText = new TextLabel();
		mainText.id = 207;
		mainText.setTextStyle(0);
		mainText.setAlignment(0);
		mainText.setTextPadding(4);
		mainText.pack();
		contentPanel.addChild(mainText);

		TextLabel subText = new TextLabel();
		subText.id = 208;
		subText.setTextStyle(0);
		subText.setAlignment(0);
		subText.setTextPadding(4);
		subText.pack();
		contentPanel.addChild(subText);

		return contentPanel;
	}

	public final void layoutContent()
	{
		Container contentPanel = getRootContainer().findById(203);

		// Mode 0 puts the status sprite under the presence label and the sub text beside the main
		// text on one row; any other mode puts the sprite beside the label and the sub text under
		// the main text.
		boolean hasPrimaryTextOnly = displayMode == 0;
		Container presenceLabel = contentPanel.findById(211);

		int width = 4;
		int height = 4;

		// Calculate the max visual object height
		int minItemHeight = 15 + FontUtil.fontHeight - 2 + FontUtil.fontLeading;
		int viewWidth = getContentView().getWidth();
		// Both buttons sit flush right with a 4 px margin; for a 240 px view and 20 px buttons,
		// prev goes at x 196 and next at 216, ending at 236.
		int availableWidth = viewWidth - prevButton.getWidth() - nextButton.getWidth() - 4;

		prevButton.setPosition(availableWidth, 4);
		nextButton.setPosition(prevButton.getRight(), 4);

		// The panel is at least as tall as the font-based minimum, or as the presence label plus
		// 12 px if that is larger.
		int maxItemHeight = Math.max(minItemHeight, presenceLabel.getHeight() + 12);

		Container icon = contentPanel.findById(206);
		if(icon != null)
		{
			((Sprite) icon).image = ((ChatAppBase) service).updater.getSmallIcon();
			icon.pack();
			icon.setPosition(8, 8);
		}

		if(presenceLabel != null)
		{
			presenceLabel.setPosition(4, 4);
		}

		// Single-row mode starts the next item below the presence label at x 4 and makes the panel
		// 16 px taller; otherwise the item starts 6 px right of the label and 6 px down.
		if(hasPrimaryTextOnly)
		{
			height = 4 + presenceLabel.getHeight();

			maxItemHeight += 16;
		}
		else
		{
			width = 4 + (presenceLabel.getWidth() + 6);
			height += 2;
		}

		ContactStatus mediaStatus = ((ChatAppBase) service).copyStatus();

		Container separator = getRootContainer().findById(209);
		if(separator != null)
		{
			int iconId = ((ChatAppBase) service).notifier.getStatusIcon(mediaStatus, false, true);
			((Sprite) separator).setImageId(iconId);
			separator.pack();
			separator.setPosition(width, height);
			// width now marks where both text lines start, just right of the status sprite.
			width += separator.getWidth();
		}

		// Calculate main text baseline
		int baseLine = (separator.getHeight() - FontUtil.fontHeight) / 2;

		// Width left for text after the sprite and a 4 px right margin; for a 240 px view with
		// text starting at x 30, this is 206.
		int contentWidth = viewWidth - width - 4;
		System.out.println("The CONTENT WIDTH IS :: " + viewWidth);

		// Calculate main text width, height, and location
		Container mainText = getRootContainer().findById(207);
		if(mainText != null)
		{
			// The title first gets the full contentWidth and one font line of height; the
			// mode-specific step below trims it.
			String text = getTitle();
			((TextLabel) mainText).setText(text);
			mainText.setSize(contentWidth, FontUtil.fontHeight);
			mainText.setPosition(width, height + baseLine);
		}

		/* Layout sub text */
		TextLabel subText = (TextLabel) getRootContainer().findById(208);
		if(subText != null)
		{
			String text = null;

			// Service 10005 formats the status with the first two flags set and every other
			// service with them cleared; for 10007 and 10009 the text "Available" is replaced by
			// an empty string, but the sub text stays visible.
			if(serviceId == 10005)
			{
				text = ((ChatAppBase) service).notifier.formatItem(mediaStatus, true, true, true);
			}
			else
			{
				text = ((ChatAppBase) service).notifier.formatItem(mediaStatus, false, false, true);
			}

			if(StringUtil.isEmpty(text))
			{
				subText.setHidden(true);
			}
			else
			{
				subText.setHidden(false);
				if(serviceId == 10007
					|| serviceId == 10009)
				{
					if(!text.equals("Available"))
					{
						subText.setText(text);
					}
					else
					{
						subText.setText("");
					}
				}
				else
				{
					subText.setText(text);
				}
				subText.pack();
			}
		}

		// Adjust sizes to ensure they will fit in the allowed space
		if(hasPrimaryTextOnly)
		{
			// Holds the sub text width, and stays 0 when the sub text is absent or hidden, so the
			// main text can then use the whole row.
			int mainTextWidth = 0;
			if(subText != null)
			{
				if(!subText.hidden)
				{
					mainTextWidth = subText.getWidth();
				}
			}

			int mainTextAvalWidth = mainText.getWidth();

			// If both texts plus a 2 px gap overflow, a sub text wider than half is cut to half
			// and the main text gets half minus 2. Otherwise the main text gets the rest: with
			// contentWidth 200 and sub text 120, sub becomes 100 and main 98; with sub text 60,
			// main becomes 138.
			if((mainTextWidth + mainTextAvalWidth + 2) > contentWidth)
			{
				if(mainTextWidth > contentWidth / 2)
				{
					mainTextWidth = contentWidth / 2;
					mainTextAvalWidth = mainTextWidth - 2;
					subText.setSize(mainTextWidth, subText.getHeight());
				}
				else
				{
					mainTextAvalWidth = contentWidth - mainTextWidth - 2;
				}
				mainText.setSize(mainTextAvalWidth, mainText.getHeight());
			}
			subText.setPosition(width + mainTextAvalWidth + 2, height + baseLine);
		}
		else
		{
			// Leave room for the previous and next buttons
			contentWidth -= prevButton.getWidth() + nextButton.getWidth();
			mainText.setSize(contentWidth, mainText.getHeight());
			subText.setSize(contentWidth, subText.getHeight());
			subText.setPosition(width, height + mainText.getHeight() - 2);
		}

		contentPanel.setSize(getContentView().getWidth(), maxItemHeight);
		contentPanel.repaint();
	}

	/**
	 * Gives the panel bottom less 5 px, the same 5 px that prepare takes off headerHeight, or 0
	 * when the panel is not found.
	 */
	public final int getContentHeight()
	{
		int height = 0;

		Container contentPanel = getContentView().findById(203);
		if(contentPanel != null)
		{
			height = contentPanel.getBottom() - 5;
		}
		return height;
	}

	/**
	 * Action 2 is previous and 3 is next, and both are consumed. Every other action is passed to
	 * super, and this method returns what super returned.
	 */
	public boolean handleAction(int i, int j)
	{
		boolean rc = false;

		switch(j)
		{
			case 2:
				onPrevSelected();
				rc = true;
				break;

			case 3:
				onNextSelected();
				rc = true;
	    	break;

			default:
				rc = super.handleAction(i, j);
	    	break;
		}

		return rc;
	}

	/**
	 * Callback for when the previous button is selected.
	 */
	public void onPrevSelected() { }

	/**
	 * Callback for when the next button is selected.
	 */
	public void onNextSelected() { }

	/**
	 * super handles the selection first; the buttons are then matched by reference to the fields
	 * set in buildLayout.
	 */
	public void onChildSelected(Container c)
	{
    super.onChildSelected(c);
    if(c == prevButton)
    {
    	onPrevSelected();
    }
    else if(c == nextButton)
    {
    	onNextSelected();
    }
	}

	/**
	 * Every layout request lays out the whole header, whatever the target.
	 */
	public void onLayoutRequested(Container target)
  {
    layoutContent();
  }

  /**
   * Returns true whatever super.prepare returns; headerHeight comes from the height of the panel
   * just built, less 5 px.
   */
  public boolean prepare()
  {
  	super.prepare();
    headerHeight = buildLayout().getHeight() - 5;
  	return true;
  }

  /**
   * Registers for types 19, 24, 27 and 17 for this screen's service; onPause removes the same
   * four, so the two lists must change together.
   */
  public void onResume()
  {
    super.onResume();
    NotificationManager.addListener(this, 19, (ChatAppBase)service);
    NotificationManager.addListener(this, 24, (ChatAppBase)service);
    NotificationManager.addListener(this, 27, (ChatAppBase)service);
    NotificationManager.addListener(this, 17, (ChatAppBase)service);
  }

  public void onPause()
  {
  	super.onPause();

    NotificationManager.removeListener(this, 19, (ChatAppBase)service);
    NotificationManager.removeListener(this, 24, (ChatAppBase)service);
    NotificationManager.removeListener(this, 27, (ChatAppBase)service);
    NotificationManager.removeListener(this, 17, (ChatAppBase)service);
  }

  /**
   * A null note is ignored, and any type not handled below goes to super.
   */
  public void onNotification(MessageEntry note)
  {
		if(note != null)
		{
		  boolean handled = true;
		  Hashtable data = null;

			switch(note.type)
			{
				// Only notes whose header flag marks them incoming cause a refresh; the state is
				// refreshed before the layout pass so the pass reads current values.
				case 17:
					data = note.headers;
					if(data != null)
					{
						Boolean isIncoming = (Boolean) (data.get("NOTI_PROP_BOOL_IS_INCOMING"));
						if(isIncoming != null
							&& isIncoming.booleanValue())
						{
							refreshState();
							layoutContent();
							getContentView().findById(203).repaint();
						}
					}
				break;

				// Acts only on notes for this service, and only once a root container exists to
				// search.
				case 19:
					if(note.payload == (ChatAppBase)service
						&& getRootContainer() != null)
					{
							Sprite sprite = (Sprite)(getRootContainer().findById(206));
							if(sprite != null)
							{
								// The sprite is not packed again here; its position changes only
								// for service 10007.
								sprite.image = ((ChatAppBase)service).updater.getSmallIcon();

								// Center icons narrower than 26 pixels horizontally
								if(serviceId == 10007)
								{
									// For 10007 the icon sits in a 26 px slot at x 8. A narrower
									// icon is shifted by half the gap from x 8, so an 18 px icon
									// sits at x 12, and a full 26 px icon is moved back to 8.
									if(sprite.image.getWidth() < 26)
									{
										sprite.setPosition(8 + ((26 - sprite.image.getWidth()) / 2), sprite.getY());
									}
									else if(sprite.image.getWidth() == 26
										&& sprite.getX() != 8)
									{
										sprite.setPosition(8, sprite.getY());
									}
									((ContentPanel) (getRootContainer().findById(203))).repaint();
								}
								sprite.repaint();
    					}
					}
				break;

				// A note of either type for this service lays the header out again and repaints
				// the panel.
				case 24:
				case 27:
					if(note.payload == (ChatAppBase)service)
					{
						layoutContent();
						getContentView().findById(203).repaint();
					}
				break;

				default:
					handled = false;
					break;
			}

			if(!handled)
			{
		  	super.onNotification(note);
			}
		}
	}
}
