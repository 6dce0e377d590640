/*
 * Records coin transactions (charges, consumptions and initial gifts) in a local SQL table and
 * sends each one to a remote server as XML. Each public sync call writes a row with is_synced "0"
 * under an id that is generated or reused. Once IAS_Account.doIfLogin succeeds, a worker thread
 * builds a request with newCoinBasicRequest, sends it, and hands the reply to
 * syncCoinWithServerResult, which marks the row synced and stores the returned balance. Failed
 * charges and consumptions retry against a per-id counter in "sync_retry_count" preferences, and
 * syncAllLocalRecord replays unsynced rows. initSQL must run before any sync method, because
 * coinRecordSQL is used without a null check.
 */
package iec.ias.coins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeItem.OnRemoteStringGain;
import iec.ias.xml.IASCoinResultHandler;
import iec.ias.xml.IAS_DES_Utils;
import iec.utils.IEC_NetworkStatusChecker;
import iec.utils.IEC_NetworkStatusChecker.DoIfNetwork;
import iec.utils.ULog;
import iec.utils.Utils;
import iec.utils.xml.Node;
import iec.utils.xml.XMLParser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class IAS_SyncCoins {

	/**
	 * Shared record table for every sync path; it stays null until initSQL is called.
	 */
	public static IAS_SyncRecordsSQL coinRecordSQL;
	public static void initSQL(Context context){
		if(coinRecordSQL == null){
			coinRecordSQL = new IAS_SyncRecordsSQL(context);
		}
	}
	
	/**
	 * Spaces requests for the same id at least one second apart, using a per-id next-start time in
	 * "synctime" preferences. If the stored slot has passed, it reserves now+1000 and returns true
	 * at once. If the slot falls within the next second, it pushes the slot back by 1000, sleeps
	 * until the old slot and returns true. Otherwise it returns false. Example: now=10000 and
	 * stored 10500 gives stored 11500, a sleep until 10500 and true; stored 11200 gives false. It
	 * blocks, so it runs only on the worker threads.
	 */
	static boolean waitForOneSecond(final Activity activity, final String sql_id){
		boolean result = false;
		SharedPreferences sp = activity.getSharedPreferences("synctime", 0);
		long nextStart = sp.getLong(sql_id, 0);
		if(nextStart < System.currentTimeMillis()){
			sp.edit().putLong(sql_id, System.currentTimeMillis() + 1000).commit();
			result = true;
		}else if(nextStart < System.currentTimeMillis() + 1000){
			sp.edit().putLong(sql_id, nextStart + 1000).commit();
			result = true;
			while(System.currentTimeMillis() < nextStart){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 2: 消費
	 * @param osg
	 */
	public static String syncConsumeCoin(final Activity activity, final String themeCode, final int coins, final OnRemoteStringGain osg){
		return syncConsumeCoin(activity, themeCode, coins, false, null, osg);
	}

	/**
	 * 2: 消費
	 * @param activity
	 * @param themeCode
	 * @param coins
	 * @param tryLogin
	 * @param osg
	 */
	public static String syncConsumeCoin(final Activity activity, final String themeCode, final int coins, final boolean tryLogin, String sql_id, final OnRemoteStringGain osg){
		// Without an id, the call reuses the first record id returned for this theme code, so
		// repeated consumes of one theme share a row. Only in that case is the retry budget reset
		// to 3.
		if(sql_id == null || sql_id.length() == 0){
			List<String> records = coinRecordSQL.getAllId(null, true, "theme_code=?", new String[]{themeCode});
			if(records.size() > 0){
				sql_id = records.get(0);
			}else{
				sql_id = generateKey();
			}
			activity.getSharedPreferences("sync_retry_count", 0).edit().putInt(sql_id, 3).commit();
		}
		final String time = Utils.getCurrentTimeStr().replace("201", "202");
		// Column order matches what syncAllLocalRecord reads back: type "2", coins, theme code,
		// empty channel, empty, unsynced flag "0", time.
		coinRecordSQL.updateDatas(sql_id, new String[]{"2", String.valueOf(coins), themeCode, "", "", "0", time});
		// The returned id lets callers track the row even though the send finishes later on
		// another thread.
		syncConsumeCoin(activity, themeCode, coins, tryLogin, sql_id, osg, time);
		return sql_id;
	}
	
	private static void syncConsumeCoin(final Activity activity, final String themeCode, final int coins, final boolean tryLogin, final String sql_id, final OnRemoteStringGain osg, final String time){
		IAS_Account.doIfLogin(activity, new IAS_Account.OnLoginResultListener() {
			
			@Override
			public void onLoginResult(boolean success) {
				if(success){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// A throttled request reports "fail" to the callback and sends
							// nothing, and the retry counter is not touched.
							if(!waitForOneSecond(activity, sql_id)) {
								if(osg != null) osg.onStringGain("fail");
								return;
							}
							Node request = newCoinBasicRequest(activity, 2);
							request.addChildren("themecode", themeCode);
							
							// The theme's url_content value selects the request form: "local"
							// themes also send themepos 1 with the price, and all others send
							// themepos 0.
							String online_pos = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "url_content");
							if("local".equals(online_pos)){
								request.addChildren("themepos", 1);
								request.addChildren("themeposprice", coins);
							}else{
								request.addChildren("themepos", 0);
							}
							
							request.addChildren("unicode", sql_id);
							String xml = XMLParser.sendXML("https://api.example/project/ias/usecoinconsume.html", request.trim());
							// Clears this id's throttle slot after each send, so the next retry is
							// not delayed by the reservation.
							activity.getSharedPreferences("synctime", 0).edit()
							.remove(sql_id).remove(sql_id + "_wait").commit();
							if(xml != null && xml.length() > 0){
								IAS_SyncCoins.syncCoinWithServerResult(activity, xml, sql_id, new OnRemoteStringGain() {
									
									@Override
									public void onStringGain(String string) {
										if(string.contains("success")){
											// A confirmed sync sets the retry budget to 0, so any
											// later retryConsume for this id stops at once.
											activity.getSharedPreferences("sync_retry_count", 0).edit().putInt(sql_id, 0).commit();
											if(osg != null) osg.onStringGain(string);
											else Utils.dismissLoading();
										}else{
											if(osg != null) osg.onStringGain(string);
										}
									}
								});
								
							}else{
								// An empty or null reply counts as a connection failure and goes
								// through the retry budget, not straight to the callback.
								retryConsume(activity, themeCode, coins, tryLogin, sql_id, osg, time, "Fail: Failed to connect to server.");
							}
						}
					}).start();
					
				}else{
					retryConsume(activity, themeCode, coins, tryLogin, sql_id, osg, time, "Fail: Please login and try again.");
				}
			}
		}, tryLogin);
	}
	
	/**
	 * Each retry spends one unit of the budget stored per id. With the budget of 3 set for a new
	 * record, that allows up to four sends. At 0 (or if no budget was ever stored, since getInt
	 * defaults to 0), it dismisses loading and passes failStr to the callback.
	 */
	static void retryConsume(Activity activity, final String themeCode, final int coins, final boolean tryLogin, String sql_id, final OnRemoteStringGain osg, String time, String failStr){
		int retry = activity.getSharedPreferences("sync_retry_count", 0).getInt(sql_id, 0);
		if(retry > 0){
			activity.getSharedPreferences("sync_retry_count", 0).edit().putInt(sql_id, retry - 1).commit();
			// Recursion goes through the private overload, so the database row and timestamp are
			// not rewritten.
			syncConsumeCoin(activity, themeCode, coins, tryLogin, sql_id, osg, time);
		}else{
			Utils.dismissLoading();
			if(osg != null) osg.onStringGain(failStr);
		}
	}

	
	/**
	 * 1: 儲值
	 * @param channel
	 * @param coins
	 * @param osg
	 */
	public static String syncChargeCoin(final Activity activity, final String channel, final int coins, final OnRemoteStringGain osg, String extraData){
		return syncChargeCoin(activity, channel, coins, false, null, osg, extraData);
	}
	
	/**
	 * 1: 儲值
	 * @param activity
	 * @param channel
	 * @param coins
	 * @param tryLogin
	 * @param osg
	 */
	public static String syncChargeCoin(final Activity activity, final String channel, final int coins, final boolean tryLogin, String sql_id, final OnRemoteStringGain osg, String extraData){
		// For this channel a non-empty extraData is taken as the record id and then cleared. The
		// row is keyed by that id, and because the id is not generated here, no fresh retry budget
		// is set.
		if("get_coin_mku_ix".equals(channel) && extraData != null && extraData.length() > 0){
			sql_id = extraData;
			extraData = "";
		}
		if(sql_id == null || sql_id.length() == 0){
			sql_id = generateKey();
			activity.getSharedPreferences("sync_retry_count", 0).edit().putInt(sql_id, 3).commit();
		}
		// Charge rows carry an eighth column, extraData, which syncAllLocalRecord passes back when
		// it replays the row.
		coinRecordSQL.updateDatas(sql_id, new String[]{"1", String.valueOf(coins), "", channel, "", "0", Utils.getCurrentTimeStr(), extraData});
		syncChargeCoinReal(activity, channel, coins, tryLogin, sql_id, osg, extraData);
		return sql_id;
	}
	
	private static void syncChargeCoinReal(final Activity activity, final String channel, final int coins, final boolean tryLogin, final String sql_id, final OnRemoteStringGain osg, final String extraData){
		IAS_Account.doIfLogin(activity, new IAS_Account.OnLoginResultListener() {
			@Override
			public void onLoginResult(boolean success) {
				if(success){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if(!waitForOneSecond(activity, sql_id)) {
								// Unlike the consume path, a throttled charge reports an empty
								// string, and the throttle slot is not cleared after sending.
								if(osg != null) osg.onStringGain("");
								return;
							}
							Node request = newCoinBasicRequest(activity, 1);
							request.addChildren("cchannel", channel);
							request.addChildren("coin", coins);
							request.addChildren("unicode", sql_id);
							// Google charges need at least three ';'-separated parts. Example:
							// "a;b;c" sends cchannelid "c", cchannelpara1 "a" and cchannelpara2
							// "b". With fewer parts these fields are omitted.
							if(extraData != null && extraData.contains(";") && channel.equalsIgnoreCase("get_coin_google")){
								String[] datas = extraData.split(";");
								if(datas.length > 2){
									request.addChildren("cchannelid", datas[2]);
									request.addChildren("cchannelpara1", datas[0]);
									request.addChildren("cchannelpara2", datas[1]);
								}
							}
							String xml = XMLParser.sendXML("https://api.example/project/ias/usecoinrecharge.html", request.trim());
							if(xml != null && xml.length() > 0){
								IAS_SyncCoins.syncCoinWithServerResult(activity, xml, sql_id, new OnRemoteStringGain() {
									
									@Override
									public void onStringGain(String string) {
										if(string.contains("success")){
											activity.getSharedPreferences("sync_retry_count", 0).edit().putInt(sql_id, 0).commit();
											if(osg != null) osg.onStringGain(string);
											else Utils.dismissLoading();
										}else{
											if(osg != null) osg.onStringGain(string);
										}
									}
								});
							}else{
								retryCharge(activity, channel, coins, tryLogin, sql_id, osg, extraData, "Fail: Failed to connect to server.");
							}
						}
					}).start();
				}
				else{
					retryCharge(activity, channel, coins, tryLogin, sql_id, osg, extraData, "Fail: Failed to connect to server.");
				}
			}
		}, tryLogin);
	}
	
	/**
	 * Works like retryConsume but replays syncChargeCoinReal with the same extraData and reports
	 * retryStr once the budget runs out.
	 */
	static void retryCharge(Activity activity, final String channel, final int coins, final boolean tryLogin, String sql_id, final OnRemoteStringGain osg, String extraData, String retryStr){
		int retry = activity.getSharedPreferences("sync_retry_count", 0).getInt(sql_id, 0);
		if(retry > 0){
			activity.getSharedPreferences("sync_retry_count", 0).edit().putInt(sql_id, retry - 1).commit();
			syncChargeCoinReal(activity, channel, coins, tryLogin, sql_id, osg, extraData);
		}else{
			Utils.dismissLoading();
			if(osg != null) osg.onStringGain(retryStr);
		}
	}
	
	/**
	 * 3: 初始贈送
	 * @param activity
	 * @param coins
	 */
	public static void syncInitGiftCoin(final Activity activity, final int coins, final OnRemoteStringGain osg){
		syncInitGiftCoin(activity, coins, false, null, osg);
	}
	
	/**
	 * 3: 初始贈送
	 * @param activity
	 * @param coins
	 * @param tryLogin
	 * @param osg
	 */
	public static void syncInitGiftCoin(final Activity activity, final int coins, final boolean tryLogin, String sql_id, final OnRemoteStringGain osg){
		// A gift id gets no retry budget, and nothing retries a failed gift send, so an unsynced
		// gift row waits for syncAllLocalRecord.
		if(sql_id == null || sql_id.length() == 0)
			sql_id = generateKey();
		final String successId = sql_id;
		String time = Utils.getCurrentTimeStr();
		coinRecordSQL.updateDatas(sql_id, new String[]{"3", String.valueOf(coins), "", "gift", "", "0", time});
		IAS_Account.doIfLogin(activity, new IAS_Account.OnLoginResultListener() {
			
			@Override
			public void onLoginResult(boolean success) {
				if(success){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The row is stored with type "3", but the request is built with ctype
							// 1 and channel "gift" and goes to the add endpoint.
							Node request = newCoinBasicRequest(activity, 1);
							request.addChildren("cchannel", "gift");
							request.addChildren("coin", coins);
							request.addChildren("unicode", successId);
							String xml = XMLParser.sendXML("https://api.example/project/ias/usecoinadd.html", request.trim());
							if(xml != null && xml.length() > 0){
								// Only a non-empty reply reaches the callback. A login failure or
								// empty reply is just logged or dropped, and osg is never called.
								IAS_SyncCoins.syncCoinWithServerResult(activity, xml, successId, osg);
							}
						}
					}).start();
				}else{
					ULog.debug("IAS_SyncCoins FAIL!!! syncInitGiftCoin gift " + coins + " coins.");
				}
			}
		}, tryLogin);
	}
	
	public static int syncCoinWithServerResult(final Activity activity, String xml, OnRemoteStringGain osg){
		return syncCoinWithServerResult(activity, xml, null, osg);
	}
	
	/**
	 * Parses the reply with IASCoinResultHandler. On success status it marks the row synced. If
	 * the first result row has a numeric first field, that field becomes the new balance and
	 * updates the stored coins and the activity's coin view, the callback gets "success" plus the
	 * second field, and the method returns the balance. Every other path returns -1.
	 */
	public static int syncCoinWithServerResult(final Activity activity, String xml, final String successId, final OnRemoteStringGain osg){
		IASCoinResultHandler handler = new IASCoinResultHandler();
		XMLParser.parse(xml, handler);
		if(handler.isStatusSuccess()){
			if(successId != null && successId.length() > 0)
				coinRecordSQL.updateDatas(successId, "is_synced", "1");
			if(handler.getResultCount() > 0){
				String[] data = handler.getResultAtIndex(0);
				if(data.length > 1){
					String c = data[0];
					// An empty balance field starts a restore five seconds later on the main
					// looper, but only when the activity is an IAS_ActivityRoot.
					if(c.length() > 0){
						try {
							int parseInt = Integer.parseInt(c);
							IAS_Config.updateCoins(activity, parseInt);
							IAS_ActivityRoot.updateCoinTextViewOfAct(activity);
							if(osg != null) osg.onStringGain("success" + data[1]);
							return parseInt;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}else{
						if((activity instanceof IAS_ActivityRoot)){
							new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									((IAS_ActivityRoot)activity).startRestore(false, true, osg);
								}
							}, 5000);
						}
					}
				}
			}
		}else{
			// Failure always reports "fail : " plus the status description before any cleanup.
			if(osg != null) osg.onStringGain("fail : " + handler.getStatusDesc());
			try {
				ULog.debug("fail : " + handler.getStatusCode() + " = " + handler.getStatusDesc());
				// Status 3405 removes the local row and sets the linked product's feature_pos to
				// "2". The try block catches any error from this lookup, for example when
				// successId is null.
				if("3405".equalsIgnoreCase(handler.getStatusCode())){
					String theme_code = coinRecordSQL.getDataByMainPrpt(successId, "theme_code");
					coinRecordSQL.deleteDatas(successId);
					GeneralProduct.mSQL.updateDatas(theme_code, "feature_pos", "2");
					ULog.debug("fail : Data " + theme_code + " Deleted.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Runs only when logged in and the network is available. It replays every row with is_synced
	 * "0" through the public overloads, passing the stored id so the existing row is updated
	 * rather than duplicated. Rows with fewer fields than the table's property count are skipped.
	 */
	public static void syncAllLocalRecord(final Activity activity, final OnRemoteStringGain osg){
		if(IAS_Account.isLogin(activity)){	//登入成功才同步
			IEC_NetworkStatusChecker.CheckIfNetworkAvlb(activity, new Handler(activity.getMainLooper()), new DoIfNetwork() {
				
				@Override
				public void toDo() {
					List<String> list = coinRecordSQL.getAllId(null, false, "is_synced=?", new String[]{"0"});
					if(list.size() > 0){
						ULog.debug("unsync record number = " + list.size());
					}
					String id;
					for(int i = 0 ; i < list.size() ; i++){
						id = list.get(i);
						String[] datas = coinRecordSQL.getDataByMainPrpt(id);
						if(datas.length < coinRecordSQL.getSubPropertyCount()) continue;
						
						if("1".equals(datas[0])){	//儲值
							String extra = "";
							if(datas.length > 7) extra = datas[7];
							// The coin column goes through Integer.parseInt, so a non-numeric
							// value would throw here and stop the rest of the loop.
							syncChargeCoin(activity, datas[3], Integer.parseInt(datas[1]), false, id, osg, extra);
						}else if("2".equals(datas[0])){	//消費
							syncConsumeCoin(activity, datas[2], Integer.parseInt(datas[1]), false, id, osg);
						}else if("3".equals(datas[0])){	//初始贈送
							syncInitGiftCoin(activity, Integer.parseInt(datas[1]), false, id, osg);
						}
					}
				}
			}, false);
		}
	}
	
	/**
	 * Builds the shared request: the base node from IAS_Config, then the user token as bookey.
	 * ctype is added only when positive. For ctype 1 to 3 a key pair from generateIASEncryptStr is
	 * sent as foo and fookey when at least two values come back; any other ctype sends no pair.
	 */
	static Node newCoinBasicRequest(Context context, int ctype){
		Node request = IAS_Config.newBasicNode(context);
		request.addChildren("bookey", IAS_Account.USER_TOKEN);
		String[] crypt = null;
		if(ctype > 0){
			request.addChildren("ctype", ctype);
		}
		switch(ctype){
		case 1: //儲值
			crypt = IAS_DES_Utils.generateIASEncryptStr("CHARGE_KEY_PLACEHOLDER", 8);
			break;
		case 2: //消費
			crypt = IAS_DES_Utils.generateIASEncryptStr("CONSUME_KEY_PLACEHOLDER", 8);
			break;
		case 3: //贈送
			crypt = IAS_DES_Utils.generateIASEncryptStr("CHARGE_KEY_PLACEHOLDER", 8);
			break;
			
		}
		if(crypt != null && crypt.length >= 2){
			request.addChildren("foo", crypt[0]);
			request.addChildren("fookey", crypt[1]);
		}
		return request;
	}
	
	public static int getRandomNum(int num) {
		Random rand = new Random();
		// The remainder lies between -(num-1) and num-1, so abs gives 0 to num-1. num must be
		// non-zero or the remainder throws.
		return Math.abs(rand.nextInt() % num);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String generateKey(){
		SimpleDateFormat dtFormatter = new SimpleDateFormat( "yyyyMMddHHmmssS" );
		DecimalFormat formatter = new DecimalFormat("###000");
		StringBuilder key = new StringBuilder();
		key.append(dtFormatter.format(new Date()));
		key.append(formatter.format(getRandomNum(100)));
		return key.toString();
	}
}
