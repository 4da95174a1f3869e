package com.qq.e.comm.managers.setting;

/**
 * Stand-in for the ad SDK's global settings: the values are kept and nothing else happens.
 */
public class GlobalSetting {
    public static boolean collectAppInstallStatus;
    public static int channel;
    public static boolean mediationTool;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }

    public static void setChannel(int value) {
        channel = value;
    }

    public static void setEnableMediationTool(boolean enable) {
        mediationTool = enable;
    }
}
