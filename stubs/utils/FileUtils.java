package utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** Files of the SDK, kept in the process's temporary folder (the app cache on Android). */
public final class FileUtils {
    private FileUtils() {
    }

    /** Writes the bytes under the name and returns the path, or "" when writing fails. */
    public static String saveBytes(byte[] data, String name) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "bytedcert");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /** The file's bytes; empty when it cannot be read. */
    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
