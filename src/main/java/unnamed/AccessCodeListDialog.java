/*
 * Builds an HTML page listing the pending function codes for one gate box, shows it in a
 * fixed-size label and prints that same label on a single A4 page. The constructor stores the list
 * and calls loadUsers, which reloads the list and writes the HTML into codesLabel. buildUi must
 * already have created codesLabel. The class is both the Pageable and the Printable for the print
 * job. actionPerformed wires the print and quit buttons: printing goes through getPageFormat and
 * then print, which centres the label on the page.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Affichage et impression de la liste des codes fonction.
 * 
 */
public final class AccessCodeListDialog extends UserDialogBase implements Pageable,Printable {
	/*
	 * Liste associée.
	 */
	private Planning codeList;
			
	private JButton printButton;
	private JButton quitButton;

	/**
	 * This one component is both what the dialog displays and what print paints, so the screen and
	 * the paper show the same content.
	 */
	private JLabel codesLabel;

	/**
	 * Constructeur de base.
	 * 
	 */
	public AccessCodeListDialog(User user,UserDialogBase owner,Planning codes) {
		super(user,"Liste des codes fonction",owner);

		this.codeList = codes;
		this.loadUsers();
	}

	/**
	 * Charge la liste des codes.
	 * 
	 */
	@Override
	protected final void loadUsers() {
		// Returns at once while no list is set, leaving the label empty and the dialog unsized.
		if(this.codeList == null)
			return;
		
		/*
		 * Mise à jour de l'export.
		 */
		try {
			// A failed reload is logged and reported, but the page is still built from whatever
			// pendingActivities holds.
			this.codeList.reload();
		} catch(Exception e) {
			AppLogger.instance.severe("Impossible de mettre à jour les dates d'export des activités !");
			JOptionPane.showMessageDialog(this,"Erreur lors de l'export !","Erreur",JOptionPane.ERROR_MESSAGE);
		}
		
		String codes = "<HTML><CENTER><H1>Liste des codes fonction</H1></CENTER>";
		
		// If the box lookup throws, it does so before the first concatenation, so the whole
		// instruction paragraph is dropped while the title and list are still shown.
		try {
			codes += "<BR><HR><BR>&nbsp;&nbsp;Veuillez entrer sur le clavier du portier " + GateBox.getBox(this.codeList.boxId).boxName;
			codes += " la liste de codes suivante. Cette liste doit être entrée <U>intégralement</U> et <U>dans l'ordre</U> ci-dessous.";
			codes += "<P><P>&nbsp;&nbsp;Après chaque code, validez par la touche verte \"<FONT COLOR=#00FF00>VAL</FONT>\" et vérifiez que le portier ne rejette pas le code.";
			codes += " Si un code est rejeté (affichage du message \"Code erroné\"), saisissez le à nouveau (probable erreur de saisie) avant de saisir le suivant.";
			codes += " Si un code est rejeté systématiquement, vous devrez synchroniser le portier via un transfert IrDA.";
			codes += "<P><P>&nbsp;&nbsp;Un code qui a été accepté <U>ne doit pas</U> être saisi une seconde fois, sans quoi le portier risque d'être désynchronisé, et les codes des utilisateurs ne fonctionneront plus.";
			codes += "<BR><BR><HR><BR>";
		} catch(Exception e) {
		}
		
		codes += "<BR><OL>";

		// Each element must be a String array with at least two entries. Entries keep enumeration
		// order, so the OL numbering matches the order the instructions require.
		Enumeration values = this.codeList.pendingActivities.elements();

		while(values.hasMoreElements()) {
			String[] value = (String[])values.nextElement();
			
			codes += "<LI><FONT COLOR=#0000FF>" + value[0] + "</FONT><I> (" + value[1] + ")</I></LI>";
		}
		
		codes += "</OL>";
		
		this.codesLabel.setText(codes);
		
		
		this.setSize(new Dimension(600,500));
		this.centerOnScreen();
	}
	
	/**
	 * Configuration de l'interface.
	 */
	@Override
	protected final void buildUi()
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;

		this.getContentPane().setLayout(new GridBagLayout());

		this.codesLabel = new JLabel();
		
