package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

final class PaneCloseListener implements ActionListener
{

    private final JOptionPane pane;
    private final JButton     button;

    /**
     * Constructeur
     *
     * @param pane JOptionPane émetrice des messages
     * @param button JButton pour envoyer le signal de fermeture
     */

    PaneCloseListener(final JOptionPane pane, final JButton button)
    {
        this.pane         = pane;
        this.button       = button;
    }

    /**
     * Permet la fermeture de la <code>JOptionPane</code>
     *
     * @param e <code>ActionEvent</code>
     */

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // Setting the value before hiding lets the code that shows the pane read this button as
        // the chosen option once it closes.
        pane.setValue(button);
        pane.setVisible(false);
    }

}
