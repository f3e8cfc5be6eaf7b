/*
 * Registers TTNetInitTaskHook by mapping the interface name to the TTNetInitTaskHooker class name,
 * and creates a new hooker instance on request.
 */
package com.ss.android.init.tasks;

import com.bytedance.mpaas.ttnet.TTNetInitTaskHooker;
import com.bytedance.news.common.service.manager.IServiceProxy;

import java.util.Map;

public class TTNetInitTaskHook__ServiceProxy implements IServiceProxy<TTNetInitTaskHook> {
	@Override
	public void collectService(Map<String, String> map) {
		map.put("com.ss.android.init.tasks.TTNetInitTaskHook", "com.bytedance.mpaas.ttnet.TTNetInitTaskHooker");
	}

	@Override
	public TTNetInitTaskHook newInstance() {
		return new TTNetInitTaskHooker();
	}
}
