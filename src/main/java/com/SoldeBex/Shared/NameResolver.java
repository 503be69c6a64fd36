/*
 * Rewrites class descriptors, method names and field names through a table keyed by message
 * digests. Each public method builds a lookup key from a slash-separated class name, the member
 * name and parameter types, joined by separator. It then asks lookupHashedName, which digests the
 * key, finds a stored value in hashToName, XOR-decodes it with a second digest and caches the
 * result. Method and field lookups that miss on the class itself retry on each supertype from
 * hierarchyOf. When digest is null, or anything throws, the input comes back unchanged. The table
 * is filled by addDefaultEntries, which runs each decodeString result through parseEntries, and
 * every step shares one MessageDigest instance.
 */
package com.SoldeBex.Shared;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

// Resolves class, method and field names through hashed lookup tables that are filled
// from encoded name entries, and decodes the class's encoded strings.
public class NameResolver {
    private static final boolean enabled = false;
    /**
     * Thirteen encoded slots; decodeString picks one by index, and decodedStrings below holds the
     * decoded form at the same index.
     */
    private static final String[] encodedStrings = java.util.Collections.nCopies(13, "").toArray(new String[0]);
    private static final String[] decodedStrings = new String[13];
    private static MessageDigest digest;
    private static String salt;
    private static String separator;
    /**
     * Maps the BigInteger form of a key's digest to the XOR-encoded name that parseEntries read
     * for it.
     */
    private static ConcurrentHashMap hashToName;
    /**
     * Maps a Class to the name mapClassName uses for it in method keys; classes absent here fall
     * back to their slash-separated name.
     */
    private static ConcurrentHashMap classNames;
    /**
     * Maps a full lookup key to its decoded name, or to "" for a key known to have no entry,
     * because ConcurrentHashMap does not accept null values.
     */
    private static ConcurrentHashMap resultCache;
    /**
     * Keyed by Class.getName(), holding the supertype list built by collectSupertypes.
     */
    private static ConcurrentHashMap hierarchyCache;
    private static int callCount;
    private static String charsetName;

    // Each entry is a length char followed by the name, then a length char followed by
    // the radix-36 digest that the name is stored under.
    private static void parseEntries(ConcurrentHashMap out, String data) {
        int length = data.length();
        int pos = 0;
        do {
            // Each length is the numeric value of a single char, so a name or digest string can be
            // up to 65535 chars long.
            int namelen = data.charAt(pos++);
            String name = data.substring(pos, pos + namelen);
            pos += name.length();
            int digestlen = data.charAt(pos++);
            String digestRadix36 = data.substring(pos, pos + digestlen);
            pos += digestRadix36.length();
            // BigInteger's radix constructor accepts a leading minus sign, which lets negative
            // values match the signed conversion of digest bytes in lookupHashedName. A repeated
            // digest replaces the earlier name.
            out.put(new BigInteger(digestRadix36, 36), name);
        } while (pos < length);
    }

