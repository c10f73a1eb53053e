/*
 * Builds BLE command payloads: getCustomCommand packs integers into fixed bit widths and cuts the
 * bits into bytes, while the other helpers return fixed byte arrays or hand a payload to CRCUtils.
 */
package com.bridalia.app.v2.ble.utils;

public class CommandUtil {
	/**
	 * These widths sum to 40 bits, giving five bytes; TIME_LENS sums to 32 bits, giving four.
	 */
	public static final int[] ALARM_LENS = {6, 4, 5, 5, 6, 3, 4, 7};
	public static final int[] TIME_LENS = {6, 4, 5, 5, 6, 6};
	
	public static byte[] createCommand(short[] payload){
		return CRCUtils.createCommand(payload);
	}
	
	/**
	 * 返回自定义命令
	 * @param datas
	 * @param lens
	 * @return
	 */
	public static short[] getCustomCommand(int[] datas,int[]lens){
		// Each value is zero-padded on the left to lens[c] bits, so 5 at width 8 becomes 00000101.
		// A value needing more bits is not cut and shifts every later field, and lens needs an
		// entry for each value.
		int c = 0;
		StringBuffer sb = new StringBuffer();
		for (int data : datas) {
			int len = lens[c];
			String temp = Integer.toBinaryString(data); 
			while(temp.length() < len){
				temp = '0' + temp;
			}
			sb.append(temp);
			c++;
		}
		String binStr = sb.toString();
		// Integer division drops any bits beyond the last full byte.
		String[] bins = new String[binStr.length()/8];
		for(int i=0; i<bins.length; i++){
			int start = i*8;
			int end = start + 8;
			bins[i] = binStr.substring(start, end);
		}
		
		c = 0;
		short[] vals = new short[bins.length];
		for (String bin : bins) {
			vals[c] = Short.valueOf(bin, 2);
			c++;
		}
				
		return vals;
	}
	
	
	public static byte[] createLEDCommand(){
		byte[] value =
		{(byte)-85,0,0,5,1,-104,0,3,6,0,5,0,0}
        ;
		return value;
	}
	
	public static byte[] createCustomCommand(){
		byte[] value =
		new byte[17];
        value[0] = -85;
        value[1] = 0;
        value[2] = 0;
        value[3] = 9;
        value[4] = -73;
        value[5] = -66;
        value[6] = 0;
        value[7] = 3;
        value[8] = 2;
        value[9] = 0;
        value[10] = 38;
        value[11] = 0;
        value[12] = 0;
        value[11] = 0;
        value[12] = 4;
        value[13] = 3;
        value[14] = 5;
        value[15] = 1;
        value[16] = 0;
        
		return value;
	}
}
