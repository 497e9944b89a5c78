/*
 * A modal Swing dialog for editing the fleets at one board location as a tree: fleets sit under
 * the root, ship summary nodes sit under fleets, and ship nodes sit under summaries. Button
 * presses reach the matching on-prefixed handlers through actionPerformed, and each handler edits
 * only the FleetTreeModel and this dialog's clipboard and deletedFleets lists. Nothing reaches the
 * game plugin until OK. At that point processFleetChanges walks the tree and turns it into split,
 * move, create, rename and remove calls. Cancel discards all edits by disposing the dialog.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.Util;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;

public class ManageFleet extends JDialog implements ActionListener {
   private JButton createFleet;
   private JButton splitFleet;
   private JButton deleteFleet;
   private JButton vutShips;
   private JButton pasteShips;
   private JButton rename;
   private JButton ok;
   private JButton cancel;
   private JTree fleetTree;

   FleetTreeModel model;
   /**
    * Holds cut ship nodes. It grows with each cut until a paste moves them all into a fleet and
    * empties it.
    */
   ArrayList clipboard = new ArrayList();
   /**
    * Fleet ids deleted in the tree. They are removed from the plugin only after every fleet in the
    * tree has been processed on OK.
    */
   ArrayList deletedFleets = new ArrayList();
   GameController gc;

   /**
    * Taken from the first unit. If no units are passed, it stays null and is handed on as null to
    * createFleet and to the loopback event.
    */
   BoardLocation loc;
   String race;

   /**
    * The true argument makes the dialog modal, so show() blocks until one of the handlers disposes
    * it.
    */
   public ManageFleet(Frame owner,UnitGamePiece unit[], GameController gc) {
      super(owner, "Manage Fleets", true);
      this.gc = gc;

      if (unit!=null && unit.length>0) {
         loc = unit[0].getBoardLocation();
         race = unit[0].getRace();
      }

      JPanel gui = FoamLoader.loadResource("forms/fne/ManageFleet.gui_xml");
      setContentPane(gui);

      // Each component is looked up by its name in the loaded form, so these names must match the
      // form and the on-prefixed handler names below.
      createFleet = (JButton) DialogResource.getComponentByName(gui, "createFleet");
      splitFleet = (JButton) DialogResource.getComponentByName(gui, "splitFleet");
      deleteFleet = (JButton) DialogResource.getComponentByName(gui, "deleteFleet");
      vutShips = (JButton) DialogResource.getComponentByName(gui, "vutShips");
      pasteShips = (JButton) DialogResource.getComponentByName(gui, "pasteShips");
      rename = (JButton) DialogResource.getComponentByName(gui, "rename");
      ok = (JButton) DialogResource.getComponentByName(gui, "ok");
      cancel = (JButton) DialogResource.getComponentByName(gui, "cancel");
      fleetTree = (JTree) DialogResource.getComponentByName(gui, "fleetTree");

      createFleet.addActionListener(this);
      splitFleet.addActionListener(this);
      deleteFleet.addActionListener(this);
      vutShips.addActionListener(this);
      pasteShips.addActionListener(this);
      rename.addActionListener(this);
      ok.addActionListener(this);
      cancel.addActionListener(this);

      model = FleetTreeModel.createModel(unit, gc);
      fleetTree.setModel(model);

      pack();
      setLocationRelativeTo(owner);
      getRootPane().setDefaultButton(ok);
      DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
   }

   public void actionPerformed(ActionEvent e) {
      DlgUtils.invokeHandler(this, e);
   }

   /**
    * Shared static array: getRaces returns this same array rather than a copy, and subclasses may
    * override it.
    */
   static String races[] = {"Federation","Klingon","Lyran","Kzinti","Romulan","Gorn","Orion","Hydran","Tholian"};

   protected String [] getRaces() {
      return races;
   }

   public void oncreateFleet () {
      CreateFleet cf = new CreateFleet (Util.getFirstFrame(this), getRaces());
      cf.show();

      if (cf.wasCancelled()) {
         return;
      }

      // The new fleet stays in the tree only until OK, where processFleetChanges turns it into a
      // plugin call.
      FleetTreeModel.FleetTreePieceInfo info = model.createFleetTreePieceInfo(cf.getRace(),"",cf.getFleetName(), cf.getComment());
      DefaultMutableTreeNode node = new DefaultMutableTreeNode (info,true);

      MutableTreeNode root = (MutableTreeNode) model.getRoot();
      model.insertNodeInto(node,root,root.getChildCount());
   }

   /**
    * Appends the new fleet first and then moves the current ship selection into it. If nothing is
    * selected, the empty fleet is still kept.
    */
   public void onsplitFleet () {
      CreateFleet cf = new CreateFleet (Util.getFirstFrame(this), getRaces());
      cf.show();

      if (cf.wasCancelled()) {
         return;
      }

      FleetTreeModel.FleetTreePieceInfo info = model.createFleetTreePieceInfo(cf.getRace(),"",cf.getName(),cf.getComment());
      DefaultMutableTreeNode node = new DefaultMutableTreeNode (info,true);

      MutableTreeNode root = (MutableTreeNode) model.getRoot();
      model.insertNodeInto(node,root,root.getChildCount());

      ArrayList list = getSelectedNodeList ();
      if (list==null || list.size()==0) {
         return;
      }

      removeList(list);

      addListToFleet (node,list);
   }

   public void ondeleteFleet () {
      try {
         // getFleetNode resolves the selection to its fleet node, or null, so a ship or summary
         // may also be selected here.
         DefaultMutableTreeNode node = model.getFleetNode(fleetTree.getSelectionPath());
         if (node==null) {
            return;
         }

         FleetTreeModel.FleetTreePieceInfo info = (FleetTreeModel.FleetTreePieceInfo) node.getUserObject();
         if (JOptionPane.showConfirmDialog(fleetTree,"Do you want to delete fleet " + info.getLabel() + " ?", "Confirm Deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // The node leaves the tree at once, but the plugin removal waits until OK. Cancel
            // therefore restores the fleet.
            deletedFleets.add(info.getId());
            model.removeNodeFromParent(node);
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   /**
    * Returns null when nothing is selected, and otherwise a list with no repeats. Ship nodes are
    * taken as they are, and a summary node stands for all its ships. This holds whichever of a
    * ship and its summary was selected first.
    */
   protected ArrayList getSelectedNodeList () {
      TreePath path[] = fleetTree.getSelectionPaths();

      if (path==null) {
         return null;
      }

      ArrayList list = new ArrayList();
      for (int i = 0;i<path.length;i++) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[i].getLastPathComponent();
         if (node == model.getRoot() || node.getUserObject() instanceof FleetTreeModel.FleetTreePieceInfo || list.contains(node)) {
            // can't handle root, fleet or duplicates
         } else if (node.getUserObject() instanceof FleetTreeModel.SummaryTreePieceInfo) {
            for (int j=0;j<node.getChildCount();j++) {
               if (!list.contains(node.getChildAt(j))) {
                  list.add(node.getChildAt(j));
               }
            }
         } else {
            list.add(node);
         }
      }

      return list;
   }

   /**
    * Keeps each fleet's summary children in label order. For example, with summaries A and C, ship
    * B passes A (compare < 0, not last) and then meets C (compare > 0), so a new summary goes in
    * at index 1. Ship D reaches the last child with compare < 0, so location becomes 2 and it is
    * appended. Ship C matches exactly and joins the existing C summary.
    */
   public void addListToFleet (DefaultMutableTreeNode fleet, ArrayList list) {
      for (int i=0;i<list.size();i++) {
         DefaultMutableTreeNode t = (DefaultMutableTreeNode) list.get(i);

         FleetTreeModel.ShipTreePieceInfo ship = (FleetTreeModel.ShipTreePieceInfo) t.getUserObject();

         for (int j=0;j<fleet.getChildCount();j++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) fleet.getChildAt(j);
            if (child.getUserObject() instanceof FleetTreeModel.SummaryTreePieceInfo) {
               FleetTreeModel.SummaryTreePieceInfo summaryInfo = (FleetTreeModel.SummaryTreePieceInfo) child.getUserObject();

               int compare = summaryInfo.getLabel().compareTo(ship.getLabel());
               if (compare==0) {
                  model.insertNodeInto(t,child,child.getChildCount());
                  summaryInfo.increment();
                  break;
               } else if (compare>0 || j+1==fleet.getChildCount()) {
                  int location = j;
                  if (compare<0) {
                     location++;
                  }
                  FleetTreeModel.SummaryTreePieceInfo newInfo = model.createSummaryTreePieceInfo(ship.getLabel());
                  newInfo.increment();

                  DefaultMutableTreeNode newNode = new DefaultMutableTreeNode (newInfo, true);
                  model.insertNodeInto(newNode,fleet,location);

                  model.insertNodeInto(t,newNode,0);
                  break;
               }
            } else if (j+1==fleet.getChildCount()) {
               int location = j+1;
               FleetTreeModel.SummaryTreePieceInfo newInfo = model.createSummaryTreePieceInfo(ship.getLabel());
               newInfo.increment();

               DefaultMutableTreeNode newNode = new DefaultMutableTreeNode (newInfo, true);
               model.insertNodeInto(newNode,fleet,location);

               model.insertNodeInto(t,newNode,0);
               break;
            }
         }

         // Only reached when the fleet had no children, because the loop above always inserts
         // before it breaks.
         if (fleet.getChildCount() == 0) {
            FleetTreeModel.SummaryTreePieceInfo newInfo = model.createSummaryTreePieceInfo(ship.getLabel());
            newInfo.increment();

            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode (newInfo, true);
            model.insertNodeInto(newNode,fleet,0);

            model.insertNodeInto(t,newNode,0);
         }

         model.updateFleetNode(t);
      }
   }

   protected void removeList (ArrayList list) {
      for (int i=0;i<list.size();i++) {
         MutableTreeNode node = (MutableTreeNode) list.get(i);
         // The parent has to be read before removal, because a detached node no longer reports its
         // parent.
         DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
         model.removeNodeFromParent(node);
         model.updateFleetNode(parent);
         // Empty summaries are dropped. Otherwise the summary count is lowered to match and its
         // displayed text is refreshed.
         if (parent.getUserObject() instanceof FleetTreeModel.SummaryTreePieceInfo) {
            if (parent.getChildCount()==0) {
               model.removeNodeFromParent(parent);
            } else {
               FleetTreeModel.SummaryTreePieceInfo info = (FleetTreeModel.SummaryTreePieceInfo) parent.getUserObject();
               info.decrement();
               model.fireTextChange(parent);
            }
         }
      }
   }

   /**
    * Nodes are detached from the tree but kept whole on the clipboard, so their piece info,
    * including each one's initial parent, survives until paste.
    */
   public void onvutShips () {
      ArrayList list = getSelectedNodeList();
      if (list==null) {
         return;
      }
      removeList(list);

      clipboard.addAll(list);
   }

   public void onpasteShips () {
      TreePath path = fleetTree.getSelectionPath();
      if (path == null) {
         return;
      }
      MutableTreeNode nd = (MutableTreeNode) path.getLastPathComponent();
      DefaultMutableTreeNode fleet = model.getFleetNode(path);

      if (fleet == null) {
         return;
      }

      // Every clipboard node goes into the one fleet that holds the selection. Clearing afterwards
      // stops the same nodes from being inserted twice.
      addListToFleet (fleet,clipboard);
      clipboard.clear();
   }

   public void onrename () {
      DefaultMutableTreeNode fleet = model.getFleetNode(fleetTree.getSelectionPath());
      if (fleet==null) {
         System.out.println ("Fleet Node == null");
         return;
      }
      try {
         FleetTreeModel.FleetTreePieceInfo info = (FleetTreeModel.FleetTreePieceInfo) fleet.getUserObject();
         RenameFleet rn = new RenameFleet (Util.getFirstFrame(this),info.getLabel(),info.getComment());
         rn.show();

         // Only the piece info and the shown text change here. The new label is sent to the plugin
         // at OK, and only for fleets that are not new.
         if (!rn.wasCancelled ()) {
            info.setLabel(rn.getName());
            info.setComment(rn.getComment());
            model.fireTextChange(fleet);
         }
         rn = null;
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   public void onok () {
      try {
         // Any failure is printed and the dialog still closes, so the changes made before the
         // failure stay applied.
         processFleetChanges ();
      } catch (Throwable t) {
         t.printStackTrace();
      }

      dispose();
   }

   public void oncancel () {
      dispose();
   }

   protected void processFleetChanges () {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
      FNEGamePlugin plugin = (FNEGamePlugin) gc.getGamePlugin();

      for (int i=0;i<root.getChildCount();i++) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
         if (node.getUserObject() instanceof FleetTreeModel.FleetTreePieceInfo) {
            FleetTreeModel.FleetTreePieceInfo info = (FleetTreeModel.FleetTreePieceInfo) node.getUserObject();
            ArrayList children = getChildPieceInfo (node);

            // Groups this fleet's pieces by the fleet they started in. The loop below then issues
            // one plugin call per source fleet.
            HashMap movedShips = getFleetHash (children);

            boolean firstTime = true;

            Iterator keys = movedShips.keySet().iterator();

            String sourceFleet;
            String destFleet = info.getId();
            // HashMap order is unspecified, so for a new fleet which source group is used for the
            // split can vary between runs.
            while (keys.hasNext()) {
               sourceFleet = (String) keys.next();
               ArrayList list = (ArrayList) movedShips.get(sourceFleet);
               if ((firstTime) && info.isNew()) {
                  // The id that splitFleet returns becomes the destination for every later source
                  // group, so later groups are moved into the fleet just created.
                  destFleet = plugin.splitFleet (info.getRace(), sourceFleet, info.getLabel(), list);
                  firstTime = false;
               } else if (!destFleet.equals(sourceFleet)){
                  plugin.moveShipsToFleet(sourceFleet,destFleet,list);
                  firstTime = false;
               }
            }

            // A new fleet with no ships cannot come from a split, so it is created empty at the
            // dialog's location.
            if (children.size()==0 && info.isNew()) {
               plugin.createFleet(info.getRace(),info.getLabel(),loc);
            }

            if (!info.isNew()) {
               plugin.updateFleetName (info.getId (),info.getLabel());
            }
         }
      }

      for (int i=0;i<deletedFleets.size();i++) {
         plugin.removeFleet((String)deletedFleets.get(i));
      }

      // Sent once, after all plugin changes, including the removals, have been made.
      gc.getGamePlugin().loopbackGamePluginEvent("MANAGE_FLEET",loc,true);
   }

   /**
    * Maps each initial parent to the ids of pieces that started there. For example, s1 and s2 from
    * F1 and s3 from F2 give F1 → [s1, s2] and F2 → [s3].
    */
   protected HashMap getFleetHash (ArrayList list) {
      HashMap hash = new HashMap ();
      for (int i=0;i<list.size();i++) {
         FleetTreeModel.TreePieceInfo info = (FleetTreeModel.TreePieceInfo) list.get (i);
         ArrayList sourceFleet = (ArrayList) hash.get (info.getInitialParent());
         if (sourceFleet == null) {
            sourceFleet = new ArrayList ();
            hash.put(info.getInitialParent(),sourceFleet);
         }
         sourceFleet.add(info.getId());
      }
      return hash;
   }

   /**
    * Depth-first: each child's info, when it is a TreePieceInfo, comes before its own descendants.
    * The recursion goes through every level, so ships under summary nodes are collected too.
    */
   protected ArrayList getChildPieceInfo (DefaultMutableTreeNode parent) {
      ArrayList list = new ArrayList ();
      for (int i=0;i<parent.getChildCount();i++) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getChildAt(i);
         if (node.getUserObject() instanceof FleetTreeModel.TreePieceInfo) {
            list.add((FleetTreeModel.TreePieceInfo) node.getUserObject());
         }
         list.addAll(getChildPieceInfo(node));
      }
      return list;
   }
}
