/*
 * Drives the main menu with the game's key codes: -3 left, -4 right, -2 down, -5 fire, -6 left
 * soft key and -7 right soft key. Tests check the drawn screen by pixel colours and the menu's
 * private fields by reflection. choose skips the intro and opens an entry. writeSave builds a save
 * record, which SaveCheck and Continue then read.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

import J2ME.MyMIDlet;
import J2ME.SaveCheck;

public class MainMenuScreenTest extends GameTestBase {
    /**
     * START_COLOUR is read at (5, 5); ENTRY_COLOURS, indexed by entry from New Game (0) to the
     * shop (4), is read at (160, 198), where the selected entry shows.
     */
    private static final int START_COLOUR = 0x3a2010;
    private static final int[] ENTRY_COLOURS = {0xc08020, 0x2080c0, 0x20a040, 0xa040a0, 0xc04040};

    private void key(int keyCode) {
        Game.instance.keyPressed(keyCode);
    }

    /** Opens the entry that many steps to the right of New Game, after the intro frames. */
    private void choose(int entry) throws Exception {
        // Keys pressed during the first five frames are ignored, as keysWaitForTheIntro shows, so
        // the intro runs first.
        frames(5);
        for (int i = 0; i < entry; i++) {
            key(-4);
        }
        key(-5);
        // Fire only marks the choice; the menu acts on it during activate, so one activate follows
        // as the loop would.
        screen().activate();
    }

    @Test
    public void startShowsTheMenuFullScreenAndPauseStopsTheFrameLoop() throws Exception {
        assertSame(Game.instance, Game.instance.display.getCurrent());
        assertTrue(flag(Game.instance, "fullScreenMode"));
        MainMenuScreen menu = (MainMenuScreen) screen();
        frames(5);
        assertEquals(START_COLOUR, pixel(5, 5));
        assertEquals(ENTRY_COLOURS[0], pixel(160, 198));

        // Two left presses wrap from entry 0 through 4 to 3, About. Fire then changes nothing
        // while paused, because only activate carries out the choice.
        key(-3);
        key(-3);
        key(-5);
        Thread.sleep(300);
        assertFalse("paused: nothing runs the chosen entry", flag(menu, "showingAbout"));

        // startApp is not public, so reflection calls it; it restarts the loop, which runs about
        // 300 ms before the second pause.
        Method startApp = MyMIDlet.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(Game.instance.midlet);
        Thread.sleep(300);
        Game.instance.midlet.pauseApp();
        Thread.sleep(200);
        assertSame(menu, screen());
        assertSame(Game.instance, Game.instance.display.getCurrent());
        assertTrue("resumed: the loop ran the chosen entry", flag(menu, "showingAbout"));
    }

    @Test
    public void leftAndRightWrapThroughTheFiveEntries() throws Exception {
        frames(5);
        // Left from entry 0 wraps to 4; two right presses then go 4, 0, 1.
        key(-3);
        frames(1);
        assertEquals(ENTRY_COLOURS[4], pixel(160, 198));
        key(-4);
        key(-4);
        frames(1);
        assertEquals(ENTRY_COLOURS[1], pixel(160, 198));
    }

    @Test
    public void keysWaitForTheIntro() throws Exception {
        frames(4);
        key(-4);
        frames(1);
        assertEquals(ENTRY_COLOURS[0], pixel(160, 198));
    }

    @Test
    public void helpFlipsPagesScrollsAndCloses() throws Exception {
        choose(2);
        MainMenuScreen menu = (MainMenuScreen) screen();
        assertTrue(flag(menu, "showingHelp"));
        key(-3);
        assertEquals(Stage.helpTitles.length - 1, intField(menu, "helpIndex"));
        key(-4);
        assertEquals(0, intField(menu, "helpIndex"));

        // The help text starts at 185 and rises 1 per frame; while down is held it rises 5 per
        // frame (184 to 179). It scrolls above 0 and then wraps back to 185, and releasing down
        // returns it to 1 per frame.
        frames(1);
        assertEquals(184, intField(menu, "helpScrollY"));
        key(-2);
        frames(1);
        assertEquals(179, intField(menu, "helpScrollY"));
        boolean wentUp = false;
        for (int i = 0; i < 500 && intField(menu, "helpScrollY") != 185; i++) {
            frames(1);
            wentUp |= intField(menu, "helpScrollY") < 0;
        }
        assertTrue(wentUp);
        assertEquals("the text comes back from the bottom", 185, intField(menu, "helpScrollY"));
        Game.instance.keyReleased(-2);
        frames(1);
        assertEquals(184, intField(menu, "helpScrollY"));

        // The right soft key closes help and resets both the page and the scroll to their starting
        // values.
        key(-4);
        key(-7);
        assertFalse(flag(menu, "showingHelp"));
        assertEquals(0, intField(menu, "helpIndex"));
        assertEquals(185, intField(menu, "helpScrollY"));
    }

    @Test
    public void aboutScrollsAndCloses() throws Exception {
        choose(3);
        MainMenuScreen menu = (MainMenuScreen) screen();
        frames(2);
        assertTrue(flag(menu, "showingAbout"));
        // About starts at 225 and rises 1 per frame, so two frames give 223; closing resets it to
        // 225.
        assertEquals(223, intField(menu, "aboutScrollY"));
        key(-7);
        assertFalse(flag(menu, "showingAbout"));
        assertEquals(225, intField(menu, "aboutScrollY"));
    }

    @Test
    public void newGameWithoutSaveGoesToTheBattle() throws Exception {
        choose(0);
        assertSame(Game.instance.gameplay, screen());
        assertEquals(5, Game.instance.gameplay.actors.size());
    }

    @Test
    public void newGameOverASaveAsksAndOnlyTheLeftSoftKeyAccepts() throws Exception {
        // SaveCheck reads the saved record into hasSave. New Game then asks first; fire does not
        // accept, the right soft key cancels, and only the left soft key starts the battle.
        writeSave();
        new SaveCheck(Game.instance.midlet);
        assertTrue(MainMenuScreen.hasSave);
        choose(0);
        MainMenuScreen menu = (MainMenuScreen) screen();
        assertTrue(flag(menu, "confirmingNewGame"));
        key(-5);
        screen().activate();
        assertSame(menu, screen());
        key(-7);
        assertFalse(flag(menu, "confirmingNewGame"));
        key(-5);
        key(-6);
        screen().activate();
        assertSame(Game.instance.gameplay, screen());
    }

    @Test
    public void continueLoadsTheSaveIntoPurchasesAndPlayer() throws Exception {
        writeSave();
        choose(1);
        Purchases purchases = Game.instance.purchases;
        PlayerData player = Game.instance.gameplay.player;
        // Expected values follow writeSave: count slots 3 and 23; flag 2 as swordsmanBought and
        // flag 8 as citiesUnlocked; the first three attack ints as swordsman row 0; and 24 stage
        // ones that cover [3][2][1]. The first actor's power shows the battle was rebuilt from the
        // loaded table.
        assertEquals(2, purchases.counts[3]);
        assertEquals(7, purchases.counts[23]);
        assertTrue(purchases.swordsmanBought);
        assertFalse(purchases.archerBought);
        assertTrue(purchases.citiesUnlocked);
        assertEquals(777, player.gold);
        assertEquals(999, player.unitAttack[0][2]);
        assertEquals(1, player.unlockedStages[3][2][1]);
        assertSame(Game.instance.gameplay, screen());
        assertEquals(999, ((Actor) Game.instance.gameplay.actors.elementAt(0)).power);
    }

    @Test
    public void theFifthEntryOpensTheShop() throws Exception {
        choose(4);
        assertTrue(screen() instanceof ShopScreen);
    }

    /** Writes record 2 in the save layout: counts, nine flags, gold, attack table, stages. */
    private static void writeSave() throws Exception {
        // Layout: 24 ints of counts, 9 booleans in Purchases' field order, gold, 15 attack ints
        // row by row (5 kinds x 3 ranks), then 24 ints of stages (4 x 3 x 2).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 24; i++) {
            out.writeInt(i == 3 ? 2 : i == 23 ? 7 : 0);
        }
        for (int i = 0; i < 9; i++) {
            out.writeBoolean(i == 2 || i == 8);
        }
        out.writeInt(777);
        for (int i = 0; i < 15; i++) {
            out.writeInt(i < 3 ? 999 : 5);
        }
        for (int i = 0; i < 24; i++) {
            out.writeInt(1);
        }
        byte[] data = bytes.toByteArray();
        Game.instance.storage.write(2, data, 0, data.length);
    }
}
