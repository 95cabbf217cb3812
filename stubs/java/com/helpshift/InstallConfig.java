/* Stand-in for the Helpshift SDK: the options Core.install takes. */
package com.helpshift;

public class InstallConfig {
    final boolean enableInAppNotification;
    final int notificationIcon;
    final int largeNotificationIcon;

    InstallConfig(Builder b) {
        enableInAppNotification = b.enableInAppNotification;
        notificationIcon = b.notificationIcon;
        largeNotificationIcon = b.largeNotificationIcon;
    }

    @Override
    public String toString() {
        return "inAppNotification=" + enableInAppNotification + " icon=" + notificationIcon + " largeIcon=" + largeNotificationIcon;
    }

    public static class Builder {
        boolean enableInAppNotification = true;
        int notificationIcon;
        int largeNotificationIcon;

        public Builder setEnableInAppNotification(boolean enable) { enableInAppNotification = enable; return this; }
        public Builder setNotificationIcon(int icon) { notificationIcon = icon; return this; }
        public Builder setLargeNotificationIcon(int icon) { largeNotificationIcon = icon; return this; }
        public InstallConfig build() { return new InstallConfig(this); }
    }
}
