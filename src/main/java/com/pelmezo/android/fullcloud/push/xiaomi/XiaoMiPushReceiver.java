/*
 * Handles callbacks from the Xiaomi push SDK: pass-through messages, notification arrival and
 * clicks, command results and registration results. The three message callbacks read the title and
 * content, then the first non-empty of topic, alias or user account, into local variables. The two
 * command callbacks split the command arguments into at most two strings, and a "register" command
 * with result code 0 stores the first argument in registrationId, the only state the receiver
 * keeps between calls.
 */
package com.pelmezo.android.fullcloud.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Receives Xiaomi push messages and command results.
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

	/**
	 * Null until a register command reports result code 0 through onCommandResult or
	 * onReceiveRegisterResult; later failed registrations leave the last stored value in place.
	 */
	public String registrationId;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

		String title = message.getTitle();

		String content = message.getContent();

		// Topic takes precedence over alias, and alias over user account, so a message carrying
		// both a topic and an alias only has its topic read.
		if (!TextUtils.isEmpty(message.getTopic())) {
			String topic = message.getTopic();

		} else if (!TextUtils.isEmpty(message.getAlias())) {
			String alias = message.getAlias();


		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			String userAccount = message.getUserAccount();

		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {

		String title = message.getTitle();

		String content = message.getContent();


		// Same topic, alias, user account precedence as the pass-through callback.
		if (!TextUtils.isEmpty(message.getTopic())) {
			String topic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			String alias = message.getAlias();
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			String userAccount = message.getUserAccount();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
			String title = message.getTitle();
			String content = message.getContent();
			// Same precedence again, for a notification that arrives before any click.
			if (!TextUtils.isEmpty(message.getTopic())) {
				String topic = message.getTopic();
			} else if (!TextUtils.isEmpty(message.getAlias())) {
				String alias = message.getAlias();
			} else if (!TextUtils.isEmpty(message.getUserAccount())) {
				String userAccount = message.getUserAccount();
			}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {

		String log = "Xiaomi = " + message;
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Guards against a null or short argument list: with one argument, cmdArg1 holds it and
		// cmdArg2 stays null; with none, both are null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);

		if ("register".equals(command)) {
			// Only result code 0 counts as success; any other code leaves registrationId
			// unchanged.
			if (message.getResultCode() == 0) {
				registrationId = cmdArg1;
			}
		} else {
			long resultCode;
			if ("set-alias".equals(command)) {
				resultCode = message.getResultCode();
			} else if ("unset-alias".equals(command)) {
				resultCode = message.getResultCode();
			} else if ("subscribe-topic".equals(command)) {
				resultCode = message.getResultCode();
			} else if ("unsubscibe-topic".equals(command)) {
				resultCode = message.getResultCode();
			} else if ("accept-time".equals(command)) {
				resultCode = message.getResultCode();
			} else {
				// Any command string not matched above ends the callback here, before the result
				// code is reduced.
				return;
			}
			// Reduces the result code to its sign, for example -3 gives -1, 0 gives 0 and 70 gives
			// 1.
			int ret = resultCode < 0 ? -1 : (resultCode == 0 ? 0 : 1);
		}

	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

		String log = "Xiaomi : " + message;
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);

		// Repeats the register branch of onCommandResult, so whichever of the two callbacks the
		// SDK delivers can set registrationId.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				registrationId = cmdArg1;
			}
		}
	}

}
