/*
 * Modal login dialog whose layout is loaded from a form resource; its widgets are found by name,
 * and the combo box lists the games passed in. On OK it records the chosen game, user name and
 * password and closes. Cancel closes without recording anything, so the getters then return null.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.fne.server.FNEServer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class GameLogin extends JDialog implements ActionListener
{
    private JButton ok;
    private JButton cancel;
    private JComboBox gameList;
    private JTextField username;
    private JPasswordField password;

    String name;
    String passwd;
    FNEServer.GameInfo gameSelected;

    public GameLogin(Frame parent, FNEServer.GameInfo[] gameNames)
    {
        super(parent, "F&E Server Login", true);
        // The form must define components named ok, cancel, gameList, username and password whose
        // types match the casts below.
        final JPanel contentPane = FoamLoader.loadResource("forms/fne/GameLogin.gui_xml");
        setContentPane(contentPane);

        ok = (JButton) DialogResource.getComponentByName(contentPane, "ok");
        cancel = (JButton) DialogResource.getComponentByName(contentPane, "cancel");
        gameList = (JComboBox) DialogResource.getComponentByName(contentPane, "gameList");
        username = (JTextField) DialogResource.getComponentByName(contentPane, "username");
        password = (JPasswordField) DialogResource.getComponentByName(contentPane, "password");

        gameList.setModel(new DefaultComboBoxModel(gameNames));

        ok.addActionListener(this);
        cancel.addActionListener(this);

        pack();
        setLocationRelativeTo(parent);
        // Enter triggers OK through the root pane's default button.
        getRootPane().setDefaultButton(ok);
        DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
        // Closing the window disposes the dialog as Cancel does, leaving the results null.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void actionPerformed(ActionEvent e)
    {
        DlgUtils.invokeHandler(this, e);
    }

    /**
     * Reads all three values before dispose. The selected item is null if the game list is empty.
     */
    public void onok()
    {
        gameSelected = (FNEServer.GameInfo) gameList.getSelectedItem();
        name = username.getText();
        passwd = password.getText();
        this.dispose();
    }

    public void oncancel()
    {
        this.dispose();
    }

    /**
     * Null unless OK was pressed, so callers can test it to tell OK from a cancel.
     */
    public String getUsername()
    {
        return name;
    }

    public String getPassword()
    {
        return passwd;
    }

    public FNEServer.GameInfo getSelectedGame()
    {
        return gameSelected;
    }
}
