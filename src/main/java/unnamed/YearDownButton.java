/*
 * Paints a downward arrow over a normal JButton, used for the year-down control.
 */
package unnamed;

import java.awt.Graphics;

import javax.swing.JButton;

final class YearDownButton extends JButton {
    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (graphics != null) {
            graphics.translate(0, 0);
            int[] iArr = {3, 16, 10, 9};
            int[] iArr2 = {2, 2, 8, 8};
            // The base runs along y 2 from x 3 to 16 and narrows to x 9 to 10 at y 8.
            graphics.fillPolygon(iArr, iArr2, 4);
            graphics.drawPolygon(iArr, iArr2, 4);
        }
    }
}
