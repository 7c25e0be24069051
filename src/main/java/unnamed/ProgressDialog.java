package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public final class ProgressDialog extends JDialog
{
    private JLabel messageLabel = new JLabel();

    // Initialiser l'objet
    public ProgressDialog()
    {
        // Créer la boîte de dialogue
        this.buildUi();
    }

    // Initialiser l'objet à la volée
    public ProgressDialog(String message)
    {
        // Premier appel
        this();

        // Afficher le message
        this.showMessage(message);
    }

    // Générer toutes les ressources
    private void buildUi()
    {
        // Préparer l'interface
        this.setUndecorated(true);

        // Créer le panneau global
        JPanel gPanel = new JPanel();
        // The dialog is undecorated, so this panel's bevel border is the only visible frame.
        this.setContentPane(gPanel);
        gPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        gPanel.setBackground(new java.awt.Color(245, 250, 255));
        gPanel.setLayout(new GridBagLayout());

        // Préparer la disposition
        GridBagConstraints gbc = null;

        // Ajouter le titre d'attente en haut
        gbc = new GridBagConstraints();
        gbc.fill      = GridBagConstraints.BOTH;
        gbc.insets    = new Insets(10, 10, 10, 10);
        gbc.gridx     = 0;
        gbc.gridy     = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // The title goes in row 0 and the message in row 1. Both are given gbc; the second add
        // reuses the same constraints object.
        gPanel.add(new JLabel("<HTML><CENTER><H1>Veuillez patienter...<P>"), gbc);

        // Ajouter l'étiquette de message
        gbc.gridx     = 0;
        gbc.gridy     = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gPanel.add(this.messageLabel, gbc);

        // Redimensionner
        this.setSize(new Dimension(400, 200));

        // Centrer la boîte de dialogue
        this.centerOnScreen();

        // Garder la fenêtre au premier plan
        this.setAlwaysOnTop(true);

        // Afficher l'interface
        this.setVisible(true);
    }

    // Recentrer à l'écran
    public final void centerOnScreen()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();

        // Calculer les coordonnées supérieures gauche
        this.setLocation((int)((d.getWidth()  - this.getWidth())  / 2.0),
                         (int)((d.getHeight() - this.getHeight()) / 2.0));
    }

    // Changer le message
    public final void showMessage(String message)
    {
        // Mettre à jour l'étiquette
        this.messageLabel.setText(message);

        // Recentrer puis redessiner la fenêtre
        this.centerOnScreen();
        // The repaint makes the new message text appear immediately.
        this.repaint();
    }
}
