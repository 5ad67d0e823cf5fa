/*
 * Keeps instances in a HashMap keyed by tag: set replaces any earlier instance under the same tag,
 * get returns null for an unknown tag, and removing an absent tag does nothing.
 */
package com.mellelia.jackpot;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link InstanceHolder}の実装（タグとインスタンスのマップ）
 */
public class InstanceHolderImpl implements InstanceHolder {
	private final Map<String, Object> mInstances = new HashMap<String, Object>();
	
	@Override
	public Object get(String tag) {
		return mInstances.get(tag);
	}
	
	@Override
	public void set(String tag, Object instance) {
		mInstances.put(tag, instance);
	}
	
	@Override
	public void remove(String tag) {
		mInstances.remove(tag);
	}
}
