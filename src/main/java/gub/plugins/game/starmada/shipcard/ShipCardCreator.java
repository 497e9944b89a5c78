/*
 * Renders a ship's record card into an offscreen image from its game-piece attributes. The top row
 * holds three numeric track grids for hull, engines and shields. Below that, a shield-facet grid
 * sits beside a bordered specials text box, and one block per weapon battery is stacked
 * underneath. createImage places each section using the Dimension returned by the helper before
 * it, then copies the used region into a right-sized image. Every helper measures text with the
 * shared font but draws with the Graphics font, so the context must have that font set first or
 * positions drift.
 */
package gub.plugins.game.starmada.shipcard;

import gub.plugins.game.starmada.BatteryWeaponTracking;
import gub.plugins.game.starmada.ShipCardDefinition;
import gub.plugins.game.starmada.gp.StarmadaShipGamePieceAttributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Object to create a ship card.
 */
public class ShipCardCreator
{
    /**
     * Used for all text measurement; createImage sets it on the Graphics so that measured and
     * drawn sizes match.
     */
    static final Font font = new Font("SansSerif", Font.BOLD, 12);
    static final int cellSpacing = 6; // padding, so text doesn't bump.
    static final int batteryCellSpacing = 20;
    /**
     * Gap between tables side by side, and between sections stacked vertically.
     */
    static final int tableSpacing = 30; // padding, so text doesn't bump.
    static final int lineSpacing = 6; // padding, so text doesn't bump.

    static final int labelIndent = 3; // padding, so text doesn't bump.
    /**
     * The thick stroke outlines each table; the thin one below draws its interior grid lines.
     */
    static final int outerLineThickness = 3;
    static final int innerLineThickness = 1;
    static final int hullLocX = 5;
    static final int hullLocY = 10;
    static final int GRID_MAXROW = 3;
    static final int GRID_MAXCOL = 6;
    /** Number of shield rows */
    static final int MAX_SHIELD_ROWS = 5;

    /**
     * Draws with the baseline at y and returns the string's bounds under the shared font, so
     * callers can advance by its width or offset by its height.
     */
    public static Rectangle2D drawString(Graphics2D g, String str, int x, int y)
    {
        g.drawString(str, x, y);
        return font.getStringBounds(str, g.getFontRenderContext());
    }

    /**
     * Draw a string at the center, because the font metrics give you the baseline, not the whole top.
     * @param g
     * @param str
     * @param x
     * @param y
     * @param width - the space allocated to draw the string.
     * @param height - the space allocated to draw the string.
     */
    public static void drawStringCenter(Graphics2D g, String str, int x, int y, int width, int height)
    {
        Rectangle2D bounds = font.getStringBounds(str, g.getFontRenderContext());
        // Horizontal centring uses half the leftover width. Adding the full text height puts the
        // baseline at the text's bottom, and half the leftover height then centres it vertically.
        // Example: height 20 and text height 14 give a baseline at y+14+3.
        g.drawString(str, x + (width - (int)bounds.getWidth())/2, y+(int) bounds.getHeight() + (height - (int)bounds.getHeight())/2);
    }

    public static void drawStringCenterLine(Graphics2D g, String str, int x, int y, int width, int height)
    {
        Rectangle2D bounds = font.getStringBounds(str, g.getFontRenderContext());
        // Centres horizontally but places the baseline one text height below y with no vertical
        // centring, which suits header labels above a grid; height is ignored.
        g.drawString(str, x + (width - (int)bounds.getWidth())/2, y+(int) bounds.getHeight());
    }

    /**
     * Greedy word wrap with y as the first baseline. Each word is measured with a trailing space,
     * and when it would reach x+maxwidth the cursor drops one line height plus lineSpacing and
     * returns to x. Measures with the Graphics font metrics, not the shared font.
     */
    public static void drawWrappedString(Graphics g, String str, int x, int y, int lineSpacing, int maxwidth)
    {
        FontMetrics fm = g.getFontMetrics();
        int linehgt = fm.getHeight();
        int strwidth;
        int curlen = x;
        // Consecutive spaces yield empty words, each of which still advances the cursor by one
        // space width.
        String[] words = str.split(" ");
        int curY = y;
        for (String word : words)
        {
            strwidth = fm.stringWidth(word + " ");
            if (curlen + strwidth >= x + maxwidth)
            {
                curY += linehgt + lineSpacing;
                curlen = x;
            }
            g.drawString(word, curlen, curY);
            curlen += strwidth;
        }
    }

