/*
 * Steps through the boxes of an imported ship, first the base list (refit 0) and then each refit's
 * list in order, and fits each refit box into the abbreviated SSD held by the tool's definition.
 * nextBoxInternal only advances the cursor (importIndex within importRefitIndex) and selects the
 * matching refit on that SSD. nextBox wraps it and resolves refit boxes against boxes already
 * placed, by exact match, by likeness or by subset, across the import lists and then the full
 * lists. It consumes the boxes it can place and returns the rest to the caller. The import lists
 * must be set before reset or any stepping, and every lookup changes the SSD's selected refit, so
 * the current refit is selected again before returning.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.AbbrevSSD;
import gub.plugins.game.sfb.SSD;

import java.util.ArrayList;
import java.util.List;

public class ImportShip
{
    private AbbrevSSDDefinitionTool tool;
    
    /**
     * Base (refit 0) boxes being imported. reset reads element 0, so the array must not be empty
     * when reset is called.
     */
    private SSD.SystemBoxSummary [] importBoxes;
    /**
     * Per-refit box lists. Refit n is stored at element n-1 and reached through
     * getImportRefitInfo(n).
     */
    private List<SSD.SystemBoxSummaryRefitInfo> importRefits;
    /**
     * Starts at -1 so the first nextBoxInternal call, which increments before reading, lands on
     * element 0.
     */
    private int                     importIndex = -1;
    private int                     importRefitIndex = -1;
    private SSD.SystemBoxSummary   currentBox;
    private boolean                 refitBox;

    /**
     * Secondary lists that are searched after the import lists when matching refit boxes. Either
     * may be null, in which case that search is skipped.
     */
    private SSD.SystemBoxSummary [] fullBoxes;
    private List<SSD.SystemBoxSummaryRefitInfo> fullRefits;
    /**
     * Used only for kind 215 boxes, to find the box at the same X and Y as a summary box.
     */
    private SSD                     originalSSD;
    

    public ImportShip(AbbrevSSDDefinitionTool t)
    {
        super();
        tool = t;
    }
    
    public SSD.SystemBoxSummary[] getImportBoxes()
    {
        return importBoxes;
    }

    public void setImportBoxes(SSD.SystemBoxSummary[] importBoxes)
    {
        this.importBoxes = importBoxes;
    }

    public List<SSD.SystemBoxSummaryRefitInfo> getImportRefits()
    {
        return importRefits;
    }

    public void setImportRefits(List<SSD.SystemBoxSummaryRefitInfo> importRefits)
    {
        this.importRefits = importRefits;
    }

    public int getImportIndex()
    {
        return importIndex;
    }

    public void setImportIndex(int importIndex)
    {
        this.importIndex = importIndex;
    }

    public int getImportRefitIndex()
    {
        return importRefitIndex;
    }

    public void setImportRefitIndex(int importRefitIndex)
    {
        this.importRefitIndex = importRefitIndex;
    }
        
    
    public SSD.SystemBoxSummary getCurrentBox()
    {
        return currentBox;
    }
    
    
    /**
     * Turns a 1-based refit number into a list element: 1 gives element 0, and 0 or less gives
     * null because refit 0 has no entry here.
     */
    public SSD.SystemBoxSummaryRefitInfo getImportRefitInfo(int index)
    {
        if (index < 1)
        {
            return(null);
        }
        return(getImportRefits().get(index - 1));
    }
    
    
    public SSD.SystemBoxSummaryRefitInfo getFullRefitInfo(int index)
    {
        if (index < 1)
        {
            return(null);
        }
        return(getFullRefits().get(index - 1));
    }
    
    
    
    /**
     * Loops until it meets a box it can't place by itself. Boxes from refit 0, a null at the end,
     * kind 52 boxes, unmatched kind 26 and 99 boxes, subset matches and unmatched boxes are
     * returned. Kind 26 and 99 boxes with a refit 0 counterpart, kind 215 boxes and exact or like
     * matches are written into the current refit, and the loop moves on to the next box.
     */
    public SSD.SystemBoxSummary nextBox()
    {
        SSD.SystemBoxSummary res = null;
        boolean morePlease = true;
        AbbrevSSD        a = (AbbrevSSD)this.tool.def.getSSD();
        
        while (morePlease)
        {
            res = nextBoxInternal();
            // Refit 0 boxes need no reconciliation, and null means the walk is finished.
            if ((this.getImportRefitIndex() == 0) || (res == null))
            {
                return(res);
            }
            else
            {
                // If refit 0 holds a box with this designation, a clone goes into the current
                // refit carrying both counts: a base box of 3 plus a refit box of 2 gives 5, and
                // the maximum is set to 5 as well. Without such a box the caller gets res.
                if (res.getKind() == 26)
                {
                    // add the refit count to the box of the initial refit
                    a.setSelectedRefit((short)0);
                    // The lookup runs with refit 0 selected, and the refit being imported is
                    // selected again before the clone is added, so the clone lands in that refit.
                    SSD.Box [] cb = a.findBoxByDesignation(26,res.getDesignation());
                    if ((cb == null) || (cb.length == 0))
                    {
                        return(res);
                    }
                    else
                    {
                        tool.def.getSSD().setSelectedRefit((short)this.getImportRefitIndex());
                        AbbrevSSD.Box b = (AbbrevSSD.Box)cb[0].clone();
                        b.setNumOfBoxes(res.getNumOfBoxes() + b.getNumOfBoxes());
                        b.setMaxNumOfBoxes(b.getNumOfBoxes());
                        tool.def.getSSD().addBox(b);                        
                    }
                }
                else if (res.getKind() == 52)
                {
                    return(res);
                }
                else if (res.getKind() == 99)
                {
                    // add the refit count to the box of the initial refit
                    a.setSelectedRefit((short)0);
                    SSD.Box [] cb = a.findBoxByDesignation(99,res.getDesignation());
                    if ((cb == null) || (cb.length == 0))
                    {
                        return(res);
                    }
                    else
                    {
                        tool.def.getSSD().setSelectedRefit((short)this.getImportRefitIndex());
                        AbbrevSSD.Box b = (AbbrevSSD.Box)cb[0].clone();
                        b.setNumOfBoxes(res.getNumOfBoxes() + b.getNumOfBoxes());
                        b.setMaxNumOfBoxes(b.getNumOfBoxes());
                        tool.def.getSSD().addBox(b);                        
                    }
                }
                else if (res.getKind() == 215)
                {
                    // Each summary box is matched to a box in the original SSD by exact
                    // coordinates. Only a box found there is applied to the current refit.
                    for (SSD.Box b : res.getSummaryBoxes())
                    {
                        // look for the box in the original ship
                        SSD.Box use = null;
                        for (SSD.Box test : this.getOriginalSSD().getBoxes())
                        {
                            if ((b.getX() == test.getX()) && (b.getY() == test.getY()))
                            {
                                use = test;
                                break;
                            }
                        }
                        if (use != null)
                        {
                            // at this point we need to figure out the damage
                            // type and numbers
                            a.setSelectedRefit((short)this.getImportRefitIndex());
                            AbbrevSSD.Box [] d = a.findBoxWithDesignation(use.getKind(), use.getDesignation());
                            if ((d != null) && (d.length > 0))
                            {
                                // Every box holding the designation loses it and one from its
                                // count. When the count reaches 0, the box becomes a single kind
                                // 215 box, for example 1 goes to 0 and becomes one box of kind
                                // 215.
                                for (AbbrevSSD.Box db : d)
                                {
                                    db.removeDesignation(use.getDesignation());
                                    db.setNumOfBoxes(db.getNumOfBoxes() - 1);
                                    db.setMaxNumOfBoxes(db.getNumOfBoxes());
                                    if (db.getNumOfBoxes() == 0)
                                    {
                                        db.setNumOfBoxes(1);
                                        db.setKind(215);
                                    }
                                }
                            }
                            else
                            {
                                // see if we can find the box in the initial refit
                                a.setSelectedRefit((short)0);
                                AbbrevSSD.Box [] origPos = a.findBoxWithDesignation(use.getKind(), use.getDesignation());
                                if ((origPos != null) && (origPos.length != 0))
                                {
                                    // found it, put it into the current refit
                                    a.setSelectedRefit((short)this.getImportRefitIndex());
                                    AbbrevSSD.Box newb = (AbbrevSSD.Box)origPos[0].clone();
                                    // it passed the null test above, so there is at least one, 
                                    // less one is a 215 box
                                    newb.removeDesignation(use.getDesignation());
                                    newb.setNumOfBoxes(origPos[0].getNumOfBoxes()-1);
                                    newb.setMaxNumOfBoxes(newb.getNumOfBoxes());
                                    if (newb.getNumOfBoxes() == 0)
                                    {
                                        newb.setNumOfBoxes(1);
                                        newb.setKind(215);
                                    }
                                    a.addBox(newb);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // see if we find the box in the import refit, in which case we are refitting something
                    SSD.SystemBoxSummary found = null;
                    int                  foundRefit = 0;
                    // Exact search order: import base boxes, full base boxes, then refits 1 up to
                    // the one before the current refit in importRefits, then the same range in
                    // fullRefits. A match in a base list leaves foundRefit at 0, so the position
                    // lookup below uses refit 0.
                    for (SSD.SystemBoxSummary o : this.importBoxes)
                    {
                        if (o.sameBoxes(res.getSummaryBoxes()))
                        {
                            found = o;
                            break;
                        }
                    }
                    if ((found == null) && (this.getFullBoxes() != null))
                    {
                        for (SSD.SystemBoxSummary o : this.getFullBoxes())
                        {
                            if (o.sameBoxes(res.getSummaryBoxes()))
                            {
                                found = o;
                                break;
                            }
                        }
                    }
                    if (found == null)
                    {
                        for (int z=1; z<this.getImportRefitIndex(); z++)
                        {                            
                            // getImportRefitInfo(z) is used with z of 1 or more, so it never
                            // returns null here.
                            for (SSD.SystemBoxSummary o : this.getImportRefitInfo(z).getBoxes())
                            {
                                if (o.sameBoxes(res.getSummaryBoxes()))
                                {
                                    found = o;
                                    foundRefit = z;
                                    break;
                                }
                            }
                            if (found != null)
                            {
                                break;
                            }
                        }
                        if (found == null)
                        {
                            if (this.getFullRefits() != null)
                            {
                                for (int z=1; z<this.getImportRefitIndex(); z++)
                                {
                                    // Reads fullRefits by the same 1-based numbers as
                                    // importRefits, which assumes fullRefits holds at least as
                                    // many refits.
                                    for (SSD.SystemBoxSummary o : this.getFullRefitInfo(z).getBoxes())
                                    {
                                        if (o.sameBoxes(res.getSummaryBoxes()))
                                        {
                                            found = o;
                                            foundRefit = z;
                                            break;
                                        }
                                    }
                                    if (found != null)
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // An exact match takes its position, size, hit data, section and text
                    // background from the placed box in the refit where it was found. Count, arc,
                    // kind and designations come from res, and the new box goes into the current
                    // refit.
                    if (found != null)
                    {
                        // this is an exact match, so the box is added to the
                        // currently selected refit at the position of the
                        // matching box.

                        System.out.println("ImportData: found = "+found.getLabel()+" refit = "+foundRefit);
                        
                        // find
                        a.setSelectedRefit((short)foundRefit);
                        // The lookup uses res's designations with the kind of the matched summary.
                        AbbrevSSD.Box [] b = a.findBoxByDesignation(found.getKind(), res.getDesignations());
                        if ((b != null) && (b.length > 0))
                        {
                            // only the first one
                            System.out.println("ImportData: position box found = "+b[0].getX()+","+b[0].getY());
                            a.setSelectedRefit((short)this.getImportRefitIndex());
                            // add
                            AbbrevSSD.Box c = a.addBox(b[0].getX(),
                                             b[0].getY(),
                                             b[0].getWidth(),
                                             b[0].getHeight(),
                                             res.getNumOfBoxes(),
                                             null,
                                             res.getFiringArc(),
                                             res.getKind(),
                                             b[0].getPossibleHits(),
                                             b[0].getSection(),
                                             b[0].getTextBackground());
                            c.setDesignations(res.getDesignations());
                        }
                        a.setSelectedRefit((short)this.getImportRefitIndex());
                    }
                    else
                    {
                        // If there is no exact match, the same four-stage search is repeated with
                        // like() instead of sameBoxes.
                        found = null;
                        // maybe it is a matter of the name?
                        for (SSD.SystemBoxSummary o : this.importBoxes)
                        {
                            if (o.like(res))
                            {
                                found = o;
                                break;
                            }
                        }
                        if ((found == null) && (this.getFullBoxes() != null))
                        {
                            for (SSD.SystemBoxSummary o : this.getFullBoxes())
                            {
                                if (o.like(res))
                                {
                                    found = o;
                                    break;
                                }
                            }
                        }
                        if (found == null)
                        {
                            for (int z=1; z<this.getImportRefitIndex(); z++)
                            {                            
                                for (SSD.SystemBoxSummary o : this.getImportRefitInfo(z).getBoxes())
                                {
                                    if (o.like(res))
                                    {
                                        found = o;
                                        foundRefit = z;
                                        break;
                                    }
                                }
                                if (found != null)
                                {
                                    break;
                                }
                            }
                            if (found == null)
                            {
                                if (this.getFullRefits() != null)
                                {
                                    for (int z=1; z<this.getImportRefitIndex(); z++)
                                    {
                                        for (SSD.SystemBoxSummary o : this.getFullRefitInfo(z).getBoxes())
                                        {
                                            if (o.like(res))
                                            {
                                                found = o;
                                                foundRefit = z;
                                                break;
                                            }
                                        }
                                        if (found != null)
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                        }      
                        // A like match adds the two counts: a found count of 2 and a res count of
                        // 1 give a box of 3. Its designations are the found ones followed by
                        // res's, with null lists skipped.
                        if (found != null)
                        {
                            a.setSelectedRefit((short)foundRefit);
                            // Unlike the exact case, the position box is looked up by the found
                            // summary's own designations.
                            AbbrevSSD.Box [] b = a.findBoxByDesignation(found.getKind(), found.getDesignations());
                            if ((b != null) && (b.length > 0))
                            {
                                System.out.println("ImportData: position box found = "+b[0].getX()+","+b[0].getY());
                                a.setSelectedRefit((short)this.getImportRefitIndex());
                                // add
                                AbbrevSSD.Box c = a.addBox(b[0].getX(),
                                                 b[0].getY(),
                                                 b[0].getWidth(),
                                                 b[0].getHeight(),
                                                 res.getNumOfBoxes() + found.getNumOfBoxes(),
                                                 null,
                                                 res.getFiringArc(),
                                                 res.getKind(),
                                                 b[0].getPossibleHits(),
                                                 b[0].getSection(),
                                                 b[0].getTextBackground());
                                List<String> newdes = new ArrayList<String>();
                                if (found.getDesignations() != null)
                                {
                                    newdes.addAll(found.getDesignations());
                                }
                                if (res.getDesignations() != null)
                                {
                                    newdes.addAll(res.getDesignations());
                                }
                                c.setDesignations(newdes);
                            }
                            a.setSelectedRefit((short)this.getImportRefitIndex());
                        }
                        else
                        {
                            // see if we can find a matching box that is
                            // a sub-set of the current box
                            found = null;
                            for (SSD.SystemBoxSummary o : this.importBoxes)
                            {
                                if (o.hasBoxes(res.getSummaryBoxes()))
                                {
                                    found = o;
                                    break;
                                }
                            }
                            if ((found == null) && (this.getFullBoxes() != null))
                            {
                                for (SSD.SystemBoxSummary o : this.getFullBoxes())
                                {
                                    if (o.hasBoxes(res.getSummaryBoxes()))
                                    {
                                        found = o;
                                        break;
                                    }
                                }
                            }
                            // For a subset match, the refit 0 box is cloned, res's designations
                            // are removed and res's count is subtracted. A base box of 4 with res
                            // holding 1 leaves 3 in the current refit. res is still returned so
                            // the caller can place the smaller part.
                            if (found != null)
                            {
                                // we have a match, so we want to record the smaller box in the target
                                // and subtract the recorded box from the currently-selected refit
                                a.setSelectedRefit((short)0);
                                AbbrevSSD.Box [] b = a.findBoxByDesignation(found.getKind(), found.getDesignations());
                                if ((b != null) && (b.length > 0))
                                {
                                    AbbrevSSD.Box c = (AbbrevSSD.Box)b[0].clone();
                                    if ((res.getDesignations() != null) && (res.getDesignations().size() > 0))
                                    {
                                        for (String str : res.getDesignations())
                                        {
                                            c.removeDesignation(str);
                                        }
                                    }
                                    c.setNumOfBoxes(c.getNumOfBoxes() - res.getNumOfBoxes());
                                    c.setMaxNumOfBoxes(c.getNumOfBoxes());
                                    a.setSelectedRefit((short)this.getImportRefitIndex());
                                    a.addBox(c);
                                    found = null;
                                }
                                a.setSelectedRefit((short)this.getImportRefitIndex());
                                morePlease = false;
                            }
                            else
                            {
                                // Nothing matched in any search, so res goes back to the caller
                                // unplaced.
                                morePlease = false;
                            }
                        }                        
                    }
                }
            }            
        }
        // return back to the currently-selected refit!
        a.setSelectedRefit((short)this.getImportRefitIndex());
        return(res);
    }
    
    /**
     * Advances the cursor by one box across refit 0 and then the refit lists, skipping empty refit
     * lists. It returns null, without changing currentBox, once the refit number passes the list
     * size. A refit box also selects its refit on the tool's SSD.
     */
    protected SSD.SystemBoxSummary nextBoxInternal()
    {
        if (!moreBoxes())
        {
            return(null);
        }
        
        SSD.SystemBoxSummary res = null;
        SSD.SystemBoxSummary [] arr = null;  
        
        do
        {
          // The index is incremented before it is read, so after reset (index 0) the first call
          // returns element 1. Element 0 is the box reset stored as current.
          this.importIndex++;
          if (getImportRefitIndex() == 0)
          {
            arr = this.importBoxes;
            // When refit 0 runs out, the walk moves to refit 1 at index 0. If importRefits is
            // empty, 1 > 0, moreBoxes becomes false and the method returns null.
            if (this.importIndex >= this.importBoxes.length)
            {
                // we are done with initial refit, lets go into the refit ones
                // if there are any
                this.setImportRefitIndex(1);
                this.setImportIndex(0);
                if (getImportRefitIndex() > this.getImportRefits().size())
                {
                    // no more main or refit
                    arr = null;
                }
                else
                {
                    // there are some, lets look at the first one
                    arr = getImportRefitInfo(getImportRefitIndex()).getBoxes();
                }
            }
          }
          else
          {
              // we are off in refit land
              arr = getImportRefitInfo(getImportRefitIndex()).getBoxes();
              // Past the end of this refit, the walk moves to the next refit at index 0. An empty
              // next refit fails the loop test, so the loop steps past it too.
              if (this.importIndex >= arr.length)
              {
                  // we are out of this refit, goto the next one
                  this.setImportRefitIndex(getImportRefitIndex() + 1);
                  this.setImportIndex(0);
              }
              if (getImportRefitIndex() > this.getImportRefits().size())
              {
                  // no more main or refit
                  arr = null;
              }
              else
              {
                  // there are some, lets look at the first one
                  arr = getImportRefitInfo(getImportRefitIndex()).getBoxes();
              }
          }
          // Checked again after any advance, because the refit number may now exceed the number of
          // refits.
          if (!moreBoxes())
          {
              return(null);
          }
        
          // we either have an array of some size or an array of no size
          if (arr != null)
          {
              if (this.importIndex < arr.length)
              {
                  if (getImportRefitIndex() == 0)
                  {
                      res = this.importBoxes[this.importIndex];
                      setRefitBox(false);
                  }
                  else
                  {
                      res = getImportRefitInfo(getImportRefitIndex()).getBoxes()[this.importIndex];
                      setRefitBox(true);
                      this.tool.def.getSSD().setSelectedRefit((short)this.getImportRefitIndex());
                  }
              }
          }
        } while ((arr != null) && (this.importIndex >= arr.length));
        setCurrentBox(res);
        return(res);
    }
        
    /**
     * Refit numbers 0 up to size are valid. With 2 refits this is true for 0, 1 and 2 and false at
     * 3.
     */
    public boolean moreBoxes()
    {
        return(getImportRefitIndex() <= getImportRefits().size());
    }

    /**
     * Rewinds to the first base box and selects refit 0 on the tool's SSD. importBoxes must be set
     * and non-empty first.
     */
    public void reset()
    {
        this.importIndex = 0;
        this.importRefitIndex = 0;
        this.setCurrentBox(this.importBoxes[this.importIndex]);
        this.setRefitBox(false);
        this.tool.def.getSSD().setSelectedRefit((short)0);
    }

    public void setCurrentBox(SSD.SystemBoxSummary currentBox)
    {
        this.currentBox = currentBox;
    }

    public boolean isRefitBox()
    {
        return refitBox;
    }

    public void setRefitBox(boolean refitBox)
    {
        this.refitBox = refitBox;
    }

    public SSD getOriginalSSD()
    {
        return originalSSD;
    }

    public void setOriginalSSD(SSD originalSSD)
    {
        this.originalSSD = originalSSD;
    }

    public SSD.SystemBoxSummary[] getFullBoxes()
    {
        return fullBoxes;
    }

    public void setFullBoxes(SSD.SystemBoxSummary[] fullBoxes)
    {
        this.fullBoxes = fullBoxes;
    }

    public List<SSD.SystemBoxSummaryRefitInfo> getFullRefits()
    {
        return fullRefits;
    }

    public void setFullRefits(List<SSD.SystemBoxSummaryRefitInfo> fullRefits)
    {
        this.fullRefits = fullRefits;
    }

}
