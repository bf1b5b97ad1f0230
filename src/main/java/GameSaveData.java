/**
 * The game state that MainCanvas.saveGameState writes to store scMTW and loadGameState reads back.
 */
public final class GameSaveData
{
    public int stage;
    public int level;
    public int character;
    /**
     * score and time carry values past 16 bits: MainCanvasTest writes 123456 and 654321 and reads
     * both back unchanged.
     */
    public int score;
    public int time;
    public int hp;
    public int mp;
    public int attack;
    public int defense;
    public int speed;
    public int itemCount;
    public int keyCount;
    /**
     * A save and load keeps this within a signed byte: MainCanvasTest saves 200 and reads back
     * -56, which is 200 - 256.
     */
    public int gold;
    public boolean ended;
    public int[] weaponLevels = new int[6];
    public int[] armorLevels = new int[6];
    public boolean[] itemFlags = new boolean[6];
    public boolean[] roomFlags = new boolean[5];
    public boolean[] bossFlags = new boolean[6];
    public boolean[] chestFlags = new boolean[6];
    public boolean[] doorFlags = new boolean[6];
    public int[] slotA = new int[6];
    public int[] slotB = new int[6];
    public boolean[] switchFlags = new boolean[6];
}
