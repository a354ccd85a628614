/*
 * Drives the chat message list in a live room: it keeps a list of chat messages, shows them in a
 * list view and manages the send panel and soft keyboard around it. Incoming messages enter
 * through appendChatMsg. That method fills in sender details from room data, or fetches them over
 * the network, and then posts a refresh message to the handler. On the thread that built this
 * object, the handler trims the list, counts unread messages while the user has scrolled up, and
 * merges consecutive room-entry notices. A scroll listener and the unread-tip click switch between
 * following new messages and holding position. initSendView must run before any method that
 * touches chatSender.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyListView;
import cn.valratia.eventbus.GuestTipsEvent;
import cn.valratia.eventbus.SoftinputState;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.PlayRoomActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsRedPacketRS;
import com.brirovio.sina.libcommon.crs.req.CRSRedPacketFairRQ;
import com.brirovio.sina.libcommon.info.DanmuMoney;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.TextSpanBuild;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSoftInput;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.utils.UtilWindow;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norvitec.info.UserLiveInRoom;

/**
 * Owns the chat message list and the adapter, scroll and keyboard state for one room view. Most
 * methods assume they run on the thread that constructed the object, because the handler and the
 * list are used without locking.
 */
public class ZhiboChatView {
    private int paddingLarge = 40;
    private int paddingMedium = 20;
    private int paddingXLarge = 25;
    private int paddingSmall = 20;
    private int paddingTiny = 16;
    private int paddingMini = 12;

    private boolean softInputShown = false;
    public boolean isFrozen = false; 
	/**
	 * Backing list of the adapter. It is changed only on the handler thread, or directly by
	 * removeMsgsFromUser and clearMessages, and every change is followed by notifyDataSetChanged.
	 */
	private LinkedList<InfoMsg> chatMessages;
    private ChatViewSend chatSender;
	public MyListView listView; 
	private Context context; 

	/**
	 * Replaced by initHandler at the end of the constructor, so only the callback handler
	 * processes MSG_REFRESH_CHAT.
	 */
	private Handler handler; 
	final private int MSG_ADD_CHAT = 1000; 
	final private int MSG_REFRESH_CHAT = 1001; 
    
    /**
     * True while the user is reading older messages. While it is set, trimming is skipped and new
     * messages raise the unread counter instead of scrolling the list.
     */
    private boolean isScrolledUp = false;
    /**
     * Records whether the previous refresh replaced the last entry rather than adding one. The
     * unread counter reads it before the current message's own decision.
     */
    private boolean lastMsgReplaced = false;
    private TextView unreadTipView; 
    private View sendLayout;
    private int unreadCount = 0; 
    private boolean isAnchorRoom;
    private String roomId;
    private RedShakeDialog redShakeDialog = null;
    private View layoutAnchor;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private WeakReference<Activity> activityRef;

