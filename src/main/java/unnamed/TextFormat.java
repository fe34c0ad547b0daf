/*
 * Renders a message object as indented, human-readable text by reflection. appendFields collects
 * the set methods and the public no-argument get and has methods declared on the message's class,
 * walks the getters in name order, decides which fields to print and passes each one to
 * printField. printField writes one line per value, recursing into nested messages and map entries
 * with two more spaces of indentation. Field names are turned from camelCase into snake_case,
 * strings and byte strings are escaped and quoted, and unknown fields are printed last under their
 * field numbers.
 */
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

public abstract class TextFormat {
    /**
     * Shared 80-space buffer, filled once at class load, that indent copies from instead of
     * appending spaces one at a time.
     */
    public static final char[] SPACES = new char[80];

    static {
        Arrays.fill(SPACES, ' ');
    }

    /**
     * Appends count spaces in chunks of at most 80, e.g. 170 gives 80, 80 and 10; zero or negative
     * appends nothing.
     */
    public static void indent(int count, StringBuilder sb) {
        while (count > 0) {
            int chunk = 80;
            if (count <= 80) {
                chunk = count;
            }
            sb.append(SPACES, 0, chunk);
            count -= chunk;
        }
    }

    public static void printField(StringBuilder sb, int indentation, String name, Object value) {
        // Lists and maps are flattened: each list element is printed as its own field under the
        // same name, and each map entry as a block holding key and value.
        if (value instanceof List) {
            for (Object item : (List) value) {
                printField(sb, indentation, name, item);
            }
            return;
        }
        if (value instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                printField(sb, indentation, name, entry);
            }
            return;
        }
        sb.append('\n');
        indent(indentation, sb);
        // Example: orderId becomes order_id, the first letter is lowered without an underscore,
        // and each capital in a run gets its own underscore, so URL becomes u_r_l.
        if (!name.isEmpty()) {
            // Convert camelCase to snake_case.
            StringBuilder snakeCase = new StringBuilder();
            snakeCase.append(Character.toLowerCase(name.charAt(0)));
            for (int index = 1; index < name.length(); index++) {
                char c = name.charAt(index);
                if (Character.isUpperCase(c)) {
                    snakeCase.append("_");
                }
                snakeCase.append(Character.toLowerCase(c));
            }
            name = snakeCase.toString();
        }
        sb.append(name);
        if (value instanceof String) {
            sb.append(": \"");
            // Strings are encoded to bytes with Encodings.STRING_CHARSET and escaped through the
            // same path as byte strings.
            sb.append(Encoder.escapeBytes(new ByteArrayString(((String) value).getBytes(Encodings.STRING_CHARSET))));
            sb.append('\"');
            return;
        }
        if (value instanceof ByteString) {
            sb.append(": \"");
            sb.append(Encoder.escapeBytes((ByteString) value));
            sb.append('\"');
            return;
        }
        if (value instanceof ProtoMessage) {
            sb.append(" {");
            // Nested messages recurse into appendFields two spaces deeper, and the closing brace
            // lines up with the field name.
            appendFields((ProtoMessage) value, sb, indentation + 2);
            sb.append("\n");
            indent(indentation, sb);
            sb.append("}");
            return;
        }
        if (value instanceof Map.Entry) {
            sb.append(" {");
            Map.Entry entry = (Map.Entry) value;
            int nested = indentation + 2;
            printField(sb, nested, "key", entry.getKey());
            printField(sb, nested, "value", entry.getValue());
            sb.append("\n");
            indent(indentation, sb);
            sb.append("}");
            return;
        }
        // Anything else, such as numbers, booleans and enums, is printed through its toString,
        // e.g. count: 5.
        sb.append(": ");
        sb.append(value);
    }

    public static void appendFields(ProtoMessage proto, StringBuilder output, int indentation) {
        HashSet<String> setters = new HashSet<>();
        HashMap<String, Method> hasMethods = new HashMap<>();
        // The TreeMap keeps getters sorted, so fields print in alphabetical order of getter name.
        TreeMap<String, Method> getters = new TreeMap<>();
        // getDeclaredMethods lists only methods declared on the message's own class, so inherited
        // accessors are not seen. Setters are recorded by name whatever their visibility or
        // parameters, while has and get methods must be public and take no arguments.
        for (Method method : proto.getClass().getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set")) {
                    setters.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hasMethods.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        getters.put(method.getName(), method);
                    }
                }
            }
        }
        for (Map.Entry<String, Method> entry : getters.entrySet()) {
            String name = entry.getKey().substring(3);
            // A getItemsList returning List prints each element under items; names ending in
            // OrBuilderList, and a bare getList, are not treated as lists here.
            if (name.endsWith("List") && !name.endsWith("OrBuilderList") && !name.equals("List")) {
                Method method = entry.getValue();
                if (method != null && method.getReturnType().equals(List.class)) {
                    printField(output, indentation, name.substring(0, name.length() - 4), ProtoMessage.invoke(method, proto));
                    continue;
                }
            }
            if (name.endsWith("Map") && !name.equals("Map")) {
                Method method = entry.getValue();
                // Map getters must also be public and not marked Deprecated; for example,
                // getTagsMap prints its entries under tags.
                if (method != null && method.getReturnType().equals(Map.class) && !method.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(method.getModifiers())) {
                    printField(output, indentation, name.substring(0, name.length() - 3), ProtoMessage.invoke(method, proto));
                    continue;
                }
            }
            // Any other getter prints only if a matching setter exists, and a getXBytes is skipped
            // when getX exists, so a string field is not printed twice.
            if (!setters.contains("set" + name)
                    || name.endsWith("Bytes") && getters.containsKey("get" + name.substring(0, name.length() - 5))) {
                continue;
            }
            Method getter = entry.getValue();
            Method hasMethod = hasMethods.get("has" + name);
            if (getter != null) {
                Object value = ProtoMessage.invoke(getter, proto);
                boolean shouldPrint;
                if (hasMethod == null) {
                    // Without a has-method, only non-default values are printed.
                    boolean isDefault = false;
                    if (value instanceof Boolean) {
                        isDefault = !(Boolean) value;
                    } else if (value instanceof Integer) {
                        isDefault = (Integer) value == 0;
                    } else if (value instanceof Long) {
                        isDefault = (Long) value == 0;
                    } else if (value instanceof Float) {
                        // Comparing raw bits treats only +0.0 as the default, so -0.0 is still
                        // printed; the Double check below works the same way.
                        isDefault = Float.floatToRawIntBits((Float) value) == 0;
                    } else if (value instanceof Double) {
                        isDefault = Double.doubleToRawLongBits((Double) value) == 0;
                    } else if (value instanceof String) {
                        isDefault = value.equals("");
                    } else if (value instanceof ByteString) {
                        isDefault = value.equals(ByteString.EMPTY);
                    } else if (value instanceof Defaultable) {
                        // A message-like value counts as default only when it is the default
                        // instance itself, compared by identity.
                        isDefault = value == ((Defaultable) value).defaultInstance();
                    } else if ((value instanceof Enum) && ((Enum) value).ordinal() == 0) {
                        isDefault = true;
                    }
                    shouldPrint = !isDefault;
                } else {
                    // With a has method, presence alone decides, so a field explicitly set to its
                    // default value is still printed.
                    shouldPrint = (Boolean) ProtoMessage.invoke(hasMethod, proto);
                }
                if (shouldPrint) {
                    printField(output, indentation, name, value);
                }
            }
        }
        UnknownFieldSet unknownFieldSet = proto.unknownFields;
        if (unknownFieldSet != null) {
            for (int i = 0; i < unknownFieldSet.count; i++) {
                // Unknown fields are printed under their tag shifted right by 3, which drops the
                // low three bits; e.g. tag 26 prints as 3.
                printField(output, indentation, String.valueOf(unknownFieldSet.tags[i] >>> 3), unknownFieldSet.values[i]);
            }
        }
    }
}
