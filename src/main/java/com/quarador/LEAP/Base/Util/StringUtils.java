package com.quarador.LEAP.Base.Util;

import java.util.regex.Pattern;

public class StringUtils
{
	private static final String defaultWidcard = "*";

	/**
	 * 补前缀
	 * @param str
	 * @param flag
	 * @param len
	 * @return
	 */
	 public static String fillPrefix(int str, String flag, int len)
	 {
		 // Turns the int into decimal text, so fillPrefix(7, "0", 3) gives "007".
		 return fillPrefix(str + "", flag, len);
	 }
	
	//补前缀格式   
    public static String fillPrefix(String str, String flag, int len)
    {   
        StringBuffer sb = new StringBuffer(str);   
        // The flag is inserted whole each pass, so the result can pass len. For example, ("7",
        // "ab", 4) gives "abab7". A str already at len or longer comes back unchanged.
        while(sb.length() < len)
        {   
            sb.insert(0, flag);
        }
        return sb.toString();
    }

	
	//补后缀格式   
    public static String fillSubfix(String str, String flag, int len)
    {   
        StringBuffer sb = new StringBuffer(str);   
        // Like fillPrefix, a multi-character flag can push the result past len.
        while(sb.length() < len)
        {   
            sb.append(flag);
        }
        return sb.toString();
    }

	/**
 	* 将UTF8编码转换为Unicode编码〔汉字〕
 	* @param strIn      要转换的UTF8字符串
 	* @return           Unicode编码字符串
 	*/ 
	public static String UTF8ToUnicode(String strIn)
	{
		String strOut = null; 
		// Null or blank input is returned as given. If the conversion throws, strOut stays null
		// and null is returned.
		if ((strIn != null) && (strIn.trim().length() != 0))
		{
			try
			{
				// Reads each char back as one ISO-8859-1 byte, then decodes those bytes as UTF-8.
				byte[] b = strIn.getBytes("ISO-8859-1");
				strOut = new String(b, "UTF-8");
			}
			catch (Exception e)
			{
				System.out.println("UF-8ToUnicode   exception   :   "+e.getMessage()+"\n ");
			}
			strIn = strOut;
		}
		return strIn;
	}
	
	/**
 	* 将Unicode编码转换为UTF8编码〔汉字〕
 	* @param strIn      要转换的Unicode字符串
 	* @return           UTF8编码字符串
 	*/ 
	public static String UnicodeToUTF8(String strIn) 
	{
		String strOut = null; 
		if ((strIn != null) && (strIn.trim().length() != 0))
		{
			try
			{
				byte[] b = strIn.getBytes("UTF-8");
				strOut = new String(b,"ISO-8859-1");
			}
			catch (Exception e)
			{
				System.out.println("unicodeToUF-8   exception   :   "+e.getMessage()+"\n ");
			}
			strIn = strOut;
		}
		return strIn;
	} 

	/**
 	* 将GB编码转换为Unicode编码〔汉字〕
 	* @param strIn      要转换的GB字符串
 	* @return           Unicode编码字符串
 	*/ 
	public static String GBToUnicode(String strIn) 
	{
		String strOut = null; 
		if ((strIn != null) && (strIn.trim().length() != 0))
		{
			try
			{
				byte[] b = strIn.getBytes("ISO-8859-1");
				strOut = new String(b, "GB2312");
			}
			catch (Exception e)
			{
				System.out.println("GBToUnicode   exception   :   "+e.getMessage()+"\n ");
			}
			strIn = strOut;
		}
		return strIn;
	} 
	
	/**
 	* 将Unicode编码转换为GB编码〔汉字〕
 	* @param strIn      要转换的Unicode字符串
 	* @return           GB编码字符串
 	*/ 
	public static String UnicodeToGB(String strIn) 
	{
		String strOut = null; 
		if ((strIn != null) && (strIn.trim().length() != 0))
		{
			try
			{
				byte[] b = strIn.getBytes("GB2312");
				strOut = new String(b,"ISO-8859-1");
			}
			catch (Exception e)
			{
				System.out.println("unicodeToGB   exception   :   "+e.getMessage()+"\n ");
			}
			strIn = strOut;
		}
		return strIn;
	} 
	
