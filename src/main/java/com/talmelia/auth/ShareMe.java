/*
 * Builds share content for a blood-pressure reading or for a report or walk summary, and shows a
 * share board for WeChat, WeChat Moments, QQ, Qzone and email. The constructor picks one content
 * builder, which fills the static Title, mShareContent, targetUrl and mUMImgBitmap. For the
 * thumbnail it may first save a screenshot of the activity window to external storage. All of
 * these fields are static and the board callback reads them only when a platform is tapped, so the
 * most recently constructed instance decides what any open board shares.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.base.KLog;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.Util;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 分享
 * 
 */
public class ShareMe {
	private final static String TAG = "ShareMe";
	/**
	 * Title, description, link and thumbnail are shared by every instance; each builder overwrites
	 * some of them and the board callback reads whatever is current at tap time.
	 */
	private static String Title = "";
	private static String mShareContent = "";
	private static String openUrl = "";
    private static String targetUrl = "";
    
    /**
     * Activity of the latest instance, used by the share actions, the listener and every
     * UMShareAPI call.
     */
    private static Activity mContext;
    private static UMImage mUMImgBitmap;
    private static ShareAction mShareAction;
    private static  UMShareListener mShareListener;
    
    private HealthRecord mHealthRecord = null; 
    
    public ShareMe(Activity context,HealthRecord healthRecord,View conView,String summaryType,String summaryDate,String type) {
		initConfig( context, healthRecord, conView, summaryType,summaryDate, type);
	}
    
