/*
 * Ties each usage kind to the label shown for it; CALL shows as the plural "Calls".
 */
package au.com.draviria.android.model.enums;

public enum UsageRecordEnum {
    SMS("SMS"), DATA("Data"), CALL("Calls");

    private String name;

    private UsageRecordEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
