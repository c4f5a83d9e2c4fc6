/*
 * Runs the battle screen. start builds five actors, one per kind, and four monsters, each with its
 * own sprites. activate advances every monster, pays a reward the frame a monster reaches state 7,
 * then updates every actor, slowed ones only every other frame. paint draws the background, then
 * the actor sprites, then the actors' overlays, then the monsters, so later passes cover earlier
 * ones. The static shot helpers share rotation and offset, so a caller sets the heading and
 * position, calls drawScene and then flush.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

/**
 * The battle: one unit of each kind against a few monsters. Units act once a frame; each monster
 * killed pays the player gold and skill points.
 */
public class Stage implements GameScreen {
    /**
     * helpTitles and helpPages line up by index: page i is the text of title i.
     */
    public static String[] helpTitles = {"Điều Khiển", "Binh Chủng", "Chiến Đấu", "Cửa Hàng"};
    public static String[] helpPages = {
            "Trái/Phải: chọn mục trong menu.\nGiữa hoặc phím mềm trái: xác nhận.\nPhím mềm phải: trở lại.\nTrong trợ giúp, Trái/Phải lật trang và giữ Xuống để cuộn nhanh.",
            "Viên Đao: chém quân địch ở gần.\nCung: bắn tên đuổi theo quân địch.\nPháp Sư: đánh quân địch trong tầm.\nTrống Quân: làm chậm các quân khác trong tầm.\nPháo: bắn quân địch thẳng hàng dọc hoặc ngang.",
            "Các quân tự tấn công khi quân địch vào tầm.\nMỗi quân địch bị tiêu diệt cho 10 vàng và 5 điểm tiềm năng.\nPhím mềm phải: về menu chính.",
            "Mục thứ năm của menu.\nLên/Xuống: chọn vật phẩm.\nGiữa, phím 5 hoặc phím mềm trái: mua.\nPhím mềm phải: trở lại."};
    /**
     * Indexed by kind, so these five entries fix both the number of actors and where each kind
     * stands.
     */
    private static final int[] UNIT_X = {80, 160, 260, 160, 40};
    private static final int[] UNIT_Y = {120, 160, 150, 110, 200};
    /**
     * One entry per monster; four positions give four monsters.
     */
    private static final int[] MONSTER_X = {200, 110, 285, 45};
    private static final int[] MONSTER_Y = {100, 125, 170, 130};
    /**
     * Unit steps for the eight headings, clockwise from up: heading 2 is (1, 0), to the right, and
     * heading 5 is (-1, 1), down and to the left.
     */
    private static final int[] SHOT_DX = {0, 1, 1, 1, 0, -1, -1, -1};
    private static final int[] SHOT_DY = {-1, -1, 0, 1, 1, 1, 0, -1};
    /**
     * Shared by every caller of the shot helpers; these values persist until flush resets them.
     */
    private static int rotation;
    private static int offsetX;
    private static int offsetY;
    public PlayerData player = new PlayerData();
    public Vector actors;
    public Vector monsters;
    public boolean paused;
    public boolean menuOpen;
    public boolean dialogOpen;
    public boolean gameOver;
    public Image barImage;
    /**
     * Counts calls to activate; its parity decides which frames a slowed actor skips.
     */
    private int frame;

