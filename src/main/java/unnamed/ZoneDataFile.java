package unnamed;

import java.util.Enumeration;

/**
 * <code>ZoneDataFile</code> ist auf die Verwaltung von Zonendaten in Flash-Dateien spezialisiert.
 *
 * @see            unnamed.SerialKeyProgrammer
 */
public final class ZoneDataFile
	extends SerialKeyProgrammer {
		
	/**
	 * Konstruiert eine <code>ZoneDataFile</code> für den angegebenen Port.
	 *
	 * @param  port  der Port
	 */
	public ZoneDataFile(String port) {
		super(port);
	}
	/**
	 * Liest den Inhalt der Flash-Datei des Geräts und liefert diesen als fortlaufende Folge von Bytes.
	 *
	 * @return  der Inhalt der Datei
	 */
	@Override
	protected final synchronized byte[] readFlash() {
		// Bereite eine Anforderung für die erste Seite der Flash-Datei vor
		byte[]	response, frame = new byte[4];
				
		// The request is four bytes, two fixed command bytes and then the page number with the
		// high byte first. Page 0 is read first because its reply carries the header.
		frame[0] = 0x07;
		frame[1] = 0x02;
		frame[2] = frame[3] = 0x0;
		
		// Bestimme die Anzahl der Seiten aus der Länge der Flash-Datei
		int number = (((response = exchange(frame, 5000)) [7] << 8) & 0xff00 | response [8] & 0xff) / 0x20 + 1;
		
		// Puffer für alle Seiten zu je 32 Bytes
		byte[]	image = new byte[number << 5];
		
		// Speichere den Antwortkörper dieses ersten Austauschs
		System.arraycopy(response, 0x2, image, 0x0, 0x20);
		
		// Fahre mit den übrigen Seiten fort
		for(int index=1; index<number; index++) {
			// Aktualisiere das Seitenbyte der Anforderung und sende diese an das Gerät
			frame[2] = (byte)(index >> 8);
			frame[3] = (byte)(index);
			// Every reply is expected to carry its 32-byte page starting at offset 2.
			System.arraycopy(exchange(frame, 5000), 0x02, image, index << 5, 0x20);
		}
		
		// Liefere die Bilddaten aus
		return image;
	}
	/**
	 * Rebuilds the zone tree, the portals and the unassigned keys from the flash image. The header
	 * holds big-endian fields: byte 0 is the zone table length in bytes, bytes 1-2 are the end of
	 * the portal entries, bytes 3-4 the start and bytes 5-6 the end of the unassigned keys.
	 */
	@Override
	protected final synchronized void onConnected() {
		// Lies die Flash-Datei
		byte[]		image	=	readFlash(),
					table	=	null;
		byte		count	=	image [0];
		int			limit		=	(image [1] << 8) & 0xff00 | (image [2] & 0xff),
					keyStart	=	(image [3] << 8) & 0xff00 | (image [4] & 0xff),
					keyEnd		=	(image [5] << 8) & 0xff00 | (image [6] & 0xff);
		// Each zone takes two table bytes, so the number of zones is half the table length. A
		// count of 0 leaves table null, and no loop below touches it then.
		Zone[]		zones	=	new Zone [count / 2];
		
		// Lies die Zonentabelle (wenn vorhanden)
		if(count != 0)
			table = readConfig();
		
		// Erzeuge die Zonen; je zwei Bytes der Tabelle enthalten Ebene und Offset der übergeordneten Zone
		for(int index1 = 0; index1 < count; index1 += 2)
			zones [index1 / 2] = new Zone(index1 / 2, table [index1]);
		
		// This array is indexed like zones, so the roots are later added in table order. Slots of
		// non-root zones stay null.
		Zone[]		roots	=	new Zone [zones.length];
		
		// Hänge eingebettete Zonen unter ihre übergeordnete Zone, alle übrigen sind Wurzelzonen
		for(int index1 = 0; index1 < count; index1 += 2) {
			byte offset;
			
			// The parent byte is the table offset of the parent entry, which is always even, hence
			// the division by two. A value of -1 (written as 255) or a reference to the entry
			// itself makes the zone a root.
			if((offset = table [index1 + 1]) != -1 && offset != index1)
				zones [table [index1 + 1] / 2].addChild(zones [index1 / 2]);
			else
				roots [index1 / 2] = zones [index1 / 2];
		}
		
		// Lies die Portale; jeder Eintrag umfasst sechs Bytes
		for(int index1 = 7; index1 < limit; index1 += 6) {
			// Erzeuge ein neues Portal
			Portal	portal	=	new Portal((image [index1] << 16) & 0xff0000 | (image [index1 + 1] << 8) & 0xff00 | (image [index1 + 2] & 0xff));
			int		bound1	=	(image [index1 + 4] << 8) & 0xff00 | (image [index1 + 5] & 0xff);
			// A portal's keys run up to the key start of the next entry; for the last entry they
			// end where the unassigned keys begin. This only holds because keys are stored in the
			// same order as the portal entries.
			int		bound2	=	(index1 + 6 >= limit) ? keyStart : (image [index1 + 4 + 6] << 8) & 0xff00 | (image [index1 + 5 + 6] & 0xff);
			
			// Lies die Schlüssel des Portals bis zum Beginn der Schlüssel des nächsten Portals
			for(; bound1 < bound2; bound1 += 5)
				portal.addKeyCode(new HexKey(new byte [] {
					image [bound1],
					image [bound1 + 1],
					image [bound1 + 2],
					image [bound1 + 3],
					image [bound1 + 4]
					}));
			
			// Füge es der übergeordneten Zone (wenn vorhanden) hinzu oder bestimme ein Wurzelportal
			if(image [index1 + 3] != -1)
				zones [image [index1 + 3] / 2].addPortal(portal);
			else
				rootPortals.add(portal);
		}
		
		// Lies alle Schlüssel, die keinem Portal zugeordnet sind
		for(int index1 = keyStart; index1 < keyEnd; index1 += 5) {
			HexKey key = new HexKey(new byte [] {
					image [index1],
					image [index1 + 1],
					image [index1 + 2],
					image [index1 + 3],
					image [index1 + 4]
					});
			looseKeys.add(key);
		}
		
		// Übernimm die Wurzelzonen
		for(int index1 = 0; index1 < zones.length; index1++)
			if(roots [index1] != null)
				rootZones.add(roots [index1]);
	}
	/**
	 * Builds the flash image and the zone table from the current tree. The table holds at most 48
	 * zones and the image 4096 bytes; anything larger throws ArrayIndexOutOfBoundsException. The
	 * whole 4096-byte array is returned, not just the part in use.
	 */
	@Override
	protected final byte[][] getImage() {
		// Zonentabelle und Flash-Daten (im Speicher)
		byte[]	bytes = new byte[96],
				image = new byte[4096];
		int		zBound = 0,
			 	pCount = rootPortals.size();
		
		// Zähle die Portale und kodiere die Zonen in die Zonentabelle
		for(Enumeration eZones = rootZones.elements(); eZones.hasMoreElements() ==  true; ) {
			Zone zone = (Zone)(eZones.nextElement());
			pCount += zone.countPortals();
			// encodeZone replaces each zone id with its table offset. This has to run before the
			// portals are encoded, because encodePortals writes zone.id as the parent byte.
			zBound = encodeZone(zone, bytes, zBound, 255);
		}
		
		// Weise die Größe der Zonentabelle zu
		image [0] = (byte)(zBound);
		
		// Die Portale beginnen nach dem Kopf, die Schlüssel nach den Portalen (Blockgröße 6)
		int		pBound = 7,
				kBound = 7 + pCount * 6;
		// For example, three portals put the first key at 7 + 3 * 6 = 25. This value is read back
		// as the end of the portal entries.
		image [1] = (byte)(kBound >> 8);
		image [2] = (byte)(kBound);
		
		// Verarbeite die Wurzelportale und schreibe alle Kennungen ein
		for(Enumeration ePortals = rootPortals.elements(); ePortals.hasMoreElements() ==  true; ) {
			Portal portal	=	(Portal)(ePortals.nextElement());
			image [pBound++] = (byte)(portal.id >> 16);
			image [pBound++] = (byte)(portal.id >> 8);
			image [pBound++] = (byte)(portal.id);
			
			// Wurzelportale haben keine übergeordnete Zone
			image [pBound++] = -1;
			image [pBound++] = (byte)(kBound >> 8);
			image [pBound++] = (byte)(kBound);
			
			// Kopiere die Schlüssel des Portals in image
			for(Enumeration eKeys = portal.keys.elements(); eKeys.hasMoreElements() ==  true; ) {
				System.arraycopy(((HexKey) eKeys.nextElement()).toBytes(), 0, image, kBound, 5);
				kBound += 5;
			}
		}
		
		// Verarbeite die Portale aller Zonen
		for(Enumeration eZones = rootZones.elements(); eZones.hasMoreElements() ==  true; ) {
			// Zone portals follow the root portals in depth-first order, and their keys are
			// appended in the same order. That keeps each portal's key range ending at the next
			// entry's start.
			int[] block	=	encodePortals((Zone)(eZones.nextElement()), image, pBound, kBound);
			pBound = block [0];
			kBound = block [1];
		}
		
		// Beginn der nicht zugeordneten Schlüssel
		image [3] = (byte)(kBound >> 8);
		image [4] = (byte)(kBound);
		
		// Kopiere alle nicht zugeordneten Schlüssel in die Bilddaten
		for(Enumeration eEntries = looseKeys.elements(); eEntries.hasMoreElements() ==  true; ) {
			System.arraycopy(((HexKey) eEntries.nextElement()).toBytes(), 0, image, kBound, 5);
			kBound += 5;
		}
		
		// Ende der Daten
		image [5] = (byte)(kBound >> 8);
		image [6] = (byte)(kBound);
		
		// Liefere die Bilddaten zusammen mit der Zonentabelle
		return new byte[][] {image, bytes};
	}
	/**
	 * Kodiert die spezifizierte Zone rekursiv in das Byte-Array und speichert ihren Offset als ID.
	 *
	 * @param  zone  die zu kodierende Zone
	 * @param  bytes  das Byte-Array, in das die Informationen geschrieben werden
	 * @param  offset  der Offset innerhalb von bytes
	 * @param  zParent  die ID der übergeordneten Zone
	 * @return  der neue Offset
	 */
	private synchronized int encodeZone(Zone zone, byte[] bytes, int offset, int zParent) {
		// Aktualisiere die ID der Zone (sie wird benötigt, um Portale korrekt zu kodieren)
		zone.id = offset;
		
		// Jeder Eintrag besteht aus Ebene und übergeordneter Zone
		bytes [offset++] = (byte) zone.level;
		bytes [offset++] = (byte) zParent;
		
		// Children are written after their parent (pre-order), so a parent's offset is always
		// smaller than its children's. The top-level call passes 255, which reads back as -1.
		for(Enumeration eZones = zone.childZones.elements(); eZones.hasMoreElements() ==  true;)
			offset = encodeZone((Zone)(eZones.nextElement()), bytes, offset, zone.id);
		
		return offset;
	}
	/**
	 * Kodiert die Portale von zone und ihrer Unterzonen in image.
	 * Die erste Zahl des Ergebnisses ist der neue Offset für Portale, die zweite für Schlüssel.
	 *
	 * @param  zone          die zu kodierende Zone
	 * @param  image         das Ergebnisbild
	 * @param  portalOffset  der nächste Offset von image für Portale
	 * @param  keyOffset     der nächste Offset von image für Schlüssel
	 * @return               die neuen Offsets für Portale und Schlüssel
	 */
	private synchronized int[] encodePortals(Zone zone, byte[] image, int portalOffset, int keyOffset) {
		// Verarbeite Portale
		for(Enumeration ePortals = zone.portals.elements(); ePortals.hasMoreElements() ==  true; ) {
			Portal portal	=	(Portal)(ePortals.nextElement());
			
			// Schreibe die ID des Portals
			image [portalOffset++] = (byte)(portal.id >> 16);
			image [portalOffset++] = (byte)(portal.id >> 8);
			image [portalOffset++] = (byte)(portal.id);
			
			// Schreibe die ID der übergeordneten Zone
			image [portalOffset++] = (byte) zone.id;
			
			// Schreibe den Beginn der Schlüssel des Portals
			image [portalOffset++] = (byte)(keyOffset >> 8);
			image [portalOffset++] = (byte)(keyOffset);
			
			// Kopiere die Schlüssel in image
			for(Enumeration eKeys = portal.keys.elements(); eKeys.hasMoreElements() ==  true; ) {
				System.arraycopy(((HexKey) eKeys.nextElement()).toBytes(), 0, image, keyOffset, 5);
				keyOffset += 5;
			}
		}
		
		// Verarbeite alle Unterzonen
		for(Enumeration eZones = zone.childZones.elements(); eZones.hasMoreElements() ==  true; ) {
			int[] block = encodePortals((Zone)(eZones.nextElement()), image, portalOffset, keyOffset);
			
			portalOffset = block [0];
			keyOffset = block [1];
		}
		
		return new int[] {portalOffset, keyOffset};
	}
}
