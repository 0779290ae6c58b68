import java.io.InputStream;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.j2se.*;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs GameMIDlet in MicroEmulator set up as org.microemu.app.Headless does (--rms memory, the MIDlet class
 * loader that rewrites getResourceAsStream) on a 240x320 device, except that the emulator never paints (repaint
 * requests are dropped), so the MIDlet's frame thread does nothing and frames(n) paints on the test's thread.
 * Keys go straight to the current Displayable. Game classes live in another loader: use get/set/call by name.
 */
public final class Harness {
    public static MIDlet midlet;
    public static ClassLoader loader;
    public static final Image screen;
    private static final Common emu;
    private static Throwable error;

    static {
        System.setProperty("java.awt.headless", "true");
        emu = new Common(new EmulatorContext() { // Headless's context, but with a display component that never paints
            final DisplayComponent display = new NoUiDisplayComponent() { public void repaintRequest(int x, int y, int w, int h) { } };
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay device = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return device; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        });
        emu.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320", "GameMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        Message.addListener((level, title, text, e) -> { if (level == Message.ERROR) error = e != null ? e : new Error(title + ": " + text); });
        screen = Image.createImage(240, 320);
    }

    /** Forgets all record stores, as on a first run; start() and restart() keep them. */
    public static void freshRms() { emu.setRecordStoreManager(new MemoryRecordStoreManager()); }

    /** Starts a new GameMIDlet (startApp) from a fresh MIDlet class loader, so all statics are new. */
    public static MIDlet start() throws Exception {
        if (midlet != null) stop();
        error = null;
        emu.initMIDlet(true); // new MIDletClassLoader, loads GameMIDlet, startApp
        if (error != null) throw new AssertionError("GameMIDlet did not start", error);
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        // The loader (2010) leaves sun.reflect.* to its parent but not Java 9+'s jdk.internal.reflect: without
        // this, the 16th reflective call of one game method (paint, keyPressed...) throws IllegalAccessError.
        ((MIDletClassLoader) loader).disableClassPreporcessing("jdk.internal.reflect.MethodAccessorImpl");
        CountDownLatch done = new CountDownLatch(1); // let the event thread finish setCurrent/showNotify
        Display.getDisplay(midlet).callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        return midlet;
    }

    /** Closes the program: destroyApp(true), then the emulator ends the MIDlet's context and threads. */
    public static void stop() throws Exception {
        MIDletContext context = midlet == null ? null : MIDletBridge.getMIDletContext(midlet);
        if (context != null) { // null when the game already quit through notifyDestroyed
            context.getMIDletAccess().destroyApp(true);
            MIDletBridge.destroyMIDletContext(context);
        }
        midlet = null;
    }

    /** Closes the program and starts it again; the record stores are kept. */
    public static MIDlet restart() throws Exception { stop(); return start(); }

    /** The current Displayable (the GameCanvas); null once the program has quit. */
    public static Displayable canvas() {
        return midlet == null || MIDletBridge.getMIDletContext(midlet) == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    public static void press(int keyCode) throws Exception { call(canvas(), "keyPressed", keyCode); }
    public static void release(int keyCode) throws Exception { call(canvas(), "keyReleased", keyCode); }
    public static void tap(int keyCode) throws Exception { press(keyCode); release(keyCode); }

    /** Paints n frames onto screen (240x320), each with a new Graphics as the emulator does. */
    public static Image frames(int n) throws Exception {
        for (int i = 0; i < n; i++) call(canvas(), "paint", screen.getGraphics());
        return screen;
    }

    /** The 0xRRGGBB colour of one pixel of screen. */
    public static int rgb(int x, int y) { int[] p = new int[1]; screen.getRGB(p, 0, 1, x, y, 1, 1); return p[0] & 0xffffff; }

    /** A game class, from the latest MIDlet class loader. */
    public static Class<?> cls(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }

    /** Field of an object, or static field when target is a class name (String) or a Class. */
    public static Object get(Object target, String field) throws Exception { return field(target, field).get(instance(target)); }
    public static void set(Object target, String field, Object value) throws Exception {
        Field f = field(target, field);
        f.set(instance(target), narrow(f.getType(), value));
    }

    /** Calls a method (any access; static when target is a class name or Class) by name and number of arguments. */
    public static Object call(Object target, String method, Object... args) throws Exception {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(method) || m.getParameterTypes().length != args.length) continue;
                Object[] a = args.clone();
                for (int i = 0; i < a.length; i++) a[i] = narrow(m.getParameterTypes()[i], a[i]);
                m.setAccessible(true);
                try { return m.invoke(instance(target), a); } catch (IllegalArgumentException wrongOverload) { continue; }
                catch (InvocationTargetException e) { // rethrow the game's own exception
                    if (e.getCause() instanceof Error) throw (Error) e.getCause();
                    throw (Exception) e.getCause();
                }
            }
        throw new NoSuchMethodException(type(target).getName() + "." + method + " with " + args.length + " arguments");
    }

    private static Field field(Object target, String name) throws Exception {
        for (Class<?> c = type(target); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) { f.setAccessible(true); return f; }
        throw new NoSuchFieldException(type(target).getName() + "." + name);
    }

    private static Class<?> type(Object t) throws Exception {
        return t instanceof String ? cls((String) t) : t instanceof Class ? (Class<?>) t : t.getClass();
    }
    private static Object instance(Object t) { return t instanceof String || t instanceof Class ? null : t; }

    private static Object narrow(Class<?> t, Object v) { // lets tests pass int literals for byte, short and char
        if (!(v instanceof Integer)) return v;
        int i = (Integer) v;
        return t == byte.class ? (Object) (byte) i : t == short.class ? (Object) (short) i : t == char.class ? (Object) (char) i : v;
    }
}
