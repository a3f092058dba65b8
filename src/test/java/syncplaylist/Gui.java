package syncplaylist;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds components by their text and answers dialogs as a user would.
 */
final class Gui
{
    private Gui() {}

    static <T extends Component> List<T> all(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    static String text(Component c)
    {
        if (c instanceof AbstractButton)
            return ((AbstractButton) c).getText().trim();
        if (c instanceof JLabel)
            return ((JLabel) c).getText().trim();
        return null;
    }

    static <T extends Component> T find(Container root, Class<T> type, String text)
    {
        for (T c : all(root, type))
            if (text.equals(text(c)))
                return c;
        throw new AssertionError("No " + type.getSimpleName() + " \"" + text + "\"");
    }

    /** Clicks a button on the event thread; returns once it is done or has opened a modal dialog. */
    static void click(Container root, String text) throws Exception
    {
        AbstractButton button = find(root, AbstractButton.class, text);
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** Waits for a showing dialog that holds a button with this text and returns the dialog. */
    static JDialog dialog(String button) throws InterruptedException
    {
        for (int i = 0; i < 300; i++)
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    for (AbstractButton b : all((JDialog) w, AbstractButton.class))
                        if (button.equals(text(b)))
                            return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog with \"" + button + "\"");
    }

    /** Waits for a dialog and presses one of its buttons, as a user would. */
    static void answer(String button) throws Exception
    {
        JDialog d = dialog(button);
        AbstractButton b = find(d, AbstractButton.class, button);
        SwingUtilities.invokeLater(b::doClick);
        for (int i = 0; i < 100 && d.isShowing(); i++)
            Thread.sleep(50);
    }
}
