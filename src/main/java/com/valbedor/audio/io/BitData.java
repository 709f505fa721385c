/*
 * One run of a level: vol is the level and count its length; clear resets to high and zero.
 */
package com.valbedor.audio.io;

public class BitData{
	boolean vol=true;
	int count=0;
	
	BitData(){
		
	}
	
	BitData(BitData data){
		set(data);
	}
	
	/**
	 * A null source clears instead of copying.
	 */
	public void set( BitData data){
		if(data==null){
			clear();
		}else{
			this.vol=data.vol;
			this.count=data.count;
		}
	}
	
	public void clear(){
		vol=true;
		count=0;
	}
	
	
	/**
	 * For example, high with count 5 gives "(1,n=5)".
	 */
	@Override
	public String toString() {
		return new StringBuilder("(").append(vol?"1":"0").append(",n=").append(count).append(")").toString();
	}
	
}
