/*
 * Builds a fixed-size window centred on the screen that shows an appeal message next to the
 * caller's DonateButton. It uses Main.syncFrame's logo as its icon, so Main.syncFrame must already
 * exist.
 */
package syncplaylist;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * DonateFrame - Creates a donation frame.
 *
 */
public class DonateFrame extends JFrame
{
    public static final String TITLE = "Donate to Maple Lane Software";
    public static final int DEFAULT_WIDTH = 400;
    public static final int DEFAULT_HEIGHT = 190;
    private final DonateButton donateButton;

    public DonateFrame(DonateButton donateButton)
    {
        super();
        this.donateButton = donateButton;
        init();
    }

    private void init()
    {

        setIconImage(Main.syncFrame.logoImage);   // Set frame icon.
        setTitle(TITLE);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // Center on screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double screenWidth = screenSize.getWidth();
        double screenHeight = screenSize.getHeight();
        // Centres using the fixed size, e.g. a 1920 by 1080 screen gives (1920 - 400) / 2 = 760
        // and (1080 - 190) / 2 = 445.
        setLocation((int) ((screenWidth - DEFAULT_WIDTH) / 2),
                (int) ((screenHeight - DEFAULT_HEIGHT) / 2));
        DonatePanel panel = new DonatePanel();
        add(panel);
    }

    private class DonatePanel extends JPanel
    {
        public DonatePanel()
        {
            init();
        }

        private void init()
        {
            JTextArea area = new JTextArea();
            area.setEditable(false);
            area.setBackground(this.getBackground());
            area.setText(
                    "If you find this software useful,\n"
                    + "please consider making a donation.\n"
                    + "Even one dollar is a help.\n");
            add(area);
            // Swing lets a component have only one parent, so adding the shared button here moves
            // it out of any container it was in before.
            add(donateButton);
        }
    }
}
