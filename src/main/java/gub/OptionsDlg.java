/*
 * The Options (Preferences on a Mac) dialog: the editor of the user-info settings that GUB and
 * GUBUI keep (look and feel, display and chat options, chat room windows, die roller, proxy,
 * memory and GC timers) and, one tab per game plugin, the plugin's own settings panel and library
 * folder. It shows itself modally on construction; OK saves every tab and Cancel drops the edits.
 * ProxySettings is also used on its own by the login dialog.
 */
package gub;

import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.ValueUtil;

/**
 * The dialog is its own listener for both buttons, and actionPerformed picks the branch by the
 * action command string set in createButton, not by the button label.
 */
public class OptionsDlg extends JDialog implements ActionListener {

    private static final String ACTION_OK = "OK";
    private static final String ACTION_CANCEL = "CANCEL";

    /**
     * Index = the dieRoller value Util.externalNextRoll switches on; 0 is the internal roller.
     */
    static final String[] DIE_ROLLERS = { "Internal", "random.org", "Ranlux", "Ranmar", "Ranecu",
            "Mersenne Twister", "qrandom.io" };

    /**
     * The first five tabs are the fixed General, Rooms, Dice, Proxy and System panels, and one tab
     * per game plugin follows; saveSettings reaches a plugin's tab as the parent of that plugin's
     * settings component.
     */
    JTabbedPane tabs = new JTabbedPane();

    JComboBox lookAndFeel = new JComboBox(GUBUI.getLnFs());
    JCheckBox doubleBuffer = new JCheckBox("Double buffer the display");
    JCheckBox doubleBufferImages = new JCheckBox("Double buffer images");
    JCheckBox boardAsImage = new JCheckBox("Draw the board as an image");
    JCheckBox autoFocusChatArea = new JCheckBox("Focus the chat line automatically");
    JCheckBox timestampShown = new JCheckBox("Show time stamps");
    JCheckBox timestampGMT = new JCheckBox("Time stamps in GMT");
    JCheckBox beepWhenInactive = new JCheckBox("Beep on messages when inactive");
    JCheckBox textOnlyRoomTypes = new JCheckBox("Text only room types");
    /**
     * The text is converted with ValueUtil.getIntValue on save and passed on with no lower bound,
     * unlike the two timer fields, which are clamped at zero.
     */
    JTextField chatLineHistoryLimit = new JTextField(6);

    JCheckBox floatingRooms = new JCheckBox("Game rooms in their own windows");
    JCheckBox tabbedChatRooms = new JCheckBox("Chat rooms as tabs of one window");
    /**
     * Saving this box does more than store a flag: a change from the stored value first moves the
     * open chat rooms through GUB.switchTabbedFrame.
     */
    JCheckBox defaultRoomFloating = new JCheckBox("Chat rooms in their own windows");

    /**
     * The selected index is stored as the die roller value as it is, so the order of DIE_ROLLERS
     * must match the values Util.externalNextRoll switches on.
     */
    JComboBox dieRoller = new JComboBox(DIE_ROLLERS);
    JCheckBox logDieRolls = new JCheckBox("Log die rolls");

    ProxySettings proxy = new ProxySettings();

    JTextField memoryTimer = new JTextField(6);
    JTextField gcTimer = new JTextField(6);
    JCheckBox compressedDownload = new JCheckBox("Compressed downloads");

    /**
     * These three vectors run in parallel: index i of each belongs to the i-th plugin in sorted
     * order, so an entry must always be added to all three together; pluginSettings holds null for
     * a plugin without a settings component, and every loop over it checks for that.
     */
    Vector pluginIds = new Vector();
    Vector pluginSettings = new Vector();
    Vector libraryDirs = new Vector();

