/*
 * Handles homework requests through one shared instance, each on the background executor. Only
 * getWorkList returns data, and its tagged response goes through sendData. Saving results and
 * marking a work complete post nothing. Sending the reward message posts a SendMsgEvent once the
 * service call returns.
 */
package com.cyvozo.braintrain.api.presenter;

import com.cyvozo.braintrain.api.event.SendMsgEvent;
import com.cyvozo.braintrain.api.model.RespBean.HomeworkRespBean;
import com.cyvozo.braintrain.api.service.HomeworkService;
import com.cyvozo.braintrain.bean.HomeworkStateItem;

public class HomeworkPresenter extends BasePresenter {

    private static HomeworkPresenter instance = null;
    public static synchronized HomeworkPresenter getInstance(){
        if(instance == null){
            instance = new HomeworkPresenter();
        }
        return instance;
    }

    private HomeworkPresenter() {

    }

    /**
     * 根据课程ID获取此课程的作业列表详细信息
     * @param tag
     * @param courseId
     */
    public void getWorkList(final String tag, final String courseId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The list is fetched for one course id and tagged so that subscribers can match
                // it.
                HomeworkRespBean data = HomeworkService.getInstance().getWorkList(courseId);
                data.setTag(tag);
                sendData(data);
            }
        });
    }

    /**
     * 批量存储作业的状态
     * @param item
     */
    public void saveWorkResult(final HomeworkStateItem item) {
        // Nothing is posted back.
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                HomeworkService.getInstance().saveWorkResult(item);
            }
        });
    }

    /**
     * 将完成的作业提交给后台，参数是作业ID
     * @param workId
     */
    public void onIsCompleteWork(final String workId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Nothing reports whether the completion was accepted.
                HomeworkService.getInstance().onIsCompleteWork(workId);
            }
        });
    }

    /**
     * 发送作业获取的大奖
     */
    public void onSendWorkMessage(final String courseId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                HomeworkService.getInstance().onSendWorkMessage(courseId);

                // Posted after the service call returns, whatever its outcome, so the event
                // signals only that the attempt finished, not that it succeeded.
                postEvent(new SendMsgEvent());
            }
        });
    }

}
