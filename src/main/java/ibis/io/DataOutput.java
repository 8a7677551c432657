package ibis.io;

import java.io.IOException;

/**
 * <code>DataOutput</code> is implemented by serialization streams, that can
 * write Java primitive types to a stream.
 */
public interface DataOutput {

    /**
     * Writes a boolean value to the stream.
     * @param value the boolean value.
     */
    void writeBoolean(boolean value)
            throws IOException;


    /**
     * Writes a signed 8-bit byte value to the stream.
     * @param value the byte value.
     */
    public void writeByte(byte value)
            throws IOException;


    /**
     * Writes an unsigned 16-bit character value to the stream.
     * @param value the character value.
     */
    void writeChar(char value)
            throws IOException;


    /**
     * Writes a signed 16-bit short integer value to the stream.
     * @param value the short value.
     */
    void writeShort(short value)
            throws IOException;


    /**
     * Writes a signed 32-bit integer value to the stream.
     * @param value the integer value.
     */
    public void writeInt(int value)
            throws IOException;


    /**
     * Writes a signed 64-bit long integer value to the stream.
     * @param value the long value.
     */
    public void writeLong(long value)
            throws IOException;


    /**
     * Writes a 32-bit IEEE single precision float value to the stream.
     * @param value the float value.
     */
    public void writeFloat(float value)
            throws IOException;


    /**
     * Writes a 64-bit IEEE double precision float value to the stream.
     * @param value the double value.
     */
    public void writeDouble(double value)
            throws IOException;


    /**
     * Writes a series of boolean values from the array <code>value</code> to
     * the stream, starting at array position <code>offset</code>,
     * for <code>length</code> elements.
     * @param value  The array from which to write the values.
     * @param offset The position in the array from which to write values.
     * @param length The number of values to write.
     */
    public void writeArray(boolean[] value, int offset, int length)
            throws IOException;


    /**
     * Writes a series of bytes from the array <code>value</code> to
     * the stream, starting at array position <code>offset</code>,
     * for <code>length</code> elements.
     * @param value  The array from which to write the values.
     * @param offset The position in the array from which to write values.
     * @param length The number of values to write.
     */
    public void writeArray(byte[] value, int offset, int length)
            throws IOException;


    /**
     * Writes a series of characters from the array <code>value</code> to
     * the stream, starting at array position <code>offset</code>,
     * for <code>length</code> elements.
     * @param value  The array from which to write the values.
     * @param offset The position in the array from which to write values.
     * @param length The number of values to write.
     */
    public void writeArray(char[] value, int offset, int length)
            throws IOException;


    /**
     * Writes a series of short values from the array <code>value</code> to
     * the stream, starting at array position <code>offset</code>,
     * for <code>length</code> elements.
     * @param value  The array from which to write the values.
     * @param offset The position in the array from which to write values.
     * @param length The number of values to write.
     */
    public void writeArray(short[] value, int offset, int length)
            throws IOException;


    /**
     * Writes a series of integers from the array <code>value</code> to
     * the stream, starting at array position <code>offset</code>,
     * for <code>length</code> elements.
     * @param value  The array from which to write the values.
     * @param offset The position in the array from which to write values.
     * @param length The number of values to write.
     */
    public void writeArray(int[] value, int offset, int length)
            throws IOException;


    /**
     * Writes a series of longs from the array <code>value</code> to
     * the stream, starting at array position <code>offset</code>,
     * for <code>length</code> elements.
     * @param value  The array from which to write the values.
     * @param offset The position in the array from which to write values.
     * @param length The number of values to write.
     */
    public void writeArray(long[] value, int offset, int length)
            throws IOException;


    /**
     * Writes a series of floats from the array <code>value</code> to
     * the stream, starting at array position <code>offset</code>,
     * for <code>length</code> elements.
     * @param value  The array from which to write the values.
     * @param offset The position in the array from which to write values.
     * @param length The number of values to write.
     */
    public void writeArray(float[] value, int offset, int length)
            throws IOException;


    /**
     * Writes a series of doubles from the array <code>value</code> to
     * the stream, starting at array position <code>offset</code>,
     * for <code>length</code> elements.
     * @param value  The array from which to write the values.
     * @param offset The position in the array from which to write values.
     * @param length The number of values to write.
     */
    public void writeArray(double[] value, int offset, int length)
            throws IOException;


    /**
     * Writes an array of booleans from the array <code>value</code> to
     * the stream.
     * @param value  The array from which to write the values.
     */
    public void writeArray(boolean[] value)
            throws IOException;


    /**
     * Writes an array of bytes from the array <code>value</code> to
     * the stream.
     * @param value  The array from which to write the values.
     */
    public void writeArray(byte[] value)
            throws IOException;


    /**
     * Writes an array of characters from the array <code>value</code> to
     * the stream.
     * @param value  The array from which to write the values.
     */
    public void writeArray(char[] value)
            throws IOException;


    /**
     * Writes an array of short integers from the array <code>value</code> to
     * the stream.
     * @param value  The array from which to write the values.
     */
    public void writeArray(short[] value)
            throws IOException;


    /**
     * Writes an array of integers from the array <code>value</code> to
     * the stream.
     * @param value  The array from which to write the values.
     */
    public void writeArray(int[] value)
            throws IOException;


    /**
     * Writes an array of longs from the array <code>value</code> to
     * the stream.
     * @param value  The array from which to write the values.
     */
    public void writeArray(long[] value)
            throws IOException;


    /**
     * Writes an array of floats from the array <code>value</code> to
     * the stream.
     * @param value  The array from which to write the values.
     */
    public void writeArray(float[] value)
            throws IOException;


    /**
     * Writes an array of doubles from the array <code>value</code> to
     * the stream.
     * @param value  The array from which to write the values.
     */
    public void writeArray(double[] value)
            throws IOException;
}
