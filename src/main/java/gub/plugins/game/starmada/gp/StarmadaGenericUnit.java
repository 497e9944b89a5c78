/*
 * Contract for units whose counter image file name can be set and read.
 */
package gub.plugins.game.starmada.gp;

public interface StarmadaGenericUnit {
	void setCounterFile(String name);
	String getCounterFile();
}
