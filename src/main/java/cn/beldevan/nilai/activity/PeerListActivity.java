/*
 * Shows the chat contact list. A first page comes from the local database; it is merged with the
 * contacts returned by a REST call and with one pinned service contact, then paged into the list.
 * A database result is handled by handle(DB_PEERLIST), which sends the network request; that
 * answer is handled by handle(NET_PEERLIST_SERVER), which merges, stores, sorts and moves the
 * first page into currentPeers. Incoming messages arrive through onMessageAlert and reorder
 * currentPeers. Every change to what is shown goes through the handler's
 * MSG_REFRESH_PEERLISTADAPTER message, which updates the adapter and the empty-state view. Static
 * flags (isKefuAdded, isRefreshing) and the static list view are shared across instances.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.MyApplication;
import cn.beldevan.nilai.R;
import cn.beldevan.nilai.Receiver.ChatMessageReceiver;
import cn.beldevan.nilai.adapter.PeerListAdapter;
import cn.beldevan.nilai.callback.MessageAlertListener;
import cn.beldevan.nilai.model.ChatMessage;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.PeerServer;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.XListView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.umeng.fb.FeedbackAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class PeerListActivity extends BaseActivity  implements XListView.IXListViewListener,MessageAlertListener {
	
	/**
	 * The raw [loading flag, peer list] result of the last database query.
	 */
	List<Object> returnObjs;
	/**
	 * currentPeers holds what the list shows; peers is the sorted pool not yet shown;
	 * newServerPeers collects peers touched by the latest server answer.
	 */
	ArrayList<Peer> currentPeers, peers, newServerPeers;
	RelativeLayout rl_peerlist_feedback, rl_nodata;
	/**
	 * Static so other classes can reach the list; onDestroy clears it only when it belongs to the
	 * instance being destroyed.
	 */
	public static XListView mylist;
	PeerListAdapter peerListAdapter;
	
	static String TAG = PeerListActivity.class.getSimpleName();
	static String TAGTEMP = TAG + "temp";
	static String TAGTEMP2 = TAG + "temp2";
	static String TAGTEMP3 = TAG + "temp3";
    /**
     * Number of peers moved from peers to currentPeers per page, both on first load and on each
     * load-more.
     */
    int pageSize = 15;
    FeedbackAgent agent;
    
    @InjectView(R.id.tv_main_next)
    TextView tv_main_next;
    @InjectView(R.id.tv_main_title)
    TextView tv_main_title;
    @InjectView(R.id.iv_main_menu)
    ImageView iv_main_menu;
    
    Peer kefuPeer;
    /**
     * Once set it stays true until onDestroy, so the service contact is built from the server
     * answer at most once per activity lifetime.
     */
    public static boolean isKefuAdded = false;
    /**
     * Gate for the refresh button: cleared on a tap and set again one second later.
     */
    public static boolean isRefreshing = true;
	
	@Override
	protected void refreshDefault() {
		LogUtil.i(TAG,  "sessionMessageDispatchers|btn_send_text_chatlist|"
				+ ChatMessageReceiver.sessionMessageDispatchers);
	}
	
	
	/**
	 * The feedback agent is created and synced here so the feedback button in onClick can open it
	 * later.
	 */
	protected void loadLayout() {
		setContentView(R.layout.activity_peerlist);
        ButterKnife.inject(this);
		agent = new FeedbackAgent(context);
		agent.sync();
	}

	@Override
	protected void findViewById() {
		rl_peerlist_feedback = (RelativeLayout) findViewById(R.id.rl_peerlist_feedback);
		mylist = (XListView) findViewById(R.id.mylist);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_peerlist_feedback.setOnClickListener(this);
		mylist.setPullRefreshEnable(true);
		mylist.setPullLoadEnable(true);
		mylist.setXListViewListener(this);
	}

	@Override
	protected void getData() {
		// This flag travels with the database query and comes back as the first element of the
		// DB_PEERLIST result.
		Boolean requestObj = true;
		getDataFromTask(context, Constants.DB_PEERLIST, null, requestObj, false,false,false);
		
	}

	@Override
	protected void process() {
		tv_main_title.setText("消息");
		tv_main_title.setVisibility(View.VISIBLE);
		tv_main_next.setVisibility(View.VISIBLE);
		tv_main_next.setText("刷新");
		// Lists are created empty before the first refresh so the handler shows the no-data view
		// until data arrives.
		returnObjs = new ArrayList<Object>();
		currentPeers = new ArrayList<Peer>();
		kefuPeer = new Peer();
		peers = new ArrayList<Peer>();
		newServerPeers = new ArrayList<Peer>();
		handler.sendEmptyMessage(Constants.MSG_REFRESH_PEERLISTADAPTER);
	}
	
	 @Override
	public void onClick(View v) {
		 super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_peerlist_feedback:
			agent.startFeedbackActivity();
			break;

		default:
			break;
		}
	}

	 @OnClick(R.id.tv_main_next)
	 void tv_main_next() {
		 // A second tap within one second of the first is ignored, because isRefreshing is only
		 // restored by the delayed runnable.
		 if(isRefreshing){
			 isRefreshing = false;
		        LogUtil.i(TAG, "tv_main_next|");
				// Fresh lists are needed because the DB and network handlers append to them rather
				// than replace them.
				currentPeers = new ArrayList<Peer>();
				kefuPeer = new Peer();
				peers = new ArrayList<Peer>();
				newServerPeers = new ArrayList<Peer>();
				Boolean requestObj = true;
				getDataFromTask(context, Constants.DB_PEERLIST, null, requestObj, false,false,false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isRefreshing = true;
					}
				}, 1000);		 
		 }
	 }
	 
	 @Override
		public void onResume() {
			super.onResume();
			LogUtil.i(TAG,  "onResume|");
			LogUtil.i(TAG, "myApplication.peerlistobjects|"+myApplication.peerlistobjects);
			// Messages that arrived while this screen was paused are queued as [Peer, ChatMessage]
			// pairs in the application. They are taken off the queue and replayed through
			// onMessageAlert.
			if(myApplication.peerlistobjects != null && myApplication.peerlistobjects.size() > 0){
				Iterator<ArrayList<Object>> iterator= myApplication.peerlistobjects.iterator();
				while(iterator.hasNext()) { 
					final ArrayList<Object> dbobjects = iterator.next(); 
					final Peer peer = (Peer) dbobjects.get(0);
					final ChatMessage chatMessage = (ChatMessage) dbobjects.get(1);
					 // The entry is removed before it is replayed, so the same message is not
					 // applied twice on a later resume.
					 iterator.remove(); 
					 onMessageAlert(chatMessage, peer);
				}
			}
			
			// Registration happens only when no list listener is set; onPause clears it, so each
			// resume registers again.
			if(myApplication.peerListListener == null){
				myApplication.peerListListener = PeerListActivity.this;
				ChatMessageReceiver.registerSessionListener(PeerListActivity.class.getSimpleName(), PeerListActivity.this);
			}
			handler.sendEmptyMessage(Constants.MSG_REFRESH_PEERLISTADAPTER);
			LogUtil.i(TAG,
					  "sessionMessageDispatchers|btn_send_text_chatlist|"
							+ ChatMessageReceiver.sessionMessageDispatchers);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			LogUtil.i(TAG,  "onPause|");
			myApplication.peerListListener = null;
			ChatMessageReceiver.unregisterSessionListener(PeerListActivity.class.getSimpleName());
		}
	
	@Override
	public synchronized void onMessageAlert(ChatMessage chatMessage, Peer peer) {
		//收到新消息时，就移除少一个记录，添加一个新记录进去
		Peer tempPeer = new Peer();
		Iterator<Peer> iterator = currentPeers.iterator();
		while (iterator.hasNext()) {
			Peer peer2 = iterator.next();
			if (peer2.getUserId().equals(peer.getUserId())) {
				tempPeer = peer2;
				iterator.remove();
			}
		}
		int unreadSum = tempPeer.getUnreadSum() +1;
		peer.setUnreadSum(unreadSum);
		// With the service contact pinned, other senders go to index 1 so it stays first. A
		// message from the service contact itself goes to index 0. Index 0 is also used when the
		// list is empty, where index 1 would be out of range.
		if(isKefuAdded){
			if(!TextUtils.isEmpty(kefuPeer.getPeerId()) && peer.getPeerId().equals(kefuPeer.getPeerId())){
				currentPeers.add(0,peer);
			}else{
				if(currentPeers != null && currentPeers.size()>=1)
					currentPeers.add(1,peer);
				else
					currentPeers.add(0,peer);
			}
		}else{
			currentPeers.add(0, peer);
		}
		handler.sendEmptyMessage(Constants.MSG_REFRESH_PEERLISTADAPTER);
		LogUtil.i(TAG,  "onMessageAlert|chatMessage|"+chatMessage + "|peer|"+peer);
		LogUtil.i(TAG,  "onMessageAlert|currentPeers|"+currentPeers.toString() );
	}

	@Override
	public void onMessageSend(String peerId, ChatMessage chatMessage) {
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		// Request code 100 is the one used when the handler opens the chat screen. The peer last
		// chatted with is read from MyApplication.newestPeer.
		if (requestCode == 100) {
			final ChatMessage chatMessage = null;
			Peer peer = new Peer();
			boolean isNew =false;
			peer = MyApplication.newestPeer;
			LogUtil.i(TAG,  "onActivityResult|chatMessage|"+chatMessage+ "|myApplication.newestPeer|"+MyApplication.newestPeer);
			LogUtil.i(TAG,  "onActivityResult|chatMessage|"+chatMessage+ "|peer|"+peer);
			if(peer != null && !TextUtils.isEmpty(peer.getUserId())){
				Iterator<Peer> iterator = currentPeers.iterator();
				while (iterator.hasNext()) {
					Peer peer2 = iterator.next();
					if (peer2.getUserId().equals(peer.getUserId())) {
						LogUtil.i(TAG, "onActivityResult|Iterator|"+chatMessage+ "|peer|"+peer2);
						LogUtil.i(TAG, "onActivityResult|tempPeer|"+peer.getNewestmessage()
								+ "|peer2|"+peer2.getNewestdate());
						// An unchanged newest date means no new message was exchanged, so the
						// entry stays in place and its unread sum is reset to 0. A changed date
						// removes the entry so it can be re-inserted at the top below.
						if(peer.getNewestdate().equals(peer2.getNewestdate())){
							peer2.setUnread(1);
							peer2.setUnreadSum(0);
				        	isNew = false;
						}else{
							isNew = true;
				            iterator.remove();
						}
					}
				}
				LogUtil.i(TAG, "onActivityResult|isNew|"+isNew);
				if(isNew){
				// Identity 1 marks the service contact and goes to index 0; identity 0 goes to
				// index 1, beneath it, and only when the list is not empty.
				if(isKefuAdded){
					if(peer.getIdentity() == 1)
					currentPeers.add(0,peer);
					if(peer.getIdentity() == 0){
						if(currentPeers != null && currentPeers.size()>=1)
							currentPeers.add(1,peer);
					}
				}else{
					currentPeers.add(0, peer);
				}
				}
				handler.sendEmptyMessage(Constants.MSG_REFRESH_PEERLISTADAPTER);
				LogUtil.i(TAG, "onActivityResult|currentPeers|"+currentPeers);
			}
		}

	}
	
	@Override
	public void onRefresh() {//再请求一次消息
		currentPeers = new ArrayList<Peer>();
		kefuPeer = new Peer();
		peers = new ArrayList<Peer>();
		newServerPeers = new ArrayList<Peer>();
		Boolean requestObj = false;
		getDataFromTask(context, Constants.DB_PEERLIST, null, requestObj, false,false,false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 5000);		
	}

	@Override
	public synchronized void onLoadMore() {
		// Moves up to pageSize peers from the pool into the visible list and removes them from the
		// pool. For example, a pool of 40 left after the first 15 gives pages of 15, 15 and 10.
		int j = 0;
		Iterator<Peer> iterator = peers.iterator();
		while(iterator.hasNext() && j < pageSize) { 
			j++;//取一页记录
			Peer temp = iterator.next();
			currentPeers.add(temp);
			iterator.remove();
		}
		handler.sendEmptyMessage(Constants.MSG_REFRESH_PEERLISTADAPTER);
			LogUtil.i(TAG, "onLoadMore" + "|currentPeers|"+currentPeers.toString() );
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
		
	}

	/**
	 * Closes both the refresh header and the load-more footer and stamps the current time as the
	 * last refresh time.
	 */
	private void onLoad() {
		if (mylist == null) return;
		mylist.stopRefresh();
		mylist.stopLoadMore();
		String refreshTime = PreferencesUtil.getStandardDate();
		mylist.setRefreshTime(refreshTime);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isKefuAdded = false;
		// The identity check keeps an older instance from clearing the list view of a newer
		// instance that already replaced the static field.
		if (mylist != null && mylist.getContext() == this) mylist = null;
	}

    @Override
    public void mark(){
    	super.mark();
    	// Records this screen as the active one in the message receiver.
    	ChatMessageReceiver.activityMark = PeerListActivity.class.getSimpleName();
    }
    
	/**
	 * Runs all list updates on the main thread. The adapter is also given this handler, which is
	 * how row taps arrive as MSG_PEERLIST_2_CHATLIST with the row position in arg1.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.MSG_REFRESH_PEERLISTADAPTER:
				if (mylist == null) break;
				// Load-more is disabled when nothing is shown, and the no-data layout is shown
				// instead.
				if (currentPeers != null && currentPeers.size() > 0) {
					mylist.setPullLoadEnable(true);
					rl_nodata.setVisibility(View.GONE);
					LogUtil.i(TAG, "handle|MSG_REFRESH_PEERLISTADAPTER|data|");
				} else {
					mylist.setPullLoadEnable(false);
					rl_nodata.setVisibility(View.VISIBLE);
					LogUtil.i(TAG, "handle|MSG_REFRESH_PEERLISTADAPTER|nodata|");
				}
				// The adapter is created once; later refreshes hand it the current list object,
				// which matters because refresh paths replace currentPeers with new instances.
				if (peerListAdapter == null) {
					peerListAdapter = new PeerListAdapter(context, handler, currentPeers, loader);
					mylist.setAdapter(peerListAdapter);
					onLoad();
				} else {
					peerListAdapter.setData(currentPeers);
					peerListAdapter.notifyDataSetChanged();
					onLoad();
				}
				break;

			case Constants.MSG_PEERLIST_2_CHATLIST:{
				// Only when logged in does a tap update the push installation's name, open the
				// real-time session for the current user with an empty peer list, and start the
				// chat screen for the tapped peer. The screen is started with request code 100,
				// which onActivityResult expects.
				if (Constants.isLogin){
					int pos = msg.arg1;
					if(currentPeers != null && currentPeers.size() > 0){
						final Peer peer = currentPeers.get(pos);
						
						//1.登录推送
							AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();
							currentInstallation.put("name", myApplication.loginUser.getName());
							currentInstallation.saveInBackground();
						    //3.登录云通讯
							String selfId = Constants.avos_me_selfId;
						    List<String> peerIds = new LinkedList<String>();
						    Session session = SessionManager.getInstance(selfId);
						    session.setSignatureFactory(new KeepAliveSignatureFactory(AVOSCloud.applicationId,selfId));
						    session.open(selfId, peerIds);
						    LogUtil.i(TAG, "MSG_PEERLIST_2_CHATLIST||selfId|"+selfId + "|targetPeerId|"+peer.getUserId());
							//4.转入聊天界面
							intent = new Intent(context, ChatListActivity.class);
							LogUtil.i(TAG, "MSG_PEERLIST_2_CHATLIST|peer|"+peer);
							Bundle bundle = new Bundle();
							bundle.putSerializable("peer", peer);
							intent.putExtras(bundle);
							
							intent.putExtra("targetPeerId", peer.getUserId());
							intent.putExtra("name", myApplication.loginUser.getName());
							intent.putExtra("logo", myApplication.loginUser.getLogo());
							startActivityForResult(intent, 100); // 此处的requestCode应与下面结果处理函数中的requestCode一致
							CommonUtils.runActivityAnim((Activity)context, false);
					}
				}
				
			}
			break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		
		case Constants.DB_PEERLIST:
		{
			final ArrayList<Object> objects = (ArrayList<Object>) object;
			returnObjs =  objects;
			boolean isLoading = false;
			// The result is expected as [Boolean loading flag, ArrayList<Peer> or null]; a null
			// list becomes empty so the merge below can iterate it.
			isLoading = (Boolean) returnObjs.get(0);
			peers = (ArrayList<Peer>) returnObjs.get(1);
			LogUtil.i(TAG, "DB_PEERLIST|peers|"+peers);
			if(peers != null){
				LogUtil.i(TAG, "handle|DB_PEERLIST|peers|"+peers.toString());
			}else{
				peers = new ArrayList<Peer>();
			}
				
				// The login state list holds the flag at index 0, the user at 1 and the URL at 3.
				// When logged in, the user id becomes both Constants.userId and the self id used
				// for the chat session.
				final ArrayList<Object> userInfos = (ArrayList<Object>) PreferencesUtil.isLoginState(context);
				Constants.isLogin = (Boolean) userInfos.get(0);
				if(Constants.isLogin){
					myApplication.loginUser = (User) userInfos.get(1);
					myApplication.loginUrl = (Url) userInfos.get(3);
					if(myApplication.loginUser != null){
						Constants.userId = myApplication.loginUser.getUserId();
						Constants.avos_me_selfId = Constants.userId;
					}
				}
				
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			StringBuffer paramers = new StringBuffer();
			TimeZone tz = TimeZone.getDefault();  
			// myApplication.loginUser is read here without a null check, so this step needs a
			// logged-in user.
			String psdmd5 = myApplication.loginUser.getPassword();
			
			req.paramers = "";
			req.host = "https://api.chatapp.example/rest";
			// The contact request carries the user id, the device's default time zone id and the
			// stored password in the query string. The request goes into the SparseArray under key
			// 0.
			req.path = "/message/contact?userId=" + Constants.userId + "&timezone=" + tz.getID().toString()+ "&password="+psdmd5;
			reqs.put(0, req);
			
			//从REST服务获取peer
			LogUtil.i(TAG, "handle|DB_INSERT_PEER_CHATMESSAGE|req.paramers|"+req.paramers);
			getDataFromTask(context, Constants.NET_PEERLIST_SERVER, reqs, null, isLoading, true,false);
		}

			break;
		case Constants.NET_PEERLIST_SERVER:
		{
			// The server result is expected as [PeerServer for the service contact,
			// ArrayList<PeerServer> of contacts]. When it is null, the merging is skipped but the
			// stored peers are still sorted and paged below.
			ArrayList<Object> objects = null;
			PeerServer peerServer = null;
			if(object != null){
				objects = (ArrayList<Object>) object;
				peerServer = (PeerServer) objects.get(0);
				ArrayList<PeerServer> peerServers = (ArrayList<PeerServer>) objects.get(1);

				// Each server contact either updates the stored peer with the same user id or
				// becomes a new peer of type -1. Either way it is added to newServerPeers for
				// saving.
				for (PeerServer mPeerServer : peerServers) {
					boolean isNew = true;
					for (int i = 0; i < peers.size(); i++) {
						if (mPeerServer.getToUserId().equals(peers.get(i).getUserId())) {
							peers.get(i).setUserId(mPeerServer.getToUserId());
							peers.get(i).setAvatarURL(mPeerServer.getToUserLogo());
							peers.get(i).setChatName(mPeerServer.getToUserName());
							peers.get(i).setNewestmessage(mPeerServer.getMessage());
							// The server time is parsed in the default time zone. A parse failure
							// leaves 0, which sorts the contact last.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							long millionSeconds = 0;
							try {
								millionSeconds = sdf.parse(mPeerServer.getTime()).getTime();//毫秒
							} catch (ParseException e) {
								e.printStackTrace();
							} 
							
							
							peers.get(i).setNewestdate(millionSeconds+"");
							peers.get(i).setNewestTimeMillis(millionSeconds+"");
							peers.get(i).setUnread(1);
							peers.get(i).setUserinfoId(Constants.userId);
							// The peer id is the contact's user id joined with the current user's
							// id as text. For example, "42" and "7" give "427"; the
							// service-contact test below relies on this form.
							peers.get(i).setPeerId(mPeerServer.getToUserId()+Constants.userId);
							newServerPeers.add(peers.get(i));
							isNew = false;
							break;
						}
					}
					if(isNew){ 
						Peer temp = new Peer();
						temp.setUserId(mPeerServer.getToUserId());
						temp.setAvatarURL(mPeerServer.getToUserLogo());
						temp.setChatName(mPeerServer.getToUserName());
						temp.setNewestmessage(mPeerServer.getMessage());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						long millionSeconds = 0;
						try {
							millionSeconds = sdf.parse(mPeerServer.getTime()).getTime();//毫秒
						} catch (ParseException e) {
							e.printStackTrace();
						} 
						temp.setNewestdate(millionSeconds+"");
						temp.setNewestTimeMillis(millionSeconds+"");
						temp.setType(-1);
						temp.setUnread(1);
						temp.setUserinfoId(Constants.userId);
						temp.setPeerId(mPeerServer.getToUserId()+Constants.userId);
						newServerPeers.add(temp);
						peers.add(temp);
						LogUtil.i(TAG,"handle|NET_PEERLIST_SERVER|temp|"+temp.toString());
					}
				}
				LogUtil.i(TAGTEMP, "handle|NET_PEERLIST_SERVER|isKefuAdded|"+isKefuAdded);
				for (int i = 0; i < peers.size(); i++) {
					Peer peer = peers.get(i);
					// A stored peer whose id matches the service contact is pinned: its time is
					// set to Long.MAX_VALUE, so the descending sort puts it first.
					if(!TextUtils.isEmpty(peer.getPeerId()) && peer.getPeerId().equals(peerServer.getToUserId()+Constants.userId)){
						isKefuAdded = true;
						kefuPeer = peer;
						kefuPeer.setIdentity(1);
						peers.get(i).setNewestTimeMillis(Long.MAX_VALUE+"");
						LogUtil.i(TAG, "handle|DB_PEERLIST|peer|"+peer + "|kefuPeer|"+kefuPeer+ "|isKefuAdded|"+isKefuAdded);
					}
				}
				for (int i = 0; i < peers.size(); i++) {
					String timemills = PreferencesUtil.getStandardDatehms(Long.parseLong(peers.get(i).getNewestTimeMillis()));
					LogUtil.i(TAGTEMP,"handle|DB_PEERLIST|peers|timemills|"+timemills+"ChatName"+peers.get(i).getChatName());
				}
				//如果没有系统消息，在聊天列表中添加一个
				if(!isKefuAdded){
					kefuPeer =  new Peer();
					kefuPeer.setUserId(peerServer.getToUserId());
					kefuPeer.setAvatarURL(peerServer.getToUserLogo());
					kefuPeer.setChatName(peerServer.getToUserName());
					kefuPeer.setNewestmessage(peerServer.getMessage());
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					long millionSeconds = 0;
					try {
						millionSeconds = sdf.parse(peerServer.getTime()).getTime();//毫秒
					} catch (ParseException e) {
						e.printStackTrace();
					} 
					kefuPeer.setNewestdate(millionSeconds+"");
					kefuPeer.setNewestTimeMillis(Long.MAX_VALUE+"");
					kefuPeer.setType(-1);
					kefuPeer.setUnread(1);
					kefuPeer.setUserinfoId(Constants.userId);
					kefuPeer.setPeerId(peerServer.getToUserId()+Constants.userId);
					kefuPeer.setIdentity(1);
					peers.add(kefuPeer);
					for (int i = 0; i < newServerPeers.size(); i++) {
						String timemills = PreferencesUtil.getStandardDatehms(Long.parseLong(newServerPeers.get(i).getNewestTimeMillis()));
						LogUtil.i(TAGTEMP,"handle|NET_PEERLIST_SERVER|newServerPeers|timemills|"+timemills+"ChatName"+newServerPeers.get(i).getChatName());
					}
					LogUtil.i(TAG, "handle|NET_PEERLIST_SERVER|kefuPeer|"+kefuPeer.toString());
					isKefuAdded = true;
				}
				
				// The service contact and the updated server peers are handed to the database task
				// as a two-element list, in that order.
				ArrayList<Object> newPeers = new ArrayList<Object>();
				newPeers.add(kefuPeer);//客服对象
				newPeers.add(newServerPeers);//系统消息队列
				getDataFromTask(context, Constants.DB_INSERT_PEERLIST_SERVER, null, newPeers, false,false,false);
			}
			LogUtil.i(TAG, "handle|NET_PEERLIST_SERVER|newServerPeers|"+newServerPeers.toString());
			for (int i = 0; i < peers.size(); i++) {
				String timemills = PreferencesUtil.getStandardDatehms(Long.parseLong(peers.get(i).getNewestTimeMillis()));
				LogUtil.i(TAGTEMP,"handle|NET_PEERLIST_SERVER|before.sort|timemills|"+timemills+"ChatName"+peers.get(i).getChatName());
			}
			//按最新消息时间倒序排列
			Collections.sort(peers, new SortByNewestdate());
			for (int i = 0; i < peers.size(); i++) {
				String timemills = PreferencesUtil.getStandardDatehms(Long.parseLong(peers.get(i).getNewestTimeMillis()));
				LogUtil.i(TAGTEMP,"handle|NET_PEERLIST_SERVER|after.sort|timemills|"+timemills+"ChatName"+peers.get(i).getChatName());
			}
			LogUtil.i(TAG, "handle|DB_PEERLIST|currentPeers|"+currentPeers.toString() );
			// Only the first page reaches currentPeers; the rest stays in peers for onLoadMore.
			int j = 0;
			Iterator<Peer> iterator = peers.iterator();
			while(iterator.hasNext() && j < pageSize) { 
				j++;//取一页记录
				 Peer temp = iterator.next();
				currentPeers.add(temp);
				 iterator.remove(); 
			}
			handler.sendEmptyMessage(Constants.MSG_REFRESH_PEERLISTADAPTER);
		}
			break;
			
			default:
			break;
		}
	}
	/**
	 * Orders peers by the numeric value of their newest-time string, newest first. For example,
	 * 2000 against 1000 returns -1, so 2000 comes first. Equal values return 0. A time string that
	 * is not a number throws NumberFormatException during the sort.
	 */
	class SortByNewestdate implements Comparator {
		public int compare(Object o1, Object o2) {
			Peer p1 = (Peer) o1;
			Peer p2 = (Peer) o2;
			long newestdate1 = Long.parseLong(p1.getNewestTimeMillis());
			long newestdate2 = Long.parseLong(p2.getNewestTimeMillis());
			if (newestdate1 == newestdate2) {
				return 0;
			}
			return newestdate1 < newestdate2 ? 1:-1;
		}
	}
}
