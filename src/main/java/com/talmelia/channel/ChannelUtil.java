/*
 * Resolves the app's distribution channel. The first lookup parses the channels XML resource into
 * a cache of soft references keyed by channel id. The id from the UMENG_CHANNEL manifest
 * meta-data, or "portal" when that is absent, then picks the entry. A found channel is stamped
 * with the product from the KANG_PRODUCT meta-data and becomes Channel.default_channel, which is
 * returned whenever no entry matches. The code, name and category getters all go through
 * getChannel, and clearCache empties the cache so the next lookup parses the XML again.
 */
package com.talmelia.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.talmelia.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelUtil {

	/**
	 * 所属的生态圈
	 */
	public static final int CAT_SELF 		= 0xff;
	/**
	 * Category values are single bits, so parseCat can OR several together. CAT_SELF, 0xff, has
	 * all of these bits set.
	 */
	public static final int CAT_MARKET 		= 0x01;
	public static final int CAT_PRODUCTOR 	= 0x02;
	public static final int CAT_OPERATOR 	= 0x04;
	public static final int CAT_OTHERS 		= 0x08;

    /**
     * Product values are selected by name through the products map in getProductID.
     */
    public static final int PDT_TALMELIA   = 0x01;
    public static final int PDT_HYPERTENSION= 0x02;
    public static final int PDT_HYPOTENSION = 0x04;

	
	/**
	 * Soft references let the VM drop cached channels under memory pressure. getChannel parses the
	 * XML again when an entry has been cleared.
	 */
	private static final HashMap<String, SoftReference<Channel>> channels = new HashMap<String, SoftReference<Channel>>();

    private static final HashMap<String, Integer> categorys  = new HashMap<String, Integer>() {
        {
            put("self", CAT_SELF);
            put("market", CAT_MARKET);
            put("productor", CAT_PRODUCTOR);
            put("operator", CAT_OPERATOR);
            put("others", CAT_OTHERS);
        }
    };

    private static final HashMap<String, Integer> products  = new HashMap<String, Integer>() {
        {
            put("talmelia", PDT_TALMELIA);
            put("hypertension", PDT_HYPERTENSION);
            put("hypotension", PDT_HYPOTENSION);
        }
    };

    /**
     * Each item start tag becomes a Channel. The id and code come from attributes, with code
     * defaulting to 0. The cat comes from the pipe-separated cat attribute, and the name comes
     * from the element text, which nextText also consumes. A repeated id replaces the earlier
     * entry. Parse and IO errors are only printed, so any items read so far stay in the cache.
     * productId is not set here; getChannel fills it in.
     */
    private static void parseXml(Context context) {
        XmlResourceParser xr = context.getResources().getXml(R.xml.channels);
        try {
            for (int e = xr.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xr.next()) {
                if (e == XmlPullParser.START_DOCUMENT) {
                    continue;
                }

                switch (e) {
                    case XmlPullParser.START_TAG:
                        if (xr.getName().equals("item")) {
                            Channel ip = new Channel();
                            ip.id      = xr.getAttributeValue(null, "id");
                            ip.code    = xr.getAttributeIntValue(null, "code", 0);
                            ip.cat     = parseCat(xr.getAttributeValue(null, "cat"));
                            ip.name    = xr.nextText();
                            if (ip.name == null) { ip.name = ""; }
                            channels.put(ip.id, new SoftReference<Channel>(ip));
                        }
                        break;
                }
            }
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取渠道编号
     */
    public static int getChannelCode(Context context) {
        Channel channel = getChannel(context);
        return channel != null ? channel.code : Channel.default_channel.code;
    }

    /**
     * 获取渠道的名称
     */
    public static String getChannelName(Context context) {
        Channel channel = getChannel(context);
        return channel != null ? channel.name : Channel.default_channel.name;
    }

    /**
     * 获取渠道所属的类别
     */
    public static int getChannelCat(Context context) {
        Channel channel = getChannel(context);
        return channel != null ? channel.cat : Channel.default_channel.cat;
    }

    /**
     * 获取渠道号对应的channel
     */
    public static Channel getChannel(Context context) {

		// 确保在context之下都会调用过parseXml，不论是否有channel，否则会一直认为没有调用过
		boolean haveParsed = false;
		// An empty cache means no parse has happened yet, or clearCache has run.
		if (channels.isEmpty()) {
			parseXml(context);
			haveParsed = true;
		}

		String channel_id = getChannelID(context);
		SoftReference<Channel> sr = channels.get(channel_id);

		if (sr == null && haveParsed == true) {	// 有解析过，而没有获取到id
			return Channel.default_channel;
		}

        // This is reached when the cache was already filled but the id is missing or its soft
        // reference was cleared. The XML is parsed again to refill the cache, but this call still
        // returns the current default, so the refreshed entry is used from the next call on.
        if (sr == null || sr.get() == null) {
            parseXml(context);
        }
        else {
            Channel channel = sr.get();
            if (channel != null) {
                // productId is refreshed from meta-data on each successful lookup. Storing the
                // channel as the default means later fallbacks return the last resolved channel.
                channel.productId = getProductID(context);
                Channel.default_channel = channel;
                return channel;
            }
        }

        return Channel.default_channel;
    }
    
    /**
     * 获取渠道编号
     */
    public static String getChannelID(Context context) {
        String id = null; 
        id = getMetaData(context, "UMENG_CHANNEL");
        if (id != null) {
            return id;
        }
       
        // This is the same id as Channel.default_channel and is used when the manifest has no
        // UMENG_CHANNEL entry.
        return "portal";
    }

    /**
     * 获取产品的编号
     */
    public static int getProductID(Context context) {
        String productID = getMetaData(context, "KANG_PRODUCT");
        if (productID != null) {
            // An unknown product name gives null here and falls back to the default product.
            Integer id = products.get(productID);
            if (id != null) {
                return id;
            }
        }
        return PDT_TALMELIA;
    }

    /**
     * toString lets non-string meta-data values, such as numbers, be matched as text. Any failure,
     * including an unknown package name, gives null, just like a missing key.
     */
    private static String getMetaData(Context ctx, String key) {
        // 从xml配置文件中读取
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object rt = ai.metaData.get(key);
                if (rt != null) {
                    return rt.toString();
                }
            }
        } catch(Exception e) {
        }

        return null;
    }

    /**
     * For example, "market|operator" gives 0x01 | 0x04 = 0x05. Unknown names add 0, and if no
     * known name is found, or the value is null or empty, the result is CAT_SELF.
     */
    public static int parseCat(String cat) {
        if (cat == null || cat.length() == 0) { return CAT_SELF; }

        int init = 0;
        for (String item : cat.split("\\|")) {
            Integer value = categorys.get(item);
            init |= ((value == null) ? 0 : value);
        }

        return (init == 0) ? (int) CAT_SELF : init;
    }
    
    /**
     * This only empties the cache; Channel.default_channel keeps whatever getChannel last set.
     */
    public static void clearCache() {
        channels.clear();
    }
}
