package unnamed;

public final class Base64Codec
{
    private Cipher cipher = null;

    public Base64Codec(String key, int period)
    {
        // Initialiser le cryptage de bloc
        this.cipher = new Cipher(key, period);
    }

    public final String generate(String identifier, int base)
                          throws DecodeException
    {
        // userJib starts zero-filled. If the decoded id has fewer than five bytes, the
        // out-of-range reads fail silently and its leading bytes stay zero. For example, a 3-byte
        // id fills only userJib[2..4].
        byte[] userId = null, userJib = new byte[5];
        int j, length;

        // Convertir de la base 14 en hexa, puis en octets
        userId     = Base64Codec.hexToBytes(CodeUtils.toRadix(CodeUtils.parseRadix(identifier, 14), 16));

        // Tronquer sur 5 bytes
        for (j=4; j>=0; j--)
        {
            try
            {
                userJib[j] = userId[userId.length-5+j];
            }
            catch (Exception e) { }
        }

        // Crypter
        userId    = this.cipher.encrypt(userJib);
        // Only the low three bits of the first encrypted byte are kept, which bounds the leading
        // value of the result.
        userId[0] = (byte)((int)userId[0] & 0x7);

        // Convertir de hexa vers la base demandée
        identifier = CodeUtils.toRadix(CodeUtils.parseRadix(Base64Codec.bytesToHex(userId, 0, userId.length), 16), base);

        // Compléter à gauche par des zéros
        length = CodeUtils.codeLength(38, base);
        // Padding only lengthens; a result already at or above this length is returned unchanged.
        while (identifier.length() < length)
            identifier = '0' + identifier;

        return identifier;
    }

    // Nombre de chiffres en base 14 pour représenter "length" chiffres en base "radix"
    public final static int digitsFor(int length, int radix)
    {
        // Example: length 2 and radix 16 give ceil(ln 256 / ln 14) = ceil(2.10) = 3.
        return (int)Math.ceil(Math.log(Math.pow(radix, length)) / Math.log(14.0));
    }

    public Base64Codec()
    {
    }

    public static byte[] hexToBytes(String hex)
                             throws DecodeException
    {
        byte bytes[];

        // An odd digit count gets a leading zero so every byte has two digits: "abc" becomes
        // {0x0a, 0xbc}.
        if ((hex.length() & 1) == 1)
            hex = "0" + hex;
        bytes = new byte[hex.length() >> 1];

        for (int i=bytes.length-1; i>=0; i--)
            bytes[i] = (byte)((int) CodeUtils.parseRadix(hex.substring(i << 1, (i << 1) + 2), 16));
        return bytes;
    }

    public static String bytesToHex(byte[] data, int offset, int len)
    {
        int i;
        String val = "";

        for (i=offset; i<offset+len; i++)
        {
            // The mask maps a signed byte to 0..255. The "00" prefix and two-character cut turn 5
            // into "05".
            String tmp = "00" + CodeUtils.toRadix(((int)data[i]) & 0xFF, 16);
            val += tmp.substring(tmp.length()-2);
        }
        return val;
    }
}
