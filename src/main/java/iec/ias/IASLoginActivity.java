/*
 * Sign-in screen that collects an email and a password, checks them locally and hands them to
 * IAS_Account for member login, registration or the FB login. Before each remote call,
 * setEmailPassword stages the credentials in the parent class's member account and cached
 * password. On success, saveEmailPassword writes the email, the hashed password and an empty
 * "source" into the "fb_username" preferences. An empty "source" marks a stored member, and such a
 * member may log in with a blank password, which is replaced by the stored hash. A successful
 * login runs startRestore and then closes the screen.
 */
package iec.ias;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.items.ThemeItem;
import iec.utils.MD5;
import iec.utils.Utils;

public class IASLoginActivity extends IAS_ActivityRoot{
	EditText email,password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.ias_login);
		email = (EditText) findViewById(R.id.ias_login_email_add);
		password = (EditText) findViewById(R.id.ias_login_password);
		findViewById(R.id.ias_login_member_login_btn).setOnClickListener(ocl);
		findViewById(R.id.ias_login_member_register_btn).setOnClickListener(ocl);
		SharedPreferences sharedPreferences = getSharedPreferences("fb_username", 0);
		// isMember is true when "source" is empty or absent, which is exactly the state
		// saveEmailPassword leaves behind.
		boolean isMember = (sharedPreferences.getString("source", "").length() == 0);
		// Only a stored member gets the email prefilled and the password hint, since tryLogin
		// accepts a blank password just for that email.
		if(IAS_Account.getLocalFBUserEmail(this).length() > 0 && isMember){
			((EditText) findViewById(R.id.ias_login_email_add)).setText(IAS_Account.getLocalFBUserEmail(this));
			((EditText) findViewById(R.id.ias_login_password)).setHint(R.string.ias_login_pw_hint);
		}
		
		// Under the CMCC_MM purchase channel the FB button's whole container is hidden, so the
		// listener is attached only in the other case.
		if(isChannelPurchase(CHANNEL_PURCHASE_CMCC_MM)){
			((View) findViewById(R.id.ias_login_fb).getParent()).setVisibility(View.GONE);
		}else{
			findViewById(R.id.ias_login_fb).setOnClickListener(ocl);
		}
		
		int width = Utils.getSupportScreenWidth(this);
		int dpi = getResources().getDisplayMetrics().densityDpi;
		// ratio is the width in pixels divided by density dpi; for example 1440 px at 480 dpi
		// gives 3, so both fields get text size 18, while a ratio below 3 keeps the layout's size.
		float ratio = (float)width / dpi;
			if(ratio>=3){
				((EditText) findViewById(R.id.ias_login_email_add)).setTextSize( 6 * ratio );
				((EditText) findViewById(R.id.ias_login_password)).setTextSize( 6 * ratio);
		}
		
		// Minimum sizes follow the width: at 1080 px the buttons are at least 108 high, and the FB
		// and member buttons at least 540 wide.
		findViewById(R.id.ias_login_member_login_btn).setMinimumHeight(width/10);
		findViewById(R.id.ias_login_member_register_btn).setMinimumHeight(width/10);
		findViewById(R.id.ias_login_fb).setMinimumHeight(width/10);
		findViewById(R.id.ias_login_fb).setMinimumWidth(width/2);
		
		findViewById(R.id.ias_login_member_btn).setMinimumHeight(width/10);
		findViewById(R.id.ias_login_member_btn).setMinimumWidth(width/2);
	}

	/**
	 * One shared listener dispatches on view id to the three actions.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(R.id.ias_login_member_login_btn == v.getId()){
				tryLogin();
			} else if ( R.id.ias_login_member_register_btn == v.getId() ) {
				tryRegister();
			} else if ( R.id.ias_login_fb == v.getId() ){
				tryFB();
			}
		}
	};
	
	private void tryFB() {
		IAS_Account.loginFB(this,new IAS_Account.OnLoginResultListener() {
			@Override
			public void onLoginResult(boolean success) {
				if(success){
					// The restore callback's string is not used; the screen finishes as soon as
					// the restore reports back, null or not.
					startRestore( true,false,new ThemeItem.OnRemoteStringGain() {
						@Override
						public void onStringGain(String string) {
							if(string != null){
								string.length();  
							}
							finish();
						}
					});
					
				}
			}
		});
	}

	private void tryLogin() {
		SharedPreferences sharedPreferences = getSharedPreferences("fb_username", 0);
		boolean isMember = (sharedPreferences.getString("source", "").length() == 0);
		// The email must be non-empty and contain "@".
		if( email.getText().toString().length() == 0 || !email.getText().toString().contains("@") ){
			Toast.makeText(email.getContext(), R.string.ias_login_email_error, Toast.LENGTH_SHORT).show();
		}else if ( (password.getText().toString().length() < 6) && !(isMember && 
				IAS_Account.getLocalFBUserEmail(this).equals(email.getText().toString()) && password.getText().toString().length() == 0) ) {
			// Reached when the password has fewer than 6 characters, except for a blank password
			// typed by the stored member for the stored email.
			Toast.makeText(password.getContext(), R.string.ias_login_pw_error, Toast.LENGTH_SHORT).show();
		}else{
			
			// A blank password for the stored member reuses the saved "user_pw", which is already
			// a hash, while any other password is hashed with MD5 here, so both paths stage a
			// hash.
			if(IAS_Account.getLocalFBUserEmail(this).equals(email.getText().toString()) && password.getText().toString().length() == 0 && isMember){
				setEmailPassword(email.getText().toString(), getSharedPreferences("fb_username", 0).getString("user_pw", ""));
			}else{
				setEmailPassword(email.getText().toString(),MD5.md5sumString(password.getText().toString()) );
			}
			// On success the cached hash, not the typed text, is persisted; on failure the staged
			// account and password are reset to empty strings.
			IAS_Account.loginUser(this,hr,new IAS_Account.OnLoginResultListener() {
				@Override
				public void onLoginResult(boolean success) {
					if(success){
						saveEmailPassword(email.getText().toString(),getCacheMemberPW());
						startRestore( true,false,new ThemeItem.OnRemoteStringGain() {
							@Override
							public void onStringGain(String string) {
								if(string != null){
									string.length();
								}
								finish();
							}
						});
					}else{
						setEmailPassword("", "");
					}
				}
			});
		}
	}
	
	/**
	 * Same email check as login but no stored-member exception, so registration always needs 6 or
	 * more characters; success saves the credentials and closes without a restore.
	 */
	private void tryRegister() {
		if( email.getText().toString().length() == 0 || !email.getText().toString().contains("@") ){
			Toast.makeText(email.getContext(), R.string.ias_login_email_error, Toast.LENGTH_SHORT).show();
		}else if (password.getText().toString().length() < 6) {
			Toast.makeText(password.getContext(), R.string.ias_login_pw_error, Toast.LENGTH_SHORT).show();
		}else{
			setEmailPassword(email.getText().toString(),MD5.md5sumString(password.getText().toString()) );
			IAS_Account.registerUser(this,hr,new IAS_Account.OnLoginResultListener() {
				@Override
				public void onLoginResult(boolean success) {
					if(success){
						saveEmailPassword(email.getText().toString(),getCacheMemberPW());
						finish();
					}else{
						setEmailPassword("","");
					}
				}
			});
		}
	}
	
	/**
	 * commit writes synchronously, and clearing "source" makes the next onCreate treat this
	 * account as a stored member.
	 */
	private void saveEmailPassword(String email,String mPassword){
		setMemberAccount(email);
		SharedPreferences sharedPreferences = getSharedPreferences("fb_username", 0);
		sharedPreferences.edit()
		.putString("fb_username", email)
		.putString("user_pw", mPassword)
		.putString("source", "")
		.commit();
	}
	
	/**
	 * Only stages the values through the parent's setters; nothing is written to preferences here.
	 */
	private void setEmailPassword(String email,String mPassword){
		setMemberAccount(email);
		setCacheMemberPW(mPassword);
	}
	
}
