/*
 * Plain holder for a named option's label, whether it can be changed, and whether it is checked.
 */
package app.mail.model;

public class OptionItem {
	public String name;
	public boolean enabled;
	public boolean checked;

	public OptionItem(String name, boolean isChecked, boolean enabled, float fontSize) {
		this.name = name;
		this.checked = isChecked;
		this.enabled = enabled;
	}
}
