/*
 * Loads a comma-delimited game file into the running game through the GameController.
 * readFileIntoGame reads every row first and then walks them in order. A row whose first cell
 * names a section switches the current section, and each later row goes to that section's handler.
 * The handlers build factions, alliances, the board size, fleets with their ships, planets and
 * provinces. Rows are handled strictly in file order, so a row only sees objects created by rows
 * above it. ProcessedShip splits one ship cell into a count, a crippled flag, a race prefix and a
 * type.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.tp.PlanetPiece;
import gub.plugins.game.fne.tp.ProvincePiece;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceDefinition;

import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class GameReader {
	private GameController gc = null;

	public GameReader(GameController gc) {
		this.gc = gc;
	}

	/**
	 * Reads the named game file and creates the necessary game objects.
	 *
	 */
	public void readFileIntoGame(String gameName, String usingDir, boolean usingJar)
			throws LoadFailedException {
		DelimitedFile file = null;
		DelimitedLine line = null;
		String dataType = "";
		String commentToken = ";";

		int lineCount = 0;

		// Only reading the file is guarded here. A FileNotFoundException gets its own message, and
		// any other failure is printed and wrapped in LoadFailedException. Parse errors thrown
		// later by the row handlers are not caught and propagate out of this method.
		try {
			file = new DelimitedFile(Util.getFullPath(usingDir, gameName,
					usingJar), ",", false, usingJar);

			file.readFile();

			lineCount = file.getRowCount();

		} catch (FileNotFoundException e) {
			throw new LoadFailedException("The game file named " + gameName
					+ " was not found.");
		} catch (Throwable t) {
			t.printStackTrace();
			throw new LoadFailedException("Problem loading Game " + gameName, t);
		}

		// Header names are checked before the current section, so a header row switches sections
		// even inside another section. A data row before any header is only reported on stderr.
		for (int a = 0; a < lineCount; a++) {
			line = file.getRow(a);

			// Sets the data type based on the label.
			if (line.size() == 0) {
				// This is a blank line
			} else if (line.elementAt(0).startsWith(commentToken)) {
				// This line is a comment.
			} else if (line.elementAt(0).equals("Board")) {
				dataType = "Board";
			} else if (line.elementAt(0).equals("Alliances")) {
				dataType = "Alliances";
			} else if (line.elementAt(0).equals("Factions")) {
				processFactionHeader(line);
				dataType = "Factions";
			} else if (line.elementAt(0).equals("Fleets")) {
				dataType = "Fleets";
			} else if (line.elementAt(0).equals("Planets")) {
				dataType = "Planets";
			} else if (line.elementAt(0).equals("Provinces")) {
				dataType = "Provinces";
			} else if (dataType.equals("Board")) {
				processBoardLine(line);
			} else if (dataType.equals("Alliances")) {
				processAllianceLine(line);
			} else if (dataType.equals("Factions")) {
				processFactionLine(line);
			} else if (dataType.equals("Fleets")) {
				processFleetLine(line);
			} else if (dataType.equals("Planets")) {
				processPlanetLine(line);
			} else if (dataType.equals("Provinces")) {
				processProvinceLine(line);
			} else {
				System.err.println("I do not understand " + line
						+ " in the game " + gameName);
				System.err.println("Element 0 is /" + line.elementAt(0)
						+ "/");
			}
		} // End for loop.

	}

	// //////////////////////////////////////////////////////////////////////////
	// The following sections contain methods to process each type of line found
	// in a file.
	// //////////////////////////////////////////////////////////////////////////

	public void processAllianceLine(DelimitedLine line) {
		// Column 0 is parsed as an integer key and column 1 is passed as the alliance value. A
		// non-numeric key throws NumberFormatException out of the read loop.
		FNEGameBoard b = (FNEGameBoard) gc.getGameBoard();
		FNEGameBoardAttributes a = (FNEGameBoardAttributes) b
				.getBoardAttributeObject();
		a.setAlliance(Integer.parseInt(line.getElementAt(0)), line
				.getElementAt(1));
	}

	@SuppressWarnings("unused")
	public void processFactionHeader(DelimitedLine line) {
		// we do nothing with this right now...
	}

	/**
	 * Columns are read as follows: 0 is the name, 1 and 2 are the abbreviations, 4 is the shipyard
	 * and 5 the treasury. Columns 6–8 and 9–11 hold the background and foreground RGB values, and
	 * 12–14 hold an optional hex-owner RGB. Column 3 is not read. The finished faction is
	 * registered with the game plugin.
	 */
	public void processFactionLine(DelimitedLine line) {
		FactionInfo fi = new FactionInfo(line.elementAt(0));
		fi.setAbbr3(line.elementAt(1));
		fi.setAbbr1(line.elementAt(2));
		fi.setShipyard(BoardLocation.decode(line.elementAt(4)));
		fi.setTreasury(Float.parseFloat(line.elementAt(5)));
		fi.setBackColor(Integer.parseInt(line.elementAt(6)), Integer
				.parseInt(line.elementAt(7)), Integer
				.parseInt(line.elementAt(8)));
		fi.setForeColor(Integer.parseInt(line.elementAt(9)), Integer
				.parseInt(line.elementAt(10)), Integer
				.parseInt(line.elementAt(11)));
		// A row with more than 12 cells must contain all three of cells 12, 13 and 14.
		if (line.size() > 12)
			fi.setHexOwnerColor(Integer.parseInt(line.elementAt(12)), Integer
					.parseInt(line.elementAt(13)), Integer
					.parseInt(line.elementAt(14)));
		((FNEGamePlugin) this.gc.getGamePlugin()).addFaction(fi);
	}

	public void processBoardLine(DelimitedLine line) {
		FNEGameBoard b = (FNEGameBoard) gc.getGameBoard();

		final FNEGameBoardAttributes a = (FNEGameBoardAttributes) b
				.getBoardAttributeObject();

		// Columns 2 and 3 become the x and y of the size passed to setBoardSize; columns 0 and 1
		// are not read.
		final int x = Integer.parseInt(line.elementAt(2));
		final int y = Integer.parseInt(line.elementAt(3));

		BoardLocation bl = new BoardLocation();

		bl.x = x;
		bl.y = y;

		b.setBoardSize(bl, true);
	}

	public void processFleetLine(DelimitedLine line) {
		// Column 0 is the fleet's race, column 1 its hex and column 2 an optional fleet name.
		// Every cell from column 3 on is one ship entry, parsed by ProcessedShip.
		final BoardLocation hex = BoardLocation.decode(line.elementAt(1));

		String fleetID = "";
		GamePiece stackInto = null;

		// When a fleet name is given, a fleet piece is created first and ships are later stacked
		// into it by ID. Without one, fleetID stays empty and stackInto stays null, so the ships
		// are created unstacked.
		if ((line.elementAt(2) != null) && !line.elementAt(2).equals("")) {
			fleetID = ((FNEGamePlugin) gc.getGamePlugin()).createFleet(line
					.elementAt(0), line.elementAt(2), hex, true);
			System.out.println("STB:processFleetline:FleetID = " + fleetID);
			stackInto = ((FNEGamePlugin) gc.getGamePlugin())
					.getGameController().getGamePiece(fleetID);
		}

		for (int a = 3; a < line.size(); a++) {
			System.out.println("STB:processFleetline:processShip " + a);
			ProcessedShip bob = new ProcessedShip(line.elementAt(a));

			System.out
					.println("STB:processFleetline:processShip type is " + bob.getSitType());

			// A race prefix on the ship cell overrides the row's race. Either way, resolveRace
			// maps an abbreviation to a faction name when one matches.
			String shipRace = resolveRace(bob.getRaceAbbr().equals("") ? line
					.elementAt(0) : bob.getRaceAbbr());

			System.out.println("STB:processFleetline:processShip count is " + bob.getCount());

			// A PDU entry makes a single piece that holds the whole count. That piece is stacked
			// under terrain at the hex, not into the fleet.
			if (bob.getSitType().startsWith("PDU")) {
				GamePiece created = null;
				created = ((FNEGamePlugin) gc.getGamePlugin())
						.createShipPiece(shipRace, "PDU", hex, "", fleetID, "");

				UnitGamePiece craft = ((UnitGamePiece) created);
				craft.setNumberOfPDUs(bob.getCount());

				this.stackGamePieceWithTerrain(craft);

			} else {
				// An entry whose type reduces to an empty string creates nothing.
				if (bob.getSitType().trim().equals("")) {
					continue;
				}

				// Any other entry creates one piece per counted ship; a count of 3 makes three
				// pieces. Each creation is wrapped separately, so a failing piece is logged and
				// the remaining pieces still load.
				for (int i = 0; i < bob.getCount(); i++) {
					try {
						GamePiece created = null;
						created = ((FNEGamePlugin) gc.getGamePlugin())
								.createShipPiece(shipRace, bob.getSitType(), hex, "", fleetID, "");

						if (bob.isCrippled()) {
							((UnitGamePiece) created).setStatus("Crippled");
						} 
						else {
							((UnitGamePiece) created).setStatus("Normal");
						}
						((UnitGamePiece) created).refillFighters();

						System.out
								.println("STB:processFleetline:processShip created ID is "
										+ created.getID());
						
						if (stackInto != null) {
							stackInto.addPieceToStack(created.getID());
						}
					} catch (Exception e) {
						System.err.println("Failed to add piece from file " + shipRace + bob.getSitType());
					}
				}
			}
		}
	}

	/**
	 * Returns the faction base name of the given raceAbbr, or raceAbbr itself if no match can be found.
	 *
	 * @param raceAbbr
	 * @return faction base name of the given raceAbbr, or raceAbbr itself if no match can be found.
	 */
	protected String resolveRace(String raceAbbr) {
		FactionInfo fi = ((FNEGameBoardAttributes) ((FNEGameBoard) gc.getGameBoard())
				.getBoardAttributeObject()).resolveFaction(raceAbbr);
		return (fi != null ? fi.getName() : raceAbbr);
	}

	/**
	 * Place the given game piece under any stackable terrain pieces.
	 *
	 * If no stackable TP is found, the game piece is not placed in a stack.
	 *
	 * @param gamePiece
	 */
	 protected void stackGamePieceWithTerrain(GamePiece gamePiece) {

		 TerrainPiece stackPiece = null;

		 // search for PlanetPieces first, else we take first stackable TP found
		for (TerrainPiece tp : gc.getTerrainPiecesAt(gamePiece.getBoardLocation())) {
			if (tp.getAttributes().isStackPiece()) {
				if (tp instanceof PlanetPiece) {
					stackPiece = tp;
					break;
				} else if (stackPiece == null) {
					stackPiece = tp;
				}
			}
		}

		if (stackPiece == null)
			return;

		// Both sides are linked: the game piece records the terrain's ID, and the terrain's stack
		// lists the game piece's ID.
		gamePiece.setStackPiece(stackPiece.getId());
		stackPiece.getAttributes().addPieceToStack(gamePiece.getID());
	}

	public void processPlanetLine(DelimitedLine line) {
		String race = "", planetType = "";
		BoardLocation hex = null;
		int turnOfLastDevastation = 0;

		// Cells are read by position, so a short row leaves later fields at their defaults; a
		// two-cell row, for example, leaves hex null. Column 3 goes through Integer.decode, which
		// also accepts 0x, # and leading-zero octal forms.
		for (int i = 0; i < line.size(); i++) {
			switch (i) {
			case 0:
				race = line.elementAt(i);
				break;
			case 1:
				planetType = line.elementAt(i);
				break;
			case 2:
				hex = BoardLocation.decode(line.elementAt(i));
				break;
			case 3:
				turnOfLastDevastation = Integer.decode(line.elementAt(i))
						.intValue();
				break;
			}
		}

		// The planet type column names the terrain definition to use. An unknown type is reported,
		// and the row is skipped without adding anything.
		TerrainPieceDefinition pieceDef = gc.getGamePlugin().getTerrainPieceDef(planetType);
		if (pieceDef == null) {
			System.err.println("Cannot find the terrain piece " + planetType
					+ " in the terrain list.");
			return;
		}

		// The created piece is cast to PlanetPiece, so the type must name a definition that
		// produces planets.
		PlanetPiece pp = (PlanetPiece) pieceDef.createTerrainPiece(gc.getGamePlugin());

		pp.getAttributes().setBoardLocation(hex);
		pp.getAttributes().setPlanetType(planetType);
		pp.getAttributes().setOwningEmpire(race);
		pp.getAttributes().setAttribute("turnOfLastDevastation", Integer.valueOf(turnOfLastDevastation));

		gc.addTerrainToBoard(pp);
	}

	public void processProvinceLine(DelimitedLine line) {
		// Unlike the other handlers, this one needs gc to be an FNEGameBoardController, because it
		// calls addProvinceToFaction.
		final FNEGameBoardController fgbc = (FNEGameBoardController) gc;
		final FNEGamePlugin gamePlugin = (FNEGamePlugin) fgbc.getGamePlugin();
		final FNEGameBoardAttributes attrs = (FNEGameBoardAttributes) gc.getGameBoard().getBoardAttributeObject();
		final String owner = line.elementAt(0);

		// Column 0 is the owner, and every later cell is one hex of the new province. The owner is
		// stored as both the original and the current owner.
		final ProvincePiece pp = new ProvincePiece();
		for (int i = 1; i < line.size(); i++) {
			pp.addHex(BoardLocation.decode(line.elementAt(i)));
		}

		pp.getAttributes().setOriginalOwner(owner);
		pp.getAttributes().setCurrentOwner(owner);

		// Once the province is attached to its owner, the faction with that name is fetched from
		// the board attributes and synced through the plugin.
		fgbc.addProvinceToFaction(owner, pp);
		gamePlugin.syncFaction(attrs.getFaction(owner));
	}
	
	/**
	 * Parses one ship cell in three steps, each consuming part of the text. Leading digits with an
	 * optional x give the count, which defaults to 1. A parenthesised part marks the ship crippled
	 * and keeps only its contents. Text up to the last hyphen becomes the race prefix, and
	 * whatever remains is the type.
	 */
	class ProcessedShip {

		private String raceAbbr = "";

		public String getRaceAbbr() {
			return raceAbbr;
		}

		private int count = 1;
		public int getCount() {
			return count;
		}

		private String sitType = "";

		public String getSitType() {
			return sitType;
		}		

		private boolean crippled = false;
		public boolean isCrippled() {
			return crippled;
		}

		public ProcessedShip(String bob) {
			//Next, check to see if there is a prefix on the string.
			setFromString(bob.trim());
		}

		private void setFromString(String bob) {
			System.out.println("STBTMP:START:s=/" + bob + "/");

			// For example, "2x(AB-CD)" gives count 2 and leaves "(AB-CD)". The parentheses then
			// set crippled and leave "AB-CD". Finally the greedy "(.+)-" takes "AB" as the race
			// and leaves "CD" as the type. For "A-B-C" the race would be "A-B". Once parentheses
			// match, any text outside them is dropped.
			Pattern p0 = Pattern.compile("^([0-9]+)[xX]?");
			Matcher m = p0.matcher(bob);

			if (m.find()) {
				System.out.println("STBTMP:Match digit success.");
				this.count = Integer.parseInt(m.group(1));
				bob = bob.substring(m.end());
			}

			System.out.println("STBTMP:s=/" + bob + "/");

			Pattern p = Pattern.compile("\\((.*)\\)");
			m = p.matcher(bob);

			if (m.find()) {
				System.out.println("STBTMP:Match cripple success.");
				this.crippled = true;
				bob = m.group(1);
			}

			System.out.println("STBTMP:s=/" + bob + "/");

			Pattern p2 = Pattern.compile("(.+)-");
			m = p2.matcher(bob);

			if (m.find()) {
				System.out.println("STBTMP:Match race success.");
				this.raceAbbr = m.group(1);
				bob = bob.substring(m.end());
			}

			System.out.println("STBTMP:END:s=/" + bob + "/");

			sitType = bob;
		}
	}
}
