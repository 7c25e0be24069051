/*
 * Shows a doorkeeper's schedule as a canvas with an hour ruler above it, a day ruler to its left,
 * and scroll bars and a zoom, print and bevel control cluster around them. Button and scroll
 * events are copied into the matching ruler and canvas fields so the three views stay aligned, and
 * the whole panel is then repainted. Printing renders one landscape page: a centred title, then
 * the two rulers and the canvas tiled as on screen, scaled to fit below the title. setPortier
 * attaches a planning and rebuilds the canvas slots.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class DoorkeeperPlanningPanel extends JPanel implements ActionListener,
		AdjustmentListener, Pageable, Printable {

	/**
	 * Its zoom and scrollOffset are kept equal to the canvas's zoomX and scrollX.
	 */
	protected HourRuler horizontalRuler;

	/**
	 * Its zoom and scrollPercent are kept equal to the canvas's zoomY and scrollY.
	 */
	protected DaySidePanel verticalRuler;

	protected SchedulePanel planningCanvas;

	protected JPanel controlPanel;

	protected JButton zoomInHorizontalButton, zoomOutHorizontalButton,
			zoomInVerticalButton, zoomOutVerticalButton, printButton;

	private JCheckBox effect3DCheckBox;

	protected JScrollBar verticalScrollBar, horizontalScrollBar;

	/**
	 * Shared by all instances and loaded once; each stays null if its resource is not found.
	 */
	protected static Image zoomInHorizontalIcon, zoomOutHorizontalIcon,
			zoomInVerticalIcon, zoomOutVerticalIcon, printerIcon;

	static {
		// Each image is looked up through the thread's context class loader, and Toolkit.getImage
		// only starts loading it; the constructor waits for the pixels with a MediaTracker.
		URL url;
		if ((url = Thread.currentThread().getContextClassLoader().getResource(
				"Icones/zoomhp.gif")) != null)
			zoomInHorizontalIcon = Toolkit.getDefaultToolkit().getImage(url);
		if ((url = Thread.currentThread().getContextClassLoader().getResource(
				"Icones/zoomhm.gif")) != null)
			zoomOutHorizontalIcon = Toolkit.getDefaultToolkit().getImage(url);
		if ((url = Thread.currentThread().getContextClassLoader().getResource(
				"Icones/zoomvp.gif")) != null)
			zoomInVerticalIcon = Toolkit.getDefaultToolkit().getImage(url);
		if ((url = Thread.currentThread().getContextClassLoader().getResource(
				"Icones/zoomvm.gif")) != null)
			zoomOutVerticalIcon = Toolkit.getDefaultToolkit().getImage(url);
		if ((url = Thread.currentThread().getContextClassLoader().getResource(
				"Icones/printer.gif")) != null)
			printerIcon = Toolkit.getDefaultToolkit().getImage(url);

	}

	/**
	 * Builds no child components, so every component field stays null on an instance made this
	 * way.
	 */
	protected DoorkeeperPlanningPanel(byte instantiationHack) {

	}

	public DoorkeeperPlanningPanel() {
		super();
		setLayout(new GridBagLayout());
		// Any exception from the box lookup is swallowed and the panel keeps no titled border.
		try {
			setBorder(BorderFactory.createTitledBorder("Planning du portier "
					+ GateBox.getBox(((Planning) null).boxId).boxName));
		} catch (Exception err) {
		}
		setOpaque(false);

		setPreferredSize(new Dimension(750, 400));
		// This one constraints object is reused for every add, so values set earlier carry over;
		// for example, the insets set for the check box also apply to the control panel and both
		// scroll bars.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;

		// Grid plan: controls in column 0, day ruler in columns 2 to 4, hour ruler and canvas in
		// columns 5 to 15, vertical scroll bar in column 16; rows 1 to 7 hold the body, and row 8
		// holds the horizontal scroll bar.
		gbc.gridx = 5;
		gbc.gridy = 0;
		gbc.gridwidth = 11;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		horizontalRuler = new HourRuler();
		add(horizontalRuler, gbc);

		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.gridheight = 7;
		gbc.weightx = 0;
		gbc.weighty = 1;
		verticalRuler = new DaySidePanel();
		add(verticalRuler, gbc);

		gbc.gridx = 5;
		gbc.gridy = 1;
		gbc.gridwidth = 11;
		gbc.gridheight = 7;
		gbc.weightx = 1;
		gbc.weighty = 1;
		planningCanvas = new SchedulePanel();
		add(planningCanvas, gbc);

		try {
			// Waits so the ImageIcons below get fully loaded images; any failure is only logged
			// and the buttons are still built.
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(zoomInHorizontalIcon, 0);
			mt.addImage(zoomOutHorizontalIcon, 1);
			mt.addImage(zoomInVerticalIcon, 2);
			mt.addImage(zoomOutVerticalIcon, 3);
			mt.addImage(printerIcon, 4);
			mt.waitForAll();
		} catch (Exception err) {
			AppLogger.instance
					.warning("Impossible de récupérer les images de zoom et d'imprimante !");
		}
		controlPanel = new JPanel(new GridBagLayout());
		controlPanel.setOpaque(false);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		// The five buttons form a cross: vertical zoom-in on top, horizontal zoom-out left, print
		// in the centre, horizontal zoom-in right, vertical zoom-out below, with the check box
		// spanning the row underneath.
		controlPanel.add(zoomInVerticalButton = new JButton(new ImageIcon(
				zoomInVerticalIcon)), gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		controlPanel.add(zoomOutHorizontalButton = new JButton(new ImageIcon(
				zoomOutHorizontalIcon)), gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		controlPanel.add(printButton = new JButton(new ImageIcon(printerIcon)),
				gbc);
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		controlPanel.add(zoomInHorizontalButton = new JButton(new ImageIcon(
				zoomInHorizontalIcon)), gbc);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		controlPanel.add(zoomOutVerticalButton = new JButton(new ImageIcon(
				zoomOutVerticalIcon)), gbc);
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		controlPanel.add(effect3DCheckBox = new JCheckBox("Effet 3D", true),
				gbc);
		effect3DCheckBox.setOpaque(false);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		// Spans rows 0 to 8 so the cluster sits beside the full height of rulers, canvas and
		// scroll bar.
		gbc.gridheight = 7 + 2;
		add(controlPanel, gbc);

		Dimension dim = new Dimension(40, 40);
		zoomOutHorizontalButton.setPreferredSize(dim);
		zoomInHorizontalButton.setPreferredSize(dim);
		zoomOutVerticalButton.setPreferredSize(dim);
		zoomInVerticalButton.setPreferredSize(dim);
		printButton.setPreferredSize(dim);

		gbc.gridx = 5;
		gbc.gridy = 8;
		gbc.gridwidth = 11;
		gbc.gridheight = 1;
		add(horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL), gbc);
		gbc.gridx = 16;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 7;
		add(verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL), gbc);

		zoomOutHorizontalButton.addActionListener(this);
		zoomInHorizontalButton.addActionListener(this);
		zoomOutVerticalButton.addActionListener(this);
		zoomInVerticalButton.addActionListener(this);
		printButton.addActionListener(this);
		effect3DCheckBox.addActionListener(this);
		horizontalScrollBar.addAdjustmentListener(this);
		verticalScrollBar.addAdjustmentListener(this);

		zoomInHorizontalButton.setToolTipText("Zoom avant horizontal");
		zoomOutHorizontalButton.setToolTipText("Zoom arrière horizontal");
		zoomInVerticalButton.setToolTipText("Zoom avant vertical");
		zoomOutVerticalButton.setToolTipText("Zoom arrière vertical");
		printButton.setToolTipText("Impression du planning");
	}

	public final void actionPerformed(ActionEvent evt) {
		// Each chained assignment scales the ruler's zoom and copies the result to the canvas,
		// keeping both equal; zoom 1.0 becomes 1.1 on zoom-in, and zoom-out divides by the same
		// 1.1.
		if (zoomInHorizontalButton.equals(evt.getSource()))
			planningCanvas.zoomX = horizontalRuler.zoom *= 1.1;
		else if (zoomOutHorizontalButton.equals(evt.getSource()))
			planningCanvas.zoomX = horizontalRuler.zoom /= 1.1;
		else if (zoomInVerticalButton.equals(evt.getSource()))
			planningCanvas.zoomY = verticalRuler.zoom *= 1.1;
		else if (zoomOutVerticalButton.equals(evt.getSource()))
			planningCanvas.zoomY = verticalRuler.zoom /= 1.1;
		else if (printButton.equals(evt.getSource())) {
			DoorkeeperPlanningPanel component = this;
			final String queryDialogTitle = "Erreur lors de l'impression";
			PrinterJob job;
			// A job with no print service means no printer is available, so an error dialog is
			// shown instead.
			if ((job = PrinterJob.getPrinterJob()).getPrintService() == null)
				JOptionPane
						.showMessageDialog(component,
								"Pas d'imprimante installée sur le système !",
								queryDialogTitle, JOptionPane.ERROR_MESSAGE);
			else {
				job.setPrintable(component, job.defaultPage());
				// The Pageable takes over paging, so the single landscape page format below is
				// used.
				job.setPageable(component);
				if (job.printDialog()) {
					try {
						HashPrintRequestAttributeSet prrs = new HashPrintRequestAttributeSet(
								new PrinterResolution(72, 72, PrinterResolution.DPI));
						prrs.add(MediaSizeName.ISO_A4);
						job.print();
					} catch (Exception err) {
						JOptionPane.showMessageDialog(component,
								"Impression impossible : " + err.getMessage(),
								queryDialogTitle, JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		} else if (effect3DCheckBox.equals(evt.getSource())) {
			// Toggles the bevelled drawing of schedule entries.
			planningCanvas.showBevel = effect3DCheckBox.isSelected();
			planningCanvas.repaint();
		}

		// Runs after every branch so rulers and canvas redraw together.
		repaint();
	}

	public final void adjustmentValueChanged(AdjustmentEvent evt) {
		if (verticalScrollBar.equals(evt.getSource())) {
			// The scroll value goes unchanged to both the ruler and the canvas, so they scroll in
			// step.
			verticalRuler.scrollPercent = planningCanvas.scrollY = verticalScrollBar
					.getValue();
			repaint();
		} else if (horizontalScrollBar.equals(evt.getSource())) {
			horizontalRuler.scrollOffset = planningCanvas.scrollX = horizontalScrollBar
					.getValue();
			repaint();
		}
	}

	public final int getNumberOfPages() {
		return 1;
	}

	public final PageFormat getPageFormat(int pageIndex) {
		Paper printPaper = new Paper();

		// Sizes are in 1/72-inch units as Paper takes them, and the imageable area starts at the
		// same inset from the left and top.
		printPaper.setSize(595.275590551181D, 841.8897637795276D);
		printPaper.setImageableArea(28.346456692913385D, 28.346456692913385D,
				538.5826771653543D, 733.235294117647D);
		PageFormat printPageFormat = new PageFormat();
		printPageFormat.setOrientation(PageFormat.LANDSCAPE);
		printPageFormat.setPaper(printPaper);
		return printPageFormat;
	}

	public final Printable getPrintable(int pageIndex) {
		return this;
	}

	protected String getPlanningTitle() {
		try {
			// Any exception, for example while no planning is attached, yields the "<inconnu>"
			// title instead.
			return "Planning des activités du portier "
					+ GateBox.getBox((planningCanvas.planning.boxId)).boxName;
		} catch (Exception e) {
			return "Planning des activités du portier <inconnu>";
		}
	}

	public final int print(Graphics g, PageFormat pf, int pageIndex) {
		// Only page 0 exists, matching getNumberOfPages.
		if (pageIndex != 0)
			return Printable.NO_SUCH_PAGE;

		double x = pf.getImageableX(), y = pf.getImageableY(), w = pf
				.getImageableWidth(), h = pf.getImageableHeight();
		Font titleFont = g.getFont();
		String title = getPlanningTitle();
		Rectangle2D bounds = titleFont.getStringBounds(title,
				new FontRenderContext(new AffineTransform(), true, true));

		// Centres the title horizontally; its baseline sits one text height below the top of the
		// imageable area.
		g.drawString(title,
				(int) x + (int) (w - bounds.getWidth()) / 2,
				(int) y + (int) (bounds.getHeight()));

		// The components are drawn below the title line
		y += (int) (bounds.getHeight()) + 10;
		// The scales fit the ruler-plus-canvas block into what remains below the title; e.g. width
		// 700 with a 100 wide day ruler and 599 wide canvas gives sx = 700 / 700 = 1.0.
		double sx = w / (verticalRuler.getWidth() + planningCanvas.getWidth() + 1);
		// Remaining height: with h 500, imageable top 28 and y moved to 58, this leaves 470 before
		// dividing by the block height.
		double sy = h - y + pf.getImageableY();
		sy /= horizontalRuler.getHeight() + planningCanvas.getHeight() + 1;
		AffineTransform originalMatrix = ((Graphics2D) g).getTransform();
		g.translate((int) x, (int) y);

		((Graphics2D) g).transform(AffineTransform.getScaleInstance(sx, sy));

		// Tiles as on screen: the day ruler one ruler height down, the hour ruler to its right at
		// the top, then the canvas under the hour ruler.
		g.translate(0, horizontalRuler.getHeight());
		verticalRuler.printAll(g);
		g.translate(verticalRuler.getWidth(), -horizontalRuler.getHeight());
		horizontalRuler.printAll(g);
		g.translate(0, horizontalRuler.getHeight());
		planningCanvas.printAll(g);

		((Graphics2D) g).setTransform(originalMatrix);
		// Drawn after the original transform is restored, so the frame uses unscaled page units
		// and runs from below the title to the bottom of the imageable area.
		g
				.drawRect((int) x, (int) y, (int) w, (int) (pf
						.getImageableHeight()
						- y + pf.getImageableY()));

		return Printable.PAGE_EXISTS;
	}

	public void setPortier(Planning planning) {
		planningCanvas.planning = planning;
		// Slots are rebuilt from the new planning so the canvas does not keep entries of the
		// previous one.
		planningCanvas.slots = SchedulePanel.buildSlots(planning);
		// If the box lookup fails, the previous border is kept.
		try {
			setBorder(BorderFactory.createTitledBorder("Planning du portier "
					+ GateBox.getBox(planning.boxId).boxName));
		} catch (Exception ex) {
		}
	}
}
