/*
 * Holds translated strings read from a classpath language file. The map starts empty and only
 * setLang fills it, so getString returns null until setLang has run.
 */
package net.zalrovik.automessage.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class Language {

    private static final HashMap<String, String> strings = new HashMap<>();
    private static String lang = "en";

    private static void loadFile() {
        // For example, lang "de" resolves to assets/lang/de.lang. A missing resource gives null,
        // which makes the reader constructor throw into the catch below.
        final InputStream is = Language.class.getClassLoader().getResourceAsStream("assets/lang/"+lang+".lang");
        try {
            try (final InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                try (final BufferedReader br = new BufferedReader(isr)) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        String[] values = line.split("=");
                        // The value gets a trailing space appended. The map is never cleared, so a
                        // key missing from a newly set language keeps its earlier value.
                        strings.put(values[0], values[1]+" ");
                    }
                }
            }
        }catch (Exception ex) {
            //ignore if lang not exist
        }

    }

    public static String getString(String key) {
        // Gives null for any key not loaded.
        return strings.get(key);
    }

    public static void setLang(String lang) {
        Language.lang = lang;
        loadFile();
    }

    public static String getLang() {
        return lang;
    }

}
