/* Stand-in for the Yixia VCamera recorder's com.yixia.camera.MediaRecorderNative (not served): the plain camera of MediaRecorderBase. */
package com.yixia.camera;

public class MediaRecorderNative extends MediaRecorderBase {
}
