/*
 * Reads device details in its constructor: build fields, OS version, telephony and SIM state, and
 * the hardware address of the wlan0 interface formatted as colon-separated hex. All values go into
 * local variables, and the class declares no fields.
 */
package cc.freetimes.emerman.client.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import cc.freetimes.emerman.client.tasks.AppVersions;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceInfo {
    /* 读取设备、电话网络与wifi网卡信息 */
    @SuppressLint("HardwareIds")
    public DeviceInfo(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        AppVersions.getVersionCode();

        String model = android.os.Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String display = Build.DISPLAY;

        String sdk = android.os.Build.VERSION.SDK;
        String release = android.os.Build.VERSION.RELEASE;

        int callState = telephony.getCallState();

        boolean hasIccCard = telephony.hasIccCard();
        String networkCountryIso = telephony.getNetworkCountryIso();
        String networkOperator = telephony.getNetworkOperator();
        String networkOperatorName = telephony.getNetworkOperatorName();
        boolean roaming = telephony.isNetworkRoaming();
        int networkType = telephony.getNetworkType();
        int phoneType = telephony.getPhoneType();

        String simCountryIso = telephony.getSimCountryIso();
        String simOperator = telephony.getSimOperator();
        String simOperatorName = telephony.getSimOperatorName();
        int simState = telephony.getSimState();

        // Stays null when no interface named wlan0 reports a hardware address, or when enumeration
        // throws.
        String wifiMac = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] addr = networkInterface.getHardwareAddress();
                // Interfaces without a hardware address, such as loopback, are skipped before the
                // name check.
                if (addr == null || addr.length == 0) {
                    continue;
                }
                String iName = networkInterface.getName();
                if (iName.equals("wlan0")) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits and a colon. Negative bytes
                        // are formatted as unsigned, so bytes 0x0A and 0xFF give "0A:FF:", and the
                        // step below trims that to "0A:FF".
                        buf.append(String.format("%02X:", b));
                    }
                    // Drops the trailing colon. The buffer is never empty here because addr has at
                    // least one byte.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    wifiMac = buf.toString();
                }
            }
        } catch (Exception e) {
            // Any failure during enumeration is only logged as a warning, and the constructor
            // still completes normally.
            Log.w("获取wifi-mac", "获取wifi-mac异常");
        }

    }
}
