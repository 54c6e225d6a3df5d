/*
 * Builds and parses a simple binary map of named values. put turns each value into bytes. encode
 * writes the entry count, then each name and value as an int length followed by the bytes, and
 * setBuffer reads that layout back. decode turns one entry's bytes back into a String or a
 * deserialized object. Both sides must use the same encoding, because it decides how names and
 * String values become bytes.
 */
package adcache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values packed into one buffer: a count, then each name and value as length and bytes.
 * Names and String values are text in the set encoding; other values are Java-serialized.
 */
public class WupRequest {
    private String encoding = "UTF-8";
    /**
     * Insertion order is kept, so encode writes entries in the order they were put. Putting a name
     * again replaces its bytes but keeps its first position.
     */
    private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

    public WupRequest() {
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Adds to the existing entries rather than clearing them. A buffer shorter than its own
     * lengths declare throws EOFException.
     */
    public void setBuffer(byte[] buffer) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = new String(readBytes(in), encoding);
            entries.put(name, readBytes(in));
        }
    }

    public void put(String name, Object value) throws IOException {
        if (value instanceof String) {
            entries.put(name, ((String) value).getBytes(encoding));
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A non-String value must be Serializable, or writeObject throws
            // NotSerializableException.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            entries.put(name, bytes.toByteArray());
        }
    }

    /** The value under name, read as the template's kind (text for a String), or null. */
    public Object decode(String name, Object template) throws IOException, ClassNotFoundException {
        byte[] value = entries.get(name);
        if (value == null) {
            return null;
        }
        // The template only chooses the branch; its own value is never read.
        if (template instanceof String) {
            return new String(value, encoding);
        }
        return new ObjectInputStream(new ByteArrayInputStream(value)).readObject();
    }

    public byte[] encode() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(entries.size());
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            byte[] name = entry.getKey().getBytes(encoding);
            // Lengths count encoded bytes, not characters, and are written as 4-byte big-endian
            // ints. For example, "id" in UTF-8 writes 2 followed by its 2 bytes.
            out.writeInt(name.length);
            out.write(name);
            out.writeInt(entry.getValue().length);
            out.write(entry.getValue());
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        // A negative length read from a damaged buffer makes this allocation throw
        // NegativeArraySizeException.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
