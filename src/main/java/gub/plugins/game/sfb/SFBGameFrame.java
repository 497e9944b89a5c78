/*
 * Provides the SFB game window; its chat panel factory returns an SFBGamePanel and casts the
 * configuration to GamePanel.Configuration, so callers must pass that subtype.
 */
package gub.plugins.game.sfb;

import gub.ChatPanel;
import gub.GameJFrame;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;

/**
 * The SFBGameFrame is the frame that will be used for holding an instance of SFB.
 */

public class SFBGameFrame extends GameJFrame {


	
	public SFBGameFrame(String title, GamePlugin plugin) {
		super(title, plugin);
	}

	protected ChatPanel createChatPanel(ChatPanel.Configuration configuration) {
		return new SFBGamePanel(this, (GamePanel.Configuration) configuration);
	}

}
