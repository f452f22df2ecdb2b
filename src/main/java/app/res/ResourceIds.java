/*
 * Supplies fixed lookup data only: named integer positions and arrays of attribute resource ids,
 * with no methods and no state that changes. Callers read an id by pairing one of the INDEX
 * constants with one of the ATTRS arrays, but nothing in this class ties a given constant to a
 * given array, so that pairing is the caller's to get right. The last three fields give another
 * class's radio-button attribute array and two of its positions shorter names here. The class is
 * abstract and all its members are static, so it cannot be created with new and everything is
 * reached through the class name.
 */
package app.res;

/**
 * Attribute resource id arrays and the indices of entries within them.
 */
public abstract class ResourceIds {
    /**
     * Each INDEX field is a static final int set from a literal, which makes it a compile-time
     * constant under the language rules. The compiler copies the value into every class that reads
     * it, so changing a number here affects callers only after they are recompiled. Being constant
     * also lets these names appear as case labels in a switch. Read each one as a zero-based
     * position: 19 means the twentieth entry of whichever array it is used with.
     */
    public static final int INDEX_A0 = 19;
    public static final int INDEX_A1 = 13;
    /**
     * INDEX_A3 and INDEX_A6 below both hold 1, and many other pairs share values too. Equal
     * numbers do not mean the two names point at the same entry, because each name only makes
     * sense against the array it is used with. Changing one of them never requires changing the
     * other.
     */
    public static final int INDEX_A3 = 1;
    public static final int INDEX_A4 = 8;
    public static final int INDEX_A6 = 1;
    /**
     * The names ending in 7 form one unbroken climb from INDEX_a7 = 27 through INDEX_z7 = 52 into
     * INDEX_A7 = 53 and INDEX_B7 = 54. After that the run jumps to INDEX_C7 = 57. Positions 55 and
     * 56 have no name here, so code reading those slots has to use raw numbers or names defined
     * elsewhere.
     */
    public static final int INDEX_A7 = 53;
    public static final int INDEX_B0 = 20;
    public static final int INDEX_B1 = 14;
    public static final int INDEX_B3 = 2;
    public static final int INDEX_B4 = 9;
    public static final int INDEX_B6 = 2;
    public static final int INDEX_B7 = 54;
    public static final int INDEX_C0 = 21;
    public static final int INDEX_C1 = 15;
    public static final int INDEX_C3 = 3;
    public static final int INDEX_C4 = 10;
    public static final int INDEX_C6 = 3;
    /**
     * This value is where the 7-series skips from 54 to 57. It then continues one at a time
     * through INDEX_J7 = 64. If an entry is inserted or removed in the array this series indexes,
     * every later value in the run has to shift with it.
     */
    public static final int INDEX_C7 = 57;
    /**
     * This starts a short run of single-letter names: INDEX_D through INDEX_J count 0 to 6.
     * INDEX_O through INDEX_Z then start again at 0 and reach 11. Lowercase INDEX_l through
     * INDEX_s count 0 to 7, and INDEX_v and INDEX_w hold 0 and 1. Because a count restarts at 0,
     * these groups cannot all index one array: INDEX_D and INDEX_O are both 0 and still name
     * different entries.
     */
    public static final int INDEX_D = 0;
    public static final int INDEX_D0 = 22;
    public static final int INDEX_D1 = 16;
    public static final int INDEX_D3 = 4;
    public static final int INDEX_D4 = 11;
    public static final int INDEX_D6 = 4;
    public static final int INDEX_D7 = 58;
    public static final int INDEX_E = 1;
    public static final int INDEX_E0 = 23;
    public static final int INDEX_E1 = 17;
    public static final int INDEX_E3 = 5;
    public static final int INDEX_E4 = 12;
    public static final int INDEX_E6 = 5;
    public static final int INDEX_E7 = 59;
    public static final int INDEX_F = 2;
    public static final int INDEX_F0 = 24;
    public static final int INDEX_F1 = 18;
    public static final int INDEX_F3 = 6;
    public static final int INDEX_F4 = 13;
    public static final int INDEX_F6 = 6;
    public static final int INDEX_F7 = 60;
    public static final int INDEX_G = 3;
    public static final int INDEX_G0 = 25;
    public static final int INDEX_G1 = 19;
    public static final int INDEX_G3 = 7;
    public static final int INDEX_G4 = 14;
    public static final int INDEX_G6 = 7;
    public static final int INDEX_G7 = 61;
    public static final int INDEX_H = 4;
    public static final int INDEX_H0 = 26;
    public static final int INDEX_H3 = 8;
    public static final int INDEX_H4 = 15;
    public static final int INDEX_H6 = 8;
    /**
     * A position is valid only when it is below the length of the array it indexes. INDEX_H7 = 62
     * needs at least 63 entries. Used with a shorter table such as ATTRS_a, which has 29, it
     * throws ArrayIndexOutOfBoundsException at run time, not at compile time.
     */
    public static final int INDEX_H7 = 62;
    public static final int INDEX_I = 5;
    public static final int INDEX_I0 = 27;
    /**
     * INDEX_I1 = 0 and INDEX_J1 = 1 restart the count for the names ending in 1, even though
     * INDEX_A1 through INDEX_G1 hold 13 to 19 just above. The restart shows that names sharing a
     * suffix are not all positions in one array.
     */
    public static final int INDEX_I1 = 0;
    public static final int INDEX_I3 = 9;
    public static final int INDEX_I4 = 16;
    public static final int INDEX_I5 = 0;
    public static final int INDEX_I6 = 9;
    public static final int INDEX_I7 = 63;
    public static final int INDEX_J = 6;
    public static final int INDEX_J0 = 28;
    public static final int INDEX_J1 = 1;
    public static final int INDEX_J4 = 17;
    public static final int INDEX_J5 = 1;
    public static final int INDEX_J6 = 10;
    /**
     * At 64, INDEX_J7 is the largest value declared in this class. Any array it is paired with
     * must have at least 65 entries. Pairing it with one of the short arrays below fails with
     * ArrayIndexOutOfBoundsException.
     */
    public static final int INDEX_J7 = 64;
    public static final int INDEX_K0 = 29;
    public static final int INDEX_K4 = 18;
    public static final int INDEX_K5 = 2;
    public static final int INDEX_K6 = 11;
    public static final int INDEX_L0 = 30;
    public static final int INDEX_L3 = 0;
    public static final int INDEX_L4 = 19;
    public static final int INDEX_L5 = 3;
    public static final int INDEX_L6 = 12;
    /**
     * The 7-series restarts at 0 here: INDEX_L7, INDEX_M7 and INDEX_N7 hold 0, 1 and 2. No name in
     * that series covers 3 through 26, so these three cannot be read as the front of the 27-to-64
     * run without a way to index the entries in between.
     */
    public static final int INDEX_L7 = 0;
    public static final int INDEX_M0 = 31;
    public static final int INDEX_M3 = 1;
    public static final int INDEX_M4 = 20;
    public static final int INDEX_M5 = 4;
    public static final int INDEX_M6 = 13;
    public static final int INDEX_M7 = 1;
    public static final int INDEX_N0 = 32;
    public static final int INDEX_N5 = 5;
    public static final int INDEX_N6 = 14;
    public static final int INDEX_N7 = 2;
    /**
     * Here a second single-letter run starts at 0. INDEX_O to INDEX_Z cover 0 to 11 in step with
     * the alphabet, so INDEX_T is 5 because T is the sixth letter from O.
     */
    public static final int INDEX_O = 0;
    public static final int INDEX_O0 = 33;
    public static final int INDEX_O3 = 0;
    public static final int INDEX_O5 = 6;
    public static final int INDEX_O6 = 15;
    public static final int INDEX_P = 1;
    public static final int INDEX_P0 = 34;
    public static final int INDEX_P3 = 1;
    public static final int INDEX_P5 = 7;
    public static final int INDEX_P6 = 16;
    public static final int INDEX_Q = 2;
    public static final int INDEX_Q0 = 35;
    /**
     * INDEX_Q2 and INDEX_S2 are both 0, and INDEX_p2, INDEX_r2 and INDEX_w2 are also 0. At least
     * five separate names in the 2-series restart at the first slot, so 0 alone says nothing about
     * which array is meant.
     */
    public static final int INDEX_Q2 = 0;
    public static final int INDEX_Q5 = 8;
    public static final int INDEX_Q6 = 17;
    public static final int INDEX_R = 3;
    public static final int INDEX_R0 = 36;
    public static final int INDEX_R3 = 0;
    public static final int INDEX_R5 = 9;
    public static final int INDEX_R6 = 18;
    public static final int INDEX_S = 4;
    public static final int INDEX_S0 = 37;
    public static final int INDEX_S2 = 0;
    public static final int INDEX_S3 = 1;
    public static final int INDEX_S5 = 10;
    public static final int INDEX_S6 = 19;
    public static final int INDEX_T = 5;
    /**
     * INDEX_T0 jumps to 39 right after INDEX_S0 = 37, and no name in this run holds 38. The
     * skipped slot stays reachable only by its raw number. Renumbering must keep the gap unless
     * the array it indexes changes too.
     */
    public static final int INDEX_T0 = 39;
    public static final int INDEX_T2 = 1;
    public static final int INDEX_T4 = 0;
    public static final int INDEX_T5 = 11;
    public static final int INDEX_T6 = 20;
    public static final int INDEX_U = 6;
    public static final int INDEX_U0 = 40;
    public static final int INDEX_U2 = 2;
    public static final int INDEX_U3 = 0;
    public static final int INDEX_U5 = 12;
    public static final int INDEX_U6 = 21;
    public static final int INDEX_V = 7;
    public static final int INDEX_V0 = 41;
    public static final int INDEX_V2 = 3;
    public static final int INDEX_V3 = 1;
    public static final int INDEX_V5 = 13;
    public static final int INDEX_V6 = 22;
    public static final int INDEX_W = 8;
    public static final int INDEX_W1 = 0;
    public static final int INDEX_W2 = 4;
    public static final int INDEX_W3 = 2;
    public static final int INDEX_W5 = 14;
    public static final int INDEX_W6 = 23;
    public static final int INDEX_X = 9;
    /**
     * INDEX_X0, INDEX_Y0 and INDEX_Z0 count 0, 1, 2 apart from the longer 0-series that runs from
     * INDEX_i0 = 0 up to INDEX_V0 = 41. Since INDEX_X0 and INDEX_i0 are both 0, the two groups
     * cannot both index the same array.
     */
    public static final int INDEX_X0 = 0;
    public static final int INDEX_X1 = 1;
    public static final int INDEX_X2 = 5;
    public static final int INDEX_X5 = 15;
    public static final int INDEX_X6 = 24;
    public static final int INDEX_Y = 10;
    public static final int INDEX_Y0 = 1;
    public static final int INDEX_Y2 = 6;
    public static final int INDEX_Y3 = 0;
    public static final int INDEX_Y4 = 0;
    public static final int INDEX_Y5 = 16;
    public static final int INDEX_Y6 = 25;
    public static final int INDEX_Z = 11;
    public static final int INDEX_Z0 = 2;
    public static final int INDEX_Z1 = 0;
    public static final int INDEX_Z2 = 7;
    public static final int INDEX_Z3 = 1;
    public static final int INDEX_Z5 = 17;
    public static final int INDEX_Z6 = 26;
    /**
     * INDEX_a0 = 12 through INDEX_e0 = 16 hold the same values as INDEX_t0 = 12 through INDEX_x0 =
     * 16. For example, INDEX_a0 and INDEX_t0 both pick the thirteenth entry, but of whichever
     * array each is used with. Editing one group to follow a change in its array must leave the
     * other alone.
     */
    public static final int INDEX_a0 = 12;
    public static final int INDEX_a1 = 3;
    public static final int INDEX_a2 = 1;
    public static final int INDEX_a3 = 8;
    public static final int INDEX_a4 = 2;
    public static final int INDEX_a5 = 0;
    public static final int INDEX_a6 = 18;
    public static final int INDEX_a7 = 27;
    public static final int INDEX_b0 = 13;
    public static final int INDEX_b1 = 4;
    public static final int INDEX_b2 = 2;
    public static final int INDEX_b3 = 9;
    public static final int INDEX_b6 = 19;
    public static final int INDEX_b7 = 28;
    public static final int INDEX_c0 = 14;
    public static final int INDEX_c1 = 5;
    public static final int INDEX_c2 = 3;
    public static final int INDEX_c3 = 10;
    public static final int INDEX_c6 = 20;
    public static final int INDEX_c7 = 29;
    public static final int INDEX_d0 = 15;
    public static final int INDEX_d1 = 6;
    public static final int INDEX_d2 = 4;
    public static final int INDEX_d3 = 11;
    public static final int INDEX_d4 = 0;
    public static final int INDEX_d5 = 0;
    public static final int INDEX_d6 = 21;
    public static final int INDEX_d7 = 30;
    public static final int INDEX_e0 = 16;
    public static final int INDEX_e2 = 5;
    public static final int INDEX_e3 = 12;
    public static final int INDEX_e4 = 1;
    public static final int INDEX_e5 = 1;
    public static final int INDEX_e6 = 22;
    public static final int INDEX_e7 = 31;
    public static final int INDEX_f2 = 6;
    public static final int INDEX_f3 = 13;
    public static final int INDEX_f4 = 2;
    public static final int INDEX_f5 = 2;
    public static final int INDEX_f6 = 23;
    public static final int INDEX_f7 = 32;
    /**
     * INDEX_g1 and INDEX_h1 hold 0 and 1, INDEX_j1 through INDEX_l1 hold 0 to 2, and INDEX_n1
     * starts a climb that goes up to INDEX_G1 = 19. Three separate restarts at 0 in the 1-series
     * mean a suffix is never enough to tell which table a name belongs to.
     */
    public static final int INDEX_g1 = 0;
    public static final int INDEX_g2 = 7;
    public static final int INDEX_g3 = 14;
    public static final int INDEX_g5 = 3;
    public static final int INDEX_g6 = 24;
    public static final int INDEX_g7 = 33;
    public static final int INDEX_h1 = 1;
    public static final int INDEX_h2 = 8;
    public static final int INDEX_h3 = 15;
    public static final int INDEX_h5 = 4;
    public static final int INDEX_h6 = 25;
    public static final int INDEX_h7 = 34;
    /**
     * INDEX_i0 = 0 opens the longest run of the 0-series. It goes up by one per letter to INDEX_z0
     * = 18, carries on into INDEX_A0 = 19, and ends at INDEX_V0 = 41. The only skips are 2, before
     * INDEX_k0, and 38, before INDEX_T0.
     */
    public static final int INDEX_i0 = 0;
    public static final int INDEX_i2 = 9;
    public static final int INDEX_i3 = 16;
    public static final int INDEX_i5 = 5;
    public static final int INDEX_i7 = 35;
    public static final int INDEX_j0 = 1;
    public static final int INDEX_j1 = 0;
    public static final int INDEX_j2 = 10;
    public static final int INDEX_j3 = 19;
    public static final int INDEX_j5 = 6;
    public static final int INDEX_j6 = 0;
    public static final int INDEX_j7 = 36;
    /**
     * INDEX_k0 is 3 because the run goes straight from INDEX_j0 = 1 to here with nothing at 2.
     * Lowering it to 2 would change which entry every caller using this name reads.
     */
    public static final int INDEX_k0 = 3;
    public static final int INDEX_k1 = 1;
    public static final int INDEX_k2 = 11;
    public static final int INDEX_k3 = 20;
    public static final int INDEX_k5 = 7;
    public static final int INDEX_k6 = 1;
    public static final int INDEX_k7 = 37;
    public static final int INDEX_l = 0;
    public static final int INDEX_l0 = 4;
    public static final int INDEX_l1 = 2;
    public static final int INDEX_l2 = 12;
    public static final int INDEX_l5 = 8;
    public static final int INDEX_l6 = 2;
    public static final int INDEX_l7 = 38;
    public static final int INDEX_m = 1;
    public static final int INDEX_m0 = 5;
    public static final int INDEX_m2 = 15;
    public static final int INDEX_m3 = 0;
    public static final int INDEX_m5 = 9;
    public static final int INDEX_m6 = 3;
    public static final int INDEX_m7 = 39;
    public static final int INDEX_n = 2;
    public static final int INDEX_n0 = 6;
    /**
     * INDEX_n1 = 0 starts the run that goes up by one through INDEX_z1 = 12. It then carries on in
     * uppercase from INDEX_A1 = 13 to INDEX_G1 = 19. An array paired with the top of this run
     * needs at least 20 entries.
     */
    public static final int INDEX_n1 = 0;
    public static final int INDEX_n2 = 16;
    public static final int INDEX_n3 = 1;
    public static final int INDEX_n6 = 4;
    public static final int INDEX_n7 = 40;
    public static final int INDEX_o = 3;
    public static final int INDEX_o0 = 7;
    public static final int INDEX_o1 = 1;
    public static final int INDEX_o3 = 2;
    public static final int INDEX_o6 = 5;
    public static final int INDEX_o7 = 41;
    public static final int INDEX_p = 4;
    public static final int INDEX_p0 = 8;
    /**
     * INDEX_p1 = 2 and INDEX_a4 = 2 are one example of values repeating across series. The same
     * value also shows up in INDEX_t5, INDEX_y2 and several more. Search by name, not by number,
     * when looking for what reads a given slot.
     */
    public static final int INDEX_p1 = 2;
    public static final int INDEX_p2 = 0;
    public static final int INDEX_p6 = 6;
    public static final int INDEX_p7 = 42;
    public static final int INDEX_q = 5;
    public static final int INDEX_q0 = 9;
    public static final int INDEX_q1 = 3;
    public static final int INDEX_q3 = 1;
    public static final int INDEX_q6 = 7;
    public static final int INDEX_q7 = 43;
    public static final int INDEX_r = 6;
    public static final int INDEX_r0 = 10;
    public static final int INDEX_r1 = 4;
    public static final int INDEX_r2 = 0;
    public static final int INDEX_r3 = 2;
    public static final int INDEX_r5 = 0;
    public static final int INDEX_r6 = 8;
    public static final int INDEX_r7 = 44;
    public static final int INDEX_s = 7;
    public static final int INDEX_s0 = 11;
    public static final int INDEX_s1 = 5;
    public static final int INDEX_s2 = 1;
    public static final int INDEX_s3 = 3;
    public static final int INDEX_s4 = 0;
    public static final int INDEX_s5 = 1;
    public static final int INDEX_s6 = 9;
    public static final int INDEX_s7 = 45;
    public static final int INDEX_t0 = 12;
    public static final int INDEX_t1 = 6;
    public static final int INDEX_t3 = 4;
    public static final int INDEX_t4 = 1;
    public static final int INDEX_t5 = 2;
    /**
     * The lowercase 6-series counts INDEX_j6 = 0 up to INDEX_t6 = 10. It then lands on INDEX_u6 =
     * 12 and INDEX_v6 = 14, leaving 11 and 13 with no lowercase name. The uppercase names INDEX_K6
     * = 11 and INDEX_M6 = 13 hold those two numbers, but nothing here shows whether they index the
     * same array.
     */
    public static final int INDEX_t6 = 10;
    public static final int INDEX_t7 = 46;
    public static final int INDEX_u0 = 13;
    public static final int INDEX_u1 = 7;
    public static final int INDEX_u3 = 6;
    public static final int INDEX_u4 = 2;
    public static final int INDEX_u5 = 3;
    /**
     * Here the step is two, from INDEX_t6 = 10 over the free value 11. The next lowercase 6-name,
     * INDEX_v6, then steps two again, to 14.
     */
    public static final int INDEX_u6 = 12;
    public static final int INDEX_u7 = 47;
    public static final int INDEX_v = 0;
    public static final int INDEX_v0 = 14;
    public static final int INDEX_v1 = 8;
    public static final int INDEX_v3 = 7;
    public static final int INDEX_v4 = 3;
    public static final int INDEX_v5 = 4;
    public static final int INDEX_v6 = 14;
    public static final int INDEX_v7 = 48;
    public static final int INDEX_w = 1;
    public static final int INDEX_w0 = 15;
    public static final int INDEX_w1 = 9;
    public static final int INDEX_w2 = 0;
    public static final int INDEX_w3 = 8;
    public static final int INDEX_w4 = 4;
    public static final int INDEX_w5 = 5;
    public static final int INDEX_w7 = 49;
    public static final int INDEX_x0 = 16;
    public static final int INDEX_x1 = 10;
    public static final int INDEX_x2 = 1;
    public static final int INDEX_x3 = 9;
    public static final int INDEX_x4 = 5;
    public static final int INDEX_x5 = 6;
    /**
     * INDEX_x6 and INDEX_z6 drop back to 0 after the climb to INDEX_v6 = 14. So they start the
     * count over instead of continuing it.
     */
    public static final int INDEX_x6 = 0;
    public static final int INDEX_x7 = 50;
    public static final int INDEX_y0 = 17;
    public static final int INDEX_y1 = 11;
    public static final int INDEX_y2 = 2;
    public static final int INDEX_y4 = 6;
    public static final int INDEX_y5 = 7;
    public static final int INDEX_y7 = 51;
    public static final int INDEX_z0 = 18;
    public static final int INDEX_z1 = 12;
    public static final int INDEX_z3 = 0;
    public static final int INDEX_z4 = 7;
    public static final int INDEX_z6 = 0;
    /**
     * INDEX_z7 = 52 hands the 7-series on to INDEX_A7 = 53, further up, which is why the uppercase
     * 7-names start above the lowercase ones. Moving any of these 28 consecutive values means
     * moving all the ones after it as well.
     */
    public static final int INDEX_z7 = 52;

