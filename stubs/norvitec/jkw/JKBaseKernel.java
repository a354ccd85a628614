/*
 * Stand-in for the native word filter norvitec.jkw.JKBaseKernel (a stand-in, not the maker's
 * JNI library). The word file (IllegalCheck downloads Word_410.ucw from the stand-in platform
 * server) is plain UTF-8 text, one word per line; blank lines and lines starting with '#' are
 * skipped. Verdicts: 1 = legal, 0 = reject.
 *   isLegalWithinMem: the text contains (case-insensitively) a word loaded by loadInternetFile.
 *   isLegalWithinFile: the same against the file as it is now (re-read when it changed), with
 *   spaces and punctuation removed from the text first, so "a b c" also matches "abc".
 * Before a file is loaded every text is legal.
 */
package norvitec.jkw;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JKBaseKernel {

    private List<String> memWords = new ArrayList<>();
    private String path;
    private List<String> fileWords = new ArrayList<>();
    private long fileStamp = -1;

    public JKBaseKernel() {
    }

    /** Forgets the loaded words. */
    public synchronized void createInstance() {
        memWords = new ArrayList<>();
        fileWords = new ArrayList<>();
        path = null;
        fileStamp = -1;
    }

    /** Loads the word file; 0 on success, -1 when it cannot be read. */
    public synchronized int loadInternetFile(String filePath) {
        try {
            List<String> words = read(new File(filePath));
            memWords = words;
            fileWords = words;
            path = filePath;
            fileStamp = stamp(new File(filePath));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized int isLegalWithinMem(String text) {
        return contains(text == null ? "" : text.toLowerCase(Locale.ROOT), memWords) ? 0 : 1;
    }

    public synchronized int isLegalWithinFile(String text) {
        if (path != null) {
            File f = new File(path);
            long s = stamp(f);
            if (s != fileStamp) {
                try {
                    fileWords = read(f);
                } catch (IOException e) {
                    fileWords = new ArrayList<>();
                }
                fileStamp = s;
            }
        }
        String squeezed = text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[\\s\\p{Punct}\\p{IsPunctuation}]", "");
        return contains(squeezed, fileWords) ? 0 : 1;
    }

    private static boolean contains(String text, List<String> words) {
        for (String w : words) {
            if (text.contains(w)) {
                return true;
            }
        }
        return false;
    }

    private static long stamp(File f) {
        return f.exists() ? f.lastModified() * 31 + f.length() : -1;
    }

    private static List<String> read(File f) throws IOException {
        List<String> words = new ArrayList<>();
        for (String line : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
            String w = line.trim();
            if (w.startsWith("\uFEFF")) {
                w = w.substring(1).trim();
            }
            if (!w.isEmpty() && !w.startsWith("#")) {
                words.add(w.toLowerCase(Locale.ROOT));
            }
        }
        return words;
    }
}
