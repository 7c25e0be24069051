package unnamed;

public final class StreamCipher {
    private KeystreamState keystream;

    public StreamCipher(long seed) throws SetupException {
        this.keystream = new KeystreamState(seed, (byte) 0);
    }

    public final void xorKeystream(byte[] data, int offset, int length) {
        for (int j = 0; j < length; ++j) {
            int idx = j + offset;
            KeystreamState ks = this.keystream;
            ks.counter++;
            // Take the next byte of the current 32-bit state, most significant first
            byte keyByte = (byte) ((int) ((ks.state >> (24 - (ks.byteIndex << 3))) & 255L));
            if (ks.byteIndex < 3) {
                ks.byteIndex++;
            } else {
                ks.byteIndex = 0;
                // Advance the linear congruential generator after every fourth byte
                ks.state = (ks.multiplier * ks.state + ks.increment) % ks.modulus;
            }
            data[idx] = (byte) (keyByte ^ data[j + offset]);
        }
    }
}