    /**
     * A single declaration creates all the ATTRS arrays, separated by commas. Each array lists its
     * ids in strictly ascending order, so no array holds the same id twice. The same id can sit at
     * different positions in different arrays. For example, 2130969061 is at position 3 in ATTRS_e
     * (after three smaller ids) but at position 13 in ATTRS_a, so a position is only meaningful
     * for the array it was counted in. Inserting an id shifts every later position up by one.
     * ATTRS_d is empty, so any index into it throws ArrayIndexOutOfBoundsException. The final
     * modifier fixes only each field's reference; every reader shares the same array object and
     * sees any write made through it.
     */
    public static final int[] ATTRS_a = {
        2130968650, 2130968657, 2130968658, 2130968858, 2130968859,
        2130968860, 2130968861, 2130968862, 2130968863, 2130968901,
        2130968927, 2130968928, 2130968954, 2130969061, 2130969068,
        2130969074, 2130969075, 2130969078, 2130969099, 2130969120,
        2130969240, 2130969357, 2130969422, 2130969442, 2130969443,
        2130969565, 2130969569, 2130969709, 2130969721},
    ATTRS_b = {16842931},
    ATTRS_c = {16843071},
    ATTRS_d = {},
    ATTRS_e = {2130968650, 2130968657, 2130968812, 2130969061, 2130969569, 2130969721},
    ATTRS_f = {2130968979, 2130969105},
    ATTRS_g = {16842994, 2130968708, 2130968709, 2130969229, 2130969230, 2130969353, 2130969516, 2130969518},
    ATTRS_h = {
        16843036, 16843156, 16843157, 16843158, 16843532,
        16843533},
    ATTRS_i = {16842960, 16843161},
    ATTRS_j = {16843161, 16843849, 16843850, 16843851},
    ATTRS_k = {16842964, 16843919, 16844096, 2130968954, 2130968980, 2130969217, 2130969218, 2130969559},
    ATTRS_t = {2130969552, 2130969553, 2130969556, 2130969557},
    ATTRS_u = {2130969214, 2130969215},
    ATTRS_x = {16843033, 2130969542, 2130969707, 2130969708},
    ATTRS_y = {16843074, 2130969703, 2130969704, 2130969705},
    ATTRS_z = {
        16842804, 16843117, 16843118, 16843119, 16843120,
        16843666, 16843667},
    ATTRS_A = {
        16842804, 2130968644, 2130968645, 2130968646, 2130968647,
        2130968648, 2130968936, 2130968937, 2130968938, 2130968939,
        2130968941, 2130968942, 2130968943, 2130968944, 2130968957,
        2130969006, 2130969028, 2130969037, 2130969144, 2130969222,
        2130969616, 2130969654},
    ATTRS_B = {
        16842839, 16842926, 2130968579, 2130968580, 2130968581,
        2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
        2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
        2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
        2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
        2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
        2130968608, 2130968609, 2130968610, 2130968611, 2130968616,
        2130968619, 2130968620, 2130968621, 2130968622, 2130968643,
        2130968684, 2130968701, 2130968702, 2130968703, 2130968704,
        2130968705, 2130968711, 2130968712, 2130968756, 2130968765,
        2130968820, 2130968822, 2130968824, 2130968825, 2130968826,
        2130968827, 2130968830, 2130968839, 2130968840, 2130968847,
        2130968873, 2130968918, 2130968923, 2130968924, 2130968929,
        2130968931, 2130968946, 2130968947, 2130968950, 2130968951,
        2130968953, 2130969074, 2130969092, 2130969225, 2130969226,
        2130969227, 2130969228, 2130969231, 2130969232, 2130969233,
        2130969234, 2130969235, 2130969236, 2130969237, 2130969238,
        2130969239, 2130969385, 2130969386, 2130969387, 2130969421,
        2130969423, 2130969455, 2130969457, 2130969458, 2130969459,
        2130969489, 2130969494, 2130969496, 2130969497, 2130969529,
        2130969530, 2130969581, 2130969627, 2130969629, 2130969630,
        2130969631, 2130969633, 2130969634, 2130969635, 2130969636,
        2130969644, 2130969647, 2130969723, 2130969724, 2130969725,
        2130969726, 2130969759, 2130969775, 2130969776, 2130969777,
        2130969778, 2130969779, 2130969780, 2130969781, 2130969782,
        2130969783, 2130969784},
    ATTRS_C = {
        2130968651, 2130968661, 2130968663, 2130969076, 2130969274,
        2130969364, 2130969758},
    ATTRS_K = {
        16843065, 2130969066, 2130969100, 2130969287, 2130969508,
        2130969510, 2130969733, 2130969736, 2130969738},
    ATTRS_L = {2130968659, 2130968954, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130969069, 2130969378, 2130969380, 2130969381},
    ATTRS_M = {2130969115},
    ATTRS_N = {
        16843039, 16843840, 2130968659, 2130968670, 2130968671,
        2130968672, 2130968673, 2130968674, 2130968676, 2130968677,
        2130968678, 2130969044, 2130969378, 2130969380, 2130969381,
        2130969384, 2130969501, 2130969504},
    ATTRS_f0 = {2130968626},
    ATTRS_g0 = {16843071, 16843072, 2130968716, 2130968717, 2130968718, 2130968720, 2130968721, 2130968722, 2130968864, 2130968865, 2130968867, 2130968868, 2130968870},
    ATTRS_h0 = {
        16842804, 16842901, 16842904, 16842923, 16843039,
        16843087, 16843237, 2130968759, 2130968760, 2130968763,
        2130968764, 2130968766, 2130968767, 2130968768, 2130968770,
        2130968771, 2130968772, 2130968773, 2130968774, 2130968775,
        2130968776, 2130968781, 2130968782, 2130968783, 2130968785,
        2130968805, 2130968806, 2130968807, 2130968808, 2130968809,
        2130968810, 2130968811, 2130968969, 2130969067, 2130969079,
        2130969084, 2130969477, 2130969501, 2130969504, 2130969512,
        2130969650, 2130969659},
    ATTRS_W0 = {2130968758, 2130968777, 2130968778, 2130968779, 2130969498, 2130969519, 2130969521},
    ATTRS_e1 = {2130969101, 2130969103, 2130969104},
    ATTRS_f1 = {2130968801, 2130968804},
    ATTRS_i1 = {2130968802, 2130969265, 2130969499},
    ATTRS_m1 = {
        2130968816, 2130968817, 2130968871, 2130968982,
        2130968983, 2130968984, 2130968985, 2130968986, 2130968987,
        2130968988, 2130968991, 2130969039, 2130969277, 2130969484,
        2130969486, 2130969560, 2130969709, 2130969711, 2130969712,
        2130969722},
    ATTRS_H1 = {2130969152, 2130969153},
    ATTRS_K1 = {16843173, 16843551, 16844359, 2130968627, 2130969140},
    ATTRS_L1 = {16843015, 2130968706, 2130968713, 2130968714},
    ATTRS_M1 = {
        16842948, 16842960, 16842972, 16842996, 16842997,
        16842999, 16843000, 16843001, 16843002, 16843039,
        16843040, 16843071, 16843072, 16843551, 16843552,
        16843553, 16843554, 16843555, 16843556, 16843557,
        16843558, 16843559, 16843560, 16843701, 16843702,
        16843770, 16843840, 2130968633, 2130968634, 2130968665,
        2130968666, 2130968667, 2130968751, 2130968853, 2130968854,
        2130968935, 2130969008, 2130969009, 2130969010, 2130969011,
        2130969012, 2130969013, 2130969014, 2130969015, 2130969016,
        2130969017, 2130969018, 2130969019, 2130969020, 2130969022,
        2130969023, 2130969024, 2130969025, 2130969026, 2130969057,
        2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
        2130969159, 2130969160, 2130969161, 2130969162, 2130969163,
        2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
        2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
        2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
        2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
        2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
        2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
        2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
        2130969199, 2130969201, 2130969202, 2130969203, 2130969204,
        2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
        2130969212, 2130969216, 2130969320, 2130969321, 2130969393,
        2130969413, 2130969419, 2130969449, 2130969450, 2130969451,
        2130969741, 2130969743, 2130969745, 2130969764},
    ATTRS_N1 = {
        16842948, 16842965, 16842966, 16842967, 16842968,
        16842969, 16842972, 16842996, 16842997, 16842998,
        16842999, 16843000, 16843001, 16843002, 16843039,
        16843040, 16843071, 16843072, 16843699, 16843700,
        16843701, 16843702, 16843840, 16844091, 16844092,
        2130968665, 2130968666, 2130968667, 2130968751, 2130968793,
        2130968794, 2130968795, 2130968796, 2130968797, 2130968850,
        2130968853, 2130968854, 2130969008, 2130969009, 2130969010,
        2130969011, 2130969012, 2130969013, 2130969014, 2130969015,
        2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
        2130969022, 2130969023, 2130969024, 2130969025, 2130969026,
        2130969057, 2130969146, 2130969154, 2130969155, 2130969156,
        2130969157, 2130969158, 2130969159, 2130969160, 2130969161,
        2130969162, 2130969163, 2130969164, 2130969165, 2130969166,
        2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
        2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
        2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
        2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
        2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
        2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
        2130969197, 2130969198, 2130969199, 2130969201, 2130969202,
        2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
        2130969208, 2130969209, 2130969212, 2130969213, 2130969216},
    ATTRS_O1 = {2130968856, 2130969418},
    ATTRS_P1 = {
        16842948, 16842960, 16842972, 16842996, 16842997,
        16842999, 16843000, 16843001, 16843002, 16843039,
        16843040, 16843071, 16843072, 16843189, 16843190,
        16843551, 16843552, 16843553, 16843554, 16843555,
        16843556, 16843557, 16843558, 16843559, 16843560,
        16843701, 16843702, 16843770, 16843840, 2130968633,
        2130968634, 2130968665, 2130968666, 2130968667, 2130968751,
        2130968849, 2130968853, 2130968854, 2130968917, 2130968935,
        2130969008, 2130969009, 2130969010, 2130969011, 2130969012,
        2130969013, 2130969014, 2130969015, 2130969016, 2130969017,
        2130969018, 2130969019, 2130969020, 2130969022, 2130969023,
        2130969024, 2130969025, 2130969026, 2130969057, 2130969154,
        2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
        2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
        2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
        2130969170, 2130969171, 2130969173, 2130969174, 2130969175,
        2130969176, 2130969177, 2130969178, 2130969179, 2130969180,
        2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
        2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
        2130969191, 2130969192, 2130969193, 2130969194, 2130969196,
        2130969197, 2130969198, 2130969199, 2130969201, 2130969202,
        2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
        2130969208, 2130969209, 2130969212, 2130969216, 2130969320,
        2130969321, 2130969393, 2130969413, 2130969419, 2130969451,
        2130969550, 2130969743, 2130969745},
    ATTRS_Q1 = {2130969139, 2130969558},
    ATTRS_R1 = {16842931, 2130969149, 2130969150, 2130969151, 2130969200, 2130969210, 2130969211},
    ATTRS_S1 = {2130968641, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968902, 2130968903, 2130968904, 2130969284},
    ATTRS_T1 = {2130968639, 2130968640, 2130968664, 2130968819, 2130968940, 2130969043, 2130969528, 2130969691},
    ATTRS_U1 = {2130968815, 2130968954, 2130968989, 2130969067, 2130969512, 2130969517},
    ATTRS_V1 = {2130968668, 2130968669},
    ATTRS_Y1 = {16842766, 2130968659, 2130968660, 2130968683, 2130968954, 2130968969, 2130968997, 2130968998, 2130969067, 2130969077, 2130969276, 2130969440, 2130969477, 2130969501, 2130969504, 2130969512, 2130969754},
    ATTRS_o2 = {2130968668},
    ATTRS_q2 = {2130969129, 2130969223},
    ATTRS_t2 = {2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035},
    ATTRS_u2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969027, 2130969036, 2130969037, 2130969038, 2130969750},
    ATTRS_v2 = {16843017, 16843264, 2130969040},
    ATTRS_z2 = {
        16843165, 16843166, 16843169, 16843170,
        16843171, 16843172, 16843265, 16843275,
        16844048, 16844049, 16844050, 16844051},
    ATTRS_A2 = {16843173, 16844052},
    ATTRS_B2 = {2130968631, 2130968679, 2130968700, 2130968872, 2130968892, 2130969093, 2130969094, 2130969095, 2130969096, 2130969376, 2130969479, 2130969480, 2130969481, 2130969766},
    ATTRS_C2 = {2130969378, 2130969380, 2130969381, 2130969384},
    ATTRS_D2 = {
        16843551, 16843552, 16843553, 16843554, 16843555,
        16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130968894, 2130969042, 2130969320,
        2130969322, 2130969741, 2130969743, 2130969745},
    ATTRS_E2 = {16843551, 16843554, 16843555, 16843556, 16843557,
        16843558, 16843559, 16843560, 16843770, 16843840,
        2130968894, 2130969042, 2130969320, 2130969322, 2130969743,
        2130969745, 2130969768, 2130969769, 2130969770, 2130969771,
        2130969772},
    ATTRS_F2 = {
        2130968894, 2130968935, 2130969042, 2130969137,
        2130969322, 2130969393, 2130969395, 2130969396,
        2130969397, 2130969398, 2130969522, 2130969743},
    ATTRS_G2 = {16843551, 16843554, 16843555, 16843556, 16843557,
        16843558, 16843559, 16843560, 16843770, 16843840,
        2130968894, 2130969042, 2130969320, 2130969322, 2130969743,
        2130969745, 2130969767, 2130969768, 2130969769, 2130969770,
        2130969771},
    ATTRS_H2 = {
        2130969042, 2130969322, 2130969323, 2130969324,
        2130969366, 2130969368, 2130969369,
        2130969747, 2130969748, 2130969749, 2130969761, 2130969762, 2130969763},
    ATTRS_I2 = {
        16842948, 16842996, 16842997, 16842999, 16843000,
        16843001, 16843002, 16843701, 16843702,
        2130968665, 2130968666, 2130968667, 2130968751, 2130968853, 2130968854,
        2130969057, 2130969154, 2130969155, 2130969156, 2130969157,
        2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
        2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
        2130969168, 2130969169, 2130969170, 2130969171, 2130969172,
        2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
        2130969178, 2130969179, 2130969180, 2130969181, 2130969182,
        2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
        2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
        2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
        2130969199, 2130969201, 2130969202, 2130969203, 2130969204,
        2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
        2130969212, 2130969216, 2130969275, 2130969279, 2130969286,
        2130969290},
    ATTRS_J2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968928, 2130968930, 2130969281, 2130969511},
    ATTRS_K2 = {16842931, 16842996, 16842997, 16843137},
    ATTRS_L2 = {2130969098, 2130969102},
    ATTRS_M2 = {16843436, 16843437},
    ATTRS_N2 = {2130968652, 2130968653, 2130968654, 2130968655},
    ATTRS_O2 = {2130969242, 2130969243, 2130969244, 2130969245, 2130969246},
    ATTRS_P2 = {16843296},
    ATTRS_R2 = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
        2130968659, 2130968660, 2130968880, 2130968954, 2130969078, 2130969080, 2130969081, 2130969082, 2130969085, 2130969086, 2130969477,
        2130969501, 2130969504, 2130969561, 2130969562},
    ATTRS_l3 = {2130968757, 2130969498, 2130969521},
    ATTRS_p3 = {16843277, 2130968905, 2130968906, 2130968907, 2130968908, 2130969363, 2130969456, 2130969789, 2130969790, 2130969791},
    ATTRS_y3 = {16843191, 16843192, 16843193, 16843194, 2130969113, 2130969122, 2130969123, 2130969130, 2130969131, 2130969135},
    ATTRS_J3 = {
        16843237, 2130968719, 2130968759, 2130968761, 2130968762, 2130968763, 2130969477, 2130969501, 2130969504, 2130969555, 2130969561, 2130969562},
    ATTRS_K3 = {2130968713, 2130969755},
    ATTRS_N3 = {2130968713, 2130969755},
    ATTRS_Q3 = {2130969501, 2130969504},
    ATTRS_T3 = {16843958, 16844159, 2130969222},
    ATTRS_X3 = {16842804, 16844159, 2130969222},
    ATTRS_b4 = {2130968803, 2130969138},
    ATTRS_c4 = {2130969356, 2130969566, 2130969710},
    ATTRS_g4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232},
    ATTRS_h4 = {
        16842754, 16842766, 16842960, 16843014, 16843156,
        16843230, 16843231, 16843233, 16843234, 16843235,
        16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614,
        2130968630, 2130968857, 2130969085, 2130969086, 2130969365, 2130969509,
        2130969728},
    ATTRS_i4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969439, 2130969563},
    ATTRS_j4 = {2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296},
    ATTRS_k4 = {2130968633, 2130968634, 2130968935, 2130969319, 2130969321, 2130969393, 2130969449, 2130969450, 2130969451, 2130969743},
    ATTRS_l4 = {2130969367, 2130969370},
    ATTRS_m4 = {2130968637, 2130968893, 2130969146, 2130969297, 2130969320, 2130969513},
    ATTRS_n4 = {2130968909, 2130969147},
    ATTRS_o4 = {2130969613, 2130969614, 2130969615},
    ATTRS_p4 = {
        2130968659, 2130968954, 2130969112, 2130969117, 2130969118,
        2130969121, 2130969133, 2130969134, 2130969135, 2130969143, 2130969282},
    ATTRS_q4 = {2130969060, 2130969283},
    ATTRS_r4 = {
        16842964, 16842973, 16843039,
        2130968954, 2130969060, 2130969112, 2130969114, 2130969116, 2130969117, 2130969118,
        2130969119, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969132, 2130969135,
        2130969282, 2130969501, 2130969504},
    ATTRS_N4 = {2130968800, 2130969612},
    ATTRS_O4 = {
        2130968642, 2130968932, 2130968933, 2130968934, 2130969221, 2130969271,
        2130969278, 2130969325, 2130969361, 2130969372, 2130969478, 2130969537, 2130969538, 2130969539, 2130969540,
        2130969541, 2130969729, 2130969730, 2130969731},
    ATTRS_P4 = {16843126, 16843465, 2130969375},
    ATTRS_Q4 = {2130969551},
    ATTRS_R4 = {16842972, 16843551, 2130969188, 2130969320, 2130969764},
    ATTRS_S4 = {2130969265},
    ATTRS_U4 = {2130969288, 2130969757},
    ATTRS_V4 = {2130969377, 2130969383},
    ATTRS_W4 = {16842948, 16842987, 16842993, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969148, 2130969476, 2130969527, 2130969543},
    ATTRS_X4 = {2130969108},
    ATTRS_Z4 = {2130968675},
    ATTRS_b5 = {
        16842970, 16843039, 16843296, 16843364,
        2130968805, 2130968848, 2130968910, 2130969045, 2130969087,
        2130969145, 2130969452, 2130969453, 2130969487, 2130969488,
        2130969564, 2130969573, 2130969765},
    ATTRS_c5 = {
        2130968875, 2130968876, 2130968877, 2130968878,
        2130968879, 2130968881, 2130968882, 2130968883,
        2130968884, 2130968885},
    ATTRS_n5 = {2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130969501, 2130969504, 2130969561, 2130969562},
    ATTRS_o5 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969058, 2130969059, 2130969141, 2130969142, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969700, 2130969701, 2130969702, 2130969706, 2130969733, 2130969734, 2130969735, 2130969737},
    ATTRS_p5 = {2130969524, 2130969525, 2130969526},
    ATTRS_q5 = {
        16843039, 2130968613, 2130968635, 2130968656,
        2130968659, 2130968660, 2130968954, 2130969272},
    ATTRS_z5 = {
        16842930, 16843126, 16843131, 16843362, 2130969422},
    ATTRS_A5 = {16842960, 2130968855},
    ATTRS_B5 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533},
    ATTRS_C5 = {16843161},
    ATTRS_D5 = {2130968911},
    ATTRS_E5 = {
        16843044, 16843045, 16843074, 2130969515, 2130969536, 2130969577, 2130969578, 2130969582, 2130969697, 2130969698, 2130969699, 2130969732, 2130969739, 2130969740},
    ATTRS_F5 = {2130969755},
    ATTRS_G5 = {16842754, 16842994, 16843087},
    ATTRS_H5 = {
        2130969585, 2130969586, 2130969587, 2130969588,
        2130969589, 2130969590, 2130969591, 2130969592,
        2130969593, 2130969594, 2130969595, 2130969596,
        2130969597, 2130969598, 2130969599, 2130969600,
        2130969601, 2130969602, 2130969603, 2130969604,
        2130969605, 2130969606, 2130969607, 2130969609,
        2130969610, 2130969611},
    ATTRS_i6 = {
        16842901, 16842902, 16842903, 16842904, 16842906,
        16842907, 16843105, 16843106, 16843107, 16843108,
        16843692, 16844165, 2130969028, 2130969037, 2130969616, 2130969654},
    ATTRS_w6 = {2130969652},
    ATTRS_y6 = {
        16842766, 16842906, 16843039,
        16843071, 16843088, 2130968689, 2130968690, 2130968691,
        2130968692, 2130968693, 2130968694, 2130968695, 2130968696,
        2130968697, 2130968698, 2130968699, 2130968886, 2130968887,
        2130968888, 2130968889, 2130968890, 2130968891, 2130968961,
        2130968962, 2130968963, 2130968964, 2130968965, 2130968966,
        2130968972, 2130968973, 2130968974, 2130968975, 2130968976,
        2130968977, 2130968978, 2130968981, 2130969062, 2130969063,
        2130969064, 2130969065, 2130969070, 2130969071, 2130969072,
        2130969073, 2130969388, 2130969389, 2130969390, 2130969391,
        2130969392, 2130969415, 2130969416, 2130969417, 2130969436,
        2130969437, 2130969438, 2130969501, 2130969504, 2130969545,
        2130969546, 2130969547, 2130969548, 2130969549, 2130969570,
        2130969571, 2130969572},
    ATTRS_K7 = {16842804, 2130968967, 2130968968},
    ATTRS_O7 = {
        16842927, 16843072, 2130968707, 2130968813, 2130968814,
        2130968858, 2130968859, 2130968860, 2130968861, 2130968862,
        2130968863, 2130969240, 2130969241, 2130969273, 2130969282,
        2130969354, 2130969355, 2130969422, 2130969565, 2130969567,
        2130969568, 2130969709, 2130969713, 2130969714, 2130969715,
        2130969716, 2130969717, 2130969718, 2130969719, 2130969720},
    ATTRS_P7 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968659},
    ATTRS_Q7 = {
        16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130969741},
    ATTRS_R7 = {
        16842960, 2130968649, 2130968851, 2130968852, 2130968949,
        2130969147, 2130969317, 2130969393, 2130969544, 2130969742,
        2130969744},
    ATTRS_S7 = {2130968855, 2130969472, 2130969473, 2130969474, 2130969475},
    ATTRS_T7 = {16842752, 16842970, 2130969379, 2130969382, 2130969664},
    ATTRS_U7 = {16842964, 2130968659, 2130968660},
    ATTRS_V7 = {16842948},
    ATTRS_W7 = {16842960, 16842994, 16842995};

    /**
     * The themed radio button's attributes (values/attrs_leftovers.xml), and the index of each.
     */
    public static final int[] RadioButton = com.calsato.android.R.styleable.ThemedRadioButton;
    /**
     * The two position fields come from the same outside class as the RadioButton array just
     * above, so they stay consistent with that array only while the outside class itself stays
     * consistent. The RadioButton field holds a reference to that class's array, not a copy, so
     * both names always show the same contents.
     */
    public static final int RadioButton_buttonTint = com.calsato.android.R.styleable.ThemedRadioButton_buttonTint;
    /**
     * Like the field before it, this takes its value straight from the outside class. Whether the
     * compiler copies the number into callers depends on how that class declares the source field.
     */
    public static final int RadioButton_useMaterialThemeColors = com.calsato.android.R.styleable.ThemedRadioButton_useMaterialThemeColors;
}
