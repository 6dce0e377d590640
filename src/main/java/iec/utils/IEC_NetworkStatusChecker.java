/*
 * Runs a task once the network is available. When offline it can prompt the user, then polls every
 * 500 ms on a new thread. It posts the task to the given handler when the network appears, and
 * stops without running it if the activity is finishing.
 */
package iec.utils;

import android.app.Activity;
import android.os.Handler;

public class IEC_NetworkStatusChecker {
	
	public interface DoIfNetwork{
		public void toDo();
	}
	
	/**
	 * Uses the default of showing the network prompt when offline.
	 */
	public static void CheckIfNetworkAvlb(final Activity act,final Handler hr,final DoIfNetwork task){
		CheckIfNetworkAvlb(act,hr,task,true);
	}
	
	public static void CheckIfNetworkAvlb(final Activity act,final Handler hr,final DoIfNetwork task, boolean showNotifyIfNotNetwork) {
		// When the network is already up, the task runs synchronously on the calling thread; only
		// the delayed path goes through hr.
		if(Utils.isNetworkAvailable(act))
			task.toDo();
		else{
			if(showNotifyIfNotNetwork)
				Utils.notifyNetworkSet(act);
			// poll until the network comes up, then run the task on the handler
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					while(!act.isFinishing()){
						if(Utils.isNetworkAvailable(act)){
							hr.post(new Runnable() {
								
								@Override
								public void run() {
									task.toDo();
								}
							});
							break;
						}else
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
				}
			}).start();
		}
	}

}