    /**
     * Sizes the list relative to the screen. On a 1080x1920 screen the width is 1080*600/720 = 900
     * and the height is 1920*300/1280 = 450. A LookRoomActivity host shares its own chat list, so
     * messages it already holds appear at once; any other host starts with an empty list.
     */
    public ZhiboChatView(Activity context, Context con, View listview, View tipView, String roomId) {
        this.activityRef = new WeakReference<Activity>(context);
        this.context = con;

        listView = (MyListView) listview;
        // The cast requires the list view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.width = ZhiboUIUtils.getScreenWidth(context) * 600 / 720;
        params.height = ZhiboUIUtils.getScreenHeight(context) * 300 / 1280;
        params.setMargins(ZhiboUIUtils.dip2px(con, 10.0F), 0, 0,
                ZhiboUIUtils.dip2px(con, 5.0F));
        listView.setLayoutParams(params);

        this.roomId = roomId;
		listView.setDivider(null); 
		unreadTipView=(TextView) tipView; 
		// A Handler created without a Looper binds to the calling thread, so construction must
		// happen on a thread that has one, normally the UI thread.
		handler = new Handler();
		if (context instanceof LookRoomActivity) {
			chatMessages=((LookRoomActivity)context).getChatData();
		} else { 
			chatMessages = new LinkedList<InfoMsg>() ;  
		} 
		ChatAdapter adapter = new ChatAdapter(con,chatMessages, createUserNameClick () );  
        listView.setAdapter(adapter);
		

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {    
            @Override    
            public void onScrollStateChanged(AbsListView view, int scrollState) { 
            	
            	int firstVisiblePosition = view.getFirstVisiblePosition();
                int visibleCount = view.getLastVisiblePosition() - firstVisiblePosition;
            	
                int count = view.getCount(); 
                UtilLog.info("abcdefg", "hijklmn"); 

                    // When scrolling stops at the last item, the list resumes auto-scroll only if
                    // the last child fits inside the list. If its bottom is below the list's
                    // height, it is still partly hidden and the view stays in scrolled-up mode.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (view.getLastVisiblePosition() ==  count - 1) { 

                            View lastView = listView
                                    .getChildAt(listView.getChildCount() - 1);
                            if (lastView != null && lastView.getBottom() > listView.getHeight()) {
                                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                                isScrolledUp = true;
                            } else {
                                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                isScrolledUp = false;
                                unreadCount = 0;
                                unreadTipView.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        isScrolledUp = true;
                    }
            }    

            @Override    
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }    
	    });
        // The gift lists are loaded only when empty. A failed request leaves them empty, so the
        // next construction tries again.
        if(AppKernelManager.localUser.getDanmuList().size() == 0){
            loadDanmuGifts(con, false);
        }
        if(AppKernelManager.localUser.getDanmuListGame().size() == 0){
            loadDanmuGifts(con, true);
        }
		
		//点击未读消息数提醒，显示到末尾
		unreadTipView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.setSelection(listView.getBottom());
				// Clears the unread counter and switches transcript mode back to always-scroll, so
				// later messages follow the end of the list.
				resetUnreadTip();
			}
		});
		
		initHandler();
	}

    /**
     * Requests the gift list and appends one DanmuMoney per array element to the local user's game
     * or normal list, as isGame selects. The callback appends without clearing, so it relies on
     * the caller's empty-list check to avoid duplicates.
     */
    private void loadDanmuGifts(Context context, final boolean isGame) {
        ZhiboContext.ISUrlLisnter lisnter = new ZhiboContext.ISUrlLisnter() {
            public void onSuc(boolean successed, String response, String code) {
                if (successed) {
                    UtilLog.info("danmu", response);
                    try {
                        JSONObject result = new JSONObject(response);
                        // getJSONArray and getString throw JSONException when a key is missing.
                        // This stops the loop, and entries added before the failure stay in the
                        // list.
                        JSONArray arr = result.getJSONArray("8");
                        List<DanmuMoney> danmuMonies =
                                isGame ? AppKernelManager.localUser.getDanmuListGame() : AppKernelManager.localUser.getDanmuList();

                        for (int i=0; i<arr.length(); i++) {
                            DanmuMoney dm = new DanmuMoney();
                            dm.c_type = arr.getJSONObject(i).getString("c_type");
                            dm.g_id = arr.getJSONObject(i).getString("g_id");
                            dm.gift_name = arr.getJSONObject(i).getString("gift_name");
                            dm.price = arr.getJSONObject(i).getString("price");
                            danmuMonies.add(dm);
                        }

                    } catch (JsonSyntaxException e) {
                        UtilLog.error("URL_data_error", e.getMessage().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UtilLog.info("ZhiboChatView", "requestDanmuMoney failed!");
                }
            }

            public void onFailed(String strError) {
                UtilLog.error("ChatView", strError);

            }
        };

        ZhiboContext.request(context, isGame ? "http://props.example/list/props/game_gift_info.json" :
                "http://props.example/list/props/gift_info.json", null, false,
                lisnter);
    }

    static class Viewholder {
        TextView textView;
    }

    static class Viewholder1 {
        TextView nickText;
        TextView nameText;
        View itemView;
    }

    /**
     * Serves two row layouts chosen by InfoMsg.type: 0 for ordinary chat text and 1 for red-packet
     * rows.
     */
    private class ChatAdapter extends ArrayAdapter<InfoMsg> {

        private TextSpanBuild.IUserNameClick nameClickListener;

        public ChatAdapter(Context context, List< InfoMsg> chatMsgs, TextSpanBuild.IUserNameClick nameClickListener){
            super(context, 0, chatMsgs);
            this.nameClickListener = nameClickListener;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder holder = null;
            Viewholder1 holder1 = null;

            final InfoMsg msg = getItem(position);

            // A recycled view is reused only when its tag holder matches the current message type.
            // Otherwise the holder stays null and a fresh row of the right layout is inflated.
            if(convertView != null){

                if(convertView.getTag() instanceof Viewholder && msg.type == 0){
                    holder = (Viewholder) convertView.getTag();
                }else if(convertView.getTag() instanceof Viewholder1 &&  msg.type == 1){
                    holder1 = (Viewholder1) convertView.getTag();
                }

            }

            switch (msg.type) {
                case 0:
                    if(holder == null){
                        holder = new Viewholder();
                            convertView = LayoutInflater.from(context).inflate(R.layout.zhibo_list_item_chatview_enw, parent, false);
                            holder.textView = (TextView) convertView.findViewById(R.id.tuwen_textview);
                            convertView.setTag(holder);
                    }

                    break;
                case 1:
                    if(holder1 == null){
                        holder1 = new Viewholder1();

                            convertView = LayoutInflater.from(context).inflate(R.layout.zhibo_list_item_chatview_red, parent, false);
                            holder1.nickText = (TextView) convertView.findViewById(R.id.tv_redbg_niname);
                            holder1.nameText = (TextView) convertView.findViewById(R.id.tv_redname);
                            holder1.itemView = convertView;
                            convertView.setTag(holder1);
                    }

                    break;
                default:
                    break;
            }

            if (msg.type == 0) {
                TextView view = holder.textView;
                // Builds the styled text from the message, with clickable user names that route to
                // nameClickListener.
                SpannableString str = TextSpanBuild.buildChatSpan(context, msg, nameClickListener);
                TextSpanBuild.setChatText(context, view, str);
            } else if (msg.type == 1) {
                bindRedPacketItem(holder1, msg);
            }

            return convertView;
        }
    }

    /**
     * Shows the sender's nickname and a fixed label. The click handler needs the message's user
     * data to be a CrsRedPacketRS.
     */
    private void bindRedPacketItem(Viewholder1 holder, final InfoMsg msg){
        holder.nickText.setText(msg.getStrNickName());
        holder.nameText.setText(context.getResources().getString(R.string.app_name)
                + context.getString(R.string.roommain_more_hongbao));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users whose sign-in type is unset get a guest prompt event instead of a claim
                // request.
                if (SignInOut.getInstance().isSignTypeUnset()) {
                    EventBus.getDefault().post(new GuestTipsEvent(0));
                } else {
                    Gson gson = new Gson();
                    // The dialog is shown before the request is sent, and dismissRedShakeDialog is
                    // public so that other code can close it when the reply arrives.
                    showRedShakeDialog();

                    CrsRedPacketRS redPacketRS = (CrsRedPacketRS) msg.getUserData();
                    CRSRedPacketFairRQ redPacketFairRQ = new CRSRedPacketFairRQ(AppKernelManager.localUser.getAiUserId(),
                            redPacketRS.redPacketSenderId, redPacketRS.bigRedPacketId);
                    String redPacketFairRQStr = gson.toJson(redPacketFairRQ);
                    UtilLog.info("rqString", redPacketFairRQStr);
                    // The claim request goes out as JSON from Gson under the CRSRedPacketFairRQ
                    // message code. It carries the local user id and the packet's sender and
                    // big-packet ids.
                    LogicCenter.getInstance().getJniAdapter().sendCommonRequest(CRSRedPacketFairRQ.CRS_MSG, redPacketFairRQStr);
                }
            }
        });

    }
    
	/**
	 * Fills nickname, photo, level, level icon, icon type and text colour from local data. It
	 * returns true when the sender is in the room's live-user map, is the local user, or has id 0;
	 * any other sender returns false, and so does any exception. On false the caller falls back to
	 * the asynchronous lookup.
	 */
	private boolean fillMsgUserInfo(InfoMsg msg) {
		boolean succ  = false;
		try { 
        	int imageIdIcon = 0;
        	//类型 0 anchor 1user
        	int iconType = 1;
        	int colorId = R.color.user_level_1_text;
        	int level = 0;
        	short photoId = 0;
        	int levelTemp = 1;
        	String nick = msg.getAi64From()+"";
        	long aiFrom = msg.getAi64From();
        	UserLiveInRoom userLiveinRoom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(msg.getAi64From());
        	if (userLiveinRoom != null) {
        		// In a viewer room, a sender whose id equals the current room id is treated as the
        		// anchor. Anchor icons and anchor levels apply (iconType 0); everyone else gets
        		// user icons (iconType 1).
        		if (!isAnchorRoom && msg.getAi64From() == LogicCenter.getInstance().getRoomId()) {
					levelTemp = userLiveinRoom.getAnchorBaseLevel();
					imageIdIcon = UtilUserLevel.getAuthorChatIcon(levelTemp);
					colorId = UtilUserLevel.getLevelTextColor(levelTemp);
					iconType = 0;
					level = userLiveinRoom.getAnchorLevel();
        		} else {
					levelTemp=userLiveinRoom.getUserBaseLevel(); 
					imageIdIcon = UtilUserLevel.getUserChatIcon(levelTemp);
					colorId = UtilUserLevel.getLevelTextColor(levelTemp);
					iconType = 1;
					level = userLiveinRoom.getUserLevel();
				}
        		nick = userLiveinRoom.getUserNickName();
        		photoId = userLiveinRoom.getPhotoNum();
        		succ  = true;
        	} else {
        		// The local user may be missing from the room map, so their nickname, photo and
        		// level come from the local profile. When no level info exists, they default to
        		// base level 1 and level 0.
        		if (msg.getAi64From() == AppKernelManager.localUser.getAiUserId() ) {
        			UserLevelInfo info = AppKernelManager.localUser.getUserLevelInfo();
        			nick = AppKernelManager.localUser.getApszNickName();
        			photoId = (short) AppKernelManager.localUser.getAusPhotoNumber();
        			if (info != null) {
        				level = info.consumelevle;
        				levelTemp = info.consumebase;
        			} else {
						levelTemp = 1;
						level = 0;
					}

    				imageIdIcon = UtilUserLevel.getUserChatIcon(levelTemp);
    				colorId = UtilUserLevel.getLevelTextColor(levelTemp);
    				iconType = 1;
    				succ = true;
        		} else if (aiFrom == 0) {
        			succ = true;
        			colorId = R.color.user_level_1_text;
        			levelTemp = 1;
        			iconType = 1;
        			level = 0;
        			photoId = 0;
        		}
        	}
        	// Id 0 is shown under a fixed string resource with no photo, even when the room map
        	// holds an entry for id 0.
        	if (aiFrom == 0) {
    			photoId = 0;
    			nick = context.getString(R.string.msg_info_zhibo);
    		}
        	msg.setStrNickName(nick);
        	msg.setPhotoId(photoId);
        	msg.setBaseLevel(levelTemp);
        	msg.setnLevelRes(imageIdIcon);
        	msg.setLevelIconType(iconType);
        	msg.setLevel(level);
			msg.setnColor(context.getResources().getColor(colorId));
        	 
		} catch (Exception e) {
			UtilLog.info("ZhiboChatView", e.toString()); 
			succ = false;
		}  
		return succ ; 
	}
	/**
	 * Looks up the sender in two chained requests, first profile then level, and then posts the
	 * message for display. If either request fails, or a step throws (for example when photo_num
	 * does not parse as a short), the message is never shown.
	 */
	private void loadSenderInfo(final InfoMsg msg) { 
		WeakReference<Context> contextRef = new WeakReference<Context>(context);
		UserSet.instatnce().loadUserInfo(context, msg.getAi64From(), new UserSet.IUserlisnter() {
			
			@Override
			public void onSuc(UserInfo info) {
				try {
					String nick = info.data.nick_nm;
					short photoId = Short.valueOf(info.data.photo_num); 
					
					// Stops before the level request when the context has been collected.
					if (contextRef.get() == null) {
						return ;
					}
					UserSet.instatnce().loadUserLevel(contextRef.get(),msg.getAi64From(), new UserSet.IUserLevellisnter() {
						
						@Override
						public void onSuc(UserLevelInfo info) {
							int level = info.consumelevle;
							int image = UtilUserLevel.getNewUserLevelIcon(info.consumebase);
							int colorId = UtilUserLevel.getLevelTextColor(info.consumebase);
							msg.setStrNickName(nick);
							msg.setPhotoId(photoId);
							msg.setnLevelRes(image);
							// Icon type 2 marks senders resolved through this network path, as
							// distinct from anchor (0) and room user (1).
							msg.setLevelIconType(2);
							msg.setLevel(level);
							msg.setnColor(context.getResources().getColor(colorId));
							// Chat type 16 is never posted, matching the handler, which also skips
							// that type.
							if (msg.getByChatType() != 16) {
								Message message = handler.obtainMessage(MSG_REFRESH_CHAT);
								message.what = MSG_REFRESH_CHAT;
								message.obj = msg; 
								handler.sendMessage(message);
							}
						}
					}, false);
					
				} catch (Exception e) {
					
				}
				
			}
			
			@Override
			public void onStateError(String resp) {
				
			}
		});
		
		
	}
	
	/**
	 * 切换语音/文字输入模式
	 * @param isVioce true为语音
	 */
	private void switchVoiceInput(boolean isVioce){
		if(isVioce){
            chatSender.yuyinIcon.setBackgroundResource(R.drawable.btn_keyboard);
            chatSender.xunfeiLayout.setVisibility(View.VISIBLE);

            View floatGameView = null;
            // Only the two room activity types provide a gift view. Any other host leaves
            // floatGameView null, and the stub margin is then left unchanged.
            if(activityRef.get() instanceof LookRoomActivity) {

                floatGameView = ((LookRoomActivity)activityRef.get()).getLookFloat().getGiftDialog().getLastGiftView();

            }else if(activityRef.get() instanceof PlayRoomActivity){

                floatGameView = ((PlayRoomActivity)activityRef.get()).getmPlayRoom().getGiftDialog().getLastGiftView();

            }
            if (floatGameView != null && floatGameView.getVisibility() == View.VISIBLE) {
                if (chatSender.vipMode) {
                    chatSender.setStubMargin(true, 110);
                } else {
                    chatSender.setStubMargin(true, 50);
                }
            }

            if (chatSender.vipMode) {
                chatSender.setChatViewMargin(true, 110);
                chatSender.adjustSpacing(true, 110);

            } else {
                chatSender.setChatViewMargin(true, 50);
                chatSender.adjustSpacing(true, 50);
            }


            // Requests a layout pass so the new margins take effect before the panel is shown.
            activityRef.get().getWindow().getDecorView().requestLayout();
            chatSender.showPanel(true);
            chatSender.showInputPanel();
            chatSender.hideFloatViews();
            chatSender.hidePlayRoomButton();


		}else{
            chatSender.yuyinIcon.setBackgroundResource(R.drawable.btn_voice);
            chatSender.xunfeiLayout.setVisibility(View.GONE);

            chatSender.showPanel(false);
            chatSender.hidePlayRoomButton();

            if (chatSender.vipMode) {
                chatSender.setStubMargin(true, 60);
                chatSender.setChatViewMargin(true, 60);
                chatSender.adjustSpacing(true, 60);
            } else {
                chatSender.setStubMargin(true, 0);
                chatSender.setChatViewMargin(false, 0);
                chatSender.adjustSpacing(false, 0);
            }
		}	
	}

    private void initHandler(){
        // Runs each displayed message through one pipeline: attach the live-room user record,
        // trim, count unread, then add or replace, and notify the adapter.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH_CHAT:
                        boolean isDeleteOldest = false;
                        InfoMsg infoToShow= (InfoMsg)msg.obj;
                        UserLiveInRoom user = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(infoToShow.getAi64From());
                        if (user != null) {
                            infoToShow.setUserLiveInRoom(user);
                        }
                        if (infoToShow.getByChatType() != 16) { 
                            // Trimming happens only while following the end, and before the add.
                            // At 101 entries one is removed and one added, so the list settles at
                            // 101 entries. While scrolled up nothing is removed, so the rows being
                            // read don't shift.
                            if (!isScrolledUp && chatMessages.size() >= 100) { 
                                int removeCount = chatMessages.size() - 100;

                                for (int i = 0; i < removeCount; i++) {
                                    chatMessages.remove(0);
                                }
                                isDeleteOldest = true;
                            }

                            // While scrolled up, each message adds one to the counter shown in the
                            // tip, unless the previous message replaced an entry.
                            if (isScrolledUp && !lastMsgReplaced) {
                                unreadCount = unreadCount + 1;
                                unreadTipView.setVisibility(View.VISIBLE);
                                unreadTipView.setText(unreadCount
                                        + context.getString(R.string.mess));
                            }

                            // Consecutive room-entry notices collapse into one. When both the last
                            // entry and the new message are entry notices and the new one has
                            // content, the new one replaces the last entry. This happens only when
                            // the last sender has no room noble status and no special-id drawable,
                            // so those entries are always kept.
                            if (chatMessages.size() > 0
                                    && !TextUtils.isEmpty(infoToShow.getApszContent())
                                    && chatMessages.getLast().isIfEnterRoom()
                                    && infoToShow.isIfEnterRoom()) {
                                if (!GuizuUtil.getInstance(context).isRoomGuizu(
                                        (chatMessages.getLast().getAi64From()))
                                        && GuizuUtil
                                        .getInstance(context)
                                        .getRoomLiangDrawable(
                                                chatMessages.getLast()
                                                        .getAi64From()) == null) {
                                    chatMessages.removeLast();
                                    chatMessages.add(infoToShow);
                                    lastMsgReplaced = true;
                                } else {
                                    chatMessages.add(infoToShow);
                                    lastMsgReplaced = false;
                                }

                            } else {
                                chatMessages.add(infoToShow);
                                lastMsgReplaced = false;
                            }

                            // The adapter is notified after every change; while scrolled up,
                            // transcript mode is disabled so the list does not jump to the end.
                            ChatAdapter adapter1 = (ChatAdapter) listView.getAdapter();
                            adapter1.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

	/**
	 * Restores follow-the-end mode and hides the unread tip.
	 */
	private void resetUnreadTip(){
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		isScrolledUp = false;
		unreadCount = 0;
		unreadTipView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Clicking a name while the send panel is open inserts an @-quote into the input. With the
	 * panel closed, it loads the user's profile and opens a popup. If the load fails, nothing is
	 * shown.
	 */
	private TextSpanBuild.IUserNameClick createUserNameClick(){
        return new TextSpanBuild.IUserNameClick() {

            @Override
            public void onUserNameClick(final long aiUserId, final String nickName, final int byChatType) {
                if( chatSender != null && chatSender.isPanelVisible()){
                    chatSender.setQuote(aiUserId, "@" + nickName);
                }else{
                    UserSet.instatnce().loadUserInfo(context, aiUserId, new UserSet.IUserlisnter() {

                        @Override
                        public void onSuc(UserInfo userInfo) {
                            final UserPopupWnd popup = UserPopupWnd.newInstance();
                            popup.setParams(activityRef.get(), userInfo, true, null, isAnchorRoom, byChatType);
                            popup.showDialog(true, userInfo);
                        }

                        @Override
                        public void onStateError(String resp) {

                        }
                    });
                }
            }

        };
    }
	

	public ChatViewSend getChatSender() {
		return chatSender;
	}


	
	/**
	 * Removes every message from one sender. It removes through the iterator, because removing
	 * from the list during a for-each loop would throw ConcurrentModificationException.
	 */
	public void removeMsgsFromUser(long aiUserId) {
		ChatAdapter chatAdapter = (ChatAdapter) listView.getAdapter();
	
		for(Iterator<InfoMsg> it=chatMessages.iterator();it.hasNext();){
			InfoMsg msg=it.next();
			if(msg.getAi64From() == aiUserId){
				it.remove();
			}
		}
		
		chatAdapter.notifyDataSetChanged();
	}
	

	public void initSendView( View anchorView, ViewStub sendViewStub, String  roomId) {
		if( chatSender == null ){
            // A ViewStub inflates only once, so later calls reuse sendLayout. Each call replaces
            // the previous layout listener.
            sendLayout = sendViewStub.inflate();
			// The sender receives the room id stored by the constructor.
			chatSender = new ChatViewSend(activityRef, this, context, anchorView, sendLayout, this.roomId);
            layoutAnchor = anchorView;
            layoutListener = new MyOnGlobalLayoutListener(anchorView, sendLayout);
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener (layoutListener);
		}else{
            if (layoutAnchor != null && layoutListener != null) {
                layoutAnchor.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
            layoutAnchor = anchorView;
            layoutListener = new MyOnGlobalLayoutListener(anchorView, sendLayout);
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener (layoutListener);
        }

        //恢复输入模式设置
        switchVoiceInput(AppKernelManager.localUser.isYuyinShuru());
	}
	
	/**
	 * Detects the soft keyboard by comparing the visible window frame with the screen height. When
	 * the keyboard appears it scrolls the root view so the send panel stays above it; when it
	 * hides it scrolls back. softInputShown ensures each transition acts only once.
	 */
	public class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
		private View rootView;
		private View panelView;

		public MyOnGlobalLayoutListener(View rootView, View panelView) {
			this.rootView = rootView;
			this.panelView = panelView;
		}
		
		@Override
		public void onGlobalLayout() {
			// Keyboard changes are ignored while the send panel is hidden.
			if( panelView.getVisibility() != View.VISIBLE ){
				return;
			}
			
			Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
			
			rootView.getRootView();

			// Treats a visible frame more than 100 px shorter than the screen as an open keyboard.
			int heightDifference = ZhiboUIUtils.getScreenHeight((Activity) null) - r.bottom;
			
			UtilLog.info("ChatView", "ViewTreeObserver.OnGlobalLayoutListener"
					+ heightDifference + " rect" + r.toString());
			if (heightDifference > 100) {
				if (!softInputShown) {

					 int[] location = new int[2];
					 panelView.getLocationInWindow(location);
					 // Scrolls by the amount the panel's bottom extends below the visible frame.
					 // For example, a panel at y 1700 with height 120 and a frame bottom of 1100
					 // gives a scroll of 720.
					 int height = location[1] + panelView.getHeight() - r.bottom ;
					 UtilLog.info("ChatView",
									"ViewTreeObserver.OnGlobalLayoutListener : height" + height);
					 // The scroll offset is applied only on KitKat and later. On older versions
					 // only the state flag and the event change.
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						 rootView.scrollTo(0, height);
					 }
					softInputShown = true;
					EventBus.getDefault().post(new SoftinputState(true));
				}
			}else{
					if (softInputShown) {
						// The scroll reset and the hidden-keyboard event wait 100 ms after the
						// keyboard closes.
						rootView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								rootView.scrollTo(0, 0);
								EventBus.getDefault().post(new SoftinputState(false));
							}
						}, 100);
						// A touch on the voice icon caused this keyboard close, so the panel is
						// kept, and the mode switch lays it out itself.
						if (!isTouchOnSend) {
                            resetSendView();
						}
						softInputShown = false;

						
					}
				
			}

		}
	}
	
	/**
	 * Messages with locally known senders are posted for display at once; unknown senders are
	 * resolved over the network first. In both cases the list changes only on the handler thread.
	 */
	public void appendChatMsg(final InfoMsg msg) { 
		final InfoMsg obj = msg;
		UtilLog.info("AppendChatMsg", obj.getApszContent());
		if (fillMsgUserInfo(obj)) {
            Message message = handler.obtainMessage(MSG_REFRESH_CHAT);
			message.what = MSG_REFRESH_CHAT;
			message.obj = obj;
			handler.sendMessage(message);
		} else { 
			loadSenderInfo(obj);
		}
		
	}

	public void setFrozen(boolean isFrozen) {
		this.isFrozen=isFrozen;		
	}
	
	/**
	 * Set by isTouchInside when the last touch inside the panel hit the voice icon; read when the
	 * keyboard closes and in restoreInputState.
	 */
	boolean isTouchOnSend = false;
	/**
	 * 触摸点是否在聊天框内
	 * @param x
	 * @param y
	 */
	public boolean isTouchInside(float x , float y) {
		boolean isInside = false;
		if( chatSender != null && chatSender.isPanelVisible() ){
				isInside = chatSender.isPointInPanel((int)x, (int)y);
				if (isInside) { 
					isTouchOnSend = UtilWindow.isPointInView(chatSender.yuyinIcon, (int)x, (int)y);
					if (isTouchOnSend) {
                        //转换语音输入方式
						chatSender.setYuyinMode(!AppKernelManager.localUser.isYuyinShuru());
					} else if (UtilWindow.isPointInView(chatSender.contentEdit, (int)x, (int)y)) {
					chatSender.xunfeiLayout.setVisibility(View.GONE);
					chatSender.contentEdit.requestFocus();
					chatSender.yuyinIcon.setBackgroundResource(R.drawable.btn_voice);
					AppKernelManager.localUser.setYuyinShuru(false);
					if (!softInputShown) {
						UtilSoftInput.showSoftInput(context);
					}
				}
				} else {
					isTouchOnSend = false;
				}
				
			if (!isInside && listView != null) {
				isInside = UtilWindow.isPointInView(listView, (int)x, (int)y);
			}
		}
		
		
		return isInside;
	}

    /**
     * 重置输入控件窗口偏移
     */
    public void resetSendView(){
        if(chatSender != null){
            chatSender.hidePanel();
        }
        chatSender.setChatViewMargin(false, 0);
        chatSender.setStubMargin(false, 0);
        chatSender.adjustSpacing(false, 0);
    }

    /**
     * Recomputes the list height from a 1280-pixel reference: 510 in portrait and 300 in
     * landscape, scaled to the screen and minus the status bar. On a 1920-pixel screen in portrait
     * that is 765 minus the status bar. The panel with id v_normachat_height gets a bottom margin
     * of 1920*300/1280 = 450, and the list jumps to its last item.
     */
    public void adjustListHeight(boolean isPortrait){
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.width = ZhiboUIUtils.getScreenWidth(null) * 600 / 720;
        int height;
        if(isPortrait)
            height = 510;
        else
            height = 300;
        int screenHeight = ZhiboUIUtils.getScreenHeight((Activity) null);
        height = height * screenHeight / 1280 - UtilWindow.getStatusBarHeight(activityRef.get());
        params.height = height;
        listView.setLayoutParams(params);

        View panel = listView.getRootView().findViewById(R.id.v_normachat_height);
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) panel.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, screenHeight * 300 / 1280);
        panel.setLayoutParams(layoutParams);
        ChatAdapter adapter = (ChatAdapter) listView.getAdapter();
        listView.setSelection(adapter.getCount() - 1);

    }

    /**
     * Acts only while the send panel is visible. It shows the input panel and stops there in text
     * mode. In voice mode it clears offsets and scrolls the anchor back unless the last touch hit
     * the voice icon, in which case it hides the panel.
     */
    public void restoreInputState(){
        if(chatSender != null && chatSender.isPanelVisible()){
            chatSender.showInputPanel();
            if(AppKernelManager.localUser.isYuyinShuru() == false){
                return;
            }
            if(! isTouchOnSend){
                chatSender.setChatViewMargin(false, 0);

                chatSender.setStubMargin(false, 0);
                chatSender.adjustSpacing(false, 0);

                resetSendView();
                chatSender.anchorView.scrollTo(0,0);
            }else{
                chatSender.hidePanel();
            }
        }
    }

    public void setAnchorRoom(boolean isAnchorRoom) {
        this.isAnchorRoom = isAnchorRoom;
    }

    public boolean isSendViewShowing(){
        return chatSender != null && chatSender.isPanelVisible();
    }

    /**
     * Creates the dialog on first use and reuses it afterwards, so only one instance exists per
     * chat view.
     */
    public void  showRedShakeDialog(){
        if(redShakeDialog == null){
            redShakeDialog = new RedShakeDialog(activityRef.get(), R.style.MyDialog2);
        }
        redShakeDialog.show();
    }

    public void dismissRedShakeDialog(){
        if(redShakeDialog != null && redShakeDialog.isShowing()) {
            redShakeDialog.dismiss();
        }
    }

    /**
     * Empties the list and also resets the unread state, so no stale counter stays on screen.
     */
    public void clearMessages(){
        if(chatMessages != null){
            chatMessages.clear();
            resetUnreadTip();
            ChatAdapter adapter1 = (ChatAdapter) listView.getAdapter();
            adapter1.notifyDataSetChanged();
        }
    }
}
