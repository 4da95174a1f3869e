/*
 * Writes ints and shorts in big-endian order to a wrapped stream through one reusable four-byte
 * buffer, returning itself so that writes chain.
 */
package net.ixvevel;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DataWriter extends FilterOutputStream {
    public final ByteBuffer buffer = ByteBuffer.allocate(4);

    public DataWriter(OutputStream out) {
        super(out);
    }

    public DataWriter writeInt(int value) throws IOException {
        ((Buffer) buffer).rewind();
        buffer.putInt(value);
        out.write(buffer.array());
        return this;
    }

    public DataWriter writeShort(short value) throws IOException {
        ((Buffer) buffer).rewind();
        buffer.putShort(value);
        // Only the first two bytes hold the short, and the rest are left over from earlier writes.
        out.write(buffer.array(), 0, 2);
        return this;
    }
}
