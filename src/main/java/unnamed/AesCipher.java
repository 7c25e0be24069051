/*
 * Encrypts a single 16-byte block under a 16-byte key using table lookups. The constructor expands
 * the key once into 44 round-key words, using the substitution table and round constants that the
 * static initializer fills in. After that, encryptBlock only reads those words. A block is packed
 * big-endian into four words and XORed with the first key group. It then goes through nine rounds
 * built from one 256-entry word table, rotated by zero to three bytes, and a final
 * substitution-only round, and is unpacked into a new array. Neither the key array nor the input
 * block is ever written.
 */
package unnamed;

/**
 * AES block cipher (128-bit block, 128-bit key).
 * Uses a T-table implementation.
 */
public final class AesCipher extends BlockCipher {
    /**
     * Expanded key schedule: 11 groups of four words. Group 0 is XORed in before the rounds,
     * groups 1 to 9 are used by the table rounds, and group 10 by the final round. Only the
     * constructor writes it.
     */
    private int[] roundKeys = new int[44];

    /**
     * 256 entries indexed by an unsigned byte value. Key expansion and the last encryption round
     * use it one byte at a time, so every index passed in must already be reduced to 0..255.
     */
    private static final int[] sBox;

    /**
     * One 256-entry word table for the nine middle rounds. Lookups for the other three byte
     * positions reuse it through rotateRightBytes instead of storing three more rotated tables.
     */
    private static final int[] tTables;

    /**
     * Ten constants, one per key-expansion step, each XORed into the first word of a newly
     * generated four-word group.
     */
    private static final int[] roundConstants;

    /**
     * Rotates x right by n whole bytes, one byte per loop pass. For example, 0x11223344 with n = 1
     * becomes 0x44112233, and with n = 2 becomes 0x33441122. The only callers pass 1, 2 or 3, and
     * n = 0 returns x unchanged.
     */
    private static int rotateRightBytes(int x, int n) {
        while (n != 0) {
            n--;
            // The shift is arithmetic, so a negative x would fill the top byte with ones. The
            // 0xFFFFFF mask clears that byte so the OR below places only the old low byte there.
            int rotated = (x >> 8) & 0xFFFFFF;
            x = (x << 24) | rotated;
        }
        return x;
    }