    /**
     * Returns null when attribute is null or when the panel cannot produce an offscreen image, as
     * AWT does for a component that is not displayable.
     */
    public static Image createImage(JComponent panel, StarmadaShipGamePieceAttributes attribute)
    {
        // Make the card bigger than you need....
        int cardWidth = 1000;
        int cardHeight = 1000;
        if (attribute == null)
            return null;
        // draw card elements into this image.
        Image image = panel.createImage(cardWidth,cardHeight);
        if (image == null)
            return null;
        Graphics2D g = (Graphics2D)image.getGraphics();
        g.setFont(font);
        g.setColor(Color.BLACK);

        // HEADER
        drawString(g, "HULL", 8, 10);
        int startX = 5;
        // The hull table top at 16 matches the 10 + lineSpacing used for the engine and shield
        // tables.
        int startY = 16;


        //hull /engine table
        Dimension dimension = drawTable(g, startX, startY, attribute.getHullTrack(), GRID_MAXCOL, GRID_MAXROW);
        // Each table starts tableSpacing to the right of the previous one. A 6x3 grid shows at
        // most 18 track values; any further values are not drawn.
        int lastX = startX + (int)dimension.getWidth() + tableSpacing;
        drawString(g, "ENGINES", lastX+3,10);
        lastX +=  (int)drawTable(g, lastX, 10 + lineSpacing, attribute.getEngineTrack(), GRID_MAXCOL, GRID_MAXROW).getWidth() + tableSpacing;
        // Its height is kept to place the second row of labels.
        Rectangle2D shieldLabelBounds = drawString(g, "SHIELDS", lastX+3, 10);
        dimension = drawTable(g, lastX, 10+lineSpacing, attribute.getShieldTrack(), GRID_MAXCOL, GRID_MAXROW);
        // The right edge of the shield track table fixes the card width; the later sections are
        // sized to end at or inside it.
        int cardRight = lastX + dimension.width;
        startX = lastX;
        // Top of the second section: below the label baseline, the track tables and one
        // tableSpacing.
        startY = 10 + 2*lineSpacing + dimension.height + tableSpacing;
        // labels sit above the shield facet table and the specials box
        int labelY = startY - (int)shieldLabelBounds.getHeight();
        dimension = drawShieldTable(g, startX, labelY+lineSpacing, attribute.getShieldFacets(), attribute.getShieldFacetsIndex());
        drawString(g, "SHIELD FACETS", startX+labelIndent, labelY);
        drawString(g, "SPECIALS", 8, labelY);
        // The specials box runs from x=5 to tableSpacing short of the facet grid and matches the
        // grid's full height, header included.
        drawTextBox(g, attribute.getSpecialTraits(), 5, labelY+lineSpacing, startX-tableSpacing - 5, dimension.height);
        startY +=  lineSpacing + dimension.height;
        // Right edge for the weapon blocks: the facet grid's left plus its width, less 5. A block
        // drawn at x=5 with this width therefore ends flush with the facet grid.
        lastX += dimension.width-5;
        // *** WEAPON TABLE ***
        startY += tableSpacing;
        for (BatteryWeaponTracking bwt : attribute.getWeaponBatteries())
            startY += drawWeapon(g, 5, startY, bwt,lastX).height + tableSpacing;
        // Drops the spacing added after the last battery, so startY ends at that block's bottom.
        startY -= tableSpacing;
        g.dispose();

        // A 6-pixel margin past the right and bottom edges keeps the thick outer borders from
        // being clipped.
        Image finalImage = panel.createImage(cardRight+6, startY+6);
        // Copies the scratch image from its top-left corner; the panel acts as the ImageObserver.
        Graphics finalGraphics = finalImage.getGraphics();
        finalGraphics.drawImage(image, 0,0,panel);
        finalGraphics.dispose();
        return finalImage;

    }

