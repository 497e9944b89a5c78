/*
 * Base for the actions a player can order during an impulse, plus a static registry of which
 * actions each segment offers. loadImpulseActions reads a comma-delimited file whose rows give
 * segment, description and class name. Definition.createImpulseAction then instantiates the named
 * class by reflection. Subclasses are driven through getUI, validate, save and execute: build a
 * panel, check it, store the orders and return a TextOrder, then apply the stored orders to the
 * board.
 */
package gub.plugins.game.sfb.iaction;

import gub.GUB;
import gub.Util;
import gub.plugins.game.sfb.SFBGameBoardController;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import pd.pfranz.util.SortUtil;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public abstract class ImpulseAction implements Serializable
{
	private static final long serialVersionUID = -8018178456513374397L;

	/**
	 * Shared by all actions. It stays null until loadImpulseActions runs, so that must be called
	 * before getImpulseActions or getAllImpulseActions.
	 */
	static HashMap actionsPerSegment;
	/**
	 * An entry with a null description: isEmpty is true, toString gives "(No Action)", and
	 * isSame(null) is true.
	 */
	public static final ImpulseAction.Definition emptyDef = new ImpulseAction.Definition(null, null);
	
	public static void loadImpulseActions(String file) throws IOException
	{
		// Each load replaces the whole registry. Rows for the same segment are appended in file
		// order.
		actionsPerSegment = new HashMap();
		DelimitedFile df = new DelimitedFile(file, ",", false, GUB.loadFilesAsResource());
		df.readFile();
		List lines = df.getLines();
		// When no lines are read, the registry is left empty rather than null.
		if (lines == null)
		{
			return;
		}
		for (int i = 0; i < lines.size(); i++)
		{
			DelimitedLine dl = (DelimitedLine) lines.get(i);
			String segment = dl.getElementAt(0);
			List li = (List) actionsPerSegment.get(segment);
			if (li == null)
			{
				li = new ArrayList();
				actionsPerSegment.put(segment, li);
			}
			li.add(new ImpulseAction.Definition(dl.getElementAt(1), dl.getElementAt(2)));
		}
	}

	/**
	 * The same instance is returned for every unknown segment, so callers must not add to it.
	 */
	static final List emptyList = new ArrayList();
	public static List getImpulseActions(String segment)
	{
		List result = (List) actionsPerSegment.get(segment);
		if (result == null)
		{
			return emptyList;
		}
		return result;
	}

	public static List getAllImpulseActions()
	{
		ArrayList result = new ArrayList();
		for (Iterator iterator = actionsPerSegment.keySet().iterator(); iterator.hasNext();)
			result.addAll((List) actionsPerSegment.get(iterator.next()));
		// Sorted by description through Definition.compareTo.
		SortUtil.bubbleSort(result, SortUtil.comparableCompare);
		return result;
	}
	
	public abstract JComponent getUI(SFBGameBoardController controller);
	public abstract boolean validate(SFBGameBoardController controller, JComponent ui);
	public abstract TextOrder save(SFBGameBoardController controller, JComponent panel, boolean simFlag);
	public abstract void execute(SFBGameBoardController controller);

	public static class Definition implements Comparable
	{
		private String description;
		private String className;
		
		public Definition(String description, String className)
		{
			this.description = description;
			this.className = className;
		}
		
		public String getDescription()
		{
			return description;
		}
		
		public String getClassName()
		{
			return className;
		}
		
		/**
		 * A null action matches only the empty definition. Otherwise the stored class name must
		 * equal the action's runtime class name.
		 */
		public boolean isSame(ImpulseAction thatAction)
		{
			if (thatAction == null)
				return isEmpty();
			if (className == null)
				return false;
			return className.equals(thatAction.getClass().getName());
		}
		
		public boolean isEmpty()
		{
			return getDescription() == null;
		}
		/**
		 * Any failure to load or instantiate is printed and null is returned, so callers must
		 * check for null.
		 */
		public ImpulseAction createImpulseAction()
		{
			ImpulseAction action = null;
			try
			{
				action = (ImpulseAction) Util.loadClass(className).newInstance();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			return action;
		}
		
		public String toString()
		{
			if (getDescription() == null)
			{
				return "(No Action)";
			}
			return getDescription();
		}
		public int compareTo(Object object)
		{
			// Anything that is not a Definition makes this one compare as greater.
			if (object == null || !(object instanceof ImpulseAction.Definition))
				return 1;
			return description.compareTo(((ImpulseAction.Definition) object).getDescription());
		}
	}

	public static class TextOrder implements Serializable
	{
		static final long serialVersionUID = -8024395621823248L;
		
		String summary;
		String details;
		
		/**
		 * Trims the text and splits it at the first newline. For example, "A\nB\nC" gives summary
		 * "A" and details "B\nC"; text without a newline leaves details null.
		 */
		public TextOrder(String s)
		{
			if (s != null)
				s = s.trim();
			summary = s;
			if (s != null && s.trim().length() > 0)
			{
				int idx = s.indexOf("\n");
				if (idx >= 0)
				{
					this.details = s.substring(idx + 1);
					this.summary = s.substring(0, idx);
				}
			}
		}
		public TextOrder(String summary, String details)
		{
			this.summary = summary;
			this.details = details;
			// When the summary is blank but the details are not, the first line of the trimmed
			// details becomes the summary and the rest stays as details.
			if (((summary == null || summary.trim().length() == 0)
				&& details != null 
				&& details.trim().length() > 0))
			{
				String temp = details.trim();
				int idx = temp.indexOf("\n");
				if (idx >= 0)
				{
					this.summary = temp.substring(0, idx);
					this.details = temp.substring(idx + 1);
				}
				else
				{
					this.summary = temp;
					this.details = null;
				}
			}
		}
		
		/**
		 * A newline is inserted only when both the summary and the details are non-empty.
		 */
		public String getFullDetails()
		{
			StringBuilder b = new StringBuilder();
			if (getSummary() != null && getSummary().length() > 0)
			{
				b.append(getSummary());
				if (getDetails() != null && getDetails().length() > 0)
				{
					b.append("\n");
				}
			}
			if (getDetails() != null && getDetails().length() > 0)
			{
				b.append(getDetails());
			}
			return b.toString();
		}

		/**
		 * Empty when both parts are null, or when one is null and the other is "". Two empty
		 * strings count as not empty.
		 */
		public boolean isEmpty()
		{
			if (summary == null && details == null)
				return true;
			if (summary == null && details != null && details.length() == 0)
				return true;
			if (details == null && summary != null && summary.length() == 0)
				return true;
			return false;
		}
		public String getSummary()
		{
			return summary;
		}
		public String getDetails()
		{
			return details;
		}
	}
}
