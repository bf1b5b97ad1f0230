import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screens. State 0 loads the settings, 1 is the menu, 2 the language choice of a first
 * run and 3 the up-sell message. MainCanvas hands it the keys and TheMain's loop calls update().
 */
public final class Game
{
    public Game(MainCanvas canvas) {
        setCanvas(canvas);
    }

    /**
     * paint draws with the width and height cached here, so a canvas of another size must be
     * passed in again.
     */
    public void setCanvas(MainCanvas canvas) {
        this.canvas = canvas;
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    /**
     * The JAD settings are read again after the load, so they apply over the saved ones.
     */
    public void update() {
        if(paused)
            return;
        if(state == 0) {
            // resetGame is true only when no settings were stored yet; only then does a
            // multi-language build ask for the language.
            boolean firstRun = canvas.resetGame();
            canvas.midlet.readSettings();
            if(TheMain.multiLang && firstRun) {
                state = 2;
            }
            else {
                canvas.loadLanguage(true);
                state = 1;
            }
        }
        // A held UP or DOWN moves the selection again every third step.
        else if((heldAction == Canvas.UP || heldAction == Canvas.DOWN) && ++repeatCount % 3 == 0) {
            // Each key press zeroes repeatCount, so the first repeat comes on the third update
            // after the press.
            move(heldAction);
        }
    }

    public void onKeyPressed(int keyCode, int keyAction) {
        // The key that ends a pause does nothing else.
        if(paused) {
            paused = false;
            return;
        }
        // Every press, even one that closes the up-sell message, restarts the repeat count.
        heldAction = keyAction;
        repeatCount = 0;
        // Any key leaves the up-sell message for the menu, with the selection unchanged.
        if(state == 3)
            state = 1;
        else if(keyAction == Canvas.UP || keyAction == Canvas.DOWN)
            move(keyAction);
        else if(keyAction == Canvas.FIRE)
            select();
    }

    public void onKeyReleased(int keyCode, int keyAction) {
        heldAction = 0;
    }

    public void pauseGame() {
        paused = true;
        // So a key held when the pause began does not keep repeating after it.
        heldAction = 0;
    }

    public void prepareExit() {
        canvas.saveProgress();
    }

    // Item ids are getText indices: 0 Vibration, 1 Hints, 2 More games, 3 Exit.
    private int[] menuItems() {
        // selection indexes this array, so Exit sits at position 3 with More games and at 2
        // without it.
        if(TheMain.upSellMode != 0)
            return new int[] {0, 1, 2, 3};
        return new int[] {0, 1, 3};
    }

    private void move(int action) {
        // UP adds count - 1, one step back modulo count: with 4 items, 0 goes to 3. Other states
        // don't move.
        int count = state == 2 ? TheMain.languageCodes.length : state == 1 ? menuItems().length : 0;
        if(count > 0)
            selection = (selection + (action == Canvas.UP ? count - 1 : 1)) % count;
    }

    private void select() {
        if(state == 2) {
            canvas.languageIndex = selection;
            canvas.saveProgress();
            canvas.loadLanguage(true);
            // The menu opens on its first item.
            selection = 0;
            state = 1;
        }
        else if(state == 1) {
            int item = menuItems()[selection];
            if(item == 0) {
                canvas.vibrateEnabled = !canvas.vibrateEnabled;
                canvas.saveProgress();
            }
            else if(item == 1) {
                canvas.hintsEnabled = !canvas.hintsEnabled;
                canvas.saveProgress();
            }
            else if(item == 2) {
                // Mode 2 opens upSellUrl; any other nonzero mode shows text 6 as state 3.
                if(TheMain.upSellMode == 2)
                    canvas.midlet.openPlatformUrl(TheMain.upSellUrl);
                else
                    state = 3;
            }
            else {
                // Progress is saved before the MIDlet stops.
                prepareExit();
                canvas.stopMidlet();
            }
        }
    }

    /**
     * Resets the clip that SpriteSheet leaves set, then draws the current screen. No text is drawn
     * before the language is loaded.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        if(paused) {
            if(canvas.languageLoaded)
                drawLine(g, canvas.getText(-1), 0, 1, false);
        }
        else if(state == 2) {
            for(int i = 0; i < TheMain.languageCodes.length; i++)
                drawLine(g, TheMain.languageCodes[i], i, TheMain.languageCodes.length, i == selection);
        }
        else if(state == 1) {
            int[] items = menuItems();
            drawLine(g, canvas.midlet.appName + " " + canvas.midlet.appVersion, 0, items.length + 2, false);
            for(int i = 0; i < items.length; i++) {
                String label = canvas.getText(items[i]);
                if(items[i] == 0)
                    label += ": " + canvas.getText(canvas.vibrateEnabled ? 4 : 5);
                else if(items[i] == 1)
                    label += ": " + canvas.getText(canvas.hintsEnabled ? 4 : 5);
                drawLine(g, label, i + 2, items.length + 2, i == selection);
            }
        }
        else if(state == 3) {
            drawLine(g, canvas.getText(6), 0, 1, false);
        }
    }

    // Draws line number line of count, the block centred on the screen.
    private void drawLine(Graphics g, String text, int line, int count, boolean selected) {
        // The 4 pixels are the gap between lines.
        int lineHeight = font.getHeight() + 4;
        g.setColor(selected ? 0xffcc00 : 0xffffff);
        g.drawString(text, width / 2, (height - count * lineHeight) / 2 + line * lineHeight,
            Graphics.TOP | Graphics.HCENTER);
    }

    public int state = 0;
    /**
     * MainCanvas saves and loads these with the settings.
     */
    public boolean[] flags = new boolean[11];
    private MainCanvas canvas;
    private int width;
    private int height;
    private boolean paused;
    private int heldAction;
    private int repeatCount;
    private int selection;
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
