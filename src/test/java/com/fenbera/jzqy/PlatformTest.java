/*
 * Checks the calls that Unity makes into the game activity: login, logout, server login, payment,
 * role data, quit, toast and log, plus the broadcast input. Each test drives the launched app
 * through host.call or host.input. It then checks what Unity received, what QYManager recorded,
 * which requests the server saw and which toasts were shown.
 */
package com.fenbera.jzqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pgame.sdkall.QYManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class PlatformTest extends GameCase
{
	@Test
	public void sdkOpenLogsInWithTheSdkUserName()
	{
		host.call("onSDKOpen");
		assertEquals(1, received("SDK_CALLBACK_PLATFORM_LOGIN").size());
		assertTrue(received("SDK_CALLBACK_PLATFORM_LOGIN").get(0).contains("data.user_name=\"guest_1001\""));
		// The launch leaves the SDK ready, so opening it logs in at once and sets login type 100.
		assertEquals(100, game.vendorSDKEnter.get_loginType());
	}

	@Test
	public void loginBeforeSdkInitLogsInOnceInitIsDone()
	{
		// The SDK as JzqyActivity.onCreate leaves it, before its init has answered.
		game.vendorSDKEnter = new VendorSDKEnter(game);
		// Cleared so that only calls made from here on are counted, giving exactly one init and
		// one login.
		QYManager.getInstace().calls.clear();
		host.call("onSDKOpen");
		assertEquals(1, sdkCalls("init").size());
		assertEquals(1, sdkCalls("login").size());
		assertEquals(1, received("SDK_CALLBACK_PLATFORM_LOGIN").size());
	}

	@Test
	public void logoutAnswersTheGame()
	{
		// Call "2" with empty data logs out, and the game receives state "0".
		host.call("onSDKCall", "2", "");
		assertEquals(1, sdkCalls("logout").size());
		assertTrue(received("SDK_CALLBACK_PLATFORM_LOGOUT").get(0).contains("data.state=\"0\""));
	}

	@Test
	public void serverLoginSendsTheSignedUserAndFlattensTheAnswer()
	{
		host.call("onSDKOpen");
		// The server login URL gets the SDK user, the platform and a timestamp appended, and the
		// fields of the answer are flattened into data.* entries.
		host.call("onSDKCall", "3", "http://127.0.0.1:18080/login?sid=3");
		String request = host.server.requests.get(host.server.requests.size() - 1);
		assertTrue(request, request.startsWith("/login?sid=3&username=guest_1001&platformId=pgame&timestamp="));
		String answer = received("SDK_CALLBACK_SERVER_LOGIN").get(0);
		assertTrue(answer.contains("data.state=\"200\""));
		assertTrue(answer.contains("data.sid=\"3\""));
		assertTrue(answer.contains("data.username=\"guest_1001\""));
	}

	@Test
	public void serverLoginWithoutUrlAsksToChooseAgain()
	{
		int requests = host.server.requests.size();
		// With an empty URL, no request is sent and no answer reaches Unity; only the toast is
		// shown.
		host.call("onSDKCall", "3", "");
		assertEquals("登录服务器异常，请重新选择服务器", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, host.server.requests.size());
		assertTrue(received("SDK_CALLBACK_SERVER_LOGIN").isEmpty());
	}

	@Test
	public void payHandsTheItemToTheSdkAndReportsPaid()
	{
		// With paid set, the pay call succeeds and the game gets state "0".
		QYManager.getInstace().setPaid(true);
		host.call("onSDKCall", "4", "[pay_item]\norder_id=77\ngood_name=Gem\ngood_price=6.9\ngood_count=1\nplayer_id=42");
		String pay = sdkCalls("pay").get(0);
		// The price 6.9 reaches the SDK as money=6, so the fraction is dropped; noticeUrl points
		// at the server's charge path.
		assertTrue(pay, pay.contains("cpOrderId=77") && pay.contains("money=6") && pay.contains("roleId=42")
				&& pay.contains("productName=Gem") && pay.contains("noticeUrl=http://127.0.0.1:18080/charge"));
		assertTrue(received("SDK_CALLBACK_USER_PAY").get(0).contains("data.state=\"0\""));
	}

	@Test
	public void unpaidSendsNoPayCallback()
	{
		// Without setPaid, the pay call is still made, but nothing comes back to Unity.
		host.call("onSDKCall", "4", "[pay_item]\norder_id=78\ngood_price=6\ngood_count=1");
		assertEquals(1, sdkCalls("pay").size());
		assertTrue(received("SDK_CALLBACK_USER_PAY").isEmpty());
	}

	@Test
	public void payWithBadPriceGoesToTheGameLogNotToTheSdk()
	{
		int toasts = ShadowToast.shownToastCount();
		// The price "six" fails to parse; the exception message goes to the game log, no pay call
		// is made and no toast is added.
		host.call("onSDKCall", "4", "[pay_item]\norder_id=79\ngood_price=six\ngood_count=1");
		assertTrue(sdkCalls("pay").isEmpty());
		assertTrue(UnityPlayer.messages.contains("DebugConsole.LogJava: For input string: \"six\""));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void payOrderAnswerOtherThanOneFailsThePay()
	{
		// retcode 1 sends no pay callback, while retcode 0 shows the failure toast and sends state
		// "-1".
		host.call("onSDKCall", "13", "{\"retcode\":1,\"order\":\"77\",\"token\":\"t\"}");
		assertTrue(received("SDK_CALLBACK_USER_PAY").isEmpty());
		host.call("onSDKCall", "13", "{\"retcode\":0,\"order\":\"77\",\"token\":\"t\"}");
		assertEquals("购买失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(received("SDK_CALLBACK_USER_PAY").get(0).contains("data.state=\"-1\""));
	}

	@Test
	public void roleDataGoesToTheSdkAndEntersTheGame()
	{
		// Role data under [game_data] is passed to sdkRoleInfo with infoType=2, and the missing
		// party name is filled with a fixed text.
		host.call("onSDKCall", "10", "[game_data]\nplayer_id=42\nnick_name=Lin\nlevel=12\nserver_name=S3\nserver_id=3\nvip_level=2\nmoney=500\nscene_id=levelUp");
		String role = sdkCalls("sdkRoleInfo").get(0);
		assertTrue(role, role.contains("infoType=2") && role.contains("roleId=42") && role.contains("roleName=Lin")
				&& role.contains("serverName=S3") && role.contains("vip=2") && role.contains("balance=500")
				&& role.contains("partyName=无帮派"));
		// Sending role data also moves the login type to INTO_GAME.
		assertEquals(LoginStateDefine.INTO_GAME, game.vendorSDKEnter.get_loginType());
	}

	@Test
	public void otherDataIsTakenWithoutUploadOrError()
	{
		// Call 14 with gift data or player data neither uploads role info nor sends anything to
		// Unity.
		host.call("onSDKCall", "14", "[game_data]\ntype=gift_data\ngift_code=A1");
		host.call("onSDKCall", "14", "[game_data]\ntype=player_data");
		assertTrue(sdkCalls("sdkRoleInfo").isEmpty());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void quitWaitShowsHintThenSdkExitEndsTheProcess()
	{
		// "wait" shows the hint toast, then the SDK exit and destroy run and the process is
		// killed, which Robolectric's ShadowProcess records instead of ending the test run.
		host.call("onSDKQuit", "wait");
		assertEquals("Press the return key to exit", ShadowToast.getTextOfLatestToast());
		assertEquals(1, sdkCalls("sdkExit").size());
		assertEquals(1, sdkCalls("sdkDestroy").size());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void toastAndLogCalls()
	{
		host.call("onSDKCall", "1000", "hello");
		host.call("onSDKCall", "1001", "to the log");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// A count of 1 shows that the log call added no toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(UnityPlayer.messages.contains("DebugConsole.LogJava: to the log"));
	}

	@Test
	public void broadcastTypeRunsThatCallAndZeroIsDropped() throws Exception
	{
		// Type 0 runs nothing, while type 1 runs a login and sends its callback.
		host.input("broadcast 0");
		assertTrue(sdkCalls("login").isEmpty());
		host.input("broadcast 1");
		assertEquals(1, sdkCalls("login").size());
		assertEquals(1, received("SDK_CALLBACK_PLATFORM_LOGIN").size());
	}
}
