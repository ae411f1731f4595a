/*
 * Callback taking a group position and whether it is checked.
 */
package com.f.xbnlkjdxcbs.interf;

public interface CheckInterface {
	//一个int类型表示组元素的位置，一个boolean类型表示是否被选中
	public abstract void checkGroup(int groupPosition,boolean ischecked);
}
