package gub.plugins.game;

import gub.gp.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the piece filters a game plugin offers (its default list, NoFilter first) and hands
 * them out as an array for the filter combo boxes and the filter constructor.
 */
public class FilterManager
{
	private List<Filter> filters;

	public FilterManager(List<Filter> filters)
	{
		this.filters = new ArrayList<Filter>(filters);
	}

	public Filter[] getFilterArray()
	{
		return filters.toArray(new Filter[filters.size()]);
	}
}
