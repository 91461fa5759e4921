package au.com.draviria.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * Settings shown as one section. When groupedByFirst, the first toggle shows or hides the rest.
 */
public class SettingGroup extends AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private boolean groupedByFirst;
	private List<Setting> settings;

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

	public List<Setting> getSettings() {
		return settings;
	}

	public void setSettings(List<Setting> settings) {
		this.settings = settings;
	}
}
