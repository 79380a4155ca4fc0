/*
 * Announces a blood-pressure reading by playing short raw audio clips one after another on a
 * single MediaPlayer. run turns the three reading strings into a queue of clip ids, plays an
 * opening clip, and installs a completion listener. That listener pops each next id, prepares it
 * through startSound and starts it. When the queue is empty the player is released and the field
 * cleared.
 */
package com.talmelia.measure;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.talmelia.R;
import com.talmelia.base.KLog;

import java.io.IOException;
import java.util.LinkedList;

public class SpeechPlayer extends Thread{
	
	private static KLog kLog = KLog.getLog(SpeechPlayer.class);
	private MediaPlayer sPlayer;
	private Context context;
	private String bpHigh;
	private String bpLow;
	private String heartRate;
	/**
	 * Clip ids still to play. run fills it, and the completion listener consumes it from the
	 * front.
	 */
	LinkedList<Integer> vLinkedList;
	
	/**
	 * Raw clip ids for labels, units, digits 0–9, tens 10–90, and 100 and 200. Other numbers are
	 * spoken by combining them.
	 */
	public final class BPVoice{
		public static final int yours = R.raw.kang_yours;//你们
		public static final int theresultis = R.raw.kang_tru;//结果
		public static final int kpa = R.raw.kang_kpa;//千帕
		public static final int mmhg= R.raw.kang_mmhg;//毫米水银柱
		public static final int bp_h= R.raw.kang_bp_h;//高压
		public static final int bp_l= R.raw.kang_bp_l;//低压
		public static final int bp= R.raw.kang_bp;//血压
		public static final int heartrate= R.raw.kang_hr;//心率
		
		//num
		public static final int n_0= R.raw.kang_num_0;
		public static final int n_1= R.raw.kang_num_1;
		public static final int n_2= R.raw.kang_num_2;
		public static final int n_3= R.raw.kang_num_3;
		public static final int n_4= R.raw.kang_num_4;
		public static final int n_5= R.raw.kang_num_5;
		public static final int n_6= R.raw.kang_num_6;
		public static final int n_7= R.raw.kang_num_7;
		public static final int n_8= R.raw.kang_num_8;
		public static final int n_9= R.raw.kang_num_9;
		public static final int n_10= R.raw.kang_num_10;
		public static final int n_20= R.raw.kang_num_20;
		public static final int n_30= R.raw.kang_num_30;
		public static final int n_40= R.raw.kang_num_40;
		public static final int n_50= R.raw.kang_num_50;
		public static final int n_60= R.raw.kang_num_60;
		public static final int n_70= R.raw.kang_num_70;
		public static final int n_80= R.raw.kang_num_80;
		public static final int n_90= R.raw.kang_num_90;
		public static final int n_100= R.raw.kang_num_100;
		public static final int n_200= R.raw.kang_num_200;
    }
	
	
	public SpeechPlayer(Context context , String bpHigh, String bpLow,
			String heartRate) {
		super();
		this.context = context;
		this.bpHigh = bpHigh;
		this.bpLow = bpLow;
		this.heartRate = heartRate;
	}
	
	/**
	 * 启动语音
	 * @param resid raw 资源 id
	 * @return 准备成功返回 true
	 */
	public final boolean startSound(int resid){
		try {
			sPlayer.reset();
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
			if (afd == null)
				return false;
			sPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
			afd.close();
			sPlayer.prepare();
			return true;
		} catch (IOException e) {
			kLog.e("create failed:" + e);
		} catch (IllegalArgumentException e) {
			kLog.e("create failed:" + e);
		} catch (SecurityException e) {
			kLog.e("create failed:" + e);
		}
		return false;
	}

