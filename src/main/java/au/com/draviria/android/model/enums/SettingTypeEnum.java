/*
 * Names the kinds of value a setting holds: on/off, dollars or text.
 */
package au.com.draviria.android.model.enums;

public enum SettingTypeEnum {
    TOGGLE, DOLLARS, FREE_TEXT
}
