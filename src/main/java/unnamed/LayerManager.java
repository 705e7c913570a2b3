/*
 * Keeps an ordered list of full-screen MemoryScreen layers and routes pointer, key, paint and
 * resize traffic to them under one application-wide lock. Pointer input becomes Message events
 * posted to the active layer, which getActiveLayer picks as the topmost visible layer whose mode
 * is above currentLayer's. Key input walks a responder chain starting from getTopScreen. The
 * foreground and background widgets, the stored top screen and the display and refresh handlers
 * live in static fields, while the layer list and size belong to the instance. Key releases also
 * feed a key-sequence matcher that sets AppContext.unlocked once all eight keys arrive in order,
 * and a native TextBox reports its result through notifications 28 and 29.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class LayerManager 
    extends Responder
    implements CommandListener, ListenerCallback
{
    /**
     * Read by paint: when positive, paint sleeps that long once, before taking the lock, and then
     * resets it to zero.
     */
    private static int sleepMillis = 0;
    /**
     * 0 when the display handler reports foreground and 1 otherwise. Only resize updates it, and a
     * change counts as a resize and fires notification 13.
     */
    private static int visibilityState = 0;

    /**
     * Last dragged position. -10000,-10000 lies outside any screen, so the first drag after a
     * press is always dispatched; onPress restores it.
     */
    private Point pointerPosition = new Point(-10000, -10000);
    /**
     * Taken by the three pointer handlers, the three key routers and paint, each releasing it in
     * finally, so input dispatch and painting do not overlap.
     */
    private static final Lock appLock = new Lock("applicationLock");
    /**
     * Top screen stored by setTopScreen. getTopScreen discards it once it is inactive or, for a
     * Container, not ready.
     */
    private static Responder currentDisplayable = null;
    private static Container foregroundWidget = null;
    private static Container backgroundWidget = null;
    private static Refreshable screenHandler = null;
    private static Navigator displayHandler = null;
    /**
     * insertLayer keeps this in ascending mode order. paint draws from index 0 upward, so later
     * layers are drawn over earlier ones.
     */
    private Vector layers;
    /**
     * Baseline whose mode getActiveLayer compares against; pushLayer replaces it.
     */
    public MemoryScreen currentLayer = new MemoryScreen();
    private int height;
    private int width;
    
    /**
     * Size comes from AppContext.displayHandler rather than the static displayHandler field, and
     * is captured once; resize updates it later.
     */
    public LayerManager() {
        this.layers = new Vector(2);
        this.height = AppContext.displayHandler.getDisplayHeight();
        this.width = AppContext.displayHandler.getDisplayWidth();
        this.textBox = null;
        this.layers.addElement(this.currentLayer);
        this.currentLayer.setBounds(0, 0, this.width, this.height);
    }
    
    public static final LayerManager getInstance() {
        return LayerManagerHolder.getInstance();
    }
    
    public static final Lock getLock() {
        return appLock;
    }
    
    public static final void setScreenHandler(final Refreshable h) {
        LayerManager.screenHandler = h;
    }
    
    public static final void setDisplayHandler(final Navigator h) {
        LayerManager.displayHandler = h;
    }
    
    public static final Navigator getDisplayHandler() {
        return LayerManager.displayHandler;     
    }
    
    public static final void refreshScreen() {
        if (LayerManager.screenHandler != null) {
            screenHandler.refresh();
        }
    }

    public static final int getVisibilityState() {
        return visibilityState;
    }
    
    /**
     * 1 selects width and any other value selects height. This needs setDisplayHandler to have
     * been called first.
     */
    public static final int getDisplaySize(int sizeType) {
        return sizeType == 1 ? displayHandler.getDisplayWidth() : displayHandler.getDisplayHeight();
    }
    
    public final void postEvent(final Message event) {
        final MemoryScreen currentLayer = getActiveLayer();
        if (currentLayer != null) {
            currentLayer.handleEvent(event);
        }
    }
    
    /**
     * Scans from the last layer to the first, skipping hidden ones, and returns the first layer
     * whose mode exceeds currentLayer's, or currentLayer itself if there is none. Example: with
     * layers [base mode 0, overlay mode 1] and base current, the result is overlay; if overlay is
     * hidden, it is base. The result is null only when currentLayer is null.
     */
    private MemoryScreen getActiveLayer() {
        final MemoryScreen currentLayer = this.currentLayer;
        if (currentLayer == null) {
            return null;
        }
        MemoryScreen modalLayer = null;
        for (int layerCount = this.layers.size(), i = layerCount - 1; i >= 0; --i) {
            final MemoryScreen layer = (MemoryScreen)this.layers.elementAt(i);
            if (layer.hidden) {
                continue;
            }
            if (layer.mode > currentLayer.mode) {
                modalLayer = layer;
                break;
            }
        }
        if (modalLayer == null) {
            modalLayer = currentLayer;
        }
        return modalLayer;
    }
    
    private ScreenWrapper getRootScreen() {
        return this.currentLayer.getWrapper();
    }
    
    /**
     * Appends at the end without the mode-ordered placement of insertLayer. A layer that is
     * already listed is not added twice but still becomes current, and null is ignored.
     */
    public final void pushLayer(final MemoryScreen layer) {
        if (layer == null) {
            return;
        }
        // check if layer already added
        if(!layers.contains(layer))
        {
            layers.addElement(layer);
        }
        currentLayer = layer;
    }
    
    /**
     * Synchronized, so concurrent callers cannot both create the layer. findLayerById matches on
     * mode, so this looks up the mode-1 layer and creates it full-screen with priority 9 and layer
     * type 2 if it is missing.
     */
    public final synchronized MemoryScreen getOrCreateLayer() {
        MemoryScreen layer = this.findLayerById(1);
        if (layer == null) {
            layer = new MemoryScreen();
            layer.mode = 1;
            layer.priority = 9;
            layer.setLayerType(2);
            this.insertLayer(layer);
            layer.setBounds(0, 0, this.width, this.height);
        }
        return layer;
    }
    
    /**
     * Inserts before the first layer with a strictly greater mode, so equal modes keep arrival
     * order. Example: with modes [0,1,1], a new mode-1 layer goes to the end and a new mode-0
     * layer goes to index 1. A layer already present is left where it is.
     */
    private void insertLayer(final MemoryScreen layer) {
        final int layerCount = this.layers.size();
        boolean inserted = this.layers.contains(layer);
        if (!inserted) {
            for (int i = 0; i < layerCount; ++i) {
                MemoryScreen tmpLayer = (MemoryScreen)this.layers.elementAt(i);
                if (layer.mode < tmpLayer.mode) {
                    this.layers.insertElementAt(layer, i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                this.layers.addElement(layer);
            }
        }
    }
    
    /**
     * Returns the lowest-index layer whose mode equals the argument.
     */
    private MemoryScreen findLayerById(final int layerId) {
        for (int layerCount = this.layers.size(), i = 0; i < layerCount; ++i) {
            final MemoryScreen layer = (MemoryScreen)this.layers.elementAt(i);
            if (layer.mode == layerId) {
                return layer;
            }
        }
        return null;
    }
    
    public final void onPress(final int px, final int py) {
        LayerManager.appLock.acquire();
        try {
            // Resetting the drag memory makes the first drag after this press dispatch even at the
            // press coordinates.
            this.pointerPosition.posX = -10000;
            this.pointerPosition.posY = -10000;
            this.getActiveLayer().setPressed(true);
            this.dispatchEvent(0, px, py);
        }
        finally {
            LayerManager.appLock.release();
        }
    }
    
    public final void onDrag(final int px, final int py) {
        LayerManager.appLock.acquire();
        try {
            // A drag (event 1) is sent only when the position changed; the position is recorded
            // either way.
            if (this.pointerPosition.posX != px || this.pointerPosition.posY != py) {
                this.dispatchEvent(1, px, py);
            }
            this.pointerPosition.posX = px;
            this.pointerPosition.posY = py;
        }
        finally {
            LayerManager.appLock.release();
        }
    }
    
    public final void onRelease(final int px, final int py) {
        LayerManager.appLock.acquire();
        try {
            this.dispatchEvent(3, px, py);
            if(AppContext.unlocked)
            {
            
                if(py < 20 && px < 20)
                {
                }
                
            }
        }
        finally {
            LayerManager.appLock.release();
        }
    }
    
    /**
     * Builds a PointerEvent aimed at the active layer, with one timestamp shared by the event and
     * its Message. A release (3) also clears both widgets, and each widget cleared this way is
     * sent its own type-4 event.
     */
    private void dispatchEvent(final int evtId, final int px, final int py) {
        final MemoryScreen currentLayer = this.getActiveLayer();
        final long timeStamp = System.currentTimeMillis();
        final PointerEvent event = new PointerEvent(evtId, null, currentLayer, 1, px, py, timeStamp);
        this.postEvent(new Message(0, 0, timeStamp, event));
        if (evtId == 3) {
            this.setForegroundWidget(null);
            this.setBackgroundWidget(null);
        }
    }
    
    /**
     * Order of choice: the topmost visible AlertDialog in the mode-1 layer, then the stored screen
     * if it is active and ready, then the active layer's top child if ready, then the root
     * wrapper. Calling this creates the mode-1 layer if it is missing.
     */
    public final Responder getTopScreen() {
        final Container currentLayer = this.getOrCreateLayer();
        if (currentLayer != null && !currentLayer.hidden) {
            final Vector children = currentLayer.children;
            for (int i = children.size() - 1; i >= 0; --i) {
                final Container child = (Container)children.elementAt(i);
                if (child instanceof AlertDialog && !child.hidden) {
                    return child;
                }
            }
        }
        // The stored screen is dropped, and deactivated if still active, when it is unusable. The
        // fallback is the active layer's ready top child, then the root wrapper, and null if
        // neither exists.
        if (currentDisplayable == null || !currentDisplayable.active || (currentDisplayable instanceof Container && !((Container)currentDisplayable).isReady())) {
            if (currentDisplayable != null) {
                if (currentDisplayable.active) {
                    currentDisplayable.deactivate();
                }
                currentDisplayable = null;
            }
            final MemoryScreen activeLayer = this.getActiveLayer();
            if (activeLayer != null) {
                final Container topChild = activeLayer.getTopChild();
                if (topChild != null && topChild.isReady()) {
                    return topChild;
                }
            }
            final ScreenWrapper rootScreen = this.getRootScreen();
            if (rootScreen != null) {
                return rootScreen;
            }
        }
        return currentDisplayable;
    }
    
    public final void setTopScreen(final Responder topScreen) {
        LayerManager.currentDisplayable = topScreen;
    }
    
    /**
     * Offers the key to the top screen and then to each getNext successor until one returns true;
     * if none does, the key is dropped.
     */
    public final void routeKeyPress(int keyCode, final int timeStamp) {
        LayerManager.appLock.acquire();
        try {
            Responder currentDisplayable = this.getTopScreen();
            while (currentDisplayable != null && !currentDisplayable.handleKeyPress(keyCode, timeStamp)) {
                currentDisplayable = currentDisplayable.getNext();
            }
        }
        finally {
            LayerManager.appLock.release();
        }
    }
    
    public final void routeKeyRelease(int key, final int timeStamp) {
        // The key-sequence check runs before the lock is taken and outside it.
        this.checkKeySequence(key, timeStamp);
        LayerManager.appLock.acquire();
        try {
            Responder currentDisplayable = this.getTopScreen();
            while (currentDisplayable != null && !currentDisplayable.handleKeyRelease(key, timeStamp)) {
                currentDisplayable = currentDisplayable.getNext();
            }
        }
        finally {
            LayerManager.appLock.release();
        }
    }
    
    public final void routeKeyRepeat(int keyCode, final int timeStamp) {
        LayerManager.appLock.acquire();
        try {
            Responder currentDisplayable = this.getTopScreen();
            while (currentDisplayable != null && !currentDisplayable.handleKeyRepeat(keyCode, timeStamp)) {
                currentDisplayable = currentDisplayable.getNext();
            }
        }
        finally {
            LayerManager.appLock.release();
        }
    }
    
    /**
     * Returns true at once if ins is already active. Otherwise it succeeds only if ins can
     * activate and the current top agrees to deactivate; the old top is deactivated and ins is
     * stored, but ins is not activated here.
     */
    public final boolean showScreen(final Responder ins) {
        boolean v = ins.active;
        if (!v && ins.canActivate()) {
            Responder currentDisplayable = this.getTopScreen();
            if (currentDisplayable == null || currentDisplayable.canDeactivate()) {
                if (currentDisplayable != null) {
                    currentDisplayable.deactivate();
                }
                v = true;
                this.setTopScreen(ins);
            }
        }
        return v;
    }
    
    public final void setForegroundWidget(final Container foregroundWidget) {
        // The outgoing widget receives a type-4 pointer event addressed with its parent and zero
        // coordinates, even when the same widget is set again.
        if (LayerManager.foregroundWidget != null) {
            final PointerEvent event = new PointerEvent(4, LayerManager.foregroundWidget, LayerManager.foregroundWidget.parent, 0, 0, 0, System.currentTimeMillis());
            final Message message = new Message(0, 0, System.currentTimeMillis(), event);
            LayerManager.foregroundWidget.postMessage(message);
        }
        LayerManager.foregroundWidget = foregroundWidget;
    }
    
    public final Container getForegroundWidget() {
        return LayerManager.foregroundWidget;
    }
    
    public final void setBackgroundWidget(final Container backgroundWidget) {
        // Only a change sends events. A new non-null background that is not the foreground clears
        // the foreground first, then the old background gets a type-4 event; the field is assigned
        // in every case.
        if (LayerManager.backgroundWidget != backgroundWidget) {
            if (backgroundWidget != null && backgroundWidget != LayerManager.foregroundWidget) {
                this.setForegroundWidget(null);
            }
            if (LayerManager.backgroundWidget != null) {
                final PointerEvent event = new PointerEvent(4, LayerManager.backgroundWidget, LayerManager.backgroundWidget.parent, 0, 0, 0, System.currentTimeMillis());
                final Message message = new Message(0, 0, System.currentTimeMillis(), event);
                LayerManager.backgroundWidget.postMessage(message);
            }
        }
        LayerManager.backgroundWidget = backgroundWidget;
    }
    
    public final void paint(final Graphics g) {
        if (sleepMillis > 0) {
            try {
                Thread.sleep(sleepMillis);
                sleepMillis = 0;
            } catch (final InterruptedException e) {}
        }
        
        LayerManager.appLock.acquire();
        try {
            // beginPaint and endPaint bracket the drawing of every layer in list order.
            Bootstrap.getRenderer().beginPaint();
            int layerCount = this.layers.size();
            for (int i = 0; i < layerCount; ++i) {
                MemoryScreen layer = (MemoryScreen)this.layers.elementAt(i);
                layer.paint(g);
            }
            Bootstrap.getRenderer().endPaint();
        }
        finally {
            LayerManager.appLock.release();
        }
    }
    
    /**
     * Every call resets every layer to the full size. Notification 13 and
     * currentLayer.flushPendingScreen run only when the size or visibility changed. Example: same
     * size but moved to the background gives visibilityState 0 to 1, so both run.
     */
    public final void resize(final int newWidth, final int newHeight) {
        boolean resized = false;
        int tmpVisible = 1;
        if (displayHandler.isForeground()) {
            tmpVisible = 0;
        }
        if (tmpVisible != visibilityState) {
            visibilityState = tmpVisible;
            resized = true;
        }
        if (this.width != newWidth || this.height != newHeight) {
            this.width = newWidth;
            this.height = newHeight;
            resized = true;
        }
        for (int layerCount = this.layers.size(), i = 0; i < layerCount; ++i) {
            final MemoryScreen layer = (MemoryScreen)this.layers.elementAt(i);
            layer.setBounds(0, 0, this.width, this.height);
        }
        if (resized) {
            final MessageEntry msg = new MessageEntry(13, null, null);
            NotificationManager.dispatchNotification(msg);
            this.currentLayer.flushPendingScreen();
        }
    }
    
    /**
     * Built once. It starts with eight fixed keys, and while still locked the last four are
     * replaced using the device number, trying the primary number first and then the alternate.
     */
    public static final void initKeySequence() {
        if(keySequence == null) {
            keySequence = new int[8];
            keySequence[0] = 'r';
            keySequence[1] = 'o';
            keySequence[2] = 'c';
            keySequence[3] = 'k';
            keySequence[4] = 'z';
            keySequence[5] = 'x';
            keySequence[6] = 'c';
            keySequence[7] = 'v';
            if(!AppContext.unlocked)
            {
                String phoneNumber = DsProvider.getInstance().getMsisdn();
                if(StringUtil.isEmpty(phoneNumber)) {
                    phoneNumber = DsProvider.getInstance().getAltMsisdn();
                }
                String tmpNumber = phoneNumber;
                
                if(!StringUtil.isEmpty(phoneNumber))
                {
                    // keep only the digits of the number
                    tmpNumber = "";
                    // Drops every non-digit, e.g. "+1 (555)" becomes "1555".
                    for(int j = 0; j < phoneNumber.length(); j++)
                    {
                        if(phoneNumber.charAt(j) >= 0x30 &&
                           phoneNumber.charAt(j) <= 0x39)
                        {
                            tmpNumber += phoneNumber.charAt(j);
                        }
                    }
                }
                
                // When no digits remain, the fixed keys stay in place.
                if(tmpNumber != null && tmpNumber.length() > 0)
                {
                    int tmpLen = tmpNumber.length();
                    // Normalizes to exactly ten digits by keeping the last ten or right-padding
                    // with '0', e.g. "12345" becomes "1234500000".
                    if(tmpLen > 10)
                    {
                        tmpNumber = tmpNumber.substring(tmpLen-10,tmpLen);
                    }
                    else if(tmpLen < 10)
                    {
                        for(int j = tmpLen; j < 10; j++)
                        {
                            tmpNumber += '0';
                        }
                    }
                    
                    tmpLen = tmpNumber.length();
                    
                    // the last four keys are derived from the ten digits of the number
                    int index = (( (tmpNumber.charAt(0) + tmpNumber.charAt(7))*13)%12);
                    keySequence[4] = digitMap[index];

                    int index2 = (( (tmpNumber.charAt(1) + tmpNumber.charAt(6))*tmpNumber.charAt(8))%12);
                    keySequence[5] = digitMap[index2];
                
                    int index3 = (( (tmpNumber.charAt(2) + tmpNumber.charAt(5))*7)%12);
                    keySequence[6] = digitMap[index3];
                
                    int index4 = (( (tmpNumber.charAt(3) + tmpNumber.charAt(4))*tmpNumber.charAt(9))%12);
                    keySequence[7] = digitMap[index4];
                }
            }
        }
    }

    private void checkKeySequence(int keyCode, final int timeStamp) {
        // initialise key sequence if not yet initialised
        initKeySequence();
        
        // Events with timestamp 16 never advance or reset the sequence.
        if(timeStamp == 16) {
            return;
        }
        
        int exp = keySequence[keyIndex];
        // A key matches by raw code, by KeyMapper.matchesKey, or by its normalized code.
        if(keyCode == keySequence[keyIndex] ||
           KeyMapper.matchesKey(keyCode, (char)exp) ||
           KeyMapper.normalizeKey(keyCode) == exp) {
            ++keyIndex;
            if(keyIndex == keySequence.length) {
                AppContext.unlocked = true;
            }
        }
        else {
            // On a mismatch mid-sequence, progress resets and the same key is retried once as a
            // possible first key; the retry cannot recurse again because keyIndex is then 0.
            if(keyIndex > 0) {
                keyIndex = 0;
                this.checkKeySequence(keyCode, timeStamp);
            }
        }
    }
    
    /**
     * Cancel calls setCurrent with a null second argument and dispatches notification 29; OK calls
     * it with this LayerManager as the second argument. Any other command is ignored.
     */
    public final void commandAction(final Command c, final Displayable displayable) {
        if(c != null)
        {
            if(c.getCommandType() == Command.CANCEL)
            {
                AppContext.displayHandler.setCurrent(this.textBox, (Displayable)null);
                final MessageEntry msg = new MessageEntry(29, this, null);
                NotificationManager.dispatchNotification(msg);
            }
            else if(c.getCommandType() == Command.OK)
            {
                AppContext.displayHandler.setCurrent(this.textBox, this);
            }
        }
    }

    /**
     * Opens the phone's own text box; OK and Cancel come back to commandAction.
     */
    public final void showTextBox(final String title, final String text, final int maxSize, final int constraints) {
        this.textBox = new TextBox(title, text, maxSize, constraints);
        this.textBox.addCommand(new Command("OK", Command.OK, 1));
        this.textBox.addCommand(new Command("Cancel", Command.CANCEL, 2));
        this.textBox.setCommandListener(this);
        AppContext.displayHandler.show(this.textBox);
    }

    /**
     * Fires notification 28 with the box's text only when given the text box currently held.
     */
    public final void onTextBoxShown(final Displayable d) {
        if (d == this.textBox) {
            final Hashtable details = new Hashtable();
            details.put("NotiPropNativeTextBoxText", this.textBox.getString());
            final MessageEntry msg = new MessageEntry(28, this, details);
            NotificationManager.dispatchNotification(msg);
        }
    }
    
    /**
     * Builds string 29, then MIDlet-Version, "-", the product revision property and a newline,
     * then string 1188 or a fixed default if that string is empty, and shows it in an AlertDialog.
     */
    public final void showVersionForm() {
        final StringBuffer sb = new StringBuffer();
        sb.append(StringResources.getString(29));
        sb.append(AppContext.midlet.getAppProperty("MIDlet-Version"));
        sb.append("-");
        sb.append(AppContext.midlet.getAppProperty("umx-product-revision"));
        sb.append("\n");
        sb.append(StringUtil.orDefault(StringResources.getString(1188), "ACMESOFT"));
        final AlertDialog dlg = new AlertDialog(null, sb.toString(), null, 1010, 86);
        final FormItem item = dlg.message;
        item.setMode(0);
        dlg.show();
    }
    
    /**
     * Number of sequence keys matched so far, shared across instances.
     */
    private static int keyIndex = 0;
    private static int[] keySequence = null;
    
    /**
     * Twelve entries, indexed by the mod-12 results in initKeySequence.
     */
    private static final int[] digitMap = {
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        '*',
        '#'
    };
 /**
  * The box from the latest showTextBox call; onTextBoxShown compares against it by identity.
  */
 private TextBox textBox;
}