    /**
     * The tabs are built first, then filled by loadSettings, and the dialog is shown last; because
     * the dialog is modal, setVisible blocks, so the constructor returns only after the dialog has
     * been closed.
     */
    public OptionsDlg(Frame owner, String title) {
        super(owner, title, true);

        tabs.addTab("General", createPanel(new Component[] { row("Look and feel", lookAndFeel),
                doubleBuffer, doubleBufferImages, boardAsImage, autoFocusChatArea, timestampShown,
                timestampGMT, beepWhenInactive, textOnlyRoomTypes,
                row("Chat line history", chatLineHistoryLimit) }));
        tabs.addTab("Rooms", createPanel(new Component[] { floatingRooms, tabbedChatRooms,
                defaultRoomFloating }));
        tabs.addTab("Dice", createPanel(new Component[] { row("Die roller", dieRoller), logDieRolls }));
        tabs.addTab("Proxy", proxy);
        tabs.addTab("System", createPanel(new Component[] {
                row("Memory display timer (seconds)", memoryTimer),
                row("Garbage collection timer (seconds)", gcTimer), compressedDownload }));

        GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();
        // Sorting fixes the order of the plugin tabs, and with it the indexes shared by the three
        // parallel vectors.
        SortUtil.bubbleSort(defs, GamePluginDefinition.getComparator());
        for (int i = 0; i < defs.length; i++) {
            // The result may be null; when it is not, it is later cast to GamePluginSettings, so a
            // plugin's settings component has to implement that interface.
            JComponent settings = defs[i].createSettingsComponent();
            // The field starts with the stored folder; saveSettings writes it back only when the
            // trimmed text differs from that stored value.
            JTextField libDir = new JTextField(GUB.getLibraryDir(defs[i].getId()), 30);
            JPanel tab = new JPanel(new BorderLayout());
            tab.add(row("Library folder", libDir), BorderLayout.NORTH);
            if (settings != null) {
                tab.add(settings, BorderLayout.CENTER);
            }
            pluginIds.addElement(defs[i].getId());
            pluginSettings.addElement(settings);
            libraryDirs.addElement(libDir);
            tabs.addTab(defs[i].getName(), tab);
        }

        JPanel buttons = new JPanel();
        buttons.add(createButton("OK", ACTION_OK));
        buttons.add(createButton("Cancel", ACTION_CANCEL));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window disposes it without calling saveSettings, so it has the same effect
        // as Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // This call has to come after the plugin loop, because it fills the plugin panels from the
        // pluginSettings vector that the loop builds.
        loadSettings();
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    private JButton createButton(String text, String command) {
        JButton button = new JButton(text);
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    /**
     * Static so that ProxySettings can use it too; the label with ": " appended sits to the west,
     * and the field stretches over the rest of the width.
     */
    static JPanel row(String label, Component field) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(label + ": "), BorderLayout.WEST);
        panel.add(field, BorderLayout.CENTER);
        return panel;
    }

    /**
     * The grid gives each component one row of equal height; placing the grid at NORTH of an outer
     * BorderLayout keeps the rows at their preferred height instead of stretching them over the
     * whole tab.
     */
    static JPanel createPanel(Component[] comps) {
        JPanel panel = new JPanel(new GridLayout(comps.length, 1));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        for (int i = 0; i < comps.length; i++) {
            panel.add(comps[i]);
        }
        JPanel top = new JPanel(new BorderLayout());
        top.add(panel, BorderLayout.NORTH);
        return top;
    }

    /**
     * The stored look and feel is a class name or one of the names Flat and Dark.
     */
    static String getLnfName(String lnf) {
        // A stored value with no display name, such as a class name that is not in the list, is
        // returned unchanged.
        String name = GUBUI.getLnfName(lnf);
        return name != null ? name : lnf;
    }

