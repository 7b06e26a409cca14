package com.samsung.swift.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 收到广播后启动SwiftService的接收器
public class StartServiceOnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(SwiftService.makeIntent());
	}
}
