/*
 * Smiley support for text. Two code tables map strings such as "[表情1]" to drawable ids, and an
 * instance picks one table for its panel data and its plain rendering. Rendering scans the text
 * for bracketed tokens and puts an ImageSpan over each known code, leaving unknown tokens as text.
 * getExpressionString always uses both tables and builds shared GifDrawalbe objects for text
 * redrawn frame by frame.
 */
package zqc.zju;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zqc.zju.widget.GifDrawalbe;
import zqc.zju.zuiyoung.R;

/**
 * 表情：传统表情一套，超级表情按分类（现有分类0）。文字里的表情就是它的代码，例如"[表情1]"，
 * 发送的也是代码，显示时把代码换成表情图片。
 */
public class SmilyParse {

	/** 每套表情的个数：表情面板5页，每页24个 */
	private static final int COUNT = 105;
	private static final int[] CLASSICAL_ICONS = { R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2,
			R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7,
			R.drawable.smiley_8, R.drawable.smiley_9, R.drawable.smiley_10, R.drawable.smiley_11 };
	private static final int[] SUPER_ICONS = { R.drawable.super_smiley_0, R.drawable.super_smiley_1,
			R.drawable.super_smiley_2, R.drawable.super_smiley_3, R.drawable.super_smiley_4, R.drawable.super_smiley_5,
			R.drawable.super_smiley_6, R.drawable.super_smiley_7, R.drawable.super_smiley_8, R.drawable.super_smiley_9,
			R.drawable.super_smiley_10, R.drawable.super_smiley_11 };
	/** 代码对应的图片 */
	private static final Map<String, Integer> CLASSICAL = codes("表情", CLASSICAL_ICONS);
	/**
	 * Same numbering as CLASSICAL, with a different prefix.
	 */
	private static final Map<String, Integer> SUPER = codes("超级表情", SUPER_ICONS);
	/**
	 * The union of both tables. The prefixes differ, so no code from one table overwrites a code
	 * from the other.
	 */
	private static final Map<String, Integer> ALL = new HashMap<String, Integer>();
	static {
		ALL.putAll(CLASSICAL);
		ALL.putAll(SUPER);
	}
	/**
	 * Matches one bracketed token with no brackets inside it. "[a[b]" matches only "[b]".
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private final Context context;
	private final Map<String, Integer> smilies;

	/** 传统表情 */
	public SmilyParse(Context context) {
		this.context = context;
		// The classical table is shared and static, so all instances see the same map.
		smilies = CLASSICAL;
	}

	/** 超级表情的一个分类 */
	public SmilyParse(Context context, int category) {
		this.context = context;
		// Uses the super table for any category value.
		smilies = SUPER;
	}

	private static Map<String, Integer> codes(String name, int[] icons) {
		// A LinkedHashMap keeps insertion order, so the panel lists codes 1..COUNT in order.
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < COUNT; i++) {
			// Codes are 1-based and the icons repeat cyclically. With 12 icons, "[表情13]" gets icon
			// 0 again and "[表情24]" gets icon 11.
			map.put("[" + name + (i + 1) + "]", icons[i % icons.length]);
		}
		return map;
	}

	/**
	 * 表情面板的数据：每项"icon"为图片id，"text"为代码
	 */
	public List<Map<String, ?>> getData() {
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		for (Map.Entry<String, Integer> e : smilies.entrySet()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("icon", e.getValue());
			item.put("text", e.getKey());
			data.add(item);
		}
		return data;
	}

	/** 把本套表情的代码显示成图片 */
	public CharSequence compileStringToDisply(String text) {
		return compile(text, smilies);
	}

	/** 把两套表情的代码都显示成图片 */
	public CharSequence compileStringToDisply_all(String text) {
		return compile(text, ALL);
	}

	private CharSequence compile(String text, Map<String, Integer> map) {
		SpannableString spannable = new SpannableString(text);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			Integer icon = map.get(m.group());
			// A bracketed token not in the table is left as plain text.
			if (icon != null) {
				spannable.setSpan(new ImageSpan(context, icon), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * 供逐帧刷新的文字使用：两套表情的代码换成可动的图片，同一图片共用一个（存于cache），
	 * 文字中用到的都放进drawables
	 */
	public SpannableString getExpressionString(Context context, String text, Hashtable<Integer, GifDrawalbe> cache,
			Vector<GifDrawalbe> drawables) {
		SpannableString spannable = new SpannableString(text);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			Integer icon = ALL.get(m.group());
			if (icon == null) {
				continue;
			}
			// One GifDrawalbe per drawable id, so every occurrence of the same smiley, and every
			// text sharing this cache, draws the same object.
			GifDrawalbe gif = cache.get(icon);
			if (gif == null) {
				Drawable d = context.getResources().getDrawable(icon);
				gif = new GifDrawalbe(d);
				cache.put(icon, gif);
			}
			// The Vector holds each drawable at most once, however often its code appears in the
			// text.
			if (!drawables.contains(gif)) {
				drawables.add(gif);
			}
			spannable.setSpan(new ImageSpan(gif), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
