/*
 * Turns escaped emoji codes inside text into display strings taken from the app's resources.
 * replaceEmoji first normalizes the case of every backslash-u code with lowerCaseCodes. It then
 * runs one regex replacement per known code, swapping the literal escape text for the string
 * resource whose name carries the same suffix. Codes not in the list stay in the text as
 * lowercased escapes.
 */
package com.bridalia.app.v3.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bridalia.app.R;

public class EmojiUtils {

	public static String replaceEmoji(Context mContext, String desc) {
		if (TextUtils.isEmpty(desc)) {
			return "";
		}
		// Lowercasing the codes first lets "\UE40A" match the lowercase patterns. The rest of
		// the text is left as is.
		desc = lowerCaseCodes(desc);
		// The four backslashes in source become two in the Java string and one literal backslash
		// in the regex. Each pattern therefore matches a backslash followed by the letters and
		// digits of the code, not a single Unicode character. There are 56 such passes, and each
		// one compiles a pattern and rescans the whole string.
		desc = desc.replaceAll("\\\\ue056", mContext.getString(R.string.emoji_e056));
		desc = desc.replaceAll("\\\\ue057", mContext.getString(R.string.emoji_e057));
		desc = desc.replaceAll("\\\\ue058", mContext.getString(R.string.emoji_e058));
		desc = desc.replaceAll("\\\\ue059", mContext.getString(R.string.emoji_e059));
		desc = desc.replaceAll("\\\\ue105", mContext.getString(R.string.emoji_e105));
		desc = desc.replaceAll("\\\\ue106", mContext.getString(R.string.emoji_e106));
		desc = desc.replaceAll("\\\\ue108", mContext.getString(R.string.emoji_e108));
		desc = desc.replaceAll("\\\\ue401", mContext.getString(R.string.emoji_e401));
		desc = desc.replaceAll("\\\\ue402", mContext.getString(R.string.emoji_e402));
		desc = desc.replaceAll("\\\\ue403", mContext.getString(R.string.emoji_e403));
		desc = desc.replaceAll("\\\\ue404", mContext.getString(R.string.emoji_e404));
		desc = desc.replaceAll("\\\\ue405", mContext.getString(R.string.emoji_e405));
		desc = desc.replaceAll("\\\\ue406", mContext.getString(R.string.emoji_e406));
		desc = desc.replaceAll("\\\\ue407", mContext.getString(R.string.emoji_e407));
		desc = desc.replaceAll("\\\\ue408", mContext.getString(R.string.emoji_e408));
		desc = desc.replaceAll("\\\\ue409", mContext.getString(R.string.emoji_e409));
		desc = desc.replaceAll("\\\\ue40a", mContext.getString(R.string.emoji_e40a));
		desc = desc.replaceAll("\\\\ue40b", mContext.getString(R.string.emoji_e40b));
		desc = desc.replaceAll("\\\\ue40c", mContext.getString(R.string.emoji_e40c));
		desc = desc.replaceAll("\\\\ue40d", mContext.getString(R.string.emoji_e40d));
		desc = desc.replaceAll("\\\\ue40e", mContext.getString(R.string.emoji_e40e));
		desc = desc.replaceAll("\\\\ue40f", mContext.getString(R.string.emoji_e40f));
		desc = desc.replaceAll("\\\\ue410", mContext.getString(R.string.emoji_e410));
		desc = desc.replaceAll("\\\\ue411", mContext.getString(R.string.emoji_e411));
		desc = desc.replaceAll("\\\\ue412", mContext.getString(R.string.emoji_e412));
		desc = desc.replaceAll("\\\\ue413", mContext.getString(R.string.emoji_e413));
		desc = desc.replaceAll("\\\\ue414", mContext.getString(R.string.emoji_e414));
		desc = desc.replaceAll("\\\\ue415", mContext.getString(R.string.emoji_e415));
		desc = desc.replaceAll("\\\\ue416", mContext.getString(R.string.emoji_e416));
		desc = desc.replaceAll("\\\\ue417", mContext.getString(R.string.emoji_e417));
		desc = desc.replaceAll("\\\\ue418", mContext.getString(R.string.emoji_e418));
		desc = desc.replaceAll("\\\\ue107", mContext.getString(R.string.emoji_e107));
		desc = desc.replaceAll("\\\\ue11a", mContext.getString(R.string.emoji_e11a));
		desc = desc.replaceAll("\\\\ue04f", mContext.getString(R.string.emoji_e04f));
		desc = desc.replaceAll("\\\\ue050", mContext.getString(R.string.emoji_e050));
		desc = desc.replaceAll("\\\\ue051", mContext.getString(R.string.emoji_e051));
		desc = desc.replaceAll("\\\\ue052", mContext.getString(R.string.emoji_e052));
		desc = desc.replaceAll("\\\\ue109", mContext.getString(R.string.emoji_e109));
		desc = desc.replaceAll("\\\\ue10b", mContext.getString(R.string.emoji_e10b));
		desc = desc.replaceAll("\\\\ue10c", mContext.getString(R.string.emoji_e10c));
		desc = desc.replaceAll("\\\\ue05a", mContext.getString(R.string.emoji_e05a));
		desc = desc.replaceAll("\\\\ue00e", mContext.getString(R.string.emoji_e00e));
		desc = desc.replaceAll("\\\\ue421", mContext.getString(R.string.emoji_e421));
		desc = desc.replaceAll("\\\\ue420", mContext.getString(R.string.emoji_e420));
		desc = desc.replaceAll("\\\\ue41f", mContext.getString(R.string.emoji_e41f));
		desc = desc.replaceAll("\\\\ue22e", mContext.getString(R.string.emoji_e22e));
		desc = desc.replaceAll("\\\\ue22f", mContext.getString(R.string.emoji_e22f));
		desc = desc.replaceAll("\\\\ue230", mContext.getString(R.string.emoji_e230));
		desc = desc.replaceAll("\\\\ue231", mContext.getString(R.string.emoji_e231));
		desc = desc.replaceAll("\\\\ue022", mContext.getString(R.string.emoji_e022));
		desc = desc.replaceAll("\\\\ue023", mContext.getString(R.string.emoji_e023));
		desc = desc.replaceAll("\\\\ue312", mContext.getString(R.string.emoji_e312));
		desc = desc.replaceAll("\\\\ue236", mContext.getString(R.string.emoji_e236));
		desc = desc.replaceAll("\\\\ue237", mContext.getString(R.string.emoji_e237));
		desc = desc.replaceAll("\\\\ue238", mContext.getString(R.string.emoji_e238));
		desc = desc.replaceAll("\\\\ue239", mContext.getString(R.string.emoji_e239));
		
		return desc;
	}

	/**
	 * Finds every backslash, u or U and four hex digits in either case, and rewrites just that
	 * match in lower case. The text between matches is copied unchanged through appendReplacement
	 * and appendTail.
	 */
	private static String lowerCaseCodes(String text) {
		Matcher m = Pattern.compile("\\\\u[0-9a-f]{4}", Pattern.CASE_INSENSITIVE).matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement is required because the match starts with a backslash. Unquoted,
			// appendReplacement would treat that backslash as an escape and emit "ue40a" without
			// it, so no later pattern could match.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group().toLowerCase()));
		}
		// This copies the text after the last match. Without it, anything past the final code, or
		// the whole string when nothing matched, would be lost.
		m.appendTail(sb);
		return sb.toString();
	}
}
