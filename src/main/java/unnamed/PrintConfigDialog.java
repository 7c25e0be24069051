/*
 * Dialog that edits the two texts printed around a user code: a letter header and a closing
 * formula. buildUi creates the two wrapped text areas and the buttons, loadUsers fills the areas
 * from the User with default French text when a field is null or empty, and OK copies both areas
 * back into the User and calls save. Cancel closes without touching the User.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class PrintConfigDialog extends UserDialogBase
{
   private JButton okButton;
   private JButton cancelButton;
   private JTextArea headerArea;
   private JTextArea closingArea;

   public PrintConfigDialog(User user, JFrame frame)
   {
      super(user, "Configuration de l'impression", frame);
      enableHelp("ConfigImpressionBox");
   }

   @Override
   protected final void buildUi()
   {
      // This one constraints object is shared by the button panel and the content pane, so its
      // 5-pixel insets and BOTH fill apply to every cell.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(5,5,5,5);

      JPanel headerPanel = new JPanel();
      headerPanel.setOpaque(false);
      headerPanel.setBorder(BorderFactory.createTitledBorder("Entête"));
      // The text area is created inline so that the field and the scroll pane's view are the same
      // component; the settings below apply to what the user sees.
      JScrollPane headerScrollPane = new JScrollPane(headerArea = new JTextArea());
      headerArea.setLineWrap(true);
      headerArea.setWrapStyleWord(true);
      headerArea.setTabSize(3);
      // Fixes the editing area at 500 by 100 pixels; text longer than that wraps on word
      // boundaries and scrolls vertically.
      headerScrollPane.setPreferredSize(new Dimension(500, 100));
      headerScrollPane.setOpaque(false);
      headerPanel.add(headerScrollPane);

      JPanel closingPanel = new JPanel();
      closingPanel.setOpaque(false);
      closingPanel.setBorder(BorderFactory.createTitledBorder("Formule de politesse"));
      JScrollPane closingScrollPane = new JScrollPane(closingArea = new JTextArea());
      closingArea.setLineWrap(true);
      closingArea.setWrapStyleWord(true);
      closingArea.setTabSize(3);
      closingScrollPane.setPreferredSize(new Dimension(500, 100));
      closingScrollPane.setOpaque(false);
      closingPanel.add(closingScrollPane);

      JPanel buttonPanel = new JPanel(new GridBagLayout());
      buttonPanel.setOpaque(false);

      // Buttons occupy cells 0 and 1 of their own row, inside buttonPanel, independently of the
      // content pane's grid.
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      buttonPanel.add(okButton = DataBlock.createButton("OK", Color.BLUE), gbc);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      buttonPanel.add(cancelButton = DataBlock.createButton("Annuler", Color.GRAY), gbc);

      // The content pane stacks header, closing and buttons in rows 0, 1 and 2 of a single column.
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      getContentPane().add(headerPanel, gbc);
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      getContentPane().add(closingPanel, gbc);

      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      getContentPane().add(buttonPanel, gbc);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      headerArea.setToolTipText("Veuillez préciser le texte affiché en entête de lettre lors de l'impression d'un code utilisateur");
      closingArea.setToolTipText("Veuillez préciser le texte affiché en fin de lettre lors de l'impression d'un code utilisateur");
   }

   @Override
   protected final void loadUsers()
   {
      // Reads straight from the User fields; a null or empty value falls back to the default
      // below.
      String header = user.header;
      String closing = user.closing;
      // Because the defaults are put into the text areas, pressing OK without editing stores them
      // into the User as if typed.
      if (header == null || header.equals("")) header = "\tVeuillez trouver ci-dessous le code vous permettant d'accèder au portier PERSOCODE désigné ci-après dont j'ai la gestion. Ce code est strictement confidentiel et ne doit pas être divulgué à un tiers.";
      if (closing == null || closing.equals("")) closing = "\tVeuillez recevoir mes sincères salutations.";

      headerArea.setText(header);
      closingArea.setText(closing);
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      if (cancelButton.equals(e.getSource()))
      {
         setVisible(false);
         dispose();
         return;
      }
      if (okButton.equals(e.getSource()))
      {
         // Fields are assigned before save, so after a failed save the in-memory User still holds
         // the edited text.
         user.header = headerArea.getText();
         user.closing = closingArea.getText();
         try
         {
            user.save();

            JOptionPane.showMessageDialog(this, "Configuration sauvegardée !", "Configuration de l'impression", JOptionPane.INFORMATION_MESSAGE);
         }
         catch (Exception ex)
         {
            AppLogger.instance.severe("Impossible de sauvegarder la configuration de l'impression !");
            JOptionPane.showMessageDialog(this, "Impossible de sauvegarder la configuration !", "Configuration de l'impression", JOptionPane.ERROR_MESSAGE);
         }

         // Closing happens after either message box, so a failed save does not leave the dialog
         // open for retry.
         setVisible(false);
         dispose();
      }
   }

}
