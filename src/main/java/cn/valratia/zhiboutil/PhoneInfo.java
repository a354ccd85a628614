package cn.valratia.zhiboutil;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pink.live.R;

public class PhoneInfo {

	private Context context;
	private TelephonyManager telephonyManager;

	private String subscriberId;
	
	
	/**
	 * 构造方法获取上下文的操作权
	 * @param context
	 */
	public PhoneInfo(Context context){
		this.context = context;
		// 取得相关系统服务
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
	}
	
	/**
	 * 获得手机号
	 * @return
	 */
	public String getPhoneNumber(){
		// Depending on the SIM, this can return null or an empty string.
		return telephonyManager.getLine1Number();
	}
	
	public String getOperatorName(){

	        String providersName = "N/A";
	        try {
	            // The last value read is kept in the subscriberId field. If the ID is null,
	            // startsWith throws, the catch handles it, and the result stays "N/A".
	            subscriberId = telephonyManager.getSubscriberId();
	            System.out.println(subscriberId);
	            // Prefix match on the subscriber ID. Any prefix not listed leaves "N/A".
	            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002"))
	            {
	                providersName = context.getString(R.string.providersname1);
	            }else if(subscriberId.startsWith("46001"))
	            {
	            	providersName = context.getString(R.string.providersname2);
	            }
	            else if(subscriberId.startsWith("46003"))
	            {
	            	providersName = context.getString(R.string.providersname3);
	            } 

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return providersName;
	    }
	
	
	/**
	 * 获得手机信息
	 * 获取手机的各种信息，包括手机的国别、手机序列号、手机类型、网络状态等等
	 */
	public String getDeviceInfo(){
		// 取得相关系统服务
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
		// 手机IMEI号
		String DeviceId = "\nDeviceId(IMEI) = " + tm.getDeviceId();
		// 手机软件版本号，可以认为是系统当前版本  
		String DeviceSoftwareVersion = "\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion();
		// 手机号码(部分sim卡不适用)
		String Line1Number = "\nLine1Number = " + tm.getLine1Number();	
		// 移动网络国家（iso标准国家代码）
		String NetworkCountryIso = "\nNetworkCountryIso = " + tm.getNetworkCountryIso();
		// 移动网络规范码+网络号码（mobile network code + mobile telephony network number）
		String NetworkOperator = "\nNetworkOperator = " + tm.getNetworkOperator();
		// 移动网络运营商名字
		String NetworkOperatorName = "\nNetworkOperatorName = " + tm.getNetworkOperatorName();
		// 返回当前网络类型。返回值：
		// NETWORK_TYPE_CDMA       网络类型为CDMA    
		// NETWORK_TYPE_EDGE       网络类型为EDGE    
		// NETWORK_TYPE_EVDO_0      网络类型为EVDO0
		// NETWORK_TYPE_EVDO_A     网络类型为EVDOA
		// NETWORK_TYPE_GPRS       网络类型为GPRS    
		// NETWORK_TYPE_HSDPA      网络类型为HSDPA 
		// NETWORK_TYPE_HSPA       网络类型为HSPA    
		// NETWORK_TYPE_HSUPA      网络类型为HSUPA
		// NETWORK_TYPE_UMTS       网络类型为UMTS
		String NetworkType = "\nNetworkType = " + tm.getNetworkType();
		
		// 返回移动终端类型，返回值：
		// PHONE_TYPE_CDMA 手机制式为CDMA
		// PHONE_TYPE_GSM  手机制式为GSM
		// PHONE_TYPE_NONE 手机制式未知
		String PhoneType = "\nPhoneType = " + tm.getPhoneType();
		// SIM卡的国别
		String SimCountryIso = "\nSimCountryIso = " + tm.getSimCountryIso();
		// SIM卡提供商unique identifier
		String SimOperator = "\nSimOperator = " + tm.getSimOperator();
		// SIM卡提供商名字
		String SimOperatorName = "\nSimOperatorName = " + tm.getSimOperatorName();
		// Returns the serial number of the SIM, if applicable. 
		// Return null if it is unavailable.
		String SimSerialNumber = "\nSimSerialNumber = " + tm.getSimSerialNumber();
		// SIM卡的状态
		// SIM_STATE_ABSENT       无卡
		// SIM_STATE_NETWORK_LOCKED   网络锁定状态，需要网络PIN码解锁
		// SIM_STATE_PIN_REQUIRED   锁定状态需要用户的PIN码解锁  
		// SIM_STATE_PUK_REQUIRED    锁定状态需要用户的PUK码解锁
		// SIM_STATE_READY     可用
		// SIM_STATE_UNKNOWN    未知状态
		String SimState = "\nSimState = " + tm.getSimState();
		// Returns the unique subscriber ID, for example, the IMSI for a 
		// GSM phone. Return null if it is unavailable.
		String SubscriberId = "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
		// Returns the number of the voicemail. Return null if unavailable.
		String VoiceMailNumber = "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
		
		
		return DeviceId + DeviceSoftwareVersion + Line1Number + NetworkCountryIso +
				   	 	NetworkOperator + NetworkOperatorName + NetworkType + PhoneType +
				   	 	SimCountryIso + SimOperator + SimOperatorName + SimSerialNumber + SimState + SubscriberId+
				   	 	VoiceMailNumber;
	}
}
