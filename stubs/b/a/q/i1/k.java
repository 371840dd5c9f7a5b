/* Stand-in: Codename One's Picker (com.codename1.ui.spinner.Picker) under its compiled name.
 * updateValue goes through q8, which the app overrides. */
package b.a.q.i1;

import b.a.q.l;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.spinner.Picker;
import java.util.Date;

public class k extends Picker implements l {
	/** setType */
	public void o8(int type) {
		setType(type);
	}

	/** setDate */
	public void k8(Date date) {
		setDate(date);
	}

	/** getDate */
	public Date a8() {
		return getDate();
	}

	/** setTime */
	public void n8(int hour, int minute) {
		setTime(hour, minute);
	}

	/** getTime */
	public int g() {
		return getTime();
	}

	/** setStrings */
	public void m8(String... strings) {
		setStrings(strings);
	}

	/** getSelectedString */
	public String c8() {
		return getSelectedString();
	}

	/** addActionListener */
	public void b7(ActionListener listener) {
		addActionListener(listener);
	}

	@Override
	protected void updateValue() {
		q8();
	}

	/** updateValue */
	protected void q8() {
		super.updateValue();
	}
}
