import org.microemu.app.Headless;

/**
 * Starts TheMain once per test JVM in MicroEmulator's headless host, with record stores in memory
 * and the attributes of src/test/resources/test.jad, and waits for the menu.
 */
final class Phone
{
    static MainCanvas canvas;

    /**
     * Synchronized so parallel callers start only one MIDlet.
     */
    static synchronized MainCanvas start() throws InterruptedException {
        if(canvas == null) {
            new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "TheMain", "--propertiesjad", "src/test/resources/test.jad"})).start();
            // Waits at most 200 x 50 ms = 10 s; after that it returns what it has, possibly null
            // or a canvas not yet at the menu.
            for(int i = 0; i < 200 && (canvas == null || canvas.game.state != 1); i++) {
                Thread.sleep(50);
                if(TheMain.display != null && TheMain.display.getCurrent() instanceof MainCanvas)
                    canvas = (MainCanvas) TheMain.display.getCurrent();
            }
        }
        return canvas;
    }
}
