/*
 * Single-method listener that receives a float value each time it changes.
 */
package com.syneno.function.di.callback;

/**
 * 简单浮点数回调接口。
 */
public interface FloatCallback {
	void onValueChanged(float value);
}
