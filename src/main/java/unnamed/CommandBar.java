/*
 * Shows three Label children in a bar, left, center and right, each holding a command name as text
 * or as an icon. The setXCommandId methods look the name up in StringResources and record the id.
 * The setXLabel methods switch a label between text mode (displayMode 3) and icon mode
 * (displayMode 2), and layout sizes the labels from those modes and their packed widths. paint
 * draws the children and then a grey line along the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CommandBar extends Container
{

    /**
     * The slot values 0, 1 and 2 tag each label's position; all three start with no border, at
     * most one line and a preferred height of 49.
     */
    public CommandBar(ViewOwner context)
    {
        leftButton = null;
        centerButton = null;
        rightButton = null;
        leftCommandId = 0;
        rightCommandId = 0;
        setLayoutMode(8);
        setPadding(3);
        setBackgroundColor(0xffffff, (byte)-1);
        Label left;
        (left = new Label()).setContext(context);
        left.slot = 0;
        left.setBorderWidth(0);
        left.setMaxLines(1);
        left.setPreferredSize(0, 49);
        left.setTextAlignment(1);
        leftButton = left;
        addChild(leftButton);
        Label center;
        (center = new Label()).setContext(context);
        center.slot = 1;
        center.setBorderWidth(0);
        center.setMaxLines(1);
        center.setPreferredSize(0, 49);
        center.setTextAlignment(1);
        centerButton = center;
        addChild(centerButton);
        Label right;
        (right = new Label()).setContext(context);
        right.slot = 2;
        right.setBorderWidth(0);
        right.setMaxLines(1);
        right.setPreferredSize(0, 49);
        DeviceInfo p = DsProvider.getInstance();
        String s = p.getLanguage();
        // right-to-left languages align the right button differently
        if (s.substring(0, 2).equalsIgnoreCase("ar") || s.substring(0, 2).equalsIgnoreCase("fa") || s.substring(0, 2).equalsIgnoreCase("he"))
        {
            right.setTextAlignment(2);
        } else
        {
            right.setTextAlignment(1);
        }
        rightButton = right;
        addChild(rightButton);
    }

    public final void setLeftCommandId(int cmdName)
    {
        DeviceInfo p = DsProvider.getInstance();
        String s = p.getLanguage();
        // English with command 1120 shows the literal "Delete" instead of the StringResources
        // text; the id is stored either way.
        if (s.startsWith("en") && cmdName == 1120)
        {
            System.out.println("Reaching here");
            setLeftLabel("Delete", -1);
        } else
        {
            setLeftLabel(StringResources.getString(cmdName), -1);
        }
        leftCommandId = cmdName;
    }

    public final void setCenterCommandId(int cmdName)
    {
        setCenterLabel(StringResources.getString(cmdName), -1);
        centerCommandId = cmdName;
    }

    public final void setRightCommandId(int cmdName)
    {
        setRightLabel(StringResources.getString(cmdName), -1);
        rightCommandId = cmdName;
    }

    /**
     * A cmdName of -1 selects text mode: the text goes to both indexes 0 and 1, the preferred size
     * is 0 by 49, and for this label only the background and border colors are zeroed. Any other
     * value is used as the icon id for both indexes, clears the text and sets the preferred size
     * to 16 by 16. Each call also clears the selected state.
     */
    public final void setLeftLabel(String text, int cmdName)
    {
        leftButton.setSelected(false);
        if (cmdName == -1)
        {
            leftButton.displayMode = 3;
            leftButton.setPreferredSize(0, 49);
            leftButton.setBackgroundColor(0, (byte)0);
            leftButton.setBorderColor(0, (byte)0);
            leftButton.setText(text, 0);
            leftButton.setText(text, 1);
        } else
        {
            leftButton.setText("", 0);
            leftButton.setText("", 1);
            leftButton.displayMode = 2;
            leftButton.setIcon(cmdName, 0);
            leftButton.setIcon(cmdName, 1);
            leftButton.setPreferredSize(16, 16);
        }
    }

    /**
     * Works like setLeftLabel, except that text mode also passes -1 to setIcon and leaves the
     * colors alone.
     */
    public final void setCenterLabel(String text, int cmdName)
    {
        centerButton.setSelected(false);
        if (cmdName == -1)
        {
            centerButton.displayMode = 3;
            centerButton.setPreferredSize(0, 49);
            centerButton.setText(text, 0);
            centerButton.setText(text, 1);
            centerButton.setIcon(cmdName, 0);
            centerButton.setIcon(cmdName, 1);
        } else
        {
            centerButton.setText("", 0);
            centerButton.setText("", 1);
            centerButton.displayMode = 2;
            centerButton.setIcon(cmdName, 0);
            centerButton.setIcon(cmdName, 1);
            centerButton.setPreferredSize(16, 16);
        }
    }

    /**
     * Works like setLeftLabel, except that text mode leaves the icon and the colors as they are.
     */
    public final void setRightLabel(String text, int cmdName)
    {
        rightButton.setSelected(false);
        if (cmdName == -1)
        {
            rightButton.displayMode = 3;
            rightButton.setPreferredSize(0, 49);
            rightButton.setText(text, 0);
            rightButton.setText(text, 1);
        } else
        {
            rightButton.setText("", 0);
            rightButton.setText("", 1);
            rightButton.displayMode = 2;
            rightButton.setIcon(cmdName, 0);
            rightButton.setIcon(cmdName, 1);
            rightButton.setPreferredSize(16, 16);
        }
    }

    /**
     * Runs the container's layout and then overrides the children's bounds. A visible center takes
     * at most a third of the inner width and the sides split the rest. With an inner width of 240
     * and a center packed to 100, centerButtonSize is min(100, 80) = 80 and each side gets (240 -
     * 80) / 2 = 80, the right one starting at marginLeft + 160.
     */
    public final void layout()
    {
        super.layout();
        int totalWidth = width() - marginLeft - marginRight;
        int totalHeight = height();
        int centerButtonSize = 0;
        int prefWidth = 0;
        // A hidden center leaves centerButtonSize at 0, which hands text-mode sides to the
        // two-button split at the end.
        if (!centerButton.hidden)
        {
            if (centerButton.displayMode != 2)
            {
                centerButton.pack();
            }
            int packedWidth = centerButton.width();
            centerButtonSize = Math.min(packedWidth, totalWidth / 3);
            prefWidth = centerButtonSize;
        }
        int availWidthPerButton = ((totalWidth - prefWidth) / 2) + 0;
        if (leftButton.displayMode == 2)
        {
            leftButton.setBounds(marginLeft, marginTop, 16, 16);
        } else
        if (centerButtonSize > 0)
        {
            leftButton.setBounds(marginLeft, marginTop, availWidthPerButton, totalHeight);
        }
        if (centerButton.displayMode == 2)
        {
            // An icon center is centered across the inner width and vertically within the bar.
            centerButton.setBounds(marginLeft + (totalWidth - centerButton.width()) / 2, (totalHeight - 16) / 2, 16, 16);
        } else
        {
            DeviceInfo p = DsProvider.getInstance();
            String s = p.getLanguage();
            // For these languages the center starts a third of the way into the slack and takes a
            // side's width. Otherwise it is centered at its packed width, which is marginLeft + 70
            // in the example above.
            if (s.substring(0, 2).equalsIgnoreCase("ar") || s.substring(0, 2).equalsIgnoreCase("fa") || s.substring(0, 2).equalsIgnoreCase("he") || s.substring(0, 2).equalsIgnoreCase("ur"))
            {
                centerButton.setBounds(marginLeft + (totalWidth - centerButton.width()) / 3, marginTop, availWidthPerButton, totalHeight);
            } else
            {
                centerButton.setBounds(marginLeft + (totalWidth - centerButton.width()) / 2, marginTop, centerButton.width(), totalHeight);
            }
        }
        if (rightButton.displayMode == 2)
        {
            rightButton.setBounds(totalWidth - availWidthPerButton - marginRight, marginTop, 16, 16);
        } else
        if (centerButtonSize > 0)
        {
            rightButton.setBounds(marginLeft + totalWidth - availWidthPerButton, marginTop, availWidthPerButton, totalHeight);
        }
        // without a center button the side buttons share the width, giving the wider one the leftover space
        if (centerButtonSize == 0 && leftButton.displayMode != 2 && rightButton.displayMode != 2)
        {
            // Packing gives each side its natural width, and an 8-pixel gap separates them. When
            // only one side overflows its half, the other keeps its packed width and the
            // overflowing one takes the rest. For an inner width of 240, a left packed to 150 and
            // a right packed to 60, the left gets 172 and the right starts at marginLeft + 180.
            leftButton.pack();
            rightButton.pack();
            if (leftButton.width() > availWidthPerButton && rightButton.width() < availWidthPerButton)
            {
                int LWidth = (totalWidth - 8) - rightButton.width();
                leftButton.setBounds(marginLeft, marginTop, LWidth, totalHeight);
                rightButton.setBounds(marginLeft + 8 + leftButton.width(), marginTop, rightButton.width(), totalHeight);
            } else
            if (rightButton.width() > availWidthPerButton && leftButton.width() < availWidthPerButton)
            {
                int RWidth = (totalWidth - 8) - leftButton.width();
                rightButton.setBounds(marginLeft + totalWidth - RWidth, marginTop, RWidth, totalHeight);
                leftButton.setBounds(marginLeft, marginTop, leftButton.width(), totalHeight);
            } else
            {
                // When both sides fit or both overflow, each gets (totalWidth - 8) / 2, which is
                // 116 for a width of 240.
                availWidthPerButton = (totalWidth - 8) / 2;
                leftButton.setBounds(marginLeft, marginTop, availWidthPerButton, totalHeight);
                rightButton.setBounds(marginLeft + totalWidth - availWidthPerButton, marginTop, availWidthPerButton, totalHeight);
            }
        }
    }

    public final void paint(Graphics g, Rect clip)
    {
        super.paint(g, clip);
        Rect r = getBounds();
        g.setColor(0xaaaaaa);
        g.drawLine(0, 0, r.size.width, 0);
    }

    public Label leftButton;
    public Label centerButton;
    public Label rightButton;
    public int leftCommandId;
    public int centerCommandId;
    public int rightCommandId;
}
