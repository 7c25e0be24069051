/*
 * Edits a gate box's planning in preparation, fetched with getPlanning(false), through a
 * DoorkeeperPlanningPanel. OK saves it, by insert when planningNumber is -1 and by update
 * otherwise. The menu opens the import and template dialogs on the same Planning object. Convert
 * makes this planning the current one: it bumps versionGab on the box and its clones, deletes the
 * old current planning's activities, marks this one current, saves it and offers a serial export.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class NextPeriodPlanningDialog
	extends
		UserDialogBase
{
	private final GateBox   sourcePeriod;
	private       JButton   okButton;
	private       JButton   convertButton;
	private       JButton   cancelButton;
	private       JMenuItem templateMenuItem, importMenuItem;
	private       DoorkeeperPlanningPanel planningView;
	private       Planning  planning;


	public NextPeriodPlanningDialog(final User      owner,
	                                final JFrame    parent,
	                                final GateBox   forGate)
	{
		// The constructor body uses planningView and the buttons, so buildUi must have created
		// them before this point.
		super(owner, "Planning de la période suivante", parent);

		enableHelp("PlanningBox");

		this.sourcePeriod = forGate;

		// chargement du planning et mise à jour
		try { this.planning = this.sourcePeriod.getPlanning(false); }
		catch (final Exception e)
		{
			AppLogger.instance.severe("Impossible de récupérer le planning en préparation !");
			JOptionPane.showMessageDialog(parent, "Impossible de récupérer le planning en préparation !",
				"Erreur", JOptionPane.ERROR_MESSAGE);
			this.okButton.setEnabled(false);
			this.convertButton.setEnabled(false);
		}
		// A failed load is reported and disables saving and converting. Failure and a null result
		// both start an empty planning tied to this box's number.
		if (this.planning == null)
		{
			// An unsaved planning; the OK and convert paths rely on planningNumber of -1 to insert
			// it.
			this.planning = new Planning();
			this.planning.boxId = this.sourcePeriod.boxNumber;
		}

		this.planningView.setPortier(this.planning);
	}

	/**
	 * No list is loaded here; all of the dialog's data comes from the constructor.
	 */
	@Override
	protected final void loadUsers() {}

	@Override
	protected final void buildUi()
	{
		this.setLayout(new GridBagLayout());
		final GridBagConstraints c;
		(c = new GridBagConstraints()).fill = GridBagConstraints.BOTH;

		final JPanel buttonPanel;
		(buttonPanel = new JPanel(new GridBagLayout())).setOpaque(false);

		// boutons du bas
		c.gridx = 0; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
		buttonPanel.add(this.okButton = DataBlock.createButton("OK", Color.GREEN), c);
		c.gridx = 1; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
		buttonPanel.add(this.convertButton = DataBlock.createButton("Convertir en planning en cours",
			Color.BLUE), c);
		c.gridx = 2; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
		buttonPanel.add(this.cancelButton = DataBlock.createButton("Annuler", Color.GRAY), c);

		// vue détaillée
		c.gridx = 0; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
		// Extra height is split 5 to 1 between the planning view and the button row. For example,
		// 600 spare pixels give about 500 and 100.
		c.weightx = 1; c.weighty = 5;
		c.insets = new Insets(30, 30, 5, 30);
		this.add(this.planningView = new DoorkeeperPlanningPanel(), c);

		c.gridx = 0; c.gridy = 1; c.gridwidth = 1; c.gridheight = 1;
		c.weightx = 1; c.weighty = 1;
		c.insets = new Insets(5, 30, 30, 30);
		this.add(buttonPanel, c);

		// menu des paramètres avancés
		final JMenuBar menuBar = new JMenuBar();
		final JMenu menu = new JMenu("Paramètres avancés");
		menuBar.add(menu);
		menu.add(this.templateMenuItem = new JMenuItem("Gabarit"));
		menu.add(this.importMenuItem = new JMenuItem("Importer un planning"));
		this.setJMenuBar(menuBar);

		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		this.importMenuItem.addActionListener(this);
		this.templateMenuItem.addActionListener(this);
		this.convertButton.addActionListener(this);
	}

	/**
	 * Sources are tested in order: cancel, OK, import, template, then convert. Convert acts only
	 * after a Yes answer, so No does nothing.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		if (this.cancelButton.equals(e.getSource()))
		{
			setVisible(false);
			this.dispose();
			return;
		}
		if (this.okButton.equals(e.getSource()))
		{
			try
			{
				// If saving fails, the error is shown and the dialog stays open for another try.
				if (this.planning.planningNumber == -1) this.planning.insert();
				else this.planning.update();
				setVisible(false);
				this.dispose();
			}
			catch (final Exception ex)
			{
				AppLogger.instance.severe("Impossible de sauvegarder le planning !");
				JOptionPane.showMessageDialog(this, "Impossible de sauvegarder le planning !",
					"Erreur", JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if (this.importMenuItem.equals(e.getSource()))
		{
			new ScheduleImportDialog(this.user, this.planning, this).setVisible(true);
			// The view is shown the same planning object again right after the import dialog's
			// setVisible returns.
			this.planningView.setPortier(this.planning);
			return;
		}
		if (this.templateMenuItem.equals(e.getSource()))
		{
			new ScheduleDialog(this.user, this.planning, this).setVisible(true);
			return;
		}
		if (this.convertButton.equals(e.getSource())
			&& (JOptionPane.showConfirmDialog(this,
				"Attention!\nCeci va remplacer le planning en cours.\nVoulez-vous continuer ?",
				"Conversion",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION))
		{
			try
			{
				final Planning pln;
				/* -------------------------------------------------------- */
				pln = this.sourcePeriod.getPlanning(true);
				/* -------------------------------------------------------- */
				final int[] gateIds;
				// The source box is saved with its new version first. Each clone then receives the
				// same number, so every box shares one version.
				this.sourcePeriod.versionGab++;
				this.sourcePeriod.update();
				gateIds = this.sourcePeriod.getCloneIds();
				for (int i = 0; i < gateIds.length; i++)
				{
					final GateBox clonePortier;
					// The cached door, which the other screens and the export read.
					clonePortier = GateBox.getBox(GateBox.getBoxBySerial(gateIds[i]).boxNumber);
					clonePortier.versionGab = this.sourcePeriod.versionGab;
					clonePortier.update();
				}
				/* -------------------------------------------------------- */
				if (pln != null)
				{
					Planning.deleteInvalid(this.sourcePeriod);
					pln.deleteActivities();
				}
				/* -------------------------------------------------------- */
				this.planning.setCurrent();
				// Saved after setCurrent, so the stored planning carries the change.
				if (this.planning.planningNumber == -1) this.planning.insert();
				else this.planning.update();
				/* -------------------------------------------------------- */
				if (JOptionPane.showConfirmDialog(this,
					"Le planning a été converti en planning en cours.\nVous devez synchroniser ce planning "
						+ "avec le portier pour que les codes fonctionnent !\n\nVoulez-vous réaliser l'export "
						+ "maintenant ?",
					"Convertion effectuée",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					// An export failure is reported, but the conversion is already saved and the
					// dialog still closes.
					try   { SerialTransport.exportPlanning(this.planning); }
					catch (final Exception exc)
					{
						AppLogger.instance.severe("Impossible d'exporter le planning !");
						JOptionPane.showMessageDialog(this, "Erreur lors de l'export !",
							"Erreur", JOptionPane.ERROR_MESSAGE);
					}
				}
				/* -------------------------------------------------------- */
				this.setVisible(false);
				this.dispose();
			}
			catch (final Exception exc)
			{
				// Steps that ran before the failure are not undone here, and the dialog stays
				// open.
				exc.printStackTrace();
				AppLogger.instance.severe("Impossible de convertir ce \"planning en préparation\" "
					+ "en planning en cours !");
				JOptionPane.showMessageDialog(this, "Impossible de convertir le planning !",
					"Erreur", JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
	}
}