		// The label is fixed to the default page's imageable size, so the on-screen layout matches
		// what fits on paper.
		PageFormat format = PrinterJob.getPrinterJob().defaultPage();
		Dimension size = new Dimension((int)format.getImageableWidth(),(int)format.getImageableHeight());
		this.codesLabel.setPreferredSize(size);
		this.codesLabel.setMinimumSize(size);
		this.codesLabel.setMaximumSize(size);
		this.codesLabel.setSize(size);
		
		this.codesLabel.setBackground(Color.WHITE);
		this.codesLabel.setOpaque(true);
		this.codesLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.codesLabel.setVerticalAlignment(SwingConstants.TOP);
		
		JScrollPane pane = new JScrollPane(this.codesLabel);

		JPanel panel = new JPanel(new GridBagLayout());
		
		panel.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		panel.add(this.printButton = DataBlock.createButton("Imprimer",Color.YELLOW),constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		panel.add(this.quitButton = DataBlock.createButton("Quitter",Color.GRAY),constraints);
		
		// The constraints object is reused because GridBagLayout copies it on each add. Weight 1
		// lets the scroll pane take all extra space, while the button row below gets weight 0 and
		// keeps its natural height.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.insets = new Insets(30,30,5,30);
		this.getContentPane().add(pane,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(5,30,30,30);
		this.getContentPane().add(panel,constraints);
		
		/*
		 * Evts Boutons.
		 */
		this.printButton.addActionListener(this);	
		this.quitButton.addActionListener(this);	
	}

	/**
	 * Retourne le nombre de pages.
	 */
	@Override
	public final int getNumberOfPages()
	{
		return 1;
	}

	/**
	 * Retourne le format du papier.
	 */
    @Override
    public final PageFormat getPageFormat(int parameter)
    {
    	// A4
		Paper paper = new Paper();
		// Sizes are in 1/72 inch points. The imageable area starts about 28.35 points (10 mm) in
		// on both axes; its width leaves the same right margin, and its height leaves about 80
		// points at the bottom.
		paper.setSize(595.275590551181,841.8897637795276);
		paper.setImageableArea(28.346456692913385,28.346456692913385,538.5826771653543,733.235294117647);

		PageFormat format = new PageFormat();
		format.setOrientation(PageFormat.PORTRAIT);
		format.setPaper(paper);

		return format;
    }
    
	/**
	 * Retourne le contenu imprimable.
	 */
    @Override
    public final Printable getPrintable(int parameter)
    {
    	return this;
    }
    
	/**
	 * Imprime l'étiquette centrée dans la zone imprimable.
	 */
    @Override
    public final int print(Graphics graphics,PageFormat format,int parameter)
    {
    	// Centres the label inside the imageable area. For a 500-point-wide label on this A4
    	// format, x = 28.35 + (538.58 - 500) / 2 = 47.64, truncated to 47.
    	graphics.translate(
			(int)(format.getImageableX() + (format.getImageableWidth()-this.codesLabel.getWidth()) / 2),
			(int)(format.getImageableY() + (format.getImageableHeight()-this.codesLabel.getHeight()) / 2)
		);
    	this.codesLabel.print(graphics);
		
    	return Printable.PAGE_EXISTS;
    }

    /**
	 * Clique sur bouton.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		if(this.printButton.equals(event.getSource())) {
			/*
			 * Chargement de l'utilitaire d'impression.
			 */
			PrinterJob job = PrinterJob.getPrinterJob();
			
			if(job.getPrintService() == null)
				JOptionPane.showMessageDialog(
					this,
					"Pas d'imprimante installée sur le système !",
					"Erreur lors de l'impression",
					JOptionPane.ERROR_MESSAGE
				);
			else {
				/*
				 * On prépare les données pour l'imprimante.
				 */
				job.setPrintable(this,job.defaultPage());
				// The Pageable set here supersedes the Printable set above, so the page format
				// comes from getPageFormat and not from defaultPage.
				job.setPageable(this);
			
				/*
				 * Affichage de la boîte de dialogue standard.
				 */
				if(job.printDialog()) {
					// Reached only when the user confirms the print dialog. A cancel prints
					// nothing and shows no message.
					try {
						job.print();
					} catch(Exception e) {
						JOptionPane.showMessageDialog(
							this,
							"Impression impossible : " + e.getMessage(),
							"Erreur lors de l'impression",
							JOptionPane.ERROR_MESSAGE
						);
					}
				}
			}
		} else {
			if(this.quitButton.equals(event.getSource())) {
				this.setVisible(false);
				this.dispose();
			}
		}
	}
}
