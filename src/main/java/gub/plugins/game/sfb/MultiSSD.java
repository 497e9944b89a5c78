/*
 * Runs one query across a vector of SSD objects and merges the answers. Boolean queries return
 * true as soon as any SSD answers true. Box queries join each SSD's box array in vector order,
 * optionally sorting each SSD's boxes with the damage comparator before adding them. Small
 * iterator classes carry the query's int parameter, an optional string and the hit flag into an
 * anonymous execute that calls the matching SSD method. A null or empty vector gives false or an
 * empty array.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class MultiSSD {
	/**
	 * Holds the integer selector and hit flag that an anonymous execute passes to one SSD box
	 * query.
	 */
	abstract static class BoxIterator {
		protected int param;
		protected boolean canBeHit;
		public BoxIterator(int param, boolean canBeHit) {
			this.param = param;
			this.canBeHit = canBeHit;
		}
		public abstract SSD.Box[] execute(SSD ssd);
	}
	abstract static class BooleanIterator {
		protected int param;
		protected boolean canBeHit;
		public BooleanIterator(int param, boolean canBeHit) {
			this.param = param;
			this.canBeHit = canBeHit;
		}
		public abstract boolean execute(SSD ssd);
	}
	/**
	 * Stops at the first SSD that answers true, so later SSDs are not queried.
	 */
	protected static boolean iterateBooleanParams(Vector v, BooleanIterator bi) {
		if (v == null || v.size() == 0) return false;
		
		for (int ii = 0; ii < v.size(); ii++) {
			if (bi.execute((SSD)v.elementAt(ii))) {
				return true;
			}
		}
		
		return false;
	}
	protected static SSD.Box[] iterateBoxParams(Vector v, BoxIterator bi) {
		return iterateBoxParams(v, bi, false);
	}
	/**
	 * Never returns null. Null or empty results are skipped, and each non-empty result is copied
	 * after the earlier ones into a new array; for example, 2 boxes then 3 boxes give a 5-element
	 * array. Sorting applies to each SSD's boxes alone, not to the joined array, so a lightly
	 * damaged box from the first SSD still comes before any box from the second.
	 */
	protected static SSD.Box[] iterateBoxParams(Vector v, BoxIterator bi, boolean sortByDamage) {
		SSD.Box[] toReturn = new SSD.Box[0];
		if (v == null || v.size() == 0) return toReturn;
		
		for (int ii = 0; ii < v.size(); ii++) {
			SSD.Box[] boxes = bi.execute((SSD)v.elementAt(ii));
			if (boxes != null && boxes.length > 0) {
				if (sortByDamage) {
					SortUtil.bubbleSort(boxes, SSD.getDamageComparator());
				}
				
				SSD.Box[] bigTotal = new SSD.Box[toReturn.length + boxes.length];
				System.arraycopy(toReturn, 0, bigTotal, 0, toReturn.length);
				System.arraycopy(boxes, 0, bigTotal, toReturn.length, boxes.length);
				toReturn = bigTotal;
			}
		}
		
		return toReturn;
	}
	/**
	 * Adds a string argument for SSD queries that need one besides the integer selector.
	 */
	abstract static class StringBoxIterator extends BoxIterator {
		protected String value;
		public StringBoxIterator(int param, String value, boolean canBeHit) {
			super(param, canBeHit);
			this.value = value;
		}
	}
	/**
	 * Always passes false as the hit flag, and the designation query does not use it.
	 */
	public static SSD.Box[] findBoxByDesignation(Vector v, final int designator, final String desVal) {
		return iterateBoxParams(v, new StringBoxIterator(designator, desVal, false) {
			public SSD.Box[] execute(SSD ssd) {
				return ssd.findBoxByDesignation(param, value);
			}
		});
	}
	/**
	 * Defaults to canBeHit false and unsorted results.
	 */
	public static SSD.Box[] findBoxByKind(Vector v, final int kind) {
		return findBoxByKind(v, kind, false);
	}
	public static SSD.Box[] findBoxByKind(Vector v, final int kind, final boolean canBeHit) {
		return findBoxByKind(v, kind, canBeHit, false);
	}
	public static SSD.Box[] findBoxByKind(Vector v, final int kind, final boolean canBeHit, boolean sortedByDamage) {
		return iterateBoxParams(v, new BoxIterator(kind, canBeHit) {
			public SSD.Box[] execute(SSD ssd) {
				return ssd.findBoxByKind(param, canBeHit);
			}
		}, sortedByDamage);
	}
	public static boolean isKindAvailable(Vector v, final int kind, final boolean canBeHit) {
		return iterateBooleanParams(v, new BooleanIterator(kind, canBeHit) {
			public boolean execute(SSD ssd) {
				return ssd.isKindAvailable(param, canBeHit);
			}
		});
	}
	/**
	 * Defaults canBeHit to true, unlike the findBoxByKind shortcut, which defaults it to false.
	 */
	public static boolean isBoxTypeAvailable(Vector v, final int type) {
		return isBoxTypeAvailable(v, type, true);
	}
	public static boolean isBoxTypeAvailable(Vector v, final int type, final boolean canBeHit) {
		return iterateBooleanParams(v, new BooleanIterator(type, canBeHit) {
			public boolean execute(SSD ssd) {
				return ssd.isBoxTypeAvailable(param, canBeHit);
			}
		});
	}
	public static SSD.Box[] findBoxByType(Vector v,final int type, final boolean canBeHit) {
		return findBoxByType(v, type, canBeHit, false);
	}
	
	public static SSD.Box[] findBoxByType(Vector v,final int type, final boolean canBeHit, boolean sortedByDamage) {
		return iterateBoxParams(v, new BoxIterator(type, canBeHit) {
			public SSD.Box[] execute(SSD ssd) {
				return ssd.findBoxByType(param, canBeHit);
			}
		}, sortedByDamage);
	}
	public static SSD.Box[] findBoxByHit(Vector v, final int hitmode, final boolean canBeHit) {
		return findBoxByHit(v, hitmode, canBeHit, false);
	}
	
	public static SSD.Box[] findBoxByHit(Vector v, final int hitmode, final boolean canBeHit, boolean sortedByDamage) {
		return iterateBoxParams(v, new BoxIterator(hitmode, canBeHit) {
			public SSD.Box[] execute(SSD ssd) {
				return ssd.findBoxByHit(param, canBeHit);
			}
		}, sortedByDamage);
	}
	public static SSD.Box[] findBoxByHit(Vector v, final int hitmode, final String kind, final boolean canBeHit) {
		return findBoxByHit(v, hitmode, kind, canBeHit, false);
	}
	
	/**
	 * Passes the kind string as the iterator's value, which reaches the three-argument SSD
	 * findBoxByHit.
	 */
	public static SSD.Box[] findBoxByHit(Vector v, final int hitmode, final String kind, final boolean canBeHit, boolean sortedByDamage) {
		return iterateBoxParams(v, new StringBoxIterator(hitmode, kind, canBeHit) {
			public SSD.Box[] execute(SSD ssd) {
				return ssd.findBoxByHit(param, value, canBeHit);
			}
		}, sortedByDamage);
	}
}
