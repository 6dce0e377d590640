/*
 * Runs a purchase that the carrier bills, requested by SMS or, in test mode, by RESERVE and
 * CONFIRM calls to a server, and then polls a server until the charge is reported. startPurchase
 * checks the country and the shared lastOperation flag. startNewPurchase registers the request
 * with the server, stores the SMS text and product SKU in shared preferences, and sends the
 * request; recheckMKUResult then polls contactIecServer for up to 30 seconds. The stored
 * preferences let initAndCheckHistory resume a purchase that never got a result, and they are
 * cleared once any status arrives. contactIecServer blocks on the network, so startNewPurchase and
 * the polling start it from new threads.
 */
package iec.ias.coins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import iec.ias.R;
import iec.ias.items.ThemeItem.OnRemoteStringGain;
import iec.ias.xml.IAS_DES_Utils;
import iec.sms.sender.SMSSender;
import iec.sms.sender.SMSSentListener;
import iec.utils.MD5;
import iec.utils.ULog;
import iec.utils.Utils;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

public class Purchase_MKU {
	private static final String URL_RESERVE_MKU = "https://mku.example/project/partner/mkureserve.html";
	private static final String URL_CONFIRM_MKU = "https://mku.example/project/partner/mkuconfirm.html";

	private static final String URL_INIT_MKU = "https://mku.example/project/partner/mkureceive.html";
	private static final String URL_CHECK_MKU = "https://mku.example/project/partner/mkucheck.html";

	/**
	 * Preference file and keys for the pending purchase. The SMS text and SKU are written once the
	 * server accepts the request and are reset to empty strings when a status comes back, so both
	 * being non-empty means a purchase is still pending.
	 */
	private static final String prefName = "lastmku";
	private static final String prefPrtySmsName = "lastSms";
	private static final String prefPrtySkuName = "lastSku";

	/**
	 * When true, the country check is skipped and the request goes through sendRESERVEToIecServer
	 * instead of an SMS.
	 */
	static boolean isTest = false;

	static String MKU_IX_MO_RECEIVER = "5527";
	/**
	 * Number that the purchase SMS is sent to in the non-test path.
	 */
	static String MKU_IX_MT_SENDER = "5527";

	public static void setTestMode(boolean test) {
	}

	/**
	 * Child elements read from RESERVE and CONFIRM responses. The index order matters, because
	 * callers read ResponseCode at 0 and StoreTrxId at 2.
	 */
	static final String[] ResponseElements = { "ResponseCode", "Price", "StoreTrxId" };

