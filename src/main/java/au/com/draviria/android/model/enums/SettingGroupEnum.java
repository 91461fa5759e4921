/*
 * Defines the settings groups, each with a display label and a groupedByFirst flag, and builds a
 * fresh SettingGroup from one constant by copying both.
 */
package au.com.draviria.android.model.enums;

import au.com.draviria.android.model.SettingGroup;

public enum SettingGroupEnum {
    /**
     * Only the auto-recharge group sets groupedByFirst to true.
     */
    SERVICE_SETTINGS("Service Settings", false), AUTO_RECHARGE_SETTINGS("Auto Recharge Settings", true), SIM_NAME("SIM name", false);

    /**
     * The returned group has just its name and flag set; no settings are added to it here.
     */
    public static SettingGroup getSettingGroup(SettingGroupEnum sge) {
        SettingGroup sg = new SettingGroup();
        sg.setName(sge.getName());
        sg.setGroupedByFirst(sge.isGroupedByFirst());
        return sg;
    }

    private String name;
    private boolean groupedByFirst;

    private SettingGroupEnum(String name, boolean groupedByFirst) {
        this.name = name;
        this.groupedByFirst = groupedByFirst;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroupedByFirst() {
        return groupedByFirst;
    }

    public void setGroupedByFirst(boolean groupedByFirst) {
        this.groupedByFirst = groupedByFirst;
    }
}
