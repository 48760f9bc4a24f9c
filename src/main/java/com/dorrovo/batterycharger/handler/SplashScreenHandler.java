package com.dorrovo.batterycharger.handler;

import android.os.Handler;
import android.os.Message;

/**
 * Posts one delayed message and calls the callback once it fires. removeSplash cancels the pending
 * callback.
 */
public class SplashScreenHandler extends Handler{

    public interface ISplashHandler{
        void handleSplashMessage();
    }

   private static final int IS_SPLASH_SCREEN = 1;
   private static final long SPLASH_DELAY = 2000;
   private ISplashHandler mISplashHandler;
   private Message mMessage;

   /**
    * A single Message is the template; each send queues a copy of it, since a sent Message belongs
    * to the queue and is recycled once delivered or removed.
    */
   public SplashScreenHandler(ISplashHandler mISplashHandler){

       this.mISplashHandler = mISplashHandler;
       mMessage = Message.obtain();
       mMessage.what = IS_SPLASH_SCREEN;
   }

   /**
    * The delay is in milliseconds. The no-argument version waits 2000 ms.
    */
   public void startSplash(long tempDelay){

       sendMessageDelayed(Message.obtain(mMessage), tempDelay);
   }

    public void startSplash(){

        sendMessageDelayed(Message.obtain(mMessage), SPLASH_DELAY);
    }

    @Override
    public void handleMessage(Message msg) {

        if(msg.what == IS_SPLASH_SCREEN){

            mISplashHandler.handleSplashMessage();
        }
    }

    public void removeSplash(){

        removeMessages(IS_SPLASH_SCREEN);
    }

}
