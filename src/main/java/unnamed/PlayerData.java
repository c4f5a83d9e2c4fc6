package unnamed;

/**
 * The player's progress. Unit tables are indexed by kind (0 swordsman, 1 archer, 2 mage, 3 drum,
 * 4 cannon) and rank 0 to 2.
 */
public class PlayerData {
    public int gold;
    public int gems;
    public int level;
    public int skillPoints;
    public int deathTimer;
    public int rewardMultiplier;
    public int cameraX;
    public int cameraY;
    /** 0: the field does not scroll. */
    public int cameraYOffset;
    public int[][] unitAttack;
    public int[][] unitRange;
    public int[][] unitHealth;
    public int[][] unitMaxHealth;
    public int[] upgrades;
    /** 1 where a stage of a city is open. */
    public int[][][] unlockedStages;

    public PlayerData() {
        reset();
    }

    /** Sets everything to a new game's values. */
    public void reset() {
        gold = 100;
        gems = 0;
        level = 1;
        skillPoints = 0;
        deathTimer = 0;
        rewardMultiplier = 1;
        cameraX = 0;
        cameraY = 0;
        cameraYOffset = 0;
        unitAttack = new int[][]{{10, 15, 20}, {8, 12, 16}, {12, 18, 24}, {0, 0, 0}, {20, 30, 40}};
        unitRange = new int[][]{{40, 45, 50}, {80, 90, 100}, {50, 55, 60}, {50, 60, 70}, {100, 110, 120}};
        unitHealth = new int[][]{{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
        unitMaxHealth = new int[][]{{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
        upgrades = new int[5];
        unlockedStages = new int[4][3][2];
        unlockedStages[0][0][0] = 1;
    }
}
