/*
 * Wraps a stream and runs each block read into an array through ZoeUtils.decode in place, using
 * the byte offset reached so far as the salt. The position advances with reads and skips. mark and
 * reset save and restore it together with the source, so re-read bytes get the same salt.
 */
package com.zj.lib.zoe;

import java.io.IOException;
import java.io.InputStream;

public class ZoeInputStream extends InputStream{

    protected volatile InputStream source;
    long position = 0;
    long markPosition = 0;

    public ZoeInputStream(InputStream in){
        this.source = in;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public synchronized void mark(int arg0) {
        source.mark(arg0);
        markPosition = position;
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public int read() throws IOException {
        return source.read();
    }

    @Override
    public synchronized void reset() throws IOException {
        source.reset();
        position = markPosition;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipsize = source.skip(byteCount);
        position += skipsize;
        return skipsize;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer,0,buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // The buffer is decoded with the offset from before this read. For example, after 100
        // bytes a 50-byte read is decoded with salt 100 and moves position to 150.
        int count = source.read(buffer, offset, length);
        ZoeUtils.decode(buffer,offset,length,position);
        if(-1 != count) {
            position = position + count;
        }
        return count;
    }

}
