package unnamed;

/**
 * Calcul des codes d'un portier, chiffrés avec sa clef et son iv, écrits dans sa base.
 *
 * Chaque code est une suite de 30 ou 26 bits (poids fort d'abord), chiffrée bit à bit : le
 * portier la retrouve en déchiffrant avec la même clef, et la longueur du code lui dit s'il
 * s'agit de 30 ou de 26 bits. Les dates sont comptées depuis DateTime.epoch(), les années depuis
 * 2003 ; un champ trop court en garde les bits de poids faible.
 * <pre>
 * 30 bits  standard (1 à 62)  00 sorties3 unique1 type6(numéro-1) index6 début12
 *                             (début en demi-journées pour les types 1 à 38, qui commencent à 00h ou
 *                             12h, en heures pour 39 à 62 ; modulo 4096 : le portier prend le dernier
 *                             début possible avant son heure)
 *          hebdomadaire (64)  01 sorties3 unique1 index1 jour3 heure5 durée5 année10
 *          journalier (63)    10 sorties3 index6 jours2 trimestre2 heure5 durée5 année5
 *          multi-activités    11 sorties3 index4 joursFermés1 congés1 tag7 versionGabarit12
 * 26 bits  date à date (68)   00 commande4 unique1 nombreDeJours9 jourDeDébut10 (modulo 1024)
 *          instantané (65)    01 sorties3 unique1 (correction+9)5 minuteDeDébut15 (modulo 32768)
 *          installateur       10 jour24
 * </pre>
 */
public final class CodeGenerator {
    private Cipher digester;

    /** Entrées du code journalier (type 63), calculé par generate(int). */
    public int index, duration, quarter, dayKind, outputs;
    public DateTime start;

    public CodeGenerator(final String key, final int rounds) {
        this.digester = new Cipher(key, rounds);
    }

    public CodeGenerator() {
    }

    /**
     * CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001 over data[0..size). The two
     * result bytes go to data[size] and data[size+1], low byte first, so the array needs at least
     * size + 2 slots.
     */
    public static void appendCRC16(final byte[] data, final int size) {
        int crc = 0xFFFF;

        for (int cntr = 0; cntr < size; ++cntr) {
            crc ^= (int) data[cntr] & 0x00FF;
            for (int bit = 0; bit < 8; ++bit) {
                boolean lsb = ((crc & 0x01) == 1);
                // The mask clears bit 15 after the shift.
                crc = (crc >> 1) & 0x7FFF;
                if (lsb) {
                    crc ^= 0xA001;
                }
            }
        }
        data[size] = (byte) (crc & 0x0FF);
        data[size + 1] = (byte) ((crc & 0x0FF00) >> 8);
    }

    /**
     * Clef et iv du portier. Les limites d'index de son type sont appliquées par l'appelant.
     */
    public void init(final String key, final int iv, final int[] limits) {
        this.digester = new Cipher(key, iv);
    }

    /**
     * Code permanent ou occasionnel (types 1 à 62) commençant à la date donnée.
     */
    public String generate(final String fromIso, final int index, final int typeIndex, final boolean unique,
            final int outputs, final int base) throws DecodeException, DateException {
        final DateTime from = parseIso(fromIso);
        // Types 1 to 38 start at 00h or 12h, types 39 to 62 at any hour.
        final int start = typeIndex < 38
                ? DateTime.epoch().daysBetween(from) * 2 + from.hour / 12
                : DateTime.epoch().hoursBetween(from);
        return computeCode("00" + bits(outputs, 3) + bits(unique ? 1 : 0, 1) + bits(typeIndex, 6)
                + bits(index, 6) + bits(start, 12), base);
    }

    /**
     * Code périodique hebdomadaire (type 64) de l'année commençant à la date donnée.
     */
    public String generatePeriodic(final String fromIso, final int startHour, final int duration,
            final int weekday, final int index, final boolean unique, final int outputs, final int base)
            throws DecodeException, DateException {
        final DateTime from = parseIso(fromIso);
        return computeCode("01" + bits(outputs, 3) + bits(unique ? 1 : 0, 1) + bits(index, 1) + bits(weekday, 3)
                + bits(startHour, 5) + bits(duration, 5) + bits(from.year - 2003, 10), base);
    }

    /**
     * Code périodique journalier (type 63) des champs publics.
     */
    public String generate(final int base) throws DecodeException {
        return computeCode("10" + bits(outputs, 3) + bits(index, 6) + bits(dayKind, 2) + bits(quarter, 2)
                + bits(start.hour, 5) + bits(duration, 5) + bits(start.year - 2003, 5), base);
    }