    /** Builds the battle afresh from the player's unit tables. */
    public void start() {
        try {
            // The bar image is loaded only once and kept across restarts; if loading fails it
            // stays null and the battle is still built.
            if (barImage == null) {
                barImage = Image.createImage("/bar.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // New vectors drop every actor and monster of the previous battle.
        actors = new Vector();
        monsters = new Vector();
        for (int kind = 0; kind < UNIT_X.length; kind++) {
            Actor actor;
            // The subclass comes from the kind: 1 Tracker, 3 AreaBuffer, 4 MonsterController, and
            // 0 and 2 Attacker.
            if (kind == 1) {
                actor = new Tracker();
            } else if (kind == 3) {
                actor = new AreaBuffer();
            } else if (kind == 4) {
                actor = new MonsterController();
            } else {
                actor = new Attacker();
            }
            actor.kind = kind;
            // Power and range are copied from the player's tables now, so later table changes
            // reach the actors only at the next start.
            actor.power = player.unitAttack[kind][actor.rank];
            actor.range = player.unitRange[kind][actor.rank];
            actor.threshold = 20;
            actor.x = UNIT_X[kind];
            actor.y = UNIT_Y[kind];
            // Each actor gets its own SpriteX, so its animation frame is not shared with the
            // others.
            actor.sprite = new SpriteX("/unit.spx", "/unit" + kind + ".png");
            actors.addElement(actor);
        }
        for (int i = 0; i < MONSTER_X.length; i++) {
            Monster monster = new Monster();
            monster.x = MONSTER_X[i];
            monster.y = MONSTER_Y[i];
            monster.sprite = new SpriteX("/monster.spx", "/monster.png");
            monster.effect = new SpriteX("/effect.spx", "/effect.png");
            monsters.addElement(monster);
        }
    }

    public void activate() {
        frame++;
        for (int i = 0; i < monsters.size(); i++) {
            Monster monster = (Monster) monsters.elementAt(i);
            monster.tick();
            // Pays only on the frame the state changes to 7, since lastState is updated
            // afterwards; with rewardMultiplier 2 a kill adds 20 gold and 10 skill points.
            if (monster.state == 7 && monster.lastState != 7) {
                player.gold += 10 * player.rewardMultiplier;
                player.skillPoints += 5 * player.rewardMultiplier;
            }
            monster.lastState = monster.state;
        }
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            // The timer counts down every frame, but the update is skipped on odd frames; from
            // frame 1 with slowTimer 4, frames 1 and 3 are skipped and frames 2 and 4 run.
            if (actor.slowTimer > 0) {
                actor.slowTimer--;
                if ((frame & 1) == 1) {
                    continue;
                }
            }
            actor.update();
        }
    }

    public void paint(Graphics g) {
        // Covers the whole 320x240 screen, erasing the last frame.
        g.setColor(0x2E6B2E);
        g.fillRect(0, 0, 320, 240);
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            // Sprites use screen coordinates: world position minus the field's scroll.
            actor.sprite.setX(actor.x - GameSettings.scrollX);
            actor.sprite.setY(actor.y - GameSettings.scrollY);
            actor.sprite.paint(g);
        }
        // A second pass, so every overlay lies above all the sprites.
        for (int i = 0; i < actors.size(); i++) {
            ((Actor) actors.elementAt(i)).paint(g);
        }
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).draw(g);
        }
    }

    public void onKey(int keyCode) {
        // The right soft key goes to a new main menu, leaving this battle's state as it is.
        if (keyCode == -7) {
            Game.instance.setState(1);
        }
    }

    /** Heading of the next shot drawn: 0 up, then clockwise to 7 up-left. */
    public static void setRotation(int heading) {
        // drawScene indexes SHOT_DX and SHOT_DY with this value, so it must be 0 to 7.
        rotation = heading;
    }

    public static void setOffsetX(int x) {
        offsetX = x;
    }

    public static void setOffsetY(int y) {
        offsetY = y;
    }

    /** Draws a shot at the offset, its head pointing along the heading. */
    public static void drawScene(Graphics g) {
        g.setColor(0xFFFF00);
        // A 13-pixel line centred on the offset; with heading 2 at (100, 50) it runs from (94, 50)
        // to (106, 50), and the 3x3 head covers (105..107, 49..51).
        g.drawLine(offsetX - SHOT_DX[rotation] * 6, offsetY - SHOT_DY[rotation] * 6, offsetX + SHOT_DX[rotation] * 6, offsetY + SHOT_DY[rotation] * 6);
        g.fillRect(offsetX + SHOT_DX[rotation] * 6 - 1, offsetY + SHOT_DY[rotation] * 6 - 1, 3, 3);
    }

    /** Clears the shot settings once a shot is drawn. */
    public static void flush() {
        rotation = 0;
        offsetX = 0;
        offsetY = 0;
    }
}
