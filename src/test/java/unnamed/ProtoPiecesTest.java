/*
 * Tests a protobuf-style runtime's text printer, unknown-field merging and UTF-8 length counting.
 * Msg is a hand-written message whose getters, has-method and default instance are what TextFormat
 * reads. The merge tests feed raw bytes through CodedInput and FieldReader into an
 * UnknownFieldSet, checking stored tags and values, end tags, mismatched groups and the nesting
 * depth limit.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class ProtoPiecesTest {
    /**
     * DEFAULT is the instance returned by defaultInstance. hasName is set only by setName, so
     * assigning name directly leaves the field counted as absent.
     */
    static class Msg extends ProtoMessage implements Defaultable {
        static final Msg DEFAULT = new Msg();
        int orderId;
        String name = "";
        boolean hasName;
        ByteString data = ByteString.EMPTY;
        Msg child = DEFAULT;
        final List<String> tags = new ArrayList<>();
        final Map<String, Integer> attrs = new TreeMap<>();

        public Object defaultInstance() { return DEFAULT; }
        public int getOrderId() { return orderId; }
        public void setOrderId(int value) { orderId = value; }
        public String getName() { return name; }
        public void setName(String value) { name = value; hasName = true; }
        public boolean hasName() { return hasName; }
        public ByteString getNameBytes() { return new ByteArrayString(name.getBytes(UTF_8)); }
        public void setNameBytes(ByteString value) { }
        public ByteString getData() { return data; }
        public void setData(ByteString value) { data = value; }
        public Msg getChild() { return child; }
        public void setChild(Msg value) { child = value; }
        public List<String> getTagsList() { return tags; }
        public List<String> getTagsOrBuilderList() { return tags; }
        public Map<String, Integer> getAttrsMap() { return attrs; }
    }

    private static String text(Msg msg) {
        StringBuilder sb = new StringBuilder();
        // Renders at indent 0; each printed field begins with a newline.
        TextFormat.appendFields(msg, sb, 0);
        return sb.toString();
    }

    private static UnknownFieldSet merge(byte[] bytes, UnknownFieldSet set) throws InvalidProtocolBufferException {
        FieldReader reader = new FieldReader(new CodedInput(bytes));
        // Reads until peekTag returns Integer.MAX_VALUE, which marks end of input, and requires
        // each mergeField to return true, meaning it read a field rather than stopping.
        while (reader.peekTag() != Integer.MAX_VALUE) {
            assertTrue(UnknownFieldUtil.mergeField(0, reader, set));
        }
        return set;
    }

    private static UnknownFieldSet newSet() {
        // An empty mutable set with room for eight entries.
        return new UnknownFieldSet(0, new int[8], new Object[8], true);
    }

    private static byte[] nestedGroups(int depth) {
        // depth copies of byte 11 followed by depth copies of byte 12, which the depth test treats
        // as nested group openings and closings.
        byte[] bytes = new byte[2 * depth];
        Arrays.fill(bytes, 0, depth, (byte) 11);
        Arrays.fill(bytes, depth, 2 * depth, (byte) 12);
        return bytes;
    }

    @Test
    public void appendFieldsPrintsFieldsInGetterOrderThenUnknownFields() {
        Msg msg = new Msg();
        msg.setOrderId(7);
        msg.setName("q\"\\é\n");
        msg.setData(new ByteArrayString(new byte[] {0, 'x'}));
        msg.setChild(new Msg());
        msg.getChild().setOrderId(2);
        msg.tags.addAll(Arrays.asList("x", "y"));
        msg.attrs.put("k", 1);
        // Unknown tag 40 prints as field 5 (40 >> 3) with its value 3, after every known field.
        msg.unknownFields = new UnknownFieldSet(1, new int[] {40}, new Object[] {3L}, false);

        // Fields print in the order attrs, child, data, name, order_id, tags, with unknown fields
        // last. Map entries print as key/value blocks, repeated values one line each, and bytes
        // are escaped in octal, so é prints as its two UTF-8 bytes \303\251.
        assertEquals("\nattrs {\n  key: \"k\"\n  value: 1\n}"
                + "\nchild {\n  order_id: 2\n}"
                + "\ndata: \"\\000x\""
                + "\nname: \"q\\\"\\\\\\303\\251\\n\""
                + "\norder_id: 7"
                + "\ntags: \"x\"\ntags: \"y\""
                + "\n5: 3", text(msg));
    }

    @Test
    public void appendFieldsSkipsDefaultsUnlessHasMethodSaysPresent() {
        Msg msg = new Msg();
        msg.name = "x";
        // "x" is not the default value yet is not printed, because the has-method, not the value,
        // decides presence.
        assertEquals("", text(msg));

        msg.setName("");
        // Once hasName is true, even an empty name is printed.
        assertEquals("\nname: \"\"", text(msg));
    }

    @Test
    public void mergeFieldReadsEachWireTypeIntoTheMessagesOwnSet() throws Exception {
        Msg msg = new Msg();
        // The first call replaces the shared default set with a fresh one stored on the message,
        // and later calls return that same set.
        UnknownFieldSet set = UnknownFieldUtil.getUnknownFields(msg);
        assertNotSame(UnknownFieldSet.defaultInstance, set);
        assertSame(set, msg.unknownFields);
        assertSame(set, UnknownFieldUtil.getUnknownFields(msg));

        merge(new byte[] {8, (byte) 0x96, 1, 17, 8, 7, 6, 5, 4, 3, 2, 1, 26, 2, 'h', 'i',
                35, 45, -1, -1, -1, -1, 36}, set);

        // Four fields are read, with tags 8, 17, 26 and 35, holding a varint, a fixed 64-bit
        // value, a length-delimited value and a group.
        assertArrayEquals(new int[] {8, 17, 26, 35}, Arrays.copyOf(set.tags, set.count));
        assertEquals(150L, set.values[0]);
        assertEquals(0x0102030405060708L, set.values[1]);
        assertEquals(new ByteArrayString(new byte[] {'h', 'i'}), set.values[2]);
        UnknownFieldSet group = (UnknownFieldSet) set.values[3];
        assertArrayEquals(new int[] {45}, Arrays.copyOf(group.tags, group.count));
        assertEquals(-1, group.values[0]);
        // A nested group is stored as its own set and is no longer mutable once read.
        assertFalse(group.isMutable);
        // Merging must never write into the shared default instance.
        assertEquals(0, UnknownFieldSet.defaultInstance.count);
    }

    @Test
    public void mergeFieldStopsAtEndTagsAndRejectsBadOrDeepGroups() throws Exception {
        FieldReader reader = new FieldReader(new CodedInput(new byte[] {36}));
        reader.peekTag();
        // With the reader at an end tag, mergeField returns false, which is how a group reader
        // knows to stop.
        assertFalse(UnknownFieldUtil.mergeField(0, reader, newSet()));

        // A group closed by a different end tag is rejected.
        assertThrows(InvalidProtocolBufferException.class, () -> merge(new byte[] {35, 44}, newSet()));
        // 99 levels of nesting merge into a single outer entry, while 100 levels exceed the limit
        // and throw.
        assertEquals(1, merge(nestedGroups(99), newSet()).count);
        assertThrows(InvalidProtocolBufferException.class, () -> merge(nestedGroups(100), newSet()));
    }

    @Test
    public void utf8LengthCountsOneToFourBytesPerCharacter() {
        // The length is 1 + 2 + 3 + 2 + 4 + 1 = 13: ASCII takes one byte, é two, € three and the
        // surrogate pair four.
        assertEquals(13, Utf8.utf8Length("aé€é\uD83D\uDE00a"));
    }

    @Test
    public void utf8LengthRejectsUnpairedSurrogates() {
        // A high surrogate followed by a plain letter and a lone low surrogate are both rejected.
        assertThrows(UnpairedSurrogateException.class, () -> Utf8.utf8Length("€\uD83Da"));
        assertThrows(UnpairedSurrogateException.class, () -> Utf8.utf8Length("\uDE00"));
    }
}
