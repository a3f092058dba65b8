/*
 * Builds the application's main window: the constructor creates an optional donate button, hands
 * it to the playlist panel, loads the window icon, sizes and centres the frame to fit the screen,
 * and adds a Help menu. Each menu item is wired to an action object. The donate and updates
 * actions fall back to a yes/no dialog that opens the project website through the shared
 * browserLaunch helper. The donate button field is either a working button or null, and the donate
 * action checks it each time it runs.
 */
package syncplaylist;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class SyncFrame extends JFrame
{
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    
    public static final String VERSION = "7.6";
    public static final String TITLE = "SyncPlaylist " + VERSION;
    public static final int DEFAULT_WIDTH = 900;
    public static final int DEFAULT_HEIGHT = 600;
    public static final String WEBSITE = "http://www.bluecrestsoftware.example";
    /**
     * Stays null if the icon fails to load with an IOException; it is passed to the window icon
     * and to both help actions.
     */
    public Image logoImage;   //Logo for SyncPlaylist
    
    /**
     * Null when construction failed; DonateAction branches on this.
     */
    private DonateButton donateButton;
    public SyncPlaylistPanel syncPlaylistPanel;
    
    /**
     * Constructor for SyncFrame.
     * Builds the frame, its help menu and the playlist panel.
     */
    public SyncFrame()
    {
        try 
        {
            // Construction is allowed to fail with any exception, so the window still opens
            // without donation support.
            donateButton = new DonateButton();
        } 
        catch (Exception exc) 
        {
            donateButton = null;
            LOG.log(Level.WARNING,"Could not create Donate Button",exc);
        }
        syncPlaylistPanel = new SyncPlaylistPanel(donateButton);    
        
        try
        {
            // A failure to apply the system look and feel is ignored and Swing keeps its default.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e){}
        
        URL url = SyncFrame.class.getResource("images/SyncIcon.png");
            
        try 
        {
            logoImage = ImageIO.read(url);
        }
        catch (IOException exc) 
        {
            LOG.log(Level.WARNING,"Error Loading SyncIcon",exc);
        }        
        
        this.setIconImage(logoImage);
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double screenWidth = screenSize.getWidth();
        double screenHeight = screenSize.getHeight();
        // Fixed pixel allowance kept free below the frame for an operating-system task bar.
        int taskBar = 50;
        
        // Keep the frame within the screen, leaving room for the task bar
        int frameWidth = DEFAULT_WIDTH;
        if(frameWidth > screenWidth)
            frameWidth = (int)screenWidth;
        
        int frameHeight = DEFAULT_HEIGHT;
        if(frameHeight > (screenHeight-taskBar))
            frameHeight = ((int)screenHeight)-taskBar;
        
        // Example: on a 1366x768 screen the 900x600 default fits, so the frame stays 900x600; on
        // an 800x600 screen it shrinks to 800x550.
        this.setSize(frameWidth,frameHeight);
        // Centres horizontally and centres vertically within the height above the task bar; for
        // 1366x768 this gives (233, 59), and for 800x600 with an 800x550 frame it gives (0, 0).
        this.setLocation((int)((screenWidth-frameWidth)/2),(int)((screenHeight-frameHeight-taskBar)/2));
    
        this.setTitle(TITLE);

        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        JMenu helpMenu = new JMenu("Help");
        JMenuItem gen = new JMenuItem("General Help");
        // The two help items differ only in the second HelpAction argument.
        gen.addActionListener(new HelpAction(logoImage,0));
        helpMenu.add(gen);
        JMenuItem sync = new JMenuItem("SyncBack Help");
        sync.addActionListener(new HelpAction(logoImage,1));
        helpMenu.add(sync);
        JMenuItem donate = new JMenuItem("Donate");
        donate.addActionListener(new DonateAction());
        helpMenu.add(donate);
        JMenuItem updates = new JMenuItem("Updates");
        updates.addActionListener(new UpdatesAction());
        helpMenu.add(updates);
        JMenuItem about = new JMenuItem("About");
        about.addActionListener(new AboutAction());
        helpMenu.add(about);
        menuBar.add(helpMenu);

        this.add(syncPlaylistPanel);

    }
    
    /**
     * Forwards to the panel, which owns the buttons.
     */
    public void setButtonFocus()
    {
        syncPlaylistPanel.setButtonFocus();
    }
    
    /**
     * Asks whether to look for a newer version, showing the current one, and opens the website
     * only on Yes.
     */
    private class UpdatesAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            int choice = JOptionPane.showConfirmDialog(SyncFrame.this,"Your current version is: " + VERSION + "\n\nCheck SyncPlaylist section of Bluecrest Software\nfor latest version of SyncPlaylist?");

            // No, Cancel or closing the dialog all leave the browser closed.
            if(choice == JOptionPane.YES_OPTION)
                browserLaunch();
        }
    }     

    /**
     * Opens a new donation window around the shared button when one exists, otherwise asks the
     * user and can open the website instead.
     */
    private class DonateAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if(donateButton != null)
            {
                // Each click creates a separate window, all sharing the single donateButton
                // instance.
                DonateFrame donateFrame = new DonateFrame(donateButton);
                donateFrame.setVisible(true);
                // Disposing on close releases each window rather than leaving hidden frames
                // behind.
                donateFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            }
            else
            {
                int choice = JOptionPane.showConfirmDialog(SyncFrame.this,"If you find this software useful, please consider donating.\nEven One Dollar can make a difference.  Donations help support\nWebsite Costs and Updates.");

                if(choice == JOptionPane.YES_OPTION)
                    browserLaunch();
            }
        }
    }     

    private class AboutAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Reports the Java runtime the program is running on.
            String javaVersion = System.getProperty("java.version");
            javax.swing.JOptionPane.showMessageDialog(SyncFrame.this, 
                "SyncPlaylist by Bluecrest Software" + 
                "\nVersion: "+ VERSION + 
                "\nBundled Java Version: " + javaVersion + 
                "\n\nSyncPlaylist was designed to correctly put Playlists on USB Drives." +
                "\n\nSyncPlaylist reads Windows Media Player Playlists (WPL files) and" +
                "\nwrites them along with associated media to a different destination" +
                "\nsuch as a USB drive.  The playlist in the destination can be WPL, M3U," + 
                "\nor Ordered Folder format.  SyncPlaylist works with most media servers" +
                "\n\n", 
                "About", javax.swing.JOptionPane.INFORMATION_MESSAGE);
        }
    }        
    
    /**
     * Opens URL in a browser
     */
    private void browserLaunch()
    {
         try
         {
            // The fixed WEBSITE string is parsed into a URL and then converted to the URI that
            // Desktop.browse needs.
            URL url = new URL(WEBSITE);
            Desktop.getDesktop().browse(url.toURI());
         }
         catch (URISyntaxException | IOException e)
         {
             // A malformed address and a failed browser launch both produce this same message.
             JOptionPane.showMessageDialog(SyncFrame.this,"Could not Find Browser");
         }   
    }      
    
}
