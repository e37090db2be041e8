/*
 * Stand-in for the host server's VFSFileFactory: the server's virtual file system. Here it is
 * the in-memory file system of {@code ram://} paths, held in a static map for the JVM's life.
 */
package coldfusion.vfs;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The in-memory virtual file system of ram:// paths. */
public final class VFSFileFactory {

    private static final String RAM_SCHEME = "ram://";

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private VFSFileFactory() {
    }

    /** Returns whether {@code path} is a virtual file path, i.e. starts with {@code ram://} (any case). */
    public static boolean checkIfVFile(String path) {
        return path != null && path.regionMatches(true, 0, RAM_SCHEME, 0, RAM_SCHEME.length());
    }

    /** Writes (or replaces) the in-memory file {@code path}, a ram:// path, with a copy of {@code data}. */
    public static void write(String path, byte[] data) {
        FILES.put(key(path), data.clone());
    }

    /** Opens the in-memory file {@code path}, a ram:// path, for reading. */
    public static InputStream getInputStream(String path) throws FileNotFoundException {
        byte[] data = FILES.get(key(path));
        if (data == null) {
            throw new FileNotFoundException(path + " (no such file)");
        }
        return new ByteArrayInputStream(data);
    }

    private static String key(String path) {
        return RAM_SCHEME + path.substring(RAM_SCHEME.length());
    }
}
