package unnamed;

public final class HeaderedPacket extends MenuItem
{
    // the sub-components of this packet
    public TextLabel body = null;
    private TextLabel header = null;

    public HeaderedPacket(String anchor, ViewOwner ctx)
    {
        super(anchor);

        // set up the layout elements
        Container cn = textBlock;

        header = new TextLabel();
        header.setTextSpacing(0);
        header.setTextColor(255);

        body = new TextLabel();
        body.setTextColor(0);

        body.setTextSpacing(1);

        setPadding(2);
        setGap(10);
        cn.add(body);
        cn.add(header);

        setAlignment(3);
    }

    /**
     * set the position and dimensions of the elements within this header
     */
    public void layout()
    {
        super.layout();
        TextLabel cn = textBlock;
        Rect rc = cn.getBounds();
        header.setWidth(rc.size.width);
        body.setWidth(rc.size.width);
        header.moveTo(0, 0);
        body.moveTo(0, header.getHeight() + 2);
    }

    /**
     * set the header text
     */
    public void setHeader(String headerText)
    {
        header.setText(headerText);
    }

    /**
     * set the body text
     */
    public void setText(String text)
    {
        body.setText(text);
    }

    /**
     * @return the body text
     */
    public String getBodyText()
    {
        return body.text;
    }

    /**
     * Wraps the header and body to the width w and takes the height they need.
     */
    public void fitWidth(int w)
    {
        setSize(w, getHeight());
        finalizeLengths();
    }

    /**
     *  finalize the lengths of the individual elements
     *
     */
    public void finalizeLengths()
    {
        // calculate the height of the unwrapped strings
        int targetWidth = getInset();

        header.setWidth(targetWidth);
        int ht = header.getHeight();

        body.setWidth(targetWidth);
        ht += body.getHeight();

        // add for the spacing between items and padding
        ht += (2 + borderX + borderY);


        setDimensions(getAnchor(), ht);
    }
}
