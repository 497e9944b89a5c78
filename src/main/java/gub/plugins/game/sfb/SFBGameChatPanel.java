/*
 * Adds four slash commands for this game to the chat panel. /fire, /activity, /next and /previous
 * each map to one SFBPlugin call on the controller's game plugin, and any other text goes to the
 * superclass lookup.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameChatPanel;
import gub.GameController;

public class SFBGameChatPanel extends GameChatPanel
{
   public SFBGameChatPanel(ChatFrame chatFrame)
   {
      super(chatFrame);
   }

   public SFBGameChatPanel(ChatFrame chatFrame, ChatPanel.Configuration config)
   {
      super(chatFrame, config);
   }

   public static abstract class SFBCommand extends GameChatPanel.Command
   {
      public SFBCommand(String name)
      {
         super(name);
      }

      /**
       * The cast throws ClassCastException if the controller's plugin is not an SFBPlugin.
       */
      public SFBPlugin getSFBPlugin(GameController gc)
      {
         return (SFBPlugin) gc.getGamePlugin();
      }
   }

   public static class FireCommand extends SFBCommand
   {
      public FireCommand()
      {
         super("fire");
      }

      /**
       * param is ignored; every command here only calls the plugin.
       */
      public void execute(GameController gc, String param)
      {
         getSFBPlugin(gc).fireDecision();
      }
   }

   public static class ActivityCommand extends SFBCommand
   {
      public ActivityCommand()
      {
         super("activity");
      }

      public void execute(GameController gc, String param)
      {
         getSFBPlugin(gc).activityDecision();
      }
   }

   public static class NextCommand extends SFBCommand
   {
      public NextCommand()
      {
         super("next");
      }

      public void execute(GameController gc, String param)
      {
         getSFBPlugin(gc).nextImpulse();
      }
   }

   public static class PreviousCommand extends SFBCommand
   {
      public PreviousCommand()
      {
         super("previous");
      }

      public void execute(GameController gc, String param)
      {
         getSFBPlugin(gc).previousImpulse();
      }
   }

   /**
    * Matching is exact and case-sensitive, so "/next 2" or "/Next" fall through to the superclass;
    * each call creates a new command object.
    */
   protected Command getCommand(String text)
   {
      if (text.equals("/fire"))
         return new FireCommand();
      if (text.equals("/activity"))
         return new ActivityCommand();
      if (text.equals("/next"))
         return new NextCommand();
      if (text.equals("/previous"))
         return new PreviousCommand();

      return super.getCommand(text);
   }

}