	/**
	 * 把两个数组连接在一起 <br>
	 * 
	 * @param arr1
	 * @param arr2
	 * @return
	 *
	 */
	public static String[] link(String[] arr1, String[] arr2)
	{
		// The result may be arr1 or arr2 itself rather than a copy. If both are null or empty,
		// null is returned.
		if(arr1 != null && (arr2 == null || arr2.length == 0))
		{
			if(arr1 != null && arr1.length == 0)
			{
				arr1 = null;
				return arr1;
			}
			else if(arr1.length > 0)
			{
				return arr1;
			}
		}
		if((arr1 == null || arr1 != null && arr1.length == 0) && arr2 != null)
		{
			if(arr2 != null && arr2.length == 0)
			{
				arr1 = null;
				return arr1;
			}
			else if(arr2.length > 0)
			{
				arr1 = arr2;
				return arr1;
			}
		}
		if(arr1 == null && arr2 == null)
		{
			arr1 = null;
			return arr1;
		}
		// Only reached when both arrays are non-empty. The result is arr1's elements followed by
		// arr2's.
		String[] ret = new String[arr1.length + arr2.length];
		int i;
		for(i = 0; i < arr1.length; i++)
		{
			ret[i] = arr1[i];
		}
		for(i = 0; i < arr2.length; i++)
		{
			ret[arr1.length + i] = arr2[i];
		}
		arr1 = ret;
		return arr1;
	}
	
	/**
	 * 从数组arr中删除字符串p <br>
	 * 
	 * @param arr
	 * @param p
	 * @return
	 *
	 */
	public static String[] remove(String[] arr, String p)
	{
		String[] ss = null;
		// A null or empty p, or a null or empty arr, gives null and not arr.
		if(p == null || (p.length() == 0))
		{
			return ss;
		}
		if(arr == null || (arr.length == 0))
		{
			return ss;
		}
		int len = arr.length;
		int i;
		for( i = 0; i < arr.length; ++i)
		{
			String t = arr[i];
			if(t == null || (t.length() <= 0))
			{
				continue;
			}
			if(t.equals(p))
			{
				len--;
				// The caller's array is changed in place, with each match set to null.
				arr[i] = null;
			}
		}
		if(len != arr.length)
		{
			// If every element matched, ss stays null and null is returned.
			if(len != 0)
			{
				ss = new String[len];
				int t = 0;
				for(i = 0; i < arr.length; i++)
				{
					if(arr[i] != null)
					{
						ss[t] = arr[i];
						t++;
					}
				}
			}
        	return ss;
		}
		else
		{
			// When nothing matched, the same array is returned.
			return arr;
		}
	}
	
	/**
	 * 检查字符序列arr是否包含字符串p <br>
	 * 
	 * @param arr
	 * @param p
	 * @return
	 *
	 */
	public static boolean contains(String[] arr, String p)
	{
		boolean issubString = false;
		if(p == null || (p.length() == 0))
		{
			return issubString;
		}
		if(arr == null || (arr.length == 0))
		{
			return issubString;
		}
		for( int i = 0; i < arr.length; ++i)
		{
			String t = arr[i];
			if(t == null || (t.length() <= 0)){continue;}
			if(t.equals(p))
			{
				issubString = true;
				break;
			}
		}
		return issubString;
	}

	/**
	 * 通配符匹配，只支持最简单的*  <br>
	 * 
	 * @param pattern - 文本匹配模式
	 * @param str - 待匹配的文本
	 * 
	 * @return - 匹配完成返回true
	 *
	 */
	public static boolean wildcardMatch(String pattern, String str)
	{
		return wildcardMatch(pattern, str, defaultWidcard);
	}

	/**
	 * string是否不为空 <br>
	 * 
	 * @param string - 待匹配文本
	 * @return - 非空文本返回true
	 *
	 */
	public static boolean isNotEmpty(String string)
	{
		return !isEmpty(string);
	}

	/**
	 * 是否为空文本 <br>
	 * 
	 * @param string - 待匹配文本
	 * 
	 * @return - 是返回true
	 *
	 */
	public static boolean isEmpty(String string)
	{
		// A whitespace-only string counts as empty.
		return (string == null || string.length() == 0 || string.trim()
				.length() == 0);
	}

