/*
 * Shows a label above a scrolling list of the given bases; the list is copied into an array when
 * the panel is built, so later changes to planetList are not shown.
 */
package gub.plugins.game.sfb.ui;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BaseRotationPanel extends JPanel
{
  public BaseRotationPanel( List planetList, int baseRotation )
    {
      super();
      init( planetList, baseRotation );     // Get the GUI working
    }
  
  protected void init( List planetList, int baseRotation )
    {
        setLayout( new BorderLayout() );
        
        add( new JLabel("List of Bases:"), BorderLayout.NORTH );
        
        JList temp = new JList( planetList.toArray() );
        JScrollPane scroller = new JScrollPane( temp );
        add( scroller, BorderLayout.SOUTH );
    }
}
