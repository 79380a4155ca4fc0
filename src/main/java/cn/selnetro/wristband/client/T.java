/*
 * Static helpers that act on child views of a given layout, picked by id: set an image from a
 * file, URI, bitmap or resource, set background, text or text colour, attach click listeners,
 * change enabled state or visibility, animate a list's rows and bind a tab helper. Each single-id
 * helper passes what U.findViewById returns to U.notNull and does nothing more when that check
 * fails. Each varargs overload loops over its ids and calls the single-id form. The last helpers
 * show a toast through TToast and test a TResult code or the stored user.
 */
package cn.selnetro.wristband.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selnetro.wristband.base.BaseApplication;
import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.utils.TabHelper;
import cn.selnetro.wristband.helper.BitmapHelper;

import com.talmelia.base.KApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 视图操作类
 * 此类提供对原生控件操作的简单的处理方式，如果操作不涉及到父类的方法调用 及 实例变量，则可以在静态类中处理
 * 
 */
public class T {
	/**
	 * 设置图片
	 * 
	 * @param layout
	 * @param id
	 * @param file
	 */
	public static void setImage(View layout, int id, File file) {
		// BitmapHelper opens the file only after the image view passes the check, and the bitmap
		// is set only when the helper is present and not empty, so an unusable file leaves the
		// current image as it was.
		ImageView imageView = U.findViewById(layout, id);
		if (U.notNull(imageView)) {
			BitmapHelper bitmapHelper = BitmapHelper.open(file);
			if (U.notNull(bitmapHelper) && !bitmapHelper.isEmpty()) {
				imageView.setImageBitmap(bitmapHelper.get());
			}
		}
	}

	/**
	 * 设置背景
	 * 
	 * @param layout
	 * @param id
	 * @param drawable
	 */
	public static void setBackground(View layout, int id, int drawable) {
		View view = U.findViewById(layout, id);
		if (U.notNull(view))
			view.setBackgroundResource(drawable);
	}

	/**
	 * 设置文本颜色
	 * 
	 * @param layout
	 * @param id
	 * @param color
	 */
	@SuppressWarnings("deprecation")
	public static void setTextColor(View layout, int id, int color) {
		TextView textView = U.findViewById(layout, id);
		if (U.notNull(textView)) {
			// The colour argument is a colour resource id, resolved against
			// BaseApplication.getRes() with no theme, not a raw ARGB value.
			textView.setTextColor(ResourcesCompat.getColor(BaseApplication.getRes(), color, null));

		}
	}

	/**
	 * 设置控件文本
	 * 
	 * @param layout
	 * @param id
	 * @param text
	 */
	public static void setText(View layout, int id, String text) {
		TextView view = U.findViewById(layout, id);
		if (U.notNull(view))
			view.setText(text);
	}

	// 设置图片
	public static void setImage(View layout, int id, String uri) {
		// The URI is checked before the lookup, so a null URI skips the search entirely; loading
		// goes to the Universal Image Loader singleton with the application's default options and
		// no loading or progress listener.
		if (U.notNull(uri)) {
			ImageView imageView = U.findViewById(layout, id);
			if (U.notNull(imageView)) {
				ImageLoader.getInstance().displayImage(uri, imageView, KApplication.getImageOptions(),
						null, null);
			}
		}
	}

	// 设置图片
	public static void setImage(ImageView imageView, String uri) {
		if (U.notNull(imageView) && U.notNull(uri)) {
			ImageLoader.getInstance().displayImage(uri, imageView, KApplication.getImageOptions(),
					null, null);
		}
	}

	// 设置图片
	public static void setImageOnLine(ImageView imageView, String uri) {
		if (U.notNull(imageView) && U.notNull(uri)) {
			// Same as setImage(ImageView, String) except the options come from
			// KApplication.getImageOptionsByOnline().
			ImageLoader.getInstance().displayImage(uri, imageView,
					KApplication.getImageOptionsByOnline(), null, null);
		}
	}

