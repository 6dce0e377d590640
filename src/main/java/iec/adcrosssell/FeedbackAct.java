/*
 * Shows a feedback form built entirely in code, collects the user's name, email, message and some
 * device details, and posts them as XML to a fixed HTTPS endpoint. The Send click checks
 * connectivity and the required fields on the main thread, then builds the request with the inner
 * Node tree. A background thread sends the request and reads the reply through XMLParser and an
 * XMLHandler. Every dialog goes through postDialog, which hands work to the main-thread Handler,
 * so the worker thread can report success. A static flag shared by all instances keeps a second
 * network-settings prompt from opening while one is showing.
 */
package iec.adcrosssell;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import iec.adcross.R;
import iec.utils.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedbackAct extends Activity {

	/**
	 * Target of the request built by the Send click.
	 */
	private static final String urlHead = "https://feedback.example/project/live/add_miniapp.html";
	/**
	 * Message ids for postDialog; each selects one dialog, and any other value shows nothing.
	 */
	private static final int UPDATE_SUCCESS_ID = 1;
	private static final int UPDATE_FAIL_NAME_ID = 2;
	private static final int UPDATE_FAIL_COMMENT_ID = 3;

	/**
	 * Static, so it is shared by every FeedbackAct and by the static notifyNetworkSet; true while
	 * a network prompt is open, and reset by each of its buttons and by cancelling it.
	 */
	static boolean networknotifying = false;

	/**
	 * Same object as this, kept so anonymous listeners and runnables can pass the activity as a
	 * Context.
	 */
	private FeedbackAct feedbackAct;

	private Button ok, cancel;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper;
	 * postDialog relies on this to show dialogs when called from the worker thread.
	 */
	private Handler hr = new Handler();

	/**
	 * Chooses how Node.trim writes text: URL-encoded when true, XML-escaped when false.
	 */
	private static boolean UTF_8 = false;

	/**
	 * Send only builds and posts a request while this is empty.
	 */
	private String tipS = "";

	/**
	 * Filled from TelephonyManager in onCreate; IMEI and countryISO go into the request, and
	 * phoneNo pre-fills the phone field.
	 */
	private String phoneNo = "", countryISO = "", IMEI = "";

	private EditText name, email, phone, content;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		feedbackAct = this;
		// Screen size in pixels drives the button widths, the message height and the outer padding
		// below.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;

		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		myLayout.setPadding(10, 0, 10, 0);

		TextView title = new TextView(this);
		title.setText(R.string.feedback);
		title.setTextSize(28);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 10, 0, 10);
		myLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView tips = new TextView(this);
		tips.setText(R.string.feedbackstring1);
		tips.setTextSize(15);
		tips.setPadding(0, 0, 0, 15);
		tips.setGravity(Gravity.LEFT);
		tips.setTextColor(Color.BLACK);
		myLayout.addView(tips, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TableLayout layout = new TableLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Column 1 holds the text fields, so stretching and shrinking it lets them take whatever
		// width the labels leave.
		layout.setColumnShrinkable(1, true);
		layout.setColumnStretchable(1, true);

		TableRow nameRow = new TableRow(this);
		TextView nameLabel = new TextView(this);
		nameLabel.setText(R.string.feedbackname);
		nameLabel.setTextSize(20);
		nameLabel.setTextColor(Color.BLACK);
		nameLabel.setPadding(0, 15, 10, 15);

		name = new EditText(this);
		name.setSingleLine();

		nameRow.addView(nameLabel);
		nameRow.addView(name);

		layout.addView(nameRow);

		TableRow emailRow = new TableRow(this);
		TextView emailLabel = new TextView(this);
		emailLabel.setText(R.string.feedbackemail);
		emailLabel.setTextSize(20);
		emailLabel.setPadding(0, 15, 10, 15);
		emailLabel.setTextColor(Color.BLACK);

		email = new EditText(this);
		email.setSingleLine();

		// Pre-fills the email field with the first account of type com.google, where the loop
		// stops; with no such account the field stays empty for the user.
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				email.setText(account.name);
				break;
			}
		}

		emailRow.addView(emailLabel);
		emailRow.addView(email);

		layout.addView(emailRow);

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			// An exception from any of these calls skips the rest, so later fields keep their
			// earlier values; for example, if getLine1Number throws, countryISO and IMEI stay
			// empty.
			try {
				phoneNo = tm.getLine1Number();
				countryISO = tm.getSimCountryIso();
				IMEI = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		phone = new EditText(this);
		phone.setSingleLine();
		phone.setText(phoneNo);
		phone.setMaxHeight(25);
		phone.setKeyListener(new NumberKeyListener() {// 设置只能输入数字，

					@Override
					protected char[] getAcceptedChars() {
						return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_PHONE;// 设置编辑类型为电话类型
					}
				});

		myLayout.addView(layout);

		TextView contentLabel = new TextView(this);
		contentLabel.setText(R.string.feedbackmessage);
		contentLabel.setTextSize(20);
		contentLabel.setTextColor(Color.BLACK);
		contentLabel.setPadding(0, 0, 0, 15);

		content = new EditText(this);
		content.setGravity(Gravity.TOP);
		// Message box height follows screen height: up to 480 px gets 3 lines, up to 854 px gets
		// 5, and anything taller gets 9, so an 800 px screen gets 5.
		if (height <= 480)
			content.setMinLines(3);
		else if (height <= 854)
			content.setMinLines(5);
		else
			content.setMinLines(9);

		// Caps the message at 1000 characters, whether typed or pasted.
		InputFilter[] filters = { new LengthFilter(1000) };
		content.setFilters(filters);

		myLayout.addView(contentLabel);
		myLayout.addView(content, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		TextView tip = new TextView(this);
		tip.setText(R.string.feedbackstring2);
		tip.setTextSize(15);
		tip.setPadding(0, 10, 0, 15);
		tip.setTextColor(Color.BLACK);

		myLayout.addView(tip);

		ok = new Button(this);
		ok.setText(R.string.feedbacksend);
		ok.setTextSize(20);
		// Each button takes 40% of the screen width: on a 480 px screen that is 240 - 48 = 192 px.
		ok.setWidth(width / 2 - width / 10);
		ok.setHeight(30);

		ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order: connectivity first, then an empty name, then an empty
				// message, so a form with both fields blank reports only the missing name.
				if (isNetworkAvailable(feedbackAct)) {

					Node node;

					String nameS = name.getText().toString();
					String feedback = content.getText().toString();

					if (nameS.length() == 0) {
						postDialog(UPDATE_FAIL_NAME_ID);
						return;
					} else if (feedback.length() == 0) {
						postDialog(UPDATE_FAIL_COMMENT_ID);
						return;
					}
					String emailS = email.getText().toString();

					// The root element is Project-Request, Puzzle_1 to Puzzle_5 are each sent with
					// value 1, and the order of these calls is the order of the child elements in
					// the XML.
					if (tipS.length() <= 0) {

						node = new Node("Project-Request");
						node.addChildren("IMEI", IMEI);
						node.addChildren("appname", getEngAppName(feedbackAct));
						for (int i = 1; i <= 5; i++)
							node.addChildren("Puzzle_" + i, 1);
						node.addChildren("UserName", nameS);
						node.addChildren("HPNumber", phone.getText().toString());
						node.addChildren("FeedBack", feedback);
						node.addChildren("Email", emailS);
						node.addChildren("Country", countryISO);

						// trim serialises the whole tree into one string before the thread starts,
						// so the worker never reads the EditTexts.
						final String xmlSent = node.trim();

						// This Handler is built on the main thread inside onClick, so the toast
						// posted through it runs there even though the worker does the posting.
						Handler hr = new Handler();
						new Thread(new Runnable() {

							@Override
							public void run() {
								hr.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(feedbackAct, R.string.feedbacksending, Toast.LENGTH_LONG).show();
									}
								});
								// The send and the parse both run on the worker; only a Status of
								// exactly 200 in the reply leads to the success dialog via
								// postDialog.
								final String xmlGet = XMLParser.sendXML(urlHead, xmlSent);

								XMLHandler handler = new XMLHandler();
								XMLParser.parse(xmlGet, handler);
								if (handler.isStatusSuccess()) {
									postDialog(UPDATE_SUCCESS_ID);
								}

							}
						}).start();
					}

				} else {
					// Passes a fresh main-thread Handler; the static flag inside decides whether a
					// prompt actually appears.
					notifyNetworkSet(new Handler(), feedbackAct);

				}

			}
		});

		cancel = new Button(this);
		cancel.setText(R.string.feedbackback);
		cancel.setTextSize(20);
		cancel.setWidth(width / 2 - width / 10);
		cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// OK is pinned to the left edge and Cancel to the right edge of a shared RelativeLayout
		// row.
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addView(ok, lp);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(cancel, lp2);

		myLayout.addView(rl);

		ScrollView sv = new ScrollView(this);
		sv.addView(myLayout);
		// Outer padding uses the same height bands as the message box; for example, 10 px sides
		// and 20 px top and bottom on screens up to 480 px tall.
		if (height <= 480)
			sv.setPadding(10, 20, 10, 20);
		else if (height <= 854)
			sv.setPadding(28, 45, 28, 45);
		else
			sv.setPadding(40, 55, 40, 55);
		sv.setBackgroundColor(Color.WHITE);
		setContentView(sv);

	}

	/**
	 * Can be called from any thread, because the dialog is built inside a runnable posted to hr
	 * and so runs on the main thread.
	 */
	private void postDialog(int id) {

		hr.post(new Runnable() {

			@Override
			public void run() {
				// Skips the dialog once the activity is finishing, so no dialog is attached to an
				// activity that is closing.
				if (isFinishing())
					return;

				switch (id) {

				// OK on the success dialog closes the form, while the two validation dialogs just
				// dismiss and leave the input for editing.
				case UPDATE_SUCCESS_ID:
					AlertDialog alertDialog = new AlertDialog.Builder(feedbackAct).setTitle(R.string.feedbackstring6)
							.setMessage(R.string.feedbackstring7).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).show();

					break;

				case UPDATE_FAIL_NAME_ID:
					alertDialog = new AlertDialog.Builder(feedbackAct).setTitle(R.string.feedbackstring3).setMessage(R.string.feedbackstring4).setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).show();

					break;
				case UPDATE_FAIL_COMMENT_ID:
					alertDialog = new AlertDialog.Builder(feedbackAct).setTitle(R.string.feedbackstring3).setMessage(R.string.feedbackstring5).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();

					break;
				default:

				}

			}
		});

	}

	/**
	 * Returns true as soon as any network of any type reports CONNECTED; a missing
	 * ConnectivityManager, a null array or no connected entry gives false.
	 */
	private static boolean isNetworkAvailable(Context context) {

		boolean isfound = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return isfound;
	}

	/**
	 * Does nothing while a prompt is open; otherwise it sets the flag before posting, so a second
	 * click made before the dialog appears is also ignored.
	 */
	private static void notifyNetworkSet(Handler hr, final Context context) {
		if (!networknotifying) {
			networknotifying = true;
			hr.post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(context).setMessage(R.string.utils_network_tip)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									networknotifying = false;

									// From API level 15 upward the general settings screen opens;
									// on older releases the wireless settings screen opens.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
										context.startActivity(new Intent(Settings.ACTION_SETTINGS));
									} else {
										context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
									}
								}
							}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									networknotifying = false;
								}
							}).setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									networknotifying = false;
								}
							}).show();

				}
			});
		}
	}

	/**
	 * Reads app_name as it appears under an English locale by switching the resource
	 * configuration's locale, looking the string up, then restoring the old locale. The lookup
	 * must sit between the two updateConfiguration calls, or the localised name comes back. Other
	 * lookups on the same Resources during that span also see English.
	 */
	private static String getEngAppName(Context context) {
		Configuration config = context.getResources().getConfiguration();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		Locale oLocale = config.locale;

		// set appname language to en
		Locale eLocale = Locale.ENGLISH;
		config.locale = eLocale;
		context.getResources().updateConfiguration(config, dm);
		String appname = context.getString(R.string.app_name);

		// reset locale to origin
		config.locale = oLocale;
		context.getResources().updateConfiguration(config, dm);
		return appname;
	}

	/**
	 * Posts xml with a text/html content type and returns the reply body only for HTTP 200; a
	 * failed request, any other status or a caught exception gives an empty string.
	 */
	private static String sendXML(String nUrl, String xml) {

		String response = "";
		try {
			String url = nUrl;
			HttpPost hp = new HttpPost(url);

			hp.setHeader("Content-Type", "text/html");
			hp.setHeader("encoding", "utf-8");

			hp.setEntity(new StringEntity(xml));
			HttpResponse hr = null;
			try {
				hr = new DefaultHttpClient().execute(hp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (hr != null && hr.getStatusLine() != null && hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 返回值
				response = EntityUtils.toString(hr.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			response = "";
		}

		// strip anything before the first '<'
		if (response.length() > 0) {
			// Drops characters from the front until a '<' leads, but never below one character:
			// 'ok<Status>' becomes '<Status>', while a reply with no '<', such as 'abc', shrinks
			// to 'c'.
			while (response.length() > 1 && response.charAt(0) != '<') {
				response = new String(response.toCharArray(), 1, response.length() - 1);
			}
		}

		return response;
	}

	/**
	 * Minimal XML element tree: a name, text in DATA, parallel lists of attribute names and
	 * values, and child nodes; trim turns it into markup.
	 */
	private class Node {

		List<Node> Children;
		List<String> atts;
		List<String> values;
		String NAME;
		String DATA;

		private Node(String name) {
			Children = new ArrayList<Node>();
			atts = new ArrayList<String>();
			values = new ArrayList<String>();
			NAME = "";
			DATA = "";

			NAME = name;
		}

		/**
		 * Stores the number as its decimal text, so addChildren("Puzzle_1", 1) yields
		 * <Puzzle_1>1</Puzzle_1>.
		 */
		private Node(String name, int data) {
			Children = new ArrayList<Node>();
			atts = new ArrayList<String>();
			values = new ArrayList<String>();
			NAME = "";
			DATA = "";

			NAME = name;
			DATA = "" + data;
		}

		private Node(String name, String data) {
			Children = new ArrayList<Node>();
			atts = new ArrayList<String>();
			values = new ArrayList<String>();
			NAME = "";
			DATA = "";

			NAME = name;
			DATA = data;
		}

		private void addChildren(String name, String data) {
			Children.add(new Node(name, data));
		}

		private void addChildren(String name, int data) {
			Children.add(new Node(name, data));
		}

		private String trim() {
			return trim(false);
		}

		/**
		 * Writes the start tag, attributes and text, then each child recursively, then the end
		 * tag; a node a with child b holding "x<y" gives <a><b>x&lt;y</b></a>. Children are
		 * written without print, so only the outer call can echo to standard output.
		 */
		private String trim(boolean print) {
			String s = "";
			s += "<" + NAME;

			if (atts.size() > 0) {
				for (int i = 0; i < atts.size(); i++) {
					String attName = atts.get(i);
					// An attribute is left out when its name is null or empty, or when values has
					// no entry at the same index.
					if (attName == null || attName.length() <= 0)
						continue;
					if (values.size() <= i)
						continue;
					else
						s += (" " + attName + "=\"" + values.get(i) + "\"");
				}
			}

			s += ">";

			if (UTF_8) {
				String data = DATA;
				try {
					data = URLEncoder.encode(DATA, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				s += data;
			} else
				s += String.valueOf(DATA).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

			for (int i = 0; i < Children.size(); i++) {
				s += Children.get(i).trim();
			}
			s += "</" + NAME + ">";

			if (print)
				System.out.println(s);
			return s;
		}
	}

	/**
	 * SAX callback that tracks the current element name and collects the text of Status, so the
	 * caller can check for 200.
	 */
	private class XMLHandler extends DefaultHandler {

		String curElement = "";

		private String statusCode = "";

		/**
		 * Drops a space whose next character is also a space, and every tab not in the last
		 * position: "20  0" becomes "20 0" and "\t200" becomes "200". Text can arrive in several
		 * chunks, so statusCode is appended to and each chunk is filtered on its own.
		 */
		private void commonHandle(char[] ch, int start, int length) {
			if (curElement.equalsIgnoreCase("Status")) {

				// drop double spaces and tabs, except at the last position
				char[] _ch = new char[length];
				int n = 0;
				for (int j = 0; j < length; j++) {
					if (j < (length - 1) && ((ch[start + j] == ' ' && ch[start + j + 1] == ' ') || ch[start + j] == '\t'))
						continue;
					_ch[n++] = ch[start + j];
				}
				statusCode += (new String(_ch, 0, n));
				return;
			}
			if (curElement.equalsIgnoreCase("Status-Description")) {
				char[] _ch = new char[length];
				int n = 0;
				for (int j = 0; j < length; j++) {
					if (j < (length - 1) && ((ch[start + j] == ' ' && ch[start + j + 1] == ' ') || ch[start + j] == '\t'))
						continue;
					_ch[n++] = ch[start + j];
				}
				return;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) {
			// Clearing on every end tag means whitespace between elements after </Status> is not
			// added to statusCode.
			curElement = "";
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			// Only the local name is kept, and commonHandle matches it case-insensitively.
			curElement = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (length > 0) {
				commonHandle(ch, start, length);
			}
		}

		/**
		 * Exact comparison, so any leftover space, newline or other text around the code gives
		 * false.
		 */
		private boolean isStatusSuccess() {
			return ("200".equals(statusCode));
		}

	}

	/**
	 * Disables external general and parameter entities before the parser is created; if the
	 * factory rejects either feature, the error is logged and parsing goes ahead. The string is
	 * fed in as UTF-8 bytes, and any parse failure is only logged, leaving the handler with
	 * whatever it gathered up to that point.
	 */
	private static void parse(final String xmlContent, XMLHandler handler) {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities from the server response
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SAXParser saxParser;
		try {
			saxParser = factory.newSAXParser();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));

			saxParser.parse(bais, handler);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
