package com.qq.e.comm.managers.setting;

/**
 * Stand-in for the ad SDK's settings (com.qq.e.comm.managers.setting.GlobalSetting), which
 * cannot be had. It accepts the settings GApplication makes and keeps none: there are no ads.
 */
public class GlobalSetting {
    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }

    public static void setChannel(int channel) {
    }

    public static void setEnableMediationTool(boolean enable) {
    }
}
