// Stand-in for the wristband itself: holds what the vendor SDK's stand-in reads from it and writes
// to it. A test or the example makes one, puts it in range and gives it its records.
package bracelet;

import android.bluetooth.BluetoothDevice;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthActivity;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSport;

import java.util.ArrayList;
import java.util.List;

public class Bracelet {
    /** The bands within the phone's reach. */
    public static final List<Bracelet> inRange = new ArrayList<>();

    /** The phone's record of the band, which gives its name and MAC. */
    public final BluetoothDevice device;
    public final int rssi;

    public int power;
    public HealthSport today = new HealthSport();
    public final List<HealthHeartRateItem> heartRates = new ArrayList<>();
    public final List<HealthSleepItem> sleeps = new ArrayList<>();
    public final List<HealthActivity> activities = new ArrayList<>();
    /** How many sport records the running sync has handed over. */
    public int synced;

    public DeviceState state = new DeviceState();
    public AppNotice notice = new AppNotice();
    public List<Alarm> alarms = new ArrayList<>();
    public String message;
    public String pairingCode;
    /** The band's clock, in epoch milliseconds, as the phone last set it. */
    public long clock;
    public int rings;

    public Bracelet(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }
}
