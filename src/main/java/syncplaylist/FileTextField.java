package syncplaylist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * FileTextField - Class to process textFields containing Files.
 *
 */
public class FileTextField extends JTextField
{
    /**
     * This starts as the field's empty text, until the first valid setText or key release.
     */
    private String fileText = "";    // Hold last valid input.
    private final JPopupMenu popup;     // Standard text field options.

    public FileTextField(int length)
    {
        super(length);
        addKeyListener(new FileKeyListener(this));
        popup = new JPopupMenu();
        popup.add(new CutAction(this));
        popup.add(new CopyAction(this));
        popup.add(new PasteAction(this));
        addMouseListener(new TextFieldMouseListener(this));
    }

    @Override
    public void setText(String text)
    {
        // Invalid text is ignored without error, and the field keeps its previous value.
        if(isValidWindowsFoldername(text))
        {
            fileText = text;
            super.setText(text);
        }
    }

    /**
     * isValidWindowsFoldername - verifies a string will make a valid windows
     * foldername (No invalid characters. (TO DO: handle invalid length)).
     *
     * @param file - candidate folder name.
     * @return true if the name contains no invalid characters.
     */
    public static boolean isValidWindowsFoldername(String file)
    {
        char[] ca = file.toCharArray();
        // A dot is rejected too, so a name such as "My.Music" fails. An empty string passes.
        String invalidWindows = "\\/:*?\"<>|.";
        char[] invalid = invalidWindows.toCharArray();

        for(char c : ca)
        {
            for(char i : invalid)
            {
                if(c == i)
                {
                    return false;
                }
            }
        }
        return true;
    }

    // FileKeyListener - Filter out invalid windows filename chars on key release.
    private class FileKeyListener implements KeyListener
    {
        private final JTextField field;

        public FileKeyListener(JTextField tf)
        {
            field = tf;
        }

        @Override
        public void keyReleased(KeyEvent ke)
        {
            // This runs after every key release. An edit that makes the text invalid is reverted
            // to the last valid text.
            if(!isValidWindowsFoldername(field.getText()))
            {
                field.setText(fileText);
            }
            else
            {
                fileText = field.getText();
            }
        }

        @Override
        public void keyPressed(KeyEvent ke)
        {
        }

        @Override
        public void keyTyped(KeyEvent ke)
        {
        }
    }

    // TextFieldMouseListener - Add listener for popup menu.
    private class TextFieldMouseListener implements MouseListener
    {
        private final JTextField field;

        public TextFieldMouseListener(JTextField tf)
        {
            field = tf;
        }

        @Override
        public void mouseExited(MouseEvent me)
        {
        }

        @Override
        public void mouseEntered(MouseEvent me)
        {
        }

        @Override
        public void mouseReleased(MouseEvent me)
        {
        }

        @Override
        public void mousePressed(MouseEvent me)
        {
        }

        @Override
        public void mouseClicked(MouseEvent me)
        {

            // Call contextual menu.
            if(me.getButton() == MouseEvent.BUTTON3 || me.getButton() == MouseEvent.BUTTON2)
            {
                popup.show(field, me.getX(), me.getY());
            }
        }
    }

    // CutAction - Cut from text field.
    private class CutAction extends AbstractAction
    {
        private final JTextField field;

        public CutAction(JTextField tf)
        {
            super("Cut");
            field = tf;
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            field.cut();
        }
    }

    // CopyAction - Copy from text field.
    private class CopyAction extends AbstractAction
    {
        private final JTextField field;

        public CopyAction(JTextField tf)
        {
            super("Copy");
            field = tf;
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            field.copy();
        }
    }

    // PasteAction - Paste to text field if the clipboard contains a valid filename.
    private class PasteAction extends AbstractAction
    {
        private JTextField field;

        public PasteAction(JTextField tf)
        {
            super("Paste");
            field = tf;
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // The clipboard is pasted into a throwaway field first, so it can be checked without
            // touching this field. The check is per character, so valid pasted text leaves the
            // combined text valid.
            JTextField temp = new JTextField();
            temp.paste();
            if(isValidWindowsFoldername(temp.getText()))
            {
                field.paste();
                // fileText is kept in step so the next key release does not restore older text.
                fileText = field.getText();
            }
        }
    }
}
