package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class StorageManager {
    public interface Listener {
        void onWriteException(WriteInfo info);

        void onWriteSuccess(WriteInfo info);
    }

    private static final StorageManager INSTANCE = new StorageManager();
    private volatile Listener writeListener;

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public void setWriteListener(Listener listener) {
        writeListener = listener;
    }

    /** Writes bytes to the file and tells the write listener how it went. */
    public boolean write(java.io.File file, byte[] data) {
        WriteInfo info = new WriteInfo();
        info.path = file.getPath();
        info.size = data.length;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(data);
        } catch (java.io.IOException e) {
            if (writeListener != null) {
                writeListener.onWriteException(info);
            }
            return false;
        }
        if (writeListener != null) {
            writeListener.onWriteSuccess(info);
        }
        return true;
    }
}