    static {
        // Fills both lookup tables with fixed values. Every index is a byte value, so each table
        // must keep exactly 256 entries.
        int[] sBoxTable = new int[256];
        sBoxTable[0] = 99;
        sBoxTable[1] = 124;
        sBoxTable[2] = 119;
        sBoxTable[3] = 123;
        sBoxTable[4] = 242;
        sBoxTable[5] = 107;
        sBoxTable[6] = 111;
        sBoxTable[7] = 197;
        sBoxTable[8] = 48;
        sBoxTable[9] = 1;
        sBoxTable[10] = 103;
        sBoxTable[11] = 43;
        sBoxTable[12] = 254;
        sBoxTable[13] = 215;
        sBoxTable[14] = 171;
        sBoxTable[15] = 118;
        sBoxTable[16] = 202;
        sBoxTable[17] = 130;
        sBoxTable[18] = 201;
        sBoxTable[19] = 125;
        sBoxTable[20] = 250;
        sBoxTable[21] = 89;
        sBoxTable[22] = 71;
        sBoxTable[23] = 240;
        sBoxTable[24] = 173;
        sBoxTable[25] = 212;
        sBoxTable[26] = 162;
        sBoxTable[27] = 175;
        sBoxTable[28] = 156;
        sBoxTable[29] = 164;
        sBoxTable[30] = 114;
        sBoxTable[31] = 192;
        sBoxTable[32] = 183;
        sBoxTable[33] = 253;
        sBoxTable[34] = 147;
        sBoxTable[35] = 38;
        sBoxTable[36] = 54;
        sBoxTable[37] = 63;
        sBoxTable[38] = 247;
        sBoxTable[39] = 204;
        sBoxTable[40] = 52;
        sBoxTable[41] = 165;
        sBoxTable[42] = 229;
        sBoxTable[43] = 241;
        sBoxTable[44] = 113;
        sBoxTable[45] = 216;
        sBoxTable[46] = 49;
        sBoxTable[47] = 21;
        sBoxTable[48] = 4;
        sBoxTable[49] = 199;
        sBoxTable[50] = 35;
        sBoxTable[51] = 195;
        sBoxTable[52] = 24;
        sBoxTable[53] = 150;
        sBoxTable[54] = 5;
        sBoxTable[55] = 154;
        sBoxTable[56] = 7;
        sBoxTable[57] = 18;
        sBoxTable[58] = 128;
        sBoxTable[59] = 226;
        sBoxTable[60] = 235;
        sBoxTable[61] = 39;
        sBoxTable[62] = 178;
        sBoxTable[63] = 117;
        sBoxTable[64] = 9;
        sBoxTable[65] = 131;
        sBoxTable[66] = 44;
        sBoxTable[67] = 26;
        sBoxTable[68] = 27;
        sBoxTable[69] = 110;
        sBoxTable[70] = 90;
        sBoxTable[71] = 160;
        sBoxTable[72] = 82;
        sBoxTable[73] = 59;
        sBoxTable[74] = 214;
        sBoxTable[75] = 179;
        sBoxTable[76] = 41;
        sBoxTable[77] = 227;
        sBoxTable[78] = 47;
        sBoxTable[79] = 132;
        sBoxTable[80] = 83;
        sBoxTable[81] = 209;
        sBoxTable[82] = 0;
        sBoxTable[83] = 237;
        sBoxTable[84] = 32;
        sBoxTable[85] = 252;
        sBoxTable[86] = 177;
        sBoxTable[87] = 91;
        sBoxTable[88] = 106;
        sBoxTable[89] = 203;
        sBoxTable[90] = 190;
        sBoxTable[91] = 57;
        sBoxTable[92] = 74;
        sBoxTable[93] = 76;
        sBoxTable[94] = 88;
        sBoxTable[95] = 207;
        sBoxTable[96] = 208;
        sBoxTable[97] = 239;
        sBoxTable[98] = 170;
        sBoxTable[99] = 251;
        sBoxTable[100] = 67;
        sBoxTable[101] = 77;
        sBoxTable[102] = 51;
        sBoxTable[103] = 133;
        sBoxTable[104] = 69;
        sBoxTable[105] = 249;
        sBoxTable[106] = 2;
        sBoxTable[107] = 127;
        sBoxTable[108] = 80;
        sBoxTable[109] = 60;
        sBoxTable[110] = 159;
        sBoxTable[111] = 168;
        sBoxTable[112] = 81;
        sBoxTable[113] = 163;
        sBoxTable[114] = 64;
        sBoxTable[115] = 143;
        sBoxTable[116] = 146;
        sBoxTable[117] = 157;
        sBoxTable[118] = 56;
        sBoxTable[119] = 245;
        sBoxTable[120] = 188;
        sBoxTable[121] = 182;
        sBoxTable[122] = 218;
        sBoxTable[123] = 33;
        sBoxTable[124] = 16;
        sBoxTable[125] = 255;
        sBoxTable[126] = 243;
        sBoxTable[127] = 210;
        sBoxTable[128] = 205;
        sBoxTable[129] = 12;
        sBoxTable[130] = 19;
        sBoxTable[131] = 236;
        sBoxTable[132] = 95;
        sBoxTable[133] = 151;
        sBoxTable[134] = 68;
        sBoxTable[135] = 23;
        sBoxTable[136] = 196;
        sBoxTable[137] = 167;
        sBoxTable[138] = 126;
        sBoxTable[139] = 61;
        sBoxTable[140] = 100;
        sBoxTable[141] = 93;
        sBoxTable[142] = 25;
        sBoxTable[143] = 115;
        sBoxTable[144] = 96;
        sBoxTable[145] = 129;
        sBoxTable[146] = 79;
        sBoxTable[147] = 220;
        sBoxTable[148] = 34;
        sBoxTable[149] = 42;
        sBoxTable[150] = 144;
        sBoxTable[151] = 136;
        sBoxTable[152] = 70;
        sBoxTable[153] = 238;
        sBoxTable[154] = 184;
        sBoxTable[155] = 20;
        sBoxTable[156] = 222;
        sBoxTable[157] = 94;
        sBoxTable[158] = 11;
        sBoxTable[159] = 219;
        sBoxTable[160] = 224;
        sBoxTable[161] = 50;
        sBoxTable[162] = 58;
        sBoxTable[163] = 10;
        sBoxTable[164] = 73;
        sBoxTable[165] = 6;
        sBoxTable[166] = 36;
        sBoxTable[167] = 92;
        sBoxTable[168] = 194;
        sBoxTable[169] = 211;
        sBoxTable[170] = 172;
        sBoxTable[171] = 98;
        sBoxTable[172] = 145;
        sBoxTable[173] = 149;
        sBoxTable[174] = 228;
        sBoxTable[175] = 121;
        sBoxTable[176] = 231;
        sBoxTable[177] = 200;
        sBoxTable[178] = 55;
        sBoxTable[179] = 109;
        sBoxTable[180] = 141;
        sBoxTable[181] = 213;
        sBoxTable[182] = 78;
        sBoxTable[183] = 169;
        sBoxTable[184] = 108;
        sBoxTable[185] = 86;
        sBoxTable[186] = 244;
        sBoxTable[187] = 234;
        sBoxTable[188] = 101;
        sBoxTable[189] = 122;
        sBoxTable[190] = 174;
        sBoxTable[191] = 8;
        sBoxTable[192] = 186;
        sBoxTable[193] = 120;
        sBoxTable[194] = 37;
        sBoxTable[195] = 46;
        sBoxTable[196] = 28;
        sBoxTable[197] = 166;
        sBoxTable[198] = 180;
        sBoxTable[199] = 198;
        sBoxTable[200] = 232;
        sBoxTable[201] = 221;
        sBoxTable[202] = 116;
        sBoxTable[203] = 31;
        sBoxTable[204] = 75;
        sBoxTable[205] = 189;
        sBoxTable[206] = 139;
        sBoxTable[207] = 138;
        sBoxTable[208] = 112;
        sBoxTable[209] = 62;
        sBoxTable[210] = 181;
        sBoxTable[211] = 102;
        sBoxTable[212] = 72;
        sBoxTable[213] = 3;
        sBoxTable[214] = 246;
        sBoxTable[215] = 14;
        sBoxTable[216] = 97;
        sBoxTable[217] = 53;
        sBoxTable[218] = 87;
        sBoxTable[219] = 185;
        sBoxTable[220] = 134;
        sBoxTable[221] = 193;
        sBoxTable[222] = 29;
        sBoxTable[223] = 158;
        sBoxTable[224] = 225;
        sBoxTable[225] = 248;
        sBoxTable[226] = 152;
        sBoxTable[227] = 17;
        sBoxTable[228] = 105;
        sBoxTable[229] = 217;
        sBoxTable[230] = 142;
        sBoxTable[231] = 148;
        sBoxTable[232] = 155;
        sBoxTable[233] = 30;
        sBoxTable[234] = 135;
        sBoxTable[235] = 233;
        sBoxTable[236] = 206;
        sBoxTable[237] = 85;
        sBoxTable[238] = 40;
        sBoxTable[239] = 223;
        sBoxTable[240] = 140;
        sBoxTable[241] = 161;
        sBoxTable[242] = 137;
        sBoxTable[243] = 13;
        sBoxTable[244] = 191;
        sBoxTable[245] = 230;
        sBoxTable[246] = 66;
        sBoxTable[247] = 104;
        sBoxTable[248] = 65;
        sBoxTable[249] = 153;
        sBoxTable[250] = 45;
        sBoxTable[251] = 15;
        sBoxTable[252] = 176;
        sBoxTable[253] = 84;
        sBoxTable[254] = 187;
        sBoxTable[255] = 22;
        sBox = sBoxTable;
        // Word table read by the nine middle rounds of encryptBlock. It is stored as one array,
        // with the other byte positions derived by rotation at lookup time.
        int[] T = new int[256];
        T[0] = -966564955;
        T[1] = -126059388;
        T[2] = -294160487;
        T[3] = -159679603;
        T[4] = -855539;
        T[5] = -697603139;
        T[6] = -563122255;
        T[7] = -1849309868;
        T[8] = 1613770832;
        T[9] = 33620227;
        T[10] = -832084055;
        T[11] = 1445669757;
        T[12] = -402719207;
        T[13] = -1244145822;
        T[14] = 1303096294;
        T[15] = -327780710;
        T[16] = -1882535355;
        T[17] = 528646813;
        T[18] = -1983264448;
        T[19] = -92439161;
        T[20] = -268764651;
        T[21] = -1302767125;
        T[22] = -1907931191;
        T[23] = -68095989;
        T[24] = 1101901292;
        T[25] = -1277897625;
        T[26] = 1604494077;
        T[27] = 1169141738;
        T[28] = 597466303;
        T[29] = 1403299063;
        T[30] = -462261610;
        T[31] = -1681866661;
        T[32] = 1974974402;
        T[33] = -503448292;
        T[34] = 1033081774;
        T[35] = 1277568618;
        T[36] = 1815492186;
        T[37] = 2118074177;
        T[38] = -168298750;
        T[39] = -2083730353;
        T[40] = 1748251740;
        T[41] = 1369810420;
        T[42] = -773462732;
        T[43] = -101584632;
        T[44] = -495881837;
        T[45] = -1411852173;
        T[46] = 1647391059;
        T[47] = 706024767;
        T[48] = 134480908;
        T[49] = -1782069422;
        T[50] = 1176707941;
        T[51] = -1648114850;
        T[52] = 806885416;
        T[53] = 932615841;
        T[54] = 168101135;
        T[55] = 798661301;
        T[56] = 235341577;
        T[57] = 605164086;
        T[58] = 461406363;
        T[59] = -538779075;
        T[60] = -840176858;
        T[61] = 1311188841;
        T[62] = 2142417613;
        T[63] = -361400929;
        T[64] = 302582043;
        T[65] = 495158174;
        T[66] = 1479289972;
        T[67] = 874125870;
        T[68] = 907746093;
        T[69] = -596742478;
        T[70] = -1269146898;
        T[71] = 1537253627;
        T[72] = -1538108682;
        T[73] = 1983593293;
        T[74] = -1210657183;
        T[75] = 2108928974;
        T[76] = 1378429307;
        T[77] = -572267714;
        T[78] = 1580150641;
        T[79] = 327451799;
        T[80] = -1504488459;
        T[81] = -1177431704;
        T[82] = 0;
        T[83] = -1041371860;
        T[84] = 1075847264;
        T[85] = -469959649;
        T[86] = 2041688520;
        T[87] = -1235526675;
        T[88] = -731223362;
        T[89] = -1916023994;
        T[90] = 1740553945;
        T[91] = 1916352843;
        T[92] = -1807070498;
        T[93] = -1739830060;
        T[94] = -1336387352;
        T[95] = -2049978550;
        T[96] = -1143943061;
        T[97] = -974131414;
        T[98] = 1336584933;
        T[99] = -302253290;
        T[100] = -2042412091;
        T[101] = -1706209833;
        T[102] = 1714631509;
        T[103] = 293963156;
        T[104] = -1975171633;
        T[105] = -369493744;
        T[106] = 67240454;
        T[107] = -25198719;
        T[108] = -1605349136;
        T[109] = 2017213508;
        T[110] = 631218106;
        T[111] = 1269344483;
        T[112] = -1571728909;
        T[113] = 1571005438;
        T[114] = -2143272768;
        T[115] = 93294474;
        T[116] = 1066570413;
        T[117] = 563977660;
        T[118] = 1882732616;
        T[119] = -235539196;
        T[120] = 1673313503;
        T[121] = 2008463041;
        T[122] = -1344611723;
        T[123] = 1109467491;
        T[124] = 537923632;
        T[125] = -436207846;
        T[126] = -34344178;
        T[127] = -1076702611;
        T[128] = -2117218996;
        T[129] = 403442708;
        T[130] = 638784309;
        T[131] = -1007883217;
        T[132] = -1101045791;
        T[133] = 899127202;
        T[134] = -2008791860;
        T[135] = 773265209;
        T[136] = -1815821225;
        T[137] = 1437050866;
        T[138] = -58818942;
        T[139] = 2050833735;
        T[140] = -932944724;
        T[141] = -1168286233;
        T[142] = 840505643;
        T[143] = -428641387;
        T[144] = -1067425632;
        T[145] = 427917720;
        T[146] = -1638969391;
        T[147] = -1545806721;
        T[148] = 1143087718;
        T[149] = 1412049534;
        T[150] = 999329963;
        T[151] = 193497219;
        T[152] = -1941551414;
        T[153] = -940642775;
        T[154] = 1807268051;
        T[155] = 672404540;
        T[156] = -1478566279;
        T[157] = -1134666014;
        T[158] = 369822493;
        T[159] = -1378100362;
        T[160] = -606019525;
        T[161] = 1681011286;
        T[162] = 1949973070;
        T[163] = 336202270;
        T[164] = -1840690725;
        T[165] = 201721354;
        T[166] = 1210328172;
        T[167] = -1201906460;
        T[168] = -1614626211;
        T[169] = -1110191250;
        T[170] = 1135389935;
        T[171] = -1000185178;
        T[172] = 965841320;
        T[173] = 831886756;
        T[174] = -739974089;
        T[175] = -226920053;
        T[176] = -706222286;
        T[177] = -1949775805;
        T[178] = 1849112409;
        T[179] = -630362697;
        T[180] = 26054028;
        T[181] = -1311386268;
        T[182] = -1672589614;
        T[183] = 1235855840;
        T[184] = -663982924;
        T[185] = -1403627782;
        T[186] = -202050553;
        T[187] = -806688219;
        T[188] = -899324497;
        T[189] = -193299826;
        T[190] = 1202630377;
        T[191] = 268961816;
        T[192] = 1874508501;
        T[193] = -260540280;
        T[194] = 1243948399;
        T[195] = 1546530418;
        T[196] = 941366308;
        T[197] = 1470539505;
        T[198] = 1941222599;
        T[199] = -1748580783;
        T[200] = -873928669;
        T[201] = -1579295364;
        T[202] = -395021156;
        T[203] = 1042226977;
        T[204] = -1773450275;
        T[205] = 1639824860;
        T[206] = 227249030;
        T[207] = 260737669;
        T[208] = -529502064;
        T[209] = 2084453954;
        T[210] = 1907733956;
        T[211] = -865704278;
        T[212] = -1874310952;
        T[213] = 100860677;
        T[214] = -134810111;
        T[215] = 470683154;
        T[216] = -1033805405;
        T[217] = 1781871967;
        T[218] = -1370007559;
        T[219] = 1773779408;
        T[220] = 394692241;
        T[221] = -1715355304;
        T[222] = 974986535;
        T[223] = 664706745;
        T[224] = -639508168;
        T[225] = -336005101;
        T[226] = 731420851;
        T[227] = 571543859;
        T[228] = -764843589;
        T[229] = -1445340816;
        T[230] = 126783113;
        T[231] = 865375399;
        T[232] = 765172662;
        T[233] = 1008606754;
        T[234] = 361203602;
        T[235] = -907417312;
        T[236] = -2016489911;
        T[237] = -1437248001;
        T[238] = 1344809080;
        T[239] = -1512054918;
        T[240] = 59542671;
        T[241] = 1503764984;
        T[242] = 160008576;
        T[243] = 437062935;
        T[244] = 1707065306;
        T[245] = -672733647;
        T[246] = -2076032314;
        T[247] = -798463816;
        T[248] = -2109652541;
        T[249] = 697932208;
        T[250] = 1512910199;
        T[251] = 504303377;
        T[252] = 2075177163;
        T[253] = -1470868228;
        T[254] = 1841019862;
        T[255] = 739644986;
        tTables = T;
        // Exactly ten entries, matching the ten iterations of the key-expansion loop, which
        // indexes them as i >> 2 = 0..9. Adding or removing an entry would break that
        // correspondence.
        roundConstants = new int[] { 16777216, 33554432, 67108864, 134217728, 268435456, 536870912, 1073741824, -2147483648, 452984832, 905969664 };
    }

