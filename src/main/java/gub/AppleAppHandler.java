/*
 * Routes the macOS application menu's About, Preferences and Quit events to GUB's main UI; the
 * open, reopen, open-file and print-file events are accepted and ignored.
 */
package gub;

import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import javax.swing.SwingUtilities;

/**
 * Routes macOS application menu events (About, Preferences, Quit)
 * to the GUB user interface.
 */

public class AppleAppHandler implements ApplicationListener{

  public void handleAbout(ApplicationEvent e)
  { e.setHandled(true);
    SwingUtilities.invokeLater
    (new Runnable()
      { public void run()
	{ GUB.getGUB().getUI().aboutApp();
	}
      }
    );
  }
  
  public void handleOpenApplication(ApplicationEvent e)
  { 
  }

  public void handleOpenFile(ApplicationEvent e)
  {} 

  /**
   * Unlike handleAbout, this calls the UI directly on the calling thread and never marks the event
   * handled.
   */
  public void handlePreferences(ApplicationEvent e)
  { GUB.getGUB().getUI().preferencesApp();
  }

  public void handlePrintFile(ApplicationEvent e)
  {} 

  public void handleQuit(ApplicationEvent e)
  { System.out.println("Quit Handler");
    // Whether the quit counts as handled depends on what exitApp returns.
    e.setHandled(GUB.getGUB().getUI().exitApp());
  }

  public void handleReOpenApplication(ApplicationEvent e)
  { 
  }

}
