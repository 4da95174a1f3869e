/*
 * Wraps one mutable int, used as a permission list entry.
 */
package app.dialog;

public class ValueHolder {
	public int value;

	public ValueHolder(int value) {
		this.value = value;
	}

}
