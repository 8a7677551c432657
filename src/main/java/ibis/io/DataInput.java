package ibis.io;

/**
 * <code>DataInput</code> is implemented by serialization streams, that can
 * read Java primitive types from a stream.
 */
public interface DataInput {

    /**
     * Reads the next boolean value of the stream, and returns it.
     * @return <code>true</code> if the boolean value read was <code>true</code>,
     *      <code>false</code> otherwise.
     */
    boolean readBoolean()
            throws java.io.IOException;

    /**
     * Reads the next signed 8-bit byte value from the stream,
     * and returns it as a java byte value.
     * @return the byte read.
     */
    public byte readByte()
            throws java.io.IOException;


    /**
     * Reads the next unsigned 16-bit character value from the stream,
     * and returns it as a java <code>char</code>.
     * @return the character read.
     */
    char readChar()
            throws java.io.IOException;

    /**
     * Reads the next signed 16-bit integer value from the stream,
     * and returns it as a java <code>short</code>.
     * @return the short read.
     */
    short readShort()
            throws java.io.IOException;

    /**
     * Reads the next signed 32-bit integer value from the stream,
     * and returns it as a java <code>int</code>.
     * @return the int read.
     */
    public int readInt()
            throws java.io.IOException;

    /**
     * Reads the next unsigned 8-bit integer value from the stream,
     * and returns it as a java <code>int</code>.
     * @return the 8-bit value read.
     */
    public int readUnsignedByte()
            throws java.io.IOException;

    /**
     * Reads the next unsigned 16-bit integer value from the stream,
     * and returns it as a java <code>int</code>.
     * @return the 16-bit value read.
     */
    public int readUnsignedShort()
            throws java.io.IOException;

    /**
     * Reads the next signed 64-bit integer value from the stream,
     * and returns it as a java <code>long</code>.
     * @return the long read.
     */
    public long readLong()
            throws java.io.IOException;


    /**
     * Reads the next 32-bit IEEE single precision floating point value from
     * the stream, and returns it as a java <code>float</code>.
     * @return the float read.
     */
    public float readFloat()
            throws java.io.IOException;


    /**
     * Reads the next 64-bit IEEE floating point value from
     * the stream, and returns it as a java <code>double</code>.
     * @return the double read.
     */
    public double readDouble()
            throws java.io.IOException;


    /**
     * Reads a series of booleans from the stream and places them in the
     * array <code>value</code>, starting at <code>offset</code>
     * for <code>length</code> elements.
     * @param value  The array in which to store the result.
     * @param offset The position in the array at which to start
     *      storing values.
     * @param length The number of values to read.
     */
    public void readArray(boolean[] value, int offset, int length)
            throws java.io.IOException;


    /**
     * Reads a series of bytes from the stream and places them in the
     * array <code>value</code>, starting at <code>offset</code>
     * for <code>length</code> elements.
     * @param value  The array in which to store the result.
     * @param offset The position in the array at which to start
     *      storing values.
     * @param length The number of values to read.
     */
    public void readArray(byte[] value, int offset, int length)
            throws java.io.IOException;


    /**
     * Reads a series of characters from the stream and places them in the
     * array <code>value</code>, starting at <code>offset</code>
     * for <code>length</code> elements.
     * @param value  The array in which to store the result.
     * @param offset The position in the array at which to start
     *      storing values.
     * @param length The number of values to read.
     */
    public void readArray(char[] value, int offset, int length)
            throws java.io.IOException;


    /**
     * Reads a series of short integers from the stream and places them in the
     * array <code>value</code>, starting at <code>offset</code>
     * for <code>length</code> elements.
     * @param value  The array in which to store the result.
     * @param offset The position in the array at which to start
     *      storing values.
     * @param length The number of values to read.
     */
    public void readArray(short[] value, int offset, int length)
            throws java.io.IOException;


    /**
     * Reads a series of integers from the stream and places them in the
     * array <code>value</code>, starting at <code>offset</code>
     * for <code>length</code> elements.
     * @param value  The array in which to store the result.
     * @param offset The position in the array at which to start
     *      storing values.
     * @param length The number of values to read.
     */
    public void readArray(int[] value, int offset, int length)
            throws java.io.IOException;


    /**
     * Reads a series of long integers from the stream and places them in the
     * array <code>value</code>, starting at <code>offset</code>
     * for <code>length</code> elements.
     * @param value  The array in which to store the result.
     * @param offset The position in the array at which to start
     *      storing values.
     * @param length The number of values to read.
     */
    public void readArray(long[] value, int offset, int length)
            throws java.io.IOException;


    /**
     * Reads a series of 32-bit IEEE single precision floats from the stream and places them in the
     * array <code>value</code>, starting at <code>offset</code>
     * for <code>length</code> elements.
     * @param value  The array in which to store the result.
     * @param offset The position in the array at which to start
     *      storing values.
     * @param length The number of values to read.
     */
    public void readArray(float[] value, int offset, int length)
            throws java.io.IOException;


    /**
     * Reads a series of 64-bit IEEE double precision floats from the stream and places them in the
     * array <code>value</code>, starting at <code>offset</code>
     * for <code>length</code> elements.
     * @param value  The array in which to store the result.
     * @param offset The position in the array at which to start
     *      storing values.
     * @param length The number of values to read.
     */
    public void readArray(double[] value, int offset, int length)
            throws java.io.IOException;


    /**
     * Reads an array of booleans from the stream and places them in the
     * array <code>value</code>.
     * @param value  The array in which to store the values.
     */
    public void readArray(boolean[] value)
            throws java.io.IOException;


    /**
     * Reads an array of bytes from the stream and places them in the
     * array <code>value</code>.
     * @param value  The array in which to store the values.
     */
    public void readArray(byte[] value)
            throws java.io.IOException;


    /**
     * Reads an array of characters from the stream and places them in the
     * array <code>value</code>.
     * @param value  The array in which to store the values.
     */
    public void readArray(char[] value)
            throws java.io.IOException;


    /**
     * Reads an array of short integers from the stream and places them in the
     * array <code>value</code>.
     * @param value  The array in which to store the values.
     */
    public void readArray(short[] value)
            throws java.io.IOException;


    /**
     * Reads an array of integers from the stream and places them in the
     * array <code>value</code>.
     * @param value  The array in which to store the values.
     */
    public void readArray(int[] value)
            throws java.io.IOException;


    /**
     * Reads an array of long integers from the stream and places them in the
     * array <code>value</code>.
     * @param value  The array in which to store the values.
     */
    public void readArray(long[] value)
            throws java.io.IOException;


    /**
     * Reads an array of 32-bit IEEE single precision floating point values from the stream
     * and places them in the array <code>value</code>.
     * @param value  The array in which to store the values.
     */
    public void readArray(float[] value)
            throws java.io.IOException;


    /**
     * Reads an array of 64-bit IEEE double precision floating point values from the stream
     * and places them in the array <code>value</code>.
     * @param value  The array in which to store the values.
     */
    public void readArray(double[] value)
            throws java.io.IOException;
}
