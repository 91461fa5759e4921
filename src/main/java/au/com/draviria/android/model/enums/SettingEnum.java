/*
 * Defines each phone setting the app knows, pairing a display label with its group, its value type
 * and, for dollar settings, the fixed choices offered. getSetting builds a fresh Setting from one
 * constant, so every screen starts from the same label, type and choices. The constants carry
 * mutable fields behind public setters, so a change made through them is seen everywhere that
 * constant is used.
 */
package au.com.draviria.android.model.enums;

import au.com.draviria.android.model.Setting;

import java.util.Arrays;
import java.util.List;

public enum SettingEnum {
    /**
     * Dollar settings list their choices as whole-dollar strings, and toggle and free-text
     * settings carry no choices, so their availableValues stays null.
     */
    CALL_WAITING("Call Waiting", SettingGroupEnum.SERVICE_SETTINGS, SettingTypeEnum.TOGGLE), CALLER_ID("Caller ID", SettingGroupEnum.SERVICE_SETTINGS, SettingTypeEnum.TOGGLE), ROAMING("Roaming", SettingGroupEnum.SERVICE_SETTINGS,
            SettingTypeEnum.TOGGLE), VOICEMAIL("Voicemail", SettingGroupEnum.SERVICE_SETTINGS, SettingTypeEnum.TOGGLE), PREMIUM_SMS_LIMIT("Premium SMS Limit", SettingGroupEnum.SERVICE_SETTINGS, SettingTypeEnum.DOLLARS, new String[] {
                    "0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100" }), AUTO_RECHARGE("Auto-recharge", SettingGroupEnum.AUTO_RECHARGE_SETTINGS,
            SettingTypeEnum.TOGGLE), AUTO_RECHARGE_MINIMUM_BALANCE("Minimum Balance", SettingGroupEnum.AUTO_RECHARGE_SETTINGS, SettingTypeEnum.DOLLARS, new String[] { "2", "10" }), AUTO_RECHARGE_TOPUP_AMOUNT(
            "Top up amount", SettingGroupEnum.AUTO_RECHARGE_SETTINGS, SettingTypeEnum.DOLLARS, new String[] { "15", "30", "50" }), PHONE_NAME("", SettingGroupEnum.SIM_NAME, SettingTypeEnum.FREE_TEXT), ;

    public static Setting getSetting(SettingEnum se) {
        Setting st = new Setting();
        st.setName(se.getName());
        st.setType(se.getType());
        // Each new Setting starts with the value "false", whatever its type, and getSetting does
        // not set the group.
        st.setValue("false");
        st.setAvailableValues(se.getAvailableValues());
        return st;
    }

    private String name;
    private SettingTypeEnum type;
    private SettingGroupEnum group;
    private List<String> availableValues;

    private SettingEnum(String name, SettingGroupEnum group, SettingTypeEnum type) {
        this.name = name;
        this.type = type;
        this.group = group;
    }

    private SettingEnum(String name, SettingGroupEnum group, SettingTypeEnum type, String[] availableValues) {
        this(name, group, type);
        // Arrays.asList wraps the array in a fixed-size list, so adding or removing choices throws
        // UnsupportedOperationException.
        this.availableValues = Arrays.asList(availableValues);
    }

    public SettingGroupEnum getGroup() {
        return group;
    }

    public void setGroup(SettingGroupEnum group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SettingTypeEnum getType() {
        return type;
    }

    public void setType(SettingTypeEnum type) {
        this.type = type;
    }

    public List<String> getAvailableValues() {
        return availableValues;
    }

    public void setAvailableValues(List<String> availableValues) {
        this.availableValues = availableValues;
    }
}