    /**
     * Fills every field from the current settings.
     */
    public void loadSettings() {
        GUBUI ui = GUB.getGUB().getUI();

        lookAndFeel.setSelectedItem(getLnfName(ui.getCurrentLookAndFeel()));
        doubleBuffer.setSelected(ui.getDoubleBuffer());
        doubleBufferImages.setSelected(ui.getDoubleBufferImages());
        boardAsImage.setSelected(ui.getBoardAsImage());
        autoFocusChatArea.setSelected(ui.getAutoFocusChatArea());
        timestampShown.setSelected(ui.isTimestampShown());
        timestampGMT.setSelected(ui.isTimestampGMT());
        beepWhenInactive.setSelected(GUB.beepWhenInactive());
        textOnlyRoomTypes.setSelected(GUB.useTextOnlyRoomTypes());
        chatLineHistoryLimit.setText(String.valueOf(ui.getChatLineHistoryLimit()));

        floatingRooms.setSelected(GUB.isFloatingRooms());
        tabbedChatRooms.setSelected(GUB.isTabbedChatRooms());
        defaultRoomFloating.setSelected(GUB.isDefaultRoomFloating());

        int roller = GUB.getDieRoller();
        // An out-of-range stored value, such as 9 or -1, shows Internal (index 0) instead of
        // passing an invalid index to setSelectedIndex.
        dieRoller.setSelectedIndex(roller >= 0 && roller < DIE_ROLLERS.length ? roller : 0);
        logDieRolls.setSelected(GUB.logDieRolls());

        proxy.loadSettings();

        memoryTimer.setText(String.valueOf(GUB.getMemoryTimer()));
        gcTimer.setText(String.valueOf(GUB.getGCTimer()));
        compressedDownload.setSelected(GUB.isCompressedDownload());

        for (int i = 0; i < pluginSettings.size(); i++) {
            if (pluginSettings.elementAt(i) != null) {
                ((GamePluginSettings) pluginSettings.elementAt(i)).loadSettings();
            }
        }
    }

    /**
     * Checks the plugin panels first and shows the first one that refuses its values; only when
     * all accept is anything written. Returns whether the settings were saved.
     */
    public boolean saveSettings() {
        // Validation runs over all plugins before any value is written, so a refused plugin value
        // leaves every setting, including the general ones, unchanged.
        for (int i = 0; i < pluginSettings.size(); i++) {
            GamePluginSettings settings = (GamePluginSettings) pluginSettings.elementAt(i);
            if (settings != null && !settings.validateSettings()) {
                // The settings component's parent is the tab panel built in the constructor, so
                // this brings the refusing plugin's tab to the front; the false result keeps the
                // dialog open.
                tabs.setSelectedComponent(((Component) settings).getParent());
                return false;
            }
        }

        GUBUI ui = GUB.getGUB().getUI();

        ui.setDoubleBuffer(doubleBuffer.isSelected());
        ui.setDoubleBufferImages(doubleBufferImages.isSelected());
        ui.setBoardAsImage(boardAsImage.isSelected());
        ui.setAutoFocusChatArea(autoFocusChatArea.isSelected());
        ui.setTimestampShown(timestampShown.isSelected());
        ui.setTimestampGMT(timestampGMT.isSelected());
        GUB.setBeepWhenInactive(beepWhenInactive.isSelected());
        GUB.setUseTextOnlyRoomTypes(textOnlyRoomTypes.isSelected());
        ui.setChatLineHistoryLimit(ValueUtil.getIntValue(chatLineHistoryLimit.getText().trim()));

        GUB.setFloatingRooms(floatingRooms.isSelected());
        GUB.setTabbedChatRooms(tabbedChatRooms.isSelected());
        // The switch happens only when the box differs from the stored value; leaving it unchanged
        // never moves the rooms.
        if (defaultRoomFloating.isSelected() != GUB.isDefaultRoomFloating()) {
            // switchTabbedFrame moves the tabs to the kind opposite to the stored value, so it runs
            // before the new value is stored.
            GUB.getGUB().switchTabbedFrame();
            GUB.setDefaultRoomFloating(defaultRoomFloating.isSelected());
        }

        GUB.setDieRoller(dieRoller.getSelectedIndex());
        GUB.setLogDieRolls(logDieRolls.isSelected());

        proxy.saveSettings();

        // Negative input is clamped, so "-5" is stored as 0; the same holds for the GC timer on
        // the next line.
        GUB.setMemoryTimer(Math.max(0, ValueUtil.getIntValue(memoryTimer.getText().trim())));
        GUB.setGCTimer(Math.max(0, ValueUtil.getIntValue(gcTimer.getText().trim())));
        GUB.setCompressedDownload(compressedDownload.isSelected());

        // Entry i of pluginIds pairs with libraryDirs and pluginSettings at the same index; a
        // plugin's folder is written only when it has changed.
        for (int i = 0; i < pluginIds.size(); i++) {
            String id = (String) pluginIds.elementAt(i);
            String dir = ((JTextField) libraryDirs.elementAt(i)).getText().trim();
            if (!dir.equals(GUB.getLibraryDir(id))) {
                GUB.setLibraryDir(id, dir);
            }
            if (pluginSettings.elementAt(i) != null) {
                ((GamePluginSettings) pluginSettings.elementAt(i)).saveSettings();
            }
        }

        // The look and feel is compared by display name and converted back to a class name with
        // getLnfClassName; for example, if the current look is shown as Flat and Flat is still
        // selected, changeUI is not called.
        String lnf = (String) lookAndFeel.getSelectedItem();
        if (lnf != null && !lnf.equals(getLnfName(ui.getCurrentLookAndFeel()))) {
            ui.changeUI(GUBUI.getLnfClassName(lnf));
        }
        return true;
    }

