package unnamed;

import java.util.Enumeration;

/**
 * Base form for entering a user id, domain, group and password and sending a subscription request.
 * Subclasses supply the validation error key and fillCell.
 */
public abstract class AbstractFormPage extends FormScreen
        implements NotificationListener, TableDataSource, TableDelegate,
        CheckBoxListener, FieldListener {
    /**  The input field for the user name.*/
    public LabeledFieldRow userNameField = null;

    /**  The input field for the domain.*/
    public LabeledFieldRow domainField = null;

    /**  The input field for the group selection.*/
    public HeaderedPacket selectedUserList = null;

    /**  The input field for the password.*/
    public LabeledFieldRow passwordField = null;

    /**  The selected group name.*/
    public String selectedUser = "";

    /**  The entered password.*/
    public String password = "";

    /** The entered user name.	*/
    public String userInput = "";

    /**  The entered domain.*/
    public String domainInput = "";

    /** Whether the page has been submitted or cancelled.	*/
    public boolean submitted = false;

    /**
     * Indicates the currently pending AlertDialog, if there is one.
     */
    public AlertDialog pendingDialog = null;


    // Creates the view containing the controls.
    public final Container createList() {
        // List mode 1 with a zero-spacing container as content. applyRow and notifyChild rely on
        // the content view being this ListView.
        ListView list = new ListView(this, this);
        list.setMode(1);
        Container mainContainer = new Container();
        mainContainer.spacing = 0;
        list.footerView = mainContainer;
        return list;
    }


    /**
     * Constructor.
     */
    public AbstractFormPage() {
        super();
        // Set the title label.
        setTitle(StringResources.getString(1021));
    }


    /**
     * Initialises the page with data if passed as parameters.
     *
     * @param userName      The name of the contact to initialise the page with.
     * @param domainAddress The domain address of the contact to initialise the page with.
     */
    public final void setInputs(String userName, String domainAddress) {
        // Treat missing values as empty.
        if (userName == null) {
            // Nulls become empty strings because onSubmit calls userInput.length() without a
            // check. If userNameField already exists it keeps its own text, and only a field created
            // later picks up these values.
            userName = "";
        }
        if (domainAddress == null) {
            domainAddress = "";
        }

        // Initialise the details.
        userInput = userName;
        domainInput = domainAddress;
    }


    /**
     * @return Always true.
     */
    public final boolean isCloseable() {
        // The base class result is ignored.
        super.isCloseable();
        return true;
    }


    /**
     * Updates the buttons at the bottom of the screen.
     */
    public final void updateButtons() {
        // While work is in progress, only offer cancelling.
        if (AppContext.workInProgress) {
            // While busy, only the close command is offered. Otherwise the left and right commands
            // are set.
            setCloseCommand(1);
            setCommandMode(3);
        } else {
            setLeftCommand(1077);
            setRightCommand(1056);
        }
    }


    public abstract int getValidationError();


    /**
     * Lays out the content of the given view again.
     */
    public final void applyRow(Container theView) {
        // theView must be a ListView, or the cast throws ClassCastException.
        ListView list = (ListView) theView;
        Container footer = list.footerView;
        if (footer != null) {
            footer.layout(list.getOffset(), metrics);
        }

        list.refreshLayout(metrics);
    }


    /**
     * Handles when the screen is shown.
     */
    public final void onAttached() {
        super.onAttached();

        // Flush the on-screen components.
        ListView theTableView = (ListView) getContentView();
        // The table is reloaded before the listeners are added. onDetached removes the same three
        // registrations.
        theTableView.reload();

        NotificationManager.addListener(this, 9, null);
        NotificationManager.addListener(this, 11, null);
    }


    /**
     * Handles when the screen is removed.
     */
    public final void onDetached() {
        super.onDetached();
        // State is wiped only after markDirty or a successful onSubmit. Detaching without
        // submitting keeps the inputs and fields for the next attach. Fields are nulled so
        // getOrCreateField rebuilds them from the now empty userInput.
        if (submitted) {
            // Flush the on-screen components.
            userInput = "";
            domainInput = "";
            selectedUser = "";
            password = "";
            selectedUserList = null;
            userNameField = null;
            domainField = null;
            passwordField = null;
            submitted = false;
        }

        NotificationManager.removeListener(this, 9, null);
        NotificationManager.removeListener(this, 11, null);
    }

    /**
     * Retrieves or creates the user name field.
     *
     * @param theText The field's label.
     */
    public final LabeledFieldRow getOrCreateField(final String theText) {
        // Created once. theText and userInput are applied only at creation, and later calls return
        // the existing field unchanged.
        if (userNameField == null) {
            // Create the text edit box.
            userNameField = new LabeledFieldRow(null, this);
            userNameField.setLabel(theText);
            userNameField.setText(userInput);
            userNameField.field.inputMode = 1;
        }

        // Return the box.
        return userNameField;
    }


    /**
     * Retrieve all the data entered in the input fields.
     */
    public final void syncFields() {
        // Values are copied only from fields that exist. The others keep their previous values,
        // such as those given to setInputs.
        if (userNameField != null) {
            userInput = userNameField.getText();
        }
        if (selectedUserList != null) {
            selectedUser = selectedUserList.getBodyText();
        }
        if (domainField != null) {
            domainInput = domainField.getText();
        }
        if (passwordField != null) {
            password = passwordField.getText();
        }
    }


    public final int getRowHeight(final ListView theListView, final int theIndex) {
        return 20;
    }


    public int getRowType(final ListView theTableView, final int theSection, final int theRow) {
        return 52;
    }


    // Returns the row title for a given index.
    public String getRowTitle(final ListView theTableView, final int theIndex) {
        return null;
    }


    /**
     * @return The number of sections in the table.
     */
    public int getSectionCount(final ListView theListView) {
        // Zero sections and rows leave the table empty unless a subclass overrides these non-final
        // methods.
        return 0;
    }


    // Returns the number of rows in the section.
    public int getRowCount(final ListView theListView, final int theSection) {
        return 0;
    }


    /**
     * Creates and returns a cell for the parameter's index.
     *
     * @param theTableView The calling table view.
     * @param theSection   The section index to use.
     * @param theRow       The row index to use.
     * @return A new instance of the cell requested.
     */
    public MenuItem createCell(final ListView theTableView, final int theSection, final int theRow) {
        return null;
    }


    public final void onCellSelected(final MenuItem theCell, final ListView theListView, final int theSection, final int theRow) {
    }


    public final int getRowOffset(final ListView theTableView, final int theSection, final int theRow) {
        return 0;
    }


    /**
     * Marks the page as finished and closes it.
     */
    public final void markDirty() {
        // Setting submitted makes onDetached clear the entered data.
        submitted = true;
        closeScreen();
    }


    public final void onEvent(final CheckBox message) {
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
            // Navigation keys go to the content view. Codes 7, 8 and 9 close the page, but
            // isHandled stays false, so the base class still receives them.
            case 0:
            case 1:
            case 4:
                // Pass navigation keys to the content view.
                Responder content = getContentView();
                if (content != null) {
                    isHandled = content.handleKey(keyCode, action);
                }
                break;
            case 7:
            case 8:
            case 9:
                markDirty();
                break;
            default:
                break;
        }

        if (!isHandled) {
            isHandled = super.onKeyEvent(keyCode, action);
        }
        return isHandled;
    }

    /**
     * Returns whether the row is selectable.
     *
     * @return <tt>true</tt> if the row is selectable, otherwise <tt>false</tt>.
     */
    public boolean canSelectRow(final ListView theListView, final int theSection, final int theRow) {
        return true;
    }

    // Return the group whose name matches the given entry.
    private ContactGroup findUserEntry(String entry) {
        // app must be a ChatAppBase. The first group whose name matches exactly, case included, is
        // returned. Null members are skipped, and a null entry matches nothing.
        Enumeration enumChatItems = ((ChatAppBase) app).memberList.elements();
        ContactGroup chatItem = null;
        while (enumChatItems.hasMoreElements()) {
            chatItem = (ContactGroup) enumChatItems.nextElement();
            if (chatItem == null)
                continue;
            if (chatItem.name.equals(entry)) {
                return chatItem;
            }
        }
        return null;
    }


    /**
     * Validates the input and sends the request.
     */
    public final void onSubmit() {
        // Whether to send the data.
        boolean doAction = true;

        // Put the edited data in.
        syncFields();

        // Checks run in order: empty input, name validity, contact lookup, own id, already
        // subscribed. The first failure shows a message and nothing is sent.
        if (userInput.length() == 0) {
            showMessage(1134);
            doAction = false;
        } else if (!((ChatAppBase) app).isValidName(userInput)) {
            showMessage(getValidationError());
            doAction = false;
        } else {
            Contact contactEx;
            // For screen type 10007, the lookup uses userInput only up to the first occurrence of
            // string resource 70.
            if (screenType == 10007) {
                // Look the contact up without the part after the separator.
                String userName;
                int separator = userInput.indexOf(StringResources.getString(70));
                if (separator != -1) {
                    userName = userInput.substring(0, separator);
                } else {
                    userName = userInput;
                }
                contactEx = ((ChatAppBase) app).getContactStore().getContact(userName);
            } else {
                contactEx = ((ChatAppBase) app).getContactStore().getContact(userInput);
            }
            // Retry the lookup without the domain.
            if (contactEx == null && screenType == 10001) {
                String matchName;
                // Retried only for type 10001 and only when the first lookup found nothing. For
                // example, "bob@host" is looked up again as "bob".
                int domainSplit = userInput.indexOf("@");
                if (domainSplit == -1) {
                    matchName = userInput;
                } else {
                    matchName = userInput.substring(0, domainSplit);
                }
                contactEx = ((ChatAppBase) app).getContactStore().getContact(matchName);
            }

            // Adding myself.
            if ((userInput.toLowerCase().equals(app.getUsername().toLowerCase()))) {
                // A case-insensitive match with the user's own id takes precedence over the
                // already-subscribed check.
                showMessage(1081);
                doAction = false;
            } else if (contactEx != null && contactEx.subscribed) {
                showMessage(1080);
                doAction = false;
            }

            // The request is sent before submitted is set and the screen is closed.
            if (doAction) {
                sendRequest();
                submitted = true;
                closeScreen();
            }
        }
    }

    /**
     * Displays a message dialog to the user.
     *
     * @param textKey the key of the message that needs to be displayed.
     */
    public final void showMessage(int textKey) {
        // For type 10007 the dialog is kept in pendingDialog, so it can be reached later. Other
        // types do not track it.
        if (screenType == 10007) {
            pendingDialog = new AlertDialog(null, StringResources.getString(textKey), this, 1010);
            pendingDialog.show();
        } else {
            AlertDialog theDialog = new AlertDialog(null, StringResources.getString(textKey), this, 1010);
            theDialog.show();
        }
    }


    /**
     * Send the subscription request.
     */
    public void sendRequest() {
        // If selectedUser names an existing group, the request goes to that group. Otherwise
        // selectedUser is passed as a plain name. Only the user id is normalized.
        ContactGroup contactItem = findUserEntry(selectedUser);
        final String theText = app.normalizeUsername(userInput);
        if (contactItem == null) {
            ((AppStorage) storage).getSubApp().addToNewGroup(selectedUser, theText, domainInput, password);
        } else {
            ((AppStorage) storage).getSubApp().addToGroup(contactItem, theText, domainInput, password);
        }
    }


    public final void onAction(InputField theField) {
    }


    /**
     * @return Always false.
     */
    public final boolean onCommand(final InputField theField, final int commandId, final int value, final String text) {
        return false;
    }


    /**
     * @return Always false.
     */
    public final boolean onCancelAction(final InputField theField) {
        return false;
    }


    /**
     * @return Always false.
     */
    public final boolean onValidate(final InputField theField) {
        return false;
    }


    public final void onTouchEnd(final InputField theField) {
    }


    public final void onSelectionChanged(int theButton) {
        super.onSelectionChanged(theButton);

        // Pass the notification onto the currently focused field if present.
        if (InputField.getFocused() != null) {
            // Passed on only when some field currently has focus.
            notifyChild(InputField.getFocused());
        }
    }

    /**
     * Notifies the content view that the given field got the focus.
     *
     * @param theField The focused field.
     */
    private void notifyChild(final InputField theField) {
        // Skipped while the screen is not shown or the field lies outside the content view. The
        // content view is assumed to be a ListView.
        if (active) {
            Container content = getContentView();
            // Make sure the field is part of the content view.
            if ((content != null) && content.contains(theField)) {
                ListView list = (ListView) content;
                list.onFieldFocused(theField);
            }
        }
    }


    public final void onDone(final InputField theField, final int theState) {
        // Leaves focus mode and redraws once a field finishes editing.
        setFocusMode(false);
        invalidate();
    }


    public final void onToggle(final InputField theField, final boolean newToggleState) {
    }


    public abstract void fillCell(final ListView tableView, final int section, final int row);
}
