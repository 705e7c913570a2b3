/*
 * Shows one contact as a two-section list: a header row with status icon, large icon, name and
 * address, then two or three labelled field rows whose count and content depend on screenType.
 * setSource belongs before attach, because onAttached registers for the contact's type-18
 * notification only when contactSource is set, and getRowHeight reads contactSource without a null
 * check. getRowHeight fills in and measures the field rows, while createCell only creates or
 * reuses the three cached HeaderedPacket cells, which onDetached clears. A type-18 notification
 * for the shown contact reloads the list.
 */
package unnamed;

/**
 * Implementation of form used to represent detailed information about a single contact.
 *
 */
public final class ContactFormView extends FormBase implements NotificationListener, ListDataSource, ListEvents {
	/**
	 * Reference to the contact that is about to be presented.
	 */
	private Contact contactSource = null;
	
	/**
	 * Formatter for the contact's texts.
	 */
	private ItemFormatter formatter = null;
	
	/**
	 * Cell for section 1 row 0. createCell or getRowHeight creates it lazily, whichever runs
	 * first, and onDetached drops it.
	 */
	private HeaderedPacket primaryField = null;
	
	private HeaderedPacket secondaryField = null;
	/**
	 * Holds the status row, which is row 2 normally and row 1 when screenType is 10009, since that
	 * screen has no address row.
	 */
	private HeaderedPacket tertiaryField = null;
	
	public ContactFormView() {
		setTitle(StringResources.getString(1027));
	}

	public final Container createContentView() {
		ListView result = new ListView(this, this);
		result.setStyle(1);
		Container content = new Container();
		content.layoutMode = 0;
		// adjustLayout lays this footer out at the list's width and contentHeight.
		result.footerView = content;
		return result;
	}
	
	public final void setSource(Contact contact, ItemFormatter sourceFormatter) {
		this.contactSource = contact;
		this.formatter = sourceFormatter;
	}
	
	/**
	 * The base result is discarded, so this form always reports itself closeable.
	 */
	public final boolean isCloseable() {
		super.isCloseable();
		
		return true;
	}
	
	public final void updateButtons() {
		if (AppContext.touchEnabled) {
			getCornerControl().setVisible(true);
			setRightCorner(3);
		}
		else {
			setLeftCorner(2);
			setMenuText(1056);
		}
	}
	
	public final void adjustLayout(Container content) {
        ListView list = (ListView) content;
        Container layoutContent = list.footerView;
        
        // The footer is laid out only when present. The content height is set and the data
        // reloaded on every call.
        if (layoutContent != null) {
        	layoutContent.layout(list.getWidth(), contentHeight);
        }
        
        list.setContentHeight(contentHeight);
        list.reloadData();
	}
	
	public final void onAttached() {
		super.onAttached();

		// Types 9 and 11 are registered with a null payload and passed to the base class in
		// onNotification. onDetached removes them with the same arguments, so the two methods must
		// stay paired.
		NotificationManager.addListener(this, 9, null);
		NotificationManager.addListener(this, 11, null);

        // Only a contact set before attach gets the type-18 listener. Replacing contactSource
        // while attached would make onDetached remove a registration that was never added.
        if (contactSource != null) {
            NotificationManager.addListener(this, 18, contactSource);
        }
	}

	public final void onDetached() {
		super.onDetached();
		
		// Get rid of the references to the cell objects so we can call
		// reset on them on next show
		this.primaryField = null;
		this.secondaryField = null;
		this.tertiaryField = null;
		
		NotificationManager.removeListener(this, 9, null);
		NotificationManager.removeListener(this, 11, null);

        if (contactSource != null) {
            NotificationManager.removeListener(this, 18, contactSource);
        }
	}

