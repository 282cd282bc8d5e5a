package midptest;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Headless MicroEmulator for JUnit: a 240x320 resizable device, RecordStores in memory. */
public final class MicroEmuTestSupport {
    private static Common common;
    private static EmulatorContext context;

    private MicroEmuTestSupport() {}

    public static synchronized Common init() {
        if (common != null) return common;
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MicroEmuTestSupport.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common c = new Common(ctx);
        List<String> params = new ArrayList<>();
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add("240");
        params.add("320");
        c.initParams(params, null, J2SEDevice.class);
        if (DeviceFactory.getDevice() == null || MIDletBridge.getMicroEmulator() == null) {
            throw new IllegalStateException("MicroEmulator did not initialise");
        }
        common = c;
        context = ctx;
        return c;
    }

    /** Constructs a MIDlet the way the emulator would (thread MIDlet context, current MIDlet, RMS init). */
    public static <T extends MIDlet> T newMIDlet(Supplier<T> constructor) {
        init();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        T m = constructor.get();
        MIDletBridge.setCurrentMIDlet(m);
        return m;
    }

    public static MIDletAccess access(MIDlet m) {
        return MIDletBridge.getMIDletAccess(m);
    }

    /** What the emulated screen shows (the flushed GameCanvas), as an AWT image. */
    public static BufferedImage screen() {
        MutableImage img = context.getDisplayComponent().getDisplayImage();
        BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(((J2SEMutableImage) img).getImage(), 0, 0, null);
        return copy;
    }
}
