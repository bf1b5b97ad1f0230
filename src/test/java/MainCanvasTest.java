/*
 * Exercises MainCanvas's record-store code through the single MIDlet that Phone starts for the
 * whole JVM, so every test works on the same canvas and the same in-memory stores. One test covers
 * the settings store with its first-run defaults, one the game state held in GameSaveData, one the
 * two save slots and one the bit packing of flag arrays. The settings test reads the JAD settings
 * again at its end because other tests depend on the language they set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** The record stores of the running MIDlet's canvas. */
public class MainCanvasTest
{
    @Test
    public void settingsDefaultsThenRoundTrip() throws Exception {
        MainCanvas canvas = Phone.start();
        // With the settings store gone, the first resetGame returns true as a first run and must
        // leave a store behind, since the second call then returns false.
        RecordStore.deleteRecordStore("opMTW");
        assertTrue(canvas.resetGame());
        assertFalse(canvas.resetGame());
        assertEquals(0, canvas.languageIndex);
        assertTrue(canvas.vibrateEnabled && canvas.hintsEnabled);
        // The defaults after a first run are two lives and difficulty 5, and slotIds holds -1,
        // checked at its last index.
        assertEquals(2, canvas.playerLives);
        assertEquals(5, canvas.difficulty);
        assertEquals(-1, canvas.slotIds[5]);

        canvas.languageIndex = 3;
        canvas.vibrateEnabled = false;
        canvas.hintsEnabled = false;
        canvas.playerLives = 7;
        canvas.difficulty = 2;
        canvas.progress = 42;
        for(int i = 0; i < 6; i++) {
            canvas.slotCounts[i] = i + 10;
            canvas.slotIds[i] = i + 20;
        }
        canvas.unlockedFlags[39] = true;
        canvas.game.flags[10] = true;
        canvas.saveProgress();
        // Every saved field is zeroed and the slot arrays are replaced, so the asserts below can
        // pass only if loadProgress restores them from the store.
        canvas.languageIndex = canvas.playerLives = canvas.difficulty = canvas.progress = 0;
        canvas.vibrateEnabled = canvas.hintsEnabled = canvas.unlockedFlags[39] = canvas.game.flags[10] = false;
        canvas.slotCounts = new int[6];
        canvas.slotIds = new int[6];
        assertTrue(canvas.loadProgress());
        assertEquals(3, canvas.languageIndex);
        assertFalse(canvas.vibrateEnabled || canvas.hintsEnabled);
        assertEquals(7, canvas.playerLives);
        assertEquals(2, canvas.difficulty);
        assertEquals(42, canvas.progress);
        assertArrayEquals(new int[] {10, 11, 12, 13, 14, 15}, canvas.slotCounts);
        assertArrayEquals(new int[] {20, 21, 22, 23, 24, 25}, canvas.slotIds);
        // saveProgress also stores the Game's flags array, not only the canvas's own fields.
        assertTrue(canvas.unlockedFlags[39] && canvas.game.flags[10]);
        // The neighbouring indices stay false, so a packed bit is not read back into the wrong
        // flag.
        assertFalse(canvas.unlockedFlags[38] || canvas.game.flags[9]);
        canvas.midlet.readSettings(); // the JAD's language again, for the other tests
    }

    @Test
    public void gameStateRoundTripAndClear() throws Exception {
        MainCanvas canvas = Phone.start();
        GameSaveData saved = new GameSaveData();
        saved.stage = 1; saved.level = 2; saved.character = 3; saved.score = 123456; saved.time = 654321;
        saved.hp = 1000; saved.mp = 900; saved.attack = 80; saved.defense = 70; saved.speed = 60;
        saved.itemCount = 4; saved.keyCount = 5; saved.gold = 200; saved.ended = true;
        for(int i = 0; i < 6; i++) {
            saved.weaponLevels[i] = 300 + i;
            saved.armorLevels[i] = 400 + i;
            saved.slotA[i] = 10 + i;
            saved.slotB[i] = 20 + i;
        }
        saved.itemFlags[5] = saved.roomFlags[4] = saved.bossFlags[0] = saved.chestFlags[1] = true;
        saved.doorFlags[2] = saved.switchFlags[3] = true;
        canvas.saveGameState(saved);
        GameSaveData loaded = new GameSaveData();
        assertTrue(canvas.loadGameState(loaded));
        // Gold is saved as 200 but read as -56, that is 200 - 256, so it goes through a single
        // signed byte; every other value comes back as written.
        assertArrayEquals(new int[] {1, 2, 3, 123456, 654321, 1000, 900, 80, 70, 60, 4, 5, -56},
            new int[] {loaded.stage, loaded.level, loaded.character, loaded.score, loaded.time, loaded.hp,
                loaded.mp, loaded.attack, loaded.defense, loaded.speed, loaded.itemCount, loaded.keyCount,
                loaded.gold});
        assertTrue(loaded.ended);
        assertArrayEquals(saved.weaponLevels, loaded.weaponLevels);
        assertArrayEquals(saved.armorLevels, loaded.armorLevels);
        assertArrayEquals(saved.slotA, loaded.slotA);
        assertArrayEquals(saved.slotB, loaded.slotB);
        assertArrayEquals(saved.itemFlags, loaded.itemFlags);
        assertArrayEquals(saved.roomFlags, loaded.roomFlags);
        assertArrayEquals(saved.bossFlags, loaded.bossFlags);
        assertArrayEquals(saved.chestFlags, loaded.chestFlags);
        assertArrayEquals(saved.doorFlags, loaded.doorFlags);
        assertArrayEquals(saved.switchFlags, loaded.switchFlags);

        // After clearing, loadGameState reports false instead of throwing, and the second clear
        // shows that clearing an already empty state does not throw either.
        canvas.clearGameState();
        assertFalse(canvas.loadGameState(new GameSaveData()));
        canvas.clearGameState();
    }

