package unnamed;

/**
 * Description des types d'événements contenus dans un journal de digicode.
 */

public final class EventLabels {

    /** Description sommaire des différents types d'événements */
    public static final String eventNames[] = {
		"Erreur journal",		// 0x00
		"Code Valide",			// 0x01
		"Tentative de fraude",	// 0x02
		"Code valide+A",		// 0x03
		"Code valide+B",		// 0x04
		"Code valide+durée",	// 0x05
		"Annulation dérogation",// 0x06
		"Ouverture sur VAL",	// 0x07
		"Chgt d'état de E0",	// 0x08
		"Chgt d'état de E1",	// 0x09
		"Chgt d'état de E2",	// 0x0A
		"Chgt d'état de E3",	// 0x0B
		"Chgt d'état de E-AUX0",// 0x0C
		"Chgt d'état de E-AUX1",// 0x0D
		"Chgt d'état de E-AUX2",// 0x0E
		"Activation de S0",		// 0x0F
		"Activation de S1",		// 0x10
		"Activation de S2",		// 0x11
		"Activation de SAUX0",	// 0x12
		"Activation de SAUX1",	// 0x13
		"Activation de SAUX2",	// 0x14
		"Début de session admin.",	// 0x15
		"Fin de session admin.",	// 0x16
		"Retour d'alimentation",// 0x17
		"Effacement du journal", // 0x18
		"Nouveau code perso",	// 0x19
		"Modif. d'un code perso",// 0x1A
		"Suppr. d'un code perso",// 0x1B
		"Nouvelle opp. sur code",// 0x1C
		"Modif. d'une opp. sur code", // 0x1D
		"Suppr. d'une opp. sur code", // 0x1E
		"Modif. de l'agenda",	// 0x1F
		"Modification du jour de changement de code", // 0x20
		"Modification du temps de recouvrement", // 0x21
		"Modification du nombre d'essais invalides avant blocage clavier", // 0x22
		"Modification de la durée de blocage du clavier", // 0x23
		"Modification auto été/hiver", // 0x24
		"Modification de la durée des codes instantanés", // 0x25
		"Modification du nombre de codes instantanés par maj de l'heure", // 0x26
		"Mise en fonctionnement code unique", // 0x27
		"Sortie du mode fonctionnement en code unique", // 0x28
		"Pogramation d'une entrée", // 0x29
		"Programmation d'une sortie", // 0x2A
		"Pilotage d'une sortie", // 0x2B
		"Téléchargement du journal", // 0x2C
		"Modification de la clef", // 0x2D
		"Modification de l'heure", // 0x2E
		"Transmission IrDa activée", // 0x2F
		"Mise en agenda automatique", // 0x30
		"Transmission JBUS activée", // 0x31
		"Modification du profil du portier", // 0x32
		"Modification de la valeur initiale (bloc 0)", // 0x33
		"Modification de la valeur initiale (bloc 1)", // 0x34
		"Modification de la valeur initiale (bloc 2)", // 0x35
		"Modification de la valeur initiale (bloc 3)", // 0x36
		"Modification de la clef (bloc 0)", // 0x37
		"Modification de la clef (bloc 1)", // 0x38
		"Modification de la clef (bloc 2)", // 0x39
		"Modification de la clef (bloc 3)", // 0x3A
		"Activation des codes 30mn", // 0x3B
		"Activation des codes perso", // 0x3C
		"Activation des codes périodiques", // 0x3D
		"Activation des codes instantanés", // 0x3E
		"Activation des codes paramètrables", // 0x3F
		"Activation de la connection lecteur de badges", // 0x40
		"Désactivation des codes 30mn", // 0x41
		"Désactivation des codes perso", // 0x42
		"Désactivation des codes périodiques", // 0x43
		"Désactivation des codes instantanés", // 0x44
		"Désactivation des codes paramètrables", // 0x45
		"Désactivation de la connection lecteur de badges", // 0x46
		"Modification du type d'éclairage", // 0x47
		"Modification des plages d'éclairage", // 0x48
		"Modification du numéro de série", // 0x49
		"Modification du nombre de codes 1 an", // 0x4A
		"Modification du nombre de codes 6 mois", // 0x4B
		"Modification du nombre de codes 4 mois", // 0x4C
		"Modification du nombre de codes 3 mois", // 0x4D
		"Modification du nombre de codes 2 mois", // 0x4E
		"Modification du nombre de codes 1 mois", // 0x4F
		"Modification du nombre de codes 14 jours", // 0x50
		"Modification du nombre de codes 10 jours", // 0x51
		"Modification du nombre de codes 7 jours", // 0x52
		"Modification du nombre de codes 6 jours", // 0x53
		"Modification du nombre de codes 5 jours", // 0x54
		"Modification du nombre de codes 4 jours", // 0x55
		"Modification du nombre de codes 3 jours", // 0x56
		"Modification du nombre de codes 2 jours", // 0x57
		"Modification du nombre de codes 1 jour", // 0x58
		"Modification du nombre de codes 12 heures", // 0x59
		"Modification du nombre de codes 6 heures", // 0x5A
		"Modification du nombre de codes 5 heures", // 0x5B
		"Modification du nombre de codes 4 heures", // 0x5C
		"Modification du nombre de codes 3 heures", // 0x5D
		"Modification du nombre de codes 2 heures", // 0x5E
		"Modification du nombre de codes 1 heure", // 0x5F
		"Réservé", // 0x60
		"Lecture du journal", // 0x61
		"Modification code gestionnaire", // 0x62
		"Début de dérogation", // 0x63
		"Fin de dérogation", // 0x64
    };