    /**
     * The first baseline sits one text height plus cellSpacing below the top, and the wrap width
     * is w minus cellSpacing. The box border uses a 3-pixel stroke, and the caller's stroke is
     * restored afterwards.
     */
    protected static void drawTextBox(Graphics2D g, String text, int origX, int origY, int w, int h)
    {
        Stroke oldstroke = g.getStroke();
        drawWrappedString(g, text, origX+cellSpacing-3, (int)font.getStringBounds("XX", g.getFontRenderContext()).getHeight()+origY+cellSpacing, lineSpacing,w-cellSpacing);
        g.setStroke(new BasicStroke(3));
        g.drawRect(origX, origY, w, h);
        g.setStroke(oldstroke);
    }
    /**
     * Grid of one column per facet and MAX_SHIELD_ROWS rows beneath a header row. Each facet's
     * strength list fills its column from the top, and rows past its length are greyed. Rows below
     * shieldStatus[col] show X. Example: strengths {3,2,1} with status 1 show X, 2, 1, grey, grey.
     * The returned height includes the header row.
     */
    protected static Dimension drawShieldTable(Graphics2D g, int origX, int origY, ShipCardDefinition.ShieldFacet[] facets, int[] shieldStatus)
    {
        Dimension returnval = new Dimension();
        // Cells are sized for two characters of the shared font plus padding.
        Rectangle2D bounds = font.getStringBounds("XX", g.getFontRenderContext());
        int cellWidth = (int)bounds.getWidth()+cellSpacing;
        int cellHeight = (int)bounds.getHeight()+cellSpacing;
        returnval.setSize(cellWidth*facets.length, cellHeight * MAX_SHIELD_ROWS);

        Stroke oldstroke = g.getStroke();
        g.setStroke(new BasicStroke(innerLineThickness));
        //DRAW HEADER
        int labelX = origX;
        // Header labels in a fixed facet order, each centred over its column.
        for (String label : new String[] {"F", "FP", "FS", "AP", "AS", "A"})
        {
            drawStringCenterLine(g, label, labelX, origY, cellWidth, cellHeight);
            labelX += (int)bounds.getWidth()+cellSpacing;
        }
        // Value rows start one header cell below origY.
        int startY = origY+(int)bounds.getHeight()+cellSpacing;

        int curX, curY;

        // Draw the values
        for (int row = 0; row < MAX_SHIELD_ROWS; row++)
        {
            curY = startY + row*cellHeight;
            for (int col = 0; col < facets.length; col++)
            {
                curX = origX + col*cellWidth;
                int[] shieldstrength = facets[col].getShieldStrength();
                String valstr = null;
                if (row < shieldstrength.length)
                {
                    valstr = "" + shieldstrength[row];
                    if (shieldStatus != null && shieldStatus[col] > row)
                        valstr = "X";

                }
                if (valstr != null)
                    drawStringCenter(g, valstr, curX, curY, cellWidth, cellHeight);
                else
                {
                    Color oldColor = g.getColor();
                    g.setColor(Color.lightGray);
                    g.fillRect(curX, curY, cellWidth, cellHeight);
                    g.setColor(oldColor);
                }
            }
        }
        // Draw the edges (on top of the text)
        for (int col = 1; col < facets.length; col++)
        {
            curX = origX + cellWidth * col;
            g.drawLine(curX, startY, curX, startY+returnval.height);
        }
        for (int row = 1; row < MAX_SHIELD_ROWS; row++)
        {
            curY = startY + cellHeight * row;
            g.drawLine(origX, curY, origX+returnval.width, curY);
        }

        // The outer border surrounds only the value rows, not the header.
        g.setStroke(new BasicStroke(outerLineThickness));
        g.drawRect(origX, startY, returnval.width, returnval.height);
        g.setStroke(oldstroke);
        // Adds the header row so the caller receives the full footprint.
        returnval.height += (int)bounds.getHeight()+cellSpacing;
        return returnval;
    }