	public final MenuItem createCell(ListView list, int section, int index) {
		MenuItem result = null;
		
		// Contact header cell with icon
		if (section == 0) {
			// The reuse identifier matches the one given to the constructor, so a reused cell is
			// always an IconTextRow.
			IconTextRow cell = (IconTextRow) list.findReusableCell("FormContactTableViewCell");
			if (cell == null) {
				cell = new IconTextRow("FormContactTableViewCell", this);
			}
            ChatAppBase webMsnCore = (ChatAppBase)owner;
			// With no owner, contact or formatter, the cell keeps whatever content it already had,
			// such as that of an earlier reuse.
			if (webMsnCore != null && contactSource != null && formatter != null) {
                String presence = contactSource.getAddress();
				String name = contactSource.name;
				
				cell.caption.setContent(formatter.getStatusIcon(webMsnCore.getContactStatus(presence), contactSource.available, false));
				AppStorage shell = Registry.forScreenType(screenType);

				cell.icon.image = webMsnCore.updater.getLargeIconFor(contactSource);

				// With no name, the address becomes the title and the subtitle is cleared.
				// Otherwise the address becomes the subtitle, except on screen 10009, where the
				// subtitle is left untouched.
				if (name == null || name.length() == 0) {
					cell.setText(presence);
					cell.setSubtitle("");
				} else {
					cell.setText(name);
					if (screenType != 10009) {
						cell.setSubtitle(presence);
					}
				}
			}
			result = cell;
		} else if (section == 1) {
			// getSectionRowCount limits index to 0–1 on screen 10009 and 0–2 otherwise, so these
			// cases cover every row it allows.
			switch (index) {
				case 0:
					if (primaryField == null) {
						primaryField = new HeaderedPacket(null, this);
					}
					result = primaryField;
					break;
				case 1:
					if (screenType != 10009) {
						if (secondaryField == null) {
							secondaryField = new HeaderedPacket(null, this);
						}
						result = secondaryField;
					} else {
						if (tertiaryField == null) {
							tertiaryField = new HeaderedPacket(null, this);
						}
						result = tertiaryField;
					}
					break;
				case 2:
					if (tertiaryField == null) {
						tertiaryField = new HeaderedPacket(null, this);
					}
					result = tertiaryField;
					break;
			}
		}
		return result;
	}

	public final boolean shouldSelectRow(ListView list, int section, int index) {
		return true;
	}
	
	public final void onRowSelected(MenuItem cell, ListView view, int section, int index) {

	}
	
	public final int getSectionHeight(ListView view, int section) {
		return 0;
	}
	
	public final int getFooterHeight(ListView view, int section, int index) {
		return 0;
	}
	
	public final int getSectionCount(ListView list) {
		return 2;
	}
	
	public final int getSectionRowCount(ListView list, int section) {
		int result = 0;
		
		if (section == 0) {
			// One for the contact details
			result = 1;
		} else if (section == 1) {
			// Number of fields depends on the screen type
			if (screenType == 10009) {
				// Screen 10009 omits the address row and keeps only name and status.
				result = 2;
			} else {
				result = 3;
			}
		}
		
		return result;
	}
	