    /**
     * Expands a key into all 44 round-key words. Only keyBytes[0..15] are read: a shorter array
     * throws ArrayIndexOutOfBoundsException, extra bytes are ignored, and a null array throws
     * NullPointerException.
     */
    public AesCipher(byte[] keyBytes) {
        for (int i = 0; i < 16; i += 4) {
            // Packs four key bytes big-endian into one word. The masks undo sign extension of
            // negative bytes: byte -85 (0xAB) << 16 is 0xFFAB0000, and masking leaves 0x00AB0000.
            // The top byte needs no mask because the shift by 24 pushes every extended bit out.
            roundKeys[i >> 2] = (keyBytes[i] << 24) | (keyBytes[i + 1] << 16 & 16711680)
                    | (keyBytes[i + 2] << 8 & 65280) | (keyBytes[i + 3] & 255);
        }
        // Ten passes with i = 0, 4, ..., 36, each producing the next four words i + 4 .. i + 7.
        // Together they fill words 4 through 43.
        for (int i = 0; i < 40; i += 4) {
            // Builds the first word of a new group from the word four back, a round constant, and
            // the last word of the previous group. That last word is rotated left one byte and
            // each byte is passed through sBox. If roundKeys[i + 3] is 0xAABBCCDD, the substituted
            // bytes land from high to low as S(BB), S(CC), S(DD), S(AA). The top byte uses >>> 24
            // so the index stays in 0..255 even for negative words.
            roundKeys[i + 4] = roundKeys[i] ^ roundConstants[i >> 2]
                    ^ (sBox[roundKeys[i + 3] >> 16 & 255] << 24)
                    ^ (sBox[roundKeys[i + 3] >> 8 & 255] << 16)
                    ^ (sBox[roundKeys[i + 3] & 255] << 8)
                    ^ (sBox[roundKeys[i + 3] >>> 24]);
            // Each remaining word is the word four positions back XORed with the word just
            // produced. Words i + 5, i + 6 and i + 7 must therefore be computed in this order.
            roundKeys[i + 5] = roundKeys[i + 1] ^ roundKeys[i + 4];
            roundKeys[i + 6] = roundKeys[i + 2] ^ roundKeys[i + 5];
            roundKeys[i + 7] = roundKeys[i + 3] ^ roundKeys[i + 6];
        }
    }

