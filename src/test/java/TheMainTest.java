/*
 * Checks what test.jad sets at start, the key mapping, pausing and the menu's toggle and exit on
 * the shared MIDlet from Phone, driving the menu by key codes and comparing whole painted screens.
 * Key code -2 moves down and -5 selects, as exitEndsTheLoop shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The MIDlet as the phone runs it, started with test.jad: ms-multiLang " fr.dat ", ms-upSell 2
 * with no ms-upSellUrl. The menu is Vibration, Hints, More games, Exit; each test leaves the
 * selection on Vibration.
 */
public class TheMainTest
{
    @Test
    public void startAppliesTheJadOverTheSettings() throws Exception {
        MainCanvas canvas = Phone.start();
        assertEquals(1, canvas.game.state);
        assertEquals(1, canvas.languageIndex);
        assertFalse(TheMain.multiLang);
        assertEquals("Quitter", canvas.getText(3));
        // ms-upSell 2 without a URL is read as mode 1, so More games shows the message screen
        // instead of opening a link.
        assertEquals(1, TheMain.upSellMode);
        assertEquals("2.5.1", canvas.midlet.appVersion);
    }

    @Test
    public void keyMappingRules() throws Exception {
        for(int action : new int[] {1, 2, 5, 6, 8, 9, 10, 11, 12})
            assertEquals(action, TheMain.minisoyoGameAction(TheMain.minisoyoKeyCode(action)));
        assertEquals(0, TheMain.minisoyoGameAction(-6));
        assertEquals(0, TheMain.minisoyoGameAction(-7));
        assertEquals(0, TheMain.minisoyoKeyCode(3));

        // While paused any key that reaches the game resumes it, but '0' never reaches it in the menu.
        MainCanvas canvas = Phone.start();
        int[] menu = screen(canvas);
        canvas.game.pauseGame();
        int[] paused = screen(canvas);
        press(canvas, 48);
        assertArrayEquals(paused, screen(canvas));
        press(canvas, 49);
        assertArrayEquals(menu, screen(canvas));
    }

    @Test
    public void menuToggleIsSavedAndReadBack() throws Exception {
        MainCanvas canvas = Phone.start();
        boolean before = canvas.vibrateEnabled;
        press(canvas, -5);
        assertEquals(!before, canvas.vibrateEnabled);
        canvas.vibrateEnabled = before;
        // Setting the field back and reloading shows the toggle was saved when it was selected,
        // not only changed in memory.
        assertTrue(canvas.loadProgress());
        assertEquals(!before, canvas.vibrateEnabled);
    }

    @Test
    public void pauseShowsItsTextAndTheNextKeyOnlyResumes() throws Exception {
        MainCanvas canvas = Phone.start();
        int[] menu = screen(canvas);
        canvas.hideNotify();
        assertFalse(Arrays.equals(menu, screen(canvas)));
        press(canvas, -2);
        // The menu looks unchanged after DOWN, so the key that ends a pause is not also handled as
        // a move.
        assertArrayEquals(menu, screen(canvas));
    }

    @Test
    public void exitEndsTheLoop() throws Exception {
        MainCanvas canvas = Phone.start();
        press(canvas, -2);
        press(canvas, -2);
        press(canvas, -2);
        // Three DOWNs move from Vibration (0) to Exit (3) in the four-item menu, and FIRE on Exit
        // stops the MIDlet.
        press(canvas, -5);
        assertFalse(canvas.midlet.running);
        // DOWN from Exit wraps back to Vibration.
        press(canvas, -2);
    }

    /**
     * Releasing right away clears the held key, so update's repeat of a held UP or DOWN cannot
     * move the selection between tests.
     */
    static void press(MainCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static int[] screen(MainCanvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        // Painting straight into an offscreen image gives a pixel array to compare, whatever the
        // emulator's display shows.
        canvas.game.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }
}