	public final int getRowHeight(ListView list, int section, int index) {
		int result = 0;
		
		// The header row has a fixed height of 50. Field rows are measured at the list's inner
		// width.
		if (section == 0) {
			int firstRowHeight = 50;
			result = firstRowHeight;
		} else {
			int w = list.getInnerWidth();
		
			switch(index) {
				case 0:
					if (primaryField == null) {
						primaryField = new HeaderedPacket(null, this);
					}
					primaryField.setHeader(StringResources.getString(1119));
					// Reads contactSource without a null check, so setSource must have run before
					// the list asks for heights.
					primaryField.setText(this.contactSource.name);
					TextLabel primaryFieldText = primaryField.body;
					primaryFieldText.setColor(-1);
					primaryFieldText.setAlignment(0);
					primaryField.fitWidth(w);
					// Screen 10009 uses one and a half times the measured height, with a minimum
					// of 78. For example, a measured 60 gives 90 and a measured 40 gives 78. Other
					// screens use a minimum of 52.
					if (screenType == 10009) {
						if (primaryField.getHeight() < 52) {
							result = 78;
						} else {
							result = primaryField.getHeight()*3/2;
						}
					} else {
						if (primaryField.getHeight() < 52) {
							result = 52;
						} else {
							result = primaryField.getHeight();
						}
					}
					break;
				case 1:
					if (screenType != 10009) {
						// Screen types other than 10001, 10005 and 10007 leave headerId at 0.
						int headerId = 0;

						switch(screenType) {
							case 10001:
								headerId = 1069;
								break;
							case 10005:
								headerId = 1068;
								break;
							case 10007:
								headerId = 1219;
								break;
							case 10009:
								headerId = 1210;
								break;
						}
						
						if (secondaryField == null) {
							secondaryField = new HeaderedPacket(null, this);
						}
						
						secondaryField.setHeader(StringResources.getString(headerId));
						secondaryField.setText(this.contactSource.getAddress());
						TextLabel secondaryFieldText = secondaryField.body;
						secondaryFieldText.setColor(-1);
						secondaryFieldText.setAlignment(1);
						secondaryField.fitWidth(w);
						if (secondaryField.getHeight()  < 52) {
							result = 52;
						} else {
							result = secondaryField.getHeight();
						}
					} else {
						if (tertiaryField == null) {
							tertiaryField = new HeaderedPacket(null, this);
						}
						
						tertiaryField.setHeader(StringResources.getString(1025));
						ChatAppBase webMsnCore = (ChatAppBase)owner;
						// If owner, formatter or contact is missing, the field keeps its previous
						// text.
						if (webMsnCore != null && formatter != null && this.contactSource != null) {
							tertiaryField.setText(formatter.formatItem(webMsnCore.getContactStatus(this.contactSource.getAddress()), true, true, false));
						}
						TextLabel tertiaryFieldText = tertiaryField.body;
						tertiaryFieldText.setColor(-1);
						tertiaryFieldText.setAlignment(1);
						tertiaryField.fitWidth(w);
						if (tertiaryField.getHeight() < 52) {
							result = 52;
						} else {
							result = tertiaryField.getHeight();
						}
					}
					break;
			case 2:
					// Screen 10009 has only two field rows, so this index falls back to the plain
					// 52.
					if (screenType == 10009) {
						result = 52;
					} else {
						if (tertiaryField == null) {
							tertiaryField = new HeaderedPacket(null, this);
						}
						
						tertiaryField.setHeader(StringResources.getString(1025));
						ChatAppBase webMsnCore = (ChatAppBase)owner;
						if (webMsnCore != null && formatter != null && this.contactSource != null) {
							tertiaryField.setText(formatter.formatItem(webMsnCore.getContactStatus(this.contactSource.getAddress()), true, true, false));
						}
						TextLabel tertiaryFieldText = tertiaryField.body;
						tertiaryFieldText.setColor(-1);
						tertiaryFieldText.setAlignment(0);
						tertiaryField.fitWidth(w);
						if (tertiaryField.getHeight() < 52) {
							result = 52;
						} else {
							result = tertiaryField.getHeight();
						}
					}
					break;
			// Any index past 2 gets the default height of 52.
			case 3:
			case 4:
					result = 52;
					break;
			default:
					result = 52;
			}
		}
		
		return result;
	}
	
	public final String getSectionTitle(ListView list, int section) {
		return null;
	}
	
	public final int[] getSectionIndexTitles() {
		return null;
	}
	
	/**
	 * Only type 18 with the shown contact as payload is handled here, compared by reference. Types
	 * 9 and 11 and all other events go to the base class.
	 */
	public final void onNotification(MessageEntry event) {
		boolean eventHandled = false;
		// Contact updated notification for the shown contact
		if (event.type == 18 && event.payload == this.contactSource) {
			ListView view = (ListView) getContentView();
			view.reloadData();
			eventHandled = true;
		}

		if (!eventHandled)
			// Make sure other notifications get dispatched to parent class
			super.onNotification(event);
	}

	public final void refreshView() {
		redraw();
	}
	
    public final void onShow() {
    	super.onShow();
    }

    public final boolean onKeyEvent(int keyCode, int state) {
        boolean result = false;

        // In states 0, 1 and 4 the content view sees the key first. If it does not consume the
        // key, or in any other state, the base class handles it.
        switch (state) {
        case 0:
        case 1:
        case 4:
            // Send the event to the content view first
        	ViewComponent focus = getContentView();
            if (focus != null)
                result = focus.onKeyEvent(keyCode, state);
            break;
        }

        if (!result)
       		result = super.onKeyEvent(keyCode, state);

        return result;
    }

    public final void configureCell(ListView list, int section, int index) {
    }
}
