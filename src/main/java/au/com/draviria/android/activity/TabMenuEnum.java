/*
 * Gives the six tab labels, in the same order and with the same text that MainTabActivity uses for
 * its tabs.
 */
package au.com.draviria.android.activity;

public enum TabMenuEnum {
	HOME("Home"),
	MY_PLAN("My Plan"), 
	RECHARGE("Recharge"),
	USAGE("Usage"), 
	SETTINGS("Settings"),
	ACCOUNT("Account");
	
	private String display;
	
	private TabMenuEnum(String display) {
		this.display = display;
	}
	
	/**
	 * @return the display
	 */
	public String getDisplay() {
		return display;
	}

	
}
