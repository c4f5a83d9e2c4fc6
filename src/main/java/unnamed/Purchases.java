package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the player has bought in the shop. counts holds how many messages each shop row has had
 * paid, then from priceOffset the price of each row in messages.
 */
public class Purchases {
    public int priceOffset = 12;
    public int[] counts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 1, 2, 2, 2, 2, 2, 1, 1, 2, 2};
    public boolean activated;
    public boolean levelsUnlocked;
    public boolean swordsmanBought;
    public boolean archerBought;
    public boolean mageBought;
    public boolean drumBought;
    public boolean cannonBought;
    public boolean doubleRewardBought;
    public boolean citiesUnlocked;
    /** 0 while a message is up, 1 once it has been dismissed. */
    public int messageState = 1;
    private int messageId;

    /** True while the row has had fewer messages paid than its price. */
    public boolean isAvailable(int row) {
        return counts[row] < counts[priceOffset + row];
    }

    /** 18: the item is already owned; 19: skill points are at the limit of 999. */
    public void showMessage(int id) {
        messageId = id;
        messageState = 0;
    }

    public void paintMessage(Graphics g) {
        g.setColor(0);
        g.fillRect(20, 90, 280, 60);
        g.setColor(16777215);
        g.drawRect(20, 90, 279, 59);
        g.drawString(messageId == 19 ? "Điểm Tiềm Năng Đã Đạt 999" : "Bạn Đã Mua Vật Phẩm Này", 160, 110, Graphics.TOP | Graphics.HCENTER);
    }
}
