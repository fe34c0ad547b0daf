package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds an indented text dump of a message by reflecting over its accessor methods.
 */
public abstract class TextFormat {
    public static final char[] SPACES = new char[80];

    static {
        Arrays.fill(SPACES, ' ');
    }

    /**
     * Appends i spaces in chunks of at most 80, e.g. 170 gives 80, 80 and 10; zero or negative
     * appends nothing.
     */
    public static void indent(int i, StringBuilder sb) {
        while (i > 0) {
            int i3 = 80;
            if (i <= 80) {
                i3 = i;
            }
            sb.append(SPACES, 0, i3);
            i -= i3;
        }
    }

    /**
     * Lists and maps are flattened so every element prints as its own field under the same name;
     * map entries print as key and value blocks.
     */
    public static void printField(StringBuilder sb, int i, String str, Object obj) {
        if (obj instanceof List) {
            for (Object item : (List) obj) {
                printField(sb, i, str, item);
            }
            return;
        }
        if (obj instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                printField(sb, i, str, entry);
            }
            return;
        }
        sb.append('\n');
        indent(i, sb);
        // Empty names stay empty, and numeric names of unknown fields pass unchanged; e.g. orderId
        // becomes order_id.
        if (!str.isEmpty()) {
            // Convert camelCase to snake_case.
            StringBuilder sb2 = new StringBuilder();
            sb2.append(Character.toLowerCase(str.charAt(0)));
            for (int i4 = 1; i4 < str.length(); i4++) {
                char cCharAt = str.charAt(i4);
                if (Character.isUpperCase(cCharAt)) {
                    sb2.append("_");
                }
                sb2.append(Character.toLowerCase(cCharAt));
            }
            str = sb2.toString();
        }
        sb.append(str);
        if (obj instanceof String) {
            sb.append(": \"");
            String str2 = (String) obj;
            // Strings are encoded to bytes first so they are escaped the same way as byte fields.
            sb.append(Encoder.escapeBytes(new ByteArrayString(str2.getBytes(Encodings.STRING_CHARSET))));
            sb.append('\"');
            return;
        }
        if (obj instanceof ByteString) {
            sb.append(": \"");
            sb.append(Encoder.escapeBytes((ByteString) obj));
            sb.append('\"');
            return;
        }
        if (obj instanceof ProtoMessage) {
            sb.append(" {");
            appendFields((ProtoMessage) obj, sb, i + 2);
            sb.append("\n");
            indent(i, sb);
            sb.append("}");
            return;
        }
        if (obj instanceof Map.Entry) {
            sb.append(" {");
            Map.Entry entry2 = (Map.Entry) obj;
            int i5 = i + 2;
            printField(sb, i5, "key", entry2.getKey());
            printField(sb, i5, "value", entry2.getValue());
            sb.append("\n");
            indent(i, sb);
            sb.append("}");
            return;
        }
        sb.append(": ");
        sb.append(obj);
    }

    /**
     * Getters go into a TreeMap, so fields always print in alphabetical order of their getter
     * names.
     */
    public static void appendFields(ProtoMessage proto, StringBuilder output, int intro) {
        HashSet hashSet = new HashSet();
        HashMap map = new HashMap();
        TreeMap treeMap = new TreeMap();
        for (Method method2 : proto.getClass().getDeclaredMethods()) {
            if (!Modifier.isStatic(method2.getModifiers()) && method2.getName().length() >= 3) {
                if (method2.getName().startsWith("set")) {
                    hashSet.add(method2.getName());
                } else if (Modifier.isPublic(method2.getModifiers()) && method2.getParameterTypes().length == 0) {
                    if (method2.getName().startsWith("has")) {
                        map.put(method2.getName(), method2);
                    } else if (method2.getName().startsWith("get")) {
                        treeMap.put(method2.getName(), method2);
                    }
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
            String strSubstring = ((String) entry.getKey()).substring(3);
            // getFooList returning List prints as repeated foo; OrBuilderList accessors and a bare
            // getList are not treated this way.
            if (strSubstring.endsWith("List") && !strSubstring.endsWith("OrBuilderList") && !strSubstring.equals("List")) {
                Method method = (Method) entry.getValue();
                if (method != null && method.getReturnType().equals(List.class)) {
                    printField(output, intro, strSubstring.substring(0, strSubstring.length() - 4), ProtoMessage.invoke(method, proto));
                    continue;
                }
            }
            if (strSubstring.endsWith("Map") && !strSubstring.equals("Map")) {
                Method method6 = (Method) entry.getValue();
                if (method6 != null && method6.getReturnType().equals(Map.class) && !method6.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(method6.getModifiers())) {
                    printField(output, intro, strSubstring.substring(0, strSubstring.length() - 3), ProtoMessage.invoke(method6, proto));
                    continue;
                }
            }
            // Only getters with a matching setter count as fields; getXBytes is skipped when getX
            // exists, so a string field prints once.
            if (!hashSet.contains("set" + strSubstring)
                    || strSubstring.endsWith("Bytes") && treeMap.containsKey("get" + strSubstring.substring(0, strSubstring.length() - 5))) {
                continue;
            }
            Method method4 = (Method) entry.getValue();
            Method method5 = (Method) map.get("has" + strSubstring);
            if (method4 != null) {
                Object objInvoke = ProtoMessage.invoke(method4, proto);
                boolean shouldPrint;
                if (method5 == null) {
                    // Without a has-method, only non-default values are printed.
                    boolean zEquals = false;
                    if (objInvoke instanceof Boolean) {
                        zEquals = !((Boolean) objInvoke).booleanValue();
                    } else if (objInvoke instanceof Integer) {
                        zEquals = ((Integer) objInvoke).intValue() == 0;
                    } else if (objInvoke instanceof Long) {
                        zEquals = ((Long) objInvoke).longValue() == 0;
                    } else if (objInvoke instanceof Float) {
                        // Raw bits are compared, so -0.0 counts as non-default and is printed.
                        zEquals = Float.floatToRawIntBits(((Float) objInvoke).floatValue()) == 0;
                    } else if (objInvoke instanceof Double) {
                        zEquals = Double.doubleToRawLongBits(((Double) objInvoke).doubleValue()) == 0;
                    } else if (objInvoke instanceof String) {
                        zEquals = objInvoke.equals("");
                    } else if (objInvoke instanceof ByteString) {
                        zEquals = objInvoke.equals(ByteString.EMPTY);
                    } else if (objInvoke instanceof Defaultable) {
                        // Compared by identity with the default instance, not by equality.
                        zEquals = objInvoke == ((Defaultable) objInvoke).defaultInstance();
                    } else if ((objInvoke instanceof Enum) && ((Enum) objInvoke).ordinal() == 0) {
                        zEquals = true;
                    }
                    shouldPrint = !zEquals;
                } else {
                    // With a has-method, presence alone decides, so a set field holding a default
                    // value still prints.
                    shouldPrint = ((Boolean) ProtoMessage.invoke(method5, proto)).booleanValue();
                }
                if (shouldPrint) {
                    printField(output, intro, strSubstring, objInvoke);
                }
            }
        }
        UnknownFieldSet unknownFieldSet = proto.unknownFields;
        if (unknownFieldSet != null) {
            for (int i = 0; i < unknownFieldSet.count; i++) {
                // Unknown fields are named by field number: tag >>> 3 drops the wire type, e.g.
                // tag 42 gives 5.
                printField(output, intro, String.valueOf(unknownFieldSet.tags[i] >>> 3), unknownFieldSet.values[i]);
            }
        }
    }
}
