import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: boots MicroEmulator headless once, starts MainMIDlet in it as the host does, and
 * then runs the frames of its loop by hand, with keys set as InputState gathers them.
 */
final class Game {
    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 0x10, BACK = 0x20, OK = 0x40;

    static MainMIDlet midlet;
    static InputState canvas;
    // What the screens draw on BaseScreen.graphics, so that tests can read its pixels
    static Image screen;

    private static MemoryRecordStoreManager store;

    private static void boot() throws Exception {
        if (store != null) {
            return;
        }
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        final InputMethod inputMethod = new J2SEInputMethod();
        final FontManager fontManager = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Game.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        store = new MemoryRecordStoreManager();
        common.setRecordStoreManager(store);
        DeviceImpl device = DeviceImpl.create(context, Game.class.getClassLoader(),
                DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
        ((J2SEDeviceDisplay) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        common.setDevice(device);
    }

    /** A first start on a new phone: nothing stored, everything as the classes start it. */
    static MainMIDlet firstStart() throws Exception {
        boot();
        store.deleteStores();
        return restart();
    }

    /** Starts the program again over what is stored, as a later start does. */
    static MainMIDlet restart() throws Exception {
        boot();
        RaceProgress.language = 0;
        RaceProgress.unlockedCars = 1;
        RaceProgress.unlockedTracks = 1;
        RaceProgress.cups = new int[12];
        MusicSettings.enabled = true;
        MusicSettings.volume = 100;
        MainMIDlet.effectsLevel = 10;
        GameContext.effectsEnabled = true;
        GameContext.challengeMode = false;
        RaceMenuScreen.state = 0;
        InputState.keys = 0;
        BaseScreen.frameTime = 0;
        midlet = new MainMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        canvas = (InputState) field(midlet, "canvas");
        // The loop thread is stopped so that the test alone runs the frames.
        canvas.stop();
        Thread.sleep(200);
        screen = Image.createImage(GameContext.screenWidth, GameContext.screenHeight);
        BaseScreen.graphics = screen.getGraphics();
        frames(1);
        return midlet;
    }

    /** The race menus, shown as the poster shows them, with English chosen in the intro. */
    static RaceMenuScreen raceMenus() throws Exception {
        firstStart();
        RaceProgress.language = 1;
        GameContext.screenManager.showScreen(1);
        frames(2);
        return (RaceMenuScreen) GameContext.screenManager.current;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.nextFrame();
        }
    }

    /** Presses keys for one frame, then runs one more, in which a new state is entered. */
    static void press(int keys) {
        InputState.keys = keys;
        frames(2);
    }

    static void press(int keys, int times) {
        for (int i = 0; i < times; i++) {
            press(keys);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** A private field of a screen, for what it does not show. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