    /**
     * Code multi-activités (type 67).
     */
    public String generateActivity(final int index, final boolean closedDays, final boolean leave, final int tagId,
            final int versionGab, final int outputs, final int base) throws DecodeException {
        return computeCode("11" + bits(outputs, 3) + bits(index, 4) + bits(closedDays ? 1 : 0, 1)
                + bits(leave ? 1 : 0, 1) + bits(tagId, 7) + bits(versionGab, 12), base);
    }

    /**
     * Code de date à date (type 68) : les heures de début et de fin sont celles du portier.
     */
    public String generateDateToDate(final DateTime start, final DateTime end, final boolean unique,
            final int outputs, final int base) throws DecodeException {
        return computeCode("00" + bits(outputs, 4) + bits(unique ? 1 : 0, 1) + bits(start.daysBetween(end), 9)
                + bits(DateTime.epoch().daysBetween(start), 10), base);
    }

    /**
     * Code instantané (type 65) valable 5 minutes, avec la correction de l'horloge du portier.
     */
    public String generate(final String startIso, final int correction, final boolean unique, final int outputs,
            final int base) throws DecodeException, DateException {
        return computeCode("01" + bits(outputs, 3) + bits(unique ? 1 : 0, 1) + bits(correction + 9, 5)
                + bits(DateTime.epoch().minutesBetween(parseIso(startIso)), 15), base);
    }

    /**
     * Code installateur valable le jour donné.
     */
    public String generate(final String dayIso, final int base) throws DecodeException, DateException {
        return computeCode("10" + bits(DateTime.epoch().daysBetween(parseIso(dayIso)), 24), base);
    }

    /**
     * Numéro de série du portier porté par le code qu'il affiche (code instantané).
     */
    public static int parseSerial(final String doorCode) throws CodeException {
        return new Cryptogram(doorCode).getCode();
    }

    /**
     * Minute de l'horloge du portier plus un (1 à 64) portée par le code qu'il affiche.
     */
    public static int parseMinute(final String doorCode) throws CodeException {
        return new Cryptogram(doorCode).getSuffix();
    }

    /**
     * Contrôle d'une clef de portier : CRC-16 de ses 16 premiers caractères, en deux chiffres de
     * base 14.
     */
    public static String computeChecksum(final String key) {
        final byte[] data = new byte[key.length() + 2];
        System.arraycopy(key.getBytes(), 0, data, 0, key.length());
        appendCRC16(data, key.length());
        final int crc = ((data[key.length() + 1] & 0xFF) << 8 | (data[key.length()] & 0xFF)) % 196;
        return ("0" + CodeUtils.toRadix(crc, 14)).substring(CodeUtils.toRadix(crc, 14).length() - 1);
    }

    /**
     * Numéro de série du portier : les 5 premiers chiffres (base 14) de sa clef.
     */
    public static int decodeSerial(final String key) throws DecodeException {
        return (int) CodeUtils.parseRadix(key.substring(0, 5), 14);
    }

    /**
     * Clef de chiffrement (32 chiffres hexadécimaux) tirée des 15 premiers caractères de la clef du
     * portier.
     */
    public String deriveKey(final String key) {
        final byte[] data = new byte[16];
        System.arraycopy(key.getBytes(), 0, data, 0, Math.min(key.length(), 16));
        return Base64Codec.bytesToHex(digester.encrypt(data), 0, 16);
    }

    private static String bits(final long value, final int width) {
        final String b = Long.toBinaryString((value & ((1L << width) - 1)) | (1L << width));
        return b.substring(1);
    }

    private static DateTime parseIso(final String iso) throws DateException {
        return new DateTime(Integer.parseInt(iso.substring(13, 15)), Integer.parseInt(iso.substring(11, 13)),
                Integer.parseInt(iso.substring(9, 11)), Integer.parseInt(iso.substring(6, 8)),
                Integer.parseInt(iso.substring(4, 6)), Integer.parseInt(iso.substring(0, 4)));
    }

    final String computeCode(final String nonCryptedValue, final int outputBase)
            throws DecodeException {
        // A 30-character input keeps 30 bits of the encrypted value. Any other length keeps 26
        // bits.
        final int mask = nonCryptedValue.length() == 30 ? 0x3FFFFFFF : 0x03FFFFFF;
        // The input is read as a binary string and truncated to int before encryption.
        final String digest = CodeUtils.toRadix(digester
                .encrypt((int) CodeUtils.parseRadix(nonCryptedValue, 2)) & mask, outputBase);
        final int targetLength = CodeUtils.codeLength(nonCryptedValue.length(), outputBase);
        final StringBuilder buf = new StringBuilder(digest);
        // Left-pads with zeros to the width for this input length and base.
        while (buf.length() < targetLength) {
            buf.insert(0, '0');
        }
        return buf.toString();
    }
}
