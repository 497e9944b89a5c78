/*
 * Swing dialog that edits a range alarm. init loads a form resource, looks up its named
 * components, fills both unit combo boxes with the game's pieces, adds a CriteriaPanel and
 * preloads everything from the alarm's current RangeAlarmCriteria. OK and Cancel both go through
 * actionPerformed to DlgUtils.invokeHandler. onok checks the input, then builds a new
 * RangeAlarmCriteria with a RangeTracker over the two chosen pieces, stores it and the repeating
 * flag in the alarm, and clears wasCancelled before disposing. Every component field is set only
 * in init, so onok depends on init having run first.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.board.rtracker.RangeTracker;
import gub.gp.GamePieceListInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class DlgRangeAlarm extends AlarmEditDlg implements ActionListener
{
	private JButton ok;
	private JButton cancel;
	private JCheckBox repeating;
	private JComboBox from;
	private JComboBox to;
	private JTextField message;
	private JPanel panel;

	private CriteriaPanel criteria;

	public DlgRangeAlarm(Frame owner,String title,Alarm alarm,AlarmController alarmController)
	{
		super(owner,title,alarm,alarmController);
	}

	public void actionPerformed(ActionEvent e) 
	{
		DlgUtils.invokeHandler(this, e);
	}

	public void onok()
	{
		try
		{
			// Both boxes hold GamePieceListInfo items placed by fillUnits; if a box is empty the
			// selection is null, and the resulting exception is caught below, printed, and the
			// dialog stays open.
			GamePieceListInfo fromUnit= (GamePieceListInfo) from.getSelectedItem();
			GamePieceListInfo toUnit= (GamePieceListInfo) to.getSelectedItem();

			// Tracking a piece against itself is refused; returning here keeps the dialog open and
			// leaves the alarm unchanged.
			if(fromUnit.getID().equals(toUnit.getID()))
			{
				JOptionPane.showMessageDialog(from,"The From and To Units must be different.");
				return;
			}
			if(message.getText() == null || message.getText().length() == 0)
			{
				JOptionPane.showMessageDialog(from,"You must specify a notification message.");
				return;
			}
			alarm.setMessage(message.getText());

			// -1 means no value, because RangeAlarmCriteria.setRange1/2 store null for any
			// negative number; if a field cannot be read as a number, the user is told and the
			// dialog stays open.
			int value1=-1;
			int value2=-1;

			short type= criteria.getCompareType();
			
			try
			{
				value1= criteria.getValueNumber1();
			}
			catch(Throwable t)
			{
				JOptionPane.showMessageDialog(from,"The range value must be a number.");
				return;
			}

			// The second value is read only for two-valued compare types, so for the others value2
			// stays -1 and is stored as null.
			if(criteria.isTwoValuedCriteria())
			{
				try
				{
					value2= criteria.getValueNumber2();
				}
				catch(Throwable t)
				{
					JOptionPane.showMessageDialog(from,"The range values must be numbers.");
					return;
				}
			}
			
			// build the criteria from the entered values and the selected units
			RangeAlarmCriteria alarmCriteria= new RangeAlarmCriteria(value1,value2,type);
			alarmCriteria.setRangeTracker(new RangeTracker(fromUnit.getID(),toUnit.getID()));
			alarm.setCriteria(alarmCriteria);
			alarm.setRepeating(repeating.isSelected());

			// wasCancelled is cleared only on this path, so closing through Cancel or the window
			// leaves it as it was.
			wasCancelled= false;
			dispose();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	public void oncancel()
	{
		dispose();
	}
	   
	// initialize the dialog's components
	protected void init(Alarm alarm)
	{
		try
		{
			System.out.println("DlgRangeAlarm::init");
			// If loading the form or any cast fails, the catch below prints the error and the
			// remaining fields stay null.
			JPanel p= FoamLoader.loadResource("forms/base/alarm/RangeAlarm.gui_xml");
			setContentPane(p);

			// get all of the components
			ok= (JButton) DialogResource.getComponentByName(p,"ok");
			cancel= (JButton) DialogResource.getComponentByName(p,"cancel");
			repeating= (JCheckBox) DialogResource.getComponentByName(p,"repeating");
			from= (JComboBox) DialogResource.getComponentByName(p,"from");
			to= (JComboBox) DialogResource.getComponentByName(p,"to");
			panel= (JPanel) DialogResource.getComponentByName(p,"panel");
			message= (JTextField) DialogResource.getComponentByName(p,"message");

			if(alarm.getMessage() != null)
				message.setText(alarm.getMessage());
			repeating.setSelected(alarm.isRepeating());
			fillUnits(from);
			fillUnits(to);

			panel.setLayout(new BorderLayout());
			criteria= new CriteriaPanel();
			panel.add(criteria,BorderLayout.CENTER);

			// set the values in the combo box and criteria panel if appropriate
			RangeAlarmCriteria rcrit= (RangeAlarmCriteria) alarm.getCriteria();
			if(rcrit != null)
			{
				criteria.setCompareType(rcrit.getCompareTpye()); 
				// A range stored as null reads back as -1, so the matching text field is left
				// blank rather than showing -1.
				if(rcrit.getRange1() >= 0)
					criteria.setValue1(""+rcrit.getRange1());
				if(rcrit.getRange2() >= 0)
					criteria.setValue2(""+rcrit.getRange2());

				if(rcrit.getRangeTracker() != null)
				{
					if(rcrit.getRangeTracker().getFrom() != null)
					{
						selectCurrent(from,rcrit.getRangeTracker().getFrom().getId());
					}
					if(rcrit.getRangeTracker().getTo() != null)
					{
						selectCurrent(to,rcrit.getRangeTracker().getTo().getId());
					}
				}
			}
			
			// Listeners are added only after all values are preloaded.
			ok.addActionListener(this);
			cancel.addActionListener(this);

			// pack the dialog and center it over its owner
			pack();       
			setLocationRelativeTo(getOwner());
			// Pressing Enter anywhere in the dialog activates OK.
			getRootPane().setDefaultButton(ok);
			DlgKeyHandler.addDefaultKeysHandler(this,ok,cancel);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	protected void fillUnits(JComboBox box)
	{
		// Each box gets its own model, so selecting in one does not change the other; both lists
		// come from getGamePieces(true).
		Vector pieces= GamePieceListInfo.createGamePieceListInfo(getAlarmController().getGameController().getGamePieces(true));
		box.setModel(new DefaultComboBoxModel(pieces));
	}

	protected void selectCurrent(JComboBox box,String id)
	{
		// With a null id or no matching item, the box keeps its existing selection, which for a
		// fresh DefaultComboBoxModel is its first item.
		if(id == null)
			return;
		for(int i= 0; i < box.getItemCount(); i++)
		{
			if(id.equals(((GamePieceListInfo)box.getItemAt(i)).getID()))
			{
				box.setSelectedIndex(i);
				return;
			}
		}
	}

	
}