    @Test
    public void saveSlotsRoundTripAndClear() throws Exception {
        MainCanvas canvas = Phone.start();
        short[] blockA = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] bytesA = {9, 10};
        short[] blockC = {11, 12, 13, 14};
        byte[] bytesC = {15};
        byte[] twenty = new byte[20];
        twenty[19] = 77;
        boolean[] flags = new boolean[4096];
        flags[4095] = true;
        // The same data is saved in both slots, false and true, so each can be loaded and cleared
        // separately below.
        for(boolean s : new boolean[] {false, true})
            canvas.saveGameSlot(s, 2, blockA, bytesA, 1, blockC, bytesC, true, 3, 4, 5, twenty, 6, 7,
                new int[] {100, 101, 102, 103}, 2, 8, true, 10, flags);

        int[] values = new int[11];
        short[] loadedA = new short[8];
        byte[] loadedBytesA = new byte[2];
        short[] loadedC = new short[4];
        byte[] loadedBytesC = new byte[1];
        byte[] loadedTwenty = new byte[20];
        int[] pairs = new int[4];
        boolean[] loadedFlags = new boolean[4096];
        assertTrue(canvas.loadGameSlot(false, values, loadedA, loadedBytesA, loadedC, loadedBytesC, loadedTwenty,
            pairs, loadedFlags));
        // The eleven values are the scalar arguments in call order, with each true stored as 1: 2,
        // 1, true, 3, 4, 5, 6, 7, then 8, true, 10; the 2 that follows the int array is not among
        // them.
        assertArrayEquals(new int[] {2, 1, 1, 3, 4, 5, 6, 7, 8, 1, 10}, values);
        assertArrayEquals(blockA, loadedA);
        assertArrayEquals(bytesA, loadedBytesA);
        assertArrayEquals(blockC, loadedC);
        assertArrayEquals(bytesC, loadedBytesC);
        assertArrayEquals(twenty, loadedTwenty);
        assertArrayEquals(new int[] {100, 101, 102, 103}, pairs);
        // All 4096 flags come back, including the last index set above.
        assertArrayEquals(flags, loadedFlags);

        // scbMTW records value9 as 0; a null pairs still loads the rest.
        loadedTwenty = new byte[20];
        assertTrue(canvas.loadGameSlot(true, values, loadedA, loadedBytesA, loadedC, loadedBytesC, loadedTwenty,
            null, loadedFlags));
        assertEquals(0, values[9]);
        assertArrayEquals(twenty, loadedTwenty);

        // A first array of 4 shorts where 8 were saved makes the load return false rather than
        // throw.
        assertFalse(canvas.loadGameSlot(false, values, new short[4], loadedBytesA, loadedC, loadedBytesC,
            loadedTwenty, pairs, loadedFlags));

        // Clearing slot false leaves slot true loadable, so the two slots are stored apart.
        canvas.clearSaveSlot(false);
        assertFalse(canvas.loadGameSlot(false, values, loadedA, loadedBytesA, loadedC, loadedBytesC, loadedTwenty,
            pairs, loadedFlags));
        assertTrue(canvas.loadGameSlot(true, values, loadedA, loadedBytesA, loadedC, loadedBytesC, loadedTwenty,
            pairs, loadedFlags));
    }

    @Test
    public void flagsPackLowBitFirst() throws Exception {
        MainCanvas canvas = Phone.start();
        boolean[] flags = new boolean[11];
        flags[0] = flags[8] = flags[10] = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        canvas.writeFlags(new DataOutputStream(bytes), flags, 11);
        // Eleven flags need two bytes, lowest index in the lowest bit: flag 0 makes the first byte
        // 1, and flags 8 and 10 set bits 0 and 2 of the second, 1 + 4 = 5.
        assertArrayEquals(new byte[] {1, 5}, bytes.toByteArray());
        boolean[] read = new boolean[11];
        canvas.readFlags(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), read, 11);
        assertArrayEquals(flags, read);
    }
}