    /**
     * When validation fails, OK returns without disposing so the user can correct the value;
     * Cancel disposes without saving, and the next dialog reloads every field from the stored
     * settings.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ACTION_OK)) {
            if (!saveSettings()) {
                return;
            }
            dispose();
        } else if (e.getActionCommand().equals(ACTION_CANCEL)) {
            dispose();
        }
    }

    /**
     * Proxy choice (none, SOCKS or HTTP) with server, port, user name and password, kept in the
     * user info as proxySetting 0, 1 or 2 and proxyServer, proxyPort, proxyUsername and
     * proxyPassword. Saving applies them at once through GUB.setupProxy.
     */
    public static class ProxySettings extends JPanel {

        /**
         * The three buttons share one ButtonGroup, so after loadSettings exactly one of them is
         * selected, and saveSettings turns that one into 0, 1 or 2.
         */
        JRadioButton none = new JRadioButton("No proxy");
        JRadioButton socks = new JRadioButton("SOCKS proxy");
        JRadioButton http = new JRadioButton("HTTP proxy");
        JTextField server = new JTextField(20);
        JTextField port = new JTextField(6);
        JTextField username = new JTextField(12);
        JPasswordField password = new JPasswordField(12);

        public ProxySettings() {
            ButtonGroup group = new ButtonGroup();
            group.add(none);
            group.add(socks);
            group.add(http);

            JPanel kinds = new JPanel(new GridLayout(1, 3));
            kinds.add(none);
            kinds.add(socks);
            kinds.add(http);

            setLayout(new BorderLayout());
            add(createPanel(new Component[] { kinds, row("Server", server), row("Port", port),
                    row("User name", username), row("Password", password) }), BorderLayout.CENTER);
        }

        /**
         * Any stored value other than 1 or 2, including an unknown one, selects No proxy.
         */
        public void loadSettings() {
            switch (GUB.getProxySetting()) {
            case 1:
                socks.setSelected(true);
                break;
            case 2:
                http.setSelected(true);
                break;
            default:
                none.setSelected(true);
            }
            server.setText(GUB.getProxyServer());
            port.setText(GUB.getProxyPort());
            username.setText(GUB.getProxyUsername());
            password.setText(GUB.getProxyPassword());
        }

        public void saveSettings() {
            GUB.setProxySetting(socks.isSelected() ? 1 : (http.isSelected() ? 2 : 0));
            GUB.setProxyServer(server.getText().trim());
            GUB.setProxyPort(port.getText().trim());
            GUB.setProxyUsername(username.getText().trim());
            // Unlike the other fields, the password is not trimmed, so leading or trailing spaces
            // are kept.
            GUB.setProxyPassword(new String(password.getPassword()));
            // This runs after every setter above, so the proxy is set up from the values just
            // stored.
            GUB.setupProxy();
        }
    }
}