    /**
     * Fills values row-major into maxColumns by maxRows cells sized for three characters, using
     * cell index row*maxColumns+col. Cells past values.length are greyed. Example: 8 values in a
     * 6x3 grid fill row one and two cells of row two, leaving 10 grey. The returned Dimension is
     * the bordered grid only.
     */
    protected static Dimension drawTable(Graphics2D g, int origX, int origY, int[]values, int maxColumns, int maxRows)
    {
        Dimension returnval = new Dimension();
        Rectangle2D bounds = font.getStringBounds("XXX", g.getFontRenderContext());
        int cellWidth = (int)bounds.getWidth()+cellSpacing;
        int cellHeight = (int)bounds.getHeight()+cellSpacing;
        returnval.setSize(cellWidth*maxColumns, cellHeight * maxRows);

        Stroke oldstroke = g.getStroke();
        g.setStroke(new BasicStroke(innerLineThickness));

        int curX, curY;

        // Draw the values
        for (int row = 0; row < maxRows; row++)
        {
            curY = origY + row*cellHeight;
            for (int col = 0; col < maxColumns; col++)
            {
                curX = origX + col*cellWidth;
                String valstr = null;
                if (row*maxColumns+col < values.length)
                    valstr = ""+values[row*maxColumns+col];
                if (valstr != null)
                    drawStringCenter(g, valstr, curX, curY, cellWidth, cellHeight);
                else
                {
                    Color oldColor = g.getColor();
                    g.setColor(Color.lightGray);
                    g.fillRect(curX, curY, cellWidth, cellHeight);
                    g.setColor(oldColor);
                }
            }
        }
        // Draw the edges (on top of the text)
        for (int col = 1; col < maxColumns; col++)
        {
            curX = origX + cellWidth * col;
            g.drawLine(curX, origY, curX, origY+returnval.height);
        }
        for (int row = 1; row < maxRows; row++)
        {
            curY = origY + cellHeight * row;
            g.drawLine(origX, curY, origX+returnval.width, curY);
        }

        // The thick outer border is drawn last so it covers the cell edges, then the caller's
        // stroke is restored.
        g.setStroke(new BasicStroke(outerLineThickness));
        g.drawRect(origX, origY, returnval.width, returnval.height);
        g.setStroke(oldstroke);

        return returnval;
    }

