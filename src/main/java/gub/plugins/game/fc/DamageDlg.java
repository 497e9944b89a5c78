/*
 * Serves as an abstract base for modal damage-allocation dialogs for one ship. The constructor
 * takes the SSD from the piece's "SSD" attribute. Subclasses build the input UI, clear cancelled
 * on acceptance and supply the directed targetting mode. Callers then read the internal count and
 * call createDACAllocator, which binds an allocator to this ship's SSD, label and DAC file.
 */
package gub.plugins.game.fc;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Base dialog for allocating damage to a Federation Commander ship.
 */
public abstract class DamageDlg extends JDialog {

   /** If it was cancelled or not. */
   protected boolean cancelled = true;

   /** The SSD associated with this dmg object. */
   protected SSD ssd;
   
   /** The attributes obj to get the dac filename. */
   protected GamePieceAttributes attribs;

   /** FC plugin */
   protected FCPlugin plugin;

   /** The total number ofInternals to hit. */
   protected JTextField totalInternals = new JTextField(5);

   /** Names of the directed targetting modes. */
   public static final String[] directedModes = { "Normal", "Target Weapons", "Target Power" };

   /**
    * The standard constructor that sets up all of the values required for the
    * dialog window.
    */
   public DamageDlg(Frame f, GamePieceAttributes attribs, FCPlugin plugin) {
      // The true flag makes the dialog modal.
      super(f, "Damage Allocation", true);

      // The cast throws ClassCastException if the attribute holds anything other than an SSD.
      ssd = (SSD) (attribs.getAttribute("SSD"));
      this.attribs = attribs;
      this.plugin = plugin;
   }

   /**
    * Get the total number of internals that the user wants to allocate.
    * 
    * @return The total number of internals to allocate.
    */
   public int getTotalInternals() {
      String str = totalInternals.getText();
      // The cancel check comes first, so a cancelled dialog reports 0 whatever was typed.
      if (cancelled)
         return 0;

      if (str == null || str.length() == 0)
         return 0;

      int ret = 0;
      try {
         // "3" gives 3 and "-2" gives -2, while "3.5" or " 3" throws and falls back to 0.
         ret = Integer.valueOf(str).intValue();
      }
      catch (Throwable err) {
         /**
          * Invalid input counts as no internals.
          */
         ret = 0;
      }

      return ret;
   }

   /**
    * Check to see if the damage for this dialog box is leak damage or not.
    * 
    * @return True if it is leak damage, otherwise false.
    */
   public boolean isLeakDamage() {
      // The base dialog always reports normal damage.
      return false;
   }

   /**
    * Check to see if the dialog was cancelled.
    * 
    * @return True if it was cancelled, otherwise false.
    */
   public boolean wasCancelled() {
      return cancelled;
   }

   /**
    * Get the ssd that is associated with this dialog.
    * 
    * @return The SSD that is associated with this dialog if any.
    */
   public SSD getSSD() {
      return ssd;
   }

   /**
    * Get the label for this unit.
    */
   public String getShipName() {
      return attribs.getLabel();
   }

   /** Get the directed damage type for a particular ship. */
   protected abstract int getDirectedTargetting();

   /**
    * Create the DAC that is associated with this dialog.
    */
   public DACAllocator createDACAllocator() {
      // This cast requires attribs to be an FCShipGamePieceAttributes, although the field is
      // declared more generally.
      String dacFile = ((FCShipGamePieceAttributes) attribs).getDACFile();

      /** The dragon DAC file uses its own allocator. */
      if ("dragon_dac.table".equals(dacFile)) {
         // The name must match exactly. DragonDacAllocator is built without a directed targetting
         // mode, and the plugin turns the file name into a path.
         return new DragonDacAllocator(plugin.getDACFilePath(dacFile), getSSD(),
                  getShipName());
      }

      return new DACAllocator(plugin.getDACFilePath(dacFile), getSSD(),
               getShipName(), getDirectedTargetting());
   }
}
