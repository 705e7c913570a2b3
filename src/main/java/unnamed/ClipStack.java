/*
 * Keeps a static stack of clip rectangles in untranslated coordinates, so nested drawing can
 * narrow the Graphics clip and later restore the enclosing one. pushClip must come first in each
 * drawing pass, since it clears the stack and seeds its base; intersectClip peeks the top and
 * throws EmptyStackException on an empty stack. Entries are stored with the current translation
 * passed to moveTo. They are converted back by the translation before setClip or before being
 * returned.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class ClipStack
{

    public ClipStack()
    {
    }

    public static final void pushClip(Graphics g, Rect clip)
    {
        int offsetX = g.getTranslateX();
        int offsetY = g.getTranslateY();
        clipStack.removeAllElements();
        Rect absoluteClip = new Rect(clip);
        absoluteClip.moveTo(offsetX, offsetY);
        clipStack.push(absoluteClip);
        g.setClip(clip.origin.posX, clip.origin.posY, clip.size.width, clip.size.height);
    }

    public static final void intersectClip(Graphics g, Rect clip)
    {
        int offsetX = g.getTranslateX();
        int offsetY = g.getTranslateY();
        Rect currentClip = (Rect)clipStack.peek();
        Rect absoluteClip = new Rect(clip);
        absoluteClip.moveTo(offsetX, offsetY);
        Rect newClip = currentClip.intersection(absoluteClip);
        clipStack.push(newClip);
        g.setClip(newClip.origin.posX - offsetX, newClip.origin.posY - offsetY, newClip.size.width, newClip.size.height);
    }

    /**
     * Returns a copy of the top entry, or null when the stack is empty.
     */
    public static final Rect peekClip(Graphics g)
    {
        int offsetX = g.getTranslateX();
        int offsetY = g.getTranslateY();
        Rect result = null;
        if (clipStack.size() > 0)
            result = new Rect((Rect)clipStack.peek());
        if (result != null)
            result.moveTo(-offsetX, -offsetY);
        return result;
    }

    /**
     * The base entry is never popped: with one entry a copy is returned and the clip is left
     * unchanged, and an empty stack yields null.
     */
    public static final Rect popClip(Graphics g)
    {
        int size = clipStack.size();
        int offsetX = g.getTranslateX();
        int offsetY = g.getTranslateY();
        Rect result = null;
        Rect priorClip;
        if (size > 1)
        {
            result = (Rect)clipStack.pop();
            priorClip = (Rect)clipStack.peek();
            g.setClip(priorClip.origin.posX - offsetX, priorClip.origin.posY - offsetY, priorClip.size.width, priorClip.size.height);
        } else
        if (size == 1)
            result = new Rect((Rect)clipStack.peek());
        if (result != null)
            result.moveTo(-offsetX, -offsetY);
        return result;
    }

    private static Stack clipStack = new Stack();

}
