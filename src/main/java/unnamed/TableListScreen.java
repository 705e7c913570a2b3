/*
 * Screen showing one section of fixed strings, looked up by the resource ids in cellTextIds.
 * Choosing a row passes that string to the detail screen registered for this service and closes
 * this screen. The list view is built with this screen as both constructor arguments and takes its
 * cells from a reuse queue keyed "TableViewCell". The list reloads on each resume, and
 * notification types 9 and 11 are listened for only while the screen is resumed.
 */
package unnamed;

public final class TableListScreen
	extends BaseScreen
	implements NotificationListener, ListDataSource, ListEventListener
{
	public int[] cellTextIds =
  {
		1141,
		1142,
		1143,
		1144,
		1145,
		1146,
		1147,
		1148,
		1149,
		1150,
		1151,
		1152,
		1153,
	 	1154,
 	 	1155
	};
	
	public TableListScreen()
  {
    super();
    setTitle(StringResources.getString(1102));
  }

  public final Container createTableView()
  {
		ListView tableView = new ListView(this, this);
		tableView.setStyle(1);
    Container bkgrd = new Container();
    bkgrd.setSize(0, viewHeight);
    tableView.footerView = bkgrd;
    return tableView;
  }

  public final boolean prepare()
  {
  	super.prepare();
  	return true;
  }

  /**
   * In limited mode the menu bar is hidden and display state 3 is set; otherwise navigation mode 2
   * is set and message 1056 is shown.
   */
  public final void showLoginOrList()
  {
    if(AppContext.limitedMode)
    {
      getMenuBar().setHidden(true);
  		setDisplayState(3);
    }
    else
    {
    	setNavigationMode(2);
    	showStringMessage(1056);
    }
  }

  public final void onResume()
  {
    super.onResume();

    ListView list = (ListView) getContentView();
    list.reload();

    NotificationManager.addListener(this, 9, null);
    NotificationManager.addListener(this, 11, null);
  }

  /**
   * Unregister for notifications.
   */
  public final void onPause()
  {
  	super.onPause();
    NotificationManager.removeListener(this, 9, null);
    NotificationManager.removeListener(this, 11, null);
  }

	/**
	 * Only section 0 yields a cell, and any other section gets null; r indexes cellTextIds, and
	 * getSectionRowCount keeps it within the array.
	 */
	public final MenuItem createCell(ListView list, int s, int r)
	{
		MenuItem item = null;
		Screen.selectService(serviceId);

    if(s == 0)
    {
      item = list.dequeueCell("TableViewCell");

			if(item == null)
			{
				item = new MenuItem("TableViewCell");
			}

			String text = StringResources.getString(cellTextIds[r]);

			// Either branch strips one character from each end, so a string wrapped in doubled
			// quotes keeps one pair of quotes and a singly quoted string loses its quotes.
			if(text.startsWith("\"\"") && text.endsWith("\"\""))
			{
				text = text.substring(1, text.length() - 1);
			}
			else if(text.startsWith("\"") && text.endsWith("\""))
			{
				text = text.substring(1, text.length() - 1);
			}

			item.setText(text);

			item.setTextFont(0);
			item.setAlignment(1);
			item.setIndent(8);
			item.setTextPadding(10);
			item.setStyle(3);
    }
    return item;
	}

	public final void onRowSelected(MenuItem item, ListView list, int s, int r)
	{
  	DetailScreen screen = Registry.getScreen(serviceId);
  	// The detail screen gets the resource string as stored, with no quote stripping.
  	screen.setDetailText(StringResources.getString(cellTextIds[r]));
		close();
	}

	public final int getSectionHeight(ListView list, int s) { return 0; }

  public final int getFooterHeight(ListView list, int s, int r) { return 0; }

  public final int getSectionCount(ListView list) { return 1; }

  public final int getSectionRowCount(ListView list, int s)
  {
    return cellTextIds.length;
  }

  public final int getRowHeight(ListView list, int s, int r)
  {
    return 42;
  }

  public final String getSectionTitle(ListView listView, int s) { return null; }

  public final void onBackPressed()
  {
  	// Get out of this screen
		close();
	}

  /**
   * Default key handling
   */
  public final boolean handleAction(int keyCode, int action)
  {
    boolean rc = false;

    // Actions 0, 1 and 4 go to the list first. Actions 7, 8 and 9 close the screen but leave rc
    // false, so super also sees them, as does any action the list did not consume.
    switch(action)
    {
      case 0:
      case 1:
      case 4:
        Responder content = getContentView();
        if(content != null)
        {
          rc = content.handleAction(keyCode, action);
        }
      break;

      case 7:
      case 8:
      case 9:
        onBackPressed();
      break;
    }
    
    if(!rc)
    {
      rc = super.handleAction(keyCode, action);
    }
    return rc;
  }

  public final boolean shouldSelectRow(ListView list, int s, int r)
  {
    return true;    		
  }

  public final void configureCell(ListView list, int s, int r) { }
}
