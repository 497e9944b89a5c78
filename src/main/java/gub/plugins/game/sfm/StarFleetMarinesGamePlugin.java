/*
 * Registers the Star Fleet Marines game. The constructor installs the game definition and loads
 * the marines chart file from the plugin directory, and the static getTerrainChart gives
 * StarFleetMarinesGameBoard the terrain table read from that file. It also builds the game panel,
 * adds unit columns to the piece table, names the pieces file inside the definition's directory
 * and lazily loads a default counter image.
 */
package gub.plugins.game.sfm;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.Util;
import gub.charts.Chart;
import gub.charts.Charts;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import java.awt.Image;
import java.util.Vector;

public class StarFleetMarinesGamePlugin extends GamePlugin
{
    public final static String PLUGIN_ID = "StarFleetMarines";
    public final static String GAME_PIECE_STYLE = "Game Piece Announcements";
    public final static String MARINES_CHART = "SFM:marines";

    /**
     * Read and set only inside the synchronized isLoaded and load, so the chart set is loaded at
     * most once however many plugins are constructed.
     */
    private static boolean loaded = false;
    protected static Image defaultUnitImage = null;

    /**
     * Caches the image after the first successful load; after a failure it prints the trace,
     * returns null and tries again on the next call.
     */
    public static Image getDefaultUnitCounterImage()
    {
        if (defaultUnitImage == null)
        {
            try
            {
                defaultUnitImage = Util.loadImage("data/sfm/counters/genunit.gif", true).getImage();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        return defaultUnitImage;
    }

    /**
     * Method isLoaded
     * @return  a boolean
     *
     */
    private static synchronized boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Method load
     *
     * @param   sourceDir               a  String
     *
     */
    private static synchronized void load(String sourceDir)
    {
        // Repeat calls return early, so constructing a second plugin does not reload the charts.
        if (isLoaded())
        {
            return;
        }
        Charts.loadCharts(MARINES_CHART, Util.getFullPath(sourceDir, "marines.chart", GUB.loadFilesAsResource()));
        loaded = true;
    }

    /**
     * Method getTerrainChart
     *
     * @return a Chart
     *
     */
    public static Chart getTerrainChart()
    {
        // Returns the TerrainTable chart from the MARINES_CHART set, which holds data only after
        // some plugin instance has run load.
        return Charts.getChart(MARINES_CHART, "TerrainTable");
    }

    /**
     * Method StarFleetMarinesGamePlugin
     *
     */
    public StarFleetMarinesGamePlugin()
    {
        super();

        setGameDefinition(new StarFleetMarinesGameDefinition());
        
        load(getPluginDir());
    }

    /**
     * Method getShownEventKey
     *
     * @return a String
     *
     */
    public String getShownEventKey()
    {
        return "1";
    }

    /**
     * Method getLockEventKey
     *
     * @return a String
     *
     */
    public String getLockEventKey()
    {
        return "";
    }

    /**
     * Method getVersion
     * @return   a String
     *
     */
    public String getVersion()
    {
        return "0.5.8";
    }

    /**
     * Method plugin
     *
     */
    public void plugin()
    {
        // nothing to do
    }

    /**
     * Method createGamePanel
     *
     * @param   cf                      a  ChatFrame
     * @param   config                  a  Configuration
     *
     * @return a GamePanel
     *
     */
    public GamePanel createGamePanel(ChatFrame cf, GamePanel.Configuration config)
    {
        return new StarFleetMarinesGamePanel(cf, config);
    }

    /**
     * Method getGamePieceDefBreakdown
     *
     * @return a Vector
     *
     */
    public Vector getGamePieceDefBreakdown()
    {
        // Appends "Unit Type" after the inherited breakdown entries.
        Vector v = super.getGamePieceDefBreakdown();
        v.addElement("Unit Type");
        return v;
    }

    /**
     * Method getInternalColumns
     *
     * @param   columns                 a  ColumnDescriptionList
     *
     */
    protected void getInternalColumns(ColumnDescriptionList columns)
    {
        super.getInternalColumns(columns);

        // These five columns follow the inherited ones, in the order they are added here.
        columns.addColumn(new ColumnDescription("flipped_orientation", "Is Flipped", Boolean.class));
        columns.addColumn(new ColumnDescription("hit_points", "Hit Points", Integer.class, true, true));
        columns.addColumn(new ColumnDescription("max_hit_points", "Max Hit Points", Integer.class));
        columns.addColumn(new ColumnDescription("race", "Empire", String.class));
        columns.addColumn(new ColumnDescription("unit_type", "Unit Type", String.class));
    }

    /**
     * Method getPiecesFilename
     *
     * @return a String
     *
     */
    protected String getPiecesFilename()
    {
        GamePluginDefinition def = getGamePluginDefinition();
        // Without a definition there is no directory, so null is returned; otherwise the path is
        // the definition's directory followed by "/marines.pieces".
        if (def == null)
        {
            return null;
        }
        return def.getDir() + "/marines.pieces";
    }
}
