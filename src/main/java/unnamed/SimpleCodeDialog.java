/*
 * Runs a Swing dialog where a user picks a gate box, a recipient and one of the recipient's access
 * rights, then computes a user code for that right and shows, prints or saves it. Choosing a box
 * fills the recipient list. Choosing a recipient, an output checkbox or a usage radio re-reads the
 * rights and narrows them with filterRights, showing only the output, usage and tab controls that
 * still tell the rights apart. The Obtain button filters again by the selected tab and reference
 * date, picks one right, derives its range with computeStartDate and computeEndDate, and checks it
 * with isAllowed. It then reserves an index through CodeHistoryDao and generates the code. The
 * widgets are the shared state: every branch reads the current checkbox, radio and tab choices
 * rather than values passed to it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * After construction, actionPerformed and stateChanged are the entry points: each registered
 * widget sends its events here, and the branch is chosen by comparing the event source.
 */
public final class SimpleCodeDialog extends UserDialogBase implements ChangeListener {
	
	private JComboBox accessCombo;
	private JComboBox userCombo;
	private JComboBox durationCombo;
	private JComboBox startHourCombo;
	private JComboBox activityCombo;
	/**
	 * The three output checkboxes form the code's output mask, S0 adding 1, S1 adding 2 and S2
	 * adding 4, so S0 plus S2 gives 5; they also drive the output test in filterRights.
	 */
	private JCheckBox output0Box;
	private JCheckBox output1Box;
	private JCheckBox output2Box;
	/**
	 * The usage radios share one group; filterRights keeps a right only when its multiple flag
	 * matches the selected radio.
	 */
	private JRadioButton uniqueRadio;
	private JRadioButton multipleRadio;
	/**
	 * The daily and weekly radios are shown only when both periodic kinds are usable; Obtain reads
	 * them to drop rights of the other kind, and they have no listener.
	 */
	private JRadioButton dailyRadio;
	private JRadioButton weeklyRadio;
	/**
	 * Each tab has its own start picker, and Obtain reads the one on the selected tab as the
	 * reference date; the date-to-date end picker feeds computeEndDate instead.
	 */
	private DatePickerButton permanentStartPicker;
	private DatePickerButton occasionalStartPicker;
	private DatePickerButton periodicStartPicker;
	private DatePickerButton dateToDateStartPicker;
	private DatePickerButton dateToDateEndPicker;
	private JButton obtainButton;
	private JButton cancelButton;
	private JTabbedPane tabbedPane;
	/**
	 * The five tab panels are RightTypePanel instances whose enabled flag marks which kinds of
	 * right are usable; stateChanged copies that flag onto the Obtain button.
	 */
	private JPanel periodicPanel;
	private JPanel permanentPanel;
	private JPanel occasionalPanel;
	private JPanel outputsPanel;
	private JPanel usagePanel;
	private JPanel multiActivityPanel;
	private JPanel dateToDatePanel;
	/**
	 * These labels show the box's packed start and end times for date-to-date codes and are set
	 * when a box is chosen.
	 */
	private JLabel startTimeLabel;
	private JLabel endTimeLabel;

	/**
	 * Passes the user, the French title and the owner frame to the base dialog, then binds the
	 * help key for this box.
	 */
	public SimpleCodeDialog(final User user, final JFrame owner) {
		
		super(user, "Obtention d'un code utilisateur", owner);

		enableHelp("CodeUtilisateurBox");
	
	}//SimpleCodeDialog
	
	@Override
	protected final void buildUi() {
		
		JPanel content, buttonPanel;
		GridBagConstraints gbc;
	
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5,5,5,5);
	
		//equipment panel
		content = new JPanel(new GridBagLayout());
		content.setOpaque(false);
		content.setBorder(BorderFactory.createTitledBorder("Concernant"));
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
		content.add(new JLabel("Acc\u00e8s :"),gbc);
		gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
		content.add(new JLabel("Utilisateurs :"),gbc);
		gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
		content.add(accessCombo = new JComboBox(), gbc);
		gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
		content.add(userCombo = new JComboBox(), gbc);
	
		//outputs panel
		outputsPanel = new JPanel(new GridBagLayout());
		outputsPanel.setOpaque(false);
		outputsPanel.setBorder(BorderFactory.createTitledBorder("Sorties"));
			gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			outputsPanel.add(output0Box = new JCheckBox("Sortie 0",true),gbc);
			gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			outputsPanel.add(output1Box = new JCheckBox("Sortie 1",true),gbc);
			gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			outputsPanel.add(output2Box = new JCheckBox("Sortie 2",true),gbc);
		output0Box.setOpaque(false);
		output1Box.setOpaque(false);
		output2Box.setOpaque(false);
	
		//uses panel
		usagePanel = new JPanel(new GridBagLayout());
		usagePanel.setOpaque(false);
		usagePanel.setBorder(BorderFactory.createTitledBorder("Usage"));
			gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			usagePanel.add(multipleRadio = new JRadioButton("Multiple",true),gbc);
			gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			usagePanel.add(uniqueRadio = new JRadioButton("Unique"),gbc);
		ButtonGroup bg;
		bg = new ButtonGroup();
		bg.add(uniqueRadio);
		bg.add(multipleRadio);
	
		//permanent
		permanentPanel = new RightTypePanel(new GridBagLayout());
		permanentPanel.setOpaque(false);
			gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			permanentPanel.add(new JLabel("D\u00e9butant le: "),gbc);
			gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			permanentPanel.add(permanentStartPicker = new DatePickerButton(),gbc);
	
		//occasional
		occasionalPanel = new RightTypePanel(new GridBagLayout());
		occasionalPanel.setOpaque(false);
			gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			// Labels anchor EAST and inputs anchor WEST, so the occasional form lines up on the
			// column border; the duration and date inputs span two columns so they sit above the
			// hour combo and its h00 suffix.
			gbc.anchor = GridBagConstraints.EAST;
			occasionalPanel.add(new JLabel("Dur\u00e9e: "),gbc);
			gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 2; gbc.gridheight = 1;
			gbc.anchor = GridBagConstraints.WEST;
			occasionalPanel.add(durationCombo = new JComboBox(),gbc);
			gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
			gbc.anchor = GridBagConstraints.EAST;
			occasionalPanel.add(new JLabel("D\u00e9butant le: "),gbc);
			gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 2; gbc.gridheight = 1;
			gbc.anchor = GridBagConstraints.WEST;
			occasionalPanel.add(occasionalStartPicker = new DatePickerButton(),gbc);
			gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
			gbc.anchor = GridBagConstraints.EAST;
			occasionalPanel.add(new JLabel("\u00e0: "),gbc);
			gbc.gridx = 1; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
			gbc.anchor = GridBagConstraints.WEST;
			occasionalPanel.add(startHourCombo = new JComboBox(),gbc);
			gbc.gridx = 2; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
			occasionalPanel.add(new JLabel(" h00"),gbc);
	
		//periodic
		gbc.anchor = GridBagConstraints.CENTER;
		periodicPanel = new RightTypePanel(new GridBagLayout());
		periodicPanel.setOpaque(false);
			gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			// These two radios are added without the shared constraints, so the layout's default
			// constraints place them.
			periodicPanel.add(dailyRadio = new JRadioButton("Journalier"));
			gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			periodicPanel.add(weeklyRadio = new JRadioButton("Hebdomadaire"));
			bg = new ButtonGroup();
			bg.add(weeklyRadio);
			bg.add(dailyRadio);
			
			weeklyRadio.setOpaque(false);
			dailyRadio.setOpaque(false);
			gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
			periodicPanel.add(new JLabel("D\u00e9butant le: "),gbc);
			gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
			periodicPanel.add(periodicStartPicker = new DatePickerButton(),gbc);
		// The periodic panel gets a fixed preferred size, which pack uses when it sizes the tabbed
		// pane.
		periodicPanel.setPreferredSize(new Dimension(400,150));
	
		//multiactivity
		multiActivityPanel = new RightTypePanel(new GridBagLayout());
		multiActivityPanel.setOpaque(false);
			gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			multiActivityPanel.add(activityCombo = new JComboBox(),gbc);
	
		//date to date
		dateToDatePanel = new RightTypePanel(new GridBagLayout());
		dateToDatePanel.setOpaque(false);
			gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			dateToDatePanel.add(new JLabel("D\u00e9butant le: "),gbc);
			gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			dateToDatePanel.add(dateToDateStartPicker = new DatePickerButton(),gbc);
			gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			dateToDatePanel.add(startTimeLabel = new JLabel("0h00"),gbc);
			gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
			dateToDatePanel.add(new JLabel("Finissant le: "),gbc);
			gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
			dateToDatePanel.add(dateToDateEndPicker = new DatePickerButton(),gbc);
			gbc.gridx = 2; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
			dateToDatePanel.add(endTimeLabel = new JLabel("0h00"),gbc);
	
		//tabbed pane
		tabbedPane = new JTabbedPane();
		tabbedPane.setOpaque(false);
		// The order of the tabs fixes the indexes 0 to 4 that the handlers pass to setEnabledAt:
		// permanent, occasional, periodic, multiactivity, then date to date.
		tabbedPane.add("Permanent",permanentPanel);
		tabbedPane.add("Occasionnel",occasionalPanel);
		tabbedPane.add("P\u00e9riodique",periodicPanel);
		tabbedPane.add("MultiActivit\u00e9s",multiActivityPanel);
		tabbedPane.add("Date \u00e0 date",dateToDatePanel);
	
