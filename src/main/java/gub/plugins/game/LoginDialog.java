/*
 * Builds and shows a login form for username, password, real name, email, a connection choice and
 * a server kind, pre-filled from stored user-info properties. The constructor calls init, which
 * lays out the form, restores the last connection index and server kind, then packs, centers and
 * shows the dialog. When the dialog is modal, construction returns only after it is disposed.
 * Button and radio clicks go to actionPerformed, which either validates the fields, writes them to
 * the default user-info properties and saves them, or marks the dialog cancelled. Callers then
 * read the trimmed field values, the chosen server configuration and the mode flags.
 */
package gub.plugins.game;

import gub.GUB;
import gub.OptionsDlg;
import gub.net.ServerConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class LoginDialog extends JDialog implements ActionListener, ItemListener {
	
	
	/****************************************************************************
     * UI Constants
     ****************************************************************************/
    static final String ACTION_CANCEL = "ACTION_CANCEL";
    static final String ACTION_LOGIN = "ACTION_LOGIN";
    static final String ACTION_PROXY = "ACTION_PROXY";
    static final String MODE_ONLINE = "Online - ";
    static final String MODE_ONLINE_DEMO = "Online (Demo Account) - ";
    static final String MODE_OFFLINE = "Offline"; 
    static final String MODE_PBEM = "Single Player Mode";
    /**
     * Each entry is both a radio button's action command and the value stored under kindOfServer;
     * actionPerformed matches incoming commands against this array.
     */
    final static String[] kind = { "SFB", "FC" };
    
    /****************************************************************************
     * UI Data
     ****************************************************************************/
    private JTextField usernameField;
    private JTextField realnameField;
    private JPasswordField passwordField;
    private JTextField emailField;
    private JCheckBox savePassword;
    /**
     * Cleared only by a Login that passes its checks, so Cancel or closing the window leaves it
     * true.
     */
    private boolean cancelled = true;
    /**
     * Holds one online entry per server configuration, in list order, followed by the offline
     * and the single player entries, so an index from the configuration count on means neither.
     */
    JComboBox mode;
    /**
     * Stays null if the stored kind matches no entry of kind, until a radio button is clicked.
     */
    private String kindOfServer;

    /**
     * Construct the login dialog
     *
     */
    public LoginDialog(Frame frame, boolean modal) {
    	super(frame, "Login Dialog", modal);
        init();
    }
    public LoginDialog(Frame frame) {
        this(frame, true);
    }
    
	/**
	 * Maps the combo index straight onto the server configuration list; the trailing offline and
	 * single player entries sit at index size and above, so they yield null. With two
	 * configurations, index 1 returns the second configuration and index 2 returns null.
	 */
	public ServerConfiguration getServerConfiguration() {
		List serverConfigurations = GUB.getGUB().getServerConfigurations();
		
		if (mode.getSelectedIndex() >= serverConfigurations.size()) { // pbem
			return null;
		} else {
			int tmp = mode.getSelectedIndex();
			
			if (tmp >= serverConfigurations.size())
				tmp -= (serverConfigurations.size());
			
			return (ServerConfiguration)serverConfigurations.get(tmp);
		}
	}

	/**
	 * All text getters trim surrounding whitespace, so a field holding only spaces reads as empty
	 * and fails the login checks.
	 */
	public String getUserName() {
		return usernameField.getText().trim();
	}

    public String getRealName() {
    	return realnameField.getText().trim();
	}
    
	public String getPassword() {
		return passwordField.getText().trim();
	}
    
	public String getEmail() {
		return emailField.getText().trim();
	}
	
	public String getKindOfServer(){
		return this.kindOfServer;
	}

    public boolean wasCancelled() {
        return cancelled;
    }

    public boolean offlineMode() {
        return this.MODE_OFFLINE.equals(mode.getSelectedItem());
    }
    
    /**
     * True when the trailing single player entry is selected.
     */
    public boolean pbemMode() {
    	return this.MODE_PBEM.equals(mode.getSelectedItem());
    }
    
    /**
     * True only when the application properties hold exactly "1" under locked_account; a missing
     * key defaults to empty and counts as unlocked.
     */
    protected boolean lockedAccount()
    {
    	return (GUB.getGUB().getProperties().getProperty("locked_account","").equals("1"));
    }
    
    /**
     * Reads from the application properties when the account is locked and from the default
     * user-info properties otherwise; returns null when the key is absent.
     */
    protected String getProperty(String propertyKey)
    {
    	Properties defProps  = GUB.getDefaultUserInfoProps();
		Properties props = GUB.getGUB().getProperties(); 
		
		if (lockedAccount()) props = props; else props = defProps;
		
		return props.getProperty(propertyKey);
    	
    }
    
    /**
     * Same source choice as the one-argument form, but returns defaultValue for an absent key.
     */
    protected String getProperty(String propertyKey, String defaultValue)
    {
    	Properties defProps  = GUB.getDefaultUserInfoProps();
		Properties props = GUB.getGUB().getProperties(); 
		
		if (lockedAccount()) props = props; else props = defProps;
		
		return props.getProperty(propertyKey, defaultValue);    	
    }

    public void itemStateChanged(ItemEvent e) {
    }

    /**
     * Setup the UI
     */
    protected void init() {
    	JPanel emailPanel = new JPanel();
    	JPanel realnamePanel = new JPanel();
		JPanel usernamePanel = new JPanel();
    	JPanel passwordPanel= new JPanel();
    	JPanel mainPanel = new JPanel();
    	JPanel buttonPanel = new JPanel();
    	int selectedMode = 0;
    	Properties defProps  = GUB.getDefaultUserInfoProps();
		// Read through getProperty, so a locked account takes its username from the application
		// properties.
		String username = getProperty("username"); 
     
		getContentPane().setLayout(new BorderLayout());
    	getContentPane().add(mainPanel, BorderLayout.NORTH);
    	getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    	//setup buttons
    	buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
  
    	buttonPanel.add(javax.swing.Box.createHorizontalGlue());
    	JButton button = new JButton("Login");
        button.setActionCommand(ACTION_LOGIN);
        button.addActionListener(this);
        // Makes Enter in any field trigger Login.
        this.getRootPane().setDefaultButton(button);
        buttonPanel.add(button);
      

        buttonPanel.add(javax.swing.Box.createHorizontalGlue());
        button = new JButton("Cancel");
        button.setActionCommand(ACTION_CANCEL);
        button.addActionListener(this);
        buttonPanel.add(button);
         
        buttonPanel.add(javax.swing.Box.createHorizontalGlue());
        button = new JButton("Proxy");
        button.setActionCommand(ACTION_PROXY);
        button.addActionListener(this);
        buttonPanel.add(button);
        buttonPanel.add(javax.swing.Box.createHorizontalGlue());
		
		//username and label
        usernamePanel.setLayout(new BoxLayout(usernamePanel, BoxLayout.X_AXIS));
        JLabel label = new JLabel("Enter your Username:");
        JPanel labelPanel = new JPanel(); labelPanel.setLayout(new BorderLayout());
        labelPanel.add(label, BorderLayout.NORTH);
        JPanel fieldPanel = new JPanel(); fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));
    	usernameField = new JTextField(30);
    	usernameField.setText(username);
    	// A locked account cannot edit its username or password.
    	usernameField.setEnabled(!lockedAccount());
    	usernameField.setToolTipText("User Name Field");
    	label.setLabelFor(usernameField);
    	fieldPanel.add(usernameField);
    	usernamePanel.add(labelPanel);
    	usernamePanel.add(fieldPanel);
    	
    	//password and label
    	JPanel savePasswordFieldPanel = new JPanel();
    	savePasswordFieldPanel.setLayout(new BoxLayout(savePasswordFieldPanel, BoxLayout.Y_AXIS));
    	passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.X_AXIS));
    	label = new JLabel("Enter your Password :");
    	labelPanel = new JPanel(); labelPanel.setLayout(new BorderLayout());
    	labelPanel.add(label, BorderLayout.NORTH);
    	passwordField = new JPasswordField(30);
    	passwordField.setText(getProperty("password"));
    	passwordField.setEnabled(!lockedAccount());
    	passwordField.setToolTipText("Type in Password");
    	label.setLabelFor(passwordField);
    	//savePassword
    	JPanel savePasswordPanel = new JPanel(new BorderLayout());
    	savePassword = new JCheckBox("Save Password");
    	savePasswordPanel.add(savePassword, BorderLayout.WEST);
    	// Save Password starts checked only when a non-empty password was stored, because login
    	// stores an empty password whenever the box is unchecked.
    	if (getProperty("password")!=null &&
    		!getProperty("password").isEmpty()) {
    		savePassword.setSelected(true);
    	}
    	savePasswordFieldPanel.add(passwordField);
    	savePasswordFieldPanel.add(savePasswordPanel);
    	passwordPanel.add(labelPanel);
    	passwordPanel.add(savePasswordFieldPanel);
    	
    	//real name and label
    	realnamePanel.setLayout(new BoxLayout(realnamePanel, BoxLayout.X_AXIS));
		label = new JLabel("Enter your Real Name:");
    	realnameField = new JTextField(30);
    	// Real name and email always come from the default user-info properties, whether or not
    	// the account is locked.
    	realnameField.setText(defProps.getProperty("realname"));
    	realnameField.setToolTipText("Type in your name");
    	label.setLabelFor(realnameField);
    	realnamePanel.add(label);
    	realnamePanel.add(realnameField);

    	//email and label
    	emailPanel.setLayout(new BoxLayout(emailPanel, BoxLayout.X_AXIS));
    	label = new JLabel("Enter your Email Address:");
    	emailField = new JTextField(30);
    	emailField.setText(defProps.getProperty("email"));
    	emailField.setToolTipText("Type in Email");
    	label.setLabelFor(emailField);
    	emailPanel.add(label);
    	emailPanel.add(emailField);

		//connection mode and label
    	JPanel modePanel = new JPanel();
    	modePanel.setLayout(new BorderLayout());
    	ArrayList _mode = new ArrayList();

    	List serverConfigurations = GUB.getGUB().getServerConfigurations();

    	// setup modes
    	for (int i = 0; i < serverConfigurations.size(); i++) {
    		_mode.add(this.MODE_ONLINE + ((ServerConfiguration)serverConfigurations.get(i)).getName());
    	}

    	// tries to determine correct state for mode
    	if (!"".equals(username) && username!=null) {
    		selectedMode = Integer.valueOf(getProperty("loginTypeSelected", "0"));

    		if (selectedMode < 0) {
    			selectedMode = Integer.valueOf(getProperty("loginModeSelected", "0"));
    		} else if (selectedMode >= serverConfigurations.size()*2) { 
    			selectedMode -= serverConfigurations.size();
    		} else if (selectedMode >= serverConfigurations.size()) {
    			selectedMode -= serverConfigurations.size();
    		}
    	} 

    	// finally add offline and pbem 
    	_mode.add(MODE_OFFLINE);
    	_mode.add(MODE_PBEM);
    	
    	String[] loginDialogModeLabels = (String[])_mode.toArray(new String[0]);

    	label = new JLabel("Connection: ");
    	mode = new JComboBox(loginDialogModeLabels);
    	mode.addItemListener(this);
    	mode.setToolTipText("Connection Modes");
    	label.setLabelFor(mode);
    	modePanel.add(label, BorderLayout.WEST);
    	modePanel.add(mode, BorderLayout.CENTER);

    	JRadioButton radio;
    	// Defaults to SFB when no kind is stored; the radio matching it is selected and
    	// kindOfServer is set from it.
    	String key = defProps.getProperty("kindOfServer", "SFB");

    	JPanel radioPanel = new JPanel();
    	radioPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    	radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
	    	
    	// The group keeps at most one server kind selected.
    	ButtonGroup radioGroup = new ButtonGroup();

    	for (int i = 0; i < kind.length; i++){
    		radio = new JRadioButton(kind[i]+ " Online");
    		if (kind[i].equals(key)){
    			radio.setSelected(true);
    			this.kindOfServer = key;
    		}
    		radio.setActionCommand(kind[i]);
    		radio.addActionListener(this);
    		radioPanel.add(radio);
    		radioGroup.add(radio);
    	}
 
    	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    	mainPanel.add(usernamePanel);
    	mainPanel.add(Box.createVerticalGlue());
    	mainPanel.add(passwordPanel);
    	mainPanel.add(Box.createVerticalGlue());
    	mainPanel.add(realnamePanel);
    	mainPanel.add(Box.createVerticalGlue());
    	mainPanel.add(emailPanel);
    	mainPanel.add(Box.createVerticalGlue());
    	mainPanel.add(modePanel);
    	mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(radioPanel);

    	// Guards against a restored index beyond the current list, such as one saved when more
    	// server configurations existed; otherwise the combo keeps index 0.
    	if (selectedMode < mode.getModel().getSize()) {
    		mode.setSelectedIndex(selectedMode);
    	}
            
        // Packing, centering and showing come last so every field is filled before the dialog
        // appears; for a modal dialog show blocks until dispose is called.
        pack();
        UIUtils.centerDialog(this);
        show();
    }

    // event handler implementation
    /**
     * Handle dialog events
     */
    public void actionPerformed(ActionEvent e) {
    	// Radio clicks carry a kind as their command and update kindOfServer; they match none of
    	// the branches below, so nothing else happens.
    	for (int i=0; i<kind.length; i++){
    		if (kind[i].equals(e.getActionCommand())){
    			this.kindOfServer = e.getActionCommand();
    		}
    	}  
    	
    	if (e.getActionCommand().equals(LoginDialog.ACTION_PROXY)) {

    		// Proxy settings are edited inside a confirm dialog and saved unless it returns
    		// CANCEL_OPTION; the login dialog stays open either way.
    		OptionsDlg.ProxySettings p = new OptionsDlg.ProxySettings();
    		p.loadSettings();
    		
    		if (JOptionPane.showConfirmDialog(this, p, "Proxy Settings", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION)
    			return;
    		
    		p.saveSettings();
    		
    		return;
    	
    	} else if (e.getActionCommand().equals(LoginDialog.ACTION_LOGIN)) {    		
            Properties defProps  = GUB.getDefaultUserInfoProps();

            String user = getUserName();
            // Each check shows an error anchored on the username field and returns, leaving the
            // dialog open for correction; email is not required.
            if(user.length()==0){
            	JOptionPane.showMessageDialog(usernameField, "Please enter your callsign", "Missing Field", JOptionPane.ERROR_MESSAGE);
            	return;
            }
            
            if(getRealName().length()==0){
            	JOptionPane.showMessageDialog(usernameField, "Please enter your real name", "Missing Field", JOptionPane.ERROR_MESSAGE);
            	return;
            }
            
            if(getPassword().length()==0){
            	JOptionPane.showMessageDialog(usernameField, "Please enter your password", "Missing Field", JOptionPane.ERROR_MESSAGE);
            	return;
            }

            // Written to the default user-info properties only after all checks pass.
            defProps.put("username",user);
            defProps.put("realname", getRealName());
            // An unchecked Save Password stores an empty password, which leaves the box unchecked
            // on the next launch.
            defProps.put("password", savePassword.isSelected()?getPassword():"");
            defProps.put("email", getEmail());
            // -1 tells init to restore the combo position from loginModeSelected on the next
            // launch.
            defProps.put("loginTypeSelected", "-1");
            defProps.put("loginModeSelected", ""+mode.getSelectedIndex());
            if (getKindOfServer() != null)
            	defProps.put("kindOfServer", getKindOfServer());

    		// Saved before dispose, so the values are stored before a modal constructor returns to
    		// its caller.
    		GUB.saveDefaultUserInfo();
    		
            cancelled = false;
            dispose();


        } else if (e.getActionCommand().equals(LoginDialog.ACTION_CANCEL)) {
            // Nothing is saved on cancel; callers check wasCancelled after construction.
            cancelled = true;
            dispose();
        }
    }
}
