package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

import J2ME.GameScreen;
import J2ME.MyMIDlet;

/**
 * The running game: a full-screen canvas that shows one screen at a time and runs the frame loop,
 * about 20 frames a second, while the canvas is shown.
 */
public final class Game extends Canvas implements Runnable {
    public static Game instance;
    public MyMIDlet midlet;
    public Display display;
    public Storage storage;
    public GameSettings settings;
    public Purchases purchases;
    public Stage gameplay;
    private GameScreen screen;
    private Thread thread;
    private Thread painter;

    public Game(MyMIDlet midlet) throws RecordStoreException {
        instance = this;
        this.midlet = midlet;
        this.display = midlet.m_display;
        setFullScreenMode(true);
        storage = new Storage();
        settings = new GameSettings();
        purchases = new Purchases();
        gameplay = new Stage();
        setState(1);
        display.setCurrent(this);
        showNotify();
    }

    /**
     * 1 is the main menu, 7 a fresh battle, 3 the battle as it stands and 9 the shop.
     */
    public void setState(int state) {
        switch (state) {
            case 1:
                screen = new MainMenuScreen();
                break;
            case 7:
                gameplay.start();
                screen = gameplay;
                break;
            case 3:
                screen = gameplay;
                break;
            case 9:
                screen = new ShopScreen();
                break;
        }
    }

    public void showNotify() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void hideNotify() {
        // MicroEmulator answers setCurrent of the canvas already shown with a show and then a hide
        // on its painting thread; the canvas stays current, so that hide leaves the loop running.
        if (Thread.currentThread() == painter && display.getCurrent() == this) {
            return;
        }
        thread = null;
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            try {
                // Paint runs on the system's thread: the two never overlap.
                synchronized (this) {
                    screen.activate();
                }
                repaint();
                serviceRepaints();
                long wait = 50 - (System.currentTimeMillis() - start);
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        painter = Thread.currentThread();
        screen.paint(g);
    }

    protected void keyPressed(int keyCode) {
        screen.onKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        screen.onKey(1000);
    }
}
