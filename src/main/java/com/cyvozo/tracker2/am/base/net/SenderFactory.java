/*
 * Builds an UploadCallback that first stores each TrackEvent in a local database and then sends
 * every stored event as one JSON array through Uploader. Rows are deleted only after a successful
 * response. Each success starts another upload, so events stored while a request was in flight are
 * sent next. A failure, or a response that is not successful, leaves the rows in place; they go
 * out again on the next onEvent call.
 */
package com.cyvozo.tracker2.am.base.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvozo.tracker2.am.base.database.TraceDao;
import com.cyvozo.tracker2.am.base.database.TrackerDaoMaster;
import com.cyvozo.tracker2.am.base.util.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 事件发送：先存入数据库，再把库中所有事件一次上报，上报成功后删除
 */
public class SenderFactory {

    public static UploadCallback create(Context context) {
        // Each create call opens its own helper and session on the same database file, so
        // callbacks from separate create calls do not share the uploading flag.
        TrackerDaoMaster.DevOpenHelper helper = new TrackerDaoMaster.DevOpenHelper(context, "zmtracker.db");
        final TraceDao traceDao = new TrackerDaoMaster(helper.getWritableDb()).newSession().getTraceDao();
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return new UploadCallback() {
            /* 一次只有一个上报在进行，其间的事件留到下一次 */
            private boolean uploading;

            @Override
            public void onEvent(TrackEvent event) {
                traceDao.insert(event);
                upload();
            }

            private void upload() {
                if (uploading) {
                    return;
                }
                // loadAll takes a snapshot of the rows present now, and this same list is what
                // gets deleted later. Rows inserted during the request therefore survive and are
                // sent in the next round.
                final List<TrackEvent> events = traceDao.loadAll();
                if (events.isEmpty()) {
                    return;
                }
                uploading = true;
                Uploader.upload(gson.toJson(events)).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        uploading = false;
                        Logger.log("upload " + events.size() + " events: " + response.code());
                        if (response.isSuccessful()) {
                            traceDao.deleteInTx(events);
                            upload();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        uploading = false;
                        Logger.log("upload onFailure " + t.getMessage());
                    }
                });
            }
        };
    }
}
