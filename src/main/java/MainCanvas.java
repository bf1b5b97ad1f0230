/*
 * Hosts the game on a full-screen GameCanvas and keeps its lasting data in record stores.
 * TheMain's loop calls renderFrame, which paints the Game into the off-screen buffer from
 * getGraphics and flushes it to the screen; key events pass through TheMain's static key helpers
 * before they reach the Game. Settings and progress live in fields saved to one store, a
 * GameSaveData goes to a second, and a boolean picks one of two slot stores. Every save deletes
 * the store's highest-ID record and adds one new record, every load reads the record at
 * getNextRecordID() - 1, and readFlags and writeFlags pack the boolean arrays in all of them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class MainCanvas extends GameCanvas
{

    /**
     * initArrays runs before the Game is built, so the slot and flag arrays exist before any load
     * fills them. If any step throws, the constructor returns early and game or bufferGraphics can
     * stay null.
     */
    public MainCanvas(TheMain midlet) {
        super(false);
        setFullScreenMode(true);
        try {
            this.midlet = midlet;
            initArrays();
            game = new Game(this);
            setFullScreenMode(true);
            this.game.setCanvas(this);
            bufferGraphics = getGraphics();
        }
        catch(Exception ex) {
            setFullScreenMode(true);
            return;
        }
        setFullScreenMode(true);
        
    }
    
    /**
     * Skipped while game is null, which is the case when the notice comes before game is assigned
     * or after the constructor failed.
     */
    public void sizeChanged(int width, int height) {
        if(this.game!=null) {
            this.game.setCanvas(this);
        }
    }
    
    public void stopMidlet() {
        midlet.stopRunning();
    }

    /**
     * Losing visibility pauses the game; showNotify is empty, so nothing here resumes it.
     */
    public void hideNotify()
    {
        game.pauseGame();
    }
    public void showNotify()
    {

    }

    /**
     * Exceptions from Game.paint are swallowed, so renderFrame still reaches flushGraphics.
     */
    public void paintGame(Graphics g)
    {
        try
        {
            game.paint(g);
        }
        catch(Exception e)
        {
        }
    }

    public void keyPressed(int keyCode)
    {
        keyCode = TheMain.minisoyoKeyConvert(keyCode);
        // The 0 key is ignored while the game state is 1.
        if(game.state == 1 && keyCode == Canvas.KEY_NUM0)
            return;
        // -666 stays the action if the lookup throws, so onKeyPressed is called with a value
        // either way.
        int keyAction = -666;
        try
        {
            keyAction = TheMain.minisoyoGameAction(keyCode);
        }
        catch(Exception e) { }
        game.onKeyPressed(keyCode, keyAction);
    }

    /**
     * Unlike keyPressed, no key is filtered here, so a 0 release still reaches the Game even when
     * its press was dropped.
     */
    public void keyReleased(int keyCode)
    {
        keyCode = TheMain.minisoyoKeyConvert(keyCode);
        int keyAction = -666;
        try
        {
            keyAction = TheMain.minisoyoGameAction(keyCode);
        }
        catch(Exception e) { }
        game.onKeyReleased(keyCode, keyAction);
    }
    
    /**
     * TheMain.run calls this once per frame, after game.update.
     */
    public void renderFrame(){
        paintGame(bufferGraphics);
        flushGraphics();
    }

    public void initArrays()
    {
        // These sizes must match the loop bounds in resetGame, saveProgress and loadProgress: 6
        // slots and 40 unlock flags.
        slotCounts = new int[6];
        slotIds = new int[6];
        unlockedFlags = new boolean[40];
    }

    /**
     * Defaults are set only when loadProgress fails, for example on first launch when the store
     * does not exist yet. Returns true when the defaults were used.
     */
    public boolean resetGame()
    {
        boolean load_fail = false;
        if(!loadProgress())
        {
            languageIndex = 0;
            initialized = true;
            vibrateEnabled = true;
            hintsEnabled = true;
            playerLives = 2;
            load_fail = true;
            difficulty = 5;
            for(int i = 0; i < 6; i++)
            {
                slotCounts[i] = 0;
                slotIds[i] = -1;
            }
            for(int i = 0; i < 40; i++)
                unlockedFlags[i] = false;
            progress = 0;
            // Saving at once creates the record, so the next resetGame takes the load path.
            saveProgress();
        }
        return load_fail;
    }
    
    /**
     * The file name is the language code plus .dat, e.g. index 1 gives fr.dat. languageLoaded is
     * set even when the load throws, so a failed file is not tried again and a later change of
     * languageIndex has no effect while the flag stays true.
     */
    public void loadLanguage(boolean s) {
        if(!this.languageLoaded) {
            try{
                TextTable.load(TheMain.languageCodes[languageIndex]+".dat");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            this.languageLoaded = true;
        }
        System.gc();
    }


    /**
     * Maps i onto the 20 entries 302 to 321 of TextTable.texts: i = 5 gives entry 307, i = 19
     * gives 321, and i = 20 or more gives the error string. Any negative i returns entry 322.
     */
    public String getText(int i)
    {
        if(i < 0)
            return TextTable.texts[322];
        if(i+302 < 322)
            return TextTable.texts[i+302];
        else
            return "ST_DIP_ index error";
    }

    /**
     * The field order written here is the layout loadProgress reads back, so a new field must be
     * added at the same place in both. Booleans go out as int 1 or 0. With 40 unlock flags packed
     * into 5 bytes and 11 game flags into 2, the record is 83 bytes.
     */
    public void saveProgress()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("opMTW", true);
            // Deleting the highest-ID record before adding the new one keeps a single current
            // record; opening with create true makes the store on the first save.
            if(store.getNumRecords() > 0)
                store.deleteRecord(store.getNextRecordID() - 1);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteArrayOutputStream);
            try
            {
                if(initialized)
                    dataOut.writeInt(1);
                else
                    dataOut.writeInt(0);
                dataOut.writeInt(playerLives);
                if(vibrateEnabled)
                    dataOut.writeInt(1);
                else
                    dataOut.writeInt(0);
                dataOut.writeInt(languageIndex);
                dataOut.writeInt(difficulty);
                for(int k = 0; k < 6; k++)
                {
                    dataOut.writeInt(slotCounts[k]);
                    dataOut.writeInt(slotIds[k]);
                }

                dataOut.writeInt(progress);
                writeFlags(dataOut, unlockedFlags, 40);
                if(hintsEnabled)
                    dataOut.writeInt(1);
                else
                    dataOut.writeInt(0);
                writeFlags(dataOut, game.flags, 11);
                dataOut.flush();
            }
            catch(IOException ex) { }
            byte data[] = byteArrayOutputStream.toByteArray();
            store.addRecord(data, 0, data.length);
            dataOut.close();
            byteArrayOutputStream.close();
            store.closeRecordStore();
        }
        catch(RecordStoreException s) { closeStore(store); }
        catch(Exception e) { closeStore(store); }
    }

    /**
     * Fills the fields in the order saveProgress wrote them. Returns false if opening the store or
     * fetching the record fails, which makes resetGame fall back to defaults.
     */
    public boolean loadProgress()
    {
        boolean _result = false;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("opMTW", false);
            // The highest ID is the record added last, the one saveProgress wrote after deleting
            // its predecessor.
            int k = store.getNextRecordID() - 1;
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(k));
            DataInputStream dataIn = new DataInputStream(byteArrayInputStream);
            try
            {
                initialized = dataIn.readInt() == 1;
                playerLives = dataIn.readInt();
                vibrateEnabled = dataIn.readInt() == 1;
                languageIndex = dataIn.readInt();
                difficulty = dataIn.readInt();
                for(int i = 0; i < 6; i++)
                {
                    slotCounts[i] = dataIn.readInt();
                    slotIds[i] = dataIn.readInt();
                }

                progress = dataIn.readInt();
                readFlags(dataIn, unlockedFlags, 40);
                hintsEnabled = dataIn.readInt() == 1;
                // Read last to match the last write in saveProgress; game.flags must already hold
                // at least 11 entries.
                readFlags(dataIn, game.flags, 11);
            }
            catch(IOException ex) { }
            store.closeRecordStore();
            _result = true;
            dataIn.close();
            byteArrayInputStream.close();
        }
        catch(RecordStoreNotFoundException s)
        {
            // No close is needed here: the exception comes from the open, so no store was
            // obtained.
            _result = false;
        }
        catch(RecordStoreException s) { closeStore(store); }
        catch(Exception e) { closeStore(store); }
        return _result;
    }

    /**
     * Removes the whole game-state store; a missing store is ignored, so a second call does
     * nothing.
     */
    public void clearGameState() {
        try {
            RecordStore.deleteRecordStore("scMTW");
        }
        catch(RecordStoreNotFoundException s) {}
        catch(RecordStoreException s) {}
    }



	
    /**
     * Writes in the exact order loadGameState reads. writeByte keeps only the low 8 bits and
     * writeShort 16, so a 200 written as a byte comes back from readByte as -56. The record is 67
     * bytes: 3 + 8 + 10 + 4 for the scalars, 24 for the two level arrays, 5 for five flag groups
     * of at most 8, 12 for the slot bytes and 1 for the switch flags.
     */
    public void saveGameState(GameSaveData data_save)	{
	RecordStore store = null;
	try {
	    store = RecordStore.openRecordStore("scMTW", true);
	    if(store.getNumRecords()>0)
		    store.deleteRecord(store.getNextRecordID()-1);
	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    DataOutputStream dataOut = new DataOutputStream(byteArrayOutputStream);
	    try{
		dataOut.writeByte(data_save.stage);
		dataOut.writeByte(data_save.level);
		dataOut.writeByte(data_save.character);
		dataOut.writeInt(data_save.score);
		dataOut.writeInt(data_save.time);
		dataOut.writeShort(data_save.hp);
		dataOut.writeShort(data_save.mp);
		dataOut.writeShort(data_save.attack);
		dataOut.writeShort(data_save.defense);
		dataOut.writeShort(data_save.speed);
		dataOut.writeByte(data_save.itemCount);
		dataOut.writeByte(data_save.keyCount);
		dataOut.writeByte(data_save.gold);
		if(data_save.ended)
		    dataOut.writeByte(1);
		else
		    dataOut.writeByte(0);
		for(int i = 0; i < 6; i++)
		    dataOut.writeShort(data_save.weaponLevels[i]);

		for(int i = 0; i < 6; i++)
		    dataOut.writeShort(data_save.armorLevels[i]);

		writeFlags(dataOut, data_save.itemFlags, 6);
		writeFlags(dataOut, data_save.roomFlags, 5);
		writeFlags(dataOut, data_save.bossFlags, 6);
		writeFlags(dataOut, data_save.chestFlags, 6);
		writeFlags(dataOut, data_save.doorFlags, 6);
		for(int i = 0; i < 6; i++)
		    dataOut.writeByte(data_save.slotA[i]);

		for(int i = 0; i < 6; i++)
		    dataOut.writeByte(data_save.slotB[i]);

		writeFlags(dataOut, data_save.switchFlags, 6);
	    } 
	    catch(IOException ex) {}
	    byte sv[] = byteArrayOutputStream.toByteArray();
	    store.addRecord(sv, 0, sv.length);
	    dataOut.close();
	    byteArrayOutputStream.close();
	    store.closeRecordStore();
	}
	catch(RecordStoreException s) { closeStore(store); }
	catch(Exception e) { closeStore(store); }
    }

    /**
     * A record shorter than this layout makes a read throw EOFException, an IOException, so the
     * result is false, but fields read before that point are already overwritten in data_save.
     */
    public boolean loadGameState(GameSaveData data_save) {
       boolean _result = false;
       RecordStore store = null;
       try
       {
           store = RecordStore.openRecordStore("scMTW", false);
           int k = store.getNextRecordID() - 1;
           ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(k));
           DataInputStream dataIn = new DataInputStream(byteArrayInputStream);
           try
           {
                data_save.stage  = dataIn.readByte();
                data_save.level  = dataIn.readByte();
                data_save.character   = dataIn.readByte();
                data_save.score  = dataIn.readInt();
                data_save.time   = dataIn.readInt();
                data_save.hp     = dataIn.readShort();
                data_save.mp     = dataIn.readShort();
                data_save.attack = dataIn.readShort();
                data_save.defense	 = dataIn.readShort();
                data_save.speed  = dataIn.readShort();
                data_save.itemCount  = dataIn.readByte();
                data_save.keyCount   = dataIn.readByte();
                data_save.gold   = dataIn.readByte();
                data_save.ended		= dataIn.readByte() == 1;
                
                for(int i = 0; i < 6; i++)
                    data_save.weaponLevels[i] = dataIn.readShort();
                for(int i = 0; i < 6; i++)
                    data_save.armorLevels[i] = dataIn.readShort();
                
                readFlags(dataIn, data_save.itemFlags, 6);
                readFlags(dataIn, data_save.roomFlags, 5);
                readFlags(dataIn, data_save.bossFlags, 6);
                readFlags(dataIn, data_save.chestFlags, 6);
                readFlags(dataIn, data_save.doorFlags, 6);
                
                for(int i = 0; i < 6; i++)
                    data_save.slotA[i] = dataIn.readByte();
                
                for(int i = 0; i < 6; i++)
                    data_save.slotB[i] = dataIn.readByte();
                
                readFlags(dataIn, data_save.switchFlags, 6);
                _result = true;
            } 
            catch(IOException ex)
            {
                _result = false;
            }
            store.closeRecordStore();
            dataIn.close();
            byteArrayInputStream.close();
        }
        catch(RecordStoreNotFoundException s)
        {
            _result = false;
        }
        catch(RecordStoreException s) { closeStore(store); }
        catch(Exception e) { closeStore(store); }
        return _result;
    }
	
    /**
     * s selects the same store as it does in saveGameSlot and loadGameSlot; a store that does not
     * exist is ignored.
     */
    public void clearSaveSlot(boolean s)
    {
        try
        {
            if(s)
                RecordStore.deleteRecordStore("scbMTW");
            else
                RecordStore.deleteRecordStore("sbMTW");
        }
        catch(RecordStoreNotFoundException s2) {}
        catch(RecordStoreException s2){}
    }

    // Each valueN is read back into values[N] by loadGameSlot.
    public void saveGameSlot(boolean s, int countA, short[] blockAShorts, byte[] blockABytes, int countC, short[] blockCShorts, byte[] blockCBytes,
        boolean value2, int value3, int value4, int value5, byte[] extraBytes, int value6, int value7, int[] pairs, int pairCount,
        int value8, boolean value9, int value10, boolean[] flags)
    {
        RecordStore store = null;
        try
        {
            if(s)
                store = RecordStore.openRecordStore("scbMTW", true);
            else
                store = RecordStore.openRecordStore("sbMTW", true);
            if(store.getNumRecords() > 0)
                store.deleteRecord(store.getNextRecordID() - 1);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteArrayOutputStream);
            try
            {
                dataOut.writeInt(value5);
                // value9 is stored as 1 only when saving to the store chosen by s false; in the
                // other store it always reads back as 0.
                if(value9 && !s)
                    dataOut.writeInt(1);
                else
                    dataOut.writeInt(0);
                dataOut.writeInt(value8);
                dataOut.writeInt(value10);
                dataOut.writeInt(value3);
                dataOut.writeInt(value4);
                dataOut.writeInt(value6);
                dataOut.writeInt(value7);
                if(value2)
                    dataOut.writeInt(1);
                else
                    dataOut.writeInt(0);
                dataOut.writeInt(pairCount);
                // Pair i sits at pairs[2i] and pairs[2i+1], so pairCount 3 writes pairs[0] to
                // pairs[5].
                for(int i = 0; i < pairCount; i++)
                {
                    dataOut.writeInt(pairs[i << 1]);
                    dataOut.writeInt(pairs[(i << 1) + 1]);
                }

                dataOut.writeInt(countA);
                // Each A entry has four shorts followed by one byte, so countA 2 writes 8 shorts
                // then 2 bytes; the C block below uses the same layout.
                for(int i = 0; i < countA * 4; i++)
                    dataOut.writeShort(blockAShorts[i]);

                for(int i = 0; i < countA; i++)
                    dataOut.writeByte(blockABytes[i]);

                dataOut.writeInt(countC);
                for(int i = 0; i < countC * 4; i++)
                    dataOut.writeShort(blockCShorts[i]);

                for(int i = 0; i < countC; i++)
                    dataOut.writeByte(blockCBytes[i]);

                for(int i = 0; i < 20; i++)
                    dataOut.writeByte(extraBytes[i]);

                // 4096 flags pack into 512 bytes. With no pairs and no entries the record is 580
                // bytes: nine ints, three counts, 20 extra bytes and these flags; each pair adds 8
                // and each A or C entry adds 9.
                writeFlags(dataOut, flags, 4096);
            }
            catch(IOException ex) { }
            byte data[] = byteArrayOutputStream.toByteArray();
            store.addRecord(data, 0, data.length);
            dataOut.close();
            byteArrayOutputStream.close();
            store.closeRecordStore();
        }
        catch(RecordStoreException s2) { closeStore(store); }
        catch(Exception e) { closeStore(store); }
    }

    /**
     * values needs at least 11 entries. Every array must hold the stored counts, or the load
     * ends with false.
     */
    public boolean loadGameSlot(boolean s, int[] values, short[] blockAShorts, byte[] blockABytes,
        short[] blockCShorts, byte[] blockCBytes, byte[] extraBytes, int pairs[], boolean flags[])
    {
        boolean _result = false;
        RecordStore store = null;
        try
        {
            if(s)
                store = RecordStore.openRecordStore("scbMTW", false);
            else
                store = RecordStore.openRecordStore("sbMTW", false);
            int k = store.getNextRecordID() - 1;
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(k));
            DataInputStream dataIn = new DataInputStream(byteArrayInputStream);

            try {        
                // Reads follow the write order of saveGameSlot, which is why the values indices
                // are out of sequence.
                values[5]=dataIn.readInt();
                values[9]=dataIn.readInt();
                values[8]=dataIn.readInt();
                values[10]=dataIn.readInt();
                values[3]=dataIn.readInt();
                values[4]=dataIn.readInt();
                values[6]=dataIn.readInt();
                values[7]=dataIn.readInt();
                values[2]=dataIn.readInt();
                // k now holds the stored pair count, no longer the record ID.
                k = dataIn.readInt();
                for(int i = 0; i < k; i++)
                {
                    int i1 = dataIn.readInt();
                    int j1 = dataIn.readInt();
                    // Pairs are read even when pairs is null, so the stream stays aligned for the
                    // counts and blocks that follow.
                    if(pairs != null)
                    {
                            pairs[i << 1] = i1;
                            pairs[(i << 1) + 1] = j1;
                    }
                }
                // values[0] and values[1] receive countA and countC, which set how many shorts and
                // bytes the next loops read.
                values[0]=dataIn.readInt();
                for(int j = 0; j < values[0] * 4; j++)
                    blockAShorts[j] = dataIn.readShort();
                for(int j = 0; j < values[0]; j++)
                    blockABytes[j] = dataIn.readByte();
                values[1]=dataIn.readInt();
                for(int j = 0; j < values[1] * 4; j++)
                    blockCShorts[j] = dataIn.readShort();
                for(int j = 0; j < values[1]; j++)
                    blockCBytes[j] = dataIn.readByte();
                for(int j = 0; j < 20; j++)
                    extraBytes[j] = dataIn.readByte();
                readFlags(dataIn, flags, 4096);
                _result = true;
            }
            // A too small array also ends here, so the store is still closed and can be deleted.
            catch(Exception e){
                _result = false;
            }
            store.closeRecordStore();
            dataIn.close();
            byteArrayInputStream.close();
        }
        catch(RecordStoreNotFoundException s2)
        {
            _result = false;
        }
        catch(RecordStoreException s2) { closeStore(store); }
        catch(Exception e) { closeStore(store); }
        return _result;
    }

    // Flags are packed eight to a byte, lowest bit first.
    public void readFlags(DataInputStream dataIn, boolean[] b, int count)
        throws IOException
    {
        // Reads one byte per eight flags, rounded up: a new byte is fetched only when eight bits
        // are used and flags remain, so count 11 reads 2 bytes and count 40 reads 5, the same as
        // writeFlags writes.
        int k = 0;
        byte current = dataIn.readByte();
        for(int i = 0; i < count; i++)
        {
            // << binds tighter than &, so this tests bit k of the current byte.
            b[i] = (current & 1 << k) != 0;
            k++;
            if(k == 8 && i < count - 1)
            {
                current = dataIn.readByte();
                k = 0;
            }
        }
    }

    /**
     * Writes a byte after every eighth flag and after the last one, so a partial final byte is
     * still written; count 11 gives one byte for flags 0 to 7 and one with flags 8 to 10 in bits 0
     * to 2.
     */
    public void writeFlags(DataOutputStream dataOut, boolean[] b, int count)
        throws IOException
    {
        byte packed = 0;
        int k = 0;
        for(int i = 0; i < count; i++)
        {
            if(b[i])
                packed += 1 << k;
            k++;
            if(k == 8 || i == count - 1)
            {
                dataOut.writeByte(packed);
                packed = 0; 
                k = 0;
            }
        }
    }

    // Closes a store that a failed read or write left open; store is null when the open failed.
    public void closeStore(RecordStore store)
    {
        try
        {
            if(store != null)
                store.closeRecordStore();
        }
        catch(RecordStoreException s) { }
    }

    /**
     * Guards loadLanguage so the text table is loaded at most once.
     */
    public boolean languageLoaded = false;
    public boolean initialized;
    public boolean vibrateEnabled;
    public boolean hintsEnabled;
    /**
     * Index into TheMain.languageCodes, set by TheMain.readSettings and replaced when loadProgress
     * succeeds.
     */
    public int languageIndex;

    public int difficulty;
    public int playerLives;
    /**
     * Six entries each from initArrays, written as count and id pairs by saveProgress.
     */
    public int[] slotCounts;
    public int[] slotIds;
    public int progress;
    public boolean unlockedFlags[];
    public Game game = null;
    public TheMain midlet;
    /**
     * The GameCanvas off-screen buffer, taken once in the constructor and drawn into on every
     * frame.
     */
    public Graphics bufferGraphics;
}
