/*
 * Represents a campaign unit counter on the game board. Its attributes live in a
 * UnitGamePieceAttributes object supplied by createAttributes, and the getters and setters here
 * cast attribs to that type and delegate to it. Images resolve lazily: getCurrentImage first calls
 * loadBaseImage, which caches a base image in a transient field, then registers that image in the
 * image holder under a name derived from the image pattern before the superclass supplies the
 * image. The nested popup menu maps each command string to a dialog or an attribute update, gates
 * most edits on local ownership, and passes unmatched commands to its superclass.
 */
package gub.plugins.game.sfb_campaign.gp;

import gub.GameController;
import gub.Util;
import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.net.server.object.RoomObject;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SSDFrame;
import gub.plugins.game.sfb_campaign.ChangeStatusDlg;
import gub.plugins.game.sfb_campaign.ExpendableEntryDlg;
import gub.plugins.game.sfb_campaign.ManageFleets;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.SFBCampaignGamePlugin;
import gub.plugins.game.sfb_campaign.ui.DlgVisibleTo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.ui.JFileSaver;

public class UnitGamePiece extends CalcFacingGamePiece
{
  /**
   * Cached counter image; being transient it is not serialized, so after deserialization it is
   * null and loadBaseImage rebuilds it on the next getCurrentImage call.
   */
  transient Image baseImage;

  /**
   * Action command strings shared by the menu items and the dispatch in
   * UnitGamePieceMenu.actionPerformed; a command with no matching branch there falls through to
   * the superclass handler.
   */
  public static final String SET_PLAYER = "SET_PLAYER";
  public static final String SET_CREW = "SET_CREW";
  public static final String SET_REFIT = "SET_REFIT";
  public static final String SET_EXPENDABLES = "SET_EXPENDABLES";
  public static final String SET_MAX_SPEED = "SET_MAX_SPEED";
  public static final String SET_FIGHTERS = "SET_FIGHTERS";
  public static final String SET_CONDITION = "SET_CONDITION";
  public static final String CHANGE_VISIBLE_TO = "CHANGE_VISIBLE_TO";

  public static final String SSD_ATTACH = "SSD_ATTACH";
  public static final String SSD_VIEW = "SSD_VIEW";
  public static final String SSD_EXPORT = "SSD_EXPORT";
  public static final String SSD_DETACH = "SSD_DETACH";

  public static final String ACTION_MANAGE_FLEET = "ACTION_MANAGE_FLEET";

  public UnitGamePiece(String filePath, String name)
  {
    super(filePath, name);
  }

  public UnitGamePiece(GamePieceAttributes a)
  {
    super(a);
    // rename old "Fed" entries to "Federation"
    if("Fed".equals(((UnitGamePieceAttributes)a).getRace()))
      ((UnitGamePieceAttributes)a).setRace("Federation");
    // The trailing space limits the name rewrite to a leading "Fed " word, so "Fed CA" becomes
    // "Federation CA" while a name such as "Fedora" is untouched.
    if(a.getPieceName() != null && a.getPieceName().startsWith("Fed "))
      a.setPieceName(Util.replaceString(a.getPieceName(), "Fed ", "Federation "));
    // setCounterFile also resets the image pattern to the new file plus "#", so when the counter
    // file was renamed here the pattern check below no longer matches. That check only matters
    // when no counter file is stored.
    if(getCounterFile() != null && getCounterFile().startsWith("Fed/"))
      setCounterFile(Util.replaceString(getCounterFile(), "Fed/", "Federation/"));
    if(getImagePatternName() != null && getImagePatternName().startsWith("Fed/"))
    {
      setImagePatternName(Util.replaceString(getImagePatternName(), "Fed/", "Federation/"));
    } // end if
  }

  public UnitGamePiece() {}

  /**
   * Supplies the attributes type that every UnitGamePieceAttributes cast in this class depends on.
   */
  protected GamePieceAttributes createAttributes()
  {
    return new UnitGamePieceAttributes(this);
  }

  /**
   * Keeps the image pattern tied to the counter file: "Klingon/D7.gif" gives the pattern
   * "Klingon/D7.gif#". getCurrentImage later turns the '#' into 'a'.
   */
  public void setCounterFile(String file)
  {
    attribs.setAttribute("counter_file", file);
    setImagePatternName(file+"#");
  }

