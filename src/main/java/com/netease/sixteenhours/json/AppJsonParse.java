/*
 * Runs on its own thread: it finds a JsonParse method by name that takes one String, calls it on a
 * new JsonParse with the stored string, and sends the result to the handler. Call setWhat before
 * start so the message carries the chosen what. Any failure is logged and shown as a toast on the
 * main thread instead.
 */
package com.netease.sixteenhours.json;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.netease.sixteenhours.application.SixteenHoursApplication;

import java.lang.reflect.Method;

/**
 * Json字符串解析实体对象,反射解析字符串 com.netease.sixteenhours.json.AppJsonParse.java
 */
public class AppJsonParse extends Thread {

    private Handler handler;// 处理程序中的handler
    private String con;// 需要解析的字符串
    private String methodName;// 解析方法的名字 delegate的methodName
    private int sendWhat = 101;// 发送消息的handler.what

    /**
     * Passed back as arg1, so the receiver can tell which page a result belongs to; 1 unless the
     * four-argument constructor is used.
     */
    private int page = 1;

    public AppJsonParse(String methodName, String con, Handler handler) {
        this.methodName = methodName;
        this.con = con;
        this.handler = handler;

    }

    public AppJsonParse(String methodName, String con, Handler handler, int page) {
        this.methodName = methodName;
        this.con = con;
        this.handler = handler;
        this.page = page;

    }

    @Override
    public void run() {
        try {
            Class<JsonParse> cls = JsonParse.class;

            // Only a declared method with exactly one String parameter matches; otherwise this
            // throws and the catch block runs.
            Method method = cls.getDeclaredMethod(methodName, String.class);

            Object res = method.invoke(cls.newInstance(), con);

            Message message = new Message();

            message.what = sendWhat;

            message.obj = res;

            // 页码
            message.arg1 = page;

            // Runs only after a successful parse, so on failure the handler receives no message.
            handler.sendMessage(message);
        } catch (Exception e) {
            Log.i("json", "解析JSON出错!方法名:" + methodName + "出错信息:" + e);
            // 如果出错提醒用户
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SixteenHoursApplication.getInstance().getContext(),
                            "出错啦!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 设置发送消息的what
     * 
     * @param arg
     *            设置
     */
    public void setWhat(int arg) {
        // Affects only messages sent after this call.
        sendWhat = arg;
    }
}
