/*
 * Holds one app's auto-start data: package, source path, flags and a map of receiver components
 * keyed by string. The app counts as enabled when at least one component in that map is enabled,
 * and updateEnableStaus copies that result into isEnable.
 */
package com.renvevia.kingscleanmaster.optimize.autostart;

import java.util.HashMap;
import java.util.Iterator;

public class AutoStartApp {
    public static final int TYPE_REBOOT = 1; // 开机启动
    public static final int TYPE_BACKGROUND = 2; // 后台启动

    public String name;
    public String packageName;
    public String srcPath; // APP包的路径
    public boolean isSysApp; // 是否是系统软件
    public boolean isEnable; // APP是否可以启动
    public int type;
    public HashMap<String, ComponmentItem> receiverItems = new HashMap<String, ComponmentItem>();

    public static class ComponmentItem {
        public String componmentName; // 组件名称
        public int type; // 类型
        public boolean enabled;
    }

    /**
     * Returns true at the first enabled item, so one enabled receiver is enough; an empty map
     * gives false.
     */
    public boolean isAllItemEnable() {
        Iterator<ComponmentItem> iterator = receiverItems.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().enabled) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void updateEnableStaus() {
        isEnable = isAllItemEnable();
    }

}
