/*
 * Draws a solid bar in the given color across the component's full width, lineHeight pixels tall,
 * starting at its top edge.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class CustomLine extends JComponent {

    private final Color lineColor;
    private final int lineHeight;

    public CustomLine(Color lineColor, int lineHeight) {
        this.lineColor = lineColor;
        this.lineHeight = lineHeight;
    }

    @Override
    public Dimension getPreferredSize() {
        // Keeps the inherited preferred width but fixes the height, for example 2 for a two-pixel
        // rule.
        Dimension dim = super.getPreferredSize();
        dim.height = lineHeight;
        return dim;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(lineColor);
        int width = getWidth();
        g2.fill(new Rectangle2D.Double(0, 0, width, lineHeight));
    }
}
