// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

/**
 * Hears that the path of a PathSelector was changed.
 */
public interface PathSelectorListener {
	public void pathSelectorUpdated(PathSelector source);
}
