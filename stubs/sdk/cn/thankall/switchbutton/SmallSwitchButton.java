// Stand-in for the thankall SmallSwitchButton: the small variant of SwitchButton, same behaviour.
package cn.thankall.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

public class SmallSwitchButton extends SwitchButton {
	public SmallSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