  /**
   * Returns null when never set; loadBaseImage handles that by deriving the file from the image
   * pattern.
   */
  public String getCounterFile()
  {
    return (String) attribs.getAttribute("counter_file");
  }

  /**
   * handles the image loading, Ensures that all components for a counter are set.
   */
  protected void loadBaseImage()
  {
    // Once an image is cached, no lookup is repeated, including the fallback default image.
    if(baseImage != null)
      return;

    String fileName = getCounterFile();
    if (fileName == null)
    {
      // Recovers the file by cutting the pattern at '#': "Klingon/D7.gif#" gives "Klingon/D7.gif",
      // which is then stored as the counter file.
      fileName = getImagePatternName();
      if (fileName.indexOf("#") >= 0)
        fileName = fileName.substring(0, fileName.indexOf("#"));
      setCounterFile(fileName);
    } // end if

    // Without a plugin there is no plugin id, library or directory to search, so the default
    // counter image is used and the pattern is reset from the file name.
    if (getGamePlugin() == null)
    {
      System.out.println("plugin is null");
      new Throwable().printStackTrace();
      baseImage = SFBCampaignGamePlugin.getDefaultCounterImage();
      setImagePatternName(fileName + "#");
      return;
    } // end if

    // look for the image in the image holder
    baseImage = getImageHolder().getImage(fileName);

    // Lookup order on a holder miss: the plugin library, then a DEFAULT.gif in the same directory,
    // then the file under the plugin directory, then the default counter image.
    if (baseImage == null)
    {
      // no base image available, will need to add it to
      // the ImageHolder.
      if (Util.existsInLibrary(getGamePlugin().getPluginId(), getCounterFile()))
      {
        try
        {
          baseImage = Util.loadLibraryImage(getGamePlugin().getPluginId(),
            getCounterFile()).getImage();
          // Caching in the image holder under the counter file name lets later pieces with the
          // same counter hit the holder lookup above.
          getImageHolder().addImage(baseImage, fileName);
        }
        catch (Throwable ignore)
        {
          ignore.printStackTrace();
        } // end try/catch
      } // end if
      // fall through if the image is not available in the library
      else
      {
        // first if the image does not exist try using 'skel/DEFAULT.gif'
        String name = getCounterFile();
        System.err.println("Missing Counter : " + name);
        boolean tried = false;

        int index = name.lastIndexOf('/');
        // The directory is kept with its slash, so "Klingon/D7.gif" tries "Klingon/DEFAULT.gif". A
        // name with no slash, or one whose only slash is first, skips this step. The DEFAULT image
        // is not added to the image holder.
        if (index > 0)
        {
          String newName = name.substring(0, index + 1) + "DEFAULT.gif";
          if (Util.existsInLibrary(getGamePlugin().getPluginId(),
            newName))
          {
            tried = true;
            try
            {
              baseImage = Util.loadLibraryImage(getGamePlugin().getPluginId(),
                newName).getImage();
            }
            catch (Throwable ignore2)
            {
              // Resetting tried sends a failed DEFAULT load on to the plugin-directory attempt
              // below.
              tried = false;
              ignore2.printStackTrace();
            } // end try/catch
          } // end if
        } // end if

        if (!tried)
        {
          // next load the baseImage from the actual resource, not from library
          try
          {
            baseImage = Util.loadImage(Util.getFullPath(getGamePlugin().getPluginDir(),
              fileName, true), true).getImage();
            getImageHolder().addImage(baseImage, fileName);
          } // end try
          catch (FileNotFoundException fnf)
          {
            System.err.println("UnitGamePiece File Not Found :" + fnf);
          } // end try/catch
          catch (Throwable t)
          {
            t.printStackTrace();
          } // end try/catch
        } // end if
      } // end if/else
      // Every failed path ends here, so after the call baseImage is non-null unless the default
      // counter image itself is null.
      if (baseImage == null)
      {
        baseImage = SFBCampaignGamePlugin.getDefaultCounterImage();
      } // end if
    } // end if
  }

