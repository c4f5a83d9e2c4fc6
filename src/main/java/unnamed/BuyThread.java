package unnamed;

/** Runs one purchase of the shop's selected row, so the shop keeps painting while it waits. */
public class BuyThread extends Thread {
    private ShopScreen shop;

    public BuyThread(ShopScreen shop) {
        this.shop = shop;
    }

    public void run() {
        ShopScreen.purchaseItem(shop);
    }
}
