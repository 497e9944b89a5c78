/*
 * Criteria whose values are integer distances between two tracked pieces. Negative ranges are
 * stored as null and read back as -1. match recomputes the range when one of the tracked pieces
 * changes its board location and hands it to compareValue.
 */
package gub.board.alarm;

import gub.board.rtracker.RangeTracker;
import gub.event.BaseGUBEvent;
import gub.event.PieceEvent;

public class RangeAlarmCriteria extends ValueCriteria
{
	private static final long serialVersionUID = -3595930261189474964L;

	/**
	 * While this is null, match always returns false.
	 */
	RangeTracker rtracker;
	
	public RangeAlarmCriteria(int range1,int range2,short type)
	{
		super(null,null,type);
		setRange1(range1);
		setRange2(range2);
	}
	
	public int getRange1()
	{
		Integer i= (Integer) getValue1();
		if(i == null)
			return -1;
		return i.intValue();
	}

	public void setRange1(int i)
	{
		if(i < 0)
			setValue1(null);
		else
			setValue1(new Integer(i));		
	}

	public int getRange2()
	{
		Integer i= (Integer) getValue2();
		if(i == null)
			return -1;
		return i.intValue();
	}

	public void setRange2(int i)
	{
		if(i < 0)
			setValue2(null);
		else
			setValue2(new Integer(i));		
	}


	public RangeTracker getRangeTracker()
	{
		return rtracker;
	}

	public void setRangeTracker(RangeTracker rtracker)
	{
		this.rtracker= rtracker;
	}
	
	public boolean match(Alarm alarm,BaseGUBEvent e)
	{
		if(rtracker == null)
			return false;
		
		// Only piece updates to the "boardLocation" attribute of one of the two tracked pieces are
		// tested; every other event is ignored.
		if(e.getType().equals(PieceEvent.PIECE_UPDATE))
		{
			PieceEvent pe= (PieceEvent) e;
			// must be a notice of a piece moving and the piece must be one of the tracked ones
			if(!pe.getAttribute().equals("boardLocation") || !rtracker.isUsed(pe.getId()))
				return false;
			
			// Needs the alarm to be attached to a controller, since the range is measured through
			// its game controller.
			int range= rtracker.getRange(alarm.getAlarmController().getGameController());
			return compareValue(new Integer(range));
		}
		return false;
	}
}
