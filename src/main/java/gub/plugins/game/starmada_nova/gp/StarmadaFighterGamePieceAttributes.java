/*
 * Fighter attribute set. It stores the striker flag, size, attack and defense, and when a fighter
 * card definition file is assigned it fills these, together with speed and race, from that card.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.plugins.game.starmada_nova.FighterCardDefinition;

import java.io.IOException;

public class StarmadaFighterGamePieceAttributes extends StarmadaMovingGamePieceAttributes
{
  public StarmadaFighterGamePieceAttributes(GamePiece piece)
  {
    super(piece);
  }

  protected void initAttributes()
  {
    super.initAttributes();
    // Stats start at false or zero until a card definition is loaded.
    setAttribute("is_striker", Boolean.FALSE);
    setAttribute("fighter_size", new Integer(0));
    setAttribute("defense", new Integer(0));
    setAttribute("attack", new Integer(0));
  }

  /**
   * Returns "" when no definition file has been assigned.
   */
  public String getFighterDefFilename()
  { return getStringAttribute("fighterDefFile", ""); }

  /**
   * Uses the plugin directory and the global resource-loading flag for the lookup.
   */
  public void setFighterDefFilename(String fileName)
  { setFighterDefFilename(fileName, getPluginDir(), GUB.loadFilesAsResource()); }

  public void setFighterDefFilename(String fighterDef, String pluginDir, boolean fromJar)
  {
    // Assigning the same filename again returns early, so the card is not reloaded and stats
    // changed since are kept.
    if (fighterDef!=null && fighterDef.equals(getFighterDefFilename()))
      return;

    // The filename is stored before loading, so it stays set even if the card fails to load and
    // the stats keep their earlier values.
    setAttribute("fighterDefFile", fighterDef);

    try {
      FighterCardDefinition fcd=FighterCardDefinition.loadDefinition(pluginDir, fighterDef, fromJar);
      setCurrentSpeed(fcd.getSpeed());
      setRace(fcd.getRace());
      setAttack(fcd.getAttack());
      setDefense(fcd.getDefense());
      setFighterSize(fcd.getSize());
      String[] traits=fcd.getTraits();
      // Striker is cleared first and set to true only when the card has the "Striker" trait.
      setStriker(false);
      for (int i=0; i<traits.length; i++) {
        if (traits[i].equals("Striker")) {
          setStriker(true);
        }
      }
    }
    catch (IOException e) {
      // IO failures are printed, not thrown, to the caller.
      e.printStackTrace();
    }
  }

  public boolean isStriker()
  { return getBooleanAttribute("is_striker", false); }

  public void setStriker(boolean s)
  { setAttribute("is_striker", Boolean.valueOf(s)); }

  public int getFighterSize()
  { return getIntAttribute("fighter_size", 0); }

  public void setFighterSize(int s)
  { setIntAttribute("fighter_size", s); }

  public int getDefense()
  { return getIntAttribute("defense", 0); }

  public void setDefense(int d)
  { setIntAttribute("defense", d); }

  public int getAttack()
  { return getIntAttribute("attack", 0); }

  public void setAttack(int a)
  { setIntAttribute("attack", a); }
}
