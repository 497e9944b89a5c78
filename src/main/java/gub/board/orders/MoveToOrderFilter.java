/*
 * Carries the distance threshold that executors check. Only moves strictly longer than
 * minimumDistance are reported, and the threshold starts at zero.
 */
package gub.board.orders;

public class MoveToOrderFilter extends OrderMessageFilter
{
	int minimumDistance;

	@Override
	public String getName()
	{
		return("MoveToFilter");
	}
	
	public int getMinimumDistance()
	{
		return minimumDistance;
	}
	
	public void setMinimumDistance(int minimumDistance)
	{
		this.minimumDistance = minimumDistance;
	}
	
}
