/*
 * Holds a ship's EAF definition as three line lists plus the template it includes, and moves it
 * between three forms. loadDefinition reads "EAF=" lines from a comma-delimited file and sorts
 * them into the lists, saveDefinition writes the lists back in that line format, and createJSon
 * renders them as a JSON string. The template filename doubles as the EAF type: getEafType maps
 * known template paths to the int constants and setEafType maps them back. The add methods keep
 * each list free of duplicates, and both the field initializers and loadDefinition start from the
 * standard template.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class EafDefinition implements Serializable {
	static final long serialVersionUID = -547573477972989455L;
	/**
	 * Type codes used by getEafType and setEafType; each non-standard code matches one template
	 * path, and any unknown path reads back as STANDARD.
	 */
	public static final int STANDARD = 0;
	public static final int TOURNAMENT = 1;
	public static final int ANDROMEDAN = 2;
	public static final int PF = 3;
	public static final int ORION_TWO_ENGINE = 4;
	public static final int ORION_THREE_ENGINE = 5;
	public static final int MWP = 6;
	public static final int GROUND_BASE = 7;
	public static final int BASE = 8;
	public static final int INTERCEPTOR = 9;
	public static final int PALLET = 10;
	public static final int NON_WEAPON_PALLET = 11;
	
	/**
	 * Written out as the trailing !include line and as the JSON include object.
	 */
	String templateFilename = "ships/template.eaf";
	/**
	 * The weapon and non-weapon lists hold only the second comma field of each category line;
	 * additionalLines holds whole lines that were outside any !set category.
	 */
	Vector weaponLines = new Vector();
	Vector nonWeaponLines = new Vector();
	Vector additionalLines = new Vector();

	public EafDefinition(String filename, String sourceDir, boolean isResource) {
		try {
			loadDefinition(filename, sourceDir, isResource);
		} catch (LoadFailedException e) {
			// The exception is printed rather than thrown; because loadDefinition fails before
			// resetting anything, the object keeps its initial empty lists and standard template.
			e.printStackTrace();
		}
	}
	public EafDefinition() {	}

	public void loadDefinition(String filename, String sourceDir, boolean isResource) throws LoadFailedException {
	      // Only lines starting with EAF= are read, and the checks below work on the text after
	      // that prefix.
	      final DelimitedFile df = new DelimitedFile(Util.getFullPath(sourceDir, filename, isResource), ",", false, isResource);
	      
	      try {
	         df.readFileLinePrefix("EAF=");
	      } catch (FileNotFoundException e) {
	         // Only a missing file becomes a LoadFailedException.
	         throw new LoadFailedException(filename, e);
	      }

	      String category = null;	//TODO use enum
	      List list = df.getLines();

	      String line;
	      // Lists and template are reset so a reload replaces rather than appends; a file with no
	      // !include keeps the standard template.
	      weaponLines = new Vector();
	      nonWeaponLines = new Vector();
	      additionalLines = new Vector();
	      templateFilename = "ships/template.eaf";

	      for (int i = 0; i < list.size(); ++i) {
	         DelimitedLine dl = (DelimitedLine) list.get(i);

	         line = dl.getPreParsedLine();

	         if (line.startsWith("!include ")) {
	            // A later !include overrides an earlier one.
	            templateFilename = line.substring("!include ".length()).trim();
	         } else {
	            if (line.startsWith("!set ")) {
	               line = line.substring("!set ".length()).trim();

	               // "!set name=rest" starts a category and the text after = is parsed as this
	               // line's entry; without =, the category is unchanged.
	               int index = line.indexOf("=");

	               if (index >= 0) {
	                  category = line.substring(0, index);
	                  line = line.substring(index + 1);
	               }
	            }

	            // a trailing backslash continues the current category on the next line
	            boolean multiline = line.endsWith("\\");

	            if (multiline) {
	               // The backslash is removed before splitting so it does not end up in the last
	               // field.
	               line = line.substring(0, line.length() - 1);
	            }

	            if (category != null) {
	               Vector v = StringSplitter.splitString(line, ",");

	               // Category lines need more than two fields and only the second is kept; e.g.
	               // "Weapon1,foo,E" stores foo. Any category other than weapons goes to the
	               // non-weapon list.
	               if ((v != null) && (v.size() > 2)) {
	                  if(category.equals("weapons")) {
                           this.addWeaponLine((String)v.elementAt(1));
                        }
                        else {
                           this.addNonWeaponLine((String)v.elementAt(1));
                        }
	               }
	            } else {
	               // Stored as read from the file, trailing backslash included.
	               additionalLines.addElement(dl.getPreParsedLine());
	            }

	            if (!multiline) {
	               // A line without a trailing backslash closes the category, so the next line
	               // must start its own !set to be sorted.
	               category = null;
	            }
	         }
	      }
	}
	
	public void saveDefinition(PrintWriter writer) throws IOException {
		if (weaponLines != null)
			for (int i = 0; i < weaponLines.size(); i++) {
				// Each list is written so loadDefinition reads it back into the same category: the
				// first line carries the !set prefix and all but the last end in a backslash.
				// Names are regenerated as Weapon1, Weapon2 and so on, and the line type is always
				// E.
				writer.print("EAF=");
				if (i == 0)
					writer.print("!set weapons=");
				writer.print("Weapon" + (i+1) + ",");
				writer.print((String)weaponLines.elementAt(i));
				writer.print(",E");
				if (i+1 == weaponLines.size())
					writer.println("");
				else
					writer.println("\\");
			}
		if (nonWeaponLines != null)
			for (int i = 0; i < nonWeaponLines.size(); i++) {
				writer.print("EAF=");
				if (i == 0)
					writer.print("!set nonweapons=");
				writer.print("NonWeapon" + (i+1) + ",");
				writer.print((String)nonWeaponLines.elementAt(i));
				writer.print(",E");
				if (i+1 == nonWeaponLines.size())
					writer.println("");
				else
					writer.println("\\");
			}
		if (additionalLines != null)
			for (int i = 0; i < additionalLines.size(); i++) {
				// Additional lines go out verbatim after the prefix, followed by the include line.
				writer.println("EAF="+ (String)additionalLines.elementAt(i));
			}
		if (templateFilename != null)
			writer.println("EAF=!include " + templateFilename);
	}

	public String createJSon() {
		StringBuilder sb = new StringBuilder();
		boolean something = false;
		// Built by string concatenation: one variable object per list with one line object per
		// entry, then each additional line as its own line object, then an include object for the
		// template.
		sb.append("{ \"lines\" : [");
		if (weaponLines != null) {
			sb.append(" { \"type\" : \"variable\", ");
			sb.append(" \"name\" : \"weapons\", \"value\" : [");
			for (int i = 0; i < weaponLines.size(); i++) {
				if (i > 0)
					sb.append(",");
				sb.append(" { \"type\" : \"line\", \"ref_name\" : \"");
				sb.append("Weapon" + (i + 1));
				sb.append("\",");
				sb.append(" \"text\" : \"");
				sb.append(SSD.jsonEscape((String) weaponLines.elementAt(i)));
				sb.append("\",");
				sb.append(" \"line_type\" : \"E\"}");
			}
			sb.append("]}");
			something = true;
		}
		if (nonWeaponLines != null) {
			if (something)
				sb.append(",");
			sb.append(" {\"type\" : \"variable\", ");
			sb.append(" \"name\" : \"nonweapons\", \"value\" : [");
			for (int i = 0; i < nonWeaponLines.size(); i++) {
				if (i > 0)
					sb.append(",");
				sb.append(" { \"type\" : \"line\", \"ref_name\" : \"");
				sb.append("NonWeapon" + (i + 1));
				sb.append("\",");
				sb.append(" \"text\" : \"");
				sb.append(SSD.jsonEscape((String) nonWeaponLines.elementAt(i)));
				sb.append("\",");
				sb.append(" \"line_type\" : \"E\"}");
			}
			sb.append("]}");
		}
		if (additionalLines != null) {
			List fields;
			if (something && (additionalLines.size() > 0))
				sb.append(",");
			for (int i = 0; i < additionalLines.size(); i++) {
				if (i > 0)
					sb.append(",");
				// An additional line needs at least three comma fields (ref_name, text, line_type)
				// or fields.get throws; a fourth field becomes formulae.
				fields = Util.splitString((String)additionalLines.elementAt(i), ',');
				sb.append(" { \"type\" : \"line\", \"ref_name\" : \"");
				sb.append(SSD.jsonEscape((String)fields.get(0)));
				sb.append("\",");
				sb.append(" \"text\" : \"");
				sb.append(SSD.jsonEscape((String)fields.get(1)));
				sb.append("\",");
				sb.append(" \"line_type\" : \"");
				sb.append(SSD.jsonEscape((String) fields.get(2)));
				sb.append("\"");
				if (fields.size() > 3) {
					sb.append(", \"formulae\" : \"");
					sb.append(SSD.jsonEscape((String) fields.get(3)));
					sb.append("\"");
				}
				sb.append("}");
			}
		}
		if (templateFilename != null) {
			if (something)
				sb.append(",");
			sb.append(" { \"type\" : \"include\", ");
			sb.append(" \"name\" : \"");
			sb.append(SSD.jsonEscape(templateFilename));
			sb.append("\"}");
		}
		sb.append("]}");
		return sb.toString();
	}
	public Vector getWeaponLines() {
		return weaponLines;
	}
	public void addWeaponLine(String weaponName) {
		// Duplicates are rejected by String equality, so entries stay in order of first addition.
		if (!weaponLines.contains(weaponName))
			weaponLines.addElement(weaponName);
	}
	public void removeWeaponLine(String weaponName) {
		// removeElement drops only the first match, which is the only one because adds reject
		// duplicates.
		weaponLines.removeElement(weaponName);
	}
	public Vector getNonWeaponLines() {
		return nonWeaponLines;
	}
	public void addNonWeaponLine(String weaponName) {
		if (!nonWeaponLines.contains(weaponName))
			nonWeaponLines.addElement(weaponName);
	}
	public void removeNonWeaponLine(String weaponName) {
		nonWeaponLines.removeElement(weaponName);
	}
	public int getEafType() {
		// Compares the exact template path; any other path, null included, gives STANDARD.
		if ("ships/andro.eaf".equals(templateFilename))
			return ANDROMEDAN;
		if ("ships/tourney.eaf".equals(templateFilename))
			return TOURNAMENT;
		if ("ships/pf.eaf".equals(templateFilename))
			return PF;
		if ("ships/orion2.eaf".equals(templateFilename))
			return ORION_TWO_ENGINE;
		if ("ships/orion3.eaf".equals(templateFilename))
			return ORION_THREE_ENGINE;
		if ("ships/mwp.eaf".equals(templateFilename))
			return MWP;
		if ("ships/ground.eaf".equals(templateFilename))
			return GROUND_BASE;
		if ("ships/base.eaf".equals(templateFilename))
			return BASE;
		if ("ships/interceptor.eaf".equals(templateFilename))
			return INTERCEPTOR;
		if ("ships/pallet.eaf".equals(templateFilename))
			return PALLET;
		if ("ships/non_weapon_pallet.eaf".equals(templateFilename))
			return NON_WEAPON_PALLET;
		return STANDARD;
	}

	public void setEafType(int weaponTableType) {
		switch (weaponTableType) {
		case STANDARD:
			templateFilename = "ships/template.eaf";
			break;
		case TOURNAMENT:
			templateFilename = "ships/tourney.eaf";
			break;
		case ANDROMEDAN:
			templateFilename = "ships/andro.eaf";
			break;
		case PF:
			templateFilename = "ships/pf.eaf";
			break;
		case ORION_TWO_ENGINE:
			templateFilename = "ships/orion2.eaf";
			break;
		case ORION_THREE_ENGINE:
			templateFilename = "ships/orion3.eaf";
			break;
		case MWP:
			templateFilename = "ships/mwp.eaf";
			break;
		case GROUND_BASE:
			templateFilename = "ships/ground.eaf";
			break;
		case BASE:
			templateFilename = "ships/base.eaf";
			break;
		case INTERCEPTOR:
			templateFilename = "ships/interceptor.eaf";
			break;
		case PALLET:
			templateFilename = "ships/pallet.eaf";
			break;
		case NON_WEAPON_PALLET:
			templateFilename = "ships/non_weapon_pallet.eaf";
			break;
		default :
			// An unknown code throws and leaves the template unchanged.
			throw new IllegalArgumentException("Eaf Type is invalid. Type = " +weaponTableType);
		}
	}
}