    /**
     * Returns a new 16-byte array and leaves the input untouched. Only block[0..15] are read, so a
     * shorter block throws ArrayIndexOutOfBoundsException and extra bytes are ignored. No instance
     * field is written here, so repeated calls reuse the same schedule.
     */
    @Override
    public final byte[] encryptBlock(byte[] block) {
        // Same big-endian packing and sign masking as the key words in the constructor, followed
        // by the initial XOR with key group 0.
        int s0 = (block[0] << 24) | (block[1] << 16 & 16711680)
                | (block[2] << 8 & 65280) | (block[3] & 255);
        s0 ^= roundKeys[0];
        int s1 = (block[4] << 24) | (block[5] << 16 & 16711680)
                | (block[6] << 8 & 65280) | (block[7] & 255);
        s1 ^= roundKeys[1];
        int s2 = (block[8] << 24) | (block[9] << 16 & 16711680)
                | (block[10] << 8 & 65280) | (block[11] & 255);
        s2 ^= roundKeys[2];
        int s3 = (block[12] << 24) | (block[13] << 16 & 16711680)
                | (block[14] << 8 & 65280) | (block[15] & 255);
        s3 ^= roundKeys[3];
        // Current round state, column j held as one big-endian word.
        int[] state = new int[] { s0, s1, s2, s3 };
        // Rounds 1 to 9 use key words 4 * round .. 4 * round + 3; for example, round 3 reads
        // roundKeys[12..15]. The tenth round has no table step and is done after the loop with
        // words 40..43.
        for (int round = 1; round < 10; round++) {
            int roundKeyStart = round << 2;
            // The new words go into a separate array because each of the four reads three other
            // state words. Updating state in place would feed already-changed values into the
            // later words of the same round.
            int[] temp = new int[4];
            // New word j takes the top byte of state[j], the second byte of state[j + 1], the
            // third of state[j + 2] and the low byte of state[j + 3], with indices wrapping mod 4.
            // For temp[1] that is state[1], state[2], state[3], state[0]. Each looked-up word is
            // rotated right by as many bytes as its source byte sits below the top, 0 to 3, which
            // is what lets one table stand in for four.
            temp[0] = roundKeys[roundKeyStart]
                    ^ tTables[state[0] >>> 24]
                    ^ rotateRightBytes(tTables[state[1] >> 16 & 255], 1)
                    ^ rotateRightBytes(tTables[state[2] >> 8 & 255], 2)
                    ^ rotateRightBytes(tTables[state[3] & 255], 3);
            temp[1] = roundKeys[roundKeyStart + 1]
                    ^ tTables[state[1] >>> 24]
                    ^ rotateRightBytes(tTables[state[2] >> 16 & 255], 1)
                    ^ rotateRightBytes(tTables[state[3] >> 8 & 255], 2)
                    ^ rotateRightBytes(tTables[state[0] & 255], 3);
            temp[2] = roundKeys[roundKeyStart + 2]
                    ^ tTables[state[2] >>> 24]
                    ^ rotateRightBytes(tTables[state[3] >> 16 & 255], 1)
                    ^ rotateRightBytes(tTables[state[0] >> 8 & 255], 2)
                    ^ rotateRightBytes(tTables[state[1] & 255], 3);
            temp[3] = roundKeys[roundKeyStart + 3]
                    ^ tTables[state[3] >>> 24]
                    ^ rotateRightBytes(tTables[state[0] >> 16 & 255], 1)
                    ^ rotateRightBytes(tTables[state[1] >> 8 & 255], 2)
                    ^ rotateRightBytes(tTables[state[2] & 255], 3);
            // Copies the new words into a fresh state array for the next round, or for the final
            // step after round 9.
            state = new int[] { temp[0], temp[1], temp[2], temp[3] };
        }
        // The final round uses the same diagonal byte selection but only passes each byte through
        // sBox. Each substituted byte is shifted back to the position it was read from and XORed
        // with key words 40..43, with no table lookup or rotation.
        int c0 = roundKeys[40]
                ^ (sBox[state[0] >>> 24] << 24)
                ^ (sBox[state[1] >> 16 & 255] << 16)
                ^ (sBox[state[2] >> 8 & 255] << 8)
                ^ (sBox[state[3] & 255]);
        int c1 = roundKeys[41]
                ^ (sBox[state[1] >>> 24] << 24)
                ^ (sBox[state[2] >> 16 & 255] << 16)
                ^ (sBox[state[3] >> 8 & 255] << 8)
                ^ (sBox[state[0] & 255]);
        int c2 = roundKeys[42]
                ^ (sBox[state[2] >>> 24] << 24)
                ^ (sBox[state[3] >> 16 & 255] << 16)
                ^ (sBox[state[0] >> 8 & 255] << 8)
                ^ (sBox[state[1] & 255]);
        int c3 = roundKeys[43]
                ^ (sBox[state[3] >>> 24] << 24)
                ^ (sBox[state[0] >> 16 & 255] << 16)
                ^ (sBox[state[1] >> 8 & 255] << 8)
                ^ (sBox[state[2] & 255]);
        // Unpacks the four words big-endian, the same order used to read the block. Each cast
        // keeps only the low 8 bits, so sign bits brought in by the arithmetic shifts do not
        // matter.
        byte[] result = new byte[16];
        result[0] = (byte) (c0 >> 24);
        result[1] = (byte) (c0 >> 16);
        result[2] = (byte) (c0 >> 8);
        result[3] = (byte) c0;
        result[4] = (byte) (c1 >> 24);
        result[5] = (byte) (c1 >> 16);
        result[6] = (byte) (c1 >> 8);
        result[7] = (byte) c1;
        result[8] = (byte) (c2 >> 24);
        result[9] = (byte) (c2 >> 16);
        result[10] = (byte) (c2 >> 8);
        result[11] = (byte) c2;
        result[12] = (byte) (c3 >> 24);
        result[13] = (byte) (c3 >> 16);
        result[14] = (byte) (c3 >> 8);
        result[15] = (byte) c3;
        // The result is a fresh array owned by the caller, so changing it does not affect later
        // calls or the input block.
        return result;
    }
}
