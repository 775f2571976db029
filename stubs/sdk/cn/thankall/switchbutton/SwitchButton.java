// Stand-in for the thankall SwitchButton: a checkable view whose AuListener may refuse a user toggle
// (setChecked from code is not asked). Inflatable from XML.
package cn.thankall.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SwitchButton extends CheckBox {
	private AuListener auListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAuListener(AuListener l) {
		auListener = l;
	}

	@Override
	public void toggle() {
		if (auListener == null || auListener.allow())
			super.toggle();
	}
}
