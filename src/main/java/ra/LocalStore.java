package ra;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Downloaded subtitle files, one per search key, in the app's cache folder "subtitles". */
public final class LocalStore {
    private final File dir;

    public LocalStore(Context context) {
        this.dir = new File(context.getApplicationContext().getCacheDir(), "subtitles");
    }

    /** The stored file of key, or null when there is none. */
    public File get(String key) {
        File file = fileFor(key);
        return file.isFile() && file.length() > 0 ? file : null;
    }

    public File put(String key, byte[] content) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = fileFor(key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private File fileFor(String key) {
        return new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_") + ".srt");
    }
}