    private void initConfig(Activity context,HealthRecord healthRecord,View conView,String summaryType,String summaryDate,
    		String type){
    	
 	   mContext = context;
 	   mHealthRecord = healthRecord;
       // A non-null record wins, then a non-null view, then a non-null summaryDate; if none
       // applies, the static content keeps what an earlier instance left.
       if (this.mHealthRecord != null) {
		 postMeatureResultItem(context, healthRecord);
       }else if (conView != null) {
		 postMeatureResultContent(healthRecord, conView);
		 
       }else if(conView == null && summaryDate != null){
		 postReportContent(context, summaryType, summaryDate, type);
       }
       // The listener and the board are rebuilt on every construction, replacing those of any
       // earlier instance.
       mShareListener = new CustomShareListener(mContext);
	   /*增加自定义按钮的分享面板*/
	   mShareAction = new ShareAction(mContext).setDisplayList(
                  SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                , SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE
				, SHARE_MEDIA.EMAIL
		)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
                    	
                    	// Built at tap time, so the link, title, text and thumbnail are the ones
                    	// present when the user picks a platform.
                    	UMWeb web = new UMWeb(targetUrl);
						web.setTitle(Title);//标题
						web.setDescription(mShareContent);//描述
						web.setThumb(mUMImgBitmap);  //缩略图
						
						new ShareAction(mContext).withMedia(web)
								.setPlatform(share_media)
								.setCallback(mShareListener)
								.share();
                    }
                });   
  
    }
    
	public void showSharePage(){
		 if( mShareAction != null){
			 mShareAction.open();
		 }
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		 // Passes the hosting activity's result arguments unchanged to UMShareAPI for the stored
		 // activity.
		 UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
	}
	public void close(){
		if( mShareAction != null){
			mShareAction.close();
		}
	}
	 public void release(){
        /*解绑*/
         UMShareAPI.get(mContext).release();
	 }
	
    /**
     * The parameter summaryType becomes both the share link and openUrl, and type picks the
     * template. "walk" fills $num with summaryDate; any other type fills $num with fixed text and
     * $url with the link. Title is set only for "month", "week" or "walk", so other types keep the
     * previous static Title. An exception is printed, and the fields keep whatever was assigned
     * before it.
     */
    public void postReportContent(final Activity  context,final String summaryType, final String type, final String summaryDate){
		try {
			targetUrl = summaryType;
			openUrl = summaryType;
			
			if( type != null && type.equals("walk")){
                mShareContent = context.getResources().getString(R.string.walk_share_content);
                mShareContent = mShareContent.replace("$appname", context.getResources().getString(R.string.app_name));
                mShareContent = mShareContent.replace("$num", summaryDate);
			}else{
				mShareContent = context.getResources().getString(R.string.report_share_content);
				mShareContent = mShareContent.replace("$appname", context.getResources().getString(R.string.app_name));
				mShareContent = mShareContent.replace("$num", "30.2%、24.7%和6.1%");
				mShareContent = mShareContent.replace("$url", targetUrl);
			}

			if(type != null && type.equals("month")){
				mShareContent = mShareContent.replace("$type", "月");
				Title = "我的月血压报告 --" + context.getResources().getString(R.string.app_name);
			}else if(type != null && type.equals("week")){
				mShareContent = mShareContent.replace("$type", "周");
				Title = "我的周血压报告 --" + context.getResources().getString(R.string.app_name);
			}else if( type != null && type.equals("walk")){
				Title = "我已加入@" + context.getResources().getString(R.string.app_name) + "健走团";
			}
			// Captures the whole window into report.png. The file becomes the thumbnail only if
			// shoot returned true and the file exists; otherwise the app icon is used.
			String picName = "report.png";
			boolean resultShoot = this.shoot(context,null,null,picName);
			if(resultShoot){
				 String filePath = null;
	             File targetImgFile = new File(Environment.getExternalStorageDirectory(),"talmelia/images/report.png");
	             if(targetImgFile.exists()){
	                 filePath = targetImgFile.getAbsolutePath();
	             }
	            
	             if(filePath != null && !filePath.isEmpty()){
	                 mUMImgBitmap = new UMImage(context,targetImgFile);
	             }else{
	            	 mUMImgBitmap = new UMImage(context, R.drawable.app_icon);
	             }
			}else {
				mUMImgBitmap = new UMImage(context, R.drawable.app_icon);
			}

	       
	        System.out.println("shareUrl:" + targetUrl);

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
    
    /**
     * First-person wording is used when the record's user_name equals LoginUtil.realName(). The
     * thumbnail is whatever meature_result.png already exists, since no capture happens here. The
     * prefix is placed in front of the current static Title, whatever value it already holds.
     */
    public void postMeatureResultContent(final HealthRecord healthRecord, final View conView){
		try {
    	String indicator = "";
    	// Maps indicator 0 to 5 to a wording, with 4 and 5 sharing one. Any other value leaves the
    	// wording empty, so the text ends in a bare comma and period.
    	if (healthRecord.indicator == 0) {
    		indicator = "偏低";
    		
		} else if (healthRecord.indicator == 1) {
			indicator = "正常";
			
		} else if (healthRecord.indicator == 2) {
			indicator = "正常高值";
			
		} else if (healthRecord.indicator == 3) {
			indicator = "中度";
			
		} else if (healthRecord.indicator == 4 ||  healthRecord.indicator == 5) {
			indicator = "重度";			
			
		} 
    	if( LoginUtil.realName().equals(healthRecord.user_name)){
    		Title = "我的血压数据\t-\t" + Title;
			mShareContent = "我的血压数据:高压" + healthRecord.sbp_value + "mmHg,低压" + 
					healthRecord.dbp_value + "mmHg,心率" + healthRecord.pulse_value +"次/分," + indicator + ".";
		
    	}else{
    		Title = healthRecord.user_name + "的血压数据\t-\t" + Title;
    		mShareContent = healthRecord.user_name + "的血压数据:高压" + healthRecord.sbp_value + "mmHg,低压" + 
					healthRecord.dbp_value + "mmHg,心率" + healthRecord.pulse_value +"次/分," + indicator + ".";
    	}
    	
        String filePath = null;
        File targetImgFile = new File(Environment.getExternalStorageDirectory(),"talmelia/images/meature_result.png");
        if(targetImgFile.exists()){
            filePath = targetImgFile.getAbsolutePath();
        }
        if(filePath != null && !filePath.isEmpty()){
            mUMImgBitmap = new UMImage(mContext,targetImgFile);
        }else{        	
        	mUMImgBitmap = new UMImage(mContext, R.drawable.app_icon);
        }

       // The query carries the reading: sbp 120, pulse 72, dbp 80 and indicator 1 give
       // ?s=120&h=72&d=80&r=1&t=<date>@<time>, with the date and time formatted by DateUtil.
       targetUrl = "http://share.example/wechat/singleShare.do?s="
      		+ healthRecord.sbp_value
      		+ "&h="
      		+ healthRecord.pulse_value
      		+ "&d="
      		+ healthRecord.dbp_value
      		+ "&r="
      		+ healthRecord.indicator
      		+ "&t="
      		+ DateUtil.getTDateMRString(healthRecord.date) + "@" +DateUtil.getTimeMRString(healthRecord.time);

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}	
    
    public void postMeatureResultItem(final Activity  context, final HealthRecord healthRecord){
    	// Reset to the app name first, so the prefix below is applied to that name alone.
    	Title = context.getResources().getString(R.string.app_name);
    	
	try {
    	String indicator = "";
    	if (healthRecord.indicator == 0) {
    		indicator = "偏低";
    		
		} else if (healthRecord.indicator == 1) {
			indicator = "正常";
			
		} else if (healthRecord.indicator == 2) {
			indicator = "正常高值";
			
		} else if (healthRecord.indicator == 3) {
			indicator = "中度";
			
		} else if (healthRecord.indicator == 4 ||  healthRecord.indicator == 5) {
			indicator = "重度";
			
		} 	

    	
    	boolean isMySelf = false;
		// Whether the record is the user's own is decided by comparing the current user id with
		// family_id, not by name as in postMeatureResultContent.
		if(LoginUtil.getCurrentUserId() == healthRecord.family_id ){
			isMySelf = true;
		}
		KLog.e(TAG, "LoginUtil.getCurrentUserId():" +LoginUtil.getCurrentUserId());
		KLog.e(TAG, "healthRecord.family_id:" + healthRecord.family_id);
		   
		KLog.e(TAG, "isMySelf:" +isMySelf);
		  
    	if( isMySelf ){
    		Title = "我的血压数据\t-\t" + Title;
			mShareContent = "我的血压数据:高压" + healthRecord.sbp_value + "mmHg,低压" + 
					healthRecord.dbp_value + "mmHg,心率" + healthRecord.pulse_value +"次/分," + indicator + ".";		
    	}else{
    		Title = healthRecord.user_name + "的血压数据\t-\t" + Title;
    		mShareContent = healthRecord.user_name + "的血压数据:高压" + healthRecord.sbp_value + "mmHg,低压" + 
					healthRecord.dbp_value + "mmHg,心率" + healthRecord.pulse_value +"次/分," + indicator + ".";
    	}
    	
    	// Same capture-then-fallback scheme as postReportContent, but the image goes to
    	// meature_result_item.png.
    	String picName = "meature_result_item.png";
		boolean resultShoot = this.shoot(context,null,null,picName);
		if(resultShoot){
	        String filePath = null;
	        File targetImgFile = new File(Environment.getExternalStorageDirectory(),"talmelia/images/meature_result_item.png");
	        if(targetImgFile.exists()){
	            filePath = targetImgFile.getAbsolutePath();
	        }
	        if(filePath != null && !filePath.isEmpty()){
	            mUMImgBitmap = new UMImage(context,targetImgFile);
	        }else{        	
				mUMImgBitmap = new UMImage(context, R.drawable.app_icon);
	        }
		}else {
			mUMImgBitmap = new UMImage(context, R.drawable.app_icon);
		}
    	
       targetUrl = "http://share.example/wechat/singleShare.do?s="
      		+ healthRecord.sbp_value
      		+ "&h="
      		+ healthRecord.pulse_value
      		+ "&d="
      		+ healthRecord.dbp_value
      		+ "&r="
      		+ healthRecord.indicator
      		+ "&t="
      		+ DateUtil.getTDateMRString(healthRecord.date) + "@" +DateUtil.getTimeMRString(healthRecord.time);

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	} 
	
	

	/**
	 * Returns false when Util reports no readable and writable SD card or when any step throws,
	 * and true otherwise. True does not promise a file, because savePic swallows file errors; that
	 * is why callers also check exists().
	 */
	public boolean shoot(Activity activity,View conView, Dialog customDialog, String shareName) {
		try {
			if (Util.hasSDCard4ReadAndWrite()) {
				File sharefile = new File(Environment.getExternalStorageDirectory(),"talmelia/images/");
				if (!sharefile.exists()) {
					sharefile.mkdirs();
				}
				File shareImgFile = new File(Environment.getExternalStorageDirectory(),"talmelia/images/" + shareName);
				// The old image is deleted first, so a failed capture cannot leave an earlier
				// picture to be picked up as this share's thumbnail.
				if (shareImgFile.exists()) {
					shareImgFile.delete();
				}
				// Order of preference is a given view, then a dialog, then the whole activity
				// window. The builders in this class pass neither, so they always capture the
				// window.
				if(conView != null){
					Bitmap screenBitmap = takeScreenShot(activity, conView);
					savePic(screenBitmap, shareImgFile);
				}else if(customDialog != null){
					Bitmap screenBitmap = takeScreenShot(activity,customDialog);
					savePic(screenBitmap, shareImgFile);
				}else{
					Bitmap screenBitmap = takeScreenShot(activity);
					savePic(screenBitmap, shareImgFile);
				}
	
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Renders the dialog's decor view through its drawing cache, drops the top frame.top rows of
	 * the visible display frame, and copies the result into a fresh ARGB_8888 bitmap via
	 * toConformBitmap.
	 */
	private Bitmap takeScreenShot(Activity activity,Dialog customDialog) {
		Bitmap bitmap = null;
		try {
			// View是你需要截图的View  
			View view =  customDialog.getWindow().getDecorView(); 
			view.setDrawingCacheEnabled(true);  
			view.buildDrawingCache();  
			Bitmap b1 = view.getDrawingCache();  
			
			// 获取状态栏高度  
			Rect frame = new Rect();  
			customDialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
			int statusBarHeight = frame.top;  			
			 
			// 获取屏幕长和高  
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();  
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();  
			 
			Bitmap shoot = Bitmap.createBitmap(b1, 0, statusBarHeight, b1.getWidth(),b1.getHeight() - statusBarHeight);
			view.destroyDrawingCache();
			bitmap = toConformBitmap(shoot,shoot,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * PNG is lossless, so Bitmap.compress ignores the quality value 40. Only file and I/O
	 * exceptions are caught here; a null bitmap throws into shoot, which then returns false.
	 */
	private void savePic(Bitmap b, File shareImgFile) {
		 try {
		        FileOutputStream fos = new FileOutputStream(shareImgFile);
		        b.compress(Bitmap.CompressFormat.PNG, 40, fos);
		        fos.flush();
		        fos.close();
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		   
	}
	/**
	 * Captures conView if one is given, otherwise the decor view. For a view, the crop is the
	 * view's own width and height from its top-left corner. Otherwise it is the display width by
	 * the display height minus frame.top, starting at row frame.top. A separate full-window
	 * capture is passed as b1 to toConformBitmap, where it serves only for the null check and the
	 * width comparison.
	 */
	private Bitmap takeScreenShot(Activity activity,View conView){
		Bitmap bitmap = null;
		try {
	          
			// View是你需要截图的View  
			View view = activity.getWindow().getDecorView();
			if(conView != null){
				view = conView;
			}
			
			view.setDrawingCacheEnabled(true);  
			view.buildDrawingCache();  
			Bitmap b1 = view.getDrawingCache();  
			
			// 获取状态栏高度  
			Rect frame = new Rect();  
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
			int statusBarHeight = frame.top;  			
			 
			// 获取屏幕长和高  
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();  
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();  			
			Bitmap shoot = null;  
			
			if(conView != null){
			shoot = Bitmap.createBitmap(b1, 0, 0, conView.getWidth(),conView.getHeight());  
			}else{
			// 去掉状态栏 ; width, height - statusBarHeight 
			shoot = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height- statusBarHeight);  
			}
			view.destroyDrawingCache();
			Bitmap  screenBitmap = takeScreenShot(activity);
			bitmap = toConformBitmap(screenBitmap,shoot,true);
 	
		} catch (Exception e) {
			e.printStackTrace();
		}	

		return bitmap;
	}
	/**
	 * The decor view's cache is cropped to the display width by the display height minus
	 * frame.top, starting at row frame.top. A 1080x1920 display with frame.top 63 gives a
	 * 1080x1857 bitmap. If the cache is smaller than that region, createBitmap throws and null is
	 * returned.
	 */
	private Bitmap takeScreenShot(Activity activity){
		Bitmap bitmap = null;
		try {  
			// View是你需要截图的View  
			View view = activity.getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);  
			view.buildDrawingCache();  
			Bitmap b1 = view.getDrawingCache();  
			
			// 获取状态栏高度  
			Rect frame = new Rect();  
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;  			
			 
			// 获取屏幕长和高  
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();  
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();  			
			Bitmap shoot = null;  
			
			// 去掉状态栏 ; width, height - statusBarHeight 
			shoot = Bitmap.createBitmap(b1, 0, statusBarHeight,width, height - statusBarHeight);

			view.destroyDrawingCache();
		    bitmap = shoot;
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return bitmap;
	}

	/**
	 * Returns null when b1 is null; otherwise returns a new ARGB_8888 bitmap sized like b2, with
	 * b2 drawn at the origin. Both branches draw the same image and differ only in passing a
	 * default Paint or none. The width of b1 only chooses the branch.
	 */
	private Bitmap toConformBitmap(Bitmap b1, Bitmap b2,boolean isMerage) {  
        if(b1 == null){  
            return null;  
       }  
        int wid = b1.getWidth();  
        int hig = b1.getHeight();  
   
        Bitmap newb = Bitmap.createBitmap(b2.getWidth(), b2.getHeight(),  
                Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图  
        Canvas cv = new Canvas(newb);  
        Paint  paint=new Paint();
        
        if( b2.getWidth() < wid && isMerage ){
         
        	cv.drawBitmap(b2, 0, 0, null);// 在 0，0坐标开始画入src  
      }else{
    	 cv.drawBitmap(b2, 0, 0, paint );// 在 0，0坐标开始画入src  	 
      }

        cv.save();  
        cv.restore();  
       
        return newb;  
   } 	
	

	  /** 
     * 分享回调 
     */  
    private static class CustomShareListener implements UMShareListener {  
    	
    	/**
    	 * A weak reference, so the statically held listener does not keep the activity alive;
    	 * get() yields null once the activity is collected.
    	 */
    	private WeakReference<Activity> mActivity;  
          
        private CustomShareListener(Activity activity) {  
            mActivity = new WeakReference<>(activity);  
              
        }
  
        @Override  
        public void onStart(SHARE_MEDIA platform) {  
              
        }  
  
        @Override  
        public void onResult(SHARE_MEDIA platform) {  
        	 // A success toast appears for every platform except this excluded set. Of the five
        	 // platforms on the board, only EMAIL is in the set, so an email share shows no toast.
        	 if(platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS &&platform != SHARE_MEDIA.EMAIL &&
        			platform != SHARE_MEDIA.FLICKR &&platform != SHARE_MEDIA.FOURSQUARE &&
        			platform != SHARE_MEDIA.TUMBLR &&platform != SHARE_MEDIA.POCKET &&
        			platform != SHARE_MEDIA.PINTEREST &&platform != SHARE_MEDIA.INSTAGRAM &&
        			platform != SHARE_MEDIA.GOOGLEPLUS &&platform != SHARE_MEDIA.YNOTE 
       			    && platform != SHARE_MEDIA.EVERNOTE
        		){   	  
	        		Toast.makeText(mActivity.get(),"分享成功！", Toast.LENGTH_SHORT).show();
	                 
        		}  
        }  
  
        @Override  
        public void onError(SHARE_MEDIA platform, Throwable t) { 
        	// Uses the same excluded set as onResult.
        	if(platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS &&platform != SHARE_MEDIA.EMAIL &&
        			platform != SHARE_MEDIA.FLICKR &&platform != SHARE_MEDIA.FOURSQUARE &&
        			platform != SHARE_MEDIA.TUMBLR &&platform != SHARE_MEDIA.POCKET &&
        			platform != SHARE_MEDIA.PINTEREST &&platform != SHARE_MEDIA.INSTAGRAM &&
        			platform != SHARE_MEDIA.GOOGLEPLUS &&platform != SHARE_MEDIA.YNOTE 
        			&& platform != SHARE_MEDIA.EVERNOTE
        		){
        		Toast.makeText(mActivity.get(),"分享失败！", Toast.LENGTH_SHORT).show();
        	}  
        }
  
        @Override  
        public void onCancel(SHARE_MEDIA platform) {  
            // Cancellation is toasted for every platform, with no exclusions.
            Toast.makeText(mActivity.get(),"分享取消了", Toast.LENGTH_SHORT).show();  
          }  
    }  

  
}
