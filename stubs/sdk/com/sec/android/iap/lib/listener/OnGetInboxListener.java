/*
 * Stand-in for Samsung IAP's inbox listener (see SamsungIapHelper).
 */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public interface OnGetInboxListener
{
	void onGetItemInbox(ErrorVo _errorVo, ArrayList<InboxVo> _inboxList);
}
