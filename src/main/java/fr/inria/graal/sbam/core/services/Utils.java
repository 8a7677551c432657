/*
 * Groups stateless static helpers: prefix tests on string keys, folder creation, copying a
 * class-path resource to disk, and printing a map of lists to standard output. None keeps state,
 * so they can be called in any order and from any thread.
 */
package fr.inria.graal.sbam.core.services;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the DLPT (key prefixes), the loggers (folders), Install (resource copy)
 * and the G5K configuration (map dump).
 */
public class Utils {

    /**
     * Longest common start of both keys, e.g. "abcd" and "abxy" give "ab".
     */
    public static String computeGreatestCommonPrefix(String s1, String s2) {
        // i stops at the first differing index or at the end of the shorter key, so the result is
        // never longer than either key. A null key throws NullPointerException at length().
        int i = 0;
        while (i < s1.length() && i < s2.length() && s1.charAt(i) == s2.charAt(i)) {
            i++;
        }
        return s1.substring(0, i);
    }

    /**
     * True when prefix starts s; every key is a prefix of itself and "" of every key.
     */
    public static boolean isPrefixOf(String prefix, String s) {
        return s.startsWith(prefix);
    }

    /**
     * Creates the folder and its missing parents; an existing folder is left as it is.
     */
    public static void mkdir(String path) {
        new File(path).mkdirs();
    }

    /**
     * Copies the class-path resource found relative to c into the file dest.
     */
    public static void cp(String resource, String dest, Class<?> c) throws IOException {
        // getResourceAsStream resolves a name without a leading slash against c's package, and a
        // name with one from the class-path root.
        InputStream in = c.getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException("resource " + resource + " not found beside " + c.getName());
        }
        try {
            // REPLACE_EXISTING overwrites an existing dest. The finally block closes the stream
            // whether the copy succeeds or throws.
            Files.copy(in, Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    /**
     * Prints one line per key with its list of values.
     */
    public static void dumpMap(Map<String, List<String>> map) {
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            // Each list prints through its toString, e.g. key "a" with values x and y gives the
            // line "a: [x, y]". Lines follow the map's own iteration order.
            System.out.println(e.getKey() + ": " + e.getValue());
        }
    }
}
