package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.s;

public class MyMIDlet
  extends MIDlet
{
  public Display m_display;
  
  protected void startApp()
  {
    new c(this);
    try
    {
      // Null only on the first start; later calls follow pauseApp, so the existing screen is
      // resumed rather than rebuilt.
      if (this.m_display == null)
      {
        this.m_display = Display.getDisplay(this);
        new s(this);
        return;
      }
      s.a_2.a_10.showNotify();
      this.m_display.setCurrent(s.a_2.a_10);
    }
    catch (Exception e)
    {
      // Any exception while starting or resuming ends the MIDlet.
      destroyApp(false);
      notifyDestroyed();
    }
  }
  
  public void pauseApp()
  {
    if (s.a_2.a_10 != null) {
      s.a_2.a_10.hideNotify();
    }
  }
  
  public void destroyApp(boolean unconditional) {}
  
  protected void startAppBackup(MyMIDlet midlet)
  {
    try
    {
      if (this.m_display == null)
      {
        this.m_display = Display.getDisplay(this);
        new s(this);
        return;
      }
      s.a_2.a_10.showNotify();
      this.m_display.setCurrent(s.a_2.a_10);
    }
    catch (Exception e)
    {
      destroyApp(false);
      notifyDestroyed();
    }
  }
}
