/*
 * Stand-in for the Yixia SDK's com.yixia.videoeditor.adapter.UtilityAdapter (not served): a plain renderer. FFmpegRun
 * takes "ffmpeg -i IN ... OUT" and writes OUT as a copy of IN; the filter parser is nothing here.
 */
package com.yixia.videoeditor.adapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UtilityAdapter {

    public static void initFilterParser() {
    }

    public static void freeFilterParser() {
    }

    /** Returns 0 when OUT was written, else 1. */
    public static int FFmpegRun(String settings, String command) {
        // The settings and all options are ignored here and only the first -i input is copied to
        // the last word, unlike the real adapter, which runs FFmpeg with them.
        String[] words = command.trim().split("\\s+");
        for (int i = 0; i < words.length - 1; i++) {
            if ("-i".equals(words[i])) {
                try {
                    Files.copy(new File(words[i + 1]).toPath(), new File(words[words.length - 1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return 0;
                } catch (IOException e) {
                    return 1;
                }
            }
        }
        return 1;
    }
}