	@Override
	public void run() {
		if (sPlayer  == null) {
			sPlayer = new MediaPlayer();
		}
		vLinkedList = getBPVoiceStreams(bpHigh, bpLow, heartRate);
		// The opening clip is not queued. If it fails to prepare, nothing starts, no completion
		// fires and the queue is never played.
		if (startSound(BPVoice.yours)) {
			sPlayer.start();
		}
		sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Starting the next clip only on completion keeps clips in order without overlap.
				if (!vLinkedList.isEmpty()) {
					Integer resId = vLinkedList.removeFirst();
					if(startSound(resId)){
						sPlayer.start();
					}
					
				}else {
					// Nulling the field after release lets a later run create a new player.
					sPlayer.release();
					sPlayer = null;
				}
			}
		});
	}
	
	/**
	 * Get bp voice stream linked list
	 * @param bphigh 高压值
	 * @param bplow 低压值
	 * @param heartRate 心率值
	 * @return 语音资源队列
	 */
	private LinkedList<Integer> getBPVoiceStreams(String bphigh,String bplow,String heartRate){
		LinkedList<Integer> vLinkedList = new LinkedList<Integer>();
		vLinkedList.add(BPVoice.bp);//血压
		vLinkedList.add(BPVoice.theresultis);//结果
		vLinkedList.add(BPVoice.bp_h);//高压
		getVoiceStreams(bphigh, vLinkedList);
		vLinkedList.add(BPVoice.bp_l);//低压
		getVoiceStreams(bplow, vLinkedList);
		vLinkedList.add(BPVoice.heartrate);//心率
		getVoiceStreams(heartRate, vLinkedList);
		return vLinkedList;
	}
	
	/**
	 * Get voice stream of number. Example, 123 will add 100, 20, 3 to the voice list
	 * @param numberString 数值字符串
	 * @param vLinkedList 语音资源队列
	 */
	private void getVoiceStreams( String numberString , LinkedList vLinkedList) {
		int n_digit;//digit
		int n_length = numberString.length();
		// Ten is a sentinel that matches no digit case, so the default branch adds nothing. For
		// strings longer than three characters, only the hundreds case can add a clip, and it
		// reads the first character.
		int positonNum = 10;//位的倍数
		for(int i =n_length;i!=0;i--){
			switch (i) {
			case 3://将百位数添加进语音队列
				// Only 1 and 2 have hundreds clips, so "350" yields just 50.
				int n_3th = Integer.parseInt(numberString.substring(0, 1));
				switch (n_3th) {
				case 1:
					vLinkedList.add(BPVoice.n_100);
					break;
				case 2:
					vLinkedList.add(BPVoice.n_200);
					break;
				default://大于200 
					break;
				}
				break;
			case 2:
				if (n_length == 3) {
					n_digit = Integer.parseInt(numberString.substring(1, 2));
				}else{
					n_digit = positonNum;
				}
				if (n_length == 2) {
					n_digit = Integer.parseInt(numberString.substring(0, 1));
				}
				switch (n_digit) {
				case 0:
					// A zero tens digit is spoken only between a nonzero hundreds digit and a
					// nonzero ones digit. So 105 says zero, while 100 does not.
					if (n_length == 3) {
						int n_high_3th = Integer.parseInt( numberString.substring(0, 1));
						if (n_high_3th != 0) {
							int n_low_3th = Integer.parseInt( numberString.substring(2, 3));
							if(n_low_3th !=0){
								vLinkedList.add(BPVoice.n_0);
								}
						}
					}
					break;
				case 1:
					vLinkedList.add(BPVoice.n_10);
					break;
				case 2:
					vLinkedList.add(BPVoice.n_20);
					break;
				case 3:
					vLinkedList.add(BPVoice.n_30);
					break;
				case 4:
					vLinkedList.add(BPVoice.n_40);
					break;
				case 5:
					vLinkedList.add(BPVoice.n_50);
					break;
				case 6:
					vLinkedList.add(BPVoice.n_60);
					break;
				case 7:
					vLinkedList.add(BPVoice.n_70);
					break;
				case 8:
					vLinkedList.add(BPVoice.n_80);
					break;
				case 9:
					vLinkedList.add(BPVoice.n_90);
					break;

				default://大于90 不做操作
					break;
				}
				break;
			case 1://个位数
				n_digit = positonNum;
				if (n_length == 3) {
					n_digit = Integer.parseInt(numberString.substring(2, 3));
				}
				if (n_length == 2) {
					n_digit = Integer.parseInt(numberString.substring(1, 2));
				}
				if (n_length == 1) {
					n_digit = Integer.parseInt(numberString.substring(0, 1));
				}
				switch (n_digit) {
				case 0:
					// A zero ones digit is spoken only when the string is "0" itself. 80 ends on
					// its tens clip.
					if(n_length == 1)
						vLinkedList.add(BPVoice.n_0);
					break;
				case 1:
					vLinkedList.add(BPVoice.n_1);
					break;
				case 2:
					vLinkedList.add(BPVoice.n_2);
					break;
				case 3:
					vLinkedList.add(BPVoice.n_3);
					break;
				case 4:
					vLinkedList.add(BPVoice.n_4);
					break;
				case 5:
					vLinkedList.add(BPVoice.n_5);
					break;
				case 6:
					vLinkedList.add(BPVoice.n_6);
					break;
				case 7:
					vLinkedList.add(BPVoice.n_7);
					break;
				case 8:
					vLinkedList.add(BPVoice.n_8);
					break;
				case 9:
					vLinkedList.add(BPVoice.n_9);
					break;

				default://大于9的不做操作
					break;
				}
				break;

			default:
				break;
			}
			
		}
	}

}
