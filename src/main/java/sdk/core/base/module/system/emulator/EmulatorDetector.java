package sdk.core.base.module.system.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Signs that the app runs in an emulator. Each check reads one kind of sign from the device
 * and answers true when it finds one.
 */
public class EmulatorDetector {

    /** Packages that come with common emulators (BlueStacks, Nox, MuMu, LDPlayer, MEmu, Genymotion, ...). */
    private static final String[] EMULATOR_PACKAGES = {
            "com.bluestacks.appmart", "com.bluestacks.home", "com.bluestacks.settings",
            "com.bignox.app", "com.vphone.launcher", "com.mumu.launcher",
            "com.netease.mumu.cloner", "com.android.flysilkworm", "com.ldmnq.launcher3",
            "com.microvirt.launcher", "com.microvirt.market", "com.microvirt.tools",
            "com.genymotion.superuser", "com.genymotion.genyd", "com.tiantian.ime",
            "com.kaopu001.tiantianserver", "com.google.android.launcher.layouts.genymotion",
            "com.android.emulator.smoketests", "com.android.development_settings"
    };

    /** Files that emulator images ship (Genymotion, Andy, Nox, MEmu, Droid4X, x86 VMs). */
    private static final String[] EMULATOR_FILES = {
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props",
            "/dev/socket/genyd", "/dev/socket/baseband_genyd", "/system/bin/nox-prop",
            "/system/bin/nox-vbox-sf", "/system/bin/microvirtd", "/system/bin/microvirt-prop",
            "/system/lib/libdroid4x.so", "/system/bin/droid4x-prop", "/system/bin/ttVM-prop",
            "/system/bin/androVM-prop", "/fstab.andy", "/ueventd.andy.rc", "/fstab.vbox86",
            "/init.vbox86.rc", "/ueventd.vbox86.rc", "/fstab.nox", "/init.nox.rc",
            "/ueventd.nox.rc", "/fstab.goldfish", "/init.goldfish.rc", "/fstab.ranchu",
            "/init.ranchu.rc", "/ueventd.ranchu.rc"
    };

    /** Pipes and sockets through which an emulator talks to its host. */
    private static final String[] QEMU_PIPES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe"
    };

    /** Drivers that the emulated kernel lists in /proc/tty/drivers. */
    private static final String[] QEMU_DRIVERS = {"goldfish", "ranchu", "qemu"};

    /** Phone numbers, ids and operator names that the stock emulator's radio reports. */
    private static final String EMULATOR_OPERATOR = "android";
    private static final String EMULATOR_NUMBER_PREFIX = "155552155";
    private static final String EMULATOR_IMSI = "310260000000000";
    private static final String EMULATOR_SIM_SERIAL = "89014103211118510720";

    /**
     * Apps that only emulators install, looked up through the activity's package manager.
     */
    public static boolean checkActivitySigns(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        for (String pkg : EMULATOR_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        return false;
    }

    /**
     * Build properties of emulator images (generic fingerprints, sdk products, goldfish/ranchu/vbox hardware).
     */
    public static boolean checkBuildProps() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        String board = lower(Build.BOARD);
        String bootloader = lower(Build.BOOTLOADER);

        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || model.startsWith("sdk_gphone")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("sdk")
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.contains("vbox86p")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86")
                || hardware.contains("nox")
                || board.contains("nox")
                || bootloader.contains("nox");
    }

    /**
     * Files that emulator images ship.
     */
    public static boolean checkFiles() {
        return anyExists(EMULATOR_FILES);
    }

    /**
     * What the telephony service reports: the stock emulator's operator name, phone number,
     * subscriber id or SIM serial. Values behind READ_PHONE_STATE are skipped when it is not granted.
     */
    public static boolean checkTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        if (EMULATOR_OPERATOR.equals(lower(tm.getNetworkOperatorName()))) {
            return true;
        }
        try {
            String number = tm.getLine1Number();
            if (number != null && number.replace("+", "").startsWith(EMULATOR_NUMBER_PREFIX)) {
                return true;
            }
            if (EMULATOR_IMSI.equals(tm.getSubscriberId())) {
                return true;
            }
            if (EMULATOR_SIM_SERIAL.equals(tm.getSimSerialNumber())) {
                return true;
            }
        } catch (SecurityException e) {
            // 没有 READ_PHONE_STATE 权限，跳过
        } catch (RuntimeException e) {
            // 部分机型上接口不可用
        }
        return false;
    }

    /**
     * /proc/cpuinfo: emulated boards (goldfish, ranchu, vbox) or a desktop x86 processor.
     */
    public static boolean checkCpu() {
        String cpuInfo = lower(readFile("/proc/cpuinfo"));
        return cpuInfo.contains("goldfish")
                || cpuInfo.contains("ranchu")
                || cpuInfo.contains("vbox")
                || cpuInfo.contains("genuineintel")
                || cpuInfo.contains("authenticamd");
    }

    /**
     * /proc/tty/drivers: the emulated kernel's goldfish/ranchu/qemu tty drivers.
     */
    public static boolean checkQemuDrivers() {
        String drivers = lower(readFile("/proc/tty/drivers"));
        for (String driver : QEMU_DRIVERS) {
            if (drivers.contains(driver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The qemu pipes and sockets.
     */
    public static boolean checkPipes() {
        return anyExists(QEMU_PIPES);
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The file's text, or "" when it cannot be read. */
    private static String readFile(String path) {
        File file = new File(path);
        if (!file.canRead()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            return sb.toString();
        }
        return sb.toString();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