  protected Image getCurrentImage()
  {
    loadBaseImage();

    if(baseImage != null)
    {
      // Builds the holder key from the pattern with '#' replaced by 'a'. The base image is added
      // under that name only if absent, so the holder has an entry before super.getCurrentImage
      // runs.
      String imageFileName = getImageFilename(getImagePatternName().replace('#','a'));
      if(!getImageHolder().isImageAvailable(imageFileName))
      {
        getImageHolder().addImage(baseImage, imageFileName);
      } // end if
    } // end if
    return super.getCurrentImage();
  }

  protected GamePiecePromptDlg getPromptDlg(Frame f, GameController gc)
  {
    return new UnitGamePiecePromptDlg(f, "Unit Settings", gc, this);
  }

  protected GamePiecePopupMenu createPopupMenu()
  {
    // The local variable always starts null, so each call builds a fresh menu bound to the current
    // attributes.
    UnitGamePieceMenu menu = null;
    if(menu == null)
    {
      menu = new UnitGamePieceMenu(attribs);
    } // end if
    return menu;
  }

  /**
   * Output uses HTML bold tags, for example label "Alpha" and piece name "CA" give "Alpha (<b>Type
   * :</b> CA)", followed by " <b>Note :</b> ..." when a note exists. A covered piece hides its
   * details.
   */
  public String getMultiPieceToolTipTextLine()
  {
    try
    {
      if(isCovered())
      {
        return "Covered Piece";
      }
      else
      {
        StringBuffer b = new StringBuffer();
        if(getLabel() != null && getLabel().length() > 0)
        {
          b.append(getLabel());
          b.append(" (<b>Type :</b> ");
          b.append(getPieceName());
          b.append(")");
        } // end if
        else
        {
          b.append("<b>Type :</b> ");
          b.append(getPieceName());
        } // end if/else
        if(getNote() != null && getNote().length() > 0)
        {
          b.append(" <b>Note :</b> ");
          b.append(getNote());
        } // end if
        return b.toString();
      } // end if/else
    }
    catch (NullPointerException ne)
    {
      return getPieceName();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      return "";
    }
  }

  public void doubleClickAction()
  {
    // An absent SSD and an empty one are treated alike, because detaching stores a new empty SSD
    // rather than removing the attribute.
    SSD ssd = (SSD) getGamePiece().getAttribute("SSD");
    if(ssd == null || ssd.isEmpty() )
    {
      viewInfo();
    } // end if
    else
    {
      SSDFrame sf = new SSDFrame(this, "SSD", "SSD for " + getLabel());
    } // end if/else
  }

