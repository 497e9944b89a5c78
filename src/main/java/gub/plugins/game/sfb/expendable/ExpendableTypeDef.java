/*
 * A serializable choice of one expendable configuration: a container name, a speed name and an
 * ordered list of package names. Each choice has a text form "container,speed,pkg1,pkg2", and
 * several choices are joined with '|'; createTypeDefs parses such text with processLine and
 * createTypeDefString rebuilds it with createLine. getFullDescription resolves the stored names
 * against the entries of an ExpendableType to build readable text.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.fc.expendable.ContainerType;
import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

public class ExpendableTypeDef implements Serializable
{
  /**
   * Fixed so that serialized instances stay readable while the class's fields are unchanged.
   */
  static final long serialVersionUID = 8055827101328537577L;
  
  
  public static Vector createTypeDefs(String line)
  {
    Vector lines;
    Vector results;
    
    lines = StringSplitter.splitString(line,"|");
    
    results = new Vector();
    
    // Every '|' segment becomes a def, even one whose fields end up unset.
    if (lines == null || lines.size() < 1) return results;
    for (int i=0; i < lines.size(); i++)
    {
      ExpendableTypeDef def;
      
      def = new ExpendableTypeDef();
      def.processLine((String)lines.elementAt(i));
      
      results.addElement(def);
    }
    return results;
  }
  
  public static String createTypeDefString(Vector types)
  {
    StringBuffer line;
    
    // A null list gives an empty string; defs are joined with '|' and no trailing separator.
    if (types == null) return("");
    line = new StringBuffer();
    
    for (int i=0; i < types.size(); i++)
    {
      if (i != 0) line.append('|');
      line.append(((ExpendableTypeDef)types.elementAt(i)).createLine());
    }
    
    return (line.toString());
  }
  
  String containerType;
  String speedType;
  Vector packages;

  public ExpendableTypeDef(String containerType, String speedType, Vector packages)
  {
    super();
    this.containerType = containerType;
    this.speedType = speedType;
    this.packages = packages;
    
  }

  public ExpendableTypeDef() {}

  public String getContainerType()
  {
    return containerType;
  }

  public String getSpeedType()
  {
    return speedType;
  }

  public Vector getPackages()
  {
    return packages;
  }

  public boolean isEmpty()
  {
    // True only when no field was set, as with the no-argument constructor before processLine.
    return (containerType == null && packages == null && speedType == null);
  }
  
  /**
   * Example: container "A", speed "S", packages P1 and P2 give "A,S,P1,P2"; a null field is
   * written by StringBuffer as the text "null".
   */
  public String createLine()
  {
    StringBuffer line;
    
    line = new StringBuffer();
    
    line.append(containerType);
    line.append(",");
    line.append(speedType);
    
    if (packages != null)
      for (int i=0; i < packages.size(); i++)
      {
        line.append(",");
        line.append((String)packages.elementAt(i));
      }

    return line.toString();
  }

  public void processLine(String line)
  {
    Vector vector;
    
    vector = StringSplitter.splitString(line,",");
    
    // Fields are filled in order and parsing stops at the first missing one; packages is created
    // only once a speed field exists, so a two-field line gives an empty package list.
    if (vector.size() < 1) return;
    containerType = (String)vector.elementAt(0);

    if (vector.size() < 2) return;
    speedType = (String)vector.elementAt(1);

    packages = new Vector();
    for (int i=2; i < vector.size(); i++)
    {
      packages.addElement(vector.elementAt(i));
    }

  }
  
  /**
   * Create a long description of this type def.
   * @param type		the ExpendableType that owns this def.
   * @return the long description of this type def.
   */
  public String getFullDescription(ExpendableType type)
  {
    StringBuffer description; 
    
    description = new StringBuffer();
    
    // type is dereferenced whenever a field is set, so it must be non-null for any non-empty def.
    if (this.isEmpty()) return("");
    
    description.append("Vehicle: ");
    if(containerType != null) {
      ContainerType	container;
      
      container = type.getContainerType(containerType);
      // An unknown container name falls back to printing the raw name.
      if (container ==null)
        description.append(containerType);
      else
        description.append(container.getDescription());
    }
    description.append("\n");
    if (speedType != null) {
      SpeedType	speed;
      
      speed = type.getSpeedType(speedType);
      description.append("Speed Module: ");
      description.append(speedType);
      if (speed != null) {
        description.append("(Speed =");
        description.append(speed.getSpeed() + "");
        description.append(")");
      }
      description.append("\n");
    }
    if (packages != null) {
      for (int i = 0; i < packages.size(); i++) {
        PackageType	pack;

        // Packages are numbered from 1; an unknown package is shown as "Module " plus its name.
        pack = type.getPackageType((String) packages.elementAt(i));        
        description.append("Package #");
        description.append((i + 1) + "");
        description.append(": ");
        if (pack != null)
          description.append(pack.getDescription());
        else {
          description.append("Module ");
          description.append((String) packages.elementAt(i));
        }
        description.append("\n");
      }
    }
    
    return(description.toString());
  }

  /**
   * The short displayable form of this type def.
   * @return display string of the type def.
   */
  public String toString()
  {
    StringBuffer shortname;
    
    shortname = new StringBuffer();
    if (this.isEmpty())
      return("");
    if (containerType != null)
      shortname.append(containerType);
    // Example: A, packages P1 and P2, speed S gives "A-P1P2S"; with an empty package list it gives
    // "A-S".
    if (packages != null) {
      shortname.append("-");
      for (int i = 0; i < packages.size(); i++) {
        shortname.append((String) packages.elementAt(i));
      }
    }
    if (speedType != null) 
      shortname.append(speedType);
    String result = shortname.toString().trim();
    // The dash is last only when the package list is empty and speed is null.
    if (result.endsWith("-")) { // Don't print - if no extra modules
      return result.substring(0, result.length()-1);
    } else
      return result; 
  }

  public boolean equals(Object object)
  {
    if (object == null) return false;
    if (!(object instanceof ExpendableTypeDef)) return false;
    
    // Equality compares the serialized lines, so package order matters and two defs are equal when
    // every field matches as text.
    if (this.isEmpty() != ((ExpendableTypeDef)object).isEmpty()) return false;
    
    String s1 = ((ExpendableTypeDef)object).createLine();
    String s2 = this.createLine();
    
    if (s1 == null && s2 == null) return true;
    if (s1 == null) return false;
    
    return s1.equals(s2);
  }

  public int hashCode()
  {
    return createLine().hashCode();
  }
  
  
}
