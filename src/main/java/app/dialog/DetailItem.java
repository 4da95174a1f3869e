/*
 * Holds one row of the detail list: a name and its info text.
 */
package app.dialog;

public class DetailItem {
	public DetailItem(String name, String info) {
		this.name = name;
		this.info = info;
	}

	public String name;
	public String info;
}
