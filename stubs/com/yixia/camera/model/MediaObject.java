/* Stand-in for the Yixia VCamera recorder's com.yixia.camera.model.MediaObject (not served): the recorded parts and the output path. */
package com.yixia.camera.model;

import android.os.SystemClock;

import java.io.File;
import java.util.LinkedList;

public class MediaObject {

    public static class MediaPart {
        public boolean remove;
        long startTime;
        int duration = -1;

        public int getDuration() {
            return duration < 0 ? (int) (SystemClock.uptimeMillis() - startTime) : duration;
        }
    }

    private final String key;
    private final String outputDirectory;
    private final LinkedList<MediaPart> parts = new LinkedList<>();

    public MediaObject(String key, String outputDirectory) {
        this.key = key;
        this.outputDirectory = outputDirectory;
    }

    public MediaPart buildMediaPart() {
        MediaPart part = new MediaPart();
        part.startTime = SystemClock.uptimeMillis();
        parts.add(part);
        return part;
    }

    public void stopCurrentPart() {
        MediaPart part = getCurrentPart();
        if (part != null && part.duration < 0) {
            part.duration = (int) (SystemClock.uptimeMillis() - part.startTime);
        }
    }

    /** The time of the parts that are not marked removed, in ms. */
    public int getDuration() {
        int duration = 0;
        for (MediaPart part : parts) {
            if (!part.remove) {
                duration += part.getDuration();
            }
        }
        return duration;
    }

    public MediaPart getCurrentPart() {
        return parts.isEmpty() ? null : parts.getLast();
    }

    public LinkedList<MediaPart> getMedaParts() {
        return parts;
    }

    public String getOutputTempVideoPath() {
        return outputDirectory + File.separator + key + ".mp4";
    }
}