	public static void startPurchase(final Activity act, final String transactionId, final String purchaseSku, final String appcode,
			final String productSku, final IEC_Inapp_Result iap_result) {
		// Proceeds only in test mode or when the device's country ISO code is "id", compared
		// without regard to case.
		if (isTest || "id".equalsIgnoreCase(Utils.getCountryISO(act))) {
			// A purchase already in flight blocks a new one. The toast is posted through a
			// main-looper Handler so it shows on the UI thread whichever thread calls this.
			if (lastOperation) {
				new Handler(act.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Utils.toastShort(act, "Please wait for last purchase.");
					}
				});
				return;
			}
			// Set before the dialog or request so that a second call is refused; it is cleared in
			// the OnMkuTransactionInit callbacks built in startNewPurchase.
			lastOperation = true;
			SharedPreferences sp = act.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			String lastSms = sp.getString(prefPrtySmsName, "");
			String lastSku = sp.getString(prefPrtySkuName, "");
			// Both keys non-empty means an earlier purchase is unresolved. The positive button
			// does nothing, while the negative one starts a new purchase whose keys later
			// overwrite the stored ones.
			if (lastSms.length() > 0 && lastSku.length() > 0) {
				AlertDialog.Builder adb = new AlertDialog.Builder(act);
				adb.setMessage("Your previous purchase is still in transaction, do you want to wait for the result?");
				adb.setPositiveButton("Let's wait", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				adb.setNegativeButton("FORGET IT!", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startNewPurchase(act, transactionId, purchaseSku, appcode, productSku, iap_result);
					}
				});
				adb.show();
			} else {
				startNewPurchase(act, transactionId, purchaseSku, appcode, productSku, iap_result);
			}
		} else {
			// show message: not supported
			new Handler(act.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					adb.setTitle("Sorry");
					adb.setMessage("Your carrier does not support this kind of purchase.");
					adb.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					adb.show();
				}
			});
		}
	}

	/**
	 * Resumes a pending purchase by polling its status. The stored SKU goes to the listener only
	 * on RECEIVED, but the stored keys are cleared on any status, including REJECTED or an error
	 * text.
	 */
	public static void initAndCheckHistory(final Activity act, final OnRemoteStringGain successResultPrdtListener) {
		SharedPreferences sp = act.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		final String lastSms = sp.getString(prefPrtySmsName, "");
		final String lastSku = sp.getString(prefPrtySkuName, "");
		if (lastSms.length() > 0 && lastSku.length() > 0) {
			recheckMKUResult(act, lastSms, new OnRemoteStringGain() {
				@Override
				public void onStringGain(String string) {
					SharedPreferences sp = act.getSharedPreferences(prefName, Context.MODE_PRIVATE);
					sp.edit().putString(prefPrtySmsName, "").putString(prefPrtySkuName, "").commit();
					if ("RECEIVED".equalsIgnoreCase(string)) {
						successResultPrdtListener.onStringGain(lastSku);
					} else if ("REJECTED".equalsIgnoreCase(string)) {
					} else {
					}
				}
			});
		}
	}

	private static void startNewPurchase(final Activity act, final String transactionId, final String purchaseSku, final String appcode,
			final String productSku, final IEC_Inapp_Result iap_result) {

		// Builds "<purchaseSku> <appcode>,<productSku>,<transactionId>"; for example BUY, A1,
		// gem10 and T9 give "BUY A1,gem10,T9". The same string identifies the purchase in every
		// later status check.
		final String smsContent = new StringBuffer().append(purchaseSku).append(" ").append(appcode).append(",").append(productSku).append(",")
				.append(transactionId).toString();

		Utils.showLoading(act);
		// contactIecServer blocks on the network, so the init request runs on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				contactIecServer(act, smsContent, true, new OnRemoteStringGain() {
					@Override
					public void onStringGain(String string) {
						// Only the literal "success" from the init call goes on; any other string,
						// such as a status description or "" after a network error, takes no
						// further step here.
						if ("success".equalsIgnoreCase(string)) {
							SharedPreferences sp = act.getSharedPreferences(prefName, Context.MODE_PRIVATE);
							// Persisted before the request is sent so that a later
							// initAndCheckHistory can resume checking it.
							sp.edit().putString(prefPrtySmsName, smsContent).putString(prefPrtySkuName, productSku).commit();
							OnMkuTransactionInit resultListener = new OnMkuTransactionInit() {
								@Override
								public void onInitedSuccess() {
									lastOperation = false;
									Utils.toastShort(act, "Your request is sent. Please wait until purchase verification done.");
									// Polling sleeps between requests, so it runs on its own
									// thread rather than inside the SMS or network callback.
									new Thread(new Runnable() {
										@Override
										public void run() {
											Purchase_MKU.recheckMKUResult(act, smsContent, new OnRemoteStringGain() {
												@Override
												public void onStringGain(String string) {
													SharedPreferences sp = act.getSharedPreferences(prefName, Context.MODE_PRIVATE);
													// Any status ends the pending purchase, so the
													// stored keys are reset before the result is
													// reported.
													sp.edit().putString(prefPrtySmsName, "").putString(prefPrtySkuName, "").commit();
													if ("RECEIVED".equalsIgnoreCase(string)) {
														// RECEIVED maps to success and REJECTED to a fixed
														// message; any other text, such as a status
														// description, is passed on as the failure reason.
														iap_result.onPurchaseSuccess(0, 0);
													} else if ("REJECTED".equalsIgnoreCase(string)) {
														iap_result.onPurchaseFail("Sorry, your purhcase is rejected.");
													} else {
														iap_result.onPurchaseFail(string);
													}
												}
											});
										}
									}).start();
									Utils.dismissLoading();
								}

								@Override
								public void onInitedError(String error) {
									lastOperation = false;
									Utils.toastShort(act, error);
									Utils.dismissLoading();
								}
							};
							// Both delivery paths end in the same resultListener, so the success
							// and error handling above is shared.
							if (isTest) {
								sendRESERVEToIecServer(act, smsContent, transactionId, purchaseSku, resultListener);
							} else {
								new SMSSender(act).registerListener(new MKU_SMSSentListener(resultListener)).send(smsContent, MKU_IX_MT_SENDER);
							}
						} else {
							// fail to request SMS
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Shared by all purchases in the process; it stays true from startPurchase until request
	 * delivery reports success or error.
	 */
	static boolean lastOperation = false;
	/**
	 * Asks the check URL for a status every 5 seconds until it is non-empty, then forwards it
	 * once. Retries nest synchronously on the calling thread. Polling stops without calling
	 * iap_result when the activity is gone or 30000 ms have passed, so the caller's key-clearing
	 * step never runs. With instant replies, empty results at 0, 5, … 30 s are retried and the one
	 * at 35 s ends polling.
	 */
	static void recheckMKUResult(final Activity act, final String smsContent, final OnRemoteStringGain iap_result) {
		final long startCheck = System.currentTimeMillis();
		OnRemoteStringGain onResult = new OnRemoteStringGain() {
			@Override
			public void onStringGain(String string) {
				if (act == null || act.isFinishing()) {
					ULog.debug("Activity is finished, will check next time it start.");
				} else {
					// Elapsed milliseconds since the first request, compared against the 30000 ms
					// limit.
					long theMinuteShouldVerify = System.currentTimeMillis() - startCheck;
					if (theMinuteShouldVerify > 30000) {// verify for 30 seconds
						ULog.debug("Checking timeout (30 seconds).");
					} else {
						if (string == null || string.length() == 0) {
							try {
								ULog.debug("Not result for this purchase. Verification will re-do after 5 seconds.");
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Passes this same callback, so the next empty reply repeats the
							// sleep-and-retry step.
							contactIecServer(act, smsContent, false, this);
						} else {
							iap_result.onStringGain(string);
						}
					}
				}
			}
		};
		contactIecServer(act, smsContent, false, onResult);
	}

	/**
	 * Posts the purchase text to the init URL (init true, with loading shown) or the check URL and
	 * reports one string. Init success gives "success", a check gives the first ChargeStatus or ""
	 * if it is null, and a failed status gives its description. An empty reply is reported only
	 * for init (toast plus ""), and a successful check with no results reports nothing, which ends
	 * polling.
	 */
	static void contactIecServer(final Context context, final String smsContent, final boolean init, final OnRemoteStringGain orsg) {
		if (init)
			Utils.showLoading(context);

		final Node request = IAS_Config.newBasicNode(context);
		// Returns a pair: element 0 is sent as foo and element 1 as fookey.
		String[] crypt = IAS_DES_Utils.generateIASEncryptStr("YOUR_IAS_SECRET_KEY", 5);
		request.addChildren("bookey", IAS_Account.USER_TOKEN);
		request.addChildren("mkuwords", smsContent);
		request.addChildren("foo", crypt[0]);
		request.addChildren("fookey", crypt[1]);

		String url;
		if (init) {
			url = URL_INIT_MKU;
		} else {
			url = URL_CHECK_MKU;
		}
		String xml = XMLParser.sendXML(url, request.trim());
		if (xml != null && xml.length() > 0) {
			// Reads a single ChargeStatus element per result.
			XMLHandler handler = new XMLHandler() {
				@Override
				public int getPropertyCount() {
					return 1;
				}

				@Override
				public String getElementAt(int index) {
					return "ChargeStatus";
				}
			};
			XMLParser.parse(xml, handler);
			if (handler.isStatusSuccess()) {
				if (init) {
					orsg.onStringGain("success");
				} else {
					if (handler.getResultCount() > 0) {
						String statusReceive = handler.getResultAtIndex(0)[0];
						if (statusReceive != null) {
							orsg.onStringGain(statusReceive);
						} else {
							orsg.onStringGain("");
						}
					}
				}
			} else {
				orsg.onStringGain(handler.getStatusDesc());
			}
		} else {
			if (init) {
				Utils.toastShort(context, R.string.utils_network_error);
				orsg.onStringGain("");
			}
		}
	}

	/**
	 * Outcome of delivering the purchase request, either by SMS or through the RESERVE/CONFIRM
	 * exchange.
	 */
	static interface OnMkuTransactionInit {
		void onInitedError(String errMsg);

		void onInitedSuccess();
	}

	/**
	 * Adapts SMS send callbacks to OnMkuTransactionInit. The fail code is dropped, so every
	 * failure gives the same message.
	 */
	static class MKU_SMSSentListener extends SMSSentListener {
		OnMkuTransactionInit resultListener;
		public MKU_SMSSentListener(OnMkuTransactionInit resultListener) {
			this.resultListener = resultListener;
		}

		@Override
		public void onSMSSentSuccess() {
			resultListener.onInitedSuccess();
		}

		@Override
		public void onSMSSentFail(int failcode) {
			resultListener.onInitedError("Fail to send SMS.");
		}
	}

	/**
	 * Signs and posts a RESERVE request on a new thread. A ResponseCode of "00" chains to CONFIRM
	 * with the returned StoreTrxId, and anything else reports an error.
	 */
	@SuppressLint("DefaultLocale")
	static void sendRESERVEToIecServer(final Context context, final String smsContent, final String transactionId, final String sku,
			final OnMkuTransactionInit resultListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String timeStamp = String.valueOf(System.currentTimeMillis());
				// Concatenates the values in the order of the XML elements (the empty LinkId adds
				// nothing), appends the mku_key string resource, and lowercases the digest. The
				// signature must use the same timeStamp that is sent.
				String md5 = MD5.md5sumString("RESERVE" + "YOUR_STORE_ID" + transactionId + Utils.getPhoneNumber(context) + smsContent + "xl" + "5526" + "sms"
						+ transactionId + sku + timeStamp + context.getString(R.string.mku_key)).toLowerCase();

				String requestXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><Type>RESERVE</Type><StoreId>" + "YOUR_STORE_ID" + "</StoreId><TrxId>"
						+ transactionId + "</TrxId><LinkId></LinkId><MSISDN>" + Utils.getPhoneNumber(context) + "</MSISDN><SMS>" + smsContent
						+ "</SMS><TelcoName>xl" + "</TelcoName><Shortcode>" + "5526" + "</Shortcode><Channel>" + "sms" + "</Channel><Reference>"
						+ transactionId + "</Reference><ProductId>" + sku + "</ProductId><Timestamp>" + timeStamp + "</Timestamp><Signature>" + md5
						+ "</Signature></Request>";
				ULog.debug(String.format("======send RESERVE xml to %s xml = \n%s", URL_RESERVE_MKU, requestXML));
				String xml = XMLParser.sendXML(URL_RESERVE_MKU, requestXML);
				ULog.debug("======receive RESERVE xml = \n" + xml);
				if (xml != null && xml.length() > 0) {
					XMLHandler handler = new XMLHandler() {
						@Override
						public String getRootElement() {
							return "Response";
						}

						@Override
						public String getListElement() {
							return "Response";
						}

						@Override
						public int getPropertyCount() {
							return Purchase_MKU.ResponseElements.length;
						}

						@Override
						public String getElementAt(int index) {
							return Purchase_MKU.ResponseElements[index];
						}
					};
					if (xml != null && xml.length() > 0) {
						XMLParser.parse(xml, handler);
						if (handler.getResultCount() > 0) {
							String[] datas = handler.getResultAtIndex(0);
							// datas follows ResponseElements, so index 0 is ResponseCode and index
							// 2 is StoreTrxId. The return skips the error report below.
							if (datas[0] != null && "00".equalsIgnoreCase(datas[0])) {
								sendCONFIRMToIecServer(context, transactionId, datas[2], resultListener);
								return;
							}
						}
					}
				}
				resultListener.onInitedError("Fail to send RESERVE request.");
			}
		}).start();
	}

	/**
	 * Signs and posts a CONFIRM with the fixed delivery code "00" and response "RECEIVED". A
	 * ResponseCode of "00" reports success, which in startNewPurchase starts status polling.
	 */
	@SuppressLint("DefaultLocale")
	static void sendCONFIRMToIecServer(final Context context, final String transactionId, final String storeTrxId,
			final OnMkuTransactionInit resultListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String timeStamp = String.valueOf(System.currentTimeMillis());
				String code = "00";
				String response = "RECEIVED";
				// The signature covers type, store id, both transaction ids, code, response,
				// timestamp and key. MSISDN is sent in the XML but is not part of the signature.
				String md5 = MD5.md5sumString("CONFIRM" + "YOUR_STORE_ID" + transactionId + storeTrxId + code + response + timeStamp + context.getString(R.string.mku_key)).toLowerCase();

				String requestXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><Type>CONFIRM</Type><StoreId>" + "YOUR_STORE_ID" + "</StoreId><TrxId>"
						+ transactionId + "</TrxId><StoreTrxId>" + storeTrxId + "</StoreTrxId><MSISDN>" + Utils.getPhoneNumber(context) + "</MSISDN><DeliveryCode>"
						+ code + "</DeliveryCode><DeliveryResponse>" + response + "</DeliveryResponse><Timestamp>" + timeStamp + "</Timestamp><Signature>" + md5
						+ "</Signature></Request>";

				ULog.debug(String.format("======send CONFIRM xml to %s xml = \n%s", URL_CONFIRM_MKU, requestXML));
				String xml = XMLParser.sendXML(URL_CONFIRM_MKU, requestXML);
				ULog.debug("======receive CONFIRM xml = \n" + xml);
				if (xml != null && xml.length() > 0) {
					XMLHandler handler = new XMLHandler() {
						@Override
						public String getRootElement() {
							return "Response";
						}

						@Override
						public String getListElement() {
							return "Response";
						}

						@Override
						public int getPropertyCount() {
							return Purchase_MKU.ResponseElements.length;
						}

						@Override
						public String getElementAt(int index) {
							return Purchase_MKU.ResponseElements[index];
						}
					};
					if (xml != null && xml.length() > 0) {
						XMLParser.parse(xml, handler);
						if (handler.getResultCount() > 0) {
							String[] datas = handler.getResultAtIndex(0);
							if (datas[0] != null && "00".equalsIgnoreCase(datas[0])) {
								resultListener.onInitedSuccess();
								return;
							}
						}
					}
				}
				resultListener.onInitedError("Fail to send CONFIRM request.");
			}
		}).start();
	}
}