		//buttons
		buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
			gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			buttonPanel.add(obtainButton = DataBlock.createButton("Obtenir",Color.BLUE),gbc);
			gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
			buttonPanel.add(cancelButton = DataBlock.createButton("Annuler",Color.GRAY),gbc);
			// Obtain stays disabled until a recipient selection yields at least one right.
			obtainButton.setEnabled(false);
		
		//dialog
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
		getContentPane().add(content,gbc);
		gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
		getContentPane().add(outputsPanel,gbc);
		gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
		getContentPane().add(usagePanel,gbc);
		gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1;
		getContentPane().add(tabbedPane,gbc);
		gbc.gridx = 0; gbc.gridy = 4; gbc.gridwidth = 1; gbc.gridheight = 1;
		getContentPane().add(buttonPanel,gbc);
	
		// Only these sources reach actionPerformed; the date-to-date pickers, the start-hour and
		// activity combos and the daily and weekly radios are only read when Obtain is pressed.
		userCombo.addActionListener(this);
		accessCombo.addActionListener(this);
		durationCombo.addActionListener(this);
		obtainButton.addActionListener(this);
		cancelButton.addActionListener(this);
		tabbedPane.addChangeListener(this);
		periodicStartPicker.addActionListener(this);
		occasionalStartPicker.addActionListener(this);
		permanentStartPicker.addActionListener(this);
		output0Box.addActionListener(this);
		output1Box.addActionListener(this);
		output2Box.addActionListener(this);
		multipleRadio.addActionListener(this);
		uniqueRadio.addActionListener(this);
	
		accessCombo.setToolTipText("Veuillez s\u00e9lectionner le boitier pour lequel calculer un code");
		userCombo.setToolTipText("Veuillez s\u00e9lectionner le destinataire final de ce code");
		durationCombo.setToolTipText("Veuillez s\u00e9lectionner la dur\u00e9e du code occasionnel a calculer");
		startHourCombo.setToolTipText("Veuillez s\u00e9lectionner l'heure de d\u00e9but du code occasionnel \u00e0 calculer");
		output0Box.setToolTipText("Veuillez indiquer si le code \u00e0 calculer doit activer la sortie S0");
		output1Box.setToolTipText("Veuillez indiquer si le code \u00e0 calculer doit activer la sortie S1");
		output2Box.setToolTipText("Veuillez indiquer si le code \u00e0 calculer doit activer la sortie S2");
		permanentStartPicker.setToolTipText("<HTML>Veuillez s\u00e9lectionner la date de d\u00e9but du code permanent \u00e0 calculer<P>La date sera automatiquement ajust\u00e9e \u00e0 la plus proche date coh\u00e9rente en fonction de la fr\u00e9quence de changement");
		occasionalStartPicker.setToolTipText("<HTML>Veuillez s\u00e9lectionner la date de d\u00e9but du code occasionnel \u00e0 calculer<P>La date sera automatiquement ajust\u00e9e \u00e0 la plus proche date coh\u00e9rente en fonction de la dur\u00e9e choisie");
		periodicStartPicker.setToolTipText("<HTML>Veuillez s\u00e9lectionner la date de d\u00e9but du code p\u00e9riodique \u00e0 calculer<P>La date sera automatiquement ajust\u00e9e \u00e0 la plus proche date coh\u00e9rente");
	
