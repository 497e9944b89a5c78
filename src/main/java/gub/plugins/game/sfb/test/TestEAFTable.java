/*
 * Shows an EafTableModel for "test.eaf" in a JTable and adds four buttons whose listeners share
 * the model through static fields. Start Turn calls startTurn and Submit calls
 * setDuringTurn(true). Save serializes the model's Eaf with Java object serialization, hex-encodes
 * the bytes into the static str and prints it. Load decodes str back into bytes, reads an Eaf from
 * them and installs it in the model, so Load depends on an earlier Save in the same run. Both Save
 * and Load catch any Throwable and print its stack trace.
 */
package gub.plugins.game.sfb.test;

import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.EafTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.util.HexUtil;
import pd.pfranz.util.StreamUtil;

public class TestEAFTable
{
	public static JFrame w = new JFrame();
	public static EafTableModel eafModel;
	public static JTable eaf;
	public static JScrollPane scroller;
	public static JButton button = new JButton("Start Turn");
	public static JButton submit = new JButton("Submit EAF");
	public static JButton save = new JButton("Save");
	public static JButton load = new JButton("Load");
	
	/**
	 * Holds the hex text of the last successful Save and is null until one happens; Load reads it
	 * back.
	 */
	public static String str;

	public static void main(String args[])
	{
		JPanel p = new JPanel();
		JPanel q = new JPanel();
		
		eafModel = new EafTableModel("test.eaf", ".", false);
		eaf = new JTable(eafModel);
		scroller = new JScrollPane(eaf);
		
		p.setLayout(new BorderLayout());
		
		button.addActionListener(new StartTurn());
		p.add(button, BorderLayout.WEST);

		submit.addActionListener(new Submit());
		p.add(submit, BorderLayout.EAST);
		p.add(q, BorderLayout.CENTER);

		save.addActionListener(new Save());
		q.add(save, BorderLayout.WEST);
		
		load.addActionListener(new Load());
		q.add(load, BorderLayout.EAST);
		
		eaf.setLocation(10, 10);

		w.setSize(100,200);
		w.getContentPane().setLayout(new BorderLayout());
		w.getContentPane().add(scroller, BorderLayout.NORTH);
		w.getContentPane().add(p, BorderLayout.SOUTH);
		w.show();
		
	}
	public static class StartTurn implements ActionListener
	{
		public void	actionPerformed(ActionEvent e) 
		{
			eafModel.startTurn();
		}
	}
	public static class Submit implements ActionListener
	{
		public void	actionPerformed(ActionEvent e) 
		{
			eafModel.setDuringTurn(true);
		}
	}

	public static class Save implements ActionListener
	{
		public void	actionPerformed(ActionEvent e) 
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				// The Eaf from getEaf must be Serializable, or writeObject throws and the catch
				// reports the error.
				oos.writeObject(eafModel.getEaf());
				oos.flush();
				oos.close();
				// Each byte becomes hex text, so the string Load gets back can be turned into the
				// same bytes.
				str = HexUtil.convertByteArrayToHexString(baos.toByteArray());
				System.out.println("str = <" + str + ">");
			}
			catch(Throwable ee) { ee.printStackTrace(); }
		}
	}

	public static class Load implements ActionListener
	{
		public void	actionPerformed(ActionEvent e) 
		{
			try
			{
				byte b[] = HexUtil.convertHexStringToByteArray(str);
				// The object read back must be an Eaf, or the cast fails; any failure before
				// setEaf leaves the model unchanged.
				Eaf eaf = (Eaf)StreamUtil.createObjInpStream(new ByteArrayInputStream(b)).readObject();
				eafModel.setEaf(eaf);
			}
			catch(Throwable ee) { ee.printStackTrace(); }
		}
	}

}
