/*
 * Wraps a FileOutputStream that is opened on the first write, creating missing parent directories
 * at that point, so closing an unused stream leaves no file behind. Each write goes through
 * openStream, which locks on the File object so concurrent first writes open a single stream.
 * close and flush take the same lock and do nothing while no stream exists.
 */
package ch.ergon.android.util;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that defers the actual file creation until the first data is written.
 */
public class LazyFileOutputStream extends OutputStream {

    private final File file;
    private final boolean append;
    /**
     * Null until the first write; guarded by the lock on file.
     */
    private FileOutputStream stream;

    public LazyFileOutputStream(String path, boolean append) {
        file = new File(path);
        this.append = append;
    }

    private FileOutputStream openStream() throws IOException {
        synchronized (file) {
            if (stream == null) {
                Files.createParentDirs(file);
                stream = new FileOutputStream(file, append);
            }
        }
        // Read outside the lock, but only after this thread has set or seen it inside the lock.
        return stream;
    }

    @Override
    public void write(int oneByte) throws IOException {
        openStream().write(oneByte);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        openStream().write(buffer);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        openStream().write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        synchronized (file) {
            if (stream != null) {
                stream.close();
            }
        }
    }

    @Override
    public void flush() throws IOException {
        synchronized (file) {
            if (stream != null) {
                stream.flush();
            }
        }
    }

}
