/*
 * Runs the game's app lifecycle: the first start gets the Display and builds a Game, and each
 * later start resumes Game.instance; pausing forwards hideNotify to it. Any exception while
 * starting ends the app.
 */
package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class MyMIDlet
  extends MIDlet
{
  public Display m_display;
  
  protected void startApp()
  {
    // Created on every start, before the display check, so it runs on resumes too.
    new SaveCheck(this);
    try
    {
      if (this.m_display == null)
      {
        this.m_display = Display.getDisplay(this);
        new Game(this);
        return;
      }
      // Relies on Game.instance having been set during the first start.
      Game.instance.showNotify();
      this.m_display.setCurrent(Game.instance);
    }
    catch (Exception e)
    {
      destroyApp(false);
      notifyDestroyed();
    }
  }
  
  public void pauseApp()
  {
    if (Game.instance != null) {
      Game.instance.hideNotify();
    }
  }
  
  public void destroyApp(boolean unconditional) {}
  
  /**
   * Same start logic as startApp, without creating SaveCheck.
   */
  protected void startAppBackup(MyMIDlet midlet)
  {
    try
    {
      if (this.m_display == null)
      {
        this.m_display = Display.getDisplay(this);
        new Game(this);
        return;
      }
      Game.instance.showNotify();
      this.m_display.setCurrent(Game.instance);
    }
    catch (Exception e)
    {
      destroyApp(false);
      notifyDestroyed();
    }
  }
}
