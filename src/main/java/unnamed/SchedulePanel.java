package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

  /**
   * <p>Description : Panneau d'affichage dans l'éditeur graphique des plannings</p>
   */
class SchedulePanel
  extends JPanel
  implements ActionListener {
  /**
   * Zoom en X (facteur d'agrandissement)
   */
  double zoomX = 1.0;
  /**
   * Zoom en Y (facteur d'agrandissement)
   */
  double zoomY = 1.0;
  /**
   * Position X de la vue (pourcentage de déplacement)
   */
  int scrollX = 0;
  /**
   * Position Y de la vue (pourcentage de déplacement)
   */
  int scrollY = 0;

  /**
   * Type de rendu : ligne continue
   */
  private static final Stroke solidStroke = new BasicStroke();
  /**
   * Type de rendu : ligne hachurée
   */
  private static final Stroke dashedStroke = new BasicStroke(1.0f,
      BasicStroke.CAP_ROUND,
      BasicStroke.JOIN_ROUND, 1.0f,
      new float[] {2.0f, 3.0f},
      0.0f);
  /**
   * Type de rendu : ligne pointillée
   */
  private static final Stroke dottedStroke = new BasicStroke(1.0f,
      BasicStroke.CAP_ROUND,
      BasicStroke.JOIN_ROUND, 1.0f,
      new float[] {2.0f, 10.0f},
      0.0f);

  /**
   * Planning de temps associé
   */
  Planning planning;
  /**
   * Liste des créneaux à afficher (créneaux associés à des activités)
   */
  Vector slots = new Vector();
  /**
   * Créneau actuellement sélectionné
   */
  protected PlacedSlot selectedSlot;
  /**
   * Position à laquelle le menu contextuel a été affiché
   */
  protected Point popupPoint;
  /**
   * Menu contextuel permettant l'ajout et la suppresion de créneaux et d'activités
   */
  protected JPopupMenu popupMenu;
  /**
   * Element du menu contextuel permettant d'ajouter un créneau
   */
  protected JMenuItem addSlotItem;
  /**
   * Element du menu contextuel permettant de modifier un créneau
   */
  protected JMenuItem editSlotItem;
  /**
   * Element du menu contextuel permettant de supprimer un créneau
   */
  protected JMenuItem deleteSlotItem;
  /**
   * Element du menu contextuel permettant d'ajouter une activité
   */
  private JMenuItem addActivityItem;
  /**
   * Element du menu contextuel permettant de modifier une activité
   */
  protected JMenuItem editActivityItem;
  /**
   * Element du menu contextuel permettant de supprimer une activité
   */
  protected JMenuItem deleteActivityItem;
  /**
   * Indique si les créneaux doivent être affichés avec un effet de relief
   */
  boolean showBevel = true;

  /**
   * Constructeur sans initialisation du planning ni du menu contextuel
   */
  protected SchedulePanel(byte b) {}

  public SchedulePanel() {
    this.planning = new Planning();
    setBackground(Color.WHITE);
    slots = buildSlots(planning);
    //Define popup menu (when user right-clics on panel)
    this.popupMenu = new JPopupMenu();
    this.popupMenu.add(this.addSlotItem = new JMenuItem("Ajouter un créneau"));
    this.popupMenu.add(this.editSlotItem = new JMenuItem("Modifier ce créneau"));
    this.popupMenu.add(this.deleteSlotItem =
                       new JMenuItem("Supprimer ce créneau"));
    this.popupMenu.add(this.addActivityItem =
                       new JMenuItem("Ajouter une activité"));
    this.popupMenu.add(this.editActivityItem =
                       new JMenuItem("Modifier cette activité"));
    this.popupMenu.add(this.deleteActivityItem =
                       new JMenuItem("Supprimer cette activité"));
    //Add listener to items
    this.addSlotItem.addActionListener(this);
    this.editSlotItem.addActionListener(this);
    this.deleteSlotItem.addActionListener(this);
    this.addActivityItem.addActionListener(this);
    this.editActivityItem.addActionListener(this);
    this.deleteActivityItem.addActionListener(this);
    //Add listener to myself
    addMouseListener(new SchedulePanelMouseListener(this));
    //Disabled items related to maximum capacity reached
    boolean canAdd = (this.planning.countItems() < 128);
    this.addActivityItem.setEnabled(canAdd);
    this.addSlotItem.setEnabled(canAdd);
  }

  @Override
public void actionPerformed(ActionEvent evt) {
    if (this.addSlotItem.equals(evt.getSource())) {
      // Rounds down to a multiple of 15 minutes. For example, 2967 becomes 2955, which is day 2,
      // hour 1, minute 15.
      int minute = minuteAt(this.popupPoint) / 15 * 15;
      CreneauDialog dialog = new CreneauDialog(null, null, planning);
      dialog.startDayBox.setSelectedIndex(minute / 1440);
      dialog.startHourBox.setSelectedIndex( (minute % 1440) / 60);
      dialog.startMinuteBox.setSelectedIndex( (minute % 1440) % 60);
      // The default end is one hour later, wrapping at 10080 minutes (7 × 1440). A start in the
      // last hour of day 6 therefore ends on day 0.
      minute = (minute + 60) % 10080;
      dialog.endDayBox.setSelectedIndex(minute / 1440);
      dialog.endHourBox.setSelectedIndex( (minute % 1440) / 60);
      dialog.endMinuteBox.setSelectedIndex( (minute % 1440) % 60);
      dialog.setVisible(true);
      // Checked after the dialog is shown, to report that the 128-item limit has been reached.
      if (this.planning.countItems() == 128) {
        JOptionPane.showMessageDialog(this, "La complexité maximale du planning a été atteinte.\nIl est impossible d'ajouter d'autres créneaux", "Planning trop complexe !", JOptionPane.INFORMATION_MESSAGE);
      }
    }
    else if (this.editSlotItem.equals(evt.getSource())) {
      new CreneauDialog(this.selectedSlot.slot, null, this.planning).setVisible(true);
    }
    else if (this.deleteSlotItem.equals(evt.getSource())) {
      if (JOptionPane.showConfirmDialog(this, "Voulez-vous réellement supprimer ce créneau ?", "Suppression", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        // A function code is queued only for a current planning and a slot with a non-negative
        // tag. Otherwise the slot is simply removed from its activity.
        if (this.planning.isCurrent() && this.selectedSlot.slot.tagNumber >= 0) {
          this.planning.lockedFlag = true;
          try {
            GateBox gateBox = GateBox.getBox(this.planning.boxId);
            Base64Codec decoder = new Base64Codec(gateBox.key, gateBox.iv);
            //Function code : 7 bits of slot number, written in base 14 on 8 digits
            String bits = "0000000" +
                CodeUtils.toRadix(this.selectedSlot.slot.tagNumber & 127, 2);
            // Padding and then keeping the last 7 characters gives a fixed width whatever the
            // length of the tag's binary form. The same applies to the last 8 base-14 digits
            // below.
            String binary = "01000000000000000000000" +
                bits.substring(bits.length() - 7);
            String code = "00000000" +
                CodeUtils.toRadix(CodeUtils.parseRadix(binary, 2), 14);
            this.planning.pendingActivities.
                add(new String[] {
                decoder.generate('5' + code.substring(code.length() - 8),
                               gateBox.baseNum),
                "Suppression du créneau  valide " + this.selectedSlot.slot +
                " de l'activité " + this.selectedSlot.owner.activityName}
                );
          }
          catch (Exception ex) {
            AppLogger.instance.severe("Impossible de calculer le code fonction !");
            JOptionPane.showMessageDialog(this, "Impossible de calculer le code fonction!\nLe portier devra être synchronisé par infrarouge", "Erreur", JOptionPane.ERROR_MESSAGE);
            // On failure the planning is marked disabled, and the message asks for an infrared
            // synchronisation.
            this.planning.enabledFlag = false;                    
          }
          // The slot is removed from its activity even when computing the code failed.
          this.selectedSlot.owner.slots.remove(this.selectedSlot.slot);
          try {
            this.planning.removeSlot(this.selectedSlot.slot.tagNumber);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                "Impossible de calculer le code fonction!\nLe portier devra être synchronisé par infrarouge",
                "Erreur", JOptionPane.ERROR_MESSAGE);
            this.planning.enabledFlag = false;
          }
        }
        else {
          this.selectedSlot.owner.slots.remove(this.selectedSlot.slot);
        }
      }
    }
    else if (this.addActivityItem.equals(evt.getSource())) {
      ActivityDialog dialog = new ActivityDialog(this.planning);
      dialog.setVisible(true);
    }
    else if (this.editActivityItem.equals(evt.getSource())) {
      ActivityDialog dialog = new ActivityDialog(this.selectedSlot.owner);
      dialog.setVisible(true);
    }
    else if (this.deleteActivityItem.equals(evt.getSource())) {
      if (JOptionPane.showConfirmDialog(this, "Voulez-vous réellement supprimer cette activité ?", "Suppression", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        if (this.planning.isCurrent() && this.selectedSlot.owner.tagId > 0) {
          try {
            // Removes one slot per iteration, each time the owner's highest tag id. owner.slots is
            // emptied only after the loop.
            for (int i = 0; i < this.selectedSlot.owner.slots.size(); i++) {
              this.planning.removeSlot(this.selectedSlot.owner.maxTagId());
            }
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                "Impossible de calculer le code fonction!\nLe portier devra être synchronisé par infrarouge",
                "Erreur", JOptionPane.ERROR_MESSAGE);
            this.planning.enabledFlag = false;
          }
          this.selectedSlot.owner.slots.removeAllElements();
          this.planning.lockedFlag = true;
          try {
            GateBox gateBox = GateBox.getBox(this.planning.boxId);
            Base64Codec decoder = new Base64Codec(gateBox.key, gateBox.iv);
            //Function code : 7 bits of activity number, written in base 14 on 8 digits
            String bits = "0000000" +
                CodeUtils.toRadix(this.selectedSlot.owner.tagId & 127, 2);
            String binary = "00000000000000000000000" +
                bits.substring(bits.length() - 7);
            String code = "00000000" +
                CodeUtils.toRadix(CodeUtils.parseRadix(binary, 2), 14);
            this.planning.pendingActivities.
                add(new String[] {
                decoder.generate('5' + code.substring(code.length() - 8),
                               gateBox.baseNum),
                "Suppression de l'activité " + this.selectedSlot.owner.activityName}
                );
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                "Impossible de calculer le code fonction!\nLe portier devra être synchronisé par infrarouge",
                "Erreur", JOptionPane.ERROR_MESSAGE);
            this.planning.enabledFlag = false;
          }
        }
        else {
          // Only in this branch is the activity itself taken out of planning.activities.
          this.planning.activities.remove(this.selectedSlot.owner);
        }
      }
    }
    //Enabled or disabled items depending on max capacity reached
    boolean canAdd = (this.planning.countItems() < 128);
    this.addActivityItem.setEnabled(canAdd);
    this.addSlotItem.setEnabled(canAdd);
    //Redraw screen
    this.slots = buildSlots(this.planning);
    this.selectedSlot = null;
    repaint();
  }

  /**
   * Fournit la minute de la semaine qui correspond au point spécifié, en
   * prenant en compte les effets de zoom et de déplacement
   *
   * @param point Position pour laquelle tronver une information temporelle
   * @return Nombre de minutes depuis le début de la semaine
   */
  protected final int minuteAt(Point point) {
    //Return 0 if no point specified
    if (point == null) {
      return 0;
    }
    //Compute
    double h = (int) (getHeight() * zoomY);
    double dy = h * scrollY / 100;
    double dh = h / 7.0;
    double w = (int) ( (getWidth() - 10) * zoomX);
    double dx = w / 100 * scrollX - 10;
    // Worked example with a 700 px height, a 1450 px width, zoom 1 and scroll 0: each day row is
    // 100 px, each minute is 1 px, and the 10 px left margin is added back. The point (70, 250)
    // gives day 2 × 1440 + 80 = 2960.
    return (int) ( (point.y + dy) / dh) * 1440 +
      (int) ( (point.x + dx) / (w / 1440));
  }

  /**
   * Trouve parmi les éléments de l'affichage le créneau situé à une position
   * donnée. Si aucun créneau ne contient cette position, retourne null
   *
   * @param point Position du créneau à chercher
   * @return Créneau trouvé ou null sinon
   */
  protected final PlacedSlot slotAt(Point point) {
    //Compute usefull X and Y coord
    double h = (int) (getHeight() * zoomY);
    double dy = h * scrollY / 100;
    double dh = h / 7.0;
    double w = (int) ( (getWidth() - 10) * zoomX);
    double dx = w / 100 * scrollX - 10;
    //Search amongs slots items
    PlacedSlot slot;
    double x, y, width, height;
    for (Enumeration e = slots.elements(); e.hasMoreElements(); ) {
      slot = (PlacedSlot) e.nextElement();
      //Compute slot coordinates with zoom and scroll
      x = w / 1440.0 * slot.x - dx + 1;
      y = dh * slot.y - dy + 1;
      width = w / 1440.0 * slot.width - 1;
      height = dh * slot.height - 1;
      //Test if point is in
      if (point.x > x && point.x < x + width && point.y > y &&
          point.y < y + height) {
        return slot;
      }
    }
    return null;
  }

  /**
   * Transforme un planning abstrait en une liste d'éléments à afficher. Ces
   * éléments correspondent au créneau individuels associés à une activité. Un
   * créneau qui déborde sur le jour suivant est découpé en plusieurs éléments.
   *
   * @param planning Planning à représenter
   * @return Liste des créneaux à afficher sous forme d'objets PlacedSlot
   */
  protected static Vector buildSlots(Planning planning) {
    Vector slots = new Vector();
    SqlActivity activity;
    PlacedSlot[] series;
    //For each activity, add all its slots
    for (Enumeration e = planning.activities.elements(); e.hasMoreElements(); ) {
      activity = (SqlActivity) e.nextElement();
      // Activities with tagId 0 and slots that are not valid produce no block.
      if (activity.tagId != 0) {
        for (Enumeration e2 = activity.slots.
             elements(); e2.hasMoreElements(); ) {
          Slot slot = (Slot) e2.nextElement();
          if (slot.isValid()) {
            //There can be one or multiple element for this slot
            //(if it crosses midnight for instance)
            series = splitSlot(slot, true, activity.activityName,
                               activity.color, activity);
            for (int i = 0; i < series.length; i++) {
              slots.add(series[i]);
            }
          }
        }
      }
    }
    return layoutOverlaps(slots);
  }

  /**
   * Produit un ou plusieurs créneau "vertical" à afficher selon le temps de début
   * et de fin du créneau spécifié. Le créneau est modifié temporairement pendant
   * le découpage puis restauré
   *
   * @param slot Créneau à recouper si nécessaire
   * @param visible Indique si le premier bloc généré doit apparaitre comme un
   * début effectif de séquence. Ce sera toujours le cas lors d'un appel extérieur
   * et ce n'est destiné qu'aux appels récursifs
   * @param label Libellé à associer à chaque bloc produit
   * @param color Couleur à associer à chaque bloc
   * @param owner Activité à laquelle appartient ce créneau
   * @return Séquence de blocs composée du créneau de départ "dé-jointifé"
   */
  protected static final PlacedSlot[] splitSlot(Slot slot,
      boolean visible, String label, Color color, SqlActivity owner) {
    //General case (most frequent) : start and stop on same day
    if (slot.start.day == slot.end.day &&
        (slot.start.minute + 60 * slot.start.hour + 1440 * slot.start.day <
         slot.end.minute + 60 * slot.end.hour + 1440 * slot.start.day ||
         slot.start.minute + 60 * slot.start.hour + 1440 * slot.start.day ==
         slot.end.minute + 60 * slot.end.hour + 1440 * slot.start.day
        )) {
      PlacedSlot me = new PlacedSlot();
      me.slot = slot;
      me.owner = owner;
      me.label = label;
      me.color = color;
      me.x = slot.start.hour * 60 + slot.start.minute;
      me.y = slot.start.day;
      me.width = slot.end.hour * 60 + slot.end.minute - me.x;
      me.height = 1.0;
      me.enabled = true;
      me.visible = visible;
      return new PlacedSlot[] {
          me};
    }
    //Ends on another day or before start : we must split slot into 2 or more
    else { //Split start of slot
      //Create slot until end ot same day (first bloc of series generated)
      PlacedSlot me = new PlacedSlot(), series[];
      me.slot = slot;
      me.owner = owner;
      me.label = label;
      me.color = color;
      me.x = slot.start.hour * 60 + slot.start.minute;
      me.y = slot.start.day;
      me.width = 24 * 60 - me.x;
      me.height = 1.0;
      // enabled false marks a block that does not end the slot, and visible false marks one that
      // does not start it. The bevel relies on both.
      me.enabled = false;
      me.visible = visible;
      //Build rest of slots recursively to next day
      int saveDay = slot.start.day, saveHour = slot.start.hour, saveMinute = slot.
          start.minute;
      // Advances the start to midnight of the next day, wrapping from day 6 to day 0, until the
      // start and end fall on the same day. Example: day 2 10:00 to day 2 09:00 gives day 2
      // 10:00–24:00, full days 3 to 6, 0 and 1, then day 2 00:00–09:00.
      slot.start.day = (slot.start.day + 1) % 7;
      slot.start.hour = slot.start.minute = 0;
      series = splitSlot(slot, false, label, color, owner);
      // The slot is the shared Slot referenced by every block, so its start must be restored
      // after the recursion.
      slot.start.day = saveDay;
      slot.start.hour = saveHour;
      slot.start.minute = saveMinute;
      //Build result : previous following with series
      PlacedSlot[] result = new PlacedSlot[series.length + 1];
      System.arraycopy(series, 0, result, 1, series.length);
      result[0] = me;
      return result;
    }
  }

  /**
   * Définit la hauteur des slots dans chaque ligne de façon à ce qu'ils ne se
   * chevauchent pas. Si deux slots ou plus se chevauchent, la présence d'un
   * nombre trop important de slots réduit insensiblement la visibilité et la
   * hauteur de chacun d'eux
   *
   * @param slots Vector contenant les objets PlacedSlot à redéfinir
   * @return Le Vector reçu, dont les éléments ont été modifiés
   */
  protected static final Vector layoutOverlaps(Vector slots) {
    PlacedSlot slot, s;
    Object[] data = slots.toArray();
    // Only the array copy is sorted; the returned Vector keeps its order, but its elements are
    // modified in place. The sort needs PlacedSlot to be Comparable.
    Arrays.sort(data);
    //lineNo : line number of slot
    //levelNo : number of lines shared by overlapping slots
    //overlayFound : an overlay was found during last loop
    int[] lineNo = new int[data.length];
    int[] levelNo = new int[data.length];
    boolean overlayFound = true;
    //First set lines
    while (overlayFound) {
      overlayFound = false;
      for (int i = data.length - 1; i >= 0; i--) {
        slot = (PlacedSlot) data[i];
        for (int j = i - 1; j >= 0; j--) {
          s = (PlacedSlot) data[j];
          if (lineNo[i] == lineNo[j] && slot.overlaps(s)) {
            lineNo[j]++;
            overlayFound = true;
          }
        }
      }
    }
    //Count overlays
    for (int i = data.length - 1; i >= 0; i--) {
      slot = (PlacedSlot) data[i];
      for (int j = i - 1; j >= 0; j--) {
        s = (PlacedSlot) data[j];
        if (slot.overlaps(s)) {
          levelNo[i] = levelNo[j] = Math.max(lineNo[i], lineNo[j]);
        }
      }
    }
    //Count overlays on overlays (so we can have correct size)
    for (int i = data.length - 1; i >= 0; i--) {
      slot = (PlacedSlot) data[i];
      for (int j = i - 1; j >= 0; j--) {
        s = (PlacedSlot) data[j];
        if (slot.overlaps(s)) {
          levelNo[i] = levelNo[j] = Math.max(levelNo[i], levelNo[j]);
        }
      }
    }
    //Apply changes
    for (int i = data.length - 1; i >= 0; i--) {
      slot = (PlacedSlot) data[i];
      // Example: level 2 gives height 1/3, and the block on line 1 of day 1 moves to y = 1.333.
      slot.height = 1.0 / (levelNo[i] + 1);
      slot.y += lineNo[i] * slot.height;
    }
    return slots;
  }

  @Override
protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Zoom is clamped to at least 1, so the grid always fills the panel.
    if (this.zoomX < 1.0) {
      this.zoomX = 1.0;
    }
    if (this.zoomY < 1.0) {
      this.zoomY = 1.0;
    }
    //Compute general coordinates
    double h = (int) (getHeight() * zoomY);
    double dy = h * scrollY / 100;
    double dh = h / 7.0;
    // Ten pixels are reserved for the left margin; dx turns the scroll percentage into a pixel
    // offset that includes that margin.
    double w = (int) ( (getWidth() - 10) * zoomX);
    double dx = w / 100 * scrollX - 10;
    double dw = w / 24;
    g.setClip(0, 0, getWidth(), getHeight());
    //HOOK-UP GRID
    g.setColor(Color.BLACK);
    //Axe horitontal (séparation des jours)
    for (int i = 0; i < 8; i++) {
      g.drawLine(0, (int) (i * dh - dy), (int) (w - dx),
                 (int) (i * dh - dy));
    }
    //Axe vertical (séparation des heures)
    ((Graphics2D) g).setStroke(this.solidStroke);
    for (int i = 0; i <= 24; i++) {
      g.drawLine((int) (i * dw - dx), 0, (int) (i * dw - dx), (int) (h - dy));
    }
    if (this.zoomX >= 1.3) { //Demi-heure
      ((Graphics2D) g).setStroke(this.dashedStroke);
      for (int i = 0; i < 24; i++) {
        g.drawLine( (int) (i * dw - dx + dw / 2), 0,
                   (int) (i * dw - dx + dw / 2), (int) (h - dy));
      }
    }
    if (this.zoomX >= 2.0) { //Quart d'heure
      ((Graphics2D) g).setStroke(this.dottedStroke);
      for (int i = 0; i < 48; i++) {
        // Lines at dw/4 + i·dw/2 mark 15 and 45 minutes past each hour.
        g.drawLine( (int) (i * dw / 2 - dx + dw / 4), 0,
                   (int) (i * dw / 2 - dx + dw / 4), (int) (h - dy));
      }
    }
    //DRAW SLOTS
    PlacedSlot slot;
    double x, y, width, height;
    //Draw
    Object[] data = slots.toArray();
    for (int i = data.length - 1; i >= 0; i--) {
      slot = (PlacedSlot) data[i];
      x = w / 1440.0 * slot.x - dx + 1;
      y = dh * slot.y - dy;
      width = w / 1440.0 * slot.width - 1;
      height = dh * slot.height;
      // Keeps a 10% margin inside the row share. A full block at y = 2 is drawn from 2.1 dh with a
      // height of 0.8 dh, while a half block at y = 2.5 starts exactly at 2.5 dh with a height of
      // 0.4 dh.
      y += dh * 0.1 - dh * 0.2 * (slot.y - Math.floor(slot.y));
      height *= .8;
      // Blocks lying fully outside the panel are skipped.
      if (x > getWidth() || x + width < 0 || y > getHeight() || y + height < 0) {
        continue;
      }
      //First draw backgournd (selected or not)
      if (this.selectedSlot != null && this.selectedSlot.slot == slot.slot) {
        ( (Graphics2D) g).setStroke(dashedStroke);
        ( (Graphics2D) g).setPaint(new GradientPaint(0, 0, slot.color, 2, 2,
            Color.LIGHT_GRAY, true));
      }
      else {
        ( (Graphics2D) g).setStroke(solidStroke);
        g.setColor(slot.color);
      }
      ( (Graphics2D) g).fill(new Rectangle2D.Double(x, y, width, height));
      //Then bevel
      if (showBevel) {
        int r, gr, b, r2, g2, b2;
        Color color = slot.color.darker().darker();
        r = color.getRed();
        gr = color.getGreen();
        b = color.getBlue();
        r2 = slot.color.getRed();
        g2 = slot.color.getGreen();
        b2 = slot.color.getBlue();
        double height2 = height / 2.5;
        for (int j = 0; j <= height2; j++) {
          g.setColor(new Color( (int) (r + j * (r2 - r) / height2),
                               (int) (gr + j * (g2 - gr) / height2),
                               (int) (b + j * (b2 - b) / height2)));
          //Bevel is inset only on the sides where the slot really starts or ends
          ( (Graphics2D) g).drawRect( (int) x +
                                     (slot.visible ? j / 3 : -1),
                                     (int) y + j, (int) width -
                                     (slot.enabled ? j / 3 : -1) -
                                     (slot.visible ? j / 3 : -1),
                                     (int) height - 2 * j);
        }
      }
      //Then draw label, with relief effect if bevel is shown
      Font font = g.getFont();
      float size = (float) (height / 3.0);
      String name = slot.label;
      Rectangle2D rect;
      FontRenderContext frc =   ( (Graphics2D) g).getFontRenderContext();
      // Shrinks the font until the label takes at most 70% of the block width. The width check
      // stops the loop for blocks with no positive width, which could never satisfy the condition.
      do {
        font = font.deriveFont(size--);
        rect = font.getStringBounds(name, frc);
        if (width <= 0) {
          break;
        }
      }
      while (rect.getWidth() > width * 0.7);
      g.setFont(font);
      // The label is drawn only if it fits the block. With the bevel, a dark copy at -1 and a
      // bright copy at +1 are drawn before the normal one to give relief.
      if (rect.getWidth() < width && rect.getHeight() < height) {
        g.setColor(slot.color.darker().darker());
        g.drawString(name, (int) (x - 1 + (width - rect.getWidth()) / 2),
                     (int) (y - 1 + (height + rect.getHeight()) / 2));
        if (showBevel) {
          g.setColor(slot.color.brighter());
          g.drawString(name, (int) (x + 1 + (width - rect.getWidth()) / 2),
                       (int) (y + 1 + (height + rect.getHeight()) / 2));
          g.setColor(slot.color.darker());
          g.drawString(name, (int) (x + (width - rect.getWidth()) / 2),
                       (int) (y + (height + rect.getHeight()) / 2));
        }
      }
    }
  }
}
