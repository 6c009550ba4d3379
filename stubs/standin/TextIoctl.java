// Stand-in part: the text command table behind the device services' text ioctls (used by
// PiCtrlSvrStandIn and PiPcSwitchStandIn). A command whose first word starts with "w" or "set"
// stores its arguments and replies ""; its read ("r..." for "w...", "get..." for "set...")
// replies what was stored, or else the reading set for that exact command in readings.
package standin;

import java.util.HashMap;
import java.util.Map;

public class TextIoctl {
    /** Readings of the device that no command sets, by the whole read command, e.g. "rSwVer 0". */
    public final Map<String, String> readings = new HashMap<>();
    private final Map<String, String> mStored = new HashMap<>();

    public synchronized String handle(String cmd) {
        String[] words = cmd.trim().split(" ", 2);
        String word = words[0];
        String args = words.length > 1 ? words[1] : "";
        if (word.startsWith("set")) {
            mStored.put(word.substring(3), args);
            return "";
        }
        if (word.startsWith("w")) {
            mStored.put(word.substring(1), args);
            return "";
        }
        String name = word.startsWith("get") ? word.substring(3) : word.startsWith("r") ? word.substring(1) : null;
        String value = name == null ? null : mStored.containsKey(name) ? mStored.get(name) : readings.get(cmd.trim());
        return value != null ? value : "unknown cmd " + word;
    }
}
