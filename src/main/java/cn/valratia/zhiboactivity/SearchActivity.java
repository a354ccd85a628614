/*
 * Searches users by keyword, pages through the results and adds to each row its follower count,
 * follow state and an identity icon. A submitted query sets page to 1 and calls sendHttp, which
 * GETs ten results at a skip offset, parses the JSON with Gson and posts it to messageHandler as
 * message 0. That message fills userInfos, clearing it on page 1, then starts two follow lookups
 * per user and a batch user-detail load. Each row counts down its two lookups, and once no id is
 * pending, message 1 refreshes the adapter and closes the progress dialog. The requestReady flag
 * keeps one search request in flight at a time.
 */
package cn.valratia.zhiboactivity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboadapter.ZhiboSearchAdapter;
import cn.valratia.zhiboui.MyPullListView;
import cn.valratia.zhiboui.UserPopupWndOut;
import cn.valratia.zhiboutil.UserFollow;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.SearchInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchActivity extends FragmentActivityEx implements View.OnClickListener {
	private TextView cancelText;
	private ImageView searchIcon;
	private ImageView backButton;
	private ImageView deleteButton;
	private EditText searchEdit;
	private MyPullListView listView;
	private TextView emptyText;//shown when there is no result
	private ZhiboSearchAdapter adapter;
	private LiveProgressDialog progressDialog;
	private Gson gson;
	/**
	 * notifyIfDone sends message 1 only once this list is empty.
	 */
	public  List<Long> mlstNeadGet= new ArrayList<>();//ids whose follow data is still loading

	// the url address
	private String pid, userId, keyword,skip;
	/**
	 * The adapter reads this list directly, so changes appear after notifyDataSetChanged; index i
	 * here matches list position i + 1.
	 */
	private List<UserInfoSearch> userInfos = new ArrayList<>();
	private SearchInfo searchInfo; //entity
	private UserPopupWndOut popupWnd;
	/**
	 * Created as a field of the activity, so it runs on the main thread; what 0 carries a parsed
	 * SearchInfo under "info", and what 1 means every follow lookup has finished.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
                searchInfo = (SearchInfo) msg.getData().get("info");
                // Null means the JSON could not be parsed; only the dialog closes and the current
                // rows stay.
                if (searchInfo == null) {
                    progressDialog.dismiss();
                    break;
                }
				//set the user list
                if (searchInfo != null && searchInfo.list.size() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);

                    // A first page replaces earlier results and later pages append, e.g. page 2
                    // adds rows 11 to 20.
                    if (page == 1) {
                        userInfos.clear();
                        mlstNeadGet.clear();
                    }

                    for (SearchInfo.UserInfo temp : searchInfo.list) {
                        UserInfoSearch info = new UserInfoSearch(temp, 0, false);
                        userInfos.add(info);
                        mlstNeadGet.add(Long.valueOf(temp.user_id));
                    }
                    loadFollowState(searchInfo.list);
                    loadUserDetails(searchInfo.list);//load identyti
                }

                //"page==1" and no result
                if (page == 1) {
                    // An empty first page means no match at all, so the empty text replaces the
                    // list.
                    if (searchInfo.list.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                progressDialog.dismiss();
                            }

                        });
                    }
                }

                // With no rows no follow lookup starts, so message 1 never comes and the dialog
                // must be closed here.
                if (searchInfo.list.size() == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }

				// Set again on each result message; the popup is made once and reused.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						if(popupWnd == null){
							popupWnd = UserPopupWndOut.newInstance();
						}
						// List positions run one ahead of userInfos, so position 1 maps to
						// userInfos[0].
						popupWnd.bindSearchUser(SearchActivity.this, userInfos.get(position - 1).getUserInfo());
						popupWnd.showDialog(position, new UserPopupWndOut.UserFollowCallBack() {
							@Override
							public void onFollowChanged(int position, boolean bFollow) {
								// The follow change from the popup is written back to the row and
								// redrawn.
								userInfos.get(position - 1).setFollowed(bFollow);
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
				break;
            case 1:
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
                break;

			default:
				break;
			}
		}
	};

    /**
     * Linear scan that returns the first row whose user_id matches, or null when none does.
     */
    private UserInfoSearch findUserInfo(Long user_id) {//according id search on the userInfos
        UserInfoSearch userInfo = null;
        Iterator<UserInfoSearch> it = userInfos.iterator();
        while (it.hasNext()) {
            userInfo = it.next();
            if (Long.valueOf(userInfo.getUserInfo().user_id).equals(user_id)) {
                break;
            } else {
                userInfo = null;
            }
        }

        return userInfo;
    }

	private void loadFollowState(List<SearchInfo.UserInfo> list) {
        // Walks every id still pending, not only the new list; each row starts with pendingCount
        // 2, one for each request below.
        for (final Long user_id :mlstNeadGet) {
            final UserInfoSearch userInfo = findUserInfo(user_id);

			// get the number of fans
			UserFollow.getFansCount(this, user_id, new ZhiboContext.ICountListner() {

				@Override
				public void onCallBack(int count) {
                    userInfo.setFollowCount(count);
                    userInfo.decrementPending();
                    if (userInfo.getPendingCount() == 0) {
                        // user_id is a Long, so this calls remove(Object) and drops the id, not an
                        // index.
                        mlstNeadGet.remove(user_id);
                        notifyIfDone();
                    }
				}
			});
			// get the follow state
			UserFollow.checkFollowed(this, user_id, new ZhiboContext.ICallBack() {

				@Override
				public void OnCallback(Object o) {
					Object[] objs = (Object[]) o;
					// The follow state changes only when the first element is 0, and a nonzero
					// second element means followed; the pending count drops either way.
					if ((Integer) objs[0] == 0) {
                        userInfo.setFollowed(((Integer) objs[1]) != 0);//0 代表没关注
                    }
                    userInfo.decrementPending();
                    if (userInfo.getPendingCount() == 0) {
                        mlstNeadGet.remove(user_id);
                        notifyIfDone();
                    }

				}
			});
		}
    }

	/**
	 * Collects this page's ids and asks UserSet for their details; each reply may set an identity
	 * icon on the matching row.
	 */
	private void loadUserDetails(List<SearchInfo.UserInfo> list) {
		ArrayList<Long> user_ids = new ArrayList<>();
		if (list!=null){
			for(SearchInfo.UserInfo userinfo:list){
				user_ids.add(Long.valueOf(userinfo.user_id));
			}

			UserSet.instatnce().loadUserInfo(this, user_ids, new UserSet.IUserlisnter() {
				@Override
				public void onStateError(String error) {
					UtilLog.info("URL_GET_USERINFO_50",error);
				}
				@Override
				public void onSuc(UserInfo info) {
					UserInfoSearch headinfo = findUserInfo(Long.valueOf(info.data.user_id));
					// A reply for an id no longer in userInfos, for example after a new search
					// cleared it, is ignored.
					if (headinfo == null) {
						return;
					}
					if (info.data.identity != null && info.data.identity.size() != 0) {
						Drawable drawable = GuizuUtil.getInstance(SearchActivity.this).getBigTopDrawableByList(info.data.identity);
						if (drawable != null) {
							headinfo.setIdentityIcon(drawable);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

    /**
     * Posting message 1 leaves the final refresh to messageHandler on the main thread.
     */
    private void notifyIfDone() {
        if (mlstNeadGet.size() <= 0) {
            Message m = new Message();
            m.what = 1;
            messageHandler.sendMessage(m);
        }
	}

	private void initViews() {//initial the controls
        progressDialog = new LiveProgressDialog(this);
		searchIcon = (ImageView) findViewById(R.id.iv_search);
		searchEdit = (EditText) findViewById(R.id.et_search);
		backButton = (ImageView) findViewById(R.id.iv_main_back);
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		listView = (MyPullListView) findViewById(R.id.lv_main_search);
		deleteButton = (ImageView) findViewById(R.id.iv_search_delete);
		emptyText = (TextView) findViewById(R.id.tv_main_search_null);

		gson = new Gson();

		// Only pull-up load-more is on; pull-down refresh is off, and the header and footer start
		// hidden.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		adapter = new ZhiboSearchAdapter(this, userInfos, listView);
		listView.setAdapter(adapter);
		listView.getmFooterView().setVisibility(View.GONE);
		listView.getmHeaderView().setVisibility(View.GONE);

		listView.setXListViewListener(new MyPullListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				userInfos.clear();
				page = 1;
				sendHttp();
			}

			@Override
			public void onLoadMore() {
				// Moves one page on; sendHttp turns page into the skip offset.
				page++;
				sendHttp();
			}
		});
		searchIcon.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the keyboard search action or an Enter key; returning true consumes
				// the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					keyword = searchEdit.getText().toString();
					page = 1;
					// An empty keyword shows a toast instead of sending a request.
					if (keyword.length() == 0) {
						ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.search_info));
					} else {
						sendHttp();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_back:
			this.finish();
			break;
		case R.id.iv_search:
			keyword = searchEdit.getText().toString();
			page = 1;
			if (keyword.length() == 0) {
				ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.search_info));
			} else {
				sendHttp();
			}
			break;
		case R.id.iv_search_delete:
			searchEdit.setText("");
			break;
		case R.id.tv_cancel:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, whose findViewById calls read it.
		setContentView(R.layout.zhibo_activity_search);
		ImmerseStatusBar.setStatusBarColor(this, R.color.title);

		// pid is fixed at "0" and userId comes from the local user; both go into every search URL.
		pid = "0";
		userId = String.valueOf(AppKernelManager.localUser.getAiUserId());
		initViews();
	}

	/**
	 * False from onStart until onSuccess or onFailure, marking a request in flight.
	 */
	private boolean requestReady = true;
	private HttpHandler<String> httpHandler;

	public void sendHttp() {
		progressDialog.show();
		// While a request is in flight, a new call stops here.
		if (!requestReady)
			return;
		// according to the key
		if (keyword.length() == 0) {
            progressDialog.dismiss();
        }

			// send http to search
		skip = String.valueOf(10 * (page-1));
		String url = "http://search.example:2080/cgi-bin/search_user.fcgi?pid=" + pid + "&uid=" + userId + "&key=" + keyword
					+ "&max=" + pageSize+"&skip=" + skip;
		UtilLog.info("valratia","url");
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				requestReady = true;
				UtilLog.info("search", msg.toString());
				progressDialog.dismiss();
				listView.stopLoadMore();
				listView.stopRefresh();
			}
			@Override
			public void onStart() {
				super.onStart();
				requestReady = false;
				UtilLog.info("search", getRequestUrl());
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared first so the next search can go out even if parsing fails.
				requestReady = true;
				UtilLog.info("search", responseInfo.result);
				try {
					searchInfo = gson.fromJson(responseInfo.result, SearchInfo.class);
				} catch (JsonSyntaxException ex) {
					// A parse error leaves searchInfo null, which the handler treats as no result.
					searchInfo = null;
					UtilLog.error("URL_data_error",ex.getMessage().toString());
				}
				Bundle bundle = new Bundle();
				// putSerializable needs SearchInfo to be Serializable; the handler reads it back
				// under "info".
				bundle.putSerializable("info", searchInfo);
				Message msg = new Message();
				msg.what = 0;
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		});
	}
	/**
	 * One search row: the raw result plus follower count, follow state and identity icon, which
	 * callbacks fill in later.
	 */
	public class UserInfoSearch{

		SearchInfo.UserInfo userInfo;
		public Drawable identityIcon;
		int followCount;
		boolean followed;
		/**
		 * Counts the two follow lookups still outstanding; at 0 the row's id leaves mlstNeadGet.
		 */
		int pendingCount = 2;

		public UserInfoSearch(SearchInfo.UserInfo userInfo, int follow, boolean isfollowed) {
			this.userInfo = userInfo;
			this.followCount = follow;
			this.followed = isfollowed;
		}

		public SearchInfo.UserInfo getUserInfo() {
			return userInfo;
		}

		public void setFollowCount(int followCount) {
			this.followCount = followCount;
		}

		public void setIdentityIcon(Drawable identityIcon){
			this.identityIcon = identityIcon;
		}

		public void setFollowed(boolean followed) {
			this.followed = followed;
		}

		public int getFollowCount() {
			return followCount;
		}

		public boolean isFollowed() {
			return followed;
		}

		public int getPendingCount() {
			return pendingCount;
		}

		public void decrementPending() {
			pendingCount -= 1;
		}

		public Drawable getIdentityIcon(){
			return identityIcon;
		}
	}

	/**
	 * 1-based page of the current search; pageSize goes out as max.
	 */
	private int page = 1;
	private int pageSize = 10;
    HttpUtils httpUtils = new HttpUtils();

	/**
	 * On a text change it cancels any running request, and afterTextChanged then starts a fresh
	 * page-1 search for the new text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文本发生改变的时候触发
			UtilLog.info("watcher", "onTextChanged&CharSequence=" + s + "&start=" + start + "&before=" + before + "&count=" + count);
			if (!requestReady) {
				// Cancelling and resetting requestReady lets the sendHttp in afterTextChanged go
				// out at once.
				httpHandler.cancel(true);
				requestReady = true;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			UtilLog.info("watcher", "beforeTextChanged&CharSequence=" + s + "&start=" + start + "&count=" + count + "&after=" + after);
		}

		@Override
		public void afterTextChanged(Editable s) {
			UtilLog.info("watcher", "afterTextChanged");
			keyword = searchEdit.getText().toString();
			page = 1;
			if (keyword.length() > 0) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				// Clearing the text hides the results and shows the empty view.
				deleteButton.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
			}

			sendHttp();
		}
	};
}
