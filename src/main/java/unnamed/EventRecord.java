/*
 * Decodes one keypad journal entry from raw bytes. Byte 0 is the event code, bytes 1 to 3 pack a
 * date and time, and the following bytes carry a detail whose layout depends on the code. The
 * constructor fills eventCode, timestamp and detail. toString turns these into a French sentence
 * chosen by the same code. The static descriptions table gives short labels indexed by code value.
 */
package unnamed;

/** 
 * Données décrivant un événement dans un journal de digicode.
 * 
 *
 */

public final class EventRecord 
{
	/* Descriptions courtes. */
	public static final String descriptions[] = new String[138];
	static {
    // Slots not assigned here stay null. Indexes 17 to 113 are code 1 plus the output bits 0x10
    // (S0), 0x20 (S1) and 0x40 (S2). The rejected codes 0x80 to 0x89 sit at their unsigned values,
    // 128 to 137.
    descriptions[  1 ] = "Code Valide";
    descriptions[ 17 ] = "Code Valide (S0)";
    descriptions[ 33 ] = "Code Valide (S1)";
    descriptions[ 49 ] = "Code Valide (S0S1)";
    descriptions[ 65 ] = "Code Valide (S2)";
    descriptions[ 81 ] = "Code Valide (S0S2)";
    descriptions[ 97 ] = "Code Valide (S1S2)";
    descriptions[113 ] = "Code Valide (S0S1S2)";
    descriptions[  2 ] = "Blocage clavier";
    descriptions[  3 ] = "Entrée en mode dérogation";
    descriptions[  4 ] = "Sortie du mode dérogation";
    descriptions[  5 ] = "Entrée en mode agenda";
    descriptions[  6 ] = "Sortie du mode agenda";
    descriptions[  7 ] = "Entrée en mode install";
    descriptions[  8 ] = "Sortie du mode install";
    descriptions[  9 ] = "Entrée en mode gestionnaire";
    descriptions[ 10 ] = "Sortie du mode gestionnaire";
    descriptions[ 11 ] = "Entrée logique activée";
    descriptions[ 12 ] = "Retour d'alimentation";
    descriptions[128 ] = "Code rejeté (Hors plage(s) de validité)";
    descriptions[129 ] = "Code rejeté (Code erroné)";
    descriptions[130 ] = "Code rejeté (Faisant l'objet d'une opposition)";
    descriptions[131 ] = "Code rejeté (Portier en code unique)";
    descriptions[132 ] = "Code rejeté (Sorties erronées)";
    descriptions[133 ] = "Code rejeté (Code usagé)";
    descriptions[134 ] = "Code rejeté (Hors gabarit de semaine)";
    descriptions[135 ] = "Code rejeté (Période de congés)";
    descriptions[136 ] = "Code rejeté (Périodes fermées)";
    descriptions[137 ] = "Code rejeté (Jours fériés/fermés)"; }
    
	/** Code de l'évenement */
	public int eventCode;
	/** Date de l'événement */
	public DateTime timestamp;
	/** Section B de l'evenement */
	public String detail;

	/**
     * Analyse d'un événement à partir d'un extrait de journal.
     * 
     * @param data Extrait de journal
     */
    
	public EventRecord(byte[] data) throws DateException {
		
		// The byte is sign-extended, so codes 0x80 to 0xFF become negative: 0x81 is stored as
		// -127. This is why the case labels here and in toString are written as (byte) casts.
		this.eventCode = data[0];
		// 0xFF marks the end of the journal. Such an entry keeps a null timestamp and detail, and
		// toString prints the end marker for -1.
		if (this.eventCode == (byte) 0xFF) return;
		
		// Date compacte : seul le dernier chiffre de l'année est enregistré.
		int day = (data[1] >> 3) & 0x1F;
		// Day is the top 5 bits of byte 1. Month is the low 3 bits of byte 1 plus the top bit of
		// byte 2. Then come 4 year bits, an hour split over 3+2 bits and 6 minute bits. The masks
		// strip sign extension. Example: bytes 7A A5 1E give day 15, month 5, digit 4 and 20:30.
		int month = ((data[1] << 1) & 0x0E) | ((data[2] >> 7) & 0x01);
		int yearDigit = (data[2] >> 3) & 0x0F;
		int hour = ((data[2] << 2) & 0x1C) | ((data[3] >> 6) & 0x03);
		int minute = data[3] & 0x3F;
		DateTime dateHeure = new DateTime();
		// Keeps the decade of a default DateTime and puts the digit in the units place: 2023 with
		// digit 4 gives 2024. The digit has 4 bits, so 12 on 2020 gives 2032.
		dateHeure.setYear(dateHeure.year / 10 * 10 + yearDigit);
		dateHeure.setMonth(month);
		dateHeure.setDay(day);
		dateHeure.setHour(hour);
		dateHeure.setMinute(minute);
		// The compact form has no seconds, so 59 is set.
		dateHeure.setSecond(59);
		this.timestamp = dateHeure;
		
		String eventDetails = "";
        // Only the listed codes set a detail; others, such as 0x08 to 0x0A and 0x0C, keep an empty
        // string.
        switch(data[0]) {
            case (byte) (0x80): case (byte) (0x81): case (byte) (0x82): case (byte) (0x83):
            case (byte) (0x84): case (byte) (0x85): case (byte) (0x86):
            case (byte) (0x87): case (byte) (0x88): case (byte) (0x89):
            case 0x01:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x11: case 0x21: case 0x31: 
            case 0x41: case 0x51: case 0x61: case 0x71:
            	// Bytes 4 to 10 are read as a 7-character code in the platform charset and
            	// trimmed, so data must hold at least 11 bytes.
            	eventDetails = new String(data, 4, 7).trim();
                break;
            case 0x02:
                // The signed decimal value of byte 4, which toString shows as a number of minutes.
                eventDetails = data[4] + "";
                break;
            case 0x0B:
                // Byte 4 is the input number. Each set bit of byte 5 among 0x02, 0x04, 0x08, 0x10
                // and 0x80 appends a name, so 0x0A gives "S0 S2 "; other bits are not shown.
                eventDetails = "E" + data[4] + "-> Sortie(s) ";
                if ((data[5] & 0x02) != 0)
                	eventDetails += "S0 ";
                if ((data[5] & 0x04) != 0)
                	eventDetails += "S1 ";
                if ((data[5] & 0x08) != 0)
                	eventDetails += "S2 ";
                if ((data[5] & 0x10) != 0)
                	eventDetails += "Lumière ";
                if ((data[5] & 0x80) != 0)
                	eventDetails += "Val déporté ";
                break;	
        }
        
		this.detail = eventDetails;
	}
	
