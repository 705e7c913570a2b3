package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundImagePanel extends Context
{
  private int backgroundColor;

  //
  // If != null, place this text on top of the image, in the center.  Otherwise, do not draw.
  //
  public String caption = null;
  private boolean captionBelowImage;
  private String imagePath = null;  // local image path

  public BackgroundImagePanel(int bgcolor, String path)
  {
    super();

    this.backgroundColor = bgcolor;
    this.imagePath = path;
  }

  /**
   * The image is loaded on every paint. A null image leaves only the background and caption.
   */
  public final void paint(Graphics g, Rect rect)
  {
    //Get Image
    Image image = ImageLoader.load(imagePath);

    // width, height of this panel
    int h = this.bounds.size.height;
    int w = this.bounds.size.width;

    // Draw Background
    g.setColor(this.backgroundColor);
    g.fillRect(0, 0, w, h);

    // center the image
    // if the image is less than the size of the window, then centered.  Otherwise, start at the top of the window.
    int imageX = 0;
    int imageY = 0;
    int imgh = image != null ? image.getHeight() : 0;
    int imgw = image != null ? image.getWidth() : 0;

    // Draw the Screen Image
    if (image != null)
    {
      // Only axes where the image is smaller are centred. For a panel 240 high and an image 100
      // high, imageY is 70. Larger images start at the top and left.
      if (imgh < h)
        imageY = (h - imgh) / 2;      // center it
      if (imgw < w)
        imageX = (w - imgw) / 2;      // center it

      g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
    }

    // Draw the Caption
    if (this.caption != null)
    {
      // Adjust to use full width
      String text = FontUtil.wrapText(this.caption, w * 9 / 10, 4, 1);

      // The caption is wrapped to 90% of the width, so 240 gives 216.
      int x = w / 2;
      int y = h / 2;

      if (captionBelowImage)
      {
        // Below the image the caption starts one line gap under it. With no image, imgh and imageY
        // are 0, so it sits at the top.
        y = imageY + imgh + FontUtil.lineGap;
      }
      else
      {
        // Draw the Top Logo
        Picture logo = Bootstrap.getInstance().getPicture(9);
        // The logo is drawn only when a caption exists and is not placed below the image.
        if (logo != null)
          logo.draw(g, this.bounds.origin.posX, this.bounds.origin.posY, this.bounds.size.width, this.bounds.size.height);
      }

      FontUtil.drawText(text, 0, g, x, y, false, false, -1, 17, 0xAAAAAA);
    }
 }

}
