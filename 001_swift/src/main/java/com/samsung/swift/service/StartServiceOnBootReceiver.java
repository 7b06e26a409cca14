package com.samsung.swift.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.swift.Swift;

// 收到广播后启动SwiftService的接收器
public class StartServiceOnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// At boot no activity has run in this process yet: makeIntent needs the context.
		Swift.setApplicationContext(context.getApplicationContext());
		// Started from the receiver's context; the service keeps running after onReceive returns.
		context.startService(SwiftService.makeIntent());
	}
}
