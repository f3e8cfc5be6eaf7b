/*
 * Registers the InitWsTaskHook service by mapping the interface name to its implementation class
 * name, and builds that implementation on request.
 */
package com.ss.android.init.tasks;

import com.bytedance.news.common.service.manager.IServiceProxy;

import java.util.Map;

public class InitWsTaskHook__ServiceProxy implements IServiceProxy<InitWsTaskHook> {
	@Override
	public void collectService(Map<String, String> map) {
		map.put("com.ss.android.init.tasks.InitWsTaskHook", "com.bytedance.mpaas.account.InitWsTaskHook");
	}

	@Override
	public InitWsTaskHook newInstance() {
		// The fully qualified name is needed because the implementation shares its simple name
		// with the interface in this package.
		return new com.bytedance.mpaas.account.InitWsTaskHook();
	}
}
