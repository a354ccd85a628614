/*
 * Holds one local user's profile, account and session state in memory. This covers ids, nickname,
 * birthday, location, profile text, credentials, login data, level and value objects, two
 * DanmuMoney lists and several flags. Every accessor reads or writes a field directly, with no
 * validation and no copying, so objects passed to setters stay shared with the caller. The two
 * danmu list getters create their lists on first use. isGuizuFromIdentity works from the identity
 * list instead of the stored isGuizu flag, so the two can differ.
 */
package com.brirovio.sina.libcommon.info;

import android.content.Context;

import com.brirovio.sina.libcommon.utils.GuizuUtil;

import java.util.ArrayList;
import java.util.List;

import norvitec.info.AvsInfo;
import norvitec.info.UserValueInfo;

public class InfoLocalUser {
    /**
     * Key strings that sit beside TABLE_NAME. Most equal a field name in this class. phone,
     * signtype, lasttime and token instead pair with mPhone, nSignType, mLoginTime and mToken, so
     * renaming a field does not change its key.
     */
    public static final String TABLE_NAME = "infolocaluser";
    public static final String VAR_APSZNICKNAME = "apszNickName";
    public static final String VAR_AUSPHOTONUMBER = "ausPhotoNumber";
    public static final String VAR_MBSEX = "mbSex";
    public static final String VAR_MLTOTALONLINETIME = "mlTotalOnlineTime";
    public static final String VAR_MWBIRTHDAYYEAR = "mwBirthdayYear";
    public static final String VAR_MBYBIRTHDAYMONTH = "mbyBirthdayMonth";
    public static final String VAR_MBYBIRTHDAYDAY = "mbyBirthdayDay";
    public static final String VAR_MBYCOUNTRYD = "mbyCountry";
    public static final String VAR_MACPROVINCE = "macProvince";
    public static final String VAR_AIUSERID = "aiUserId";
    public static final String VAR_PWD = "password";
    public static final String VAR_PHONE_NUM = "phone";
    public static final String VAR_SIGN_TYPE = "signtype";
    public static final String VAR_LOGINTIME = "lasttime";
    public static final String VAR_REALNAMECHEDK = "realname";
    public static final String VAR_MACCITY = "macCity";
    public static final String VAR_MACUSERINTRO = "macUserIntro";
    public static final String VAR_MACUSEREMOTION = "macUserEmotion";
    public static final String VAR_MACUSERBLOODTYPE = "macUserBloodType";
    public static final String VAR_TOKEN = "token";
    
    /**
     * Both lists stay null until setManage or setIdentity runs. Their getters then return null
     * rather than an empty list, unlike the danmu getters.
     */
    private List<ManageInfo> manage;
    private List<IdentityInfo> identity;
    private long aiUserId;
    private String apszNickName;
    private int ausPhotoNumber;
    private boolean mbSex;
    private int mlTotalOnlineTime;
    private int mwBirthdayYear;
    private byte mbyBirthdayMonth;
    private byte mbyBirthdayDay;
    private byte mbyCountry;
    private String macProvince;
    private String macCity;
    private String macUserIntro;
    private String macUserEmotion;
    private String macUserBloodType;
    private ZanImageUpdate zanInfo;
    private String mBindPhone;
    private boolean isHeadNeadToReload;// 修改头像时是否需要重新加载
    private boolean isGad;
    private boolean isBang;
    private short mbyPower;
    /**
     * Starts at 200 and changes only through setPrice.
     */
    private int price = 200;
    private boolean mIsNeedYindao = false;// 是否需要显示引导画面，默认为不需要。
    private int valuesum;
    private int caTimers = 0;
    private UserLevelInfo mUserLevelInfo;// 用户等级实体
    private UserValueInfo userValueInfo;
    private boolean isVistor;// 用户是否是游客
    /**
     * Starts true, while every other boolean flag here starts false.
     */
    private boolean isYuyinShuru=true; 
    /**
     * Stored flag, set only through setGuizu. Nothing in this class keeps it in step with the
     * identity list that isGuizuFromIdentity checks.
     */
    private boolean isGuizu=false;
    /**
     * Defaults to an empty string, not null.
     */
    private String guizuDate="";
    private boolean isDravoNia=false;
    
