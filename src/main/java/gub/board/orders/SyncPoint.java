/*
 * A synchronization point in an orders file: the unit name and first parameter of a "SyncPoint"
 * order. Its text form, name and value joined by a space, is the key ProcessOrdersFrame offers
 * in its choice of points.
 */
package gub.board.orders;

public class SyncPoint
{
	String name;
	String value;

	public SyncPoint(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String toString()
	{
		return name + " " + value;
	}
}
