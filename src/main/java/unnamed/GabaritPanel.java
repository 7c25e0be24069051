/*
 * Lays out a planning editor for one door controller on a GridBagLayout: an hour ruler above, a
 * day column on the left, the slot canvas in the middle, a cross of zoom and print buttons at the
 * far left, and scrollbars below and to the right. The panel itself is registered as the listener
 * for every button and both scrollbars. setPortier puts a new Planning into the canvas and
 * rebuilds its drawn slots from it, and getPlanningTitle derives the title from the same
 * planning's box.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MediaTracker;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/****************************************************
 * Classe représentant le gabarit d'un portier      *
 ***************************************************/
public final class GabaritPanel extends DoorkeeperPlanningPanel
{
	/**
	 * Constructeur par défaut
	 */
	public GabaritPanel()
	{
		//Constructeur de la classe mère
		super((byte) 0);
		//Nouveau layout
		setLayout(new GridBagLayout());
		//Essaie de réglage du titre (aucun planning n'est encore associé)
		try { setBorder(BorderFactory.createTitledBorder("Gabarit du portier " + GateBox.getBox(((Planning) null).boxId).boxName)); }
		catch(Exception e) { }
		//Pas de couleur
		setOpaque(false);
		//Taille préférée du panneau
		this.setPreferredSize(new Dimension(750, 400));
		
		//Contraintes par défaut
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// One constraints object is reused for every add, which works because GridBagLayout copies
		// the constraints at each add; fill BOTH is never reset, so it applies to every child.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		
		//Header
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		// Columns 5 to 15 are shared by the ruler, the canvas and the horizontal scrollbar, which
		// keeps the three horizontally aligned.
		gridBagConstraints.gridwidth = 11;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		add(horizontalRuler = new HourRuler(), gridBagConstraints);
		
		//DaySidePanel
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		// Rows 1 to 7 are shared with the canvas and the vertical scrollbar, so day labels line up
		// with the canvas rows.
		gridBagConstraints.gridheight = 7;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 1.0;
		add(verticalRuler = new DaySidePanel(), gridBagConstraints);
		
		//PlanningPanel
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 11;
		gridBagConstraints.gridheight = 7;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(planningCanvas = new PlanningPanel(), gridBagConstraints);
		
		//Chargement des images
		try
		{
			// Tracker IDs 0 to 4 keep the five images apart, and waitForAll blocks until they are
			// loaded; a failure is only logged, and the buttons are still built.
			MediaTracker mediaTracker = new MediaTracker(this);
			mediaTracker.addImage(zoomInHorizontalIcon, 0);
			mediaTracker.addImage(zoomOutHorizontalIcon, 1);
			mediaTracker.addImage(zoomInVerticalIcon, 2);
			mediaTracker.addImage(zoomOutVerticalIcon, 3);
			mediaTracker.addImage(printerIcon, 4);
			mediaTracker.waitForAll();
		}
		catch(Exception ex) { AppLogger.instance.severe("Impossible de récupérer les images zoom et imprimante !"); }
		//ZoomButtonPanel
		controlPanel = new JPanel(new GridBagLayout());
		controlPanel.setOpaque(false);
		//Bouton zoom in vertical
		gridBagConstraints.gridx = 1;
		// Inside the control panel the buttons form a cross: zoom in vertical at the top (1,0),
		// zoom out horizontal at the left (0,1), print in the centre (1,1), zoom in horizontal at
		// the right (2,1) and zoom out vertical at the bottom (1,2).
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.weightx = 0.0;
		// These zero weights are never changed again, so the buttons, the control panel and both
		// scrollbars take no extra space when the panel grows.
		gridBagConstraints.weighty = 0.0;
		controlPanel.add(zoomInVerticalButton = new JButton(new ImageIcon(zoomInVerticalIcon)), gridBagConstraints);
		//Bouton zoom out horizontal
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		controlPanel.add(zoomOutHorizontalButton = new JButton(new ImageIcon(zoomOutHorizontalIcon)), gridBagConstraints);
		//Bouton d'impression
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		controlPanel.add(printButton = new JButton(new ImageIcon(printerIcon)), gridBagConstraints);
		//Bouton zoom in horizontal
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		controlPanel.add(zoomInHorizontalButton = new JButton(new ImageIcon(zoomInHorizontalIcon)), gridBagConstraints);
		//Bouton zoom out vertical
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		controlPanel.add(zoomOutVerticalButton = new JButton(new ImageIcon(zoomOutVerticalIcon)), gridBagConstraints);
		//Ajout
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		// A height of 9 covers rows 0 to 8, so the control column spans the header, canvas and
		// scrollbar rows.
		gridBagConstraints.gridheight = 9;
		// The 5-pixel insets are not reset, so both scrollbars added after this also get this
		// margin.
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		add(controlPanel, gridBagConstraints);
		//Tailles des boutons de zoom
		Dimension dimension = new Dimension(40, 40);
		// The same 40 by 40 preferred size is shared by all five buttons; it is set after the
		// adds, which is fine because the layout reads it when laying out.
		zoomOutHorizontalButton.setPreferredSize(dimension);
		zoomInHorizontalButton.setPreferredSize(dimension);
		zoomOutVerticalButton.setPreferredSize(dimension);
		zoomInVerticalButton.setPreferredSize(dimension);
		printButton.setPreferredSize(dimension);
		
		//Scrollbars
		//ScrollBar horizontale
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 11;
		gridBagConstraints.gridheight = 1;
		add(horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL), gridBagConstraints);
		//ScrollBar verticale
		gridBagConstraints.gridx = 16;
		// Column 16 sits just right of the canvas columns 5 to 15.
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 7;
		add(verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL), gridBagConstraints);
		
		//Listeners
		zoomOutHorizontalButton.addActionListener(this);
		zoomInHorizontalButton.addActionListener(this);
		zoomOutVerticalButton.addActionListener(this);
		zoomInVerticalButton.addActionListener(this);
		printButton.addActionListener(this);
		horizontalScrollBar.addAdjustmentListener(this);
		verticalScrollBar.addAdjustmentListener(this);
		
		//ToolTips
		zoomInHorizontalButton.setToolTipText("Zoom avant horizontal");
		zoomOutHorizontalButton.setToolTipText("Zoom arrière horizontal");
		zoomInVerticalButton.setToolTipText("Zoom avant vertical");
		zoomOutVerticalButton.setToolTipText("Zoom arrière vertical");
		printButton.setToolTipText("Impression du planning");
	}
	
	/**
	 * Changement de portier
	 * @param planningData portier à afficher
	 */
	@Override
	public final void setPortier(Planning planningData)
	{
		// The planning must be assigned before its slots are rebuilt, so the drawn blocks come
		// from the same data; buildSlots also adds an empty tag-0 activity to planningData if it
		// has none.
		planningCanvas.planning = planningData;
		planningCanvas.slots = PlanningPanel.buildSlots(planningData);
		// If the box lookup fails, the exception is dropped and the previous border stays.
		try { setBorder(BorderFactory.createTitledBorder("Gabarit du portier " + GateBox.getBox(planningData.boxId).boxName)); }
		catch(Exception e) { }
	}
	
	/**
	 * Récuperation le titre du planning
	 * @return le nom du planning (sous la forme "Gabarit du portier <nom du boitier>")
	 */
	@Override
	protected final String getPlanningTitle()
	{
		// Any failure, such as no planning or an unknown box, gives the "<inconnu>" fallback
		// title.
		try { return "Gabarit du portier " + GateBox.getBox(planningCanvas.planning.boxId).boxName; }
		catch(Exception e) { return "Gabarit du portier <inconnu>"; }
	}
}
