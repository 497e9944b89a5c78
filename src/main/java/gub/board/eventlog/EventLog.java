/*
 * Serializable log of Entry objects, kept ordered by key and then by unique id. addEntry drops
 * duplicates by unique id and inserts each new entry at its sorted position. The int-keyed methods
 * use raw list positions, while the "visible" methods count only entries that the current user may
 * view. A lock key guards deletion and editing.
 */
package gub.board.eventlog;

import gub.GUB;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class EventLog implements Serializable
{
	static final long serialVersionUID = 6943476877732438147L;

	/**
	 * addEntry keeps this sorted; changing an entry's key through setAttribute breaks the order
	 * until sortEntries runs.
	 */
	Vector entries= new Vector();
	
	public EventLog.Entry addEntry(String lockKey,String key,String event)
	{
		return addEntry(lockKey,key,event,false);
	}

	public EventLog.Entry addEntry(String lockKey,String key,String event,boolean isPublic)
	{
		return addEntry(new EventLog.Entry(lockKey,key,event,isPublic));
	}

	public EventLog.Entry addEntry(String lockKey,String key,String event,String details,boolean isPublic)
	{
		// If an entry with the same id already exists, that existing entry is returned and its
		// details are overwritten.
		EventLog.Entry entry= addEntry(new EventLog.Entry(lockKey,key,event,isPublic));
		entry.setEventDetails(details);

		System.out.println("EventLog: summary = "+entry.getEvent()+" detail = "+entry.getEventDetails());
		return entry;
	}
	
	public EventLog.Entry addEntry(EventLog.Entry e)
	{
		if(e == null)
			return null;
		
		// A duplicate unique id returns the stored entry, and e is not added.
		EventLog.Entry already= getEntry(e.getUniqueId());
		
		// if already present, return the entry found
		if(already != null)
			return already;
		
		// add the entry to the log in key sorted order.
		int index;
		// Stops at the first entry that sorts after e; for example, with keys "a" and "c", adding
		// "b" stops at index 1 and lands between them.
		for(index= 0;index < entries.size();index++)
		{
			EventLog.Entry aEntry= (EventLog.Entry) entries.get(index);
			if(e.compareTo(aEntry) < 0)
			{
				break;
			}
		}
		entries.add(index,e);

		return e;
	}

	/**
	 * key is a list position, not an entry key; a lock key that does not match throws WrongLockKey
	 * and leaves the entry in place.
	 */
	public void deleteKey(int key,String lockKey) throws WrongLockKey
	{
		// only allowed to delete if the lock key matches or no lock key was used.
		if(((Entry)entries.elementAt(key)).isDeleteable(lockKey))
		{
			entries.removeElementAt(key);
		}
		else
		{
			throw new WrongLockKey();
		}
	}
	
	public void deleteEntry(EventLog.Entry e)
	{
		if(e == null)
			return;
		
		// removeElement uses Entry.equals, so any entry with the same unique id is removed.
		entries.removeElement(e);
	}
	
	public void deleteEntry(String id)
	{
		deleteEntry(getEntry(id));
	}
	
	public boolean isViewable(int key)
	{
		return ((Entry)entries.elementAt(key)).isViewable();		
	}
	
	public boolean isEditable(int key,String lockKey)
	{
		return ((Entry)entries.elementAt(key)).isEditable(lockKey);
	}
	
	public String getKey(int key)
	{
		return ((Entry)entries.elementAt(key)).getKey();
	}

	public String getEvent(int key)
	{
		return((Entry)entries.elementAt(key)).getEvent();
	}
	
	public EventLog.Entry getEntry(String id)
	{
		int index= getIndex(id);
		if(index < 0)
			return null;
		return (EventLog.Entry) entries.elementAt(index);
	}
	
	public EventLog.Entry getEntry(int key)
	{
		return (EventLog.Entry) entries.elementAt(key);
	}
	
	public int getIndex(String id)
	{
		for(int i= 0; i < entries.size();i++)
			if(id.equals(((EventLog.Entry)entries.elementAt(i)).getUniqueId()))
				return i;
		
		return -1;
	}

	public void setEvent(int key,String event,String lockKey) throws WrongLockKey
	{
		Entry entry= (Entry) entries.elementAt(key);
		if(!entry.isEditable(lockKey))
		{
			throw new WrongLockKey();
		}
		else
		{
			entry.setEvent(event);
		}
	}
	
	public int numOfEntries()
	{
		return(entries.size());
	}
	
	/**
	 * key counts only viewable entries; for example, with [public A, another user's private B,
	 * public C], key 1 returns C. Returns null when key is past the last viewable entry.
	 */
	public Entry getVisibleEntry(int key)
	{
		int visibleCount= 0;
		for(Iterator i= entries.iterator();i.hasNext();)
		{
			EventLog.Entry entry= (Entry) i.next();
			if(entry.isViewable())
			{
				if(key == visibleCount)
					return entry;
				visibleCount++;
			}
		}
		return null;		
	}
	
	/**
	 * Inverse of getVisibleEntry; returns -1 when the id is absent or its entry is not viewable.
	 */
	public int getVisibleIndex(String id)
	{
		int visibleCount= 0;
		for(int i= 0; i < entries.size(); i++)
		{
			EventLog.Entry entry= (Entry) entries.get(i);
			if(entry.isViewable())
			{
				if(id.equals(entry.getUniqueId()))
					return visibleCount;
				visibleCount++;				
			}
		}
		return -1;				
	}
	
	public int numOfVisibleEntries()
	{
		int count= 0;
		for(Iterator i= entries.iterator();i.hasNext();)
		{
			EventLog.Entry entry= (Entry) i.next();
			if(entry.isViewable())
				count++;
		}
		return count;
	}
	
	public void sortEntries()
	{
		SortUtil.bubbleSort(entries, SortUtil.comparableCompare);
	}
	
	/**
	 * An entry's id is the author's name followed by the creation time in milliseconds, so two
	 * entries made by one user in the same millisecond share an id, and addEntry keeps only the
	 * first.
	 */
	public static class Entry implements Serializable,Comparable
	{
		static final long serialVersionUID = 902134998596034822L;

		String key;
		String event;
		String author;
		String id;
		String eventDetails;
		String lockKey;
		boolean publicEntry;
		
		public Entry()
		{
		}
		
		public Entry(String lockKey,String key,String event,boolean publicEntry)
		{
			this.lockKey= lockKey;
			this.key= key;
			this.event= event;
			author= new String(GUB.getGUB().getUserName());
			id= author+System.currentTimeMillis();
			this.publicEntry= publicEntry;
		}
		
		public String toString()
		{
			return "key = "+key+" author = "+author+" id = "+id+" event = "+event;
		}
		
		/**
		 * Uses the same attribute names that setAttribute accepts, so the map can be replayed to
		 * rebuild an entry.
		 */
		public Map<String,Object> getAttributes()
		{
			Map map= new HashMap();
			map.put("lock_key",lockKey);
			map.put("key",key);
			map.put("event",event);
			map.put("event_details",eventDetails);
			map.put("author",author);
			map.put("id",id);
			map.put("public_entry",new Boolean(publicEntry));
			return map;
		}

		public void setAttribute(String name,Object value)
		{
			if("lock_key".equals(name))
				lockKey= (String) value;
			else if("key".equals(name))
				key= (String) value;
			else if("event".equals(name))
				event= (String) value;
			else if("event_details".equals(name))
				eventDetails= (String) value;
			else if("author".equals(name))
				author= (String) value;
			else if("id".equals(name))
				id= (String) value;
			else if("public_entry".equals(name))
				publicEntry= ((Boolean) value).booleanValue();			
		}
		
		/**
		 * Copies every field except id and eventDetails, so the entry keeps its identity and its
		 * own details.
		 */
		public void sync(EventLog.Entry e)
		{
			this.lockKey= e.lockKey;
			this.key= e.key;
			this.event= e.event;
			this.author= e.author;
			this.publicEntry= e.publicEntry;
		}
		
		public String getKey()
		{
			return key;
		}
		
		public String getEvent()
		{
			return event;
		}
		
		public String getEventDetails()
		{
			return eventDetails;
		}

		public String getAuthor()
		{
			return author;
		}
		
		public String getUniqueId()
		{
			return id;
		}
		
		public void setEvent(String event)
		{
			this.event= event;
		}
		
		public void setEventDetails(String eventDetails)
		{
			this.eventDetails= eventDetails;
		}
				
		public void setPublicEntry(boolean flag)
		{
			this.publicEntry= flag;
		}
			
		public boolean isPublicEntry()
		{
			return publicEntry;
		}
		
		/**
		 * A null lock key matches only entries created without one; otherwise the strings must be
		 * equal.
		 */
		public boolean isDeleteable(String s)
		{
			if(s == null)
				return this.lockKey == null;
			else
				return s.equals(this.lockKey);
		}

		public boolean isEditable(String s)
		{
			return isDeleteable(s);
		}

		/**
		 * Private entries are visible only to the user whose name equals the author.
		 */
		public boolean isViewable()
		{
			if(!isPublicEntry())
			{
				return GUB.getGUB().getUserName().equals(author);
			}
			return true;
		}
		
		/**
		 * Equality depends only on the unique id.
		 */
		public boolean equals(Object o)
		{
			if(o == null)
				return(false);
			return id.equals(((Entry) o).getUniqueId());
		}

		/**
		 * Ordering: entries with a key come before those without, equal keys are ordered by unique
		 * id, and any non-Entry gives -1; for example, key "x" against a null key gives -1.
		 */
		public int compareTo(Object o)
		{
			if(o instanceof EventLog.Entry == false || o == null)
				return -1;
			EventLog.Entry e= (EventLog.Entry) o;
			// entries without a key sort after those that have one
			if(e.getKey() == null && this.getKey() != null)
				return -1;
			
			if(this.getKey() == null)
				return e.getKey() == null ? 0 : 1;
			
			if(this.getKey().equals(e.getKey()))
				return this.getUniqueId().compareTo(e.getUniqueId());
			
			return this.getKey().compareTo(e.getKey());
		}
	}	
}
