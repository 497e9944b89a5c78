/*
 * Holds one or two Comparable thresholds and a bitmask compare type. compareValue evaluates an
 * incoming value against them, and toString renders the rule through CriteriaPanel. Subclasses
 * supply match and feed their value into compareValue.
 */
package gub.board.alarm;

public abstract class ValueCriteria extends AlarmCriteria
{
    private static final long serialVersionUID = 5792491063607849350L;

    /**
     * Each flag is a separate bit, so they combine; for example EQUAL_TO|LESS_THAN is 0x03 and
     * means less than or equal.
     */
    public static final short EQUAL_TO= 0x01;
    public static final short LESS_THAN= 0x02;
    public static final short GREATER_THAN= 0x04;
    public static final short NOT= 0x08;
    public static final short BETWEEN= 0x10;

	Comparable value1;
	Comparable value2;
	short compareType;

	
	public ValueCriteria(Comparable value1,Comparable value2,short type)
	{
		this.value1= value1;
		this.value2= value2;
		this.compareType= type;
	}
	
	public Comparable getValue1()
	{
		return value1;
	}
	
	public void setValue1(Comparable value)
	{
		this.value1= value;
	}
	
	public Comparable getValue2()
	{
		return value2;
	}
	
	public void setValue2(Comparable value)
	{
		this.value2= value;
	}
	
	public short getCompareTpye()
	{
		return compareType;
	}
	
	public void setCompareTpye(short type)
	{
		this.compareType= type;
	}

    /**
     * Compares the value passed into match with the value stored in 
     * this Criteria and then returns true if matches the comparison 
     * stored inside this criteria.
     * 
     * @return true if the criteria is met, false otherwise.
     */
    public boolean compareValue(Comparable compareValue)
    {
		if(compareValue == null)
			return false;

		// compare is the sign of value against value1; the flag tests below OR their results
		// together into ok.
		// A null value1 is treated as lower than every value.
		int compare= value1 == null ? 1 : compareValue.compareTo(value1);
		boolean ok=false;

		if(compare == 0 && isType(compareType,EQUAL_TO))
			ok= true;
		if(compare < 0 && isType(compareType,LESS_THAN))
			ok= true;
		if(compare > 0 && isType(compareType,GREATER_THAN))
			ok= true;

		// BETWEEN alone is exclusive of both ends; adding EQUAL_TO makes it inclusive. For
		// example, with type 0x11 and values 2 and 5, an input of 5 fails the first test but
		// passes the second, giving true.
		if(isType(compareType, BETWEEN))
		{
			if(compare > 0 && compareValue.compareTo(value2) < 0)
				ok= true;
			if((isType(compareType, EQUAL_TO) && compare >= 0 && compareValue.compareTo(value2) <= 0))
				ok= true;
		}

		// NOT inverts the combined result; for example, NOT|EQUAL_TO (0x09) is true for every
		// value except value1.
		if(isType(compareType,NOT))
		{
			if(ok)
				ok= false;
			else
				ok= true;
		}
		
		return ok;
    }  
    
    public static boolean isType(short compareType, short typeToMatch)
    {
    	// True only when every bit of typeToMatch is set, so a combined mask such as 0x03 needs
    	// both bits.
    	return (compareType & typeToMatch) == typeToMatch;
    }
    
	public String toString()
	{
		StringBuffer sb= new StringBuffer();
		sb.append(CriteriaPanel.getCompareStringForType(compareType,true));
		sb.append(" ");
		
		if(value1 != null)
			sb.append(value1.toString());

		if(isType(compareType, BETWEEN))
		{
			sb.append(" and ");
			if(value2 != null)
				sb.append(value2.toString());
		}
		return sb.toString();
	}
}
