/* Stand-in for the Yixia VCamera recorder's com.yixia.camera.MediaRecorderSystem (not served): only tested with instanceof. */
package com.yixia.camera;

public class MediaRecorderSystem extends MediaRecorderBase {
}
