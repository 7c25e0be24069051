/*
 * Paints a right-pointing arrow over a normal JButton, used for moving to the next month.
 */
package unnamed;

import java.awt.Graphics;

import javax.swing.JButton;

final class NextMonthButton extends JButton {
    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (graphics != null) {
            graphics.translate(0, 0);
            int[] iArr = {2, 8, 8, 2};
            int[] iArr2 = {3, 9, 10, 16};
            // Points (2,3), (8,9), (8,10) and (2,16) give a tip two pixels tall at x 8.
            graphics.fillPolygon(iArr, iArr2, 4);
            graphics.drawPolygon(iArr, iArr2, 4);
        }
    }
}
