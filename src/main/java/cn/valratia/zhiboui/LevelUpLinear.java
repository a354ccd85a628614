/*
 * Shows queued level-up and lucky-draw banners one at a time in one view, and updates a room
 * fan-total text on some level-up events. showLevelUp and addLuckMsg append MsgInfo entries and
 * post message 1. Message 1 takes the queue head only while idle, fills the level or lucky layout
 * and starts listAnimation on levelView. When the animation ends, the listener hides both layouts,
 * sets idle true and posts message 2, which posts message 1 again if entries remain. The handler,
 * the listener and the public methods share idle, luckShowing and disabled without locking, so
 * calls belong on the handler's thread.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.zhiboutil.ZhiboCustomUtil;

import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;

import java.util.LinkedList;

/**
 * Holds no views of its own: the constructor takes an already inflated banner view plus the
 * fan-total text, and the class only looks up children and changes their visibility, backgrounds
 * and text.
 */
public class LevelUpLinear {
    /**
     * 粉彩显示控件
     */
    private TextView fengcaiText;

    /**
     * 等级显示区域
     */
    private View levelView;

    /**
     * 非幸运 昵称控件
     */
    private CustomMarqueeTextView levelNameText;

    /**
     * 非幸运 等级文字控件
     */
    private TextView levelLevelText;

    /**
     * 非幸运 等级标识控件
     */
    private TextView levelText;

    /**
     * 幸运 显示控件
     */
    private CustomMarqueeTextView luckText;

    /**
     * 非幸运 显示布局
     */
    private LinearLayout levelLayout;

    /**
     * 幸运显示布局
     */
    private LinearLayout luckLayout;

    /**
     * 显示上下文
     */
    private Context context;

    /**
     * 显示父view
     */
    private RelativeLayout container;

    /**
     * 进入显示动画
     */
    Animation listAnimation;

    /**
     * 是否关闭消息显示
     */
    private boolean disabled = false;

    /**
     * 当前是否中奖正在显示标志
     */
    private boolean luckShowing = false;

    /**
     * 当前面板空闲的标志
     */
    private boolean idle = true;

