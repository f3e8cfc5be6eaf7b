/*
 * Adjusts the app log SDK configuration before its init task runs, picking upload endpoints by
 * whether BoeManager reports the BOE environment. before() replaces the URI config and installs a
 * listener that enables logging when the client config is built; after() does nothing.
 */
package com.bytedance.mpaas.account;

import com.bytedance.applog.AppLogInitConfig;
import com.bytedance.applog.ConfigListener;
import com.bytedance.applog.UriConfig;

import com.bytedance.mpaas.boe.BoeManager;
import com.ss.android.init.tasks.BdtrackerInitTaskHook;

import com.bytedance.applog.ClientConfig;
import com.bytedance.applog.DomainConfig;
import com.bytedance.applog.HostUrl;

public class ApplogInitConfigHook implements BdtrackerInitTaskHook {

    @Override
    public void before(AppLogInitConfig config) {

        // The BOE branch uses the SDK's predefined BOE domain with its own send, real-time and
        // settings endpoints.
        if (BoeManager.isBoe()) {
            config.setUriConfig(
                    new UriConfig.Builder().setDomain(DomainConfig.BOE)
                            .setSendUris(new String[]{"https://boe.log-test.example/service/2/app_log/", "https://boe.log-test.example/service/2/app_log/"})
                            .setRealUris(new String[]{"https://rtlog.log-test.example/service/2/app_log/", "https://rtapplog.log-test.example/service/2/app_log/"})
                            .setSettingUri("https://boe.log-test.example/service/2/log_settings/")
                            .build()
            );
        } else {
            // Production builds a DomainConfig from a parsed host, with both boolean flags passed
            // as false.
            HostUrl domain = HostUrl.parse("https://site.example");
            config.setUriConfig(
                    new UriConfig.Builder().setDomain(new DomainConfig(domain, false, false))
                            .setSendUris(new String[]{"https://log.log-prod.example/service/2/app_log/", "https://applog.log-prod.example/service/2/app_log/"})
                            .setRealUris(new String[]{"https://rtlog.log-prod.example/service/2/app_log/"})
                            .setSettingUri("https://log.log-prod.example/service/2/log_settings/")
                            .build()
            );
        }

        config.setConfigListener(new ConfigListener() {
            @Override
            public void onConfigure(ClientConfig new_config) {
                // The env tag is set only under BOE; in both environments the client is then
                // enabled with debug mode off.
                if (BoeManager.isBoe()) {
                    new_config.setEnvTag("writer_assitant");
                }
                new_config.setEnabled(true).setDebugMode(false);
            }

            // Left empty, so nothing extra runs at SDK init.
            @Override
            public void onInit() {
            }
        });
    }

    @Override
    public void after() {

    }
}