    /**
     * Both null until getDanmuList or getDanmuListGame first runs. There is no setter, so callers
     * fill them through the returned list.
     */
    private List<DanmuMoney> mList=null;
    private List<DanmuMoney> mListGame=null;
    private String mToken;// token
    private String mPhone;// 手机号
    private String password;// 密码
    private int nSignType;// 用户的登录方式
    private long mLoginTime;
    
    private boolean isHide;   //是否是隐身
    /**
     * Total kept as a String, starting at "0" rather than null.
     */
    private String strTotoalMoney = "0";//总的金币
    
    /**
     * String birthday kept apart from mwBirthdayYear, mbyBirthdayMonth and mbyBirthdayDay; setting
     * one form does not update the others.
     */
    private String apszBirthdayDay;
    private String FamilyId;//家族ID
    private InfoRoomLocal infoRoom;
    
    private AvsInfo avsInfo;
    
    /**
     * Leaves every field at the defaults declared above.
     */
    public InfoLocalUser() {
        super();
    }

    /**
     * Fills the fourteen profile fields only. Lists, credentials, nested objects and flags keep
     * their declared defaults, such as price 200, isYuyinShuru true, strTotoalMoney "0" and
     * guizuDate empty.
     */
    public InfoLocalUser(long aiUserId, String apszNickName, int ausPhotoNumber,
                    boolean mbSex, int mlTotalOnlineTime, int mwBirthdayYear,
                    byte mbyBirthdayMonth, byte mbyBirthdayDay, byte mbyCountry,
                    String macProvince, String macCity, String macUserIntro,
                    String macUserEmotion, String macUserBloodType) {
        super();
        this.aiUserId = aiUserId;
        this.apszNickName = apszNickName;
        this.ausPhotoNumber = ausPhotoNumber;
        this.mbSex = mbSex;
        this.mlTotalOnlineTime = mlTotalOnlineTime;
        this.mwBirthdayYear = mwBirthdayYear;
        this.mbyBirthdayMonth = mbyBirthdayMonth;
        this.mbyBirthdayDay = mbyBirthdayDay;
        this.mbyCountry = mbyCountry;
        this.macProvince = macProvince;
        this.macCity = macCity;
        this.macUserIntro = macUserIntro;
        this.macUserEmotion = macUserEmotion;
        this.macUserBloodType = macUserBloodType;
    }

    public long getAiUserId() {
        return aiUserId;
    }

    public String getApszNickName() {
        return apszNickName;
    }

