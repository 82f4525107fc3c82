/*
 * Converts Chinese text to pinyin with the pinyin4j library through one shared instance, built
 * when the class loads, whose output format is fixed in the constructor.
 */
package com.netease.sixteenhours.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音. Each Chinese character becomes its lower-case pinyin without tone (the first reading
 * of a character with several); every other character is kept as it is. For example "三室"
 * gives "sanshi", "其他" gives "qita" and "3室" gives "3shi".
 */
public class CharacterParser
{

	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format;

	private CharacterParser()
	{
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the vowel ü as the letter v, so a character's pinyin is made of plain
		// letters only.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance()
	{
		return characterParser;
	}

	/**
	 * 词组转拼音: the pinyin of every character of the text, joined without separators.
	 */
	public String getSelling(String chs)
	{
		StringBuilder buffer = new StringBuilder();
		// A null text throws NullPointerException, and an empty text returns an empty string.
		for (int i = 0; i < chs.length(); i++)
		{
			char c = chs.charAt(i);
			String[] pinyin = null;
			try
			{
				// Returns null for a character that is not Chinese, such as a digit, letter or
				// punctuation mark, which is then copied unchanged.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e)
			{
				// This exception comes only from an invalid format combination, and the format
				// fixed in the constructor is valid. If it were thrown, the character would simply
				// be copied as it is.
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0)
			{
				// The same character therefore always maps to the same pinyin, whatever surrounds
				// it.
				buffer.append(pinyin[0]);
			} else
			{
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
