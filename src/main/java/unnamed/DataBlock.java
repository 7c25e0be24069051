/*
 * Holds one PDB record as a flag byte, a payload array and a cursor offset that PdbFile.read and
 * PdbFile.write advance and PdbFile.seek resets. It also carries a static helper that builds
 * borderless Swing buttons with one painted icon per button state. createButton calls renderIcon
 * once per state. renderIcon measures the label, draws a rounded gradient pill with a gradient
 * rim, then centres the label over a one-pixel offset shadow.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Bloc de données enregistré dans un fichier PDB.
 * 
 *
 */

public final class DataBlock 
{
	/** Flags de description du bloc. */
    byte flags = 0x00;
    /**
     * Payload bytes. The no-argument constructor leaves this null, so PdbFile.read or write on
     * such a block throws NullPointerException.
     */
    byte data[];
    /**
     * Position of the next byte to read or write in data; the Math.min clamps in PdbFile keep it
     * between 0 and data.length.
     */
    int offset = 0;

    /**
     * Keeps the caller's array itself, so the block and the caller share its bytes.
     */
    public DataBlock(byte flags, byte data[]) {
        this.flags = flags;
        this.data = data;
    }
    
    /**
     * Builds a zero-filled block of size bytes with flag 0x40.
     */
    public DataBlock(int size) {
        this.flags = 0x40;
        this.data = new byte[size];
    }

    public DataBlock() {
    }


    /** Création de boutons graphiques. */
    public static JButton createButton(String label, Color color) {
    	JButton button = new JButton();
    	button.setBorderPainted(false);
    	button.setContentAreaFilled(false);
    	button.setFocusPainted(false);
    	// State codes passed to renderIcon are 0 normal, 1 disabled, 2 disabled selected, 3
    	// pressed, 4 rollover, 5 rollover selected and 6 selected.
    	button.setDisabledIcon(renderIcon(label, color, 1));
    	button.setDisabledSelectedIcon(renderIcon(label, color, 2));
    	button.setIcon(renderIcon(label, color, 0));
    	button.setPressedIcon(renderIcon(label, color, 3));
    	button.setRolloverIcon(renderIcon(label, color, 4));
    	button.setRolloverSelectedIcon(renderIcon(label, color, 5));
    	button.setSelectedIcon(renderIcon(label, color, 6));
    	return button;
    }
    
    private static ImageIcon renderIcon(String label, Color color, int type) {
        Color base = color.darker();
        // A 1x1 scratch image only supplies a Graphics2D whose default font measures the label; it
        // is disposed before the real image is made.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = image.createGraphics();
        Font font = g.getFont(); 
        Rectangle2D normalBounds = font.getStringBounds(label, 
            new FontRenderContext(new AffineTransform(), true, true));; 
        int cx = (int)(2 * normalBounds.getWidth());
        int cy = (int)(2 * normalBounds.getHeight());
        // The size is twice the text bounds, widened to at least three heights so the pill keeps
        // round ends: bounds of 40x15 give 80x30, which is widened to 90x30.
        if (cx < cy * 3) cx = 3 * cy;
        g.dispose();
        image.flush();
        // The three spare pixels leave room for the 2-pixel shift of the pressed state.
        image = new BufferedImage(cx + 3, cy + 3, BufferedImage.TYPE_4BYTE_ABGR);
        // For types 1 and 2 the 0.2 alpha composite set next stays on this Graphics2D, so every
        // later fill and string is drawn faint.
        g = image.createGraphics();
        
        // Mode transparent pour boutons désactivés
    	if (type == 1 || type == 2)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));

    	// Bouton pressé
        int dx = 0;
        int dy = 0;
    	if (type == 3) { dx = 2; dy = 2; }
    	Color shadow = base.darker();
    	// Pressed, rollover and selected states use a black text shadow; normal and disabled
    	// states use a darker shade of base.
    	if (type == 4 || type == 5 || type == 6 || type == 3) shadow = Color.BLACK; 
        
    	// Fond dégradé
        Shape rr = new RoundRectangle2D.Float(0 + dx, 0 + dy, cx, cy, cy, cy);
        g.setPaint(new GradientPaint(0, 0, base, cx / 4, cy / 2, Color.white, true));
        g.fill(rr);

        // Contour dégradé
        float tk = cy / 5.5f; // épaisseur (canvas)
        // The inner pill is inset by tk on each side; with cy of 30, tk is about 5.45. Subtracting
        // it from the full pill leaves the rim ring.
        rr = new RoundRectangle2D.Float(0 + dx + tk, 0 + dy + tk, cx - 2 * tk, cy - 2 * tk, cy - 2 * tk, cy - 2 * tk);
        Area inner = new Area(rr);
        
        rr = new RoundRectangle2D.Float(0 + dx, 0 + dy, cx, cy, cy, cy);
        Area edge = new Area(rr);
        edge.subtract(inner);
        g.setPaint(new GradientPaint(0, 0, Color.white, cx / 2, cy, base, true));
        g.fill(edge);
        g.setColor(Color.white);
        g.draw(inner); // delimitation interieur / exterieur

        // Centrage
        LineMetrics lineMetrics = font.getLineMetrics(label, 
            new FontRenderContext(new AffineTransform(), true, true));
        // Centres the measured text, lifting the baseline by the descent. With a 93-pixel image
        // and 40-pixel text, x is 26.5.
        float x = (float) ((image.getWidth() - normalBounds.getWidth()) / 2);
        float y = (float) ((image.getHeight() + normalBounds.getHeight()) / 2)
             - lineMetrics.getDescent();
        g.setColor(Color.white);
        // The white copy is drawn first, then the shadow copy one pixel up and left, so the white
        // shows as a highlight at the bottom right.
        g.drawString(label, 0 + dx + x, 0 + dy + y);

        // Texte
        g.setColor(shadow);
        g.drawString(label, 0 + dx + x - 1, 0 + dy + y - 1);

        g.dispose();
        ImageIcon ii = new ImageIcon(image);
        image.flush();
        return ii;
    }

}
