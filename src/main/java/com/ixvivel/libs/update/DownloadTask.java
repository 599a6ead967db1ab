/*
 * Wraps one DownloadEngine and turns its callbacks into a state code and a percent-complete value
 * that callers poll. The start, continue, pause and stop calls go to the engine. The engine's
 * listener callbacks then write the state and schedule and notify the optional error and finish
 * listeners. State starts at 0, which matches none of the STATE_ constants, until startTask or a
 * callback sets it.
 */
package com.ixvivel.libs.update;

public class DownloadTask {

    public final static int STATE_START = 1;
    public final static int STATE_PAUSE = 2;
    public final static int STATE_STOP = 3;
    public final static int STATE_FINISHED = 4;
    public final static int STATE_ERROR = 6;
    private DownErrorListener downErrorListener;
    private DownFinishedListener downFinishedListener;
    private DownloadEngine downloader;
    private int taskId;
    private double schedule = 0;
    private int state = 0; // 任务当前状态

    public DownloadTask(int taskId, String downloadUrl, String name, String savePath, String saveName) {
        this.taskId = taskId;
        // The engine is built here but does nothing until startTask; its listener is the only
        // place, apart from the public methods, that changes state and schedule.
        downloader = new DownloadEngine(new DownloadEngineListener() {

            @Override
            public void onStop() {
                state = STATE_STOP;
            }

            @Override
            public void onPuase() {
                state = STATE_PAUSE;
            }

            @Override
            public void onError() {
                state = STATE_ERROR;
                if (downErrorListener != null) {
                    downErrorListener.onDownError();
                }
            }

            @Override
            public void onDownload(int downloadCount, int fileSize) {
                // Percent complete as a double; 512 bytes of 2048 gives 25.0.
                schedule = ((double) downloadCount / (double) fileSize) * 100;
            }

            @Override
            public void downloadFinish() {
                state = STATE_FINISHED;
                if (downFinishedListener != null) {
                    downFinishedListener.onDownFinished();
                }
            }
        }, downloadUrl, savePath, name, saveName);
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares taskId only and ignores the URL, the state and the progress.
        DownloadTask task = (DownloadTask) o;
        return taskId == task.taskId;
    }

    /**
     * 获取完成进度
     */
    public double getSchedule() {
        return schedule;
    }

    /**
     * 获取该任务目前的状态
     */
    public int getState() {
        return state;
    }

    /**
     * Only a running task is paused through the engine, and its state then becomes STATE_PAUSE via
     * the onPuase callback. In any other state, including 0, finished or error, the state is
     * simply overwritten with STATE_PAUSE.
     */
    public void pauseTask() {
        if (state == STATE_START)
            downloader.pause();
        else
            state = STATE_PAUSE;
    }

    public void registerDownErrorListener(DownErrorListener downErrorListener) {
        this.downErrorListener = downErrorListener;
    }

    /**
     * 注册完成监听事件
     *
     * @param downFinishedListener
     */
    public void registerDownFinishedListener(DownFinishedListener downFinishedListener) {
        this.downFinishedListener = downFinishedListener;
    }

    /**
     * 移除该任务
     */
    public void removeTask() {
        // Asks the engine to stop; state becomes STATE_STOP only when the engine calls onStop.
        downloader.stop();
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 调用启动任务
     */
    public void startTask() {
        // State is set before the engine starts, so a poller sees STATE_START right away.
        state = STATE_START;
        downloader.start();
    }

    public void toBeContinue() {
        state = STATE_START;
        // Marks the task running again and asks the engine to resume rather than restart.
        downloader.toBeContinue();
    }
}
