/*
 * Feeds JSON bodies to ResponseHelper.success with request id 3 and a Recorder callback, then
 * compares the recorded calls as one list string. Comparing the whole string checks both which
 * callbacks ran and their order for each reply code.
 */
package com.ixvivel.ec.net.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseHelperTest {

    /** Records the calls ResponseHelper makes. */
    static class Recorder implements ViewCallback {
        /**
         * Calls are appended as strings in the order they happen; only the callbacks the
         * assertions look at record anything, and all others are no-ops.
         */
        final List<String> calls = new ArrayList<>();

        public void showToast(String message) { calls.add("toast " + message); }
        public void showToast(int msgId) {}
        public void showToastIcon(String message) {}
        public void doClickAction(int buttonId) {}
        public <T extends View> T find(int id) { return null; }
        public <T extends View> T find(View v, int id) { return null; }
        public void click(int id) {}
        public void click(View v) {}
        public void click(View v, int id) {}
        public void showLoading() {}
        public void dismissLoading() {}
        public void showStateContentView() { calls.add("content"); }
        public void showStateHint(String message) { calls.add("hint " + message); }
        public void showStateEmpty() {}
        public void showStateError() {}
        public void showStateLoading() {}
        public void handleJson(String json, int rid, boolean f) { calls.add("json " + rid + " " + json); }
        public void handleResult400(String message, int rid) { calls.add("400 " + rid + " " + message); }
        public void handleBaseJsonException(int rid) { calls.add("bad " + rid); }
    }

    /**
     * Each body gets a fresh Recorder, so one assertion's calls never mix with another's; the
     * request id is always 3.
     */
    private static List<String> dispatch(String body) {
        Recorder recorder = new Recorder();
        ResponseHelper.success(body, 3, recorder, false);
        return recorder.calls;
    }

    @Test
    public void success_dispatchesByCode() {
        // Code 200 first shows the content state, then passes the data field's JSON to handleJson.
        // 400 goes to handleResult400 with msg, 5000 shows msg as a state hint, and 403 shows it
        // as a toast. A body that does not parse calls only handleBaseJsonException.
        assertEquals("[content, json 3 {\"id\":1}]", dispatch("{\"code\":200,\"msg\":\"ok\",\"data\":{\"id\":1}}").toString());
        assertEquals("[400 3 need login]", dispatch("{\"code\":400,\"msg\":\"need login\",\"data\":\"\"}").toString());
        assertEquals("[hint busy]", dispatch("{\"code\":5000,\"msg\":\"busy\",\"data\":\"\"}").toString());
        assertEquals("[toast denied]", dispatch("{\"code\":403,\"msg\":\"denied\",\"data\":\"\"}").toString());
        assertEquals("[bad 3]", dispatch("{not json").toString());
        // For a body that does not parse, success also returns null.
        assertNull(ResponseHelper.success("{not json", 3, new Recorder(), false));
    }
}
