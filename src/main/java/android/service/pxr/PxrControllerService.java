/*
 * Turns incoming binder calls into work on a handler. Each of the three IPxrController calls posts
 * a message with code 1, 2 or 3 and the display type in arg1. handleMessage then dispatches it to
 * the matching abstract method, which a subclass implements. onBind hands out the same mBinder for
 * every bind.
 */
package android.service.pxr;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public abstract class PxrControllerService extends Service {

    protected final Object mLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Each call only enqueues a message and returns at once, so the subclass work runs later on
     * the handler's thread, not on the binder thread.
     */
    private final IPxrController.Stub mBinder =  new IPxrController.Stub() {
        @Override
        public void takePxrScreenShotAndNotify(int displayType) {
            mHandler.sendMessage(mHandler.obtainMessage(1, displayType,0));
        }

        @Override
        public void takePxrScreenRecordAndNotify(int displayType) {
            mHandler.sendMessage(mHandler.obtainMessage(2, displayType,0));
        }

        @Override
        public void takePxrScreenCastAndNotify(int displayType) {
            mHandler.sendMessage(mHandler.obtainMessage(3, displayType,0));
        }
    };

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * service; a message with any other what value is ignored.
     */
    private final Handler mHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    takeScreenShotAndNotifyInternal(msg.arg1);
                    break;
                case 2:
                    takeScreenRecordAndNotifyInternal(msg.arg1);
                    break;
                case 3:
                    takeScreenCastAndNotifyInternal(msg.arg1);
                    break;
            }
        }
    };

    public abstract void takeScreenShotAndNotifyInternal(int displayType);
    public abstract void takeScreenRecordAndNotifyInternal(int displayType);
    public abstract void takeScreenCastAndNotifyInternal(int displayType);
}
