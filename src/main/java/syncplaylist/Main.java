package syncplaylist;

import java.awt.SplashScreen;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Main Class, Starts GUI frame and associated panels.
 *
 */
public class Main
{

    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    /**
     * Call SyncFrame, which will construct the GUI and layout the panels and
     * their associated content. Each instantiation of a JPanel will build it's
     * own panel, taking care of all it's own listeners, layout, etc. Finally
     * set SyncFrame to visible.
     *
     * @param args command line arguments (unused).
     */
    public static void main(String[] args)
    {
        SplashScreen splash = SplashScreen.getSplashScreen();
        if(splash != null)
        {
            try
            {
                // The sleep blocks the main thread for 2 seconds before the frame is shown. If it
                // is interrupted, close() is skipped on this path.
                Thread.sleep(2000);                     // Just enough time for splash to show in this case.
                splash.close();
            }
            catch(InterruptedException e)
            {
                LOG.warning(e.getMessage());
            }
        }
        else
        {
            LOG.info("Splash Screen is null");
        }

        // EXIT_ON_CLOSE ends the JVM when the main frame closes.
        syncFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        syncFrame.setVisible(true);
        syncFrame.setButtonFocus();
    }

    /**
     * This is built when the Main class initialises, before main() runs. Other classes read it as
     * Main.syncFrame.
     */
    public static SyncFrame syncFrame = new SyncFrame();
}
