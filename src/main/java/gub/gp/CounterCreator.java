/*
 * Draws square counter images and saves them as PNG files. A caller picks a size and a background
 * colour. It can also give text, which is wrapped into at most maxLines lines, centred across and
 * spaced evenly from top to bottom. The save methods build the image, then write it and create any
 * parent folders. Write errors are printed, not thrown. The protected helpers let subclasses place
 * left- or right-aligned text and change the vertical nudge.
 */
package gub.gp;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class CounterCreator {
  public BufferedImage createBlankCounter(int size, Color back) {
    BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D g2 = bi.createGraphics();
    g2.setColor(back);
    g2.fillRect(0, 0, size, size);

    return bi;
  }

  public BufferedImage createCenteredTextCounter(int size, Color fontColor, Color back, Font font, String text, int maxLines) {
    BufferedImage oldImage = createImage(size);

    Graphics2D g = (Graphics2D) oldImage.getGraphics();
    fillBack(g, size, back);
    renderCounterCenteredText(g, font, size, fontColor, text, maxLines);

    return oldImage;
  }

  protected BufferedImage createImage (int size) {
    BufferedImage oldImage = new BufferedImage(size, size, BufferedImage.TYPE_3BYTE_BGR);
    oldImage.createGraphics();

    return oldImage;
  }

  protected void fillBack (Graphics2D g, int size, Color back) {
    g.setColor (back);
    g.fillRect(0, 0, size, size);
  }

  protected int getFudgeFactor (Font f, int size) {
    // The nudge is one fiftieth of the counter size, e.g. 2 px for a 100 px counter and 0 below 50
    // px. The font is not used here but is passed on for overriding methods.
    return size / 50;
  }

  protected void renderCounterCenteredText (Graphics2D g, Font f, int size, Color fontColor, String text, int maxLines) {
    g.setFont(f);
    g.setColor(fontColor);

    g.getFontMetrics();
    // Giving the whole text a FONT attribute makes the line breaker measure with the same font
    // that is drawn.
    if (text.length() == 0) {
      return;
    }
    Hashtable hash = new Hashtable();
    hash.put(TextAttribute.FONT, f);
    AttributedString xt = new AttributedString(
        text, hash);
    AttributedCharacterIterator paragraph=xt.getIterator();
    int paragraphStart=paragraph.getBeginIndex();
    int paragraphEnd=paragraph.getEndIndex();
    FontRenderContext frc = g.getFontRenderContext();
    LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);

    ArrayList textLayouts = new ArrayList();
    // Lines may use 95% of the counter width.
    float breakWidth = (float) (size * 0.95);

    // Set position to the index of the first character in the
    // paragraph.
    lineMeasurer.setPosition(paragraphStart);

    // Get lines from lineMeasurer until the entire
    // paragraph has been laid out or maxLines is reached.
    float pxUsed = 0F;
    // Stops at the end of the text or at maxLines, whichever comes first. Text beyond maxLines is
    // dropped without notice, and a maxLines of 0 draws nothing.
    while (lineMeasurer.getPosition() < paragraphEnd && textLayouts.size() < maxLines) {
      TextLayout layout = lineMeasurer.nextLayout(breakWidth);

      textLayouts.add(layout);
      // Sum the vertical space taken by each line.
      pxUsed = pxUsed
        + (layout.getAscent() + layout.getDescent()
        + layout.getLeading());
    }

    int lines = textLayouts.size();
    // Goes negative when the lines are taller than the counter, which moves the first line above
    // the top edge.
    float pxLeft = size - pxUsed;
    float pxSeperation = 0;
    int y = 0;

    // Spread the remaining space evenly above, between and below the lines.
    pxSeperation = pxLeft / (lines + 1);

    // Example: a 100 px counter with two 30 px lines leaves 40 px. Each of the three gaps is then
    // about 13 px, so the first line's top sits at 13.
    y = (int) pxSeperation;

    for (int i = 0; i < textLayouts.size(); i++) {
      TextLayout layout = (TextLayout)textLayouts.get(i);
      float drawPosX = layout.getAdvance();
      // Centres by advance width: a 40 px line on a 100 px counter starts at x 30.
      int x = (int)(size / 2 - drawPosX / 2);

      int baseline = (int)(y + layout.getAscent());
      layout.draw(g, x, baseline);
      // The next line's top is this baseline plus descent and leading, which complete this line's
      // height, plus one gap.
      y = (int)(baseline + (pxSeperation + layout.getDescent() + layout.getLeading()));
    }
  }


    protected void renderLeftText (Graphics2D g, Font f, int size, Color color, int x, int y, String text) {
    g.setFont(f);
    g.setColor(color);


    int fudgeFactor = getFudgeFactor(f, size);

    // Treats y as a vertical centre: half the ascent drops the baseline below y, and the fudge
    // factor lifts it back a little.
    g.drawString(text,x,y + g.getFontMetrics().getAscent() / 2 - fudgeFactor);

  }

    protected void renderRightText (Graphics2D g, Font f, int size, Color color, int x, int y, String text) {
    g.setFont(f);
    g.setColor(color);


    int fudgeFactor = getFudgeFactor(f, size);

    FontMetrics metrics = g.getFontMetrics();
    // Same vertical rule as renderLeftText, but x marks the right edge, so the string's width is
    // subtracted.
    g.drawString(text, x - metrics.stringWidth(text), y + metrics.getAscent() / 2 - fudgeFactor);

  }

  protected void save (String filename, BufferedImage image) {
    File f = new File (filename);
    try {
      File parent = f.getParentFile();
      if (parent != null) {
        // A filename with no folder part has a null parent and is written relative to the working
        // directory.
        parent.mkdirs();
      }
      ImageIO.write (image, "PNG", f);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void saveBlankCounter(String filename, int size, Color back) {
    BufferedImage bi = createBlankCounter(size, back);

    save (filename, bi);
  }

  public void saveCenteredTextCounter (String filename, int size, Color fontColor, Color back, Font font, String text, int maxLines) {
    BufferedImage bi = createCenteredTextCounter(size, fontColor, back, font, text, maxLines);

    save (filename, bi);
  }

}
