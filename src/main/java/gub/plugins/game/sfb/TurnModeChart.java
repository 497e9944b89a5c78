/*
 * The turn mode chart: for each turn mode letter, the number of hexes a unit must move straight
 * before turning, one value per speed from 1 up. turnmode.chart has one line per mode,
 * "mode=n,n,n,..."; blank lines and lines starting with '#' are skipped.
 */
package gub.plugins.game.sfb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

public class TurnModeChart implements Serializable {
	static final long serialVersionUID = -3859926232460185347L;

	private Hashtable modes = new Hashtable();

	/** Reads the chart from a file or class-path resource; a missing chart is printed and empty. */
	public static TurnModeChart loadChart(String path) {
		TurnModeChart chart = new TurnModeChart();
		try (BufferedReader r = SSD.openTable(path)) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				int eq = line.indexOf('=');
				if (eq <= 0) continue;
				String name = line.substring(0, eq).trim();
				chart.modes.put(name, new TurnMode(name, SSD.parseInts(line.substring(eq + 1), ", ")));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chart;
	}

	/** The mode of that name, or null. */
	public TurnMode getMode(String name) {
		if (name == null) return null;
		return (TurnMode) modes.get(name.trim());
	}

	public static class TurnMode implements Serializable {
		static final long serialVersionUID = 4417312402883402931L;
		private String name;
		private int[] mode;

		public TurnMode(String name, int[] mode) {
			this.name = name;
			this.mode = mode;
		}

		/** Hexes before a turn at speed i+1. */
		public int[] getMode() {
			return mode;
		}
	}
}
