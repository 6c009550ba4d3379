// Stand-in for the headset's native hardware service "pictrlsvr" (token android.os.IPiCtrlSvr),
// which these machines lack. It answers every code that PiHalUtils sends, in the parcel form
// PiHalUtils writes and reads, and keeps what the setters set. Readings of the device that no call
// sets are public fields that a test or the example sets first. The RSA chip is a real RSA-2048
// key pair made when the stand-in starts.
package standin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class PiCtrlSvrStandIn extends Binder {
    public static final String SERVICE_NAME = "pictrlsvr";
    private static final String TAG = "PiCtrlSvrStandIn";
    private static final String TOKEN = "android.os.IPiCtrlSvr";
    private static final int ERR = -1;
    private static final int RSA_BLOCK_SIZE = 256;

    /** The lens motor of the stand-in: its range in steps and the scale of a step. */
    public static final int MOTOR_MIN_STEPS = 5800;
    public static final int MOTOR_MAX_STEPS = 7200;
    public static final double MM_PER_STEP = 0.01;

    private static PiCtrlSvrStandIn sInstance;

    // Readings of the device that no call sets.
    public final Map<Integer, Double> adcTemperature = new HashMap<>();
    public final Map<Integer, String> pmxSerialNo = new HashMap<>();
    public int lensType;
    /** Bits of the hardware buttons held down. */
    public int pressedButtons;
    public int rsaVersion;
    public int rsaType;
    public String rsaDeviceSn = "";
    /** Ints that a newer service appends after each RSA byte answer; none by default. */
    public int rsaReplyTrailingInts;

    // Text ioctls, whose readings (controller and sub-module versions, battery level...) are set
    // in their readings maps.
    public final TextIoctl controller = new TextIoctl();
    public final TextIoctl subModuleOta = new TextIoctl();
    public final TextIoctl keyMap = new TextIoctl();
    public final TextIoctl displayCfg = new TextIoctl();
    public final TextIoctl batteryCheck = new TextIoctl();

    // What the setters keep.
    public int ledColor;
    public int vrWorkMode;
    public int cpuThermalMode;
    public boolean tobiiEyeEnabled;
    public boolean subBatteryChargeEnabled;
    private final Map<String, String> mNamedValues = new HashMap<>();
    private final Set<String> mPairedControllers = new HashSet<>();
    private String mLcdBacklightMode = "";
    private boolean mMotorOpen;
    private int mMotorSteps = MOTOR_MIN_STEPS;
    private boolean mSubBatteryOpen;
    private int mRsaActiveState;
    private byte[] mRsaActiveSignature;
    private final KeyPair mRsaKeys;

    /** Registers the stand-in with ServiceManager once per process, as the real service does. */
    public static synchronized PiCtrlSvrStandIn register() {
        if (sInstance == null) {
            sInstance = new PiCtrlSvrStandIn();
            ServiceManager.addService(SERVICE_NAME, sInstance);
        }
        return sInstance;
    }

    private PiCtrlSvrStandIn() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(RSA_BLOCK_SIZE * 8);
            mRsaKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(TOKEN);
        switch (code) {
            case IBinder.FIRST_CALL_TRANSACTION: // command, no reply
            case IBinder.FIRST_CALL_TRANSACTION + 1: // command, int reply
            case IBinder.FIRST_CALL_TRANSACTION + 2: // command, string reply
            case IBinder.FIRST_CALL_TRANSACTION + 3: // command, double reply
                namedValueCmd(code - IBinder.FIRST_CALL_TRANSACTION, data.readString(), reply);
                return true;
            case 10: // motor open
                mMotorOpen = true;
                reply.writeInt(0);
                return true;
            case 11: // motor close
                mMotorOpen = false;
                reply.writeInt(0);
                return true;
            case 12: { // motor move by an offset in steps
                int offset = data.readInt();
                data.readInt(); // flag
                reply.writeInt(mMotorOpen ? moveMotorTo(mMotorSteps + offset) : ERR);
                return true;
            }
            case 13: // motor position in steps
                reply.writeInt(motorPosition(data.readInt()));
                return true;
            case 14: { // motor position in mm
                int position = motorPosition(data.readInt());
                reply.writeDouble(position < 0 ? ERR : position * MM_PER_STEP);
                return true;
            }
            case 15: { // motor move to a position in mm
                double mm = data.readDouble();
                reply.writeInt(mMotorOpen ? moveMotorTo((int) Math.round(mm / MM_PER_STEP)) : ERR);
                return true;
            }
            case 20: // LED colour
                ledColor = data.readInt();
                reply.writeInt(0);
                return true;
            case 21: // ADC temperature of a device
                reply.writeDouble(adcTemperature.getOrDefault(data.readInt(), 0.0));
                return true;
            case 22: // VR work mode set
                vrWorkMode = data.readInt();
                reply.writeInt(0);
                return true;
            case 23: // VR work mode get
                reply.writeInt(vrWorkMode);
                return true;
            case 24: // hardware button status
                reply.writeInt((pressedButtons & data.readInt()) != 0 ? 1 : 0);
                return true;
            case 30: // sub battery open
                mSubBatteryOpen = true;
                reply.writeInt(0);
                return true;
            case 31: // sub battery charge enable
                subBatteryChargeEnabled = data.readInt() != 0;
                reply.writeInt(0);
                return true;
            case 32: // sub battery status
                reply.writeInt(mSubBatteryOpen ? (subBatteryChargeEnabled ? 1 : 0) : ERR);
                return true;
            case 33: // sub battery close
                mSubBatteryOpen = false;
                reply.writeInt(0);
                return true;
            case 50:
                reply.writeString(controllerIoctl(data.readString()));
                return true;
            case 60:
                reply.writeString(subModuleOta.handle(data.readString()));
                return true;
            case 70: // PMX serial number by type
                reply.writeString(pmxSerialNo.getOrDefault(Integer.parseInt(data.readString().trim()), ""));
                return true;
            case 80:
                reply.writeString(keyMap.handle(data.readString()));
                return true;
            case 90: // system command
                runShell(data.readString());
                return true;
            case 91: // shell command and its output
                reply.writeString(runShell(data.readString()));
                return true;
            case 100:
                cpuThermalMode = data.readInt();
                reply.writeInt(0);
                return true;
            case 101:
                reply.writeInt(cpuThermalMode);
                return true;
            case 110:
                reply.writeString(displayCfg.handle(data.readString()));
                return true;
            case 120:
                reply.writeString(batteryCheck.handle(data.readString()));
                return true;
            case 130: { // LCD backlight mode: "0" reads it, any other text sets it
                String cmd = data.readString();
                if (!"0".equals(cmd)) {
                    mLcdBacklightMode = cmd;
                }
                reply.writeString("0".equals(cmd) ? mLcdBacklightMode : "");
                return true;
            }
            case 140:
                reply.writeInt(lensType);
                return true;
            case 200:
                commonCmd(data.readInt(), data, reply);
                return true;
            default:
                return false;
        }
    }

    private void namedValueCmd(int kind, String cmd, Parcel reply) {
        String[] words = cmd.trim().split(" ", 2);
        if (words.length > 1) {
            mNamedValues.put(words[0], words[1].trim());
        }
        String value = mNamedValues.getOrDefault(words[0], "");
        Log.v(TAG, "cmd " + cmd + " value " + value);
        if (kind == 1) {
            reply.writeInt((int) parseDouble(value));
        } else if (kind == 2) {
            reply.writeString(value);
        } else if (kind == 3) {
            reply.writeDouble(parseDouble(value));
        }
    }

    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int moveMotorTo(int steps) {
        mMotorSteps = Math.max(MOTOR_MIN_STEPS, Math.min(MOTOR_MAX_STEPS, steps));
        return 0;
    }

    private int motorPosition(int type) {
        return type == 0 ? mMotorSteps : type == 1 ? MOTOR_MIN_STEPS : type == 2 ? MOTOR_MAX_STEPS : ERR;
    }

    private String controllerIoctl(String cmd) {
        String[] words = cmd.trim().split(" ", 2);
        String id = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "wPair":
                mPairedControllers.add(id);
                return "";
            case "wUnPair":
                mPairedControllers.remove(id);
                return "";
            case "rConnect":
                return mPairedControllers.contains(id) ? "1" : "0";
            default:
                return controller.handle(cmd);
        }
    }

    private String runShell(String cmd) {
        Log.i(TAG, "sh -c " + cmd);
        try {
            Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** The RSA chip and other sub-commands of the common code 200: an error code, then the answer. */
    private void commonCmd(int subCmd, Parcel data, Parcel reply) {
        switch (subCmd) {
            case 1: // encode
                writeBytesOrError(reply, rsa(Cipher.ENCRYPT_MODE, data.createByteArray()));
                break;
            case 2: { // decode
                byte[] in = data.createByteArray();
                writeBytesOrError(reply, in.length == RSA_BLOCK_SIZE ? rsa(Cipher.DECRYPT_MODE, in) : null);
                break;
            }
            case 5: { // decode to text
                byte[] in = data.createByteArray();
                byte[] out = in.length == RSA_BLOCK_SIZE ? rsa(Cipher.DECRYPT_MODE, in) : null;
                reply.writeInt(out == null ? ERR : 0);
                if (out != null) {
                    reply.writeString(new String(out, StandardCharsets.UTF_8));
                }
                break;
            }
            case 7:
                reply.writeInt(0);
                reply.writeInt(rsaVersion);
                break;
            case 8:
                reply.writeInt(0);
                reply.writeString(rsaDeviceSn);
                break;
            case 9:
                reply.writeInt(0);
                reply.writeInt(mRsaActiveState);
                break;
            case 10:
                mRsaActiveState = data.readByte();
                reply.writeInt(0);
                break;
            case 11: // key check
                reply.writeInt(0);
                break;
            case 12:
                reply.writeInt(0);
                reply.writeInt(rsaType);
                break;
            case 13:
                writeBytesOrError(reply, mRsaActiveSignature);
                break;
            case 14: {
                byte[] in = data.createByteArray();
                if (in.length == RSA_BLOCK_SIZE) {
                    mRsaActiveSignature = in;
                }
                reply.writeInt(in.length == RSA_BLOCK_SIZE ? 0 : ERR);
                break;
            }
            case 20:
                tobiiEyeEnabled = data.readBoolean();
                reply.writeInt(0);
                break;
            default:
                reply.writeInt(ERR);
                break;
        }
    }

    private byte[] rsa(int mode, byte[] in) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? mRsaKeys.getPublic() : mRsaKeys.getPrivate());
            return cipher.doFinal(in);
        } catch (Exception e) {
            Log.e(TAG, "rsa " + e);
            return null;
        }
    }

    private void writeBytesOrError(Parcel reply, byte[] out) {
        reply.writeInt(out == null ? ERR : 0);
        if (out != null) {
            reply.writeInt(out.length);
            reply.writeByteArray(out);
            for (int i = 0; i < rsaReplyTrailingInts; i++) {
                reply.writeInt(0);
            }
        }
    }
}
