/*
 * Holds a single reserve power entry with four fields: impulse segment, amount, power left and
 * description. The entry is stored as one pipe-separated string in that order. The constructor
 * parses such a string through processString, and convertToString writes the same layout back, so
 * a record can be saved and restored as plain text.
 */
package gub.plugins.game.sfb;

import java.util.StringTokenizer;

/**
   This is a simple class which holds the information about power (taken from a power module)
   which will go into the reserve power box...
   
   This is <b>NOT</b> a simple record of power taken and put back
*/
public class ReservePowerRecord
{
   /**
      The impulse segment at which number of power points were assigned
   */
   private String impulseSegment;
   
   /**
      The amount of power to be added to the reserve power (may be negative to draw on the reserve power)
   */
   private double amount;
   
   /**
      The amount of power that is left to be drawn from in a power circuit
   */
   private double powerLeft;
   
   /**
      Additional description of the transfer of power to and from reserve power
   */
   private String description;
   
   /** Creates new record */
   public ReservePowerRecord(String s)
   {
      // A null string leaves every field at its default: null text and 0.0 numbers.
      processString(s);
   }

   /**
      This is the impulse segment at which the record was created.
   */
   public String getImpulseSegment()
   {
      return impulseSegment;
   }
   
   /**
      This is the impulse segment at which the record was created.
   */
   public void setImpulseSegment(String s)
   {
      impulseSegment = s;
   }
   
   /**
      The amount of power to be added to the reserve power (may be negative to draw on the reserve power)
   */
   public double getAmount()
   {
      return amount;
   }
   
   /**
      The amount of power to be added to the reserve power (may be negative to draw on the reserve power)
   */
   public void setAmount(double d)
   {
      amount = d;
   }
   
   /**
      The amount of power left to be taken from a power circuit (can be negative)
   */
   public double getPowerLeft()
   {
      return powerLeft;
   }
   
   /**
      The amount of power left to be taken from a power circuit (can be negative)
   */
   public void setPowerLeft(double d)
   {
      powerLeft = d;
   }
   
   /**
      This is a description of what was done to reserve power.
      This really is more for the sake of more description.
   */
   public String getDescription()
   {
      return description;
   }
   
   /**
      This is a description of what was done to reserve power.
      This really is more for the sake of more description.
   */
   public void setDescription(String s)
   {
      description = s;
   }
   
   public void processString(String s)
   {
      if (s == null) return;
      
      // StringTokenizer returns no empty tokens, so an empty field shifts the later values left.
      // Any "|" inside the description cuts it off at that point.
      StringTokenizer token = new StringTokenizer(s,"|");
      if (token.hasMoreTokens()) setImpulseSegment(token.nextToken());
      if (token.hasMoreTokens()) 
      {
         try
         {
            // A value that is not a number throws, which is caught and printed. The amount stays
            // unchanged, and the remaining fields are still read.
            setAmount(Double.valueOf(token.nextToken()));
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
      }
      if (token.hasMoreTokens()) 
      {
         try
         {
            setPowerLeft(Double.valueOf(token.nextToken()));
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
      }
      // Only the fourth token becomes the description; any further tokens are ignored.
      if (token.hasMoreTokens()) setDescription(token.nextToken());
   }
   
   /**
      Convert this to a string which can be stored
   */
   public String convertToString()
   {
      // For example, segment "2.4", amount 1.5, power left -0.5 and description "note" give
      // "2.4|1.5|-0.5|note". Null text fields are written as "null" and come back as that word.
      StringBuffer sb = new StringBuffer();
      
      sb.append(getImpulseSegment());
      sb.append("|");
      sb.append(getAmount());
      sb.append("|");
      sb.append(getPowerLeft());
      sb.append("|");
      sb.append(getDescription());
      
      return sb.toString();
   }
}
