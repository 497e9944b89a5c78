/*
 * Holds a terrain type's name and an integer modifier. Instances are built from a map overlay's
 * legend descriptions or read from a CSV line, and are written back as "name,modifier". Identity
 * is by name alone: equals, the duplicate checks in createTerrainList and mergeTerrainList, and
 * the shared TerrainCompare ordering all look only at name.
 */
package gub.plugins.game.sfb_campaign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.MapOverlay;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;

public class TerrainVisibility  implements Serializable
{
  private String name;
  private int modifier;

  /**
   * Single shared comparator instance, which mergeTerrainList uses to sort the merged list by
   * name.
   */
  static final SortUtil.Compare compare = new TerrainCompare();

  public static SortUtil.Compare getCompare()
  {
    return compare;
  }

  /**
   * Returns an empty list for a null overlay or one with no legend entries. Each distinct legend
   * description becomes one entry with modifier 0, so two legend entries both described "Forest"
   * yield a single item.
   */
  public static List createTerrainList(MapOverlay mo)
  {
    ArrayList returnList = new ArrayList();
    if(mo == null)
      return returnList;
    MapOverlay.LegendEntry[] le = mo.getLegendEntries();
    if(le == null || le.length == 0)
      return returnList;
    for(int i=0; i<le.length; i++)
    {
      TerrainVisibility to = new TerrainVisibility(le[i].getDescription());
      if(!returnList.contains(to))
        returnList.add(to);
    }
    return returnList;
  }

  /**
   * Only entries from second are checked against what is already present. Duplicates inside first
   * are kept, and when first is null, second is copied whole. The result is a new list, sorted by
   * name before it is returned.
   */
  public static List mergeTerrainList(List first, List second)
  {
    ArrayList al = new ArrayList();
    if(first == null)
    {
      if(second == null)
        return al;
      else
        al.addAll(second);
    }
    else
    {
      al.addAll(first);
      if(second != null)
      {
        for(int i=0; i<second.size(); i++)
        {
          if (!al.contains(second.get(i)))
            al.add(second.get(i));
        }
      }
    }
    SortUtil.bubbleSort(al, TerrainVisibility.getCompare());
    return al;
  }

  public TerrainVisibility()
  {

  }

  public TerrainVisibility(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getModifier()
  {
    return modifier;
  }

  public void setModifier(int modifier)
  {
    this.modifier = modifier;
  }

  /**
   * Name comes from field 0 and modifier from field 1. If field 1 is missing or not an integer,
   * the exception is swallowed and the previous modifier stays, so a line "Forest" alone keeps the
   * old value.
   */
  public void processCSVString(String string)
  {
    Vector v = StringSplitter.processCSVLine(string);

    name = (String) v.get(0);
    try
    {
      modifier = Integer.valueOf((String) v.get(1)).intValue();
    }catch(Throwable t){}
  }

  public String getCSVString()
  {
    return name + "," +modifier;
  }

  public boolean equals(Object o)
  {
    if(o==null || !(o instanceof TerrainVisibility))
      return false;
    else
      return name.equals((((TerrainVisibility)o).name));
  }

  static class TerrainCompare implements SortUtil.Compare
  {
    /**
     * Two nulls compare equal and a null a sorts before b; otherwise the order is String.compareTo
     * of the names.
     */
    public int compare(Object a, Object b)
    {
      if(a == null && b == null)
        return 0;
      if(a == null)
        return -1;
      return ((TerrainVisibility)a).name.compareTo(((TerrainVisibility)b).name);
    }
  }
}
