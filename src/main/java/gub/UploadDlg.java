/*
 * Library upload dialog opened from LibraryDlg: the user picks a file and gives a description,
 * and Upload sends both to the plugin's library (GamePluginLibrary.uploadFile) under the logged-in
 * user's name and password. The dialog shows itself on construction.
 */
package gub;

import gub.plugins.game.GamePluginLibrary;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog is its own listener for all three buttons, and actionPerformed branches on the action
 * command each button was given in createButton.
 */
public class UploadDlg extends JDialog implements ActionListener
{
  private static final String ACTION_BROWSE = "ACTION_BROWSE";
  private static final String ACTION_UPLOAD = "ACTION_UPLOAD";
  private static final String ACTION_CANCEL = "ACTION_CANCEL";

  private GamePluginLibrary library;
  private JTextField        jtfFile        = new JTextField(30);
  private JTextField        jtfDescription = new JTextField(30);

  /**
   * The caller decides modality; when the dialog is modal, the setVisible call at the end blocks
   * until the dialog is disposed.
   */
  public UploadDlg(Frame owner, String pluginId, boolean modal, GamePluginLibrary library)
  {
    super(owner, "Upload to the " + pluginId + " Library", modal);
    this.library = library;

    // Two grid rows: the file field with Browse to its east, then the description field.
    JPanel fields = new JPanel(new GridLayout(2, 1));
    JPanel filePanel = new JPanel(new BorderLayout());
    filePanel.add(new JLabel("File: "), BorderLayout.WEST);
    filePanel.add(jtfFile, BorderLayout.CENTER);
    filePanel.add(createButton("Browse...", ACTION_BROWSE), BorderLayout.EAST);
    fields.add(filePanel);
    JPanel descPanel = new JPanel(new BorderLayout());
    descPanel.add(new JLabel("Description: "), BorderLayout.WEST);
    descPanel.add(jtfDescription, BorderLayout.CENTER);
    fields.add(descPanel);

    JPanel buttons = new JPanel();
    buttons.add(createButton("Upload", ACTION_UPLOAD));
    buttons.add(createButton("Cancel", ACTION_CANCEL));

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Closing the window has the same effect as Cancel: nothing is uploaded.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
    setLocationRelativeTo(owner);
    setVisible(true);
  }

  private JButton createButton(String text, String command)
  {
    JButton button = new JButton(text);
    button.setActionCommand(command);
    button.addActionListener(this);
    return button;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals(ACTION_BROWSE))
    {
      // The chooser opens in GUB's root folder; cancelling it leaves the file field unchanged.
      JFileChooser chooser = new JFileChooser(GUB.getRootDir());
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        jtfFile.setText(chooser.getSelectedFile().getPath());
    }
    else if (e.getActionCommand().equals(ACTION_UPLOAD))
    {
      String filename = jtfFile.getText().trim();
      // Empty text, a missing path or a folder all give the same error, and the dialog stays open.
      if (filename.length() == 0 || !new File(filename).isFile())
      {
        JOptionPane.showMessageDialog(this, "Choose a file to upload.", "Upload", JOptionPane.ERROR_MESSAGE);
        return;
      }
      try
      {
        // The description is sent untrimmed and may be empty; the user name and password are read
        // from GUB at the moment of upload.
        library.uploadFile(GUB.getGUB().getUserName(), GUB.getGUB().getPassword(), filename, jtfDescription.getText());
        JOptionPane.showMessageDialog(this, new File(filename).getName() + " uploaded.", "Upload", JOptionPane.INFORMATION_MESSAGE);
        // The dialog closes only after a successful upload; after an IOException it stays open, so
        // the user can try again.
        dispose();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        JOptionPane.showMessageDialog(this, "Upload failed: " + ex.getMessage(), "Upload", JOptionPane.ERROR_MESSAGE);
      }
    }
    else if (e.getActionCommand().equals(ACTION_CANCEL))
    {
      dispose();
    }
  }
}
