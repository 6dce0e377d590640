/*
 * Stand-in endpoints of the theme store server (part of the backend stand-in, see BackendServer): theme lists and
 * descriptions from stubs/host/data/themes.tsv (per app code), the theme files built from their pictures, members
 * (stubs/host/data/users.tsv, then registered ones) with login tokens, and per member a coin balance, owned themes
 * and coin records, kept in memory. A member starts with 0 coins; a recharge or gift adds coins once per unicode. The
 * MKU partner endpoints take a member's SMS words; the carrier never charges them, so their charge is rejected.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StoreEndpoints {

	static final String[] THEME_COLUMNS = { "ThemeCode", "TypeCode", "NameEn", "NameCn", "NameTh", "Price", "UrlSmall",
			"UrlBanner", "UrlLarge", "Des", "UrlContent", "UpdateTime", "ShowState", "AppCode", "FileMd5" };
	static final String[] RECORD_COLUMNS = { "RecordId", "UserId", "ThemeCode", "CType", "CChannel", "CChannelId", "Coin", "AddTime" };
	static final int PAGE_SIZE = 2;

	/** a member: password (MD5 hex), balance, owned themes, consume records, the unicodes already used */
	static class Member {
		final String id;
		final String email;
		final String password;
		int coins = 0;
		final Set<String> owned = new HashSet<String>();
		final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		final Set<String> unicodes = new HashSet<String>();

		Member(String id, String email, String password) {
			this.id = id;
			this.email = email;
			this.password = password;
		}
	}

	private static final Map<BackendServer, StoreEndpoints> ALL = Collections.synchronizedMap(new HashMap<BackendServer, StoreEndpoints>());

	private final BackendServer s;
	/** themes by code, as in themes.tsv (ShowState may be changed by hideTheme) */
	private final Map<String, Map<String, String>> themes = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, Member> tokens = new HashMap<String, Member>();
	/** SMS words of MKU purchases, with the member who sent them */
	private final Map<String, Member> mku = new HashMap<String, Member>();
	private int recordId = 0;

	public static StoreEndpoints of(BackendServer s) {
		return ALL.get(s);
	}

	static void register(final BackendServer s) {
		final StoreEndpoints store = new StoreEndpoints(s);
		ALL.put(s, store);
		s.on("/project/ias/themelistcount.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				return BackendServer.ok("<ListCount>" + store.newerThan(r).size() + "</ListCount>");
			}
		});
		s.on("/project/ias/themelistnew.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				return BackendServer.ok(BackendServer.list(page(store.newerThan(r), r.get("subpage")), THEME_COLUMNS));
			}
		});
		s.on("/project/ias/themelist.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				List<Map<String, String>> featured = new ArrayList<Map<String, String>>();
				for (Map<String, String> t : store.newerThan(r))
					if ("1".equals(t.get("Featured")) && !"0".equals(t.get("ShowState")))
						featured.add(t);
				return BackendServer.ok(BackendServer.list(page(featured, r.get("subpage")), THEME_COLUMNS));
			}
		});
		s.on("/project/ias/themedesc.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					Map<String, String> t = store.themes.get(r.get("themecode"));
					if (t == null || !t.get("AppCode").equals(r.get("appcode")))
						return BackendServer.response(404, "No such theme", "");
					Map<String, String> row = new HashMap<String, String>(t);
					Member m = store.tokens.get(r.get("bookey"));
					if (m == null || !m.owned.contains(t.get("ThemeCode")))
						row.put("UrlContent", "");
					return BackendServer.ok(BackendServer.list(Collections.singletonList(row), THEME_COLUMNS));
				}
			}
		});
		BackendServer.Endpoint login = new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					Member m = store.members.get(r.get("email"));
					if (r.get("email").length() == 0 || r.get("password").length() == 0)
						return BackendServer.response(400, "Email and password needed", "");
					if (m == null || !m.password.equals(r.get("password")))
						return BackendServer.response(401, "Wrong email or password", "");
					return store.newToken(m);
				}
			}
		};
		s.on("/project/ias/userlogin.html", login);
		s.on("/project/ias/userregister.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					if (r.get("email").length() == 0 || r.get("password").length() == 0)
						return BackendServer.response(400, "Email and password needed", "");
					if (store.members.containsKey(r.get("email")))
						return BackendServer.response(409, "Email already registered", "");
					return store.newToken(store.addMember(r.get("email"), r.get("password")));
				}
			}
		});
		s.on("/project/ias/usecoin.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					Member m = store.auth(r, "USECOIN_KEY_PLACEHOLDER");
					return m == null ? BackendServer.response(401, "Please login", "") : balance(m);
				}
			}
		});
		s.on("/project/ias/usecoinlist.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					Member m = store.auth(r, "USECOINLIST_KEY_PLACEHOLDER");
					if (m == null)
						return BackendServer.response(401, "Please login", "");
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (Map<String, String> rec : m.records)
						if (rec.get("CType").equals(r.get("ctype")))
							rows.add(rec);
					return BackendServer.ok(BackendServer.list(rows, RECORD_COLUMNS));
				}
			}
		});
		s.on("/project/ias/usecoinconsume.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					return store.consume(r);
				}
			}
		});
		BackendServer.Endpoint charge = new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					return store.charge(r);
				}
			}
		};
		s.on("/project/ias/usecoinrecharge.html", charge);
		s.on("/project/ias/usecoinadd.html", charge);
		s.on("/project/partner/mkureceive.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					Member m = store.auth(r, "YOUR_IAS_SECRET_KEY");
					if (m == null)
						return BackendServer.response(401, "Please login", "");
					if (r.get("mkuwords").length() == 0)
						return BackendServer.response(400, "No SMS words", "");
					store.mku.put(r.get("mkuwords"), m);
					return BackendServer.ok("");
				}
			}
		});
		s.on("/project/partner/mkucheck.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				synchronized (store) {
					Member m = store.auth(r, "YOUR_IAS_SECRET_KEY");
					if (m == null || store.mku.get(r.get("mkuwords")) != m)
						return BackendServer.response(404, "No such purchase", "");
					return BackendServer.ok("<ChargeStatus>REJECTED</ChargeStatus>");
				}
			}
		});
		BackendServer.Endpoint partner = new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request r) {
				// a reserve of known SMS words is refused (01), anything else is unknown (04): nothing gets confirmed
				String code;
				synchronized (store) {
					code = "RESERVE".equals(r.get("Type")) && store.mku.containsKey(r.get("SMS")) ? "01" : "04";
				}
				return "<Response><ResponseCode>" + code + "</ResponseCode><Price></Price><StoreTrxId></StoreTrxId></Response>";
			}
		};
		s.on("/project/partner/mkureserve.html", partner);
		s.on("/project/partner/mkuconfirm.html", partner);
		for (Map<String, String> t : s.table("themes.tsv")) {
			String code = t.get("ThemeCode");
			byte[] content = store.build(t);
			String path = "/files/ias/" + code + "/destfile";
			s.files.put(path, content);
			t.put("UrlContent", s.base() + path);
			t.put("FileMd5", md5(content));
			store.themes.put(code, t);
		}
		for (Map<String, String> u : s.table("users.tsv"))
			store.addMember(u.get("email"), u.get("password"));
	}

	private StoreEndpoints(BackendServer s) {
		this.s = s;
	}

	// ---- what a test may do to the stand-in ----

	/** adds coins to a member's balance */
	public synchronized void giveCoins(String email, int coins) {
		members.get(email).coins += coins;
	}

	public synchronized int coins(String email) {
		return members.get(email).coins;
	}

	public synchronized boolean owns(String email, String themeCode) {
		return members.get(email).owned.contains(themeCode);
	}

	/** a theme bought on another device */
	public synchronized void sell(String email, String themeCode) {
		Member m = members.get(email);
		own(m, themeCode, Integer.parseInt(themes.get(themeCode).get("Price")), UUID.randomUUID().toString());
	}

	/** withdraws a theme: lists show it hidden, it can no longer be bought */
	public synchronized void hideTheme(String themeCode) {
		themes.get(themeCode).put("ShowState", "0");
	}

	/** the theme file served for the theme */
	public byte[] content(String themeCode) {
		return s.files.get("/files/ias/" + themeCode + "/destfile");
	}

	// ---- the work ----

	/** the request's app's themes updated after its updatetime, newest first */
	private synchronized List<Map<String, String>> newerThan(BackendServer.Request r) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : themes.values())
			if (t.get("AppCode").equals(r.get("appcode")) && t.get("UpdateTime").compareTo(r.get("updatetime")) > 0) {
				Map<String, String> row = new HashMap<String, String>(t);
				row.put("UrlContent", "");
				rows.add(row);
			}
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("UpdateTime").compareTo(a.get("UpdateTime"));
			}
		});
		return rows;
	}

	/** page n (from 1) of the rows; none past the end */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, String subpage) {
		int n;
		try {
			n = Integer.parseInt(subpage);
		} catch (NumberFormatException e) {
			n = 1;
		}
		int from = Math.max(0, (n - 1) * PAGE_SIZE);
		return from >= rows.size() ? new ArrayList<Map<String, String>>() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
	}

	private Member addMember(String email, String password) {
		Member m = new Member(String.valueOf(members.size() + 1), email, password);
		members.put(email, m);
		return m;
	}

	private String newToken(Member m) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, m);
		return BackendServer.ok("<Token>" + token + "</Token>");
	}

	/** the member of the token when foo is fookey encrypted with the call's key */
	private Member auth(BackendServer.Request r, String key) {
		Member m = tokens.get(r.get("bookey"));
		if (m == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			String hex = r.get("foo");
			byte[] foo = new byte[hex.length() / 2];
			for (int i = 0; i < foo.length; i++)
				foo[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			String fookey = new String(cipher.doFinal(foo), StandardCharsets.UTF_8);
			return fookey.equals(r.get("fookey")) ? m : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String balance(Member m) {
		return BackendServer.ok("<Coin>" + m.coins + "</Coin><Msg></Msg>");
	}

	private String consume(BackendServer.Request r) {
		Member m = auth(r, "CONSUME_KEY_PLACEHOLDER");
		if (m == null)
			return BackendServer.response(401, "Please login", "");
		String code = r.get("themecode");
		String unicode = r.get("unicode");
		if (m.unicodes.contains(unicode) || m.owned.contains(code))
			return balance(m);
		Map<String, String> t = themes.get(code);
		if (t == null || "0".equals(t.get("ShowState")) || !t.get("AppCode").equals(r.get("appcode")))
			return BackendServer.response(3405, "Theme not available", "");
		int price = Integer.parseInt("1".equals(r.get("themepos")) ? r.get("themeposprice") : t.get("Price"));
		if (m.coins < price)
			return BackendServer.response(3402, "Not enough coins", "");
		own(m, code, price, unicode);
		return balance(m);
	}

	private void own(Member m, String code, int price, String unicode) {
		m.coins -= price;
		m.owned.add(code);
		record(m, unicode, "2", code, "", "", price);
	}

	private void record(Member m, String unicode, String ctype, String code, String channel, String channelId, int coins) {
		m.unicodes.add(unicode);
		Map<String, String> rec = new HashMap<String, String>();
		rec.put("RecordId", String.valueOf(++recordId));
		rec.put("UserId", m.id);
		rec.put("ThemeCode", code);
		rec.put("CType", ctype);
		rec.put("CChannel", channel);
		rec.put("CChannelId", channelId);
		rec.put("Coin", String.valueOf(coins));
		rec.put("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.records.add(rec);
	}

	/** a recharge or gift: adds the coins once per unicode */
	private String charge(BackendServer.Request r) {
		Member m = auth(r, "CHARGE_KEY_PLACEHOLDER");
		if (m == null)
			return BackendServer.response(401, "Please login", "");
		int coins;
		try {
			coins = Integer.parseInt(r.get("coin"));
		} catch (NumberFormatException e) {
			coins = 0;
		}
		if (coins <= 0 || r.get("cchannel").length() == 0 || r.get("unicode").length() == 0)
			return BackendServer.response(400, "Channel, coins and unicode needed", "");
		if (!m.unicodes.contains(r.get("unicode"))) {
			m.coins += coins;
			record(m, r.get("unicode"), r.get("ctype"), "", r.get("cchannel"), r.get("cchannelid"), coins);
		}
		return balance(m);
	}

	/** the theme file: [len]["name:<NameEn>;<cate>:<n>;..."], then per category its n pictures as [len][bytes] */
	private byte[] build(Map<String, String> t) {
		try {
			StringBuilder head = new StringBuilder("name:").append(t.get("NameEn"));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			for (String cate : t.get("Content").split(";")) {
				String[] files = cate.split("=")[1].split(",");
				head.append(';').append(cate.split("=")[0]).append(':').append(files.length);
				for (String f : files) {
					byte[] b = Files.readAllBytes(new File(BackendServer.DATA, "files/ias/" + f).toPath());
					out.writeInt(b.length);
					out.write(b);
				}
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(all);
			byte[] h = head.toString().getBytes(StandardCharsets.UTF_8);
			o.writeInt(h.length);
			o.write(h);
			o.write(body.toByteArray());
			return all.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
