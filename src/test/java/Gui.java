import ij.Macro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * test helpers: runs a command of the plug-in as an ImageJ macro would, finds its windows and
 * components, and clicks them on the event thread
 */
class Gui {

    /** runs the command with the dialog options, on a thread that the dialog takes for a macro's */
    static Thread run(final String command, final String options) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Macro.setOptions(Thread.currentThread(), options);
                new RosettePlugin().run(command);
            }
        }, "Run$_" + command);
        thread.start();
        return thread;
    }

    /** waits for a shown frame of the class */
    static <T extends Frame> T frame(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Frame f : Frame.getFrames()) {
                if (type.isInstance(f) && f.isShowing()) {
                    return type.cast(f);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getName() + " shown");
    }

    static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** sends a mouse event of the type at (x, y) to the component, on the event thread */
    static void mouse(final Component c, final int type, final int x, final int y) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                c.dispatchEvent(new MouseEvent(c, type, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    static void click(Container frame, String name, int x, int y) throws Exception {
        mouse(find(frame, name), MouseEvent.MOUSE_CLICKED, x, y);
    }
}
