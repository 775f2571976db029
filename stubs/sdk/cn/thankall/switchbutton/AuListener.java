// Stand-in for the thankall switchbutton AuListener: asked before a user toggle; false refuses it.
package cn.thankall.switchbutton;

public interface AuListener {
	boolean allow();
}
