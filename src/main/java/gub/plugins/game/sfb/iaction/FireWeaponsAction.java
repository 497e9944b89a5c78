/*
 * Collects weapon-fire orders for each piece through a WeaponsFirePanel, turns them into a text
 * order, and applies them to the ships' system boxes. save takes the panel's map of piece ID to a
 * list of WeaponsFire into weaponFire and writes one detail line per weapon. It also groups
 * weapons that share mode, type and target into SummaryInfoCount entries, giving one summary line
 * per piece with its total phaser capacitor use. execute walks the same map, stamps each matching
 * system box with the current turn and impulse, and applies ADD, phaser-capacitor or plasma
 * effects.
 */
package gub.plugins.game.sfb.iaction;

import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.WeaponsFire;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.ui.WeaponsFirePanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class FireWeaponsAction extends ImpulseAction
{
	private static final long serialVersionUID = -9179944804206457895L;

	/**
	 * Keys are piece IDs and values are ArrayLists of WeaponsFire. It is set only by save and
	 * stays null until then; getUI hands this last saved map, possibly null, to the panel.
	 */
	HashMap weaponFire;
	
	public FireWeaponsAction()
	{
		super();
	}
	
	public JComponent getUI(SFBGameBoardController controller)
	{
		return new WeaponsFirePanel((SFBPlugin) controller.getGamePlugin(), weaponFire);
	}
	
	public boolean validate(SFBGameBoardController controller, JComponent ui)
	{
		WeaponsFirePanel panel = (WeaponsFirePanel) ui;
		// Stopping an active cell edit commits the value being typed into the model, so the target
		// check below sees it.
		if (panel.getTable().isEditing())
		{
			panel.getTable().getCellEditor().stopCellEditing();
		}
		if (panel.getTable().getWeaponsFireModel().hasFiringButNoTarget())
		{
			JOptionPane.showMessageDialog(ui, "There is one or more weapons selected to fire but no target specified", "User Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * One summary group per piece. count and phaserCap accumulate across weapons, while equality
	 * uses only mode, weaponType and target, so List.indexOf in save finds the existing group.
	 */
	static class SummaryInfoCount
	{
		private int count;
		private double phaserCap;
		private String mode;
		private String weaponType;
		private GamePiece target;
		
		public void incrementCount()
		{
			setCount(getCount() + 1);
		}
		
		public int getCount()
		{
			return count;
		}
		
		public void setCount(int count)
		{
			this.count = count;
		}
		
		public String getMode()
		{
			return mode;
		}
		
		public void setMode(String mode)
		{
			this.mode = mode;
		}
		
		public String getWeaponType()
		{
			return weaponType;
		}
		
		public void setWeaponType(String weaponType)
		{
			this.weaponType = weaponType;
		}
		
		public GamePiece getTarget()
		{
			return target;
		}
		
		public void setTarget(GamePiece target)
		{
			this.target = target;
		}
		
		/**
		 * Compares mode, weaponType and target, with two nulls counting as equal and one null
		 * against a value counting as different.
		 */
		public boolean equals(Object object)
		{
			if (! (object instanceof SummaryInfoCount))
				return false;
			if (object == null)
				return false;
			SummaryInfoCount sic = (SummaryInfoCount) object;
			if (sic.mode == null && this.mode != null
				||
				sic.mode != null && this.mode == null)
			{
				return false;
			}
			if (sic.mode != null && ! sic.mode.equals(mode))
				return false;
			if (sic.weaponType == null && this.weaponType != null
				||
				sic.weaponType != null && this.weaponType == null)
			{
				return false;
			}
			if (sic.weaponType != null && ! sic.weaponType.equals(weaponType))
				return false;
			if (sic.target == null && this.target != null
				||
				sic.target != null && this.target == null)
			{
				return false;
			}
			if (sic.target != null && ! sic.target.equals(target))
				return false;
			return true;
		}
		
		/**
		 * For example, count 3, weaponType "X" and a target labelled "B" give "3 Xs at B". The "s"
		 * is added only when count exceeds 1.
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(count);
			sb.append(" ");
			sb.append(weaponType);
			if (count > 1)
				sb.append("s");
			sb.append(" at ");
			sb.append(target.getLabel());
			return sb.toString();
		}

		public double getPhaserCap()
		{
			return phaserCap;
		}

		public void setPhaserCap(double phaserCap)
		{
			this.phaserCap = phaserCap;
		}
		
		public void addPhaserCap(double c)
		{
			this.phaserCap += c;
		}
	}
	
	public TextOrder save(SFBGameBoardController controller, JComponent panel, boolean simFlag)
	{
		// Each save replaces weaponFire with the panel's current map. IDs whose piece cannot be
		// found are skipped in the text but stay in the map.
		weaponFire = ((WeaponsFirePanel) panel).getTable().getWeaponsFireModel().getWeaponsFire();
		Iterator i = weaponFire.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		Map summaryInfoMap = new HashMap();
		
		while (i.hasNext())
		{
			String gpid = (String) i.next();
			ArrayList list = (ArrayList) weaponFire.get(gpid);
			GamePiece gp = controller.getGamePiece(gpid);
			List summaryInfoList = new ArrayList();
			
			if (gp == null)
			{
				continue;
			}
			// Keyed by GamePiece in a HashMap, so the summary lines follow hash order rather than
			// table order.
			summaryInfoMap.put(gp, summaryInfoList);
			
			for (int j = 0; j < list.size(); j++)
			{
				WeaponsFire wf = (WeaponsFire) list.get(j);
				sb.append(gp.getLabel());
				sb.append(" fires ");
				sb.append(wf.getOrder(gp, controller, simFlag));
				
				WeaponsFire.SummaryInfo summaryInfo = wf.getSummaryInfo(gp, controller, simFlag);
				
				SummaryInfoCount sic = new SummaryInfoCount();
				sic.setMode(summaryInfo.getMode());
				sic.setTarget(summaryInfo.getTarget());
				sic.setWeaponType(summaryInfo.getWeaponType());
				
				// Reuses an equal group when one exists, so repeated identical shots only raise
				// its count.
				int indx = summaryInfoList.indexOf(sic);
				if (indx < 0)
				{
					summaryInfoList.add(sic);
				}
				else
				{
					sic = (SummaryInfoCount) summaryInfoList.get(indx);
				}
				sic.incrementCount();
				
				// The capacitor cost comes from the box definition of the firedAs type, and stays
				// 0.0 when there is no definition.
				double currentPhaserCapUse = 0.0;
				SSD.BoxDefinition bd1 = SSD.getBoxDefinition(wf.getFiredAs());
				if (bd1 != null)
					currentPhaserCapUse = bd1.getPhaserCapacitorUsage();
				
				// A weapon fired as 134 in "ADD" mode adds no capacitor cost.
				if 
				(
					wf.getFiredAs() == 134
					&&
					sic.getMode() != null
					&& 
					sic.getMode().equals("ADD")
				)
				{
					currentPhaserCapUse = 0.0;
				}
				
				// Pulse modes multiply the cost by their leading number. For example, "3 Pulse"
				// with a per-shot cost of 1.0 adds 3.0; the number is parsed up to the first
				// space.
				if (sic.getMode() != null && sic.getMode().endsWith(" Pulse"))
				{
					currentPhaserCapUse *= Integer.valueOf(sic.getMode().substring(0, sic.getMode().indexOf(' '))).intValue();
				}
				
				sic.addPhaserCap(currentPhaserCapUse);
				
				sb.append("\n");
			}
		}
		
		Iterator j = summaryInfoMap.keySet().iterator();
		StringBuilder sb2 = new StringBuilder();
		while (j.hasNext())
		{
			GamePiece gp = (GamePiece) j.next();
			List list = (List) summaryInfoMap.get(gp);
			
			boolean isFirst = true;
			double totalPhaserCapUse = 0.0;
			sb2.append(gp.getLabel());
			sb2.append(" fires ");
			
			for (Iterator i2 = list.iterator(); i2.hasNext();)
			{
				SummaryInfoCount sic = (SummaryInfoCount) i2.next();
				if (! isFirst)
				{
					sb2.append(", ");
				}
				else
				{
					isFirst = false;
				}
				sb2.append(sic.toString());
				totalPhaserCapUse += sic.getPhaserCap();
			}
			
			// The capacitor note is added only when some cost was counted.
			if (totalPhaserCapUse > 0.0)
			{
				sb2.append(" - Phaser Cap Used = " + totalPhaserCapUse);
			}
			sb2.append("\n");
		}
		// The grouped lines are the summary and the per-weapon lines are the details.
		return new TextOrder(sb2.toString(), sb.toString());
	}
	
	public void execute(SFBGameBoardController controller)
	{
		if (weaponFire == null)
		{
			return;
		}
		Iterator i = weaponFire.keySet().iterator();
		// Read once, so every box fired by this order gets the same turn and impulse stamp.
		SFBGameBoardAttributes.TurnImpulse turnImpulse = ((SFBPlugin) controller.getGamePlugin()).getCurrentTurnImpulse(); 
		
		System.out.println("turn.impulse = " + turnImpulse.turn + "." + turnImpulse.impulse);
		while (i.hasNext())
		{
			String gpid = (String) i.next();
			SFBMovingGamePiece gp = (SFBMovingGamePiece) controller.getGamePiece(gpid);
			if (gp == null)
				continue;
			SystemBoxStatus statuses[] = gp.getSystemBoxStatus();
			ArrayList list = (ArrayList) weaponFire.get(gpid);
			for (int j = 0; j < list.size(); j++)
			{
				WeaponsFire wf = (WeaponsFire) list.get(j);
				// Every status equal to the fired box is updated, not only the first match.
				for (int k = 0; k < statuses.length; k++)
				{
					if (statuses[k].equals(wf.getBox()))
					{
						statuses[k].setLastUsedTurn(turnImpulse.turn);
						statuses[k].setLastUsedImpulse(turnImpulse.impulse);
						statuses[k].setLastUsedMode(wf.getMode());
						statuses[k].setUsedAs(wf.getFiredAs());
						statuses[k].incrementUse();
						System.out.println("fired weapon " + statuses[k].getLabel());
						
						boolean fireAdd = false;
						
						// The ADD path is taken for kind 67 always, for kind 134 only in "ADD"
						// mode, or for any kind SSD.isADDBox accepts. continue then skips the
						// phaser and plasma handling for this status but keeps scanning the
						// others.
						if (statuses[k].getKind() == 67)
						{
							fireAdd = true;
						}
						else if (statuses[k].getKind() == 134)
						{
							if (wf.getMode() != null && wf.getMode().equals("ADD"))
							{
								fireAdd = true;
							}
						}
						else if (SSD.isADDBox(statuses[k].getKind()))
						{
							fireAdd = true;
						}
						
						if (fireAdd)
						{
							gp.fireAdd(statuses[k].getX(), statuses[k].getY(), statuses[k].getDesignation());
							continue;
						}
						
						if (SSD.isPhaserBox(statuses[k].getKind()))
						{
							double currentPhaserCapUse = 0.0;
							SSD.BoxDefinition bd1 = SSD.getBoxDefinition(wf.getFiredAs());
							if (bd1 != null)
								currentPhaserCapUse = bd1.getPhaserCapacitorUsage();
							// Same pulse multiplication as in save. ADD-mode fire of kind 134
							// never reaches here because it already left through continue.
							if (wf.getMode() != null && wf.getMode().endsWith(" Pulse"))
							{
								currentPhaserCapUse *= Integer.valueOf(wf.getMode().substring(0, wf.getMode().indexOf(' '))).intValue();
							}
							gp.markPhaserCapacitorUse(currentPhaserCapUse);
						}
						else if 
						(
							SSD.isPlasmaBox(statuses[k].getKind())
							||
							SSD.isPlasmaRackBox(statuses[k].getKind())
						)
						{
							gp.boltPlasma(statuses[k].getX(), statuses[k].getY(), statuses[k].getDesignation());
						}
					}
				}
			}
			// Listeners are notified once per piece, after all of its boxes are updated.
			gp.fireSystemBoxStatusChange();
		}
	}
}
