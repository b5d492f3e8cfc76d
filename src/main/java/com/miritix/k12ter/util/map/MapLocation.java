/*
 * Keeps one app-wide wrapper around the Baidu location client, created lazily by the holder class
 * on first getInstance. init must be called before any fix arrives: it configures high-accuracy
 * GPS positioning with bd09ll coordinates, addresses and a 30000 ms request interval, then starts
 * the client. Each fix goes to the single registered callback and is cached for getLocation and
 * the address getters. stop halts the client and drops it, so a later init builds a new one.
 */
package com.miritix.k12ter.util.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 地图定位
 */
public class MapLocation {
	
	private LocationClient mLocationClient = null;
	private BDLocation mLocation;
	private LocationCallBack mListener;
	
	private MapLocation(){}
	
	private static class MapLocationHolder{
		/**
		 * Created during holder class initialisation, which the JVM runs once, on the first
		 * getInstance call.
		 */
		private static final MapLocation INSTANCE = new MapLocation();
	}
	
	public static final MapLocation getInstance(){
		return MapLocationHolder.INSTANCE;
	}
	
	public void init(Context context){
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener( new MineBDLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setProdName("com.miritix.k12");
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setScanSpan(30000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
	}
	
	/**
	 * Only one callback is kept; setting another replaces the previous one.
	 */
	public void onLocationCallBack(LocationCallBack listener){
        this.mListener = listener;
    }
	
	public BDLocation getLocation(){
		return mLocation;
	}
	
	public void stop(){
		if(mLocationClient != null){
			mLocationClient.stop();
			// Cleared so stop is a no-op the second time.
			mLocationClient = null;
		}
	}
	
	public class MineBDLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if ( mListener != null ){
				// The callback runs before the cache is updated, so getLocation called inside it
				// still returns the previous fix.
				mListener.onLocation(location);
            }
            
            mLocation = location;
		}
		
	}
	
	/**
     * 定位回调接口
     */
    public interface LocationCallBack{
        public void onLocation(BDLocation location);
    }
    
    /**
     * 获取省份信息
     */
    public String getProvince(){
    	// Returns an empty string until the first fix has arrived.
    	return mLocation != null ? mLocation.getProvince() : "";
    }
    
    /**
     * 获取地级市信息
     */
    public String getCity(){
    	return mLocation != null ? mLocation.getCity() : "";
    }
    
    /**
     * 获取区县信息
     */
    public String getDistrict(){
    	return mLocation != null ? mLocation.getDistrict() : "";
    }
    
    /**
     * 获取详细定位地址信息
     */
    public String getAddrStr(){
    	return mLocation != null ? mLocation.getAddrStr() : "";
    }
}
