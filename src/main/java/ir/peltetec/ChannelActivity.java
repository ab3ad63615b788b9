package ir.peltetec;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The group or channel cg_guid (cg_type), on the chat screen's code. Members of a group and
 * admins of a channel may send; anyone else sees a Join button until cg_joined is "true". In a
 * group, another sender's first message of a run shows the sender's avatar, and
 * StickyProfileDecoration floats it while that run continues above the top of the list.
 */
public class ChannelActivity extends ChatActivity {
	
	private String profile_shape = "";
	private boolean group = false;
	
	private TextView join;
	private ImageView imageview3;
	private StickyProfileDecoration decoration;
	private RequestNetwork join_group;
	private RequestNetwork.RequestListener _join_group_request_listener;
	
	@Override
	protected int _layout() {
		return R.layout.channel;
	}
	
	@Override
	protected void initialize(Bundle _savedInstanceState) {
		super.initialize(_savedInstanceState);
		join = findViewById(R.id.join);
		imageview3 = findViewById(R.id.imageview3);
		join_group = new RequestNetwork(this);
		
		// The join request of UserInfoActivity: /v2/group/join.php or /v2/channel/join.php.
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				HashMap<String, Object> inner = new HashMap<>();
				inner.put("guid", guid);
				map = new HashMap<>();
				map.put("auth", app_data.getString("auth", ""));
				map.put("method", group ? "JoinGroup" : "JoinChannel");
				try {
					map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(inner)));
				} catch (Exception e) {
				}
				_send(join_group, "https://backend.example/v2/".concat(group ? "group" : "channel").concat("/join.php"), _join_group_request_listener);
			}
		});
		
		_join_group_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				if (_param2.contains("success")) {
					app_data.edit().putString("cg_joined", "true").commit();
					_input();
					_getMessages();
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "عضویت ممکن نشد.");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
	}
	
	@Override
	protected void initializeLogic() {
		guid = app_data.getString("cg_guid", "");
		source = "cg";
		// Set by EditGroupActivity (delete) and GroupInfoActivity (leave); cleared for the
		// conversation that opens now.
		app_data.edit().putString("cg_deleted", "false").putString("is_leaved", "false").commit();
		group = app_data.getString("cg_type", "").equals("group");
		// Search and invite links carry no shape; the group is then drawn round.
		profile_shape = app_data.getString("cg_profile_shape", "").isEmpty() ? "radial" : app_data.getString("cg_profile_shape", "");
		textview1.setText(app_data.getString("cg_name", ""));
		textview2.setText(app_data.getString("cg_members_count", "").replace(".0", "").concat(group ? " عضو" : " مشترک"));
		StickyProfileDecoration.loadProfileImage(getApplicationContext(), app_data.getString("cg_name", ""), FILE_URL.concat(app_data.getString("cg_profile", "null")), !app_data.getString("cg_profile", "null").equals("null"), imageview2, app_data.getString("cg_color", ""), profile_shape);
		_input();
		_ui();
		decoration = new StickyProfileDecoration(this, listmap, imageview3, app_data.getString("guid", ""));
		if (group) {
			recyclerview1.addItemDecoration(decoration);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The group was deleted or left from its info screen: the conversation closes too.
		if (app_data.getString("cg_deleted", "").equals("true") || app_data.getString("is_leaved", "").equals("true")) {
			finish();
		}
	}
	
	public void _input() {
		boolean joined = app_data.getString("cg_joined", "").equals("true");
		join.setVisibility(joined ? View.GONE : View.VISIBLE);
		_canSend(joined && (group || app_data.getString("cg_admin", "").equals("true")));
		textview6.setVisibility(View.GONE);
	}
	
	/**
	 * GroupInfoActivity reads the permission objects: every member's from cg_permissions, and the
	 * same object as admin permissions only for an admin.
	 */
	@Override
	protected void _openInfo() {
		String none = "{\"can_view_members\":\"false\",\"can_view_admins\":\"false\",\"can_add_members\":\"false\",\"can_edit_group_info\":\"false\"}";
		app_data.edit().putString("cg_user_permissions", app_data.getString("cg_permissions", none)).commit();
		app_data.edit().putString("cg_admin_permissions", app_data.getString("cg_admin", "").equals("true") ? app_data.getString("cg_permissions", none) : none).commit();
		app_data.edit().putString("cg_profile_shape", profile_shape).commit();
		intent.setClass(getApplicationContext(), GroupInfoActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void _bindSender(final int _position, final ImageView _avatar, final TextView _name) {
		if (!group) {
			super._bindSender(_position, _avatar, _name);
			return;
		}
		final Map<?, ?> sender = (Map<?, ?>) listmap.get(_position).get("sender_info");
		boolean mine = sender.get("guid").toString().equals(app_data.getString("guid", ""));
		// A run, as StickyProfileDecoration walks it, goes on across date rows and my messages.
		boolean first = !mine;
		for (int i = _position - 1; i >= 0 && first; i--) {
			Map<?, ?> before = (Map<?, ?>) listmap.get(i).get("sender_info");
			if (before != null && !before.get("guid").toString().equals(app_data.getString("guid", ""))) {
				first = !before.get("guid").equals(sender.get("guid"));
				break;
			}
		}
		_avatar.setVisibility(first ? View.VISIBLE : mine ? View.GONE : View.INVISIBLE);
		_name.setVisibility(first ? View.VISIBLE : View.GONE);
		_name.setText(sender.get("name").toString());
		if (!first) return;
		StickyProfileDecoration.loadProfileImage(getApplicationContext(), sender.get("name").toString(), FILE_URL.concat(sender.get("profile").toString()), !sender.get("profile").toString().equals("null"), _avatar, sender.get("color").toString(), sender.get("profile_shape").toString());
		_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_openSender(sender);
			}
		});
	}
	
	/**
	 * UserInfoActivity shows the chat_* keys; a message carries these of its sender, the number hidden.
	 */
	public void _openSender(final Map<?, ?> _sender) {
		for (String key : new String[]{"guid", "name", "profile", "color", "profile_shape", "username", "bio", "badges", "mute", "ban"}) {
			app_data.edit().putString("chat_".concat(key), _sender.get(key).toString()).commit();
		}
		app_data.edit().putString("chat_number", "null").commit();
		app_data.edit().putString("chat_blocking", _sender.get("blocked_by_first_user").toString()).commit();
		app_data.edit().putString("chat_blocked", _sender.get("blocked_by_second_user").toString()).commit();
		app_data.edit().putString("user_info_come_from", "group").commit();
		intent.setClass(getApplicationContext(), UserInfoActivity.class);
		startActivity(intent);
	}
}