		// Starting state: both combos stay disabled until loadUsers finds boxes, and the panels
		// that depend on rights stay hidden until a recipient is chosen.
		accessCombo.setEnabled(false);
		userCombo.setEnabled(false);
		permanentPanel.setEnabled(false);
		occasionalPanel.setEnabled(false);
		periodicPanel.setEnabled(false);
		multiActivityPanel.setEnabled(false);
		dateToDatePanel.setEnabled(false);
		outputsPanel.setEnabled(false);
		tabbedPane.setVisible(false);
		outputsPanel.setVisible(false);
		usagePanel.setVisible(false);
		dailyRadio.setVisible(false);
		weeklyRadio.setVisible(false);
		
	}//buildUI
	
	@Override
	protected final void loadUsers() {
	
		Access[] renderer;
	
		accessCombo.setRenderer(null);
		userCombo.setRenderer(null);
	
		try {
		
			// The listener is detached while clearing so the empty selection does not run the
			// access branch, which would read fields of a null box. It is re-attached before the
			// loop, so the first added box, which becomes selected, runs that branch and fills the
			// recipient list.
			accessCombo.removeActionListener(this);
			accessCombo.removeAllItems();
			accessCombo.addActionListener(this);
			
				if(user.isManager()) renderer = GateBox.getBoxesForManager(user);
				else renderer = GateBox.getBoxesForUser(user);
			
			// With no boxes the combo stays disabled as buildUi left it, and no right can be
			// reached.
			if(renderer.length > 0) accessCombo.setEnabled(true);
			
			for(int i = 0; i < renderer.length; i++) accessCombo.addItem(renderer[i]);
		
		} catch(Exception e) {
		
			// On any failure the handler logs, shows the message, then hides and disposes the
			// dialog; every handler below ends its failures the same way.
			AppLogger.instance.severe("Impossible d'initialiser le serveur de codes !");
			JOptionPane.showMessageDialog(this, "Impossible d'initialiser le serveur de codes\n"+e.getMessage(), "Code utilisateur", JOptionPane.ERROR_MESSAGE);
			setVisible(false);
			dispose();
	
		}
	
		accessCombo.setRenderer(ItemCellRenderer.instance);
		userCombo.setRenderer(ItemCellRenderer.instance);
	
	}//loadUsers
		
	/**
	 * Final check on the right chosen by Obtain and its computed range. It rejects an inactive
	 * recipient, a right whose startDate is after now, and a request made earlier than start minus
	 * delayDays. That subtraction uses minusHours, so a delayDays of 48 opens the window 48 hours
	 * ahead, and a negative delayDays skips the test. The endDate test is skipped for number 67,
	 * whose computeEndDate result is null.
	 */
	private final boolean isAllowed(AccessRight right, DateTime start, DateTime end) {
		if (!((User)userCombo.getSelectedItem()).active) return false; 
		if (right.startDate!=null && right.startDate.isAfter(new DateTime())) return false;//droit pas encore commence
		if (right.endDate!=null && right.typeCode.number!=67 && right.endDate.isBefore(end)) return false;//droit fini
		if (right.delayDays>=0 && (new DateTime()).isBefore(start.minusHours(right.delayDays))) return false;//droit pas encore ouvert ou anticipable
		return true;
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {

		AccessRight[] foundRights, filteredRights, usableRights, periodicChoices;
		User[] users;
		Vector<Object> durations;
		CodeType codeType;
		Access access;
		User manager;
		GridBagConstraints gbc;
		String name, hours, minutes;
		
		if (cancelButton.equals(evt.getSource())) {
  		
			setVisible(false);
			dispose();
  		
		} else if (accessCombo.equals(evt.getSource())) {

			// Selecting a box rebuilds the recipient list: managers get every non-null user of the
			// box, sorted, and others get only themselves with the combo locked. Adding the first
			// entry to the empty combo selects it, which runs the recipient branch.
			GateBox box = (GateBox)accessCombo.getSelectedItem();
			userCombo.setRenderer(null);
			try {
				if(user.isManager()) { 
					users = User.usersOf(box);
					Arrays.sort(users);
					userCombo.removeAllItems();
					for(int i = 0; i < users.length; i++) {
						if(users[i] != null) userCombo.addItem(users[i]);
					}
					userCombo.setEnabled(userCombo.getItemCount() == 0 ? false : true);
				} else {
					userCombo.removeAllItems();
					userCombo.addItem(user);
					userCombo.setEnabled(false);
				}
        
				// The output checkboxes take the box's output names as their labels.
				output0Box.setText(box.s0Name);
				output1Box.setText(box.s1Name);
				output2Box.setText(box.s2Name);

			} catch (Exception databaseException) {
  		
				AppLogger.instance.severe("Impossible d'initialiser le serveur de codes !");
				JOptionPane.showMessageDialog(this, "Impossible d'initialiser le serveur de codes\n"+databaseException.getMessage(), "Code utilisateur", JOptionPane.ERROR_MESSAGE);
				setVisible(false);
				dispose();
  		
			}
    
			userCombo.setRenderer(ItemCellRenderer.instance);

			// hDebDad packs a time: bits 3 to 7 hold the hour and the two low bits count quarter
			// hours, so 3*x*5 is x*15. For hDebDad 66, 66>>3 is 8 and 66&3 is 2, giving 08h30;
			// prefixing 00 and keeping the last two characters pads each part to two digits.
			hours = "00"+(box.hDebDad>>3 & 0x001F);
			hours = hours.substring(hours.length()-2);
			minutes = "00"+(3 * (box.hDebDad & 0x0003) * 5);
			minutes = minutes.substring(minutes.length()-2);
    
			name = hours+"h"+minutes;
			startTimeLabel.setText(" \u00e0 "+name);
    
			// The end label unpacks hFinDad with the same layout.
			hours = "00"+(box.hFinDad>>3 & 0x001F);
			hours = hours.substring(hours.length()-2);
			minutes = "00"+(3 * (box.hFinDad & 0x0003) * 5);
			minutes = minutes.substring(minutes.length()-2);
    
			name = hours+"h"+minutes;
			endTimeLabel.setText(" \u00e0 "+name);
    
		} else if (userCombo.equals(evt.getSource())) {
		
			// Choosing a recipient reads all rights for the box and the recipient's groups. It
			// then decides which choices the user must still make: outputs, usage, tab, duration
			// and activity.
			try {
			
				tabbedPane.setVisible(false);
				obtainButton.setEnabled(false);
			
				foundRights = SqlAccessRight.findByBoxAndUserGroups((Access)accessCombo.getSelectedItem(), (User)userCombo.getSelectedItem());
			
				// Everything that depends on rights is hidden first, so a recipient without rights
				// leaves a bare dialog.
				tabbedPane.setVisible(false);
				outputsPanel.setVisible(false);
				usagePanel.setVisible(false);
				dailyRadio.setVisible(false);
				weeklyRadio.setVisible(false);
			
				// With no rights the tabs stay hidden and Obtain stays disabled, so nothing can be
				// requested.
				if(foundRights == null || foundRights.length == 0) return;
			
				// Presetting the checkboxes from the first right guarantees that right passes the
				// output test in filterRights. A 1 is checked and accepted, a 0 is unchecked and
				// accepted, and a 2 is accepted either way. So filteredRights is never empty here, and
				// filteredRights[0] below is reachable.
				output0Box.setSelected(foundRights[0].s0Active != 0);
				output1Box.setSelected(foundRights[0].s1Active != 0);
				output2Box.setSelected(foundRights[0].s2Active != 0);
			
				filteredRights = filterRights(foundRights,false,false,null);
				//une sortie au choix (valeur 2) sur au moins un droit
				boolean hasChoice = false;
				// hasChoice becomes true when any right that passes the output test leaves some
				// output up to the user, which is value 2.
				for(int i = 0; i < filteredRights.length; i++) {
					hasChoice |= (filteredRights[i].s0Active == 2 || filteredRights[i].s1Active == 2 || filteredRights[i].s2Active == 2);
				}
				// The outputs panel appears only when the preset left out some rights or a choice
				// exists; otherwise the preset already fits every right and the panel stays
				// hidden.
				if(filteredRights.length != foundRights.length || hasChoice) {
					outputsPanel.setVisible(true);
				
					// Folds all the rights per output: the value stays the first right's when
					// every right agrees and becomes 2 otherwise. A result of 0 hides the box and
					// only 2 makes it editable. Rights with s0Active 1 and 0 give 2, an editable
					// box; 1 and 1 give a fixed, checked box.
					int box0 = foundRights[0].s0Active;
					int box1 = foundRights[0].s1Active;
					int box2 = foundRights[0].s2Active;
					for(int i = 0; i < foundRights.length; i++) {
						box0 = box0 == foundRights[i].s0Active ? box0 : 2;
						box1 = box1 == foundRights[i].s1Active ? box1 : 2;
						box2 = box2 == foundRights[i].s2Active ? box2 : 2;
					}
				
					output0Box.setVisible(box0 == 0 ? false : true);
					output1Box.setVisible(box1 == 0 ? false : true);
					output2Box.setVisible(box2 == 0 ? false : true);
					output0Box.setEnabled(box0 == 2 ? true : false);
					output1Box.setEnabled(box1 == 2 ? true : false);
					output2Box.setEnabled(box2 == 2 ? true : false);
				}
      
				// The radios are preset from the first surviving right, so the usage filter keeps
				// it as well and usableRights is never empty.
				multipleRadio.setSelected(filteredRights[0].multiple == true);
				uniqueRadio.setSelected(filteredRights[0].multiple == false);

				usableRights = filterRights(filteredRights,true,false,null);
				// The usage panel is shown only when the radio filter drops a right, that is, when
				// the rights differ in their multiple flag.
				usagePanel.setVisible(usableRights.length == filteredRights.length ? false : true);
      
				// All tabs are disabled first, and the loop re-enables each kind found among the
				// usable rights. Each enable also selects that tab, so the kind enabled last in
				// loop order ends up selected.
				permanentPanel.setEnabled(false);
				occasionalPanel.setEnabled(false);
				periodicPanel.setEnabled(false);
				multiActivityPanel.setEnabled(false);
				dateToDatePanel.setEnabled(false);
				tabbedPane.setEnabledAt(0,false);
				tabbedPane.setEnabledAt(1,false);
				tabbedPane.setEnabledAt(2,false);
				tabbedPane.setEnabledAt(3,false);
				tabbedPane.setEnabledAt(4,false);
      
				boolean hasWeekly = false;
				boolean hasDaily = false;
      
				// The listener is detached only while clearing. It is back in place before the
				// durations are added, so the first one added, which is selected automatically,
				// runs the duration branch and fills the start hours.
				durationCombo.removeActionListener(this);
				durationCombo.removeAllItems();
				durationCombo.addActionListener(this);
      
				// durations collects each distinct occasional type code in first-seen order;
				// contains compares them with equals.
				durations = new ValueVector();
      
				for(int i = 0; i < usableRights.length; i++) {
					if(usableRights[i].typeCode.isPermanent()) {
						permanentPanel.setEnabled(true);
						tabbedPane.setEnabledAt(0,true);
						tabbedPane.setSelectedComponent(permanentPanel);
					}
					if(usableRights[i].typeCode.isOccasional()) {
						occasionalPanel.setEnabled(true);
						tabbedPane.setEnabledAt(1,true);
						tabbedPane.setSelectedComponent(occasionalPanel);
						if(!durations.contains(usableRights[i].typeCode)) durations.add(usableRights[i].typeCode);
					}
					if(usableRights[i].typeCode.isPeriodic()) {
						periodicPanel.setEnabled(true);
						tabbedPane.setEnabledAt(2,true);
						tabbedPane.setSelectedComponent(periodicPanel);
						// Among periodic rights only number 64 counts as weekly; any other
						// periodic number counts as daily.
						if(usableRights[i].typeCode.number == 64) hasWeekly = true;
						else hasDaily = true;
					}
					if(usableRights[i].typeCode.isMultiActivity()) {
						multiActivityPanel.setEnabled(true);
						tabbedPane.setEnabledAt(3,true);
						tabbedPane.setSelectedComponent(multiActivityPanel);
					}
					if(usableRights[i].typeCode.isDateToDate()) {
						dateToDatePanel.setEnabled(true);
						tabbedPane.setEnabledAt(4,true);
						tabbedPane.setSelectedComponent(dateToDatePanel);
					}
				}
				// The frequency radios matter only when both kinds exist, so they are shown only
				// then.
				weeklyRadio.setVisible(hasDaily && hasWeekly);
				dailyRadio.setVisible(hasDaily && hasWeekly);
				// dailyRadio is selected whenever a daily right exists, so with both kinds present it
				// starts selected.
				dailyRadio.setSelected(hasDaily);

				Enumeration<Object> e = durations.elements();
				while(e.hasMoreElements()) durationCombo.addItem(e.nextElement());

				// Built from all found rights, not the filtered ones: one HTML entry per
				// multiactivity right, with the activity name in red, the holiday and closed-day
				// permissions, and a line for each named output, where 1 reads activated, 0 not
				// activable and other values activable.
				activityCombo.removeAllItems();
				for(int i = 0; i < foundRights.length; i++) {
					if(foundRights[i].typeCode.isMultiActivity()) {
						name = "<HTML><FONT SIZE=4 COLOR=#FF0000>"+new SqlActivity(foundRights[i].activityId).activityName+"</FONT><BR>";
						name = name+(foundRights[i].holidaysAllowed? "Autoris\u00e9 " : "Interdit ")+"pendant les cong\u00e9s,";
						name = name+(foundRights[i].closedDaysAllowed? " autoris\u00e9 " : " interdit ")+"les jours ferm\u00e9s.<BR>";
						if(foundRights[i].gateBox.s0Name != null && !foundRights[i].gateBox.s0Name.equals("")) {
							name = name+foundRights[i].gateBox.s0Name+ " "+(foundRights[i].s0Active == 1 ? "activ\u00e9(e)" : (foundRights[i].s0Active == 0 ? "non activable" : "activable"))+"<BR>";
						}
						if(foundRights[i].gateBox.s1Name != null && !foundRights[i].gateBox.s1Name.equals("")) {
							name = name+foundRights[i].gateBox.s1Name+ " "+(foundRights[i].s1Active == 1 ? "activ\u00e9(e)" : (foundRights[i].s1Active == 0 ? "non activable" : "activable"))+"<BR>";
						}
						if(foundRights[i].gateBox.s2Name != null && !foundRights[i].gateBox.s2Name.equals("")) name = name+foundRights[i].gateBox.s2Name+ " "+(foundRights[i].s2Active == 1 ? "activ\u00e9(e)" : foundRights[i].s2Active == 0 ? "non activable" : "activable");
						name = name+"<HR>";
						activityCombo.addItem(name);
					}
				}
				// pack resizes the dialog around the panels that have just been shown.
				tabbedPane.setVisible(true);
				obtainButton.setEnabled(true);
				pack();
			
			} catch (Exception databaseException) {
    	
				AppLogger.instance.severe("Impossible de r\u00e9cup\u00e9rer la liste des droits !");
				JOptionPane.showMessageDialog(this, "Impossible de r\u00e9cup\u00e9rer les droits\n"+databaseException.getMessage(), "Code utilisateur", JOptionPane.ERROR_MESSAGE);
				setVisible(false);
				dispose();
    	
			}

		} else if (output0Box.equals(evt.getSource()) || output1Box.equals(evt.getSource()) || output2Box.equals(evt.getSource())) {
			
			// Toggling an output filters again by the new output choice without re-folding the
			// checkbox states or rebuilding the activity list. If no right fits, the method
			// returns with the tabs hidden and Obtain disabled.
			try {
				tabbedPane.setVisible(false);
				obtainButton.setEnabled(false);
			
				foundRights = SqlAccessRight.findByBoxAndUserGroups((Access)accessCombo.getSelectedItem(), (User)userCombo.getSelectedItem());
			
				if(foundRights == null || foundRights.length == 0) return;
			
				filteredRights = filterRights(foundRights, false, false, null);
			
				if(filteredRights == null || filteredRights.length == 0) return;
			
				// The usage radios are preset from the first right that still fits, so the usage
				// filter below keeps at least that right.
				multipleRadio.setSelected(filteredRights[0].multiple == true);
				uniqueRadio.setSelected(filteredRights[0].multiple == false);

				usableRights = filterRights(filteredRights,true,false,null);
				usagePanel.setVisible(usableRights.length == filteredRights.length ? false : true);
      
				permanentPanel.setEnabled(false);
				occasionalPanel.setEnabled(false);
				periodicPanel.setEnabled(false);
				multiActivityPanel.setEnabled(false);
				dateToDatePanel.setEnabled(false);
				tabbedPane.setEnabledAt(0,false);
				tabbedPane.setEnabledAt(1,false);
				tabbedPane.setEnabledAt(2,false);
				tabbedPane.setEnabledAt(3,false);
				tabbedPane.setEnabledAt(4,false);
      
				boolean hasWeekly = false;
				boolean hasDaily = false;
      
				durationCombo.removeActionListener(this);
				durationCombo.removeAllItems();
				durationCombo.addActionListener(this);
      
				durations = new ValueList();
      
				for(int i = 0; i < usableRights.length; i++) {
					if(usableRights[i].typeCode.isPermanent()) {
						permanentPanel.setEnabled(true);
						tabbedPane.setEnabledAt(0,true);
						tabbedPane.setSelectedComponent(permanentPanel);
					}
					if(usableRights[i].typeCode.isOccasional()) {
						occasionalPanel.setEnabled(true);
						tabbedPane.setEnabledAt(1,true);
						tabbedPane.setSelectedComponent(occasionalPanel);
						if(!durations.contains(usableRights[i].typeCode)) durations.add(usableRights[i].typeCode);
					}
					if(usableRights[i].typeCode.isPeriodic()) {
						periodicPanel.setEnabled(true);
						tabbedPane.setEnabledAt(2,true);
						tabbedPane.setSelectedComponent(periodicPanel);
						if(usableRights[i].typeCode.number == 64) {
							hasWeekly=true;
						} else {
							hasDaily=true;
						}
					}
					if(usableRights[i].typeCode.isMultiActivity()) {
						multiActivityPanel.setEnabled(true);
						tabbedPane.setEnabledAt(3,true);
						tabbedPane.setSelectedComponent(multiActivityPanel);
					}
					if(usableRights[i].typeCode.isDateToDate()) {
						dateToDatePanel.setEnabled(true);
						tabbedPane.setEnabledAt(4,true);
						tabbedPane.setSelectedComponent(dateToDatePanel);
					}
				}
				weeklyRadio.setVisible(hasDaily && hasWeekly);
				dailyRadio.setVisible(hasDaily && hasWeekly);
				dailyRadio.setSelected(hasDaily);

				Enumeration<Object> enu = durations.elements();
				while(enu.hasMoreElements()) durationCombo.addItem(enu.nextElement());

				tabbedPane.setVisible(true);
				obtainButton.setEnabled(true);

				pack();

			} catch (Exception databaseException) {
				AppLogger.instance.severe("Impossible de r\u00e9cup\u00e9rer la liste des droits !");
				JOptionPane.showMessageDialog(this, "Impossible de r\u00e9cup\u00e9rer les droits\n"+databaseException.getMessage(), "Code utilisateur", JOptionPane.ERROR_MESSAGE);
				setVisible(false);
				dispose();
			}
			
		} else if (multipleRadio.equals(evt.getSource()) || uniqueRadio.equals(evt.getSource())) {
    	
			// Switching usage filters by outputs and usage together and rebuilds only the tabs and
			// durations; the usage panel keeps the visibility the previous branch gave it.
			try {
				tabbedPane.setVisible(false);
				obtainButton.setEnabled(false);
			
				foundRights = SqlAccessRight.findByBoxAndUserGroups((Access)accessCombo.getSelectedItem(), (User)userCombo.getSelectedItem());
				if(foundRights == null || foundRights.length == 0) return;
			
				filteredRights = filterRights(foundRights,true,false,null);
      
				permanentPanel.setEnabled(false);
				occasionalPanel.setEnabled(false);
				periodicPanel.setEnabled(false);
				multiActivityPanel.setEnabled(false);
				dateToDatePanel.setEnabled(false);
				tabbedPane.setEnabledAt(0,false);
				tabbedPane.setEnabledAt(1,false);
				tabbedPane.setEnabledAt(2,false);
				tabbedPane.setEnabledAt(3,false);
				tabbedPane.setEnabledAt(4,false);
      
				boolean hasWeekly = false;
				boolean hasDaily = false;
      
				durationCombo.removeActionListener(this);
				durationCombo.removeAllItems();
				durationCombo.addActionListener(this);
      
				durations = new ValueVector();
      
				for(int i = 0; i < filteredRights.length; i++) {
					if(filteredRights[i].typeCode.isPermanent()) {
						permanentPanel.setEnabled(true);
						tabbedPane.setEnabledAt(0,true);
						tabbedPane.setSelectedComponent(permanentPanel);
					}
					if(filteredRights[i].typeCode.isOccasional()) {
						occasionalPanel.setEnabled(true);
						tabbedPane.setEnabledAt(1,true);
						tabbedPane.setSelectedComponent(occasionalPanel);
						if(!durations.contains(filteredRights[i].typeCode)) durations.add(filteredRights[i].typeCode);
					}
					if(filteredRights[i].typeCode.isPeriodic()) {
						periodicPanel.setEnabled(true);
						tabbedPane.setEnabledAt(2,true);
						tabbedPane.setSelectedComponent(periodicPanel);
						if(filteredRights[i].typeCode.number == 64) {
							hasWeekly=true;
						} else {
							hasDaily=true;
						}
					}
					if(filteredRights[i].typeCode.isMultiActivity()) {
						multiActivityPanel.setEnabled(true);
						tabbedPane.setEnabledAt(3,true);
						tabbedPane.setSelectedComponent(multiActivityPanel);
					}
					if(filteredRights[i].typeCode.isDateToDate()) {
						dateToDatePanel.setEnabled(true);
						tabbedPane.setEnabledAt(4,true);
						tabbedPane.setSelectedComponent(dateToDatePanel);
					}
				}
				weeklyRadio.setVisible(hasDaily && hasWeekly);
				dailyRadio.setVisible(hasDaily && hasWeekly);
				dailyRadio.setSelected(hasDaily);

				Enumeration<Object> enu = durations.elements();
				while(enu.hasMoreElements()) durationCombo.addItem(enu.nextElement());

				tabbedPane.setVisible(true);
				obtainButton.setEnabled(true);
				pack();

			} catch (Exception databaseException) {
				AppLogger.instance.severe("Impossible d'initialiser le serveur de codes !");
				JOptionPane.showMessageDialog(this, "Impossible d'initialiser le serveur de codes\n"+databaseException.getMessage(), "Code utilisateur", JOptionPane.ERROR_MESSAGE);
				setVisible(false);
				dispose();
			}
			
		} else if (obtainButton.equals(evt.getSource())) {
    	
			// Obtain settles on one right, computes its range, reserves a code index and generates
			// the code, then shows it with print, save and quit buttons. Each early return below
			// leaves the dialog open for another try.
			try {
      
				access = (Access)accessCombo.getSelectedItem();
      
				// Shows the box's message first, when it has a non-empty one.
				if((name = access.msg) != null && !name.equals("")) JOptionPane.showMessageDialog(this, name, "Message !", JOptionPane.INFORMATION_MESSAGE);

				DateTime referenceDate = null;
        
				// The reference date comes from the start picker of the selected tab; the
				// multiactivity tab uses the current time instead.
				if(permanentPanel.equals(tabbedPane.getSelectedComponent())) referenceDate = permanentStartPicker.getDate();
				else if(occasionalPanel.equals(tabbedPane.getSelectedComponent())) referenceDate = occasionalStartPicker.getDate();
				else if(periodicPanel.equals(tabbedPane.getSelectedComponent())) referenceDate = periodicStartPicker.getDate();
				else if(multiActivityPanel.equals(tabbedPane.getSelectedComponent())) referenceDate = new DateTime();
				else if(dateToDatePanel.equals(tabbedPane.getSelectedComponent())) referenceDate = dateToDateStartPicker.getDate();
 
				//cherche les droits pour : creation
				access = (Access)accessCombo.getSelectedItem();
				// For a cloned box, rights are looked up, and codes later generated, through its
				// cloneSource.
				if(access.cloneSource != null) access = access.cloneSource;
				foundRights = SqlAccessRight.findByBoxAndUserGroups(access, (User)userCombo.getSelectedItem());
				// This pass adds the tab-kind test and the date tests against referenceDate to the
				// output and usage tests.
				filteredRights = filterRights(foundRights,true,true,referenceDate);
      
				if(filteredRights.length == 0) {//aucun droit trouve
					JOptionPane.showMessageDialog(this, "Aucun droit ne vous permet d'obtenir ce code !\n(D\u00e9but des droits, fin des droits ou d\u00e9lai d'anticipation incompatible)", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
					return;
				}
				int code = 0;
				AccessRight accessRight = null;
        
				// A single survivor is used whatever tab is selected; otherwise the selected tab
				// decides how one right is chosen.
				if(filteredRights.length == 1) {//droit unique trouve
					accessRight = filteredRights[0];
				} else if(permanentPanel.equals(tabbedPane.getSelectedComponent())) {//onglet permanent selectionne
					for(int i = 0; i < filteredRights.length; i++) {
						// Keeps the right with the smallest non-negative typeIndex in
						// filteredRights[0]. filteredRights is a fresh array from filterRights, so
						// overwriting it affects nothing else.
						if((code = filteredRights[i].typeCode.typeIndex()) >= 0 && code < filteredRights[0].typeCode.typeIndex()) filteredRights[0] = filteredRights[i]; 
						accessRight = filteredRights[0];
					}
				} else if(occasionalPanel.equals(tabbedPane.getSelectedComponent())) {//onglet occasionnel selectionne
					// Takes the last right whose type code equals the chosen duration; when none
					// matches, accessRight stays null and the request ends silently.
					for(int i = 0; i < filteredRights.length; i++) if(filteredRights[i].typeCode.equals(durationCombo.getSelectedItem())) accessRight = filteredRights[i];
				} else if(periodicPanel.equals(tabbedPane.getSelectedComponent())) {//onglet periodique selectionne

					// code starts as the survivor count and drops by one for each right of the
					// frequency the radios exclude: 64 when daily is selected, 63 when weekly is.
					// Every kept right is assigned to accessRight, so when exactly one is kept it
					// is the one used.
					code = filteredRights.length;

					for(int i = 0; i < filteredRights.length; i++) {
						if(filteredRights[i].typeCode.number==64 && dailyRadio.isSelected() || filteredRights[i].typeCode.number==63 && weeklyRadio.isSelected()) { 
							filteredRights[i] = null;
							code--;
						} else {
							accessRight = filteredRights[i];
						}
					}

					// Several survivors are packed into periodicChoices in their original order.
					if(code != 1) {//plusieurs droits trouves
						periodicChoices = new AccessRight[code];
						code = 0;
						for(int i = 0; i < filteredRights.length; i++) if(filteredRights[i] != null) periodicChoices[code++] = filteredRights[i];

						JComboBox choiceCombo = new JComboBox();
						int startHour = periodicChoices[0].periodStartHour;
						int duration = periodicChoices[0].periodDurationHours;
						code = 0;
						for(int i = 0; i < periodicChoices.length; i++) {
							//heure ou duree differente de la premiere
							code = (code == 0 && duration == periodicChoices[i].periodDurationHours && startHour == periodicChoices[i].periodStartHour) ? 0 : 1;
							choiceCombo.addItem("Commencant \u00e0 "+periodicChoices[i].periodStartHour+"h00 et durant "+periodicChoices[i].periodDurationHours+"h");
						}
						if(code != 0) {
							JPanel panel = new JPanel(new GridBagLayout());
							gbc = new GridBagConstraints();
							gbc.fill = GridBagConstraints.BOTH;
							gbc.insets = new Insets(5,5,5,5);
							gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
							panel.add(new JLabel("Veuillez choisir votre heure de d\u00e9but et dur\u00e9e:"),gbc);
							gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
							panel.add(choiceCombo,gbc);
							if(JOptionPane.showConfirmDialog(this, panel, "Choix d'un d\u00e9but et d'une dur\u00e9e", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) accessRight = periodicChoices[choiceCombo.getSelectedIndex()];
							else accessRight = null;
						} else {
							accessRight = periodicChoices[0];
						}
					}
        
				} else if(multiActivityPanel.equals(tabbedPane.getSelectedComponent())) {//onglet multiactivite selectionne
				
					for(int i = 0; i < filteredRights.length; i++) {
						if(filteredRights[i].typeCode.isMultiActivity()) {
							// code counts multiactivity rights in filteredRights order, and the
							// right whose count equals the activity combo's selected index is
							// taken; code is still 0 here because no other branch ran.
							if(code++ == activityCombo.getSelectedIndex()) accessRight = filteredRights[i];
						}
					}
        		        
				} else if(dateToDatePanel.equals(tabbedPane.getSelectedComponent())) {//onglet date a date selectionne
					for(int i = 0; i < filteredRights.length; i++) {
						// Takes the first date-to-date right that has a startDate before the
						// reference date and either no endDate or one after the chosen end date.
						if(filteredRights[i].typeCode.isDateToDate() && filteredRights[i].startDate != null && referenceDate.isAfter(filteredRights[i].startDate) && (filteredRights[i].endDate == null || dateToDateEndPicker.getDate().isBefore(filteredRights[i].endDate))) {
							accessRight = filteredRights[i];
							break;
						}
					}
				}
        
				// A null right means no match or a cancelled choice, and the request ends without
				// a message.
				if(accessRight == null) return;
				manager = (User)userCombo.getSelectedItem();
				// The right is stamped with the chosen recipient and the real box before the
				// generator and the history calls read it.
				accessRight.user = manager;
				accessRight.gateBox = (Access)accessCombo.getSelectedItem();
				if(accessRight.gateBox.cloneSource != null) accessRight.gateBox = accessRight.gateBox.cloneSource;
        
				CodeGenerator codeGenerator = new CodeGenerator();

				String generatedCode = "";
				String storedCode = "";
				// Builds the output mask from the checkboxes, for example S1 and S2 checked gives
				// 2 + 4 = 6.
				code = ((output0Box.isSelected() ? 1 : 0)
						+ (output1Box.isSelected() ? 2 : 0)
						+ (output2Box.isSelected() ? 4 : 0));

				DateTime end;
				// start and end bound the code, and the history queries below use the same pair.
				DateTime start = computeStartDate(referenceDate, accessRight);
	    	
				end = computeEndDate(start, accessRight);
	    	
				if(!isAllowed(accessRight,start,end)) {
					JOptionPane.showMessageDialog(this, "Droits non valides !", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
					return;
				}
        
				name = "";
				// Permanent and occasional rights share the generic path in the final else; the
				// others are split into number 63, number 64, multiactivity and date to date.
				if(!accessRight.typeCode.isPermanent() && !accessRight.typeCode.isOccasional()) {
        	
					int counter;
        	
					if(accessRight.typeCode.number == 63) {
						// A number 63 code must activate at least one output, so an empty mask
						// stops here.
						if(code == 0) {
							JOptionPane.showMessageDialog(this, "Au moins une sortie doit \u00eatre activ\u00e9e !", "Erreur", JOptionPane.ERROR_MESSAGE);
							return;
						}
						// nextUserIndexForPeriod gives the next index for this right, range and
						// mask, and indexes below 64 fit. Past that, a box in multi-user mode
						// tries other masks: the loop steps code up from 2 and stops at the first
						// mask with a free index. Reaching 8 is reported as exhausted, so masks 2
						// to 7 can be used.
						if((counter = CodeHistoryDao.nextUserIndexForPeriod(accessRight,start,end,code)) >= 64) {
							if(!((GateBox)accessRight.gateBox).multiUserMode) {
								JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette plage est atteint !\nChoisissez une heure de d\u00e9but ou/et une dur\u00e9e diff\u00e9rente.", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
								return;
							}
							//nombre insuffisant de code, on fait des sorties combinees
							code = 2;
							while((counter = CodeHistoryDao.nextUserIndexForPeriod(accessRight,start,end,code)) >= 64 && code++ < 8) {}
							if(code >= 8) {
								JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette plage est atteint !\nChoisissez une heure de d\u00e9but ou/et une dur\u00e9e diff\u00e9rente.", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						// The number 63 path configures a separate generator through its fields
						// before calling generate; its start is the aligned start plus
						// periodStartHour hours.
						CodeGenerator yearlyGenerator = new CodeGenerator(accessRight.gateBox.key, accessRight.gateBox.iv);
						yearlyGenerator.index = counter;
						yearlyGenerator.duration = accessRight.periodDurationHours;
						yearlyGenerator.quarter = accessRight.trimesterCount;
						yearlyGenerator.dayKind = accessRight.periodDayIndex;
						yearlyGenerator.outputs = code;
						yearlyGenerator.start = start.plusHours(accessRight.periodStartHour);
						generatedCode = yearlyGenerator.generate(accessRight.gateBox.baseNum);
						// The result of loadOrStoreValueForPeriod is shown in place of
						// generatedCode unless it is the empty string.
						storedCode = CodeHistoryDao.loadOrStoreValueForPeriod(accessRight,user,code,start,end,counter,generatedCode);
						name = "Code valable ";
						// periodDayIndex 0 to 3 selects the wording for the days; any other value
						// adds none.
						switch(accessRight.periodDayIndex) {
							case 0 :
								name = name + "du lundi au samedi ";
								break;
							case 1 :
								name = name + "le week-end ";
								break;
							case 2 :
								name = name + "du lundi au vendredi ";
								break;
							case 3 :
								name = name + "tous les jours ";
								break;
							default :
								break;
						}
						name = name + "<BR>\u00e0 partir de "+accessRight.periodStartHour+"h et pendant "+accessRight.periodDurationHours+"h.";
						// trimesterCount indexes the four quarter-end labels, so it must be 0 to
						// 3; a value of 1 picks the second label, matching the (1+1)*3 = 6 months
						// that computeEndDate adds.
						String[] sRestant = {"31 mars", "30 juin", "30 septembre", "31 d\u00e9cembre"};
						name = name + "<BR>entre le 1er janvier "+start.getYear()+" et le "+sRestant[accessRight.trimesterCount]+" "+start.getYear();
  	
					} else if(accessRight.typeCode.number == 64) {
						// Number 64 allows only indexes 0 and 1 for each range and mask, and then
						// falls back to other masks in multi-user mode as above.
						if((counter = CodeHistoryDao.nextUserIndexForPeriod(accessRight,start,end,code)) >= 2) {
							if(!((GateBox)accessRight.gateBox).multiUserMode) {
								JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette plage est atteint !\nChoisissez une heure de d\u00e9but ou/et une dur\u00e9e diff\u00e9rente.", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
								return;
							}
							//nombre insuffisant de code, on fait des sorties combinees
							code = 2;
							while((counter = CodeHistoryDao.nextUserIndexForPeriod(accessRight,start,end,code)) >= 2 && code++ < 8) {}
							if(code >= 8) {
								JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette plage est atteint !\nChoisissez une heure de d\u00e9but ou/et une dur\u00e9e diff\u00e9rente.", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						codeGenerator.init(accessRight.gateBox.key, accessRight.gateBox.iv,accessRight.gateBox.pack.limits);
						// The generator gets the ISO start, the hour window, weekStartDay, the
						// index, the inverse of the multiple flag, the mask and the box's baseNum.
						generatedCode = codeGenerator.generatePeriodic(start.toIsoString(),accessRight.periodStartHour,accessRight.periodDurationHours,accessRight.weekStartDay,counter,!accessRight.multiple,code,accessRight.gateBox.baseNum);
						storedCode = CodeHistoryDao.loadOrStoreValueForPeriod(accessRight,user,code,start,end,counter,generatedCode);
						// weekStartDay 0 to 6 picks the plural day name, 0 giving Monday.
						String[] sRestant = {"lundis", "mardis", "mercredis", "jeudis", "vendredis", "samedis", "dimanches"};
						name = "Code valable tous les "+sRestant[accessRight.weekStartDay];
						// The last day shown is end minus one minute, so an end at midnight prints
						// the day before; both dates are the first ten characters of toString.
						name = name + "<P>\u00e0 partir de "+accessRight.periodStartHour+"h00 et pendant "+accessRight.periodDurationHours+"h entre le "+start.toString().substring(0,10)+" et le "+end.minusMinutes(1).toString().substring(0,10);
      	
					} else if(accessRight.typeCode.isMultiActivity()) {//code activites
      	
						// Multiactivity codes are keyed on the activity's export date instead of
						// the computed start.
						start = new SqlActivity(accessRight.activityId).exportDate;
  	  	
						// Up to 16 indexes per user, mask and export date, with the same fallback
						// to other masks in multi-user mode.
						if((counter = CodeHistoryDao.nextIndexForUser(accessRight,code,start)) >= 16) {
							if(!((GateBox)accessRight.gateBox).multiUserMode) {
								JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette activit\u00e9 est atteint !", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
								return;
							}
							//nombre insuffisant de code, on fait des sorties combinees
							code = 2;
							while((counter = CodeHistoryDao.nextIndexForUser(accessRight,code,start)) >= 16 && code++ < 8) {}
							if(code >= 8) {
								JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette activit\u00e9 est atteint !", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						codeGenerator.init(accessRight.gateBox.key, accessRight.gateBox.iv,accessRight.gateBox.pack.limits);
						generatedCode = codeGenerator.generateActivity(counter,accessRight.closedDaysAllowed,accessRight.holidaysAllowed,new SqlActivity(accessRight.activityId).tagId,((GateBox)accessRight.gateBox).versionGab,code,accessRight.gateBox.baseNum);
						storedCode = CodeHistoryDao.loadOrStoreActivityValue(accessRight,user,code,start,counter,generatedCode);
						name = "Code valable pour l'activit\u00e9 "+new SqlActivity(accessRight.activityId).activityName+(accessRight.holidaysAllowed? "<BR>Autoris\u00e9 " : "<BR>Interdit ")+"pendant les cong\u00e9s"+(accessRight.closedDaysAllowed? "<BR>Autoris\u00e9 " : "<BR>Interdit ")+"les jours ferm\u00e9s";

					} else if(accessRight.typeCode.isDateToDate()) {
						//code date a date
				
						if(start.daysBetween(end) >= 512) {
							// Spans of 512 days or more are refused; the message gives start plus
							// 511 days, shown as the first eight display characters, as the latest
							// allowed end.
							DateTime limit = start.plusDays(511);
							JOptionPane.showMessageDialog(this, "Un code date \u00e0 date ne peut exc\u00e8der 512 jours !\n(au plus tard le "+limit.toDisplayString().substring(0,8)+" avec la date de d\u00e9but choisie)", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
							return;
						}

						// In multi-user mode the mask is ignored and t from 1 to 8 is tried as the
						// index. A value found under the true flag is reused, a t with no stored
						// value gets a new code inserted, and a t stored only under the false flag
						// is skipped. If all eight fail, generatedCode stays null and the request
						// is refused.
						if(((GateBox)accessRight.gateBox).multiUserMode) {
							int t = 0;
							generatedCode = null;
							while(t++ < 8 && generatedCode == null) {
								//cherche un code non assigne, sinon regarde si l'index du code existe deja
								if((generatedCode = CodeHistoryDao.findValue(start,end,accessRight,t,true)) == null && CodeHistoryDao.findValue(start,end,accessRight,t,false) == null) {
									codeGenerator.init(accessRight.gateBox.key, accessRight.gateBox.iv,accessRight.gateBox.pack.limits);
									CodeHistoryDao.insertValue(generatedCode = codeGenerator.generateDateToDate(start,end,!accessRight.multiple,t,accessRight.gateBox.baseNum),user,start,end,accessRight,t);
								}
							}
							if (generatedCode == null) {
								JOptionPane.showMessageDialog(this, "Tous les codes disponibles pour ce cr\u00e9neau et avec ces caract\u00e9ristiques\nont d\u00e9j\u00e0 \u00e9t\u00e9 distribu\u00e9s !", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
								return;
							} 
						} else if((generatedCode = CodeHistoryDao.findValue(start,end,accessRight,code,true)) == null) {
							if (CodeHistoryDao.findValue(start,end,accessRight,code,false) != null) {
								JOptionPane.showMessageDialog(this, "Ce cr\u00e9neau est d\u00e9j\u00e0 affect\u00e9 \u00e0 un autre utilisateur.\nIl n'est pas possible de calculer plus d'un code de date \u00e0 date avec les m\u00eames caract\u00e9ristiques.", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
								return;
							}
							codeGenerator.init(accessRight.gateBox.key, accessRight.gateBox.iv,accessRight.gateBox.pack.limits);
							CodeHistoryDao.insertValue(generatedCode = codeGenerator.generateDateToDate(start,end.minusMinutes(1),!accessRight.multiple,code,accessRight.gateBox.baseNum),user,start,end,accessRight,code);
						}
						// The date-to-date path never sets storedCode, so the display falls back
						// to generatedCode.
						name = "Code valable du "+start+" au "+end.minusMinutes(1)+" (soit "+start.daysBetween(end)+" jour(s))";
					}
      	
				} else {//code permanent ou occasionnel
			
					// Permanent and occasional codes are capped by the pack's limit for the type's
					// typeIndex, with the same fallback to other masks in multi-user mode.
					int counter = CodeHistoryDao.nextUserIndex(accessRight,code,start,end);
					int limit = accessRight.gateBox.pack.limits[accessRight.typeCode.typeIndex()];
					if(counter >= limit) {
						if(!((GateBox)accessRight.gateBox).multiUserMode) {
							JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette plage est atteint !", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
							return;
						}
						//nombre insuffisant de code, on fait des sorties combinees
						code = 2;
						while((counter = CodeHistoryDao.nextUserIndex(accessRight,code,start,end)) >= limit && code++ < 8) {}
						if(code >= 8) {
							JOptionPane.showMessageDialog(this, "Le nombre maximum de codes pour cette plage est atteint !", "Code utilisateur", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
					String from;
					if(accessRight.typeCode.isPermanent()) {
						// Permanent generation starts from start moved back by mChg-1 months and
						// jChg-1 days, the same shift computeStartDate applies before it aligns.
						from = start.minusMonths(accessRight.gateBox.mChg - 1).minusDays(accessRight.gateBox.jChg - 1).toIsoString();
					} else {
						from = start.toIsoString();
					}
					codeGenerator.init(accessRight.gateBox.key, accessRight.gateBox.iv,accessRight.gateBox.pack.limits);
					generatedCode = codeGenerator.generate(from,counter,accessRight.typeCode.typeIndex(),!accessRight.multiple,code,accessRight.gateBox.baseNum);
					storedCode = CodeHistoryDao.loadOrStoreValue(accessRight,user,!accessRight.multiple,code,start,end,counter,generatedCode);
					name = "Code valable du "+start+"<P>au "+end.minusMinutes(1)+" (soit "+accessRight.typeCode.label+")";
				}

				JButton b = DataBlock.createButton("Imprimer",Color.BLUE);
				JButton save = DataBlock.createButton("-> MemoCodeUSB",Color.MAGENTA);
				save.setToolTipText("Stoquer ce code dans une clef Memocode USB");
				JButton m = DataBlock.createButton("Quitter",Color.GRAY);
				// The code line names the box and, outside multi-user mode, the checked outputs
				// joined by ' + '; S0 and S2 checked gives the S0 name, ' + ', then the S2 name.
				String codeText = "<HTML><CENTER>Votre code pour le portier <BR><I><U>"+accessRight.gateBox.boxName;
				if(!((GateBox)accessRight.gateBox).multiUserMode){
					codeText = codeText + " ("+(output0Box.isSelected() ? accessRight.gateBox.s0Name : "")+(output0Box.isSelected() && (output1Box.isSelected() || output2Box.isSelected()) ? " + " : "")+(output1Box.isSelected() ? accessRight.gateBox.s1Name : "")+(output1Box.isSelected() && output2Box.isSelected() ? " + " : "")+(output2Box.isSelected() ? accessRight.gateBox.s2Name : "")+") ";
				}
				// The displayed code is storedCode when it is not empty and generatedCode
				// otherwise, with its characters spaced out for reading.
				JLabel l = new JLabel(codeText+"</U></I> est le<P><P><B><FONT COLOR=BLUE SIZE=4>"+ spaceOut("".equals(storedCode)? generatedCode : storedCode) +"</FONT></B><P><P>"+name);
				l.setHorizontalAlignment(SwingConstants.CENTER);
				JOptionPane pane = new JOptionPane(l, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { b,save, m });
				JDialog dialog = pane.createDialog(this,"Code Utilisateur");
				b.addActionListener(new PaneCloseListener(pane, b));
				save.addActionListener(new DialogButtonListener(pane, save));
				m.addActionListener(new DialogButtonHandler(pane, m));
				// setVisible blocks here because JOptionPane.createDialog returns a modal dialog;
				// pane.getValue is then compared with each button to choose what follows.
				dialog.setVisible(true);

				if(b.equals(pane.getValue())) {
					// The printed header repeats the displayed text without HTML.
					String header = "Votre code pour le portier "+accessRight.gateBox.boxName;
					if(!((GateBox)accessRight.gateBox).multiUserMode){
						header = header + " ("+(output0Box.isSelected() ? accessRight.gateBox.s0Name : "")+(output0Box.isSelected() && (output1Box.isSelected() || output2Box.isSelected()) ? " + " : "")+(output1Box.isSelected() ? accessRight.gateBox.s1Name : "")+(output1Box.isSelected() && output2Box.isSelected() ? " + " : "")+(output2Box.isSelected() ? accessRight.gateBox.s2Name : "")+")";
					}
					header = header + " est le :";

					String s2 = "";
					if(accessRight.typeCode.number == 64) {
						String[] sRestant = {"lundis", "mardis", "mercredis", "jeudis", "vendredis", "samedis", "dimanches"};
						s2 = "Code valable tous les "+sRestant[accessRight.weekStartDay];
						s2 = s2 + " \u00e0 partir de "+accessRight.periodStartHour+"h00 et pendant "+accessRight.periodDurationHours+"h entre le "+start.toString().substring(0,10)+" et le "+end.minusMinutes(1).toString().substring(0,10);
					} else if(accessRight.typeCode.number == 63) {
						s2 = "Code valable ";
						switch(accessRight.periodDayIndex) {
							case 0 :
								s2 = s2 + "du lundi au samedi ";
								break;
							case 1 :
								s2 = s2 + "le week-end ";
								break;
							case 2 :
								s2 = s2 + "du lundi au vendredi ";
								break;
							case 3 :
								s2 = s2 + "tous les jours ";
								break;
							default :
								break;
						}
						s2 = s2 + " \u00e0 partir de "+accessRight.periodStartHour+"h et pendant "+accessRight.periodDurationHours+"h.";
						String[] sRestant = {"31 mars", "30 juin", "30 septembre", "31 d\u00e9cembre"};
						s2 = s2 + " entre le 1er janvier "+start.getYear()+" et le "+sRestant[accessRight.trimesterCount]+" "+start.getYear();

					} else if(!accessRight.typeCode.isPermanent() && !accessRight.typeCode.isOccasional()) {
						if(accessRight.typeCode.isMultiActivity()) {
							s2 = "Code valable pour l'activit\u00e9 "+new SqlActivity(accessRight.activityId).activityName+(accessRight.holidaysAllowed? ", autoris\u00e9 " : ", interdit ")+"pendant les cong\u00e9s"+(accessRight.closedDaysAllowed? ", autoris\u00e9 " : ", interdit ")+"les jours ferm\u00e9s.";
						} else if(accessRight.typeCode.isDateToDate()) {
							s2 = "Code valable du "+start+" au "+end;
						}
					} else {
						s2 = "Code valable du "+start+" au "+end.minusMinutes(1)+" (soit "+accessRight.typeCode.label+")";
					}
					String spaced = spaceOut("".equals(storedCode)? generatedCode : storedCode);
					// The print dialog gets the issuer, the recipient stamped on the right, the
					// box, the header, the spaced code and the validity line.
					new PrintCodeDialog(user, accessRight.user, accessRight.gateBox,header,spaced,s2,(JFrame)getOwner()).setVisible(true);
				} else if(save.equals(pane.getValue())){
					AccessRight acr = accessRight;
					String value = "".equals(storedCode)? generatedCode : storedCode;
					// The value chosen with the same stored-or-generated rule is handed with the
					// right to a MemocodeSaveTask, which is started here.
					new MemocodeSaveTask(value,acr).start();
				}

				// Reloading the boxes refills both combos from the first box, which resets the
				// dialog for another request; pack and centerOnScreen then refit it.
				loadUsers();
				pack();
				centerOnScreen();

			} catch (Exception exception) {
				// Any failure here, including from the history or generator calls, prints the
				// trace, shows the message and closes the dialog.
				exception.printStackTrace();
				JOptionPane.showMessageDialog(this, "Impossible de calculer le code\n"+exception.getMessage(), "Code utilisateur", JOptionPane.ERROR_MESSAGE);
				setVisible(false);
				dispose();
			}

		} else if (durationCombo.equals(evt.getSource())) {

			// Picking a duration rebuilds the start-hour choices: numbers 39 to 62 get every hour
			// 00 to 23, padded by prefixing 0 and keeping two characters (7 gives 07, 12 stays
			// 12), and other durations get only 00 and 12. A null selection, as when the combo is
			// cleared, leaves the list empty.
			startHourCombo.removeAllItems();
			if((codeType = (CodeType)durationCombo.getSelectedItem()) == null) return;
			if(codeType.number >= 39 && codeType.number <= 62) {
				for(int i = 0; i < 24; i++) {
					name = "0"+i;
					startHourCombo.addItem(name.substring(name.length() - 2));
				}

			} else {
				startHourCombo.addItem("00");
				startHourCombo.addItem("12");
			}

		}
	
	}//actionPerformed
	
	/**
	 * Returns a new compact array, in the original order, of the rights that pass every enabled
	 * test; the tests null out entries of a copy, so origin stays as it is. length counts
	 * survivors, and every pass skips nulled entries so each right is counted off once. The output
	 * test always runs; usage adds the radio test, picker the tab-kind test, and a non-null
	 * reference the date tests. Null or empty input gives an empty array.
	 */
	private final AccessRight[] filterRights(AccessRight[] origin, boolean usage, boolean picker, DateTime reference) throws DateException {
    
		int length;
		AccessRight[] filtered;
		DateTime start, end, now;
    
		if(origin == null) return new AccessRight[0];
		if((length = origin.length) == 0) return new AccessRight[0];

		System.arraycopy(origin,0,filtered = new AccessRight[length],0,length);
	
		for(int i = 0; i < filtered.length; i++) {
    	
			if(filtered[i] == null) continue;
      
			boolean state0, state1, state2;

			// Each output passes when the right's state fits its checkbox: 1 needs it checked, 0
			// needs it unchecked, 2 accepts either, and any other value fails both.
			state0 = (output0Box.isSelected() && (filtered[i].s0Active == 1 || filtered[i].s0Active == 2)) || (!output0Box.isSelected() && (filtered[i].s0Active == 0 || filtered[i].s0Active == 2));
			state1 = (output1Box.isSelected() && (filtered[i].s1Active == 1 || filtered[i].s1Active == 2)) || (!output1Box.isSelected() && (filtered[i].s1Active == 0 || filtered[i].s1Active == 2));
			state2 = (output2Box.isSelected() && (filtered[i].s2Active == 1 || filtered[i].s2Active == 2)) || (!output2Box.isSelected() && (filtered[i].s2Active == 0 || filtered[i].s2Active == 2));

			if(!state0 || !state1 || !state2) {
				filtered[i] = null;
				length--;
			}
		}
    
		if(usage) {
      
			for(int i = 0; i < filtered.length; i++) {
				if(filtered[i] == null) continue;
				// A right stays only when its multiple flag matches the selected usage radio.
				if((filtered[i].multiple && multipleRadio.isSelected()) || (!filtered[i].multiple && uniqueRadio.isSelected())) continue;
				filtered[i] = null;
				length--;
			}
		}
    
		if(picker) {
      
			for(int i = 0; i < filtered.length; i++) { 
				if(filtered[i] == null) continue;
      	
				// When the selected tab is none of the five panels, this pass removes nothing.
				if(tabbedPane.getSelectedComponent().equals(permanentPanel)) {
					if(filtered[i].typeCode.isPermanent()) continue;
					filtered[i] = null;
					length--;
				} else if(tabbedPane.getSelectedComponent().equals(periodicPanel)) {
					if(filtered[i].typeCode.isPeriodic()) continue;
					filtered[i] = null;
					length--;
				} else if(tabbedPane.getSelectedComponent().equals(occasionalPanel)) {
					if(filtered[i].typeCode.isOccasional()) continue;
					filtered[i] = null;
					length--;
				} else if(tabbedPane.getSelectedComponent().equals(multiActivityPanel)) {
					if(filtered[i].typeCode.isMultiActivity()) continue;
					filtered[i] = null;
					length--;
				} else if(tabbedPane.getSelectedComponent().equals(dateToDatePanel)) {
					if(filtered[i].typeCode.isDateToDate()) continue;
					filtered[i] = null;
					length--;
				}
			}
		}
    
		if(reference != null) {
      
			Object timeFilter = null;
      
			now = new DateTime();
      
			for(int i = 0; i < filtered.length; i++) {
				if(filtered[i] == null) continue;
				//delai non atteint -> ecarte
				//debut avant le debut du droit -> ecarte
				//fin apres la fin du droit -> ecarte
				start = computeStartDate(reference, filtered[i]);
				// A right is dropped when a positive delayDays puts now earlier than start minus
				// delayDays hours, or when a future start falls before the right's startDate. For
				// numbers other than 67 it is also dropped when the computed end is after endDate
				// or before startDate. The first two tests need a startDate, and end is computed
				// only when endDate is set.
				if((filtered[i].startDate != null && filtered[i].delayDays > 0 && now.isBefore(start.minusHours(filtered[i].delayDays)))
						|| (filtered[i].startDate != null && start.isAfter(now) && start.isBefore(filtered[i].startDate))
						|| (filtered[i].endDate != null && filtered[i].typeCode.number != 67 && ((end = computeEndDate(start, filtered[i])).isAfter(filtered[i].endDate) || end.isBefore(filtered[i].startDate)))) {
					filtered[i] = null;
					length--;
				}
			}
			
		}
    
		// Copies the survivors in order into an array exactly length long.
		AccessRight[] finallyFiltered = new AccessRight[length];
		for(int i = 0, j = 0; i < filtered.length; i++) if(filtered[i] != null) finallyFiltered[j++] = filtered[i]; 
    
		return finallyFiltered;
	
	}//filterRights
	
	/**
	 * Aligns the reference date to the start of the right's period: the time is cleared, then the
	 * month or day is snapped by type number. Permanent rights are shifted back by the selected
	 * box's change offset before aligning and forward again after, so the alignment happens on the
	 * shifted calendar. A null right returns the input as given.
	 */
	private final DateTime computeStartDate(DateTime start, AccessRight right) throws DateException {
	
		if(right == null) return start;
	
		start = new DateTime(start);
		
		// With mChg 3 and jChg 10, a permanent right picked on month 5 day 20 moves back to month
		// 3 day 11; number 4 aligns that to month 1 day 1, and the forward shift gives month 3 day
		// 10.
		if(right.typeCode.isPermanent()) start = start.minusMonths(((GateBox)accessCombo.getSelectedItem()).mChg - 1).minusDays(((GateBox)accessCombo.getSelectedItem()).jChg - 1);
		start.setHour(0);
		start.setMinute(0);
		start.setSecond(0);
	
		// Numbers 1 to 5 snap the month to the start of a block of 12, 6, 4, 3 or 2 months; for
		// number 4, month 8 gives 1+3*((8-1)/3) = 7.
		switch(right.typeCode.number) {
		
			case 1 :
				start.setMonth(1);
				start.setDay(1);
				break;

			case 2 :
				start.setMonth(1 + 6 * ((start.month - 1) / 6));
				start.setDay(1);
				break;
			
			case 3 :
				start.setMonth(1 + 4 * ((start.month - 1) / 4));
				start.setDay(1);
				break;
				
			case 4 :
				start.setMonth(1 + 3 * ((start.month - 1) / 3));
				start.setDay(1);
				break;
			
			case 5 :
				start.setMonth(1 + 2 * ((start.month - 1) / 2));
				start.setDay(1);
				break;
			
			case 6 :
				// Number 6 keeps the month and moves only to day 1.
				start.setDay(1);
				break;
      
			// Numbers 63 and 64 start at month 1 day 1 of the same year.
			case 63 :
				start.setMonth(1);
				start.setDay(1);
				break;
	
			case 64 :
				start.setMonth(1);
				start.setDay(1);
				break;
	
			case 67 :
			case 68 :
				// Numbers 67 and 68 take the box's packed start time, with the layout the access
				// branch shows; right.gateBox is read here, so the right must carry its box.
				start.setHour(right.gateBox.hDebDad>>3 & 0x001F);
				start.setMinute((right.gateBox.hDebDad & 0x0003) * 15);
				start.setSecond(0);
				break;
      
			default :
				// Any other number takes its hour from startHourCombo, which must hold a numeric
				// selection such as the duration branch provides.
				start.setHour(Integer.parseInt((String)startHourCombo.getSelectedItem()));
				break;
			
		}
	
		if(right.typeCode.isPermanent()) start = start.plusMonths(((GateBox)accessCombo.getSelectedItem()).mChg - 1).plusDays(((GateBox)accessCombo.getSelectedItem()).jChg - 1);
	
		return start;
	
	}//computeStartDate
  
	/**
	 * Computes end from start by type number. Number 63 adds (trimesterCount+1)*3 months, so 0
	 * gives 3 and 3 gives 12. Number 67 has no end and returns null. Number 68 takes the end
	 * picker's date with the box's packed end time and second 59, ignoring any failure from the
	 * setters. Every other type adds its type code's minute, hour, day, month and year offsets in
	 * that order.
	 */
	private DateTime computeEndDate(DateTime start, AccessRight right) {
    
		DateTime end;
		
		if(right.typeCode.number == 63) {       		
			end = start.plusMonths((right.trimesterCount + 1) * 3);
		
		} else if(right.typeCode.number == 67) {
			end = null;
		
		} else if(right.typeCode.number == 68) {
			end = dateToDateEndPicker.getDate();
			try {
				end.setHour(right.gateBox.hFinDad>>3 & 0x001F);
				end.setMinute((right.gateBox.hFinDad & 0x0003) * 15);
				end.setSecond(59);
			} catch (Exception e) {}
		
		} else if(right.typeCode.number == 68) {
			end = dateToDateEndPicker.getDate();
      
		} else {
			end = start.plusMinutes(right.typeCode.minutesOffset).plusHours(right.typeCode.hoursOffset).plusDays(right.typeCode.daysOffset).plusMonths(right.typeCode.monthsOffset).plusYears(right.typeCode.yearsOffset);
		}
    
		return end;
	
	}//computeEndDate
	
	/**
	 * Puts one space between characters, so 1234 becomes 1 2 3 4; the string must not be empty,
	 * because substring(length - 1) throws on an empty one.
	 */
	private static String spaceOut(String s) {
  
		String n = "";
		
		for(int i = 0; i < s.length() - 1; i++) n = n + s.substring(i, i + 1) + ' ';
	
		return n + s.substring(s.length() - 1);
	
	}//spaceOut
	
	@Override
	public final void stateChanged(ChangeEvent evt) {	
		if(tabbedPane.equals(evt.getSource())) {
			obtainButton.setEnabled(tabbedPane.getSelectedComponent().isEnabled());
		}
	}//stateChanged
	
	
}//SimpleCodeDialog
