/*
 * A mutable holder for one single reading rather than high, low and average triples: a position,
 * four ints (sdp, dbp, pp, pulse) and a time string. It has an empty and a full constructor,
 * getters, setters and toString.
 */
package com.talmelia.healthreport.kline.entity;

public class BPEntityZero {

	private int position;
    private int sdp;
    private int dbp;
    private int pp;
    private int pulse;
    private String time;
    
    public BPEntityZero()
    {
    	
    }
    
    
	/**
	 * Stores each argument as given; pp is passed in, not computed from sdp and dbp.
	 */
	public BPEntityZero(int position, int sdp, int dbp, int pp, int pulse,
			String time) {
		super();
		this.position = position;
		this.sdp = sdp;
		this.dbp = dbp;
		this.pp = pp;
		this.pulse = pulse;
		this.time = time;
	}


	public int getPosition() {
		return position;
	}


	public void setPosition(int position) {
		this.position = position;
	}


	public int getSdp() {
		return sdp;
	}


	public void setSdp(int sdp) {
		this.sdp = sdp;
	}


	public int getDbp() {
		return dbp;
	}


	public void setDbp(int dbp) {
		this.dbp = dbp;
	}


	public int getPp() {
		return pp;
	}


	public void setPp(int pp) {
		this.pp = pp;
	}


	public int getPulse() {
		return pulse;
	}


	public void setPulse(int pulse) {
		this.pulse = pulse;
	}


	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}
	
	
	@Override
	public String toString() {
		return "BPEntityZero [position=" + position + ", sdp=" + sdp
				+ ", dbp=" + dbp + ", pp=" + pp + ", pulse=" + pulse
				+ ", time=" + time + "]";
	}


	
    
    
}
