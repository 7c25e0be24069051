/*
 * Edits up to 15 closed days (a day and a month each) of a Planning, one row per slot with a check
 * box, a day list and a month list. Each slot of planning.dayClosed is an int that holds the day
 * in bits 8 to 15 and the month in the low byte. loadUsers unpacks the slots into the rows, and OK
 * packs them back. Cancel closes the dialog without writing anything. The OK button stays disabled
 * until any check box or list fires an event.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ClosedDaysDialog
	extends
		UserDialogBase
{
	private Planning  planning;
	/**
	 * Parallel to enabledChecks: index i of each array is slot i, from 0 to 14, and matches
	 * planning.dayClosed[i].
	 */
	private JComboBox[] dayCombos, monthCombos;
	private JCheckBox[] enabledChecks;
	private JButton     okButton, cancelButton;

	/**
	 * Entry i is day i + 1, so a list index is the day minus one.
	 */
	private static final String DAYS[] =
	{
		"01", "02", "03", "04", "05", "06", "07",
		"08", "09", "10", "11", "12", "13", "14",
		"15", "16", "17", "18", "19", "20", "21",
		"22", "23", "24", "25", "26", "27", "28",
		"29", "30", "31",
	};

	/**
	 * Entry i is month i + 1, from janvier at index 0 to décembre at index 11.
	 */
	private static final String MONTHS[] = new String[] { "janvier", "février", "mars",
		"avril", "mai", "juin",
		"juillet", "août", "septembre",
		"octobre", "novembre", "décembre" };

	public ClosedDaysDialog(final User   owner,
	                        final Planning activeSchedule,
	                        final Dialog   parent)
	{
		super(owner, "Jours fermés", parent);

    this.planning = activeSchedule;

    // planning must be assigned before this call, because loadUsers returns early on null. The row
    // arrays must already exist, which buildUi provides.
    loadUsers();
	}

	/**
	 * Runs after the rows are built, and reads the first 15 slots of dayClosed. Setting a list's
	 * selection can fire action events that enable OK, so the method disables OK again once
	 * loading is done.
	 */
	@Override
	protected final void loadUsers()
	{
		/* -------------------------------------------------------- */
		if (this.planning == null) return;
		/* -------------------------------------------------------- */
		for (int i = 0; i < 15; i++)
		{
			final int day, month;
			/* -------------------------------------------------------- */
			day   = (this.planning.dayClosed[i] >> 8) & 0xFF;
			month = (this.planning.dayClosed[i]) & 0xFF;
			// Only values with a day from 1 to 31 and a month from 1 to 12 count as a closed day.
			// Zero and any other value leave the slot unchecked.
			if ((day < 32) && (day > 0)
					&& (month < 13) && (month > 0))
			{
				this.enabledChecks[i].setSelected(true);
				this.dayCombos[i].setSelectedIndex(day - 1);
				this.monthCombos[i].setSelectedIndex(month - 1);
				this.dayCombos[i].setEnabled(true);
				this.monthCombos[i].setEnabled(true);
			}
			else
			{
				// An unchecked slot keeps whatever its lists already show, but the lists are
				// greyed out.
				this.enabledChecks[i].setSelected(false);
				this.dayCombos[i].setEnabled(false);
				this.monthCombos[i].setEnabled(false);
			}
		}
		/* -------------------------------------------------------- */
		this.okButton.setEnabled(false);
	}

	@Override
	protected final void buildUi()
	{
		// All three arrays need 15 entries, to match the fixed loops in loadUsers and
		// actionPerformed.
		this.enabledChecks = new JCheckBox[15];
		this.dayCombos     = new JComboBox[15];
		this.monthCombos   = new JComboBox[15];
		/* -------------------------------------------------------- */
		final GridBagConstraints c;
		(c = new GridBagConstraints()).fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 5, 5, 5);
		c.anchor = GridBagConstraints.CENTER;
		/* -------------------------------------------------------- */
		final JPanel boxPanel;
		(boxPanel = new JPanel(new GridBagLayout())).setOpaque(false);
		/* -------------------------------------------------------- */
		for (int i = 0; i < 15; i++)
		{
			final JPanel b;
			/* -------------------------------------------------------- */
			(b = new JPanel(new GridBagLayout())).setOpaque(false);
			/* -------------------------------------------------------- */
			c.gridx = 0; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
			// The dialog listens to every check box and list, so any change reaches
			// actionPerformed and enables OK.
			b.add(this.enabledChecks[i] = new JCheckBox(), c);
			this.enabledChecks[i].addActionListener(this);
			/* -------------------------------------------------------- */
			c.gridx = 1; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
			b.add(this.dayCombos[i] = new JComboBox(DAYS), c);
			this.dayCombos[i].addActionListener(this);
			/* -------------------------------------------------------- */
			c.gridx = 2; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
			b.add(this.monthCombos[i] = new JComboBox(MONTHS), c);
			this.monthCombos[i].addActionListener(this);
			/* -------------------------------------------------------- */
			c.gridx = 0; c.gridy = i; c.gridwidth = 1; c.gridheight = 1;
			boxPanel.add(b, c);
		}
		/* -------------------------------------------------------- */
		final JScrollPane scrollBox;
		(scrollBox = new JScrollPane(boxPanel)).setPreferredSize(new Dimension(200, 150));
		scrollBox.setOpaque(false);
		/* -------------------------------------------------------- */
		final JPanel buttonPanel;
		(buttonPanel = new JPanel(new GridBagLayout())).setOpaque(false);
		/* -------------------------------------------------------- */
		c.gridx = 0; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
		buttonPanel.add(this.okButton = DataBlock.createButton("OK", Color.BLUE), c);
		/* -------------------------------------------------------- */
		c.gridx = 1; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
		buttonPanel.add(this.cancelButton = DataBlock.createButton("Annuler", Color.GRAY), c);
		/* -------------------------------------------------------- */
		this.okButton.setEnabled(false);
		/* -------------------------------------------------------- */
		c.gridx = 0; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
		// The note and the scroll box take extra space; the button row, set below with zero
		// weights, does not.
		c.weightx = 1; c.weighty = 1;
		c.insets = new Insets(30, 30, 5, 30);
		this.getContentPane().add(new JLabel("<HTML><B>Note:</B> Les codes inactifs "
			+ "pendant les jours fermés ci-dessous sont:<UL>"
			+ "<LI>Les codes MultiActivités si les droits ont été fixés ainsi</LI>"
			+ "<LI>Les codes standards qui ont été cochés dans la fenêtre de l'agenda "
			+ "de fonctionnement</LI></UL>"), c);
		/* -------------------------------------------------------- */
		c.gridx = 0; c.gridy = 1; c.gridwidth = 1; c.gridheight = 1;
		c.weightx = 1; c.weighty = 1;
		c.insets = new Insets(5, 30, 5, 30);
		this.getContentPane().add(scrollBox, c);
		/* -------------------------------------------------------- */
		c.gridx = 0; c.gridy = 2; c.gridwidth = 1; c.gridheight = 1;
		c.weightx = 0; c.weighty = 0;
		c.insets = new Insets(5, 30, 30, 30);
		this.getContentPane().add(buttonPanel, c);
		/* -------------------------------------------------------- */
		this.cancelButton.addActionListener(this);
		this.okButton.addActionListener(this);
	}

	/**
	 * The order of checks matters. Cancel and OK close the dialog, and any other source only
	 * enables OK and, for a check box, updates its row.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		if (this.cancelButton.equals(e.getSource()))
		{
			this.setVisible(false);
			this.dispose();
			return;
		}
		if (this.okButton.equals(e.getSource()))
		{
			/* -------------------------------------------------------- */
			// on applique les changements
			this.planning.lockedFlag  = true;
			this.planning.enabledFlag = false;
			// A checked row is packed as ((day index + 1) << 8) | (month index + 1). For example,
			// indexes 11 and 4 give (12 << 8) | 5 = 3077. An unchecked row writes 0, which
			// loadUsers reads back as unchecked.
			for (int i = 0; i < 15; i++)
				if (this.enabledChecks[i].isSelected())
					this.planning.dayClosed[i]
						= ((this.dayCombos[i].getSelectedIndex() + 1) << 8)
							| (this.monthCombos[i].getSelectedIndex() + 1);
				else
					this.planning.dayClosed[i] = 0;
			/* -------------------------------------------------------- */
			this.setVisible(false);
			this.dispose();
			return;
		}
		// Reached for every check box and list event, so even a list change that ends on the same
		// value enables OK.
		this.okButton.setEnabled(true);
		for (int i = 0; i < 15; i++)
			if (this.enabledChecks[i].equals(e.getSource()))
			{
				this.dayCombos[i].setEnabled(this.enabledChecks[i].isSelected());
				this.monthCombos[i].setEnabled(this.enabledChecks[i].isSelected());
				// Each event has one source, so the search stops at the matching row.
				break;
			}
	}
}
