/*
 * Shows an editable view of one SSD attribute of a game piece in a scroll pane, with Start Edit
 * and Stop Edit buttons above it. Button clicks arrive in actionPerformed, which switches the
 * component's mode and swaps which button is enabled. Stopping an edit that was started tells the
 * piece's listeners that the attribute changed. The panel holds the piece, the attribute name and
 * the component until nullify drops them, after which no other method may be called.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SSDPanel extends JPanel implements ActionListener
{
	static final String START = "START";
	static final String STOP = "STOP";
	
	JButton startBtn;
	JButton stopBtn;
	GamePiece gp;
	String attr;
	SSDComponent ssdComp;
	
	public SSDPanel(GamePiece gp, String attr)
	{
		this.gp=gp;
		this.attr=attr;
		init();
	}
	
	protected void init()
	{
		JPanel p = new JPanel(new BorderLayout());
		startBtn=new JButton("Start Edit");
		startBtn.setActionCommand(START);
		startBtn.addActionListener(this);
		
		stopBtn=new JButton("Stop Edit");
		stopBtn.setActionCommand(STOP);
		stopBtn.addActionListener(this);
		stopBtn.setEnabled(false);

		p.add(startBtn, BorderLayout.WEST);
		p.add(stopBtn, BorderLayout.EAST);
		
		
		// Uses "SFB" as the library id when the piece has no game plugin, so a library directory
		// is still looked up.
		String gameId="SFB";
		if (gp.getGamePlugin()!=null)
			gameId=gp.getGamePlugin().getPluginId();
		String libDir=GUB.getLibraryDir(gameId);
		
		ssdComp=new SSDComponent((SSD)gp.getAttribute(attr),libDir,false);
		
		// Scaling is applied only to ship pieces whose scaling differs from 1.0; other pieces keep
		// the component's default display.
		if (gp instanceof SFBShipGamePiece)
		{
			SFBShipGamePiece sfbGamePiece = (SFBShipGamePiece)gp;
			if (sfbGamePiece.getScaling()!=1.0D)
			{
				ssdComp.setScaling(sfbGamePiece.getScaling());
				ssdComp.setScale(true);
			}
		}
		
		ssdComp.setLocation(10,10);
		JScrollPane scroll = new JScrollPane(ssdComp);
		scroll.setMaximumSize(new Dimension(ssdComp.getWidth(), ssdComp.getHeight()));

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
	}
	
	public void startEditting()
	{
		startBtn.setEnabled(false);
		stopBtn.setEnabled(true);
		ssdComp.setMode(1);
	}

	public void stopEditting()
	{
		ssdComp.setMode(0);

		// The stop button is enabled only between startEditting and stopEditting, so the change
		// event fires once per real edit and not when stopping while idle.
		if( stopBtn.isEnabled())
			gp.firePieceChangeEvent(attr);
		
		startBtn.setEnabled(true);
		stopBtn.setEnabled(false);
	}
	
	public void nullify()
	{
		startBtn.removeActionListener(this);
		stopBtn.removeActionListener(this);
		stopBtn=null;
		startBtn=null;
		gp=null;
		attr=null;
		ssdComp=null;
	}
	
	public int getSSDWidth()
	{
		return ssdComp.getWidth();
	}

	public int getSSDHeight()
	{
		return ssdComp.getHeight();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(START))
			startEditting();
		if (e.getActionCommand().equals(STOP))
			stopEditting();
	}
}