  static UnitGamePieceMenu menu;
  public static class UnitGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu
  {
    public UnitGamePieceMenu(GamePieceAttributes a)
    {
      // The first eight items go into the inherited info submenu. Manage Fleet and the SSD submenu
      // are added at the top level, in that order.
      super(a);

      JMenuItem cvt = new JMenuItem("Change Visible To...");
      cvt.setActionCommand(CHANGE_VISIBLE_TO);
      cvt.addActionListener(this);
      infoMenu.add(cvt);
      JMenuItem condition = new JMenuItem("Set Status/Condition...");
      condition.setActionCommand(SET_CONDITION);
      condition.addActionListener(this);
      infoMenu.add(condition);
      JMenuItem crew = new JMenuItem("Set Crew...");
      crew.setActionCommand(SET_CREW);
      crew.addActionListener(this);
      infoMenu.add(crew);
      JMenuItem refit = new JMenuItem("Set Refit...");
      refit.setActionCommand(SET_REFIT);
      refit.addActionListener(this);
      infoMenu.add(refit);
      JMenuItem fighters = new JMenuItem("Set Fighters/PFs...");
      fighters.setActionCommand(SET_FIGHTERS);
      fighters.addActionListener(this);
      infoMenu.add(fighters);
      JMenuItem speed = new JMenuItem("Set Max Speed...");
      speed.setActionCommand(SET_MAX_SPEED);
      speed.addActionListener(this);
      infoMenu.add(speed);
      JMenuItem player = new JMenuItem("Set Player...");
      player.setActionCommand(SET_PLAYER);
      player.addActionListener(this);
      infoMenu.add(player);
      JMenuItem exp = new JMenuItem("Examine/Modify Expendables...");
      exp.setActionCommand(SET_EXPENDABLES);
      exp.addActionListener(this);
      infoMenu.add(exp);

      JMenu ssdMenu = new JMenu("SSD");
      JMenuItem attach = new JMenuItem("Attach...");
      attach.setActionCommand(SSD_ATTACH);
      attach.addActionListener(this);
      ssdMenu.add(attach);
      JMenuItem view = new JMenuItem("View...");
      view.setActionCommand(SSD_VIEW);
      view.addActionListener(this);
      ssdMenu.add(view);
      JMenuItem export = new JMenuItem("Export...");
      export.setActionCommand(SSD_EXPORT);
      export.addActionListener(this);
      ssdMenu.add(export);
      JMenuItem detach = new JMenuItem("Detach...");
      detach.setActionCommand(SSD_DETACH);
      detach.addActionListener(this);
      ssdMenu.add(detach);

      JMenuItem manageFleet = new JMenuItem("Manage Fleet(s)...");
      manageFleet.setActionCommand(ACTION_MANAGE_FLEET);
      manageFleet.addActionListener(this);
      add(manageFleet);
      add(ssdMenu);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Cast up front for the owner checks and typed accessors; the attached piece is expected to
      // be a UnitGamePiece.
      UnitGamePiece gp = (UnitGamePiece)getGamePiece();
      if(e.getActionCommand().equals(SSD_ATTACH))
      {
        JFileSaver fs = new JFileSaver(".");
        fs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
        // Any dialog result other than 1 goes on to read the chosen text and deserialize it,
        // restricted to RoomObject.NET_CLASSES. A null result is reported, and the SSD attribute
        // is left unchanged.
        if(fs.showOpenDialog(Util.getFirstFrame(
                getGamePiece().notifyParentComponent())) != 1)
        {
          SSD ssd = (SSD)StreamUtil.streamStringToObject(fs.getTextToSave(), false, RoomObject.NET_CLASSES);
          if(ssd == null)
          {
            JOptionPane.showMessageDialog(getGamePiece(),
                    "Problem reading the string", "Import Error", JOptionPane.ERROR_MESSAGE);
          } // end if
          else
          {
            getGamePiece().setAttribute("SSD", ssd);
          } // end if/else
        } // end if
      } // end if
      else
      if(e.getActionCommand().equals(CHANGE_VISIBLE_TO))
      {
        // This branch has no local-owner check, unlike the attribute edits below; the dialog's
        // list replaces visibleTo only when it was not cancelled.
        DlgVisibleTo dlg = new DlgVisibleTo(Util.getFirstFrame(getGamePiece()), getGamePiece().getVisibleTo());
        if(!dlg.wasCancelled())
          getGamePiece().setVisibleTo(dlg.getActionList());
      }
      else
      if(e.getActionCommand().equals(SSD_VIEW))
      {
        SSD ssd = (SSD) getGamePiece().getAttribute("SSD");
        if(ssd == null || ssd.isEmpty())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                          "Sorry there is no SSD attached to this piece",
                                          "View SSD", JOptionPane.INFORMATION_MESSAGE);
          return;
        } // end if
        SSDFrame sf = new SSDFrame(getGamePiece(), "SSD", "SSD for " + getGamePiece().getLabel());
      } // end if
      else
      if(e.getActionCommand().equals(SSD_EXPORT))
      {
        // Export uses the same absent-or-empty test as View, and the same message text.
        SSD ssd = (SSD) getGamePiece().getAttribute("SSD");
        if(ssd == null || ssd.isEmpty())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                          "Sorry there is no SSD attached to this piece",
                                          "View SSD", JOptionPane.INFORMATION_MESSAGE);
          return;
        } // end if

        JFileSaver fs = new JFileSaver(".");
        fs.setTextToSave(Util.exportString(ssd));
        fs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
        fs.setExtension("ssd");
        fs.showSaveDialog(Util.getFirstFrame(this));
      }
      else
      if(e.getActionCommand().equals(SSD_DETACH))
      {
        // Detaching stores a new empty SSD rather than removing the attribute, so the isEmpty
        // checks in View, Export and doubleClickAction treat the piece as having no SSD.
        int opt = JOptionPane.showConfirmDialog(this,
          "Are you sure you want to remove the SSD?", "Confirm SSD Removal", JOptionPane.OK_CANCEL_OPTION);
        if(opt == JOptionPane.OK_OPTION)
        {
          SSD ssd = new SSD();
          getGamePiece().setAttribute("SSD", ssd);
        } // end if
      } // end if
      else
      if(e.getActionCommand().equals(SET_MAX_SPEED))
      {
        // Each editing branch returns early for a non-owner after showing a message, so no
        // attribute is written.
        if(!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),"Sorry but only the owner can change the refit of this piece");
          return;
        } // end if

        String s = (String) JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                        "Enter Max Speed:",
                                        "Set Max Speed",
                                        JOptionPane.WARNING_MESSAGE,
                                        null, null, ""+gp.getMaxSpeed());
        // A cancelled dialog returns null and changes nothing. Input "12" sets 12, while "12.5" or
        // "fast" raises NumberFormatException and shows the error. Any other Throwable from
        // setMaxSpeed is swallowed.
        if(s != null)
        {
          int mSpeed;
          try
          {
            mSpeed = Integer.valueOf(s).intValue();
            gp.setMaxSpeed(mSpeed);
          }catch(NumberFormatException nfe)
          {
            JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                          "Max Speed must be a whole number",
                                          "Set Max Speed", JOptionPane.ERROR_MESSAGE);
          }catch(Throwable t){}
        } // end if
      } // end if
      else
      if(e.getActionCommand().equals(SET_FIGHTERS))
      {
        if(!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),"Sorry but only the owner can change the refit of this piece");
          return;
        } // end if

        String s = (String) JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                        "Enter Fighters/PFs:",
                                        "Set Fighters/PFs",
                                        JOptionPane.WARNING_MESSAGE,
                                        null, null, gp.getFightersPFs());
        // The text is stored as entered, with no parsing, so an empty string replaces the value.
        if(s != null)
          gp.setFightersPFs(s);
      }
      else
      if(e.getActionCommand().equals(SET_CREW))
      {
        if(!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the status/condition of this piece");
          return;
        } // end if

        String s = (String) JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                        "Enter Crew:",
                                        "Set Crew",
                                        JOptionPane.WARNING_MESSAGE,
                                        null, null, gp.getCrew());
        if(s != null)
          gp.setCrew(s);
      }
      else
      if(e.getActionCommand().equals(SET_CONDITION))
      {
        if(!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the status/condition of this piece");
          return;
        } // end if

        // The status/condition dialog receives this piece and performs its own edits; the owner
        // check above is the only gate here.
        ChangeStatusDlg dlg = new ChangeStatusDlg(getGamePiece().notifyFrame(), "Change Status/Condition", (UnitGamePiece)getGamePiece());
      }
      else
      if(e.getActionCommand().equals(SET_REFIT))
      {
        if(!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),"Sorry but only the owner can change the refit of this piece");
          return;
        } // end if

        String s = (String) JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                        "Enter Refit:",
                                        "Set Refit Info",
                                        JOptionPane.WARNING_MESSAGE,
                                        null, null, gp.getRefit());
        if(s != null)
          gp.setRefit(s);
      } // end if
      else
      if(e.getActionCommand().equals(SET_PLAYER))
      {
        if(!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),"Sorry but only the owner can change the player of this piece");
          return;
        } // end if

        String s = (String) JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                        "Enter Player",
                                        "Set Player",
                                        JOptionPane.WARNING_MESSAGE,
                                        null, null, gp.getPlayer());
        // The player text is stored as entered; only cancel (null) leaves it unchanged.
        if(s != null)
          gp.setPlayer(s);
      } // end if
      else
      if(e.getActionCommand().equals(SET_EXPENDABLES))
      {
        if(!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),"Sorry but only the owner can change the expendables of this piece");
          return;
        } // end if
        ExpendableEntryDlg exp = new ExpendableEntryDlg(getGamePiece().notifyFrame(), "Manage Expendables", (UnitGamePiece)getGamePiece());
      } // end if
      else
      if(e.getActionCommand().equals(ACTION_MANAGE_FLEET))
      {
        // collect the pieces sharing this piece's board location
        Vector v = getGamePiece().getGameController().findGamePieceExistsByAttribute(
                                       "boardLocation", getGamePiece().getBoardLocation(),
                                       2);
        // Every element of v must be a UnitGamePiece, or copyInto throws ArrayStoreException. The
        // fleet dialog then receives all matching pieces, together with the game controller.
        UnitGamePiece[] gp2 = new UnitGamePiece[v.size()];
        v.copyInto(gp2);
        new ManageFleets(getGamePiece().notifyFrame(), gp2, getGamePiece().getGameController()).show();
      }
      else
        super.actionPerformed(e);
    }
  }

  /**
   * Each accessor below casts attribs, which holds only because createAttributes supplies a
   * UnitGamePieceAttributes.
   */
  public Vector getExpendables()
  {
    return ((UnitGamePieceAttributes) attribs).getExpendables();
  }

  public void setExpendables(Vector v)
  {
    ((UnitGamePieceAttributes) attribs).setExpendables(v);
  }

  /**
   * Delegates change notification to the attributes object, for use after the expendables vector
   * has been changed.
   */
  public void fireExpendablesChange()
  {
    ((UnitGamePieceAttributes) attribs).fireExpendablesChange();
  }

  public void setFightersPFs(String s)
  {
    ((UnitGamePieceAttributes) attribs).setFightersPFs(s);
  }
  public String getFightersPFs()
  {
    return ((UnitGamePieceAttributes) attribs).getFightersPFs();
  }
  public void setRefit(String s)
  {
    ((UnitGamePieceAttributes) attribs).setRefit(s);
  }

  public String getRefit()
  {
    return ((UnitGamePieceAttributes) attribs).getRefit();
  }

  public void setPlayer(String s)
  {
    ((UnitGamePieceAttributes) attribs).setPlayer(s);
  }

  public String getPlayer()
  {
    return ((UnitGamePieceAttributes) attribs).getPlayer();
  }

  public void setRace(String s)
  {
    ((UnitGamePieceAttributes) attribs).setRace(s);
  }

  public String getRace()
  {
    return ((UnitGamePieceAttributes) attribs).getRace();
  }

  public void setCrew(String s)
  {
    ((UnitGamePieceAttributes) attribs).setCrew(s);
  }

  public String getCrew()
  {
    return ((UnitGamePieceAttributes) attribs).getCrew();
  }

  public void setUnitType(String s)
  {
    ((UnitGamePieceAttributes) attribs).setUnitType(s);
  }

  public String getUnitType()
  {
    return ((UnitGamePieceAttributes) attribs).getUnitType();
  }

  public int getMaxSpeed()
  {
    return ((UnitGamePieceAttributes) attribs).getMaxSpeed();
  }

  public void setMaxSpeed(int i)
  {
    ((UnitGamePieceAttributes) attribs).setMaxSpeed(i);
  }

  public int[] getVisibility()
  {
    return ((UnitGamePieceAttributes) attribs).getVisibility();
  }

  public void setVisibility(int[] i)
  {
    ((UnitGamePieceAttributes) attribs).setVisibility(i);
  }

  public int getBPV()
  {
    return ((UnitGamePieceAttributes) attribs).getBPV();
  }

  public void setBPV(int i)
  {
    ((UnitGamePieceAttributes) attribs).setBPV(i);
  }

  public int getEPV()
  {
    return ((UnitGamePieceAttributes) attribs).getEPV();
  }

  public void setEPV(int i)
  {
    ((UnitGamePieceAttributes) attribs).setEPV(i);
  }

  public void setStatus(String s)
  {
    ((UnitGamePieceAttributes) attribs).setStatus(s);
  }

  public String getStatus()
  {
    return ((UnitGamePieceAttributes) attribs).getStatus();
  }

  public void setCondition(int i)
  {
    ((UnitGamePieceAttributes) attribs).setCondition(i);
  }

  public int getCondition()
  {
    return ((UnitGamePieceAttributes) attribs).getCondition();
  }

  /**
   * The per-piece visibility array, indexed by range, overrides the board's ship-type default.
   * Integer.MIN_VALUE marks an unset slot. For example, with {5, MIN_VALUE}, range 0 gives 5,
   * while ranges 1 and 2 fall back to the board for this race and unit type. The range must be
   * non-negative, and the board must be an SFBCampaignGameBoard.
   */
  public int getVisibleRange(int range)
  {
    int[] v = getVisibility();
    if (v != null && range < v.length && v[range] != Integer.MIN_VALUE)
    {
      return v[range];
    } // end if
    else
    {
      return ((SFBCampaignGameBoard) getGameBoard()).getVisibilityForShipType(getRace(), getUnitType(), range);
    } // end if/else
  }

}