    static {
    // Section B de l'evenement
    String eventDetails[] = {
		"",					// 0x00 - Erreur de journal
		"Code = ",			// 0x01
        "Tentative n°",		// 0x02
		"Code = ",			// 0x03
		"Code = ",			// 0x04
		"Code = ",			// 0x05
		"Code = ",			// 0x06
		"",					// 0x07
		"Etat = ",			// 0x08
		"Etat = ",			// 0x09
		"Etat = ",			// 0x0A
		"Etat = ",			// 0x0B
		"Etat = ",			// 0x0C
		"Etat = ",			// 0x0D
		"Etat = ",			// 0x0E
		"",					// 0x0F
		"",					// 0x10
		"",					// 0x11
		"",					// 0x12
		"",					// 0x13
		"",					// 0x14
        "Code = ", 			// 0x15 - Debut de session admin
        "Code = ", 			// 0x16 - Fin de session admin
        "",			 		// 0x17 - Retour d'alimentation
        "",			 		// 0x18 - Effacement du journal
        "Code = ", 			// 0x19 - Nouveau code perso
        "Code = ", 			// 0x1A - Modif code perso
        "Code = ", 			// 0x1B - Suppr code perso
        "Code = ", 			// 0x1C - Nouvelle opp code perso
        "Code = ", 			// 0x1D - Modif opp code perso
        "Code = ", 			// 0x1E - Suppr opp code perso
        "Plage n°", 		// 0x1F - Modif de l'agenda
        "Changement le ", 	// 0x20 - Modif jour de changement de code
        "Recouvrement (mn) = ", 	// 0x21
        "Nombre d'essais = ", 	// 0x22
        "Blocage pendant (mn) :", // 0x23
        "ETE/HIVER = ", 	// 0x24
        "Durée (mn) : ", 	// 0x25
        "Nombre de codes : ", // 0x26
        "", 				// 0x27
        "", 				// 0x28
        "", 				// 0x29
        "", 				// 0x2A
        "", 				// 0x2B
        "", 				// 0x2C
        "", 				// 0x2D
        "", 				// 0x2E
        "", 				// 0x2F
        "", 				// 0x30
        "", 				// 0x31
        "", 				// 0x32
        "Valeur = ", 		// 0x33
        "Valeur = ", 		// 0x34
        "Valeur = ", 		// 0x35
        "Valeur = ", 		// 0x36
        "Valeur = ", 		// 0x37
        "Valeur = ", 		// 0x38
        "Valeur = ", 		// 0x39
        "Valeur = ", 		// 0x3A
        "", 				// 0x3B
        "", 				// 0x3C
        "", 				// 0x3D
        "", 				// 0x3E
        "", 				// 0x3F
        "", 				// 0x40
        "", 				// 0x41
        "", 				// 0x42
        "", 				// 0x43
        "", 				// 0x44
        "", 				// 0x45
        "", 				// 0x46
        "", 				// 0x47
        "", 				// 0x48
        "N°", 				// 0x49
        "Nombre de codes : ", // 0x4A
        "Nombre de codes : ", // 0x4B
        "Nombre de codes : ", // 0x4C
        "Nombre de codes : ", // 0x4D
        "Nombre de codes : ", // 0x4E
        "Nombre de codes : ", // 0x4F
        "Nombre de codes : ", // 0x50
        "Nombre de codes : ", // 0x51
        "Nombre de codes : ", // 0x52
        "Nombre de codes : ", // 0x53
        "Nombre de codes : ", // 0x54
        "Nombre de codes : ", // 0x55
        "Nombre de codes : ", // 0x56
        "Nombre de codes : ", // 0x57
        "Nombre de codes : ", // 0x58
        "Nombre de codes : ", // 0x59
        "Nombre de codes : ", // 0x5A
        "Nombre de codes : ", // 0x5B
        "Nombre de codes : ", // 0x5C
        "Nombre de codes : ", // 0x5D
        "Nombre de codes : ", // 0x5E
        "Nombre de codes : ", // 0x5F
        "", 				// 0x60
        "", 				// 0x61
        "Code:", 		// 0x62
        "Code:", 		// 0x63
        "Code:"  		// 0x64
    };
    }
    
    /**
     * Returns the bracketed form "[label][null][null]". The label is taken from eventNames at
     * index i, and that table covers event codes 0x00 to 0x64, which is 101 entries.
     */
    public final String toString() {
		final int i = 0;
		// An index at or past 0x65 has no label. It takes the hexadecimal form instead, so the
		// lookup never goes out of bounds.
		if (i < eventNames.length)
		    return "[" + eventNames[i] + "][" + null + "][" + null
			+ "]";
		else
		    return "[?-" + CodeUtils.toRadix(i, 16) + "-?][" + null + "]["
			+ null + "]";
	}
}