    /**
     * Draws one battery block: a title row with column headers, one row per weapon mode, a traits
     * row and an arc row. Columns are placed right to left from the width coordinate, each four
     * characters wide. The returned width equals width. The returned height covers the title plus
     * all table rows.
     */
    protected static Dimension drawWeapon(Graphics2D g, int origX, int origY, BatteryWeaponTracking battery, int width)
    {
        Dimension returnval = new Dimension();
        Rectangle2D bounds = font.getStringBounds("XXXX", g.getFontRenderContext());
        int cellHeight = (int)bounds.getHeight() + cellSpacing;
        int cellWidth= (int)bounds.getWidth() + cellSpacing;
        returnval.width = width;

        int startY = origY;
        int startX;
        String str = "BATTERY " + battery.getBattery();
        // Title
       g.drawString(str, origX + labelIndent, origY + (int)bounds.getHeight());
        // width acts as an x coordinate. DMG begins one cell to its left, and each later header
        // steps another cell left.
        startX = width-(int)bounds.getWidth()-cellSpacing;
        drawStringCenterLine(g, "DMG", startX, origY, cellWidth, cellHeight);
        startX = startX-(int)bounds.getWidth()-cellSpacing;
        drawStringCenterLine(g, "IMP", startX, origY, cellWidth, cellHeight);
        startX = startX-(int)bounds.getWidth()-cellSpacing;
        drawStringCenterLine(g, "ACC", startX, origY, cellWidth, cellHeight);
        startX = startX-(int)bounds.getWidth()-cellSpacing;
        drawStringCenterLine(g, "ROF", startX, origY, cellWidth, cellHeight);
        startX = startX-(int)bounds.getWidth()-cellSpacing;
        drawStringCenterLine(g, "RNG", startX, origY, cellWidth, cellHeight);

        // -------------------------------------------------------------
        // Battery table

        int rows = battery.getModes().length+2;

        // startY keeps the block's top, and origY moves to the table's top just below the title.
        origY = startY + (int)bounds.getHeight() + cellSpacing;
        returnval.height = cellHeight * rows + (int)bounds.getHeight() + cellSpacing;

        Stroke oldstroke = g.getStroke();
        g.setStroke(new BasicStroke(innerLineThickness));
        int curY = origY;
        // Each mode name gets one more asterisk than the one before it (none, "*", "**"). The
        // traits line uses the same marks to show which mode a trait belongs to.
        StringBuilder asterisks = new StringBuilder();
        for (ShipCardDefinition.BatteryWeaponMode bwm : battery.getModes())
        {
            // one row per weapon mode
            String modestr;
            g.drawString(bwm.getWeaponType()+asterisks.toString(), origX+labelIndent, curY+cellHeight-cellSpacing/2);

            startX = width-(int)bounds.getWidth()-cellSpacing;
            drawStringCenter(g, "" + bwm.getDamage(), startX, curY, cellWidth, cellHeight);
            // A line at each cell's left edge separates the columns.
            g.drawLine(startX, curY, startX, curY+cellHeight);
            startX -= ((int)bounds.getWidth()+cellSpacing);
            drawStringCenter(g, "" + bwm.getImpact(), startX, curY, cellWidth, cellHeight);
            g.drawLine(startX, curY, startX, curY+cellHeight);
            startX -= ((int)bounds.getWidth()+cellSpacing);
            drawStringCenter(g, "" + bwm.getAccuracy()+"+", startX, curY, cellWidth, cellHeight);
            g.drawLine(startX, curY, startX, curY+cellHeight);
            startX -= ((int)bounds.getWidth()+cellSpacing);
            drawStringCenter(g, "" + bwm.getRateOfFire(), startX, curY, cellWidth, cellHeight);
            g.drawLine(startX, curY, startX, curY+cellHeight);
            startX -= ((int)bounds.getWidth()+cellSpacing);
            int[] range = bwm.getRange();
            // With no range, the RNG cell stays empty and gets no dividing line; otherwise only
            // the last entry of the range array is shown.
            if (range != null)
            {
                modestr = "" + range[range.length-1];
                drawStringCenter(g, modestr, startX, curY, cellWidth, cellHeight);
                g.drawLine(startX, curY, startX, curY+cellHeight);
            }
            asterisks.append("*");
            curY += cellHeight;

        }

        // Draw traits
        StringBuilder asterisk = new StringBuilder();
        StringBuilder rangestr = new StringBuilder();
        boolean first = true;
        for (ShipCardDefinition.BatteryWeaponMode bwm : battery.getModes())
        {
            String[] traits = bwm.getWeaponTraits();
            for (int i = 0; i < traits.length; i++)
            {
                if (first)
                    first = false;
                else
                    rangestr.append("; ");
                rangestr.append(asterisk.toString());
                rangestr.append(traits[i]);
            }
            asterisk.append("*");

        }
        // Written as one unwrapped line in the row after the modes.
        g.drawString(rangestr.toString(), origX+labelIndent, curY+cellHeight-cellSpacing/2);

        // Draw the status of each weapon.

        curY += cellHeight;
        int[] weapons = battery.getWeaponStatus();
        // Weapon status is read by the same index as the arcs, so getWeaponStatus must hold at
        // least as many entries as getArcsOfWeapon.
        String[] arcofweapon = battery.getArcsOfWeapon();
        startX = origX+labelIndent;
        for (int i = 0; i < arcofweapon.length; i++)
        {
            String strx = "[" + arcofweapon[i] + "]";
            Color oldcolor = g.getColor();
            if (weapons[i] == BatteryWeaponTracking.DESTROYED)
                g.setColor(Color.red);
            Rectangle2D bounds2 = drawString(g, strx, startX, curY + cellHeight - cellSpacing/2);
            if (weapons[i] == BatteryWeaponTracking.DESTROYED)
                g.setColor(oldcolor);
            // Tags sit side by side with a 1-pixel gap, measured by the shared font.
            startX += (int)bounds2.getWidth()+1;
        }


        // Draw the edges (on top of the text)
        for (int row = 1; row < rows; row++)
        {
            // Separators between every table row, including those above the traits and arc rows.
            curY = origY + cellHeight * row;
            g.drawLine(origX, curY, origX+returnval.width, curY);
        }


        g.setStroke(new BasicStroke(outerLineThickness));
        // returnval.height counts the title as one extra cellHeight, so subtracting it leaves
        // exactly the table rows below the title.
        g.drawRect(origX, origY, returnval.width, returnval.height - cellHeight);
        g.setStroke(oldstroke);
        return returnval;
    }
}
