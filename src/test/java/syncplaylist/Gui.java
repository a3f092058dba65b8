package syncplaylist;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
        String text = null;
        if (c instanceof AbstractButton)
            text = ((AbstractButton) c).getText();
        if (c instanceof JLabel)
            text = ((JLabel) c).getText();
        return text == null ? null : text.trim();
    }

    static <T extends Component> T find(Container root, Class<T> type, String text)
    {
        for (T c : all(root, type))
            if (text.equals(text(c)))
                return c;
        throw new AssertionError("No " + type.getSimpleName() + " \"" + text + "\"");
    }

    /** The panel last put into the main frame, such as the selection or management panel. */
    static Container current()
    {
        Container pane = Main.syncFrame.getContentPane();
        return (Container) pane.getComponent(pane.getComponentCount() - 1);
    }

    /**
     * Clicks a button on the event thread once it is enabled; returns once the click is done or
     * has opened a modal dialog.
     */
    static void click(Container root, String text) throws Exception
    {
        AbstractButton button = find(root, AbstractButton.class, text);
        for (int i = 0; i < 100 && !button.isEnabled(); i++)
            Thread.sleep(50);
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

    /** Waits for a dialog, presses one of its buttons as a user would, and returns its message. */
    static Object answer(String button) throws Exception
    {
        JDialog d = dialog(button);
        List<JOptionPane> panes = all(d, JOptionPane.class);
        Object message = panes.isEmpty() ? null : panes.get(0).getMessage();
        AbstractButton b = find(d, AbstractButton.class, button);
        SwingUtilities.invokeLater(b::doClick);
        for (int i = 0; i < 100 && d.isShowing(); i++)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {});
        return message;
    }

    /** Select Destination, Browse, and the folder picked in the file chooser. */
    static void chooseDestination(Container panel, File folder) throws Exception
    {
        click(panel, "Select Destination");
        answer("Browse");
        approve(dialog("Select"), folder);
    }

    /** Picks a file in the chooser of a file dialog, as a user would. */
    static void approve(JDialog dialog, File file) throws Exception
    {
        JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
        SwingUtilities.invokeLater(() ->
        {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** Drops files on the component through its drop target, as a drag from a file manager would. */
    static void drop(JComponent target, List<File> files) throws Exception
    {
        Transferable list = new Transferable()
        {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
            public boolean isDataFlavorSupported(DataFlavor flavor) { return flavor.isFlavorJavaFileListType(); }
            public Object getTransferData(DataFlavor flavor) { return files; }
        };
        DropTarget dropTarget = target.getDropTarget();
        DropTargetContext context = dropTarget.getDropTargetContext();
        Point p = new Point(1, 1);
        int copy = DnDConstants.ACTION_COPY;
        SwingUtilities.invokeAndWait(() ->
        {
            dropTarget.dragEnter(new DropTargetDragEvent(context, p, copy, copy)
            {
                public DataFlavor[] getCurrentDataFlavors() { return list.getTransferDataFlavors(); }
                public Transferable getTransferable() { return list; }
                public void acceptDrag(int action) {}
                public void rejectDrag() {}
            });
            dropTarget.drop(new DropTargetDropEvent(context, p, copy, copy)
            {
                public DataFlavor[] getCurrentDataFlavors() { return list.getTransferDataFlavors(); }
                public Transferable getTransferable() { return list; }
                public void acceptDrop(int action) {}
                public void rejectDrop() {}
                public void dropComplete(boolean success) {}
            });
        });
    }
}
