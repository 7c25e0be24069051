package unnamed;

public final class CodeGenerator {
    private Cipher digester;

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
