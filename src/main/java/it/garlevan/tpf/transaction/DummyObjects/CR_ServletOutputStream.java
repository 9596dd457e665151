/*
 * Captures each byte written to this servlet output stream in an in-memory list instead of sending
 * it anywhere. The captured content can then be compared, hashed or shown as readable text. equals
 * and hashCode depend only on that list.
 */
package it.garlevan.tpf.transaction.DummyObjects;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A customized ServletOutputStream for Caching Reponses.
 */
public class CR_ServletOutputStream extends ServletOutputStream
{
    final static Logger logger = LoggerFactory.getLogger(CR_ServletOutputStream.class);

    /**
     * The list grows without limit. The capacity of 1000 only delays the first resize.
     */
    ArrayList<Integer> arBuffer = new ArrayList<>(1000);

    @Override
    public void write(int b) throws IOException {
        // Masking with 0xFF keeps the low eight bits as an unsigned value from 0 to 255, so
        // write(-1) and write(255) both store 255.
        int i = b & 0xFF;
        if (i < 0 || i > 255)
            logger.warn("Anomalous value: "+i);
        arBuffer.add(i);
    }


    @Override
    public int hashCode()
    {
        int hash = 7;
        // Equal lists give equal hashes, which keeps hashCode consistent with equals.
        hash = 71 * hash + (this.arBuffer != null ? this.arBuffer.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final CR_ServletOutputStream other = (CR_ServletOutputStream) obj;
        if (this.arBuffer != other.arBuffer && (this.arBuffer == null || !this.arBuffer.equals(other.arBuffer)))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        for (int i=0; i<arBuffer.size(); i++)
        {
            int value = arBuffer.get(i);
            // Control bytes below 32 become a percent sign and two lowercase hex digits: 10 gives
            // %0a and 27 gives %1b. The zero pad covers values under 16.
            if (value < 32)
            {
                sb.append("%");
                if (value < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(value));
            }
            else
            {
                // Other values are cast directly to char, one character per byte, so multi-byte
                // UTF-8 sequences are not combined.
                sb.append((char)value);
            }
        }

        return sb.toString();
    }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    public void setWriteListener(WriteListener writeListener)
    {
    }
}
