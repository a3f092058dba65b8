package syncplaylist;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;

import syncplaylist.helpfiles.Help_Pages;

/**
 * HelpAction - Implements startup and display of a Help Window.
 *
 */
public class HelpAction extends AbstractAction
{

    private Image logoImage;
    /**
     * A value of 1 selects SyncBack help. Any other value gives General Help.
     */
    private int choice;

    /**
     * HelpAction Constructor.
     *
     * @param image Icon image for the help frame.
     * @param choice Choice is used to determine which help file to display.
     */
    public HelpAction(Image image, int choice)
    {
        this.choice = choice;
        logoImage = image;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // A new frame is built on every action, so several help windows can be open at once.
        SyncBackHelpFrame helpFrame = new SyncBackHelpFrame();
        // This keeps closing help from ending the program, which the main frame's EXIT_ON_CLOSE
        // would do.
        helpFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);   // Only close the help frame.
        helpFrame.setVisible(true);
    }

    // Internal class for frame to display inside a panel.
    private class SyncBackHelpFrame extends JFrame
    {

        public SyncBackHelpFrame()
        {
            Point loc = Main.syncFrame.getLocation();
            setIconImage(logoImage);
            String title = "General Help";
            int width = 700;
            int height = 400;
            String startPage = "Index_General_Help.html";
            if(choice == 1)                  // Determine title, size, start page of help
            {
                title = "SyncBack Help";    // based on constructor parameter.
                width = 600;
                height = 310;
                startPage = "Index_SyncBack_Help.html";
            }
            setTitle(title);
            setSize(width, height);
            // The help frame is offset 50 pixels right and down from the main frame. For example,
            // (100, 80) gives (150, 130).
            setLocation((int) loc.getX() + 50, (int) loc.getY() + 50);   // Put Frame near main.
            // Take Default Panel from local library help package.
            JPanel helpPanel = new Help_Pages(startPage);
            add(helpPanel);
        }
    }
}