	/**
	 * Affichage des données de l'événement en clair.
	 * 
	 * @return Libellé en français clair
	 */
	
	public final String toString() {
		// Every code except -1 prefixes the timestamp, which relies on the constructor having set
		// it.
		switch(eventCode) {
			case -1: 			
                return "- Fin de journal -";
            case 0x01: case 0x11: case 0x21: case 0x31: 
            case 0x41: case 0x51: case 0x61: case 0x71:
            	// The output bits in the high nibble are not spelled out; every variant reads as a
            	// valid code.
            	return timestamp + " - Code valide (" + detail + ")";
            case 0x02:
            	return timestamp + " - Blocage clavier (" + detail + " minutes)";
            case 0x03:
            	// A detail of "0" means a fixed 30 minutes; any other value is read as hours.
            	return timestamp + " - Mode dérogation activé (pendant " + (detail.equals("0") ? "30 minutes)" : detail + " heures)" ) ;
            case 0x04:
            	// An empty detail means the mode ended on its own; otherwise the detail is the
            	// code that forced it.
            	return timestamp + " - Sortie du mode dérogation (" + (detail.equals("") ? "automatique)" : "forcée par le code " + detail + ")" ) ;
            case 0x05:
            	// Here a code of seven zeros, not an empty string, marks the automatic case.
            	return timestamp + " - Agenda activé (" + (detail.equals("0000000") ? "automatique)" : "sur code: " + detail + ")" ) ;
            case 0x06:
            	return timestamp + " - Agenda desactivé (" + (detail.equals("") ? "automatique)" : "sur code: " + detail + ")" ) ;
            case 0x07:
            	return timestamp + " - Début de session installateur (" + detail + ")";
            case 0x08:
            	return timestamp + " - Fin de session installateur";
            case 0x09:
            	return timestamp + " - Début de session gestionnaire";
            case 0x0A:
            	return timestamp + " - Fin de session gestionnaire";
            case 0x0B:
            	return timestamp + " - Entrée logique activée (" + detail + ")";
            case 0x0C:
            	return timestamp + " - Retour d'alimentation";
       	   	case (byte) (0x81):
            	return timestamp + " - Code rejeté car invalide (" + detail + ")";
       	   	case (byte) (0x80):
    	   		return timestamp + " - Code rejeté car hors plages de validité (" + detail + ")";
       	   	case (byte) (0x82):
       	   		return timestamp + " - Code rejeté car faisant l'objet d'une opposition (" + detail + ")";
       	   	case (byte) (0x83):
       	   		return timestamp + " - Code rejeté car le portier est en mode CODE UNIQUE (" + detail + ")";
       	   	case (byte) (0x84):
       	   		return timestamp + " - Code rejeté car les sorties sont invalides (" + detail + ")";
       	   	case (byte) (0x85):
       	   		return timestamp + " - Code rejeté car à usage unique et déjà utilisé (" + detail + ")";
       	   	case (byte) (0x86):
       	   		return timestamp + " - Code rejeté car hors du gabarit de semaine (" + detail + ")";
       	   	case (byte) (0x87):
       	   		return timestamp + " - Code rejeté pendant une période de congés (" + detail + ")";
       	   	case (byte) (0x88):
       	   		return timestamp + " - Code rejeté pendant une période fermée (" + detail + ")";
       	   	case (byte) (0x89):
       	   		return timestamp + " - Code rejeté pendant un jour férié/fermé (" + detail + ")";
            	
           	default:
        	   	// Any other code prints its signed value, so 0x90 shows as -112.
        	   	return "Code évenement inconnu : " + eventCode + " !";
        }
	}
}
