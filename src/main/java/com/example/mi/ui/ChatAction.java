/*
 * Shows a one-to-one chat between the signed-in staff member (the STFID preference) and the peer
 * passed in the empid extra, and sends and receives its messages. onCreate reads the ids and
 * views, starts a client with a loginStart line, fetches the history over HTTP into list and
 * registers a broadcast receiver for incoming messages. A send writes one JSON line to the socket
 * that ManageClientConServer keeps under this user's stfid, then saves the message over HTTP and
 * appends it to list once the server returns an id. Messages for other peers, or of type OutLine,
 * go out as pushes instead; finish marks the chat read and sends a logout line.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.MyDate;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qq.xgdemo.cloud.xinge.XGRegiest;
import com.qq.xgdemo.po.Demo;
import com.qq.xgdemo.receiver.MessageReceiver;
import com.renyun.main.ManageClientConServer;
import com.renyun.main.UserInfo;
import com.renyun.main.mianbaoQJsonClient;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.PrintWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAction extends Base {
	private ListView mListview;
	private Button mBtn;
	private EditText ETcontent;
	private String name;
	List<Item> list;
	Demo XGDemo;
	UserInfo user;
	UserInfo start;
	UserInfo quit;
	Thread XG;
	MyBroadcastReceiver br;
	private String empid;
	private String stfid;
	AudioManager audioManager;
	MyListAdapter adapter;
	private String mYear;
	private String mMouth;
	private String mDay;
	private ImageView mLine;
	private String empidimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initview sets stfid and empid, which initClient puts in the login
		// line and load sends, and initDate must have filled today's parts before any row is
		// drawn.
		initDate();
		initview();
		initClient();
		load();
		if (MessageReceiver.needRegiest)//是否注册推送
			XGRegiest.regiestTuiSong(this);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stored in the content field, so it keeps the last text sent.
				content = ETcontent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					toast("请填写要发送的消息");
					return;
				}
				try {
					// Throws if no socket thread is kept for this stfid or stfid is not a number;
					// the catch then shows a prompt and clears the box, and save is never reached.
					PrintWriter pw = new PrintWriter(new BufferedOutputStream(
							ManageClientConServer.getClientConServerIOSThread(
									Integer.parseInt(stfid)).getS()
									.getOutputStream()));
					// The box is cleared only after the socket stream was obtained, so a failed
					// lookup takes the catch path instead.
					ETcontent.setText("");
					user = new UserInfo();
					user.setType("textStart");
					user.setContent(content);
					user.setSender(stfid);
					user.setReceiver(empid);
					user.setSendTime(MyDate.getDateEN());
					// An isleft of "0" marks this user's own message, drawn with the right-hand
					// layout; the peer's messages carry "1".
					user.setIsLeft("0");
					user.setSendername(Pref.getString(ChatAction.this, "USERID",
							null));
					org.codehaus.jettison.json.JSONObject json = new org.codehaus.jettison.json.JSONObject();
					json.put("type", "textStart");
					json.put("content", content);
					json.put("sender", stfid);
					json.put("receiver", empid);
					json.put("sendtime", MyDate.getDateEN());
					json.put("isleft", "0");
					json.put(
							"sendername",
							Pref.getString(ChatAction.this,
									"USERID", null));
					// One JSON object per line; save later sends only receiver, content and isleft
					// from the mirrored UserInfo.
					pw.println(json.toString());
					pw.flush();
					// save is asynchronous, so the new row appears only after the server replies.
					save(user);
				} catch (Exception e) {
					e.printStackTrace();
					toast("服务器未启动");
					ETcontent.setText("");
				}
			}
		});

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.hrocloud.mianbaoQ");
		br = new MyBroadcastReceiver();
		// Undone by unregisterReceiver in finish.
		registerReceiver(br, myIntentFilter);

	}

	private void initDate() {
		// Expects MyDate.getDateEN to begin with a year-month-day date before a space; for "Y-M-D
		// h:m:s" this keeps Y, M and D as strings for getView to compare with each message's date.
		String[] time = MyDate.getDateEN().split(" ")[0].split("-");
		mYear = time[0];
		mMouth = time[1];
		mDay = time[2];

	}

	@Override
	public void finish() {
		unregisterReceiver(br);
		// Fires the read-mark request without waiting for its reply.
		isread();
		try {
			// Sends a logout line on the same socket as sends; any failure is only logged and
			// closing goes on.
			PrintWriter pw = new PrintWriter(new BufferedOutputStream(
					ManageClientConServer.getClientConServerIOSThread(
							Integer.parseInt(stfid)).getS().getOutputStream()));
			org.codehaus.jettison.json.JSONObject json = new org.codehaus.jettison.json.JSONObject();
			try {
				json.put("type", "logout");
				json.put("sender", stfid);
			} catch (org.codehaus.jettison.json.JSONException e) {
				e.printStackTrace();
			}
			pw.println(json.toString());
			pw.flush();
		} catch (Exception e) {
			System.out.println("服务器未启动");
			e.printStackTrace();
		}

		// The transition must be set before super.finish so it applies to this close.
		overridePendingTransition(R.anim.animations_back_in,
				R.anim.animations_back_out);

		super.finish();
	}

	private void initClient() {
		org.codehaus.jettison.json.JSONObject j = new org.codehaus.jettison.json.JSONObject();
		try {
			j.put("type", "loginStart");
			j.put("content", stfid + " loginStart Chat");
			j.put("sender", stfid);
		} catch (org.codehaus.jettison.json.JSONException e) {
			e.printStackTrace();
		}
		// Hands the loginStart line to mianbaoQJsonClient as text and starts it.
		mianbaoQJsonClient c = new mianbaoQJsonClient(ChatAction.this,
				j.toString());
		c.startServer();
	}

	private void initview() {
		// The USERID preference also becomes the title field.
		name = Pref.getString(ChatAction.this, "USERID", null);
		// 对方stfid
		empid = getIntent().getStringExtra("empid");
		empidimg = getIntent().getStringExtra("empidimg");
		// 本人stfid
		stfid = Pref.getString(ChatAction.this, "STFID", null);
		title = name;
		mListview = (ListView) findViewById(R.id.private_letter_content_list);
		mBtn = (Button) findViewById(R.id.button1);
		ETcontent = (EditText) findViewById(R.id.private_letter_edti);
		ETcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both a tap and a focus change jump to the end, so the newest messages stay in
				// view while typing.
				mListview.setSelection(mListview.getCount());
			}
		});
		ETcontent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				mListview.setSelection(mListview.getCount());
			}
		});
		ETcontent.addTextChangedListener(mTextwatcher);
		mLine = (ImageView) findViewById(R.id.private_letter_line);
		
		mLine.setImageDrawable(getResources().getDrawable(
				R.drawable.edit_lines));
	}

	/**
	 * Swaps the underline under the input: edit_lines while the box is empty, edit_line once it
	 * holds text; it stays visible either way.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				mLine.setImageDrawable(getResources().getDrawable(
						R.drawable.edit_lines));
				mLine.setVisibility(View.VISIBLE);
			} else {
				mLine.setImageDrawable(getResources().getDrawable(
						R.drawable.edit_line));
				mLine.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * On failure nothing is set, so list stays null and the later appends are skipped by their
	 * null checks.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.LOAD_MESSAGE;

		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", empid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// This list object is the one the adapter wraps; save, the receiver and del later
				// change it in place.
				list = JSON.parseArray(json,Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e,String response) {
			}
		});
	}
	/**
	 * Looks up the receiver rev and, on success, starts a thread that pushes mes titled sendname
	 * to rev; the parsed reply is not consulted, and a failed lookup sends nothing.
	 */
	private void sendPushMes(final String mes,final String sendname,final String rev) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SEARCH_PUSHID;

		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("stfid", rev);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response response2 = JSON.parseObject(json, Response.class);
				// XG holds only the most recently started push thread.
				XG = new Thread(tuiSong(sendname, mes, rev));
				XG.start();
			}

			@Override
			public void onFailure(Throwable e,String response) {
			}
		});
	}
	/**
	 * The adapter wraps the same list object, so later add or remove plus notifyDataSetChanged
	 * updates the rows; count - 1 selects the last row.
	 */
	protected void paint(List<Item> list) {
		adapter = new MyListAdapter(this, list);
		mListview.setAdapter(adapter);
		mListview.setSelection(mListview.getCount() - 1);
	}
	protected void isread() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.MESSAGE_ISREAD;

		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", empid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response response2 = JSON.parseObject(json, Response.class);
			}

			@Override
			public void onFailure(Throwable e,String response) {
			}
		});
	}
	/**
	 * Stores an outgoing message; on success the server's result becomes the new row's id, which
	 * del later sends as msid.
	 */
	private void save(final UserInfo mes) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SAVE_MESSAGE;

		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfids = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfids);
		params.put("empid", mes.getReceiver());
		params.put("note", mes.getContent());
		params.put("isleft", mes.getIsLeft());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				Item itt = new Item();
				// This is the stfid field (this user), since this method names its local copy
				// stfids.
				itt.stfid = stfid;
				itt.empid = mes.getReceiver();
				itt.isleft = "0";
				itt.text = mes.getContent();
				// The row gets the local time of the reply, not a time from the server.
				itt.time = MyDate.getDateEN();
				itt.id = r.result;
				if (list == null) return; // the history has not come (or failed): nothing shown to add to
				list.add(itt);
				adapter.notifyDataSetChanged();
				mListview.setSelection(mListview.getCount());
			}

			@Override
			public void onFailure(Throwable e,String response) {
				toast("未获取APP数据");
			}
		});
	}

	private void copyTalkItem(Item us, Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(us.text.trim());
	}

	/**
	 * Shows a progress dialog until the reply; only a result of "1" removes the row from list.
	 */
	private void del(final Item us) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.DEL_MBQ_SIGMES;

		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", empid);
		params.put("msid", us.id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					// Item does not override equals, so this removes the very object the row was
					// built from.
					list.remove(us);
					adapter.notifyDataSetChanged();
					toast("删除成功！");
				} else
					toast("删除失败！");
			}

			@Override
			public void onFailure(Throwable e,String response) {
				dlg.dismiss();
				return;
			}
		});
	}

	/**
	 * Rows of the chat; fastjson fills these public fields from the history JSON, and save and the
	 * receiver build them by hand.
	 */
	public static class Item {
		public String id;
		public String stfid;
		public String empid;
		public String text;
		public String time;
		public String isleft;
		public String type;
	}

	/**
	 * Two view types so recycled rows keep their side: LEFT (1) for the peer's messages, RIGHT (0)
	 * for this user's; getItemViewType returns one of these, within 0 to TYPE_COUNT - 1.
	 */
	private int TYPE_COUNT = 2;
	private int LEFT = 1;
	private int RIGHT = 0;

	private class MyListAdapter extends BaseAdapter {
		private Context context;
		private List<Item> mListitem;

		public MyListAdapter(Context c, List<Item> list) {
			context = c;
			mListitem = list;
		}

		public int getCount() {
			return mListitem.size();
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			Item entity = mListitem.get(position);
			// Only an isleft of "1", in any case, counts as the peer's; any other value is drawn
			// on the right.
			return entity.isleft.equalsIgnoreCase("1") ? LEFT : RIGHT;
		}

		public Object getItem(int arg0) {
			return mListitem.get(arg0);
		}

		/**
		 * The position itself serves as the id.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Item us = (Item) getItem(position);
			// The previous row is kept to decide whether this row's time is shown.
			Item item = null;
			if(position > 0)
				item = (Item) getItem(position - 1);
			String isComMsg = us.isleft;
			ViewHolder Holder;
			// Avatars load only when a row is inflated; a recycled view of the same type already
			// shows the right one, since every left row shows empidimg and every right row the
			// STFIDIMG image.
			if (convertView == null) {
				Holder = new ViewHolder();
				if (isComMsg.equalsIgnoreCase("1")) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.my_private_letter_left, null);
					Holder.iv = (ImageView) convertView
							.findViewById(R.id.iv_userhead);

					Picasso.with(context)
							.load(empidimg)
							.resize(200, 200)
							.centerCrop().into(Holder.iv);
					Holder.iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					});
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.my_private_letter_right, null);
					Holder.iv = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					ImageUtil.smartLoadImg(Pref.getString(context,"STFIDIMG",null), Holder.iv);
					Holder.iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					});

				}
				Holder.tv = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				Holder.time = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				convertView.setTag(Holder);
			} else {
				Holder = (ViewHolder) convertView.getTag();
			}
			Holder.tv.setText(us.text);
			// A time is shown on the first row and on any row whose gap from the previous row, as
			// MyDate.getTimeDifference gives it, is over 10; otherwise it is hidden.
			if (position > 0&& MyDate.getTimeDifference(item.time,us.time) <= 10) {
					Holder.time.setVisibility(View.GONE);
			} else {
				// For "Y-M-D 14:07:33" where Y, M and D equal today's parts, hour 14 is at least
				// 12, so the afternoon prefix plus "14:07" is shown; a row from another day shows
				// its whole time string, and one without a space is shown as is.
				String[] timeList = us.time.split(" ");
				String hour= "",min= "",day= "",mou= "",year= "";
				if(timeList.length >= 2){
					String[] bigTime = timeList[0].split("-");
					String[] smallTime = timeList[1].split(":");
					if(bigTime.length >= 3 && smallTime.length >= 2){
						year = bigTime[0];
						mou = bigTime[1];
						day = bigTime[2];
						hour = smallTime[0];
						min = smallTime[1];
					}
					if(mYear.equals(year) && mMouth.equals(mou) && mDay.equals(day)){
						if(Integer.valueOf(hour)>=12){
							Holder.time.setText("下午"+hour + ":" + min);
						}else{
							Holder.time.setText("上午"+hour + ":" + min);
						}
					}else{
						Holder.time.setText(us.time);
					}
				}else{
					Holder.time.setText(us.time);
				}
				Holder.time.setVisibility(View.VISIBLE);
			}
			// The long-press menu comes from dialog_manue: entry 0 copies the text, entry 1
			// deletes the message; returning false leaves the event unconsumed.
			Holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					new AlertDialog.Builder(ChatAction.this)
							.setItems(R.array.dialog_manue,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												copyTalkItem(us, ChatAction.this);
												break;
											case 1:
												del(us);
												break;
											default:
												break;
											}
										}
									}).create().show();
					return false;
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's views in its tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView iv;
		TextView tv;
		TextView time;
	}

	/**
	 * Receives the broadcast action registered in onCreate, carrying one message as a string
	 * array.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Indices used: 0 sender, 1 text, 3 type, 4 isleft, 5 receiver, 6 sender name, which
			// becomes the push title.
			String[] mes = arg1.getStringArrayExtra("message");
			// A logout drops the socket thread kept under this user's stfid.
			if (mes[3].equalsIgnoreCase("logout")) {
				ManageClientConServer
						.removeClientConServerIOSThread(Integer.parseInt(stfid));
			} else {
				Item it = new Item();
				it.stfid = mes[0];
				it.empid = mes[5];
				it.isleft = mes[4];
				it.text = mes[1];
				it.time = MyDate.getDateEN();
				it.type = mes[3];
				// OutLine messages and those from anyone but the open peer become pushes; the item
				// built above is then not used.
				if (mes[3].equalsIgnoreCase("OutLine")) {
					sendPushMes(mes[1], mes[6], mes[5]);
				} else {
					// 非当前对话用户的消息
					if (!mes[0].equalsIgnoreCase(empid)) {
						sendPushMes(mes[1], mes[6], mes[5]);
					} else if (list != null) { // shown once the history has come
						list.add(it);
						adapter.notifyDataSetChanged();
						mListview.setSelection(adapter.getCount() - 1);
						// The sound plays only when both iitem and ivoice in the data preferences
						// are "1".
						SharedPreferences sharedata = getSharedPreferences("data",Context.MODE_PRIVATE);
						String count  = sharedata.getString("iitem","");
						String voice  = sharedata.getString("ivoice","");
						if(count.equals("1") && voice.equals("1")){
							MediaPlayer.create(ChatAction.this, R.raw.dingdong).start();
						}
					}
				}
			}
		}

	}

	/** Pushes one message, built from its own values; the open chat's fields stay as they are. */
	Runnable tuiSong(final String title, final String content, final String empid) {
		return new Runnable() {

		@Override
		public void run() {
			// 推送给单个账号(Android 与 iOS)
			Demo XGDemo = new Demo(0);

			JSONObject jo,joIOS;

			try {
				jo = XGDemo.demoPushSingleAccount(title,content,empid);
				// The iOS push joins title and content with a colon, so title "A" and content "hi"
				// send "A:hi".
				joIOS = XGDemo.demoPushSingleAccountIOSA((title+":"+content),empid);
				System.out.println("+++++++++++++++++++++"+jo.toString());
				System.out.println("+++++++++++++++++++++"+joIOS.toString());
			} catch (JSONException e) {
				System.out.println("+++++++++++++++++++++"+e.toString());
				e.printStackTrace();
			}

		}
	};
	}

	/**
	 * Overwritten in initview with the USERID preference.
	 */
	private String title = "有新消息";
	private String content = "";

	@Override
	protected String getTitleText() {
		// The title bar shows the name extra, not the title field.
		return getIntent().getStringExtra("name");
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int getLayout() {
		return R.layout.my_private_letter_text;
	}
}
