/*
 * Chooses between two device-token clients using the same c_2.b() test in both the static setup
 * and the constructor. When the test is true, setup builds a security SDK configuration from the
 * three keys, runs a check that can switch c_2.b off and call c_2.a, then makes one fetch through
 * a temporary c_2. When it is false, setup initializes DeviceTokenClient instead. The instance
 * keeps the chosen client, and both getters delegate to it.
 */
package com.alipay.face.device;

import android.content.Context;
import android.util.Log;

import com.alipay.alipaysecuritysdk.common.config.Configuration;
import com.alipay.alipaysecuritysdk.face.APSecuritySdk;
import com.alipay.deviceid.DeviceTokenClient;

import fvv.z2;

import java.util.HashMap;

public class DeviceTokenManager {

	/**
	 * Assigned once in the constructor, to either a c_2 or an e depending on c_2.b().
	 */
	public final fvv.b_2 client;
	
	public static void setupSecuritySDK(Context context, String appKey, String secretKey, String signKey) {
		if (c_2.b()) {
			try {
				// NoClassDefFoundError is an Error, not an Exception, so the outer catch would not
				// stop it; this inner catch swallows it, and the outer one logs everything else.
				try {
					HashMap<String, String> securityConfig = new HashMap<String, String>();
					// The map takes secretKey under "AppId" and signKey under "WorkspaceId", while
					// appKey goes straight into createConfiguration.
					securityConfig.put("AppId", secretKey);
					securityConfig.put("WorkspaceId", signKey);
					securityConfig.put("gwType", "1");
					Configuration configuration = Configuration.createConfiguration(appKey, 0, securityConfig, false, "1");
					APSecuritySdk apSecuritySdk = APSecuritySdk.getInstance().configuration(configuration);
					boolean check = c_2.b(apSecuritySdk, context);
					// If the check on the configured SDK fails, c_2.b is cleared before c_2.a is
					// called with the same SDK and context.
					if (!check) {
						c_2.b = false;
						c_2.a(apSecuritySdk, context);
					}
					c_2 securityClient = new c_2(context);
					securityClient.a(null); //触发获取一次 APDID
				} catch (NoClassDefFoundError e) {
					; //忽略组件不全的情况
				}
			} catch (Exception e) {
				Log.e("c", "init security sdk failed", e);
			}
		} else {
			try {
				DeviceTokenClient.getInstance(context).initToken("zorro", "YOUR_APP_KEY", new e.a());
			} catch (NoClassDefFoundError e) {
				; //忽略组件不全的情况
			}
		}
	}
	
	public DeviceTokenManager(Context context) {
		if (c_2.b()) {
			// z2.a gets a different string on each branch, so its value tells which client this
			// instance built.
			z2.a = "6.4.0:21478612992,0";
			this.client = new c_2(context);
		} else {
			z2.a = "6.3.0:21478612992,0";
			this.client = new e(context);
		}
	}
	
	public String getApdidToken() {
		return client.a();
	}
	
	public void fetchApdidToken(d.a_2 callback) {
		client.a(callback);
	}
	
}
