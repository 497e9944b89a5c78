/*
 * Builds a Swing tree of fleets, stacked units and ships from game pieces and keeps per-fleet
 * totals of ships, PFs, fighters and ship equivalents. createModel picks the top-level pieces, and
 * createTree sorts them under a "Fleets" root. fillTreeNode then recursively adds each piece's
 * stacked pieces, grouping equal labels under counting summary nodes. updateFleetNode walks a
 * fleet's subtree and writes the totals into the fleet's user object, whose toString shows them.
 * PieceInfoCreator decides which inner info class each piece gets and whether its node is a leaf.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.ShipInfoTable;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.pfranz.util.SortUtil;

public class FleetTreeModel
    extends DefaultTreeModel
{
    /**
     * Used to look up pieces by id while filling the tree and to reach the ship info table for
     * ship equivalents.
     */
    GameController gc;

    public FleetTreeModel(GameController gc)
    {
        // asksAllowsChildren is true, so a node shows as a leaf when it was created with
        // allowsChildren false. createTree and fillTreeNode do this for pieces the creator marks
        // as leaves.
        super(null, true);
        this.gc = gc;
    }

    public class BaseTreePieceInfo
    {
        /**
         * Unit type copied from the game piece by createTree and fillTreeNode. It stays 0 for the
         * root and for summary nodes.
         */
        int type;
        String label;

        public BaseTreePieceInfo(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public String toString()
        {
            return label;
        }

        public int getType()
        {
            return type;
        }

        public void setType(int type)
        {
            this.type = type;
        }

    }

    /**
     * Grouping node with no id of its own. fillTreeNode puts consecutive pieces with the same
     * label under one and counts them.
     */
    public class SummaryTreePieceInfo
        extends BaseTreePieceInfo
    {
        int numOfType;

        public SummaryTreePieceInfo(String label)
        {
            super(label);
        }

        public int getNumOfType()
        {
            return numOfType;
        }

        public void getNumOfType(int i)
        {
            this.numOfType = i;
        }

        /**
         * fillTreeNode calls this once per child it adds, so the count equals the number of
         * grouped children.
         */
        public void increment()
        {
            numOfType++;
        }

        public void decrement()
        {
            numOfType--;
        }

        public String toString()
        {
            // Shows the count before the label: two grouped pieces labelled A display as "(2) A".
            return "(" + numOfType + ") " + label;
        }
    }

    /**
     * User object of a fleet node. Its ship, PF, fighter and ship-equivalent fields are not set at
     * creation; updateFleetNode fills them in.
     */
    public class FleetTreePieceInfo
        extends TreePieceInfo
    {
        String comment;
        double shipEquiv;

        int ships;
        int fighters;
        int pfs;

        public FleetTreePieceInfo(String race, String id, String label, String comment)
        {
            super(race, id, label);
            this.comment = comment;
        }

        public String toString()
        {
            // A fleet with ship equivalent 5.5, 4 ships, 5 PFs and 13 fighters shows its label
            // followed by "(5.5 SE: 4 Ships 5 PF 13 Fighters)".
            StringBuffer buf = new StringBuffer();
            buf.append(label);
            buf.append(" (");
            buf.append(shipEquiv);
            buf.append(" SE: ");
            buf.append(ships);
            buf.append(" Ships ");
            buf.append(pfs);
            buf.append(" PF ");
            buf.append(fighters);
            buf.append(" Fighters)");
            return buf.toString();
        }

        public String getComment()
        {
            return comment;
        }

        public void setComment(String comment)
        {
            this.comment = comment;
        }

        public int getShips()
        {
            return ships;
        }

        public void setShips(int ships)
        {
            this.ships = ships;
        }

        public int getFighters()
        {
            return fighters;
        }

        public void setFighters(int f)
        {
            fighters = f;
        }

        public int getPfs()
        {
            return pfs;
        }

        public void setPfs(int f)
        {
            pfs = f;
        }

        public double getShipEquivelent()
        {
            return shipEquiv;
        }

        public void setShipEquivalent(double d)
        {
            shipEquiv = d;
        }

        /**
         * Treats a null or empty id as a new fleet.
         */
        public boolean isNew()
        {
            if (id == null || id.length() == 0)
            {
                return true;
            }
            return false;
        }
    }

    /**
     * User object of a ship node. Its race and designator key the ship-equivalent lookup in
     * updateFleetNode, and its crippled flag halves the value found there.
     */
    public class ShipTreePieceInfo
        extends TreePieceInfo
    {
        String designator;
        int fighters;
        int pfs;
        boolean crippled;

        public ShipTreePieceInfo(String race,
                                 String designator,
                                 String id,
                                 String label,
                                 int fighters, int pfs, boolean crippled)
        {
            super(race, id, label);
            this.designator = designator;
            this.fighters = fighters;
            this.pfs = pfs;
            this.crippled = crippled;
        }

        public String toString()
        {
            return label;
        }

        public int getFighters()
        {
            return fighters;
        }

        public void setFighters(int fighters)
        {
            this.fighters = fighters;
        }

        public int getPfs()
        {
            return pfs;
        }

        public void setPfs(int pfs)
        {
            this.pfs = pfs;
        }

        public boolean isCrippled()
        {
            return crippled;
        }

        public void setCrippled(boolean crippled)
        {
            this.crippled = crippled;
        }

        public String getDesignator()
        {
            return designator;
        }
    }

    /**
     * Common user object for pieces with a game-piece id. fillTreeNode records the id of the piece
     * this one was stacked in and whether that container's designator is "Fleet".
     */
    public class TreePieceInfo
        extends BaseTreePieceInfo
    {
        String race;
        String id;
        String initialParent;
        boolean initialParentFleet;

        public TreePieceInfo(String race, String id, String label)
        {
            super(label);
            this.id = id;
            this.race = race;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getRace()
        {
            return race;
        }

        public void setRace(String race)
        {
            this.race = race;
        }

        public String getInitialParent()
        {
            return initialParent;
        }

        public void setInitialParent(String initialParent)
        {
            this.initialParent = initialParent;
        }

        public boolean isInitialParentFleet()
        {
            return initialParentFleet;
        }

        public void setInitialParentFleet(boolean initialParentFleet)
        {
            this.initialParentFleet = initialParentFleet;
        }
    }

    public SummaryTreePieceInfo createSummaryTreePieceInfo(String label)
    {
        return new SummaryTreePieceInfo(label);
    }

    public TreePieceInfo createTreePieceInfo(String race, String id, String label)
    {
        return new TreePieceInfo(race, id, label);
    }

    public ShipTreePieceInfo createShipTreePieceInfo(String race,
                                                     String designator,
                                                     String id,
                                                     String label, int fighters, int pfs, boolean crippled)
    {
        return new ShipTreePieceInfo(race, designator, id, label, fighters, pfs, crippled);
    }

    public FleetTreePieceInfo createFleetTreePieceInfo(String race,
                                                       String id,
                                                       String label, String comment)
    {
        return new FleetTreePieceInfo(race, id, label, comment);
    }

    /**
     * Scans the path from its last component back to the root and returns the nearest node whose
     * user object is a fleet, or null if there is none. Every component must be a
     * DefaultMutableTreeNode.
     */
    public static DefaultMutableTreeNode getFleetNode(TreePath path)
    {
        MutableTreeNode n = (MutableTreeNode) path.getLastPathComponent();
        DefaultMutableTreeNode fleetNode = null;
        for (int i = path.getPathCount() - 1; i >= 0; i--)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPathComponent(i);
            Object o = node.getUserObject();
            if (o instanceof FleetTreePieceInfo)
            {
                fleetNode = node;
                break;
            }
        }
        return fleetNode;
    }

    /**
     * Same search by parent links. It returns the node itself if it is a fleet, otherwise its
     * nearest fleet ancestor, or null once the root's null parent is reached.
     */
    public static DefaultMutableTreeNode getFleetNode(DefaultMutableTreeNode node)
    {
        DefaultMutableTreeNode fleetNode = node;
        while (fleetNode != null)
        {
            if (fleetNode.getUserObject() instanceof FleetTreePieceInfo)
            {
                break;
            }
            fleetNode = (DefaultMutableTreeNode) fleetNode.getParent();
        }
        return fleetNode;
    }

    /**
     * Orders pieces by label with String.compareTo and puts a null first. Otherwise both arguments
     * must be TreePieceInfo with non-null labels.
     */
    public static class TreePieceInfoCompare
        implements SortUtil.Compare
    {
        public int compare(Object o1, Object o2)
        {
            if (o1 == null && o2 == null)
            {
                return 0;
            }

            if (o1 == null)
            {
                return -1;
            }

            TreePieceInfo tpi1 = (TreePieceInfo) o1;
            TreePieceInfo tpi2 = (TreePieceInfo) o2;

            return tpi1.getLabel().compareTo(tpi2.getLabel());
        }
    }

    /**
     * Lets callers choose the user object built for each piece and whether its node may have
     * children.
     */
    public interface PieceInfoCreator
    {
        public TreePieceInfo createPieceInfo(FleetTreeModel model, UnitGamePiece piece);

        public boolean isLeaf(UnitGamePiece piece);
    }

    /**
     * Shared by createTree and fillTreeNode; the comparator holds no state.
     */
    static SortUtil.Compare treePieceCompare = new TreePieceInfoCompare();

    static class DefaultCreator
        implements PieceInfoCreator
    {
        public TreePieceInfo createPieceInfo(FleetTreeModel model, UnitGamePiece piece)
        {
            // unit type 1 is a fleet, 3 is a ship
            if (piece.getUnitType() == 1)
            {
                return model.createFleetTreePieceInfo(piece.getRace(), piece.getID(), piece.getLabel(), piece.getNote());
            }
            else if (piece.getUnitType() == 3)
            {
                // The ship label is race and designator joined by a slash: race "A" with
                // designator "B" gives "A/B". Ships of the same kind therefore share a label and
                // fillTreeNode groups them. A ship is crippled only when its status is exactly
                // "Crippled".
                return model.createShipTreePieceInfo(piece.getRace(), piece.getDesignator(), piece.getID(),
                                                     piece.getRace() + "/" + piece.getDesignator(),
                                                     (short)piece.getFighters(), piece.getNumOfPFs(),(piece.getStatus().equals("Crippled")?true:false));
            }
            // Any other unit type gets a plain TreePieceInfo.
            return model.createTreePieceInfo(piece.getRace(), piece.getID(), piece.getLabel());
        }

        /**
         * Only ships are leaves; fleets and other unit types may hold stacked pieces.
         */
        public boolean isLeaf(UnitGamePiece piece)
        {
            if (piece.getUnitType() == 3)
            {
                return true;
            }
            return false;
        }
    }

    public static FleetTreeModel createModel(UnitGamePiece[] pieces, GameController gc)
    {
        return createModel(pieces, gc, new DefaultCreator());
    }

    public static FleetTreeModel createModel(UnitGamePiece[] pieces, GameController gc, PieceInfoCreator creator)
    {
        FleetTreeModel model = new FleetTreeModel(gc);
        // The whole tree is built before setRoot, while no listeners can be registered yet. This
        // is why createTree calls updateFleetNode without firing events.
        model.setRoot(model.createTree(pieces, creator));
        return model;
    }

    public TreeNode createTree(UnitGamePiece[] pieces, PieceInfoCreator creator)
    {
        // The root carries the id "root" and no race. fillTreeNode is never called on it, so that
        // id is never looked up as a game piece.
        TreePieceInfo rootInfo = new TreePieceInfo(null, "root", "Fleets");

        DefaultMutableTreeNode mainNode = new DefaultMutableTreeNode(rootInfo, true);

        Vector v = new Vector();
        // Keyed by the info objects themselves, which do not override equals or hashCode. Each
        // lookup finds exactly the object stored, and pieces with equal labels stay distinct.
        Hashtable hash = new Hashtable();
        for (int i = 0; i < pieces.length; i++)
        {
            // A piece becomes top-level only if it is a stack piece or is not inside a stack.
            // Pieces inside a stack are reached through their container in fillTreeNode.
            if (pieces[i].isStackPiece() || !pieces[i].inStack())
            {
                TreePieceInfo pieceInfo = creator.createPieceInfo(this, pieces[i]);
                boolean isLeaf = creator.isLeaf(pieces[i]);
                pieceInfo.setType(pieces[i].getUnitType());
                hash.put(pieceInfo, new Boolean(isLeaf));
                v.addElement(pieceInfo);
            }
        }

        // The list is reordered by label after collection, which is why the leaf flag is kept in
        // the hash rather than in a parallel list.
        SortUtil.bubbleSort(v, treePieceCompare);

        for (int i = 0; i < v.size(); i++)
        {
            TreePieceInfo pieceInfo = (TreePieceInfo) v.elementAt(i);
            Boolean isLeaf = (Boolean) hash.get(pieceInfo);
            // allowsChildren is the inverse of the leaf flag. The model uses it to decide leaf
            // display because asksAllowsChildren is true.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(pieceInfo, !isLeaf.booleanValue());
            mainNode.insert(node, mainNode.getChildCount());
            // The subtree is filled before its totals are computed, so updateFleetNode sees every
            // ship. For a top-level node with no fleet at or above it, updateFleetNode does
            // nothing.
            fillTreeNode(node, pieces, creator);
            updateFleetNode(node, false);
        }

        return mainNode;
    }

    /**
     * Adds the pieces stacked in the node's game piece as children and recurses into each one. The
     * node's id must resolve through gc to a piece whose getStackPieceIds returns a Vector of ids,
     * leaves included. Stacking must not loop back on itself, or the recursion never ends.
     */
    protected void fillTreeNode(DefaultMutableTreeNode mainNode, UnitGamePiece[] pieces, PieceInfoCreator creator)
    {
        UnitGamePiece currentGamePiece = (UnitGamePiece) gc.getGamePiece(((TreePieceInfo) mainNode.getUserObject()).getId());
        Vector stackPieces = currentGamePiece.getStackPieceIds();

        Vector v = new Vector();
        Hashtable hash = new Hashtable();
        // Recorded on every child as its initial parent, together with whether this container's
        // designator is "Fleet".
        String r = ((TreePieceInfo) mainNode.getUserObject()).getId();
        boolean isFleet = false;
        if ("Fleet".equals(currentGamePiece.getDesignator()))
        {
            isFleet = true;
        }

        for (int i = 0; i < stackPieces.size(); i++)
        {
            String pieceId = (String) stackPieces.elementAt(i);
            UnitGamePiece gp = (UnitGamePiece) gc.getGamePiece(pieceId);
            // Ids that gc cannot resolve are skipped.
            if (gp != null)
            {
                TreePieceInfo pieceInfo = creator.createPieceInfo(this, gp);
                boolean isLeaf = creator.isLeaf(gp);
                pieceInfo.setType(gp.getUnitType());
                pieceInfo.setInitialParent(r);
                pieceInfo.setInitialParentFleet(isFleet);
                hash.put(pieceInfo, new Boolean(isLeaf));
                v.addElement(pieceInfo);
            }
        }

        SortUtil.bubbleSort(v, treePieceCompare);

        // pieces sharing a label are grouped under one summary node
        String designator = null;
        DefaultMutableTreeNode summaryNode = null;
        SummaryTreePieceInfo sumInfo = null;
        for (int i = 0; i < v.size(); i++)
        {
            TreePieceInfo pieceInfo = (TreePieceInfo) v.elementAt(i);
            Boolean isLeaf = (Boolean) hash.get(pieceInfo);
            // The list is sorted by label, so equal labels are adjacent and one pass can start a
            // new summary node at each label change. Labels A, A, B give "(2) A" holding two nodes
            // and "(1) B" holding one. The first piece always starts a group, so every child ends
            // up under a summary node.
            if (designator == null || (!designator.equals(pieceInfo.getLabel())))
            {
                System.out.println("unit type = " + pieceInfo.getType() + " label = " + pieceInfo.getLabel());
                sumInfo = new SummaryTreePieceInfo(pieceInfo.getLabel());
                summaryNode = new DefaultMutableTreeNode(sumInfo, true);
                mainNode.insert(summaryNode, mainNode.getChildCount());
                designator = pieceInfo.getLabel();
            }
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(pieceInfo, !isLeaf.booleanValue());
            if (summaryNode == null)
            {
                mainNode.insert(node, mainNode.getChildCount());
            }
            else
            {
                summaryNode.insert(node, summaryNode.getChildCount());
                sumInfo.increment();
            }
            // Each child's subtree is filled before the next child is handled, so the tree is
            // built depth-first in label order.
            fillTreeNode(node, pieces, creator);
        }

    }

    /**
     * Tells listeners this node changed, passing its path and no child indices, so views redraw
     * its text.
     */
    public void fireTextChange(DefaultMutableTreeNode node)
    {
        super.fireTreeNodesChanged(node, node.getPath(), null, null);
    }

    /**
     * Firing version, for changes made after the model is in use.
     */
    public void updateFleetNode(DefaultMutableTreeNode node)
    {
        updateFleetNode(node, true);
    }

    /**
     * Recomputes the totals for the fleet containing node and does nothing when node has no fleet
     * at or above it. Even in that case the plugin from gc must be an FNEGamePlugin, because the
     * cast runs before the null check.
     */
    public void updateFleetNode(DefaultMutableTreeNode node, boolean shouldFire)
    {
        DefaultMutableTreeNode fleet = FleetTreeModel.getFleetNode(node);
        ArrayList al = new ArrayList();
        ArrayList al2 = al;
        ShipInfoTable si = ((FNEGamePlugin)gc.getGamePlugin()).getShipInfoTable();
        if (fleet == null)
        {
            return;
        }
        FleetTreePieceInfo fleetInfo = (FleetTreePieceInfo)fleet.getUserObject();
        int ships = 0;
        int pfs = 0;
        int fighters = 0;
        double shipEquiv = 0;
        // Starts with the fleet's direct children. al2 aliases al, so the first pass of the loop
        // below works on them.
        for (int i = 0; i < fleet.getChildCount(); i++)
        {
            al.add(fleet.getChildAt(i));
        }
        // walk the fleet's subtree level by level
        while (al2.size() > 0)
        {
            // Each pass moves on to the previous pass's children, crossing summary nodes and
            // nested stacks so that every descendant ship is counted once. The loop ends at a
            // level with no children.
            al = al2;
            al2 = new ArrayList();
            for (int i = 0; i < al.size(); i++)
            {
                DefaultMutableTreeNode innerNode = (DefaultMutableTreeNode)al.get(i);
                if (innerNode.getChildCount() > 0)
                {
                    for (int j = 0; j < innerNode.getChildCount(); j++)
                    {
                        al2.add(innerNode.getChildAt(j));
                    }
                }
                if (innerNode.getUserObject() instanceof ShipTreePieceInfo)
                {
                    ShipTreePieceInfo dataObj = (ShipTreePieceInfo) innerNode.getUserObject();
                    ships++;
                    fighters += dataObj.getFighters();
                    pfs += dataObj.getPfs();
                    
                    if (si !=  null)
                    {
                        ShipInfoTable.Entry ship = si.getEntry(dataObj.getRace(), dataObj.getDesignator());
                        if (ship != null)
                        {
                            // A crippled ship counts half its ship equivalents, so 2.0 becomes
                            // 1.0. A ship missing from the table still adds to ships, fighters and
                            // PFs but not to ship equivalents. Without a table, no ship
                            // equivalents are added at all.
                            shipEquiv += ship.getShipEquivalents() / (dataObj.isCrippled()?2:1);
                        }
                        else
                        {
                            System.out.println("Not found. Race = [" + dataObj.getRace() +"] type = [" + dataObj.getDesignator() + "]");
                        }
                    }
                }
            }
        }
        fleetInfo.setFighters(fighters);
        fleetInfo.setPfs(pfs);
        fleetInfo.setShips(ships);
        // fighters/6 and pfs/6 are integer divisions. With 13 fighters, 5 PFs and 3.5 from ships,
        // 13 fighters add 2 and 5 PFs add 0, giving 5.5.
        fleetInfo.setShipEquivalent(shipEquiv + fighters/6 + pfs/6);

        if (shouldFire)
        {
            // Only the fleet node is reported as changed, since its text is what depends on the
            // totals.
            fireTreeNodesChanged(fleet, fleet.getPath(), null, null);
        }
    }

    /**
     * Searches the array by id in order and returns null when nothing matches. id must not be
     * null.
     */
    protected static UnitGamePiece getGamePiece(UnitGamePiece[] pieces,
                                                String id)
    {
        for (int i = 0; i < pieces.length; i++)
        {
            if (id.equals(pieces[i].getID()))
            {
                return pieces[i];
            }
        }
        return null;
    }
}
