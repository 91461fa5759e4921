/*
 * Serializable holder of one setting. It holds which setting it is (settingType), its display
 * name, a SettingTypeEnum type, the current value, any pending newValue and the allowed values.
 */
package au.com.draviria.android.model;

import au.com.draviria.android.model.enums.SettingEnum;
import au.com.draviria.android.model.enums.SettingTypeEnum;
import java.io.Serializable;
import java.util.List;

/**
 * One phone setting. newValue holds a requested change until the server answers.
 */
public class Setting extends AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private SettingEnum settingType;
	private String name;
	private SettingTypeEnum type;
	/**
	 * All values are strings whatever the type, so comparisons between value, newValue and
	 * availableValues are string comparisons.
	 */
	private String value;
	private String newValue;
	/**
	 * Null until set; returned as stored, so edits to it change the setting's choices.
	 */
	private List<String> availableValues;

	public SettingEnum getSettingType() {
		return settingType;
	}

	public void setSettingType(SettingEnum settingType) {
		this.settingType = settingType;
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public List<String> getAvailableValues() {
		return availableValues;
	}

	public void setAvailableValues(List<String> availableValues) {
		this.availableValues = availableValues;
	}
}
