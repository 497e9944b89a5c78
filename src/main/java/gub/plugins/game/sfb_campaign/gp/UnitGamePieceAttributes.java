/*
 * Stores the campaign data of a unit piece as named attributes on top of the facing attributes it
 * inherits. These are text fields such as race, refit, status and crew, integer fields such as
 * BPV, EPV, maximum speed and a condition percentage, a Vector of expendables, and a visibility
 * list kept as a comma-separated string. Every accessor reads or writes the inherited attribute
 * store under a fixed key, so the casting getters rely on initAttributes having seeded each key
 * with the expected type. decode takes four pipe-separated fields off the right of an encoded
 * string and hands the rest to the parent, and getFormattedAttribute adds a percent sign to
 * condition for display.
 */
package gub.plugins.game.sfb_campaign.gp;

import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.util.Vector;

import pd.pfranz.util.StringSplitter;

public class UnitGamePieceAttributes extends CalcFacingGamePieceAttributes
{
	static final long serialVersionUID = 8166493632022543302L;

	public static final String FLEET_DESIGNATOR = "Fleet";
	//	+----------------------------------------------------------------------+
	//	|                        UnitGamePieceAttributes                       |
	//	+----------------------------------------------------------------------+
	public UnitGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}
	//	+----------------------------------------------------------------------+
	//	|                            initAttributes                            |
	//	+----------------------------------------------------------------------+
	protected void initAttributes()
	{
		// Parent attributes are seeded first and these keys are added to them. Every integer key
		// starts as an Integer and expendables as an empty Vector, which the casting getters such
		// as getEPV, getCondition and getExpendables depend on.
		super.initAttributes();
		setAttribute("unit_type", "");
		setAttribute("refit", "");
		setAttribute("race", "");
		setAttribute("status", "");
		setAttribute("crew", "");
		setAttribute("player", "");
		setAttribute("fighters_pfs", "");
		setAttribute("max_speed", new Integer(0));
		setAttribute("bpv", new Integer(0));
		setAttribute("epv", new Integer(0));
		// Condition starts at 100, which getFormattedAttribute shows as "100%".
		setAttribute("condition", new Integer(100));
		setAttribute("expendables", new Vector());
		setAttribute("visibility", "");
	}

	public Vector getInfoColumns()
	{		
		// Appends these keys, in this order, after whatever columns the parent returns, so
		// reordering the lines reorders the resulting list.
		Vector columns = super.getInfoColumns();
		columns.addElement("unit_type");
		columns.addElement("player");
		columns.addElement("fleet");
		columns.addElement("refit");
		columns.addElement("race");
		columns.addElement("status");
		columns.addElement("condition");
		columns.addElement("crew");
		columns.addElement("fighters_pfs");
		columns.addElement("bpv");
		columns.addElement("epv");
		columns.addElement("max_speed");		
		return columns;
	}	
	//	+----------------------------------------------------------------------+
	//	|                               setRefit                               |
	//	+----------------------------------------------------------------------+
	public void setRefit( String refit )
	{
		setAttribute("refit", refit);
	}
	//	+----------------------------------------------------------------------+
	//	|                          get/setExpendables                          |
	//	+----------------------------------------------------------------------+
	public Vector getExpendables()
	{
		// The cast matches the empty Vector stored by initAttributes or the Vector passed to
		// setExpendables.
		return (Vector)getAttribute("expendables");
	}

	public void setExpendables( Vector expendables )
	{
		setAttribute("expendables", expendables);
	}

	public void fireExpendablesChange()
	{
		// Sends a piece change event keyed "expendables" without storing anything. Use it after
		// the expendables list has been edited in place rather than replaced through
		// setExpendables.
		firePieceChangeEvent("expendables");
	}
	//	+----------------------------------------------------------------------+
	//	|                               getRefit                               |
	//	+----------------------------------------------------------------------+
	public String getRefit()
	{
		return (String)getAttribute("refit");
	}
	//	+----------------------------------------------------------------------+
	//	|                                set/getRace                           |
	//	+----------------------------------------------------------------------+
	public void setRace( String race )
	{
		setAttribute("race", race);
	}

	public String getRace()
	{
		return (String)getAttribute("race");
	}
	//	+----------------------------------------------------------------------+
	//	|                                set/getCrew                           |
	//	+----------------------------------------------------------------------+
	public void setCrew( String crew )
	{
		setAttribute("crew", crew);
	}

	public String getCrew()
	{
		// Unlike getRace and getRefit, which cast whatever object is stored, this reads through
		// getStringAttribute with "" as the fallback.
		return getStringAttribute("crew", "");
	}
	//	+----------------------------------------------------------------------+
	//	|                                set/getPlayer                         |
	//	+----------------------------------------------------------------------+
	public void setPlayer( String player )
	{
		setAttribute("player", player);
	}

	public String getPlayer()
	{
		return getStringAttribute("player", "");
	}
	//	+----------------------------------------------------------------------+
	//	|                                set/getUnitType                       |
	//	+----------------------------------------------------------------------+
	public void setUnitType( String unit_type )
	{
		setAttribute("unit_type", unit_type);
	}

	public String getUnitType()
	{
		return (String)getAttribute("unit_type");
	}
	//	+----------------------------------------------------------------------+
	//	|                            set/getFightersPFs                        |
	//	+----------------------------------------------------------------------+
	public void setFightersPFs( String fighters_pfs )
	{
		setAttribute("fighters_pfs", fighters_pfs);
	}

	public String getFightersPFs()
	{
		return getStringAttribute("fighters_pfs", "");
	}
	//	+----------------------------------------------------------------------+
	//	|                              get/setMaxSpeed                         |
	//	+----------------------------------------------------------------------+
	public int getMaxSpeed()
	{
		// Falls back to 0 through getIntAttribute, which is the same value initAttributes stores.
		return getIntAttribute("max_speed", 0);
	}

	public void setMaxSpeed( int max_speed )
	{
		setAttribute("max_speed", new Integer(max_speed));
	}
	//	+----------------------------------------------------------------------+
	//	|                            set/getVisibility                         |
	//	+----------------------------------------------------------------------+
	public int[] getVisibility()
	{
		// A null attribute yields a null array rather than an empty one.
		String visibility = (String)getAttribute("visibility");
		if (visibility == null)
			return null;
		// Reverses setVisibility: "3,5,8" splits into three tokens and parses to {3, 5, 8}. A
		// non-numeric token makes Integer.valueOf throw NumberFormatException.
		Vector tokens = StringSplitter.splitString(visibility, ",");
		int rc[] = new int[tokens.size()];
		for (int i = 0; i < rc.length; i++)
			rc[i] = Integer.valueOf((String)tokens.get(i)).intValue();
		return rc;
	}

	public void setVisibility( int visibility[] )
	{
		// Joins the values with commas and no spaces, so {3, 5, 8} is stored as "3,5,8". A null
		// array stores an empty string, not null.
		StringBuffer data = new StringBuffer();
		if (visibility != null)
			for (int i = 0; i < visibility.length; i++)
			{
				if (i > 0)
					data.append(',');
				data.append(visibility[i]);
			}
		setAttribute("visibility", data.toString());
	}
	//	+----------------------------------------------------------------------+
	//	|                               set/getBPV                             |
	//	+----------------------------------------------------------------------+
	public int getBPV()
	{
		return getIntAttribute("bpv", 0);
	}

	public void setBPV( int bpv )
	{
		setAttribute("bpv", new Integer(bpv));
	}
	//	+----------------------------------------------------------------------+
	//	|                               set/getEPV                             |
	//	+----------------------------------------------------------------------+
	public int getEPV()
	{
		// Reads and casts the stored Integer directly rather than through getIntAttribute, so no
		// default value applies.
		return ((Integer)getAttribute("epv")).intValue();
	}

	public void setEPV( int epv )
	{
		setAttribute("epv", new Integer(epv));
	}
	//	+----------------------------------------------------------------------+
	//	|                               set/getStatus                          |
	//	+----------------------------------------------------------------------+
	public void setStatus( String status )
	{
		setAttribute("status", status);
	}

	public String getStatus()
	{
		return (String)getAttribute("status");
	}
	//	+----------------------------------------------------------------------+
	//	|                                set/getCondition                      |
	//	+----------------------------------------------------------------------+
	public int getCondition()
	{
		return ((Integer)getAttribute("condition")).intValue();
	}

	public void setCondition( int condition )
	{
		setAttribute("condition", new Integer(condition));
	}
	//	+----------------------------------------------------------------------+
	//	|                            getFormattedAttribute                     |
	//	+----------------------------------------------------------------------+
	public String getFormattedAttribute(String key)
	{
		// Only condition gets special formatting: a stored 75 is shown as "75%" and a missing
		// value as "". All other keys use the parent's formatting.
		if ("condition".equals(key))
		{
			Object value = getAttribute(key);
			if (value == null)
				return "";
			return value.toString()+"%";
		}
		return super.getFormattedAttribute(key);
	}
	//	+----------------------------------------------------------------------+
	//	|                            decode                                    |
	//	+----------------------------------------------------------------------+
	public boolean decode(String s, String facings)
	{
		// Each step takes the text after the last "|" and then cuts it off. For example,
		// "base|R|T|120|125" sets EPV 125, BPV 120, unit type "T" and race "R", then passes "base"
		// with the facings to the parent decode.
		if (s.indexOf("|") < 0)
			return false;
		// A non-numeric EPV or BPV field makes Integer.valueOf throw NumberFormatException rather
		// than return false.
		setEPV(Integer.valueOf(s.substring(s.lastIndexOf("|") + 1)).intValue());
		s = s.substring(0, s.lastIndexOf("|"));
		// Returns false at the first missing separator, but fields already parsed stay set. For
		// example, "T|120|125" updates EPV to 125 and BPV to 120 before returning false at the
		// unit type step.
		if (s.indexOf("|") < 0)
			return false;
		setBPV(Integer.valueOf(s.substring(s.lastIndexOf("|") + 1)).intValue());
		s = s.substring(0, s.lastIndexOf("|"));
		if (s.indexOf("|") < 0)
			return false;
		setUnitType(s.substring(s.lastIndexOf("|") + 1));
		s = s.substring(0, s.lastIndexOf("|"));
		if (s.indexOf("|") < 0)
			return false;
		setRace(s.substring(s.lastIndexOf("|") + 1));
		s = s.substring(0, s.lastIndexOf("|"));
		// The parent's result, for the remaining text and the facings, becomes the overall result.
		return super.decode(s, facings);
	}
}
