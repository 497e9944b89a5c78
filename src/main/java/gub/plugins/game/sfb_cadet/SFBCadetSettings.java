/*
 * Settings for the Cadet game, adding nothing to SFBSettings beyond the default name "SFBCadet",
 * which is passed up through the name constructor.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.SFBSettings;

/**
 * This class holds the settings for the Star Fleet Battle Cadet
 * game.
 */
public class SFBCadetSettings extends SFBSettings {

  /**
   * Create a settings object with the name <code>SFBCadet</code>.
   */
  public SFBCadetSettings() {
    this("SFBCadet");
  }

  /**
   * Create a settings object.
   *
   * @param name the name of this settings object.
   */
  public SFBCadetSettings(String name) {
    super(name);
  }


}
