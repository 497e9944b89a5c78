/*
 * Allocates damage from a chart file whose first row gives the number of dice and whose later rows
 * hold pairs of hit type and hit limit, one row per roll result. Each hit first takes a free armor
 * box (hit type 30). Otherwise it walks that row's SFBDacBox entries from a remembered position,
 * skipping entries that refuse the hit. Where several boxes qualify, one is picked by rule and
 * screen position, or the user picks it in HitSelectDialog. Cancelling that dialog blocks the hit
 * type until the next reset. Damage listeners get the roll with offset added back, and loadDAC
 * must run before resetDAC, which sizes currentPos from sfb_boxes.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.plugins.game.fc.event.DamageEvent;
import gub.plugins.game.fc.event.DamageListener;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class DragonDacAllocator extends DACAllocator {

   // INNER CLASS FOR DAC BOX LIMITED SFBS
   class SFBDacBox {

     /**
      * hitType is the kind passed to findBoxesToHit, maxHits is the chart limit (-1 means
      * unlimited), and numHits counts hits taken since the last resetHits.
      */
     int hitType, maxHits, numHits;

     public SFBDacBox( int hitType, int hits ) {
        this.hitType = hitType;
        maxHits = hits;
        numHits = 0;
     }

     public void resetHits( ) {
        numHits = 0;
     }

     // IMPORTANT NOTE: note that in all situations where a boxHit failed, we assume that we can't
     //    go for that SFB on the DAC.

     public boolean canBeHit( ){

        // can't hit cancelled SFBs
        if( cancelledHits.contains( new Integer(hitType) ) ) return( false );

        // take limit if unlimited or hit limit reached
        if( maxHits == -1 ) return( boxAvailableOnSSD() );
        else if( numHits >= maxHits ) return( false );

        // find any boxes that match the hit type
        SSD.Box[] boxes = findBoxesToHit( hitType );
        // No box of this type is left on any ship, so the entry cannot take the hit and the
        // allocator moves to the next entry in the row.
        if( boxes == null || boxes.length == 0 ) {
           return( false );
        }
        // if only one box left, some hit types may not take it
        else if( boxes.length == 1 ) {
           // For types 24, 3 and 4 the last remaining box is refused by a limited entry, so the
           // row moves on. Unlimited entries return earlier through boxAvailableOnSSD and do not
           // apply this rule.
           if( (hitType == 24) || (hitType == 3) || (hitType == 4) )
              return( false );
           else return( true );
        }
        else // if there's more than one of that type, just return true
           return( true );
     }
     
     /**
      * Used only for unlimited entries: true while at least one box of the type remains, with no
      * cancellation or last-box check beyond the one done in canBeHit.
      */
     protected boolean boxAvailableOnSSD( ){
        SSD.Box[] boxes = findBoxesToHit( hitType );
        if( boxes == null || boxes.length == 0 ) {
           return( false );
        }
        else
           return( true );
     }

     /**
      * Re-checks canBeHit, then destroys one box by one of three paths: a single box, an automatic
      * choice among several, or a user choice. It returns false without counting when the check
      * fails or the user cancels, which makes the caller advance to the next entry.
      */
     public boolean allocateHit( int order ) {
        if( !canBeHit() ) return( false );
        // find the boxes
        SSD.Box[] boxes = findBoxesToHit( hitType );

        if (boxes.length == 1) {
      
           // if we have a Phaser hit, pass it to the HitSelectionDialog.
           SSD.BoxDefinition bd = SSD.getBoxDefinition(boxes[0].getKind());
      
           // A single phaser box still goes to the dialog unless the hit type is 23. The dialog is
           // shown the internal count plus one as the number of the hit being placed.
           if( bd!=null && bd.isPhaser() && hitType!=23 ){
              int autoSelectNumber = 
                 HitSelectDialog.showHitSelection(
                    frame, boxes, shipNames, hitType, (numOfInternals+1)
                 );
              // A negative selection means cancel: the type is added to cancelledHits once, and
              // canBeHit then refuses every entry of that type until resetDAC replaces the vector.
              if( autoSelectNumber < 0 ){
                 Integer hitTypeInteger = new Integer( hitType );
                 if( !cancelledHits.contains( hitTypeInteger ) )
                    cancelledHits.addElement( hitTypeInteger );
                 return( false );
              }
        
              // Fire the event and mark dead.
              fireDamageListeners( order, hitType, boxes[autoSelectNumber] );
              boxes[autoSelectNumber].markDestroyed();
           }
           else { // no choice to make
              // Fire the event and mark dead.
              fireDamageListeners( order, hitType, boxes[0] );
              boxes[0].markDestroyed();
              // After the last heavy weapon of a kind is destroyed, an information dialog tells
              // the user. It is parented on the frame's first child if it has one, otherwise on
              // null.
              if( SSD.isHeavyWeapon( boxes[0].getKind() ) ) {
                 Component parent = null;
                 if( frame.getComponentCount() > 0 )
                    parent = frame.getComponent(0);
                 String title = "Last " + SSD.getHitTypeName( hitType ) + " Hit";
                 String message = "Last " + SSD.getKindName( boxes[0].getKind() ) + " has been hit!!";
                 JOptionPane.showMessageDialog( parent, message, title, JOptionPane.INFORMATION_MESSAGE );
              }
           }
        }
        else {   // MUST be a choice!
      
           // determine if a choice is actually necessary
           int autoSelectNumber = autoSelectHit( boxes );
           // autoSelectHit returns an index into boxes, or -1 when no single best box can be
           // found.
           if( autoSelectNumber >= 0 ) 
              { // a best hit can be calculated
              fireDamageListeners( order, hitType, boxes[autoSelectNumber] );
              boxes[autoSelectNumber].markDestroyed();
              }
           else 
              { // the choice is not so simple....
              // Compares every box's label with the first. If all labels match, the boxes are
              // interchangeable and boxes[0] is taken without a dialog; for example three
              // identical labels end the loop with i equal to 3.
              String firstLabel = SSD.getLabel(boxes[0].getKind(), 
              boxes[0].getDesignation(),
              boxes[0].getFiringArc());
              int i = 0;
              for ( ; i<boxes.length; i++)
                 {
                 String nextLabel = SSD.getLabel(boxes[i].getKind(),
                         boxes[i].getDesignation(),
                         boxes[i].getFiringArc());
                 if ( !firstLabel.equals(nextLabel) ) break;
                 }
           
              if ( i < boxes.length )
                 {
                 int autoSelectHit = HitSelectDialog.showHitSelection(
                 frame, boxes, shipNames, hitType, (numOfInternals+1) );
                 // Same cancel handling as the single-phaser case: remember the type and report
                 // failure without counting a hit.
                 if( autoSelectHit < 0 ){
              Integer hitTypeInteger = new Integer( hitType );
              if( !cancelledHits.contains( hitTypeInteger ) )
                 cancelledHits.addElement( hitTypeInteger );
                    return( false );
                 }
                 fireDamageListeners( order, hitType, boxes[autoSelectHit] );
                 boxes[autoSelectHit].markDestroyed();
                 }
              else 
                 { // if here, all the cases fall through
                 fireDamageListeners( order, hitType, boxes[0] );
                 boxes[0].markDestroyed();
                 }
              }
        }
   
        // count the hit
        numHits++;
        // Only hits that reach this point count toward maxHits; refused or cancelled hits returned
        // false above without counting.
        return( true );
     }

     // This method can be vastly improved.
   /** This code needs to be rewritten */

     protected int autoSelectHit( SSD.Box[] allhits ){
           // returns an index into AllHits which the best hit....
           // returns -1 if the best hit cannot be determined

        if( allhits == null || allhits.length == 0 ) return( -1 );

        // allhitsList collects the candidate boxes; flag records that a type rule below has
        // already chosen them.
        Vector allhitsList = new Vector( );
        boolean flag = false;

        // determine the "best" hit for each kind of possible hit
        int[] possibleHits = allhits[0].getPossibleHits();
        // The first box's possible hit list decides which rule applies to the whole set.
        if( possibleHits == null || possibleHits.length == 0 )
           return( -1 );
        else if( ((possibleHits[0] == 11) ||
                  (possibleHits[0] == 5)) ) {
           // For types 11 and 5, only boxes whose kind is 11 or 5 remain candidates.
           for(int i = 0; i < allhits.length; i++ )
              if( (allhits[i].getKind() == 11) ||
                  allhits[i].getKind() == 5 )
                           allhitsList.addElement( allhits[i] );
           if( allhitsList.size() > 0 ) flag = true;
        }
        else if( (possibleHits[0] == 6) ||
                 (possibleHits[0] == 17) ||
                 (possibleHits[0] == 12) ) {
           // For the warp types 6, 17 and 12, only the warp boxes (kinds 12 and 13) remain candidates.
           for(int i = 0; i < allhits.length; i++ )
              if( (allhits[i].getKind() == 12) ||
                  (allhits[i].getKind() == 13) )
                           allhitsList.addElement( allhits[i] );
           if( allhitsList.size() > 0 ) flag = true;
        }
        else if( possibleHits[0] == 24 ||
             possibleHits[0] == 4 ||   // Lab - Pick-up let wing side hits count as undistinguishable
             possibleHits[0] == 3 ) {      
           // For types 24, 4 and 3, every box must have firing arc 0 or no choice is made. The
           // boxes sharing the extreme designation are kept: the greatest by compareTo for 24 and
           // 4, the smallest for 3. For example, designations A, C, B give C for type 24 and A for
           // type 3.
           SSD.Box bsr = allhits[0];
           if( allhits[0].getFiringArc() != 0 ) return( -1 );
           allhitsList.addElement( bsr );
         
           for( int i = 1; i < allhits.length; i++ ) {
              int result = bsr.getDesignation().compareTo( allhits[i].getDesignation() );
              if( allhits[i].getFiringArc() != 0 ) return( -1 );
              if( result == 0 )
                          allhitsList.addElement( allhits[i] );
              else if( result < 0 ) {
                 if( possibleHits[0] != 3 ) {
                    allhitsList = new Vector();
                    bsr = allhits[i];
                    allhitsList.addElement( bsr );
                 }
              }
              else { // result > 0
                 if( possibleHits[0] == 3 ) {
                    allhitsList = new Vector();
                    bsr = allhits[i];
                    allhitsList.addElement( bsr );
                 }
              }
           }
           flag = true;
        }

        if( !flag ) {
           // compensate for a generically labelled system, like, say... DACRs
           // between the two Bridges; they are labelled Bridge in Bridge
           // So if ALL the systems we have here are the same, don't autoselect
           int origKind = allhits[0].getKind();
           String origDes = allhits[0].getDesignation();
           for( int i = 0; i < allhits.length; i++ ) {
              if( (origKind == allhits[i].getKind()) &&
                  (origDes.equals( allhits[i].getDesignation() )) )
                 allhitsList.addElement( allhits[i] );
              else return( -1 );
           }
        }
      
        // find the "best" SSD
        SSD.Box bestBox = null;
        // Walks the ships in ssds order and picks from the first ship that owns any candidate. The
        // box with the smallest Y wins, and at equal Y the smaller X wins; for example (9,1) beats
        // (1,4), and (3,2) beats (5,2).
        for ( int i = 0; i<ssds.size(); i++ ){
           SSD s = (SSD) ssds.elementAt(i);
           for( int j = 0; j < allhitsList.size(); j++ ) {
              SSD.Box localBox = (SSD.Box) allhitsList.elementAt(j);
              if( localBox.getSSD() == s ) {
                 if( bestBox == null ) bestBox = localBox;
                 if( ((localBox.getX() < bestBox.getX()) &&
                      localBox.getY() <= bestBox.getY()) ||
                      localBox.getY() < bestBox.getY() )
                    bestBox = localBox;
              }
           }
           if( bestBox != null ) break;
        }
        // Maps the chosen box back to its index in allhits by identity. The result is -1 if no
        // candidate belongs to a listed ship.
        for( int i = 0; i < allhits.length; i++ ) {
           if( allhits[i] == bestBox ) return( i );
        }
        return( -1 );
     }
    }

   /**
    * sfb_boxes[row][col] holds one row per chart line after the first, indexed by roll minus
    * offset. currentPos[row] is the first entry of that row not yet known to be exhausted.
    */
   SFBDacBox[][] sfb_boxes;
   int[] currentPos;

   public DragonDacAllocator( String name, SSD ssd, String dacfile ) {
      super(name, ssd, dacfile, 0);
   }
  
   public DragonDacAllocator( String name, Vector ssds, Hashtable ssdnames ) {
      super( name, ssds, ssdnames, 0 );
   }

   @Override
   public void resetDAC( ) {
      // currentPos is allocated once from sfb_boxes, so loadDAC must have filled sfb_boxes before
      // the first reset.
      if( currentPos == null ) currentPos = new int[sfb_boxes.length];

      // reset the current position
      for( int i = 0; i < currentPos.length; i++ ) currentPos[i] = 0;

      // reset the individual allocators
      for( int i = 0; i < sfb_boxes.length; i++ )
         for( int j = 0; j < sfb_boxes[i].length; j++ )
            sfb_boxes[i][j].resetHits();

      // reset basic variables
      numOfInternals = 0;
      // A fresh vector lifts every cancellation made through the hit selection dialog.
      cancelledHits = new Vector();
   }

   @Override
   public void loadDAC( String file ) {
      try {
         // read in the DAC file FIRST
         DelimitedFile df = new DelimitedFile( file, ",", false, GUB.loadFilesAsResource() );
         df.readFile();
         DelimitedLine dl;
         if( df.getRowCount() > 0 ) {
            dl = df.getRow(0);
            try {
               // first line is always the number of dice
               numOfDice = Integer.valueOf( dl.toString() ).intValue();
            // offset equals the dice count and converts rolls to row indices; for example, with 2
            // dice a roll of 7 maps to row 5.
            offset = numOfDice;
            }
            catch( Throwable t ) {
               System.err.println( "Bad DAC file " + file );
               t.printStackTrace();
            }
         }
         if( df.getRowCount() > 1 ) {
            dl = df.getRow(1);
            // Every row gets the width of the second line, counted as pairs.
            sfb_boxes = new SFBDacBox[df.getRowCount()-1][dl.size()/2];
         }
         else sfb_boxes = null;
         for( int i = 1; i < df.getRowCount(); i++ ) {
            dl = df.getRow(i);
            // Stepping by two with j+1 < size ignores an unpaired trailing value.
            for( int j = 0; j+1 < dl.size(); j+=2 ) {
               int sfbType = Integer.valueOf( dl.getElementAt(j) ).intValue();
               int numSFBs = Integer.valueOf( dl.getElementAt(j+1) ).intValue();
               sfb_boxes[i-1][j/2] = new SFBDacBox( sfbType, numSFBs );
            }
         }
      }
      catch( FileNotFoundException fnfe ) {
         System.err.println( "Couldn't find DAC file " + file );
         fnfe.printStackTrace();
      }
   }

   @Override
   protected void fireDamageListeners( int result, int hitType, SSD.Box box ) {

     // Every destroyed box is counted, even when there are no listeners, because the count feeds
     // the hit number shown in the dialog.
     numOfInternals++;

     // Tell all the listeners what is going on.
     if( vecListeners.size() == 0 ) return;

     DamageEvent de;
     // Negative results, such as the armor call's -offset, pass through unchanged. Row indices get
     // offset added back, so row 5 with offset 2 is reported as 7.
     if( result < 0 )
        de = new DamageEvent( result, hitType, box );
     else
        de = new DamageEvent( result+offset, hitType, box );
     for( int i = 0; i < vecListeners.size(); ++i ){
        DamageListener dl = (DamageListener) vecListeners.elementAt( i );
        dl.hitAllocated( de );
     }
   }

   @Override
   public int applyDamage( int order, int rule, boolean needSSD ) {
      // Returns 1 when a box was hit and 0 otherwise; rule and needSSD are not used here.
      return( allocateHit( order ) ? 1 : 0 );
   }

   public boolean allocateHit( int order ){
      // The roll becomes a row index before armor is tried, so armor always absorbs a hit before
      // the chart is consulted.
      order -= offset;
      if( allocateArmorHit() ) return( true );
      // now check on the SFBs
      while( currentPos[order] < sfb_boxes[order].length &&
         sfb_boxes[order][currentPos[order]].allocateHit(order) == false )
            currentPos[order]++;
      // The loop leaves currentPos on the entry that took the hit, so the next hit on this row
      // starts there. Once the row is exhausted it stays at the row length, and later hits on that
      // row fail at once until resetDAC.
      if( currentPos[order] < sfb_boxes[order].length ) return( true );
      else return( false );
   }

   public boolean allocateArmorHit( ){
      SSD.Box[] boxes = findBoxesToHit( 30 );
      if( boxes == null || boxes.length == 0 ) return( false );

      // take the first box with no designation or empty designation
      SSD.Box armorHit = null;
      for( int i = 0; i < boxes.length; i++ ) {
         // Only an armor box with a null or empty designation qualifies; designated armor boxes
         // are never taken here.
         if( boxes[i].getDesignation() == null ||
             boxes[i].getDesignation().length() == 0 ) {
            armorHit = boxes[i];
            break;
         }
      }
      if( armorHit == null ) return( false );
      else {
         // Passes -offset as the result, which fireDamageListeners forwards unchanged when offset
         // is positive; with offset 0 listeners receive 0.
         fireDamageListeners( -1*offset, 30, armorHit );
         armorHit.markDestroyed();
         return( true );
      }
   }
}
