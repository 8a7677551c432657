/*
 * Stand-in for the IPL runtime: a received message, read back with Java object serialization.
 */
package ibis.ipl.impl.tcp;

import ibis.ipl.ReadMessage;
import ibis.ipl.ReceivePort;
import ibis.ipl.SendPortIdentifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;

class TcpReadMessage implements ReadMessage {

    private final byte[] data;
    private final TcpReceivePort port;
    private ObjectInputStream in;
    private boolean finished = false;

    TcpReadMessage(byte[] data, TcpReceivePort port) {
        this.data = data;
        this.port = port;
    }

    public Object readObject() throws IOException, ClassNotFoundException {
        if (in == null) {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
        }
        return in.readObject();
    }

    /**
     * Gives the whole message length whether or not it was all read, while IPL's finish gives the
     * bytes actually read.
     */
    public synchronized long finish() {
        finished = true;
        notifyAll();
        return data.length;
    }

    synchronized void waitFinished() {
        while (!finished) {
            try {
                wait();
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /**
     * finish(IOException), origin, sequenceNumber and the size queries throw here, though IPL
     * messages answer them.
     */
    public void finish(IOException e) { throw new UnsupportedOperationException(); }
    public long bytesRead() { throw new UnsupportedOperationException(); }
    public int size() { throw new UnsupportedOperationException(); }
    public int remaining() { throw new UnsupportedOperationException(); }
    public ReceivePort localPort() { throw new UnsupportedOperationException(); }
    public long sequenceNumber() { throw new UnsupportedOperationException(); }
    public SendPortIdentifier origin() { throw new UnsupportedOperationException(); }
    /**
     * Only readObject works in this stub; IPL messages also read primitives, strings, arrays and
     * byte buffers.
     */
    public boolean readBoolean() { throw new UnsupportedOperationException(); }
    public byte readByte() { throw new UnsupportedOperationException(); }
    public char readChar() { throw new UnsupportedOperationException(); }
    public short readShort() { throw new UnsupportedOperationException(); }
    public int readInt() { throw new UnsupportedOperationException(); }
    public long readLong() { throw new UnsupportedOperationException(); }
    public float readFloat() { throw new UnsupportedOperationException(); }
    public double readDouble() { throw new UnsupportedOperationException(); }
    public String readString() { throw new UnsupportedOperationException(); }
    public void readArray(boolean[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(byte[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(char[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(short[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(int[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(long[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(float[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(double[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(Object[] destination) { throw new UnsupportedOperationException(); }
    public void readArray(boolean[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readArray(byte[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readArray(char[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readArray(short[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readArray(int[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readArray(long[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readArray(float[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readArray(double[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readArray(Object[] destination, int offset, int size) { throw new UnsupportedOperationException(); }
    public void readByteBuffer(ByteBuffer value) { throw new UnsupportedOperationException(); }
}
