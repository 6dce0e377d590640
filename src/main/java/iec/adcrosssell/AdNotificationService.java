/*
 * Runs an endless loop that fetches a notification list as XML, stores each entry in the
 * AdDataNoti table, queues its icon image for download and computes a start time. Once a second it
 * posts every stored notification whose start time has passed. Icon downloads feed back through
 * bgld, which sets download_finish; a notification is posted only after that flag is "1".
 * start_time acts as the schedule: a positive millisecond value means pending, and "0" means shown
 * or dropped.
 */
package iec.adcrosssell;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.google.analytics.tracking.android.EasyTracker;

import iec.adcross.R;
import iec.utils.ImageBackgroundLoader;
import iec.utils.ULog;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class AdNotificationService extends IntentService {
	/**
	 * Called when an icon download ends; the file name is the notification id, so a successful
	 * download marks that row's image as ready for sendNotification.
	 */
	private static final ImageBackgroundLoader.BGLoadDoneListener bgld = new ImageBackgroundLoader.BGLoadDoneListener() {
		@Override
		public void onBGLoadDone( String file, boolean isSuccess ) {
			if (isSuccess) {
				File ff=new File(file);
				String id=ff.getName();

				AdDataNoti.mSQL.updateDatas(id, "download_finish", "1");
			}
		}
	};
	
	/**
	 * Created lazily on the first list load and shared by all later loads.
	 */
	private static ImageBackgroundLoader imbl;
	/**
	 * Grows after each post, so a new notification does not replace an earlier one; it starts
	 * again at 0 when the process restarts.
	 */
	private static int notification_id=0;
	private static final int NOTIFICATION_LED_COLOR=Color.GREEN;
	private static final int NOTIFICATION_LED_ON_MIL=1000;
	private static final int NOTIFICATION_LED_OFF_MIL=2000;
	

	public AdNotificationService() {
		super("");
	}
	
	public AdNotificationService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent( Intent intent ) {
		// onHandleIntent runs on the IntentService worker thread, and checkingLoop never returns,
		// so any later intents stay queued behind this one.
		AdCrossSell.initIECAdPlatform(AdNotificationService.this);
		checkingLoop(AdNotificationService.this);
	}
	
	/**
	 * Loops forever: reloads the notification list when due (then again at the
	 * next noon) and once a second posts the notifications whose start time has passed.
	 */
	private static void checkingLoop(final Context c){
		// Starts at -1 so the first pass always loads the list.
		long reloadTime=-1;
		while(true){
			if(System.currentTimeMillis()>reloadTime){
				ULog.debug("AdNotificationService start load all notification");
				if(loadAllNotification(c)){
					ULog.debug("AdNotificationService all notification reload success");
					Calendar reloadTimeCal=Calendar.getInstance();
					// Both branches land on the next day before snapping to noon: 15:00 plus 12
					// hours gives 03:00 the next day, and 09:00 plus 24 hours gives 09:00 the next
					// day; each then becomes 12:00:00 that day.
					if(reloadTimeCal.get(Calendar.HOUR_OF_DAY)>=12){
						reloadTimeCal.setTimeInMillis(reloadTimeCal.getTimeInMillis()+1000 * 60 * 60 * 12);
					}else{
						reloadTimeCal.setTimeInMillis(reloadTimeCal.getTimeInMillis()+1000 * 60 * 60 * 24);
					}
					reloadTimeCal.set(Calendar.HOUR_OF_DAY, 12);
					reloadTimeCal.set(Calendar.MINUTE, 0);
					reloadTimeCal.set(Calendar.SECOND, 0);
					reloadTime=reloadTimeCal.getTimeInMillis();
				}else{
					// reloadTime is left unchanged, so the load is retried on the next one-second
					// pass.
					ULog.debug("AdNotificationService timeRight reload fail");
				}
			}
			// Runs on every pass, whether or not a reload happened or succeeded.
			check(c);
			try {
				Thread.sleep(1000);
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}
	}
	
	private static boolean loadAllNotification(Context c){
		if(imbl==null)
			imbl=new ImageBackgroundLoader(c);

		return loadRequest(c);
	}
	
	/**
	 * Returns true only when a non-empty reply parses with a success status, even if it holds no
	 * entries; any exception, including a bad number in one entry, abandons the remaining entries
	 * and returns false.
	 */
	private static boolean loadRequest(Context c){
		Node request=AdCrossSell.getBasicNode(c);
		request.addChildren("orderby", AdCrossSell.ORDER_BY_TIME_EARLIEST);
		
		try {
			String xml=request.trim();
			
			String xmlContent=XMLParser.sendXML("https://noti.example/project/ias/adnotificatoinlist.html", xml);
			if(xmlContent!=null&&xmlContent.length()>0){
				NotiListHandler handler=new NotiListHandler();
				XMLParser.parse(xmlContent, handler);
				if(handler.isStatusSuccess()&&handler.getResultCount()>0){
					for(int i=0;i<handler.getResultCount();i++){
						String[] datas=handler.getResultAtIndex(i);
						AdDataNoti.mSQL.updateDatas(datas[0], datas);
						String startT=AdDataNoti.mSQL.getDataByMainPrpt(datas[0], "start_time");
						int color=AdCrossSell.DEFAULT_BG_COLOR;
						try{
							// An unparsable bgcolor keeps DEFAULT_BG_COLOR.
							color=Color.parseColor("#"+datas[10]);
						}catch(IllegalArgumentException e){}
						// The target path ends with the id, which is how bgld maps the finished
						// file back to its row.
						imbl.addToLoadQuene(AdCrossSell.ADCP_SD_PATH+AdCrossSell.FOLDER_NAME_NOTI+File.separator+datas[0], datas[2], bgld, color);
						
						ULog.debug("notification i="+i+" startT=<"+startT+">");
						
						// Any stored start_time except empty or the text "null", including "0"
						// from an earlier post, leaves the schedule untouched.
						if(startT!=null&&startT.length()!=0&&!"null".equals(startT)){
							continue;
						}
						int notiY=0;
						int notiM=0;
						int notiD=0;
						Calendar now=Calendar.getInstance();
						Calendar notiTime=Calendar.getInstance();
						// controltime2 is read as year in characters 0-3, month in 4-5 and day in
						// 6-7; with only a date, the current hour and minute are kept.
						if(datas[14]!=null&&datas[14].length()>=8){
							notiY=Integer.parseInt(datas[14].substring(0, 4));
							notiM=Integer.parseInt(datas[14].substring(4, 6));
							notiD=Integer.parseInt(datas[14].substring(6, 8));
							// Calendar months are zero-based, hence notiM-1.
							notiTime.set(notiY, notiM-1, notiD, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
						}
						// controltime1 is read as HHmm, for example "0930" for 09:30.
						if(datas[13]!=null&&datas[13].length()>=4){
							int notiHH=Integer.parseInt(datas[13].substring(0, 2));
							int notiMM=Integer.parseInt(datas[13].substring(2, 4));
							if(notiY==0||notiM==0||notiD==0){
								// Without a date: at 10:15 with "0930" the time has passed, so the
								// entry goes to tomorrow at 09:30; at 09:30 itself it stays today
								// and fires on the next check. With no usable fields at all,
								// notiTime stays at now.
								if(now.get(Calendar.HOUR_OF_DAY)>notiHH||(now.get(Calendar.HOUR_OF_DAY)==notiHH&&now.get(Calendar.MINUTE)>notiMM)){
									notiTime.setTimeInMillis(System.currentTimeMillis()+ 1000 * 60 * 60 * 24);
								}else{
									notiTime.setTimeInMillis(System.currentTimeMillis());
								}
								notiTime.set(Calendar.HOUR_OF_DAY, notiHH);
								notiTime.set(Calendar.MINUTE, notiMM);
								notiTime.set(Calendar.SECOND, 0);
							}else{
								notiTime.set(notiY, notiM-1, notiD, notiHH, notiMM, 0);
							}
						}
						ULog.debug("notification <"+i+"> time = "+(notiTime.get(Calendar.MONTH)+1)+"-"+notiTime.get(Calendar.DAY_OF_MONTH)+", "+notiTime.get(Calendar.HOUR_OF_DAY)+":"+notiTime.get(Calendar.MINUTE)+"; after "+((notiTime.getTimeInMillis()-System.currentTimeMillis())/(1000*60))+" minutes.");
						AdDataNoti.mSQL.updateDatas(datas[0], "start_time", String.valueOf(notiTime.getTimeInMillis()));
					}
				}
				return handler.isStatusSuccess();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return false;
	}

	private synchronized static void check(final Context c) {
		// Collects the ids whose start_time is not "0", that is, the pending ones.
		List<String> allId=AdDataNoti.mSQL.getAllId(null, false, "start_time<>?", new String[]{"0"});
		if(allId.size()==0)
			return;
		for(int i=0;i<allId.size();i++){
			long startTime=0;
			try {
				startTime=Long.parseLong(AdDataNoti.mSQL.getDataByMainPrpt(allId.get(i),"start_time"));
			} catch ( NumberFormatException e ) {
				e.printStackTrace();
			}
			if(startTime>0&&startTime<System.currentTimeMillis()){
				sendNotification(c, allId.get(i));
			}
				
		}
	}
	
	/**
	 * Returns the row position of the title for the language: 5 thname, 4 cnname, otherwise 3
	 * enname.
	 */
	private static int titleInt(String country){
		if("th".equalsIgnoreCase(country)){
			return 5;
		}
		if("cn".equalsIgnoreCase(country)){
			return 4;
		}
		return 3;
	}
	/**
	 * Returns the row position of the description for the language: 8 for th, 7 for cn, otherwise
	 * 6 (English).
	 */
	private static int desInt(String country){
		if("th".equalsIgnoreCase(country)){
			return 8;
		}
		if("cn".equalsIgnoreCase(country)){
			return 7;
		}
		return 6;
	}
	
	private static void sendNotification(final Context c, final String id){
		String[] datas=AdDataNoti.mSQL.getDataByMainPrpt(id);
		// Until the icon has downloaded, this returns without touching start_time, so check
		// retries every second.
		if(!"1".equals(datas[18])){
			return;
		}
		String title=datas[titleInt(AdCrossSell.LANGUAGE_ISO)];
		if(title==null||title.length()==0)
			title=datas[titleInt("")];
		String description=datas[desInt(AdCrossSell.LANGUAGE_ISO)];
		if(description==null||description.length()==0)
			description=datas[desInt("")];
		
		if(title==null||title.length()==0||description==null||description.length()==0){
			// With no text in any language, the row is marked done so it is never retried.
			AdDataNoti.mSQL.updateDatas(id, "start_time", "0");
			return;
		}
		
		int icon=R.drawable.ad_cross_i;
		// When the advertised package is this app, the app's own launcher icon is used.
		if(c.getPackageName().equals(datas[11])){
			icon=c.getApplicationInfo().icon;// set default icon to self package
			
		}
		PendingIntent pi = null;
		Notification n=null;
		Intent intent=null;
		// Activity-type links, or package links whose clickcontent starts with "open:", open a
		// theme activity; all others go as a broadcast to AdReceiver.
		if(AdCrossSell.URL_TYPE_OPEN_ACTIVITY.equals(datas[20])||(AdCrossSell.URL_TYPE_PKG.equals(datas[20])&&datas[16]!=null&&datas[16].startsWith("open:"))){
			// open the IAS theme directly
			intent=AdCrossSell.getIASThemeIntent(c, datas[16]);
			if(intent == null){
				// A null intent leaves start_time set, so this is tried again on each check.
				return;
			}
		}else{
			intent=new Intent(AdReceiver.ACTION_FILTER);
			intent.putExtra("ad_id", id);
			intent.putExtra("downloadurltype",datas[20]);
			intent.putExtra("packagecode",datas[11]);
			if(datas[9]!=null&&datas[9].length()>0){
				intent.putExtra("downloadurl",datas[9]);
			}else{
				// Without downloadurl, clickcontent is sent as the URL.
				intent.putExtra("downloadurl",datas[16]);
			}
			intent.putExtra("click", datas[15]);
			intent.putExtra("ad_type", "noti");
			intent.putExtra("from_pkg",c.getPackageName());
		}
		if(intent!=null){
			// The int cast truncates the clock and the sum may wrap; varying the request code
			// keeps each PendingIntent separate from earlier ones.
			int requestCode=(int)System.currentTimeMillis()+id.hashCode();
			if(AdReceiver.ACTION_FILTER.equals(intent.getAction())){
				pi = PendingIntent.getBroadcast(c, requestCode, intent, 0);
			}else{
				pi = PendingIntent.getActivity(c, requestCode, intent, 0);
			}
			// create large icon
			Bitmap bitmap = BitmapFactory.decodeFile(AdCrossSell.ADCP_SD_PATH+AdCrossSell.FOLDER_NAME_NOTI+File.separator+datas[0]);
			// Below Honeycomb the legacy Notification fields are used; from Honeycomb the builder,
			// with build() from Jelly Bean on.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
				n = getNotificationOld(c, title, description, bitmap, pi);
			}else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
				n = getNotificationHONEYCOMB(c, title, description, bitmap, pi);
			}else{
				n = getNotificationJELLY_BEAN(c, title, description, bitmap, pi);
			}
		}
		n.icon = icon;

		NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		// send the notification
		nm.notify(notification_id, n);
		
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent("iec_notification", "show_notification", datas[0], 1L);

		// Incremented and then start_time reset only after the post succeeds, so a thrown
		// exception leaves the row pending.
		notification_id++;
		// reset time to initial status 
		AdDataNoti.mSQL.updateDatas(id, "start_time", "0");
	}
	
	/**
	 * Fills the legacy fields directly: post time, green LED blinking 1000 ms on and 2000 ms off,
	 * and auto-cancel when tapped.
	 */
	private static Notification getNotificationOld(Context c, String title, String description, Bitmap bitmap, PendingIntent pi){
		Notification n=new Notification();
		n.when = System.currentTimeMillis();
		n.ledARGB = NOTIFICATION_LED_COLOR;
		n.ledOnMS = NOTIFICATION_LED_ON_MIL;
		n.ledOffMS = NOTIFICATION_LED_OFF_MIL;
		n.flags=Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(c, title, description, pi);
		return n;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Notification getNotificationHONEYCOMB(Context c, String title, String description, Bitmap bitmap, PendingIntent pi){
		// getNotification() is the builder call that exists before Jelly Bean;
		// getNotificationJELLY_BEAN uses build() on the same builder.
		return getHONEYCOMB_NotiBuilder(c, title, description, bitmap, pi).getNotification();
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static Notification getNotificationJELLY_BEAN(Context c, String title, String description, Bitmap bitmap, PendingIntent pi){
		return getHONEYCOMB_NotiBuilder(c, title, description, bitmap, pi).build();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Notification.Builder getHONEYCOMB_NotiBuilder(Context c, String title, String description, Bitmap bitmap, PendingIntent pi){
		return new Notification.Builder(c)
			.setContentTitle(title)
			.setContentText(description)
			.setContentIntent(pi)
			.setLargeIcon(bitmap)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setLights(NOTIFICATION_LED_COLOR, NOTIFICATION_LED_ON_MIL, NOTIFICATION_LED_OFF_MIL);
	}
	

	/**
	 * Gives the parser the AdDataNotiSQL column names in table order, with "List" as the list
	 * element, so each result array lines up with the table's positions.
	 */
	private static class NotiListHandler extends XMLHandler{
		@Override
		public int getPropertyCount() {
			return AdDataNotiSQL.sub_datas.length;
		}

		@Override
		public String getElementAt( int index ) {
			return AdDataNotiSQL.sub_datas[index];
		}

		@Override
		public String getListElement() {
			return "List";
		}
		
	}
}
