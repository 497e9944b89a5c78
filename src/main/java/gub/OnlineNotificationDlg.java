/*
 * Modal dialog for editing the list of callsigns to watch for. Its layout comes from a GUI
 * resource, and the buttons and list are looked up by component name. The list model starts as a
 * copy of the launcher's waiting-for list, and each add or remove updates both the model and the
 * launcher so they stay alike. Every button press goes to DlgUtils.invokeHandler, with the onbtn
 * methods below as the handlers.
 */
package gub;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import pd.foam.FoamLoader;

public class OnlineNotificationDlg extends JDialog implements ActionListener 
{
    private JButton btnAdd, btnRemove, btnClose;
    private JList   waitingFor;

    public OnlineNotificationDlg(Frame parent) 
    {
        super(parent, "Online Notification", true);
        // The component names looked up below must exist in this resource, or the casts and later
        // calls fail.
        JPanel content = FoamLoader.loadResource("forms/base/OnlineNotification.gui_xml");
        setContentPane(content);

        this.btnAdd    = (JButton) DialogResource.getComponentByName(content, "btnAdd");
        this.btnRemove = (JButton) DialogResource.getComponentByName(content, "btnRemove");
        this.btnClose  = (JButton) DialogResource.getComponentByName(content, "btnClose");

        this.waitingFor = (JList) DialogResource.getComponentByName(content, "waitingFor");

        GUBUI gubui         = GUB.getGUB().getUI();
        Vector waitingFors  = gubui.getLauncher().getWaitingForUserList();
        // Copies the launcher's entries into a fresh model.
        DefaultListModel dfm = new DefaultListModel();
        for(int i = 0;i < waitingFors.size();i++) {
        dfm.addElement(waitingFors.get(i));
        }
         this.waitingFor.setModel(dfm);

        this.btnAdd.addActionListener   (this);
        this.btnRemove.addActionListener(this);
        this.btnClose.addActionListener (this);

        this.pack();

        this.setLocationRelativeTo(parent);
        // Enter presses Add by default.
        this.getRootPane().setDefaultButton(this.btnAdd);

        DlgKeyHandler.addDefaultKeysHandler(this, this.btnAdd, this.btnClose);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    } 

    public void actionPerformed(ActionEvent event)
    {
        DlgUtils.invokeHandler(this, event);
    } 

    public void onbtnAdd()
    {
        String entry = JOptionPane.showInputDialog(
                this.waitingFor, "Enter callsign:", "Add callsign", JOptionPane.PLAIN_MESSAGE);

        // A null entry means the input dialog was cancelled, so nothing changes.
        if (entry == null)
        {
            return;
        } 

        DefaultListModel model = (DefaultListModel) this.waitingFor.getModel();

        // Entries already in the list are ignored, compared with equals, so the launcher never
        // gets a duplicate from here.
        if (model.indexOf(entry) >= 0)
        {
          return;
        } 

        model.addElement(entry);
        GUB.getGUB().getUI().getLauncher().addWaitingForUser(entry);
    } 
    
    public void onbtnRemove()
    { 
        // Anything but Yes cancels; the question is asked even when nothing is selected, and then
        // the loop simply does nothing.
        if (JOptionPane.showConfirmDialog (
            this.waitingFor, "Are you sure?", "Confirm Removal", JOptionPane.YES_NO_OPTION
            )!= JOptionPane.YES_OPTION)
        {
            return;
        }

        DefaultListModel model = (DefaultListModel) this.waitingFor.getModel();
        int[] valuesIdx = this.waitingFor.getSelectedIndices();
        // Walks the ascending selected indices from the end so each removal leaves the earlier
        // indices valid, e.g. with {1, 3} index 3 is removed before 1; going forward, 3 would then
        // point at the old item 4.
        for(int i = valuesIdx.length-1;i >= 0;i--) {
        String user = (String)model.get(valuesIdx[i]);
        model.remove(valuesIdx[i]);
        // Each removed name is also dropped from the launcher's list.
        GUB.getGUB().getUI().getLauncher().removeWaitingForUser(user);
        }
    }

    public void onbtnClose() 
    {
        // Closing only disposes the dialog, since every change was already applied as it was made.
        this.dispose();
    } 
}
