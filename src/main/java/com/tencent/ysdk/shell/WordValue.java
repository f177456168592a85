/*
 * Holds a 16-bit unsigned value stored low byte first and converts it to and from two-byte arrays;
 * equality and hash use the int value.
 */
package com.tencent.ysdk.shell;

public final class WordValue implements Cloneable
{

    public int value;

    public WordValue(int num)
    {
        this.value = num;
    }


    public WordValue(byte[] bytes)
    {
        this(bytes, 0);
    }

    public WordValue(byte[] bytes, int index)
    {
        // The low byte sits at index and the high byte at index+1, so bytes {0x34, 0x12} give
        // 0x1234; index+1 must be within the array.
        value = (bytes[index + 1] << 8 & 0xFF00) + (bytes[index] & 0xFF);
    }

    public byte[] toBytes()
    {
        byte[] bytes = new byte[2];
        bytes[0] = ((byte)(value & 0xFF));
        bytes[1] = ((byte)((value & 0xFF00) >> 8));
        return bytes;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {

        return obj instanceof WordValue && value == ((WordValue)obj).getValue();
    }


    @Override
    public int hashCode()
    {
        return value;
    }
}
