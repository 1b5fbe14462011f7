/*
 * Holds only public static final data and declares no methods: 330 int fields, RES_ID_001 to
 * RES_ID_330, and 143 int array fields, RES_IDS_001 to RES_IDS_143. The int fields are
 * compile-time constants with values from 0 to 73 that repeat often. Callers get copies of these
 * numbers, so an equal value cannot be traced back to a single field. The arrays are real objects,
 * built once when the class is initialized and then shared by every reader. Each array lists
 * distinct values in ascending order, which is what lets callers search them with
 * Arrays.binarySearch.
 */
package app.resources;

/**
 * Non instantiable ResourceIds wrapper class.
 */
public abstract class ResourceIds {

    // - resource ids: integers ---------------------------------------------------------------------------------------

    public static final int RES_ID_001 = 12;
    /**
     * The value 6 is a constant variable, so a class compiled against this field stores the
     * literal 6 itself and reads nothing from here at run time. A changed number reaches such a
     * class only after that class is recompiled too.
     */
    public static final int RES_ID_002 = 6;
    public static final int RES_ID_003 = 14;
    /**
     * Same value as RES_ID_002. A switch naming both as case labels is rejected as a duplicate
     * case label, and a method that receives the plain int 6 cannot tell which of the two fields
     * the caller passed.
     */
    public static final int RES_ID_004 = 6;
    public static final int RES_ID_005 = 2;
    public static final int RES_ID_006 = 54;
    /**
     * Expressions built from these fields stay constant: RES_ID_007 - RES_ID_001 folds to 13 - 12
     * = 1 at compile time. Such a result can still serve as a case label or an annotation element,
     * which no expression over the array fields can.
     */
    public static final int RES_ID_007 = 13;
    public static final int RES_ID_008 = 7;
    /**
     * Zero is also the default value Java gives an unassigned int field or a fresh int array slot.
     * Reading 0 elsewhere therefore does not by itself show that it came from this constant rather
     * than from a value that was never set.
     */
    public static final int RES_ID_009 = 0;
    /**
     * A reference to any RES_ID field compiles to a load of its literal, so it does not trigger
     * initialization of this class. Only touching one of the array fields does.
     */
    public static final int RES_ID_010 = 15;
    public static final int RES_ID_011 = 7;
    public static final int RES_ID_012 = 3;
    public static final int RES_ID_013 = 55;
    public static final int RES_ID_014 = 14;
    public static final int RES_ID_015 = 8;
    public static final int RES_ID_016 = 16;
    public static final int RES_ID_017 = 0;
    public static final int RES_ID_018 = 8;
    public static final int RES_ID_019 = 4;
    public static final int RES_ID_020 = 56;
    public static final int RES_ID_021 = 15;
    public static final int RES_ID_022 = 9;
    public static final int RES_ID_023 = 1;
    public static final int RES_ID_024 = 19;
    public static final int RES_ID_025 = 1;
    public static final int RES_ID_026 = 9;
    public static final int RES_ID_027 = 5;
    public static final int RES_ID_028 = 57;
    public static final int RES_ID_029 = 16;
    public static final int RES_ID_030 = 10;
    public static final int RES_ID_031 = 2;
    public static final int RES_ID_032 = 20;
    public static final int RES_ID_033 = 2;
    public static final int RES_ID_034 = 6;
    public static final int RES_ID_035 = 58;
    public static final int RES_ID_036 = 17;
    public static final int RES_ID_037 = 11;
    public static final int RES_ID_038 = 21;
    public static final int RES_ID_039 = 7;
    public static final int RES_ID_040 = 59;
    public static final int RES_ID_041 = 18;
    public static final int RES_ID_042 = 12;
    public static final int RES_ID_043 = 0;
    public static final int RES_ID_044 = 2;
    public static final int RES_ID_045 = 8;
    public static final int RES_ID_046 = 60;
    public static final int RES_ID_047 = 19;
    public static final int RES_ID_048 = 13;
    public static final int RES_ID_049 = 0;
    public static final int RES_ID_050 = 1;
    public static final int RES_ID_051 = 3;
    public static final int RES_ID_052 = 9;
    public static final int RES_ID_053 = 61;
    public static final int RES_ID_054 = 20;
    public static final int RES_ID_055 = 14;
    public static final int RES_ID_056 = 0;
    public static final int RES_ID_057 = 1;
    public static final int RES_ID_058 = 2;
    public static final int RES_ID_059 = 4;
    public static final int RES_ID_060 = 10;
    public static final int RES_ID_061 = 64;
    public static final int RES_ID_062 = 21;
    public static final int RES_ID_063 = 15;
    public static final int RES_ID_064 = 1;
    public static final int RES_ID_065 = 2;
    public static final int RES_ID_066 = 5;
    public static final int RES_ID_067 = 11;
    public static final int RES_ID_068 = 65;
    public static final int RES_ID_069 = 0;
    public static final int RES_ID_070 = 22;
    public static final int RES_ID_071 = 16;
    public static final int RES_ID_072 = 2;
    public static final int RES_ID_073 = 3;
    public static final int RES_ID_074 = 6;
    public static final int RES_ID_075 = 12;
    public static final int RES_ID_076 = 66;
    public static final int RES_ID_077 = 1;
    public static final int RES_ID_078 = 23;
    public static final int RES_ID_079 = 17;
    public static final int RES_ID_080 = 0;
    public static final int RES_ID_081 = 13;
    public static final int RES_ID_082 = 67;
    public static final int RES_ID_083 = 2;
    public static final int RES_ID_084 = 24;
    public static final int RES_ID_085 = 18;
    public static final int RES_ID_086 = 1;
    /**
     * Equal to RES_ID_086 on the line above. Declaration order is not tied to the values, so
     * neighbouring fields may hold the same number or numbers far apart.
     */
    public static final int RES_ID_087 = 1;
    public static final int RES_ID_088 = 14;
    public static final int RES_ID_089 = 68;
    public static final int RES_ID_090 = 3;
    public static final int RES_ID_091 = 25;
    public static final int RES_ID_092 = 19;
    public static final int RES_ID_093 = 2;
    public static final int RES_ID_094 = 2;
    public static final int RES_ID_095 = 15;
    public static final int RES_ID_096 = 69;
    public static final int RES_ID_097 = 4;
    public static final int RES_ID_098 = 26;
    public static final int RES_ID_099 = 20;
    public static final int RES_ID_100 = 3;
    public static final int RES_ID_101 = 3;
    public static final int RES_ID_102 = 0;
    public static final int RES_ID_103 = 16;
    public static final int RES_ID_104 = 70;
    public static final int RES_ID_105 = 5;
    public static final int RES_ID_106 = 27;
    public static final int RES_ID_107 = 21;
    public static final int RES_ID_108 = 4;
    public static final int RES_ID_109 = 4;
    public static final int RES_ID_110 = 1;
    public static final int RES_ID_111 = 17;
    public static final int RES_ID_112 = 71;
    public static final int RES_ID_113 = 6;
    public static final int RES_ID_114 = 28;
    public static final int RES_ID_115 = 22;
    public static final int RES_ID_116 = 5;
    public static final int RES_ID_117 = 2;
    public static final int RES_ID_118 = 18;
    public static final int RES_ID_119 = 72;
    public static final int RES_ID_120 = 7;
    public static final int RES_ID_121 = 29;
    public static final int RES_ID_122 = 23;
    public static final int RES_ID_123 = 7;
    public static final int RES_ID_124 = 3;
    public static final int RES_ID_125 = 19;
    /**
     * 73 is the largest value among the int fields and 0 the smallest. Every RES_ID field is
     * therefore a constant that fits the byte range, and an assignment such as byte b = RES_ID_126
     * compiles without a cast.
     */
    public static final int RES_ID_126 = 73;
    public static final int RES_ID_127 = 8;
    public static final int RES_ID_128 = 30;
    public static final int RES_ID_129 = 8;
    public static final int RES_ID_130 = 4;
    public static final int RES_ID_131 = 20;
    public static final int RES_ID_132 = 9;
    public static final int RES_ID_133 = 31;
    public static final int RES_ID_134 = 0;
    public static final int RES_ID_135 = 9;
    public static final int RES_ID_136 = 5;
    public static final int RES_ID_137 = 21;
    public static final int RES_ID_138 = 0;
    public static final int RES_ID_139 = 10;
    public static final int RES_ID_140 = 32;
    public static final int RES_ID_141 = 1;
    public static final int RES_ID_142 = 10;
    public static final int RES_ID_143 = 6;
    public static final int RES_ID_144 = 22;
    public static final int RES_ID_145 = 1;
    public static final int RES_ID_146 = 11;
    public static final int RES_ID_147 = 33;
    public static final int RES_ID_148 = 7;
    public static final int RES_ID_149 = 23;
    public static final int RES_ID_150 = 2;
    public static final int RES_ID_151 = 12;
    public static final int RES_ID_152 = 34;
    public static final int RES_ID_153 = 0;
    public static final int RES_ID_154 = 8;
    public static final int RES_ID_155 = 24;
    public static final int RES_ID_156 = 13;
    public static final int RES_ID_157 = 35;
    public static final int RES_ID_158 = 1;
    public static final int RES_ID_159 = 9;
    public static final int RES_ID_160 = 25;
    public static final int RES_ID_161 = 14;
    public static final int RES_ID_162 = 36;
    public static final int RES_ID_163 = 2;
    public static final int RES_ID_164 = 26;
    public static final int RES_ID_165 = 15;
    public static final int RES_ID_166 = 37;
    public static final int RES_ID_167 = 3;
    public static final int RES_ID_168 = 27;
    public static final int RES_ID_169 = 16;
    public static final int RES_ID_170 = 39;
    public static final int RES_ID_171 = 4;
    public static final int RES_ID_172 = 28;
    public static final int RES_ID_173 = 17;
    public static final int RES_ID_174 = 40;
    public static final int RES_ID_175 = 5;
    public static final int RES_ID_176 = 29;
    public static final int RES_ID_177 = 18;
    public static final int RES_ID_178 = 41;
    public static final int RES_ID_179 = 6;
    public static final int RES_ID_180 = 30;
    public static final int RES_ID_181 = 19;
    public static final int RES_ID_182 = 7;
    public static final int RES_ID_183 = 31;
    public static final int RES_ID_184 = 20;
    public static final int RES_ID_185 = 0;
    public static final int RES_ID_186 = 0;
    public static final int RES_ID_187 = 8;
    public static final int RES_ID_188 = 32;
    public static final int RES_ID_189 = 21;
    public static final int RES_ID_190 = 1;
    public static final int RES_ID_191 = 1;
    public static final int RES_ID_192 = 9;
    public static final int RES_ID_193 = 33;
    public static final int RES_ID_194 = 23;
    public static final int RES_ID_195 = 2;
    public static final int RES_ID_196 = 2;
    public static final int RES_ID_197 = 34;
    public static final int RES_ID_198 = 3;
    public static final int RES_ID_199 = 3;
    public static final int RES_ID_200 = 35;
    public static final int RES_ID_201 = 4;
    public static final int RES_ID_202 = 0;
    public static final int RES_ID_203 = 4;
    public static final int RES_ID_204 = 0;
    public static final int RES_ID_205 = 0;
    public static final int RES_ID_206 = 36;
    public static final int RES_ID_207 = 5;
    public static final int RES_ID_208 = 1;
    public static final int RES_ID_209 = 5;
    public static final int RES_ID_210 = 1;
    public static final int RES_ID_211 = 0;
    public static final int RES_ID_212 = 1;
    public static final int RES_ID_213 = 37;
    public static final int RES_ID_214 = 6;
    public static final int RES_ID_215 = 6;
    public static final int RES_ID_216 = 2;
    public static final int RES_ID_217 = 2;
    public static final int RES_ID_218 = 38;
    public static final int RES_ID_219 = 0;
    public static final int RES_ID_220 = 0;
    /**
     * Third field in a row holding 0, after RES_ID_219 and RES_ID_220. A lookup from a value back
     * to field names has to return a set of names, not one name.
     */
    public static final int RES_ID_221 = 0;
    public static final int RES_ID_222 = 3;
    public static final int RES_ID_223 = 3;
    /**
     * Holds 39, the same as RES_ID_170 much earlier. Equal values are not confined to nearby
     * lines, so finding every field with a given value means scanning the whole group.
     */
    public static final int RES_ID_224 = 39;
    public static final int RES_ID_225 = 1;
    public static final int RES_ID_226 = 1;
    public static final int RES_ID_227 = 0;
    public static final int RES_ID_228 = 4;
    public static final int RES_ID_229 = 5;
    public static final int RES_ID_230 = 40;
    public static final int RES_ID_231 = 2;
    public static final int RES_ID_232 = 0;
    public static final int RES_ID_233 = 2;
    public static final int RES_ID_234 = 1;
    public static final int RES_ID_235 = 6;
    public static final int RES_ID_236 = 0;
    public static final int RES_ID_237 = 6;
    public static final int RES_ID_238 = 41;
    public static final int RES_ID_239 = 3;
    public static final int RES_ID_240 = 0;
    public static final int RES_ID_241 = 1;
    public static final int RES_ID_242 = 3;
    public static final int RES_ID_243 = 2;
    public static final int RES_ID_244 = 7;
    public static final int RES_ID_245 = 7;
    public static final int RES_ID_246 = 42;
    public static final int RES_ID_247 = 4;
    public static final int RES_ID_248 = 1;
    public static final int RES_ID_249 = 4;
    public static final int RES_ID_250 = 3;
    public static final int RES_ID_251 = 8;
    /**
     * Holds 8, like RES_ID_251 just above. A reverse table filled with Map.put keyed by value
     * keeps only the last name written for 8 and silently drops the other.
     */
    public static final int RES_ID_252 = 8;
    public static final int RES_ID_253 = 43;
    public static final int RES_ID_254 = 5;
    public static final int RES_ID_255 = 2;
    public static final int RES_ID_256 = 0;
    public static final int RES_ID_257 = 5;
    public static final int RES_ID_258 = 4;
    public static final int RES_ID_259 = 9;
    public static final int RES_ID_260 = 0;
    public static final int RES_ID_261 = 9;
    public static final int RES_ID_262 = 44;
    public static final int RES_ID_263 = 6;
    public static final int RES_ID_264 = 3;
    public static final int RES_ID_265 = 1;
    public static final int RES_ID_266 = 6;
    public static final int RES_ID_267 = 5;
    public static final int RES_ID_268 = 10;
    public static final int RES_ID_269 = 10;
    public static final int RES_ID_270 = 45;
    public static final int RES_ID_271 = 7;
    public static final int RES_ID_272 = 4;
    public static final int RES_ID_273 = 2;
    public static final int RES_ID_274 = 7;
    public static final int RES_ID_275 = 6;
    public static final int RES_ID_276 = 12;
    public static final int RES_ID_277 = 46;
    public static final int RES_ID_278 = 8;
    public static final int RES_ID_279 = 5;
    public static final int RES_ID_280 = 17;
    public static final int RES_ID_281 = 7;
    public static final int RES_ID_282 = 17;
    public static final int RES_ID_283 = 47;
    public static final int RES_ID_284 = 6;
    public static final int RES_ID_285 = 0;
    public static final int RES_ID_286 = 18;
    public static final int RES_ID_287 = 8;
    public static final int RES_ID_288 = 0;
    public static final int RES_ID_289 = 19;
    /**
     * Fields can also be read by name through reflection. For example,
     * ResourceIds.class.getField("RES_ID_290").getInt(null) returns 48, but unlike a direct
     * reference that path initializes the class and so builds every array below.
     */
    public static final int RES_ID_290 = 48;
    public static final int RES_ID_291 = 7;
    public static final int RES_ID_292 = 1;
    public static final int RES_ID_293 = 19;
    public static final int RES_ID_294 = 9;
    public static final int RES_ID_295 = 0;
    public static final int RES_ID_296 = 1;
    public static final int RES_ID_297 = 49;
    public static final int RES_ID_298 = 0;
    public static final int RES_ID_299 = 8;
    public static final int RES_ID_300 = 2;
    public static final int RES_ID_301 = 20;
    public static final int RES_ID_302 = 10;
    public static final int RES_ID_303 = 1;
    public static final int RES_ID_304 = 2;
    public static final int RES_ID_305 = 0;
    public static final int RES_ID_306 = 50;
    public static final int RES_ID_307 = 1;
    public static final int RES_ID_308 = 9;
    public static final int RES_ID_309 = 3;
    public static final int RES_ID_310 = 21;
    public static final int RES_ID_311 = 11;
    public static final int RES_ID_312 = 3;
    public static final int RES_ID_313 = 51;
    public static final int RES_ID_314 = 2;
    public static final int RES_ID_315 = 10;
    public static final int RES_ID_316 = 4;
    public static final int RES_ID_317 = 24;
    public static final int RES_ID_318 = 12;
    public static final int RES_ID_319 = 0;
    public static final int RES_ID_320 = 4;
    public static final int RES_ID_321 = 0;
    public static final int RES_ID_322 = 52;
    public static final int RES_ID_323 = 11;
    public static final int RES_ID_324 = 5;
    public static final int RES_ID_325 = 25;
    public static final int RES_ID_326 = 13;
    public static final int RES_ID_327 = 1;
    public static final int RES_ID_328 = 5;
    public static final int RES_ID_329 = 1;
    public static final int RES_ID_330 = 53;