	// 设置图片
	public static void setImage(View layout, int id, Bitmap bitmap) {
		// A recycled bitmap is skipped before any lookup, since Android fails when drawing one.
		if (U.notNull(bitmap) && !bitmap.isRecycled()) {
			ImageView imageView = U.findViewById(layout, id);
			if (U.notNull(imageView)) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	// 设置图片
	public static void setImage(View layout, int id, int resId) {
		ImageView imageView = U.findViewById(layout, id);
		if (U.notNull(imageView)) {
			imageView.setImageResource(resId);
		}
	}

	/**
	 * 给ListView设置动画效果
	 * 
	 * @param listView
	 */
	public static void setLayoutAnimation(ListView listView) {
		if (U.notNull(listView)) {
			// 创建动画
			AnimationSet animationSet = new AnimationSet(false);

			// 透明度动画
			Animation alpha = new AlphaAnimation(0, 1);
			// The fade lasts 500 ms while the move, rotation and scale each last 300 ms, so rows
			// keep fading in after the motion stops.
			alpha.setDuration(500);
			animationSet.addAnimation(alpha);

			// 位移动画
			Animation translate = new TranslateAnimation(1, 13, 10, 50);
			translate.setDuration(300);
			animationSet.addAnimation(translate);

			// 旋转动画
			Animation rotate = new RotateAnimation(30, 10);
			rotate.setDuration(300);
			animationSet.addAnimation(rotate);

			// 缩放动画
			Animation scale = new ScaleAnimation(5, 0, 2, 0);
			scale.setDuration(300);
			animationSet.addAnimation(scale);

			// 设置动画控制器
			LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
					animationSet, 1);

			// The controller's delay of 1 is counted in animation lengths, so with the 500 ms set
			// row 0 starts at 0 ms, row 1 at about 500 ms and row 2 at about 1000 ms.
			listView.setLayoutAnimation(layoutAnimationController);
		}
	}

	/**
	 * 添加单击事件
	 * 
	 * @param layout
	 * @param listener
	 * @param id
	 */
	public static void setOnClickListener(View layout, View.OnClickListener listener, int id) {
		View view = U.findViewById(layout, id);
		if (U.notNull(view))
			view.setOnClickListener(listener);
	}

	/**
	 * 添加单击事件
	 * 
	 * @param layout
	 * @param listener
	 * @param idArr
	 */
	public static void setOnClickListener(View layout, View.OnClickListener listener, int... idArr) {
		if (U.notNull(idArr)) {
			for (int id : idArr) {
				// A single int argument selects the fixed-arity overload, which Java prefers over
				// varargs, so this calls that form once per id; an empty array does nothing.
				setOnClickListener(layout, listener, id);
			}
		}
	}

	/**
	 * 设置控件可用性
	 * 
	 * @param layout
	 * @param b
	 * @param idArr
	 */
	public static void setEnabled(View layout, boolean b, int... idArr) {
		if (U.notNull(idArr)) {
			for (int id : idArr) {
				U.findViewById(layout, id).setEnabled(b);
			}
		}

	}

	/**
	 * 为控件绑定切换事件，由TabHelper实现
	 * 
	 * @param layout
	 * @param defaultTabIndex
	 * @param listener
	 * @param ids
	 * @return
	 */
	public static TabHelper<View> bindTab(View layout, int defaultTabIndex,
                                          TabHelper.OnTabChangeListener<View> listener, int... ids) {
		// setCheckedItem selects defaultTabIndex, passing false as its flag, before the helper is
		// returned to the caller.
		TabHelper<View> tabHelper = new TabHelper<>(layout, ids, listener);
		tabHelper.setCheckedItem(defaultTabIndex, false);
		return tabHelper;
	}

	/**
	 * 根据id控制控件隐藏
	 * 
	 * @param layout
	 * @param id
	 */
	public static void gone(View layout, int id) {
		// GONE frees the view's layout space, whereas hide below uses INVISIBLE, which keeps the
		// space.
		View view = U.findViewById(layout, id);
		if (U.notNull(view))
			view.setVisibility(View.GONE);
	}

	/**
	 * 控件控件隐藏
	 * 
	 * @param layout
	 * @param ids
	 */
	public static void gone(View layout, int... ids) {
		if (U.notNull(ids)) {
			for (int id : ids) {
				gone(layout, id);
			}
		}
	}

	/**
	 * 根据id控制控件隐藏
	 * 
	 * @param layout
	 * @param id
	 */
	public static void hide(View layout, int id) {
		View view = U.findViewById(layout, id);
		if (U.notNull(view))
			view.setVisibility(View.INVISIBLE);
	}

	/**
	 * 控件控件隐藏
	 * 
	 * @param layout
	 * @param ids
	 */
	public static void hide(View layout, int... ids) {
		if (U.notNull(ids)) {
			for (int id : ids) {
				hide(layout, id);
			}
		}
	}

	/**
	 * 根据id控制控件显示
	 * 
	 * @param layout
	 * @param id
	 */
	public static void show(View layout, int id) {
		View view = U.findViewById(layout, id);
		if (U.notNull(view))
			view.setVisibility(View.VISIBLE);
	}

	/**
	 * 控件控件显示
	 * 
	 * @param layout
	 * @param ids
	 */
	public static void show(View layout, int... ids) {
		if (U.notNull(ids)) {
			for (int id : ids) {
				show(layout, id);
			}
		}
	}

	/**
	 * 快捷显示一个toast
	 * 
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, String text) {
		// The text goes to TToast.show(String), which shows a new TToast only when the text passes
		// U.notNull.
		TToast.show(text);
	}

	/**
	 * 判断返回结果是否为成功
	 * 
	 * @param result
	 * @return
	 */
	public static boolean isSuccess(TResult result) {
		// Only msgCode decides: msgCode 200 gives true, while 404, or a result failing U.notNull,
		// gives false; busCode and msg are not read.
		if (U.notNull(result) && result.msgCode == 200)
			return true;
		else
			return false;
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		// The user is read from KApplication.getPref() on each call, so the answer follows
		// whatever is stored there at that moment.
		if (U.notNull(KApplication.getPref().getUser()))
			return true;
		return false;
	}
}
