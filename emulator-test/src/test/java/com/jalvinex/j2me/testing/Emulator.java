package com.jalvinex.j2me.testing;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator without a window, as HOST.md describes, and waits for the
 * screens that the emulator's own thread delivers.
 */
public final class Emulator {

    private static final long TIMEOUT_MILLIS = 10000;

    private Emulator() {
    }

    /**
     * Constructs the MIDlet, runs its startApp and waits for its first screen. The suite's
     * MIDlet-Version, which the build writes into the jar's manifest, reaches getAppProperty through
     * a JAD file, since a MIDlet started by class name has no manifest.
     */
    public static <M extends MIDlet> M start(Class<M> midletClass) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad(), midletClass.getName()});
        waitUntil("the MIDlet shows a screen", () -> midletClass.isInstance(MIDletBridge.getCurrentMIDlet())
                && current((MIDlet) MIDletBridge.getCurrentMIDlet()) != null);
        return midletClass.cast(MIDletBridge.getCurrentMIDlet());
    }

    private static String jad() {
        try {
            File jad = File.createTempFile("suite", ".jad");
            jad.deleteOnExit();
            try (Writer out = new FileWriter(jad)) {
                out.write("MIDlet-Version: " + System.getProperty("midlet.version") + "\n");
            }
            return jad.getAbsolutePath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Displayable current(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The commands that a screen offers, read from the emulator's Displayable. */
    public static List<Command> commands(Displayable screen) {
        try {
            Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
            getCommands.setAccessible(true);
            List<Command> commands = new ArrayList<Command>();
            for (Object command : (Vector<?>) getCommands.invoke(screen)) {
                commands.add((Command) command);
            }
            return commands;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<String> commandLabels(Displayable screen) {
        List<String> labels = new ArrayList<String>();
        for (Command command : commands(screen)) {
            labels.add(command.getLabel());
        }
        return labels;
    }

    /** The screen's command with this label; fails when it has none. */
    public static Command command(Displayable screen, String label) {
        for (Command command : commands(screen)) {
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        throw new AssertionError("no command " + label + " in " + commandLabels(screen));
    }

    /**
     * Chooses a command of a menu that opens a text form (help, about), reads the form's text and
     * leaves it by its only command, back to the menu.
     */
    public static String formText(MIDlet midlet, Displayable menu, Command open) {
        ((CommandListener) menu).commandAction(open, menu);
        Form form = waitFor(midlet, Form.class);
        String text = ((StringItem) form.get(0)).getText();
        ((CommandListener) menu).commandAction(commands(form).get(0), form);
        waitForScreen(midlet, menu);
        return text;
    }

    /** Chooses the menu's quit command and waits until the emulator's launcher has taken over. */
    public static void quit(MIDlet midlet, Displayable menu, Command quit) {
        ((CommandListener) menu).commandAction(quit, menu);
        waitUntil("the MIDlet has quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /**
     * Pauses and resumes the MIDlet as the emulator does when its window is iconified and restored,
     * then gives the screen changes that the resume sends time to land.
     */
    public static void pauseAndResume(MIDlet midlet) throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        Thread.sleep(300);
    }

    /** Reads a private field of a game object, such as a hidden board. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the MIDlet shows a screen of the given type and returns it. */
    public static <T> T waitFor(MIDlet midlet, Class<T> screenType) {
        waitUntil("a " + screenType.getSimpleName() + " is shown", () -> screenType.isInstance(current(midlet)));
        return screenType.cast(current(midlet));
    }

    /** Waits until the MIDlet shows exactly this screen. */
    public static void waitForScreen(MIDlet midlet, Displayable screen) {
        waitUntil("the expected screen is shown", () -> current(midlet) == screen);
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
