/*
 * Paints a left-pointing arrow over a normal JButton, the mirror of the next-month arrow.
 */
package unnamed;

import java.awt.Graphics;

import javax.swing.JButton;

final class PrevMonthButton extends JButton {
    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (graphics != null) {
            graphics.translate(0, 0);
            int[] iArr = {1, 7, 7, 1};
            int[] iArr2 = {9, 3, 16, 10};
            // The tip spans y 9 to 10 at x 1, and the base runs from y 3 to 16 at x 7.
            graphics.fillPolygon(iArr, iArr2, 4);
            graphics.drawPolygon(iArr, iArr2, 4);
        }
    }
}