    public int getAusPhotoNumber() {
        return ausPhotoNumber;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public String getBirthdayDay() {
        return apszBirthdayDay;
    }

    public int getCaTimers() {
        return caTimers;
    }

    /**
     * Creates an empty list on the first call and returns that same list afterwards, so entries a
     * caller adds stay visible to later calls. It never returns null.
     */
    public List<DanmuMoney> getDanmuList(){
    	if(mList==null){
    		mList=new ArrayList<DanmuMoney>();
    	}
    	return mList;
    }
    
    /**
     * Same first-use creation as getDanmuList, on a separate list.
     */
    public List<DanmuMoney> getDanmuListGame(){
    	if(mListGame==null){
    		mListGame=new ArrayList<DanmuMoney>();
    	}
    	return mListGame;
    }
    
    public String getFamilyId() {
		return FamilyId;
	}

    public String getGuizuDate() {
		return guizuDate;
	}
    
    /**
     * Returns the stored list itself, or null if setIdentity has not run.
     */
    public List<IdentityInfo> getIdentity() {
        return identity;
    }
    
    public InfoRoomLocal getInfoRoom() {
		return infoRoom;
	}

    public long getLoginTime() {
        return mLoginTime;
    }

    public String getMacCity() {
        return macCity;
    }

    public String getMacProvince() {
        return macProvince;
    }

    public String getMacUserBloodType() {
        return macUserBloodType;
    }

    public String getMacUserEmotion() {
        return macUserEmotion;
    }

    public String getMacUserIntro() {
        return macUserIntro;
    }

    public List<ManageInfo> getManage() {
        return manage;
    }

    public byte getMbyBirthdayDay() {
        return mbyBirthdayDay;
    }

    public byte getMbyBirthdayMonth() {
        return mbyBirthdayMonth;
    }

    public byte getMbyCountry() {
        return mbyCountry;
    }

    public short getMbyPower() {
        return mbyPower;
    }

    public int getMlTotalOnlineTime() {
        return mlTotalOnlineTime;
    }

    public int getMwBirthdayYear() {
        return mwBirthdayYear;
    }

    public String getPassword() {
		return password;
	}
    
    public String getPhone() {
        return mPhone;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Second name for macUserIntro: returns exactly what getMacUserIntro returns.
     */
    public String getQianMing() {
        return macUserIntro;
    }

    public int getSignType() {
        return nSignType;
    }

    public String getStrTotoalMoney() {
        return strTotoalMoney;
    }
    
    public String getToken() {
        return mToken;
    }

    public UserLevelInfo getUserLevelInfo() {
        return mUserLevelInfo;
    }

    public UserValueInfo getUserValueInfo() {
        return userValueInfo;
    }

    public int getValuesum() {
        return valuesum;
    }

    public ZanImageUpdate getZanInfo() {
        return zanInfo;
    }

    public boolean isBang() {
        return isBang;
    }

    public boolean isGad() {
        return isGad;
    }
    
    /**
     * Reads only the stored flag; it does not look at the identity list.
     */
    public boolean isGuizu() {
		return isGuizu;
	}

    /**
     * Passes the current identity list, possibly null, to GuizuUtil and returns true when
     * getGuiVcDrawable gives a non-null result. The stored isGuizu flag plays no part, so the
     * result can differ from isGuizu().
     */
    public boolean isGuizuFromIdentity(Context c) {
        return GuizuUtil.getInstance(c).getGuiVcDrawable(identity)!=null;
    }
    
    public boolean isHeadNeadToReload() {
        return isHeadNeadToReload;
    }

    public boolean isHide() {
		return isHide;
	}

	public boolean isMbSex() {
        return mbSex;
    }

    public boolean isDravoNia() {
		return isDravoNia;
	}
	
	public boolean isVistor() {
        return isVistor;
    }

    public boolean isYuyinShuru() {
		return isYuyinShuru;
	}

	public boolean ismIsNeedYindao() {
		return mIsNeedYindao;
	}

	public void setAiUserId(long aiUserId) {
        this.aiUserId = aiUserId;
    }

    public void setApszNickName(String apszNickName) {
        this.apszNickName = apszNickName;
    }

    public void setAusPhotoNumber(int ausPhotoNumber) {
        this.ausPhotoNumber = ausPhotoNumber;
    }

    public void setBang(boolean isBang) {
        this.isBang = isBang;
    }

    public void setBindPhone(String mBindPhone) {
        this.mBindPhone = mBindPhone;
    }

    public void setBirthdayDay(String apszBirthdayDay) {
        this.apszBirthdayDay = apszBirthdayDay;
    }

    public void setCaTimers(int caTimers) {
        this.caTimers = caTimers;
    }
    
    public void setFamilyId(String familyId) {
		FamilyId = familyId;
	}

    public void setGad(boolean isGad) {
        this.isGad = isGad;
    }

    public void setGuizu(boolean isGuizu) {
		this.isGuizu = isGuizu;
	}

	public void setGuizuDate(String guizuDate) {
		this.guizuDate = guizuDate;
	}

	public void setHeadNeadToReload(boolean isHeadNeadToReload) {
        this.isHeadNeadToReload = isHeadNeadToReload;
    }

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	/**
	 * Keeps the caller's list rather than a copy, so later changes to it show up in getIdentity
	 * and isGuizuFromIdentity.
	 */
	public void setIdentity(List<IdentityInfo> identity) {
        this.identity = identity;
    }

    public void setInfoRoom(InfoRoomLocal infoRoom) {
		this.infoRoom = infoRoom;
	}

	public void setLoginTime(long loginTime) {
        this.mLoginTime = loginTime;
    }

	public void setMacCity(String macCity) {
        this.macCity = macCity;
    }

    public void setMacProvince(String macProvince) {
        this.macProvince = macProvince;
    }

    public void setMacUserBloodType(String macUserBloodType) {
        this.macUserBloodType = macUserBloodType;
    }

    public void setMacUserEmotion(String macUserEmotion) {
        this.macUserEmotion = macUserEmotion;
    }

    public void setMacUserIntro(String macUserIntro) {
        this.macUserIntro = macUserIntro;
    }

    /**
     * Keeps the caller's list itself, as setIdentity does.
     */
    public void setManage(List<ManageInfo> manage) {
        this.manage = manage;
    }

    public void setMbSex(boolean mbSex) {
        this.mbSex = mbSex;
    }

    public void setMbyBirthdayDay(byte mbyBirthdayDay) {
        this.mbyBirthdayDay = mbyBirthdayDay;
    }

    public void setMbyBirthdayMonth(byte mbyBirthdayMonth) {
        this.mbyBirthdayMonth = mbyBirthdayMonth;
    }

    public void setMbyCountry(byte mbyCountry) {
        this.mbyCountry = mbyCountry;
    }

    public void setMbyPower(short mbyPower) {
        this.mbyPower = mbyPower;
    }

    public void setMlTotalOnlineTime(int mlTotalOnlineTime) {
        this.mlTotalOnlineTime = mlTotalOnlineTime;
    }

    public void setMwBirthdayYear(int mwBirthdayYear) {
        this.mwBirthdayYear = mwBirthdayYear;
    }

    public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Overwrites macUserIntro, the same field setMacUserIntro writes.
     */
    public void setQianMing(String qianming) {
        this.macUserIntro = qianming;
    }

    public void setSignType(int signType) {
        this.nSignType = signType;
    }

    public void setDravoNia(boolean isDravoNia) {
		this.isDravoNia = isDravoNia;
	}

	public void setStrTotoalMoney(String strTotoalMoney) {
        this.strTotoalMoney = strTotoalMoney;
    }
	
	public void setToken(String token) {
        this.mToken = token;
    }

	public void setUserLevelInfo(UserLevelInfo info) {
        this.mUserLevelInfo = info;
    }

	public void setUserValueInfo(UserValueInfo userValueInfo) {
        this.userValueInfo = userValueInfo;
    }

	public void setValuesum(int valuesum) {
        this.valuesum = valuesum;
    }

    public void setVistor(boolean isVistor) {
        this.isVistor = isVistor;
    }

    public void setYuyinShuru(boolean isYuyinShuru) {
		this.isYuyinShuru = isYuyinShuru;
	}

	
	public AvsInfo getAvsInfo() {
		return avsInfo;
	}

	public void setAvsInfo(AvsInfo avsInfo) {
		this.avsInfo = avsInfo;
	}

	public void setZanInfo(ZanImageUpdate zanInfo) {
        this.zanInfo = zanInfo;
    }

	/**
	 * Setter for mIsNeedYindao, read back through ismIsNeedYindao.
	 */
	public void setmIsNeedYindao(boolean mIsNeedYindao) {
		this.mIsNeedYindao = mIsNeedYindao;
	}
}
