/*
 * Runs a full-screen shop for a J2ME game. It lists purchasable items, shows a scrolling
 * confirmation text with the price, takes payment by SMS and applies the bought effect to shared
 * game state. The constructor builds the visible item tables through initItems. After that, paint
 * draws whatever the current state selects, and onKey moves the selection, opens the confirmation
 * prompt, starts a BuyThread or hands control back to Game through setState. purchaseItem takes
 * the screen as its argument and sends the SMS charge through SmsBilling. On success it raises the
 * purchase count, changes flags and player fields in Game.instance, persists them with saveState
 * and switches to the result page (state 30); on failure it switches to state 27. The visible item
 * tables are static, so every screen instance shares them and each constructor rebuilds them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final public class ShopScreen implements J2ME.GameScreen {

    /**
     * Screen mode read by paint and onKey: 0 while payment runs, 1 for the list or confirmation
     * prompt, 30 for the result text page, and 2, 27 and 29 for one-line message screens that only
     * accept the right soft key.
     */
    private byte state;
    private int width;
    private int height;
    private Vector lines;
    /**
     * A value of 1 shows the item and any other value hides it; the visible tables are only
     * rebuilt in initItems, so a change here takes effect at the next construction.
     */
    private static int[] itemEnabled = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Indexed by original item number 0 to 11, the same numbers the switches in onKey and
     * purchaseItem test; itemDescriptions runs parallel to it.
     */
    private static final String[] itemNames = {"K\u00edch ho\u1ea1t ch\u00ednh h\u00e3ng", "Ng\u00e0y ti\u1ebfp theo \u0111i\u1ec3m", "Phu\u0323c Sinh", "Mua Vi\u00ean \u0110ao", "Mua Cung \u0110\u0103\u0323c Bi\u00ea\u0323t", "Mua Pha\u0301p S\u01b0", "Mua Tr\u00f4\u0301ng", "Mua Pha\u0301o", "Nh\u1eadn 1000 V\u00e0ng", "Nh\u1eadn \u0110i\u1ec3m Ti\u1ec1m N\u0103ng", "Nh\u00e2n \u0111\u00f4i", "M\u01a1\u0309 Kho\u0301a"};
    private static final String[] itemDescriptions = {"K\u00edch ho\u1ea1t ch\u00ednh h\u00e3ng", "M\u1edf t\u1ea5t c\u1ea3 c\u00e1c \u0111i\u1ec3m", "Phu\u0323c Sinh", "T\u0103ng C\u00f4ng Vi\u00ean \u0111ao l\u00ean 999", "T\u0103ng c\u00f4ng cu\u0309a Cung l\u00ean 999", "T\u0103ng C\u00f4ng Pha\u0301p s\u01b0 l\u00ean 999", "Full \u00f4 a\u0309nh h\u01b0\u01a1\u0309ng cu\u0309a Tr\u00f4\u0301ng Qu\u00e2n", "T\u0103ng c\u00f4ng Pha\u0301o l\u00ean 999", "Nh\u1eadn Ngay 1000 V\u00e0ng", "Nh\u1eadn Ngay 200 \u0110i\u1ec3m Ti\u1ec1m N\u0103ng", "Gi\u1ebft \u0111\u1ed1i ph\u01b0\u01a1ng nh\u1eadn \u0111\u01b0\u1ee3c g\u1ea5p \u0111\u00f4i ti\u1ec1n,va\u0300 \u0111i\u00ea\u0309m ky\u0303 n\u0103ng", "M\u1edf kh\u00f3a c\u00e1c tha\u0300nh"};
    /**
     * A position in the visible tables, not an original item number (itemIndices converts it); it
     * also indexes the purchase counts, isAvailable and the SMS item code.
     */
    public int selectedIndex;
    public int promptState;//0 = Normal, 1 = Confirm
    /**
     * Maps each visible position to its original item number, so hiding items does not shift the
     * effect each switch case applies.
     */
    private static int[] itemIndices;
    private static String[] visibleNames;
    private static String[] visibleDescriptions;
    /**
     * Row of the cursor inside the drawn window; onKey keeps selectedIndex equal to scrollOffset
     * plus cursorRow on every move.
     */
    private int cursorRow;
    private int scrollOffset;
    /**
     * Maximum number of list rows drawn at once, clamped in initItems to the number of enabled
     * items.
     */
    private int visibleCount;
    /**
     * Amount added to an item's purchase count after each successful charge.
     */
    private int step;
    /**
     * While true, the purchases message is drawn over the screen and onKey only listens for the
     * dismiss keys.
     */
    private boolean overlayShown;
    /**
     * Price of the selected item, read from the purchase counts when a text is built and also
     * multiplied by 10 for the SMS charge.
     */
    private int price;
    private int lineCount;
    /**
     * Vertical offset of the wrapped text; it stays at or below zero and moves one pixel per frame
     * during auto-scroll.
     */
    private int scrollY;
    private boolean scrollingDown;
    /**
     * Frames counted since the last scroll direction change; scrolling waits until it passes 150.
     */
    private int scrollTimer;

    static {
        String[] smsTexts = {"B\u1ea1n \u0111\u00e3 g\u1eedi", "SMS, c\u1ea7n g\u1eedi", "SMS.",
                "SMS, ng\u01b0\u1eddi \u0111\u1ea7u ti\u00ean mi\u1ec5n ph\u00ed tin nh\u1eafn v\u0103n b\u1ea3n \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng \u0111\u1ec3 nh\u1eadn th\u00f4ng tin tr\u00f2 ch\u01a1i mi\u1ec5n ph\u00ed."};
    }

    /**
     * Starts in the list on position 3 with the cursor on the first row, so the window opens at
     * position 3 and positions 0 to 2 are never drawn or reachable from the list, because onKey
     * refuses to move above 3.
     */
    public ShopScreen() {
        // The ShopSetup object is created and discarded, so only what its constructor does has any
        // effect.
        new ShopSetup();
        state = 1;
        selectedIndex = 3;
        scrollOffset = 3;
        visibleCount = 5;
        step = 1;
        scrollY = 0;
        // Size is fixed at 320 by 240 instead of being read from a canvas; the list x position of
        // 160 in paint depends on this width.
        width = 320;
        height = 240;
        initItems();
    }

    /**
     * Counts the enabled items and then copies their numbers, names and descriptions into the
     * visible tables in original order; with all twelve flags at 1 the count is 12, visibleCount
     * stays 5 and itemIndices is 0 through 11.
     */
    private void initItems() {
        int activeCount = 0;
        for (int i = 0; i < itemEnabled.length; i++) {
            if (itemEnabled[i] == 1) {
                activeCount++;
            }
        }
        // Without this clamp, the down key in onKey could move cursorRow onto a row past the last
        // item when fewer items than rows are enabled.
        if (visibleCount > activeCount) {
            visibleCount = activeCount;
        }
        itemIndices = new int[activeCount];
        visibleNames = new String[activeCount];
        visibleDescriptions = new String[activeCount];
        int idx = 0;
        for (int i = 0; i < itemEnabled.length; i++) {
            if (itemEnabled[i] == 1) {
                itemIndices[idx] = i;
                visibleNames[idx] = itemNames[i];
                visibleDescriptions[idx] = itemDescriptions[i];
                idx++;
            }
        }
    }

    /**
     * Clears to black and draws the screen for the current state; the purchases overlay, when
     * shown, is drawn last so it covers everything else.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(Fonts.font);
        switch (state) {
            // Shown while a BuyThread is running, after the prompt was confirmed.
            case 0:
                g.setColor(16777215);
                g.drawString("Thanh toán", width / 2, height / 2 - Fonts.lineHeight, Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                g.setColor(68, 69, 71);
                g.fillRect(0, height - 30, width, 15);
                g.setColor(24, 25, 27);
                g.fillRect(0, height - 15, width, 15);
                g.setColor(255, 255, 255);
                g.drawString("Mua", 5, height - 5, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("Trở Lại", width - 5, height - 5, Graphics.RIGHT | Graphics.BOTTOM);
                // In list mode the window covers positions scrollOffset to scrollOffset +
                // visibleCount - 1, and the selected row is drawn in red (0xFF0000).
                if (promptState == 0) {
                    for (int i = scrollOffset; i < visibleNames.length; i++) {
                        if (i - scrollOffset < visibleCount) {
                            if (cursorRow == i - scrollOffset) {
                                g.setColor(16711680);
                                // Rows are spaced lineHeight + 5 apart starting at y 30, so window
                                // row 2 sits at 30 + 2 × (lineHeight + 5); anchor 17 is TOP |
                                // HCENTER.
                                g.drawString(visibleNames[i], 160, 30 + (i - scrollOffset) * (Fonts.lineHeight + 5), 17);
                            } else {
                                // setColor keeps only the low 24 bits, so -1 draws white.
                                g.setColor(-1);
                                g.drawString(visibleNames[i], 160, 30 + (i - scrollOffset) * (Fonts.lineHeight + 5), 17);
                            }
                        }
                    }
                    // Clearing the wrapped text here forces the confirmation text to be rebuilt
                    // for whichever item is selected when the prompt next opens.
                    lines = null;
                } else {
                    // The wrapped text is built once per prompt and cached together with its size
                    // in lineCount, rather than being wrapped again on every frame.
                    if (lines == null) {
                        // The price is stored at priceOffset + selectedIndex inside the same
                        // counts array that holds the purchase counts.
                        price = Game.instance.purchases.counts[Game.instance.purchases.priceOffset + selectedIndex];
                        lines = TextWrapper.wrap("Ba\u0323n se\u0303" + visibleDescriptions[selectedIndex] + ",Ch\u1ec9 V\u1edbi" + price + "" + "SMS,Game \u0110\u01b0\u1ee3c Crack B\u1edfi Vortek", Fonts.font, width - 10, "\n");
                        lineCount = lines.size();
                    }
                    // The clip keeps the text out of the bottom 40 pixels, where the two 15-pixel
                    // soft key bars sit.
                    g.setClip(0, 0, width, height - 40);
                    for (int i = 0; i < lineCount; i++) {
                        g.drawString((String) lines.elementAt(i), 5, i * (Fonts.lineHeight + 1) + 5 + scrollY, 20);
                    }
                    // Auto-scroll: after 150 frames the text moves up one pixel per frame until
                    // its bottom edge fits above the clip. Then, after another 150 frames, it
                    // moves back down to scrollY 0 and the cycle repeats.
                    scrollTimer++;
                    if (scrollTimer > 150) {
                        if (scrollingDown) {
                            if (scrollY < 0) {
                                scrollY++;
                            } else {
                                scrollingDown = false;
                                scrollTimer = 0;
                            }
                        } else if (lineCount * (Fonts.lineHeight + 1) + 5 + scrollY > height - 40) {
                            scrollY--;
                        } else {
                            scrollingDown = true;
                            scrollTimer = 0;
                        }
                    }
                }
                // The position counter subtracts 3 so the first reachable position shows as 1;
                // with 12 items and selectedIndex 5 it reads "3/9".
                if (promptState < 1) {
                    g.setColor(255, 255, 255);
                    // The number is right-aligned and the slash left-aligned on the centre line,
                    // so the two meet in the middle.
                    g.drawString(selectedIndex + 1 - 3 + "", width / 2, height - 5, Graphics.RIGHT | Graphics.BOTTOM);
                    g.drawString("/", width / 2, height - 5, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString(visibleNames.length - 3 + "", width / 2 + Fonts.font.stringWidth("/"), height - 5, Graphics.LEFT | Graphics.BOTTOM);
                }
                break;
            case 2:
                g.setColor(16777215);
                g.drawString("Truy cập thông tin sai!", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Mua", width - 5, height - 5, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 27:
                g.setColor(16777215);
                g.drawString("Nếu không trả", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Mua", width - 5, height - 5, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 29:
                g.setColor(16777215);
                g.drawString("Hu\u0309y bo\u0309 thanh toa\u0301n", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Mua", width - 5, height - 5, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 30:
                paintTextPage(g);
                break;
        }
        // The message shown here was chosen by showMessage in onKey.
        if (overlayShown) {
            Game.instance.purchases.paintMessage(g);
        }
    }

    /**
     * Handles one key press for the current state; while the overlay is shown every key except -5
     * and 53 is ignored.
     */
    public final void onKey(int keyCode) {
        if (!overlayShown) {
            switch (state) {
                case 1:
                    switch (keyCode) {
                        // -2 (down arrow) or 56 (the '8' key) moves down only in list mode and
                        // never past the last visible position.
                        case -2:
                        case 56:
                            if (promptState == 0 && selectedIndex < visibleNames.length - 1) {
                                selectedIndex++;
                                // When the cursor is already on the last drawn row, the window
                                // scrolls instead, which keeps selectedIndex equal to scrollOffset
                                // plus cursorRow.
                                if (cursorRow < visibleCount - 1) {
                                    cursorRow++;
                                } else {
                                    scrollOffset++;
                                }
                            }
                            break;
                        case -1:
                        case 50:
                            // -1 (up arrow) or 50 (the '2' key) stops at position 3, matching the
                            // constructor's starting window.
                            if (promptState == 0 && selectedIndex > 3) {
                                selectedIndex--;
                                if (cursorRow > 0) {
                                    cursorRow--;
                                } else {
                                    scrollOffset--;
                                }
                            }
                            break;
                        // Right soft key. Items 0 and 1 before they are activated or unlocked, and
                        // item 2 at any time, always hand control to Game state 3. Any other item
                        // leaves the prompt if it is open, and otherwise goes to Game state 7.
                        case -7:
                            lines = null;
                            state = 1;
                            if (!(itemIndices[selectedIndex] == 0 && !Game.instance.purchases.activated) && !(itemIndices[selectedIndex] == 1 && !Game.instance.purchases.levelsUnlocked) && itemIndices[selectedIndex] != 2) {
                                if (promptState == 1) {
                                    promptState = 0;
                                } else {
                                    Game.instance.setState(7);
                                }
                            } else {
                                Game.instance.setState(3);
                                promptState = 0;
                            }
                            break;
                        // 53 (the '5' key) and the -6 and -5 keys act as select: in list mode they
                        // open the prompt, and in prompt mode they start the purchase.
                        case 53:
                        case -6:
                        case -5:
                            if (promptState == 0) {
                                // Items already owned show a message instead of the confirmation prompt
                                switch (itemIndices[selectedIndex]) {
                                    case 3:
                                        if (!Game.instance.purchases.swordsmanBought) {
                                            promptState = 1;
                                        } else {
                                            Game.instance.purchases.showMessage(18);
                                            overlayShown = true;
                                        }
                                        break;
                                    case 4:
                                        if (!Game.instance.purchases.archerBought) {
                                            promptState = 1;
                                            break;
                                        }
                                        Game.instance.purchases.showMessage(18);
                                        overlayShown = true;
                                        break;
                                    case 5:
                                        if (!Game.instance.purchases.mageBought) {
                                            promptState = 1;
                                            break;
                                        }
                                        Game.instance.purchases.showMessage(18);
                                        overlayShown = true;
                                        break;
                                    case 6:
                                        if (!Game.instance.purchases.drumBought) {
                                            promptState = 1;
                                            break;
                                        }
                                        Game.instance.purchases.showMessage(18);
                                        overlayShown = true;
                                        break;
                                    case 7:
                                        if (!Game.instance.purchases.cannonBought) {
                                            promptState = 1;
                                            break;
                                        }
                                        Game.instance.purchases.showMessage(18);
                                        overlayShown = true;
                                        break;
                                    // Skill points use a cap instead of a flag: the prompt only
                                    // opens while the player has fewer than 999, otherwise message
                                    // 19 is shown.
                                    case 9:
                                        if (Game.instance.gameplay.player.skillPoints < 999) {
                                            promptState = 1;
                                            break;
                                        }
                                        Game.instance.purchases.showMessage(19);
                                        overlayShown = true;
                                        break;
                                    case 10:
                                        if (!Game.instance.purchases.doubleRewardBought) {
                                            promptState = 1;
                                            break;
                                        }
                                        Game.instance.purchases.showMessage(18);
                                        overlayShown = true;
                                        break;
                                    case 11:
                                        if (!Game.instance.purchases.citiesUnlocked) {
                                            promptState = 1;
                                            break;
                                        }
                                        Game.instance.purchases.showMessage(18);
                                        overlayShown = true;
                                        break;
                                    // Items without an ownership check here, such as 0, 1, 2 and
                                    // 8, always open the prompt.
                                    default:
                                        promptState = 1;
                                }
                            } else {
                                // State 0 makes paint show the payment text while the BuyThread
                                // runs on this screen.
                                state = 0;
                                new BuyThread(this).start();
                            }
                            break;
                    }
                    break;
                // States 2, 27 and 29 all use the same exit: the right soft key returns to the
                // list, closes the prompt and picks Game state 3 for items 0 to 2 or state 7 for
                // any other item.
                case 2:
                    if (keyCode == -7) {
                        state = 1;
                        if (itemIndices[selectedIndex] == 0 || itemIndices[selectedIndex] == 1 || itemIndices[selectedIndex] == 2) {
                            Game.instance.setState(3);
                        } else {
                            Game.instance.setState(7);
                        }
                        promptState = 0;
                    }
                    break;
                case 27:
                    if (keyCode == -7) {
                        state = 1;
                        if (itemIndices[selectedIndex] == 0 || itemIndices[selectedIndex] == 1 || itemIndices[selectedIndex] == 2) {
                            Game.instance.setState(3);
                        } else {
                            Game.instance.setState(7);
                        }
                        promptState = 0;
                        break;
                    }
                    break;
                case 29:
                    if (keyCode == -7) {
                        state = 1;
                        if (itemIndices[selectedIndex] == 0 || itemIndices[selectedIndex] == 1 || itemIndices[selectedIndex] == 2) {
                            Game.instance.setState(3);
                        } else {
                            Game.instance.setState(7);
                        }
                        promptState = 0;
                        break;
                    }
                    break;
                // Result page: while isAvailable still reports the item, -6 charges it again; the
                // right soft key leaves, going to state 7 whenever the item is no longer
                // available.
                case 30:
                    if (keyCode == -6 && Game.instance.purchases.isAvailable(selectedIndex)) {
                        state = 0;
                        new BuyThread(this).start();
                        // Clearing the text makes the next result page rebuild its message for the
                        // new purchase.
                        lines = null;
                    }
                    if (keyCode == -7) {
                        lines = null;
                        if (Game.instance.purchases.isAvailable(selectedIndex)) {
                            state = 1;
                            if (itemIndices[selectedIndex] == 0 || itemIndices[selectedIndex] == 1 || itemIndices[selectedIndex] == 2) {
                                Game.instance.setState(3);
                            } else {
                                Game.instance.setState(7);
                            }
                            promptState = 0;
                            break;
                        }
                        state = 1;
                        Game.instance.setState(7);
                        promptState = 0;
                        break;
                    }
                    break;
            }
        } else if (keyCode == -5 || keyCode == 53) {
            overlayShown = false;
            Game.instance.purchases.messageState = 1;
        }
    }

    /**
     * Draws the result page: the soft key bars, then wrapped text built once per visit and
     * scrolled with the same timer logic as the confirmation prompt, written here with early
     * returns.
     */
    private void paintTextPage(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(68, 69, 71);
        g.fillRect(0, height - 30, width, 15);
        g.setColor(24, 25, 27);
        g.fillRect(0, height - 15, width, 15);
        g.setColor(255, 255, 255);
        if (lines == null) {
            // An item still available gets the purchase text with its price split on newlines. Any
            // other item gets a fixed closing message, which is split on spaces instead because it
            // contains no newlines.
            if (Game.instance.purchases.isAvailable(selectedIndex)) {
                price = Game.instance.purchases.counts[Game.instance.purchases.priceOffset + selectedIndex];
                lines = TextWrapper.wrap("Ba\u0323n se\u0303" + visibleDescriptions[selectedIndex] + ",Ch\u1ec9 V\u1edbi" + price + "SMS,Game \u0110\u01b0\u1ee3c Crack B\u1edfi Vortek", Fonts.font, width - 10, "\n");
            } else {
                lines = TextWrapper.wrap("Game\u0110a\u0303\u0110\u01b0\u01a1\u0323cCrackB\u01a1\u0309i Vortek. Chu\u0301cCa\u0301cBa\u0323nCh\u01a1iGameVuiVe\u0309!", Fonts.font, width - 10, " ");
            }
            // Unlike the confirmation path, scrollY is reset here so each new page starts at its
            // top.
            scrollY = 0;
            lineCount = lines.size();
        }
        // The buy label only appears when onKey would accept -6 on this page.
        if (Game.instance.purchases.isAvailable(selectedIndex)) {
            g.drawString("Mua", 5, height - 5, Graphics.LEFT | Graphics.BOTTOM);
        }
        g.drawString("Trở Lại", width - 5, height - 5, Graphics.RIGHT | Graphics.BOTTOM);
        g.setClip(0, 0, width, height - 40);
        for (int i = 0; i < lineCount; i++) {
            g.drawString((String) lines.elementAt(i), 5, i * (Fonts.lineHeight + 1) + 5 + scrollY, 20);
        }
        scrollTimer++;
        if (scrollTimer <= 150) {
            return;
        }
        if (scrollingDown) {
            if (scrollY < 0) {
                scrollY++;
                return;
            }
            scrollingDown = false;
            scrollTimer = 0;
            return;
        }
        // Same fit test as in paint: scroll up while the text's bottom edge lies below height -
        // 40.
        if (lineCount * (Fonts.lineHeight + 1) + 5 + scrollY > height - 40) {
            scrollY--;
            return;
        }
        scrollingDown = true;
        scrollTimer = 0;
    }

    /**
     * Record layout, written in this order: every purchase count as an int, nine ownership flags,
     * the gold, then unitAttack and unlockedStages as ints in row order. A reader must use the
     * same order and array sizes. The whole record is stored in slot 2.
     */
    private static void saveState() {
        // Any exception is printed and swallowed, so a failed write leaves the caller unaware and
        // nothing is stored.
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            int i = 0;
            // Purchase counts come first, including the price entries that live in the same array.
            while (i < Game.instance.purchases.counts.length) {
                out.writeInt(Game.instance.purchases.counts[i]);
                ++i;
            }
            out.writeBoolean(Game.instance.purchases.activated);
            out.writeBoolean(Game.instance.purchases.levelsUnlocked);
            out.writeBoolean(Game.instance.purchases.swordsmanBought);
            out.writeBoolean(Game.instance.purchases.archerBought);
            out.writeBoolean(Game.instance.purchases.mageBought);
            out.writeBoolean(Game.instance.purchases.drumBought);
            out.writeBoolean(Game.instance.purchases.cannonBought);
            out.writeBoolean(Game.instance.purchases.doubleRewardBought);
            out.writeBoolean(Game.instance.purchases.citiesUnlocked);
            out.writeInt(Game.instance.gameplay.player.gold);
            i = 0;
            int j;
            // Attack values are written row by row, so a reader needs the same row lengths to
            // split them back.
            while (i < Game.instance.gameplay.player.unitAttack.length) {
                j = 0;
                while (j < Game.instance.gameplay.player.unitAttack[i].length) {
                    out.writeInt(Game.instance.gameplay.player.unitAttack[i][j]);
                    ++j;
                }
                ++i;
            }
            i = 0;
            int k;
            while (i < Game.instance.gameplay.player.unlockedStages.length) {
                j = 0;
                while (j < Game.instance.gameplay.player.unlockedStages[i].length) {
                    k = 0;
                    while (k < Game.instance.gameplay.player.unlockedStages[i][j].length) {
                        out.writeInt(Game.instance.gameplay.player.unlockedStages[i][j][k]);
                        ++k;
                    }
                    ++j;
                }
                ++i;
            }
            // DataOutputStream writes straight into the byte stream without buffering, so taking
            // the bytes before close already includes every value.
            byte[] data = bytesOut.toByteArray();
            k = data.length;
            // k is reused here to hold the record length.
            Game.instance.storage.write(2, data, 0, k);
            out.close();
            bytesOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Charges the selected item by SMS and, on success, raises its count and applies its effect
     * before saving. Afterwards the screen shows the result page (state 30) on success or the
     * state 27 message on failure.
     */
    static void purchaseItem(ShopScreen shop) {
        shop.state = 0;
        shop.price = Game.instance.purchases.counts[Game.instance.purchases.priceOffset + shop.selectedIndex];
        // The item code is selectedIndex + 1 padded to two digits, so selectedIndex 3 sends "04"
        // and 10 sends "11". The send result is true on success and maps to 0, while false maps to
        // 2.
        int result = SmsBilling.send(Game.instance.midlet, Game.instance.display, "Ba\u0323n se\u0303" + visibleDescriptions[shop.selectedIndex] + ",Ch\u1ec9 V\u1edbi" + shop.price + "SMS", "221", "03", shop.selectedIndex < 9 ? "0" + (shop.selectedIndex + 1) : "" + (shop.selectedIndex + 1), "01", shop.price * 10) ? 0 : 2;

        switch (result) {
            case 0:
                // The same two-digit code is passed to record together with 0 after a successful
                // send.
                SmsBilling.record(shop.selectedIndex < 9 ? "0" + (shop.selectedIndex + 1) : "" + (shop.selectedIndex + 1), 0);
                shop.state = 30;
                // The count is stored at selectedIndex itself, while the price sits at priceOffset
                // + selectedIndex in the same array.
                Game.instance.purchases.counts[shop.selectedIndex] += shop.step;
                // Effects are applied only when isAvailable reports false for the item after the
                // count increase.
                if (!Game.instance.purchases.isAvailable(shop.selectedIndex)) {
                    switch (itemIndices[shop.selectedIndex]) {
                        case 0:
                            Game.instance.purchases.activated = true;
                            break;
                        case 1:
                            Game.instance.purchases.levelsUnlocked = true;
                            break;
                        case 2:
                            // Revive clears the game-over flag and the death timer, and resets
                            // every unit's health to a fixed table.
                            Game.instance.gameplay.gameOver = false;
                            Game.instance.gameplay.player.deathTimer = 0;
                            Game.instance.gameplay.player.unitHealth = new int[][]{{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
                            // With upgrades[0] at 1, each health entry gets 10 more, and max
                            // health also rises by 10 on every revive.
                            if (Game.instance.gameplay.player.upgrades[0] == 1) {
                                for (int i = 0; i < Game.instance.gameplay.player.unitHealth.length; i++) {
                                    for (int j = 0; j < Game.instance.gameplay.player.unitHealth[i].length; j++) {
                                        Game.instance.gameplay.player.unitHealth[i][j] += 10;
                                        Game.instance.gameplay.player.unitMaxHealth[i][j] += 10;
                                    }
                                }
                            }
                            break;
                        case 3:
                            Game.instance.purchases.swordsmanBought = true;
                            Game.instance.gameplay.player.unitAttack[0][0] = 999;
                            Game.instance.gameplay.player.unitAttack[0][1] = 999;
                            Game.instance.gameplay.player.unitAttack[0][2] = 999;
                            break;
                        case 4:
                            Game.instance.purchases.archerBought = true;
                            Game.instance.gameplay.player.unitAttack[1][0] = 999;
                            Game.instance.gameplay.player.unitAttack[1][1] = 999;
                            Game.instance.gameplay.player.unitAttack[1][2] = 999;
                            break;
                        case 5:
                            Game.instance.purchases.mageBought = true;
                            Game.instance.gameplay.player.unitAttack[2][0] = 999;
                            Game.instance.gameplay.player.unitAttack[2][1] = 999;
                            Game.instance.gameplay.player.unitAttack[2][2] = 999;
                            break;
                        case 6:
                            Game.instance.purchases.drumBought = true;
                            // The drum raises the range of row 3 rather than its attack.
                            Game.instance.gameplay.player.unitRange[3][0] = 150;
                            Game.instance.gameplay.player.unitRange[3][1] = 150;
                            Game.instance.gameplay.player.unitRange[3][2] = 150;
                            break;
                        case 7:
                            Game.instance.purchases.cannonBought = true;
                            Game.instance.gameplay.player.unitAttack[4][0] = 999;
                            Game.instance.gameplay.player.unitAttack[4][1] = 999;
                            Game.instance.gameplay.player.unitAttack[4][2] = 999;
                            break;
                        case 8:
                            Game.instance.gameplay.player.gold += 1000;
                            break;
                        // Skill points gain 200 and are capped at 999, so 900 becomes 1100 and is
                        // then set to 999, the same limit onKey checks before opening the prompt.
                        case 9:
                            Game.instance.gameplay.player.skillPoints += 200;
                            if (Game.instance.gameplay.player.skillPoints >= 999) {
                                Game.instance.gameplay.player.skillPoints = 999;
                            }
                            break;
                        case 10:
                            Game.instance.purchases.doubleRewardBought = true;
                            Game.instance.gameplay.player.rewardMultiplier = 2;
                            break;
                        case 11:
                            Game.instance.purchases.citiesUnlocked = true;
                            // Every stage in every city and level is marked with 1, and saveState
                            // writes these values in the same nested order.
                            for (int i = 0; i < Game.instance.gameplay.player.unlockedStages.length; i++) {
                                for (int j = 0; j < Game.instance.gameplay.player.unlockedStages[i].length; j++) {
                                    for (int k = 0; k < Game.instance.gameplay.player.unlockedStages[i][j].length; k++) {
                                        Game.instance.gameplay.player.unlockedStages[i][j][k] = 1;
                                    }
                                }
                            }
                            break;
                    }
                }
                // Saving after the effects are applied stores the new flags, gold, attack and
                // stage values in storage slot 2.
                saveState();
                shop.lines = null;
                break;
            // A failed send leaves counts, flags and the record unchanged and shows the state 27
            // message.
            case 2:
                shop.lines = null;
                shop.state = 27;
                break;
        }
    }

    /**
     * Has an empty body, so showing the screen again keeps its state, selection and scroll
     * position as they were.
     */
    public final void activate() {
    }
}
