package syncplaylist.helpfiles;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import syncplaylist.GBC;

/**

 * A panel that displays help pages. It allows the user to follow links and to move
 * backwards to pages viewed before.
 * To use the panel, supply it with the resource name of the main help file
 */
public class Help_Pages extends JPanel {

    /**
     * Constructs a JPanel containing the html contents of a page along with a back button that 
     * navigates back to the previous page visited
     * @param page - the help page to display
     */
    public Help_Pages(String page) {

        Stack<String> urlStack;

        final JEditorPane display;

        JButton backButton;

        urlStack = new Stack<String>();
        display = new JEditorPane();
        display.setEditable(false);
        // A name without a leading slash is looked up in this class's package.
        URL pageUrl = this.getClass().getResource(page);

        // Remember visited URLs so the back button can return to them
        urlStack.push(pageUrl.toExternalForm());


        // Use a hyperlink listener to capture and display links
        display.addHyperlinkListener(new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent event) {

                // Only clicks navigate; hovering over a link fires other event types, which are
                // ignored.
                if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        // Pushed before loading, so the top of the stack always names the page
                        // being shown. If loading fails, the URL still stays on top, and Back
                        // returns to the page before it.
                        urlStack.push(event.getURL().toString());
                        display.setPage(event.getURL());
                    } catch (IOException e) {
                        // The listener cannot throw IOException, so the error is shown in the pane
                        // instead.
                        display.setText("Exception: " + e);
                    }
                }

            }

        });

        backButton = new JButton("Back");
        backButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                String urlString;

                // Ignore pressing back button if at initial help URL
                if (urlStack.size() <= 1) {
                    return;
                }

                try {
                    // The top is the current page, so popping it leaves the previous page on top.
                    // The size check above keeps at least one entry after the pop.
                    urlStack.pop();
                    urlString = urlStack.peek();
                    display.setPage(urlString);
                } catch (IOException e) {
                    display.setText("Exception: " + e);
                }
            }

        });

        this.setLayout(new GridBagLayout());
        this.add(new JScrollPane(display), new GBC(0,0).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setWeight(100,100));
        this.add(backButton, new GBC(0,1).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0,0));

        // Open the initially supplied page
        try {
            display.setPage(pageUrl);
        } catch (IOException e) {
            display.setText("Exception: " + e);
        }

    }

}
