/*
 * Pairs a button label with a callback that can cross processes. An action built locally wraps its
 * Runnable in an IPxrAction.Stub. When parceled, the text and that stub's binder are written, and
 * the receiving side rebuilds the callback as an IPxrAction proxy. Calling action() there
 * therefore runs the Runnable in the process that created the action.
 */
package android.service.pxr.dialog;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PxrAction implements Parcelable {
    private static final String TAG = "PxrAction";

    private String mText;
    private IPxrAction mPxrAction;

    public PxrAction(String text, Runnable runnable) {
        mText = text;
        mPxrAction = new IPxrAction.Stub() {
            @Override
            public void action() {
                Log.d(TAG, "action:" + text);
                runnable.run();
            }
        };
    }

    public PxrAction(Parcel source) {
        readFromParcel(source);
    }

    public String getText() {
        return mText;
    }

    public IPxrAction getAction() {
        return mPxrAction;
    }

    void readFromParcel(Parcel source) {
        mText = source.readString();
        // Read order mirrors writeToParcel: text first, then the binder.
        mPxrAction = IPxrAction.Stub.asInterface(source.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeStrongBinder(mPxrAction.asBinder());
    }

    public static final Parcelable.Creator<PxrAction> CREATOR
            = new Parcelable.Creator<PxrAction>() {
        public PxrAction createFromParcel(Parcel in) {
            return new PxrAction(in);
        }

        public PxrAction[] newArray(int size) {
            return new PxrAction[size];
        }
    };
}