    /**
     * 消息处理
     */
    Handler messageHandler = new Handler()
    {
        // Dispatches on msg.what: 1 tries to start the next banner, 2 marks one banner finished,
        // and other values are ignored. The handler is built with the no-argument constructor, so
        // it runs on the Looper of the thread that created this object.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                // 开始显示下一条消息
                case 1:
                    //当前面板是空闲的才开始运行
                    if(idle)
                    {
                        //面板置为忙碌状态
                        idle = false;

                        //消息队列不为空
                        if(msgQueue.size() > 0)
                        {
                            // removeFirst keeps arrival order, and the size check above keeps it
                            // from throwing NoSuchElementException on an empty list.
                            MsgInfo info = msgQueue.removeFirst();

                            //升级信息
                            if(info.getType() == 1)
                            {
                                UtilLog.info("MSG_START", "升级");

                                // Type 1 entries are built only by showLevelUp with a levelUpInfo
                                // payload, so this cast matches; type 2 entries carry a String.
                                levelUpInfo leveInfo = (levelUpInfo)info.getPayload();

                                long userid = leveInfo.getUserId();
                                levelNameText.setText(leveInfo.getNickName());
                                // level holds the decimal text of an int, so this calls setText
                                // with a string and not with a resource id.
                                levelLevelText.setText(leveInfo.getLevel());

                                // Visibility is set here and again in onAnimationStart, which
                                // picks the layout from luckShowing; luckShowing is false for
                                // level-up entries, so both agree.
                                levelLayout.setVisibility(View.VISIBLE);
                                luckLayout.setVisibility(View.GONE);

                                //主播背景
                                if(leveInfo.getType() == 1)
                                {
                                    // levelBase was stored as "" + int in showLevelUp, so
                                    // Integer.valueOf parses it back. Both branches use the same
                                    // background and differ only in the badge: the anchor badge
                                    // for type 1 and the user badge for any other type.
                                    levelLayout.setBackgroundResource(UtilUserLevel.getLevelBackground(Integer.valueOf(leveInfo.getLevelBase())));
                                    levelText.setBackgroundResource(UtilUserLevel.getAnchorLevelBadge(Integer.valueOf(leveInfo.getLevelBase())));
                                }
                                //用户背景
                                else
                                {
                                    //升级显示
                                    levelLayout.setBackgroundResource(UtilUserLevel.getLevelBackground(Integer.valueOf(leveInfo.getLevelBase())));
                                    levelText.setBackgroundResource(UtilUserLevel.getUserLevelBadge(Integer.valueOf(leveInfo.getLevelBase())));
                                }

                                // Starting the animation leads to onAnimationStart, which keeps
                                // idle false until onAnimationEnd frees the panel.
                                levelView.startAnimation(listAnimation);
                            }
                            //中奖信息
                            else
                            {
                                // addLuckMsg still queues lucky entries while disabled; here each
                                // one is consumed without being shown.
                                if(!disabled)
                                {
                                    UtilLog.info("MSG_START", "中奖");

                                    String text = (String)info.getPayload();
                                    luckText.setText(text);
                                    levelLayout.setVisibility(View.GONE);
                                    luckLayout.setVisibility(View.VISIBLE);

                                    // The user background is chosen when the winner id equals the
                                    // local user's id, and the other background otherwise.
                                    if(info.getFromId() == AppKernelManager.localUser.getAiUserId())
                                    {
                                        luckLayout.setBackgroundResource(R.drawable.zhibo_levelup_bg_user);
                                    }
                                    else
                                    {
                                        luckLayout.setBackgroundResource(R.drawable.zhibo_levelup_bg_author);
                                    }

                                    levelView.startAnimation(listAnimation);

                                    // Read by onAnimationStart when the animation begins, and by
                                    // addLuckMsg to skip posting message 1 while a lucky banner is
                                    // up.
                                    luckShowing = true;
                                }
                                else
                                {
                                    //未显示任何内容，面板恢复空闲
                                    idle = true;
                                }
                            }
                        }
                        else
                        {
                            //队列已清空，面板恢复空闲
                            idle = true;
                        }
                    }

                    break;
                // 一条消息显示结束
                case 2:
                    // idle was already set true by onAnimationEnd before it posted message 2, so
                    // the message 1 posted here can take the next entry.
                    if(msgQueue.size() > 0)
                    {
                        // A delay of 0 queues message 1 behind messages already waiting instead of
                        // running it inline.
                        messageHandler.sendEmptyMessageDelayed(1, 0);
                    }
                    break;
            }
        }
    };

    /**
     * 消息队列
     */
    LinkedList<MsgInfo> msgQueue = new LinkedList<MsgInfo>();

    /**
     * 构造函数
     *
     * @param parent        父view
     * @param text          粉彩数控件
     * @param view          中奖或则等级显示控件
     * @param context       上下文
     */
    public LevelUpLinear(RelativeLayout parent, TextView text, View view, Context context){
        this.context = context;
        container = parent;
        fengcaiText = text;
        levelView = view;

        disabled = false;

        // The passed view must contain the ll_level, ll_luck, tv_level_name, tv_level_level,
        // tv_level and tv_luck children, because the handler and the animation listener use these
        // fields without null checks.
        levelNameText = (CustomMarqueeTextView) view.findViewById(R.id.tv_level_name);
        levelLevelText = (TextView) view.findViewById(R.id.tv_level_level);
        levelText = (TextView) view.findViewById(R.id.tv_level);
        luckText = (CustomMarqueeTextView) view.findViewById(R.id.tv_luck);
        levelLayout = (LinearLayout) view.findViewById(R.id.ll_level);
        luckLayout = (LinearLayout) view.findViewById(R.id.ll_luck);

        // Runs after context is assigned, because loadAnimation reads the animation resource
        // through it.
        initAnimation();
    }

    /**
     * 初始化动画
     */
    private void initAnimation()
    {
        listAnimation = AnimationUtils.loadAnimation(context, R.anim.zhibo_levelup_list);
        listAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Keeps the panel busy for the whole animation, whichever path started it.
                idle = false;
                if (luckShowing) {
                    levelLayout.setVisibility(View.GONE);
                    luckLayout.setVisibility(View.VISIBLE);
                } else {
                    levelLayout.setVisibility(View.VISIBLE);
                    luckLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both layouts are hidden after every banner, so the next entry starts from an
                // empty panel.
                idle = true;
                levelLayout.setVisibility(View.GONE);
                luckLayout.setVisibility(View.GONE);

                // Clearing luckShowing lets addLuckMsg post message 1 again for newly added lucky
                // entries.
                if (luckShowing) {
                    luckShowing = false;
                }

                // The next step is posted as message 2 and not handled inline, so the next banner
                // starts after this callback returns.
                messageHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 清空数据
     */
    private void clearAll()
    {
        // Dropping the queue means no pending entry is shown later; idle and luckShowing are left
        // as they are.
        msgQueue.clear();

        levelLayout.clearAnimation();
        luckLayout.clearAnimation();

        levelLayout.setVisibility(View.GONE);
        luckLayout.setVisibility(View.GONE);
    }

    /**
     * 重置
     */
    public void reset()
    {
        clearAll();
    }

    /**
     * 添加中奖消息
     *
     * @param fromId 中奖人id
     * @param text   中奖文字
     */
    public void addLuckMsg(long fromId, String text)
    {
        // Type 2 marks a lucky entry; fromId later chooses the background by comparison with the
        // local user id.
        MsgInfo info = new MsgInfo();
        info.setType(2);
        info.setFromId(fromId);
        info.setPayload(text);
        msgQueue.add(info);

        // While a lucky banner is showing, nothing is posted and the entry waits for the message 2
        // sent when the animation ends. Otherwise message 1 is posted even when the panel is busy,
        // and the handler ignores it unless idle.
        if(!luckShowing)
        {
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 显示升级消息
     *
     * @param bundle 升级消息
     */
    public void showLevelUp(Bundle bundle)
    {
        // While disabled, the whole bundle is ignored, including the fan-total update.
        if(!disabled)
        {
            // Bundle getters return 0 for absent keys. A missing "f" skips the banner, and a
            // missing "t" skips the fan update and later selects the user badge.
            int type = bundle.getInt("t");

            //升级人id
            long userId = bundle.getLong("u");


            //升级人昵称
            String nickName = bundle.getString("n");

            //基数
            int levelBase = bundle.getInt("b");

            //等级
            int level = bundle.getInt("i");

            //房间用户总粉彩
            Long fengcai = bundle.getLong("e");

            //是否显示
            int flag = bundle.getInt("f");

            // The fan total is written only for type 2 events whose user id equals the current
            // room id, and only when a text view was supplied.
            if (type == 2) {
                if((userId == LogicCenter.getInstance().getRoomId())
                    &&(fengcaiText != null))
                {
                    UtilLog.info("fengcainum", "" + fengcai);
                    // fengcai is a boxed Long, so String.valueOf gives its digits; for example
                    // 12345 becomes "12345" before formatNumber receives it.
                    String text = ZhiboCustomUtil.formatNumber(String.valueOf(fengcai));
                    fengcaiText.setText(text);
                }
            }

            // Only flag 1 queues a banner; the fan update above happens whatever the flag is.
            if (flag == 1) {
                levelUpInfo info = new levelUpInfo();

                info.setType(type);
                info.setUserId(userId);
                info.setNickName(nickName);
                // Numbers are kept as strings so the handler can pass level straight to setText.
                info.setLevelBase("" + levelBase);
                info.setLevel("" + level);

                MsgInfo sendInfo = new MsgInfo();
                sendInfo.setType(1);
                sendInfo.setPayload(info);
                msgQueue.add(sendInfo);
                UtilLog.info("levelup", "level=" + info.toString());
                // Posted for every level-up. If another banner is running, the handler ignores it,
                // and the entry is reached later through message 2.
                messageHandler.sendEmptyMessageDelayed(1, 0);

            }
        }


    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
        // clearAll runs for both true and false, so waiting entries are dropped either way.
        clearAll();
    }

    /**
     * Queue entry: type 1 carries a levelUpInfo payload, and type 2 carries the winning text as a
     * String plus the winner's id in fromId.
     */
    class MsgInfo
    {
        int type;
        Object payload;
        long fromId;

        public long getFromId() {
            return fromId;
        }

        public void setType(int type)
        {
            this.type = type;
        }

        public void setFromId(long fromId)
        {
            this.fromId = fromId;
        }

        public void setPayload(Object payload)
        {
            this.payload = payload;
        }

        public int getType()
        {
            return type;
        }

        public Object getPayload()
        {
            return payload;
        }

        public String toString()
        {
            StringBuilder builder = new StringBuilder();

            builder.append("MsgInfo{");
            builder.append("type=")
                    .append(type)
                    .append(", ")
                    .append("obj=")
                    .append(payload)
                    .append("fromid=")
                    .append(fromId)
                    .append("}");

            return builder.toString();
        }
    }

    /**
     * Holder filled by showLevelUp from the bundle and read by the handler; level and levelBase
     * are kept as decimal strings.
     */
    class levelUpInfo
    {
        /**
         * 升级类型 1 主播 2用户
         */
        int type;

        /**
         * 升级人id
         */
        long userId;


        /**
         * 升级人昵称
         */
        String nickName;

        /**
         * 基数
         */
        String levelBase;

        /**
         * 等级
         */
        String level;

        public long getUserId() {
            return userId;
        }

        public void setType(int type)
        {
            this.type = type;
        }

        public void setUserId(long userId)
        {
            this.userId = userId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setLevel(String level)
        {
            this.level = level;
        }

        public String getLevel()
        {
            return level;
        }

        public void setLevelBase(String levelBase)
        {
            this.levelBase = levelBase;
        }

        public String getLevelBase()
        {
            return levelBase;
        }

        public int getType()
        {
            return type;
        }

        public String toString()
        {
            final StringBuilder sb = new StringBuilder("levelUpInfo{");
            sb.append("abyType=").append(type);
            sb.append(", userid=").append(userId);
            sb.append(", strNickName='").append(nickName).append('\'');
            sb.append(", levelBase='").append(levelBase).append('\'');
            sb.append(", level='").append(level).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }


}
