/*
 * Runs the recording and upload screens end to end against the stub storage server, and checks the
 * upload service on its own. The media shadows are fed with durations, sizes and frames for the
 * files the screens write, and each screen is built from the intent the previous one started.
 * Results are passed back by hand with receiveResult. Service starts are read from the
 * application's started-service queue, and uploads are checked through UploadTaskDao records
 * looked up by uid and path and through the server's stored bytes. logIn and uploader set the user
 * id that every DAO lookup here depends on.
 */
package com.ixvivel.ec.ui.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.InetAddresses;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.ec.ECApplication;
import com.ixvivel.ec.R;
import com.ixvivel.ec.model.data.UserInfo;
import com.ixvivel.ec.model.upload.UploadTask;
import com.ixvivel.ec.service.UpLoadVideoService;
import com.ixvivel.ec.support.upload.UploadTaskDao;
import com.ixvivel.ec.view.record.ThemeGroupLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static com.ixvivel.ec.Idle.waitFor;
import com.ixvivel.ec.BackendRule;

/** Record, preview with filters, cover/description/tag, submit, pause and resume in the manager, upload to the stub storage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordActivityTest.NumericAddresses.class)
public class RecordActivityTest {

    /** Robolectric's InetAddresses resolves names and so takes "localhost" for an address literal, as no device does. */
    @Implements(InetAddresses.class)
    public static class NumericAddresses {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+|.*:.*");
        }
    }

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The first credentials request fails on the network: it is sent again, and the upload then runs. */
    @Test
    public void uploadRunsAfterAFailedCredentialsRequest() throws Exception {
        ECApplication app = uploader();
        UploadTask task = uploadTask(app, "2001");
        // A server socket on port 0 takes a free port and is closed at once, so nothing listens
        // there and connections to it are refused.
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The service reads the server URL from this system property.
        System.setProperty("server.url", "http://127.0.0.1:" + closed);
        try {
            // the credentials request goes where nothing answers; its failure waits for the main looper
            Robolectric.buildService(UpLoadVideoService.class, new Intent("action_start").putExtra("UploadManagerBean", task)).create().startCommand(0, 1);
        } finally {
            // The property is restored in finally, so the retry, and every later test, talks to
            // the real stub server even if the start throws.
            System.setProperty("server.url", backend.server.url());
        }
        // A details URL is set only once the upload has finished, so this proves the retried
        // credentials request led to a finished upload.
        waitFor(() -> UploadTaskDao.getInstance(app).selectUploadTaskForPath("43", task.getFliePath()).getDetailsUrl() != null);
    }

    /** Two uploads end together, before either save answer: each answer's link goes on its own video. */
    @Test
    public void uploadsEndingTogetherKeepTheirOwnLinks() throws Exception {
        ECApplication app = uploader();
        UploadTask first = uploadTask(app, "2002");
        UploadTask second = uploadTask(app, "2003");
        // The first start runs with startId 1; the controller is kept so the second task can be
        // started on the same service instance.
        org.robolectric.android.controller.ServiceController<UpLoadVideoService> service = Robolectric.buildService(UpLoadVideoService.class,
                new Intent("action_start").putExtra("UploadManagerBean", first)).create().startCommand(0, 1);
        // One 15-second deadline covers both loops below.
        long end = System.currentTimeMillis() + 15000;
        // The main looper is idled by hand until the first upload reports status, so the second
        // task is started while the first is running.
        while (app.uploadStatusMessage == null) { // the credentials, then the first upload starts
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        service.withIntent(new Intent("action_start").putExtra("UploadManagerBean", second)).startCommand(0, 2);
        // No idling here: both uploads store their files while their completion handling stays
        // queued on the main looper.
        while (!backend.server.stored.containsKey("record_video_" + first.getFlieName()) || !backend.server.stored.containsKey("record_video_" + second.getFlieName())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(300); // both uploads' ends are posted to the main looper
        UploadTaskDao dao = UploadTaskDao.getInstance(app);
        waitFor(() -> dao.selectUploadTaskForPath("43", first.getFliePath()).getDetailsUrl() != null
                && dao.selectUploadTaskForPath("43", second.getFliePath()).getDetailsUrl() != null);
        // Each task's link must name its own file, so neither answer was applied to the other
        // video.
        assertEquals(backend.server.fileUrl("record_video_" + first.getFlieName()), dao.selectUploadTaskForPath("43", first.getFliePath()).getDetailsUrl());
        assertEquals(backend.server.fileUrl("record_video_" + second.getFlieName()), dao.selectUploadTaskForPath("43", second.getFliePath()).getDetailsUrl());
    }

    /** A user of their own (43), so these records stay out of the other tests' lists. */
    private static ECApplication uploader() {
        ECApplication app = logIn();
        // Only the session uid is changed; the Xn uid stays 42, as logIn set it.
        app.userInfo.setUid("43");
        return app;
    }

    /** A clip of its own, its upload record (uploading) and the server's record of the video under id. */
    @SuppressWarnings("unchecked")
    private static UploadTask uploadTask(ECApplication app, String id) throws Exception {
        File clip = File.createTempFile("clip" + id, ".mp4");
        // Contents differ by id, so the two uploads send different bytes.
        Files.write(clip.toPath(), ("clip " + id).getBytes());
        UploadTask task = new UploadTask();
        task.setUid("43");
        task.setId(id);
        task.setFliePath(clip.getPath());
        task.setFlieName(clip.getName());
        // Status 1 marks the record as uploading before the service sees it.
        task.setUploadStatus(1);
        UploadTaskDao.getInstance(app).insertUploadTask(task);
        ((java.util.Map<String, Object>) backend.server.state.get("record.videos")).put(id, new com.alibaba.fastjson.JSONObject());
        return task;
    }

    @Test
    public void recordedVideoIsSubmittedAndUploaded() throws Exception {
        ECApplication app = logIn();
        // Clearing the queue makes the next started service the one this flow starts.
        shadowOf(app).clearStartedServices();
        recordAndUpload(app);
        recordAndUpload(app); // the same length again
    }

    private static void recordAndUpload(ECApplication app) throws Exception {
        // two parts of 4 s, then next
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup().get();
        View recordButton = record.findViewById(R.id.cb_record);
        for (int part = 0; part < 2; part++) {
            recordButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            recordButton.performClick();
        }
        record.findViewById(R.id.iv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toPreview = shadowOf(record).getNextStartedActivityForResult().intent;
        String recorded = toPreview.getStringExtra("output");
        // The 8000 ms duration matches the two 4-second parts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(recorded)), new ShadowMediaPlayer.MediaInfo(8000, 0));

        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, toPreview).setup().get();
        ThemeGroupLayout filters = preview.findViewById(R.id.filters);
        filters.getChildAt(2).performClick();
        filters.getChildAt(1).performClick();
        // Choosing filter 2 and then filter 1 leaves only filter 1 marked as selected.
        assertEquals(View.VISIBLE, filters.getChildAt(1).findViewById(R.id.selected).getVisibility());
        assertEquals(View.GONE, filters.getChildAt(2).findViewById(R.id.selected).getVisibility());
        Thread.sleep(300); // the MD5 thread
        preview.findViewById(R.id.btn_next).performClick();
        // The next screen is started only after background work, so the test waits for it.
        waitFor(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        Intent toCover = shadowOf(preview).getNextStartedActivityForResult().intent;

        String video = toCover.getStringExtra("output"); // the filtered copy
        // The shadows describe the filtered copy: 8000 ms, 640 x 480, and a frame at time 0 for
        // the cover.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        SelectFrontCoverActivity cover = Robolectric.buildActivity(SelectFrontCoverActivity.class, toCover).setup().get();
        ((EditText) cover.findViewById(R.id.act_select_front_cover_et_description)).setText("第一条录制的视频");
        cover.findViewById(R.id.act_select_front_cover_tv_tag).performClick();
        Intent toTag = shadowOf(cover).getNextStartedActivityForResult().intent;
        VideoTagActivity tags = Robolectric.buildActivity(VideoTagActivity.class, toTag).setup().get();
        GridView grid = tags.findViewById(R.id.act_video_tag_gv);
        grid.performItemClick(null, 1, 1);
        // The tag screen's result is returned to the cover screen by hand; position 1 is the tag
        // shown in the assertion that follows.
        shadowOf(cover).receiveResult(toTag, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("美食", ((TextView) cover.findViewById(R.id.act_select_front_cover_tv_tag)).getText().toString());
        cover.findViewById(R.id.act_select_front_cover_btn_do_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok) != null);
        // Under the default mobile network, submit asks first and only goes ahead on OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick(); // mobile data
        assertTrue(cover.isFinishing());
        // The service start from submit is kept and is only run after the manager checks below.
        Intent start = shadowOf(app).getNextStartedService();

        // the manager: pause, then resume (asks about mobile data again)
        MVUploadManageActivity manager = Robolectric.buildActivity(MVUploadManageActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.act_mv_uploading_listview);
        // The first row's start/pause button pauses the running upload, which sends action_pause
        // to the service.
        list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_mv_upload_tv_start).performClick();
        assertEquals("action_pause", shadowOf(app).getNextStartedService().getAction());
        // The row is rebuilt from the adapter so it shows the updated state.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已暂停 (0%)", ((TextView) row.findViewById(R.id.adapter_mv_upload_tv_state)).getText().toString());
        row.findViewById(R.id.adapter_mv_upload_tv_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertEquals("action_start", shadowOf(app).getNextStartedService().getAction());

        // The saved start intent runs the upload; the manager's pause and resume only went to the
        // start queue.
        Robolectric.buildService(UpLoadVideoService.class, start).create().startCommand(0, 1);
        UploadTaskDao dao = UploadTaskDao.getInstance(app);
        waitFor(() -> dao.selectUploadTaskForPath("42", video).getDetailsUrl() != null);
        UploadTask task = dao.selectUploadTaskForPath("42", video);
        // Status 4 is what the finished upload leaves in the record.
        assertEquals(4, task.getUploadStatus());
        // The server holds exactly the bytes of the filtered copy, under the task's file name.
        assertArrayEquals(Files.readAllBytes(new File(video).toPath()), backend.server.stored.get("record_video_" + task.getFlieName()));
        assertEquals(backend.server.fileUrl("record_video_" + task.getFlieName()), task.getDetailsUrl());
        // A fresh row reflects the finished record at 100 percent.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("上传完成 (100%)", ((TextView) row.findViewById(R.id.adapter_mv_upload_tv_state)).getText().toString());
    }

    @Test
    public void shortDescriptionIsNotSubmitted() throws Exception {
        logIn();
        String video = File.createTempFile("clip", ".mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        SelectFrontCoverActivity cover = Robolectric.buildActivity(SelectFrontCoverActivity.class, new Intent().putExtra("output", video)).setup().get();
        ((EditText) cover.findViewById(R.id.act_select_front_cover_et_description)).setText("太短了");
        // A three-character description is refused with a toast, and the screen stays open.
        cover.findViewById(R.id.act_select_front_cover_btn_do_submit).performClick();
        assertEquals("请完善视频简介内容", ShadowToast.getTextOfLatestToast());
        assertFalse(cover.isFinishing());
    }

    private static ECApplication logIn() {
        ECApplication app = (ECApplication) RuntimeEnvironment.getApplication();
        // Both the session uid and the Xn uid are set to 42, the uid the DAO lookups in
        // recordAndUpload use.
        app.userInfo = new UserInfo();
        app.userInfo.setUid("42");
        app.userInfo.setXn(new UserInfo.Xn());
        app.userInfo.getXn().setUid("42");
        return app;
    }

    @Test
    public void galleryVideoWithoutAPathIsRefused() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup().get();
        record.findViewById(R.id.iv_record_gallery).performClick();
        Intent gallery = shadowOf(record).getNextStartedActivityForResult().intent;
        // Both Uris lead to no file path: the first has no provider at all and the second has no
        // row behind it.
        Uri unknown = Uri.parse("content://com.example.gallery/video/7"); // no provider: no cursor
        Uri removed = Uri.parse("content://media/external/video/media/7"); // no row
        for (Uri uri : new Uri[] {unknown, removed}) {
            // The same request is answered twice, once per Uri, and each answer must bring the
            // toast.
            shadowOf(record).receiveResult(gallery, RecordActivity.RESULT_OK, new Intent().setData(uri));
            assertEquals("选择的视频文件不存在，请重新选择", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void tapOnTheLowerPreviewFocuses() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup camera = record.findViewById(R.id.rl_camera_layout);
        // The preview is the camera layout's last child.
        View preview = camera.getChildAt(camera.getChildCount() - 1); // 1080 x 1440
        android.view.MotionEvent.PointerCoords at = new android.view.MotionEvent.PointerCoords();
        at.x = 540;
        // y = 1300 lies in the lower part of the 1440-pixel-high preview, inside its bounds.
        at.y = 1300;
        at.touchMajor = 100;
        at.touchMinor = 100;
        // One pointer is pressed at the coordinates above, with precision 1 on both axes and no
        // meta state or flags.
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1,
                new android.view.MotionEvent.PointerProperties[] {new android.view.MotionEvent.PointerProperties()},
                new android.view.MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
        // The camera code logs under the tag "TAG", and the focus result is read from that log.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.contains("auto focus is true")));
    }

    @Test
    public void uploadOfAPathAsksFirstOnMobileData() {
        ECApplication app = logIn();
        UploadTask task = new UploadTask();
        task.setUid("42");
        task.setFliePath("/sdcard/clip.mp4");
        UploadTaskDao.getInstance(app).insertUploadTask(task);
        shadowOf(app).clearStartedServices();
        // Robolectric's network is mobile data
        Robolectric.buildActivity(MVUploadManageActivity.class, new Intent().putExtra("fliePath", "/sdcard/clip.mp4")).setup();
        // No service starts before the dialog is answered.
        assertEquals(null, shadowOf(app).getNextStartedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertEquals("action_start", shadowOf(app).getNextStartedService().getAction());
    }

}
