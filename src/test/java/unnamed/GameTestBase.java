/*
 * Starts the MIDlet once per JVM and keeps its frame loop paused, so tests drive screens directly
 * on their own thread. Before each test, newGame resets the shared static and saved state and
 * returns to a fresh main menu. frames stands in for the frame loop by calling activate and paint
 * on an off-screen image, and pixel reads that image back. field walks the class chain with
 * reflection, so tests can read private and inherited state by name.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

import J2ME.GameScreen;

/**
 * Starts the real MIDlet once in MicroEmulator's headless mode, pauses its frame loop and hands
 * each test a new game, a 320x240 screen image and the current screen.
 */
public abstract class GameTestBase {
    protected Image image;
    protected Graphics g;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Game.instance is static, so later test classes reuse the running MIDlet.
        if (Game.instance == null) {
            // Keeps the record store in memory and loads the MIDlet with the system class loader,
            // so tests and game share the same classes and statics.
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "J2ME.MyMIDlet"});
            // Polls up to 200 times at 50 ms, about 10 seconds, until the game canvas is current.
            for (int i = 0; i < 200 && (Game.instance == null || Game.instance.display.getCurrent() != Game.instance); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(200);
        }
        // Pausing stops the frame loop, so only the test calls activate; the sleep gives the loop
        // time to exit.
        Game.instance.midlet.pauseApp();
        Thread.sleep(200);
    }

    @Before
    public void newGame() throws Exception {
        // These statics and the game's objects outlive a test, so each is reset; "0" in record 2
        // means no save.
        SmsBilling.paid = false;
        GameSettings.options = new int[7];
        Game.instance.purchases = new Purchases();
        Game.instance.gameplay.player.reset();
        Game.instance.storage.write(2, "0".getBytes(), 0, 1);
        MainMenuScreen.hasSave = false;
        Game.instance.setState(1);
        // Matches the 320x240 area that the screens draw.
        image = Image.createImage(320, 240);
        g = image.getGraphics();
    }

    protected static GameScreen screen() throws Exception {
        return (GameScreen) field(Game.instance, "screen");
    }

    /** Runs n frames of the current screen the way the frame loop does. */
    protected void frames(int n) throws Exception {
        // Each frame calls activate then paint, in the same order as the frame loop, without its
        // 50 ms wait.
        for (int i = 0; i < n; i++) {
            screen().activate();
            screen().paint(g);
        }
    }

    protected int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, leaving a plain RGB value to compare.
        return rgb[0] & 0xFFFFFF;
    }

    protected static Object field(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        // Walks up the superclasses so inherited fields such as the canvas's fullScreenMode are
        // found; it throws only after the top class lacks the field too.
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    protected static int intField(Object owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    protected static boolean flag(Object owner, String name) throws Exception {
        return ((Boolean) field(owner, name)).booleanValue();
    }
}
