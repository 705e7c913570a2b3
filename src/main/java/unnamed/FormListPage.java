package unnamed;

import java.util.Vector;

/**
 * Lists entries from AppStorage, with a text field to add one and an action menu to remove one.
 * Section 0 holds the list, section 1 the entry field.
 */
public final class FormListPage extends FormScreen
   implements NotificationListener, TableDataSource, TableDelegate {

   /**
    * The list entries.
    */
   public Vector items = null;

   /**
    * User entry.
    */
   public LabeledFieldRow textCell = null;

   /**
    * Current selected item to delete.
    */
   private String selectedItem = null;



   /**
    * Constructor.
    */
   public FormListPage() {
      super();
      // Set the title label.
      setTitle(StringResources.getString(1061));

      // Initialise our action button.
      actionButton = new ActionMenu(null, this, commandIds, null, 1);
   }


   public final Container createList() {
      //Create our view.
      ListView mainView = new ListView(this, this);
      mainView.setMode(1);

      // Set our content panel.
      Container contentPanel = new Container();
      // The content container is laid out once, at offset 0, before it is attached.
      contentPanel.layout(0, metrics);
      mainView.footerView = contentPanel;

      return mainView;
   }


   /**
    * @return Always true.
    */
   public final boolean isCloseable() {
      super.isCloseable();
      return true;
   }


   /**
    * Updates the buttons at the bottom of the screen.
    */
   public final void updateButtons() {
      // While work is in progress, only offer cancelling.
      if (AppContext.workInProgress) {
         setCloseCommand(1);
         setCommandMode(3);
      } else {
         ListView tableView = (ListView)getContentView();
         MenuItem cell = tableView.getSelectedCell();
         // As in onSubmit, in the list section the left command is
         // 1062 when entries exist and 2 when only the placeholder row is shown. The entry field
         // gets 1077.
         if (cell != null && cell.section == 0) {
            if (items != null && items.size() > 0) {
               setLeftCommand(1062);
            } else {
               setLeftCommand(2);
            }
         } else {
            setLeftCommand(1077);
         }
         setRightCommand(1056);
      }
   }


   /**
    * Commands of the action menu.
    */
   private static final int[] commandIds = { 1056, 1062 };


   /**
    * Handles when the screen is shown.
    */
   public final void onAttached() {
      // Busy is toggled only when no request is pending, before the base class attaches. items is
      // cleared, so the placeholder shows until message 25 delivers the entries.
      if (!((AppStorage)storage).pending) {
         toggleBusy();
      }
      super.onAttached();

      // Flush the list.
      items = null;

      // Matching removals are in onDetached.
      NotificationManager.addListener(this, 25, null);
      NotificationManager.addListener(this, 9, null);
      NotificationManager.addListener(this, 11, null);
   }


   /**
    * Handles requests to update this screen.
    */
   public final void onRefreshRequested() {
      // Update our buttons. 
      updateButtons();
   }


   /**
    * Handles when the screen is removed.
    */
   public final void onDetached() {
      super.onDetached();
      // textCell exists only after section 1 has been built.
      if (textCell != null) {
         // Clear the entry field.
         textCell.field.setText("");
      }

      NotificationManager.removeListener(this, 25, null);
      NotificationManager.removeListener(this, 9, null);
      NotificationManager.removeListener(this, 11, null);
   }


   /**
    * Handle key events.
    *
    * @param keyCode the key code.
    * @param action  the action of the key.
    */
   public final boolean onKeyEvent(final int keyCode, final int action) {
      //Assume the event will not require further handling.
      boolean isHandled = false;

      // Handle the event.
      switch (action) {
         // Buttons are refreshed after every navigation key because the selected section may have
         // changed. The content view is assumed non-null here.
         case 0:
         case 1:
         case 4:
            // Pass navigation keys to the content view.
            isHandled = getContentView().handleKey(keyCode, action);
            updateButtons();
            break;
         default:
            break;
      }
      if (!isHandled) {
         isHandled = super.onKeyEvent(keyCode, action);
      }
      return isHandled;
   }


   public final int getRowHeight(final ListView theListView, final int theRow) {
      return 20;
   }
	 

   public final int getRowOffset(final ListView theListView, final int theSection, final int theRow) {
      return 0;
   }
	 

   // Returns the number of sections in the table.
   public final int getSectionCount(final ListView theTableView) {
      // Always two sections: the list and the entry field.
      return 2;
   }


   // Returns the number of rows in the section.
   public final int getRowCount(final ListView theTableView, final int theSection) {
      int rowCount = 0;
      // Section 0 never has zero rows. An empty list shows one placeholder row.
      if (theSection == 0) {
         if (items != null && items.size() > 0) {
            rowCount = items.size();
         } else {
            // There is one row to display if no content.
            rowCount = 1;
         }
      } else {
         rowCount = 1;
      }
      return rowCount;
   }
	 

   /**
    * Row types: 52 for the list and 58 for the entry field.
    */
   public final int getRowType(final ListView theTableView, final int theSection, final int theIndex) {
      if (theSection == 0) {
         return 52;
      } else {
         return 58;
      }
   }


   /**
    * Creates and returns a cell for the parameter's index.
    *
    * @param theTableView The calling table view.
    * @param theSection   The section index to use.
    * @param theRow       The row index to use.
    * @return A new instance of the cell requested.
    */
   public final MenuItem createCell(final ListView theTableView, final int theSection, final int theRow) {
      // Cells are reused through dequeueCell under three identifiers: list row, empty placeholder
      // and text field.
      MenuItem cell = null;
      if (theSection == 0) {
         if (items != null && items.size() > 0) {
            int size = items.size();
            for(int i = 0; i< size; i++) {
               cell = theTableView.dequeueCell("TableViewCell");
               if (cell == null) {
                  // Create the table view cell.
                  cell = new MenuItem("TableViewCell");
               }
               
               cell.setText((String)items.elementAt(theRow));

               // Set the text alignment and text options.
               cell.setTextFont(1);
               cell.setIndent(8);
               cell.setTextPadding(10);
               cell.setAlignment(3);
            }
            return cell;
         } else {
            cell = theTableView.dequeueCell("TableViewCellEmpty");
            if (cell == null) {
               // Create the table view cell if does not exist.
               cell = new MenuItem("TableViewCellEmpty");
            }

            // Types 10001 and 10005 share one set of strings, and all other types use another.
            // getRowTitle, the text field label and showProgress follow the same split.
            if (screenType == 10001 || screenType == 10005) {
               cell.setText(StringResources.getString(1092));
            } else {
               cell.setText(StringResources.getString(1204));
            }
            cell.setTextColor(0x00000000);

            cell.setTextFont(1);
            cell.setIndent(8);
            cell.setTextPadding(10);
            cell.setAlignment(0);
         }
      } else {
         // Retrieve the text field cell.
         textCell = (LabeledFieldRow) theTableView.dequeueCell("FormTextTableViewCell");
         // The field cell is kept in textCell, so onSubmit and onDetached can clear it. Each newly
         // built cell replaces it.
         if (textCell == null) {
            // Create the table view cell.
            textCell = new LabeledFieldRow("FormTextTableViewCell", null);
         }

         // Set the text alignment and text options.
         textCell.field.alignment = 1;
         
         textCell.field.inputMode = 1;
         if (screenType == 10001 || screenType == 10005) {
            textCell.setLabel(StringResources.getString(1122));
         } else {
            textCell.setLabel(StringResources.getString(1205));
         }
         cell = textCell;
      }
      return cell;
   }


   /**
    * Shows the action menu for a selected list entry.
    *
    * @param theCell The cell selected.
    * @param theListView The table view.
    * @param theSection The section of the table view.
    * @param theRow The row of the table view.
    */
   public final void onCellSelected(final MenuItem theCell, final ListView theListView, final int theSection, final int theRow) {
      if (theSection == 0) {
         if (items != null && items.size() > 0) {
            // Remembers the entry for removal and shows the menu a quarter of the way down the
            // content. The placeholder row opens no menu.
            selectedItem = (String) items.elementAt(theRow);

            actionButton.show(getForm(), getContentView().getHeight()/4);
         }
      }
   }


   /**
    * Returns the title for a given section.
    *
    * @param theTableView The calling table view.
    * @param theSection   The section index to use.
    * @return The title for the given section.
    */
   public final String getRowTitle(final ListView theTableView, final int theSection) {
      String title = null;
      // Section 1 uses the same string key as the left command for the entry field.
      if (theSection == 0) {
         if (screenType == 10001 || screenType == 10005) {
            title = StringResources.getString(1061);
         } else {
            title = StringResources.getString(1203);
         }
      } else {
         if (theSection == 1) {
            title = StringResources.getString(1077);
         }
      }
      return title;
   }


   /**
    * Handles notifications.
    *
    * @param message the notification message.
    */
   public final void handleEvent(final MessageEntry message) {
      if (message != null) {
         int type = message.type;
         switch (type) {
            // Entries arrive from storage. The table is reloaded and the buttons updated, and the
            // method returns without passing the message to the base class.
            case 25:
               toggleBusy();
               // Set the list entries.
               items = ((AppStorage)storage).entries;

               ListView theTableView = (ListView)getContentView();
               theTableView.reload();
               updateButtons();
               return;

            case 47:
               // Dismisses the dialog held in pendingDialog, if one is set.
               if (pendingDialog != null) {
                  pendingDialog.dismiss();
               }
               break;

            default:
               break;
         }
         super.handleEvent(message);
      }
   }


   /**
    * Shows the action menu for a selected entry or adds the entered one.
    */
   public final void onSubmit() {

      ListView tableView = (ListView)getContentView();
      MenuItem cell = tableView.getSelectedCell();
      // A selected list cell opens the action menu. Otherwise the text of field 1 is processed.
      if (cell != null && cell.section == 0) {
           // Show the action menu.
           onCellSelected(cell, tableView, cell.section, cell.row);
      } else {
          InputField aliasField = (InputField)getForm().getField(1);
          // Validate fields.
          if (aliasField == null) {
             AlertDialog theDialog = new AlertDialog(null,
                     StringResources.getString(1134), this, 1010);
              theDialog.show();
          } else {
              String contactID = aliasField.getText();
              if (!StringUtil.isEmpty(contactID)) {
                  // The id is normalized before the case-insensitive comparison with the user's
                  // own id.
                  contactID = app.normalizeUsername(contactID);
                  if (contactID.equalsIgnoreCase(app.getUsername())) {
                      // The user entered their own id.
                      if (screenType == 10007) {
                          pendingDialog = new AlertDialog(null,
                                  StringResources.getString(1081), this, 1010);
                          pendingDialog.show();
                      } else {
                          AlertDialog theDialog = new AlertDialog(null,
                                  StringResources.getString(1081),
                                  this, 1010);
                          theDialog.show();
                      }
                  } else {
                      ((AppStorage)storage).getSubApp().block(contactID);
                      ((AppStorage)storage).pending = true;
                      // pending is set after block, so the next onAttached does not toggle
                      // busy. textCell is assumed to exist here.
                      if (screenType == 10001 || screenType == 10005) {
                          showProgress(1107);
                      } else  {
                          showProgress(1106);
                      }
                      // Clear the field for another entry.
                      textCell.field.setText("");
                  }
              } else if (screenType == 10007 || screenType == 10001) {
                  // For types 10007 and 10001 the empty-input dialog is kept in pendingDialog, so
                  // message 47 can dismiss it.
                  pendingDialog = new AlertDialog(null,
                          StringResources.getString(1134), this, 1010);
                  pendingDialog.show();
              } else {
                  AlertDialog theDialog = new AlertDialog(null,
                          StringResources.getString(1134), this, 1010);
                  theDialog.show();
              }
          }
      }
   }

   /**
    * Closes the screen.
    */
    public final void markDirty() {
      // Unlike the form page, only the screen is closed. No state is cleared.
      closeScreen();
   }

   /**
    * Removes the selected entry when chosen from the action menu.
    *
    * @param menu      The menu the command was chosen from.
    * @param commandId The chosen command.
    */
   public final void onMenuItemSelected(final ActionMenu menu, final int commandId) {
      // Only the page's own action menu counts. 1062 and 1202 both remove selectedItem and mark a
      // request as pending.
      if (menu == actionButton) {
         switch (commandId) {
            case 1062:
            case 1202:
               ((AppStorage)storage).getSubApp().unblock(selectedItem);
               ((AppStorage)storage).pending = true;
               if (screenType != 10001 && screenType != 10005) {
                  showProgress(1106);
                  break;
               }
               showProgress(1107);
               return;
            default:
               break;
         }
      }
   }

   /**
    * Returns whether the row is selectable.
    *
    * @param theTableView The calling table view.
    * @param theSection   The section index.
    * @param theRow       The row index.
    *
    * @return <tt>true</tt> if the row is selectable, otherwise <tt>false</tt>.
    */
   public final boolean canSelectRow(final ListView theTableView, final int theSection, final int theRow) {
      // All rows selectable.
      return true;
   }

   /** The action button.	*/
   public ActionMenu actionButton = null;

   /**
    * Method to fill a cell of the table.
    *
    * @param theTableView the table view.
    * @param theSection   the section of the table view.
    * @param theRow       the row of the table view.
    */
   public final void fillCell(final ListView theTableView, final int theSection, final int theRow) {
       // Update the buttons at the bottom of the screen.
       if (!AppContext.workInProgress) {
           // The parameters are unused. Buttons are refreshed only while no work is in progress.
           updateButtons();
       }
   }

   /**
     * Indicates the currently pending AlertDialog, if there is one.
     */
    public AlertDialog pendingDialog = null;
}
