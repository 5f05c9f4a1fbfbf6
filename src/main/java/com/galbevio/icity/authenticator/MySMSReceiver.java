/*
 * Listens for incoming SMS broadcasts and parses each PDU into a message. It looks in each message
 * body for a verification code that follows either a fixed prefix or the English phrase "Your pin
 * is ", and hands every code found to the listener given at construction.
 */
package com.galbevio.icity.authenticator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

import com.galbevio.icity.util.GalbevioUtils;

public class MySMSReceiver extends BroadcastReceiver {
	/**
	 * Built from explicit character codes; indexOfVerifyCode tries this prefix before the English
	 * phrase.
	 */
	static final private String verifyCodePrefix = new String(new char[]{0x7684, 0x9a8c, 0x8bc1, 0x7801, 0xff1a});
	private final SMSSDK.VerifyCodeReadListener listener;
	
	public MySMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
			SmsMessage[] msgs = null;
            Bundle bundle = intent.getExtras();
            if (bundle == null)
            	return;
            try {
	            // A missing "pdus" extra or a bad PDU throws inside the try, and the catch below
	            // then ends processing of that broadcast.
	            Object[] pdusObjs = (Object[]) bundle.get("pdus");
	            msgs = new SmsMessage[pdusObjs.length];
	            for (int i = 0; i < msgs.length; i++) {
	                msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObjs[i]);
	                String sender = msgs[i].getOriginatingAddress();
	                String body = msgs[i].getMessageBody();
	            }
	            if (msgs != null && msgs.length > 0) {
	            	for (SmsMessage msg : msgs) {
	            		String body = msg.getMessageBody();
	            		String verifyCode = getVerifyCode(body);
	            		if (verifyCode != null)	listener.onReadVerifyCode(verifyCode);
	            	}
	            }
            }catch(Exception e) {
            	
            }
		}
	}
	
	// The verify code is the 4 characters following the known prefix
	private String getVerifyCode(String msgStr) {
		String verifyCode = null;
		int index = indexOfVerifyCode(msgStr);
		// Takes exactly four characters after the marker, so "Your pin is 1234." yields "1234";
		// with fewer than four left, substring throws and onReceive's catch stops processing.
		if (index > -1)	verifyCode = msgStr.substring(index, index + 4);
		return verifyCode;
	}
	
	private int indexOfVerifyCode(String msgStr) {
		int index = -1;
		if (!GalbevioUtils.isEmpty(msgStr)) {
			index = msgStr.indexOf(verifyCodePrefix);
			// Moves past the marker so the index points at the code's first character; -1 means
			// empty input or no marker found.
			if (index > -1)		index += verifyCodePrefix.length();
			else {
				index = msgStr.indexOf("Your pin is ");
				if (index > -1)	index += "Your pin is ".length();
			}
		}
		return index;
	}

}
