/*
 * Draws a button image that changes with focus, with centred "Donate" text on top. Clicking the
 * panel, or releasing Enter while it has focus, opens a fixed web page in the system browser. The
 * constructor loads both images and sizes the panel from the unfocused one. paint picks the image
 * by hasFocus, and FocusAction repaints on each focus change so the swap shows. After every browse
 * attempt, whether it worked or not, openURL fires a property change named by donateURL so outside
 * listeners can react.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * DonateButton - Swapable button
 * graphic with text overlay that launches donation webpage.
 * <p>
 * To Do - Sizing is taken from button image. Better to implement BorderLayour
 * or GridBagLayout for proper button and text placement.
 *
 */
public class DonateButton extends JPanel
{
    private static final boolean LOG_ON = false;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    public static final String imageLocation = "images/donateButton.png";
    public static final String focusedLocation = "images/donateButtonFocused.png";
    public static final String donateURL = "http://www.donate.example";
    public BufferedImage button = null;
    public BufferedImage focusedButton = null;
    public Color backColor;
    public Color textColor = new Color(0, 0, 153);
    public Font textFont;

    public DonateButton()
    {
        super();
        addMouseListener(new ButtonAction());
        addKeyListener(new KeyAction());
        addFocusListener(new FocusAction());
        // Needed both for KeyAction to receive Enter and for hasFocus in paint ever to return
        // true.
        setFocusable(true);
        textFont = new Font("Arial Black", Font.BOLD | Font.ITALIC, 16);
        final URL urlButton = Main.class.getResource(imageLocation);
        final URL urlFocused = Main.class.getResource(focusedLocation);

        try
        {
            button = ImageIO.read(urlButton);
            focusedButton = ImageIO.read(urlFocused);
            // Preferred size comes only from the unfocused image. If a read throws IOException,
            // the warning is logged, the images may stay null and the preferred size keeps its
            // JPanel default, which paint then uses to centre the text.
            setPreferredSize(new Dimension(
                    button.getWidth(), button.getHeight()));
        }
        catch(IOException e)
        {
            LOG.warning(e.getMessage());
        }

        JPanel panel = new JPanel();
        // Takes the default panel background from a fresh JPanel, so the button matches ordinary
        // panels.
        backColor = panel.getBackground();
    }

    @Override
    public void paint(Graphics g)
    {
        // Draws the button and text to the graphics object.
        Graphics2D g2 = (Graphics2D) g;
        super.paint(g);
        String text = "Donate";

        // Images are drawn only when both loaded; otherwise only the text is painted over the
        // plain panel.
        if(button != null && focusedButton != null)
        {
            g2.setBackground(backColor);
            if(hasFocus())
            {
                g2.drawImage(focusedButton, null, 0, 0);
            }
            else
            {
                g2.drawImage(button, null, 0, 0);
            }
        }

        // Calculate center of button
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(textFont);
        // g and g2 are the same object, so these metrics belong to textFont, which was just set.
        FontMetrics fm = g.getFontMetrics();
        // Centres the string in the preferred width, e.g. width 120 and string width 70 give x =
        // (120 - 70) / 2 = 25.
        int x = (getPreferredSize().width - fm.stringWidth(text)) / 2;
        // Centres the text box vertically and shifts it up one pixel, e.g. height 40, ascent 16,
        // descent 4 give a baseline of y = 16 + (40 - 20) / 2 - 1 = 25.
        int y = fm.getAscent() + (getPreferredSize().height
                - (fm.getAscent() + fm.getDescent())) / 2 - 1;
        g2.setColor(textColor);
        g2.drawString(text, x, y);
    }

    // Launch donation webpage.
    private void openURL()
    {
        try
        {
            URL url = new URL(donateURL);
            Desktop.getDesktop().browse(url.toURI());
        }
        catch(URISyntaxException | IOException e)
        {
            // Failures are logged and reported in a dialog. The property change below still fires
            // because it sits outside the try, and its old value false and new value true differ,
            // so it is never suppressed as unchanged.
            LOG.warning(e.getMessage());
            JOptionPane.showMessageDialog(this, "Browser Launch Failed"
                    , "Browser Launch", JOptionPane.ERROR_MESSAGE);
        }

        // Make generic signal to pass to any listeners.
        this.firePropertyChange(donateURL, false, true);
    }

    // Repaint button when focus changes
    private class FocusAction implements FocusListener
    {
        @Override
        public void focusLost(FocusEvent fe)
        {
            repaint();
        }

        @Override
        public void focusGained(FocusEvent fe)
        {
            repaint();
        }
    }

    // Open Donation webpage on button press.
    private class ButtonAction implements MouseListener
    {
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
            // Any completed click opens the page; the code does not check which mouse button was
            // used.
            openURL();
        }
    }

    // Open Donation webpage if enter key is pressed.
    private class KeyAction implements KeyListener
    {
        @Override
        public void keyReleased(KeyEvent ke)
        {
            // Only Enter triggers the page; every other key is ignored.
            if(ke.getKeyCode() == KeyEvent.VK_ENTER)
            {
                openURL();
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
}
