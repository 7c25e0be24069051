/*
 * Builds a one-page letter that hands an access code from the dialog's user to a recipient, shows
 * it on screen as a preview, and prints it. The constructor stores the recipient, code and extra
 * texts, then loadUsers fills the preview components that buildUi created. print redraws those
 * same components at fixed or computed offsets on the page, so their on-screen sizes steer the
 * printed layout. actionPerformed links the buttons to a PrinterJob, which uses this object both
 * as the Pageable that gives a fixed paper format and as the Printable for its single page.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The printing box.
 * Controls printing and allows customization of texts.
 */
public final class PrintCodeDialog extends UserDialogBase implements Pageable,
		Printable {

	/**
	 * Addressee whose name and postal address fill the address block; loadUsers does nothing while
	 * it is null.
	 */
	private User recipient;

	/**
	 * Only checked for null in loadUsers: a null value leaves every preview text as its
	 * placeholder.
	 */
	private Access gateway;

	/**
	 * Text placed in the centred code label, between the body and the closing.
	 */
	private String accessCode;

	private JButton printButton, cancelButton;

	private JPanel pagePanel;

	private JTextArea senderArea;

	private JTextArea headerArea;

	private JTextArea closingArea;

	private JLabel userLabel;

	private JLabel dateLabel;

	private JLabel codeLabel;

	private JLabel signatureLabel;

	/**
	 * Extra paragraph appended after the header text, separated by a blank line.
	 */
	private String bodyText;

	/**
	 * Text placed before the closing formula, separated by a blank line.
	 */
	private String greeting;

	/*
	 * Names in French of the days of week (Monday is first).
	 */
	private static String[] dayNames = { "lundi", "mardi", "mercredi", "jeudi",
			"vendredi", "samedi", "dimanche" };

	/*
	 * Names in French of the months of year.
	 */
	private static String[] monthNames = { "janvier", "fevrier", "mars",
			"avril", "mai", "juin", "juillet", "aout", "septembre", "octobre",
			"novembre", "decembre" };

	/**
	 * Constructor. Parameters are used to fill in fields.
	 * 
	 * @param sender
	 *            The user who gives the code.
	 * @param recipient
	 *            The recipient user.
	 * @param gateway
	 *            The gateway.
	 * @param accessCode
	 *            The access code to print.
	 * @param parent
	 *            The parent window.
	 */
	public PrintCodeDialog(User sender, User recipient,
			Access gateway, String bodyText, String accessCode,
			String greeting, JFrame parent) {
		super(sender, "Impression du code", parent);
		enableHelp("PrintCodeBox");
		this.recipient = recipient;
		this.gateway = gateway;
		this.accessCode = accessCode;
		this.bodyText = bodyText;
		this.greeting = greeting;
		// Fills the components, so it expects buildUi to have created them already.
		loadUsers();
	}

	/**
	 * Loads texts in the dialog using given parameters.
	 */
	@Override
	protected final void loadUsers() {
		String strData, tempStr, finalStr;
		DateTime todayDate;

		// Any of these being null keeps the placeholder texts set in buildUi.
		if (recipient == null || gateway == null || accessCode == null)
			return;

		// Setting sender
		tempStr = "";
		// The sender is the dialog's user; each address line is added only when non-empty, and a
		// phone number is preceded by a blank line.
		if (user.company != null && !user.company.equals(""))
			tempStr += user.company + "\n";
		tempStr += user.civility + ' ' + user.firstName + ' ' + user.lastName
				+ "\n";
		if (user.address != null && !user.address.equals(""))
			tempStr += user.address.toUpperCase() + "\n";
		// Postal code and city go on one line, and only when both are present.
		if (user.postalCode != null && !user.postalCode.equals("")
				&& user.city != null && !user.city.equals(""))
			tempStr += user.postalCode + ' ' + user.city.toUpperCase() + "\n";
		if (user.phone != null && !user.phone.equals(""))
			tempStr += "\nTel: " + user.phone;
		senderArea.setText(tempStr);

		// Setting recipient
		tempStr = "<HTML>" + recipient.civility + ' ' + recipient.firstName + ' '
				+ recipient.lastName + "<P>";
		if (recipient.address != null && !recipient.address.equals(""))
			tempStr += recipient.address.toUpperCase() + "<P>";
		if (recipient.postalCode != null && !recipient.postalCode.equals("")
				&& recipient.city != null && !recipient.city.equals(""))
			tempStr += recipient.postalCode + ' ' + recipient.city.toUpperCase()
					+ "<P>";
		userLabel.setText(tempStr);

		// Setting date
		todayDate = new DateTime();
		strData = (user.city == null || user.city.equals("")) ? "" : user.city
				+ ", ";
		// Indexing assumes dayOfWeek() is 0 for Monday and month is 1-based: for a Friday on 3
		// December in a city named Lyon this gives "Lyon, le vendredi 3 decembre" followed by the
		// year.
		strData = strData + "le " + dayNames[todayDate.dayOfWeek()] + ' '
				+ todayDate.day + ' ' + monthNames[todayDate.month - 1] + ' '
				+ todayDate.year;
		dateLabel.setText(strData);

		// Setting body
		try {
			// A manager supplies its own header, while any other user takes the header of the user
			// found by ownerId; a lookup failure of any kind falls back to the default text below.
			if (user.isManager())
				strData = user.header;
			else
				strData = User.getUser(user.ownerId).header;
		} catch (Exception e) {
			strData = null;
		}
		if (strData == null || strData.equals(""))
			strData = "\tVeuillez trouver ci-dessous le code vous permettant d'accèder au portier PERSOCODE désigné ci-après dont j'ai la gestion. "
					+ "Ce code est strictement confidentiel et ne doit pas être divulgué à un tiers.";
		headerArea.setText(strData + "\n\n" + bodyText);

		// Setting code
		codeLabel.setText(accessCode);

		// Setting closing
		try {
			// Same rule as the header: the manager's own closing or the owner's, with any failure
			// ending in the default.
			if (user.isManager())
				strData = user.closing;
			else
				strData = User.getUser(user.ownerId).closing;
		} catch (Exception e) {
			strData = null;
		}
		if (strData == null || strData.equals(""))
			strData = "\tVeuillez recevoir mes sincères salutations.";
		closingArea.setText(greeting + "\n\n" + strData);

		// Setting signature
		finalStr = user.firstName + ' ' + user.lastName;
		signatureLabel.setText(finalStr);
	}

	/**
	 * Creates and lays out graphical items.
	 */
	@Override
	protected final void buildUi() {
		GridBagConstraints gbcConstraints;
		PageFormat pageFormat;
		JScrollPane scrlPgPane;
		JLabel emptyLabel;
		JPanel buttonPanel;

		gbcConstraints = new GridBagConstraints();
		gbcConstraints.fill = GridBagConstraints.NONE;
		gbcConstraints.insets = new Insets(15, 15, 15, 15);

		// Initializing components
		pagePanel = new JPanel(new GridBagLayout());
		// The preview page gets exactly the imageable size of the printer's default page, as
		// preferred, minimum and maximum, so the text wraps as it would on paper.
		pageFormat = PrinterJob.getPrinterJob().defaultPage();
		pagePanel.setPreferredSize(new Dimension(
				(int) pageFormat.getImageableWidth(), (int) pageFormat
						.getImageableHeight()));
		pagePanel.setMinimumSize(new Dimension((int) pageFormat
				.getImageableWidth(), (int) pageFormat.getImageableHeight()));
		pagePanel.setMaximumSize(new Dimension((int) pageFormat
				.getImageableWidth(), (int) pageFormat.getImageableHeight()));
		pagePanel.setBackground(Color.WHITE);
		scrlPgPane = new JScrollPane(pagePanel);
		// The viewport takes the full page width but only 400 pixels of height, so the page
		// scrolls vertically.
		scrlPgPane.setPreferredSize(new Dimension(
				(int) pageFormat.getWidth(), 400));
		scrlPgPane.setOpaque(false);

		// Adding components
		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 0;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		gbcConstraints.anchor = GridBagConstraints.WEST;
		// The constraints object is reused for each add, so fill, anchor and insets carry over
		// until reassigned.
		senderArea = new JTextArea("Emetteur");
		pagePanel.add(senderArea, gbcConstraints);

		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 1;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		gbcConstraints.anchor = GridBagConstraints.EAST;
		userLabel = new JLabel("Utilisateur");
		pagePanel.add(userLabel, gbcConstraints);

		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 2;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		gbcConstraints.anchor = GridBagConstraints.EAST;
		gbcConstraints.fill = GridBagConstraints.BOTH;
		// Sample text only; loadUsers replaces it with the real date.
		dateLabel = new JLabel("Vendredi 31 décembre 2004");
		pagePanel.add(dateLabel, gbcConstraints);

		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 3;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		gbcConstraints.anchor = GridBagConstraints.CENTER;
		gbcConstraints.fill = GridBagConstraints.BOTH;
		headerArea = new JTextArea("Entête");
		pagePanel.add(headerArea, gbcConstraints);
		headerArea.setLineWrap(true);
		headerArea.setWrapStyleWord(true);
		headerArea.setTabSize(3);

		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 4;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		gbcConstraints.anchor = GridBagConstraints.CENTER;
		gbcConstraints.fill = GridBagConstraints.NONE;
		codeLabel = new JLabel("Code");
		pagePanel.add(codeLabel, gbcConstraints);

		gbcConstraints.gridx = 0;
		// Row 5 is left empty, so the closing sits directly under the code row.
		gbcConstraints.gridy = 6;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		gbcConstraints.anchor = GridBagConstraints.CENTER;
		gbcConstraints.fill = GridBagConstraints.BOTH;
		closingArea = new JTextArea("Formule de politesse");
		pagePanel.add(closingArea, gbcConstraints);
		closingArea.setLineWrap(true);
		closingArea.setWrapStyleWord(true);
		closingArea.setTabSize(3);

		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 7;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		gbcConstraints.anchor = GridBagConstraints.EAST;
		gbcConstraints.fill = GridBagConstraints.BOTH;
		signatureLabel = new JLabel("Signature");
		pagePanel.add(signatureLabel, gbcConstraints);
		signatureLabel.setHorizontalAlignment(JLabel.RIGHT);

		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 8;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		// A zero-height label as wide as the imageable area holds the column at full page width,
		// so the rows that fill BOTH stretch across it.
		emptyLabel = new JLabel();
		emptyLabel.setPreferredSize(new Dimension((int) pageFormat
				.getImageableWidth(), 0));
		pagePanel.add(emptyLabel, gbcConstraints);

		buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);

		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 0;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		gbcConstraints.anchor = GridBagConstraints.CENTER;
		gbcConstraints.fill = GridBagConstraints.NONE;
		printButton = DataBlock.createButton("Imprimer", Color.YELLOW);
		buttonPanel.add(printButton, gbcConstraints);

		gbcConstraints.gridx = 1;
		gbcConstraints.gridy = 0;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		cancelButton = DataBlock.createButton("Annuler", Color.GRAY);
		buttonPanel.add(cancelButton, gbcConstraints);

		// The smaller insets apply only to the scroll pane and button panel in the dialog itself.
		gbcConstraints.insets = new Insets(2, 2, 2, 2);
		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 0;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		getContentPane().add(scrlPgPane, gbcConstraints);

		gbcConstraints.gridx = 0;
		gbcConstraints.gridy = 1;
		gbcConstraints.gridwidth = 1;
		gbcConstraints.gridheight = 1;
		getContentPane().add(buttonPanel, gbcConstraints);

		printButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	/*
	 * Used for printing. (see java.awt.print.Printable and javax.swing.JPanel)
	 */
	@Override
	public final int print(Graphics g, PageFormat pf, int pgNum) {
		// The letter fits on one page; any later index ends the job.
		if (pgNum > 0)
			return Printable.NO_SUCH_PAGE;

		g.setColor(Color.BLACK);
		// This font is also the one measured below to right-align the date.
		g.setFont(new Font("arial", Font.BOLD, 12));
		int leftX = (int) pf.getImageableX();
		int topY = (int) pf.getImageableY();

		// Each block is drawn after a translate and undone after it, so every offset is measured
		// from the page origin.
		g.translate(leftX, topY);
		senderArea.printAll(g);
		g.translate(-leftX, -topY);

		// The address block goes at a fixed offset, independent of the page format.
		g.translate(326, 142);
		userLabel.printAll(g);
		g.translate(-326, -142);

		// Right-aligns the date with 10 percent slack: with an imageable x of 28, width 538 and a
		// 200-point date string, x = 28 + 538 - 220 = 346.
		leftX = leftX + (int) pf.getImageableWidth()
				- (int) (g.getFontMetrics().stringWidth(dateLabel.getText()) * 1.1);
		topY = 300;
		g.translate(leftX, topY);
		dateLabel.printAll(g);
		g.translate(-leftX, -topY);

		leftX = (int) pf.getImageableX();
		topY = topY + 50;
		g.translate(leftX, topY);
		headerArea.printAll(g);
		g.translate(-leftX, -topY);

		// Centres the code: a 538-wide area and a 100-pixel label give 28 + 219 = 247.
		leftX = leftX
				+ (int) ((pf.getImageableWidth() - codeLabel.getWidth()) / 2d);
		// Vertical positions chain off the on-screen heights of the previous components, so
		// resizing the preview changes the printed spacing.
		topY = topY + headerArea.getHeight() + 30;
		g.translate(leftX, topY);
		codeLabel.printAll(g);
		g.translate(-leftX, -topY);

		leftX = (int) pf.getImageableX();
		topY = topY + codeLabel.getHeight() + 30;
		g.translate(leftX, topY);
		closingArea.printAll(g);
		g.translate(-leftX, -topY);

		// Aligns the signature's right edge with the right edge of the imageable area.
		leftX = leftX
				+ (int) (pf.getImageableWidth() - signatureLabel.getWidth());
		topY = topY + closingArea.getHeight() + 72;
		g.translate(leftX, topY);
		signatureLabel.printAll(g);
		g.translate(-leftX, -topY);

		return Printable.PAGE_EXISTS;
	}

	/*
	 * Used for pageable interface.
	 */
	@Override
	public final int getNumberOfPages() {
		// Agrees with print, which draws only page 0.
		return 1;
	}

	/*
	 * Used for pageable interface.
	 */
	@Override
	public final PageFormat getPageFormat(int pgIndex) {
		// The index is ignored: every page gets a new portrait format with the same paper.
		Paper paper;
		PageFormat pageFormat;

		paper = new Paper();
		// Paper units are 1/72 inch; the imageable area starts at equal left and top margins.
		paper.setSize(595.275590551181, 841.8897637795276);
		paper.setImageableArea(28.346456692913385, 28.346456692913385,
				538.5826771653543, 733.235294117647);
		pageFormat = new PageFormat();
		pageFormat.setOrientation(PageFormat.PORTRAIT);
		pageFormat.setPaper(paper);
		return pageFormat;
	}

	/*
	 * Used for Pageable interface.
	 */
	@Override
	public final Printable getPrintable(int pgIndex) {
		// The same object answers every index, and print itself rejects any index above 0.
		return this;
	}

	/*
	 * Action listener.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		PrinterJob printJob;

		if (printButton.equals(event.getSource())) {
			printJob = PrinterJob.getPrinterJob();
			// With no print service there is nothing to print to, so an error is shown and the
			// dialog stays open.
			if (printJob.getPrintService() == null) {
				JOptionPane
						.showMessageDialog(this,
								"Pas d'imprimante installée sur le système !",
								"Erreur lors de l'impression",
								JOptionPane.ERROR_MESSAGE);
				return;
			}
			printJob.setPrintable(this, printJob.defaultPage());
			// Setting the Pageable replaces the Printable and default page set just above, so the
			// fixed paper from getPageFormat is used.
			printJob.setPageable(this);
			// Cancelling the system dialog skips printing but still closes this dialog below.
			if (printJob.printDialog()) {
				try {
					printJob.print();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this,
							"Impression impossible : " + e.getMessage(),
							"Erreur lors de l'impression",
							JOptionPane.ERROR_MESSAGE);
					// On a print failure the dialog stays open so the user can try again.
					return;
				}
			}
			setVisible(false);
			dispose();
		} else if (cancelButton.equals(event.getSource())) {
			setVisible(false);
			dispose();
		}
	}
}