    /**
     * Maps a type descriptor such as "[[Lcom.x.Foo;" or "com/x/Foo" by looking up its bare class
     * name, then restoring the array brackets, the L...; wrapper and the dot style.
     */
    public static String mapDescriptor(String desc) {
        if (digest == null) {
            return desc;
        }
        try {
            // Counts leading brackets as the position after the last '['; "[[Lcom.x.Foo;" gives
            // dim 2 and core "Lcom.x.Foo;".
            int dim = desc.lastIndexOf("[") + 1;
            int isObject = 0;
            String core = desc.substring(dim);
            // Primitive arrays such as "[I" leave a one-char core, so they are returned without a
            // lookup.
            if (dim > 0 && core.length() == 1) {
                return desc;
            }
            // An empty desc reaches charAt(0) on an empty core, and the catch below returns it
            // unchanged.
            if (core.charAt(0) == 'L' && core.charAt(core.length() - 1) == ';') {
                isObject = 1;
                core = core.substring(1, core.length() - 1);
            }
            boolean hasDots = core.indexOf((int)'.') > -1;
            if (hasDots) {
                // Keys are stored with slashes, so "com.x.Foo" is looked up as "com/x/Foo", and
                // the answer is turned back to dots on the way out.
                core = core.replace('.', '/');
            }
            // The trailing separator keeps a class key apart from the member keys, which put
            // separator between the class name and the member name.
            String mapped = NameResolver.lookupHashedName(core + separator);
            if (mapped == null) {
                return desc;
            }
            if (hasDots) {
                mapped = mapped.replace('/', '.');
            }
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < dim) {
                sb.append('[');
                ++i;
            }
            if (isObject != 0) {
                sb.append('L');
            }
            sb.append(mapped);
            if (isObject != 0) {
                sb.append(';');
            }
            return sb.toString();
        }
        catch (Throwable e) {
            return desc;
        }
    }

    public static String mapMethodDescriptor(String m, Class c, Class[] paramTypes) {
        if (digest == null || c == null) {
            return m;
        }
        try {
            String className = c.getName().replace('.', '/');
            StringBuilder descriptor = new StringBuilder();
            // The key has the form separator, name, separator, then each parameter type followed
            // by separator; with no parameters it ends right after the name's separator.
            descriptor.append(separator);
            descriptor.append(m);
            descriptor.append(separator);
            if (paramTypes != null && paramTypes.length > 0) {
                int i = 0;
                while (i < paramTypes.length) {
                    // Parameter types use their classNames mapping when one exists; array classes
                    // fall back to names like "[Ljava/lang/String;".
                    descriptor.append(NameResolver.mapClassName(paramTypes[i]));
                    descriptor.append(separator);
                    ++i;
                }
            }
            String key = descriptor.toString();
            // The declaring class is tried first; only a miss falls through to the supertypes, and
            // the first supertype that hits wins.
            String result = NameResolver.lookupHashedName(className + key);
            if (result != null) {
                return result;
            }
            String result2 = NameResolver.findInHierarchy(c, key);
            if (result2 == null) {
                return m;
            }
            return result2;
        }
        catch (Throwable e) {
            return m;
        }
    }

    public static String mapFieldDescriptor(Class c, String f) {
        if (digest == null || c == null) {
            return f;
        }
        try {
            String className = c.getName().replace('.', '/');
            StringBuilder descriptor = new StringBuilder();
            // Unlike method keys, the field key has no separator after the name, so a field and a
            // method with the same name give different keys.
            descriptor.append(separator);
            descriptor.append(f);
            String key = descriptor.toString();
            String result = NameResolver.lookupHashedName(className + key);
            if (result != null) {
                return result;
            }
            String result2 = NameResolver.findInHierarchy(c, key);
            if (result2 == null) {
                return f;
            }
            return result2;
        }
        catch (Throwable e) {
            return f;
        }
    }

    // Misses are cached as "" so the digest is computed only once per key.
    private static String lookupHashedName(String key) {
        // A cached "" means an earlier miss, and a cached name skips both digest passes.
        String name = (String)resultCache.get((Object)key);
        if (name == null) {
            // The shared digest is reset first because xorWithDigest and earlier calls leave their
            // own state in it.
            digest.reset();
            try {
                digest.update(key.getBytes(charsetName));
            }
            catch (UnsupportedEncodingException cause) {
            }
            // digest() finishes before xorWithDigest runs, since that call resets and reuses the
            // same instance.
            byte[] digestBytes = digest.digest();
            // BigInteger reads the bytes as a signed two's-complement number, so a digest whose
            // first byte has its high bit set becomes negative.
            BigInteger digestBigInt = new BigInteger(digestBytes);
            name = (String)hashToName.get((Object)digestBigInt);
            if (name != null) {
                // The stored value is the name XORed with a key stream drawn from this same lookup
                // key, so the same value looked up through another key decodes differently.
                name = NameResolver.xorWithDigest(key, name);
                resultCache.put((Object)key, (Object)name);
            } else {
                resultCache.put((Object)key, (Object)"");
            }
        }
        // Reference comparison works here because the only "" ever stored is the literal placed in
        // the map above.
        if (name == "") {
            return null;
        }
        return name;
    }

    /**
     * XORs each char of input with one byte of the digest of seed plus salt. Applying it twice
     * with the same seed gives back the original text.
     */
    private static String xorWithDigest(String seed, String input) {
        digest.reset();
        byte[] seedBytes = null;
        try {
            seedBytes = (seed + salt).getBytes(charsetName);
        }
        catch (UnsupportedEncodingException cause) {
        }
        digest.update(seedBytes);
        byte[] keyBytes = digest.digest();
        char[] inputChars = input.toCharArray();
        StringBuilder output = new StringBuilder(inputChars.length);
        int i = 0;
        while (i < inputChars.length) {
            // Both branches pick the same byte while i is inside the digest; beyond it, indices
            // wrap, so with a 20-byte digest char 25 uses byte 5.
            byte sourceKeyByte = i < keyBytes.length - 1 ? keyBytes[i] : (byte)keyBytes[i % keyBytes.length];
            // The byte is sign-extended before the XOR, so a negative key byte also flips the
            // char's high eight bits once the result is cast back to char.
            output.append((char)(inputChars[i] ^ sourceKeyByte));
            ++i;
        }
        return output.toString();
    }

    /**
     * Tries parent + key for each supertype in hierarchy order and returns the first decoded hit,
     * or null when none matches.
     */
    private static String findInHierarchy(Class c, String key) {
        ArrayList hierarchy = NameResolver.hierarchyOf(c);
        int size = hierarchy.size();
        int i = 0;
        while (i < size) {
            String parent = (String)hierarchy.get(i);
            String result = NameResolver.lookupHashedName(parent + key);
            if (result != null) {
                return result;
            }
            ++i;
        }
        return null;
    }

    private static String mapClassName(Class c) {
        if (classNames.containsKey((Object)c)) {
            return (String)classNames.get((Object)c);
        }
        return c.getName().replace('.', '/');
    }

    private static ArrayList hierarchyOf(Class c) {
        String name = c.getName();
        ArrayList result = (ArrayList)hierarchyCache.get((Object)name);
        if (result != null) {
            return result;
        }
        result = new ArrayList();
        // A fresh skip map is made per class, and only the finished list is cached, so later calls
        // for the same class name reuse it without walking the types again.
        NameResolver.collectSupertypes(c, result, new ConcurrentHashMap());
        hierarchyCache.put((Object)name, (Object)result);
        return result;
    }

    /**
     * Depth-first: the superclass chain is walked to the top before the interfaces at each level
     * are added. For C extends B implements I, with B extending Object, the list is B,
     * java/lang/Object, I.
     */
    private static void collectSupertypes(Class c, ArrayList acc, ConcurrentHashMap skip) {
        Class<?> parent = c.getSuperclass();
        if (parent != null && !skip.containsKey((Object)parent)) {
            acc.add((Object)NameResolver.toInternalName(parent));
            // skip works as a set of Class objects, so an interface reached along two paths is
            // listed and walked only once.
            skip.put((Object)parent, (Object)parent);
            NameResolver.collectSupertypes(parent, acc, skip);
        }
        Class[] itfs = c.getInterfaces();
        int i = 0;
        while (i < itfs.length) {
            Class<?> itf = itfs[i];
            if (!skip.containsKey((Object)itf)) {
                acc.add((Object)NameResolver.toInternalName(itf));
                skip.put((Object)itf, (Object)itf);
                NameResolver.collectSupertypes(itf, acc, skip);
            }
            ++i;
        }
    }

    private static String toInternalName(Class c) {
        return c.getName().replace('.', '/');
    }

    // Decodes an encoded string once and caches the interned result; even and odd chars
    // use separate rolling keys derived from key2 and the first char.
    private static String decodeString(int key1, int key2) {
        // Only the low 16 bits select the slot; for example -29335 is 0x8D69 in 16 bits, and XOR
        // with 0x8D60 gives index 9. The thirteen calls in addDefaultEntries cover indices 0
        // through 12 once each.
        int index = (key1 ^ 0xffff8d60) & 65535;
        if (decodedStrings[index] == null) {
            char[] data = encodedStrings[index].toCharArray();
            // The offset is chosen from the low byte of the still-encoded first char. Values 0 to
            // 254 have their own case, and 255 falls to the default.
            int offset = switch (data[0] & 255) {
                case 0 -> 250;
                case 1 -> 204;
                case 2 -> 85;
                case 3 -> 148;
                case 4 -> 80;
                case 5 -> 153;
                case 6 -> 218;
                case 7 -> 221;
                case 8 -> 174;
                case 9 -> 170;
                case 10 -> 47;
                case 11 -> 149;
                case 12 -> 177;
                case 13 -> 90;
                case 14 -> 239;
                case 15 -> 147;
                case 16 -> 60;
                case 17 -> 18;
                case 18 -> 229;
                case 19 -> 75;
                case 20 -> 132;
                case 21 -> 244;
                case 22 -> 180;
                case 23 -> 136;
                case 24 -> 224;
                case 25 -> 242;
                case 26 -> 28;
                case 27 -> 30;
                case 28 -> 151;
                case 29 -> 4;
                case 30 -> 134;
                case 31 -> 199;
                case 32 -> 128;
                case 33 -> 202;
                case 34 -> 137;
                case 35 -> 39;
                case 36 -> 189;
                case 37 -> 141;
                case 38 -> 45;
                case 39 -> 131;
                case 40 -> 190;
                case 41 -> 15;
                case 42 -> 82;
                case 43 -> 167;
                case 44 -> 175;
                case 45 -> 246;
                case 46 -> 37;
                case 47 -> 249;
                case 48 -> 200;
                case 49 -> 5;
                case 50 -> 253;
                case 51 -> 72;
                case 52 -> 243;
                case 53 -> 83;
                case 54 -> 225;
                case 55 -> 34;
                case 56 -> 32;
                case 57 -> 102;
                case 58 -> 79;
                case 59 -> 95;
                case 60 -> 57;
                case 61 -> 194;
                case 62 -> 183;
                case 63 -> 144;
                case 64 -> 50;
                case 65 -> 197;
                case 66 -> 126;
                case 67 -> 173;
                case 68 -> 160;
                case 69 -> 36;
                case 70 -> 172;
                case 71 -> 111;
                case 72 -> 101;
                case 73 -> 248;
                case 74 -> 89;
                case 75 -> 222;
                case 76 -> 123;
                case 77 -> 13;
                case 78 -> 203;
                case 79 -> 16;
                case 80 -> 68;
                case 81 -> 228;
                case 82 -> 215;
                case 83 -> 219;
                case 84 -> 201;
                case 85 -> 112;
                case 86 -> 120;
                case 87 -> 104;
                case 88 -> 74;
                case 89 -> 192;
                case 90 -> 207;
                case 91 -> 251;
                case 92 -> 59;
                case 93 -> 26;
                case 94 -> 122;
                case 95 -> 226;
                case 96 -> 65;
                case 97 -> 24;
                case 98 -> 21;
                case 99 -> 25;
                case 100 -> 211;
                case 101 -> 6;
                case 102 -> 2;
                case 103 -> 142;
                case 104 -> 114;
                case 105 -> 146;
                case 106 -> 8;
                case 107 -> 1;
                case 108 -> 41;
                case 109 -> 193;
                case 110 -> 188;
                case 111 -> 38;
                case 112 -> 118;
                case 113 -> 71;
                case 114 -> 216;
                case 115 -> 27;
                case 116 -> 84;
                case 117 -> 99;
                case 118 -> 171;
                case 119 -> 53;
                case 120 -> 178;
                case 121 -> 164;
                case 122 -> 159;
                case 123 -> 163;
                case 124 -> 100;
                case 125 -> 73;
                case 126 -> 108;
                case 127 -> 140;
                case 128 -> 103;
                case 129 -> 217;
                case 130 -> 133;
                case 131 -> 155;
                case 132 -> 29;
                case 133 -> 69;
                case 134 -> 241;
                case 135 -> 117;
                case 136 -> 168;
                case 137 -> 181;
                case 138 -> 143;
                case 139 -> 19;
                case 140 -> 110;
                case 141 -> 247;
                case 142 -> 240;
                case 143 -> 158;
                case 144 -> 64;
                case 145 -> 157;
                case 146 -> 51;
                case 147 -> 166;
                case 148 -> 234;
                case 149 -> 40;
                case 150 -> 97;
                case 151 -> 61;
                case 152 -> 169;
                case 153 -> 9;
                case 154 -> 213;
                case 155 -> 227;
                case 156 -> 198;
                case 157 -> 11;
                case 158 -> 165;
                case 159 -> 196;
                case 160 -> 76;
                case 161 -> 187;
                case 162 -> 220;
                case 163 -> 231;
                case 164 -> 208;
                case 165 -> 236;
                case 166 -> 205;
                case 167 -> 156;
                case 168 -> 223;
                case 169 -> 107;
                case 170 -> 138;
                case 171 -> 255;
                case 172 -> 119;
                case 173 -> 115;
                case 174 -> 46;
                case 175 -> 154;
                case 176 -> 33;
                case 177 -> 56;
                case 178 -> 35;
                case 179 -> 105;
                case 180 -> 55;
                case 181 -> 116;
                case 182 -> 49;
                case 183 -> 237;
                case 184 -> 152;
                case 185 -> 233;
                case 186 -> 96;
                case 187 -> 235;
                case 188 -> 48;
                case 189 -> 20;
                case 190 -> 212;
                case 191 -> 66;
                case 192 -> 113;
                case 193 -> 14;
                case 194 -> 139;
                case 195 -> 22;
                case 196 -> 93;
                case 197 -> 176;
                case 198 -> 7;
                case 199 -> 70;
                case 200 -> 182;
                case 201 -> 209;
                case 202 -> 191;
                case 203 -> 42;
                case 204 -> 125;
                case 205 -> 252;
                case 206 -> 0;
                case 207 -> 81;
                case 208 -> 62;
                case 209 -> 67;
                case 210 -> 63;
                case 211 -> 58;
                case 212 -> 109;
                case 213 -> 135;
                case 214 -> 10;
                case 215 -> 78;
                case 216 -> 184;
                case 217 -> 127;
                case 218 -> 94;
                case 219 -> 179;
                case 220 -> 230;
                case 221 -> 210;
                case 222 -> 87;
                case 223 -> 88;
                case 224 -> 3;
                case 225 -> 17;
                case 226 -> 232;
                case 227 -> 52;
                case 228 -> 245;
                case 229 -> 161;
                case 230 -> 91;
                case 231 -> 12;
                case 232 -> 238;
                case 233 -> 185;
                case 234 -> 44;
                case 235 -> 195;
                case 236 -> 130;
                case 237 -> 145;
                case 238 -> 186;
                case 239 -> 92;
                case 240 -> 121;
                case 241 -> 31;
                case 242 -> 254;
                case 243 -> 86;
                case 244 -> 106;
                case 245 -> 162;
                case 246 -> 43;
                case 247 -> 124;
                case 248 -> 23;
                case 249 -> 54;
                case 250 -> 77;
                case 251 -> 214;
                case 252 -> 129;
                case 253 -> 206;
                case 254 -> 98;
                default -> 150;
            };
            // Subtracts modulo 256. key2 = -29272 is 0x8DA8 in 16 bits, so the even lane starts
            // from 0xA8 = 168 and the odd lane from 0x8D = 141; with an offset of 200 the even key
            // would be 168 - 200 + 256 = 224.
            int evenKey = (key2 & 255) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key2 & 65535) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            int i = 0;
            while (i < data.length) {
                if (i % 2 == 0) {
                    data[i] = (char)(data[i] ^ evenKey);
                    // Rotates the 8-bit key right by three and mixes in the decoded char, so each
                    // lane's key depends on all earlier plaintext in that lane. For key 224 and
                    // 'a' (0x61), the rotation gives 0x1C and the next key is 0x7D = 125.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ data[i]) & 255;
                } else {
                    data[i] = (char)(data[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ data[i]) & 255;
                }
                ++i;
            }
            // Interning and storing under the index means each slot is decoded once, and later
            // calls return the same String object.
            decodedStrings[index] = new String(data).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Feeds all thirteen decoded slots into one dictionary, each decoded with its own key2. Each
     * string must be non-empty, because parseEntries reads a length char before it checks the
     * string's size.
     */
    private static void addDefaultEntries(ConcurrentHashMap dictionary) {
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29335, -29272));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29339, -7676));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29342, 7940));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29341, -4295));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29332, 31297));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29334, 16508));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29337, -13315));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29338, -14515));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29344, -21684));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29340, 2472));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29336, 9053));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29333, -10390));
        NameResolver.parseEntries(dictionary, NameResolver.decodeString(-29343, 27434));
    }

    /**
     * This and the stage methods below take the same dictionary but have empty bodies, so calling
     * them leaves it unchanged.
     */
    private static void initStageB(ConcurrentHashMap dictionary) {
    }

    private static void initStageC(ConcurrentHashMap dictionary) {
    }

    private static void initStageD(ConcurrentHashMap dictionary) {
    }

    private static void initStageE(ConcurrentHashMap dictionary) {
    }

    private static void initStageF(ConcurrentHashMap dictionary) {
    }

    private static void initStageG(ConcurrentHashMap dictionary) {
    }

    private static void initStageH(ConcurrentHashMap dictionary) {
    }

    private static void initStageI(ConcurrentHashMap dictionary) {
    }

    private static void initStageJ(ConcurrentHashMap dictionary) {
    }

    private static void initStageK(ConcurrentHashMap dictionary) {
    }
}
