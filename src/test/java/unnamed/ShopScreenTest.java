/*
 * Opens the shop with setState 9 and calls its onKey directly, reading its private state by
 * reflection. Purchases run on a BuyThread, so tests poll state until it settles. SmsBilling.paid
 * decides whether each payment goes through, and SmsBilling.lastCode shows the last one sent.
 * Checks cover list movement, the price prompt, the messages for owned items and full skill
 * points, unpaid and paid purchases, saving and loading, and each item's effect.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ShopScreenTest extends GameTestBase {
    private ShopScreen openShop() throws Exception {
        Game.instance.setState(9);
        return (ShopScreen) screen();
    }

    private void keys(ShopScreen shop, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            shop.onKey(keyCode);
        }
    }

    private static int state(ShopScreen shop) throws Exception {
        return intField(shop, "state");
    }

    /**
     * Polls up to 100 times at 20 ms, about 2 seconds, then asserts so a timeout fails with the
     * state it reached.
     */
    private static void waitForState(ShopScreen shop, int state) throws Exception {
        for (int i = 0; i < 100 && state(shop) != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, state(shop));
    }

    private static String text(ShopScreen shop) throws Exception {
        // Joins the wrapped lines with spaces; a phrase is found as long as the wrap broke it at a
        // space and not inside a word.
        Vector lines = (Vector) field(shop, "lines");
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            all.append(lines.elementAt(i)).append(' ');
        }
        return all.toString();
    }

    @Test
    public void theListStopsAtItsEndsAndScrollsItsWindow() throws Exception {
        ShopScreen shop = openShop();
        shop.paint(g);
        // The list starts and stops at row 3. Four down presses hold cursorRow at 4 and scroll to
        // 3, so 3 + 4 selects row 7. Key 56 (the 8 key) stops at row 11 as 7 + 4, and key 50 (the
        // 2 key) moves up to row 6 as 6 + 0.
        assertEquals(3, shop.selectedIndex);
        keys(shop, -1, 1);
        assertEquals(3, shop.selectedIndex);
        keys(shop, -2, 4);
        assertEquals(4, intField(shop, "cursorRow"));
        assertEquals(3, intField(shop, "scrollOffset"));
        keys(shop, 56, 10);
        assertEquals(11, shop.selectedIndex);
        assertEquals(4, intField(shop, "cursorRow"));
        assertEquals(7, intField(shop, "scrollOffset"));
        keys(shop, 50, 5);
        assertEquals(6, shop.selectedIndex);
        assertEquals(0, intField(shop, "cursorRow"));
        assertEquals(6, intField(shop, "scrollOffset"));
    }

    @Test
    public void fireShowsTheItemAndItsPriceAndBackLeavesForTheBattle() throws Exception {
        ShopScreen shop = openShop();
        // Fire on row 3 opens the prompt, whose price of 2 comes from counts[12 + 3]. The first
        // right soft key closes only the prompt, and the second leaves for the battle.
        shop.onKey(-5);
        assertEquals(1, shop.promptState);
        shop.paint(g);
        assertTrue(text(shop).indexOf("T\u0103ng C\u00f4ng Vi\u00ean \u0111ao l\u00ean 999") >= 0);
        assertTrue(text(shop).indexOf("V\u1edbi2SMS") >= 0);
        shop.onKey(-7);
        assertEquals(0, shop.promptState);
        assertSame(shop, screen());
        shop.onKey(-7);
        assertSame(Game.instance.gameplay, screen());
    }

    @Test
    public void ownedItemsAndFullSkillPointsShowAMessageInstead() throws Exception {
        // An owned swordsman shows message 18 instead of the prompt. Down is ignored while the
        // message is up, and key 53 (the 5 key) dismisses it. Six downs reach row 9, where 999
        // skill points give message 19.
        Game.instance.purchases.swordsmanBought = true;
        Game.instance.gameplay.player.skillPoints = 999;
        ShopScreen shop = openShop();
        shop.onKey(-5);
        assertEquals(0, shop.promptState);
        assertEquals(18, intField(Game.instance.purchases, "messageId"));
        shop.onKey(-2);
        assertEquals("keys wait for the message", 3, shop.selectedIndex);
        shop.onKey(53);
        assertEquals(1, Game.instance.purchases.messageState);
        keys(shop, -2, 6);
        shop.onKey(-6);
        assertEquals(19, intField(Game.instance.purchases, "messageId"));
        assertEquals(0, shop.promptState);
    }

    @Test
    public void anUnpaidPurchaseChangesNothing() throws Exception {
        ShopScreen shop = openShop();
        // The first fire opens the prompt and the second buys; with paid false the shop ends in
        // state 27, and neither the purchases, the table nor record 2 change.
        shop.onKey(-5);
        shop.onKey(-5);
        waitForState(shop, 27);
        shop.paint(g);
        assertEquals(0, Game.instance.purchases.counts[3]);
        assertEquals(10, Game.instance.gameplay.player.unitAttack[0][0]);
        assertFalse(Game.instance.purchases.swordsmanBought);
        assertEquals("0", new String(Game.instance.storage.read(2)));
        shop.onKey(-7);
        assertSame(Game.instance.gameplay, screen());
    }

    @Test
    public void aPaidItemAppliesOnceItsPriceIsPaidAndContinueReadsItBack() throws Exception {
        // The price is 2 messages: after the first payment count 3 is 1, nothing is applied yet
        // and the price still shows.
        SmsBilling.paid = true;
        ShopScreen shop = openShop();
        shop.onKey(-5);
        shop.onKey(-5);
        waitForState(shop, 30);
        assertEquals(1, Game.instance.purchases.counts[3]);
        assertEquals(10, Game.instance.gameplay.player.unitAttack[0][0]);
        shop.paint(g);
        assertTrue(text(shop).indexOf("V\u1edbi2SMS") >= 0);

        // The second payment completes the price, so the item applies (all swordsman ranks to 999)
        // and the save is written; once it is paid in full, Buy stays in state 30.
        shop.onKey(-6);
        for (int i = 0; i < 100 && Game.instance.purchases.counts[3] < 2; i++) {
            Thread.sleep(20);
        }
        waitForState(shop, 30);
        assertTrue(Game.instance.purchases.swordsmanBought);
        assertEquals(999, Game.instance.gameplay.player.unitAttack[0][2]);
        assertEquals("04", SmsBilling.lastCode);
        shop.paint(g);
        shop.onKey(-6);
        assertEquals("paid in full: no Buy again", 30, state(shop));
        shop.onKey(-7);
        assertSame(Game.instance.gameplay, screen());

        // Clears the in-memory game, then right and fire on the menu open Continue, which reads
        // the save back, including the 100 gold and the first open stage.
        Game.instance.purchases = new Purchases();
        Game.instance.gameplay.player.reset();
        Game.instance.setState(1);
        frames(5);
        Game.instance.keyPressed(-4);
        Game.instance.keyPressed(-5);
        frames(1);
        assertEquals(2, Game.instance.purchases.counts[3]);
        assertTrue(Game.instance.purchases.swordsmanBought);
        assertEquals(100, Game.instance.gameplay.player.gold);
        assertEquals(999, Game.instance.gameplay.player.unitAttack[0][0]);
        assertEquals(1, Game.instance.gameplay.player.unlockedStages[0][0][0]);
    }

    @Test
    public void eachItemHasItsEffect() throws Exception {
        SmsBilling.paid = true;
        ShopScreen shop = openShop();
        PlayerData player = Game.instance.gameplay.player;
        // Sets values that the items visibly change: skill points stop at 999, and reviving clears
        // deathTimer and gameOver. Health 3 becomes 30, and gold ends 1000 above its reset value
        // of 100.
        player.skillPoints = 900;
        player.upgrades[0] = 1;
        player.deathTimer = 40;
        player.unitHealth[1][1] = 3;
        Game.instance.gameplay.gameOver = true;
        for (int row = 0; row < 12; row++) {
            shop.selectedIndex = row;
            // Calls purchaseItem on the test thread, repeating until the row has been paid its
            // full price.
            while (Game.instance.purchases.isAvailable(row)) {
                ShopScreen.purchaseItem(shop);
            }
        }
        Purchases purchases = Game.instance.purchases;
        assertTrue(purchases.activated && purchases.levelsUnlocked && purchases.archerBought && purchases.mageBought && purchases.drumBought && purchases.cannonBought && purchases.doubleRewardBought && purchases.citiesUnlocked);
        assertFalse(Game.instance.gameplay.gameOver);
        assertEquals(0, player.deathTimer);
        assertEquals(30, player.unitHealth[1][1]);
        assertEquals(30, player.unitMaxHealth[1][1]);
        for (int kind = 0; kind < 5; kind++) {
            // Kind 3, the drum, keeps attack 0; every other kind reaches 999.
            assertEquals(kind == 3 ? 0 : 999, player.unitAttack[kind][1]);
        }
        assertEquals(150, player.unitRange[3][2]);
        assertEquals(1100, player.gold);
        assertEquals(999, player.skillPoints);
        assertEquals(2, player.rewardMultiplier);
        assertEquals(1, player.unlockedStages[3][2][1]);
    }
}
