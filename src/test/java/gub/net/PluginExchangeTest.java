package gub.net;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.TestClient;
import gub.ChatPanel;
import gub.GUB;
import gub.GameBoardController;
import gub.GamePanel;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.net.server.Room;
import gub.net.server.ircgame.IrcGameServer;
import gub.net.server.result.LoginResult;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.sfb.DACAllocator;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb_tourn.SFBTournPlugin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs two online players share, between two games of one plugin in one room on the IRC
 * stand-in. One JVM holds one GUB, so the two players take turns as its user: what one player's
 * plugin sends goes through the room, and the messages the room delivers to the other player are
 * handed to that player's game panel as the program's room listener (ChatPanel.objectRecieved)
 * does.
 */
public class PluginExchangeTest {
	static StandIn irc;
	static StandIn web;

	/** One player: a client logged in to the room and the game frame joined to it. */
	static class Side {
		final String user;
		NetClient net;
		GameBoardController gc;
		GamePanel panel;
		final List<String> text = new CopyOnWriteArrayList<>();

		Side(String user) {
			this.user = user;
		}

		@SuppressWarnings("unchecked")
		<T extends GamePlugin> T plugin() {
			return (T) gc.getGamePlugin();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		irc = new StandIn("IrcServer", "0", "stubs/servers/accounts.txt");
		// registration, rankings and dice online go to the web services, as a run's hosts file sends them
		web = new StandIn("WebServices", "0", "0", Files.createTempDirectory("web").toString(), "stubs/servers/accounts.txt");
		web.reachWebHosts();
		onEdt(() -> {
			TestClient.startOffline();
			return null;
		});
		Thread watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				// Closes the modal dialogs (warnings, confirmations) that the jobs raise.
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof GamePiecePromptDlg && w.isShowing()) {
							// a new unit's prompt is answered with OK
							for (AbstractButton b : find(w, AbstractButton.class))
								if ("OK".equals(b.getText())) b.doClick();
						} else if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
							System.err.println("closed modal " + ((JDialog) w).getTitle());
							w.dispose();
						}
				});
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	static Side[] sides;

	@AfterEach
	void logOut() throws InterruptedException {
		for (Side s : sides)
			s.net.server.logout();
		// the stand-in frees the nicks when it sees the connections close
		Thread.sleep(300);
	}

	@AfterAll
	static void stop() {
		irc.close();
		web.close();
		GUB.setMode(GUB.MODE_OFFLINE);
	}

	/** Lets the event thread run what the last steps queued on it. */
	static void flush() throws Exception {
		for (int i = 0; i < 6; i++) {
			onEdt(() -> null);
			Thread.sleep(30);
		}
	}

	/** This JVM's GUB acts as the given player. */
	static void as(String user) throws Exception {
		Field f = GUB.class.getDeclaredField("userName");
		f.setAccessible(true);
		f.set(GUB.getGUB(), user);
	}

	/** Both players log in, enter the room and open a game of the plugin joined to it. */
	static Side[] join(String pluginId, String room) throws Exception {
		GUB.setMode(GUB.MODE_ONLINE);
		sides = new Side[] { new Side("alice"), new Side("bob") };
		for (Side s : sides) {
			as(s.user);
			s.net = new NetClient(new IrcGameServer(new ServerConfiguration("irc", "Local", "127.0.0.1:" + irc.port(0))), s.user, s.user + "-pw");
			assertTrue(s.net.<LoginResult>await(LoginResult.class).isSuccessful());
			Room r = s.net.enter(room);
			onEdt(() -> {
				for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray())
					if (pluginId.equals(def.getId())) {
						s.panel = GUB.getGUB().getUI().startGame(def.createPlugin(), room, false).getGamePanel();
						s.gc = (GameBoardController) s.panel.getGameController();
					}
				s.panel.setRoom(r);
				s.panel.setChannelName("#" + room);
				s.gc.getGameBoard().setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE);
				s.panel.addTextListener(new ChatPanel.TextListener() {
					public void appendNetworkText(ChatPanel.TextEvent te) {
						s.text.add(te.getMessage());
					}

					public void appendLocalText(ChatPanel.TextEvent te) {
						s.text.add(te.getMessage());
					}
				});
				return null;
			});
		}
		return sides;
	}

	/**
	 * The sender's queued sends go out; then, as the receiving player, every message the room
	 * delivers to that player is handed to the player's game panel.
	 */
	static void relay(Side to) throws Exception {
		flush();
		as(to.user);
		List<GUBNetMessage> got = new ArrayList<>();
		long quietUntil = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < quietUntil) {
			Object e = to.net.events.poll(100, TimeUnit.MILLISECONDS);
			if (e instanceof GUBNetMessage) {
				got.add((GUBNetMessage) e);
				quietUntil = System.currentTimeMillis() + 700;
			}
		}
		assertFalse(got.isEmpty(), "nothing reached " + to.user);
		for (GUBNetMessage m : got)
			to.panel.objectRecieved(m);
		flush();
	}

	/** Adds a unit of the named kind, as the side's player, and lets the other board see it. */
	static GamePiece add(Side s, String name, int x, Side other) throws Exception {
		as(s.user);
		GamePiece p = onEdt(() -> {
			GamePiece gp = s.plugin().getGamePieceDef(name).createGamePiece();
			gp.setBoardLocation(x, 5);
			s.gc.addPieceToBoard(gp);
			return gp;
		});
		relay(other);
		assertNotNull(other.gc.getGamePiece(p.getID()));
		return p;
	}

	/** A showing dialog of the class other than the ones given. */
	static Window dialog(String cls, Window... not) throws Exception {
		Window found = onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getSimpleName().equals(cls) && !java.util.Arrays.asList(not).contains(w)) return w;
			return null;
		});
		assertNotNull(found, cls);
		return found;
	}

	/** As the player, types the orders, if any, into the window and presses its button. */
	static void answer(Side who, Container dlg, String orders, String button) throws Exception {
		as(who.user);
		onEdt(() -> {
			if (orders != null) find(dlg, JTextComponent.class).get(0).setText(orders);
			for (AbstractButton b : find(dlg, AbstractButton.class))
				if (button.equals(b.getText())) {
					b.doClick();
					return null;
				}
			fail("no " + button);
			return null;
		});
	}

	/** Both players put a ship on the board and Alice opens a round by the call: her decision window and Bob's. */
	static Window[] openRound(String pluginId, String room, String ship, String other, Consumer<GamePlugin> call, String dlg) throws Exception {
		Side[] s = join(pluginId, room);
		add(s[0], ship, 5, s[1]);
		add(s[1], other, 8, s[0]);
		as(s[0].user);
		onEdt(() -> { call.accept(s[0].plugin()); return null; });
		Window aliceDlg = dialog(dlg);
		relay(s[1]);
		return new Window[] { aliceDlg, dialog(dlg, aliceDlg) };
	}

	static <T> List<T> find(Component c, Class<T> cls) {
		List<T> found = new ArrayList<>();
		if (cls.isInstance(c)) found.add(cls.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) found.addAll(find(k, cls));
		return found;
	}

	/**
	 * sfb simultaneous fire: Alice's call opens Bob's round; her announced orders reach him, and
	 * once he answers both show every player's orders and close the round.
	 */
	@Test
	void sfbSimultaneousFire() throws Exception {
		Window[] dlg = openRound(SFBPlugin.PLUGIN_ID, "sfb_Fire", "Klingon D7", "Federation CA", p -> ((SFBPlugin) p).simultaneousDecision(true), "FireDecisionDlg");
		answer(sides[0], dlg[0], "Disruptors at CA", "Announce");
		relay(sides[1]);
		answer(sides[1], dlg[1], null, "Do Nothing");
		relay(sides[0]);
		for (Side p : sides) {
			assertTrue(p.text.contains("End Of Orders."), p.user + " " + p.text);
			assertTrue(p.text.contains("Disruptors at CA\n"), p.user + " " + p.text);
			assertTrue(p.text.contains("bob orders are:"), p.user + " " + p.text);
		}
	}

	/** sfb fire round cancelled: Alice's Cancel closes Bob's decision window and tells him who cancelled. */
	@Test
	void sfbCancelledFireRound() throws Exception {
		Window[] dlg = openRound(SFBPlugin.PLUGIN_ID, "sfb_Cancel", "Klingon D7", "Federation CA", p -> ((SFBPlugin) p).simultaneousDecision(true), "FireDecisionDlg");
		answer(sides[0], dlg[0], null, "Cancel");
		relay(sides[1]);
		assertFalse(onEdt(dlg[1]::isShowing));
		assertTrue(sides[1].text.contains("alice cancelled simulataneous decision window.\n"), sides[1].text.toString());
	}

	/** sfb activity decision: Alice's call opens Bob's round; when both pass, both announce that nobody acts. */
	@Test
	void sfbActivityDecision() throws Exception {
		Window[] dlg = openRound(SFBPlugin.PLUGIN_ID, "sfb_Activity", "Klingon D7", "Federation CA", p -> ((SFBPlugin) p).activityDecision(true), "ActivityDecisionLongDlg");
		answer(sides[0], dlg[0], null, "No Activity");
		relay(sides[1]);
		assertFalse(sides[1].text.contains("No activity was chosen by any player"));
		answer(sides[1], dlg[1], null, "No Activity");
		relay(sides[0]);
		for (Side p : sides)
			assertTrue(p.text.contains("No activity was chosen by any player"), p.user + " " + p.text);
	}

	/** sfb ship added with the unit selector's Add and its prompt: it reaches Bob, and Alice's server reports no error for it. */
	@Test
	void sfbShipAddedWithPrompt() throws Exception {
		Side[] s = join(SFBPlugin.PLUGIN_ID, "sfb_Add");
		as(s[0].user);
		onEdt(() -> {
			s[0].plugin().selectPiece(null);
			Container d = (Container) s[0].plugin().getSelectorDlg();
			for (javax.swing.JList<?> l : find(d, javax.swing.JList.class))
				for (int i = 0; i < l.getModel().getSize(); i++)
					if (String.valueOf(l.getModel().getElementAt(i)).contains("CA")) l.setSelectedIndex(i);
			for (AbstractButton b : find(d, AbstractButton.class))
				if ("Add".equals(b.getText())) b.doClick();
			d.setVisible(false);
			return null;
		});
		relay(s[1]);
		assertEquals(1, s[1].gc.getGamePieces(true).size());
		assertFalse(s[0].net.events.toString().contains("No such object"), s[0].net.events.toString());
	}

	/** sfb start-of-turn reveal: Alice's hidden EW status and plotted speed reach Bob's copy of her ship once she reveals them. */
	@Test
	void sfbStartOfTurnReveal() throws Exception {
		Side[] s = join(SFBPlugin.PLUGIN_ID, "sfb_Reveal");
		Side alice = s[0], bob = s[1];
		SFBShipGamePiece d7 = (SFBShipGamePiece) add(alice, "Klingon D7", 5, bob);
		SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) d7.getAttributeObject();
		as(alice.user);
		onEdt(() -> { attr.setEWStatus("2/1"); attr.hideEWStatus(); attr.setSpeedPlot("1-32=12"); return null; });
		relay(bob);
		SFBShipGamePiece copy = (SFBShipGamePiece) bob.gc.getGamePiece(d7.getID());
		assertTrue(copy.getAttributeObject().isHiddenAttribute("ew_status"));
		as(alice.user);
		onEdt(() -> { alice.<SFBPlugin>plugin().revealEW(); alice.<SFBPlugin>plugin().revealInitialSpeed(); return null; });
		relay(bob);
		assertFalse(copy.getAttributeObject().isHiddenAttribute("ew_status"));
		assertEquals("2/1", copy.getEWStatus());
		assertEquals(12, copy.getActualSpeed());
		assertTrue(bob.text.contains(copy.getLabel() + " EW Status is 2/1"), bob.text.toString());
	}

	static int destroyed(SSD ssd) {
		int n = 0;
		for (SSD.Box b : ssd.getBoxes())
			for (int i = 0; i < b.getMaxNumOfBoxes(); i++) if (b.getState(i) == SSD.SSDBox_Destroyed) n++;
		return n;
	}

	/** sfb damage: the boxes Bob's allocation destroys on his ship are destroyed on Alice's copy too, and so is their undo. */
	@Test
	void sfbDamageReachesTheOtherSide() throws Exception {
		Side[] s = join(SFBPlugin.PLUGIN_ID, "sfb_Damage");
		Side alice = s[0], bob = s[1];
		SFBShipGamePiece ca = (SFBShipGamePiece) add(bob, "Federation CA", 8, alice);
		SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes) ca.getAttributeObject();
		SFBPlugin plugin = bob.plugin();
		as(bob.user);
		// as the SSD window's Allocate Damage does
		onEdt(() -> {
			plugin.allocateDamage(new DACAllocator(plugin.getDACFilePath("ship_dac.table"), ca.getSSD(), "CA"), attr, 4, false);
			attr.firePieceChangeEvent("SSD");
			return null;
		});
		relay(alice);
		SSD copy = ((SFBShipGamePiece) alice.gc.getGamePiece(ca.getID())).getSSD();
		assertTrue(destroyed(ca.getSSD()) > 0);
		assertEquals(destroyed(ca.getSSD()), destroyed(copy));
		as(bob.user);
		onEdt(() -> { ca.undoDamage(-1); return null; });
		relay(alice);
		assertEquals(0, destroyed(((SFBShipGamePiece) alice.gc.getGamePiece(ca.getID())).getSSD()));
	}

	/** fc simultaneous decision: as in sfb, Alice's call and orders reach Bob and the round closes on both once he answers. */
	@Test
	void fcSimultaneousDecision() throws Exception {
		Window[] dlg = openRound(FCPlugin.PLUGIN_ID, "fc_Simul", "Klingon D7 (Fleet)", "Federation CA (Fleet)", p -> ((FCPlugin) p).simultaneousDecision(true), "SimultaneousDecisionDlg");
		answer(sides[0], dlg[0], "Launch drones", "Announce");
		relay(sides[1]);
		answer(sides[1], dlg[1], null, "Do Nothing");
		relay(sides[0]);
		for (Side p : sides) {
			assertTrue(p.text.contains("End Of Orders."), p.user + " " + p.text);
			assertTrue(p.text.contains("Launch drones\n"), p.user + " " + p.text);
		}
	}

	/** Presses Start Game in the side's Select Ship tab, once both players are in the room, with the name and start position. */
	static void selectShip(Side side, String name, int position) throws Exception {
		Container panel = null;
		for (int i = 0; i < 100 && panel == null; i++) {
			Thread.sleep(100);
			panel = onEdt(() -> {
				for (Container c : find(side.panel, Container.class))
					if (c.getClass().getSimpleName().equals("SFBTournShipSelectionPanel"))
						for (AbstractButton b : find(c, AbstractButton.class))
							if ("Start Game".equals(b.getText()) && b.isEnabled()) return c;
				return null;
			});
		}
		Container p = panel;
		assertNotNull(p);
		as(side.user);
		onEdt(() -> { find(p, javax.swing.JComboBox.class).get(1).setSelectedIndex(position); return null; });
		answer(side, p, name, "Start Game");
	}

	/** Tournament ship selection: each side's ship goes on the board once both have selected, and each sees the other's choice. */
	@Test
	void tournamentSelectShip() throws Exception {
		Side[] s = join(SFBTournPlugin.PLUGIN_ID, "tourn_Select");
		Side alice = s[0], bob = s[1];
		selectShip(alice, "Kahless", 0);
		assertNull(onEdt(() -> alice.gc.getGameBoard().getCurrentGamePiece()));
		relay(bob);
		selectShip(bob, "Kirk", 1);
		GamePiece kirk = onEdt(() -> bob.gc.getGameBoard().getCurrentGamePiece());
		assertEquals("Kirk", kirk.getLabel());
		relay(alice);
		GamePiece kahless = onEdt(() -> alice.gc.getGameBoard().getCurrentGamePiece());
		assertEquals("Kahless", kahless.getLabel());
		assertNotNull(alice.gc.getGamePiece(kirk.getID()));
		assertTrue(alice.text.stream().anyMatch(t -> t.startsWith("bob has selected")), alice.text.toString());
		relay(bob);
		assertNotNull(bob.gc.getGamePiece(kahless.getID()));
		assertTrue(bob.text.stream().anyMatch(t -> t.startsWith("alice has selected")), bob.text.toString());
	}
}
