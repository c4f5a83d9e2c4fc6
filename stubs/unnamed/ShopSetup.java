package unnamed;

/** Stand-in for the billing service's set-up, which is not rebuilt here: it sets up nothing. */
public class ShopSetup {
}