    // - resource ids: int arrays -------------------------------------------------------------------------------------

    public static final int[] RES_IDS_001 = {2130968661, 2130968668, 2130968669, 2130968946, 2130968947, 2130968948,
            2130968949, 2130968950, 2130968951, 2130969024, 2130969093, 2130969094, 2130969176, 2130969358,
            2130969366, 2130969372, 2130969373, 2130969378, 2130969399, 2130969430, 2130969583, 2130969799,
            2130969871, 2130969890, 2130969891, 2130970141, 2130970145, 2130970297, 2130970311};
    /**
     * Each array is an ordinary object created by the static initializer, in declaration order,
     * when the class is first initialized, so touching any one array builds all of them. The final
     * modifier fixes only the reference. A write such as RES_IDS_002[0] = 0 changes the one shared
     * array for every reader, so code that needs an altered copy should work on
     * RES_IDS_002.clone().
     */
    public static final int[] RES_IDS_002 = {16842931};
    /**
     * Holds one value, like RES_IDS_002. For a one-element array, Arrays.binarySearch returns 0 on
     * a match, -1 for a smaller key and -2 for a larger one, following the -(insertion point) - 1
     * rule.
     */
    public static final int[] RES_IDS_003 = {16843071};
    /**
     * Zero-length array: a loop over it runs no iterations, and Arrays.binarySearch returns -1 for
     * every key because the insertion point is 0. Reading index 0 throws
     * ArrayIndexOutOfBoundsException, so callers must check the length before taking a first
     * element.
     */
    public static final int[] RES_IDS_004 = new int[0];
    /**
     * Six elements. Its first two values, 2130968661 and 2130968668, also open RES_IDS_001, yet
     * the two fields refer to separate arrays, so a write into one does not show in the other.
     */
    public static final int[] RES_IDS_005 = {2130968661, 2130968668, 2130968861, 2130969358, 2130970145, 2130970311};
    public static final int[] RES_IDS_006 = {2130969241, 2130969406};
    /**
     * Eight elements spanning both numeric bands that occur in these arrays. Values near 16.8
     * million sort before values near 2.13 billion, so in any array the lower-band values form a
     * prefix; here that prefix is the single element 16842994.
     */
    public static final int[] RES_IDS_007 = {16842994, 2130968744, 2130968747, 2130969554, 2130969555, 2130969794,
            2130970033, 2130970041};
    /**
     * Same six values in the same order as RES_IDS_124. Each initializer allocates its own array,
     * so RES_IDS_008 == RES_IDS_124 is false while Arrays.equals on them is true.
     */
    public static final int[] RES_IDS_008 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Two ascending elements: Arrays.binarySearch(RES_IDS_009, 16843161) returns 1, and a key of
     * 16843000, which falls between them, returns -2 (insertion point 1). These results hold only
     * while the order is kept, because a value placed out of order here would make binary searches
     * miss existing elements.
     */
    public static final int[] RES_IDS_009 = {16842960, 16843161};
    /**
     * Starts with 16843161, the last value of RES_IDS_009. A value found in several arrays is only
     * an equal int in each, not shared storage.
     */
    public static final int[] RES_IDS_010 = {16843161, 16843849, 16843850, 16843851};
    /**
     * Nine elements: three lower-band values at indexes 0 to 2, then six upper-band ones, so the
     * first upper-band entry, 2130969176, sits at index 3.
     */
    public static final int[] RES_IDS_011 = {16842964, 16843919, 16844096, 2130969176, 2130969242, 2130969541,
            2130969542, 2130969543, 2130970130};
    public static final int[] RES_IDS_012 = {2130970121, 2130970122, 2130970126, 2130970127};
    /**
     * Three consecutive values, 2130969537 to 2130969539. In a gap-free run like this, the index
     * of a value equals the value minus the first element, e.g. 2130969538 - 2130969537 = 1.
     */
    public static final int[] RES_IDS_013 = {2130969537, 2130969538, 2130969539};
    /**
     * A second zero-length array, separate from RES_IDS_004: RES_IDS_004 == RES_IDS_014 is false,
     * Arrays.equals on them is true, and neither holds anything to search.
     */
    public static final int[] RES_IDS_014 = new int[0];
    public static final int[] RES_IDS_015 = {16843033, 2130970108, 2130970294, 2130970295};
    public static final int[] RES_IDS_016 = {16843074, 2130970288, 2130970289, 2130970290};
    /**
     * Seven elements, all from the lower band. A search here for any upper-band key returns -8,
     * meaning an insertion point past the end.
     */
    public static final int[] RES_IDS_017 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Twenty-two elements. The first, 16842804, is the only lower-band value, so indexes 1 to 21
     * all hold upper-band values.
     */
    public static final int[] RES_IDS_018 = {16842804, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658,
            2130969154, 2130969155, 2130969156, 2130969157, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969180, 2130969286, 2130969322, 2130969331, 2130969459, 2130969545, 2130970203, 2130970258};
    /**
     * The largest values sit at the end, up to 2130970432. Adding two upper-band elements, e.g.
     * 2130968579 + 2130968580, passes Integer.MAX_VALUE (2147483647) and wraps to a negative int,
     * so sums or averages of these values need long arithmetic.
     */
    public static final int[] RES_IDS_019 = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582,
            2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
            2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
            2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
            2130968608, 2130968609, 2130968610, 2130968611, 2130968617, 2130968622, 2130968623, 2130968624,
            2130968625, 2130968652, 2130968710, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740,
            2130968749, 2130968750, 2130968798, 2130968809, 2130968874, 2130968875, 2130968876, 2130968878,
            2130968879, 2130968880, 2130968881, 2130968906, 2130968908, 2130968930, 2130968961, 2130969084,
            2130969089, 2130969090, 2130969096, 2130969101, 2130969167, 2130969168, 2130969172, 2130969173,
            2130969175, 2130969372, 2130969392, 2130969550, 2130969551, 2130969552, 2130969553, 2130969556,
            2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564,
            2130969835, 2130969836, 2130969837, 2130969870, 2130969872, 2130969905, 2130969907, 2130969908,
            2130969909, 2130969995, 2130970000, 2130970002, 2130970003, 2130970075, 2130970076, 2130970165,
            2130970226, 2130970228, 2130970229, 2130970230, 2130970232, 2130970233, 2130970234, 2130970235,
            2130970246, 2130970247, 2130970314, 2130970315, 2130970317, 2130970318, 2130970401, 2130970423,
            2130970424, 2130970425, 2130970426, 2130970427, 2130970428, 2130970429, 2130970430, 2130970431,
            2130970432};
    /**
     * Twenty-seven elements whose leading run has gaps: 2130968677 is absent between 2130968676
     * and 2130968678. A search for it returns -8, because seven elements are smaller.
     */
    public static final int[] RES_IDS_020 = {2130968650, 2130968662, 2130968672, 2130968673, 2130968674, 2130968675,
            2130968676, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684,
            2130968685, 2130968686, 2130968687, 2130968688, 2130969374, 2130969375, 2130969458, 2130969658,
            2130969663, 2130969810, 2130969813, 2130970398, 2130970399};
    /**
     * Ten elements. Searching for 2130970360, which falls between 2130970359 and 2130970366,
     * returns -10 because nine elements are smaller.
     */
    public static final int[] RES_IDS_021 = {16843065, 2130969363, 2130969400, 2130969405, 2130969703, 2130970024,
            2130970026, 2130970356, 2130970359, 2130970366};
    /**
     * Seventeen elements. 2130969176 appears here and in several other arrays, among them
     * RES_IDS_047, whose only element it is.
     */
    public static final int[] RES_IDS_022 = {2130968619, 2130968670, 2130969176, 2130969260, 2130969261, 2130969262,
            2130969263, 2130969265, 2130969266, 2130969267, 2130969367, 2130969697, 2130969798, 2130969827,
            2130969829, 2130969830, 2130969949};
    public static final int[] RES_IDS_023 = {16843072, 2130968936, 2130969424, 2130970010, 2130970018};
    public static final int[] RES_IDS_024 = {16843039, 16843040, 16843840, 2130968670, 2130968695, 2130968696,
            2130968697, 2130968698, 2130968699, 2130968701, 2130968702, 2130968703, 2130968704, 2130969339,
            2130969605, 2130969606, 2130969607, 2130969827, 2130969829, 2130969830, 2130969834, 2130970010,
            2130970018, 2130970023};
    public static final int[] RES_IDS_025 = {2130968629};
    public static final int[] RES_IDS_026 = {2130969904, 2130970021};
    /**
     * Thirteen elements. The tail keeps 2130968952 to 2130968958 except 2130968954 and 2130968957,
     * while RES_IDS_117 holds that whole run, so membership of those two values differs between
     * the arrays.
     */
    public static final int[] RES_IDS_027 = {16843071, 16843072, 2130968765, 2130968766, 2130968767, 2130968769,
            2130968770, 2130968771, 2130968952, 2130968953, 2130968955, 2130968956, 2130968958};
    /**
     * Eleven consecutive values from 2130968773 to 2130968783, so a value's index is its offset
     * from the first element; 2130968778 is at index 5.
     */
    public static final int[] RES_IDS_028 = {2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778,
            2130968779, 2130968780, 2130968781, 2130968782, 2130968783};
    public static final int[] RES_IDS_029 = {16843016, 2130968795, 2130968796, 2130968797};
    /**
     * Forty-two elements, seven of them lower band, so the first upper-band value, 2130968801, is
     * at index 7.
     */
    public static final int[] RES_IDS_030 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968801, 2130968802, 2130968806, 2130968807, 2130968810, 2130968811, 2130968812, 2130968814,
            2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968825, 2130968826,
            2130968827, 2130968829, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859,
            2130968860, 2130969197, 2130969364, 2130969379, 2130969384, 2130969952, 2130970010, 2130970018,
            2130970029, 2130970248, 2130970263};
    public static final int[] RES_IDS_031 = {2130968800, 2130968821, 2130968822, 2130968823, 2130970007, 2130970042,
            2130970044};
    public static final int[] RES_IDS_032 = {2130969401, 2130969403, 2130969404};
    public static final int[] RES_IDS_033 = {2130968850, 2130968853};
    public static final int[] RES_IDS_034 = {2130968851, 2130969636, 2130970008};
    public static final int[] RES_IDS_035 = {2130968865, 2130968866, 2130968867, 2130968959, 2130969244, 2130969245,
            2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969259, 2130969333,
            2130969661, 2130969989, 2130969991, 2130970131, 2130970297, 2130970299, 2130970300, 2130970307,
            2130970310, 2130970313};
    public static final int[] RES_IDS_036 = {2130969474, 2130969475};
    public static final int[] RES_IDS_037 = {16843173, 16843551, 16844359, 2130968630, 2130969454};
    public static final int[] RES_IDS_038 = {16843015, 2130968741, 2130968751, 2130968752};
    /**
     * Twenty-seven lower-band values come first, so the first upper-band value, 2130968635, is at
     * index 27.
     */
    public static final int[] RES_IDS_039 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968635, 2130968638, 2130968690, 2130968691, 2130968692, 2130968793, 2130968941, 2130968942,
            2130969153, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308,
            2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969316, 2130969317,
            2130969318, 2130969319, 2130969320, 2130969353, 2130969476, 2130969477, 2130969478, 2130969479,
            2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487,
            2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495,
            2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503,
            2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511,
            2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519,
            2130969520, 2130969521, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528,
            2130969529, 2130969530, 2130969531, 2130969535, 2130969540, 2130969753, 2130969754, 2130969844,
            2130969857, 2130969863, 2130969899, 2130969900, 2130969901, 2130970369, 2130970371, 2130970373,
            2130970407};
    /**
     * Twenty-five lower-band values precede 2130968690 at index 25. The array also holds
     * 2130969536, which RES_IDS_039 and RES_IDS_042 lack, so a membership test on one of these
     * arrays says nothing about the others.
     */
    public static final int[] RES_IDS_040 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071,
            16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968690,
            2130968691, 2130968692, 2130968793, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846,
            2130968938, 2130968941, 2130968942, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
            2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
            2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969353, 2130969467, 2130969476,
            2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484,
            2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492,
            2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500,
            2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508,
            2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516,
            2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969523, 2130969524, 2130969525,
            2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969535, 2130969536,
            2130969540};
    public static final int[] RES_IDS_041 = {2130968944, 2130969862};
    /**
     * Close to RES_IDS_039 but not equal: it adds 16843189 and 16843190 and lacks 2130969494. The
     * same value therefore sits at different positions, e.g. 2130968635 is at index 29 here but 27
     * in RES_IDS_039, so an index found in one array cannot be reused in the other.
     */
    public static final int[] RES_IDS_042 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130968635, 2130968638, 2130968690, 2130968691, 2130968692, 2130968793,
            2130968937, 2130968941, 2130968942, 2130969044, 2130969153, 2130969302, 2130969303, 2130969304,
            2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
            2130969313, 2130969314, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969353,
            2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483,
            2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491,
            2130969492, 2130969493, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500,
            2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508,
            2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516,
            2130969518, 2130969519, 2130969520, 2130969521, 2130969523, 2130969524, 2130969525, 2130969526,
            2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969535, 2130969540, 2130969753,
            2130969754, 2130969844, 2130969857, 2130969863, 2130969901, 2130970119, 2130970371, 2130970373};
    public static final int[] RES_IDS_043 = {2130969453, 2130970129};
    public static final int[] RES_IDS_044 = {16842931, 2130969470, 2130969471, 2130969472, 2130969522, 2130969533,
            2130969534};
    public static final int[] RES_IDS_045 = {2130968649, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022,
            2130969023, 2130969025, 2130969026, 2130969027, 2130969699};
    public static final int[] RES_IDS_046 = {2130968645, 2130968646, 2130968689, 2130968873, 2130969158, 2130969338,
            2130970074, 2130970269};
    public static final int[] RES_IDS_047 = {2130969176};
    public static final int[] RES_IDS_048 = {2130968864, 2130969176, 2130969252, 2130969253, 2130969364, 2130970029,
            2130970034};
    public static final int[] RES_IDS_049 = {2130968693, 2130968694};
    public static final int[] RES_IDS_050 = {16842766, 2130968670, 2130968671, 2130968709, 2130969176, 2130969197,
            2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
            2130969276, 2130969277, 2130969278, 2130969364, 2130969377, 2130969660, 2130969888, 2130969952,
            2130970010, 2130970018, 2130970029, 2130970391};
    /**
     * Its only value, 2130968693, is also index 0 of RES_IDS_049. Arrays.equals(RES_IDS_051,
     * RES_IDS_049) is still false because the lengths differ.
     */
    public static final int[] RES_IDS_051 = {2130968693};
    public static final int[] RES_IDS_052 = {2130969376, 2130969441, 2130969548, 2130970400};
    public static final int[] RES_IDS_053 = {2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328,
            2130969329};
    public static final int[] RES_IDS_054 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969321, 2130969330,
            2130969331, 2130969332, 2130970378};
    public static final int[] RES_IDS_055 = {16843017, 16843264, 2130969335};
    public static final int[] RES_IDS_056 = {16842755, 16842960, 16842961};
    /**
     * Equals RES_IDS_056 without its middle value 16842960. A search for 16842960 returns -2 here
     * but 1 on RES_IDS_056.
     */
    public static final int[] RES_IDS_057 = {16842755, 16842961};
    public static final int[] RES_IDS_058 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] RES_IDS_059 = {16843173, 16844052};
    public static final int[] RES_IDS_060 = {2130968632, 2130968706, 2130968728, 2130968960, 2130969013, 2130969393,
            2130969394, 2130969395, 2130969396, 2130969825, 2130969954, 2130969955, 2130969957, 2130970415};
    public static final int[] RES_IDS_061 = {2130969605, 2130969606, 2130969607, 2130969827, 2130969829, 2130969830,
            2130969832, 2130969834};
    public static final int[] RES_IDS_062 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130969017, 2130969337, 2130969753, 2130969755,
            2130970369, 2130970371, 2130970373};
    /**
     * Twenty-one elements, as in RES_IDS_065, and identical to it up to 2130970373. This array
     * then runs 2130970417 to 2130970421, where RES_IDS_065 runs 2130970416 to 2130970420.
     */
    public static final int[] RES_IDS_063 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130969017, 2130969337, 2130969753, 2130969755, 2130970371, 2130970373,
            2130970417, 2130970418, 2130970419, 2130970420, 2130970421};
    public static final int[] RES_IDS_064 = {2130969017, 2130969153, 2130969337, 2130969451, 2130969755, 2130969844,
            2130969851, 2130969852, 2130969853, 2130969854, 2130970045, 2130970371};
    /**
     * Because it starts its tail at 2130970416, every shared tail value sits one index later than
     * in RES_IDS_063: 2130970417 is at index 17 here and 16 there.
     */
    public static final int[] RES_IDS_065 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130969017, 2130969337, 2130969753, 2130969755, 2130970371, 2130970373,
            2130970416, 2130970417, 2130970418, 2130970419, 2130970420};
    public static final int[] RES_IDS_066 = {2130969337, 2130969755, 2130969756, 2130969757, 2130969814, 2130969816,
            2130969817, 2130970375, 2130970376, 2130970377, 2130970403, 2130970404, 2130970405};
    public static final int[] RES_IDS_067 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130968690, 2130968691, 2130968692, 2130968793, 2130968941, 2130968942,
            2130969353, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482,
            2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490,
            2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498,
            2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506,
            2130969507, 2130969508, 2130969509, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515,
            2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969523, 2130969524,
            2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969535,
            2130969540, 2130969659, 2130969665, 2130969702, 2130969706};
    public static final int[] RES_IDS_068 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969094, 2130969099,
            2130969695, 2130970027};
    public static final int[] RES_IDS_069 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] RES_IDS_070 = {2130969398, 2130969402, 2130970365};
    public static final int[] RES_IDS_071 = {16843436, 16843437};
    public static final int[] RES_IDS_072 = {2130968663, 2130968664, 2130968665, 2130968666, 2130968670};
    /**
     * Six consecutive values from 2130969608 to 2130969613, so index equals value minus
     * 2130969608; 2130969613 is at index 5.
     */
    public static final int[] RES_IDS_073 = {2130969608, 2130969609, 2130969610, 2130969611, 2130969612, 2130969613};
    public static final int[] RES_IDS_074 = {16843296, 16843916, 2130969166, 2130970037, 2130970038, 2130970039,
            2130970040};
    public static final int[] RES_IDS_075 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968670,
            2130968671, 2130968969, 2130969176, 2130969378, 2130969380, 2130969381, 2130969382, 2130969385,
            2130969386, 2130969952, 2130970010, 2130970018, 2130970133, 2130970134, 2130970312};
    public static final int[] RES_IDS_076 = {16842766, 2130968799, 2130970007, 2130970044};
    public static final int[] RES_IDS_077 = {16843277, 2130968670, 2130969030, 2130969031, 2130969032, 2130969033,
            2130969807, 2130969906, 2130970434, 2130970435, 2130970436};
    public static final int[] RES_IDS_078 = {16843191, 16843192, 16843193, 16843194, 2130969422, 2130969434,
            2130969435, 2130969442, 2130969443, 2130969448};
    public static final int[] RES_IDS_079 = {16843237, 2130968768, 2130968801, 2130968803, 2130968804, 2130968805,
            2130968806, 2130969952, 2130970010, 2130970018, 2130970123, 2130970133, 2130970134};
    public static final int[] RES_IDS_080 = {16843015, 2130968741, 2130968743, 2130968745, 2130968746, 2130968751,
            2130968792, 2130968808, 2130969201, 2130969208, 2130970393};
    public static final int[] RES_IDS_081 = {2130970124, 2130970125};
    public static final int[] RES_IDS_082 = {2130969095, 2130969097, 2130969098, 2130969100, 2130969460};
    public static final int[] RES_IDS_083 = {2130968751, 2130970393};
    /**
     * 2130970010 and 2130970018 also appear as an adjacent pair in other arrays, for instance
     * RES_IDS_101, RES_IDS_118 and RES_IDS_121, but each occurrence is a separate copy in a
     * separate array.
     */
    public static final int[] RES_IDS_084 = {2130970010, 2130970018};
    public static final int[] RES_IDS_085 = {2130970273, 2130970274, 2130970275, 2130970276, 2130970360, 2130970361,
            2130970362};
    public static final int[] RES_IDS_086 = {16843958, 16844159, 2130969545};
    /**
     * Same length and the same last two values as RES_IDS_086; only index 0 differs, 16842804 here
     * against 16843958 there.
     */
    public static final int[] RES_IDS_087 = {16842804, 16844159, 2130969545};
    public static final int[] RES_IDS_088 = {2130968670, 2130968852, 2130969452};
    public static final int[] RES_IDS_089 = {2130969584, 2130969586, 2130969798, 2130970142, 2130970298};
    public static final int[] RES_IDS_090 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] RES_IDS_091 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614,
            2130968631, 2130968945, 2130969385, 2130969386, 2130969812, 2130970025, 2130970320};
    public static final int[] RES_IDS_092 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969887, 2130970135};
    public static final int[] RES_IDS_093 = {2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712};
    public static final int[] RES_IDS_094 = {2130968635, 2130968638, 2130969153, 2130969752, 2130969754, 2130969844,
            2130969899, 2130969900, 2130969901, 2130970371};
    public static final int[] RES_IDS_095 = {2130969815, 2130969818};
    public static final int[] RES_IDS_096 = {2130968642, 2130969014, 2130969467, 2130969713, 2130969753, 2130970030};
    public static final int[] RES_IDS_097 = {2130969034, 2130969468};
    public static final int[] RES_IDS_098 = {2130970200, 2130970201, 2130970202};
    public static final int[] RES_IDS_099 = {16843093, 16843097, 16843173, 2130969604, 2130970010};
    public static final int[] RES_IDS_100 = {2130968615, 2130968670, 2130969176, 2130969420, 2130969421, 2130969426,
            2130969427, 2130969431, 2130969432, 2130969433, 2130969445, 2130969446, 2130969447, 2130969448,
            2130969457, 2130969696};
    public static final int[] RES_IDS_101 = {2130969357, 2130969429, 2130969698, 2130969827, 2130969832, 2130969834,
            2130970010, 2130970018};
    public static final int[] RES_IDS_102 = {16842931, 16842964, 16842973, 16843039, 2130968712, 2130969097,
            2130969098, 2130969164, 2130969176, 2130969357, 2130969421, 2130969423, 2130969425, 2130969426,
            2130969427, 2130969428, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438,
            2130969439, 2130969440, 2130969444, 2130969446, 2130969448, 2130969449, 2130969696, 2130970010,
            2130970018, 2130970136, 2130970137, 2130970138, 2130970139, 2130970321};
    public static final int[] RES_IDS_103 = {2130968849, 2130970198};
    public static final int[] RES_IDS_104 = {2130968651, 2130969150, 2130969151, 2130969152, 2130969544, 2130969655,
            2130969664, 2130969758, 2130969805, 2130969820, 2130969953, 2130970103, 2130970104, 2130970105,
            2130970106, 2130970107, 2130970322, 2130970323, 2130970324};
    public static final int[] RES_IDS_105 = {16843126, 16843465, 2130969824};
    public static final int[] RES_IDS_106 = {2130970120};
    public static final int[] RES_IDS_107 = {16842972, 16843551, 2130969510, 2130969753, 2130970407};
    public static final int[] RES_IDS_108 = {2130969636};
    public static final int[] RES_IDS_109 = {2130969704, 2130970397};
    public static final int[] RES_IDS_110 = {2130969826, 2130969833};
    public static final int[] RES_IDS_111 = {16842948, 16842987, 16842993, 2130969279, 2130969280, 2130969281,
            2130969282, 2130969283, 2130969469, 2130969951, 2130970073, 2130970109};
    public static final int[] RES_IDS_112 = {2130969408};
    public static final int[] RES_IDS_113 = {2130968700};
    public static final int[] RES_IDS_114 = {16842804, 16843087, 16843088, 2130968670, 2130969035, 2130969038,
            2130969176, 2130969334, 2130969365, 2130969798, 2130970133, 2130970134, 2130970296};
    public static final int[] RES_IDS_115 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968636, 2130968637, 2130968653, 2130968660, 2130968670, 2130968854, 2130968935, 2130969037,
            2130969340, 2130969357, 2130969365, 2130969387, 2130969466, 2130969902, 2130969903, 2130969992,
            2130969993, 2130969994, 2130970140, 2130970149, 2130970392, 2130970408};
    /**
     * Ten elements covering 2130968964 to 2130968974 with 2130968969 left out. A search for that
     * missing value returns -6, since five elements are smaller.
     */
    public static final int[] RES_IDS_116 = {2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968970,
            2130968971, 2130968972, 2130968973, 2130968974};
    /**
     * Eleven elements. It holds the full run 2130968952 to 2130968958, including the two values
     * RES_IDS_027 skips.
     */
    public static final int[] RES_IDS_117 = {2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957,
            2130968958, 2130970010, 2130970018, 2130970133, 2130970134};
    public static final int[] RES_IDS_118 = {16843039, 16843040, 16843840, 2130968670, 2130968695, 2130968963,
            2130970010, 2130970018};
    public static final int[] RES_IDS_119 = {16842766, 16842788, 16842927, 16843078, 16843486, 16843487, 2130969354,
            2130969355, 2130969455, 2130969456, 2130969705, 2130970046, 2130970047, 2130970048, 2130970049,
            2130970050, 2130970051, 2130970052, 2130970053, 2130970054, 2130970055, 2130970056, 2130970057,
            2130970058, 2130970059, 2130970060, 2130970061, 2130970062, 2130970063, 2130970064, 2130970065,
            2130970066, 2130970067, 2130970270, 2130970271, 2130970272, 2130970277, 2130970278, 2130970279,
            2130970283, 2130970284, 2130970285, 2130970286, 2130970287, 2130970291, 2130970292, 2130970293,
            2130970356, 2130970357, 2130970358, 2130970363, 2130970364, 2130970365};
    /**
     * Three consecutive values, 2130970069 to 2130970071, so 2130970070 is found at index 1.
     */
    public static final int[] RES_IDS_120 = {2130970069, 2130970070, 2130970071};
    public static final int[] RES_IDS_121 = {16843039, 2130968613, 2130968640, 2130968667, 2130968670, 2130968671,
            2130969176, 2130969656, 2130970010, 2130970018};
    public static final int[] RES_IDS_122 = {16842927, 16842930, 16843071, 16843072, 16843126, 16843131, 16843362,
            2130969871, 2130970082, 2130970083, 2130970084, 2130970085, 2130970086, 2130970087, 2130970088,
            2130970089, 2130970090, 2130970091, 2130970092, 2130970093, 2130970094, 2130970095, 2130970096,
            2130970097, 2130970098, 2130970099, 2130970100, 2130970101, 2130970102};
    public static final int[] RES_IDS_123 = {16842960, 2130968943};
    /**
     * Sorting or filling this array, for example with Arrays.fill, leaves RES_IDS_008 untouched
     * because the two fields refer to separate arrays.
     */
    public static final int[] RES_IDS_124 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Holds the single value that ends RES_IDS_009 and begins RES_IDS_010. Arrays.binarySearch for
     * 16843161 returns 0 here, 0 on RES_IDS_010 and 1 on RES_IDS_009.
     */
    public static final int[] RES_IDS_125 = {16843161};
    public static final int[] RES_IDS_126 = {2130969039};
    /**
     * Fourteen elements: three lower-band values, then 2130970032 at index 3 as the first
     * upper-band entry.
     */
    public static final int[] RES_IDS_127 = {16843044, 16843045, 16843074, 2130970032, 2130970081, 2130970161,
            2130970162, 2130970166, 2130970280, 2130970281, 2130970282, 2130970355, 2130970367, 2130970368};
    /**
     * Its only value, 2130970393, is also the last element of RES_IDS_080 and RES_IDS_083.
     */
    public static final int[] RES_IDS_128 = {2130970393};
    public static final int[] RES_IDS_129 = {16842754, 16842994, 16843087};
    /**
     * Twenty-seven elements spanning 2130970169 to 2130970197, with 2130970191 and 2130970194
     * absent, so index is not value minus the first element past the first gap. For example,
     * 2130970192 sits at index 22, not 23, and a search for 2130970191 returns -23.
     */
    public static final int[] RES_IDS_130 = {2130970169, 2130970170, 2130970171, 2130970172, 2130970173, 2130970174,
            2130970175, 2130970176, 2130970177, 2130970178, 2130970179, 2130970180, 2130970181, 2130970182,
            2130970183, 2130970184, 2130970185, 2130970186, 2130970187, 2130970188, 2130970189, 2130970190,
            2130970192, 2130970193, 2130970195, 2130970196, 2130970197};
    /**
     * Twenty-two elements: seventeen lower-band values, then 2130969322 at index 17.
     */
    public static final int[] RES_IDS_131 = {16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843660, 16843692, 16843869, 16843958, 16843959, 16844165,
            2130969322, 2130969331, 2130970203, 2130970258, 2130970379};
    public static final int[] RES_IDS_132 = {2130970253};
    /**
     * Seven lower-band values lead, so the first upper-band value, 2130968717, is at index 7.
     */
    public static final int[] RES_IDS_133 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724,
            2130968725, 2130968726, 2130968727, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980,
            2130968981, 2130969015, 2130969016, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969209, 2130969210, 2130969243, 2130969359, 2130969360, 2130969361, 2130969362,
            2130969368, 2130969369, 2130969370, 2130969371, 2130969838, 2130969839, 2130969840, 2130969841,
            2130969842, 2130969859, 2130969860, 2130969861, 2130969884, 2130969885, 2130969886, 2130970010,
            2130970018, 2130970112, 2130970113, 2130970114, 2130970115, 2130970116, 2130970117, 2130970118,
            2130970146, 2130970147, 2130970148};
    public static final int[] RES_IDS_134 = {16842804, 2130969195, 2130969196};
    public static final int[] RES_IDS_135 = {16842927, 16843072, 2130968742, 2130968862, 2130968863, 2130968946,
            2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130969583, 2130969585, 2130969657,
            2130969696, 2130969796, 2130969797, 2130969871, 2130970141, 2130970143, 2130970144, 2130970297,
            2130970301, 2130970302, 2130970303, 2130970304, 2130970305, 2130970306, 2130970308, 2130970309};
    /**
     * Nine elements. The seven lower-band values fill indexes 0 to 6, leaving 2130968670 at index
     * 7 and 2130970028 at index 8.
     */
    public static final int[] RES_IDS_136 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968670, 2130970028};
    /**
     * Twelve elements. Only the last, 2130970369 at index 11, is from the upper band.
     */
    public static final int[] RES_IDS_137 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130970369};
    public static final int[] RES_IDS_138 = {16842960, 2130968659, 2130968939, 2130968940, 2130969170, 2130969468,
            2130969750, 2130969844, 2130970110, 2130970370, 2130970372};
    /**
     * Five elements. Its first value, 2130968943, is also the second and last element of
     * RES_IDS_123.
     */
    public static final int[] RES_IDS_139 = {2130968943, 2130969945, 2130969946, 2130969947, 2130969948};
    /**
     * Thirty-one elements, twenty-eight of them lower band. Arrays.binarySearch(RES_IDS_140,
     * 2130969828) returns 28, the first index past that prefix.
     */
    public static final int[] RES_IDS_140 = {16842752, 16842851, 16842879, 16842964, 16842965, 16842966, 16842967,
            16842968, 16842969, 16842970, 16842972, 16842976, 16843033, 16843071, 16843072, 16843285, 16843432,
            16843433, 16843434, 16843685, 16843696, 16843697, 16843698, 16843699, 16843700, 16843840, 16843883,
            16843884, 2130969828, 2130969831, 2130970268};
    /**
     * Three elements. The pair 2130968670, 2130968671 also appears side by side in RES_IDS_050,
     * RES_IDS_075 and RES_IDS_121.
     */
    public static final int[] RES_IDS_141 = {16842964, 2130968670, 2130968671};
    /**
     * A single lower-band value. 16842948 is also the first element of RES_IDS_039, RES_IDS_040
     * and RES_IDS_067, among others.
     */
    public static final int[] RES_IDS_142 = {16842948};
    /**
     * Last array: three lower-band values. Any upper-band key searched here returns -4, and any
     * key below 16842960 returns -1.
     */
    public static final int[] RES_IDS_143 = {16842960, 16842994, 16842995};
} // end of non-instantiable abstract class ResourceIds
