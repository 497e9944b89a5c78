/*
 * Builds and runs the settings dialog for a generic SFB ship piece. It lets the user pick a ship
 * definition file and a counter image under the plugin's library directory, then shows refit
 * choices and options taken from the definition's SSD. When the piece already names both a
 * non-generic definition and a counter file, the file pickers are hidden and only refits or
 * options appear. Refit widgets are rebuilt from the SSD's refit tree, either as plain checkboxes
 * or as chained combo boxes, one per level, whose item events refill the next level. On OK the
 * chosen files, refit numbers, race and background color are written to the SFBGenericShip before
 * the base class finishes.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.OptionSelection;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class SFBGenericShipPromptDlg extends SFBShipPromptDlg implements PathSelectorListener, ItemListener
{
    /**
     * Action command of the background color button; actionPerformed sends it to the color chooser
     * instead of the superclass.
     */
    static final String SELECT_COLOR = "SELECT_COLOR";
    PathSelector shipDef;
    PathSelector imageFile;
    JPanel refitList;
    JPanel optionPanel;
    JPanel refitPanel;
    JButton selectColor;
    ImageIcon icon;
    /**
     * Refit tree of the SSD last passed to fillRefitList; selectRefitLevel and getSelectedRefits
     * resolve combo selections against it.
     */
    SSD.RefitNode refitTree;
    /**
     * Set only when the piece already names both a non-generic definition and a counter file;
     * handleOk then reads refits before the file checks.
     */
    boolean hideFileFields;
    boolean imageLoadFailed;
    /**
     * Refit names from SSD.listOfRefits; a refit's index in this array is the number handed to
     * setRefits.
     */
    String[] refitNames;
    /**
     * One combo per refit level. It holds a single race combo when the SSD has one level and race
     * refits, otherwise one fewer combo than the level count, and it is null in flat checkbox
     * mode.
     */
    JComboBox[] refitLevels;
    /**
     * Checkbox panel per combo level, the same length as refitLevels in multi-level mode and empty
     * otherwise, holding the refits offered under that level's selection.
     */
    JPanel[] refitLevelRefits;
    JPanel refitLevelPanel;
    /**
     * Checkboxes not tied to a combo level: every refit in flat mode, or the children of the
     * empty-named refit in multi-level mode.
     */
    JPanel rootRefits;
    boolean isRaceBased;
    /**
     * Written by getSelectedRefits from the first combo when refits are race based; null means
     * there is no race to apply.
     */
    String raceSelected;

    public SFBGenericShipPromptDlg(Frame frame, String title, GameController controller, GamePiece gp)
    {
        super(frame, title, controller, gp);
    }

    /**
     * Rebuilds the refit and option widgets whenever the ship definition path changes; it is only
     * installed when the file pickers are visible.
     */
    public class RefitListFiller implements PathSelectorListener
    {
        public void pathSelectorUpdated(PathSelector psource)
        {
            String pluginId = game.getGamePlugin().getPluginId();

            // Loads the definition from the chosen path relative to the library directory;
            // processSSD returns early on a null SSD, leaving the widgets as they were.
            ShipDefinition def = new ShipDefinition(shipDef.getPath(), GUB.getLibraryDir(pluginId), false);
            SSD ssd = def.getSSD();
            processSSD(ssd);
            // The refit panels can change size, so the dialog is re-packed.
            pack();
        }
    }

    @Override
    protected JComponent getAdditionalFields()
    {
        // dlg and return value
        String pluginId = game.getGamePlugin().getPluginId();
        JPanel retPanel = new JPanel();
        // Counts how many of the two piece settings are already known, a non-generic definition
        // and a counter file; a count of 2 selects the compact layout without file pickers.
        int match = 0;
        // refitlist source panel
        refitPanel = new JPanel(new BorderLayout());
        selectColor = new JButton("Background Color");
        selectColor.setActionCommand(SELECT_COLOR);
        selectColor.addActionListener(this);
        shipDef = new PathSelector("Enter ship definition filename: ", JFileChooser.OPEN_DIALOG);
        shipDef.setColumns(20);
        imageFile = new PathSelector("Enter ship counter-image filename: ", JFileChooser.OPEN_DIALOG);
        imageFile.setColumns(20);
        icon = new ImageIcon();
        refitList = new JPanel();
        optionPanel = new JPanel();
        refitPanel.add(refitList, BorderLayout.CENTER);
        refitPanel.add(optionPanel, BorderLayout.SOUTH);
        // tie source panel together
        imageFile.setPathSelectorListener(this);
        // Both pickers start in the library directory, since handleOk only accepts files beneath
        // it.
        if ( GUB.getLibraryDir(pluginId) != null)
        {
            shipDef.setPath(GUB.getLibraryDir(pluginId));
            imageFile.setPath(GUB.getLibraryDir(pluginId));
        }
        SFBGenericShip gs = (SFBGenericShip) gp;
        String defFile = gs.getShipDefFilename();
        SSD ssd = null;
        String defTitle = null;
        System.out.println("SFBGenericShipPromptDlg: defFile = "+defFile);
        // A definition path containing generic.def counts as not chosen yet. For example, a piece
        // still on generic.def keeps match at 1 or less, so the pickers are shown.
        if ( defFile.indexOf("generic.def") < 0 )
        {
            String defFilename = Util.getFullPath(GUB.getLibraryDir(pluginId), defFile, false);
            shipDef.setPath(defFilename);
            ShipDefinition def;
            // The definition's bytes are read through the library first; if that throws
            // FileNotFoundException, the code falls back to loading by path, as the else branch
            // does.
            if ( Util.existsInLibrary(pluginId, defFile ))
            {
                try
                {
                    byte[] buf = Util.getLibraryFile(pluginId, defFile );
                    def = new ShipDefinition(buf);
                    ssd = def.getSSD();
                    defTitle = def.getTitle();
                } catch (FileNotFoundException ex)
                {
                    Logger.getLogger(SFBGenericShipPromptDlg.class.getName()).log(Level.SEVERE, null, ex);
                    def = new ShipDefinition(defFile, GUB.getLibraryDir(pluginId), false);
                    ssd = def.getSSD();
                    defTitle = def.getTitle();
                }
            } else
            {
                def = new ShipDefinition(defFile, GUB.getLibraryDir(pluginId), false);
                ssd = def.getSSD();
                defTitle = def.getTitle();
            }
            match++;
        }
        System.out.println("SFBGenericShipPromptDlg: counter = "+gs.getCounterFile());
        if ( gs.getCounterFile() != null )
        {
            imageFile.setPath(Util.getFullPath(GUB.getLibraryDir(pluginId), gs.getCounterFile(), false));
            match++;
        }
        System.out.println("SFBGenericShipPromptDlg: match = "+match);
        if ( match == 2 && ssd != null)
        {
            String refits[] = ssd.listOfRefits();
            hideFileFields = true;
            // With no refits in the SSD, or with refits already applied to the piece, only the
            // option panel is returned and refitPanel is left out.
            if ( refits.length == 0 || gs.getRefits() != null)
            {
                fillOptionList(ssd);
                return addSuperComponent(super.getAdditionalFields(), optionPanel);
            }
            // Otherwise the refit widgets are built, and the dialog takes the definition's title
            // when it has a non-empty one.
            processSSD(ssd);
            System.out.println("SFBGenericShipPromptDlg: defTitle = "+defTitle);
            if (defTitle != null && defTitle.length() > 0)
                setTitle(defTitle);
            return addSuperComponent(super.getAdditionalFields(), refitPanel);
        } else
        {
            retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.Y_AXIS));
            retPanel.add(refitPanel);
            retPanel.add(shipDef);
            retPanel.add(imageFile);
            retPanel.add(new JLabel(icon));
            // Picking a different definition later rebuilds refits and options through
            // RefitListFiller.
            shipDef.setPathSelectorListener(new RefitListFiller());
            // A definition loaded above is shown right away; for a generic.def piece ssd is still
            // null, so the refit area stays empty until a file is picked.
            if (ssd != null)
                processSSD(ssd);
        }
        return addSuperComponent(super.getAdditionalFields(), retPanel);
    }

    /**
     * Left empty: option widgets come from createOptionListPanel through fillOptionList instead.
     */
    @Override
    protected void initOptionMounts(JPanel optionList)
    {
        // do nothing!
    }
    /**
     * Rebuilds every widget that depends on the SSD; a null SSD leaves everything as it was.
     */
    protected void processSSD(SSD ssd)
    {
        if (ssd == null)
            return;
        selectColor.setEnabled(ssd.isBkgSettable());
        if ( ssd.isBkgSettable() )
        {
            // Settable backgrounds start out white; the button's background doubles as the chosen
            // color, which handleOk copies to the SSD.
            selectColor.setBackground(Color.white);
        }
        fillOptionList(ssd);
        fillRefitList(ssd);
    }

    protected void fillOptionList(SSD ssd)
    {
        OptionSelection.getListOfBoxTypes();

        // The old option panel is swapped for a fresh one in the SOUTH slot, so repeated calls
        // never stack panels.
        refitPanel.remove(optionPanel);
        optionPanel = createOptionListPanel(ssd);
        refitPanel.add(optionPanel, BorderLayout.SOUTH);
    }

    @Override
    protected JPanel createOptionListPanel(SSD ssd)
    {
        // Puts the color button above the superclass option list when the SSD lets the background
        // be set.
        if ( ssd.isBkgSettable() )
        {
            JPanel ret = new JPanel();

            ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));
            ret.add(selectColor);
            ret.add(super.createOptionListPanel(ssd));

            return ret;

        }
        else
        {
            return super.createOptionListPanel(ssd);
        }
    }

    /**
     * Rebuilds all refit widgets from the SSD. It first detaches the previous combos, with their
     * listeners, and the previous panels, so that a new definition leaves no stale entries behind.
     */
    protected void fillRefitList(SSD ssd)
    {
        refitTree = ssd.getRefitTree();
        refitNames = ssd.listOfRefits();
        if (refitLevels != null && refitLevels.length > 0)
        {
            // remove multiple refit lists
            for (int i = 0; i < refitLevels.length; i++)
            {
                // Removing the listener stops old combos from calling selectRefitLevel against the
                // new tree.
                refitLevels[i].removeItemListener(this);
                refitLevelPanel.remove(refitLevels[i]);
            }
        }
        if (refitLevelPanel != null)
            refitPanel.remove(refitLevelPanel);
        if (rootRefits != null)
            refitList.remove(rootRefits);
        if (refitList != null)
            refitPanel.remove(refitList);
        refitLevels = null;
        refitLevelRefits = null;
        refitLevelPanel = null;
        // Fresh containers are created each time; rootRefits sits at the top of refitList,
        // followed by the per-level checkbox panels.
        refitList = new JPanel();
        rootRefits = new JPanel();
        refitList.setLayout(new BoxLayout(refitList, BoxLayout.Y_AXIS));
        refitList.add(rootRefits);
        isRaceBased = ssd.isRaceRefit();
        // Combo mode is used for race refits or for more than one refit level; otherwise all
        // refits become plain checkboxes.
        if (isRaceBased || ssd.getNumOfRefitLevels() > 1)
        {
            refitLevelPanel = new JPanel();
            refitLevelPanel.setLayout(new BoxLayout(refitLevelPanel, BoxLayout.X_AXIS));
            refitLevelPanel.add(new JLabel("Refit(s):"));
            // With one level and race refits there is a single combo listing the tree's refits, no
            // item listener and no per-level checkbox panels.
            if ( ssd.getNumOfRefitLevels() == 1 && isRaceBased )
            {
                refitLevels = new JComboBox[1];
                refitLevels[0] = new JComboBox(refitTree.listOfRefits(true));
                refitLevelPanel.add(refitLevels[0]);
                refitLevelRefits = new JPanel[0];
            }
            else
            {
                int refitLevelCount = ssd.getNumOfRefitLevels();
                // The deepest level gets no combo, because its refits appear as checkboxes under
                // the level above; for example, 3 levels give 2 combos and 2 checkbox panels.
                refitLevels = new JComboBox[refitLevelCount-1];
                refitLevelRefits = new JPanel[refitLevelCount-1];
                for (int i = 0; i < refitLevels.length; i++)
                {
                    refitLevelRefits[i] = new JPanel();
                    if ( i == 0 )
                    {
                        refitLevels[0] = new JComboBox(refitTree.listOfRefits(true));
                        if ( refitTree.hasEmptyRefit() )
                        {
                            // Refits under the empty-named node don't depend on any combo choice,
                            // so they go to rootRefits.
                            SSD.RefitNode emptyRefit = refitTree.findRefit("");
                            createRefitCheckboxes(rootRefits, emptyRefit.listOfRefits(true));
                        }
                    }
                    else
                    {
                        refitLevels[i] = new JComboBox();
                    }
                    refitLevels[i].addItemListener(this);
                    refitLevelPanel.add(refitLevels[i]);
                }
                // Fills the next combo and level 0's checkboxes from the first combo's current
                // selection.
                selectRefitLevel(0);
            }
            refitPanel.add(refitLevelPanel, BorderLayout.NORTH);
        }
        else
        {
            refitLevelRefits = new JPanel[0];
            createRefitCheckboxes(rootRefits, ssd.listOfRefits());
            refitPanel.add(new JLabel("Refit(s):"), BorderLayout.NORTH);
        }
        // The per-level checkbox panels follow rootRefits in order; in flat or race-only mode the
        // array is empty.
        for (int i = 0; i < refitLevelRefits.length; i++)
        {
            refitList.add(refitLevelRefits[i]);
        }
        refitPanel.add(refitList, BorderLayout.CENTER);

    }
    protected void createRefitCheckboxes(JPanel panel, String[] list)
    {
        // For n refits there are (n + 3) / 3 rows, so 7 refits give 3 rows. Because GridLayout
        // honors a nonzero row count over the column count, 6 refits also give 3 rows, but of 2
        // columns each.
        int rowCount = (list.length+3) / 3;
        // Earlier checkboxes are cleared so the panel can be refilled when a combo changes.
        panel.removeAll();
        panel.setLayout(new GridLayout(rowCount, 3, 0, 0));
        for (int i = 0; i < list.length; i++)
        {
            JCheckBox cb = new JCheckBox(list[i]);
            panel.add(cb);
        }
    }

    /**
     * Maps a refit name to its index in refitNames by exact match, and the first occurrence wins.
     * It returns -1 when the name is absent or no SSD has been processed.
     */
    protected int findRefit(String refitName)
    {
        if ( refitNames == null )
            return -1;
        for (int i = 0; i < refitNames.length; i++)
        {
            if ( refitName.equals(refitNames[i]))
            {
                System.out.println("refit no = "+i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects the chosen refits as indices into refitNames, or returns null when nothing is
     * chosen or no refit widgets exist. A counting pass sizes the array, then a filling pass walks
     * the same three sources: root checkboxes, combo selections that resolve to a refit node, and
     * per-level checkboxes resolved under their level's subtree. As a side effect it sets
     * raceSelected.
     */
    protected int[] getSelectedRefits()
    {
        int anz = 0;
        // Reset on every call, so a race from an earlier call never reaches handleOk.
        raceSelected = null;

        if ( refitLevels == null && rootRefits == null )
            return null;

        if ( rootRefits != null )
        {
            for (int i = 0; i < rootRefits.getComponentCount(); i++)
            {
                JCheckBox cb = (JCheckBox) rootRefits.getComponent(i);
                if ( cb.isSelected() )
                    anz++;
            }
        }
        if ( refitLevels != null )
        {
            String refitNamesL[] = new String[refitLevels.length];
            for (int i = 0; i < refitLevels.length; i++)
            {
                refitNamesL[i] = (String)refitLevels[i].getSelectedItem();
                // In race mode the first combo's text is the race name, which handleOk passes
                // through getActualRace.
                if (isRaceBased && i == 0)
                    raceSelected = refitNamesL[0];
                // Passes the selections of levels 0 through i; a combo counts only when the node
                // found there is itself a refit.
                SSD.RefitNode subTree = refitTree.findBreakDown(refitNamesL, 0, i);
                if ( subTree != null && subTree.isRefitNode() )
                    anz++;
            }
        }
        if ( refitLevelRefits != null )
        {
            for (int i = 0; i < refitLevelRefits.length; i++)
            {
                for (int j = 0; j < refitLevelRefits[i].getComponentCount(); j++)
                {
                    JCheckBox cb = (JCheckBox) refitLevelRefits[i].getComponent(j);
                    if ( cb.isSelected() )
                        anz++;
                }
            }
        }
        if ( anz == 0 )
            return null;

        int selected[] = new int[anz];
        anz = 0;
        if ( rootRefits != null )
        {
            for (int i = 0; i < rootRefits.getComponentCount(); i++)
            {
                JCheckBox cb = (JCheckBox) rootRefits.getComponent(i);
                if ( cb.isSelected() )
                {
                    int refitNo = findRefit(cb.getText());
                    if ( refitNo < 0 )
                        refitNo = findRefit("/"+cb.getText());
                    System.out.println("refit = "+cb.getText());
                    selected[anz++] = refitNo;
                }
            }
        }
        if ( refitLevels != null )
        {
            String refitNamesL[] = new String[refitLevels.length];
            for (int i = 0; i < refitLevels.length; i++)
            {
                refitNamesL[i] = (String)refitLevels[i].getSelectedItem();
                SSD.RefitNode subTree = refitTree.findBreakDown(refitNamesL, 0, i);
                if ( subTree != null && subTree.isRefitNode() )
                {
                    System.out.println("refit name = "+subTree.getRefit().getName());
                    selected[anz++] = findRefit(subTree.getRefit().getName());
                }
            }
        }
        if ( refitLevelRefits != null )
        {
            // Runs in step with refitLevels, so level i's checkboxes are resolved under the
            // subtree chosen by combos 0 through i.
            String refitNamesL[] = new String[refitLevelRefits.length];
            for (int i = 0; i < refitLevelRefits.length; i++)
            {
                refitNamesL[i] = (String)refitLevels[i].getSelectedItem();
                SSD.RefitNode subTree = refitTree.findBreakDown(refitNamesL, 0, i);
                if ( subTree != null )
                {
                    for (int j = 0; j < refitLevelRefits[i].getComponentCount(); j++)
                    {
                        JCheckBox cb = (JCheckBox) refitLevelRefits[i].getComponent(j);
                        if ( cb.isSelected() )
                        {
                            // Checkbox labels are looked up under the level's subtree rather than
                            // in refitNames, which gives the refit's full name for findRefit.
                            SSD.RefitNode subRefit = subTree.findRefit( cb.getText());
                            if (subRefit != null && subRefit.isRefitNode() )
                            {
                                System.out.println("refit name = "+subRefit.getRefit().getName());
                                selected[anz++] = findRefit(subRefit.getRefit().getName());
                            }
                        }
                    }
                }
            }
        }

        if ( selected != null )
        {
            for (int i = 0; i < selected.length; i++)
            {
                System.out.println("Apply Refit #"+selected[i]);
            }
        }

        return selected;
    }

    /**
     * Preview callback for the counter-image picker; the shared icon feeds the JLabel added in
     * getAdditionalFields.
     */
    public void pathSelectorUpdated(PathSelector psource)
    {
        ImageIcon imgIcon;
        try
        {
            imgIcon = Util.loadImage(psource.getPath(), false);
        }
        catch (Throwable ex)
        {
            // Any failure, even an Error, repaints and keeps the previous preview, which handleOk
            // then no longer accepts.
            imageLoadFailed = true;
            repaint();
            return;
        }

        imageLoadFailed = false;
        icon.setImage(imgIcon.getImage());
        repaint();
    }

    /**
     * Validates the pickers and writes the settings to the piece. Each rejection shows a message
     * and returns before super.handleOk, so the dialog stays open.
     */
    @Override
    public void handleOk(ActionEvent evt)
    {
        SFBGenericShip guss = (SFBGenericShip)gp;
        // In the compact layout refits and race are applied here, and they are read again after
        // the definition is set below.
        if (hideFileFields)
        {
            int refits[] = getSelectedRefits();
            if ( refits != null )
                guss.setRefits(refits);
            if ( raceSelected != null )
            {
                raceSelected = ((SFBPlugin)game.getGamePlugin()).getActualRace(raceSelected);
                guss.setRace(raceSelected);
            }
        }
        String pluginId = game.getGamePlugin().getPluginId();
        String counterName = null;

        // A counter image is optional: nothing is checked unless the path names an existing file.
        if (new File(imageFile.getPath()).isFile())
        {
            String cfp = imageFile.getPath();
            if ( !Util.inLibrary(cfp, pluginId))
            {
                JOptionPane.showMessageDialog(this, "Sorry all counters need to be located under the " + GUB.getLibraryDir(pluginId) + " directory.");
                return;
            }
            // Keeps the path relative to the library directory; with a library dir of /lib, the
            // path /lib/ships/x.gif becomes /ships/x.gif and is saved as ~/ships/x.gif.
            String filename = cfp.substring(GUB.getLibraryDir(pluginId).length());
            // The counter file is recorded only when pathSelectorUpdated managed to load the image
            // into the preview, and only once the definition below is accepted.
            if (icon.getImage() != null && !imageLoadFailed)
            {
                counterName = "~" + filename;
            }
        }
        if ( shipDef.getPath() == null || shipDef.getPath().length() == 0)
        {
            JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
            return;
        }

        String cfp = shipDef.getPath();
        if (!Util.inLibrary(cfp, pluginId) )
        {
            JOptionPane.showMessageDialog(this, "Sorry all ship definitions need to be located under the " + GUB.getLibraryDir(pluginId) + " directory.");
            return;
        }

        String filename = cfp.substring(GUB.getLibraryDir(pluginId).length());
        // A path equal to the library directory itself leaves an empty relative name.
        if ( filename.length() == 0 )
        {
            JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
            return;
        }

        if (counterName != null)
        {
            guss.setCounterFile(counterName);
        }
        // The definition is set first, and the refits and race read next are then applied to the
        // piece.
        guss.setShipDefFilename(filename, GUB.getLibraryDir(pluginId), false);
        int refits[] = getSelectedRefits();
        if ( refits != null )
            guss.setRefits(refits);
        if ( raceSelected != null )
        {
            raceSelected = ((SFBPlugin)game.getGamePlugin()).getActualRace(raceSelected);
            guss.setRace(raceSelected);
        }
        // Uses the piece's SSD after setShipDefFilename and copies the button color only when that
        // SSD allows it.
        if (guss.getSSD().isBkgSettable())
        {
            guss.getSSD().setBkgColor(selectColor.getBackground());
        }
        super.handleOk(evt);
    }

    /**
     * Refreshes the widgets below a combo. It gathers the selections of levels 0 through
     * updateLevel, finds that subtree, clears the checkbox panels from updateLevel down, refills
     * the next combo with the subtree's children, refreshes that next level in turn, and shows
     * the subtree's refits as checkboxes at updateLevel.
     */
    protected void selectRefitLevel(int updateLevel)
    {
        String refitNamesL[] = new String[updateLevel + 1];
        for (int i = 0; i <= updateLevel; i++)
        {
            String item = (String) refitLevels[i].getSelectedItem();
            // An empty combo leaves a null slot in the name path.
            if ( item != null )
                refitNamesL[i] = item;
        }
        SSD.RefitNode refitSubTree = refitTree.findBreakDown(refitNamesL, 0, refitNamesL.length - 1);
        // If the path leads to no node, every widget is left as it was.
        if ( refitSubTree == null )
        {
            System.out.println("RefitNode is not found");
            return;
        }

        for (int i = updateLevel; i < refitLevelRefits.length; i++)
        {
            refitLevelRefits[i].removeAll();
        }
        // The last combo has no next combo to refill; with 2 combos, only updateLevel 0 refills
        // combo 1.
        if ( updateLevel + 1 < refitLevels.length )
        {
            refitLevels[updateLevel+1].setModel( new DefaultComboBoxModel(refitSubTree.listOfRefits(false)));
            refitLevels[updateLevel+1].requestFocus();
            selectRefitLevel(updateLevel + 1);
        }
        if ( refitSubTree.numOfRefits() > 0)
            createRefitCheckboxes(refitLevelRefits[updateLevel], refitSubTree.listOfRefits(true));
    }

    /**
     * Maps the event source to its level and rebuilds everything below it. JComboBox sends one
     * event for the deselected item and one for the selected item, so this runs twice per change.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        for (int i = 0; i < refitLevels.length; i++)
        {
            if (refitLevels[i] == e.getSource())
            {
                selectRefitLevel(i);
                pack();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Cancelling the chooser returns null and keeps the current color; other commands go to
        // the superclass.
        if ( evt.getActionCommand().equals(SELECT_COLOR ))
        {
            Color newColor = JColorChooser.showDialog(this, "Select Background Color", selectColor.getBackground());
            if (newColor != null)
                selectColor.setBackground(newColor);
        }
        else
        {
            super.actionPerformed(evt);
        }
    }


}
