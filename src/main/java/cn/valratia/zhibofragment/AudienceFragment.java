/*
 * Shows the room's audience as a vertical list and keeps it in step with room events. The first
 * list comes from the arguments, and an init enter event can replace it; both have the local user
 * removed before they reach the adapter. The fragment is subscribed to EventBus from onCreate to
 * onDestroy, and its handlers run on the main thread to add, remove or refresh rows. Clicking a
 * row opens a user popup.
 */
package cn.valratia.zhibofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valratia.eventbus.LevelExpChangeNotifyEvent;
import cn.valratia.eventbus.RoomUserEnterEvent;
import cn.valratia.eventbus.RoomUserLeaveEvent;
import cn.valratia.eventbus.StateChangeEvent;
import cn.valratia.zhiboadapter.UserRecyclerAdapterLand;
import cn.valratia.zhiboui.UserPopupWnd;

import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import norvitec.info.UserLiveInRoom;

public class AudienceFragment extends Fragment {
	
	private ArrayList<UserLiveInRoom> audienceList;
	private UserRecyclerAdapterLand userAdapter;
	

	
	
    /**
     * Stores the list under the key that onCreate reads back. A null list leaves audienceList
     * null, so no rows are filled from the arguments.
     */
    public static AudienceFragment newInstance(ArrayList<UserLiveInRoom> audienceList) {
    	AudienceFragment fragment = new AudienceFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("SHOW_AUDIENCE", audienceList);
        fragment.setArguments(args);
        return fragment;
    }

 /**
  * Scans the adapter rows for the user id and returns the first match's position, or -1 when the
  * user is not listed.
  */
 private int getRoomIndex(long userId){
		
    	int roomIndex=-1;
		for (int i = 0; i < userAdapter.getItemCount(); i++) {
			if (userAdapter.getRoom(i).getUserId() == userId) {
				roomIndex = i;
				break;
			}
		}
		return roomIndex;
    }

    
    private void handleUserBundle(Bundle userBundle)
    {
    	// Acts only when "f" is 1 and "t" is not 2. In that case the user named by "u" is looked
    	// up in the local user's room map, and that user's row, if listed, is replaced with the
    	// map entry.
    	int f=userBundle.getInt("f");
		if(f==1)
		{
			int t=userBundle.getInt("t");
			if(t!=2)
			{
				long userId=userBundle.getLong("u");
				
				UserLiveInRoom userLiveInRoom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(userId);
				int curr_roomIdx = getRoomIndex(userId);
					
				if(curr_roomIdx!=-1)
				{
					userAdapter.updateRoom(curr_roomIdx, userLiveInRoom);
				}
			}
		}
    }
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_audience, container, false);
		
	}

	private RecyclerView userRecycler;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so the bus stops delivering to a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
	}
	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new adapter is made on each view creation, so it starts empty and is refilled from
		// audienceList below.
		userAdapter = new UserRecyclerAdapterLand(getContext());
		userRecycler = (RecyclerView)view.findViewById(R.id.recyclerview_tou_look);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		userRecycler.setLayoutManager(layoutManager);
		userRecycler.setAdapter(userAdapter);
		userAdapter.setItemListener(new UserRecyclerAdapterLand.IItemListener() {
			@Override
			public void onItemClick(final UserLiveInRoom user) {
				UserPopupWnd popupWnd= new  UserPopupWnd();
				popupWnd.showForRoomUser(getActivity(), user, true,null,false);
			}
		});
				// audienceList is set only when the arguments carried a list. The current user is
				// stripped before display.
				if(audienceList!=null)
				{
					removeSelfFromList(audienceList);
					userAdapter.setRooms(audienceList);

				}
	}
	
	/**
	 * Changes the given list in place and drops every entry whose id equals the local user's.
	 * Removing through the iterator avoids the ConcurrentModificationException that a list remove
	 * inside the loop would raise.
	 */
	public void removeSelfFromList(List<UserLiveInRoom> list)
	{
		//从列表里面删除自己的数据
		Iterator<UserLiveInRoom> iterator = list.iterator();
		while (iterator.hasNext())
		{
			UserLiveInRoom r = iterator.next();
			long uid = r.getUserId();
			if (uid == AppKernelManager.localUser.getAiUserId())
			{
				iterator.remove();
			}
		}
	}

    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			audienceList = getArguments().getParcelableArrayList("SHOW_AUDIENCE");
		}
		EventBus.getDefault().register(this);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventEnterLeave(RoomUserLeaveEvent event)
	{
		if (event != null)
		{
			userAdapter.removeRoom(event.getData());
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventEnterRoom(RoomUserEnterEvent event)
	{
		if (event != null)
		{
			boolean isInit = event.isInit();
			Object data = event.getData();
			if (isInit)
			{
					// An init event carries a whole array that replaces all rows; any other event
					// carries a single user to insert.
					UserLiveInRoom[] rooms = (UserLiveInRoom[]) data;
					List<UserLiveInRoom>  list = new ArrayList<UserLiveInRoom>();
					// Arrays.asList is fixed-size and its iterator cannot remove, so the array is
					// copied into an ArrayList before removeSelfFromList runs.
					List<UserLiveInRoom> mrooms = Arrays.asList(rooms);
					list.addAll(mrooms);
					removeSelfFromList(list);
					
					userAdapter.setRooms(list);
					userRecycler.smoothScrollToPosition(0);
			}
			else
			{
					UserLiveInRoom r = (UserLiveInRoom) data;
					LinearLayoutManager mLayoutManager = ((LinearLayoutManager)userRecycler.getLayoutManager());
					int firstPos = mLayoutManager.findFirstVisibleItemPosition();
					int pos = userAdapter.insertRoom(r);
					// Scrolls only when the list was already at the top and the new user went to
					// position 0, so a viewer scrolled further down is not pulled back.
					if (firstPos == 0 && pos == 0)
					{
						userRecycler.smoothScrollToPosition(0);
					}
			}
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLevelExpChangeNotify(LevelExpChangeNotifyEvent event)
	{
		if (event != null)
		{
			Bundle bundle = (Bundle) event.getData();
			handleUserBundle(bundle);
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventStateChange(StateChangeEvent event)
	{
		if (event != null)
		{
			// A state change redraws every row without changing the data.
			userAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		HMTAgent.onResume(getContext());
	}
}
