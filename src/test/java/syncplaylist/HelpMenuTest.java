/*
 * Drives the Help menu of the frame that Main.main started and checks each window or dialog it
 * opens. Menu items are clicked on the event thread, and an empty invokeAndWait waits until that
 * click has run. window then finds the opened frame by its title among the showing windows.
 * Nothing here starts the program, so Main.syncFrame must already be set when these tests run.
 */
package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

class HelpMenuTest
{
    /**
     * Clicks each item of the first menu whose text matches. The empty invokeAndWait returns only
     * after the queued click, because the event queue runs in order.
     */
    private static void choose(String item) throws Exception
    {
        JMenu help = Main.syncFrame.getJMenuBar().getMenu(0);
        for (int i = 0; i < help.getItemCount(); i++)
        {
            JMenuItem menuItem = help.getItem(i);
            if (menuItem.getText().equals(item))
                SwingUtilities.invokeLater(menuItem::doClick);
        }
        SwingUtilities.invokeAndWait(() -> {});
    }

    private static JFrame window(String title)
    {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JFrame && title.equals(((JFrame) w).getTitle()))
                return (JFrame) w;
        throw new AssertionError("No window " + title);
    }

    /**
     * Polls for the text up to 100 times, 50 ms apart, which is about five seconds. It then also
     * checks that the page URL ends with the page name, so text matching on a different page
     * cannot pass.
     */
    private static void shows(JEditorPane pane, String page, String text) throws Exception
    {
        for (int i = 0; i < 100 && !pane.getText().contains(text); i++)
            Thread.sleep(50);
        assertTrue(pane.getPage().getPath().endsWith("/" + page), pane.getPage().toString());
        assertTrue(pane.getText().contains(text));
    }

    @Test
    void generalHelpFollowsItsLinkToSyncBackHelpAndBackReturns() throws Exception
    {
        choose("General Help");
        JFrame frame = window("General Help");
        JEditorPane pane = Gui.all(frame.getContentPane(), JEditorPane.class).get(0);
        // The page loads in the background; its last line follows the link
        shows(pane, "Index_General_Help.html", "exits Destination Management");

        // Takes the first anchor in the page and resolves its href against the current page URL,
        // so a relative link becomes the absolute URL the event needs.
        HTMLDocument.Iterator link = ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A);
        URL target = new URL(pane.getPage(), (String) link.getAttributes().getAttribute(HTML.Attribute.HREF));
        // Fires the activation as a clicked link would, on the event thread, leaving the pane's
        // hyperlink listeners to load the target.
        SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(
                new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, target)));
        shows(pane, "Index_SyncBack_Help.html", "SyncBack Music");

        // Back must return to the first page; a different phrase from that page proves it.
        Gui.click(frame.getContentPane(), "Back");
        shows(pane, "Index_General_Help.html", "Transfer Configuration");
        frame.dispose();
    }

    @Test
    void donateButtonTakesItsImageSizeAndHelpDonateOpensTheDonateWindow() throws Exception
    {
        DonateButton button = Gui.all(Main.syncFrame.getContentPane(), DonateButton.class).get(0);
        // The expected size is read from the image file at the button's own image location.
        BufferedImage image = ImageIO.read(Main.class.getResource(DonateButton.imageLocation));
        assertEquals(new Dimension(image.getWidth(), image.getHeight()), button.getPreferredSize());

        choose("Donate");
        JFrame donate = window(DonateFrame.TITLE);
        // The same button instance must appear in the Donate window. A Swing component has one
        // parent, so it is moved there rather than shown in both places.
        assertSame(button, Gui.all(donate.getContentPane(), DonateButton.class).get(0));
        donate.dispose();
    }

    @Test
    void aboutShowsTheVersion() throws Exception
    {
        choose("About");
        // The About message is captured before OK is pressed and cast to String.
        String about = (String) Gui.answer("OK");
        assertTrue(about.contains("Version: " + SyncFrame.VERSION), about);
    }
}
