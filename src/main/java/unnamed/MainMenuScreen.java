/*
 * Title menu screen: onKey records input as flags, activate carries out the chosen item, and paint
 * draws the menu, a scrolling help or about view, and a new-game prompt on top. Keys are ignored
 * until paint has run five times, raising introTimer by 40 each time up to 200. A confirmed choice
 * sets actionPending, which activate consumes and clears, so activate must run after onKey for
 * anything to happen. Starting or continuing a game resets or keeps the shared player data, reads
 * save record 2 into it and the purchases object, then switches game state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

public final class MainMenuScreen implements GameScreen {
    /**
     * Wrapped to 300 pixels wide and scrolled upward by paint while the about view is open.
     */
    private String aboutText = "Tam Quốc Phân Tranh\nViệt Hóa Bởi Nhóm Dịch\nLiên Hệ:\nEmail:contact@translator.example\nWeb:translator.example";
    private PlayerData playerData;
    private int selectedIndex;
    private Image[] menuImages;
    private Image[] arrowImages;
    private Image startImage;
    /**
     * Set outside this class; when true, choosing item 0 asks for confirmation first.
     */
    public static boolean hasSave = false;
    /**
     * Set by onKey and consumed by activate, which also clears it.
     */
    private boolean actionPending;
    /**
     * Phase 0 while arrowOffset grows to 3, phase 1 while it shrinks back to 0.
     */
    private int arrowPhase;
    private int arrowOffset;
    private boolean showingHelp;
    private boolean showingAbout;
    private Vector textLines;
    private int helpIndex;
    private int helpScrollY;
    private int scrollSpeed;
    private int aboutScrollY;
    /**
     * Raised by paint, 40 per frame, until it reaches 200.
     */
    private int introTimer;
    private boolean confirmingNewGame;
    private String confirmText;
    private Vector confirmLines;

    public MainMenuScreen() {
        // Both scroll starts equal the bottom of their clip areas, so the text enters from just
        // below the visible band.
        this.helpScrollY = 185;
        this.scrollSpeed = 1;
        this.aboutScrollY = 225;
        this.confirmText = "Trò Chơi Mới Sẽ Xóa Bỏ Lưu Game Cũ,Vẫn Tiếp Tục?";
        Game.instance.settings.mode = 1;
        // This is the same object as the gameplay player, so loadGame and reset change the live
        // player state.
        this.playerData = Game.instance.gameplay.player;
        Game.instance.settings.applyMode(1);
        // Load errors are printed and the constructor carries on.
        try {
            this.menuImages = new Image[5];
            for (int i = 0; i < this.menuImages.length; ++i) {
                this.menuImages[i] = Image.createImage("/menu/" + (i + 1) + ".png");
            }
            this.arrowImages = new Image[2];
            for (int i = 0; i < this.arrowImages.length; ++i) {
                this.arrowImages[i] = Image.createImage("/kuaijie/jiantou" + i + ".png");
            }
            Image.createImage("/menu/biaoti.png");
            this.startImage = Image.createImage("/start.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Sound.muted = false;
    }

    /**
     * Record 2 holding the string "0" means there is no save. Otherwise the read order is the save
     * format and must match the writer field for field: counts, nine flags, gold, unitAttack, then
     * unlockedStages.
     */
    private void loadGame() {
        try {
            final byte[] data = Game.instance.storage.read(2);
            // The bytes become a String only to test them for the no-save marker.
            final String str = new String(data, 0, data.length);
            if (!str.equals("0")) {
                final ByteArrayInputStream bs = new ByteArrayInputStream(data);
                final DataInputStream ds = new DataInputStream(bs);
                // The array lengths decide how many values are read, so resizing counts,
                // unitAttack or unlockedStages changes the save format.
                for (int i = 0; i < Game.instance.purchases.counts.length; ++i) {
                    Game.instance.purchases.counts[i] = ds.readInt();
                }
                Game.instance.purchases.activated = ds.readBoolean();
                Game.instance.purchases.levelsUnlocked = ds.readBoolean();
                Game.instance.purchases.swordsmanBought = ds.readBoolean();
                Game.instance.purchases.archerBought = ds.readBoolean();
                Game.instance.purchases.mageBought = ds.readBoolean();
                Game.instance.purchases.drumBought = ds.readBoolean();
                Game.instance.purchases.cannonBought = ds.readBoolean();
                Game.instance.purchases.doubleRewardBought = ds.readBoolean();
                Game.instance.purchases.citiesUnlocked = ds.readBoolean();
                this.playerData.gold = ds.readInt();
                for (int j = 0; j < this.playerData.unitAttack.length; ++j) {
                    for (int k = 0; k < this.playerData.unitAttack[j].length; ++k) {
                        this.playerData.unitAttack[j][k] = ds.readInt();
                    }
                }
                for (int j = 0; j < this.playerData.unlockedStages.length; ++j) {
                    for (int k = 0; k < this.playerData.unlockedStages[j].length; ++k) {
                        for (int l = 0; l < this.playerData.unlockedStages[j][k].length; ++l) {
                            this.playerData.unlockedStages[j][k][l] = ds.readInt();
                        }
                    }
                }
                ds.close();
                bs.close();
            }
        } catch (Exception e) {
            // A short or damaged record stops the reading here; fields already read keep their new
            // values.
            e.printStackTrace();
        }
    }

    public final void onKey(int keyCode) {
        if (this.introTimer < 200) {
            return;
        }
        switch (keyCode) {
            // Key -7 closes help or about and resets the page and scroll positions; otherwise it
            // cancels the new-game prompt.
            case -7:
                if (this.showingHelp || this.showingAbout) {
                    this.showingHelp = false;
                    this.showingAbout = false;
                    this.helpIndex = 0;
                    this.helpScrollY = 185;
                    this.aboutScrollY = 225;
                    break;
                }
                if (this.confirmingNewGame) {
                    this.confirmingNewGame = false;
                    break;
                }
                break;
            // While the prompt is showing, only -6 accepts it; 103 and -5 do nothing there. In
            // help and about, these keys are ignored.
            case 103:
            case -6:
            case -5:
                if (!this.showingHelp && !this.showingAbout) {
                    if (this.confirmingNewGame) {
                        if (keyCode == -6) {
                            this.actionPending = true;
                        }
                    } else if (this.selectedIndex == 0 && MainMenuScreen.hasSave) {
                        this.confirmingNewGame = true;
                        this.confirmLines = TextWrapper.wrap(this.confirmText, Fonts.font, 300, "\n");
                    } else {
                        this.actionPending = true;
                    }
                    break;
                }
                break;
            // Fast scroll in help or about; key code 1000 sets the speed back to 1.
            case 98:
            case -2:
                if (this.showingHelp || this.showingAbout) {
                    this.scrollSpeed = 5;
                    break;
                }
                break;
            case 1000:
                this.scrollSpeed = 1;
                break;
            // Moves to the next help page or menu item, wrapping around: with five menu images,
            // item 4 goes to 0. A page change rewraps the text and restarts its scroll.
            case 104:
            case -4:
                if (this.showingHelp) {
                    // helpIndex cycles by the helpTitles length but indexes helpPages, so
                    // helpPages needs at least as many entries.
                    this.helpIndex = ((this.helpIndex < Stage.helpTitles.length - 1) ? (this.helpIndex + 1) : 0);
                    this.textLines = TextWrapper.wrap(Stage.helpPages[this.helpIndex], Fonts.font, 300, "\n");
                    this.helpScrollY = 185;
                    break;
                }
                this.selectedIndex = ((this.selectedIndex < this.menuImages.length - 1) ? (this.selectedIndex + 1) : 0);
                break;
            // Mirror of the case above: previous page or item, wrapping from 0 to the last.
            case 102:
            case -3:
                if (this.showingHelp) {
                    this.helpIndex = ((this.helpIndex > 0) ? (this.helpIndex - 1) : (Stage.helpTitles.length - 1));
                    this.textLines = TextWrapper.wrap(Stage.helpPages[this.helpIndex], Fonts.font, 300, "\n");
                    this.helpScrollY = 185;
                    break;
                }
                this.selectedIndex = ((this.selectedIndex > 0) ? (this.selectedIndex - 1) : (this.menuImages.length - 1));
                break;
        }
    }

    public final void activate() {
        // Item 0 resets the player before loading; item 1 resets only when gems are under 30. Both
        // then read the save and switch to state 7.
        if (this.actionPending) {
            switch (this.selectedIndex) {
                case 0: {
                    this.playerData.reset();
                    this.loadGame();
                    Game.instance.setState(7);
                    break;
                }
                case 1: {
                    if (this.playerData.gems < 30) {
                        this.playerData.reset();
                    }
                    this.loadGame();
                    Game.instance.setState(7);
                    break;
                }
                // Help opens at whatever page helpIndex was left on; key -7 sets it back to 0.
                case 2: {
                    this.showingHelp = true;
                    this.textLines = TextWrapper.wrap(Stage.helpPages[this.helpIndex], Fonts.font, 300, "\n");
                    break;
                }
                case 3: {
                    this.showingAbout = true;
                    this.textLines = TextWrapper.wrap(this.aboutText, Fonts.font, 300, "\n");
                    break;
                }
                case 4: {
                    Game.instance.setState(9);
                    break;
                }
            }
            // The flag is cleared for any selectedIndex, so a stale flag cannot fire later.
            this.actionPending = false;
        }
    }

    public final void paint(Graphics g) {
        // The start image is drawn first in each frame, as the background under every view.
        g.drawImage(this.startImage, 0, 0, 20);
        if (this.introTimer < 200) {
            this.introTimer += 40;
        }
        if (this.showingHelp) {
            g.setColor(10829326);
            g.fillRect(0, 0, 320, 240);
            g.setColor(16777215);
            g.drawString(Stage.helpTitles[this.helpIndex], 160, 10, 17);
            g.drawImage(this.arrowImages[0], 90 + this.arrowOffset, 15, 17);
            g.drawImage(this.arrowImages[1], 230 - this.arrowOffset, 15, 17);
            Game.instance.settings.drawPageNumber(g, 300, 30, this.helpIndex + 1);
            g.drawImage(Game.instance.settings.icons[10], 300, 30, 20);
            Game.instance.settings.drawPageTotal(g, 305, 30, Stage.helpTitles.length);
            // The clip keeps the scrolling text in the band from y 40 to 225, below the title and
            // page counter.
            g.setClip(0, 40, 320, 185);
            g.setColor(16777215);
            for (int i = 0; i < this.textLines.size(); ++i) {
                g.drawString((String) this.textLines.elementAt(i), 10, 40 + i * Fonts.lineHeight + this.helpScrollY, 20);
            }
            // Scrolls while any part of the text block is below the clip top. With 10 lines of
            // height 20, helpScrollY drops to -200, where the last line sits at y 20, and then
            // restarts at 185.
            if (this.helpScrollY + this.textLines.size() * Fonts.lineHeight > 0) {
                this.helpScrollY -= this.scrollSpeed;
            } else {
                this.helpScrollY = 185;
            }
            g.setClip(0, 0, 320, 240);
            Game.instance.settings.drawFrame(g, 1, 1);
        } else if (this.showingAbout) {
            g.setColor(10829326);
            g.fillRect(0, 0, 320, 240);
            g.setClip(0, 0, 320, 225);
            g.setColor(16777215);
            for (int i = 0; i < this.textLines.size(); ++i) {
                g.drawString((String) this.textLines.elementAt(i), 10, this.aboutScrollY + i * Fonts.lineHeight, 20);
            }
            g.setClip(0, 0, 320, 240);
            if (this.aboutScrollY + this.textLines.size() * Fonts.lineHeight > 0) {
                this.aboutScrollY -= this.scrollSpeed;
            } else {
                this.aboutScrollY = 225;
            }
            Game.instance.settings.drawFrame(g, 1, 1);
        } else {
            g.drawImage(this.menuImages[this.selectedIndex], 160, 210, 33);
            g.drawImage(this.arrowImages[0], 110 - this.arrowOffset, 208, 33);
            g.drawImage(this.arrowImages[1], 210 + this.arrowOffset, 208, 33);
            Game.instance.settings.drawFrame(g, 0, 0);
        }
        // The bounce runs an eight-frame cycle of offsets 0,1,2,3,3,2,1,0, holding each end for
        // one frame while the phase flips. Menu arrows move apart as the offset grows; help arrows
        // move together.
        if (this.arrowPhase == 0) {
            if (this.arrowOffset < 3) {
                ++this.arrowOffset;
            } else {
                this.arrowPhase = 1;
            }
        } else if (this.arrowPhase == 1) {
            if (this.arrowOffset > 0) {
                --this.arrowOffset;
            } else {
                this.arrowPhase = 0;
            }
        }
        // Drawn last, so the prompt covers the lower half of whichever view is showing.
        if (this.confirmingNewGame) {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 120, 320, 121);
            g.setColor(16777215);
            for (int i = 0; i < this.confirmLines.size(); ++i) {
                g.drawString((String) this.confirmLines.elementAt(i), 10, 125 + i * Fonts.lineHeight, 20);
            }
            // Anchor 36 is bottom-left and 40 is bottom-right, so the two answers hug the screen
            // corners.
            g.drawString("Có", 1, 239, 36);
            g.drawString("Không", 319, 239, 40);
        }
    }
}