	/**
	 * 通配符匹配，只支持最简单的*  <br>
	 * 
	 * @param pattern - 文本匹配模式
	 * @param str - 待匹配的文本
	 * @param widcard - 通配符
	 * 
	 * @return - 匹配完成返回true
	 *
	 */
	// 通配符匹配
	public static boolean wildcardMatch(String pattern, String str,
			String widcard)
	{
		// 输入参数检查
		if (isEmpty(pattern) || isEmpty(str))
		{
			return false;
		}
		// 检查首、尾是否有通配符
		boolean startWith = pattern.startsWith(widcard);
		boolean endWith = pattern.endsWith(widcard);
		// 对输入字符串进行简单拆分，通配符按字面处理
		String[] array = pattern.split(Pattern.quote(widcard));
		int currentIndex = -1;
		boolean match = false;
		switch (array.length)
		{
			// Only a pattern made wholly of wildcards gets here, since split drops the empty
			// pieces. For example, "**" gives an empty array, so it matches any non-blank str.
			case 0 :
				// pattern为空问题已经在最前面做了
				match = true;
				break;
			case 1 :
				// 输入匹配模式不包含通配符
				currentIndex = str.indexOf(array[0]);
				if (startWith && endWith)
				{
					// 输入以通配符开头、结束，只要包含就行了
					if (currentIndex >= 0)
						match = true;
				} else if (startWith)
				{
					// 以通配符开头，判断是否以改字符结尾
					match = (currentIndex + array[0].length()) == str.length();
				} else if (endWith)
				{
					// 以通配符结尾，判断是否以该字符开头
					match = currentIndex == 0;
				} else
				{
					// 输入不以通配符开头也不以通配符结尾，判断是否键入相等
					match = str.equals(pattern);
				}
				break;
			default :
				// Each piece is searched for after the end of the previous one. Without a leading
				// wildcard the first piece must start str, and without a trailing one the last
				// piece must end it.
				if (!startWith && !str.startsWith(array[0]))
				{
					match = false;
					break;
				}
				currentIndex = 0;
				for (String subPattern : array)
				{
					int index = str.indexOf(subPattern, currentIndex);
					if (index < 0)
					{
						match = false;
						break;
					}
					currentIndex = index + subPattern.length();
					match = true;
				}
				if (match && !endWith)
				{
					match = str.endsWith(array[array.length - 1]);
				}
				break;
		}

		return match;
	}

	
	/**
	 * 将文本编码转换成HtmlUnicode
	 * 
	 * @param str
	 * 
	 * @return - 编码完成的Html字符串
	 *
	 */
	public static String encode2HtmlUnicode(String str)
	{
		if (str != null)
		{
			StringBuilder sb = new StringBuilder(str.length() * 2);
			for (int i = 0; i < str.length(); i++)
			{
				sb.append(encode2HtmlUnicode(str.charAt(i)));
			}
			return sb.toString();
		}
		// A null string yields "", not null.
		return "";
	}
	
	/**
	 * 转换成HtmlUnicode
	 * @param ch
	 * 
	 * @return - 编码完成的Html字符串
	 *
	 */
	public static String encode2HtmlUnicode(char ch)
	{
		// Chars above 0xFF become a decimal reference, so '中' (0x4E2D) gives "&#20013;". Other
		// chars, including <, > and &, pass through unchanged.
		if (ch > 0xFF)
		{
			return "&#" + (int) (ch & 0x0000FFFF) + ";";
		} else
		{
			return String.valueOf(ch);
		}
	}
	
	/**
	 * 转换成HtmlUnicode
	 * 
	 * @param ch
	 * 
	 * @return - 编码完成的Html字符串
	 *
	 */
	public static String encode2HtmlUnicode(Character ch)
	{
		if (ch == null)
		{
			return null;
		} else
		{
			return encode2HtmlUnicode(ch.charValue());
		}
	}
	
	/**
	 * 用Html编码替换特殊Html字符 <br>
	 * @param value 字符数组，函数将修改此数组的值
	 *
	 */
	public static void encode2HtmlUnicode(String[] value)
	{
		if(value == null){return;}
		if(value.length < 1){return;}
		for (int i = 0; i < value.length; i++)
		{
			// Each element is replaced in place, and null elements become "".
			value[i] = encode2HtmlUnicode(value[i]);
		}
	}

}
