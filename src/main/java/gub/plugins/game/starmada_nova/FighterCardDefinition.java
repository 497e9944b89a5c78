/*
 * Reads one fighter card from the first line of a definition file and can write it back in the
 * same layout. The line is split in order: the name before the first colon, the race in
 * parentheses before the next comma, then slash-separated size, speed, attack and defense, then
 * optional semicolon-separated traits after a later comma. A line such as "Name : (Race),
 * 2/5/4+/3,HP;P" gives size 2, speed 5, attack 4, defense 3 and traits {HP, P}.
 */
package gub.plugins.game.starmada_nova;

import gub.Util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import pd.pfranz.util.ReaderUtil;

public class FighterCardDefinition {
	private String name;
	private String race;
	private int size;
	private int speed;
	private int attack;
	private int defense;
	private String[] traits;

	public FighterCardDefinition() {
		super();
	}

	/**
	 * Only the first line of the file is read. A missing or blank first line throws EOFException,
	 * and a broken layout throws InvalidParameterException.
	 */
	public static FighterCardDefinition loadDefinition(String path, String filename, boolean loadFromArchive) throws IOException {
		FighterCardDefinition def = new FighterCardDefinition();

		BufferedReader reader = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(path, filename, loadFromArchive), loadFromArchive));
		String line;
		try {
			line = reader.readLine();
		} finally {
			reader.close();
		}

		if (line == null) {
			throw new EOFException("The definition file is an empty file.");
		}
		line = line.trim();

		if (line.length() == 0) {
			throw new EOFException("The definition file is an empty file.");
		}
		// X : (Sonclan), 8 / 6 / 4 / 3+,HP;P;Gt;Ld;Ko;DW

		int p0 = line.indexOf(":");
		if (p0 < 0) {
			throw new InvalidParameterException("Missing the colon (i.e ':') from first line");
		}
		def.setName(line.substring(0, p0).trim());
		line = line.substring(p0 + 1).trim();

		p0 = line.indexOf(",");
		if (p0 < 0) {
			throw new InvalidParameterException("Missing the comma (i.e ',') separating the race from the from first line");
		}
		// Only the text between the parentheses in this comma-delimited part is kept as the race.
		// Text outside them, such as a leading word, is dropped.
		String sub = line.substring(0, p0).trim();
		int p1 = sub.indexOf("(");
		int p2 = sub.indexOf(")");
		if (p1 < 0) {
			throw new InvalidParameterException("Missing the starting parenthese starting the race name");
		}
		if (p2 < 0) {
			throw new InvalidParameterException("Missing the ending parenthese ending the race name");
		}
		// The opening parenthesis must come before the first closing one, so input like ")Race("
		// is rejected.
		if (p1 > p2) {
			throw new InvalidParameterException("Missing the starting/ending parenthese in wrong order the race name");
		}
		def.setRace(sub.substring(p1 + 1, p2).trim());
		line = line.substring(p0 + 1).trim();

		// The first comma after the race separates the stats from the traits. Without that comma,
		// traits stay null.
		p1 = line.indexOf(",");
		if (p1 >= 0) {
			StringTokenizer stk = new StringTokenizer(line.substring(p1 + 1).trim(), ";");
			List traits = new ArrayList();
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken().trim();
				traits.add(token);
			}
			def.setTraits((String[])traits.toArray(new String[0]));
		}

		// Stats are taken in order, and any that are missing stay 0. For example, "2/5" sets only
		// size and speed.
		StringTokenizer stk = new StringTokenizer((p1 >= 0 ? line.substring(0, p1) : line).trim(), "/");
		if (stk.hasMoreTokens()) def.setSize(Integer.valueOf(stk.nextToken().trim()));
		if (stk.hasMoreTokens()) def.setSpeed(Integer.valueOf(stk.nextToken().trim()));
		if (stk.hasMoreTokens()) {
			String token = stk.nextToken().trim();
			// The trailing "+" that toString writes after attack is removed before parsing, so
			// "4+" reads as 4.
			if (token.endsWith("+")) token = token.substring(0, token.length() - 1);
			def.setAttack(Integer.valueOf(token.trim()));
		}
		if (stk.hasMoreTokens()) def.setDefense(Integer.valueOf(stk.nextToken().trim()));

		return def;
	}

	@Override
	public String toString() {
		// Builds a line in the layout loadDefinition parses, including the "+" after attack. The
		// trait section is written only when traits is non-null.
		StringBuilder buf = new StringBuilder();

		buf.append(this.getName());
		buf.append(" : (");
		buf.append(this.getRace());
		buf.append("), ");
		buf.append(this.getSize());
		buf.append("/");
		buf.append(this.getSpeed());
		buf.append("/");
		buf.append(this.getAttack());
		buf.append("+/");
		buf.append(this.getDefense());
		if (this.getTraits() != null) {
			buf.append(",");
			String[] traits = this.getTraits();
			for (int i = 0; i < traits.length; i++) {
				if (i > 0) buf.append(";");
				buf.append(traits[i]);
			}
		}

		return buf.toString();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @return the speed
	 */
	public int getSpeed() {
		return speed;
	}

	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * @return the attack
	 */
	public int getAttack() {
		return attack;
	}

	/**
	 * @param attack
	 *            the attack to set
	 */
	public void setAttack(int attack) {
		this.attack = attack;
	}

	/**
	 * @return the defense
	 */
	public int getDefense() {
		return defense;
	}

	/**
	 * @param defense
	 *            the defense to set
	 */
	public void setDefense(int defense) {
		this.defense = defense;
	}

	/**
	 * @return the traits
	 */
	public String[] getTraits() {
		return traits;
	}

	/**
	 * @param traits
	 *            the traits to set
	 */
	public void setTraits(String[] traits) {
		this.traits = traits;
	}

	/**
	 * @return the race
	 */
	public String getRace() {
		return race;
	}

	/**
	 * @param race
	 *            the race to set
	 */
	public void setRace(String race) {
		this.race = race;
	}

}
