package unnamed;

import java.util.Arrays;

/**
 * A chain of record tables, each holding its own blocks and linking to the next. Layout: 4-byte
 * big-endian offset of the next table (0 if none), 2-byte record count, then one 8-byte entry per
 * record.
 */
final class RecordTable {
	DataBlock[] records;
	RecordTable 	next = null;
	
	public RecordTable() {
		records = new DataBlock[0];
	}
	
	public RecordTable(byte[] bytes, int offset) {
		
		// The 6-byte header must fit: 4 bytes of next-table offset plus 2 bytes of count.
		if (offset < 0 || offset > bytes.length - 6)
			throw new IllegalArgumentException("Table d'enregistrements hors limites");
		
		// Est-il une prochaine table ?
		int nextTableOffset;
		if ((nextTableOffset = 
			( (bytes[offset] & 0xFF) << 24 ) |
			( (bytes[offset+1] & 0xFF) << 16 ) |
			( (bytes[offset+2] & 0xFF) << 8 ) |
			( bytes[offset+3] & 0xFF ) ) != 0) {
			// The next table must start after this one, so offsets strictly grow along the chain
			// and the recursive parse ends.
			if (nextTableOffset <= offset)
				throw new IllegalArgumentException("Table d'enregistrements suivante invalide");
			next = new RecordTable(bytes, nextTableOffset);
		}
	
		// Lecture selon le format de la base PALM !
		int records_count;
		// The count is unsigned 16-bit, from 0 to 65535.
		int[] offsets = new int[ records_count = ((bytes[ offset + 4 ] & 0xFF) << 8) + (bytes[offset+5] & 0xFF)];
		// Each entry takes 8 bytes after the header; for example 3 records need 24 bytes past
		// offset + 6.
		if ((records_count << 3) > bytes.length - offset - 6)
			throw new IllegalArgumentException("Table d'enregistrements hors limites");
		for (int i=0; i < records_count; i++) {
			offsets[i] = (
				( (bytes[offset + 6 + (i << 3)] & 0xFF) << 24 ) |
				( (bytes[offset + 7 + (i << 3)] & 0xFF) << 16 ) |
				( (bytes[offset + 8 + (i << 3)] & 0xFF) << 8 ) |
				( bytes[offset + 9 + (i << 3)] & 0xFF))
			;
			// An offset equal to bytes.length is accepted and gives an empty record.
			if (offsets[i] < 0 || offsets[i] > bytes.length)
				throw new IllegalArgumentException("Position d'enregistrement hors limites");
		}
		// TODO verifier si le sort fonctionne en toutes circonstances !
		long[] order = new long[records_count];
		for (int i = 0; i < records_count; i++) order[i] = ((long) offsets[i] << 32) | i;
		Arrays.sort(order);
		for (int i = 0; i < records_count; i++) offsets[i] = (int) (order[i] >>> 32);
		// Lecture des enregistrements (tableau d'octets)
		records = new DataBlock[records_count];
		// After sorting, each record runs up to the next higher offset.
		for (int i = 0; i < records_count-1; i++) {
			byte[] _b = new byte[offsets[i+1] - offsets[i]];
			System.arraycopy(bytes, offsets[i], _b, 0, _b.length);
			byte flg = bytes[ offset + 6 + 4 + (((int) order[i]) << 3)];
			records[i] = new DataBlock(flg, _b);
		}
		// ATTENTION DERNIER ENREGISTREMENT !!!!!
		if (records_count > 0) {
			// The last record runs to the next table when one follows it, else to the end of the byte array.
			int end = (next != null && nextTableOffset >= offsets[records_count-1]) ? nextTableOffset : bytes.length;
			byte[] _b = new byte[end - offsets[ records_count-1]];
			System.arraycopy(bytes, offsets[records_count-1], _b, 0, _b.length);
			byte flg = bytes[ offset + 6 + 4 + (((int) order[records_count-1]) << 3)];
			records[records_count-1] = new DataBlock(flg, _b);
		}
		
	}
	
