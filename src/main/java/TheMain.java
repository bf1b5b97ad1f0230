/*
 * Starts the application: builds the MainCanvas, shows it, starts a loop thread and reads the ms-
 * application properties that set the language and up-sell mode. The loop runs game.update and
 * canvas.renderFrame about every 100 ms until stopRunning clears running, then ends the MIDlet.
 * Static helpers map key codes to game actions and back, and MainCanvas passes every key event
 * through them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TheMain extends MIDlet implements CommandListener, Runnable
{
    public TheMain() {
        midletInstance = this;
        // The canvas is built before the thread starts, since run reads canvas.game as soon as it
        // begins.
        canvas = new MainCanvas(this);
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
        gameThread = new Thread(this);
        gameThread.start();
        readSettings();    
    }
    
    public final void startApp() throws MIDletStateChangeException {
        appVersion = getAppProperty("MIDlet-Version");
        appName = getAppProperty("MIDlet-Name");
    }
    
    /**
     * With ms-multiLang absent, language 0 is used and multiLang is false; "1" turns multiLang on;
     * any other value is compared with each code plus .dat, e.g. de.dat selects index 3, and a
     * value matching nothing changes neither field.
     */
    public final void readSettings() {
        final String multiLangValue=readProperty("ms-multiLang");
        if(multiLangValue==null) {
            canvas.languageIndex = 0;
            multiLang = false;  
        } 
        else {
            if(multiLangValue.equals("1")) {
                multiLang = true;
            }
            else {
                for(int i = 0;i<languageCodes.length;i++) {
                    if(multiLangValue.equals(languageCodes[i]+".dat")) {
                        canvas.languageIndex = i;
                        multiLang = false;
                        break;
                    }
                }          
            }
        }
        
        // Mode 2 also needs ms-upSellUrl and falls back to 1 without it; any other value gives
        // mode 0.
        final String upSellValue = readProperty("ms-upSell");
        if(upSellValue==null) {
            upSellMode = 0;
        }
        else if(upSellValue.equals("1")) {
            upSellMode = 1;
        }
        else if(upSellValue.equals("2")) {
            upSellMode = 2;
            final String upSellUrlValue = readProperty("ms-upSellUrl");
            if(upSellUrlValue==null) {
                upSellMode = 1;
            }
            else {
                upSellUrl = upSellUrlValue;
            }
        }
        else {
            upSellMode = 0;
        }
        
    }
    
    /**
     * Values are trimmed, so a property of " 1 " still matches "1".
     */
    public final String readProperty(String prop) {
        String str = getAppProperty(prop);
        if(str!=null) {
            return str.trim();
        }
        else { 
            return null;
        }
    }

    public final void pauseApp() {
        canvas.game.pauseGame();
    }

    /**
     * Only clears running; the loop thread calls notifyDestroyed itself when it sees the flag.
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        stopRunning();
        Display.getDisplay(this).setCurrent(null);
    }
    
    public final void commandAction(Command c, Displayable d) {}
    
    public final void stopRunning() {
        running = false;
    }
    
    /**
     * Aims at 100 ms per frame: a frame that took 30 ms waits 70 ms and frameTime is then recorded
     * as 100, while a frame of 100 ms or more only yields. A Throwable from a frame is printed and
     * the loop goes on.
     */
    public final void run() {
        Game game = canvas.game;
        while(running) {
            try {
                long frameStart = System.currentTimeMillis();
                game.update();
                canvas.renderFrame();
                frameTime = System.currentTimeMillis()-frameStart;
                if(frameTime<100L) {
                    // wait needs this object's monitor, hence the synchronized block.
                    synchronized(this) {
                        try{
                            wait(100L-frameTime);
                        }
                        catch(Exception e) {}
                        frameTime = 100L;
                    }
                }
                else {
                    try{
                        Thread.yield();
                    }
                    catch(Exception e) {}
                }
            }
            catch(Throwable th) {
                th.printStackTrace();
            }
        }
        gameThread = null;
        notifyDestroyed();
    }
    
    /**
     * notifyDestroyed runs even when prepareExit or platformRequest throws an Exception.
     */
    public final void openPlatformUrl(String url) {
        try {
            canvas.game.prepareExit();
            platformRequest(url);
        }
        catch(Exception e) {}
        notifyDestroyed();
    }
    
    /**
     * Every branch returns its own input, so the result always equals key.
     */
    public static int minisoyoKeyConvert(int key){
        if(key==-6){
            return -6;
        }
        else if(key==-7){
            return -7;
        }
        else if(key==-5){
            return -5;
        }
        else if(key==-1){
            return -1;
        }
        else if(key==-2){
            return -2;
        }
        else if(key==-3){
            return -3;
        }
        else if(key==-4){
            return -4;
        }
        else{
            return key;
        }
    }
    
    // Maps soft keys, arrow keys and the number pad to game actions; soft keys map to no action.
    public static int minisoyoGameAction(int key){
        if(key==-6){
            return 0;
        }
        else if(key==-7){
            return 0;
        }
        else if(key==-5 || key==Canvas.KEY_NUM5){
            return Canvas.FIRE;
        }
        else if(key==-1 || key==Canvas.KEY_NUM2){
            return Canvas.UP;
        }
        else if(key==-2 || key==Canvas.KEY_NUM8){
            return Canvas.DOWN;
        }
        else if(key==-3 || key==Canvas.KEY_NUM4){
            return Canvas.LEFT;
        }
        else if(key==-4 || key==Canvas.KEY_NUM6){
            return Canvas.RIGHT;
        }
        else if(key==Canvas.KEY_POUND){
            return Canvas.GAME_D;
        }
        else if(key==Canvas.KEY_STAR){
            return Canvas.GAME_C;
        }
        else if(key==Canvas.KEY_NUM9){
            return Canvas.GAME_B;
        }
        else if(key==Canvas.KEY_NUM7){
            return Canvas.GAME_A;
        }
        else{
            return 0;
        }
    }
   
    /**
     * Reverses minisoyoGameAction for its nine actions: arrows and FIRE give the negative codes,
     * GAME_A to GAME_D give keypad keys. UP gives -1, which minisoyoGameAction maps back to UP;
     * any other action gives 0.
     */
    public static int minisoyoKeyCode(int action){
       if(action==Canvas.UP){
            return -1;
        }
        else if(action==Canvas.DOWN){
            return -2;
        }
        else if(action==Canvas.LEFT){
            return -3;
        }
        else if(action==Canvas.RIGHT){
            return -4;
        }
        else if(action==Canvas.FIRE){
            return -5;
        }
        else if(action==Canvas.GAME_A){
            return Canvas.KEY_NUM7;
        }
        else if(action==Canvas.GAME_B){
            return Canvas.KEY_NUM9;
        }
        else if(action==Canvas.GAME_C){
            return Canvas.KEY_STAR;
        }
        else if(action==Canvas.GAME_D){
            return Canvas.KEY_POUND;
        }
        else{
            return 0;
        }
    }
    
    private MainCanvas canvas;
    public String appVersion;
    public String appName;
    public static MIDlet midletInstance;


    public static String[] languageCodes = {"lang", "fr", "it", "de", "es"};
    public static boolean multiLang = false;

    public static int upSellMode = 0;
    public static String upSellUrl = null;
    public static Display display;
    public boolean running = true;
	private Thread gameThread;
    public long frameTime;
    public long startTime = 0L;
}
