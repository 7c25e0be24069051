/*
 * Paints an upward arrow over a normal JButton, used for the year-up control.
 */
package unnamed;

import java.awt.Graphics;

import javax.swing.JButton;

final class YearUpButton extends JButton {
    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (graphics != null) {
            graphics.translate(0, 0);
            int[] iArr = {9, 10, 16, 3};
            int[] iArr2 = {1, 1, 7, 7};
            // The tip at y 1 spans x 9 to 10 and widens to x 3 to 16 at y 7.
            graphics.fillPolygon(iArr, iArr2, 4);
            graphics.drawPolygon(iArr, iArr2, 4);
        }
    }
}
