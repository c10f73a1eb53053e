/*
 * Stand-in for com.rockerhieu.emojicon:library:1.3.1, class EmojiconHandler. The served class lacks emojiToString,
 * which the app calls; this same-named class replaces it in target/classes. It keeps addEmojis as the served
 * EmojiconEditText and EmojiconTextView call it (emoji, keycaps, flags and SoftBank codes drawn as EmojiconSpan with
 * the library's emoji_<code> drawables) and adds emojiToString, which writes each emoji as the escaped SoftBank code
 * ("\\ue056") that the app's EmojiUtils.replaceEmoji turns back into an emoji.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class EmojiconHandler {

    /** 文字不足 3 个时 emojiToString(..., true) 加的前缀 */
    private static final String WORD_LENGTH_NOT_ENOUGH = "[WORD_LENGTH_NOT_ENOUGH]";
    private static final int MIN_WORDS = 3;

    /** SoftBank 编码 -> 表情名 (drawable emoji_<名>)，数据取自 1.3.1 的 EmojiconHandler */
    private static final String SOFTBANK_TABLE =
            "e001:1f466,e002:1f467,e003:1f48b,e004:1f468,e005:1f469,e006:1f455,e007:1f45e,e008:1f4f7,"
            + "e009:1f4de,e00a:1f4f1,e00b:1f4e0,e00c:1f4bb,e00d:1f44a,e00e:1f44d,e00f:261d,e010:270a,"
            + "e011:270c,e012:1f64b,e013:1f3bf,e014:26f3,e015:1f3be,e016:26be,e017:1f3c4,e018:26bd,"
            + "e019:1f3a3,e01a:1f434,e01b:1f697,e01c:26f5,e01d:2708,e01e:1f683,e01f:1f685,e020:2753,"
            + "e021:2757,e022:2764,e023:1f494,e024:1f550,e025:1f551,e026:1f552,e027:1f553,e028:1f554,"
            + "e029:1f555,e02a:1f556,e02b:1f557,e02c:1f558,e02d:1f559,e02e:1f55a,e02f:1f55b,e030:1f338,"
            + "e031:1f531,e032:1f339,e033:1f384,e034:1f48d,e035:1f48e,e036:1f3e0,e037:26ea,e038:1f3e2,"
            + "e039:1f689,e03a:26fd,e03b:1f5fb,e03c:1f3a4,e03d:1f3a5,e03e:1f3b5,e03f:1f511,e040:1f3b7,"
            + "e041:1f3b8,e042:1f3ba,e043:1f374,e044:1f377,e045:2615,e046:1f370,e047:1f37a,e048:26c4,"
            + "e049:2601,e04a:2600,e04b:2614,e04c:1f313,e04d:1f304,e04e:1f47c,e04f:1f431,e050:1f42f,"
            + "e051:1f43b,e052:1f429,e053:1f42d,e054:1f433,e055:1f427,e056:1f60a,e057:1f603,e058:1f61e,"
            + "e059:1f620,e05a:1f4a9,e101:1f4ea,e102:1f4ee,e103:1f4e7,e104:1f4f2,e105:1f61c,e106:1f60d,"
            + "e107:1f631,e108:1f613,e109:1f435,e10a:1f419,e10b:1f437,e10c:1f47d,e10d:1f680,e10e:1f451,"
            + "e10f:1f4a1,e110:1f331,e111:1f48f,e112:1f381,e113:1f52b,e114:1f50d,e115:1f3c3,e116:1f528,"
            + "e117:1f386,e118:1f341,e119:1f342,e11a:1f47f,e11b:1f47b,e11c:1f480,e11d:1f525,e11e:1f4bc,"
            + "e11f:1f4ba,e120:1f354,e121:26f2,e122:26fa,e123:2668,e124:1f3a1,e125:1f3ab,e126:1f4bf,"
            + "e127:1f4c0,e128:1f4fb,e129:1f4fc,e12a:1f4fa,e12b:1f47e,e12c:303d,e12d:1f004,e12e:1f19a,"
            + "e12f:1f4b0,e130:1f3af,e131:1f3c6,e132:1f3c1,e133:1f3b0,e134:1f40e,e135:1f6a4,e136:1f6b2,"
            + "e137:1f6a7,e138:1f6b9,e139:1f6ba,e13a:1f6bc,e13b:1f489,e13c:1f4a4,e13d:26a1,e13e:1f460,"
            + "e13f:1f6c0,e140:1f6bd,e141:1f50a,e142:1f4e2,e143:1f38c,e144:1f50f,e145:1f513,e146:1f306,"
            + "e147:1f373,e148:1f4c7,e149:1f4b1,e14a:1f4b9,e14b:1f4e1,e14c:1f4aa,e14d:1f3e6,e14e:1f6a5,"
            + "e14f:1f17f,e150:1f68f,e151:1f6bb,e152:1f46e,e153:1f3e3,e154:1f3e7,e155:1f3e5,e156:1f3ea,"
            + "e157:1f3eb,e158:1f3e8,e159:1f68c,e15a:1f695,e201:1f6b6,e202:1f6a2,e203:1f201,e204:1f49f,"
            + "e205:2734,e206:2733,e207:1f51e,e208:1f6ad,e209:1f530,e20a:267f,e20b:1f4f6,e20c:2665,"
            + "e20d:2666,e20e:2660,e20f:2663,e210:0023,e211:27bf,e212:1f195,e213:1f199,e214:1f192,"
            + "e215:1f236,e216:1f21a,e217:1f237,e218:1f238,e219:1f534,e21a:1f532,e21b:1f533,e21c:0031,"
            + "e21d:0032,e21e:0033,e21f:0034,e220:0035,e221:0036,e222:0037,e223:0038,e224:0039,"
            + "e225:0030,e226:1f250,e227:1f239,e228:1f202,e229:1f194,e22a:1f235,e22b:1f233,e22c:1f22f,"
            + "e22d:1f23a,e22e:1f446,e22f:1f447,e230:1f448,e231:1f449,e232:2b06,e233:2b07,e234:27a1,"
            + "e235:1f519,e236:2197,e237:2196,e238:2198,e239:2199,e23a:25b6,e23b:25c0,e23c:23e9,"
            + "e23d:23ea,e23e:1f52e,e23f:2648,e240:2649,e241:264a,e242:264b,e243:264c,e244:264d,"
            + "e245:264e,e246:264f,e247:2650,e248:2651,e249:2652,e24a:2653,e24b:26ce,e24c:1f51d,"
            + "e24d:1f197,e24e:00a9,e24f:00ae,e250:1f4f3,e251:1f4f4,e252:26a0,e253:1f481,e301:1f4c3,"
            + "e302:1f454,e303:1f33a,e304:1f337,e305:1f33b,e306:1f490,e307:1f334,e308:1f335,e309:1f6be,"
            + "e30a:1f3a7,e30b:1f376,e30c:1f37b,e30d:3297,e30e:1f6ac,e30f:1f48a,e310:1f388,e311:1f4a3,"
            + "e312:1f389,e313:2702,e314:1f380,e315:3299,e316:1f4bd,e317:1f4e3,e318:1f452,e319:1f457,"
            + "e31a:1f461,e31b:1f462,e31c:1f484,e31d:1f485,e31e:1f486,e31f:1f487,e320:1f488,e321:1f458,"
            + "e322:1f459,e323:1f45c,e324:1f3ac,e325:1f514,e326:1f3b6,e327:1f493,e328:1f48c,e329:1f498,"
            + "e32a:1f499,e32b:1f49a,e32c:1f49b,e32d:1f49c,e32e:2728,e32f:2b50,e330:1f4a8,e331:1f4a6,"
            + "e332:2b55,e333:2716,e334:1f4a2,e335:1f31f,e336:2754,e337:2755,e338:1f375,e339:1f35e,"
            + "e33a:1f366,e33b:1f35f,e33c:1f361,e33d:1f358,e33e:1f35a,e33f:1f35d,e340:1f35c,e341:1f35b,"
            + "e342:1f359,e343:1f362,e344:1f363,e345:1f34e,e346:1f34a,e347:1f353,e348:1f349,e349:1f345,"
            + "e34a:1f346,e34b:1f382,e34c:1f371,e34d:1f372,e401:1f625,e402:1f60f,e403:1f614,e404:1f601,"
            + "e405:1f609,e406:1f623,e407:1f616,e408:1f62a,e409:1f445,e40a:1f606,e40b:1f628,e40c:1f637,"
            + "e40d:1f633,e40e:1f612,e40f:1f630,e410:1f632,e411:1f62d,e412:1f602,e413:1f622,e414:263a,"
            + "e415:1f605,e416:1f621,e417:1f61a,e418:1f618,e419:1f440,e41a:1f443,e41b:1f442,e41c:1f444,"
            + "e41d:1f64f,e41e:1f44b,e41f:1f44f,e420:1f44c,e421:1f44e,e422:1f450,e423:1f645,e424:1f646,"
            + "e425:1f491,e426:1f647,e427:1f64c,e428:1f46b,e429:1f46f,e42a:1f3c0,e42b:1f3c8,e42c:1f3b1,"
            + "e42d:1f3ca,e42e:1f699,e42f:1f69a,e430:1f692,e431:1f691,e432:1f693,e433:1f3a2,e434:1f687,"
            + "e435:1f684,e436:1f38d,e437:1f49d,e438:1f38e,e439:1f393,e43a:1f392,e43b:1f38f,e43c:1f302,"
            + "e43d:1f492,e43e:1f30a,e43f:1f367,e440:1f387,e441:1f41a,e442:1f390,e443:1f300,e444:1f33e,"
            + "e445:1f383,e446:1f391,e447:1f343,e448:1f385,e449:1f305,e44a:1f307,e44b:1f30c,e44c:1f308,"
            + "e501:1f3e9,e502:1f3a8,e503:1f3a9,e504:1f3ec,e505:1f3ef,e506:1f3f0,e507:1f3a6,e508:1f3ed,"
            + "e509:1f5fc,e50b:1f1ef_1f1f5,e50c:1f1fa_1f1f8,e50d:1f1eb_1f1f7,e50e:1f1e9_1f1ea,e50f:1f1ee_1f1f9,e510:1f1ec_1f1e7,e511:1f1ea_1f1f8,"
            + "e512:1f1f7_1f1fa,e513:1f1e8_1f1f3,e514:1f1f0_1f1f7,e515:1f471,e516:1f472,e517:1f473,e518:1f474,e519:1f475,"
            + "e51a:1f476,e51b:1f477,e51c:1f478,e51d:1f5fd,e51e:1f482,e51f:1f483,e520:1f42c,e521:1f426,"
            + "e522:1f420,e523:1f423,e524:1f439,e525:1f41b,e526:1f418,e527:1f428,e528:1f412,e529:1f411,"
            + "e52a:1f43a,e52b:1f42e,e52c:1f430,e52d:1f40d,e52e:1f414,e52f:1f417,e530:1f42b,e531:1f438,"
            + "e532:1f170,e533:1f171,e534:1f18e,e535:1f17e,e536:1f43e,e537:2122";

    private static final SparseArray<String> sSoftbankNames = new SparseArray<String>();
    private static final Map<String, Character> sNameToSoftbank = new HashMap<String, Character>();
    /** 表情名 -> R.drawable 中 emoji_<名> 的 id */
    private static Map<String, Integer> sDrawables;

    static {
        for (String entry : SOFTBANK_TABLE.split(",")) {
            int colon = entry.indexOf(':');
            char softbank = (char) Integer.parseInt(entry.substring(0, colon), 16);
            String name = entry.substring(colon + 1);
            sSoftbankNames.put(softbank, name);
            sNameToSoftbank.put(name, softbank);
        }
    }

    private EmojiconHandler() {
    }

    /**
     * Gets the drawable id for an emoji name by scanning, once, every R.drawable field named
     * emoji_<name> and caching the ids; a name with no such field gives 0, which emojiAt reads as
     * not an emoji. The library's own handler maps code points to ids through fixed tables
     * instead.
     */
    private static synchronized int drawableOf(String name) {
        if (sDrawables == null) {
            sDrawables = new HashMap<String, Integer>();
            for (Field field : R.drawable.class.getFields()) {
                if (field.getName().startsWith("emoji_")) {
                    try {
                        sDrawables.put(field.getName().substring(6), field.getInt(null));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Integer id = sDrawables.get(name);
        return id == null ? 0 : id;
    }

    /**
     * 从 index 处识别一个表情，返回其名字 (如 "1f604"、键帽 "0031"、国旗 "1f1ef_1f1f5")，不是表情时返回 null；
     * skip[0] 为它占的字符数 (至少 1)。
     */
    private static String emojiAt(CharSequence text, int index, int end, int[] skip) {
        char c = text.charAt(index);
        if (c >> 12 == 0xE && sSoftbankNames.get(c) != null) {
            skip[0] = 1;
            return sSoftbankNames.get(c);
        }
        int codePoint = Character.codePointAt(text, index);
        skip[0] = Character.charCount(codePoint);
        String name = String.format("%04x", codePoint);
        if (codePoint > 0xFF && drawableOf(name) != 0) {
            return name;
        }
        if (index + skip[0] < end) {
            int next = Character.codePointAt(text, index + skip[0]);
            String pair = null;
            if (next == 0x20E3 && (codePoint == '#' || (codePoint >= '0' && codePoint <= '9'))) {
                pair = name;
            } else if (codePoint >= 0x1F1E6 && codePoint <= 0x1F1FF && next >= 0x1F1E6 && next <= 0x1F1FF) {
                pair = name + "_" + Integer.toHexString(next);
            }
            if (pair != null && drawableOf(pair) != 0) {
                skip[0] += Character.charCount(next);
                return pair;
            }
        }
        return null;
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize,
                                 boolean useSystemDefault) {
        addEmojis(context, text, emojiSize, textSize, 0, -1, useSystemDefault);
    }

    /** 把 [index, index + length) 中的表情换成图片 (length < 0 为到结尾)；useSystemDefault 时保留系统表情 */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize, int index, int length,
                                 boolean useSystemDefault) {
        if (useSystemDefault) {
            return;
        }
        int textLength = text.length();
        int end = length < 0 || length >= textLength - index ? textLength : index + length;
        for (EmojiconSpan span : text.getSpans(0, textLength, EmojiconSpan.class)) {
            text.removeSpan(span);
        }
        int[] skip = new int[1];
        for (int i = index; i < end; i += skip[0]) {
            String name = emojiAt(text, i, end, skip);
            if (name != null) {
                text.setSpan(new EmojiconSpan(context, drawableOf(name), emojiSize, textSize), i, i + skip[0],
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static String emojiToString(Context context, Spannable text) {
        return emojiToString(context, text, false);
    }

    /**
     * 返回要提交给服务器的文字：有 SoftBank 编码的表情写成 "\\u" 加 4 位小写十六进制编码，其余照旧。
     * checkLength 为 true 且不足 3 个字 (一个表情算一个字) 时，结果以 "[WORD_LENGTH_NOT_ENOUGH]" 开头。
     */
    public static String emojiToString(Context context, Spannable text, boolean checkLength) {
        StringBuilder sb = new StringBuilder();
        int words = 0;
        int[] skip = new int[1];
        // Each pass adds one word, whatever it covers: a letter, a space, a surrogate pair, or a
        // whole emoji with its keycap mark or second flag letter. So "a 😊" is 3 words (a, space,
        // emoji) and passes MIN_WORDS, while "ab" is only 2.
        for (int i = 0; i < text.length(); i += skip[0]) {
            String name = emojiAt(text, i, text.length(), skip);
            // Only names the table knows are rewritten. A null name, or an emoji that has a
            // drawable but no SoftBank code, is copied as its skip[0] original characters.
            Character softbank = name == null ? null : sNameToSoftbank.get(name);
            if (softbank != null) {
                sb.append("\\u").append(Integer.toHexString(softbank));
            } else {
                sb.append(text, i, i + skip[0]);
            }
            words++;
        }
        if (checkLength && words < MIN_WORDS) {
            // The marker goes in front of the converted text rather than replacing it, so "ab"
            // gives [WORD_LENGTH_NOT_ENOUGH]ab, and an empty text gives the marker alone.
            return WORD_LENGTH_NOT_ENOUGH + sb;
        }
        return sb.toString();
    }
}
