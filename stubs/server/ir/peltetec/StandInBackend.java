/*
 * An in-memory backend whose call, form and upload methods each take a route and return a JSON
 * reply string, or null when the route is not theirs. All three are synchronized on the backend,
 * so the account, token, group, chat and pending-code maps are touched by one request at a time.
 * Login runs from send-code through verify-code (or from register) into login, which maps a random
 * 32-character token to the account. Every other call looks the caller up by that token and
 * refreshes its seen time.
 */
package ir.peltetec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * The state and the endpoints of StandInServer: accounts, tokens, devices, blocks, mutes, groups and channels,
 * messages, uploaded files and the story JSON files, all in memory. Replies follow shared/API.md: strings for
 * numbers and flags, "null" for no value, lists encrypted with the caller's token.
 */
final class StandInBackend {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Type MAP = new TypeToken<Map<String, Object>>(){}.getType();
	/** The bare /v2/ path routes on mdata.method: method → the path that method is sent to elsewhere. */
	static final Map<String, String> METHODS = new HashMap<>();
	static {
		String[] pairs = ("GetProfileInfo /v3/user/get-info GetDevices /v3/user/get-devices EditUsername /v2/user/edit-username"
				+ " EditName /v2/user/edit-name EditBio /v2/user/edit-bio GetBlockList /v2/user/block-list"
				+ " CreateGroup /v2/user/create-group CreateChannel /v2/user/create-channel MuteUser /v2/chat/mute"
				+ " GetChats /v2/chat/get-chats GetMessages /v2/chat/get-messages SendMessage /v2/chat/send-message"
				+ " editGroup /v2/group/edit-info deleteGroup /v2/group/delete changeGroupLink /v2/group/change-link"
				+ " GroupMembers /v2/group/get-members DeleteGroupMember /v2/group/delete-member LeaveGroup /v2/group/leave-group"
				+ " SetGroupAdmin /v2/group/set-admin JoinGroup /v2/group/join JoinChannel /v2/channel/join MuteGroup /v3/group/mute"
				+ " resolvePublicTag /v2/general/resolve-public-tag resolveInviteLink /v2/general/resolve-invite-link"
				+ " Clock /v2/general/clock").split(" ");
		for (int i = 0; i < pairs.length; i += 2) METHODS.put(pairs[i], pairs[i + 1]);
	}
	static final String LATEST_VERSION = "1.3.0";
	static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
	static final String[] WEEKDAYS = {"دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};

	static final class Account {
		String guid, username, password, number, name, bio = "", profile = "null", color, shape = "radial", badges = "";
		long seen;
		final Set<String> blocked = new LinkedHashSet<>(), muted = new HashSet<>(), invited = new HashSet<>();
		/** {token, device, time} per login. */
		final List<String[]> devices = new ArrayList<>();
	}

	static final class Group {
		String guid, type, owner, link, name, bio, profile, color, shape = "radial";
		boolean closed;
		long created;
		/** admins leaves out the owner; members holds everyone, the owner included. */
		final Set<String> admins = new LinkedHashSet<>(), members = new LinkedHashSet<>();

		boolean channel() {
			return type.equals("channel");
		}
	}

	static final class Msg {
		String id, sender, type, text, file;
		long time;
	}

	static final class Code {
		String code, hash;
		long sent;
	}

	final StandInServer server;
	final Map<String, Account> accounts = new LinkedHashMap<>(), tokens = new HashMap<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	/** Messages per conversation: "guid1|guid2" (sorted) for a private chat, the guid for a group or channel. */
	final Map<String, List<Msg>> chats = new HashMap<>();
	final Map<String, Code> pending = new HashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, String> stories = new ConcurrentHashMap<>(Map.of("status012", "[]", "status_user", "{}"));
	private final Random random = new SecureRandom();
	private long lastId;

	StandInBackend(StandInServer server) {
		this.server = server;
	}

	/** An encrypted call (API.md 1.3) after decoding; null for a path nobody serves. */
	synchronized String call(String route, String auth, Map<String, Object> in) throws Exception {
		switch (route) {
			case "/v2/auth/send-code": return sendCode(s(in, "number").trim());
			case "/v2/auth/verify-code": return verifyCode(in);
			case "/v2/auth/register": return register(in);
			case "/v2/general/clock": return json(clock());
		}
		Account me = tokens.get(auth);
		if (me == null) return route.equals("/v2/general/search") ? "[]" : msg("invalid auth");
		me.seen = now();
		Account peer = accounts.get(s(in, in.containsKey("block_guid") ? "block_guid" : "guid"));
		Group g = groups.get(s(in, in.containsKey("group_guid") ? "group_guid" : "guid"));
		Account target = accounts.get(s(in, "user_guid"));
		switch (route) {
			case "/v3/user/get-info":
				return data(auth, profile(me));
			case "/v3/user/log-out":
				tokens.remove(auth);
				me.devices.removeIf(d -> d[0].equals(auth));
				return msg("success");
			case "/v3/user/get-devices": {
				List<Object> list = new ArrayList<>();
				for (String[] d : me.devices) list.add(m("device", d[1], "time", d[2]));
				return data(auth, list);
			}
			case "/v2/user/change-profile-style": {
				String color = s(in, "color"), shape = s(in, "profile_shape");
				if (!color.isEmpty() && !color.matches("[1-9]|1[0-9]|2[0-2]")) return msg("invalid color");
				if (!shape.isEmpty() && !shape.matches("radial|polygon|square")) return msg("invalid shape");
				if (!color.isEmpty()) me.color = color;
				if (!shape.isEmpty()) me.shape = shape;
				return msg("success");
			}
			case "/v2/user/edit-username": {
				String name = s(in, "username"), error = usernameError(name, true);
				if (error != null) return msg(error);
				if (taken(name, me)) return msg("username already exists");
				me.username = name;
				return msg("username updated");
			}
			case "/v2/user/edit-name": {
				String first = s(in, "first_name").trim(), last = s(in, "last_name").trim();
				String name = last.isEmpty() ? first : first + " " + last;
				if (first.isEmpty() || name.length() > 32) return msg("invalid name length");
				me.name = name;
				return msg("name updated");
			}
			case "/v2/user/edit-bio":
				if (s(in, "bio").length() > 150) return msg("invalid bio length");
				me.bio = s(in, "bio");
				return msg("bio updated");
			case "/v2/user/block-list": {
				List<Object> list = new ArrayList<>();
				for (String guid : me.blocked) list.add(user(me, accounts.get(guid)));
				return data(auth, list);
			}
			case "/v2/chat/mute":
			case "/v3/group/mute":
				if (peer == null && g == null) return msg("not found");
				if (!s(in, "action").matches("mute|unmute")) return msg("invalid action");
				if (s(in, "action").equals("mute")) me.muted.add(s(in, "guid"));
				else me.muted.remove(s(in, "guid"));
				return msg("success");
			case "/v2/chat/block":
			case "/v2/chat/unblock":
				if (peer == null || peer == me) return msg("user not found");
				if (route.equals("/v2/chat/block")) me.blocked.add(peer.guid);
				else me.blocked.remove(peer.guid);
				return msg("success");
			case "/v2/chat/get-chats": {
				List<Map<String, Object>> rows = new ArrayList<>();
				for (Map.Entry<String, List<Msg>> e : chats.entrySet()) {
					String[] pair = e.getKey().split("\\|");
					if (pair.length == 2 && (pair[0].equals(me.guid) || pair[1].equals(me.guid))) {
						rows.add(chatRow(user(me, accounts.get(pair[0].equals(me.guid) ? pair[1] : pair[0])), e.getValue(), 0));
					}
				}
				for (Group x : groups.values()) if (x.members.contains(me.guid)) rows.add(chatRow(group(me, x), chats.get(x.guid), x.created));
				rows.sort(Comparator.comparingLong(r -> -Long.parseLong((String) r.get("timestamp"))));
				return data(auth, rows);
			}
			case "/v2/chat/get-messages": {
				String key = peer != null ? pair(me.guid, peer.guid) : g != null ? g.guid : null;
				if (key == null) return msg("not found");
				if (g != null && g.closed && !g.members.contains(me.guid)) return msg("not allowed");
				List<Object> list = new ArrayList<>();
				for (Msg x : chats.getOrDefault(key, List.of())) {
					Account from = accounts.get(x.sender);
					list.add(m("id", x.id, "type", x.type, "text", x.text, "file", x.file, "time", str(x.time), "sender_info",
							m("guid", from.guid, "name", from.name, "profile", from.profile, "color", from.color, "profile_shape", from.shape,
							"username", or(from.username), "bio", from.bio, "badges", from.badges, "ban", "false", "mute", str(me.muted.contains(from.guid)),
							"blocked_by_first_user", str(me.blocked.contains(from.guid)), "blocked_by_second_user", str(from.blocked.contains(me.guid)))));
				}
				return data(auth, list);
			}
			case "/v2/chat/send-message": {
				String type = s(in, "type"), text = s(in, "text"), file = s(in, "file");
				if (!type.matches("text|image|video") || type.equals("text") && text.trim().isEmpty() || !type.equals("text") && file.isEmpty()) {
					return msg("invalid message");
				}
				String key;
				if (peer != null) {
					if (me.blocked.contains(peer.guid) || peer.blocked.contains(me.guid)) return msg("you are blocked");
					key = pair(me.guid, peer.guid);
				} else if (g != null && (g.channel() ? admin(g, me) : g.members.contains(me.guid))) {
					key = g.guid;
				} else {
					return msg("not allowed");
				}
				Msg x = new Msg();
				x.id = str(++lastId);
				x.sender = me.guid;
				x.type = type;
				x.text = text;
				x.file = file.isEmpty() ? "null" : file;
				x.time = now();
				chats.computeIfAbsent(key, k -> new ArrayList<>()).add(x);
				return json(m("message", "success", "id", x.id));
			}
			case "/v2/user/create-group":
			case "/v2/user/create-channel": {
				boolean channel = route.endsWith("channel");
				String name = s(in, "name").trim(), bio = s(in, "description");
				if (name.isEmpty() || name.length() > 32) return msg("invalid name characters");
				if (bio.length() > 150) return msg("invalid description");
				if (channel && groups.values().stream().filter(x -> x.channel() && x.owner.equals(me.guid)).count() >= server.channelLimit) {
					return msg("channel limit reached");
				}
				g = new Group();
				g.guid = (channel ? "c" : "g") + token(15);
				g.type = channel ? "channel" : "group";
				g.owner = me.guid;
				g.link = newLink();
				g.name = name;
				g.bio = bio;
				g.profile = s(in, "image").isEmpty() ? "null" : s(in, "image");
				g.color = str(1 + random.nextInt(22));
				g.closed = channel && s(in, "type").equals("private");
				g.created = now();
				g.members.add(me.guid);
				groups.put(g.guid, g);
				return json(m("message", "success", "guid", g.guid, "link", g.link));
			}
			case "/v2/group/edit-info": {
				if (g == null || !admin(g, me)) return msg("not allowed");
				String name = s(in, "group_name").trim(), bio = s(in, "description");
				if (bio.length() > 150) return msg("invalid description");
				if (name.isEmpty() || name.length() > 32) return msg("invalid name characters");
				g.name = name;
				g.bio = bio;
				if (!s(in, "group_image").isEmpty()) g.profile = s(in, "group_image");
				return msg("success");
			}
			case "/v2/group/delete":
				if (g == null || !admin(g, me)) return msg("not allowed");
				groups.remove(g.guid);
				chats.remove(g.guid);
				return msg("success");
			case "/v2/group/change-link":
				if (g == null || !admin(g, me)) return msg("not allowed");
				g.link = newLink();
				return json(m("message", "success", "new_link", "https://messenger.example/" + (g.channel() ? "joinc/" : "joing/") + g.link));
			case "/v2/group/get-members": {
				if (g == null || !perms(me, g).get("can_view_members").equals("true")) return msg("not allowed");
				List<Object> list = new ArrayList<>();
				List<String> order = new ArrayList<>(List.of(g.owner));
				order.addAll(g.admins);
				order.addAll(g.members);
				for (String guid : new LinkedHashSet<>(order)) {
					Map<String, Object> row = user(me, accounts.get(guid));
					row.put("admin", str(admin(g, accounts.get(guid))));
					row.put("admin_role", guid.equals(g.owner) ? "owner" : g.admins.contains(guid) ? "admin" : "member");
					list.add(row);
				}
				return data(auth, m("current_page", "1", "total_pages", "1", "members", list));
			}
			case "/v2/group/delete-member":
				if (g == null || target == null || !admin(g, me) || target.guid.equals(g.owner) || !g.members.contains(target.guid)
						|| g.admins.contains(target.guid) && !me.guid.equals(g.owner)) return msg("not allowed");
				g.members.remove(target.guid);
				g.admins.remove(target.guid);
				return msg("success");
			case "/v2/group/set-admin":
				if (g == null || target == null || !admin(g, me) || target.guid.equals(g.owner) || !g.members.contains(target.guid)
						|| !s(in, "action").matches("add|remove")) return msg("not allowed");
				if (s(in, "action").equals("add")) g.admins.add(target.guid);
				else g.admins.remove(target.guid);
				return msg("success");
			case "/v2/group/leave-group":
				if (g == null || !g.members.remove(me.guid)) return msg("not a member");
				g.admins.remove(me.guid);
				if (g.owner.equals(me.guid) && g.members.isEmpty()) {
					groups.remove(g.guid);
					chats.remove(g.guid);
				} else if (g.owner.equals(me.guid)) {
					g.owner = (g.admins.isEmpty() ? g.members : g.admins).iterator().next();
					g.admins.remove(g.owner);
				}
				return msg("success");
			case "/v2/group/join":
			case "/v2/channel/join":
				if (g == null || g.closed && !me.invited.contains(g.guid)) return msg("not allowed");
				g.members.add(me.guid);
				return msg("success");
			case "/v2/general/search": {
				String q = s(in, "search").trim().replaceFirst("^@", "").toLowerCase(Locale.ROOT);
				List<Object> users = new ArrayList<>(), channels = new ArrayList<>(), rows = new ArrayList<>();
				if (!q.isEmpty()) {
					for (Account u : accounts.values()) if (has(u.username, q) || has(u.name, q)) users.add(user(me, u));
					for (Group x : groups.values()) {
						if (x.channel() && !x.closed && (has(x.name, q) || has(x.link, q))) channels.add(group(me, x));
					}
				}
				if (!users.isEmpty()) rows.add(m("type", "header", "text", "کاربران", "text2", str(users.size())));
				rows.addAll(users);
				if (!channels.isEmpty()) rows.add(m("type", "header", "text", "کانال‌ها", "text2", str(channels.size())));
				rows.addAll(channels);
				return json(rows);
			}
			case "/v2/general/resolve-public-tag": {
				String tag = s(in, "tag").trim().replaceFirst("^@", "");
				for (Account u : accounts.values()) {
					if (tag.equalsIgnoreCase(u.username)) return json(rename(user(me, u), "mute", "muted_chat"));
				}
				for (Group x : groups.values()) {
					if (!x.closed && tag.equalsIgnoreCase(x.link)) {
						return json(rename(group(me, x), "profile", "channel_image", "name", "channel_name", "username", "channel_link", "bio", "description"));
					}
				}
				return msg("no such account");
			}
			case "/v2/general/resolve-invite-link":
				for (Group x : groups.values()) {
					if (x.link.equalsIgnoreCase(s(in, "link"))) {
						me.invited.add(x.guid);
						Map<String, Object> row = rename(group(me, x), "profile", "image", "username", "link", "profile_shape", "image_shape");
						row.put("message", "success");
						return json(row);
					}
				}
				return msg("invalid invite link");
		}
		return null;
	}

	/** Form posts: check-update and the story files' edit.php. */
	synchronized String form(String route, Map<String, String> f) {
		if (route.equals("/v2/general/check-update")) {
			boolean offer = server.update && !LATEST_VERSION.equals(f.get("app_version"));
			String dialog = json(m("title", "نسخه جدید", "subject", "نسخه " + LATEST_VERSION + " منتشر شد.", "version", LATEST_VERSION,
					"url", "https://api.example/download/peltetec-" + LATEST_VERSION + ".apk"));
			return json(m("repairing", str(server.repairing), "update", str(offer), "optional", str(server.optional), "update_dialog", dialog));
		}
		if (!route.equals("/json/edit")) return null;
		String name = f.getOrDefault("name", ""), data = f.get("data");
		if (!name.matches("\\w+") || data == null) return msg("invalid request");
		try {
			JsonParser.parseString(data);
		} catch (RuntimeException e) {
			return msg("invalid data");
		}
		stories.put(name, data);
		return msg("success");
	}

	/** Multipart posts: FileUploader's {file, data} and AddSp's "msk" part (API.md 1.4, F1-F4). */
	synchronized String upload(String route, String query, Map<String, String[]> parts) {
		String[] msk = parts.get("msk"), file = parts.get("file");
		if (route.equals("/uploads/file") || route.equals("/api/v2/Upload")) {
			if (msk == null || msk[0] == null || msk[0].endsWith("/")) return msg("no file");
			if (route.equals("/uploads/file")) {
				String name = msk[0].substring(msk[0].lastIndexOf('/') + 1);
				files.put(name, msk[1].getBytes(ISO_8859_1));
				return json(m("message", "success", "file", name));
			}
			if (!"token=upload_profile".equals(query)) return "invalid_token";
			String name = token(16) + extension(msk[0]);
			files.put(name, msk[1].getBytes(ISO_8859_1));
			return "https://dl.example/u/" + name;
		}
		if (!route.equals("/v2/general/upload-file") && !route.equals("/v2/user/edit-profile")) return null;
		Account me = null;
		try {
			me = tokens.get(s(GSON.fromJson(AESCrypt.decrypt("", parts.get("data")[1]), MAP), "auth"));
		} catch (Exception e) {
			// no or unreadable data part: answered as invalid auth
		}
		if (me == null) return msg("invalid auth");
		if (file == null || file[1].isEmpty()) return msg("no file");
		String name = token(16) + extension(file[0]);
		files.put(name, file[1].getBytes(ISO_8859_1));
		if (route.equals("/v2/user/edit-profile")) me.profile = name;
		return json(m("message", "success", "file", name));
	}

	private String sendCode(String number) {
		if (!number.matches("09[0-9]{9}")) return msg("invalid number");
		Code c = pending.get(number);
		long now = now();
		if (c != null && now - c.sent < 60) {
			return json(m("message", "wait before requesting again", "hash", c.hash, "retry_after", str(60 - (now - c.sent))));
		}
		c = new Code();
		c.code = String.format("%05d", random.nextInt(100000));
		c.hash = token(32);
		c.sent = now;
		pending.put(number, c);
		server.codes.put(number, c.code);
		// The code is only printed to standard output and kept in server.codes; no SMS is sent.
		System.out.println("stand-in SMS to " + number + ": " + c.code);
		return json(m("message", "code sent successfully", "hash", c.hash, "retry_after", "60"));
	}

	private String verifyCode(Map<String, Object> in) {
		String number = s(in, "number").trim();
		Code c = pending.get(number);
		if (c == null || !c.hash.equals(s(in, "hash"))) return msg("invalid code");
		if (now() - c.sent > 300) {
			pending.remove(number);
			return msg("code expired");
		}
		if (!c.code.equals(s(in, "code").trim())) return msg("invalid code");
		pending.remove(number);
		Account a = null;
		for (Account x : accounts.values()) if (number.equals(x.number)) a = x;
		if (a == null) {
			a = newAccount(null, null, number);
			a.number = number;
		}
		return login(a, s(in, "device"));
	}

	private String register(Map<String, Object> in) {
		String username = s(in, "username").trim(), password = s(in, "password");
		if (s(in, "auth_type").equals("login")) {
			for (Account a : accounts.values()) {
				if (username.equalsIgnoreCase(a.username) && password.equals(a.password)) return login(a, s(in, "device"));
			}
			return msg("invalid username or password");
		}
		if (!s(in, "auth_type").equals("signup")) return msg("invalid auth type");
		String error = usernameError(username, false);
		if (error != null) return msg(error);
		if (password.length() < 8 || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")
				|| !password.equals(s(in, "password2"))) return msg("invalid password");
		if (taken(username, null)) return msg("username already exists");
		return login(newAccount(username, password, username), s(in, "device"));
	}

	private Account newAccount(String username, String password, String name) {
		Account a = new Account();
		a.guid = "u" + token(15);
		a.username = username;
		a.password = password;
		a.name = name;
		a.color = str(1 + random.nextInt(22));
		accounts.put(a.guid, a);
		return a;
	}

	private String login(Account a, String device) {
		String token = token(32);
		tokens.put(token, a);
		a.devices.add(new String[] {token, device, str(now())});
		a.seen = now();
		return json(m("message", "success", "auth", token, "guid", a.guid));
	}

	/** Rules the client's messages name: 5-32 of [A-Za-z0-9_], no leading or trailing _, no spaces. */
	private static String usernameError(String u, boolean edit) {
		if (edit && u.contains(" ")) return "username cannot contain spaces";
		if (u.length() < 5 || u.length() > 32) return "invalid username length";
		if (!u.matches("[A-Za-z0-9_]+")) return "invalid characters";
		if (u.startsWith("_")) return edit ? "username cannot start with _" : "invalid characters";
		if (u.endsWith("_")) return edit ? "username cannot end with _" : "invalid characters";
		return null;
	}

	/** Usernames and group links share one namespace, as an @tag may name either. */
	private boolean taken(String name, Account except) {
		for (Account a : accounts.values()) if (a != except && name.equalsIgnoreCase(a.username)) return true;
		for (Group g : groups.values()) if (name.equalsIgnoreCase(g.link)) return true;
		return false;
	}

	private String newLink() {
		String link;
		do link = token(10); while (taken(link, null));
		return link;
	}

	private Map<String, Object> profile(Account a) {
		return m("guid", a.guid, "name", a.name, "username", or(a.username), "bio", a.bio, "number", or(a.number),
				"profile", a.profile, "color", a.color, "profile_shape", a.shape, "badges", a.badges);
	}

	/** A user as `me` sees it (API.md 3.1); another user's number stays hidden. */
	private Map<String, Object> user(Account me, Account u) {
		Map<String, Object> row = profile(u);
		row.put("type", "chat");
		if (u != me) row.put("number", "null");
		row.putAll(m("online", str(now() - u.seen < 60), "ban", "false", "mute", str(me.muted.contains(u.guid)),
				"blocked_by_first_user", str(me.blocked.contains(u.guid)), "blocked_by_second_user", str(u.blocked.contains(me.guid))));
		return row;
	}

	/** A group or channel as `me` sees it (API.md 3.2); `username` is its link id. */
	private Map<String, Object> group(Account me, Group g) {
		return m("type", g.type, "guid", g.guid, "name", g.name, "username", g.link, "bio", g.bio, "profile", g.profile,
				"color", g.color, "profile_shape", g.shape, "badges", "", "members_count", str(g.members.size()),
				"admin", str(admin(g, me)), "joined", str(g.members.contains(me.guid)), "mute", str(me.muted.contains(g.guid)),
				"permissions", perms(me, g));
	}

	/** One flat object that serves both cg_user_permissions and cg_admin_permissions: what `me` may do here. */
	private static Map<String, Object> perms(Account me, Group g) {
		boolean admin = admin(g, me), see = admin || !g.channel() && g.members.contains(me.guid);
		return m("can_view_members", str(see), "can_view_admins", str(see), "can_add_members", str(admin), "can_edit_group_info", str(admin));
	}

	private static boolean admin(Group g, Account a) {
		return g.owner.equals(a.guid) || g.admins.contains(a.guid);
	}

	private static Map<String, Object> chatRow(Map<String, Object> row, List<Msg> list, long since) {
		Msg last = list == null || list.isEmpty() ? null : list.get(list.size() - 1);
		row.put("id", row.get("guid"));
		row.put("last_message", last == null ? "" : !last.text.isEmpty() ? last.text : last.type.equals("image") ? "تصویر" : "ویدیو");
		row.put("timestamp", str(last == null ? since : last.time));
		return row;
	}

	/** The time in Tehran with the Solar Hijri date; every field a string of ASCII digits or a name. */
	private Map<String, Object> clock() {
		ZonedDateTime t = ZonedDateTime.now(server.clock.withZone(ZoneId.of("Asia/Tehran")));
		int gy = t.getYear(), gm = t.getMonthValue(), gy2 = gm > 2 ? gy + 1 : gy;
		int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
		long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + t.getDayOfMonth() + before[gm - 1];
		long jy = -1595 + 33 * (days / 12053);
		days %= 12053;
		jy += 4 * (days / 1461);
		days %= 1461;
		if (days > 365) {
			jy += (days - 1) / 365;
			days = (days - 1) % 365;
		}
		long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30, jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
		return m("weekday", WEEKDAYS[t.getDayOfWeek().getValue() - 1], "day", str(jd), "month_name", MONTHS[(int) jm - 1],
				"year", str(jy), "month", str(jm), "hour", String.format("%02d", t.getHour()),
				"minute", String.format("%02d", t.getMinute()), "second", String.format("%02d", t.getSecond()));
	}

	private String data(String auth, Object payload) throws Exception {
		return json(m("message", "success", "data", AESCrypt.encrypt(auth, json(payload))));
	}

	private String token(int length) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
		return b.toString();
	}

	private static String extension(String fileName) {
		String ext = fileName == null ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		return ext.matches("[a-z0-9]{1,5}") && fileName.contains(".") ? "." + ext : "";
	}

	private static Map<String, Object> rename(Map<String, Object> row, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) row.put(pairs[i + 1], row.remove(pairs[i]));
		return row;
	}

	private static boolean has(String text, String query) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(query);
	}

	private static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static String s(Map<String, Object> map, String key) {
		Object v = map.get(key);
		return v == null ? "" : v.toString();
	}

	static String str(Object v) {
		return String.valueOf(v);
	}

	private static String or(String v) {
		return v == null ? "null" : v;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String json(Object o) {
		return GSON.toJson(o);
	}

	static String msg(String message) {
		return json(m("message", message));
	}
}
