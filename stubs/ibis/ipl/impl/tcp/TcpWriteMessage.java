/*
 * Stand-in for the IPL runtime: a message written with Java object serialization and sent by
 * finish(), which waits for the receiver to take the bytes, not for its upcall.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.SendPort;
import ibis.ipl.WriteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

class TcpWriteMessage implements WriteMessage {

    private final TcpSendPort port;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private ObjectOutputStream out;

    TcpWriteMessage(TcpSendPort port) {
        this.port = port;
    }

    public void writeObject(Object value) throws IOException {
        if (out == null) {
            out = new ObjectOutputStream(bytes);
        }
        out.writeObject(value);
    }

    public long finish() throws IOException {
        if (out != null) {
            out.close();
        }
        port.send(bytes.toByteArray());
        return bytes.size();
    }

    /**
     * send and sync throw here, so finish is the only way to send; IPL lets a message go out in
     * pieces with send and be waited on with sync.
     */
    public int send() { throw new UnsupportedOperationException(); }
    public void sync(int ticket) { throw new UnsupportedOperationException(); }
    public void flush() { throw new UnsupportedOperationException(); }
    public void reset() { throw new UnsupportedOperationException(); }
    /**
     * finish(IOException) and the byte counts throw here, while IPL messages offer them.
     */
    public void finish(IOException e) { throw new UnsupportedOperationException(); }
    public long bytesWritten() { throw new UnsupportedOperationException(); }
    public int capacity() { throw new UnsupportedOperationException(); }
    public int remaining() { throw new UnsupportedOperationException(); }
    public SendPort localPort() { throw new UnsupportedOperationException(); }
    /**
     * Only writeObject works in this stub; IPL messages also write primitives, strings, arrays and
     * byte buffers.
     */
    public void writeBoolean(boolean value) { throw new UnsupportedOperationException(); }
    public void writeByte(byte value) { throw new UnsupportedOperationException(); }
    public void writeChar(char value) { throw new UnsupportedOperationException(); }
    public void writeShort(short value) { throw new UnsupportedOperationException(); }
    public void writeInt(int value) { throw new UnsupportedOperationException(); }
    public void writeLong(long value) { throw new UnsupportedOperationException(); }
    public void writeFloat(float value) { throw new UnsupportedOperationException(); }
    public void writeDouble(double value) { throw new UnsupportedOperationException(); }
    public void writeString(String value) { throw new UnsupportedOperationException(); }
    public void writeArray(boolean[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(byte[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(char[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(short[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(int[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(long[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(float[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(double[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(Object[] value) { throw new UnsupportedOperationException(); }
    public void writeArray(boolean[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeArray(byte[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeArray(char[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeArray(short[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeArray(int[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeArray(long[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeArray(float[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeArray(double[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeArray(Object[] value, int offset, int length) { throw new UnsupportedOperationException(); }
    public void writeByteBuffer(ByteBuffer value) { throw new UnsupportedOperationException(); }
}
