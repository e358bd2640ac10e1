package com.renratia.sms2grouppro.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound service driven through a Messenger. what=0 starts periodic sends to the client's replyTo,
 * and what=1 stops the timer.
 */
public class MyService extends Service {

    Timer timer =new Timer();
    MyTask myTask;

    Messenger msngr = new Messenger(new IncomingHandler());

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return msngr.getBinder();   //just return the binder and assign it the messengers we created
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private class MyTask extends TimerTask{

        ArrayList<String> arr = new ArrayList<>();
        int randomNum = 0;
        Messenger m;

        public MyTask(Messenger m){
            arr.add("11");
            arr.add("11,22");
            arr.add("11,22,33");
            arr.add("11,22,33,44");
            arr.add("11,22,33,44,55");
            arr.add("11,22,33,44,55,66");
            arr.add("11,22,33,44,55,66,77");
            arr.add("11,22,33,44,55,66,77,88");
            arr.add("11,22,33,44,55,66,77,88,99");
            this.m=m;

        }

        @Override
        public void run() {
            try {

                // Index range is 0 to 7.
                randomNum = (int)(Math.random()*8);

                // The message carries what 0, arg1 1, arg2 the index, and the chosen string as
                // obj.
                m.send(Message.obtain(null, 0, 1, randomNum, arr.get(randomNum)));
            } catch (RemoteException e) {
                e.printStackTrace();
                // The client is gone, so this task sends no more.
                cancel();
            }
        }
    }

    private class IncomingHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            try {
                switch(msg.what){
                    case 0:
                        // Reply first, so the client sees "Connected" before any timer message.
                        msg.replyTo.send(Message.obtain(null, 0, 0,0, "Connected"));//reply back so the client knows that we are connected
                        myTask = new MyTask(msg.replyTo);
                        // The first tick comes 4 s later, on the timer's thread, and then one
                        // every 5 s.
                        timer.scheduleAtFixedRate(myTask, 4000, 5000);
                        return;
                    case 1:
                        // A cancelled Timer cannot be scheduled again, so a later what=0 gets a
                        // new one.
                        timer.cancel();
                        timer = new Timer();
                        break;
                }
                super.handleMessage(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }
}
