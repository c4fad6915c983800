package net.telredor.wechat.texttool;

import java.util.HashMap;
import java.util.Map;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Text conversions offered to WeChat: simplified to traditional Chinese, traditional back to
 * simplified, and 火星文, where common characters are swapped for look-alike or homophone variants.
 */
public final class WXTextTool {

	/**
	 * Common simplified characters that have a 火星文 variant. Char i pairs with char i of VARIANT.
	 */
	private static final String PLAIN =
			"的我你是了不在有人这好爱们他她一二三大小中上下来去说就也都和要会看没很知道时天年心可以能得过个里"
			+ "还么样多少喜欢开快乐朋友家生日月水火山木口手女子见面对吗呢吧啊哦呀美丽帅哥姐妹弟爸妈宝贝亲给吃饭"
			+ "睡觉晚安学习工作钱买东西走路车门话电问题真太最再自事情候现明白今后前出为被从到但那把让谁儿男孩笑"
			+ "死恋永远念思幸福";

	/**
	 * The 火星文 variant of each character of PLAIN, at the same index.
	 */
	private static final String VARIANT =
			"嘚莪伱昰孒卟扗洧亾這恏愛們彵咃弌弍弎汏尛狆仩丅唻呿説僦吔蔀咊婹會撖莈佷倁噵溡兲姩杺岢苡螚淂過嗰浬"
			+ "還庅樣夛尐囍懽幵赽樂萠伖傢苼囸玥氺灬屾朩囗扌囡孖見靣対嗎伲妑吖皒疨羙麗帥彁媎沬弚仈媽寳貝親給喫飯"
			+ "腄覺脕侒斈習笁莋銭買崬覀赱蕗車門話電問題嫃忕冣洅洎倳啨堠現朙苩妗後湔炪爲鞁從菿伹嗱紦讓誰児侽侅咲"
			+ "洍戀怺遠淰恖倖褔";

	private static final Map<Character, Character> TO_VARIANT = new HashMap<Character, Character>();
	private static final Map<Character, Character> TO_PLAIN = new HashMap<Character, Character>();

	static {
		for (int i = 0; i < PLAIN.length(); i++) {
			TO_VARIANT.put(PLAIN.charAt(i), VARIANT.charAt(i));
			TO_PLAIN.put(VARIANT.charAt(i), PLAIN.charAt(i));
		}
	}

	/**
	 * Converts simplified characters to traditional ones.
	 */
	public static String traditionalized(String text) {
		return ZhConverterUtil.toTraditional(text);
	}

	/**
	 * Converts traditional and 火星文 characters back to simplified ones. The 火星文 variants are mapped
	 * back first, so that the traditional conversion cannot turn them into other characters.
	 */
	public static String simplized(String text) {
		return ZhConverterUtil.toSimple(replace(text, TO_PLAIN));
	}

	/**
	 * Converts text to 火星文: each character with a variant in the table is replaced by it, the others
	 * are kept.
	 */
	public static String qqlized(String text) {
		return replace(text, TO_VARIANT);
	}

	private static String replace(String text, Map<Character, Character> table) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			Character c = table.get(text.charAt(i));
			sb.append(c != null ? c.charValue() : text.charAt(i));
		}
		return sb.toString();
	}
}
