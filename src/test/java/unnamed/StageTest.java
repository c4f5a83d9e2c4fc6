/*
 * Drives the battle screen through the shared test base. Each test enters the battle via the game
 * state, trims or edits its unit and monster lists, then steps frames and checks damage, sprite
 * frames, timers, rewards and painted pixels. The helpers build on each other: only() leaves one
 * unit acting, nextHit() steps frames until a monster's health drops, hitsUntil() repeats that to
 * catch a randomly doubled hit, and buy() takes every level of a shop row with billing forced to
 * paid. The last tests cover the sprite loader's cache and the back key.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageTest extends GameTestBase {
    private static final int SWORDSMAN = 0, ARCHER = 1, DRUM = 3, CANNON = 4;

    /**
     * Returns whatever screen the game shows after the state change; the cast fails if that is not
     * a Stage.
     */
    private Stage battle() throws Exception {
        Game.instance.setState(7);
        return (Stage) screen();
    }

    /**
     * Indexes by kind, so it matches the constants above only while the actor list keeps its
     * starting order.
     */
    private static Actor actor(Stage stage, int kind) {
        return (Actor) stage.actors.elementAt(kind);
    }

    private static Monster monster(Stage stage, int i) {
        return (Monster) stage.monsters.elementAt(i);
    }

    /** Leaves only the unit of that kind on the field. */
    private static Actor only(Stage stage, int kind) {
        // The unit is fetched before the list is cleared, because actor() reads from the very list
        // that removeAllElements empties.
        Actor actor = actor(stage, kind);
        stage.actors.removeAllElements();
        stage.actors.addElement(actor);
        return actor;
    }

    /** Runs frames until the monster's health changes; returns the damage. */
    private int nextHit(Monster monster) throws Exception {
        int health = monster.health;
        // Capped at 200 frames, so a monster that is never hit ends the loop with a damage of 0
        // instead of hanging the test.
        for (int i = 0; i < 200 && monster.health == health; i++) {
            frames(1);
        }
        return health - monster.health;
    }

    /** Runs up to 30 hits until one does that damage (the double-damage options are random). */
    private int hitsUntil(Monster monster, int damage) throws Exception {
        int last = 0;
        // Stops at the first hit equal to damage, or after 30 hits, and returns the last damage
        // seen, so a failed assertion shows the ordinary value.
        for (int i = 0; i < 30 && last != damage; i++) {
            last = nextHit(monster);
        }
        return last;
    }

    private static void buy(int row) throws Exception {
        // Billing answers paid, so each purchase goes through; the loop keeps buying until the row
        // reports unavailable.
        SmsBilling.paid = true;
        ShopScreen shop = new ShopScreen();
        shop.selectedIndex = row;
        while (Game.instance.purchases.isAvailable(row)) {
            ShopScreen.purchaseItem(shop);
        }
    }

    @Test
    public void theBattleShowsUnitsAndMonstersWithHealthBars() throws Exception {
        Stage stage = battle();
        stage.paint(g);
        assertEquals(0x2E6B2E, pixel(315, 235));
        assertEquals(0xc0c0c0, pixel(80, 110));
        assertEquals(0x404040, pixel(40, 190));
        assertEquals(0xc02020, pixel(200, 90));
        assertEquals(0, pixel(189, 55));
        assertEquals(0x12E702, pixel(195, 56));
    }

    @Test
    public void theSwordsmanStrikesOnFrameTwelveAndPassesOverTheMonsterItHit() throws Exception {
        Stage stage = battle();
        Actor swordsman = only(stage, SWORDSMAN);
        Monster first = monster(stage, 1);
        assertEquals(10, nextHit(first));
        assertEquals(12, swordsman.sprite.getFrame());
        assertEquals(25, first.yOffset);
        assertEquals(0, first.stunTimer);
        assertEquals(0xffffa0, pixel(110, 108));
        assertEquals("the next strike takes the other monster in range", 10, nextHit(monster(stage, 3)));
        // Health 40 after one 10-point hit means this monster began at 50 and the second strike
        // left it alone.
        assertEquals(40, first.health);

        // With option 4 set, hits may stun. The target gets huge health so it survives up to 60
        // strikes, and first.yOffset is restored to 1 before each one.
        GameSettings.options[4] = 1;
        Monster target = monster(stage, 3);
        target.health = 100000;
        for (int i = 0; i < 60 && target.stunTimer == 0; i++) {
            first.yOffset = 1;
            nextHit(target);
        }
        // A stun sets stunTimer to 70, and one tick must then leave the sprite frame unchanged.
        assertEquals(70, target.stunTimer);
        int frame = target.sprite.getFrame();
        target.tick();
        assertEquals("a stunned monster stands still", frame, target.sprite.getFrame());
    }

    @Test
    public void theArcherShootsAHomingShotThatHitsWithinItsStep() throws Exception {
        Stage stage = battle();
        Actor archer = only(stage, ARCHER);
        Monster target = monster(stage, 0);
        // Steps up to 100 frames until the archer has a target, then reads its private heading and
        // shot position by reflection.
        for (int i = 0; i < 100 && !archer.hasTarget; i++) {
            frames(1);
        }
        assertEquals(1, intField(archer, "heading"));
        int x = intField(archer, "shotX");
        int y = intField(archer, "shotY");
        stage.paint(g);
        // The shot colour appears 5 right and 5 up of the shot but not 5 right and 5 down, which
        // fits heading 1.
        assertEquals("the shot points up-right", 0xFFFF00, pixel(x + 5, y - 5));
        assertEquals(0x2E6B2E, pixel(x + 5, y + 5));
        assertEquals(8, nextHit(target));
        assertFalse(archer.hasTarget);

        // With option 3 set, some archer hits do 16, double the plain 8.
        GameSettings.options[3] = 1;
        target.health = 100000;
        assertEquals(16, hitsUntil(target, 16));
    }

    @Test
    public void theCannonHitsAMonsterInLineOnFrameFour() throws Exception {
        Stage stage = battle();
        Actor cannon = only(stage, CANNON);
        Monster target = monster(stage, 3);
        assertEquals(20, nextHit(target));
        assertEquals(4, cannon.sprite.getFrame());
        assertEquals("the monster above", 0, cannon.facing);

        // With option 2 set, some cannon hits do 40, double the plain 20.
        GameSettings.options[2] = 1;
        target.health = 100000;
        assertEquals(40, hitsUntil(target, 40));
    }

    @Test
    public void theDrumSlowsTheUnitsInItsRange() throws Exception {
        Stage stage = battle();
        // After 15 frames the swordsman and cannon timers read 15, while the archer's lags below
        // 12.
        frames(15);
        assertEquals(15, actor(stage, SWORDSMAN).timer);
        assertEquals(15, actor(stage, CANNON).timer);
        assertTrue(actor(stage, ARCHER).timer < 12);

        // After row 6 is bought, a fresh battle gives every unit except the drum a running
        // slowTimer.
        buy(6);
        stage = battle();
        frames(1);
        for (int kind = 0; kind < 5; kind++) {
            assertEquals(kind != DRUM, actor(stage, kind).slowTimer > 0);
        }
    }

    @Test
    public void aDeadMonsterIsGoneAndPaysTheReward() throws Exception {
        Stage stage = battle();
        only(stage, SWORDSMAN);
        PlayerData player = stage.player;
        Monster first = monster(stage, 1);
        // Health 5 is below the swordsman's 10-point hit, so one strike kills: state becomes 7,
        // removed becomes 1, and the next strike goes to monster 3.
        first.health = 5;
        nextHit(first);
        assertEquals(7, first.state);
        assertEquals(1, first.removed);
        assertEquals(10, nextHit(monster(stage, 3)));
        assertEquals(110, player.gold);
        assertEquals(5, player.skillPoints);

        // The first kill left 110 gold and 5 skill points; after row 10 is bought, the next kill
        // brings these to 130 and 15, a reward of 20 gold and 10 points.
        buy(10);
        Monster second = monster(stage, 3);
        second.health = 5;
        nextHit(second);
        // Gives the stage one frame after the killing hit before the totals are read.
        frames(1);
        assertEquals(130, player.gold);
        assertEquals(15, player.skillPoints);
    }

    @Test
    public void unitsTakePowerAndRangeFromThePlayersTables() throws Exception {
        // Row 3 is bought before the battle opens, so the swordsman starts with range 40 and kills
        // monster 1 in one hit.
        buy(3);
        Stage stage = battle();
        Actor swordsman = only(stage, SWORDSMAN);
        assertEquals(40, swordsman.range);
        Monster first = monster(stage, 1);
        nextHit(first);
        assertEquals(7, first.state);
    }

    @Test
    public void spriteXPaintsAFrameWithItsSequenceTransformAndSharesItsData() throws Exception {
        SpriteX sprite = new SpriteX("/unit.spx", "/unit0.png");
        Image canvas = Image.createImage(200, 200);
        Graphics graphics = canvas.getGraphics();
        int[] rgb = new int[2];
        sprite.setX(100);
        sprite.setY(100);
        // Each sequence is stepped 12 frames and painted on a black canvas; with the anchor at
        // 100,100, the pixel 10 left is lit for sequence 6 and the one 6 right for sequence 7.
        for (int seq = 6; seq <= 7; seq++) {
            sprite.setSequence(seq);
            for (int i = 0; i < 12; i++) {
                sprite.nextFrame();
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 200, 200);
            sprite.paint(graphics);
            canvas.getRGB(rgb, 0, 1, 90, 90, 1, 1);
            canvas.getRGB(rgb, 1, 1, 106, 90, 1, 1);
            assertEquals(seq == 6 ? 0xc0c0c0 : 0, rgb[0] & 0xFFFFFF);
            assertEquals(seq == 6 ? 0 : 0xc0c0c0, rgb[1] & 0xFFFFFF);
        }
        SpriteX second = new SpriteX("/unit.spx", "/unit0.png");
        // Two sprites built from the same data path hold the very same sequences object.
        assertSame(field(sprite, "sequences"), field(second, "sequences"));
    }

    @Test
    public void spriteXLoadsWhatItsCacheDoesNotHold() throws Exception {
        // After the cache is cleared, the monster load fills it. The third sprite then pairs fresh
        // unit data with an image already cached, and the parts file draws one image per part.
        new SpriteX("/unit.spx", "/unit0.png").clearCache();
        new SpriteX("/monster.spx", "/monster.png");
        SpriteX cachedImage = new SpriteX("/unit.spx", "/monster.png");
        SpriteX parts = new SpriteX("/parts.spx", "/unit.png");
        cachedImage.setX(50);
        cachedImage.setY(50);
        parts.setX(100);
        parts.setY(100);
        cachedImage.paint(g);
        parts.paint(g);
        assertEquals("new data with an image already cached", 0xc02020, pixel(50, 40));
        assertEquals("part 0 is /unit0.png", 0xc0c0c0, pixel(105, 105));
        assertEquals("part 1 is /unit1.png", 0x40a0ff, pixel(125, 105));
    }

    @Test
    public void backReturnsToTheMainMenu() throws Exception {
        // The back key leaves the battle for the main menu.
        battle().onKey(-7);
        assertTrue(screen() instanceof MainMenuScreen);
    }
}
