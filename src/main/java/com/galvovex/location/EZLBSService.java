/*
 * Sets up the location client: init hands both server addresses to ServerConfig, saves them
 * through SpConfig under ServerConfig's section and keys, and then starts FLocationShareService.
 * The steps run in that order within a single call, so the addresses are stored before the service
 * is started.
 */
package com.galvovex.location;

import android.content.Context;

import com.galvovex.location.service.FLocationShareService;
import com.galvovex.location.service.settings.ServiceHelper;
import com.galvovex.location.service.settings.SpConfig;

public class EZLBSService {

	private Context context;
	public EZLBSService(Context context) {
		this.context = context;
	}

	public void init(String gpsServerUrl,String lbsServerUrl){
		ServerConfig.initGPSServer(context, gpsServerUrl);
		ServerConfig.initLBSServer(context, lbsServerUrl);
		
		//保存地址
		SpConfig.addConfig(context, ServerConfig.configSection, ServerConfig.gpsServerKey, gpsServerUrl);
		SpConfig.addConfig(context, ServerConfig.configSection, ServerConfig.lbsServerKey, lbsServerUrl);
		
		 ServiceHelper.startService(context,FLocationShareService.class);
		
	}
	
}