	/**
	 * Appends to the last table of the chain and returns the index across the whole chain; with
	 * tables of 3 and 2 records the new block gets index 5.
	 */
	public final int append(int flag) {
		
		if (next != null) return records.length + next.append(flag);
		
		else {
			// Création de toutes pièces de l'enregistrement
			DataBlock[] _g = new DataBlock[records.length + 1];
			System.arraycopy(records, 0, _g, 0, records.length);
			// variable temporaire
			_g[records.length] = new DataBlock(flag);
			records = _g;
			return records.length - 1;
		}
		
	}
	
	/**
	 * Takes an index across the whole chain; with tables of 3 and 2 records, index 4 is record 1
	 * of the second table. Past the total it throws FileFormatException.
	 */
	public final DataBlock getRecord(int no) throws FileFormatException {
	
		RecordTable tableCursor = this;
		
		while (no >= tableCursor.records.length) {
			no -= tableCursor.records.length;
			if (tableCursor.next == null) throw new FileFormatException("Enregistrement innexistant !");
			else tableCursor = tableCursor.next;
		}
		return tableCursor.records[no];
	}
	
	/**
	 * offset is the absolute position this table will have, because record and next-table offsets
	 * are stored as absolute positions.
	 */
	public final byte[] toBytes(int offset) {
		
		// Création d'un tableau d'octets temporaire pour la table
		int index = 0;
		int maxLength = 6;
		for (int i = 0; i < records.length; i++) {
			// Each record costs an 8-byte entry plus its data, which follows the entry area.
			maxLength += 8 + records[i].data.length;
		}
		// TODO Lancer une exception pour des tables vides !
		if (maxLength == 6) maxLength = 8;
		byte[] currentTable = new byte[maxLength];
		
		// TODO vérifier si on s'en sert toujours !
		index += offset;
		
		// Inscription de la prochaine table
		if (next != null) {
			// The next table starts right after this table and its data; at offset 78 with 40
			// bytes it is written as 118.
			currentTable[0] = (byte)((index + currentTable.length) >> 24);
			currentTable[1] = (byte)((index + currentTable.length) >> 16);
			currentTable[2] = (byte)((index + currentTable.length) >> 8);
			currentTable[3] = (byte)((index + currentTable.length));
		}
		
		// Inscriptions des sous-tables
		currentTable[4] = (byte)(records.length >> 8);
		currentTable[5] = (byte)(records.length);
		// Data starts after the entry area; with 2 records that is byte 22 of the table.
		int tableIndex = 6 + (records.length << 3);
		// dans la table principale
		int realIndex = index + tableIndex;
		for (int i = 0; i < records.length; i++) {
			currentTable[6 + (i << 3)] = (byte)(realIndex >> 24);
			currentTable[7 + (i << 3)] = (byte)(realIndex >> 16);
			currentTable[8 + (i << 3)] = (byte)(realIndex >> 8);
			currentTable[9 + (i << 3)] = (byte)(realIndex);
			currentTable[10 + (i << 3)] = records[i].flags;
			// The three bytes after the flag byte are always written as zero.
			currentTable[11 + (i << 3)] = 0;
			currentTable[12 + (i << 3)] = 0;
			currentTable[13 + (i << 3)] = 0;
			System.arraycopy(records[i].data, 0, currentTable,
				tableIndex, records[i].data.length);
			tableIndex += records[i].data.length;
			realIndex += records[i].data.length;
		}
		
		// Copie de la sous-table courante vers le tableau global
		if (next != null) {
			// The rest of the chain is written at its own absolute position and appended, so the
			// result is this table followed by every later table.
			byte[] _a = next.toBytes(index + currentTable.length);
			byte[] _b = new byte[currentTable.length + _a.length];
			System.arraycopy(currentTable, 0, _b, 0, currentTable.length);
			System.arraycopy(_a, 0, _b, currentTable.length, _a.length);
			currentTable = _b;
		}
		return currentTable;
	}
}
